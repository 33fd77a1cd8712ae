/*
 * Client for an activity's comments and ranking: posting a comment, reading pinned comments,
 * reading the current comments, paging to older ones, and reading rank data for a grade. Every
 * method follows the same steps. It builds HttpParams with the user code, activity code, the
 * device token and that token's DESUtils.encryptString form. It then logs them and POSTs
 * asynchronously through OkGo, tagged so callers can cancel by tag. Results arrive only through
 * the Callback, and any exception thrown while building a request is printed without reaching it.
 */
package com.gardavio.eng100.game.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class GameRankModel extends BaseModel {
    /**
     * Path of the comment-saving endpoint. Only uploadRankMessage posts to it.
     */
    private String gameActiveResult_Url = "/Activity/SaveComment/";
    private String getTopMessage_Url = "/Activity/GetTopComment/";
    private String getAllMessage_Url = "/Activity/GetActivityComment/";
    private String getMoreMessage_Url = "/Activity/GetOldActivityComment/";
    private String getRankData_Url = "/Activity/GetRankData/";

    public GameRankModel() {
    }

    //发布评论
    public void uploadRankMessage(Object tag, String userCode, String activityCode, String comment, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);

            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activitycode", activityCode);
            params.put("comment", comment);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(gameActiveResult_Url)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取置顶评论
    public void getTopMessage(Object tag, String userCode, String activityCode, String deviceToken, Callback callback) {
        // With FIRST_CACHE_THEN_REQUEST, OkGo first delivers any stored response for the same
        // request and then the network one. The callback can therefore fire twice and must cope
        // with receiving a result again.
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(getTopMessage_Url)).tag(tag))
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取当前活动的评论
    public void getAllMessage(Object tag, String userCode, String activityCode, String deviceToken, Callback callback) {
        // This call and the one before it send the same parameters and differ in endpoint and
        // cache mode. Here NO_CACHE means only the network response is delivered.
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activityCode", activityCode);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(getAllMessage_Url)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取更早的评论
    public void getMoreMessage(Object tag, String lastID, String userCode, String activityCode, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);
            // lastID is the only parameter beyond the common set. It is a String and is put under
            // lastid without any check in this method.
            params.put("lastid",lastID);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(getMoreMessage_Url)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取排行数据
    public void getRankData(Object tag, String userCode, String activityCode, String grade, String deviceToken, Callback callback) {
        // Uses the same cache mode as getTopMessage, so a stored ranking may reach the callback
        // before the server's current one.
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);
            // grade is added last, after the token. The order of keys does not change what is
            // posted as form parameters.
            params.put("grade", grade);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(getRankData_Url)).tag(tag))
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
