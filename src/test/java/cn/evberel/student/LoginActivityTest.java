/*
 * Checks that the launcher intent opens the login screen and that logging in goes where the
 * server's answer says. logIn starts the login screen from the launch intent, types the name and
 * password, and clicks the first view whose text contains "登录". The tests then wait for the next
 * started activity or a toast. The controller kept by logIn is destroyed after each test and the
 * chat client is logged out, so no test starts logged in.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.evberel.student.activity.FinishUserInfoActivity;
import cn.evberel.student.activity.LoginActivity;
import cn.evberel.student.activity.MainActivity;
import cn.evberel.student.chatlib.controller.HXSDKHelper;

import com.easemob.chat.EMChatManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J1/J2: the launcher is the login screen; logging in opens the main screen, or the profile screen when it is incomplete. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Set by logIn and destroyed in tearDown.
     */
    private ActivityController<LoginActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        EMChatManager.getInstance().logout(null);
    }

    private LoginActivity logIn(String uname, String pwd) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The app's launcher must resolve to the login screen, so the flow begins where a user
        // would.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_uname)).setText(uname);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        ArrayList<View> button = new ArrayList<View>();
        // Matches views whose text contains "登录"; the first match is taken to be the login button.
        activity.getWindow().getDecorView().findViewsWithText(button, "登录", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        return activity;
    }

    private static String waitForNextScreen(final LoginActivity activity) throws Exception {
        // peek leaves the intent in place; the following get then consumes it.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aStudentWithAProfileLogsInToTheMainScreen() throws Exception {
        LoginActivity activity = logIn("stu01", "123456");

        // stu01 has a complete profile: the main screen opens, the login screen finishes, and both
        // the app's user and the chat client's current user are set.
        assertEquals(MainActivity.class.getName(), waitForNextScreen(activity));
        assertTrue(activity.isFinishing());
        assertEquals("李明", HXSDKHelper.getInstance().getUser().getTruename());
        assertEquals("stu01", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void aStudentWithoutAProfileIsTakenToTheProfileScreen() throws Exception {
        LoginActivity activity = logIn("stu02", "123456");

        // stu02's profile is incomplete, yet the user is still stored before the profile screen
        // opens.
        assertEquals(FinishUserInfoActivity.class.getName(), waitForNextScreen(activity));
        assertEquals("1002", HXSDKHelper.getInstance().getUser().getId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        // The toast shows the server's message; no screen is started and the login screen stays
        // open.
        LoginActivity activity = logIn("stu01", "wrong");

        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
