/*
 * Sends the POST requests for an activity's comments and rank data through OkGo, with one public
 * method per server path. Each method builds a fresh HttpParams holding the shared base fields
 * (param, ucode, the activity code, devicetoken) plus its own extras. It logs them and hands the
 * request, tagged with the caller's tag, to the caller's Callback. The requests run
 * asynchronously, so each method returns before any response arrives. The five path strings are
 * the only state, and no shown code reassigns them.
 */
package com.gardavio.eng100.game.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class ActivityCommentApi extends BaseApiComponent{

    /*
   * 保存留言
   */
    private String saveCommentPath = "/Activity/SaveComment/";

    /*
   * 获取热门留言
   */
    private String topCommentPath = "/Activity/GetTopComment/";

    /*
   * 获取留言列表
   */
    private String activityCommentPath = "/Activity/GetActivityComment/";


    /*
   * 获取过往留言列表
   */
    private String oldActivityCommentPath = "/Activity/GetOldActivityComment/";

    /*
   * 查看排行
   */
    private String rankDataPath = "/Activity/GetRankData/";



    /**
     * Posts a new comment. It uses NO_CACHE so that a write is never answered from a stored
     * response. The comment text is sent as given, with no empty or length check here.
     */
    public void saveComment(Object tag,String userCode,String activityCode,String comment,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            // param is whatever encryptUrlWithDefaultKey returns for the device token, and the raw
            // token is sent again as devicetoken. If that call throws, the catch below runs and no
            // request is sent.
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("comment",comment);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("参数", params.toString());
            // The relative path goes through appendBaseUrl first. The tag groups the request so
            // that OkGo can cancel pending calls by tag.
            OkGo.<String>post(appendBaseUrl(saveCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            // A failure while building the request is only printed. The callback is not called
            // from here, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the top comments with FIRST_CACHE_THEN_REQUEST, so the callback can receive a stored
     * result first and then the network result for the same call.
     */
    public void fetchTopComment(Object tag,String userCode,String activityCode,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(topCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)//先使用缓存，再请求网络
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the current comment list with NO_CACHE, so each call goes to the network.
     */
    public void fetchActivityComment(Object tag,String userCode,String activityCode,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activityCode", activityCode);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(activityCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches older comments. lastId is added unchanged as the lastid field; everything else
     * matches the other comment requests.
     */
    public void fetchOldActivityComment(Object tag,String lastId,String userCode,String activityCode,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken",deviceToken);
            params.put("lastid",lastId);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(oldActivityCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches ranking data for the given grade. Like fetchTopComment, it can deliver a cached
     * result before the fresh one.
     */
    public void fetchRankData(Object tag,String userCode,String activityCode,String grade,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken",deviceToken);
            params.put("grade",grade);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(rankDataPath))
                    .tag(tag)
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)//先使用缓存，再请求网络
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
