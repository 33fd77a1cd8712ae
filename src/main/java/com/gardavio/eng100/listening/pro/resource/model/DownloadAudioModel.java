/*
 * Starts OkDownload tasks for audio files and posts a source code to the read-count endpoint.
 */
package com.gardavio.eng100.listening.pro.resource.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.LogUtils;

import java.io.File;

public class DownloadAudioModel extends BaseModel {

    private String readAudioUrl = "/Source/UpdateReadCount/";


    /**
     * The raw url is the key given to OkDownload, while getUri(url) is the address fetched; the
     * listener is registered, but nothing here starts the task.
     */
    public DownloadTask download(String url, DownloadListener downloadListener) {
        GetRequest<File> request = OkGo.get(getUri(url));
        return OkDownload.request(url, request)
                .register(downloadListener);
    }

    public void getReadAudioCount(String tag, String sourceCode, Callback callback) {
        HttpParams params = new HttpParams();
        // Only sourcecode is sent; under REQUEST_FAILED_READ_CACHE OkGo asks the server first and
        // answers from its cache if that call fails.
        params.put("sourcecode", sourceCode, true);
        LogUtils.i("音乐阅读：", params.toString());
        ((PostRequest) OkGo.post(getUri(readAudioUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
        ).execute(callback);
    }
}
