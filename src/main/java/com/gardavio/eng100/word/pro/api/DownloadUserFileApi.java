/*
 * Sends one form POST to the user-file download endpoint with ucode, the device token and a param
 * value built from the token by DesCryptoUtils, and hands the reply to the caller's OkGo callback.
 * The request is tagged with its own path, so cancelling by that tag stops it. NO_CACHE sends
 * every call to the network.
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

public class DownloadUserFileApi extends BaseApiComponent {
	private String path = "/Word/DownLoadUserFile/";

	public void downloadUserFile(String ucode, String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken",deviceToken);
		httpParams.put("param", parma);

		LevelLogger.info(httpParams.toString());

		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(path))
				.tag(path)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}
}
