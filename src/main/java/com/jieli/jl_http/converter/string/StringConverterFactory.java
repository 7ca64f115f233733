/*
 * Hands back Retrofit's scalars converter factory, so that a Call<String> yields the reply body as
 * plain text.
 */
package com.jieli.jl_http.converter.string;

import retrofit2.Converter;

/**
 * Call<String>得到原始的应答文本, 交给Retrofit的scalars转换器
 */
public final class StringConverterFactory {

    private StringConverterFactory() {
    }

    public static Converter.Factory create() {
        return retrofit2.converter.scalars.ScalarsConverterFactory.create();
    }
}
