/*
 * Handles broadcasts from the MPush client. It parses each pushed message and turns a "playList"
 * command into a list of JL_Music items. It hands that list to every registered MPushCallback and
 * then acknowledges the message. Bind, unbind, connectivity and handshake actions are only logged.
 * Callbacks live in one static set shared by every receiver instance, so a listener sees only
 * pushes that arrive after it was added through the static methods.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.ai.deepbrain.mpush.android.MPush;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.util.Debug;
import com.mpush.api.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MPushReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";
    /**
     * Static so listeners registered once are seen by every receiver instance the system creates.
     * As a HashSet, adding the same callback twice keeps one entry, and it is notified once.
     */
    private static Set<MPushCallback> mMPushCallbacks = new HashSet<MPushCallback>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.mpush.MESSAGE_RECEIVED".equals(intent.getAction())) {
            byte[] content = intent.getByteArrayExtra("push_message");
            int messageId = intent.getIntExtra("push_message_id", 0);
            String msg = new String(content, Constants.UTF_8);
            Log.i(TAG, "onReceive() : message = "+msg);
            try {
                // The payload nests JSON inside strings. The top-level "content" field holds a
                // JSON string with "msgType" and "data", and "data" is itself a JSON string with
                // "command" and a "data" array of name/url items. A missing key at any level
                // throws JSONException, which stops parsing but still falls through to the ack
                // below.
                JSONObject jsonObject = new JSONObject(msg);
                String msgtype = new JSONObject(jsonObject.getString("content")).getString("msgType");
                String data = new JSONObject(jsonObject.getString("content")).getString("data");
                // Both the message type and the command are matched case-insensitively, so "CMD"
                // and "playlist" are accepted as well.
                if(!TextUtils.isEmpty(msgtype) && msgtype.equalsIgnoreCase("cmd")) {
                    String cmd = new JSONObject(data).getString("command");
                    if(!TextUtils.isEmpty(cmd) && cmd.equalsIgnoreCase("playList")) {
                        JSONArray playList = new JSONObject(data).getJSONArray("data");
                        List<JL_Music> musics = new ArrayList<>();
                        // Ids are the current time in milliseconds plus the item index. A base of
                        // 1000 with three tracks gives ids 1000, 1001 and 1002, so ids are unique
                        // within one push.
                        long baseId = new Date().getTime();
                        for(int i=0;i<playList.length();i++) {
                            JSONObject temp = playList.getJSONObject(i);
                            JL_Music music = new JL_Music();
                            music.setTitle(temp.getString("name"));
                            music.setUrl(temp.getString("url"));
                            music.setId(baseId + i);
                            musics.add(music);
                        }
                        // Reached only when the whole array parsed. An empty array still notifies
                        // callbacks, with an empty list.
                        handlerMusicCallback(musics);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The ack sits outside the try, so a malformed message is still acknowledged. A
            // missing id defaults to 0 and is not acknowledged.
            if (messageId > 0) {
                MPush.I.ack(messageId);
            }
        } else if ("com.mpush.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // 通知被点击，不处理
        } else if ("com.mpush.KICK_USER".equals(intent.getAction())) {
            // 用户被踢下线，不处理
        } else if ("com.mpush.BIND_USER".equals(intent.getAction())) {
            String userId = intent.getStringExtra("user_id");
            String deviceId = intent.getStringExtra("device_id");
            boolean isBind = intent.getBooleanExtra("bind_ret", false);
            Log.e(TAG, "绑定用户:"+userId+"\t"+deviceId+"\t"+(isBind?"成功":"失败"));
        } else if ("com.mpush.UNBIND_USER".equals(intent.getAction())) {
            boolean isBind = intent.getBooleanExtra("bind_ret", false);
            Debug.e(TAG, "解绑用户:" + (isBind ? "成功" : "失败"));
        } else if ("com.mpush.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            boolean isConnect = intent.getBooleanExtra("connect_state", false);
            Debug.e(TAG, isConnect?"MPUSH连接建立成功":"MPUSH连接断开");
        } else if ("com.mpush.HANDSHAKE_OK".equals(intent.getAction())) {
            int heartbeat = intent.getIntExtra("heartbeat", 0);
            Debug.e(TAG, "MPUSH握手成功, 心跳:" + heartbeat);
        }
    }

    /**
     * Runs on the thread that runs onReceive and follows HashSet iteration order, which is not
     * registration order.
     */
    private void handlerMusicCallback(List<JL_Music> musics) {
        for(MPushCallback callback : mMPushCallbacks) {
            callback.onMusicPush(musics);
        }
    }

    public static void registerMPushCallback(MPushCallback callback) {
        mMPushCallbacks.add(callback);
    }

    public static void unregisterMPushCallback(MPushCallback callback) {
        mMPushCallbacks.remove(callback);
    }

    /**
     * Removes every listener, including those registered by other components.
     */
    public static void cleanMPushCallback() {
        mMPushCallbacks.clear();
    }
}
