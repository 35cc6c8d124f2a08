package cn.evberel.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.Backend;
import cn.evberel.student.Gestures;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.Screens;
import cn.evberel.student.event.EvtGetLessonItemData;
import cn.evberel.student.event.EvtGetLessonItemsData;
import cn.evberel.student.event.EvtPostLessonAnswersData;
import cn.evberel.student.event.EvtRcvPostEmChat;
import cn.evberel.student.job.LessonAnswerCardPostJob;
import cn.evberel.student.job.LessonItemDataJob;
import cn.evberel.student.job.LessonItemsDataJob;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * J11: a lesson's in-class items listed, one answered and submitted to the class's chat group and the server;
 * J12: what the chat server pushes to the class's group, up to the main screen's badges; J19: the in-class items job.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonItemsTest {
    @Rule
    public Backend backend = new Backend();

    @Rule
    public Screens screens = new Screens();

    /**
     * Runs before every test, and is called again where a test has signed out of the chat server
     * and needs to be signed back in.
     */
    @Before
    public void logIn() throws Exception {
        screens.signIn("stu01");
    }

    @Test
    public void inClassItemsAreListedAndOneIsSubmittedToTheGroupAndTheServer() throws Exception {
        LessonActivity lesson = lesson();
        ListView list = list(lesson);
        // three items between the pull header and footer rows, the newest first
        assertEquals(5, list.getAdapter().getCount());
        // Position 0 is the pull header, so the three items sit at positions 1 to 3 and the footer
        // at 4. That makes 5 rows.
        assertEquals("判断题", text(list, 1, R.id.typename));
        assertEquals("单选题", text(list, 3, R.id.typename));
        assertEquals("“苹果”的英文是？", text(list, 3, R.id.content));
        assertEquals("完成人数：0/3", text(list, 3, R.id.count));
        assertEquals("正确率：0%", text(list, 3, R.id.stucorrect));

        // Position 3 is the oldest of the three items. The same number is passed as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Intent it = shadowOf(lesson).getNextStartedActivity();
        assertEquals(LessonItemActivity.class.getName(), it.getComponent().getClassName());
        LessonItemActivity items = screens.open(LessonItemActivity.class, it);
        // List position 3 is the third item of three. On the item screen it is pager index 2,
        // which is why the page is fetched with 2.
        assertEquals("3/3", items.tv_position.getText().toString());
        View submit = items.findViewById(R.id.btn_submit);
        assertTrue(submit.isEnabled());
        // Checks the first option, which is what reaches the group as useranswer ["A"].
        ItemTypesTest.check((ViewGroup) ItemTypesTest.answers(page(items, 2)).getChildAt(1), 0);

        // A result code of "0" is a successful chat send. After it, submit locks and the item
        // counts as submitted.
        assertEquals("0", submit(items).getResult_code());
        assertFalse(submit.isEnabled());
        assertTrue(items.list.get(2).isSubmitstate());
        Backend.waitFor(() -> "答题卡提交成功!".equals(ShadowToast.getTextOfLatestToast()));

        // the group got the kt11 command with the answer; the server stored the answer and the sheet's totals
        JsonObject message = backend.server.data().array("chatmessages").get(0).getAsJsonObject();
        assertEquals("g3001", message.get("groupId").getAsString());
        assertEquals("stu01", message.get("user").getAsString());
        assertEquals("kt11", message.get("action").getAsString());
        JSONObject data = new JSONObject(message.get("attributes").getAsString()).getJSONObject("data");
        assertEquals("6121", data.getString("itemId"));
        assertEquals("5001", data.getString("lessonId"));
        assertEquals("[\"A\"]", data.getString("useranswer"));
        // The server's sheet is found by the id of the score the item screen holds.
        JsonObject sheet = backend.server.data().find("scores", "id", String.valueOf(items.score.getId()));
        JsonObject answer = sheet.getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals("6121", answer.get("itemId").getAsString());
        assertEquals(1, answer.get("correct").getAsInt());
        assertEquals(1, sheet.get("total2").getAsInt());
        assertEquals(1, sheet.get("correct1").getAsDouble(), 0);

        // back on the list the item counts as finished by one more student, with the list reloaded too
        items.findViewById(R.id.btn_cancel).performClick();
        assertTrue(items.isFinishing());
        // The rate updates on return, before any reload. The finished count changes only after the
        // pull below reloads the list.
        assertEquals("正确率：100%", text(list, 3, R.id.stucorrect));
        Gestures.pull(lesson.findViewById(R.id.pull_refresh_list), true);
        Backend.waitFor(() -> "完成人数：1/3".equals(text(list, 3, R.id.count)));
        assertTrue(((ItemBase) list.getAdapter().getItem(3)).isSubmitstate());
    }

    @Test
    public void theItemScreensClockStopsWhenItCloses() throws Exception {
        LessonActivity lesson = lesson();
        ListView list = list(lesson);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The item screen is set up and destroyed at once, without ever being shown.
        Robolectric.buildActivity(LessonItemActivity.class, shadowOf(lesson).getNextStartedActivity()).setup().destroy();
        // After 3 seconds of main-looper time, nothing may still be queued. A clock that kept
        // ticking would leave a next task time other than zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aFailedSendLeavesTheItemOpen() throws Exception {
        // Row 1 is the newest item, which is pager index 0 on the item screen.
        LessonItemActivity items = items(lesson(), 1);
        ItemTypesTest.check((ViewGroup) ItemTypesTest.answers(page(items, 0)).getChildAt(1), 0);

        // not signed in to the chat server
        EMChatManager.getInstance().logout(null);
        // A result code of "1" is a failed send. Submit stays enabled and the item stays
        // unsubmitted, so the student can retry.
        assertEquals("1", submit(items).getResult_code());
        assertTrue(items.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(items.list.get(0).isSubmitstate());

        // signed in, but no longer a member of the class's group
        logIn();
        // The server's data is edited under its own lock, the same way LessonTest edits it.
        synchronized (backend.server.data()) {
            backend.server.data().find("chatgroups", "id", "g3001").getAsJsonArray("members").remove(new JsonPrimitive("stu01"));
        }
        assertEquals("1", submit(items).getResult_code());
        assertTrue(items.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(items.list.get(0).isSubmitstate());
        // Neither failed send left a message in the group.
        assertEquals(0, backend.server.data().array("chatmessages").size());
    }

    @Test
    public void pushesAddAnItemForThisStudentAndUpdateAClassmatesProgress() throws Exception {
        // with no screen open, a teacher's kt10 shows a notification and keeps the item's parameters
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // uId 1001 is this student, so this group addresses them. Because groups is given,
        // objectusers is 1.
        kt10(item("6121", "5001", "[{\"groupId\":\"2\",\"uIds\":[\"1001\"]}]"));
        // With no screen open, the push raises exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        // The item's parameters are kept by item id. The stored JSON carries the limitsecond of 60
        // that item() sets.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("item21params", Context.MODE_PRIVATE)
                .getString("6121", "").contains("\"limitsecond\":60"));

        // the lesson's list applies them to the item
        ListView list = list(lesson());
        ItemBase seeded = (ItemBase) list.getAdapter().getItem(3);
        assertEquals("6121", seeded.getId());
        // The list's own copy of 6121 takes limitsecond and objectusers from the stored
        // parameters.
        assertEquals(60, seeded.getLimitsecond());
        assertEquals(1, seeded.getObjectusers());

        // a new item for this student joins the open list at the top
        kt10(item("6124", "5001", "[{\"groupId\":\"2\",\"uIds\":[\"1003\",\"1001\"]}]"));
        // Header, four items and footer make 6 rows. The new item is placed at position 1.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("6124", ((ItemBase) list.getAdapter().getItem(1)).getId());
        assertEquals("“Hi”的意思是？", text(list, 1, R.id.content));
        // The count is still one: with the list open, the push adds no notification.
        assertEquals(1, shadowOf(notifications).size());

        // a classmate's answer counts on the item's progress
        JSONObject answer = new JSONObject().put("itemId", "6121").put("scoreId", "7009").put("correct", "1")
                .put("endtime", "2016-09-01 10:05:00").put("useranswer", "[\"A\"]").put("lessonId", "5001");
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("data", answer);
        // A kt11 from a classmate, stu03, carrying the answer object under "data".
        EMChatManager.getInstance().deliverFromServer("stu03", "g3001", "kt11", attributes);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("有同学提交答案！", ShadowToast.getTextOfLatestToast());
        // 6121 has moved from position 3 to 4 because 6124 was inserted above it. The count shows
        // one of three finished.
        assertEquals("完成人数：1/3", text(list, 4, R.id.count));
        // The one finished answer is correct, so the rate is 1 of 1, or 100%.
        assertEquals("正确率：100%", text(list, 4, R.id.stucorrect));
    }

    @Test
    public void aPushedItemJoinsTheListOnlyWhenItAddressesThisStudent() throws Exception {
        ListView list = list(lesson());
        // the whole class
        kt10(item("6125", "5001", null));
        // one of the groups has this student
        kt10(item("6126", "5001", "[{\"groupId\":\"1\",\"uIds\":[\"1003\"]},{\"groupId\":\"2\",\"uIds\":[\"1001\"]}]"));
        // other students only; another lesson
        kt10(item("6127", "5001", "[{\"groupId\":\"1\",\"uIds\":[\"1003\",\"1004\"]}]"));
        kt10(item("6128", "5002", null));
        // Header, three seeded items, 6125, 6126 and footer make 7 rows. 6127 (other students
        // only) and 6128 (another lesson) were dropped.
        assertEquals(7, list.getAdapter().getCount());
        ItemBase group = (ItemBase) list.getAdapter().getItem(1);
        assertEquals("6126", group.getId());
        // The group id comes from the group that names this student, "2", not from the first group
        // listed.
        assertEquals(2, group.getGroupId());
        assertEquals("6125", ((ItemBase) list.getAdapter().getItem(2)).getId());
    }

    @Test
    public void aPushedItemWhoseContentsHoldAnEmptyEntryIsListed() throws Exception {
        ListView list = list(lesson());
        JSONObject item = new JSONObject(item("6125", "5001", null));
        // The row must skip the empty {} entry without failing and show the text of the next
        // entry.
        item.getJSONObject("content").put("content", "").put("contents", new JSONArray("[{},{\"text\":\"Hi?\"}]"));
        kt10(item.toString());
        assertEquals("Hi?", text(list, 1, R.id.content));
    }

    @Test
    public void markersLightTheMainScreensTabsUntilTheLessonIsOpened() throws Exception {
        MainActivity main = screens.open(MainActivity.class, null);
        View lessonLabel = main.findViewById(R.id.unread_lesson_number);
        View workLabel = main.findViewById(R.id.unread_work_number);
        main.findViewById(R.id.btn_works).performClick();
        PullToRefreshListView works = (PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.fragment_container))
                .getChildAt(2).findViewById(R.id.pull_refresh_list);
        // The works list must be loaded before the markers arrive, so that its rows can show them.
        Backend.waitFor(() -> Screens.rows(works) == 16);
        assertEquals(View.INVISIBLE, workLabel.getVisibility());

        // the teacher marks lesson 5001's preview and homework, and sends an in-class item
        marker("yx00");
        // A preview marker lights the works tab only. The lessons tab stays dark.
        assertEquals(View.VISIBLE, workLabel.getVisibility());
        assertEquals(View.INVISIBLE, lessonLabel.getVisibility());
        marker("zy00");
        // Both markers are for lesson 5001, and they light works rows 0 and 1.
        Backend.waitFor(() -> unread(works, 0) && unread(works, 1));
        kt10(item("6124", "5001", null));
        assertEquals(View.VISIBLE, lessonLabel.getVisibility());
        // The main screen is open, so the in-class item raises no notification.
        assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // opening the lesson from the works list clears its marker; the tab's stays while the homework's does
        Screens.tap(works, 0);
        // Row 0, the preview, opens the lesson on tab 0. Its marker clears, but the tab label
        // stays lit while row 1 is still marked.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("tabIndex", -1));
        assertFalse(unread(works, 0));
        assertEquals(View.VISIBLE, workLabel.getVisibility());
        Screens.tap(works, 1);
        // Row 1, the homework, opens the lesson on tab 2. That clears the last works marker. The
        // lessons tab label stays lit, because opening from works does not clear it.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("tabIndex", -1));
        assertEquals(View.INVISIBLE, workLabel.getVisibility());
        assertEquals(View.VISIBLE, lessonLabel.getVisibility());
    }

    @Test
    public void anItemPushedWhileSignedOutArrivesAtTheNextSignIn() throws Exception {
        EMChatManager.getInstance().logout(null);
        kt10(item("6124", "5001", null));
        logIn();
        // no screen is open: the notifier tells of it, and the main screen shows its marker
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The push held back while signed out is delivered some time after signing in, hence the
        // wait.
        Backend.waitFor(() -> shadowOf(notifications).size() == 1);
        MainActivity main = screens.open(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_lesson_number).getVisibility());
    }

    @Test
    public void theInClassItemsJobAnswersTheSheetOrTheRefusal() throws Exception {
        Backend.Events<EvtGetLessonItemData> events = new Backend.Events<EvtGetLessonItemData>(EvtGetLessonItemData.class);
        MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemDataJob("5001", "1001"));
        EvtGetLessonItemData data = events.next();
        assertEquals("0", data.getResult_code());
        // Three items come back, with the newest, 6123, first.
        assertEquals(3, data.getList().size());
        assertEquals("6123", data.getList().get(0).getId());
        assertEquals("5001", data.getScore().getLessonId());
        assertEquals("21", data.getScore().getCatdirId());

        // A null lessonId is refused. The same Events object reads both replies in order.
        MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemDataJob(null, "1001"));
        EvtGetLessonItemData refused = events.next();
        assertEquals("1", refused.getResult_code());
        assertEquals("参数错误!", refused.getResult_error());
        events.close();
    }

    @Test
    public void repliesWithoutTheOptionalScoreOrItemsKeepTheRest() throws Exception {
        Backend.Events<EvtGetLessonItemData> items = new Backend.Events<EvtGetLessonItemData>(EvtGetLessonItemData.class);
        // The reply carries items but no score.
        backend.reply("{\"RESULT_CODE\":\"0\",\"DATA\":{\"items\":[" + item("6124", "5001", null) + "]}}");
        MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemDataJob("5001", "1001"));
        EvtGetLessonItemData data = items.next();
        assertEquals("0", data.getResult_code());
        assertEquals("6124", data.getList().get(0).getId());
        // A missing score still yields a score object, with status 0.
        assertEquals(0, data.getScore().getStatus());
        items.close();

        Backend.Events<EvtGetLessonItemsData> list = new Backend.Events<EvtGetLessonItemsData>(EvtGetLessonItemsData.class);
        // DATA holds neither items nor score. The result is an empty list and a lessonId of ""
        // rather than null.
        backend.reply("{\"RESULT_CODE\":\"0\",\"DATA\":{}}");
        MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemsDataJob("1001", "5001", "21", null, null));
        EvtGetLessonItemsData page = list.next();
        assertEquals("0", page.getResult_code());
        assertEquals(0, page.getList().size());
        assertEquals("", page.getScore().getLessonId());
        list.close();
    }

    @Test
    public void aCardTheServerRefusesOrDoesNotAnswerReadablyIsAFailure() throws Exception {
        Backend.Events<EvtPostLessonAnswersData> events = new Backend.Events<EvtPostLessonAnswersData>(EvtPostLessonAnswersData.class);
        // The server refuses a card for scoreId 9999.
        MyApplication.getInstance().getJobManager().addJobInBackground(new LessonAnswerCardPostJob("{\"scoreId\":9999}", "[]", "g3001", "5001"));
        EvtPostLessonAnswersData refused = events.next();
        assertEquals("1", refused.getResult_code());
        assertEquals("答题卡提交失败!", refused.getResult_error());
        // A body that is not JSON also ends as result code "1".
        backend.reply("<html>");
        MyApplication.getInstance().getJobManager().addJobInBackground(new LessonAnswerCardPostJob("{\"scoreId\":9999}", "[]", "g3001", "5001"));
        assertEquals("1", events.next().getResult_code());
        events.close();
    }

    /** Lesson 5001 opened from the main screen's lessons, on its in-class tab. */
    private LessonActivity lesson() throws Exception {
        MainActivity main = screens.open(MainActivity.class, null);
        // Row 0 of the lessons is lesson 5001. The main screen opens it on tab 1, the in-class
        // tab.
        main.findViewById(R.id.btn_lessons).performClick();
        PullToRefreshListView lessons = (PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.fragment_container))
                .getChildAt(1).findViewById(R.id.pull_refresh_list);
        Backend.waitFor(() -> Screens.rows(lessons) > 0);
        Screens.tap(lessons, 0);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(1, it.getIntExtra("tabIndex", -1));
        return screens.open(LessonActivity.class, it);
    }

    /** The in-class list of the lesson, once loaded. */
    private static ListView list(LessonActivity lesson) throws Exception {
        final ListView list = ((PullToRefreshListView) lesson.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // A non-null adapter marks the first load as done.
        Backend.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The item screen opened from the list's row. */
    private LessonItemActivity items(LessonActivity lesson, int row) throws Exception {
        ListView list = list(lesson);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return screens.open(LessonItemActivity.class, shadowOf(lesson).getNextStartedActivity());
    }

    private static View page(LessonItemActivity items, int position) {
        // Idling lets the pager create the page at this position, so the fragment's view exists.
        items.mPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) items.mAdapter.instantiateItem(items.mPager, position)).getView();
    }

    /** Taps submit; the chat send's result. */
    private static EvtRcvPostEmChat submit(LessonItemActivity items) throws Exception {
        // The listener is registered before the tap, so the send's result cannot be missed.
        Backend.Events<EvtRcvPostEmChat> sent = new Backend.Events<EvtRcvPostEmChat>(EvtRcvPostEmChat.class);
        items.findViewById(R.id.btn_submit).performClick();
        EvtRcvPostEmChat result = sent.next();
        sent.close();
        // Lets the screen's reaction to the result run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** A single-choice in-class item; for the whole class when groups is null. */
    private static String item(String id, String lessonId, String groups) throws Exception {
        // The row shows this content without the <p> tags, as “Hi”的意思是？.
        JSONObject content = new JSONObject().put("content", "<p>“Hi”的意思是？</p>")
                .put("selection", new JSONArray().put("A. 你好").put("B. 再见")).put("answer", new JSONArray().put("A"));
        return new JSONObject().put("id", id).put("typeId", "11").put("stype", "单选").put("lessonId", lessonId)
                .put("catdirId", "21").put("createtime", "2016-09-01 10:30:00").put("content", content)
                .put("objectusers", groups == null ? 0 : 1).put("groups", new JSONArray(groups == null ? "[]" : groups))
                .put("limitsecond", 60).toString();
    }

    /** The teacher's kt10 message with the item, pushed to the class's group. */
    private static void kt10(String item) {
        push("kt10", "data", item);
    }

    /** The teacher's marker (yx00 preview, zy00 homework) of lesson 5001, pushed to the class's group. */
    private static void marker(String action) {
        push(action, "lessonId", "5001");
    }

    private static void push(String action, String key, String value) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("action", action);
        attributes.put(key, value);
        EMChatManager.getInstance().deliverFromServer("tea01", "g3001", null, attributes);
        // Runs the pushed message's handlers on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean unread(PullToRefreshListView list, int row) {
        return Screens.show(list, row).findViewById(R.id.unread_number).getVisibility() == View.VISIBLE;
    }

    private static String text(ListView list, int position, int id) {
        // With no view to reuse, each call builds a new row from the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
