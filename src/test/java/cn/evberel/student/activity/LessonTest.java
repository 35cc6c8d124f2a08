/*
 * Tests for LessonActivity as student stu01. The first test opens a lesson with a lessonId 5001
 * JSON extra and checks which tab is selected and which tab views exist. The second drives the
 * after-class tab from its list into AfterItemActivity, the answer card popup and submission. It
 * then reloads the list and reopens the sheet read-only. The Backend rule supplies server data and
 * set replies, and Screens signs in and opens activities. The last test posts
 * AfterAnswerCardPostJob directly and reads the events it publishes.
 */
package cn.evberel.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.Backend;
import cn.evberel.student.Gestures;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.Screens;
import cn.evberel.student.event.EvtPostAfterAnswersData;
import cn.evberel.student.job.AfterAnswerCardPostJob;

import com.google.gson.JsonParser;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** J8: a lesson opened on the tab its caller asks for; J10: its after-class items listed, answered, submitted. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * Tests change the seeded data through server.data() and set a reply body with reply().
     */
    @Rule
    public Backend backend = new Backend();

    @Rule
    public Screens screens = new Screens();

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so every intent checked below carries uId 1001.
        screens.signIn("stu01");
    }

    /** The extras my lessons, my works and a class's lessons put; tabIndex null when absent. */
    private LessonActivity lesson(Integer tabIndex) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class)
                .putExtra("lesson", "{\"lessonId\":\"5001\",\"lessonname\":\"第一课\",\"chatgroupId\":\"g3001\"}");
        // With no extra at all the activity falls back to its own default tab, which the first
        // test expects to be 0.
        if (tabIndex != null) {
            it.putExtra("tabIndex", tabIndex);
        }
        return screens.open(LessonActivity.class, it);
    }

    /**
     * Gives the index, in preview, lesson, after, docs order, of the selected tab, or -1 if none
     * is selected. The inner assert fails the test when a second tab is also selected. For
     * example, lesson(2) selects tab_after and gives 2.
     */
    private static int selectedTab(LessonActivity activity) {
        int selected = -1;
        int[] ids = { R.id.tab_preview, R.id.tab_lesson, R.id.tab_after, R.id.tab_docs };
        for (int i = 0; i < ids.length; i++) {
            if (activity.findViewById(ids[i]).isSelected()) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void aLessonOpensOnTheTabItsCallerAsksFor() {
        assertEquals(1, selectedTab(lesson(1)));
        LessonActivity works = lesson(2);
        assertEquals(2, selectedTab(works));
        assertEquals("第一课", ((TextView) works.findViewById(R.id.title)).getText().toString());
        assertNotNull(works.findViewById(R.id.pull_refresh_list));

        // No tabIndex extra means the first (preview) tab.
        LessonActivity clasz = lesson(null);
        assertEquals(0, selectedTab(clasz));
        ViewGroup content = (ViewGroup) clasz.findViewById(R.id.lesson_content);
        // Before any switch only the opening tab's view exists in the content group.
        assertEquals(1, content.getChildCount());
        clasz.findViewById(R.id.tab_after).performClick();
        // Running the main looper's queued work lets the tab switch finish before the selection
        // and children are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, selectedTab(clasz));
        // the preview tab is hidden, the after-class one shown
        assertEquals(2, content.getChildCount());
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        assertNotNull(content.getChildAt(1).findViewById(R.id.pull_refresh_list));
    }

    /**
     * Asks the adapter for a fresh view with no view to reuse, so the row reflects the adapter's
     * data even when the list has not laid itself out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void afterClassItemsAreListedAnsweredOnTheCardAndSubmitted() throws Exception {
        LessonActivity lesson = lesson(2);
        PullToRefreshListView pull = (PullToRefreshListView) lesson.findViewById(R.id.pull_refresh_list);
        final ListView list = pull.getRefreshableView();
        // The adapter is set only once the items have loaded, so until then it is null.
        Backend.waitFor(() -> list.getAdapter() != null);
        // nine items between the pull header and footer rows
        assertEquals(11, list.getAdapter().getCount());
        View row = row(list, 4);
        assertEquals("单选题", text(row, R.id.typename));
        assertEquals("未完成", text(row, R.id.status));
        assertEquals("下列哪个是水果？", text(row, R.id.content));

        // List position 4 is the fourth item. The intent carries the 0-based index 3, and the
        // sheet below shows it 1-based as 4/9.
        list.performItemClick(row, 4, 4);
        Intent it = shadowOf(lesson).getNextStartedActivity();
        assertEquals(AfterItemActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("5001", it.getStringExtra("lessonId"));
        assertEquals("1001", it.getStringExtra("uId"));
        assertEquals(3, it.getIntExtra("position", -1));

        // The intent is kept and reused later to reopen the same sheet after submission.
        final AfterItemActivity items = screens.open(AfterItemActivity.class, it);
        Backend.waitFor(() -> items.mAdapter != null);
        assertEquals("4/9", items.tv_position.getText().toString());
        // Answers the shown fourth item by choosing its first option through the ItemTypesTest
        // helpers.
        ItemTypesTest.check((ViewGroup) ItemTypesTest.answers(ItemTypesTest.page(items, 3)).getChildAt(1), 0);

        // the card shows which items are answered and jumps to one
        items.findViewById(R.id.answer_card).performClick();
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        ViewGroup rows = (ViewGroup) card.getContentView().findViewById(R.id.answers_card);
        // The sixth item is child 0 of the second row while the fourth is child 3 of the first, so
        // the first row holds five buttons.
        assertEquals(2, rows.getChildCount());
        View fourth = ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(3)).findViewById(R.id.button);
        View sixth = ((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).findViewById(R.id.button);
        // The answered fourth item's button is drawn from answer_card_bg2, and the
        // still-unanswered sixth item's button from answer_card_bg0.
        assertEquals(R.drawable.answer_card_bg2, shadowOf(fourth.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.answer_card_bg0, shadowOf(sixth.getBackground()).getCreatedFromResId());
        // A card button closes the card and moves the pager to its item: the sixth item is page 5,
        // shown as 6/9.
        sixth.performClick();
        assertFalse(card.isShowing());
        assertEquals(5, items.mPager.getCurrentItem());
        assertEquals("6/9", items.tv_position.getText().toString());

        // The jump closed the first card, so it is opened again to reach its submit button.
        items.findViewById(R.id.answer_card).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(() -> "答题卡提交成功!".equals(ShadowToast.getTextOfLatestToast()));

        // the list shows the stored answer; the sheet opens again submitted, read-only
        Gestures.pull(pull, true);
        Backend.waitFor(() -> "完成".equals(text(row(list, 4), R.id.status)));
        assertEquals("正确率：100%（个人）100%（全班）", text(row(list, 4), R.id.previewcorrect));
        // The fifth item was never answered, so only row 4 changes.
        assertEquals("未完成", text(row(list, 5), R.id.status));
        final AfterItemActivity again = screens.open(AfterItemActivity.class, it);
        Backend.waitFor(() -> again.mAdapter != null);
        // Score status 1 marks the sheet as submitted. The answer comes back checked and its
        // option can no longer be clicked.
        assertEquals(1, again.score.getStatus());
        CompoundButton a = (CompoundButton) ((ViewGroup) ItemTypesTest.answers(ItemTypesTest.page(again, 3)).getChildAt(1)).getChildAt(0);
        assertTrue(a.isChecked());
        assertFalse(a.isClickable());
    }

    @Test
    public void anAfterClassItemWhoseContentsHoldAnEmptyEntryIsListed() throws Exception {
        // The item is added while holding the data object's own lock, so it does not interleave
        // with other code that synchronizes on that object.
        synchronized (backend.server.data()) {
            // The new item's contents begin with an empty object. Appended after the nine seeded
            // items, it lands at list position 10.
            backend.server.data().array("items").add(JsonParser.parseString("{\"id\":\"6010\",\"typeId\":\"00\","
                    + "\"stype\":\"问答\",\"lessonId\":\"5001\",\"catdirId\":\"22\",\"content\":{\"contents\":[{},{\"text\":\"说说周末。\"}]}}"));
        }
        final ListView list = ((PullToRefreshListView) lesson(2).findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.waitFor(() -> list.getAdapter() != null);
        // The row takes its text from the second, non-empty entry.
        assertEquals("说说周末。", text(row(list, 10), R.id.content));
    }

    @Test
    public void anAfterClassSheetWithoutItsOptionalScoreOpensItsItems() throws Exception {
        // The reply holds only item 6004 and no score, so the sheet must open its items without
        // one.
        backend.reply("{\"RESULT_CODE\":\"0\",\"DATA\":{\"items\":[" + backend.server.data().find("items", "id", "6004") + "]}}");
        final AfterItemActivity items = screens.open(AfterItemActivity.class,
                new Intent().putExtra("lessonId", "5001").putExtra("uId", "1001"));
        Backend.waitFor(() -> items.mAdapter != null);
        assertEquals("1/1", items.tv_position.getText().toString());
    }

    @Test
    public void anAfterClassCardTheServerRefusesOrDoesNotAnswerReadablyIsAFailure() throws Exception {
        // Collects published EvtPostAfterAnswersData events; next() returns the following one, and
        // close() ends the collection.
        Backend.Events<EvtPostAfterAnswersData> events = new Backend.Events<EvtPostAfterAnswersData>(EvtPostAfterAnswersData.class);
        // Posts the card job directly with score id 9999 and an empty answer list. The server
        // refuses it, and the event carries code "1" with the failure message.
        MyApplication.getInstance().getJobManager().addJobInBackground(new AfterAnswerCardPostJob("{\"scoreId\":9999}", "[]"));
        EvtPostAfterAnswersData refused = events.next();
        assertEquals("1", refused.getResult_code());
        assertEquals("答题卡提交失败!", refused.getResult_error());
        // The next reply is not JSON. The job still reports code "1" rather than anything else.
        backend.reply("<html>");
        MyApplication.getInstance().getJobManager().addJobInBackground(new AfterAnswerCardPostJob("{\"scoreId\":9999}", "[]"));
        assertEquals("1", events.next().getResult_code());
        events.close();
    }
}
