/*
 * Generic envelope that Gson fills from each server reply. The JSON key msg lands in message
 * through SerializedName, and data becomes T when Gson is given the full generic type. Only code
 * and data have getters; toString shows all four fields.
 */
package com.jieli.jl_http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器应答: {"code":0,"msg":"OK","type":16,"data":{...}}
 */
public class JL_Response<T> {
    private int code;
    @SerializedName("msg")
    private String message;
    private int type;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "JL_Response{code=" + code + ", msg='" + message + "', type=" + type + ", data=" + data + '}';
    }
}
