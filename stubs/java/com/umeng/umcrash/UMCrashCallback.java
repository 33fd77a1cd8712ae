// Stand-in for Umeng APM crash SDK (com.umeng.umcrash, native-only here): supplies extra text for
// a crash report.
package com.umeng.umcrash;

public interface UMCrashCallback {
    String onCallback();
}
