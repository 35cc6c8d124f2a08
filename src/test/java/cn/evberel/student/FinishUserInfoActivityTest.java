/*
 * Drives the profile screen for a user logged in without a name, sex or organisation. The
 * organisation is chosen by walking down nested area dialogs, or added under a district.
 * Submitting stores the profile on the server and in the chat helper's user, then opens the main
 * screen. Every test logs in before building the screen. Teardown unregisters the screen from the
 * event bus and logs out of chat so the next test starts clean. Dialog steps are matched by title
 * and polled, because each level's items arrive from the server.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.evberel.comm.event.EvtLoginData;
import cn.evberel.comm.model.User;
import cn.evberel.student.activity.FinishUserInfoActivity;
import cn.evberel.student.activity.MainActivity;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtPostNewOrgData;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** J3: stu02, who has no profile yet, fills in name and sex and picks (or adds) an organisation in the area dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FinishUserInfoActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The one open screen, shared by the setup, the helpers and the teardown.
     */
    private FinishUserInfoActivity activity;

    @Before
    public void logInAsStu02() throws Exception {
        // The listener is registered before login so the login answer is caught; code "0" means
        // success.
        Backend.Events<EvtLoginData> logins = new Backend.Events<EvtLoginData>(EvtLoginData.class);
        MyApplication.getInstance().login("stu02", "123456");
        assertEquals("0", logins.next().getResult_code());
        logins.close();
        // setup runs the screen's create, start and resume steps.
        activity = Robolectric.buildActivity(FinishUserInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the screen is left open; keep it from hearing the next test's events
        EventBus.getDefault().unregister(activity);
        EMChatManager.getInstance().logout(null);
    }

    private void tap(String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the word. Idling the main looper then runs
        // whatever the click posted.
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the area dialog of that title and returns it. */
    private static AlertDialog dialog(final String title) throws Exception {
        Backend.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog with exactly this title counts, since each level opens a new
            // dialog.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(String title, String item) throws Exception {
        AlertDialog d = dialog(title);
        // The item is clicked by its index in the dialog's list; an item not offered gives -1.
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(item));
    }

    private void fillInNameAndSex() {
        ((EditText) activity.findViewById(R.id.et_username)).setText("王芳");
        activity.findViewById(R.id.sex_woman).performClick();
    }

    private void submitAndWaitForTheMainScreen() throws Exception {
        tap("完成");
        // Peeking waits without using up the started intent, so the next line can still read it.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksProvinceCityDistrictAndOrganisationAndSubmits() throws Exception {
        fillInNameAndSex();
        activity.findViewById(R.id.tv_org).performClick();
        // Each pick waits for the dialog titled with the previous choice, going from province to
        // city to district to school.
        pick("全国", "上海市");
        pick("上海市", "市辖区");
        pick("市辖区", "黄浦区");
        pick("黄浦区", "黄浦第二中学");
        assertEquals("黄浦第二中学", ((TextView) activity.findViewById(R.id.tv_org)).getText().toString());

        submitAndWaitForTheMainScreen();
        JsonObject stored = backend.server.data().find("users", "id", "1002");
        assertEquals("王芳", stored.get("truename").getAsString());
        // Tapping sex_woman stores sex "2". The server keeps the full orgpath, while the local
        // user holds only the school name.
        assertEquals("2", stored.get("sex").getAsString());
        assertEquals("3102", stored.get("orgId").getAsString());
        assertEquals("上海市/市辖区/黄浦区/黄浦第二中学", stored.get("orgpath").getAsString());
        User user = HXSDKHelper.getInstance().getUser();
        assertEquals("王芳", user.getTruename());
        assertEquals("2", user.getSex());
        assertEquals("3102", user.getOrgId());
        assertEquals("黄浦第二中学", user.getOrgpath());
    }

    @Test
    public void addsANewOrganisationInADistrictRefusingAnExistingName() throws Exception {
        fillInNameAndSex();
        activity.findViewById(R.id.tv_org).performClick();
        pick("全国", "上海市");
        pick("上海市", "市辖区");
        pick("市辖区", "黄浦区");
        // The add-organisation control sits inside the district dialog.
        dialog("黄浦区").findViewById(R.id.addorg).performClick();
        AlertDialog input = dialog(activity.getString(R.string.input_org));
        EditText name = (EditText) shadowOf(input).getView();

        name.setText("黄浦第一中学");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A name already in the district is refused at once, and the input dialog stays open.
        assertEquals("不能创建相同的机构！", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());

        // registered after the screen, so the screen has its event queued when this one arrives
        Backend.Events<EvtPostNewOrgData> created = new Backend.Events<EvtPostNewOrgData>(EvtPostNewOrgData.class);
        name.setText("黄浦实验学校");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The created organisation gets id 3104.
        assertEquals("3104", created.next().getData());
        created.close();
        // Idling lets the screen handle its queued event: it closes the input dialog and fills in
        // the organisation field.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isShowing());
        assertEquals("黄浦实验学校", ((TextView) activity.findViewById(R.id.tv_org)).getText().toString());

        submitAndWaitForTheMainScreen();
        JsonObject stored = backend.server.data().find("users", "id", "1002");
        assertEquals("3104", stored.get("orgId").getAsString());
        assertEquals("上海市/市辖区/黄浦区/黄浦实验学校", stored.get("orgpath").getAsString());
        assertEquals("3104", HXSDKHelper.getInstance().getUser().getOrgId());
    }

    @Test
    public void aClosedScreenHearsNoLaterAnswer() throws Exception {
        // The destroyed second screen would open its own dialog if it still heard the area answer,
        // so exactly one shown dialog is expected.
        Robolectric.buildActivity(FinishUserInfoActivity.class).setup().destroy();
        activity.findViewById(R.id.tv_org).performClick();
        dialog("全国");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void goingUpStopsAtTheTopWithAMessage() throws Exception {
        activity.findViewById(R.id.tv_org).performClick();
        AlertDialog top = dialog("全国");
        // At the top level the up button only shows a toast, and the dialog stays open.
        top.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("没有上层目录", ShadowToast.getTextOfLatestToast());
        assertTrue(top.isShowing());

        pick("全国", "北京市");
        // Going up from a city returns to the top level with the same items in the same order.
        dialog("北京市").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog again = dialog("全国");
        assertEquals(Arrays.asList("上海市", "北京市"), Arrays.asList(shadowOf(again).getItems()));
    }

    @Test
    public void submittingWithAFieldLeftEmptyIsRefusedWithItsMessage() throws Exception {
        // The fields are checked in order — name, then sex, then organisation — and each tap
        // reports only the first one that is missing.
        tap("完成");
        assertEquals(activity.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_username)).setText("王芳");
        tap("完成");
        assertEquals(activity.getString(R.string.sex_empty), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.sex_man).performClick();
        tap("完成");
        assertEquals(activity.getString(R.string.org_empty), ShadowToast.getTextOfLatestToast());

        // The pause and idle give any late answer time to arrive. No main screen opens, and
        // truename stays empty on the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", backend.server.data().find("users", "id", "1002").get("truename").getAsString());
    }
}
