/*
 * Builds and sends the two banner POST requests through OkGo and hands each response to the
 * caller's callback. Both requests send the device token twice, once as given and once as returned
 * by DESUtils.encryptString. Each request is tagged so it can be matched to its owner, and each
 * falls back to OkGo's cache when the call fails.
 */
package com.gardavio.eng100.base.ui.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class BannerModel extends BaseModel {

   /**
    * Both paths are relative; getUri from BaseModel turns them into the request address.
    */
   String bannerUrl="/Carousel/GetData/";

   String smallBannerUrl="/Home/GetActivity/";

   public void getBanners(Object tag, String deviceToken,String place, final Callback callback) {
      // The encrypted token goes out as "param" next to the plain "devicetoken", and place is
      // passed through unchanged.
      String paramDESEncode = DESUtils.encryptString(deviceToken);
      HttpParams httpParams = new HttpParams();
      httpParams.put("devicetoken", deviceToken, new boolean[0]);
      httpParams.put("place", place, new boolean[0]);
      httpParams.put("param", paramDESEncode, new boolean[0]);
      // With REQUEST_FAILED_READ_CACHE below, a failed request makes OkGo deliver the last cached
      // response through onCacheSuccess.
      LogUtils.i( httpParams.toString());

      ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(bannerUrl))
               .tag(tag))
               .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
               .params(httpParams))
               .execute(callback);
   }

   /**
    * Works like getBanners, but uses the second path and sends no place value.
    */
   public void getSmallBanners(Object tag, String deviceToken, final Callback callback) {
      String paramDESEncode = DESUtils.encryptString(deviceToken);
      HttpParams httpParams = new HttpParams();
      httpParams.put("devicetoken", deviceToken, new boolean[0]);
      httpParams.put("param", paramDESEncode, new boolean[0]);
      LogUtils.i( httpParams.toString());

      ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(smallBannerUrl))
              .tag(tag))
              .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
              .params(httpParams))
              .execute(callback);
   }


}
