/*
 * Installs itself as the process-wide handler for uncaught exceptions and turns a crash into a
 * text report before ending the app. init stores the context and the previous default handler,
 * then registers this instance. On a crash, handleException fills the shared insertion-ordered map
 * with crash time, package, user, device, memory and network details plus the stack trace.
 * getMessage flattens that map into one string, which is logged, sent to Umeng outside debug
 * builds and written to errorLog.txt under the log directory. crashThread then shows the home
 * screen and kills the process.
 */
package com.gardavio.eng100.base.exception;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.db.QueryDB;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.IOUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.base.utils.SystemUtils;
import com.gardavio.eng100.base.utils.UIUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //提供外部访问的方法
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler 实例
    private static CrashHandler instance;
    //程序的Context对象
    private Context mContext;
    //用来存储设备信息和异常信息
    private Map<String, String> deviceInfoMap = new LinkedHashMap<String, String>();
    //用于格式化日期
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
    private String LOG_FILE_NAME = "/engLog.txt";
    //上传异常日志的路径
    private String logUploadUrl = "/System/AddErrorLog/";
    //设备令牌
    private String deviceToken = "";

    //构造函数
    private CrashHandler() {
        deviceToken = AppUtils.getIMIE();
    }

    /**
     * 初始化,注册 CrashHandler 为程序的默认处理器
     *
     * @param ctx
     */
    public void init(Context ctx) {
        // Must run before any crash reaches this handler, because handleException and crashThread
        // both use the context stored here.
        this.mContext = ctx;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on, any thread without its own handler passes its uncaught exceptions to
        // uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当Crash发生时回调函数
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The thread argument is not used, so a crash is handled the same way whichever thread
        // threw it.
        handleException(ex);
    }

    /**
     * 自定义错误处理,收集错误信息发送错误报告等操作
     *
     * @param ex
     */
    private void handleException(final Throwable ex) {
        // 记录错误消息、打印崩溃堆栈信息到log
        try {
            //收集设备信息
            collectDeviceInfo(mContext);
            // 使用Writer来得到完整的异常信息
            StringWriter stringWriter = new StringWriter();
            // Printing into a StringWriter captures the whole trace as one string, including any
            // cause chain that printStackTrace prints.
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            // Put after collectDeviceInfo, so the trace comes after all device details in the
            // report; a key that is already in the LinkedHashMap keeps its first position and only
            // its value is replaced.
            deviceInfoMap.put("异常信息", stringWriter.toString());
            //错误信息
            String errorMsg = getMessage();
            //打印
            LogUtils.i(errorMsg);
            //错误信息上传到友盟
            if (!App.DEBUG) {
                // Only when App.DEBUG is false is the report sent to Umeng; debug builds still log
                // it and write the file.
                MobclickAgent.reportError(mContext, errorMsg);
            }
            //保存Crash错误日志到文件目录
            IOUtils.toWrite(DirManger.LOG_DIR + "/errorLog.txt", errorMsg);
            //回到桌面并结束进程
            crashThread();
        } catch (Exception e) {
            // Any failure, such as a failed package lookup, skips the upload and the file write,
            // but the process is still ended here.
            e.printStackTrace();
            ex.printStackTrace();
            crashThread();
        }
    }

    /**
     * Runs the exit steps on a new thread with its own prepared Looper: it tells Umeng the process
     * is ending, brings up the home screen, and then kills the current process by its own pid.
     */
    private void crashThread() {

        new Thread() {
            public void run() {
                Looper.prepare();

                //通知友盟进程退出
                MobclickAgent.onKillProcess(UIUtils.getContext());
                //	启动一个intent,返回桌面
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context
                // that is not an Activity, and the context stored by init may be such a context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                //	干掉当前的程序
                android.os.Process.killProcess(android.os.Process.myPid());
                Looper.loop();
            }
        }.start();
    }

    /**
     * 从集合中获取错误信息
     *
     * @return
     */
    private String getMessage() {
        // Joins every entry as key, colon, value and newline, in map order. For example, entries
        // 包名→a.b and 手机Rooted→false give "包名:a.b\n手机Rooted:false\n", and an empty map gives an
        // empty string.
        String errorMsg = "";
        for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            errorMsg += key + ":" + value + "\n";
        }
        return errorMsg;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) throws Exception {
        deviceInfoMap.put("奔溃时间", StringUtils.getCurrentTime());
        PackageManager pm = ctx.getPackageManager();
        // getPackageInfo throws if the package name is not found. The exception goes up to
        // handleException, and entries already put, such as the crash time, stay in the map.
        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            // A null or empty version name is recorded as the text "null".
            String versionName = TextUtils.isEmpty(pi.versionName) ? "null" : pi.versionName;
            // versionCode is an int, so concatenating it with an empty string turns, for example,
            // 12 into "12".
            String versionCode = pi.versionCode + "";
            deviceInfoMap.put("包名", pi.packageName);
            deviceInfoMap.put("App版本名称", versionName);
            deviceInfoMap.put("APP版本号", versionCode);

            //奔溃时用户的信息
            QueryDB queryDB = new QueryDB(UIUtils.getContext());
            String userCode = queryDB.queryUserCode();
            // User lines are added only when a user code exists, is not "0", and has a matching
            // UserInfo; otherwise the report has no user entries.
            if (!TextUtils.isEmpty(userCode) && !"0".equals(userCode)) {
                UserInfo userInfo = queryDB.queryUserInfo(userCode);
                if (userInfo != null) {
                    String mobile = userInfo.getMobile();
                    deviceInfoMap.put("用户的唯一标识", userCode);
                    deviceInfoMap.put("用户注册的手机号码", mobile);
                }
            }
        }
        // ---------------------手机环境信息------------------------------------------------

        // 屏幕信息
        String device_DisplayMetrics = SystemUtils.getDisplayMetrics();
        deviceInfoMap.put("屏幕尺寸信息", device_DisplayMetrics);
        // 系统信息
        String device_SystemVersion = SystemUtils.getSystemVersion();
        deviceInfoMap.put("手机安卓系统版本", device_SystemVersion);
        String device_Brand = SystemUtils.getDeviceBrand();
        deviceInfoMap.put("手机厂商", device_Brand);
        String device_SystemModel = SystemUtils.getSystemModel();
        deviceInfoMap.put("手机型号", device_SystemModel);
        String device_AndroidVersion = SystemUtils.getAndroidVersion();
        deviceInfoMap.put("手机系统基本信息", device_AndroidVersion);
        ActivityManager.MemoryInfo memoryInfo = SystemUtils.getSystemMemoryInfo();
        // MemoryInfo.totalMem exists only from API 16 (Jelly Bean), so older devices get no
        // total-memory line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String device_memoryInfo_totalMem = SystemUtils.formateFileSize(memoryInfo.totalMem);
            deviceInfoMap.put("手机总内存", device_memoryInfo_totalMem);
        }
        String device_memoryInfo_availMem = SystemUtils.formateFileSize(memoryInfo.availMem);
        deviceInfoMap.put("手机剩余内存", device_memoryInfo_availMem);
        String device_memoryInfo_threshold = SystemUtils.formateFileSize(memoryInfo.threshold);
        deviceInfoMap.put("手机内存阈值", device_memoryInfo_threshold);
        // The value is passed in bytes to the formatter.
        String maxMemory = SystemUtils.formateFileSize(Runtime.getRuntime().maxMemory());
        deviceInfoMap.put("应用程序最大可用内存", maxMemory);
        String totalMemory = SystemUtils.formateFileSize(Runtime.getRuntime().totalMemory());
        deviceInfoMap.put("应用程序已获取的内存", totalMemory);
        String freeMemory = SystemUtils.formateFileSize(Runtime.getRuntime().freeMemory());
        deviceInfoMap.put("应用程序已获得内存中未使用内存", freeMemory);

        // 网络信息
        String networkOperatorName = NetUtils.getOperatorName(UIUtils.getContext());
        deviceInfoMap.put("电话网络运营商", networkOperatorName);

        // 0:无网络 1:wifi 2:2G 3:3G 4:4G 其他:手机流量
        switch (NetUtils.getNetworkState(UIUtils.getContext())) {
            case 0:
                deviceInfoMap.put("网络类型", "没有网络连接");
                break;
            case 1:
                deviceInfoMap.put("网络类型", "wifi连接");
                break;
            case 2:
                deviceInfoMap.put("网络类型", "2G");
                break;
            case 3:
                deviceInfoMap.put("网络类型", "3G");
                break;
            case 4:
                deviceInfoMap.put("网络类型", "4G");
                break;
            default:
                // Any state code other than 0 to 4 is recorded as mobile data.
                deviceInfoMap.put("网络类型", "手机流量");
                break;
        }

        // ---------------------其他信息------------------------------------------------
        boolean rooted = SystemUtils.isRoot();
        // Stored as the string "true" or "false".
        deviceInfoMap.put("手机Rooted", rooted + "");
    }
}
