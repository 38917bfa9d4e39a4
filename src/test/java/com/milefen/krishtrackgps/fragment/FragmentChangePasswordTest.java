/*
 * Tests the change-password page reached from Settings. It covers field checks that show errors or
 * toasts and send nothing, and a successful change that restarts HomeActivity, updates the saved
 * password and lets the new password log in. It also covers recreating the activity while the
 * request is pending. Each test first saves a password, because a wrong old password is refused
 * without any request, which shows it is checked against the saved one.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class FragmentChangePasswordTest extends AppTest {

    @Before
    public void savedLogin() {
        // The old-password field is checked against the password saved here.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "admin123").commit();
    }

    private HomeActivity openChangePassword() {
        // Opens home as manager 101, goes to Settings and taps the change row, then checks that
        // the page and its title are shown.
        HomeActivity home = home("101");
        openMenu(home, "Settings");
        shown(home).getView().findViewById(R.id.rltv_change).performClick();
        assertTrue(shown(home) instanceof FragmentChangePassword);
        assertEquals("Change Password", home.textViewToolBarTitle.getText().toString());
        return home;
    }

    private static void submit(HomeActivity home, String old, String next, String confirm) {
        ((EditText) home.findViewById(R.id.et_oldpwd)).setText(old);
        ((EditText) home.findViewById(R.id.et_newpwd)).setText(next);
        ((EditText) home.findViewById(R.id.et_confirmpwd)).setText(confirm);
        home.findViewById(R.id.btn_submit).performClick();
    }

    private static String error(HomeActivity home, int field) {
        // String.valueOf turns an unset error into the text "null", so a missing error fails the
        // compare instead of throwing.
        return String.valueOf(((EditText) home.findViewById(field)).getError());
    }

    @Test
    public void invalidInputShowsTheMessagesAndSendsNothing() {
        HomeActivity home = openChangePassword();
        // Empty fields are checked one at a time, with the error shown on the field itself, while
        // a mismatch and a wrong old password get toasts instead.
        submit(home, "", "new1", "new1");
        assertEquals("Valid Old Password", error(home, R.id.et_oldpwd));
        submit(home, "admin123", "", "new1");
        assertEquals("Valid New Password", error(home, R.id.et_newpwd));
        submit(home, "admin123", "new1", "");
        assertEquals("Valid Confirm Password", error(home, R.id.et_confirmpwd));
        submit(home, "admin123", "new1", "new2");
        assertEquals("Password not match, Please try again", ShadowToast.getTextOfLatestToast());
        submit(home, "wrong", "new1", "new1");
        assertEquals("Old password wrong, Please try again", ShadowToast.getTextOfLatestToast());
        // Settling first means that a request queued by any of the submits would be recorded
        // before the check that none was sent.
        settle();
        assertTrue(backend.requestsFor("ChangePass").isEmpty());
        // Back returns to the Settings page the change page was opened from.
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentSettingMain);
    }

    @Test
    public void theNewPasswordLogsIn() {
        HomeActivity home = openChangePassword();
        submit(home, "admin123", "fleet2024", "fleet2024");
        // The expected toast text begins with a space.
        waitFor(() -> " Your password Reset Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Taken off the record of started activities, which is shared with the login screen below.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After a successful change, HomeActivity is restarted and the current one finishes.
        assertTrue(home.isFinishing());

        // The saved password is now the new one, so the old one is refused before any request.
        HomeActivity next = openChangePassword();
        submit(next, "admin123", "other1", "other1");
        assertEquals("Old password wrong, Please try again", ShadowToast.getTextOfLatestToast());

        // A new login screen using the new password reaches Home, and its request carries that
        // password.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUsername)).setText("fleetadmin");
        ((EditText) login.findViewById(R.id.edPassword)).setText("fleet2024");
        ((EditText) login.findViewById(R.id.txtMobile)).setText("9876543210");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> started(login) != null);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(backend.requestsFor("andro_login").get(0).contains("passwd=fleet2024"));
    }

    @Test
    public void turningTheScreenBeforeTheServerAnswersKeepsTheAppRunning() {
        CountDownLatch answer = new CountDownLatch(1);
        // The reply is held until the latch opens, so the activity is recreated while the request
        // is still pending.
        backend.on("ChangePass", request -> {
            answer.await();
            return "Your password Reset Successfully";
        });
        HomeActivity home = openChangePassword();
        submit(home, "admin123", "fleet2024", "fleet2024");
        // recreate destroys and rebuilds the activity, and the shown(home) call after it reads the
        // fragment displayed once that has happened.
        home.recreate();
        shown(home);
        answer.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask's serial executor runs tasks one at a time in order, so this marker task
        // completes only after any task queued there before it, such as a background step started
        // with execute().
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        shown(home);
        // The recreate must not send the request a second time.
        assertEquals(1, backend.requestsFor("ChangePass").size());
    }
}
