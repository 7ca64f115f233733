/*
 * Read-only holder for a requested song: name, singer, audio address, id and duration; with no
 * setters, only reflection such as JSON parsing fills them.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 歌曲点播(200101)的参数
 */
public class Music {
    private String name;
    private String singer;
    private String url;
    private long id;
    private long duration;

    public String getName() {
        return name;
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

    public long getDuration() {
        return duration;
    }
}
