/*
 * Runs Robolectric checks on the three live screens: an upcoming live, a live stream and a
 * recorded video. Each screen is reached either by tapping a row of the main screen's lives tab
 * after logging in, or straight from an intent that carries the live's JSON under "live". The
 * recorded video's URL is registered with ShadowMediaPlayer as 90000 ms long with a 500 ms
 * preparation delay, which is where the "01:30" and the timing margins below come from. Timed work
 * only runs when the test idles or advances the main looper, and the video does not play until
 * createSurface fires the surface callbacks. The players are private fields named "player", read
 * by reflection.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.activity.LiveForetellActivity;
import cn.evberel.student.activity.LiveingActivity;
import cn.evberel.student.activity.MainActivity;
import cn.evberel.student.activity.VideoSurfaceActivity;

import com.alivc.player.AliVcMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J16: the lives' screens: an upcoming live, a live stream, a recorded video with its controls. */
@RunWith(RobolectricTestRunner.class)
public class LivesTest {
    @Rule
    public Backend backend = new Backend();
    @Rule
    public Screens screens = new Screens();

    /**
     * Puts the live's JSON under the extra "live", the same extra the main screen sends when a
     * lives row is tapped, so a screen can be opened without going through the list.
     */
    private static Intent live(Class<?> screen, String json) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("live", json);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, such as
     * progress updates and the shadow player's playback and preparation timers.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The window system creates the surface of the view. */
    private static void createSurface(SurfaceView view) {
        // The shadow surface view keeps its callbacks on a fake holder and never creates a surface
        // itself, so each callback is called with the real holder and the looper is idled to run
        // what they post.
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachKindOfLiveOpensItsScreenWithTheLiveDetails() throws Exception {
        // Registers the URL as 90000 ms long and 500 ms to prepare; without this the shadow player
        // has no media for the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.lessons.example/files/live8004.mp4"),
                new ShadowMediaPlayer.MediaInfo(90000, 500));
        screens.login("stu01");
        MainActivity main = screens.open(MainActivity.class, null);
        main.findViewById(R.id.btn_lives).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.fragment_container);
        // Only the shown tab's page is visible among the container's children, so the first
        // visible child is the lives page.
        int tab = 0;
        while (pages.getChildAt(tab).getVisibility() != View.VISIBLE) {
            tab++;
        }
        PullToRefreshListView lives = (PullToRefreshListView) pages.getChildAt(tab).findViewById(R.id.pull_refresh_list);
        // Screens.rows leaves out the header and footer rows, so 10 is the number of lives on the
        // first page.
        Backend.waitFor(() -> Screens.rows(lives) == 10);

        // an upcoming live: its picture and texts
        Screens.tap(lives, 0);
        // Row 0 is an upcoming live; opened through the Screens rule so it is closed after the
        // test.
        LiveForetellActivity foretell = screens.open(LiveForetellActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(Screens.texts(foretell.getWindow().getDecorView()).containsAll(Arrays.asList("Unit 4 预习直播",
                "王老师", "初一(1)班", "2030-09-03 19:00", "第四单元的预习讲解。")));
        ImageView pic = (ImageView) foretell.findViewById(R.id.livepic);
        // The picture is loaded in the background; each check advances the clock by 200 ms so that
        // loading work can finish.
        Backend.waitFor(() -> {
            idleFor(200);
            return pic.getDrawable() != null;
        });

        // a live now: its texts, its stream playing until the screen is closed
        Screens.tap(lives, 2);
        // Row 2 is a live now; built here rather than through the rule so that the test can drive
        // pause, stop and destroy itself and then check the stream.
        ActivityController<LiveingActivity> controller = Robolectric.buildActivity(LiveingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        LiveingActivity liveing = controller.get();
        assertTrue(Screens.texts(liveing.getWindow().getDecorView()).containsAll(Arrays.asList("英语口语课堂",
                "王老师", "初一(1)班", "2017-03-20 19:00", "课堂口语练习现场直播。")));
        AliVcMediaPlayer stream = ReflectionHelpers.getField(liveing, "player");
        // The stream is expected to start playing, after which the loading view must be gone.
        Backend.waitFor(stream::isPlaying);
        assertEquals(View.GONE, liveing.findViewById(R.id.live_loading).getVisibility());
        // Back finishes the screen, but only the lifecycle calls after it are expected to stop the
        // stream.
        liveing.onBackPressed();
        assertTrue(liveing.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(stream.isPlaying());

        // a recorded video: its texts, the video playing
        Screens.tap(lives, 3);
        // Row 3 is a recorded video, whose status opens the video screen.
        ActivityController<VideoSurfaceActivity> recorded = Robolectric.buildActivity(VideoSurfaceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        VideoSurfaceActivity video = recorded.get();
        assertTrue(Screens.texts(video.getWindow().getDecorView()).containsAll(Arrays.asList("有理数复习课", "张老师",
                "初一(2)班", "2017-03-18 19:00", "第一、二章复习。")));
        // The video waits for its surface; 1000 ms then covers the 500 ms preparation delay.
        createSurface((SurfaceView) video.findViewById(R.id.video_surface));
        idleFor(1000);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(video, "player")).isPlaying());
        recorded.pause().stop().destroy();
    }

    @Test
    public void aRecordedVideoPlaysPausesSeeksGoesFullScreenAndBackAndCompletes() throws Exception {
        // The same URL as registered below, so the intent's "urled" resolves to the 90000 ms
        // media.
        String url = "http://www.lessons.example/files/live8004.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 500));
        ActivityController<VideoSurfaceActivity> controller = Robolectric.buildActivity(VideoSurfaceActivity.class,
                live(VideoSurfaceActivity.class, "{\"liveId\":\"8004\",\"livetitle\":\"有理数复习课\",\"owner\":\"张老师\","
                        + "\"claszName\":\"初一(2)班\",\"starttime\":\"2017-03-18 19:00\",\"content\":\"第一、二章复习。\","
                        + "\"status\":\"2\",\"urled\":\"" + url + "\"}")).setup();
        VideoSurfaceActivity video = controller.get();
        View decor = video.getWindow().getDecorView();
        assertTrue(Screens.texts(decor).containsAll(Arrays.asList("有理数复习课", "张老师", "初一(2)班",
                "2017-03-18 19:00", "第一、二章复习。")));
        createSurface((SurfaceView) video.findViewById(R.id.video_surface));
        // 500 ms preparing leaves about 4300 ms played, so the label shows "00:04" of "01:30" and
        // the bar sits within 500 ms of 4000.
        idleFor(4800);
        MediaPlayer player = ReflectionHelpers.getField(video, "player");
        assertTrue(player.isPlaying());
        SeekBar seekBar = (SeekBar) video.findViewById(R.id.player_seekbar);
        TextView time = (TextView) video.findViewById(R.id.player_time);
        TextView play = (TextView) video.findViewById(R.id.player_play);
        // The bar's maximum is the duration in milliseconds.
        assertEquals(90000, seekBar.getMax());
        assertEquals("00:04/01:30", time.getText().toString());
        assertTrue(Math.abs(seekBar.getProgress() - 4000) < 500);

        // pause: the video and its seek bar stand still; play again
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals("播放", play.getText().toString());
        int paused = player.getCurrentPosition();
        idleFor(3000);
        assertEquals(paused, player.getCurrentPosition());
        assertEquals(paused, seekBar.getProgress());
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals("暂停", play.getText().toString());

        // seek: a finger puts the seek bar at two thirds
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 2 / 3f;
        long t = SystemClock.uptimeMillis();
        // A down, a move and an up at the same point, as one tap of a finger on the bar.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, seekBar.getHeight() / 2f, 0);
            seekBar.dispatchTouchEvent(event);
            event.recycle();
        }
        idleFor(1000);
        // 60000 ms from the seek plus the 1000 ms idled gives about 61000, checked within 1500 ms;
        // the label then starts with "01:0".
        assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 61000) < 1500);
        assertEquals("01:0", time.getText().toString().substring(0, 4));

        // full screen and back: the orientation the screen asks for, then the system's turn of the screen
        TextView screen = (TextView) video.findViewById(R.id.player_screen);
        // The bar's grandparent is the controls bar, which is expected to move between the
        // half-size and full-screen containers.
        View bottom = (View) seekBar.getParent().getParent();
        screen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        // Requesting landscape does not turn the screen; the new qualifiers and the configuration
        // change play the system's rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals("退出全屏", screen.getText().toString());
        ViewGroup full = (ViewGroup) video.findViewById(R.id.FullScreenViewContainer);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.halfsize).getVisibility());
        assertSame(full, bottom.getParent());
        // Moving to the full-screen container stops playback until that container's surface is
        // created.
        assertFalse(player.isPlaying());
        createSurface((SurfaceView) full.getChildAt(0));
        assertTrue(player.isPlaying());
        // Back to portrait the same way; the controls return to the half-size container and play
        // again once its surface exists.
        screen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals("全屏", screen.getText().toString());
        ViewGroup container = (ViewGroup) video.findViewById(R.id.container);
        assertEquals(View.GONE, full.getVisibility());
        assertSame(container, bottom.getParent());
        createSurface((SurfaceView) container.getChildAt(0));
        assertTrue(player.isPlaying());

        // to the end: the bar is back at the start, ready to play again
        idleFor(31000);
        assertFalse(player.isPlaying());
        assertEquals("播放", play.getText().toString());
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00/01:30", time.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLiveStreamThatDoesNotAnswerIsToldOf() throws Exception {
        // The stream URL gives no stream, so the screen must report the failure instead of
        // playing.
        LiveingActivity liveing = screens.open(LiveingActivity.class, live(LiveingActivity.class,
                "{\"liveId\":\"8003\",\"livetitle\":\"英语口语课堂\",\"status\":\"1\","
                        + "\"liveurl\":\"http://www.lessons.example/files/live8099.flv\"}"));
        // The toast is checked first for being shown at all, then for its text.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("直播连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, liveing.findViewById(R.id.live_loading).getVisibility());
        assertFalse(((AliVcMediaPlayer) ReflectionHelpers.getField(liveing, "player")).isPlaying());
    }
}
