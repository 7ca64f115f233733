/*
 * Copies each outgoing request, sets the Constant.JL_HEADER_TIMESTAMP header to
 * JL_MD5.getJLTimestamp() on the copy, and passes the copy down the OkHttp chain.
 */
package com.jieli.jl_http.interceptor;

import com.jieli.jl_http.util.Constant;
import com.jieli.jl_http.util.JL_MD5;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求加上时间戳头。应用里没有APIKEY和密钥, 所以不发X-JL-APIKEY、X-JL-NONCE和X-JL-TOKEN。
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value already set under that name, so a request never carries two
        // timestamps.
        Request request = chain.request().newBuilder()
                .header(Constant.JL_HEADER_TIMESTAMP, JL_MD5.getJLTimestamp())
                .build();
        return chain.proceed(request);
    }
}
