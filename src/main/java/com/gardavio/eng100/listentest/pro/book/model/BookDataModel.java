/*
 * Builds the book-related POST requests. Each method puts the user code or class code, the device
 * token and its DESUtils-encrypted form into the parameters, logs them, and posts to its endpoint
 * with an OkGo cache mode that decides which callbacks fire. The caller's callback gets the raw
 * response, and the tag lets the request be cancelled together with others of the same tag. Book
 * and exam-room lists use REQUEST_FAILED_READ_CACHE, while orders use FIRST_CACHE_THEN_REQUEST.
 */
package com.gardavio.eng100.listentest.pro.book.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class BookDataModel extends BaseModel {

    private String url = "/Book/GetData/";
    @Deprecated
    private String class_book_url = "/Book/GetClassBook/";
    private String orderUrl = "/SOrder/GetUserData/";
    private String examRoomBookUrl = "/OverCourse/GetData/";


    /**
     * 获取书籍
     */
    public void getBookData(String tag, String userCode, String devicetoken, String bookType, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("booktype", bookType);
        httpParams.put("devicetoken", devicetoken);
        // The book list request sends version "3", while the exam-room request sends "1".
        httpParams.put("version","3");
        httpParams.put("param", param);
        LogUtils.i(httpParams.toString());
        OkGo.<String>post(getUri(url))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * 获取书籍
     * @param classCode 班课号
     */
    @Deprecated
    public void getClassBook(String tag, String classCode, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param",param);
        // Unlike the other requests, this one identifies the class instead of the user and sends
        // no ucode.
        httpParams.put("classcode",classCode);
        LogUtils.i(httpParams.toString());
        OkGo.<String>post(getUri(class_book_url))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * 获取订单资料
     */
    public void getOrderInfo(String tag, String userCode, String devicetoken, Callback callback){
        String param = DESUtils.encryptString(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param",param);
        LogUtils.i(httpParams.toString());
        OkGo.<String>post(getUri(orderUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }

    public void getExamRoomBook(String tag, String userCode,String devicetoken, Callback callback){
        String param = DESUtils.encryptString(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("version","1");
        httpParams.put("param",param);
        LogUtils.i(httpParams.toString());
        OkGo.<String>post(getUri(examRoomBookUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }
}
