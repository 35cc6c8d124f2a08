/*
 * Tests the main screen's list of a student's class groups and a class's lessons screen. Class
 * rows open lessons, which load ten rows first, add more on a pull up and reload on a pull down.
 * The lessons screen reports bad extras, server errors and an empty class. Screens come from the
 * Screens rule or from a hand-built "clasz" JSON extra. The tests check each started intent rather
 * than opening every next screen.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.activity.LessonActivity;
import cn.evberel.student.activity.LessonsActivity;
import cn.evberel.student.activity.MainActivity;
import cn.evberel.student.activity.SeachClaszGroupsActivity;
import cn.evberel.student.chat.activity.GroupDetailsActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: my class groups on the main screen, and a class's lessons. */
@RunWith(RobolectricTestRunner.class)
public class ClaszGroupsTest {
    @Rule
    public Backend backend = new Backend();
    @Rule
    public Screens screens = new Screens();

    private static PullToRefreshListView list(Activity screen) {
        return (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
    }

    /**
     * The caller writes the clasz JSON itself, so bad or incomplete arguments can be passed in.
     */
    private LessonsActivity lessonsOf(String clasz) {
        return screens.open(LessonsActivity.class,
                new Intent(MyApplication.getInstance(), LessonsActivity.class).putExtra("clasz", clasz));
    }

    @Test
    public void aClassRowOpensItsLessonsWhichPageBothWays() throws Exception {
        screens.login("stu01");
        // With a null intent, Screens opens the main screen the way a launch would.
        MainActivity main = screens.open(MainActivity.class, null);
        PullToRefreshListView claszs = list(main);
        Backend.waitFor(() -> Screens.rows(claszs) == 2);
        Screens.tap(claszs, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonsActivity.class.getName(), started.getComponent().getClassName());
        // The row passes its class as a JSON string; the first row is class 3001.
        assertEquals("3001", new JSONObject(started.getStringExtra("clasz")).getString("claszId"));

        LessonsActivity lessons = screens.open(LessonsActivity.class, started);
        // The title joins the class name and the teacher's name in brackets.
        assertEquals("初一(1)班[王老师]", ((TextView) lessons.findViewById(R.id.message_title)).getText().toString());
        PullToRefreshListView list = list(lessons);
        Backend.waitFor(() -> Screens.rows(list) == 10);
        assertTrue(Screens.texts(Screens.show(list, 0)).containsAll(Arrays.asList("英语第12课", "正上课",
                "Unit 3 My School", "出席：2/3", "预习：3/3", "作业：0/3", "2017-03-20 08:00")));
        // A pull up appends the next page: two more rows, giving 12, with lesson 5012 last.
        Screens.pull(list, false);
        Backend.waitFor(() -> Screens.rows(list) == 12);
        assertEquals("5012", Screens.row(list, 11).getString("lessonId"));
        Screens.pull(list, false);
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, Screens.rows(list));
        // A pull down reloads only the first page, so the list returns to 10 rows instead of
        // keeping 12.
        Screens.pull(list, true);
        Backend.waitFor(() -> Screens.rows(list) == 10);

        Screens.tap(list, 0);
        started = shadowOf(lessons).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), started.getComponent().getClassName());
        // The lesson extra is the row's JSON text unchanged.
        assertEquals(Screens.row(list, 0).toString(), started.getStringExtra("lesson"));
        ArrayList<View> button = new ArrayList<View>();
        lessons.getWindow().getDecorView().findViewsWithText(button, "群详情", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        started = shadowOf(lessons).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The group-details button passes class 3001's chat group id.
        assertEquals("g3001", started.getStringExtra("groupId"));
    }

    @Test
    public void aStudentWithNoClassIsAskedToJoinOne() throws Exception {
        screens.login("stu02");
        MainActivity main = screens.open(MainActivity.class, null);
        PullToRefreshListView claszs = list(main);
        // stu02 has no class, so the list shows a single placeholder row.
        Backend.waitFor(() -> Screens.rows(claszs) == 1);
        assertEquals(Arrays.asList("当前没有班群,点此加入班群"), Screens.texts(Screens.show(claszs, 0)));
        // Tapping the placeholder opens the search screen, the same target as the search button.
        Screens.tap(claszs, 0);
        assertEquals(SeachClaszGroupsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.search).performClick();
        assertEquals(SeachClaszGroupsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClasssLessonsScreenReportsBadArgumentsServerErrorsAndAnEmptyClass() throws Exception {
        // The extra has only claszId, without the claszname and usertruename that later calls
        // pass. The screen shows a toast and finishes.
        LessonsActivity lessons = lessonsOf("{\"claszId\":\"3001\"}");
        assertEquals("参数传递错误", ShadowToast.getTextOfLatestToast());
        assertTrue(lessons.isFinishing());

        lessonsOf("{\"claszId\":\"3999\",\"claszname\":\"初三(9)班\",\"usertruename\":\"王老师\"}");
        // For an unknown class, the screen shows the server's error as a toast.
        Backend.waitFor(() -> "班群不存在!".equals(ShadowToast.getTextOfLatestToast()));

        // class 3003 has no lessons yet; the teacher adds them later, and a pull down shows them
        JsonArray all = backend.server.data().array("lessons");
        JsonArray taken = new JsonArray();
        // The loop walks backwards so that remove(i) never shifts an index still to be visited.
        for (int i = all.size() - 1; i >= 0; i--) {
            if ("3003".equals(all.get(i).getAsJsonObject().get("claszId").getAsString())) {
                taken.add(all.remove(i));
            }
        }
        lessons = lessonsOf("{\"claszId\":\"3003\",\"claszname\":\"初二(1)班\",\"usertruename\":\"赵老师\"}");
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        PullToRefreshListView list = list(lessons);
        // With no lessons stored, the first load shows the no-more-data toast and no rows.
        assertEquals(0, Screens.rows(list));
        // Restoring the removed lessons to the server's array gives class 3003 twelve lessons
        // again. A pull down then loads ten, and a pull up loads the remaining two.
        for (JsonElement lesson : taken) {
            all.add(lesson);
        }
        Screens.pull(list, true);
        Backend.waitFor(() -> Screens.rows(list) == 10);
        assertFalse(Screens.texts(list).contains(lessons.getString(R.string.pull_to_refresh_refreshing_label)));
        Screens.pull(list, false);
        Backend.waitFor(() -> Screens.rows(list) == 12);
    }
}
