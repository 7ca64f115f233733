/*
 * Read-only holder for an instrument sound request: the instrument's name and its audio address.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 乐器声音(200303)的参数
 */
public class InstrumentSound {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
