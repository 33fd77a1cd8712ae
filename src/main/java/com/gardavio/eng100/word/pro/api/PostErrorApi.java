/*
 * Reports problems to the server through one endpoint. postError sends a general mistake type and
 * text, and postWordError sends an error tied to a word ID and spelling. Both add the common
 * ucode, devicetoken and param fields, log their parameters, and run uncached with the caller's
 * tag and callback.
 */
package com.gardavio.eng100.word.pro.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class PostErrorApi extends BaseApiComponent {
	private String path = "/Word/PostError/";

	public void postError(String tag, String ucode, String deviceToken,
	                      String mistakeType,String mistakeContent, Callback callback) {
		// The param value is built from the device token alone; the mistake fields do not take
		// part in it.
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken", deviceToken);
		httpParams.put("mistaketype", mistakeType);
		httpParams.put("mistakecontent", mistakeContent);
		httpParams.put("param", parma);

		LevelLogger.info(httpParams.toString());

		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(path))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}

	/**
	 * Shares its path with postError. The two requests differ in their field names and in the
	 * version field added here.
	 */
	public void postWordError(String tag, String ucode,int wordId,String word, String errorType,
	                          String errorContent,String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken", deviceToken);
		httpParams.put("errortype", errorType);
		httpParams.put("errorcontent", errorContent);
		// Numeric fields go in through HttpParams' int overload and reach the form as text.
		httpParams.put("wordid", wordId);
		httpParams.put("word", word);
		httpParams.put("param", parma);
		httpParams.put("version", 1);

		LevelLogger.info(httpParams.toString());

		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(path))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}
}
