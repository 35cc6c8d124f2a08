package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.evberel.comm.event.EvtLoginData;
import cn.evberel.comm.model.User;
import cn.evberel.student.chatlib.DemoHXSDKHelper;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtUpdateUnreadData;

import com.easemob.chat.EMChatManager;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** J1/J2: the Application starts for real and logging in reaches the server and the chat service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Subscribes when the test object is built, before any login in the test. It is closed in
     * tearDown.
     */
    private final Backend.Events<EvtLoginData> logins = new Backend.Events<EvtLoginData>(EvtLoginData.class);

    @After
    public void tearDown() {
        logins.close();
        // The chat login lives in a singleton and would otherwise carry over into the next test.
        EMChatManager.getInstance().logout(null);
    }

    @Test
    public void applicationSetsUpTheChatHelperAndTheJobManager() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Robolectric creates the manifest's Application, and getInstance must return that same
        // object.
        assertSame(MyApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertSame(MyApplication.hxSDKHelper, HXSDKHelper.getInstance());
        assertSame(MyApplication.applicationContext, HXSDKHelper.getInstance().getAppContext());
        // the helper's model answers: the saved user name
        MyApplication.getInstance().setUserName("stu01");
        assertEquals("stu01", MyApplication.getInstance().getUserName());
        assertNotNull(HXSDKHelper.getInstance().getNotifier());
        // No activities are registered yet, because no screen has been opened.
        assertEquals(0, ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getActivitySize());
        assertNotNull(MyApplication.getInstance().getJobManager());
    }

    @Test
    public void loginStoresTheUserAndSignsInToChat() throws Exception {
        MyApplication.getInstance().login("stu01", "123456");
        EvtLoginData result = logins.next();

        // The server's error text is the failure message when the code is not "0".
        assertEquals(result.getResult_error(), "0", result.getResult_code());
        User user = HXSDKHelper.getInstance().getUser();
        assertEquals("1001", user.getId());
        assertEquals("李明", user.getTruename());
        assertEquals("stu01", MyApplication.getInstance().getUserName());
        assertEquals("123456", MyApplication.getInstance().getPassword());
        // The chat service is signed in under the same login name.
        assertEquals("stu01", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void loginWithAWrongPasswordFailsWithTheServersMessage() throws Exception {
        MyApplication.getInstance().login("stu01", "wrong");
        EvtLoginData result = logins.next();

        assertEquals("1", result.getResult_code());
        assertEquals("密码错误!", result.getResult_error());
        // A failed login never signs in to chat.
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void aPushFromTheChatServerReachesTheListener() throws Exception {
        MyApplication.getInstance().login("stu01", "123456");
        logins.next();
        // Clears any unread event already stuck to the bus, so the wait below ends only on the one
        // this push posts.
        EventBus.getDefault().removeStickyEvent(EvtUpdateUnreadData.class);

        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("action", "yx00");
        attributes.put("lessonId", "5001");
        EMChatManager.getInstance().deliverFromServer("tea01", "g3001", null, attributes);
        Backend.waitFor(() -> EventBus.getDefault().getStickyEvent(EvtUpdateUnreadData.class) != null);

        // Removes the event as it reads it, because this test has no Screens rule to clear sticky
        // events afterwards.
        EvtUpdateUnreadData unread = EventBus.getDefault().removeStickyEvent(EvtUpdateUnreadData.class);
        assertEquals("g3001", unread.getGroupId());
        assertEquals("5001", unread.getLessonId());
        // The category is not among the pushed attributes; only the group, action and lesson are
        // sent.
        assertEquals("20", unread.getCatdirId());
    }
}
