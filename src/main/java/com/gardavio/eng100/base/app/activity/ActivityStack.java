/*
 * Tracks activities in push order in one shared instance, so code can reach the newest, finish
 * them all or end the process. Activities must be pushed and removed by their own lifecycle code.
 */
package com.gardavio.eng100.base.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

/**
 * Activity堆栈管理类
 */
public class ActivityStack {
    private Stack<Activity> activities = new Stack<>();

    private static ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * lastElement throws NoSuchElementException when the stack is empty.
     */
    public Activity peek() {
        return activities.lastElement();
    }

    /**
     * Finishes from oldest to newest, then clears the list so no finished activity stays
     * referenced.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /*
     * 退出程序。强制结束
     */
    public void exitApp(Context context) {
        try {
            finishAll();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Without the KILL_BACKGROUND_PROCESSES permission a SecurityException lands in the
            // catch and the process exits with -1 instead of 0.
            mActivityManager.killBackgroundProcesses(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
