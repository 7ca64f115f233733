/*
 * Holds the error text of such a reply; only toString exposes it.
 */
package com.jieli.jl_http.bean;

/**
 * 服务器异常应答(type 64)的数据
 */
public class ExceptionMessage {
    private String message;

    @Override
    public String toString() {
        return "ExceptionMessage{message='" + message + "'}";
    }
}
