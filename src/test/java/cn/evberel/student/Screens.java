package cn.evberel.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evberel.comm.event.EvtLoginData;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.activity.LoginActivity;

import com.easemob.chat.EMChatManager;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on the list screens: logs in, opens screens, reads, taps and pulls their lists. The
 * screens opened are closed after the test.
 */
public class Screens extends ExternalResource {
    /**
     * Every screen opened through open() is kept here so after() can close it, in the order it was
     * opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Override
    protected void after() {
        for (ActivityController<?> screen : opened) {
            screen.close();
        }
        // The default EventBus and the chat manager are shared singletons, so their sticky events
        // and chat login would otherwise carry over into the next test.
        EventBus.getDefault().removeAllStickyEvents();
        EMChatManager.getInstance().logout(null);
    }

    /** Opens the screen with the intent (or a plain one). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so its views are
        // laid out when it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Logs in on the login screen with the seeded password; the intent of the screen it opens. */
    public Intent login(String username) throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_uname)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        ArrayList<View> button = new ArrayList<View>();
        // The button is found by its label, as a user finds it. get(0) throws if no view shows
        // that text.
        login.getWindow().getDecorView().findViewsWithText(button, "登录", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        // peek leaves the started intent queued, so the get below still returns it.
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in as the app does (MyApplication.login) with the seeded password, without the login screen. */
    public void signIn(String username) throws Exception {
        // Subscribes before logging in, so a result that arrives at once is not missed.
        Backend.Events<EvtLoginData> logins = new Backend.Events<EvtLoginData>(EvtLoginData.class);
        MyApplication.getInstance().login(username, "123456");
        // The login result is taken but not checked, so a failed login only shows up later in the
        // test.
        logins.next();
        logins.close();
    }

    /** The number of rows the list shows (its header and footer rows left out). */
    public static int rows(PullToRefreshListView list) {
        int count = list.getRefreshableView().getCount();
        // The pull list adds a header row and a footer row, so 5 rows give a count of 7. An empty
        // adapter gives 0, not -2.
        return count == 0 ? 0 : count - 2;
    }

    /** The JSON of the row (0 = first row under the header). */
    public static JSONObject row(PullToRefreshListView list, int row) {
        // The +1 skips the header row at position 0.
        return (JSONObject) list.getRefreshableView().getItemAtPosition(row + 1);
    }

    /** Scrolls the row into view; its view. */
    public static View show(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        view.setSelection(row + 1);
        // Lets the selection lay out the rows before a child is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the rows on screen. Row 4 (position 5) with position 3 first on
        // screen is child 2.
        return view.getChildAt(row + 1 - view.getFirstVisiblePosition());
    }

    /** Scrolls the row into view and taps it. */
    public static void tap(PullToRefreshListView list, int row) {
        list.getRefreshableView().performItemClick(show(list, row), row + 1, row + 1);
    }

    /** Scrolls the list to its top (or its end), as a finger does, and pulls it down (or up). */
    public static void pull(PullToRefreshListView list, boolean down) {
        ListView view = list.getRefreshableView();
        // Scrolls one list height once per item, which moves past the edge unless a row is taller
        // than the list.
        for (int i = 0; i < view.getCount(); i++) {
            view.scrollListBy(down ? -view.getHeight() : view.getHeight());
        }
        // Settles the scroll before the gesture starts.
        shadowOf(Looper.getMainLooper()).idle();
        Gestures.pull(list, down);
    }

    /** The texts shown in the view and the views in it. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is INVISIBLE or GONE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
