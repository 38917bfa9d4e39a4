package com.milefen.krishtrackgps.activity;

import static com.milefen.krishtrackgps.service.MyFirebaseMessagingServiceTest.notified;
import static com.milefen.krishtrackgps.service.MyFirebaseMessagingServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.service.MyFirebaseMessagingService;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FCMmessageActivityTest extends AppTest {

    private FCMmessageActivity inbox() {
        HomeActivity home = home("101");
        openMenu(home, "Messages");
        return Robolectric.buildActivity(FCMmessageActivity.class, started(home)).setup().get();
    }

    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void aPlainPushMessageShowsInTheInbox() {
        push("info", "Service+due", "Oil%20change%20at%2010000%20km", "MH12 AB 1234", "1");
        assertEquals("Service due -> .activity.FCMmessageActivity", notified());
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        ListView list = inbox().findViewById(R.id.msg);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Service due", row(list, 0, R.id.titleTxt));
        assertEquals("Oil change at 10000 km", row(list, 0, R.id.messageTxt));
    }

    @Test
    public void deleteOneThenClearAllAfterConfirming() {
        push("info", "First", "One", "MH12 AB 1234", "1");
        push("info", "Second", "Two", "MH12 AB 1234", "1");
        FCMmessageActivity inbox = inbox();
        ListView list = inbox.findViewById(R.id.msg);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagedelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("First", row(list, 0, R.id.titleTxt));

        inbox.findViewById(R.id.buttonclearall).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to clear all Messages?.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, list.getAdapter().getCount());
        inbox.findViewById(R.id.buttonclearall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ((ListView) inbox().findViewById(R.id.msg)).getAdapter().getCount());
    }

    @Test
    public void messagesOlderThan30DaysAreDroppedOnOpening() {
        GcmMessageDataSource store = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
        store.open();
        store.save(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 31L * 86400000)), "Old", "-", "Old");
        push("info", "New", "Fresh", "MH12 AB 1234", "1");
        ListView list = inbox().findViewById(R.id.msg);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New", row(list, 0, R.id.titleTxt));
        assertEquals(1, store.get("1000").size());
    }

    @Test
    public void reRegisterSendsTheStoredToken() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-7");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "fleetadmin").putString("password", "admin123").commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        FCMmessageActivity inbox = inbox();
        inbox.findViewById(R.id.buttonrereg).performClick();
        waitFor(() -> "User register successfully..!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requestsFor("saveuserkey").get(0).contains("username=fleetadmin&password=admin123&key=token-7&imei=a1b2c3"));
        inbox.findViewById(R.id.buttonrereg).performClick();
        waitFor(() -> "Already Registered..!!".equals(ShadowToast.getTextOfLatestToast()));

        inbox.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(inbox.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(inbox).getComponent().getClassName());
    }
}
