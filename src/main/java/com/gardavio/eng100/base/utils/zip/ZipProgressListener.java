package com.gardavio.eng100.base.utils.zip;

//回调的方法执行在UI线程
public interface ZipProgressListener{
	/**
	 * 开始解压
	 * @param progress
	 */
	void onStart(ZipProgress progress);


	/**
	 *有异常或错误
	 * @param progress
	 */
	void onError(ZipProgress progress, ZipException t);

	/**
	 *有正常进度
	 * @param progress
	 */
	void onProgress(ZipProgress progress);

	/**
	 *解压完成
	 * @param progress
	 */
	void onFinish(ZipProgress progress);
}
