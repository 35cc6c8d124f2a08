/*
 * Drives the dialogue item, the ninth item at pager index 8, through AfterItemActivity. It covers
 * whole-dialogue playback, reading in one role with recording and scoring, evaluating a single
 * line, replaying the saved recording, and ending a run by a second tap, by a failed save or by
 * pausing the screen. Time moves only through wait(), which idles the main looper by the given
 * milliseconds. The expected durations therefore follow from 400 ms per word across lines of 3, 6,
 * 8 and 3 words. row() maps an adapter position to a child of the visible list, and the @Before
 * step signs in as stu01 before every test.
 */
package cn.evberel.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.fragment.Item04Fragment;
import cn.evberel.comm.ifly.Sound;
import cn.evberel.comm.model.Item04;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.Backend;
import cn.evberel.student.R;
import cn.evberel.student.Screens;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** J14: a dialogue of a lesson's after-class items read aloud: played, read in a role, evaluated, replayed. */
@RunWith(RobolectricTestRunner.class)
public class DialogReadingTest {
    @Rule
    public Backend backend = new Backend();

    @Rule
    public Screens screens = new Screens();

    @Before
    public void logIn() throws Exception {
        screens.signIn("stu01");
    }

    /**
     * Advances the main looper's clock by ms and runs everything that falls due in that span,
     * which is how playback and recording make progress here.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A ListView keeps child views only for visible rows, so the child index is the position minus
     * the first visible one; for example, position 2 with row 0 first visible gives child 2. A row
     * scrolled out of view yields null.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Looks up a view inside the row at an adapter position, so the null case of row() applies
     * here too.
     */
    private static int visibility(ListView list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility();
    }

    @Test
    public void aDialogueIsPlayedReadInARoleEvaluatedAndReplayed() throws Exception {
        // the lesson's after-class list: the dialogue is the ninth item
        LessonActivity lesson = screens.open(LessonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class)
                        .putExtra("lesson", "{\"lessonId\":\"5001\",\"lessonname\":\"第一课\",\"chatgroupId\":\"g3001\"}")
                        .putExtra("tabIndex", 2));
        final ListView items = ((PullToRefreshListView) lesson.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.waitFor(() -> items.getAdapter() != null);
        // With a null convertView the adapter builds a fresh row for position 9; that view is then
        // passed to performItemClick with position 9 and id 9.
        View itemRow = items.getAdapter().getView(9, null, items);
        assertEquals("对话朗读题", ((TextView) itemRow.findViewById(R.id.typename)).getText().toString());
        items.performItemClick(itemRow, 9, 9);
        final AfterItemActivity activity = screens.open(AfterItemActivity.class,
                shadowOf(lesson).getNextStartedActivity());
        Backend.waitFor(() -> activity.mAdapter != null);
        // 9/9 means the last of nine items; the pager counts from 0, so the dialogue's page is 8.
        assertEquals("9/9", activity.tv_position.getText().toString());
        View page = ItemTypesTest.page(activity, 8);
        Item04Fragment fragment = (Item04Fragment) activity.mAdapter.instantiateItem(activity.mPager, 8);
        // The answer starts unchanged and is expected to be changed only after a line has been
        // evaluated.
        assertFalse(activity.list.get(8).isAnswerchanged());

        // both actors and the four lines
        CheckBox tom = (CheckBox) page.findViewById(R.id.dialog_btn_actor0);
        // Actor 1 is Mary, the role chosen below, whose lines are rows 1 and 3.
        CheckBox mary = (CheckBox) page.findViewById(R.id.dialog_btn_actor1);
        assertEquals("Tom", tom.getText().toString());
        assertEquals("Mary", mary.getText().toString());
        ListView list = (ListView) page.findViewById(R.id.list_dialog);
        // Four rows: Tom, Mary, Tom, Mary.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Mary", ((TextView) row(list, 1).findViewById(R.id.dialog_actor)).getText().toString());
        assertEquals("Good morning, Tom. How are you?",
                ((TextView) row(list, 1).findViewById(R.id.dialog_text)).getText().toString());

        // the whole dialogue is spoken line by line (3, 6, 8 and 3 words, 0.4 s a word)
        ImageButton play = (ImageButton) page.findViewById(R.id.dialog_btn_play);
        play.performClick();
        // After 100 ms the first line is playing, its progress bar is shown and the play button
        // has its lit drawable.
        wait(100);
        assertEquals(R.drawable.adio_player_light, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.dialog_probar));
        wait(1200);
        assertEquals(1, fragment.currentPosition);
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.dialog_probar));
        assertEquals(View.GONE, visibility(list, 0, R.id.dialog_probar));
        wait(2400 + 3200 + 1200);
        assertEquals(-1, fragment.currentPosition);
        assertFalse(fragment.isGlobalPlaying);
        assertEquals(R.drawable.adio_player, shadowOf(play.getDrawable()).getCreatedFromResId());

        // in Mary's role her lines are recorded and evaluated, Tom's are spoken
        mary.performClick();
        // Checking Mary makes her rows be recorded and evaluated, while Tom's rows are still
        // spoken.
        assertTrue(mary.isChecked());
        play.performClick();
        wait(1300);
        assertEquals(1, fragment.currentPosition);
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.dialog_eval));
        wait(2400 + 3200 + 1200 + 100);
        assertFalse(fragment.isGlobalPlaying);
        List<Sound> lines = ((Item04) activity.list.get(8)).getSoundlist();
        assertEquals("4.0 分", ((TextView) row(list, 1).findViewById(R.id.dialog_result)).getText().toString());
        // 6 words × 400 × 32 = 76800 bytes is the expected size of Mary's saved recording.
        assertEquals(6 * 400 * 32, new File(lines.get(1).getRecordspath()).length());
        assertEquals(null, lines.get(2).getResult());
        // "beautiful" is read weakly (under 2 of 5): red, the rest grey
        assertEquals("Good morning Tom How are you ", lines.get(1).getErContent());
        assertEquals("It is {beautiful} ", lines.get(3).getErContent());
        Spanned text = (Spanned) ((TextView) row(list, 3).findViewById(R.id.dialog_text)).getText();
        // Offset 6 falls inside beautiful in "It is beautiful ", and offset 0 in It.
        ForegroundColorSpan[] spans = text.getSpans(6, 7, ForegroundColorSpan.class);
        assertEquals("It is beautiful ", text.toString());
        assertEquals(0xffe6454a, spans[0].getForegroundColor());
        assertEquals(0xff666666, text.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

        // one line evaluated alone: chosen, recorded, scored
        list.performItemClick(row(list, 2), 2, 2);
        wait(20);
        assertEquals(View.VISIBLE, visibility(list, 2, R.id.dialog_single_test));
        // The row's player stays INVISIBLE until this line has been recorded alone.
        assertEquals(View.INVISIBLE, visibility(list, 2, R.id.dialog_single_player));
        View eval = row(list, 2).findViewById(R.id.dialog_single_eval);
        eval.performClick();
        // The prompt toast and the lit record drawable appear as soon as recording starts.
        wait(100);
        assertEquals("请朗读此条英语!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.adio_record_light, shadowOf(eval.getBackground()).getCreatedFromResId());
        // 8 words × 400 ms = 3200 ms, after which recording ends and the drawable reverts.
        wait(8 * 400);
        assertEquals(R.drawable.adio_record, shadowOf(eval.getBackground()).getCreatedFromResId());
        assertEquals("4.0 分", ((TextView) row(list, 2).findViewById(R.id.dialog_result)).getText().toString());
        assertEquals("I am fine This is our new {classroom} ", lines.get(2).getErContent());
        // the scores are the item's answer
        Item04 item = (Item04) activity.list.get(8);
        assertTrue(item.isAnswerchanged());
        item.genUseranswer();
        assertEquals("[\"\",\"3.6\",\"3.8\",\"3.3\"]", item.getUseranswer());

        // the recording is played back as it was saved
        final int[] played = { 0 };
        // Counts bytes written to any AudioTrack; playback must write exactly the saved 8 × 400 ×
        // 32 = 102400 bytes.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played[0] += data.length;
        ShadowAudioTrack.addAudioDataListener(listener);
        View player = row(list, 2).findViewById(R.id.dialog_single_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        Backend.waitFor(() -> played[0] == 8 * 400 * 32);
        // Playback is over once the player's background is the horn drawable again.
        Backend.waitFor(() -> shadowOf(player.getBackground()).getCreatedFromResId() == R.drawable.adio_horn);
        // The listener is registered statically on ShadowAudioTrack, so it is removed here and
        // cannot count into other tests.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void aStoppedOrFailedEvaluationScoresOnlyWhatWasRead() throws Exception {
        // Opens the sheet straight at position 8, skipping the lesson list.
        Intent it = new Intent().putExtra("lessonId", "5001").putExtra("uId", "1001").putExtra("position", 8);
        final AfterItemActivity activity = screens.open(AfterItemActivity.class, it);
        Backend.waitFor(() -> activity.mAdapter != null);
        ListView list = (ListView) ItemTypesTest.page(activity, 8).findViewById(R.id.list_dialog);
        List<Sound> lines = ((Item04) activity.list.get(8)).getSoundlist();

        // a second tap stops the recording after two of the eight words: the rest count as not read
        list.performItemClick(row(list, 2), 2, 2);
        wait(20);
        View eval = row(list, 2).findViewById(R.id.dialog_single_eval);
        eval.performClick();
        wait(800);
        eval.performClick();
        wait(20);
        assertEquals("I am {fine} {This} {is} {our} {new} {classroom} ", lines.get(2).getErContent());
        assertEquals("2.0 分", ((TextView) row(list, 2).findViewById(R.id.dialog_result)).getText().toString());
        // 2 × 400 × 32 = 25600 bytes: only the audio recorded before the stop is kept.
        assertEquals(2 * 400 * 32, new File(lines.get(2).getRecordspath()).length());

        // continuous reading in Mary's role stopped during her line: no line gets a score and the run stays stopped
        View page = ItemTypesTest.page(activity, 8);
        page.findViewById(R.id.dialog_btn_actor1).performClick();
        page.findViewById(R.id.dialog_btn_play).performClick();
        wait(1200 + 1000);
        page.findViewById(R.id.dialog_btn_play).performClick();
        wait(10000);
        assertEquals(null, lines.get(0).getResult());
        assertEquals(null, lines.get(1).getResult());
        assertEquals(null, lines.get(3).getResult());
        assertFalse(new File(lines.get(3).getRecordspath()).exists());

        // the recording cannot be saved: the whole line is marked, scored 0
        assertTrue(new File(lines.get(0).getRecordspath()).mkdirs());
        list.performItemClick(row(list, 0), 0, 0);
        wait(20);
        row(list, 0).findViewById(R.id.dialog_single_eval).performClick();
        // 3 words × 400 ms plus 20 ms.
        wait(3 * 400 + 20);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("评测错误:录音保存失败"));
        // On a failed save the whole line is braced and scored 0.
        assertEquals("{Good morning, Mary.}", lines.get(0).getErContent());
        assertEquals("0.0 分", ((TextView) row(list, 0).findViewById(R.id.dialog_result)).getText().toString());
    }

    @Test
    public void continuousReadingEndsWhenTheScreenPauses() throws Exception {
        Intent it = new Intent().putExtra("lessonId", "5001").putExtra("uId", "1001").putExtra("position", 8);
        // Built directly with Robolectric so the test itself drives pause and resume.
        ActivityController<AfterItemActivity> screen = Robolectric.buildActivity(AfterItemActivity.class, it).setup();
        Backend.waitFor(() -> screen.get().mAdapter != null);
        View page = ItemTypesTest.page(screen.get(), 8);
        List<Sound> lines = ((Item04) screen.get().list.get(8)).getSoundlist();

        // in Mary's role the screen pauses during her first line: no line gets a score and the run stays stopped
        page.findViewById(R.id.dialog_btn_actor1).performClick();
        page.findViewById(R.id.dialog_btn_play).performClick();
        wait(1200 + 1000);
        screen.pause();
        wait(10000);
        screen.resume();
        assertEquals(null, lines.get(1).getResult());
        assertEquals(null, lines.get(3).getResult());
        ImageButton play = (ImageButton) page.findViewById(R.id.dialog_btn_play);
        // After resuming, the play button shows the idle drawable, so the run did not restart.
        assertEquals(R.drawable.adio_player, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The controller was built here, so the test ends its lifecycle here.
        screen.pause().stop().destroy();
    }
}
