package com.gardavio.eng100.base.utils.zip;

import java.io.File;

public class ZipProgress {
	public static final int STATE_DEFAULT = 0xA0;
	public static final int	STATE_START = 0xA100;
	public static final int	STATE_PROGRESS = 0xA101;
	public static final int	STATE_ERROR = 0xA102;
	public static final int	STATE_FINISH = 0xA103;

	public int state = STATE_DEFAULT;		//当前状态
	/**
	 * A fraction, not a percentage: 3 of 4 entries done gives 0.75.
	 */
	public float progress = 0;       //解压的进度，0-1
	public String currentName;		 //当前正在解压的文件的名字
	public int errorCode;			//错误码
	public String targetDir;        //解压完成的目录
	public File file;

	/*
	 * Names the unzip task and the download screens use: the states above, the fraction done, the
	 * row the task belongs to, the target folder and the zip being unpacked.
	 */
	public static final int ZIP_START = STATE_START;
	public static final int ZIP_ZIPPING = STATE_PROGRESS;
	public static final int ZIP_ERROR = STATE_ERROR;
	public static final int ZIP_FINISH = STATE_FINISH;
	public float percent;
	public int position;
	public String filePath;
	public String zipFile;
}
