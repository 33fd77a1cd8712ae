/*
 * Pairs a Url string with its Descript text; both are null until set and stored unchanged.
 */
package com.gardavio.eng100.word.bean;

/**
 * url数据
 */
public class UrlData {

    private String Url;
    private String Descript;

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getDescript() {
        return Descript;
    }

    public void setDescript(String Descript) {
        this.Descript = Descript;
    }

}
