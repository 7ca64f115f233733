/*
 * Singleton wrapper around one mpush client that turns its connection events into broadcasts
 * scoped to the package. Calls must follow an order: checkInit stores the application context,
 * setClientConfig needs that context for the session directory, and startPush builds the client
 * from the stored config. The alias from bindAccount is kept, so each successful handshake,
 * including one after a reconnect, binds it again.
 */
package com.jieli.ai.deepbrain.mpush.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jieli.jlAI.util.Debug;
import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.client.ClientConfig;

import java.io.File;

/**
 * 推送客户端封装：启动mpush客户端，绑定账号，把连接状态和推送消息以com.mpush.*广播发给应用。
 * 没有启动时的解绑、停止和销毁不做任何事
 */
public enum MPush {
    I;

    private static final String TAG = "MPush";
    private Context context;
    private ClientConfig clientConfig;
    private Client client;
    private String alias;

    /**
     * A null context leaves the stored one unchanged; only the application context is kept.
     */
    public MPush checkInit(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        return this;
    }

    /**
     * Attaches this class's listener and sets the OS name, OS version and a session directory
     * under files/mpush; this throws unless checkInit has already stored a context.
     */
    public synchronized void setClientConfig(ClientConfig config) {
        clientConfig = config.setClientListener(listener)
                .setOsName("android")
                .setOsVersion(Build.VERSION.RELEASE)
                .setSessionStorageDir(new File(context.getFilesDir(), "mpush").getPath());
    }

    /**
     * Without a config nothing happens; the client is created once and then reused, and start is
     * skipped while the client is running.
     */
    public synchronized void startPush() {
        if (clientConfig == null) {
            return;
        }
        if (client == null) {
            client = clientConfig.create();
        }
        if (!client.isRunning()) {
            client.start();
        }
    }

    public synchronized void stopPush() {
        if (client != null) {
            client.stop();
        }
    }

    /**
     * 握手成功后以alias绑定；mpush-client-java 0.0.2不支持标签，tags只记录日志
     */
    public synchronized void bindAccount(String alias, String tags) {
        Debug.i(TAG, "bindAccount: " + alias + ", tags=" + tags);
        this.alias = alias;
        if (client != null && client.isRunning()) {
            client.bindUser(alias);
        }
    }

    /**
     * Acts only when an alias is bound; the UNBIND_USER broadcast always reports success.
     */
    public synchronized void unbindAccount() {
        if (client != null && alias != null) {
            client.unbindUser();
            alias = null;
            broadcast(new Intent("com.mpush.UNBIND_USER").putExtra("bind_ret", true));
        }
    }

    /**
     * Clearing the client lets a later startPush create a fresh one from the same config.
     */
    public synchronized void destroy() {
        if (client != null) {
            client.destroy();
            client = null;
        }
    }

    /**
     * mpush-client-java 0.0.2的协议没有ACK指令，消息到达即视为已确认
     */
    public void ack(int messageId) {
        Debug.i(TAG, "ack: " + messageId);
    }

    /**
     * setPackage keeps every broadcast inside this application's package.
     */
    private void broadcast(Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent.setPackage(context.getPackageName()));
        }
    }

    private final ClientListener listener = new ClientListener() {
        @Override
        public void onConnected(Client client) {
            broadcast(new Intent("com.mpush.CONNECTIVITY_CHANGE").putExtra("connect_state", true));
        }

        @Override
        public void onDisConnected(Client client) {
            broadcast(new Intent("com.mpush.CONNECTIVITY_CHANGE").putExtra("connect_state", false));
        }

        @Override
        public void onHandshakeOk(Client client, int heartbeat) {
            broadcast(new Intent("com.mpush.HANDSHAKE_OK").putExtra("heartbeat", heartbeat));
            // alias is read once, so the null check and the bind see the same value.
            String user = alias;
            if (user != null) {
                client.bindUser(user);
            }
        }

        @Override
        public void onReceivePush(Client client, byte[] content) {
            broadcast(new Intent("com.mpush.MESSAGE_RECEIVED").putExtra("push_message", content));
        }

        @Override
        public void onKickUser(String deviceId, String userId) {
            broadcast(new Intent("com.mpush.KICK_USER").putExtra("device_id", deviceId).putExtra("user_id", userId));
        }
    };
}
