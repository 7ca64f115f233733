/*
 * Holds the one MQTT client of the process. init stores the application context and requests a
 * Topic. connect builds the client once and connects with automatic reconnect and a kept session.
 * A successful connect, or any automatic reconnect, leads to a topic subscription, and only that
 * subscription reports success to the connect listener. Incoming payloads are decoded to strings
 * and handed to the single registered receiver. init must run before the first connect, because
 * the client is built from the stored context.
 */
package com.jieli.JLTuringAi.iot;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.JLTuringAi.iot.bean.Topic;
import com.jieli.JLTuringAi.iot.interfaces.MQTTConnectListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTInitListener;
import com.jieli.JLTuringAi.iot.interfaces.MQTTReceiverListener;
import com.jieli.jlAI.util.Debug;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class TuringMQTTManager {
    private static final String TAG = TuringMQTTManager.class.getSimpleName();
    private Context mContext;
    private MqttAndroidClient mMQTTAndroidClient;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static TuringMQTTManager mMQTTManager = new TuringMQTTManager();
    /**
     * Set only after a subscription succeeds, and used by disconnected and send. It stays null
     * before that.
     */
    private String mTopic;

    /**
     * Holds a single receiver, so a new registration replaces the old one. While it is null,
     * incoming messages are dropped.
     */
    private MQTTReceiverListener mMQTTReceiverListener;
    /**
     * Replaced on each connect. Subscription results, including those after automatic reconnects,
     * go to the latest one.
     */
    private MQTTConnectListener mMQTTConnectListener;

    private TuringMQTTManager() {

    }

    public static TuringMQTTManager getInstance() {
        return mMQTTManager;
    }

    public void init(Context context, String apiKey, String dId, MQTTInitListener mqttInitListener) {
        Debug.d(TAG, "init apiKey = " + apiKey + "  deviceId = " + dId);
        // The application context is kept rather than the given one, so the singleton does not
        // hold a short-lived context.
        this.mContext = context.getApplicationContext();

        Topic.requestTopic(apiKey, dId, mqttInitListener);
    }

    public void registerReceiveListener(MQTTReceiverListener listener) {
        mMQTTReceiverListener = listener;
    }

    public void connect(final Topic topic, String mqttName, String mqttPwd, final MQTTConnectListener mqttConnectListener) {
        Debug.e(TAG, "connect topic = " + topic + " mqttName =" + mqttName);
        mMQTTConnectListener = mqttConnectListener;
        // The client is created only on the first call. Later calls reuse its client id, and a
        // callback that resubscribes the first call's topic on reconnect.
        if (mMQTTAndroidClient == null) {
            mMQTTAndroidClient = new MqttAndroidClient(mContext, "tcp://mqtt.ai.tuling123.com:10883", topic.getClientId());
            mMQTTAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // The first connect is handled by the action listener below; only automatic
                    // reconnects resubscribe here.
                    if (reconnect) {
                        Debug.e(TAG, "-----------reconnect---------");
                        subscribeTopic(topic.getTopic());
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    if (cause != null) {
                        Debug.e(TAG, cause.getMessage());
                    }

                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // The payload bytes are decoded with the platform default charset.
                    String msgStr = new String(message.getPayload());
                    if (mMQTTReceiverListener != null) {
                        mMQTTReceiverListener.onReceive(msgStr);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });
        }

        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        // A kept session together with automatic reconnect lets the broker keep session state
        // across reconnects.
        options.setCleanSession(false);
        options.setPassword(mqttPwd.toCharArray());
        options.setUserName(mqttName);
        try {

            mMQTTAndroidClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // While offline, up to 100 published messages are buffered in memory and not
                    // persisted. When the buffer is full, new messages are refused rather than the
                    // oldest being dropped.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    mMQTTAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    Debug.e(TAG, "connect Success:" + topic.getTopic());
                    subscribeTopic(topic.getTopic());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Debug.e("subscribeTopic  onFailure 1:",exception.getMessage());
                    Debug.e(TAG, "Failed to connect to: tcp://mqtt.ai.tuling123.com:10883");
                    // Codes used here: 40001 when the connect action fails, 40002 when connect
                    // throws at once, and 40003 for any subscription failure.
                    if (mqttConnectListener != null) {
                        mqttConnectListener.onFailed(40001,exception.getMessage());
                    }
                }
            });
        } catch (MqttException e) {
            if (mqttConnectListener != null) {
                mqttConnectListener.onFailed(40002,e.getMessage());
            }
            e.printStackTrace();
        }
    }

    private void subscribeTopic(final String topic) {
        Debug.d(TAG, topic);
        // When not connected, the subscription is skipped without calling any listener.
        if (!isConnected()) {
            return;
        }
        try {
            // Subscribes at QoS 0, and the topic is recorded only on success.
            mMQTTAndroidClient.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    mTopic = topic;
                    Debug.e(TAG, "subscribeTopic Success:" + topic);
                    if (mMQTTConnectListener != null) {
                        mMQTTConnectListener.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (mMQTTConnectListener != null) {
                        mMQTTConnectListener.onFailed(40003,exception!=null?exception.getMessage():"subscribeTopic failed");
                    }
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            if (mMQTTConnectListener != null) {
                mMQTTConnectListener.onFailed(40003, e.getMessage());
            }
        }
    }

    public void disconnected() {
        Debug.e(TAG, "disconnected");
        if (!isConnected()) {
            return;
        }
        try {
            // Unsubscribes only if a subscription has succeeded before.
            if (!TextUtils.isEmpty(mTopic)) {
                mMQTTAndroidClient.unsubscribe(mTopic);
            }
            mMQTTAndroidClient.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any RuntimeException from the client is caught and reported as not connected.
     */
    public boolean isConnected() {
        boolean isConn = false;
        try {
            isConn = mMQTTAndroidClient != null && mMQTTAndroidClient.isConnected();
        } catch (RuntimeException e) {
        }
        return isConn;
    }

    private void send(String data) {
        Debug.d(TAG, "send data=" + data);
        if (!isConnected()) {
            return;
        }
        try {
            // Publishes to the subscribed topic at QoS 0, not retained. It does nothing when
            // disconnected.
            mMQTTAndroidClient.publish(mTopic, data.getBytes(), 0, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public String getVersion() {
        Debug.d(TAG, "getVersion");
        return "1.0.1";
    }
}
