/*
 * Uploads one question's spoken answer and its audio files as a multipart POST through OkGo.
 * Before sending, the answer text goes through StringUtils.encoder. The part id chooses between a
 * paper endpoint and a question endpoint. Each path in the map becomes a file part only if that
 * file exists on disk.
 */
package com.wh.listen.talk.pro.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.StringUtils;

import java.io.File;
import java.util.Map;

public class EngineModel extends BaseModel {

    private String update_test_url = "/OralQuestionPaper/SaveAnswer/";
    private String update_url="/OralQuestion/SaveAnswer/";


    public void getRequestData(String tag, String ucode, String qcode, String partId, String answerData,
                             Map<String, String> filePathMap, String deviceToken, Callback callback) {
        String encryptString = DESUtils.encryptString(deviceToken);
        String content = StringUtils.encoder(answerData);
        HttpParams params = new HttpParams();
        String url = getUri(update_url);
        // Only part "4" posts to the paper endpoint. Because "4".equals is null-safe, a null
        // partId falls through to the question endpoint.
        if("4".equals(partId)){
            url = getUri(update_test_url);
        }
        //########公共参数#########
        params.put("ucode", ucode, new boolean[0]);
        params.put("qcode", qcode, new boolean[0]);
        params.put("answerdata", content, new boolean[0]);
        // filePathMap and its values must be non-null. A missing file is skipped silently, so the
        // server may receive fewer parts than the map lists.
        for (String key : filePathMap.keySet()) {
            String path = filePathMap.get(key);
            File file = new File(path);
            if (file.exists()) {
                params.put(key, file, file.getName());
            }
        }
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", encryptString, new boolean[0]);
        LogUtils.i(params.toString());
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(callback);
    }
}
