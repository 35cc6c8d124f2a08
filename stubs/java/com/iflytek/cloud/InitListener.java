package com.iflytek.cloud;

/** Stand-in for the speech SDK's (iFlytek) engine start-up callback: code 0 when the engine is ready. */
public interface InitListener {
    void onInit(int code);
}
