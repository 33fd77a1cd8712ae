package com.gardavio.eng100.word.data;

/**
 * @desc 缓存
 */

public class Sp {
    /**
     * 缓存名称
     */
    public static String CACHE_SHARED_NAME = "word-shared-name";
    /**
     * 词汇是否已付费
     */
    public static String IS_PAY_WORDS = "is_pay_words";
    /**
     * sqlite是否已经从assets目录拷贝到手机目录了
     */
    public static String IS_COPY_ASSETS_SQLITE = "is_copy_assets_sqlite";
    /**
     * 查看生词次数
     */
    public static String INTO_WORD_DETAIL_COUNT = "into_word_detail_count";
    /**
     * 查看单词时间
     */
    public static String INTO_WORD_DETAIL_LAST_TIME = "into_word_detail_last_time";
    /**
     * 下载单词音频状态
     */
    public static String DOWNLOAD_WORD_AUDIO_STATUS = "download-audio-status";
    /**
     * 保存在本地的音频文件版本号
     */
    public static String AUDIO_FILE_VERSION_KEY = "audio_file_version_key";
}
