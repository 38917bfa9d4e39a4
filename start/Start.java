/*
 * Runs one real login under Robolectric with native graphics and reports where it ended. The login
 * fields take system properties, defaulting to empty strings. After the Login tap it polls the
 * main looper in real time for up to 10 s for a started activity, builds that activity from the
 * same intent, and idles 2 s more. It then prints the landed screen's class and latest toast and
 * saves screenshots of both screens under target/start.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the app as its users do, in Robolectric against the backend stand-in: the launcher
 * screen, the name, password and mobile number given as -Duser, -Dpassword and -Dmobile, the
 * Login button, and a screenshot of the login screen and of the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer().useAsProxy();
        google.GoogleServices.useAsHttpsProxy();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and have a size to draw.
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUsername)).setText(System.getProperty("user", ""));
        ((EditText) login.findViewById(R.id.edPassword)).setText(System.getProperty("password", ""));
        ((EditText) login.findViewById(R.id.txtMobile)).setText(System.getProperty("mobile", ""));
        screenshot(login, "login");
        login.findViewById(R.id.btnLogin).performClick();

        // If no activity starts within 10 s, landed stays the login screen and the second
        // screenshot shows it again.
        Activity landed = login;
        // Each pass idles the main looper so callbacks posted from other threads run, then sleeps
        // 50 ms of real time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Building from the started intent gives the new activity its extras, just as a
                // real launch would.
                landed = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                break;
            }
        }
        // Two more seconds of idling let the landed screen finish loading before it is captured.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Landed on " + landed.getClass().getSimpleName()
                + (ShadowToast.getTextOfLatestToast() == null ? "" : ", saying: " + ShadowToast.getTextOfLatestToast()));
        screenshot(landed, "landed");
        backend.stop();
    }

    /** A direct draw does not advance animations: show each at its end, as a person would see it. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        endAnimations(root);
        // The bitmap takes the decor view's laid-out size, which setup() has already given it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the working directory of the test run.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
