package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Stand-in for the speech SDK's (iFlytek) speech synthesizer. There is no voice service or speaker
 * here: speaking a text takes its time word by word (400 ms a word at the "speed" parameter's
 * middle value 50, 800 ms at 0, 267 ms at 100) and reports it to the listener as the SDK does:
 * buffering done, speaking begun, the progress after each word (percent and the word's character
 * range in the text), pauses and resumes, and completion. Stopping ends it without completion.
 * Callbacks run on the main thread.
 */
public class SpeechSynthesizer {
    /** Error code of startSpeaking: the text holds nothing to speak. */
    static final int ERROR_NO_TEXT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private Session session;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        final List<int[]> words = new ArrayList<int[]>();
        Matcher m = SpeechEvaluator.WORD.matcher(text == null ? "" : text);
        while (m.find()) {
            words.add(new int[] {m.start(), m.end()});
        }
        if (words.isEmpty()) {
            return ERROR_NO_TEXT;
        }
        int speed = params.get("speed") == null ? 50 : Integer.parseInt(params.get("speed"));
        session = new Session(words, listener, SpeechEvaluator.MS_PER_WORD * 100 / (50 + speed));
        final int length = text.length();
        handler.post(new Runnable() {
            public void run() {
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakBegin();
            }
        });
        handler.postDelayed(session, session.msPerWord);
        return 0;
    }

    public void pauseSpeaking() {
        if (session != null && !session.paused) {
            session.paused = true;
            handler.removeCallbacks(session);
            final SynthesizerListener listener = session.listener;
            handler.post(new Runnable() {
                public void run() {
                    listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (session != null && session.paused) {
            session.paused = false;
            final SynthesizerListener listener = session.listener;
            handler.post(new Runnable() {
                public void run() {
                    listener.onSpeakResumed();
                }
            });
            handler.postDelayed(session, session.msPerWord);
        }
    }

    public void stopSpeaking() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
    }

    /** True from the start until completion or stop, paused or not. */
    public boolean isSpeaking() {
        return session != null;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private class Session implements Runnable {
        final List<int[]> words;
        final SynthesizerListener listener;
        final int msPerWord;
        int next;
        boolean paused;

        Session(List<int[]> words, SynthesizerListener listener, int msPerWord) {
            this.words = words;
            this.listener = listener;
            this.msPerWord = msPerWord;
        }

        public void run() {
            int[] word = words.get(next++);
            listener.onSpeakProgress(next * 100 / words.size(), word[0], word[1]);
            if (next < words.size()) {
                handler.postDelayed(this, msPerWord);
            } else {
                session = null;
                listener.onCompleted(null);
            }
        }
    }
}
