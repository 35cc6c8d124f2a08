package com.umeng.common.message;

/** Stand-in for the push SDK's logger: hands on to android.util.Log. */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
