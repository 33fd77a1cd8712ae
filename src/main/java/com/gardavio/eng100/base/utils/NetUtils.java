/*
 * Reports network state and the SIM operator through NetworkUtils, and downloads a URL's text.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * 网络工具，状态检测交给 NetworkUtils
 */
public class NetUtils {

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected();
    }

    public static String getOperatorName(Context context) {
        return NetworkUtils.getSimOperator(context);
    }

    /**
     * @return 0:无网络 1:wifi 2:2G 3:3G 4:4G 5:未知
     */
    public static int getNetworkState(Context context) {
        return NetworkUtils.getNetworkTypeCode(context);
    }

    /**
     * 读取网络地址的文本内容(UTF-8)
     */
    public static String readText(String url) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Blocks until the whole body is read, and Android throws NetworkOnMainThreadException if
        // this runs on the main thread. Each line gets a trailing newline, so CRLF becomes LF and
        // a body without a final newline gains one.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        }
        return builder.toString();
    }
}
