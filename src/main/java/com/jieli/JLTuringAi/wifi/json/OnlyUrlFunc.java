/*
 * Content holding just an audio address, shared by several sound skills.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 只带音频地址的内容(猜叫声、乐器、大自然的声音)
 */
public class OnlyUrlFunc {
    private String url;

    public String getUrl() {
        return url;
    }
}
