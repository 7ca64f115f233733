/*
 * City wrapper; Gson serializes it as the request's location object.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

/**
 * 所在城市
 */
public class RequestLocation {
    private String cityName;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
