package com.easemob;

/** Stand-in for the chat SDK's (Easemob 2.x) callback of an asynchronous call. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
