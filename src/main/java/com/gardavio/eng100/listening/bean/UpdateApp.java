/*
 * Carries the server's newest release as strings: version name, version code, description and
 * download path. MainPresenter trims the name and code and compares them with the installed
 * package.
 */
package com.gardavio.eng100.listening.bean;

/**
 * 服务器上最新 apk 的版本信息（/System/AndroidGetStudentVersion/ 直接返回的对象）
 */
public class UpdateApp {
    private String Version;
    private String VersionCode;
    private String VersionDescript;
    private String Path;

    public String getVersion() {
        return Version;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public String getVersionDescript() {
        return VersionDescript;
    }

    public String getPath() {
        return Path;
    }
}
