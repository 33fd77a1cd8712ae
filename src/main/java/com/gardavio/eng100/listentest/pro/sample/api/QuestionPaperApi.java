/*
 * Handles question papers: it builds file download tasks, fetches question data and resets an
 * answer on the server. The two post requests send the user code, the raw device token and its
 * encrypted form, each with its own fixed version number and no cache.
 */
package com.gardavio.eng100.listentest.pro.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class QuestionPaperApi extends BaseApiComponent {
    private String questionDataUrl = "/QuestionPaper/GetQuestionData/";
    private String resetAnswerUrl = "/HomeWork/ResetAnswer/";

    public DownloadTask downloadQuestionPaper(String url, String fileName, String dirPath, String deviceToken, DownloadListener listener) {
        DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        // The joined dirPath and fileName become the OkDownload task tag, so dirPath needs its own
        // trailing separator. The task comes back with the listener registered but not started,
        // and the plain GET sends no token.
        return OkDownload.request(dirPath.concat(fileName), OkGo.get(appendBaseUrl(url))).register(listener);
    }

    public void getQuestionData(String ucode, String questionPaperCode, String deviceToken, Callback callback) {
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("questionpapercode", questionPaperCode);
        params.put("devicetoken", deviceToken);
        params.put("version", "2");
        params.put("param", encryptedParam);
        LevelLogger.info(params.toString());
        // Tagged with the paper code, so a call for one paper can be cancelled by that code. No
        // retries means a failure reaches the callback at once.
        OkGo.<String>post(appendBaseUrl(questionDataUrl))
            .tag(questionPaperCode)
            .retryCount(0)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback);
    }

    public void resetAnswer(String tag, String workId, String ucode, String deviceToken, Callback callback) {
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("workid", workId);
        params.put("devicetoken", deviceToken);
        // The reset call sends version 1, unlike the version 2 used by getQuestionData.
        params.put("version", "1");
        params.put("param", encryptedParam);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(resetAnswerUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback);
    }
}
