/*
 * Lazily creates one receiver and registers it with the application context for connectivity
 * broadcasts. Each broadcast maps the active network to NONE, WIFI or MOBILE, stores it in
 * PhoneConfig.networkType and notifies every callback. Callbacks are never removed here.
 */
package com.torrelin.baselib.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.enums.NetworkType;
import com.torrelin.baselib.listener.OnNetworkChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化广播：更新 PhoneConfig.networkType 并通知每个回调。第一次使用时注册
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private static NetworkStateReceiver instance;
    private final List<OnNetworkChangeListener> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized NetworkStateReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkStateReceiver();
            // PhoneConfig.applicationContext must be set before the first call.
            PhoneConfig.applicationContext.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return instance;
    }

    public void addCallback(OnNetworkChangeListener callback) {
        // Duplicates are ignored, so a callback is notified once per broadcast.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        NetworkType type = NetworkType.NONE;
        if (info != null && info.isConnected()) {
            // Any connected type other than Wi-Fi, such as ethernet, counts as MOBILE.
            type = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
        }
        PhoneConfig.networkType = type;
        for (OnNetworkChangeListener callback : callbacks) {
            callback.onNetworkChanged(type);
            // Both methods run on every broadcast, even when the type hasn't changed.
            callback.onCellularStateChanged(type == NetworkType.MOBILE);
        }
    }
}
