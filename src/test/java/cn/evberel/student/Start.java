package cn.evberel.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.StubServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The README's start command: does the host's part under Robolectric. Starts the backend stand-in on
 * port 8090 (or -Dport=N), points the app at it, starts the app and opens its launcher: prints what the
 * launcher shows and writes it to target/launcher.png. With -Duser=NAME -Dpwd=PASSWORD it logs in there
 * as a user would and shows the screen that opens (target/next.png), or the message shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The port comes from -Dport and defaults to 8090. The server starts with its seed data.
        StubServer server = StubServer.start(Integer.getInteger("port", 8090), StubServer.SEED);
        // These are Java's HTTP proxy properties, so the app's requests to its own host names
        // reach the local server unchanged. https requests are not covered by them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The server is stopped even when starting the app or logging in throws.
        try {
            MyApplication app = MyApplication.getInstance();
            System.out.println("started " + app.getClass().getName() + " (" + app.getString(R.string.app_name)
                    + "), backend stand-in on 127.0.0.1:" + server.port());
            // The launcher is whichever activity the manifest marks as the app's entry, looked up
            // at run time.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            show(launcher, "target/launcher.png");

            // Logging in needs -Duser, and the launcher must carry et_uname and et_pwd. -Dpwd
            // defaults to empty.
            if (System.getProperty("user") != null) {
                ((EditText) launcher.findViewById(R.id.et_uname)).setText(System.getProperty("user"));
                ((EditText) launcher.findViewById(R.id.et_pwd)).setText(System.getProperty("pwd", ""));
                ArrayList<View> button = new ArrayList<View>();
                launcher.getWindow().getDecorView().findViewsWithText(button, app.getString(R.string.login),
                        View.FIND_VIEWS_WITH_TEXT);
                button.get(0).performClick();
                // A failed login starts no screen and only shows a message, so a toast also ends
                // the wait.
                Backend.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null
                        || ShadowToast.getTextOfLatestToast() != null);
                Intent next = shadowOf(launcher).getNextStartedActivity();
                if (next == null) {
                    System.out.println("message: " + ShadowToast.getTextOfLatestToast());
                } else {
                    // The next screen is built from the started intent so it gets the intent's
                    // extras.
                    show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get(), "target/next.png");
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Prints the screen's texts (a field's hint when it is empty) and draws it into a PNG. */
    private static void show(Activity activity, String png) throws Exception {
        System.out.println("screen " + activity.getClass().getSimpleName() + ":");
        View decor = activity.getWindow().getDecorView();
        // the pictures the screen loads in the background (Picasso) reach the main thread first, at most ~5 s
        for (int i = 0; i < 25 && !pictured(decor); i++) {
            // idleFor moves the main looper's clock forward and runs what falls due. The real
            // sleep gives background loads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        print(decor);
        // The decor must already be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (drawn to " + png + ")");
    }

    /** Each shown picture has its image. */
    private static boolean pictured(View view) {
        // A hidden view counts as done, so a hidden image never holds up the wait.
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof ImageView) {
            // An image with no drawable yet keeps the loop waiting, for at most 25 rounds.
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!pictured(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Prints each leaf TextView, and so each field, that is itself VISIBLE. The visibility of the
     * group holding it is not checked.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
    }
}
