package com.iflytek.cloud;

import android.os.Bundle;

/** Stand-in for the speech SDK's (iFlytek) evaluation callbacks, called on the main thread by {@link SpeechEvaluator}. */
public interface EvaluatorListener {
    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onVolumeChanged(int volume);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
