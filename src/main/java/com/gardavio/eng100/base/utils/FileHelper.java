/*
 * Wraps java.io.File and Android media APIs for renaming, extension handling, deletion, copying,
 * JPEG saving and reading media duration. deletePath hands a path to deleteFile or
 * deleteDirectory. deleteDirectory walks its tree by calling deleteFile for files and itself for
 * subdirectories, and it stops at the first failure. Outcomes are logged through LevelLogger and
 * reported as booleans or null, except copyFile and saveBitmapAsJpeg, which pass IOException on to
 * the caller.
 */
package com.gardavio.eng100.base.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.gardavio.eng100.base.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class FileHelper {
	/**
	 * 重命名目录下的文件
	 *
	 * @param path    所在目录
	 * @param oldname 原文件名
	 * @param newname 新文件名
	 * @return 重命名成功时返回新文件，否则返回 null
	 */
	public static File renameFile(String path, String oldname, String newname) {
		// Returns null when the names are equal, the source is missing, the target already exists,
		// or an exception is caught. Only a successful renameTo returns the target file.
		File newfile = null;
		try {
			if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
				File oldfile = new File(path + "/" + oldname);
				File targetfile = new File(path + "/" + newname);
				if (oldfile.exists()) {// 若在该目录下已经有一个文件和新文件名相同，则不允许重命名
					if (targetfile.exists()) {
						LevelLogger.info("文件已经存在，不允许重命名");
					} else {
						return oldfile.renameTo(targetfile) ? targetfile : null;
					}
				}
			} else {
				LevelLogger.info("旧文件与新文件相同也不允许重命名");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newfile;
	}

	public static String stripArchiveExtension(String dirname) {
		// Removes one trailing ".zip", ".ZIP", ".rar" or ".7zip" suffix, matched case-sensitively.
		// "lesson.zip" becomes "lesson", while "lesson.Zip" and "lesson.7z" stay unchanged.
		dirname = dirname.replaceAll("\\.(?:zip|ZIP|rar|7zip)$", "");
		return dirname;
	}

	public static String lastPathSegment(String dirPath) {
		// String.split drops trailing empty strings, so "a/b/" gives "b" just like "a/b". A path
		// without a slash comes back whole.
		String[] path = dirPath.split("/");
		return path[path.length - 1];
	}

	public static String getFileExtension(String fileName) {
		String fileExt = fileName;
		if (fileName != null && fileName.length() > 0) {
			int dotIndex = fileName.lastIndexOf('.');
			// Returns the whole input when there is no dot or the dot is the last character.
			// "a.tar.gz" gives "gz", while "notes" and "notes." come back unchanged, and null
			// stays null.
			if (dotIndex > -1 && dotIndex < fileName.length() - 1) {
				fileExt = fileName.substring(dotIndex + 1);
			}
		}
		return fileExt;
	}

	/**
	 * 去掉文件的扩展名信息不带路径
	 *
	 * @param fileName 文件名称
	 * @return 去掉文件的扩展名信息
	 */
	public static String removeExtension(String fileName) {
		String newFileName = fileName;

		if (fileName != null && fileName.length() > 0) {
			// Cuts at the last dot anywhere in the string. "a.tar.gz" gives "a.tar", "notes."
			// gives "notes" and ".hidden" gives an empty string. A name without a dot is returned
			// as it is.
			int dotIndex = fileName.lastIndexOf('.');
			if ((dotIndex > -1) && (dotIndex < (fileName.length()))) {
				newFileName = fileName.substring(0, dotIndex);
			}
		}

		return newFileName;
	}

	/**
	 * 获取媒体文件时间长度
	 *
	 * @param strMediaFilePath 媒体文件路径
	 * @return 返回
	 */
	public static String getMediaDurationString(String strMediaFilePath) {
		String strDuration = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (strMediaFilePath != null) {
				HashMap<String, String> headers = null;
				if (headers == null) {
					headers = new HashMap<String, String>();
					// These headers accompany the request when the media source is fetched over
					// the network.
					headers.put("User-Agent",
							"Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				}
				retriever.setDataSource(strMediaFilePath, headers);
			}
			// Returns the duration in milliseconds as decimal text. A null path or any caught
			// failure leaves null.
			strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (Exception ex) {
			// 读取失败时返回已得到的结果
		} finally {
			// release runs in finally, so the native retriever is freed on failure too. From API 29
			// it declares IOException, which changes nothing here.
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return strDuration;
	}

	public static final String formatDurationHms(long showTime) {
		String updateStatus = "";
		// For example, 3725000 ms gives hour 1, minute 2 and second 5. Both resource formats
		// receive hour, minute and second in that order. The short format, used when hour is 0,
		// must address minute and second by argument index to skip the hour.
		long uHour = showTime / 1000 / 3600;
		long uMinute = showTime / 1000 % 3600 / 60;
		long uSecond = showTime / 1000 % 3600 % 60;
		updateStatus = String.format(
				uHour == 0 ? AndroidUtils.getString(R.string.durationformatshort)
						: AndroidUtils.getString(R.string.durationformatlong),
				uHour, uMinute, uSecond);

		return updateStatus;
	}

	public static boolean deletePath(String filePath) {
		File f = new File(filePath);
		// A missing path returns false without logging. Otherwise the result is whatever
		// deleteFile or deleteDirectory returns.
		boolean result = f.exists();
		if (result) {// 如果路径存在
			if (f.isFile()) {// 判断是文件还是目录
				if (deleteFile(filePath)) {// 删除单个文件
					result = true;// 删除成功
				} else {
					result = false;// 删除失败
				}
			} else {
				if (deleteDirectory(filePath)) {// 删除目录
					result = true;// 删除成功
				} else {
					result = false;// 删除失败
				}
			}
		}
		return result;
	}

	/**
	 * 删除单个文件
	 *
	 * @param filePath 欲删除的文件路径
	 * @return 返回 true 文件删除成功 否则文件删除失败
	 */
	public static boolean deleteFile(String filePath) {
		boolean result = false;
		File file = new File(filePath);
		boolean exist = file.exists();
		// Rejects directories, which is why deletePath sends them to deleteDirectory instead.
		if (exist && file.isFile()) {// 如果是文件则删除
			if (file.delete()) {// 删除成功
				result = true;
				LevelLogger.info("删除单个文件" + filePath + "成功！");
			} else {
				result = false;
				LevelLogger.info("删除单个文件" + filePath + "失败！");
			}
		} else {
			result = false;
			LevelLogger.info("删除单个文件失败" + filePath + "不存在！");
		}
		return result;
	}

	/**
	 * 删除目录（包含目录下的文件）
	 *
	 * @param directoryPath 欲删除目录的路径
	 * @return 返回boolean true:目录删除成功 false:目录删除失败
	 */
	public static boolean deleteDirectory(String directoryPath) {
		boolean result = false;
		if (TextUtils.isEmpty(directoryPath))
			return result;

		// The appended separator shows up in the log text. java.io.File normalizes a trailing
		// separator away, so it does not change which directory is opened.
		if (!directoryPath.endsWith(File.separator)) {// 如果目录不是以"/"结尾的
			directoryPath = directoryPath + File.separator;
		}
		File dirFile = new File(directoryPath);

		// 删除目录下的子目录和文件
		if ((!dirFile.exists()) || !dirFile.isDirectory()) {// 如果目录不存在或不是目录
			LevelLogger.info("删除目录失败" + directoryPath + "不存在！");
			return result;
		}

		boolean flag;
		// listFiles returns null on an I/O error, which ends the call with false before anything
		// is deleted.
		File[] files = dirFile.listFiles();
		if (files != null) {
			flag = true;
			// Stops at the first failure: entries already deleted are gone and the directory
			// itself stays. Entries that are neither file nor directory are skipped, so the final
			// delete fails because the directory is not empty.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {// 删除目录下的文件,直接删除
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag) {// 一次删除指定文件失败就停止删除
						break;
					}
				} else if (files[i].isDirectory()) {// 提取目录下的子目录，进行递归删除操作
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag) {// 一次删除指定子目录失败就停止删除
						break;
					}
				}
			}
		} else {
			return result;
		}

		if (!flag) {
			LevelLogger.info("删除目录失败!");
			return result;
		}
		// 删除空目录
		if (dirFile.delete()) {
			LevelLogger.info("删除目录" + directoryPath + "成功！");
			result = true;
		}
		return result;
	}

	/**
	 * 复制文件
	 *
	 * @param src  源文件File
	 * @param desc 目标文件File
	 * @throws IOException 读写异常
	 */
	public static void copyFile(File src, File desc) throws IOException {
		// 源文件
		FileInputStream fi = new FileInputStream(src);
		// 目标文件
		FileOutputStream fo;
		try {
			// If the target cannot be opened, the already-open source stream is closed before
			// rethrowing. An existing target is overwritten.
			fo = new FileOutputStream(desc);
		} catch (IOException e) {
			fi.close();
			throw e;
		}
		BufferedInputStream in = new BufferedInputStream(fi);
		BufferedOutputStream out = new BufferedOutputStream(fo);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The nested finally closes the output even if closing the input throws. Closing the
			// buffered output also writes its last buffered bytes.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * 保存图片到SD卡某个目录下
	 *
	 * @param bitmap 图片Bitmap对象
	 * @param path   存储文件路径地址
	 * @throws IOException 数据输入，输出异常
	 */
	public static void saveBitmapAsJpeg(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// Creates missing parent directories first. An existing file is deleted and then recreated
		// by the stream below.
		file.getParentFile().mkdirs();
		// 如果SD卡中已经存在此文件，则先删除
		if (file.exists()) {
			deleteFile(path);
		}
		// Compresses at quality 90 and closes the stream in finally whether or not compression
		// succeeds. An IOException from opening, writing or closing is printed and then rethrown.
		try {
			// 创建文件流BufferedOutputStream
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				// Bitmap.compress()方法，可将Bitmap格式图片以JPEG格式通过文件流将其持久化
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)) {
					// 刷新文件流缓冲区
					bos.flush();
				}
			} finally {
				// 关闭文件流
				bos.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
	}

	/**
	 * 用于文件是否存在
	 *
	 * @param filePath 文件路径
	 * @return 返回 true 文件存在 否则文件不存在
	 */
	public static boolean fileExists(String filePath) {
		return new File(filePath).exists();
	}
}
