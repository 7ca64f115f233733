/*
 * Connects a device to a cloud IoT service and relays its messages to registered MQTTCallbcak
 * listeners. connect() first posts a bind form over HTTP; on an accepted bind result it
 * initialises TuringMQTTManager. The init listener then opens the MQTT connection, and the connect
 * listener attaches the receive listener and reports success. Every outward event is posted to the
 * main handler before the callback list is walked. playOrPause, playNext and playPrev send JSON
 * requests only while connected, sharing apikey and deviceId through wrapHeader.
 */
package com.jieli.JLTuringAi.iot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jieli.JLTuringAi.iot.bean.Topic;
import com.jieli.JLTuringAi.iot.interfaces.MQTTConnectListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTInitListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTReceiverListener;
import com.jieli.JLTuringAi.iot.json.DeviceBindResult;
import com.jieli.JLTuringAi.SpeechAiManager;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.http.util.CustomHostnameVerifier;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MQTTManager {
    private static final String TAG = "MQTTManager";
    private static final String BASE_URL = "http://iot-ai.tuling123.com";
    private static final String KEY_APIKEY = "apiKey";
    private static final String KEY_UID = "uid";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE_URL = "imageUrl";

    /**
     * Sent as apiKey in the bind form, in the MQTT init and connect calls, in every JSON header
     * and in the home page link.
     */
    private String apikey = "YOUR_TURING_API_KEY";
    /**
     * Empty until setUid is given a non-empty value; disconnected() resets it, after which
     * getHomePage returns an empty string.
     */
    private String uid = "";
    /**
     * Set together with uid in setUid but not cleared by disconnected(), so later requests keep
     * the last device id.
     */
    private String deviceId = "";
    private SpeechAiManager mSpeechAiManager;
    private OkHttpClient mOkHttpClient;
    /**
     * Walked on the main handler for every event; registration skips a callback that is already
     * present by equals, and unregistering an absent one does nothing.
     */
    private List<MQTTCallbcak> mCallbcakList = new ArrayList<>();
    private MQTTInitListener mMqttInitListener = new MQTTInitListener() {
        @Override
        public void onSccess(Topic topic) {
            Debug.e(TAG, "MQTTInitListener----------successed");
            // Second step of connect(): reached after a successful bind and TuringMQTTManager
            // init, it opens the MQTT link with the topic the init returned.
            TuringMQTTManager.getInstance().connect(topic, apikey, "YOUR_TURING_SECRET", mMqttConnectListener);
        }

        @Override
        public void onFailed(int code, String desc) {
            handleMqttConnectFailed(code, desc);
            Debug.e(TAG, "MQTTInitListener----------onFailed--" + desc);
        }
    };
    private MQTTConnectListener mMqttConnectListener = new MQTTConnectListener() {
        @Override
        public void onSuccess() {
            // Final step of the connect chain; handleMqttConnectSuccess attaches the receive
            // listener before notifying callbacks.
            handleMqttConnectSuccess();
        }

        @Override
        public void onFailed(int code, String desc) {
            handleMqttConnectFailed(code, desc);
            Debug.e(TAG, "mMqttConnectListener----------onFaile--" + desc);
        }
    };
    private MQTTReceiverListener mMqttReceiverListener = new MQTTReceiverListener() {
        @Override
        public void onReceive(String s) {
            // The raw payload reaches listeners before any parsing, so they get it even when the
            // JSON below is malformed or of another type.
            handleMqttDataReceive(s);
            Debug.e(TAG, "mMqttReceiverListener----------onReceive--" + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Expected shape is {type, message:{mediaId, arg, url, operate}}; a missing key
                // throws and is swallowed by the catch below, and types other than 1 are ignored.
                int type = jsonObject.getInt("type");
                JSONObject message = jsonObject.getJSONObject("message");
                switch (type) {
                    case 1:
                        JL_Music music = new JL_Music();

                        music.setId(message.getInt("mediaId"));
                        music.setTitle(message.getString("arg"));
                        music.setUrl(message.getString("url"));
                        int play = message.getInt("operate");//1 播放

                        // operate 1 is reported as playing; any other value, such as 2, is
                        // reported as paused.
                        handleMusicInfoChange(music, play == 1);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sent as the name and imageUrl bind fields; nothing in this class assigns them, so both are
     * sent empty.
     */
    private String name = "";
    private String coverUrl = "";

    /**
     * Construstor for MQTTManager
     *
     * @param manager {@link SpeechAiManager}
     */
    public MQTTManager(SpeechAiManager manager) {
        // Fails fast when no application context is available yet, since bindDevice later passes
        // that context to TuringMQTTManager.init.
        if (CommonUtil.getContext() == null) {
            throw new RuntimeException("请先将SpeechAiManager初始化");
        }
        this.mSpeechAiManager = manager;
        // Connection failures are not retried, and connect, read and write each time out after 60
        // seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .hostnameVerifier(new CustomHostnameVerifier())
                .retryOnConnectionFailure(false)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    /**
     * set user id to bind device on cloud server
     *
     * @param uid (Recommend unique and not changed value to bind device)
     */
    public void setUid(String uid) {
        // Null or empty values are ignored, keeping the previous ids; one value serves as both uid
        // and deviceId.
        if (!TextUtils.isEmpty(uid)) {
            this.uid = uid;
            this.deviceId = uid;
        }
    }

    public boolean isConnected() {
        return TuringMQTTManager.getInstance().isConnected();
    }

    /**
     * 对外注册回调
     *
     * @param callbcak
     */
    public void registerMQTTCallbcak(MQTTCallbcak callbcak) {
        if (!mCallbcakList.contains(callbcak)) {
            mCallbcakList.add(callbcak);
        }
    }

    /**
     * 解绑MQTT回调
     *
     * @param callbcak
     */
    public void unregisterMQTTCallbcak(MQTTCallbcak callbcak) {
        if (mCallbcakList.contains(callbcak)) {
            mCallbcakList.remove(callbcak);
        }
    }

    public boolean connect() {
        // Returns true only when a bind request was started, with the outcome arriving later
        // through onMQTTConnectSuccessed or onMQTTConnectFailed; returns false when
        // SpeechAiManager is not initialised or a connection already exists.
        if (mSpeechAiManager.isInit() && !TuringMQTTManager.getInstance().isConnected()) {
            bindDevice();
            return true;
        }
        return false;
    }

    public void disconnected() {
        this.uid = "";
        if (TuringMQTTManager.getInstance().isConnected()) {
            TuringMQTTManager.getInstance().disconnected();
        } else {
            Log.e(TAG, "TuringMQTTManager.getInstance().isConnected ==false");
        }
    }

    private void bindDevice() {
        String url = BASE_URL + "/app-author/bind";
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APIKEY, apikey);
        map.put(KEY_UID, uid);
        map.put(KEY_DEVICE_ID, deviceId);
        map.put(KEY_NAME, name);
        map.put(KEY_IMAGE_URL, coverUrl);

        doPostByForm(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every bind failure path ends here with code -1; the exception message becomes
                // the description, or a fixed text when the exception is null.
                handleMqttConnectFailed(-1, (e != null) ? e.getMessage() : "bind failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 status becomes a failure; the response is closed here because its body
                // is never read.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    response.close();
                    onFailure(call, new IOException("加载失败"));
                    return;
                }
                DeviceBindResult result = getDeviceBindResultFromJson(response.body().string());
                if (result == null) {
                    onFailure(call, new IOException("加载失败"));
                    return;
                }
                // Codes 0 and 41009 both let the flow continue to MQTT init; any other code fails
                // with the server's desc.
                if (result.getCode() == 0 || result.getCode() == 41009) {
                    Context context = CommonUtil.getContext();
                    TuringMQTTManager.getInstance().init(context, apikey, deviceId, mMqttInitListener);
                } else {
                    onFailure(call, new IOException(result.getDesc()));
                }
            }
        });
    }

    /**
     * Returns null when the text cannot be mapped to DeviceBindResult, which the caller treats as
     * a failed bind.
     */
    private DeviceBindResult getDeviceBindResultFromJson(String jsonResponse) {
        Gson gson = new GsonBuilder().create();
        DeviceBindResult mResult = null;
        try {
            mResult = gson.fromJson(jsonResponse, DeviceBindResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        Debug.e(TAG, String.valueOf(mResult));
        return mResult;
    }

    private void handleMqttDataReceive(final String data) {
        // Called from the MQTT listener's thread, so delivery is moved onto the main handler.
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : mCallbcakList) {
                    callbcak.onMQTTReceive(data);
                }
            }
        });
    }

    private void handleMqttConnectSuccess() {
        // The receive listener is attached only once the connection succeeds, and before callbacks
        // hear of it.
        TuringMQTTManager.getInstance().registerReceiveListener(mMqttReceiverListener);
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : mCallbcakList) {
                    callbcak.onMQTTConnectSuccessed(getHomePage());
                }
            }
        });
    }

    public String getHomePage() {
        // Example: with uid "u1" the link is the base URL plus
        // /jump/app/source?apiKey=<key>&uid=u1&client=android; with no uid it is an empty string.
        return (TextUtils.isEmpty(uid)) ? "" :
                BASE_URL + "/jump/app/source?apiKey=" + apikey + "&uid=" + uid + "&client=android";
    }

    private void handleMusicInfoChange(final JL_Music music, final boolean isPlay) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : mCallbcakList) {
                    callbcak.onMusicInfoChange(music, isPlay);
                }
            }
        });
    }

    private void handleMqttConnectFailed(final int code, final String desc) {
        // Failures are dropped while a connection is up, so an error arriving after the link
        // opened never reports it as failed.
        if (!isConnected()) {
            JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (MQTTCallbcak callbcak : mCallbcakList) {
                        callbcak.onMQTTConnectFailed(code, desc);
                    }
                }
            });
        }
    }

    /**
     * Returns false without sending anything when not connected; true only means the request was
     * queued, not that the server accepted it.
     */
    public boolean playOrPause(long id, String title, final boolean isPlay) {
        Debug.e(TAG, "MQTT-----------播放" + "\t" + "id:" + id + "\t" + "title:" + title + "\t isplay=" + isPlay);
        boolean res = true;
        if (!isConnected()) {
            res = false;
        } else {
            String url = BASE_URL + "/iot/status/notify";
            // Example: id 5, title "A", isPlay false sends {apiKey, deviceId, type:1,
            // status:{play:2, mediaId:5, title:"A"}}; an id of 0 or an empty title leaves that key
            // out.
            Map<String, Object> head = wrapHeader(1);
            Map<String, Object> body = new HashMap<>();
            body.put("play", (isPlay ? 1 : 2));
            if (id > 0) {
                body.put("mediaId", id);
            }
            if (!TextUtils.isEmpty(title)) {
                body.put("title", title);
            }
            head.put("status", body);
            doPostByJson(url, head, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Debug.e(TAG, "play----" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    Debug.e(TAG, "play----" + body);
                }
            });
        }
        return res;
    }

    /**
     * Fields shared by the notify and audio requests; type selects the request kind as each caller
     * passes it.
     */
    private Map<String, Object> wrapHeader(int type) {
        Map<String, Object> head = new HashMap<>();
        head.put(KEY_APIKEY, apikey);
        head.put(KEY_DEVICE_ID, deviceId);
        head.put("type", type);
        return head;
    }

    public boolean playNext() {
        Log.d(TAG, "MQTT-----------播放下一曲");
        return play(true);
    }

    public boolean playPrev() {
        Log.d(TAG, "MQTT-----------播放上一曲");
        return play(false);
    }

    private JL_Music parseMusic(String sourData) {
        JL_Music music = null;
        try {
            JSONObject jsonObject = new JSONObject(sourData);
            String desc = jsonObject.getString("desc");
            // Only a desc of exactly "success" yields music; any other value, or a missing field,
            // returns null.
            if (desc != null && desc.equals("success")) {
                JSONObject pay = jsonObject.getJSONObject("payload");
                music = new JL_Music();
                music.setId(pay.getInt("id"));
                music.setTitle(pay.getString("name"));
                music.setUrl(pay.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return music;
    }

    private boolean play(boolean isNext) {
        Debug.e(TAG, "MQTT-----------播放" + (isNext ? "下一曲" : "上一曲"));
        if (!isConnected()) {
            return false;
        }
        String url = BASE_URL + "/v2/iot/audio";
        // type 0 asks for the next track and 1 for the previous one.
        Map<String, Object> head = wrapHeader(isNext ? 0 : 1);
        doPostByJson(url, head, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(TAG, "play----" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                JL_Music music = parseMusic(body);
                // A parsed track is reported to listeners as playing; an unparsable response is
                // dropped silently.
                if (music != null) {
                    handleMusicInfoChange(music, true);
                }
            }
        });
        return true;
    }

    private void doPostByJson(String url, Map<String, Object> map, Callback callback) {
        // JSONObject turns the nested status map built by playOrPause into a nested JSON object.
        JSONObject jsonObject = new JSONObject(map);
        String jsonStr = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        doPost(url, requestBody, callback);
    }

    private void doPostByForm(String url, Map<String, String> map, Callback callback) {
        FormBody.Builder requestbody = new FormBody.Builder();
        requestbody.build();
        // A null map sends an empty form.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                requestbody.add(entry.getKey(), entry.getValue());
            }
        }
        doPost(url, requestbody.build(), callback);
    }

    private void doPost(String url, RequestBody requestBody, Callback callback) {
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        // The call is asynchronous and its callback runs on an OkHttp worker thread, which is why
        // the result handlers post back to the main handler.
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
