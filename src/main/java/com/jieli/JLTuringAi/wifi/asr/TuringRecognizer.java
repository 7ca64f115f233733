/*
 * Sends a recorded audio file and a JSON parameter string as a multipart POST to a Turing speech
 * chat endpoint. It parses the JSON reply on the HTTP callback thread and reports success or
 * failure to an IRecogListener on the main handler. setParameters, setUid and setiRecogListener
 * must be called before start, which writes the audio path into a static field that warpParams
 * reads. A token from any reply is stored back into the shared Parameters object, and an
 * invalid-token reply clears it so the next request sends an empty token. cancel and release abort
 * the in-flight call and drop any pending delivery.
 */
package com.jieli.JLTuringAi.wifi.asr;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jieli.JLTuringAi.Parameters;
import com.jieli.JLTuringAi.utils.PreferencesHelper;
import com.jieli.jlAI.http.HttpManager;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class TuringRecognizer {
    private static final String TAG = "TuringRecognizer";
    /**
     * One reusable runnable carries every result, so release can remove whatever is still queued
     * with a single removeCallbacks call.
     */
    private Action actionTask = new Action();
    private Parameters parameters;

    /**
     * Must receive a non-null object, because the stored token is copied into it immediately and
     * warpParams later dereferences it. If no token has been saved under that key, the token
     * starts as an empty string.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        String token = PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("turing_token_asr", "");
        parameters.setToken(token);
    }

    private Call call;
    private IRecogListener iRecogListener;
    private HttpManager httpManager;
    private static boolean isOfflineEngineLoaded = false;
    /**
     * Static, so every instance shares one path. start overwrites it even though it assigns
     * through this.
     */
    static String path = "";
    private String uid;
    /**
     * Built lazily on first use and then shared by all instances.
     */
    private static Map<String, String> headers;

    public static String getPath() {
        return path;
    }

    @SuppressLint("HardwareIds")
    public TuringRecognizer() {
        httpManager = HttpManager.getInstance(null);
    }

    public void setUid(String mUid) {
        uid = mUid;
    }

    public void setiRecogListener(IRecogListener iRecogListener) {
        this.iRecogListener = iRecogListener;
    }

    public void start(String path) {
        // Dereferences the listener right away, so setiRecogListener must have been called first.
        iRecogListener.onAsrOnlineNluBegin();
        this.path = path;

        call = httpManager.doPost("http://smartdevice.ai.tuling123.com/speech/chat",
                warpParams(), getHeaders(), new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Debug.i(TAG, "http request fail: \n" + e.getMessage());
                        // A call aborted through cancel also fails here, and this early return
                        // keeps that abort from being reported as an error.
                        if (call.isCanceled()) {
                            return;
                        }
                        if (!call.isExecuted()) {
                            call.cancel();
                        }
                        // Transport failures are reported with code 60979 and the exception
                        // message.
                        recognizeFailed(60979, e == null ? "" : e.getMessage());
                    }

                    @Override
                    public void onResponse(
                            @NonNull Call call,
                            @NonNull Response response) {
                        // Replies are dropped silently if no listener is set, there is no body, or
                        // the call was cancelled.
                        if (iRecogListener == null || response.body() == null || call.isCanceled()) {
                            return;
                        }
                        try {
                            String strResponse = response.body().string();
                            if (!TextUtils.isEmpty(strResponse)) {
                                Debug.i(TAG, "http response json: \n" + strResponse);
                            }
                            // A body that is empty or not JSON throws here, which the catch
                            // reports as 60982.
                            JSONObject jsonObject = new JSONObject(strResponse);
                            // Keys are detected by substring before the typed getter runs, so a
                            // missing key never throws.
                            if (strResponse.contains("\"token\":")) {
                                String token = jsonObject.getString("token");
                                parameters.setToken(token);
                            }
                            if (strResponse.contains("\"code\":")) {
                                int code = jsonObject.getInt("code");
                                if (AIWifiCode.TOKEN_INVALID.is(code)) {
                                    //token无效，清空
                                    parameters.setToken("");
                                }
                                // For example, 40007 is reported as a 60979 failure with the
                                // reply's err text, or a fixed fallback message if there is none,
                                // and 20000 goes to recognizeSuccess with the raw JSON. A reply
                                // with no code key reports nothing.
                                if (code > 40000) {
                                    recognizeFailed(60979, strResponse.contains("\"err\":") ? jsonObject.getString("err") : "未知错误");
                                } else {
                                    recognizeSuccess(strResponse);
                                }
                            }
                        } catch (Exception e) {
                            // Also catches a wrong-typed token or code value, which org.json
                            // reports as a JSONException.
                            recognizeFailed(60982, e == null ? "" : e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
            headers.put("Content-Type", "multipart/form-data");
            headers.put("Accept", "*/*");
            headers.put("Accept-Encoding", "gzip, deflate");
            headers.put("Accept-Language", "zh-CN");
            headers.put("Cache-Control", "no-cache");
        }
        return headers;
    }

    /**
     * Returns two multipart fields: the audio file under "speech" and the serialized JSON under
     * "parameters". The inner map shadows the parameters field, hence the explicit this
     * qualifiers.
     */
    public Map<String, Object> warpParams() {
        Map<String, Object> param = new HashMap<>();
        param.put("speech", new File(getPath()));//音频文件
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ak", "YOUR_TURING_API_KEY");//图灵的 APIKEY
        parameters.put("uid", uid);//用户的唯一标识
        parameters.put("token", this.parameters.getToken());
        parameters.put("asr", this
                .parameters.getAsr());
        parameters.put("tts", this.parameters.getTts());
        parameters.put("flag", 3);
        parameters.put("encode", this.parameters.getEncode()); //音频数据编码格式
        parameters.put("type", this.parameters.getType());
        parameters.put("speed", this.parameters.getSpeed()); //语音播报语速
        parameters.put("tone", this.parameters.getTone()); //语音播报声音
        parameters.put("pitch", this.parameters.getPitch());   //语音播报音调
        parameters.put("type", 0);    //覆盖上面的type
        param.put("parameters", new JSONObject(parameters).toString());
        return param;
    }

    private void recognizeSuccess(final String result) {
        // Replaces the shared runnable's payload and posts it, so the listener always runs on the
        // main thread.
        actionTask.setRunnable(new Runnable() {
            @Override
            public void run() {
                iRecogListener.onAsrOnlineNluResult(result);
            }
        });
        JL_AiHandlerManager.getInstance().getMainHandler().post(actionTask);
    }

    private void recognizeFailed(final int code, final String errMsg) {
        actionTask.setRunnable(new Runnable() {
            @Override
            public void run() {
                iRecogListener.onAsrError(code, errMsg);
            }
        });
        JL_AiHandlerManager.getInstance().getMainHandler().post(actionTask);
    }

    public void stop() {
        Debug.i(TAG, "停止录音");
        cancel();
    }

    public void cancel() {
        Debug.i(TAG, "取消识别");
        // Clearing the reference makes repeated cancel, stop or release calls do nothing.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    public void release() {
        cancel();
        if (isOfflineEngineLoaded) {
            isOfflineEngineLoaded = false;
        }
        // Drops a result that was posted but has not run yet, so the listener is not called after
        // release.
        JL_AiHandlerManager.getInstance().getMainHandler().removeCallbacks(actionTask);
    }

    private class Action implements Runnable {
        private Runnable runnable;

        public void setRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // The null check keeps a post made before any payload was set from throwing.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

}
