package cn.evberel.student;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger's gestures on a screen's views. */
public final class Gestures {
    private Gestures() {
    }

    /** Pulls the view down from its top (or up from its bottom) far enough to refresh, and lets go. */
    public static void pull(View view, boolean down) {
        // The finger presses at the horizontal middle of the view, so the list itself takes the
        // events rather than an edge.
        float x = view.getWidth() / 2f;
        float from = down ? view.getHeight() / 10f : view.getHeight() * 9 / 10f;
        // One step is 100 dp in pixels, and its sign sets the direction: at density 2 a pull up
        // moves -200 px per step.
        float step = (down ? 1 : -1) * 100 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // The moves grow to two steps past the start, and the last move and the release share a
        // point. Down on a 1000 px view at density 1 goes 100, 125, 150, 200, 300, 300.
        float[] ys = { from, from + step / 4, from + step / 2, from + step, from + 2 * step, from + 2 * step };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the refresh work the release posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
