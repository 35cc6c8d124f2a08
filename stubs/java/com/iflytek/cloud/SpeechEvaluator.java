package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speech SDK's (iFlytek) pronunciation evaluator. There is no microphone and no
 * evaluation service here, so a session behaves as if the student read the text at a steady pace:
 * each word takes {@link #MS_PER_WORD} ms; when that time is up, or at {@link #stopEvaluating()},
 * the recording (silence of that length, 16-bit PCM, 32 bytes a millisecond, the format the app's
 * player reads) is saved to the "ise_audio_path" parameter, and the result comes back in the
 * service's XML layout ("read_sentence" ... "word" elements, times in 10 ms frames, scores 0..5).
 * Each word of the given text is scored by its length: 5 less 0.5 a letter after the first, at
 * least 0 (long words come out weak); a word not reached before the stop is omitted (dp_message 16,
 * score 0). Callbacks run on the main thread, as the SDK's do.
 */
public class SpeechEvaluator {
    static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+|\\p{IsHan}");
    static final int MS_PER_WORD = 400;
    static final int BYTES_PER_MS = 32;
    /** Error code: the text holds no word to evaluate. */
    static final int ERROR_NO_WORDS = 1;
    /** Error code: the recording could not be saved. */
    static final int ERROR_AUDIO_FILE = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private Session session;

    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.handler.post(new Runnable() {
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startEvaluating(String text, String grammar, final EvaluatorListener listener) {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
        List<String> words = new ArrayList<String>();
        Matcher m = WORD.matcher(text == null ? "" : text);
        while (m.find()) {
            words.add(m.group().toLowerCase(Locale.US));
        }
        if (words.isEmpty()) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onError(new SpeechError(ERROR_NO_WORDS, "评测文本中没有可评测的内容"));
                }
            });
            return 0;
        }
        session = new Session(text, words, listener, params.get("ise_audio_path"));
        handler.post(new Runnable() {
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        handler.postDelayed(session, session.duration);
        return 0;
    }

    /** Ends the recording now; the result of what was read so far follows. */
    public void stopEvaluating() {
        if (session != null && session.end == 0) {
            session.end = Math.min(SystemClock.uptimeMillis(), session.begin + session.duration);
            handler.removeCallbacks(session);
            handler.post(session);
        }
    }

    /** Ends the evaluator: a running session is dropped, with no result. */
    public boolean destroy() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
        return true;
    }

    public boolean isEvaluating() {
        return session != null;
    }

    private class Session implements Runnable {
        final String text;
        final List<String> words;
        final EvaluatorListener listener;
        final String audioPath;
        final long begin = SystemClock.uptimeMillis();
        final long duration;
        long end;

        Session(String text, List<String> words, EvaluatorListener listener, String audioPath) {
            this.text = text;
            this.words = words;
            this.listener = listener;
            this.audioPath = audioPath;
            this.duration = words.size() * MS_PER_WORD;
        }

        public void run() {
            session = null;
            if (end == 0) {
                end = begin + duration;
            }
            int ms = (int) (end - begin);
            if (audioPath != null) {
                try {
                    File file = new File(audioPath);
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(new byte[ms * BYTES_PER_MS]);
                    out.close();
                } catch (IOException e) {
                    listener.onError(new SpeechError(ERROR_AUDIO_FILE, "录音保存失败:" + e.getMessage()));
                    return;
                }
            }
            listener.onEndOfSpeech();
            listener.onResult(new EvaluatorResult(toXml(ms / 10)), true);
        }

        private String toXml(int frames) {
            int wordFrames = MS_PER_WORD / 10;
            StringBuilder wordsXml = new StringBuilder();
            float sum = 0;
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i);
                int beg = i * wordFrames;
                boolean read = beg + wordFrames <= frames;
                float score = read ? Math.max(0f, 5f - 0.5f * (word.length() - 1)) : 0f;
                sum += score;
                wordsXml.append("<word index=\"").append(i).append("\" global_index=\"").append(i)
                        .append("\" content=\"").append(escape(word))
                        .append("\" beg_pos=\"").append(beg).append("\" end_pos=\"").append(beg + wordFrames)
                        .append("\" time_len=\"").append(wordFrames)
                        .append("\" dp_message=\"").append(read ? 0 : 16)
                        .append("\" total_score=\"").append(score).append("\"/>");
            }
            String total = String.valueOf(Math.round(sum * 10 / words.size()) / 10f);
            String category = params.get("category") == null ? "read_sentence" : params.get("category");
            String lan = String.valueOf(params.get("language")).startsWith("zh") ? "cn" : "en";
            String counts = "\" total_score=\"" + total + "\" word_count=\"" + words.size() + "\" beg_pos=\"0\" end_pos=\""
                    + frames + "\" time_len=\"" + frames + "\"";
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml_result><" + category + " lan=\"" + lan
                    + "\" type=\"study\"><rec_paper><read_chapter content=\"" + escape(text) + counts
                    + " is_rejected=\"false\" except_info=\"0\"><sentence index=\"0\" content=\"" + escape(text) + counts
                    + ">" + wordsXml + "</sentence></read_chapter></rec_paper></" + category + "></xml_result>";
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
