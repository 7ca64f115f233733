/*
 * Runs a device's push connection. connect() binds the device id with an HTTP form POST, unless a
 * stored flag says it is already bound. It then asks TuringMQTTManager for a topic, connects with
 * that topic and subscribes, and each stage reports through the listener fields. Incoming MQTT
 * messages, connect results and track changes are passed to the registered MQTTCallbcak objects on
 * the main handler. Play/pause and next/previous are JSON POSTs sent only while connected, and
 * next/previous responses are reported the same way as pushed track changes. Connection state is
 * read from the TuringMQTTManager singleton rather than kept here.
 */
package com.jieli.JLTuringAi.iot;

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
import com.jieli.JLTuringAi.utils.PreferencesHelper;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.http.HttpManager;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能：推送消息
 **/
public class PushManager {

    private static final String TAG = "PushManager";
    private static final String BASE_URL = "http://iot-ai.tuling123.com";
    private static final String KEY_APIKEY = "apiKey";
    private static final String KEY_UID = "uid";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE_URL = "imageUrl";

    /**
     * Sent in every request body, used as the MQTT user name, and put into the home page address.
     */
    private String apikey = "YOUR_API_KEY";
    /**
     * Used as both uid and deviceId in the bind and status requests, and as the preferences key of
     * the bound flag.
     */
    private String uid = "";

    /**
     * registerMQTTCallbcak keeps duplicates out. Every dispatch walks this list inside a Runnable
     * posted to the main handler, in registration order.
     */
    private List<MQTTCallbcak> mCallbcakList = new ArrayList<>();

    /**
     * First stage: once a topic has been fetched, connect with apikey as the user name and the
     * given password string. The outcome then arrives through mMqttConnectListener.
     */
    private MQTTInitListener mMqttInitListener = new MQTTInitListener() {
        @Override
        public void onSccess(Topic topic) {
            Debug.e(TAG, "MQTTInitListener----------successed");
            TuringMQTTManager.getInstance().connect(topic, apikey, "YOUR_MQTT_PASSWORD", mMqttConnectListener);
        }

        @Override
        public void onFailed(int code, String msg) {
            // Forwarded to callbacks only while not connected; see handleMqttConnectFailed.
            handleMqttConnectFailed(code, msg);
            Debug.e(TAG, "MQTTInitListener----------onFailed--" + msg);
        }
    };

    /**
     * Second stage: onSuccess fires only after the topic subscription succeeds, not when the
     * socket connects. It fires again after each automatic reconnect, so callbacks can receive
     * onMQTTConnectSuccessed more than once.
     */
    private MQTTConnectListener mMqttConnectListener = new MQTTConnectListener() {
        @Override
        public void onSuccess() {
            handleMqttConnectSuccess();
        }

        @Override
        public void onFailed(int code, String msg) {
            handleMqttConnectFailed(code, msg);
            Debug.e(TAG, "mMqttConnectListener----------onFaile--" + msg);
        }
    };

    /**
     * Each message is first passed raw to the callbacks, then parsed a second time here to detect
     * audio pushes.
     */
    private MQTTReceiverListener mMqttReceiverListener = new MQTTReceiverListener() {
        @Override
        public void onReceive(String data) {
            handleMqttDataReceive(data);
            Debug.e(TAG, "mMqttReceiverListener----------onReceive--" + data);
            //处理播报状态
            try {
                // Expected shape is {"type": int, "message": {...}}. Non-JSON data or a missing
                // key throws and is caught below, so only the raw forward happens.
                JSONObject jsonObject = new JSONObject(data);
                int type = jsonObject.getInt("type");
                JSONObject message = jsonObject.getJSONObject("message");
                // Only type 1 carries track info. mediaId, arg and url are all required, and one
                // missing key aborts the track notification.
                if(type == 1){//音频反馈
                    JL_Music jl_music = new JL_Music();
                    jl_music.setId(message.getInt("mediaId"));
                    jl_music.setTitle(message.getString("arg"));
                    jl_music.setUrl(message.getString("url"));

                    // Any operate value other than 1, for example 2, is reported as not playing.
                    int operate = message.getInt("operate");//1为播放
                    boolean isPlay;
                    if(operate == 1){//播放
                        isPlay = true;
                    }else{
                        isPlay = false;
                    }
                    handleMusicInfoChange(jl_music,isPlay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * The shared context from CommonUtil must already be set, because the preferences and the MQTT
     * client need it; otherwise this throws. An empty uid is accepted, but getHomePage then
     * returns "".
     */
    public PushManager(String uid) {
        if (CommonUtil.getContext() == null) {
            throw new RuntimeException("请先将SpeechAiManager初始化");
        }
        this.uid = uid;
    }

    /**
     * 判断mqtt是否已连接
     * @return
     */
    public boolean isConnected(){
        return TuringMQTTManager.getInstance().isConnected();
    }

    /**
     * 注册监听mqtt监听
     * @param callbcak
     */
    public void registerMQTTCallbcak(MQTTCallbcak callbcak) {
        // contains uses equals, so the same callback is stored at most once.
        if (!mCallbcakList.contains(callbcak)) {
            mCallbcakList.add(callbcak);
        }
    }

    /**
     * 注销监听
     * @param callbcak
     */
    public void unregisterMQTTCallbcak(MQTTCallbcak callbcak) {
        if (mCallbcakList.contains(callbcak)) {
            mCallbcakList.remove(callbcak);
        }
    }

    /**
     * 开始连接mqtt
     */
    public boolean connect() {
        // Returns false and does nothing when already connected. true only means the asynchronous
        // bind/init chain has started; the outcome comes through the callbacks.
        if(TuringMQTTManager.getInstance().isConnected()) {
            return false;
        }
        bindDevice();
        return true;
    }

    /**
     * 断开mqtt连接
     */
    public void disconnected() {
        // Callbacks are not notified of a disconnect.
        if (TuringMQTTManager.getInstance().isConnected()) {
            TuringMQTTManager.getInstance().disconnected();
        }else {
            Log.e(TAG,"TuringMQTTManager.getInstance().isConnected ==false");
        }
    }

    /**
     * 绑定
     */
    private void bindDevice() {

        // Form fields are apiKey, uid, deviceId (the same value as uid), a name literal and an
        // empty imageUrl.
        String url = BASE_URL + "/app-author/bind";
        Map<String, String> param = new HashMap();
        param.put(KEY_APIKEY, apikey);
        param.put(KEY_UID, uid);
        param.put(KEY_DEVICE_ID,  uid);
        param.put(KEY_NAME, "name");
        param.put(KEY_IMAGE_URL, "");

        Log.e(TAG, "----------bindDevice--------" + uid);
        // A stored true flag for this uid skips the HTTP bind and goes straight to fetching the
        // topic.
        if (isBind(uid)) {//已经绑定
            Log.e(TAG, "----------deviceId is bind--------");
            TuringMQTTManager.getInstance().init(CommonUtil.getContext(), apikey, uid, mMqttInitListener);
            return;
        }
        // OkHttp runs these callbacks on its own thread. Every failure ends in
        // handleMqttConnectFailed with code -1, which hops to the main handler.
        doPostByForm(url, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleMqttConnectFailed(-1,e != null ? e.getMessage() : "bind failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is not read on this path, so the response is closed here before
                // reporting failure.
                if (response.code() != 200) {
                    response.close();
                    onFailure(call, new IOException("加载失败"));
                } else {
                    DeviceBindResult deviceBindResult = getDeviceBindResultFromJson(response.body().string());
                    if (deviceBindResult == null) {
                        onFailure(call, new IOException("加载失败"));
                        return;
                    }
                    // Result codes 0 and 41009 are both treated as bound. The flag is saved after
                    // init is started, so later connect calls skip the HTTP bind.
                    if (deviceBindResult.getCode() == 0 || deviceBindResult.getCode() == 41009) {
                        TuringMQTTManager.getInstance().init(CommonUtil.getContext(), apikey, uid, mMqttInitListener);
                        saveBindInfo(uid);
                    } else {
                        onFailure(call, new IOException(deviceBindResult.getDesc()));
                    }
                }
            }

        });

    }

    private void saveBindInfo(String uid) {
        PreferencesHelper.putBooleanValue(CommonUtil.getContext(), uid, true);
    }

    /**
     * Reads the uid itself as a boolean key; an absent key counts as not bound.
     */
    public boolean isBind(String uid) {
        return  PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getBoolean(uid, false);
    }

    /**
     * Returns null on malformed JSON. Gson also returns null for an empty body, and bindDevice
     * reports both cases as a failure.
     */
    private DeviceBindResult getDeviceBindResultFromJson(String json) {
        Gson gson = new GsonBuilder().create();
        DeviceBindResult deviceBindResult = null;
        try {
            deviceBindResult = gson.fromJson(json, DeviceBindResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (deviceBindResult != null) {
            Debug.e(TAG, deviceBindResult.toString());
        }
        return deviceBindResult;
    }


    /**
     * MQTT messages arrive off the main thread, so the dispatch is posted to the main handler.
     * data is final so the Runnable can capture it.
     */
    private void handleMqttDataReceive(final String data) {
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
        // On the first connect the receiver is set only after the subscription succeeds; until
        // then TuringMQTTManager drops incoming messages because its receiver is null.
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


    /**
     * 获取web主页面
     * @return
     */
    public String getHomePage(){
        // Without a uid there is no page to build.
        if(TextUtils.isEmpty(uid)){
            return "";
        }
        return BASE_URL + "/jump/app/source?apiKey=" + apikey + "&uid=" + uid + "&client=android";
    }


    private void handleMusicInfoChange(final JL_Music jl_music,final boolean isPlay) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MQTTCallbcak callbcak : mCallbcakList) {
                    callbcak.onMusicInfoChange(jl_music,isPlay);
                }
            }
        });
    }

    /**
     * Reported only while not connected. For example, a failure that arrives while the client
     * still reports connected is not passed to the callbacks.
     */
    private void handleMqttConnectFailed(final int code ,final String desc) {
        if(!isConnected()){
            JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (MQTTCallbcak callbcak : mCallbcakList) {
                        callbcak.onMQTTConnectFailed(code,desc);
                    }
                }
            });
        }
    }


    /**
     * 播放、暂停
     * @param id 传id播放
     * @param title 传title播放
     * @param isPlay true播放   false暂停
     */
    public boolean playOrPause(long id,String title,boolean isPlay){
        Debug.e(TAG,"MQTT-----------播放\tid:"+id + "\ttitle:" + title + "\t isplay=" + isPlay);
        // Returns false when not connected and true once the request is queued. The response is
        // only logged.
        if(!isConnected()){
            return false;
        }
        String url = BASE_URL + "/iot/status/notify";
        //封装请求头
        Map<String, Object> param = wrapHeader(1);
        Map<String, Object> status = new HashMap<>();
        // Encoded as 1 for play and 2 for pause.
        status.put("play",isPlay?1:2);
        // mediaId is sent only when positive and title only when non-empty. With id 0 and a null
        // title, status becomes {"play":1}.
        if(id>0){
            status.put("mediaId",id);
        }
        if(!TextUtils.isEmpty(title)){
            status.put("title",title);
        }
        param.put("status",status);

        doPostByJson(url, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(TAG, "play----" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Debug.e(TAG, "play----" + result);
            }
        });
        return true;
    }
    /**
     * 封装请求头
     * @param type
     * @return
     */
    private Map<String, Object> wrapHeader(int type){
        // This "header" is part of the JSON body, not the HTTP headers. deviceId is the uid.
        Map<String, Object> param = new HashMap<>();
        param.put(KEY_APIKEY, apikey);
        param.put(KEY_DEVICE_ID, uid);
        param.put("type", type);
        return param;
    }

    /**
     * Returns a track only when desc equals "success" and payload holds id, name and url. Anything
     * else, including invalid JSON, yields null.
     */
    private JL_Music parseMusic(String result) {
        JL_Music jl_music = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String desc = jsonObject.getString("desc");
            if (desc != null && desc.equals("success")) {
                JSONObject payload = jsonObject.getJSONObject("payload");
                jl_music = new JL_Music();
                jl_music.setId(payload.getInt("id"));
                jl_music.setTitle(payload.getString("name"));
                jl_music.setUrl(payload.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            jl_music = null;
        }
        return jl_music;
    }


    /**
     * 播放下一首
     */
    public boolean playNext(){
        Log.d(TAG,"MQTT-----------播放下一曲");
        return play(true);
    }

    /**
     * 播放上一首
     */
    public boolean playPrev(){
        Log.d(TAG,"MQTT-----------播放上一曲");
        return play(false);
    }

    /**
     * Returns false when not connected. In the request, type 0 asks for the next track and 1 for
     * the previous.
     */
    private boolean play(boolean isNext) {
        Debug.e(TAG,"MQTT-----------播放"+(isNext?"下一曲":"上一曲"));
        if(!isConnected()){
            return false;
        }
        String url = BASE_URL + "/v2/iot/audio";

        //封装请求头
        Map<String, Object> param = wrapHeader(isNext?0:1);

        // A successfully parsed response is reported as playing, the same way as a pushed type 1
        // message. A failed parse reports nothing.
        doPostByJson(url, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(TAG, "play----" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                JL_Music jl_music = parseMusic(result);

                if (jl_music != null) {
                    handleMusicInfoChange(jl_music,true);
                }
            }
        });

        return true;
    }

    private void doPostByJson(String url, Map<String, Object> param, Callback callback) {
        // JSONObject(Map) turns nested maps such as status into nested JSON objects.
        JSONObject jsonObject = new JSONObject(param);
        String json = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        doPost(url, requestBody, callback);
    }


    /**
     * A null param sends an empty form.
     */
    private void doPostByForm(String url, Map<String, String> param, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.build();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        doPost(url, builder.build(), callback);
    }

    private void doPost(String url, RequestBody requestBody, Callback callback) {
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        // Every request is enqueued asynchronously, and its callback runs on an OkHttp thread.
        HttpManager.getInstance(null).getOkHttpClient().newCall(request).enqueue(callback);
    }

}
