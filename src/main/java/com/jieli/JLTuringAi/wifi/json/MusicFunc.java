/*
 * Read-only holder for a music request: title, singer, audio address, numeric id and an integer
 * operate flag, all without setters.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 播音乐(20007)的内容
 */
public class MusicFunc {
    private String title;
    private String singer;
    private String url;
    private long id;
    private int operate;

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getUrl() {
        return url;
    }

    public long getId() {
        return id;
    }

    public int getOperate() {
        return operate;
    }
}
