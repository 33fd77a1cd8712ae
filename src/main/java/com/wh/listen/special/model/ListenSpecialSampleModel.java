/*
 * Creates a download task for a unit's resources from a relative URL, signed with the same user
 * and device parameters as the other requests.
 */
package com.wh.listen.special.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;

import java.io.File;

public class ListenSpecialSampleModel extends BaseModel {
    /**
     * 單元下載任務
     */
    public DownloadTask download(String tag, String downLoadUrl, String uCode, String deviceToken, DownloadListener listener) {
        String param = DESUtils.encryptString(deviceToken);

        // A GET whose response type is File, so OkDownload writes the body to disk instead of
        // parsing it.
        GetRequest<File> request = OkGo.<File>get(getUri(downLoadUrl));
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", uCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        request.params(httpParams);
        // The tag identifies the task inside OkDownload; the listener is registered on it, but the
        // task is not started here, so the caller must start it.
        return OkDownload.request(tag, request).register(listener);
    }
}
