/*
 * Feeds Firebase messages straight into MyFirebaseMessagingService and reads what it posts or
 * stores. push builds a data message with a title, a message, the current time in milliseconds, a
 * type and a one-item JSON array describing the device. notified reads notification 100 and
 * returns its title joined by " -> " to the short class name of the activity its content intent
 * starts; both helpers are public and static. The tests check how the sound and vibrate settings
 * shape the "Event" channel, and that a notification payload is saved with today's date and time.
 */
package com.milefen.krishtrackgps.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.model.FcmMessage;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingServiceTest extends AppTest {

    /** Delivers a data message the way Firebase does. */
    public static void push(String type, String title, String message, String dname, String did) {
        // create() runs the service's onCreate before the message is handed over.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("id").addData("title", title).addData("message", message)
                        .addData("timestamp", String.valueOf(System.currentTimeMillis()))
                        .addData("notificationtype", type)
                        .addData("notificationData", "[{\"latlong\":\"18.5204,73.8567\",\"icon\":\"overspeed.png\","
                                + "\"dname\":\"" + dname + "\",\"speed\":\"85\",\"hightlight\":\"85 km/h\","
                                + "\"address\":\"Click Refresh To Get Address\",\"did\":\"" + did + "\"}]").build());
    }

    /** The notification the last message posted, and the screen it opens. */
    public static String notified() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(100);
        return shadowOf(notification).getContentTitle() + " -> "
                + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName();
    }

    @Test
    public void alertsAreSilentWhenTheSoundSettingIsOffAndVibrateWhenTheVibrateSettingIsOn() {
        // The settings are stored as the strings "true" and "false", not booleans, and commit
        // writes them synchronously before the push reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sound", "false").putString("vibrate", "true").commit();
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(manager.getNotificationChannel("Event").getSound());
        // With vibrate on, the channel carries the pattern 500, 1000.
        assertArrayEquals(new long[]{500, 1000}, manager.getNotificationChannel("Event").getVibrationPattern());
    }

    @Test
    public void aNotificationPayloadIsStoredWithItsTimeOfReceipt() {
        // A gcm.n.e of "1" makes Firebase treat the data as a notification message, whose body it
        // reads from gcm.notification.body.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("id").addData("gcm.n.e", "1").addData("gcm.notification.body", "Service due").build());
        GcmMessageDataSource store = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
        store.open();
        FcmMessage saved = store.get("1").get(0);
        assertEquals("Service due", saved.getMessage());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Only today's date is fixed; the time of receipt must just have the HH:mm:ss shape.
        assertTrue(saved.getDateTime(), saved.getDateTime().matches(today + " \\d\\d:\\d\\d:\\d\\d"));
    }
}
