/*
 * Fetches user info, dictionary info and the audio version with form POSTs. Each one carries
 * ucode, the device token and a param value built from the token by DesCryptoUtils. The tag can be
 * any object the caller picks, so a single tag can cancel a group of these calls together.
 */
package com.gardavio.eng100.word.pro.api;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class UserInfoApi extends BaseApiComponent {
	private String userInfoPath = "/Users/GetUserInfo/";
	private String dictionaryPath = "/Word/GetDictionaryInfo/";
	private String audioVersionPath = "/Word/GetAudioVersion/";

	public void getUserInfo(Object tag, String ucode, String deviceToken,
	                        String udeviceToken,Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken",deviceToken);
		// The udevicetoken field is optional. A null or empty value leaves it out rather than
		// sending it blank.
		if (!TextUtils.isEmpty(udeviceToken)) {
			httpParams.put("udevicetoken",udeviceToken);
		}
		httpParams.put("param", parma);
		LevelLogger.info("用户信息接口参数：" + httpParams.toString());
		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(userInfoPath))
				.tag(tag)
				.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
				.params(httpParams);
		request.execute(callback);
	}

	public void getDictionaryInfo(Object tag, String ucode, String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken",deviceToken);
		httpParams.put("param", parma);

		//版本号
		httpParams.put("version","1");
		LevelLogger.info(httpParams.toString());
		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(dictionaryPath))
				.tag(tag)
				.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
				.params(httpParams);
		request.execute(callback);
	}

	public void getAudioVersion(Object tag, String ucode, String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken",deviceToken);
		httpParams.put("param",parma);

		//版本号
		httpParams.put("version","1");
		LevelLogger.info(httpParams.toString());

		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(audioVersionPath))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}
}
