/*
 * Creates an OkDownload task for a GET of the base URL plus the given path. It registers the
 * caller's listener on that task and returns the task to the caller.
 */
package com.gardavio.eng100.listentest.pro.book.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseApiComponent;

import java.io.File;

public class BookDownloader extends BaseApiComponent {
    private String downloadPath = "/Book/DownLoadFile/";

    /**
     * OkDownload keys the task by tag, which is also what OkDownload.getInstance().getTask looks
     * up, as the adapters do with a book code.
     */
    public DownloadTask startDownload(String tag, String url, String lastModify, DownloadListener downloadListener) {
        GetRequest<File> request = OkGo.<File>get(appendBaseUrl(url));
        return OkDownload
                .request(tag, request)
                .register(downloadListener);
    }
}
