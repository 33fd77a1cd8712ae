/*
 * Keeps the device awake through one full wake lock shared in static fields. resume fetches the
 * PowerManager when it has none, creates the lock when no lock is held, and acquires it with a
 * 30-minute timeout. release frees a held lock and clears the PowerManager, so the next resume
 * builds a new lock.
 */
package com.gardavio.eng100.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 * 电源唤醒工具，解决系统休眠问题
 */
public class PowerManagerUtils {
	private static PowerManager.WakeLock wakeLock;
    private static PowerManager powerManager = null;
    /**
     * 30 minutes in milliseconds; after this the system drops the lock even if release is never
     * called.
     */
    private static long wakeTimeOut = 30 * 60 * 1000;
    
    /**
     * 请求唤醒
     * @param context
     */
    @SuppressLint("InvalidWakeLockTag")
	public static void resume(Context context) {
    	try{
    		if (powerManager == null) {
    			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    		    if (powerManager != null) {
    		    	// 生成锁,没在独持状态
    		        if (wakeLock == null || !wakeLock.isHeld()) {
                        // The lock's tag is the calling context's class name.
                        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,context.getClass().getName());
					}
				}
			}
    		   
    		// 唤醒打开加锁设置，带超时时间
    		if(wakeLock != null){
				wakeLock.acquire(wakeTimeOut);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}   
	}
    
    /**
     * 请求解锁 配合wakeLock.acquire();使用
     */
	public static void release() {
		try{
			// 不是空并且是独占状态，则解锁
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				// Clearing this makes the next resume fetch the service again and, since the lock
				// is no longer held, create a new lock.
				powerManager = null;
	        }
		}catch(Exception e){
			e.printStackTrace();
		}      
    }

}
