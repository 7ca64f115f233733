/*
 * Sends recognised text to the remote NLP service over HTTP and manages the userId that every
 * request must carry. setUid records a device unique id and fetches a userId for it.
 * startReconizer posts at once when a userId is known; otherwise it queues the text and callback
 * and triggers a fetch. When that fetch completes or fails, sendWaiting drains the queue,
 * replaying each request if a userId arrived and failing it otherwise. The userId and the waiting
 * queue are shared between callers and the HTTP callback.
 */
package com.jieli.JLTuringAi.api;

import android.text.TextUtils;

import com.jieli.jlAI.http.HttpManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {


    private static ApiManager mInstance;

    private static final String tag = "ApiManager";

    private static final String GET_USER_ID_URL = "http://api.turingos.cn/getuserid.do";
    private static final String GET_NLP_URL = "http://api.turingos.cn/turingosapi";

    private static final String KEY_DATA = "data";
    private static final String KEY_APIKEY = "key";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_USER_ID = "userid";


    private String apikey = "YOUR_API_KEY";
    private String secert = "YOUR_API_SECRET";
    private String uid;
    private String userId;
    /**
     * Guarded by synchronizing on the list itself, since startReconizer adds to it and sendWaiting
     * drains it from the HTTP callback.
     */
    private final List<Object[]> waiting = new ArrayList<>(); //等待userId的请求：{text, callback}


    private ApiManager(){

    }


    public static ApiManager getInstance(){
        if (mInstance == null){
            mInstance = new ApiManager();
        }
        return mInstance;
    }

    /**
     * Ignores empty ids and repeats of the current id, so a userId fetch only starts when the uid
     * changes.
     */
    public void setUid(String uid){
        if(!TextUtils.isEmpty(uid) && !uid.equals(this.uid)){
            this.uid = uid;
            getUserId();
        }
    }


    /**
     * Returns false and starts a fetch whenever userId is empty, so every request made in that
     * state starts its own fetch.
     */
    private boolean checkUserId(){
        if (TextUtils.isEmpty(userId)){
            getUserId();
            return false;
        }
        return true;
    }

    /**
     * 推送数据
     * @param text
     * @param callback
     */
    public void startReconizer(String text, final Callback callback) {
        // Without a userId the request is parked, to be replayed or failed by sendWaiting once a
        // fetch finishes.
        if (!checkUserId()){
            synchronized (waiting) {
                waiting.add(new Object[]{text, callback});
            }
            return ;
        }
        // The text goes through JSONObject.quote, so quotes and control characters in speech are
        // escaped; apikey and userId are inserted as they stand.
        String data = "{" +
                "\"perception\":{" +
                "\"audition\":{" +
                "\"text\":" + JSONObject.quote(text) +
                "}" +
                "},\"reqType\":-1,\"userInfo\":{" +
                "\"key\":\"" + apikey + "\"," +
                "\"userId\":\"" + userId + "\"" +
                "}" +
                "}";
        // Millisecond timestamp, sent beside the key and the JSON-encoded data string.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_APIKEY, apikey);
        map.put(KEY_TIMESTAMP, timestamp);
        map.put(KEY_DATA, data);
        HttpManager.getInstance(null).doPostByJson(GET_NLP_URL, map, callback);
    }

    /**
     * 获取UserId
     */
    public void getUserId() {
        Map<String, Object> map = new HashMap<>();
        String timestamp = "" + new Date().getTime();
        map.put(KEY_TIMESTAMP, timestamp);
        map.put(KEY_APIKEY, apikey);
        // The body asks the service to bind the current uid to a userId.
        String data = "{" +
                "\"uniqueId\":\"" + uid + "\"" +
                "}";
        map.put(KEY_DATA, data);
        HttpManager.getInstance(null).doPostByJson(GET_USER_ID_URL, map,
                new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Even on a network failure the queue is drained, so parked callbacks
                        // receive onFailure instead of waiting forever.
                        e.printStackTrace();
                        sendWaiting();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status check, so it is consumed on every
                        // response.
                        String result = response.body().string();
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // userId is set only when the status is 200 and ret is 0. For
                                // example, {"ret":0,"userid":"u1"} stores "u1", while any other
                                // ret leaves userId unchanged.
                                if (result.contains("ret") && result.contains("userid")) {
                                    int ret = jsonObject.getInt("ret");
                                    if (ret == 0) {
                                        userId = jsonObject.getString("userid");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Drains the queue on every response, whether or not it succeeded.
                        sendWaiting();
                    }
                });
    }

    /**
     * 获取userId后发出等待的请求，仍没有userId时回调失败
     */
    private void sendWaiting() {
        List<Object[]> list;
        // Copies and clears the queue under the lock, then works on the copy. Requests added
        // during the replay therefore go into a fresh queue, and callbacks run outside the lock.
        synchronized (waiting) {
            list = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Object[] request : list) {
            if (TextUtils.isEmpty(userId)) {
                ((Callback) request[1]).onFailure(null, new IOException("userId is empty"));
            } else {
                startReconizer((String) request[0], (Callback) request[1]);
            }
        }
    }

}
