package com.alivc.player;

import android.content.Context;

/**
 * Stand-in for the video player SDK's (Aliyun) player, a renderer that is not rebuilt here: a plain
 * stand-in that keeps what the application initialised it with.
 */
public class AliVcMediaPlayer {
    private static Context appContext;
    private static String businessId;
    private static AccessKey accessKey;

    public static void init(Context context, String business, AccessKeyCallback callback) {
        appContext = context.getApplicationContext();
        businessId = business;
        accessKey = callback.getAccessToken();
    }
}
