/*
 * Snapshot of connectivity state: the constructor sets only isNetConnected, and the other five
 * flags stay false until their setters are called. Getters keep the "is" prefix of each field, and
 * setter names drop it.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class NetEvent {

    /**
     * Available and connected are separate flags, and nothing here derives one from the other or
     * from isWifi.
     */
    private boolean isNetworkAvailable; //网络可用
    private boolean isNetConnected; //网络连通
    private boolean isWifi; //是否通过wifi
    private boolean isGPS; //是否开启GPS定位服务
    private boolean isFlow; //是否上传下载了流量
    private boolean isBluetooth; //蓝牙是否连接上

    /**
     * isNetworkAvailable is not set here, so an event built with true still reports
     * isNetworkAvailable() as false unless setNetworkAvailable is called.
     */
    public NetEvent(boolean isNetConnected) {
        this.isNetConnected = isNetConnected;
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }

    public boolean isNetConnected() {
        return isNetConnected;
    }

    public void setNetConnected(boolean netConnected) {
        isNetConnected = netConnected;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public void setWifi(boolean wifi) {
        isWifi = wifi;
    }

    public boolean isGPS() {
        return isGPS;
    }

    public void setGPS(boolean GPS) {
        isGPS = GPS;
    }

    public boolean isFlow() {
        return isFlow;
    }

    public void setFlow(boolean flow) {
        isFlow = flow;
    }

    public boolean isBluetooth() {
        return isBluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        isBluetooth = bluetooth;
    }
}
