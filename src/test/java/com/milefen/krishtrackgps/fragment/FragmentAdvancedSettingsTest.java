/*
 * Tests the Advanced settings screen, whose two tabs list alert values, one for the manager and
 * one per vehicle. Helpers shared from FragmentSettingTest find a row by its label, switch tabs,
 * tap a button together with the toast expected after it, and hold or replay background work. The
 * tests cover saving, refusing a bad value and resetting in both tabs, how a stored value that
 * matches no spinner choice is shown, and that leaving before a reply keeps the app running while
 * the request still goes out. The last test checks that a vehicle reset keeps its own id when the
 * list scrolls before the request is sent.
 */
package com.milefen.krishtrackgps.fragment;

import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.hold;
import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.leaveBeforeTheReply;
import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.row;
import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.run;
import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.tab;
import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class FragmentAdvancedSettingsTest extends AppTest {

    private static String value(View page, String alert) {
        // Reads the value box of the manager row with the given label.
        return text(row(page, alert), R.id.et_defaultvalue);
    }

    /** Opens the truck's row, once the list has (re)loaded with its rows closed, and returns its idle alert. */
    private static View idleAlert(View page) {
        waitFor(() -> row(page, "MH14 TR 5678").findViewById(R.id.l2).getVisibility() == View.GONE);
        row(page, "MH14 TR 5678").findViewById(R.id.l1).performClick();
        // The alert row is searched inside the expanded truck row, not the whole page, so idle
        // alerts of other vehicles or of the manager tab cannot match.
        return row(row(page, "MH14 TR 5678"), "Idle alert after");
    }

    private static Object choice(View alert) {
        // Idle-type alerts are chosen from a spinner rather than typed, so their value is the
        // selected item.
        return ((Spinner) alert.findViewById(R.id.spinner_type)).getSelectedItem();
    }

    @Test
    public void savedValuesShowNextAndResetBringsTheDefaults() {
        HomeActivity home = home("101");
        openMenu(home, "Advanced settings");
        Fragment screen = shown(home);
        assertEquals("Advanced Settings", home.textViewToolBarTitle.getText().toString());
        View manager = tab(screen, 0, FragmentManagerAdSetting.class);
        assertEquals("80", value(manager, "Overspeed limit"));
        ((EditText) row(manager, "Overspeed limit").findViewById(R.id.et_defaultvalue)).setText("fast");
        // A non-numeric value is refused with the not-saved toast before the valid value is tried.
        tap(row(manager, "Overspeed limit").findViewById(R.id.btnSubmit), "Alert not Saved, Please try again.");
        ((EditText) row(manager, "Overspeed limit").findViewById(R.id.et_defaultvalue)).setText("95");
        tap(row(manager, "Overspeed limit").findViewById(R.id.btnSubmit), "Alert Successfully Saved.");
        waitFor(() -> "95".equals(value(manager, "Overspeed limit")));
        // The page-level button resets every manager alert to its default, and a second reset,
        // with nothing left to change, gets a different toast.
        tap(manager.findViewById(R.id.btnSubmit), "Reset Default Setting Successfully");
        waitFor(() -> "60".equals(value(manager, "Overspeed limit")));
        tap(manager.findViewById(R.id.btnSubmit), "Already Reset Default Setting");

        View devices = tab(screen, 1, FragmentDeviceAdSetting.class);
        View idle = idleAlert(devices);
        assertEquals("15", choice(idle));
        ((Spinner) idle.findViewById(R.id.spinner_type)).setSelection(3);
        settle();
        tap(idle.findViewById(R.id.btnSubmit), "Alert Successfully Saved.");
        // idleAlert waits for the list to reload with its rows closed, so this reads the saved
        // value rather than the choice still on screen.
        assertEquals("30", choice(idleAlert(devices)));
        // The truck row's own button resets only that vehicle, which brings its idle alert back to
        // "10".
        tap(row(devices, "MH14 TR 5678").findViewById(R.id.btnSubmit), "Reset Default Setting Successfully");
        assertEquals("10", choice(idleAlert(devices)));
    }

    @Test
    public void aStoredValueThatIsNoChoiceShowsTheFirstAndLeavingBeforeAReplyKeepsTheAppRunning() throws Exception {
        // Both stores get "20" under key "2", the idle alert, and since no spinner choice matches
        // it, the first choice "5" must be shown.
        backend.data.getJSONArray("manageradvanced").getJSONObject(0).getJSONObject("values").put("2", "20");
        backend.data.getJSONArray("deviceadvanced").getJSONObject(0).getJSONObject("values").put("2", "20");
        HomeActivity home = home("101");
        openMenu(home, "Advanced settings");
        View manager = tab(shown(home), 0, FragmentManagerAdSetting.class);
        assertEquals("5", choice(row(manager, "Idle alert after")));
        View devices = tab(shown(home), 1, FragmentDeviceAdSetting.class);
        assertEquals("5", choice(idleAlert(devices)));
        // Leaving right after the reset tap must not crash, and the reset still reaches the
        // backend, which empties that vehicle's stored values.
        leaveBeforeTheReply(home, row(devices, "MH14 TR 5678").findViewById(R.id.btnSubmit));
        assertEquals(0, backend.data.getJSONArray("deviceadvanced").getJSONObject(0).getJSONObject("values").length());

        openMenu(home, "Advanced settings");
        manager = tab(shown(home), 0, FragmentManagerAdSetting.class);
        leaveBeforeTheReply(home, row(manager, "Overspeed limit").findViewById(R.id.btnSubmit));
        // The save sent after leaving carries the value the box held, 80.
        assertTrue(backend.requestsFor("savegcmalertsettingbymid").get(0).endsWith("alertvalue=80"));
    }

    @Test
    public void aResetGoesToItsOwnVehicleThoughOthersAreShownBeforeItIsSent() throws Exception {
        // Copies the third device six times, with ids 7 to 12, so the list runs past the screen
        // and rows can scroll away and be reused.
        for (int i = 7; i < 13; i++) { // more vehicles than the screen shows
            JSONObject device = new JSONObject(backend.data.getJSONArray("devices").getJSONObject(2).toString());
            backend.data.getJSONArray("devices").put(device.put("did", "" + i).put("dname", "Truck " + i));
        }
        HomeActivity home = home("101");
        openMenu(home, "Advanced settings");
        View devices = tab(shown(home), 1, FragmentDeviceAdSetting.class);
        View truck = row(devices, "MH14 TR 5678");
        // While held, background work waits in this list. The reset is queued but not sent until
        // run, and the scroll in between rebinds the row views.
        List<Runnable> held = hold();
        truck.findViewById(R.id.btnSubmit).performClick();
        ((RecyclerView) truck.getParent()).scrollBy(0, 10000);
        run(held);
        // Device id 2 belongs to the truck, and the queued reset must keep it whatever vehicle the
        // scrolled row shows by the time it runs.
        assertTrue(backend.requestsFor("resetgcmalertsettingbydid").get(0).endsWith("did=2"));
    }
}
