/*
 * Builds a GET download for a relative path and hands it to OkDownload under a tag, returning the
 * task with the listener registered.
 */
package com.wh.listen.special.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;

import java.io.File;

public class ListenSpecialDownload extends BaseApiComponent {

    /**
     * Sends ucode and devicetoken in plain form plus param, the device token encrypted with the
     * default key. OkDownload reuses an existing task with the same tag, and nothing here starts
     * the transfer.
     */
    public DownloadTask download(String tag, String url, String ucode, String deviceToken, DownloadListener listener) {
        String paramsString = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        GetRequest<File> request = OkGo.<File>get(appendBaseUrl(url));
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("param", paramsString);
        request.params(params);
        return OkDownload.request(tag, request).register(listener);
    }
}
