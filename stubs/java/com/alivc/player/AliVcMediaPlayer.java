package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the video player SDK's (Aliyun) player, a renderer that is not rebuilt here: a plain
 * stand-in that keeps what the application initialised it with and, for a stream, connects to its
 * address (over HTTP, on its own thread) and reports on the main thread what the player would: prepared
 * and playing once the address answers with data, an error (the HTTP code, or -1) when it does not,
 * nothing more once stopped. It draws no picture on the surface.
 */
public class AliVcMediaPlayer implements MediaPlayer {
    private static Context appContext;
    private static String businessId;
    private static AccessKey accessKey;

    public static void init(Context context, String business, AccessKeyCallback callback) {
        appContext = context.getApplicationContext();
        businessId = business;
        accessKey = callback.getAccessToken();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerErrorListener errorListener;
    private volatile boolean stopped;
    private boolean playing;

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void prepareAndPlay(final String url) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        code = in.read() < 0 ? -1 : code;
                        in.close();
                    }
                    connection.disconnect();
                } catch (IOException | ClassCastException e) {
                    code = -1;
                }
                final int result = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped) {
                            return;
                        }
                        if (result == HttpURLConnection.HTTP_OK) {
                            playing = true;
                            if (preparedListener != null) {
                                preparedListener.onPrepared();
                            }
                        } else if (errorListener != null) {
                            errorListener.onError(result, 0);
                        }
                    }
                });
            }
        }, "AliVcMediaPlayer").start();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        stopped = true;
        playing = false;
    }

    public void destroy() {
        stop();
        preparedListener = null;
        errorListener = null;
    }
}
