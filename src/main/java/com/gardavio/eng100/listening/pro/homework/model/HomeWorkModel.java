/*
 * Builds and sends the homework-centre POST requests through OkGo: reading and joining or leaving
 * a class, saving or updating the real name, listing homework, and loading one homework's
 * questions. Each method encrypts the device token with DESUtils and sends it as "param",
 * alongside the plain token and user code. The caller's tag and Callback are passed straight to
 * OkGo, so the caller receives every result. Only the class-info request reads from the cache. All
 * the others are sent with NO_CACHE.
 */
package com.gardavio.eng100.listening.pro.homework.model;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class HomeWorkModel extends BaseModel {
	/**
	 * These paths are relative, and getUri from BaseModel resolves each one against the service
	 * base before it is sent.
	 */
	private String getStuClassInfoUrl = "/ClassCode/GetUserClass/";
	private String addClassCodeUrl = "/Users/JoinClass/";
	private String saveRealNameUrl = "/Users/SaveRealName/";
	private String homeworkListUrl = "/HomeWork/StuGetHomeWork/";
	private String outOfClassUrl = "/Users/OutOfClass/";
	private String updateRealNameUrl = "/Users/UpdateRealName/";
	private String getQuestionInfoUrl = "/HomeWork/GetQuestionInfo/";
	private String getDownloadUrl = "/HomeWork/GetDownLoadUrl/";

	/**
	 * 获取用户班级信息
	 */
	public void loadNetStuClassInfo(String tag, String ucode, String deviceToken, Callback callback) {
		// The encrypted copy of the token goes out as "param", and the same token is also sent in
		// plain form as "devicetoken".
		String encryptString = DESUtils.encryptString(deviceToken);
		HttpParams params = new HttpParams();
		params.put("ucode", ucode);
		params.put("devicetoken", deviceToken);
		params.put("param", encryptString);
		LogUtils.i(params.toString());
		// With FIRST_CACHE_THEN_REQUEST, OkGo can give the callback a cached class list before the
		// network reply, so the callback may run twice for one call.
		OkGo.<String>post(getUri(getStuClassInfoUrl)).tag(tag)
				.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
				.params(params)
				.execute(callback);
	}

	/**
	 * 加入班级
	 */
	public void joinClassCode(String tag, String classcode, String ucode, String deviceToken, Callback callback) {
		String encryptString = DESUtils.encryptString(deviceToken);
		HttpParams params = new HttpParams();
		params.put("classcode", classcode);
		params.put("ucode", ucode);
		params.put("devicetoken", deviceToken);
		params.put("param", encryptString);
		LogUtils.i(params.toString());
		// Joining a class changes server state, so the reply is never taken from the cache.
		OkGo.<String>post(getUri(addClassCodeUrl)).tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(params)
				.execute(callback);
	}

	/**
	 * 退出班级
	 */
	public void outOfClass(String tag, String ucode, String deviceToken, Callback callback) {
		String encryptString = DESUtils.encryptString(deviceToken);
		HttpParams params = new HttpParams();
		params.put("ucode", ucode);
		params.put("devicetoken", deviceToken);
		params.put("param", encryptString);
		LogUtils.i(params.toString());
		OkGo.<String>post(getUri(outOfClassUrl)).tag(tag)
				.cacheMode(CacheMode.NO_CACHE)
				.params(params)
				.execute(callback);
	}

	/**
	 * 保存真实姓名
	 */
	public void saveRealName(String tag, String uCode, String deviceToken, String realName, Callback callback) {
		// If encryption or request building throws, the exception is only printed and the callback
		// is never called, so the caller gets neither success nor error.
		try {
			HttpParams params = new HttpParams();
			String param = DESUtils.encryptString(deviceToken);
			LogUtils.i("DES", param);
			params.put("param", param);
			params.put("ucode", uCode);
			params.put("devicetoken", deviceToken);
			params.put("realname", realName);
			OkGo.<String>post(getUri(saveRealNameUrl)).tag(tag)
					.cacheMode(CacheMode.NO_CACHE)
					.params(params)
					.execute(callback);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取学生作业列表
	 */
	public void getHomework(String tag, String lastSortId, String uCode, String deviceToken, Callback callback) {
		try {
			HttpParams params = new HttpParams();
			String param = DESUtils.encryptString(deviceToken);
			LogUtils.i("DES", param);
			params.put("param", param);
			params.put("ucode", uCode);
			// The list endpoint receives version "3" as a string, while getHomeworkInfo sends the
			// integer 1.
			params.put("version", "3");
			// A null or empty lastSortId becomes "0" and requests the first page. A non-empty
			// value such as "42" is passed through to continue from that sort id.
			params.put("lastsortid", TextUtils.isEmpty(lastSortId) ? "0" : lastSortId);
			params.put("devicetoken", deviceToken);
			LogUtils.i(params.toString());
			OkGo.<String>post(getUri(homeworkListUrl)).tag(tag)
					.cacheMode(CacheMode.NO_CACHE)
					.params(params)
					.execute(callback);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 保存用户姓名
	 */
	public void saveUserName(String tag, String studentName, String uCode, String deviceToken, Callback callback) {
		try {
			HttpParams params = new HttpParams();
			String param = DESUtils.encryptString(deviceToken);
			LogUtils.i("DES", param);
			params.put("param", param);
			params.put("realname", studentName);
			params.put("ucode", uCode);
			params.put("devicetoken", deviceToken);
			OkGo.<String>post(getUri(updateRealNameUrl)).tag(tag)
					.cacheMode(CacheMode.NO_CACHE)
					.params(params)
					.execute(callback);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取作业信息
	 */
	public void getHomeworkInfo(String tag, String ucode, String deviceToken, String workID, Callback callback) {
		try {
			HttpParams params = new HttpParams();
			String param = DESUtils.encryptString(deviceToken);
			params.put("param", param);
			params.put("workid", workID);
			params.put("ucode", ucode);
			params.put("version", 1);
			params.put("devicetoken", deviceToken);
			// Only this request identifies the platform by sending devicetype "android".
			params.put("devicetype", "android");

			LogUtils.i("homework", params.toString());
			OkGo.<String>post(getUri(getQuestionInfoUrl)).tag(tag)
					.cacheMode(CacheMode.NO_CACHE)
					.params(params)
					.execute(callback);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
