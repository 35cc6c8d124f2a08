/*
 * Drives the student app's class-group screens under Robolectric against a per-test backend. It
 * covers searching groups and joining one, a group's details and leaving it, and the background
 * job that finds a chat group's class. Each test logs a student in through the Screens rule and
 * opens each activity from the intent the previous screen started. It then waits for list rows,
 * toasts or button states that change once the server's answer reaches the main thread. Assertions
 * check the UI and also the server's stored data, such as a chat group's member array, so each
 * visible outcome is matched against what the server kept.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.activity.JoinClaszGroupsActivity;
import cn.evberel.student.activity.LessonsActivity;
import cn.evberel.student.activity.MainActivity;
import cn.evberel.student.activity.SeachClaszGroupsActivity;
import cn.evberel.student.chat.activity.GroupDetailsActivity;
import cn.evberel.student.event.EvtGetJoinGroupClaszData;
import cn.evberel.student.job.JoinGroupGetClaszDataJob;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6: searching class groups and joining one; J7: a group's details and leaving it; J19: a group's class. */
@RunWith(RobolectricTestRunner.class)
public class ClaszGroupJoinTest {
    /**
     * Holds the test server whose stored records the assertions read through
     * backend.server.data().
     */
    @Rule
    public Backend backend = new Backend();
    @Rule
    public Screens screens = new Screens();

    /**
     * Reads the members array straight from the server's stored chatgroups record, so each call
     * sees the membership at that moment and Backend.waitFor can poll it.
     */
    private JsonArray members(String group) {
        return backend.server.data().find("chatgroups", "id", group).getAsJsonArray("members");
    }

    /** Taps the view that shows just this text. */
    private static void tapText(Activity screen, String text) {
        // FIND_VIEWS_WITH_TEXT collects every TextView whose text contains the word, ignoring
        // case, so the equals check below keeps only exact matches.
        ArrayList<View> views = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            // The cast holds because only TextViews add themselves for FIND_VIEWS_WITH_TEXT. If
            // several views match exactly, each one is clicked.
            if (text.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The join screen of the group as the search row would open it. */
    private static Intent joinScreen(String chatgroupId) {
        // The extra is a JSON string with a fixed id of "0". For example, joinScreen("g3004")
        // gives {"id":"0","chatgroupId":"g3004"}.
        return new Intent(MyApplication.getInstance(), JoinClaszGroupsActivity.class).putExtra("ClaszGroup",
                "{\"id\":\"0\",\"chatgroupId\":\"" + chatgroupId + "\"}");
    }

    /** Waits until the group is loaded: the progress bar goes. */
    private static void loaded(JoinClaszGroupsActivity join) throws Exception {
        // The loading view becomes INVISIBLE after both successful and failed loads. This lets
        // loaded also cover the unknown-group case, where the button never becomes enabled.
        Backend.waitFor(() -> join.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void searchingAWordListsItsGroupsAndOneOfThemIsJoined() throws Exception {
        MainActivity main = screens.open(MainActivity.class, screens.login("stu01"));
        PullToRefreshListView claszs = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        // Waiting for stu01's two classes first ensures the initial load is finished, so the later
        // count of 3 reflects only the join.
        Backend.waitFor(() -> Screens.rows(claszs) == 2);
        main.findViewById(R.id.search).performClick();
        SeachClaszGroupsActivity search = screens.open(SeachClaszGroupsActivity.class,
                shadowOf(main).getNextStartedActivity());
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
        EditText word = (EditText) search.findViewById(R.id.et_search_id);
        // a pull before any search finds nothing and ends
        Screens.pull(list, false);
        // Without a search word, a pull up must end with the no-more-data toast and must not leave
        // the refreshing label showing.
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Screens.texts(list).contains(search.getString(R.string.pull_to_refresh_refreshing_label)));
        word.setText("初");
        tapText(search, "搜索");
        Backend.waitFor(() -> Screens.rows(list) == 5);
        // Clearing the toast is needed because the next wait looks for the same text. Without the
        // reset, it would pass on the earlier toast.
        ShadowToast.reset();
        Screens.pull(list, false);
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        // The extra pull adds no rows to the five found for the word.
        assertEquals(5, Screens.rows(list));
        // an empty search clears the list and starts none
        ShadowDialog.reset();
        word.setText("");
        tapText(search, "搜索");
        // Nothing is awaited because nothing should happen; idling just runs whatever the click
        // posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Screens.texts(list).contains("赵老师"));
        assertNull(ShadowDialog.getLatestDialog());
        // A job count of zero shows that the empty search queued no server request.
        assertEquals(0, MyApplication.getInstance().getJobManager().count());
        word.setText("初二");
        tapText(search, "搜索");
        Backend.waitFor(() -> Screens.rows(list) == 1);
        // Row 0 shows the group name, teacher and introduction in that order.
        assertEquals(Arrays.asList("初二(1)班", "赵老师", "初二(1)班语文课，欢迎加入。"),
                Screens.texts(Screens.show(list, 0)));

        Screens.tap(list, 0);
        Intent started = shadowOf(search).getNextStartedActivity();
        // The row passes the group as a JSON string; its chatgroupId must be g3003 for the join
        // screen to load the right group.
        assertEquals("g3003", new JSONObject(started.getStringExtra("ClaszGroup")).getString("chatgroupId"));
        JoinClaszGroupsActivity join = screens.open(JoinClaszGroupsActivity.class, started);
        View button = join.findViewById(R.id.btn_add_to_group);
        // The button becomes enabled only after the group has loaded for a student who is not yet
        // a member.
        Backend.waitFor(() -> button.isEnabled());
        assertEquals(Arrays.asList("初二(1)班", "赵老师", "g3003", "初二(1)班语文课，欢迎加入。"),
                Arrays.asList(text(join, R.id.name), text(join, R.id.tv_admin), text(join, R.id.tv_group_id),
                        text(join, R.id.tv_introduction)));
        button.performClick();
        Backend.waitFor(() -> "已加入群聊".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful join the button stays disabled, so the same group can't be joined
        // twice.
        assertFalse(button.isEnabled());

        // back on the main screen, the class list pulled down has the class
        Screens.pull(claszs, true);
        // A pull down on the main list reloads it. The new class 3003 appears as the third row.
        Backend.waitFor(() -> Screens.rows(claszs) == 3);
        assertEquals("3003", Screens.row(claszs, 2).getString("claszId"));
    }

    @Test
    public void aFullClassRefusesTheJoinAndAMembersOnlyGroupTakesAnApplication() throws Exception {
        screens.login("stu01");
        // a member's own group offers no join; the screen left behind hears no later answer
        ActivityController<JoinClaszGroupsActivity> left = Robolectric
                .buildActivity(JoinClaszGroupsActivity.class, joinScreen("g3001")).setup();
        loaded(left.get());
        assertFalse(left.get().findViewById(R.id.btn_add_to_group).isEnabled());
        left.destroy();

        // g3004 is a full class: the join is refused and the button is re-enabled for another try.
        JoinClaszGroupsActivity full = screens.open(JoinClaszGroupsActivity.class, joinScreen("g3004"));
        View button = full.findViewById(R.id.btn_add_to_group);
        Backend.waitFor(() -> button.isEnabled());
        button.performClick();
        Backend.waitFor(() -> "班群人数已满，不能加入!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        // the chat group is left again off the main thread
        Backend.waitFor(() -> members("g3004").size() == 3);
        assertEquals("[\"tea04\",\"stu07\",\"stu08\"]", members("g3004").toString());
        // The rollback touched only g3004, so stu01 is still in g3001.
        assertTrue(members("g3001").contains(new JsonPrimitive("stu01")));

        JoinClaszGroupsActivity closed = screens.open(JoinClaszGroupsActivity.class, joinScreen("g3005"));
        View apply = closed.findViewById(R.id.btn_add_to_group);
        Backend.waitFor(() -> apply.isEnabled());
        // For a members-only group, the click files an application instead of adding a member. The
        // button is enabled again afterwards.
        apply.performClick();
        Backend.waitFor(() -> "发送请求成功，等待群主同意".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apply.isEnabled());
        assertFalse(members("g3005").contains(new JsonPrimitive("stu01")));
        // The stored application holds the group, the user and a fixed reason.
        assertEquals("{\"groupId\":\"g3005\",\"user\":\"stu01\",\"reason\":\"申请加入\"}",
                backend.server.data().array("chatapplications").get(0).toString());

        JoinClaszGroupsActivity none = screens.open(JoinClaszGroupsActivity.class, joinScreen("g9999"));
        loaded(none);
        // The toast joins a fixed prefix with the server's error text, and the button stays
        // disabled.
        assertEquals("获取群聊信息失败:group not found", ShadowToast.getTextOfLatestToast());
        assertFalse(none.findViewById(R.id.btn_add_to_group).isEnabled());
    }

    @Test
    public void theGroupDetailsShowItsMembersAndLeavingItRemovesTheClass() throws Exception {
        MainActivity main = screens.open(MainActivity.class, screens.login("stu01"));
        PullToRefreshListView claszs = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        Backend.waitFor(() -> Screens.rows(claszs) == 2);
        // Row 1 is class 3002, whose chat group g3002 is the one left below.
        Screens.tap(claszs, 1);
        LessonsActivity lessons = screens.open(LessonsActivity.class, shadowOf(main).getNextStartedActivity());
        tapText(lessons, "群详情");
        GroupDetailsActivity details = screens.open(GroupDetailsActivity.class,
                shadowOf(lessons).getNextStartedActivity());
        ListView list = (ListView) details.findViewById(R.id.members);
        Backend.waitFor(() -> list.getCount() == 3);
        assertEquals("初一(2)班", text(details, R.id.name));
        assertEquals(Arrays.asList("初一(2)班", "tea02", "stu01", "stu05"),
                Screens.texts(details.getWindow().getDecorView()).subList(1, 5));
        tapText(details, "退出班群");
        // After a successful leave the details screen finishes itself.
        Backend.waitFor(() -> details.isFinishing());
        assertEquals("退群成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(members("g3002").contains(new JsonPrimitive("stu01")));

        // back on the main screen, the class list pulled down no longer has the class
        Screens.pull(claszs, true);
        // After refreshing, only class 3001 remains.
        Backend.waitFor(() -> Screens.rows(claszs) == 1);
        assertEquals("3001", Screens.row(claszs, 0).getString("claszId"));
    }

    @Test
    public void leavingAGroupTheStudentIsNotInIsRefused() throws Exception {
        screens.login("stu01");
        // stu01 is not a member of g3003, so the leave must fail.
        GroupDetailsActivity details = screens.open(GroupDetailsActivity.class,
                new Intent(MyApplication.getInstance(), GroupDetailsActivity.class).putExtra("groupId", "g3003"));
        View button = details.findViewById(R.id.btn_exit_group);
        button.performClick();
        // The button is disabled at once on click, before any answer, to block a second request.
        assertFalse(button.isEnabled());
        Backend.waitFor(() -> "退群失败,请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the button is enabled again, the screen stays open and the stored
        // members are unchanged.
        assertTrue(button.isEnabled());
        assertFalse(details.isFinishing());
        assertEquals("[\"tea03\",\"stu06\"]", members("g3003").toString());
    }

    @Test
    public void aGroupsClassIsFoundByItsChatGroupId() throws Exception {
        // The listener is created before the job is queued, so the answer can't arrive unseen.
        Backend.Events<EvtGetJoinGroupClaszData> events = new Backend.Events<EvtGetJoinGroupClaszData>(
                EvtGetJoinGroupClaszData.class);
        MyApplication.getInstance().getJobManager().addJobInBackground(new JoinGroupGetClaszDataJob("g3002"));
        EvtGetJoinGroupClaszData found = events.next();
        // A result code of "0" means the class was found; data carries the class's id and name.
        assertEquals("0", found.getResult_code());
        assertEquals("3002", found.getData().getString("claszId"));
        assertEquals("初一(2)班", found.getData().getString("claszname"));

        MyApplication.getInstance().getJobManager().addJobInBackground(new JoinGroupGetClaszDataJob("g9999"));
        EvtGetJoinGroupClaszData wrong = events.next();
        // An unknown group answers code "1" with an error text and no data.
        assertEquals("1", wrong.getResult_code());
        assertEquals("班群不存在!", wrong.getResult_error());
        assertNull(wrong.getData());
        events.close();
    }
}
