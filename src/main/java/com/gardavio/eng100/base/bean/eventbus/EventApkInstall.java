/*
 * Mutable event whose sender fills the fields through setters before posting; one class serves
 * both the download request and the finished file.
 */
package com.gardavio.eng100.base.bean.eventbus;

/**
 * 新版本 apk 的事件：downloadApk 为 false 时请求下载，为 true 时 apkPath 是已下载好的文件
 */
public class EventApkInstall {
    /**
     * Defaults to false, so an event posted without setting it counts as a download request.
     */
    private boolean downloadApk;
    /**
     * Set only for the finished-download case; null otherwise unless set.
     */
    private String apkPath;
    private String apkUrl;
    private String versionName;
    /**
     * Held as a String, not a number, exactly as set.
     */
    private String versionCode;
    private String versionDescript;

    public boolean isDownloadApk() {
        return downloadApk;
    }

    public void setDownloadApk(boolean downloadApk) {
        this.downloadApk = downloadApk;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionDescript() {
        return versionDescript;
    }

    public void setVersionDescript(String versionDescript) {
        this.versionDescript = versionDescript;
    }
}
