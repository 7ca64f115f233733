/*
 * Read-only holder for a nature sound request: the sound's name and its audio address.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 大自然的声音(200302)的参数
 */
public class NatureSound {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
