package com.gardavio.eng100.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * 界面是否在本应用的任务栈中
 */
public class ActivityTaskUtils {

    /**
     * Looks through this app's own tasks and returns true if the named class is the top or base
     * activity of any of them. Activities in the middle of a stack are not found.
     */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ComponentName top = task.getTaskInfo().topActivity;
            ComponentName base = task.getTaskInfo().baseActivity;
            // className is compared with the fully qualified class name; a null className throws
            // here.
            if ((top != null && className.equals(top.getClassName()))
                    || (base != null && className.equals(base.getClassName()))) {
                return true;
            }
        }
        return false;
    }
}
