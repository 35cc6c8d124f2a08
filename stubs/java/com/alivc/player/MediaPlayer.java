package com.alivc.player;

/** Stand-in for the video player SDK's (Aliyun) player listeners: the ones the app sets. */
public interface MediaPlayer {
    interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    interface MediaPlayerErrorListener {
        void onError(int what, int extra);
    }
}
