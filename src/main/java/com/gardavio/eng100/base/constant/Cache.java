/*
 * Holds the fixed string keys under which the app saves and reads small values, grouped by
 * feature: cached screen data, user flags, device identifiers, app settings and verification code
 * counters. CACHE_SHARED_NAME, SYSTEM_SHARED_NAME and APP_SETTINGS are store names by their
 * comments, and DEFAULT_REST_WARNING_VALUE is the one plain number.
 */
package com.gardavio.eng100.base.constant;

/**
 * Every member is static and not final, so any code can reassign it at runtime; a key must keep
 * the same text between app runs, or values saved under the old text are no longer found.
 */
public class Cache {

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static members.
     */
    private Cache() {
    }

    /**
     * Eng100 主要区域使用的SharedPreferences 使用的key的命名空间
     */
    public static String CACHE_SHARED_NAME = "eng100-cache";
    /**
     * 缓存的首页轮播图信息
     */
    public static String CACHE_BANNER_HOME = "banner1";

    /**
     * 教材数据
     */
    public static String CACHE_BOOK_INFO = "book1";

    /**
     * 批改作业教材信息
     */
    public static String CACHE_ORDER_BOOK_INFO = "order-book1";

    /**
     * 样题数据
     */
    public static String CACHE_SAMPLE_INFO = "sample1";

    /**
     * 多选题题库本地试题数据
     */
    public static String CACHE_REAL_SAMPLE_INFO = "real-sample1";

    /**
     * 校园专区教材缓存
     */
    public static String CACHE_SPECIAL_BOOKS_INFO = "special-book";

    /**
     * 校园专区小测缓存
     */
    public static String CACHE_SPECIAL_TEST_INFO = "special-test";

    /**
     * 论坛数据
     */
    public static String CACHE_FORUM_INFO = "forum1";

    /**
     * 首页资源列表数据
     */
    public static String CACHE_HOME_RESOURCE = "resource1";

    /**
     * 听说数据
     */
    public static String CACHE_LISTEN_TALK_INFO = "listen-talk";

    /**
     * 听说过关
     */
    public static String CACHE_LISTEN_SPECIAL_TYPE = "listen-special-type";
    /**
     * Like CACHE_LISTEN_SPECIAL_TYPE above, these keys belong to the listening pass group, one
     * each for samples, units and questions.
     */
    public static String CACHE_LISTEN_SPECIAL_SAMPLE = "listen-special-sample";
    public static String CACHE_LISTEN_SPECIAL_UNIT = "listen-special-unit";
    public static String CACHE_LISTEN_SPECIAL_QUESTION = "listen-special-question";


    /** -------------------------- 个人信息类---------------------------- */
    /**
     * 头像的标记内容
     */
    public static String USER_HEADER_SIGNATURE = "user-header-signature";

    /**
     * 缓存的首页小banner信息
     */
    public static String CACHE_HOME_SMALL_BANNER = "user-home-small-banner-signature";

    /**
     * 是否是第一次打开APP
     */
    public static String APP_IS_FIRST = "app-is-first";

    /**
     * 缓存最后一次读取SD卡录音文件的时间戳
     */
    public static String AUDIO_DIR_LAST_MODIFY_TIME = "audio-dir-last-modify-time";

    /**
     * 我的页面优惠券右上角红点
     */
    public static String MY_COUPON_NEW_FUNCTION = "my-coupon-new-function";
    public static String IS_SHOW_NEW_COUPON = "is-show-new-coupon";

    /**
     * 本地存储设备唯一信息的名称
     */
    public static String SYSTEM_SHARED_NAME = "system-shared-name";
    /**
     * These three keys follow SYSTEM_SHARED_NAME, whose comment names the store for device unique
     * information.
     */
    public static String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static String IMIE_ID = "IMIE_ID";
    public static String UP_ID = "UP_ID";

    public static String IS_ANSWER_QUESTION = "is-answer-question";
    public static String IS_DOWNLOAD_QUESTION = "is-download-question";


    public static String IS_ACROSS_INSTALL_APK_PERMISSION = "IS_ACROSS_INSTALL_APK_PERMISSION";

    /**
     * 版本号
     */
    public static String LAST_VERSION_NAME = "LAST_VERSION_NAME";


    /**
     * APP设置
     */
    public static String APP_SETTINGS = "app-eng100-settings";
    /**
     * The push status and push sound keys follow APP_SETTINGS, the settings store name.
     */
    public static String APP_SETTINGS_PUSH_STATUS = "push-status";
    public static String APP_SETTINGS_PUSH_SONG = "push-push-song";
    /**
     * 样题数据是否更新
     */
    public static String IS_UPDATE_SAMPLE_DATA = "is-update-sample-data";


    /**
     * 休息提醒时间设置value
     */
    public static String REST_WARNING_TIME_VALUE = "rest-warning-time-value";
    /**
     * The only int member, paired with REST_WARNING_TIME_VALUE as a number rather than a key.
     */
    public static int DEFAULT_REST_WARNING_VALUE = 30;

    /**
     * 护眼模式是否打开
     */
    public static String SHIELD_EYE_MODE_VALUE = "shield-eye-open-status";
    public static String SHIELD_EYE_MODE_LIGHT_VALUE = "shield-eye-mode-light-value";

    public static String IsAlertAgreeMent = "IsAlertAgreeMent";

//    发送注册验证码检测次数
    public static String VERIFICATION_CODE_DETECTION = "register-verification-code-detection";
    /**
     * Two more counters of the same kind as VERIFICATION_CODE_DETECTION, one for the forgot
     * password flow and one for the reset password flow.
     */
    public static String FORGET_PASSWORD_VERIFICATION_CODE_DETECTION = "forget-password-verification-code-detection";
    public static String RESET_PASSWORD_VERIFICATION_CODE_DETECTION = "reset-password-verification-code-detection";
    /**
     * 是否已经申请注销账号标识
     */
    public static String IsRequestedCancelAccount = "is-requested-cancel-account";

}
