/*
 * Keeps one shared instance that watches connectivity broadcasts and tells listeners when network
 * availability or type changes. getInstance builds it around the application context, and
 * registerBroadCastReceiver must be called before any callback can arrive; repeat calls do
 * nothing. Each broadcast reads the active network, compares it with the last recorded pair, then
 * stores the new pair.
 */
package com.jieli.component.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jieli.component.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络连接广播, 网络可用状态或类型变化时通知监听者
 */
public class WifiHelper {
    private static final String TAG = WifiHelper.class.getSimpleName();
    private static WifiHelper instance;
    private final Context context;
    private final List<OnNetworkChangeListener> listeners = new ArrayList<>();
    private boolean isRegistered;
    /**
     * Null until the first broadcast, which lets the receiver tell that first reading from a real
     * change.
     */
    private Boolean lastAvailable;
    /**
     * -1 stands for no connected network, matching what the receiver stores.
     */
    private int lastType = -1;

    public interface OnNetworkChangeListener {
        void onNetworkChange(boolean available, int type);
    }

    private WifiHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public void registerBroadCastReceiver(Context context) {
        if (isRegistered) {
            return;
        }
        isRegistered = true;
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addOnNetworkChangeListener(OnNetworkChangeListener listener) {
        // Null and duplicate listeners are skipped, so each listener hears a change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnNetworkChangeListener(OnNetworkChangeListener listener) {
        listeners.remove(listener);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Uses the stored application context, not the broadcast's own context.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            boolean available = info != null && info.isConnected();
            // The type is read only when connected, because info may be null otherwise. Example:
            // Wi-Fi up then dropped records (true, TYPE_WIFI), then (false, -1), and changed is
            // true.
            int type = available ? info.getType() : -1;
            // 第一次收到的是当前状态, 只记录; 之后状态有变化才通知
            boolean changed = lastAvailable != null && (lastAvailable != available || lastType != type);
            lastAvailable = available;
            lastType = type;
            Logcat.i(TAG, "network available : " + available + ", type : " + type + ", changed : " + changed);
            if (changed) {
                // Iterates over a copy so a listener may remove itself during its callback without
                // a ConcurrentModificationException.
                for (OnNetworkChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onNetworkChange(available, type);
                }
            }
        }
    };
}
