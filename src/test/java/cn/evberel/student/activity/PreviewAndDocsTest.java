/*
 * Tests for a lesson's preview and documents tabs. They are reached as a user would, from
 * MainActivity's works list, or by starting PreviewItemActivity directly. Each activity is built
 * through start(), which keeps its controller so that tearDown can pause, stop and destroy every
 * one still open. lesson() also stores the shown tab's PullToRefreshListView in pull for later
 * gestures. Preview tests answer items page by page and submit, then check the reloaded list and
 * the locked sheet. Document tests check list rows, the DownloadManager request a tap enqueues,
 * the completion broadcast that opens the file, and paging through the server's documents.
 */
package cn.evberel.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.Backend;
import cn.evberel.student.Gestures;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.Screens;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J9: a lesson's preview items listed, paged through, answered and submitted; J15: its documents listed, downloaded, opened. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndDocsTest {
    @Rule
    public Backend backend = new Backend();

    @Rule
    public Screens screens = new Screens();

    /**
     * Every controller made by start(); a test that ends one early removes it here so it is not
     * torn down twice.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    /**
     * Set by lesson() to the pull view of the tab it opened; the Gestures.pull calls act on it.
     */
    private PullToRefreshListView pull;

    @Before
    public void logIn() throws Exception {
        screens.signIn("stu01");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Takes each activity down in lifecycle order after its test.
            c.pause().stop().destroy();
        }
    }

    /**
     * setup() runs the activity through create, start and resume and makes it visible, so its
     * views exist when the controller is returned.
     */
    private <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent it) {
        ActivityController<T> c = Robolectric.buildActivity(type, it).setup();
        controllers.add(c);
        return c;
    }

    /** Lesson 5001 opened from the main screen's works, on its preview tab (or then its documents tab); the tab's list. */
    private ListView lesson(boolean docs) throws Exception {
        MainActivity main = start(MainActivity.class, null).get();
        // The works button shows the works fragment, which the next line expects as the
        // container's third child.
        main.findViewById(R.id.btn_works).performClick();
        PullToRefreshListView works = (PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.fragment_container))
                .getChildAt(2).findViewById(R.id.pull_refresh_list);
        // Waits for at least one works row, then taps the first to open lesson 5001.
        Backend.waitFor(() -> Screens.rows(works) > 0);
        Screens.tap(works, 0);
        Intent it = shadowOf(main).getNextStartedActivity();
        // Opened from works, the lesson asks for tab 0, the preview tab.
        assertEquals(0, it.getIntExtra("tabIndex", -1));
        LessonActivity lesson = start(LessonActivity.class, it).get();
        if (docs) {
            lesson.findViewById(R.id.tab_docs).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup tabs = (ViewGroup) lesson.findViewById(R.id.lesson_content);
        // Tabs are added, not replaced, so the last child is the one just shown: the preview tab,
        // or the documents tab after the switch.
        pull = (PullToRefreshListView) tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.pull_refresh_list);
        final ListView list = pull.getRefreshableView();
        // The second condition is how an empty documents list finishes loading: the no-more-data
        // toast with the adapter left null.
        Backend.waitFor(() -> list.getAdapter() != null || "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        return list;
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Intent click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when the tap started no activity, as with a document not yet on disk.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Moving the pager also updates the counter; for example, options(items, 0) makes it 1/3.
     */
    private static ViewGroup options(PreviewItemActivity activity, int position) {
        activity.mPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the fragment for that page, whose view holds the answer area.
        Fragment f = (Fragment) activity.mAdapter.instantiateItem(activity.mPager, position);
        return (ViewGroup) ItemTypesTest.answers(f.getView()).getChildAt(1);
    }

    @Test
    public void previewItemsAreListedPagedAnsweredAndSubmitted() throws Exception {
        ListView list = lesson(false);
        // three items between the pull header and footer rows
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("单选题", text(list, 1, R.id.typename));
        assertEquals("未完成", text(list, 1, R.id.status));
        assertEquals("“教室”用英语怎么说？", text(list, 1, R.id.content));

        // Position 2 is the second item, passed on as index 1 and shown as 2/3.
        Intent it = click(list, 2);
        assertEquals(PreviewItemActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("5001", it.getStringExtra("lessonId"));
        assertEquals("1001", it.getStringExtra("uId"));
        assertEquals(1, it.getIntExtra("position", -1));

        ActivityController<PreviewItemActivity> first = start(PreviewItemActivity.class, it);
        final PreviewItemActivity items = first.get();
        Backend.waitFor(() -> items.mAdapter != null);
        assertEquals("2/3", items.tv_position.getText().toString());
        // Answers the first two items and leaves the third, which the reloaded list still shows as
        // unfinished.
        ItemTypesTest.check(options(items, 0), 0);
        assertEquals("1/3", items.tv_position.getText().toString());
        ItemTypesTest.check(options(items, 1), 0);
        items.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(() -> "答题卡提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Ended here and removed from the list so tearDown does not end it again.
        first.pause().stop().destroy();
        controllers.remove(first);

        // the list shows both answered; the preview opens again submitted, read-only
        Gestures.pull(pull, true);
        Backend.waitFor(() -> "完成".equals(text(list, 2, R.id.status)));
        assertEquals("完成", text(list, 1, R.id.status));
        assertEquals("正确率：100%(个人）100%（全班）", text(list, 1, R.id.previewcorrect));
        assertEquals("未完成", text(list, 3, R.id.status));
        final PreviewItemActivity again = start(PreviewItemActivity.class, it).get();
        Backend.waitFor(() -> again.mAdapter != null);
        assertEquals(1, again.score.getStatus());
        // Once the score has status 1 the submit button is disabled and the options are locked.
        assertFalse(again.findViewById(R.id.btn_submit).isEnabled());
        CompoundButton a = (CompoundButton) options(again, 0).getChildAt(0);
        assertTrue(a.isChecked());
        assertFalse(a.isClickable());
    }

    @Test
    public void nothingChangedOrNothingLoadedSubmitsNothing() throws Exception {
        // Without uId the sheet shows the parameter-error toast and never sets mAdapter.
        Intent it = new Intent().putExtra("lessonId", "5001").putExtra("position", 0);
        PreviewItemActivity failed = start(PreviewItemActivity.class, it).get();
        Backend.waitFor(() -> "参数错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(failed.mAdapter);
        // With nothing loaded, submit only shows the nothing-to-submit toast.
        failed.findViewById(R.id.btn_submit).performClick();
        assertEquals("没有要提交的答案.", ShadowToast.getTextOfLatestToast());

        // putExtra changes the same intent, adding uId 1001, and now the sheet loads.
        final PreviewItemActivity items = start(PreviewItemActivity.class, it.putExtra("uId", "1001")).get();
        Backend.waitFor(() -> items.mAdapter != null);
        // Nothing was answered, so submit again only shows the nothing-to-submit toast.
        items.findViewById(R.id.btn_submit).performClick();
        assertEquals("没有要提交的答案.", ShadowToast.getTextOfLatestToast());
        // Once the job queue is empty, the server's score record still has status 0, so no
        // submission reached it.
        Backend.waitFor(() -> MyApplication.getInstance().getJobManager().count() == 0);
        JsonObject sheet = backend.server.data().find("scores", "id", String.valueOf(items.score.getId()));
        assertEquals(0, sheet.get("status").getAsInt());
    }

    @Test
    public void aPreviewWithoutItsOptionalScoreOpensItsItems() throws Exception {
        // A reply with only item 6201 and no score. The sheet shows 1/1 and leaves submit enabled,
        // as nothing marks it submitted.
        backend.reply("{\"RESULT_CODE\":\"0\",\"DATA\":{\"items\":[" + backend.server.data().find("items", "id", "6201") + "]}}");
        Intent it = new Intent().putExtra("lessonId", "5001").putExtra("uId", "1001");
        final PreviewItemActivity items = start(PreviewItemActivity.class, it).get();
        Backend.waitFor(() -> items.mAdapter != null);
        assertEquals("1/1", items.tv_position.getText().toString());
        assertTrue(items.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void documentsAreListedDownloadedAndOpened() throws Exception {
        ListView list = lesson(true);
        // Two documents plus header and footer.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("txt", text(list, 1, R.id.ext));
        assertEquals("[讲义]Unit3-课文.txt", text(list, 1, R.id.title));
        assertEquals("2016-08-31 08:00", text(list, 1, R.id.createtime));
        assertEquals("2016-08-31 12:05", text(list, 2, R.id.createtime));
        assertEquals("课文全文，预习时朗读。", text(list, 1, R.id.description));
        assertEquals("浏览：12", text(list, 1, R.id.browsecount));

        // a tap enqueues the download of the document's file
        assertNull(click(list, 1));
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        // An unfiltered query lists the enqueued requests; the first row's id finds the request.
        Cursor enqueued = dm.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest sr = shadowOf(shadow.getRequest(id));
        // The row's title has a bracketed prefix. The request title and the file name are that
        // title without the prefix, and the file goes in a folder named xer.
        assertEquals("http://www.docs-host.example/files/unit3-text.txt", sr.getUri().toString());
        assertEquals("Unit3-课文.txt", sr.getTitle().toString());
        File file = new File(sr.getDestination().getPath());
        assertEquals("xer", file.getParentFile().getName());
        assertEquals("Unit3-课文.txt", file.getName());

        // the system downloads it and says so; the screen opens the file
        try (InputStream in = new URL(sr.getUri().toString()).openStream()) {
            // Creates the folder first. Files.copy without REPLACE_EXISTING fails if the file is
            // already there.
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath());
        }
        // Marks the request done and sends the completion broadcast with its id. Running the
        // looper then lets the screen's receiver start the viewer.
        sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getPath(), view.getData().getPath());
        assertEquals("*/*", view.getType());
        assertEquals("Unit 3 My School\nThis is my school. It has a big library and a playground.", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // a downloaded document opens at once
        view = click(list, 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getPath(), view.getData().getPath());
        assertEquals(1, shadow.getRequestCount());
    }

    @Test
    public void documentsFirstMissingComeWithAPullDownThatThenEnds() throws Exception {
        // Empties the array in place and keeps a deep copy, so the first load finds no documents
        // and the copy can be added back.
        JsonArray docs = backend.server.data().array("docs");
        JsonArray seeded = docs.deepCopy();
        while (docs.size() > 0) {
            docs.remove(0);
        }
        ListView list = lesson(true);
        // No documents leave the adapter null, which the toast condition in lesson() allows.
        assertNull(list.getAdapter());
        docs.addAll(seeded);
        Gestures.pull(pull, true);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        // The refreshing label is gone, so the pull-down's refresh has ended.
        assertFalse(Screens.texts(pull).contains(pull.getContext().getString(R.string.pull_to_refresh_refreshing_label)));
    }

    @Test
    public void documentsArePagedAfterTheLastOne() throws Exception {
        // Ten more documents with ids 8101 to 8110 for lesson 5001. They set only id, title and
        // filepath, and one row below shows them with a "[null]" prefix.
        for (int i = 1; i <= 10; i++) {
            JsonObject doc = new JsonObject();
            doc.addProperty("id", String.valueOf(8100 + i));
            doc.addProperty("lessonId", "5001");
            doc.addProperty("title", "doc" + i + ".txt");
            doc.addProperty("filepath", "/files/doc" + i + ".txt");
            backend.server.data().array("docs").add(doc);
        }
        ListView list = lesson(true);
        // 12 documents in all, but the first page shows 10 plus header and footer, so a page holds
        // 10.
        assertEquals(12, list.getAdapter().getCount());
        // a swipe up to the list's end, then a pull up from there
        Gestures.pull(pull, false);
        Gestures.pull(pull, false);
        // The next page adds the remaining two, giving 14 rows, with doc10 at position 12.
        Backend.waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals("[null]doc10.txt", text(list, 12, R.id.title));
        // A further pull up finds nothing more and shows the no-more-data toast; the count stays
        // at 14.
        Gestures.pull(pull, false);
        Gestures.pull(pull, false);
        Backend.waitFor(() -> "没有更多数据.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, list.getAdapter().getCount());
    }
}
