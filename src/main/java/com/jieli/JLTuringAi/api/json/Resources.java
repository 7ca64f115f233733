/*
 * Mutable holder for a single resource address that can be set after construction.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 资源地址
 */
public class Resources {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
