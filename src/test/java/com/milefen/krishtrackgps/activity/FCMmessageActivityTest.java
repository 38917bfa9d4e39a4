/*
 * Robolectric tests of the message inbox. Messages delivered through
 * MyFirebaseMessagingServiceTest's push helper, or written straight to GcmMessageDataSource, are
 * read back as rows of the inbox ListView opened from the Home menu. The tests cover which pushes
 * are stored, deleting one message or all of them, dropping old messages, re-registering the push
 * token with the saved login, and drawing and sharing inline images through the app's
 * FileProvider. FileProvider's static root cache is cleared around each test, so its paths resolve
 * against that test's storage.
 */
package com.milefen.krishtrackgps.activity;

import static com.milefen.krishtrackgps.service.MyFirebaseMessagingServiceTest.notified;
import static com.milefen.krishtrackgps.service.MyFirebaseMessagingServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.service.MyFirebaseMessagingService;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class FCMmessageActivityTest extends AppTest {

    /** The login that re-registration sends: the saved name and password, and the device's id. */
    private static void saveLogin() {
        // Re-registration reads these two preference keys and the secure ANDROID_ID, which it
        // sends as imei.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "fleetadmin").putString("password", "admin123").commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    private FCMmessageActivity inbox() {
        HomeActivity home = home("101");
        openMenu(home, "Messages");
        return Robolectric.buildActivity(FCMmessageActivity.class, started(home)).setup().get();
    }

    /** FileProvider keeps the storage roots it read first, but each test has new storage. */
    @Before
    @After
    public void forgetProviderRoots() throws ReflectiveOperationException {
        // The field is private and static, so reflection is needed, and get(null) reads its static
        // value.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static String row(ListView list, int position, int id) {
        // getView with a null convertView builds the row even when the ListView has not laid it
        // out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void aPlainPushMessageShowsInTheInbox() {
        // Title and message arrive URL-encoded, with plus or %20 for spaces, and are shown
        // decoded. The notification names the activity it opens.
        push("info", "Service+due", "Oil%20change%20at%2010000%20km", "MH12 AB 1234", "1");
        assertEquals("Service due -> .activity.FCMmessageActivity", notified());
        // The dynamic push is not stored, so the inbox holds only the info message.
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
        // Idling lays out the list so getChildAt returns rows. The newest message comes first, so
        // row 0 is Second.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performLongClick();
        // Delete in the long-click menu removes the message at once, without asking.
        ShadowDialog.getLatestDialog().findViewById(R.id.imagedelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("First", row(list, 0, R.id.titleTxt));

        inbox.findViewById(R.id.buttonclearall).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to clear all Messages?.", shadowOf(confirm).getMessage().toString());
        // Cancelling keeps the message. Confirming empties both the list and the store, as a newly
        // opened inbox also shows no messages.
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
        // A message dated 31 days back is past the 30-day limit, so opening the inbox drops it and
        // only the pushed one is shown.
        store.save(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 31L * 86400000)), "Old", "-", "Old");
        push("info", "New", "Fresh", "MH12 AB 1234", "1");
        ListView list = inbox().findViewById(R.id.msg);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New", row(list, 0, R.id.titleTxt));
        // The store itself keeps only one message, so the old one is removed from storage and not
        // just hidden from the list.
        assertEquals(1, store.get("1000").size());
    }

    @Test
    public void reRegisterSendsTheStoredToken() {
        // onNewToken stores the token that re-registration later sends.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-7");
        saveLogin();
        FCMmessageActivity inbox = inbox();
        inbox.findViewById(R.id.buttonrereg).performClick();
        // Registration runs in the background, so the test waits for its toast instead of
        // asserting straight away.
        waitFor(() -> "User register successfully..!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requestsFor("saveuserkey").get(0).contains("username=fleetadmin&password=admin123&key=token-7&imei=a1b2c3"));
        inbox.findViewById(R.id.buttonrereg).performClick();
        // A second press is answered as already registered.
        waitFor(() -> "Already Registered..!!".equals(ShadowToast.getTextOfLatestToast()));

        // Back finishes the inbox and starts HomeActivity.
        inbox.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(inbox.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(inbox).getComponent().getClassName());
    }

    @Test
    public void reRegisterTellsARefusalAndSendsAPasswordWithReservedCharacters() throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-7");
        backend.rows("accounts").get(0).put("password", "a&b#1"); // changed elsewhere: the stored one is refused
        saveLogin();
        FCMmessageActivity inbox = inbox();
        inbox.findViewById(R.id.buttonrereg).performClick();
        waitFor(() -> "User registration failed, Please try again".equals(ShadowToast.getTextOfLatestToast()));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "a&b#1").commit();
        // With the new password saved, registration succeeds, so the & and # in it must reach the
        // backend encoded instead of splitting the request.
        inbox.findViewById(R.id.buttonrereg).performClick();
        waitFor(() -> "User register successfully..!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inlineImagesAreDrawnAndSharedAsContentUris() throws Exception {
        String small = "iVBORw0KGgoAAAANSUhEUgAAABQAAAACCAAAAAB9baNXAAAAD0lEQVR42mNowAIYsAkCAKQ5FAEQ6+jUAAAAAElFTkSuQmCC";
        String wide = "iVBORw0KGgoAAAANSUhEUgAAA+gAAAACCAAAAADu/6lBAAAAGklEQVR42mNoGAWjYBQMe8AwGgSjYBQMfwAAFPvoLpt+7+4AAAAASUVORK5CYII=";
        // a.png was downloaded before; c.png, 1000 px wide, is wider than the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saved = new File(Environment.getExternalStorageDirectory(), "FleetMonitoring/DownloadImages/a.png");
        saved.getParentFile().mkdirs();
        // a.png is written to the download folder, so it already exists on disk when the inbox
        // opens.
        Files.write(saved.toPath(), Base64.decode(small, Base64.DEFAULT));
        GcmMessageDataSource store = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
        store.open();
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
        // Images are embedded as {img:name,data:...} blocks. The Two message carries two such
        // blocks and the Wide message carries one.
        store.save(now, "Two {img:a.png,data:" + small + "}{img:b.png,data:" + small + "}", "-", "Two");
        store.save(now, "Wide {img:c.png,data:" + wide + "}", "-", "Wide");
        FCMmessageActivity inbox = inbox();
        ListView list = inbox.findViewById(R.id.msg);
        shadowOf(Looper.getMainLooper()).idle();
        // Wide, saved after Two, is shown as row 0.
        View wideRow = list.getChildAt(0);
        View twoRow = list.getChildAt(1);
        for (View row : new View[]{wideRow, twoRow}) {
            CharSequence text = ((TextView) row.findViewById(R.id.messageTxt)).getText();
            // Each image block becomes an ImageSpan in the message text, so the text must be
            // Spanned, with one span per block.
            assertTrue(text.toString(), text instanceof Spanned);
            assertEquals(row == wideRow ? 1 : 2, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
        }

        twoRow.performLongClick();
        // Sharing the whole message sends a chart.jpg capture as a content URI from the app's
        // provider.
        ShadowDialog.getLatestDialog().findViewById(R.id.imagewhatsappall).performClick();
        Uri capture = shadowOf(inbox).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.milefen.krishtrackgps.provider/external_files/chart.jpg", String.valueOf(capture));
        twoRow.performLongClick();
        // Sharing the images wraps the send, so its stream list sits in EXTRA_INTENT. Only a.png,
        // already on disk, is listed, not b.png.
        ShadowDialog.getLatestDialog().findViewById(R.id.imagewhatsappimg).performClick();
        Intent images = shadowOf(inbox).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> uris = images.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("[content://com.milefen.krishtrackgps.provider/external_files/FleetMonitoring/DownloadImages/a.png]",
                String.valueOf(uris));
    }
}
