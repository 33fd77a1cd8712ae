/*
 * Wraps two form POST calls: one uploads user files and the other asks for the database version.
 * Both send ucode, the device token and a param value built from the token by DesCryptoUtils. The
 * caller supplies the OkGo tag, which allows cancelling by tag, and the callback that gets the
 * reply. Neither call uses the cache.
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

import java.io.File;
import java.util.List;

public class ImportUserFileApi extends BaseApiComponent {
	private String versionPath = "/Word/GetDataBaseVersion";
	private String importPath = "/Word/ImportUserFile/";

	public void importUserFile(String tag, String ucode, List<File> data, String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();

		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken", deviceToken);
		httpParams.put("param", parma);
		// Every file in the list is sent under the one field name files, which turns the request
		// body into a multipart upload.
		httpParams.putFileParams("files", data);

		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(importPath))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}

	public void getDataBaseVersion(String tag, String ucode, String deviceToken, Callback callback) {
		String parma = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
		HttpParams httpParams = new HttpParams();
		httpParams.put("ucode", ucode);
		httpParams.put("devicetoken", deviceToken);
		httpParams.put("param", parma);

		// Unlike the upload, this call logs its parameters before sending.
		LevelLogger.info(httpParams.toString());

		PostRequest<String> request = (PostRequest) OkGo.<String>post(appendBaseUrl(versionPath))
				.tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(httpParams);
		request.execute(callback);
	}
}
