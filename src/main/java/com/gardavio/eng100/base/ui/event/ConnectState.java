/*
 * Network states, each carrying a Chinese label that getState and getStateValue both return.
 */
package com.gardavio.eng100.base.ui.event;

import com.gardavio.eng100.base.utils.NetworkUtils;

public enum ConnectState implements StateValue {
    CONNECT_ERROR("网络错误"),
    CONNECT_FAIL("网络不稳定"),
    CONNECT_DIS("网络断开"),
    CONNECT_TRAFFIC("流量状态"),
    CONNECT_WIFI("WIFI状态");

    private String state;

    ConnectState(String aState) {
        state = aState;
    }

    public String getState() {
        return state;
    }

    /**
     * The result does not depend on which constant this is called on. It asks NetworkUtils and
     * returns CONNECT_WIFI, CONNECT_TRAFFIC or CONNECT_DIS, never CONNECT_ERROR or CONNECT_FAIL.
     */
    public ConnectState getCurrentConnectState() {
        if (NetworkUtils.isNetworkConnected()) {
            if (NetworkUtils.isWifiConnected()) {
                // wifi
                return CONNECT_WIFI;
            } else {
                // 流量
                return CONNECT_TRAFFIC;
            }
        } else {
            return CONNECT_DIS;
        }
    }

    @Override
    public String getStateValue() {
        return state;
    }
}
