/*
 * Shares one OkHttpClient for HTTP posts across the app. A lazily built singleton checks host
 * names through CustomHostnameVerifier and uses 60-second connect, read and write timeouts. Two
 * helpers post either a JSON body or a multipart form and enqueue the call, so the result arrives
 * later on the given Callback, and the returned Call can be used to cancel it.
 */
package com.jieli.jlAI.http;

import android.content.Context;

import com.jieli.jlAI.http.util.CustomHostnameVerifier;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 公用的网络请求管理
 */
public class HttpManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Double-checked lazy singleton; volatile stops another thread from seeing a half-built
     * instance.
     */
    private static volatile HttpManager instance;
    private final OkHttpClient okHttpClient;

    private HttpManager() {
        okHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new CustomHostnameVerifier())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 以JSON提交参数
     */
    public Call doPostByJson(String url, Map<String, Object> params, Callback callback) {
        // org.json turns the map into one JSON object, so a map holding id 3 becomes {"id":3}.
        RequestBody body = RequestBody.create(JSON, new JSONObject(params).toString());
        Call call = okHttpClient.newCall(new Request.Builder().url(url).post(body).build());
        // enqueue runs the request on OkHttp's dispatcher threads, so the callback does not run on
        // the main thread.
        call.enqueue(callback);
        return call;
    }

    /**
     * 以multipart表单提交参数：File为文件，Map为JSON文本，其余为文本
     */
    public Call doPost(String url, Map<String, Object> params, Map<String, String> headers, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each parameter becomes one form part, chosen by the runtime type of its value.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                // A file is streamed as application/octet-stream, and its own name becomes the
                // part's file name.
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else if (value instanceof Map) {
                // A nested map is sent as JSON text in a plain text part.
                builder.addFormDataPart(entry.getKey(), new JSONObject((Map) value).toString());
            } else {
                // Any other value goes through String.valueOf, so a null value is sent as the text
                // "null".
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(builder.build());
        // Headers are optional; addHeader keeps duplicate names instead of replacing them.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Call call = okHttpClient.newCall(request.build());
        call.enqueue(callback);
        return call;
    }
}
