/*
 * Checks the main screen's tabs against the test backend: which list each tab shows, how its pages
 * load, how unread markers appear and clear, and which screen a live row opens. open taps a tab,
 * idles the looper and returns the list of the single visible page. Lists load in the background,
 * so each check waits for a row count or a toast. Unread markers arrive as sticky
 * EvtUpdateUnreadData events on the default EventBus, and the rule's cleanup removes them after
 * the test.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.activity.LessonActivity;
import cn.evberel.student.activity.LiveForetellActivity;
import cn.evberel.student.activity.LiveingActivity;
import cn.evberel.student.activity.MainActivity;
import cn.evberel.student.activity.VideoSurfaceActivity;
import cn.evberel.student.event.EvtUpdateUnreadData;

import com.google.gson.JsonPrimitive;
import com.ypy.eventbus.EventBus;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4, and the lists of J8 and J16: the main screen's tabs, their lists from the server and the unread markers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();
    @Rule
    public Screens screens = new Screens();

    /** Taps the tab; the list it shows. */
    private static PullToRefreshListView open(MainActivity main, int tab) {
        // The tab switch is posted, so the looper is idled before the visible page is looked for.
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.fragment_container);
        PullToRefreshListView shown = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Fails if a second page is visible too, so exactly one page may be shown.
                assertEquals(null, shown);
                shown = (PullToRefreshListView) pages.getChildAt(i).findViewById(R.id.pull_refresh_list);
            }
        }
        return shown;
    }

    @Test
    public void afterLoginEachTabShowsItsListFromTheServer() throws Exception {
        // The login intent must name the main screen, so stu01 has a complete profile.
        Intent next = screens.login("stu01");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = screens.open(MainActivity.class, next);

        PullToRefreshListView claszs = open(main, R.id.btn_claszs);
        // Row counts exclude the header and footer: 2 classes, 12 lessons, 16 works and 10 lives
        // on the first pages.
        Backend.waitFor(() -> Screens.rows(claszs) == 2);
        assertTrue(Screens.texts(Screens.show(claszs, 0)).containsAll(Arrays.asList("初一(1)班", "王老师",
                "学生:3人    老师:1人", "课程：11/12", "简介：初一(1)班英语课，每周三次课。")));
        PullToRefreshListView lessons = open(main, R.id.btn_lessons);
        Backend.waitFor(() -> Screens.rows(lessons) == 12);
        assertTrue(Screens.texts(Screens.show(lessons, 0)).containsAll(Arrays.asList("英语第12课",
                "正上课", "Unit 3 My School", "出席：2/3", "预习：3/3", "作业：0/3", "2017-03-20 08:00")));
        PullToRefreshListView works = open(main, R.id.btn_works);
        Backend.waitFor(() -> Screens.rows(works) == 16);
        assertTrue(Screens.texts(Screens.show(works, 1)).containsAll(Arrays.asList("[课后作业]英语第12课",
                "进度：0/3")));
        PullToRefreshListView lives = open(main, R.id.btn_lives);
        Backend.waitFor(() -> Screens.rows(lives) == 10);
        assertTrue(Screens.texts(Screens.show(lives, 0)).containsAll(Arrays.asList("Unit 4 预习直播",
                "申请人：王老师", "开始时间：2030-09-03 19:00")));
    }

    @Test
    public void anUnreadMarkerShowsOnItsTabAndClearsWhenItsRowIsOpened() throws Exception {
        screens.login("stu01");
        MainActivity main = screens.open(MainActivity.class, null);
        View lessonLabel = main.findViewById(R.id.unread_lesson_number);
        View workLabel = main.findViewById(R.id.unread_work_number);
        PullToRefreshListView works = open(main, R.id.btn_works);
        Backend.waitFor(() -> Screens.rows(works) == 16);
        assertEquals(View.INVISIBLE, lessonLabel.getVisibility());
        assertEquals(View.INVISIBLE, workLabel.getVisibility());

        // the chat listener's markers: an in-class item, then homework, of lesson 5001
        EventBus.getDefault().postSticky(new EvtUpdateUnreadData("g3001", "5001", "21"));
        assertEquals(View.VISIBLE, lessonLabel.getVisibility());
        assertEquals(View.INVISIBLE, workLabel.getVisibility());
        // Type "22" marks the works tab as well, and the works list reloads with lesson 5001's
        // homework row marked.
        EventBus.getDefault().postSticky(new EvtUpdateUnreadData("g3001", "5001", "22"));
        assertEquals(View.VISIBLE, workLabel.getVisibility());
        // the works list reloads and marks the homework row of lesson 5001
        Backend.waitFor(() -> Screens.show(works, 1).findViewById(R.id.unread_number).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, Screens.show(works, 0).findViewById(R.id.unread_number).getVisibility());

        // Tapping the marked row opens the lesson on tab index 2, clears the works marker and that
        // row's marker, and leaves the lessons marker.
        Screens.tap(works, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("tabIndex", -1));
        JSONObject lesson = new JSONObject(started.getStringExtra("lesson"));
        assertEquals("5001", lesson.getString("lessonId"));
        assertEquals("g3001", lesson.getString("chatgroupId"));
        assertEquals(View.INVISIBLE, workLabel.getVisibility());
        assertEquals(View.INVISIBLE, Screens.show(works, 1).findViewById(R.id.unread_number).getVisibility());
        assertEquals(View.VISIBLE, lessonLabel.getVisibility());

        PullToRefreshListView lessons = open(main, R.id.btn_lessons);
        // A pull down reloads lessons so that row 0, lesson 5001, shows its marker; tapping it
        // opens tab index 1 and clears the lessons marker.
        Screens.pull(lessons, true);
        Backend.waitFor(() -> Screens.show(lessons, 0).findViewById(R.id.unread_number).getVisibility() == View.VISIBLE);
        Screens.tap(lessons, 0);
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("tabIndex", -1));
        assertEquals("5001", new JSONObject(started.getStringExtra("lesson")).getString("lessonId"));
        assertEquals(View.INVISIBLE, lessonLabel.getVisibility());

        // the markers were stored once: a new main screen does not show them again
        main = screens.open(MainActivity.class, null);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.unread_lesson_number).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.unread_work_number).getVisibility());
    }

    @Test
    public void lessonsAndWorksPageAfterTheCourseOfTheirLastRow() throws Exception {
        screens.login("stu01");
        MainActivity main = screens.open(MainActivity.class, null);
        PullToRefreshListView lessons = open(main, R.id.btn_lessons);
        // the first page ends with the last lesson of course 4003, which the next page starts after
        Backend.waitFor(() -> Screens.rows(lessons) == 12);
        Screens.pull(lessons, false);
        // The second page brings 12 more rows, the first of them lesson 5013.
        Backend.waitFor(() -> Screens.rows(lessons) == 24);
        assertEquals("5013", Screens.row(lessons, 12).getString("lessonId"));
        Screens.pull(lessons, false);
        // A third page is empty: the toast "没有更多数据." appears and the 24 rows stay.
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(24, Screens.rows(lessons));
        // Pulling down drops the extra pages and starts again from lesson 5001.
        Screens.pull(lessons, true);
        Backend.waitFor(() -> Screens.rows(lessons) == 12);
        assertEquals("5001", Screens.row(lessons, 0).getString("lessonId"));

        // Clears the lessons list's "no more" toast, which would otherwise satisfy the works check
        // below at once.
        ShadowToast.reset();
        PullToRefreshListView works = open(main, R.id.btn_works);
        Backend.waitFor(() -> Screens.rows(works) == 16);
        Screens.pull(works, false);
        // Works page 16, then 28, then 36 rows, the last of them homework.
        Backend.waitFor(() -> Screens.rows(works) == 28);
        Screens.pull(works, false);
        Backend.waitFor(() -> Screens.rows(works) == 36);
        assertEquals("课后作业", Screens.row(works, 35).getString("catdir"));
        Screens.pull(works, false);
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(36, Screens.rows(works));
    }

    @Test
    public void worksOfAClassJoinedLaterComeWithAPullDown() throws Exception {
        screens.login("stu02");
        MainActivity main = screens.open(MainActivity.class, null);
        PullToRefreshListView works = open(main, R.id.btn_works);
        // stu02 belongs to no class group, so the works list is empty and reports that there is no
        // more.
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Screens.rows(works));

        // stu02 joins class 3001 (its chat group), as joining a class group does
        backend.server.data().find("chatgroups", "id", "g3001").getAsJsonArray("members").add(new JsonPrimitive("stu02"));
        Screens.pull(works, true);
        Backend.waitFor(() -> Screens.rows(works) == 16);
        // the list is done refreshing: it shows no loading label and pulls again
        assertFalse(Screens.texts(works).contains(main.getString(R.string.pull_to_refresh_refreshing_label)));
        Screens.pull(works, false);
        Backend.waitFor(() -> Screens.rows(works) == 24);
    }

    @Test
    public void aLiveOpensTheScreenOfItsStatus() throws Exception {
        screens.login("stu01");
        MainActivity main = screens.open(MainActivity.class, null);
        PullToRefreshListView lives = open(main, R.id.btn_lives);
        Backend.waitFor(() -> Screens.rows(lives) == 10);
        Screens.pull(lives, false);
        // One more page adds two lives, ending with live 8012.
        Backend.waitFor(() -> Screens.rows(lives) == 12);
        assertEquals("8012", Screens.row(lives, 11).getString("liveId"));

        // This local array hides the Screens rule field inside this method; it maps rows 0 to 3 to
        // the screen their status opens.
        Class<?>[] screens = { LiveForetellActivity.class, LiveForetellActivity.class, LiveingActivity.class,
                VideoSurfaceActivity.class };
        for (int row = 0; row < screens.length; row++) {
            Screens.tap(lives, row);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[row].getName(), started.getComponent().getClassName());
            // The intent carries the row's JSON as its exact string form under "live".
            assertEquals(Screens.row(lives, row).toString(), started.getStringExtra("live"));
        }
        assertEquals("http://www.lessons.example/files/live8004.mp4", Screens.row(lives, 3).getString("urled"));
    }
}
