/*
 * Prepares a download of a question paper to a file through OkDownload. It sends a GET to the
 * given path relative to the base URL, with the user code, paper code, device token and its
 * encrypted param as query fields.
 */
package com.wh.listen.talk.pro.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;

import java.io.File;

/**
 * <pre>
 *   desc  : 作业本 下载API
 * </pre>
 */
public class PaperDownloadApi extends BaseApiComponent {

    public DownloadTask downloadPaper(String downloadPaperPath, String pcode, String ucode, String devicetoken
            , DownloadListener downloadListener) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        // The task tag is the user code directly followed by the paper code, so the same user and
        // paper always give the same tag; a null ucode throws here.
        String tag = ucode.concat(pcode);
        GetRequest<File> request = OkGo.<File>get(appendBaseUrl(downloadPaperPath));
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("questionpapercode", pcode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        request.params(params);

        // The listener is registered and the task is returned, but nothing here starts the
        // download.
        DownloadTask downloadTask = OkDownload.request(tag, request)
                .register(downloadListener);

        return downloadTask;
    }
}
