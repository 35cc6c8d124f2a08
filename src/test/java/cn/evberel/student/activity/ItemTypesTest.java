/*
 * Exercises every item type in the pager of AfterItemActivity. On lesson 5001 the test types
 * answers, picks confidence, single, multiple and per-child choices, and opens blanks by tapping
 * the text. It then checks each item's generated answer and state and posts the answer card,
 * reading the sheet back from the backend's data. Lesson 5002 is a submitted sheet, checked to be
 * read-only with its right answers and audit, and an audit edit is posted. page() moves the pager,
 * idles the main looper and takes the fragment's view; answers() and check() then reach option
 * views by child index.
 */
package cn.evberel.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.student.Backend;
import cn.evberel.student.R;
import cn.evberel.student.Screens;

import com.google.gson.JsonObject;

import org.junit.Before;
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

import java.time.Duration;

/** J13: each item type of the after-class pager, shown and answered as its fragment allows. */
@RunWith(RobolectricTestRunner.class)
public class ItemTypesTest {
    @Rule
    public Backend backend = new Backend();

    @Rule
    public Screens screens = new Screens();

    @Before
    public void logIn() throws Exception {
        screens.signIn("stu01");
    }

    /**
     * Opens at the given item for user 1001 and returns only once mAdapter is set, since pages
     * cannot be instantiated before that.
     */
    private AfterItemActivity open(String lessonId, int position) throws Exception {
        Intent it = new Intent().putExtra("lessonId", lessonId).putExtra("uId", "1001").putExtra("position", position);
        final AfterItemActivity activity = screens.open(AfterItemActivity.class, it);
        Backend.waitFor(() -> activity.mAdapter != null);
        return activity;
    }

    /** The page's view, after the pager has moved to it. */
    static View page(AfterItemActivity activity, int position) {
        activity.mPager.setCurrentItem(position);
        // Runs what setCurrentItem queued on the main looper before the fragment's view is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment f = (Fragment) activity.mAdapter.instantiateItem(activity.mPager, position);
        return f.getView();
    }

    /**
     * Child 0 of this container is the title row, so answer views start at child 1; type 10 has
     * only the title.
     */
    static ViewGroup answers(View page) {
        return (ViewGroup) page.findViewById(R.id.item_container_answer);
    }

    /**
     * performClick, not setChecked, so the button's click listener records the choice.
     */
    static void check(ViewGroup options, int index) {
        ((CompoundButton) options.getChildAt(index)).performClick();
    }

    @Test
    public void everyTypeIsShownAndAnswered() throws Exception {
        AfterItemActivity activity = open("5001", 0);
        // Nine items, shown as 1/9 on the first page.
        assertEquals(9, activity.list.size());
        assertEquals("1/9", activity.tv_position.getText().toString());

        // 00: the student types the answer
        View page = page(activity, 0);
        assertEquals("问答", ((TextView) page.findViewById(R.id.item_title)).getText().toString());
        ((EditText) ((ViewGroup) answers(page).getChildAt(1)).getChildAt(0)).setText("我叫李明。");
        // 0x: one typed answer per child
        page = page(activity, 1);
        // Child 1 is the first child question, and its answer field is the first view inside that
        // child's second view.
        ViewGroup child = (ViewGroup) answers(page).getChildAt(1);
        ((EditText) ((ViewGroup) child.getChildAt(1)).getChildAt(0)).setText("七点。");
        // 10: only the title and the confidence choice
        page = page(activity, 2);
        assertEquals(1, answers(page).getChildCount());
        // The blurry button sets the confidence read further down.
        page.findViewById(R.id.item_makesure_blurry).performClick();
        // 11 and 13: one choice; 12: several; an open sheet shows no right answer
        page = page(activity, 3);
        // On an open sheet the right-answer area stays GONE.
        assertEquals(View.GONE, page.findViewById(R.id.item_container_rightanswer).getVisibility());
        check((ViewGroup) answers(page).getChildAt(1), 0);
        ViewGroup multi = (ViewGroup) answers(page(activity, 4)).getChildAt(1);
        // Picking options 0 and 2 gives ["A","C"].
        check(multi, 0);
        check(multi, 2);
        check((ViewGroup) answers(page(activity, 5)).getChildAt(1), 1);
        // 1x: a choice for each child
        page = page(activity, 6);
        // Picks option 1 (B) for each of the two children.
        check((ViewGroup) ((ViewGroup) answers(page).getChildAt(1)).getChildAt(1), 1);
        check((ViewGroup) ((ViewGroup) answers(page).getChildAt(2)).getChildAt(1), 1);
        // 1x0: a tap on the second blank opens its choices below the text
        page = page(activity, 7);
        TextView body = (TextView) page.findViewById(R.id.item_body);
        // Each blank is a ClickableSpan; the test calls onClick on the second one directly.
        ClickableSpan[] blanks = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        assertEquals(2, blanks.length);
        blanks[1].onClick(body);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_container_bottom).getVisibility());
        assertEquals("第2题:", ((TextView) page.findViewById(R.id.item_index)).getText().toString());
        LinearLayout choices = (LinearLayout) page.findViewById(R.id.item1x0);
        // Only the tapped blank's choices show; the first blank's stay GONE.
        assertEquals(View.GONE, choices.getChildAt(0).getVisibility());
        check((ViewGroup) choices.getChildAt(1), 1);

        // Type 10 gives "" because it has only a confidence, the untouched 0x child gives {}, and
        // the unanswered first blank of 1x0 gives [""].
        String[] expected = { "{\"text\":\"我叫李明。\"}", "[{\"text\":\"七点。\"},{}]", "", "[\"A\"]", "[\"A\",\"C\"]",
                "[\"B\"]", "[[\"B\"],[\"B\"]]", "[[\"\"],[\"B\"]]" };
        // Here 2 goes with fully answered items, 1 with the two partly answered ones (0x and 1x0),
        // and 0 with type 10.
        int[] states = { 2, 1, 0, 2, 2, 2, 2, 1 };
        for (int i = 0; i < expected.length; i++) {
            ItemBase item = activity.list.get(i);
            item.genUseranswer();
            assertTrue(item.getTypeId(), item.isAnswerchanged());
            assertEquals(item.getTypeId(), expected[i], item.getUseranswer());
            assertEquals(item.getTypeId(), states[i], item.getAnswerstate());
        }
        // The confidence of 1 comes from the blurry tap on item 10.
        assertEquals("1", activity.list.get(2).getConfidence());

        // the answer card posts every changed answer and the sheet's totals
        activity.findViewById(R.id.answer_card).performClick();
        // Submit sits inside the card's popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(() -> "答题卡提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sheet = backend.server.data().find("scores", "id", String.valueOf(activity.score.getId()));
        assertEquals("5001", sheet.get("lessonId").getAsString());
        assertEquals(1, sheet.get("status").getAsInt());
        // Eight of nine answers are posted; the dialogue's unchanged answer is left out.
        assertEquals(8, sheet.getAsJsonArray("answers").size());
        // questions: 00 1, 0x 2, 10 0, 11 1, 12 1, 13 1, 1x 2, 1x0 2, 04 1; answered: all but a 0x and a 1x0 child
        // and the dialogue (04), whose answer, unchanged, is not posted
        assertEquals(11, sheet.get("total1").getAsInt());
        // 11 questions less the 0x child, the 1x0 child and the dialogue left unanswered gives 8.
        assertEquals(8, sheet.get("total2").getAsInt());
        // the means of the choice items (10 has none, 11 and 12 right, 13 wrong, 1x and 1x0 half right)
        // and of the open answers, which have no score here
        assertEquals(0.5, sheet.get("correct1").getAsDouble(), 1e-6);
        assertEquals(0, sheet.get("correct2").getAsDouble(), 0);
    }

    @Test
    public void aSubmittedSheetIsReadOnlyWithTheRightAnswersAndTheAudit() throws Exception {
        AfterItemActivity activity = open("5002", 0);

        // 11: the chosen B is marked wrong, nothing can be chosen, the right answer shows
        View page = page(activity, 0);
        ViewGroup options = (ViewGroup) answers(page).getChildAt(1);
        CompoundButton b = (CompoundButton) options.getChildAt(1);
        assertTrue(b.isChecked());
        // Neither B nor A can be clicked on a submitted sheet.
        assertFalse(b.isClickable() || options.getChildAt(0).isClickable());
        assertEquals(cn.evberel.commlib.R.drawable.exercise_radio_b_error, shadowOf(b.getButtonDrawable()).getCreatedFromResId());
        ViewGroup right = (ViewGroup) page.findViewById(R.id.item_container_rightanswer);
        assertEquals(View.VISIBLE, right.getVisibility());
        // The right answer is shown in brackets.
        assertEquals("[A]", ((TextView) right.getChildAt(1)).getText().toString());
        assertFalse(page.findViewById(R.id.item_makesure_sure).isClickable());

        // 00: the answer and the teacher's audit are shown as text, not for editing
        page = page(activity, 2);
        ViewGroup answer = (ViewGroup) answers(page).getChildAt(1);
        // Submitted answers are plain TextViews rather than EditTexts.
        assertFalse(answer.getChildAt(0) instanceof EditText);
        assertEquals("熊猫", ((TextView) answer.getChildAt(0)).getText().toString());
        ViewGroup audit = (ViewGroup) page.findViewById(R.id.item_container_audit);
        assertEquals(View.VISIBLE, audit.getVisibility());
        assertEquals("写得很好。", ((TextView) ((ViewGroup) audit.getChildAt(1)).getChildAt(0)).getText().toString());

        activity.findViewById(R.id.answer_card).performClick();
        // The submit button is disabled for a sheet that was already submitted.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_submit).isEnabled());

        // a changed audit goes to the server with the auditor
        Item00 item = (Item00) activity.list.get(2);
        item.setP_text("很有想法。");
        // The server record is compared through Backend.waitFor rather than right after this call.
        item.onAuditChanged();
        JsonObject sheet = backend.server.data().find("scores", "id", "7001");
        // The audit is stored as the JSON of the text.
        Backend.waitFor(() -> "{\"text\":\"很有想法。\"}".equals(audit(sheet, "6013").get("audit").getAsString()));
        assertEquals("李明", audit(sheet, "6013").get("auditor").getAsString());
        // The auditor name and id belong to the signed-in user 1001.
        assertEquals("1001", audit(sheet, "6013").get("auditId").getAsString());
    }

    /**
     * Searches the answers by itemId and returns null when none matches; the callers then fail on
     * get.
     */
    private static JsonObject audit(JsonObject sheet, String itemId) {
        for (com.google.gson.JsonElement e : sheet.getAsJsonArray("answers")) {
            if (e.getAsJsonObject().get("itemId").getAsString().equals(itemId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void pagesAreRebuiltInTheirModeWhenTheScreenIsRecreated() throws Exception {
        Intent it = new Intent().putExtra("lessonId", "5001").putExtra("uId", "1001").putExtra("position", 6);
        // Built directly so the test can recreate it.
        ActivityController<AfterItemActivity> screen = Robolectric.buildActivity(AfterItemActivity.class, it).setup();
        Backend.waitFor(() -> screen.get().mAdapter != null);
        // the pager holds the pages of 13, 1x and 1x0
        page(screen.get(), 6);
        // recreate replaces the activity, so screen.get() is read again for the new instance.
        screen.recreate();
        AfterItemActivity activity = screen.get();
        Backend.waitFor(() -> activity.mAdapter != null);
        // Item 13 at position 5 is still clickable, so it was rebuilt for answering, not
        // read-only.
        assertTrue(((ViewGroup) answers(page(activity, 5)).getChildAt(1)).getChildAt(0).isClickable());
        screen.pause().stop().destroy();
    }

    @Test
    public void aVoiceShowsItsProgressAgainAfterItsPlayerIsReset() throws Exception {
        String url = "http://www.study-portal.example/files/a.amr";
        // Gives the shadow a 60000 ms media for this URL with no preparation delay, so the player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SndPlayer player = new SndPlayer(RuntimeEnvironment.getApplication(), url, "播放录音");
        View play = player.getMdiaPlayerView().findViewById(R.id.item_sndplay_bn);
        TextView now = (TextView) player.getMdiaPlayerView().findViewById(R.id.item_sndplay_nowtime);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The real sleep lets work running off the main looper post a progress update, which then
        // stays queued.
        Thread.sleep(1100);
        // the timer's progress is still queued when the player is reset
        player.setUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 0:3 after three more seconds shows progress is reported again after the reset.
        Backend.waitFor(() -> "0:3".equals(now.getText().toString()));
        // Stops the player once the check is done.
        player.onDestroy();
    }
}
