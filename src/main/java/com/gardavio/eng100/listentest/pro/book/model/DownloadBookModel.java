/*
 * Creates an OkDownload task for a book file: a GET to the given url run through getUri, tagged
 * with the book code. The listener is registered on the returned task, which this method does not
 * start.
 */
package com.gardavio.eng100.listentest.pro.book.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseModel;

import java.io.File;

public class DownloadBookModel extends BaseModel {

    private String URL = "/Book/DownLoadFile/";


    public DownloadTask download(String bookCode, String url, String devicetoken, DownloadListener listener) {
        GetRequest<File> request = OkGo.<File>get(getUri(url));
        DownloadTask task = OkDownload.request(bookCode, request);
        return task.register(listener);
    }

}
