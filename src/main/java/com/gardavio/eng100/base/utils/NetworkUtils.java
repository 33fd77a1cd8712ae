/*
 * Answers questions about the device's connectivity by querying ConnectivityManager and
 * TelephonyManager, and parses the host and port out of URL strings with regular expressions. The
 * no-argument checks get their Context from AndroidUtils.getAppContext(), while getSimOperator,
 * getNetworkTypeCode and isProxyEnabled use the Context passed in. Each connectivity check reads
 * the active NetworkInfo again on every call and keeps no state. A missing ConnectivityManager or
 * a missing active network yields false or NETWORK_NONE.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络监测
 */

public final class NetworkUtils {
    /**
     * Result codes of getNetworkTypeCode; NETWORK_UNKNOWN covers an available network that is not
     * Wi-Fi and whose telephony type falls in none of its groups.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_UNKNOWN = 5;

    /**
     * 检测网络是否已连接
     *
     */
    public static boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) AndroidUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            result = false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Requires both isConnected() and a CONNECTED state, so a network that is still
            // connecting counts as not connected.
            result = info != null
                    && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED;
        }
        return result;
    }

    /**
     * 检测Wifi网络是否已连接
     *
     */
    public static boolean isWifiConnected() {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) AndroidUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            result = false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Uses isAvailable() rather than isConnected(), so an active Wi-Fi network that is
            // available but not yet connected still returns true.
            result = info != null && info.isAvailable()
                    && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return result;
    }

    /**
     * 检测当前是否为2G网络
     *
     */
    public static boolean is2GConnected() {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) AndroidUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            result = false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Compares only the subtype and does not check that the active network is mobile. The
            // set is EDGE, GPRS and CDMA, which is narrower than the 2G group of
            // getNetworkTypeCode; that group also counts 1xRTT and IDEN.
            result = info != null
                    && (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
                    || info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || info
                    .getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA);
        }
        return result;
    }


    /**
     * 检测当前是否为手机网络
     *
     */
    public static boolean isMobileConnected() {
        boolean result;
        ConnectivityManager networkManager = (ConnectivityManager) AndroidUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkManager == null) {
            result = false;
        } else {
            NetworkInfo activeNetInfo = networkManager.getActiveNetworkInfo();
            // True for any active network of TYPE_MOBILE, whatever its generation.
            result = (activeNetInfo != null)
                    && (ConnectivityManager.TYPE_MOBILE == activeNetInfo.getType());
        }
        return result;
    }


    /**
     * 从url中获取域名
     * <pre>
     * | URL                                   | HOST                |
     * |---------------------------------------|---------------------|
     * | www.school.example:80                 | www.school.example  |
     * | http://www.school.example:80          | www.school.example  |
     * | api.school.example                    | api.school.example  |
     * | http://api.school.example:80/UserLogin| api.school.example  |
     * </pre>
     *
     */
    public static String extractHost(String url) {
        String host = "";
        if (url == null || url.trim().equals("")) {
            return host;
        }
        String regex = "(?<=//|)((\\w)+\\.)+\\w+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            host = matcher.group();
        }
        return host;
    }


    /**
     * 从url中获取端口号
     * <pre>
     * | URL                                    | PORT                |
     * |----------------------------------------|---------------------|
     * | www.school.example:80                  |80                   |
     * | http://www.school.example:180          |180                  |
     * | api.school.example                     |不包含端口号，默认80   |
     * | http://api.school.example:808/UserLogin|808                  |
     * </pre>
     *
     */
    public static int extractPort(String url) {
        Pattern p = Pattern.compile("\\.*:(\\d+)\\.*");
        String result = null;
        Matcher m = p.matcher(url);
        if (m.find()) {
            result = m.group();
        }
        // Without a colon-and-digits match, as in "api.school.example", the port defaults to 80.
        if (result == null) {
            result = "80";
        }
        result = result.replaceAll(":", "");
        return Integer.valueOf(result);
    }

    /**
     * 获取sim卡运营商名称
     *
     * @param context 上下文
     * @return {@link String} SIM卡运营商名称
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorName = tm.getSimOperatorName();
        return simOperatorName;
    }

    /**
     * 返回当前网络类型
     *
     * @param context 上下文
     */
    public static int getNetworkTypeCode(Context context) {
        int state = NETWORK_NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            state = NETWORK_NONE;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // An absent or unavailable active network leaves the result at NETWORK_NONE.
            if (info != null && info.isAvailable()) {
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    // 判断WIFI
                    NetworkInfo.State wifiState = wifiInfo.getState();
                    if (wifiState != null) {
                        // Wi-Fi wins when its own NetworkInfo is connected or still connecting.
                        // This is checked before the cellular type and apart from which network is
                        // active.
                        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                            state = NETWORK_WIFI;
                            return state;
                        }
                    }
                }
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Maps the TelephonyManager network type to the 2G, 3G or 4G group; the raw codes
                // 14 and 15 are grouped with 3G, and any other code gives NETWORK_UNKNOWN.
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        state = NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        state = NETWORK_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case 14:
                    case 15:
                        state = NETWORK_3G;
                        break;
                    default:
                        state = NETWORK_UNKNOWN;  // 未知
                        break;
                }
            }
        }
        return state;
    }

    /**
     * 检测网络代理是否已启用
     *
     * @param context 上下文
     * @return true:网络代理已启用 false：网络代理未启用
     */
    public static boolean isProxyEnabled(Context context) {
        String proxyHost = null;
        int proxyPort = -1;

        // From Ice Cream Sandwich on, the proxy is read from the http.proxyHost and http.proxyPort
        // system properties; older releases use the android.net.Proxy getters with the Context.
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        if (IS_ICS_OR_LATER) {

            proxyHost = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, which makes the result false; a non-numeric
            // value makes parseInt throw NumberFormatException.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));

        } else {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }

        // Enabled only when a non-empty host and a port other than -1 were both found.
        return (!TextUtils.isEmpty(proxyHost)) && (proxyPort != -1);
    }

}
