/*
 * Holds the MQTT client id and topic name assigned to a device, and fetches them by posting the
 * api key and device id as JSON to an IoT HTTP endpoint through the shared HttpManager. The OkHttp
 * callback parses the reply and either fills a Topic and hands it to the listener's onSccess, or
 * reports an error through onFailed.
 */
package com.jieli.JLTuringAi.iot.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.jieli.JLTuringAi.iot.interfaces.MQTTInitListener;
import com.jieli.jlAI.http.HttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic {
    private static final String TAG = Topic.class.getSimpleName();
    private static final String IOT_URL = "http://iot-ai.tuling123.com/";

    private String clientId;
    private String topic;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * The outcome reaches mqttInitListener only through the callback below; with a null listener
     * both success and failure are dropped without notice.
     */
    public static void requestTopic(String apiKey, String deivceId, final MQTTInitListener mqttInitListener) {
        TopicReq topicReq = new TopicReq(apiKey, deivceId);
        String json = new Gson().toJson(topicReq);
        Log.e(TAG, "requestTopic: "+json );
        String url = IOT_URL+"iot/mqtt/topic";
        Map<String , Object> params = new HashMap<>();
        params.put("apiKey",apiKey);
        params.put("deviceId",deivceId);
        HttpManager httpManager = HttpManager.getInstance(null);
        httpManager.doPostByJson(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mqttInitListener != null) {
                    // Every failure path ends here with the fixed code 40000 and the exception's
                    // message, including bad JSON and a non-zero server code.
                    mqttInitListener.onFailed(40000,e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respon = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(respon);
                    // Success needs the body to contain a code key whose value is 0; for example
                    // {"code":0,"payload":{...}} builds a Topic, while code 1 falls to the else
                    // branch and reports the server's desc text.
                    if (respon.contains("\"code\":") && jsonObject.getInt("code") == 0) {
                        Topic topic = new Topic();
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        if (mqttInitListener != null) {
                            topic.setClientId(payload.getString("clientId"));
                            topic.setTopic(payload.getString("topic"));
                            mqttInitListener.onSccess(topic);
                        }
                    }else {
                        // If desc is absent, getString throws JSONException, which the catch below
                        // turns into a failure carrying that parse message instead.
                        onFailure(call, new IOException(jsonObject.getString("desc")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e.getMessage()));
                }
            }
        });
    }

    @Override
    public String toString() {
        return "Topic{" +
                "clientId='" + clientId + '\'' +
                ", topic='" + topic + '\'' +
                '}';
    }
}
