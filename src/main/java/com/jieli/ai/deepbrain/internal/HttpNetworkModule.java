/*
 * Sends a request object to an HTTP endpoint as a Gson-serialized JSON POST and reports the
 * outcome through its own two-method Callback. Calls are enqueued on OkHttp, so the callbacks
 * arrive on OkHttp's worker threads rather than on the caller's thread.
 */
package com.jieli.ai.deepbrain.internal;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Deepbrain接口请求：请求对象以JSON提交，应答文字回调
 */
public class HttpNetworkModule {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client per module instance, shared by all its calls; connecting and reading each time
     * out after 15 seconds.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public interface Callback {
        void onFailure(int code, String err);

        void onResponse(String body);
    }

    /**
     * @return 本次请求，可用于取消
     */
    public Call postWithHook(String url, Object body, final Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(body))).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure, timeouts included, becomes code -1 with a fixed
                // message, and the IOException itself is dropped.
                callback.onFailure(-1, "网络连接失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check; for a non-2xx reply it is discarded
                // and the HTTP status becomes the code, e.g. 503.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    callback.onFailure(response.code(), "服务器繁忙，请稍后再试");
                }
            }
        });
        return call;
    }

    public void post(String url, Object body, Callback callback) {
        postWithHook(url, body, callback);
    }
}
