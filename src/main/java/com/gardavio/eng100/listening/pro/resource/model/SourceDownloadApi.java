/*
 * Builds network work for single resources without running a transfer itself. downloadResource
 * prepares a GET download task, and updateReadCount posts a source code to the read-count path
 * with the usual cache fallback.
 */
package com.gardavio.eng100.listening.pro.resource.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.LevelLogger;

public class SourceDownloadApi extends BaseApiComponent {


    private String updateReadCountUrl = "/Source/UpdateReadCount/";

    public DownloadTask downloadResource(String url, DownloadListener listener) {


        // The raw url serves as the OkDownload task tag, while the request goes to the base-joined
        // address. The listener is registered, but start is never called here, so the caller
        // decides when the task runs.
        DownloadTask task = OkDownload.request(url, OkGo.get(appendBaseUrl(url)))
                .register(listener);
        return task;


    }


    public void updateReadCount(String tag, String sourceCode, Callback callback) {


        HttpParams params = new HttpParams();
        // Sends only the source code, with no device token; a failed post falls back to the cache
        // like the other requests.
        params.put("sourcecode", sourceCode);
        LevelLogger.info("音乐阅读：", params.toString());
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(appendBaseUrl(updateReadCountUrl)).tag(tag))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
                .params(params))
                .execute(callback);
    }

}
