/*
 * Static checks that ask ActivityManager, fresh on every call, whether a service class, a process
 * name or an activity is running, and where a package's task sits. No state is kept between calls;
 * each method reads one snapshot of a system list and matches names or components against it.
 */
package com.gardavio.eng100.base.utils.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AppRunningChecker {

    // 判斷service是否启动
    public static boolean isServiceRunning(
            Context mContext, Class<? extends Service> serviceClass) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 1024 running services are returned; a service is matched by comparing its fully
        // qualified class name with each entry's component class name.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(1024);
        for (int i = 0; i < runningService.size(); i++) {
            if (serviceClass.getName().equals(
                    runningService.get(i).service.getClassName().toString())) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 获取程序是在前台(1)  还是 后台(2) 运行，都不是返回0
     */
    public static int getAppTaskPosition(Context mContext, String packageNames) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取正在运行的任务，后去的任务数量越小，执行速度越快
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);

        // Index 0 is the most recent task. An empty list returns 0.
        if (list.isEmpty()) {
            return 0;
        }
        // Only the first task decides foreground: if its top activity belongs to the package the
        // result is 1, otherwise any later task of the 20 with that package gives 2. Example:
        // tasks [launcher, app] return 2.
        ActivityManager.RunningTaskInfo info = list.get(0);
        if (info.topActivity.getPackageName().equals(packageNames)) {
            // 在前台
            return 1;
        } else { // 在后台
            for (ActivityManager.RunningTaskInfo tmpInfo : list) {
                if (tmpInfo.topActivity.getPackageName().equals(packageNames)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isNumRunning = false;
        // Names must match exactly, so a process named with a suffix such as app:push does not
        // match app.
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        // 輪詢
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            // 如果进程名稱存在列表中就表示正在运行
            if (info.processName.equals(processName)) {
                isNumRunning = true;
            }
        }
        return isNumRunning;
    }

    /**
     * 判断Activity是否Running状态
     */
    public static boolean isActivityRunning (Context mContext, Class<?> cls) {
        boolean result = false ;
        Intent intent = new Intent(mContext, cls);
        // Null means no activity resolves for the class, and the method returns false without
        // querying tasks.
        ComponentName cmpName = intent.resolveActivity(mContext.getPackageManager());

        if (cmpName != null) {
            ActivityManager am = (ActivityManager) mContext.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo myInfo : taskInfoList) {
                // Only the root activity of each of up to 10 tasks is compared, so an activity
                // started on top of another root in the same task is not found.
                if (myInfo.baseActivity.equals(cmpName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
