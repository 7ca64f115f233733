/*
 * Status part of a response; statusCode is null when absent.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * 应答头，statusCode为"OK"时成功
 */
public class ResponseHead {
    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
