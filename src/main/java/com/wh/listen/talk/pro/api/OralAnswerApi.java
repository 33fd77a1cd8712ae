/*
 * Uploads one spoken answer as a multipart POST, sending the answer text plus any recording files
 * to the question endpoint or, for part "4", to the paper endpoint.
 */
package com.wh.listen.talk.pro.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;

import java.io.File;
import java.util.Map;

/**
 * <pre>
 *   desc  : 口语答案 api
 * </pre>
 */
public class OralAnswerApi extends BaseApiComponent {

    private String paperSaveAnswerPath = "/OralQuestionPaper/SaveAnswer/";
    private String questionSaveAnswerPath = "/OralQuestion/SaveAnswer/";

    public void saveOralAnswer(String sign, String ucode, String qcode, String part
            , String answerData,  Map<String, String> soundPathMap, String deviceToken
            , Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        // Answer data is URL-encoded here before it joins the form, unlike saveAnswer in
        // OralQuestionApi, which sends it as given.
        String answerDataStr = TextFormatUtils.encodeUrl(answerData);

        HttpParams httpParams = new HttpParams();
        String url = appendBaseUrl(questionSaveAnswerPath);
        if("4".equals(part)){
            url = appendBaseUrl(paperSaveAnswerPath);
        }
        httpParams.put("ucode", ucode);
        httpParams.put("qcode", qcode);
        httpParams.put("answerdata", answerDataStr);
        // Each map key becomes the form field name for its file. Entries whose path does not exist
        // are skipped without error, so an empty map sends no files, and a null map throws.
        for (Map.Entry<String, String> stringStringEntry : soundPathMap.entrySet()) {
            String name = stringStringEntry.getKey();
            String soundPath = stringStringEntry.getValue();
            File file = new File(soundPath);
            if(file.exists()){
                httpParams.put(name, file, file.getName());
            }
        }
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        LevelLogger.info(httpParams.toString());
        // REQUEST_FAILED_READ_CACHE tries the network first and, only if that fails, returns a
        // cached response for this request if one exists.
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(sign)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams);
        postRequest.execute(callback);
    }
}
