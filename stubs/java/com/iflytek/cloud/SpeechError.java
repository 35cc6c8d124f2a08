package com.iflytek.cloud;

/** Stand-in for the speech SDK's (iFlytek) error: a code and its description. */
public class SpeechError extends Exception {
    /**
     * No getErrorCode here, unlike the iFlytek SDK.
     */
    private final int errorCode;
    private final String description;

    SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(错误码:" + errorCode + ")" : description;
    }
}
