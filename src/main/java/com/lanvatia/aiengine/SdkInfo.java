/*
 * Process-wide holder of version data: the fixed SDK version fields, plus the base SDK version and
 * module list, which are queried once from the native engine when the singleton is built.
 */
package com.lanvatia.aiengine;

import androidx.annotation.NonNull;

import com.lanvatia.AIEngine;
import com.lanvatia.aiengine.inner.FUN;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 相关的信息
 */
public class SdkInfo {
    private SdkInfo() {}

    private static volatile SdkInfo _singleton = null;
    /**
     * Double-checked locking on a volatile field creates the instance once, even when threads
     * race, and that single construction is also when the native queries run.
     */
    static SdkInfo singleton() {
        if (_singleton == null) {
            synchronized (SdkInfo.class) {
                if (_singleton == null) {
                    _singleton = new SdkInfo();
                }
            }
        }

        return _singleton;
    }

    /** SDK 主版本号 */
    public final int versionMajor = 2;
    /** SDK 次版本号 */
    public final int versionMinor = 0;
    /** SDK 补丁版本号 */
    public final int versionPatch = 4;
    /** SDK 微调版本号 */
    public final int versionTweak = 0;
    /** SDK 构建版本号（用日期表示） */
    public final String versionBuild = "20200403";
    /** SDK 版本号（完整格式） */
    public final String version =
            (new StringBuilder().append(versionMajor).append(".")
                    .append(versionMinor).append(".")
                    .append(versionPatch).append("-")
                    .append(versionBuild)).toString();

    /** 基础 SDK 版本号 */
    public String commonSdkVersion = "";

    /** 基础 SDK 支持的功能模块 */
    public String commonSdkModules;
    {
        // The instance initializer runs after the field initializers above, so commonSdkVersion
        // already holds "" and stays that way if the reply has no version key or is not valid
        // JSON.
        byte[] buff = new byte[2048];
        int outlen;

        // The buffer is cleared before each query so that bytes from the previous reply cannot
        // leak into the next string.
        Arrays.fill(buff,(byte)0);
        outlen = AIEngine.aiengine_opt(
                0, AIEngine.AIENGINE_OPT_GET_VERSION, buff, buff.length);
        String aiVersion = FUN.bytesToUTF8String(buff, outlen);
        try {
            JSONObject aiJson = new JSONObject(aiVersion);
            if(aiJson.has("version")){
                commonSdkVersion = aiJson.getString("version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Arrays.fill(buff,(byte)0);
        outlen = AIEngine.aiengine_opt(
                0, AIEngine.AIENGINE_OPT_GET_MODULES, buff, buff.length);
        // The module list is kept exactly as decoded, without JSON parsing.
        commonSdkModules = FUN.bytesToUTF8String(buff, outlen);
    }

    @NonNull
    @Override
    public String toString() {
        return "SdkInfo{" +
                "versionMajor=" + versionMajor +
                ", versionMinor=" + versionMinor +
                ", versionPatch=" + versionPatch +
                ", versionTweak=" + versionTweak +
                ", versionBuild='" + versionBuild + '\'' +
                ", version='" + version + '\'' +
                ", commonSdkVersion='" + commonSdkVersion + '\'' +
                ", commonSdkModules='" + commonSdkModules + '\'' +
                '}';
    }
}
