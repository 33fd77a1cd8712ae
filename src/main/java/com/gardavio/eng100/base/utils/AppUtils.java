/*
 * Static helpers used across the app: device identifiers cached in shared preferences after the
 * first lookup, package and channel info, intents that leave the app (installer, market, settings,
 * home screen), and the folder layout for downloaded books, questions and audio. The identifier
 * getters chain as fallbacks: getDeviceToken falls back to getIMIE, which falls back to
 * getUniquePsuedoID, while getUPID stores the pseudo ID under its own key. Every per-book path is
 * derived from getBookPath, so changing its root moves all book, common and question folders
 * together. compareVersions also drives the agreement-version check, and folder modification times
 * are stored per path to detect changed audio.
 */
package com.gardavio.eng100.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.content.FileProvider;

import com.umeng.message.PushAgent;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.LocalDbDao;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("ConstantConditions")
public class AppUtils {

	public static PushAgent getPushAgent() {
		return PushAgent.getInstance(UIUtils.getContext());
	}

	/**
	 * A stored token is returned first. Only on a miss is the push agent asked for its
	 * registration ID, which is then cached. When the agent has none yet, the IMEI fallback is
	 * returned without being stored under the token key, so a later call tries the push agent
	 * again.
	 */
	public static String getDeviceToken() {
		String tokenValue = SharePreferenceUtils.getValue(Cache.SYSTEM_SHARED_NAME, Cache.DEVICE_TOKEN);
		if (TextUtils.isEmpty(tokenValue)) {
			tokenValue = getPushAgent().getRegistrationId();
			if (!TextUtils.isEmpty(tokenValue)) {
				SharePreferenceUtils.putValue(Cache.SYSTEM_SHARED_NAME, Cache.DEVICE_TOKEN, tokenValue);
			} else {
				tokenValue=getIMIE();
			}
		}
		return tokenValue;
	}

	public static String getAppName() {
		return UIUtils.getContext().getApplicationInfo().loadLabel(UIUtils.getContext().getPackageManager()).toString();
	}

	/**
	 * Follows the same cache-then-lookup pattern as getDeviceToken: a stored value wins and a
	 * fresh IMEI is cached. An empty IMEI falls through to the pseudo ID, which is returned but
	 * not stored under this key.
	 */
	public static String getIMIE() {
		String imieValue = SharePreferenceUtils.getValue(Cache.SYSTEM_SHARED_NAME, Cache.IMIE_ID);
		if (TextUtils.isEmpty(imieValue)) {
			imieValue = SystemUtils.getIMEI();
			if (!TextUtils.isEmpty(imieValue)) {
				SharePreferenceUtils.putValue(Cache.SYSTEM_SHARED_NAME, Cache.IMIE_ID, imieValue);
			} else {
				imieValue=getUniquePsuedoID();
			}
		}
		return imieValue;

	}

	/**
	 * Builds a UUID from two hashes. The high 64 bits come from the hash of a digit string made
	 * from the length modulo 10 of thirteen Build fields; for example, a MODEL of length 12
	 * contributes the digit 2. The low 64 bits come from the hash of the serial.
	 */
	public static String getUniquePsuedoID() {
		// ID built from the lengths of the device's Build fields
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

		String serial = null;
		try {
			// SERIAL is read by reflection. A missing field, or a null value whose toString
			// throws, drops to the catch, which substitutes a constant so the ID still varies with
			// the Build lengths.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();

			return new java.util.UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception exception) {
			// Fallback value when the serial can't be read
			serial = "serial";
		}

		// Combine the values into a unique identifier
		return new java.util.UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	}

	/**
	 * 获取设备唯一ID，为空时生成
	 *
	 * @return 设备唯一ID
	 */
	public static String getUPID() {
		// Unlike the other identifier getters, this one stores the generated pseudo ID whenever it
		// is non-empty, so later calls return the stored value.
		String upIDValue = SharePreferenceUtils.getValue(Cache.SYSTEM_SHARED_NAME, Cache.UP_ID);
		if (TextUtils.isEmpty(upIDValue)) {
			upIDValue = getUniquePsuedoID();
			if (!TextUtils.isEmpty(upIDValue)) {
				SharePreferenceUtils.putValue(Cache.SYSTEM_SHARED_NAME, Cache.UP_ID, upIDValue);
			}
		}
		return upIDValue;
	}

	public static PackageInfo getPackageInfo() {
		PackageInfo pInfo = null;
		PackageManager manager = UIUtils.getContext().getPackageManager();
		try {
			// Flag 0 asks for no extra data. If this package cannot be found, the exception is
			// printed and null is returned, so callers must check for null.
			pInfo = manager.getPackageInfo(UIUtils.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pInfo;
	}

	//安装已下载的app
	public static void installApk(Context activity, String file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File file_apk = new File(file);
		if (file_apk.exists()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri contentUri = FileProvider.getUriForFile(activity, "com.gardavio.eng100.listening", file_apk);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	/**
	 * @param versionName
	 * @param versionCode
	 * @return 拼接下载的apk路径
	 */
	public static String getDownloadApkPath(String versionName, String versionCode) {
		// Example: versionName "1.2" and versionCode "30" give the apk folder followed by
		// "eng100-student1.2.30.apk". The version follows the prefix directly, with no separator.
		String apkName = getDownloadApkFileName(versionName, versionCode);
		return getDownloadApkFolder().concat(apkName);
	}

	public static String getDownloadApkFolder() {
		return DirManger.ENG100_APK_DIR.concat(File.separator);
	}

	public static String getDownloadApkFileName(String versionName, String versionCode) {
		return "eng100-student".concat(versionName).concat(".").concat(versionCode).concat(".apk");
	}

	/**
	 * @param versionName
	 * @param versionCode
	 * @return 拼接下载的临时文件路径
	 */
	public static String getDownloadNowApkFileName(String versionName, String versionCode) {
		// Uses the same name as the finished apk but ends in ".wh", so the temporary download and
		// the final file differ only in extension.
		return "eng100-student".concat(versionName).concat(".").concat(versionCode).concat(".wh");
	}

	/**
	 * 返回指定音频在本地的地址
	 *
	 * @param audioPath
	 * @return
	 */
	public static String getAudioPath(String audioPath) {
		return DirManger.DOWNLOAD__DIR.concat(audioPath);
	}

	/**
	 * 根据性别，获取默认头像
	 *
	 * @param sex 性别
	 * @return 默认头像
	 */
	@DrawableRes
	public static int getDefaultHeader(int sex) {
		// Only 0 maps to the girl image; every other value, unknown ones included, gets the boy
		// image.
		return (sex == 0) ? R.mipmap.girl_head : R.mipmap.boy_head;
	}

	/**
	 * 保存头像
	 */
	public static void saveUserHeader(Bitmap b, String userCode) {
		// Creates the image folder if it is missing and removes an existing header before writing
		// the JPEG. IO failures are only printed, so the caller gets no signal that saving failed.
		File iconFile = new File(getUserHeaderPath(userCode));
		File dir = iconFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}

		try {
			if (iconFile.exists()) {
				FileHelper.deleteFile(iconFile.getName());
			}
			FileHelper.saveBitmapAsJpeg(b, iconFile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String getUserHeaderPath(String userCode) {
		// Example: userCode "u42" gives IMAGE_DIR + separator + "u42_header.jpeg".
		return DirManger.IMAGE_DIR.concat(File.separator).concat(userCode.concat("_header.jpeg"));
	}


	/**
	 * 前往app市场
	 *
	 * @param activity
	 */
	public static void goToMarket(Activity activity) {
		// Opens the market listing for this app's own package. If no installed app handles the
		// market scheme, the exception is printed and nothing else happens.
		Uri uri = Uri.parse("market://details?id=" + UIUtils.getContext().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 前往app市场
	 *
	 * @param activity
	 */
	public static void goToMarket(Activity activity, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开系统设置界面
	 *
	 * @param context
	 */
	public static void goToSystemSettings(Activity context) {
		// On Gingerbread and later, opens this app's details page, identified by a package: URI.
		// The FROYO branch instead targets the settings app's details class and passes the package
		// as an extra. startActivity is not guarded against ActivityNotFoundException here.
		Intent mIntent = new Intent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			//设置界面是通过Intent携带的信息点进去的（携带了包名）
			mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
			mIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(mIntent);

	}

	/**
	 * 前往设置
	 *
	 * @param activity
	 */
	public static void goToSettings(Activity activity) {
		// Opens wireless settings. Unlike goToMarket, a missing handler is not caught.
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

		activity.startActivity(intent);
	}

	/**
	 * 检查程序是否安装
	 *
	 * @param packageName 程序的包名
	 * @return 安装了返回true
	 */
	public static boolean checkAppInstalled(Context context, String packageName) {
		// A null or empty name returns false before the package manager is queried. A lookup
		// failure leaves packageInfo null, so the result is false.
		if (packageName == null || packageName.isEmpty()) {
			return false;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	public static void putLastModifyTime(String dir, long l) {
		// The preference file named by AUDIO_DIR_LAST_MODIFY_TIME uses the folder path itself as
		// the key, so each folder has its own entry.
		SharePreferenceUtils.putValue(Cache.AUDIO_DIR_LAST_MODIFY_TIME, dir, l);
	}

	public static long getLastModifyTime(String dir) {
		return SharePreferenceUtils.getValue(Cache.AUDIO_DIR_LAST_MODIFY_TIME, dir, Integer.valueOf(0).longValue());
	}

	/**
	 * 判断当前文件夹是否在上次据此获取的修改日期一致
	 *
	 * @param dir
	 * @param newDirModifyTime
	 * @return
	 */
	public static boolean isLastModifySame(String dir, long newDirModifyTime) {
		// True only on an exact match. A folder that was never recorded compares against 0.
		long dirLastModifyTime = getLastModifyTime(dir);
		LogUtils.i("isLastModifySame：修改时间的地址：" + dir + "查看修改时间：" + dirLastModifyTime);
		return newDirModifyTime == dirLastModifyTime;
	}

	/**
	 * 判断当前公用文件夹下的mp3文件是否和上次和上次对比修改过
	 *
	 * @param bookCode
	 * @return
	 */
	public static boolean isCommonDirLastModifySame(String bookCode) {
		// A missing common folder returns false, which treats it as changed. Otherwise the
		// folder's current lastModified is compared with the stored time. Nothing is written here,
		// so a later match depends on putLastModifyTime having stored the time.
		boolean isModify = false;
		String dirPath = AppUtils.getCommonDir(bookCode);
		File dirFile = new File(dirPath);
		if (dirFile.exists()) {
			long newDirModifyTime = dirFile.lastModified();
			LogUtils.i("isCommonDirLastModifySame：修改时间的地址：" + dirPath + "获取修改时间：" + newDirModifyTime);
			isModify = isLastModifySame(dirPath, newDirModifyTime);
		}
		return isModify;
	}

	/**
	 * Returns exactly what isCommonDirLastModifySame returns.
	 */
	public static boolean isCommonDirLastModifyTime(String bookCode) {
		return isCommonDirLastModifySame(bookCode);
	}


	/**
	 * 判断当前题目文件夹下是否和上次修改过下面很mp3
	 *
	 * @param bookCode
	 * @param qCode
	 * @return
	 */
	public static boolean isQuestionDirLastModifySame(String bookCode, String qCode) {
		// Runs the same check as isCommonDirLastModifySame on the question folder under Subject.
		boolean isModify = false;
		String dirPath = getQDir(bookCode, qCode);
		File dirFile = new File(dirPath);
		if (dirFile.exists()) {
			long newDirModifyTime = dirFile.lastModified();
			LogUtils.i("isQuestionDirLastModifySame：获取时间的地址：" + dirPath + "，修改时间：" + newDirModifyTime);

			isModify = isLastModifySame(dirPath, newDirModifyTime);
		}
		return isModify;
	}

	/**
	 * Returns exactly what isQuestionDirLastModifySame returns.
	 */
	public static boolean isQuestionDirLastModifyTime(String bookCode, String qCode) {
		return isQuestionDirLastModifySame(bookCode, qCode);
	}

	/**
	 * 判断文件哈希值是否相等
	 *
	 * @param sourceHash   要验证的文件的哈希值
	 * @param comparisHash 原有的哈希值
	 * @return 相等返回true
	 */
	public static boolean isFileHash(String sourceHash, String comparisHash) {
		// An empty or null value on either side gives false, so two missing hashes never count as
		// equal.
		return !TextUtils.isEmpty(sourceHash) && !TextUtils.isEmpty(comparisHash) && sourceHash.equals(comparisHash);
	}

	/**
	 * @param bookCode 书籍名称
	 * @return 返回公用文件夹的路径
	 */
	public static String getCommonPath(String bookCode) {
		// Methods named Path end with a separator, ready for a file name to be appended; methods
		// named Dir do not.
		return AppUtils.getCommonDir(bookCode).concat(File.separator);
	}


	public static String getCommonDir(String bookCode) {
		return AppUtils.getBookPath(bookCode).concat(File.separator).concat("common");
	}

	public static String getSubjectPath(String bookCode) {
		return AppUtils.getBookPath(bookCode).concat(File.separator).concat("Subject").concat(File.separator);
	}


	public static String getQPath(String bookCode, String qCode) {
		return AppUtils.getQDir(bookCode, qCode).concat(File.separator);
	}

	public static String getQDir(String bookCode, String qCode) {
		return AppUtils.getSubjectPath(bookCode).concat(qCode);
	}

	/**
	 * Places the question folder directly under the book folder, skipping the Subject level that
	 * getQDir uses.
	 */
	public static String getNewQDir(String bookCode, String qCode) {
		return AppUtils.getBookPath(bookCode).concat(File.separator).concat(qCode);
	}

	/** The book's folder with a trailing separator; question audio paths are relative to it. */
	public static String getUserDir(String bookCode) {
		return AppUtils.getBookPath(bookCode).concat(File.separator);
	}

	/**
	 * Root of every per-book path. Example: for bookCode "B1", the common folder is
	 * DOWNLOAD_BOOK_DIR/B1/common and question "Q7" is DOWNLOAD_BOOK_DIR/B1/Subject/Q7.
	 */
	public static String getBookPath(String bookCode) {
		return DirManger.DOWNLOAD_BOOK_DIR.concat(File.separator).concat(bookCode);
	}

	public static String getJointAudio(String bookCode, String qCode) {
		// The joined audio sits beside the question folders, not inside one. Example:
		// DOWNLOAD_BOOK_DIR/B1/Q7.mp3.
		return AppUtils.getBookPath(bookCode).concat(File.separator).concat(qCode.concat(".mp3"));
	}

	public static String getChannelName(Context context) {
		// Reads the UMENG_CHANNEL meta-data entry from the manifest. Returns null for a null
		// context, absent meta-data or a lookup failure. String.valueOf turns a missing key into
		// the text "null" rather than a null reference.
		if (context == null) {
			return null;
		}
		String channelName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				//注意此处为ApplicationInfo 会报空指针
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						channelName = String.valueOf(applicationInfo.metaData.get("UMENG_CHANNEL"));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}


	public static String getClassName(String classCode) {
		// Only the last four characters are used: the first two pick the grade and the last two
		// the class number, with one leading zero dropped. Examples: "0103" gives 高一(3) and "0312"
		// gives 高三(12). A grade outside 01–03 leaves the grade text empty, so "0507" gives just
		// (7). Codes shorter than four characters throw StringIndexOutOfBoundsException.
		String gradeClassCode = classCode.substring((classCode.length() - 4), classCode.length());

		String gradeCode = gradeClassCode.substring(0, gradeClassCode.length() - 2);
		String classCodeNo = gradeClassCode.substring(gradeCode.length(), gradeClassCode.length());
		String class_grade = "";
		switch (gradeCode) {
			case "01":
				class_grade = "高一";
				break;
			case "02":
				class_grade = "高二";
				break;
			case "03":
				class_grade = "高三";
				break;
		}
		String classNo="";
		if(classCodeNo.startsWith("0")){
			classNo="(".concat(classCodeNo.substring(1,classCodeNo.length())).concat(")");

		}else{
			classNo="(".concat(classCodeNo).concat(")");
		}
		class_grade = class_grade.concat(classNo);
		return class_grade;
	}

	public static String getUUID() {
		return java.util.UUID.randomUUID().toString();
	}


	/**
	 * 获取磁盘可用空间
	 *
	 * @param path
	 * @return
	 */
	public static long getRom(String path) {
		// Available bytes are available blocks multiplied by block size. The Long getters, from
		// API 18 on, avoid int overflow on large volumes; older devices use the int versions,
		// widened to long. Example: 5,000 blocks of 4,096 bytes give 20,480,000 bytes.
		StatFs statFs = new StatFs(path);
		long blockSize;
		long availableBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBlocks = statFs.getAvailableBlocksLong();
			blockSize = statFs.getBlockSizeLong();
		} else {
			availableBlocks = statFs.getAvailableBlocks();
			blockSize = statFs.getBlockSize();
		}
		LogUtils.i("磁盘可用空间(Byte)", String.valueOf(availableBlocks * blockSize));
		return availableBlocks * blockSize;
	}

	/**
	 * 判断硬盘空间是否不小于20M（可用空间为0时也视为可下载）
	 *
	 * @param path
	 * @return
	 */
	public static boolean isBlockEnoughSizeCanDownload(String path) {
		// Example: 20,480,000 bytes divided by 1,048,576 is about 19.53 MB, which is below the 20
		// MB limit, so the result is false.
		double block = (AppUtils.getRom(path) / 1024.0 / 1024.0); //可用容量（MB）
		LogUtils.i("磁盘可用空间（MB）", String.valueOf(block));
		boolean isBlockEnough = false;
		double sdcard_limit = 20; //限制值为20M
		if (block < sdcard_limit && block != 0) {
			isBlockEnough = false;
		} else {
			isBlockEnough = true;
		}
		return isBlockEnough;
	}

	/**
	 * 设置护眼模式
	 */
	public static void setShieldEyeMode(Activity activity) {
		// The system brightness is read first because it serves two roles: the default eye-mode
		// level when none was saved, and the level applied when eye mode is off.
		boolean isOpenEye = SharePreferenceUtils.getValue(Cache.APP_SETTINGS, Cache.SHIELD_EYE_MODE_VALUE, false);
		//当前系统的亮度
		int currentBrightness = ScreenBrightnessUtils.getSystemBrightness(activity);
		if (isOpenEye) {
			int shieldEyeModeLightValue = SharePreferenceUtils.getValue(Cache.APP_SETTINGS, Cache.SHIELD_EYE_MODE_LIGHT_VALUE, currentBrightness);
			ScreenBrightnessUtils.setWindowBrightness(activity, shieldEyeModeLightValue);
		} else {
			ScreenBrightnessUtils.setWindowBrightness(activity, currentBrightness);
		}
	}

	/**
	 * 写入日志到本地
	 */
	public static void toWriteLogLocal(String fileName, String content) {
		IOUtils.toWrite(DirManger.LOG_DIR + "/" + fileName, content);
	}

	public static void updateIsAlertAgreement(String isAlertAgreeMent) {
		// Boolean.valueOf stores true only for "true" in any letter case. Any other text, empty or
		// null, stores false.
		SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.IsAlertAgreeMent, !TextUtils.isEmpty(isAlertAgreeMent) ? Boolean.valueOf(isAlertAgreeMent) : false);
	}

	public static boolean getIsAlertAgreement() {
		return SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.IsAlertAgreeMent, false);
	}

	public static void exit() {
		// Sends the user to the home screen, then ends the process with System.exit(0). The intent
		// is started from the application context, which is why it needs NEW_TASK.
		Intent setHomeIntent = new Intent(Intent.ACTION_MAIN);
		setHomeIntent.addCategory(Intent.CATEGORY_HOME);
		setHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UIUtils.getContext().startActivity(setHomeIntent);
		System.exit(0);
	}

	/**
	 * 比较本地app版本号
	 *
	 * @param newVersion 需要更新的版本号
	 * @param localVersion 本地的版本号
	 * @return 需要更新的版本号比本地的版本号大返回true
	 */
	public static boolean compareVersions(String newVersion, String localVersion) {
		// Compares the dot-separated numeric parts from left to right and returns true only when
		// newVersion is higher. Extra trailing parts on newVersion count only when one is
		// non-zero: "1.2.1" vs "1.2" is true, while "1.2.0" vs "1.2" is false. When localVersion
		// is longer and the shared parts are equal, the result is false, as with "1.2" vs "1.2.1".
		// Non-numeric parts throw NumberFormatException.
		if (TextUtils.equals(newVersion, "") || TextUtils.equals(localVersion, "")) {
			return false;
		}
		String[] newParts = newVersion.split("\\.");
		String[] localParts = localVersion.split("\\.");
		if (newParts.length == localParts.length) {
			for (int i = 0; i < newParts.length; i++) {
				if (Integer.parseInt(newParts[i]) > Integer.parseInt(localParts[i]))
					return true;
				else if (Integer.parseInt(newParts[i]) < Integer.parseInt(localParts[i]))
					return false;
				else if (Integer.parseInt(newParts[i]) == Integer.parseInt(localParts[i])) ;
			}
		} else if (newParts.length > localParts.length) {
			for (int i = 0; i < localParts.length; i++) {
				if (Integer.parseInt(newParts[i]) > Integer.parseInt(localParts[i]))
					return true;
				else if (Integer.parseInt(newParts[i]) < Integer.parseInt(localParts[i]))
					return false;
				else if (Integer.parseInt(newParts[i]) == Integer.parseInt(localParts[i])) {
					if (i == localParts.length - 1) {
						for (int j = i + 1; j < newParts.length; j++) {
							if (Integer.parseInt(newParts[j]) == 0) {
								if (j == newParts.length - 1)
									return false;
							} else {
								return true;
							}
						}
					}
				}
			}
		} else {
			for (int i = 0; i < newParts.length; i++) {
				if (Integer.parseInt(newParts[i]) > Integer.parseInt(localParts[i]))
					return true;
				else if (Integer.parseInt(newParts[i]) < Integer.parseInt(localParts[i]))
					return false;
				else if (Integer.parseInt(newParts[i]) == Integer.parseInt(localParts[i])) {
					if (newParts.length == 1) {
						return false;
					}
					if (i == newParts.length - 1)
						//i>0 防止newParts localParts都为1位长，返回false
						return false;
				}
			}
		}
		return false;
	}

	public static String getNoNetworkPrompt() {
		return UIUtils.getString(R.string.NoNetWorkPrompt);
	}

	/**
	 * @return 最后登录用户的编号，未登录时为"0"
	 */
	public static String getUserId() {
		// Builds a new DAO on each call.
		return new LocalDbDao(UIUtils.getContext()).getLastLoginUserCode();
	}

	/**
	 * @param agreementVersion 应用内的服务协议版本
	 * @return 比已同意的版本新时返回true（从未同意过也是）
	 */
	public static boolean isUpdateRequired(String agreementVersion) {
		// Example: saved "1.0" with in-app "1.1" gives true through compareVersions; saved "1.1"
		// with in-app "1.1" gives false.
		String agreed = SpUtils.getString(PrefKeys.systemSharedName, PrefKeys.alertAgreementVersion);
		return TextUtils.isEmpty(agreed) || compareVersions(agreementVersion, agreed);
	}

	/**
	 * 保存已同意的服务协议版本
	 */
	public static void saveVersion(String agreementVersion) {
		// Once the accepted version is stored here, isUpdateRequired returns false for that
		// version.
		SpUtils.putString(PrefKeys.systemSharedName, PrefKeys.alertAgreementVersion, agreementVersion);
	}

}
