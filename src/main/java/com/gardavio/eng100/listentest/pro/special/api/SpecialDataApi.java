/*
 * Sends form POST requests for a category's book list and for a book's special-question data to
 * two paths on the base URL, passing the results to the caller's Callback. Both requests carry the
 * user code and the device token, plus a copy of the token encrypted with the default key. On
 * network failure, OkGo falls back to the cached response.
 */
package com.gardavio.eng100.listentest.pro.special.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class SpecialDataApi extends BaseApiComponent {
	/**
	 * Both paths are joined to the base URL by appendBaseUrl at call time.
	 */
	private String bookDataPath = "/Book/GetData/";
	private String specialQuestionDataPath = "/SpecialQuestion/GetData/";

	/**
	 * 加载书籍数据
	 *
	 * @param tag
	 * @param ucode       用户编号
	 * @param bookCate    书的类别
	 * @param devicetoken 设备标识
	 * @param callback
	 */
	public void fetchBooks(String tag, String ucode, String bookCate, String devicetoken, Callback callback) {

		// The token is sent twice: in plain form as devicetoken and encrypted as param.
		String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("bookcate", bookCate);
		httpParams.put("devicetoken", devicetoken);
		httpParams.put("param", param);
		// Logs every parameter, including the token and its encrypted copy.
		LevelLogger.info(httpParams.toString());
		// The tag lets callers cancel this request through OkGo. REQUEST_FAILED_READ_CACHE serves
		// the cached response only when the network request fails.
		OkGo.<String>post(appendBaseUrl(bookDataPath))
				.tag(tag)
				.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
				.params(httpParams)
				.execute(callback);
	}

	/**
	 * 加载专项试题数据
	 *
	 * @param tag
	 * @param ucode       用户编号
	 * @param devicetoken 设备标识
	 * @param bookcode    书的编号
	 * @param callback
	 */
	public void fetchSpecialQuestions(String tag, String ucode, String devicetoken, String bookcode, Callback callback) {
		// Same parameter scheme as fetchBooks, with the book code in place of the book category.
		String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken", devicetoken);
		httpParams.put("param", param);
		httpParams.put("bookcode", bookcode);
		LevelLogger.info(httpParams.toString());
		OkGo.<String>post(appendBaseUrl(specialQuestionDataPath))
				.tag(tag)
				.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
				.params(httpParams)
				.execute(callback);
	}
}
