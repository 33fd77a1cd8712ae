/*
 * Fetches ranking data: one call keyed by student code alone, and one keyed by student code and
 * question code. Both attach the raw device token and its encrypted form as param, log the form,
 * and post it as multipart. Neither caches, so no stored reply is ever handed to the callback.
 */
package com.gardavio.eng100.listening.pro.mine.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class RankingApi extends BaseApiComponent {
    private String perRankingUrl = "/Answer/PerRankingList/";//个人排名
     private String rankingUrl = "/Answer/RankingList/ ";//排行


    /**
     * 接口名称 :  Answer/PerRankingList/
     * 接口描述 :  我的英语排名
     * 调用方式 :  POST
     *
     * @param tag         标识符
     * @param stucode     用户标识
     * @param devicetoken 设备标识
     */
    public void fetchPerRanking(String tag, String stucode, String devicetoken, Callback callback) {

        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("stucode", stucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);

        LevelLogger.info(httpParams.toString());
        OkGo.<String>post(appendBaseUrl(perRankingUrl))
                .tag(tag)
                .isMultipart(true)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * 接口名称 : Answer/RankingList/
     * 接口描述 : 排行榜
     * 调用方式 : POST
     *
     * @param tag          标识符
     * @param stucode      用户标识
     * @param questioncode 题对应编码
     * @param devicetoken  设备标识
     */
    public void fetchRankingList(String tag, String stucode, String questioncode, String devicetoken, Callback callback) {
        // Differs from fetchPerRanking only by the extra questioncode field and the target path;
        // the encoding and cache settings are the same.
        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("stucode", stucode);
        httpParams.put("questioncode", questioncode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);

        LevelLogger.info(httpParams.toString());
        OkGo.<String>post(appendBaseUrl(rankingUrl))
                .tag(tag)
                .isMultipart(true)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
