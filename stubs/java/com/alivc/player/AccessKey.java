package com.alivc.player;

/** Stand-in for the video player SDK's (Aliyun) access key pair. */
public class AccessKey {
    private final String accessKeyId;
    private final String accessKeySecret;

    public AccessKey(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }
}
