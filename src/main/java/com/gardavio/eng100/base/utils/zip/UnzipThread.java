/*
 * Extracts one zip archive into a target directory on its own thread, entry by entry, and reports
 * to a listener on the UI thread. run() signals start, then extractAll writes each entry, guarding
 * every output path against leaving the target directory, and posts progress after each entry;
 * finish is posted only after the archive closes without error. Any IOException instead produces
 * one error callback with a ZipException holding its message. Every callback gets the same
 * ZipProgress object, which the worker keeps changing after posting.
 */
package com.gardavio.eng100.base.utils.zip;

import android.os.Build;

import com.lzy.okgo.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipThread extends Thread {
	private final String zipPath;
	private final String targetDir;
	private final ZipProgress progress;// 进度管理
	private final ZipProgressListener listener;
	private static final int BUFFER_SIZE = 4096;
	/**
	 * When false, entries are flattened into the target directory by their last name part, and
	 * directory entries are skipped.
	 */
	private boolean keepDirectories = true;

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();


	public UnzipThread(String zipPath, String targetDir, boolean keepDirectories, ZipProgressListener listener) {
		this.zipPath = zipPath;
		this.targetDir = targetDir;
		this.progress = new ZipProgress();
		this.progress.targetDir = targetDir;
		this.keepDirectories = keepDirectories;
		this.listener = listener;
	}

	private void extractAll() throws IOException {
		File dirFile = new File(targetDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		BufferedInputStream entryBis = null;

		//优先按GBK编码打开，失败则使用默认编码
		ZipFile zipFile;
		// The Charset constructor exists from API 24 (N); if opening with GBK throws, the archive
		// is reopened with the default charset, so older devices always use the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				zipFile = new ZipFile(zipPath, Charset.forName("GBK"));
			}catch (Exception e){
				zipFile = new ZipFile(zipPath);
			}
		} else {
			zipFile = new ZipFile(zipPath);
		}
		try {
		int count = zipFile.size();
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		//逐个条目解压到指定目录
		for (int i = 0; entries.hasMoreElements(); i++) {
			ZipEntry entry = entries.nextElement();
			//条目名
			String name = entry.getName();
			// The name is already decoded with the charset the archive was opened with.
			String fullName = name;
			String fullOutPutPath = buildOutputPath(fullName);
			// The check runs before any directory or file is created, so an entry like ../x throws
			// and aborts the whole extraction.
			checkInsideTargetDir(new File(fullOutPutPath));
			if (!entry.isDirectory()) {// 是文件
				//构造每个条目的文件输出流
				new File(fullOutPutPath).getParentFile().mkdirs();
				FileOutputStream fileOutputStream = new FileOutputStream(fullOutPutPath);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				entryBis = null;
				try {
				//通过输入流条目
				entryBis = new BufferedInputStream(zipFile.getInputStream(entry));
				/*实现缓冲写入*/
				byte[] buffer = new byte[BUFFER_SIZE];
				int len = 0;
				while ((len = entryBis.read(buffer)) != -1) {
					bufferedOutputStream.write(buffer, 0, len);
				}
				/*清理资源*/
				bufferedOutputStream.flush();
				} finally {
					try {
						bufferedOutputStream.close();
					} finally {
						if (entryBis != null) {
							entryBis.close();
						}
					}
				}

			} else {// 是目录
				if (keepDirectories) {
					File file = new File(fullOutPutPath);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
			}
			// Fraction done by entry count, not bytes: with 4 entries, finishing the third (i=2)
			// gives 3/4 = 0.75.
			progress.progress = (i + 1) * 1.0f / count;
			progress.currentName = fullName;
			notifyProgress(progress);
		}
		} finally {
			zipFile.close();
		}
		// Reached only when every entry succeeded; an exception skips it and run() reports an
		// error instead.
		notifyFinish(progress);
	}

	private void checkInsideTargetDir(File file) throws IOException {
		// Both paths are canonical, so .. and symlinks are resolved before comparing.
		String base = new File(targetDir.concat(File.separator)).getCanonicalPath();
		String path = file.getCanonicalPath();
		// Comparing against base plus separator keeps a sibling such as /data/out2 from passing
		// for /data/out; the base itself is allowed.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + path);
		}
	}

	private String buildOutputPath(String name) {
		String outPutFullPath = null;
		if (!keepDirectories && name.contains(File.separator)) {
			int lastIndexOf = name.lastIndexOf(File.separator);
			// substring keeps the separator: a/b/c.txt becomes targetDir + / + /c.txt, which File
			// resolves to targetDir/c.txt.
			outPutFullPath = targetDir.concat(File.separator).concat(name.substring(lastIndexOf, name.length()));
		} else {
			outPutFullPath = targetDir.concat(File.separator).concat(name);
		}
		return outPutFullPath;
	}

	private void notifyStart(final ZipProgress progress) {
		progress.progress = 0;
		progress.state = ZipProgress.STATE_START;
		HttpUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart(progress);
				}
			}
		});
	}

	private void notifyProgress(final ZipProgress progress) {
		progress.state = ZipProgress.STATE_PROGRESS;
		HttpUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		});
	}

	private void notifyError(final ZipProgress progress, final ZipException e) {
		progress.state = ZipProgress.STATE_ERROR;
		HttpUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(progress, e);
				}
			}
		});
	}

	private void notifyFinish(final ZipProgress progress) {
		progress.state = ZipProgress.STATE_FINISH;
		progress.progress = 1.0f;
		HttpUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFinish(progress);
				}
			}
		});
	}

	@Override
	public void run() {
		try {
			lock.writeLock().lock();
			notifyStart(progress);
			extractAll();
		} catch (IOException e) {
			e.printStackTrace();
			// Only the message is carried into the ZipException; the original stack trace is
			// printed here.
			ZipException zipException = new ZipException(e.getMessage());
			notifyError(progress, zipException);
		} finally {
			lock.writeLock().unlock();
		}
	}
}
