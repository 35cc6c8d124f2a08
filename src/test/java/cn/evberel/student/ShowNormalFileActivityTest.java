/*
 * Checks that the chat file screen downloads a remote file to its local path and opens it, or,
 * when the download fails, deletes the partial file and shows a toast. Each test builds the
 * activity through open(), which puts a FileMessageBody holding the local path and remote URL into
 * the intent. open() then hands Backend.waitFor the condition that the activity is finishing, and
 * the test inspects the file, progress bar, toast and next started activity. The controller field
 * keeps the built activity so that tearDown can end its lifecycle.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import cn.evberel.student.chat.activity.ShowNormalFileActivity;

import com.easemob.chat.FileMessageBody;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J18: a file received in chat is downloaded from the server and opened. */
@RunWith(RobolectricTestRunner.class)
public class ShowNormalFileActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Set only by open(); tearDown reads it after every test, so each test must call open first.
	 */
	private ActivityController<ShowNormalFileActivity> controller;

	@After
	public void tearDown() {
		// Ends the lifecycle that setup() began, so no resumed activity carries over into the next
		// test.
		controller.pause().stop().destroy();
	}

	private ShowNormalFileActivity open(File local, String remote) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNormalFileActivity.class);
		intent.putExtra("msgbody", new FileMessageBody(local.getPath(), remote, "s3cret"));
		controller = Robolectric.buildActivity(ShowNormalFileActivity.class, intent).setup();
		final ShowNormalFileActivity activity = controller.get();
		// Both tests rely on the activity finishing itself once it has either opened the file or
		// reported the failure.
		Backend.waitFor(() -> activity.isFinishing());
		return activity;
	}

	@Test
	public void downloadsTheFileAndOpensIt() throws Exception {
		// The test never creates the chat subdirectory, so the download itself has to create it
		// before the file can be read back.
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat/homework.txt");
		ShowNormalFileActivity activity = open(local, "http://chat-files.example/files/homework.txt");

		assertEquals("第一课 春：朗读全文，背诵第一段。", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		// The bar must stand at 100 by the time the activity finishes.
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer gets a file URI for the downloaded file and the type expected for a .txt
		// name.
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndSaysSo() throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.txt");
		// A partial file exists before the download starts; the check below expects the failed
		// download to remove it.
		Files.write(local.toPath(), "part".getBytes(StandardCharsets.UTF_8));
		ShowNormalFileActivity activity = open(local, "http://chat-files.example/files/missing.txt");

		assertFalse(local.exists());
		// The toast joins a fixed prefix with the failure message, which names the HTTP 404.
		assertEquals("下载文件失败:download failed: HTTP 404", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
