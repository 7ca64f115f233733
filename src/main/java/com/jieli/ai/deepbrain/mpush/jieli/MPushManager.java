/*
 * Registers a device with a device-management server over HTTP and then starts an MPush long-lived
 * connection for it. bindDevice either skips straight to requestMPushServers when the ids saved in
 * preferences match this instance's ids, or posts a bind command and, on success, saves the ids
 * and moves on. requestMPushServers posts to a second endpoint, reads the first server's ip and
 * port from the reply, and hands them to initPush, which configures and starts MPush and binds an
 * alias. Both requests are signed with a fresh nonce, a timestamp and a digest, and each retries
 * itself from its OkHttp callback until its own counter reaches its limit.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import android.util.Log;

import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;
import com.jieli.ai.deepbrain.mpush.android.MPush;
import com.jieli.ai.deepbrain.mpush.android.Notifications;
import com.jieli.ai.deepbrain.utils.PreferencesHelper;
import com.jieli.ai.deepbrain.utils.SecretUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.mpush.client.ClientConfig;
import com.mpush.util.DefaultLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送管理器
 */

public class MPushManager {
    private String tag = "MPushManager";

    /**
     * Endpoint that receives the bind command posted by bindDevice.
     */
    public static final String URL_DEVICE_MANAGER = "http://device.example:8680/DeviceServer/app";

    /**
     * Endpoint asked for the list of push servers; only the first entry of its reply is used.
     */
    public static final String URL_FETCH_MESSAGE_SERVERS = "http://messages.example:9134/open-api/fetchMessageServers";
    private String userId = "";
    private String deviceId = "";
    private String sn = "";

    /**
     * Counts calls to requestMPushServers that got past its guard; once it is above 8, further
     * calls return at once, so at most 9 requests go out per instance.
     */
    private int requestPushTimes = 0;
    /**
     * Same role for bindDevice, capped by the check above 5, which allows at most 6 bind requests.
     */
    private int bindDeviceTimes = 0;

    public MPushManager(String userId, String deviceId, String sn) {
        // Nulls become empty strings so the equals checks in isBind and the JSON fields never see
        // null.
        this.userId = (userId == null) ? "" : userId;
        this.deviceId = (deviceId == null) ? "" : deviceId;
        this.sn = (sn == null) ? "" : sn;
        this.requestPushTimes = 0;
        this.bindDeviceTimes = 0;
    }

    private static MPushManager mInstance;

    public void bindDevice() {
            // The counter check below is only reached on the unbound branch, so a bound device
            // goes on to the push-server request without using bind attempts.
            if (isBind()) {// 如果已经绑定过,则请求推送服务器地址
                requestMPushServers();
                Debug.e(tag,"device is binded");
            } else {
                // 绑定设备
                if (bindDeviceTimes > 5) {
                    return;
                }
        // Counted before the request is built, so a failed or rejected attempt still uses up one
        // of the six tries.
        bindDeviceTimes++;
                JSONObject object = new JSONObject();
                try {
                    object.put("osType", "android");
                    object.put("protocolVersion", "2.0.0.0");
                    object.put("requestId", "" + System.currentTimeMillis());
                    object.put("userId", userId);
                    object.put("appId","YOUR_APP_ID");
                    object.put("robotId", "YOUR_ROBOT_ID");
                    object.put("boxVersion", "1.0.1.51");
                    object.put("appVersion", "1.9");
                    object.put("sn", sn);
                    JSONObject contentObject = new JSONObject();
                    contentObject.put("commandType", "assistantQRBindCmd");

                    JSONObject userObject = new JSONObject();
                    userObject.put("deviceSN", sn);
                    userObject.put("deviceType", "app");
                    userObject.put("phoneNumber", deviceId);
                    userObject.put("userName", deviceId);
                    userObject.put("bindRole", "ADMIN");
                    userObject.put("bindRelation", "ADMIN");
                    userObject.put("remark", "ADMIN");
                    contentObject.put("UserInfo", userObject);
                    // UserInfo sits inside content, which sits inside the outer request object; a
                    // JSONException here is only printed, and whatever fields were already put are
                    // still sent.
                    object.put("content", contentObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new nonce and timestamp per request; the privateKey header is the digest of
                // nonce, createdTime and deviceId, while the key header carries userId.
                SecurityToken securityToken = new SecurityToken();
                securityToken.setNonce(SecretUtil.generateNonceStr(32));
                securityToken.setCreatedTime(SecretUtil.getCreatedTime());
                securityToken.setPrivateKey(SecretUtil.doPasswordDigest(securityToken.getNonce(),
                        securityToken.getCreatedTime(), deviceId));
                Debug.e(tag,"bind device: -->" + object.toString());
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(mediaType, object.toString());
                Request request = new Request.Builder()
                        .url(URL_DEVICE_MANAGER)
                        .addHeader("nonce", securityToken.getNonce())
                        .addHeader("createdTime", securityToken.getCreatedTime())
                        .addHeader("key", userId)
                        .addHeader("privateKey", securityToken.getPrivateKey())
                        .post(requestBody)
                        .build();
                // A new client per call; enqueue sends the request asynchronously, so bindDevice
                // returns before any reply and the callbacks run later.
                final OkHttpClient mOkHttpClient = new OkHttpClient();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Debug.e(tag,"bind device: failed-->" + e.getMessage());
                        // Network failure retries through bindDevice, which re-checks isBind and
                        // the attempt limit first.
                        bindDevice();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp delivers onResponse for any HTTP status, so an error page also
                        // reaches the JSON parsing below, and a body that is not JSON takes the
                        // retry in the catch.
                        String res = response.body().string();
                        Log.i(tag, "doBind().onResponse() : res = " + res);
                        try {
                            JSONObject obj = new JSONObject(res);
                            boolean result = obj.getBoolean("success");
                            Log.i(tag, "doBind().onResponse() : result = " + result);
                            // 绑定成功后，再请求推送服务
                            if (result) {
                                // The ids are saved before the server request so that later
                                // bindDevice calls on matching ids take the bound branch.
                                saveBindInfo();// 保存绑定信息
                                requestMPushServers();
                            } else {
                                bindDevice();
                            }
                        } catch (JSONException e) {
                            Log.i(tag, "doBind().onResponse() : exception = " + e);
                            bindDevice();
                        }
                    }
                });
            }
    }

    /**
     * Stores the three ids under fixed keys; isBind reads the same keys back.
     */
    private void saveBindInfo() {
        PreferencesHelper.putStringValue(CommonUtil.getContext(), "userId", userId);
        PreferencesHelper.putStringValue(CommonUtil.getContext(), "deviceId", deviceId);
        PreferencesHelper.putStringValue(CommonUtil.getContext(), "sn", sn);
    }

    public boolean isBind() {
        String savedUserId = PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("userId", "");
        String savedDeviceId = PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("deviceId", "");
        String savedSn = PreferencesHelper.getSharedPreferences(CommonUtil.getContext()).getString("sn", "");
        // Bound only when all three current ids equal the saved ones; a change to any single id,
        // such as a new sn, makes the device bind again.
        return (userId.equals(savedUserId) && deviceId.equals(savedDeviceId) && sn.equals(savedSn));
    }
    /**
     * 请求推送服务器信息
     */
    public void requestMPushServers() {
        if(requestPushTimes > 8){
            return;
        }
        requestPushTimes++;
        // Runs on every attempt, retries included, before the request is built.
        Notifications.I.init(CommonUtil.getContext());
        JSONObject object = new JSONObject();
        try {
            object.put("osType", "android");
            object.put("protocolVersion", "2.0.0.0");
            object.put("requestId", "" + System.currentTimeMillis());
            object.put("userId", userId);
            // Same header fields as the bind request but with no sn and no content block.
            object.put("appId","YOUR_APP_ID");
            object.put("robotId", "YOUR_ROBOT_ID");
            object.put("boxVersion", "1.0.1.51");
            object.put("appVersion", "1.9");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        SecurityToken securityToken = new SecurityToken();
        securityToken.setNonce(SecretUtil.generateNonceStr(32));
        securityToken.setCreatedTime(SecretUtil.getCreatedTime());
        securityToken.setPrivateKey(SecretUtil.doPasswordDigest(securityToken.getNonce(),
                securityToken.getCreatedTime(), deviceId));

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, object.toString());
        Request request = new Request.Builder()
                .url(URL_FETCH_MESSAGE_SERVERS)
                .addHeader("nonce", securityToken.getNonce())
                .addHeader("createdTime", securityToken.getCreatedTime())
                .addHeader("key", userId)
                .addHeader("privateKey", securityToken.getPrivateKey())
                .post(requestBody)
                .build();
        final OkHttpClient mOkHttpClient = new OkHttpClient();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Debug.e(tag,"requestMPushServers: failed-->" + e.getMessage());
               // Retries go back through this method, so each one passes the limit check and gets
               // a new nonce and timestamp.
               requestMPushServers();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(tag, "requestMPushServers() success : res = " + res);

                try {
                    JSONObject obj = new JSONObject(res);
                    String statusCode = obj.getString("statusCode");
                    Log.i(tag, "requestMPushServers().onResponse() : statusCode = " + statusCode);
                    // Case-insensitive, so "ok" also counts as success; any other status retries.
                    if ("OK".equalsIgnoreCase(statusCode)) {
                        // success
                        String content = obj.getString("content");
                        JSONObject con = new JSONObject(content);
                        JSONArray array = con.getJSONArray("data");
                        JSONObject ob = array.getJSONObject(0);
                        String currentServer = ob.getString("ip");
                        int currentPort = ob.getInt("port");
                        Log.i(tag, "requestMPushServers().onResponse() : ip = " + currentServer + ", port = " + currentPort);
                        initPush(currentServer, currentPort);
                    } else {
                        requestMPushServers();
                    }
                }catch (JSONException e) {
                    Log.i(tag, "requestMPushServers().onResponse() : JSONException = " + e);
                    requestMPushServers();
                }catch (Exception e){
                    Log.i(tag, "requestMPushServers().onResponse() : Exception = " + e);
                }

            }
        });
    }

    /**
     * 初始化推送
     */
    private void initPush(String ip, int port) {
        String JIELI_ANDROID = "YOUR_APP_ID";
        // Passed unchanged to setPublicKey below.
        String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB";
        Log.i(tag, "initPush() : ip = " + ip + ", port = " + port);


        // Host and port come from the server reply, while deviceId and userId come from the
        // constructor; the client log is off and the HTTP proxy flag is on.
        ClientConfig cc = ClientConfig.build()
                .setPublicKey(publicKey) //mpush 公钥(必须跟服务器的公钥一样)
                .setServerHost(ip) //mpush 服务器提供的传输数据地址
                .setServerPort(port) //mpush 服务器提供的长链接端口
                .setDeviceId(deviceId) //标识设备ID，方便日后获取
                .setLogger(new DefaultLogger())
                .setClientVersion("2.2.6") // 应用版本
                .setLogEnabled(false)
                .setEnableHttpProxy(true)
                .setUserId(userId);

        // The config is handed to MPush before startPush is called on the next line.
        MPush.I.checkInit(CommonUtil.getContext()).setClientConfig(cc);
        Log.i(tag, "initPush() : tag01");
        MPush.I.checkInit(CommonUtil.getContext()).startPush();
        Log.i(tag, "initPush() : tag02");
        //拼接推送的设备信息
        String alias = JIELI_ANDROID + "###" + "YOUR_ROBOT_ID" + "###" + userId;
        // Math.random() is in [0, 1), so after multiplying by 10 and casting to int the second
        // argument is one of "mpush:0" to "mpush:9".
        MPush.I.bindAccount(alias, "mpush:" + (int)(Math.random() * 10));
        Log.i(tag, "initPush() : tag03");
    }

    /**
     * 释放资源
     */
    public void release() {
        // Reverses initPush: unbinds the account, stops the push connection, then destroys the
        // client, each step going through checkInit with the app context.
        MPush.I.checkInit(CommonUtil.getContext()).unbindAccount();
        MPush.I.checkInit(CommonUtil.getContext()).stopPush();
        MPush.I.checkInit(CommonUtil.getContext()).destroy();
    }


}
