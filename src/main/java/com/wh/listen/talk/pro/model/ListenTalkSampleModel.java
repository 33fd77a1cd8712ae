/*
 * Creates an OkDownload task for one question paper, identified by user and paper code, and
 * registers the caller's listener on it.
 */
package com.wh.listen.talk.pro.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;

import java.io.File;

/**
 * 说模块下载
 */
public class ListenTalkSampleModel extends BaseModel {

    /**
     * 下载
     *
     * @param down_url        下载地址
     * @param code            题库id
     * @param uCode           用户id
     * @param deviceToken     设备id
     * @param downLoadListener 下载回调
     */
    public DownloadTask download(String down_url,String code, String uCode, String deviceToken, DownloadListener downLoadListener) {
        String encryptString = DESUtils.encryptString(deviceToken);
        // The tag is uCode followed by code, so "u1" and "p9" give "u1p9". The same user and paper
        // share one OkDownload task key, and a null uCode throws.
        String tag =(uCode.concat(code));
        GetRequest<File> request = OkGo.<File>get(getUri(down_url));
        HttpParams params = new HttpParams();
        //#######所需数据########
        params.put("ucode", uCode, new boolean[0]);
        params.put("questionpapercode", code, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        request.params(params);
        // The task is only registered here, not started, so the caller must start it.
        return OkDownload.request(tag, request).register(downLoadListener);
    }
}
