/*
 * Turns connectivity-change broadcasts into NetEvent objects. Each event carries whether any
 * network and whether Wi-Fi is connected, and it goes to an optional listener and then to the
 * default EventBus. The first broadcast can be dropped depending on the constructor flag. The
 * status lookup and delivery are posted through AndroidUtils.getMainHandler rather than run inside
 * onReceive.
 */
package com.gardavio.eng100.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * -实现的主要功能 网络变化广播（到达网络成功 和 切断网络成功都发送该广播）
 */
public class NetReceiver extends BroadcastReceiver {

    /**
     * Despite its name, false means "skip the next broadcast". The first delivery only flips it to
     * true, and every later one is handled. Passing true to the constructor skips none.
     */
    private boolean ignoreFirst;
    private NetEventListener listener;

    public NetReceiver() {
    }

    public NetReceiver(boolean ignoreFirst) {
        this.ignoreFirst = ignoreFirst;
    }

    public void setOnNetWorkListener(NetEventListener netWorkListener) {
        this.listener = netWorkListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The flag stays true from then on, so at most one broadcast per instance is dropped.
        if (!ignoreFirst) {
            ignoreFirst = true;
        } else {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                AndroidUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Connectivity is read when the posted runnable runs, not when the
                        // broadcast arrived.
                        boolean networkConnected = NetworkUtils.isNetworkConnected();
                        boolean wifiConnected = NetworkUtils.isWifiConnected();
                        NetEvent netWorkEvent = new NetEvent(networkConnected);
                        netWorkEvent.setNetworkAvailable(networkConnected);
                        netWorkEvent.setWifi(wifiConnected);

                        if (listener != null) {
                            // The listener and EventBus subscribers receive the same NetEvent
                            // object, and the listener is called first.
                            listener.onNetEvent(netWorkEvent);
                        }
                        EventBus.getDefault().post(netWorkEvent);
                    }
                });
            }
        }

    }

    public interface NetEventListener {
        void onNetEvent(NetEvent netWorkEvent);
    }
}
