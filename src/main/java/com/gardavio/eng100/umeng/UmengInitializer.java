/*
 * Offers a static initialize entry point that takes the Android Application object.
 */
package com.gardavio.eng100.umeng;

import android.app.Application;

public class UmengInitializer {
    public static void initialize(Application application) {}
}
