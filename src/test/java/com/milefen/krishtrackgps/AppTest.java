package com.milefen.krishtrackgps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;


import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import google.GoogleServices;

/**
 * Runs each test against a fresh backend stand-in, with the app's shared static state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Each test runs as at 14:00 local time, whatever the machine's clock: the stand-in's data
        // is a day of fleet life, with today's trips in the morning and fixes minutes old.
        int minutes = 14 * 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        // This changes the default zone for the whole JVM, and every date format in the test uses
        // it.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
        backend = new BackendServer().useAsProxy();
        GoogleServices.useAsHttpsProxy();
        // Granted up front so that permission checks pass and no request dialog comes between the
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Static lists and positions outlive a test in the same JVM; left full, they would carry
        // rows into the next test.
        Apputils.selectedReports.clear();
        Apputils.alldevicelist.clear();
        Apputils.smsmsglist.clear();
        Apputils.selectedDevList.clear();
        Apputils.selecDevPosition.clear();
        Apputils.pagepos = 0;
        Apputils.pageposfromback = 0;
    }

    @After
    public void stopBackend() {
        // The test's background work ends here, not in the next test.
        finishTasks();
        settle();
        backend.stop();
    }

    /** Runs the main looper, for background work to post back, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idled before checking, so results posted back to the main thread can make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives background threads time to run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's tasks started so far have run; their results then post back at the next wait. */
    protected static void finishTasks() {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so the marker counts down only after every task
        // queued before it. Tasks on other executors are not awaited.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Lets the app's background work finish while nothing is awaited. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens HomeActivity as the login does, for the manager saved in the preferences. */
    protected HomeActivity home(String managerId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("managerid", managerId)
                .putString("SelectUSer", "getandrojsonforkrishtrack").commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps an entry of the home screen's navigation menu. */
    protected static void openMenu(HomeActivity home, String entry) {
        ListView menu = home.findViewById(R.id.menuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are compared with equals, so entry must match the item exactly.
            if (entry.equals(menu.getAdapter().getItem(i))) {
                shadowOf(menu).performItemClick(i);
                // Runs the click's fragment change before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The fragment that the home screen shows. */
    protected static androidx.fragment.app.Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity activity) {
        // Peeks without consuming, so calling it twice returns the same intent.
        return shadowOf(activity).peekNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
