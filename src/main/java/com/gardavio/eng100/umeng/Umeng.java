/*
 * Exposes a static register entry point that takes the Application; its body does no work.
 */
package com.gardavio.eng100.umeng;

import android.app.Application;

public class Umeng {
    public static void register(Application context) {
    }
}
