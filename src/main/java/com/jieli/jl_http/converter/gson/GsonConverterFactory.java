/*
 * Hands back Retrofit's own Gson converter factory, which turns JSON reply bodies into objects and
 * objects into JSON.
 */
package com.jieli.jl_http.converter.gson;

import retrofit2.Converter;

/**
 * JSON和对象互转, 交给Retrofit的Gson转换器
 */
public final class GsonConverterFactory {

    private GsonConverterFactory() {
    }

    public static Converter.Factory create() {
        return retrofit2.converter.gson.GsonConverterFactory.create();
    }
}
