/*
 * Holds the string keys and store names for saved settings and caches, plus one default interval.
 * Every field is public, static and not final, and the alias block at the end copies values from
 * the fields above it when the class loads. Changing a key's text makes values saved under the old
 * text unreachable through that key. Two fields with the same text would share one entry in the
 * same store.
 */
package com.gardavio.eng100.base.constant;

/**
 * 存储键
 *
 */
public class PrefKeys {

    /**
     * Store name; PREF_NAME and FILE_NAME copy it, so all three name one store.
     */
    public static String cacheName = "eng100-cache";

    /**
     * 主页轮播广告缓存
     */
    public static String bannerCache = "banner1";

    /**
     * 教材列表缓存
     */
    public static String bookCache = "book1";

    /**
     * 题库列表缓存
     */
    public static String orderBookCache = "order-book1";

    /**
     * 列表选择缓存
     */
    public static String sampleCache = "sample1";

    /**
     * 题库选择缓存
     */
    public static String realSampleCache = "real-sample1";

    public static String specialBookCache = "special-book";

    public static String specialTestCache = "special-test";

    /**
     * 社区媒体网络图片缓存标识
     */
    public static String forumCache = "forum1";


    /**
     * 媒体资源缓存
     */
    public static String resourceCache = "resource1";

    /**
     * 听说口语列表缓存
     */
    public static String listenTalkCache = "listen-talk";

    /**
     * 听说口语类型缓存
     */
    public static String listenSpecialTypeCache = "listen-special-type";

    /**
     * 听说口语列表缓存
     */
    public static String listenSpecialSampleCache = "listen-special-sample";

    /**
     * 听说口语部分缓存
     */
    public static String listenSpecialUnitCache = "listen-special-unit";

    /**
     * 听说口语题目缓存
     */
    public static String listenSpecialQuestionCache = "listen-special-question";

    public static String userHeaderSignature = "user-header-signature";

    public static String userHomeSmallBannerSignature = "user-home-small-banner-signature";


    public static String appIsFirst = "app-is-first";

    /**
     * 听说口语本地缓存最后更新时间
     */
    public static String audioDirLastModifyTime = "audio-dir-last-modify-time";

    public static String myCouponNewFunction = "my-coupon-new-function";

    /**
     * A separate key from myCouponNewFunction; only the latter is aliased, as KEY_NEW_COUPON.
     */
    public static String isShowNewCoupon = "is-show-new-coupon";


    /**
     * 系统配置文件名称
     */
    public static String systemSharedName = "system-shared-name";

    /**
     * 设备令牌
     */
    public static String deviceToken = "DEVICE_TOKEN";

    /**
     * IMIE
     */
    public static String imeiId = "IMIE_ID";

    /**
     * 友盟推送token
     */
    public static String upId = "UP_ID";


    public static String isAnswerQuestion = "is-answer-question";

    public static String isDownloadQuestion = "is-download-question";

    /**
     * 是否开启跨安装应用Apk的权限
     */
    public static String acrossInstallApkPermission = "IS_ACROSS_INSTALL_APK_PERMISSION";
    public static String lastVersionName = "LAST_VERSION_NAME";

    /**
     * 应用设置文件名
     */
    public static String settingsName = "app-eng100-settings";

    /**
     * 推送状态
     */
    public static String pushStatus = "push-status";

    /**
     * 推送歌曲
     */
    public static String pushSong = "push-push-song";


    public static String isUpdateSampleData = "is-update-sample-data";


    /**
     * 休息提醒时间值
     */
    public static String restWarningTime = "rest-warning-time-value";

    /**
     * 默认提醒间隔
     */
    public static int defaultInterval = 30;

    /**
     * 护眼模式是否启用
     */
    public static String shieldEyeOpenStatus = "shield-eye-open-status";


    /**
     * 护眼模式的亮度占比值
     */
    public static String shieldEyeModeLightValue = "shield-eye-mode-light-value";

    /**
     * 服务协议版本
     */
    public static String alertAgreementVersion = "AlertAgreeMentVersion";

    /**
     * 注册之前 查找手机号是否存在缓存
     */
    public static String registerVerificationCodeDetection = "register-verification-code-detection";

    /**
     * 忘记查找手机号是否存在缓存
     */
    public static String forgetPasswordVerificationCodeDetection = "forget-password-verification-code-detection";

    /**
     * 重置密码输入手机号时验证码验证缓存
     */
    public static String resetPasswordVerificationCodeDetection = "reset-password-verification-code-detection";


    /**
     * "是否申请过注销账号"
     */
    public static String isRequestedCancelAccount = "is-requested-cancel-account";

    /**
     * 是否已经同步了单词数据
     */
    public static String isWordDataSync = "IsWordDataSync";

    /**
     * Private constructor: the class is used only through its static fields.
     */
    private PrefKeys() {
    }

    /*
     * Names the callers use for the keys above: each points at the same store or key, so a value
     * written under one name is read under the other.
     */
    public static String SP_SETTING = settingsName;
    /**
     * Static fields initialize in textual order, so each alias must stay below the field it
     * copies.
     */
    public static String SP_APP = systemSharedName;
    /**
     * Copies only the value at class load: assigning a new string to cacheName later leaves
     * PREF_NAME and FILE_NAME at "eng100-cache".
     */
    public static String PREF_NAME = cacheName;
    public static String FILE_NAME = cacheName;
    public static String KEY_STUDY_TIME = restWarningTime;
    /**
     * An int copy of defaultInterval, 30; the two differ only if one of them is reassigned.
     */
    public static int DEFAULT_STUDY_TIME = defaultInterval;
    public static String KEY_PUSH_ENABLE = pushStatus;
    /**
     * Holds "push-push-song", copied from pushSong.
     */
    public static String KEY_PUSH_SOUND_VIBRATE = pushSong;
    public static String KEY_UPDATE_VERSION_NAME = lastVersionName;
    public static String KEY_CLEAR_SAMPLES = isUpdateSampleData;
    public static String KEY_REQUEST_INSTALL_PERMISSION = acrossInstallApkPermission;
    public static String KEY_NEW_COUPON = myCouponNewFunction;
    /**
     * REGISTER_CODE_KEY and FORGET_CODE_KEY alias two of the three verification-code keys;
     * resetPasswordVerificationCodeDetection has no alias here.
     */
    public static String REGISTER_CODE_KEY = registerVerificationCodeDetection;
    public static String FORGET_CODE_KEY = forgetPasswordVerificationCodeDetection;
    /**
     * Holds "IsWordDataSync", the same key text as isWordDataSync.
     */
    public static String SHOW_WORD_SPLASH = isWordDataSync;
}
