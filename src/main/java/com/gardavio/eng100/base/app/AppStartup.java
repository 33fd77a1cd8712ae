/*
 * Sets up third-party services once at startup: start spawns one worker thread that runs the HTTP
 * client setup, then route registration with the RxJava error handler, then the Umeng analytics,
 * crash, push and share setup, in that order. Every step reads App.DEBUG or App.getInstance(), so
 * App.onCreate must have run first. initUmeng wraps its whole body in one try, so a failure
 * partway skips the later steps, TBS included, while registerRouteGroups swallows its own errors
 * and ARouter.init still runs. The push token comes back asynchronously and is stored in
 * preferences and announced by broadcast.
 */
package com.gardavio.eng100.base.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.debug.DebugHelper;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.push.PushClickHandler;
import com.gardavio.eng100.base.utils.push.PushMessageHandler;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * 应用启动时初始化
 */
public class AppStartup {

    /**
     * 初始化网络
     */
    static void initNetwork() {
        initHttpClient();
    }

    /**
     * 在主线程调用时，开子线程完成网络、路由和友盟的初始化
     */
    public static void start() {
        // Off the main thread this call does nothing: no thread is started and none of the three
        // steps run, so it must be invoked from the main thread.
        if (App.isMainThread()) {
            // A single plain thread that ends when the three calls return; nothing waits for it,
            // so callers cannot tell when initialisation has finished.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initNetwork();
                    initRouterAndErrorHandler();
                    initUmeng();
                }
            }).start();
        }
    }

    private static void initUmeng() {
        try {
            // Umeng SDK logging follows App.DEBUG, so it is on only in debug builds.
            UMConfigure.setLogEnabled(App.DEBUG);
            // Of the six collector switches only the Java and native crash logs are on; the bundle
            // reaches UMCrash before UMConfigure.init is called.
            Bundle bundle = new Bundle();
            bundle.putBoolean("enableJavaLog", true); // Java 崩溃日志收集开关
            bundle.putBoolean("enableNativeLog", true); // Native 崩溃日志收集开关
            bundle.putBoolean("enableANRLog", false); // ANR 日志收集开关
            bundle.putBoolean("enablePaLog", false); // 性能数据收集开关
            bundle.putBoolean("enableLaunchLog", false); // 启动收集开关
            bundle.putBoolean("enableMemLog", false); // 内存收集开关
            UMCrash.initConfig(bundle);
            UMCrash.setDebug(App.DEBUG);

            /* 得到渠道号 */
            String channel = AppUtils.getChannelName(App.getInstance());
            /**
             * 友盟初始化，传入 Appkey、渠道号与推送密钥
             **/
            UMConfigure.init(App.getInstance(), "YOUR_UMENG_APP_KEY", channel, 1,
                    "YOUR_UMENG_PUSH_SECRET");
            // 推送在友盟初始化（带推送密钥）之后注册
            initPush();
            // The authority passed to setWXFileProvider is a fixed string, not derived from the
            // package name the way initPush does for setResourcePackageName.
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setWXFileProvider("com.gardavio.eng100.listening");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

            //根据需求，选择对应的页面采集模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            //在debug模式下开启此功能
            if (App.DEBUG) {
                DebugHelper debugHelper = DebugHelper.getInstance();
                debugHelper.init(App.getInstance());
            }
            //设置session时长
            MobclickAgent.setSessionContinueMillis(50000);

            // Called for its side effect of creating the share instance; the returned object is
            // discarded.
            UMShareAPI.get(App.getInstance());

            // The OAID arrives later through the listener and is only logged under the tag mob;
            // nothing stores it.
            UMConfigure.getOaid(App.getInstance(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String id) {
                    Log.i("mob", "oaid" + id);
                }
            });

            // The callback always returns the same fixed text, so crash reports carry no app state
            // from it.
            UMCrash.registerUMCrashCallback(new UMCrashCallback() {
                @Override
                public String onCallback() {
                    return "app崩溃了";
                }
            });

            // Runs last and only when every Umeng call above succeeded, since any exception jumps
            // straight to the catch.
            initTbs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files, which a JVM host lacks. The
     * groups of both root tables go to LogisticsCenter directly, before init, so that afterInit
     * finds the interceptor service that every activity route goes through.
     */
    /**
     * ARouter finds its route tables by scanning the APK's dex files; where the classes come from a
     * class path instead, the ARouter$$Root$$ tables of its routes package are found there and each
     * group is handed to ARouter before init.
     */
    private static void registerRouteGroups() {
        // Kept in slash form so it can be looked up as a class-path resource and compared with jar
        // entry names; it becomes a dotted package only when class names are built.
        String pkg = "com/alibaba/android/arouter/routes/";
        try {
            // getResources returns every class-path root that holds this directory, so route
            // tables spread over several jars or folders are all collected.
            Enumeration<URL> urls = AppStartup.class.getClassLoader().getResources(pkg);
            // A set, so a name found under two roots is loaded once.
            Set<String> roots = new HashSet<>();
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                // For an exploded directory only the immediate child names are listed; list
                // returns null when the path is not a readable directory, and that root is
                // skipped.
                if ("file".equals(url.getProtocol())) {
                    String[] names = new File(url.toURI()).list();
                    if (names != null) {
                        roots.addAll(Arrays.asList(names));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    // The whole archive is scanned and each entry under the package keeps its path
                    // after the prefix; the directory entry itself yields an empty string and
                    // deeper entries keep a slash, and the filter below drops both.
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().startsWith(pkg)) {
                            roots.add(entry.getName().substring(pkg.length()));
                        }
                    }
                }
            }
            // Maps group name to group class; each root's loadInto adds its groups here, and a
            // group name that appears in two roots keeps whichever loaded last.
            Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
            for (String name : roots) {
                // Only root tables pass; for ARouter$$Root$$x.class the class name becomes
                // com.alibaba.android.arouter.routes.ARouter$$Root$$x, and any other class in the
                // package is skipped.
                if (name.startsWith("ARouter$$Root$$") && name.endsWith(".class")) {
                    String className = pkg.replace('/', '.') + name.substring(0, name.length() - ".class".length());
                    ((IRouteRoot) Class.forName(className).getConstructor().newInstance()).loadInto(groups);
                }
            }
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                // Each group class is built through its public no-arg constructor; an exception
                // here stops the loop, leaving the groups already added registered.
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().getConstructor().newInstance());
            }
        } catch (Exception e) {
            // Any failure, from a bad URI to a missing constructor, is only printed, so init goes
            // on with whatever routes were registered, possibly none.
            e.printStackTrace();
        }
    }

    private static void initRouterAndErrorHandler() {
        // Debug builds print every log level, release builds none. The debug-only router calls are
        // made before ARouter.init.
        if (App.DEBUG) {
            ARouter.openLog();
            ARouter.openDebug();
            LevelLogger.logLevel = LevelLogger.LEVEL_ERROR;
        } else {
            LevelLogger.logLevel = LevelLogger.LEVEL_NONE;
        }
        registerRouteGroups();
        ARouter.init(App.getInstance());
        // 用于处理 rxJavaError
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable e) throws Exception {
                // Appending an empty string turns a null message into the text null, so errors
                // without a message still produce a log line.
                LevelLogger.error(e.getMessage() + "");
            }
        });
    }

    /**
     * 注册推送
     */
    private static void initPush() {
        // The agent is configured fully before register is called below.
        PushAgent mPushAgent = PushAgent.getInstance(App.getInstance());
        mPushAgent.setPullUpEnable(false);

        mPushAgent.setResourcePackageName(App.getInstance().getPackageName());

        // At most three notifications from this agent are shown at once.
        mPushAgent.setDisplayNotificationNumber(3);

        InAppMessageManager.getInstance(App.getInstance()).setInAppMsgDebugMode(true);

        // Notifications are shown even while the app is in the foreground.
        mPushAgent.setNotificationOnForeground(true);

        /**注册推送服务，成功后保存 device token 并发出广播*/
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LevelLogger.info("deviceToken", deviceToken);
                // An empty token is logged but not saved, so a token stored earlier stays in
                // place.
                if (!TextUtils.isEmpty(deviceToken)) {
                    SpUtils.putString(PrefKeys.systemSharedName, PrefKeys.deviceToken, deviceToken);
                }
                // Posted to the main thread and sent even when the token was empty, so receivers
                // of pushAction cannot rely on the stored token being new.
                App.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().sendBroadcast(new Intent(App.pushAction));
                    }
                });
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                // Failure only logs; errCode and errDesc are dropped and no broadcast is sent, so
                // pushAction receivers hear nothing.
                LevelLogger.info("deviceToken", "注册失败");
            }
        });

        mPushAgent.setMessageHandler(new PushMessageHandler());
        // 通知后点击事件
        mPushAgent.setNotificationClickHandler(new PushClickHandler());
    }

    private static void initHttpClient() {
        OkGo go = OkGo.getInstance().init(App.getInstance());
        // A fresh builder, so the client handed to OkGo has only OkHttp defaults plus what is set
        // here.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 只使用 HTTP/1.1
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        // 日志设置
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // The interceptor is configured for full bodies in every build but attached to the client
        // only when App.DEBUG is true.
        httpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);// log打印级别，决定了log显示的详细程度
        httpLoggingInterceptor.setColorLevel(Level.INFO);// log颜色级别，决定了log在控制台显示的颜色
        if (App.DEBUG) {
            builder.addInterceptor(httpLoggingInterceptor);
        }

        // 超时时间均为10秒
        builder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        //使用数据库保持cookie
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(App.getInstance())));

        // https 使用系统默认的证书校验与主机名校验

        go.setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .setCacheTime(302400000L)
                .setRetryCount(0);
    }

    private static void initTbs() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }
}
