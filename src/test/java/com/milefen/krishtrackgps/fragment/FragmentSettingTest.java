/*
 * Checks the alert settings screen's three tabs: the manager's alert types, the per-vehicle
 * switches, and each vehicle's alert types. Each switch tap sends a request, and the backend's
 * JSON shows the change. The static helpers find views by text, select tabs, and control when
 * AsyncTask work runs. hold diverts new tasks into a list, and run restores the executor and runs
 * them. This lets a test toggle several switches before any request goes out, scroll rows, or
 * leave the screen before a reply.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FragmentSettingTest extends AppTest {

    /** The view under root that shows the text, or null. */
    static View find(View view, String text) {
        // The view itself is checked before its children, and the first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // A view that is not a group ends the loop at once, because the instanceof test is part of
        // the condition.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row that shows the text, once the list has loaded. */
    static View row(View root, String text) {
        // find runs twice: once inside waitFor as the load check, then again to get the view to
        // climb from.
        waitFor(() -> find(root, text) != null);
        View row = find(root, text);
        // Climbs from the matching text up to the direct child of the RecyclerView, which is the
        // whole row, so callers can click or scroll it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps a tab and returns its page. */
    static View tab(Fragment screen, int position, Class<?> page) {
        ((TabLayout) screen.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        // The page is found by its fragment class among the screen's child fragments.
        for (Fragment child : screen.getChildFragmentManager().getFragments()) {
            if (page.isInstance(child)) {
                return child.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Taps a button and waits for the message it brings. */
    static void tap(View button, String message) {
        // Clearing the toasts first means an identical message from an earlier tap cannot satisfy
        // the wait.
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Holds the background work that the app starts from now on, until run is called. */
    public static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // held::add becomes the executor, so every AsyncTask started after this is only queued,
        // not run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held work here, in order; what it posts back waits on the main looper. */
    public static void run(List<Runnable> held) {
        // The executor is restored first, so tasks started while the held ones run go to the
        // normal executor instead of being added to the list being iterated.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    /** Taps a button whose request is answered, but whose reply comes after the user went back. */
    static void leaveBeforeTheReply(HomeActivity home, View button) {
        List<Runnable> held = hold();
        // The click only queues the save. run then performs the request, and its reply waits on
        // the main looper until after the back press.
        button.performClick();
        run(held);
        home.onBackPressed();
        // Pending transactions run first, so the dashboard is in place before idling the looper
        // delivers the reply.
        home.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof FragmentDashboard);
    }

    private static void scrollAwayAndBack(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        // Scrolling 10000 pixels each way pushes the row off screen so it is unbound, then brings
        // it back to be bound again.
        list.scrollBy(0, 10000);
        list.scrollBy(0, -10000);
    }

    private JSONObject row(String section, int index) {
        // Reads the backend's current JSON, so it shows what the requests have changed.
        return backend.data.optJSONArray(section).optJSONObject(index);
    }

    @Test
    public void eachAlertSwitchChangesTheServersSetting() {
        HomeActivity home = home("101");
        openMenu(home, "Alert settings");
        Fragment screen = shown(home);
        View alerts = tab(screen, 0, FragmentAlertSetting.class);
        CompoundButton powerCut = (CompoundButton) row(alerts, "Power Cut");
        assertFalse(powerCut.isChecked());
        tap(powerCut, "Alert Successfully Saved.");
        // Power Cut starts off, so switching it on leaves the off list empty.
        assertEquals("[]", row("manageralerts", 0).optJSONArray("off").toString());

        CompoundButton all = screen.getView().findViewById(R.id.overspeed_switch);
        assertFalse(all.isChecked());
        tap(all, "Alert Successfully Saved.");
        assertEquals("false", row("manageralerts", 0).optString("manageralert"));

        View deviceWise = tab(screen, 2, FragmentDeviceWiseAlertSetting.class);
        View carAlerts = row(deviceWise, "MH12 AB 1234");
        row(deviceWise, "MH14 TR 5678"); // bound after the car's row
        CompoundButton overspeed = (CompoundButton) find(carAlerts, "Overspeed");
        assertTrue(overspeed.isChecked());
        tap(overspeed, "Alert Successfully Saved.");
        assertEquals("[\"1\"]", row("devicealerts", 0).optJSONArray("off").toString());
        // The request names the device, the new state and the alert id, which is 1 for Overspeed
        // as the off list above shows.
        assertTrue(backend.requestsFor("chnagedevicewisealert").get(0).endsWith("did=1&devicealert=off&alertId=1"));

        CompoundButton car = (CompoundButton) row(tab(screen, 1, FragmentDeviceSetting.class), "MH12 AB 1234");
        assertTrue(car.isChecked());
        tap(car, "Alert Successfully Saved.");
        assertEquals("true", row("devicealerts", 0).optString("devicealert"));
        assertEquals(1, backend.requestsFor("changemidwisealert").size());
    }

    @Test
    public void switchesToggledBeforeTheirRequestsRunEachSendTheirOwnState() {
        HomeActivity home = home("101");
        openMenu(home, "Alert settings");
        View alerts = tab(shown(home), 0, FragmentAlertSetting.class);
        View devices = tab(shown(home), 1, FragmentDeviceSetting.class);
        row(alerts, "Power Cut");
        row(devices, "MH12 BK 9012");
        List<Runnable> held = hold();
        // All four taps happen while tasks are held, so each request must carry the state its
        // switch had when tapped, not the state when it runs.
        row(alerts, "Overspeed").performClick();
        row(alerts, "Power Cut").performClick();
        row(devices, "MH12 AB 1234").performClick();
        row(devices, "MH12 BK 9012").performClick();
        run(held);
        // Overspeed turned off and Power Cut turned on leave only alert 1 in the off list.
        assertEquals("[\"1\"]", row("manageralerts", 0).optJSONArray("off").toString());
        assertEquals("true", row("devicealerts", 0).optString("devicealert"));
        assertEquals("false", row("devicealerts", 2).optString("devicealert"));
    }

    @Test
    public void switchesScrolledAwayAndBackKeepTheirStateAndSendNothing() throws Exception {
        for (int i = 4; i < 10; i++) { // more alert types and vehicles than the screen shows, all off
            backend.data.getJSONArray("alerttypes").put(new JSONObject().put("alertid", "" + i).put("name", "Alert " + i));
            row("manageralerts", 0).getJSONArray("off").put("" + i);
            // Each copy of the third vehicle gets did i + 3, from 7 for i = 4 up to 12.
            backend.data.getJSONArray("devices").put(new JSONObject(row("devices", 2).toString()).put("did", "" + (i + 3)).put("dname", "Truck " + i));
            backend.data.getJSONArray("devicealerts").put(new JSONObject(row("devicealerts", 2).toString()).put("did", "" + (i + 3)));
        }
        HomeActivity home = home("101");
        openMenu(home, "Alert settings");
        View powerCut = row(tab(shown(home), 0, FragmentAlertSetting.class), "Power Cut");
        List<Runnable> held = hold();
        scrollAwayAndBack(powerCut);
        run(held);
        // Rebinding the row set its switch without counting as a tap, so no request went out.
        assertTrue(backend.requestsFor("changemidwisealert").isEmpty());

        View devices = tab(shown(home), 1, FragmentDeviceSetting.class);
        tap(row(devices, "MH12 AB 1234"), "Alert Successfully Saved.");
        scrollAwayAndBack(row(devices, "MH12 AB 1234"));
        // After the tap and a scroll, the car's switch still shows off, the state that was saved.
        assertFalse(((CompoundButton) row(devices, "MH12 AB 1234")).isChecked());
    }

    @Test
    public void leavingBeforeASwitchIsSavedKeepsTheAppRunning() {
        HomeActivity home = home("101");
        openMenu(home, "Alert settings");
        leaveBeforeTheReply(home, row(tab(shown(home), 1, FragmentDeviceSetting.class), "MH12 AB 1234"));
        // The save still reached the backend even though the screen was gone when the reply came.
        assertEquals("true", row("devicealerts", 0).optString("devicealert"));

        openMenu(home, "Alert settings");
        row(tab(shown(home), 0, FragmentAlertSetting.class), "Power Cut");
        // The overall switch sits on the screen's own view and is tapped once the alert list has
        // loaded.
        leaveBeforeTheReply(home, shown(home).getView().findViewById(R.id.overspeed_switch));
        assertEquals("false", row("manageralerts", 0).optString("manageralert"));
    }
}
