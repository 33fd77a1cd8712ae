/*
 * Static helpers that ask ActivityManager whether a service, app, process or activity is currently
 * present, each by scanning a snapshot list and comparing names. None keeps state, so the calls
 * can come in any order. Each result reflects only the moment of the query and what the system
 * reports in those lists.
 */
package com.gardavio.eng100.base.utils.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ServiceUtils {
    // 判断 service 是否运行
    public static boolean isServiceRunning(Context context, Class<? extends Service> runService) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 1024 services come back, so a service beyond that limit is reported as not
        // running. Any running service whose class name equals runService's name counts, whichever
        // app it belongs to.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(1024);
        for (int i = 0; i < runningService.size(); i++) {
            if (runService.getName().equals(runningService.get(i).service.getClassName().toString())) {
                return true;
            }
        }
        return false;
    }

    //判断某个应用程序程序是否正在运行
    public static int isAppAlive(Context context, String packageName) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager
                .getRunningTasks(20);
        // Returns 1 when the most recent task's top activity is from packageName, 2 when a later
        // task among the first 20 has it on top, and 0 otherwise. For example, tasks [launcher,
        // app] checked for the app's package give 2.
        if (!list.isEmpty() && list.get(0).topActivity.getPackageName().equals(packageName)) {
            return 1;
        } else {
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(packageName)) {
                    return 2;
                }
            }
            return 0;
        }
    }

    public static boolean isProessRunning(Context context, String proessName) {

        boolean isRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();

        // The loop does not stop at the first match, so the whole list is scanned. The name must
        // equal the process name exactly, so a package name does not match its com.x:remote style
        // process.
        for (ActivityManager.RunningAppProcessInfo info : lists) {

            if (info.processName.equals(proessName)) {

                isRunning = true;

            }
        }
        return isRunning;
    }

    //判断某个主Activity是否正在运行
    public static boolean isExsitMianActivity(Context context,
                                              Class<?> cls) {
        Intent intent = new Intent(context, cls);
        //注意此处Launch Activity所在的包名必须与当前Activity的包名一致，不然下面的判断会失败
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        // Stays false when the activity cannot be resolved or when no task has it at the root.
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); //获取最多10个正在运行的任务栈
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                // ComponentName equality compares both package and class, so the activity counts
                // only when it is the root of one of those 10 tasks, not when it sits higher in a
                // stack.
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
