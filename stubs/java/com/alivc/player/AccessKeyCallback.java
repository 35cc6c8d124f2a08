package com.alivc.player;

/** Stand-in for the video player SDK's (Aliyun) source of the access key. */
public interface AccessKeyCallback {
    AccessKey getAccessToken();
}
