package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the speech SDK's (iFlytek) set-up: keeps the application context and the given parameters.
 * The engines ({@link SpeechEvaluator}, {@link SpeechSynthesizer}) are only created once it exists.
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    final Context context;
    final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context.getApplicationContext(), params);
        return utility;
    }

    /**
     * Package-private here; public in the iFlytek SDK.
     */
    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
