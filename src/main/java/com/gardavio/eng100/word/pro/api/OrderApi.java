/*
 * Sends order form POSTs: saving an order, getting the price for a book, and activating a book
 * with a code. Each request starts with the same three fields: ucode, the device token and a
 * DesCryptoUtils value built from the token. It then adds its own fields, logs them, and runs with
 * the caller's tag and callback and no caching.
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

public class OrderApi extends BaseApiComponent {
	private String saveOrderPath = "/Word/SaveOrder/";
	private String pricePath = "/Word/GetPrice/";

	private String activatePath = "/Word/ActivateBook/";

	public void saveOrder(String tag, String uCode, String bookCode,
	                      String bookPrice, String payPrice, String extra1,
	                      String extra2, String extra3, String payCate,
	                      String deviceToken, Callback callback) {
		// The param value depends only on deviceToken, so calls with the same token send the same
		// value.
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", uCode);
		httpParams.put("bookcode",bookCode);
		httpParams.put("bookprice", bookPrice);
		httpParams.put("payprice",payPrice);
		// Prices and pay category go out as the strings given; nothing here formats or checks
		// them.
		httpParams.put("paycate",payCate);
		httpParams.put("devicetoken",deviceToken);
		httpParams.put("param", parma);

		LevelLogger.info("订单发送请求参数：",httpParams.toString());

		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(saveOrderPath))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}

	public void getPayInfo(String tag, String ucode,
	                       String bookCode, String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken",deviceToken);
		httpParams.put("param", parma);

		//书籍编码
		httpParams.put("bookcode", bookCode);
		// Logged under the same label as activateBook, so the two log lines differ only in their
		// fields.
		LevelLogger.info("PayInfo参数：",httpParams.toString());
		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(pricePath))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}

	public void activateBook(String tag,String activateCode, String bookCode, String uCode,
	                         String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", uCode);
		httpParams.put("devicetoken",deviceToken);
		httpParams.put("param", parma);

		//激活码
		httpParams.put("activatecode",activateCode);
		//书籍编码
		httpParams.put("bookcode", bookCode);
		// Version is sent as the string 1 here. PostErrorApi.postWordError passes an int, and both
		// reach the form as text.
		httpParams.put("version","1");

		LevelLogger.info("PayInfo参数：",httpParams.toString());
		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(activatePath))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}
}
