package com.duanqu.qupai.jni;

import android.content.Context;

/**
 * Stand-in for the video-recording SDK's (Qupai) native glue: a plain stand-in with no native
 * library behind it; it only records that the application initialised it.
 */
public class ApplicationGlue {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }
}
