/*
 * Checks the settings screen. The start-up screen choice is stored in the default shared
 * preferences and decides which fragment a new home shows. The traffic layer choice is stored as a
 * string flag and takes effect on the live map, and the sound switch's choice is stored as two
 * flags. Each setting opens a dialog from its row; the helpers tap the row, take the newest
 * dialog, and submit it.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FragmentSettingMainTest extends AppTest {

    /**
     * Returns whichever dialog was shown last, so it must be called right after the tap that opens
     * one.
     */
    private static Dialog open(HomeActivity home, int row) {
        shown(home).getView().findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String pref(String key) {
        // Gives null when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    private static void startUp(HomeActivity home, String screen) {
        Dialog dialog = open(home, R.id.rltv_startup);
        // The choice is found by its visible label anywhere in the dialog's view tree.
        FragmentSettingTest.find(dialog.getWindow().getDecorView(), screen).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("StartUp screen Successfully set as a " + screen, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenStartUpScreenIsWhatTheNextHomeOpens() {
        HomeActivity home = home("101");
        openMenu(home, "Settings");
        assertEquals("Settings", home.textViewToolBarTitle.getText().toString());
        startUp(home, "Vehical Status");
        // Vehical Status is stored as 1, Live Tracking as 2 and Dashboard as 0, and each new home
        // shows the matching screen.
        assertEquals("1", pref("startupscreen"));
        HomeActivity next = home("101");
        assertSame(HomeActivity.fragmenttotal, shown(next));
        startUp(home, "Live Tracking");
        assertEquals("2", pref("startupscreen"));
        next = home("101");
        assertTrue(shown(next) instanceof FragmentTracking);
        FragmentTrackingSingleTest.map(next, R.id.map); // loaded: its refresh timer runs
        next.onBackPressed(); // leaving the live map ends the timer
        // Idling the main looper runs what leaving the map posted before the next start-up choice.
        shadowOf(Looper.getMainLooper()).idle();
        startUp(home, "Dashboard");
        assertEquals("0", pref("startupscreen"));
        assertTrue(shown(home("101")) instanceof FragmentDashboard);
        settle();
    }

    @Test
    public void trafficLayerSoundAndVibrateChoicesAreStored() {
        HomeActivity home = home("101");
        openMenu(home, "Settings");
        Dialog map = open(home, R.id.rltv_mapsetting);
        CheckBox traffic = map.findViewById(R.id.checkbox_traffic_layer);
        assertFalse(traffic.isChecked());
        traffic.performClick();
        map.findViewById(R.id.btn_submit).performClick();
        assertEquals("Traffic Layer Successfully activate.", ShadowToast.getTextOfLatestToast());
        assertEquals("true", pref("traffic_layer"));
        FragmentTotalTest.openVehicle(home, "MH12 AB 1234");
        // The stored flag turns on traffic on the single-vehicle map opened from the list.
        assertTrue(FragmentTrackingSingleTest.map(home, R.id.map1).isTrafficEnabled());
        home.onBackPressed(); // leaving the live map ends its refresh timer
        openMenu(home, "Settings");
        map = open(home, R.id.rltv_mapsetting);
        traffic = map.findViewById(R.id.checkbox_traffic_layer);
        assertTrue(traffic.isChecked());
        traffic.performClick();
        map.findViewById(R.id.btn_submit).performClick();
        assertEquals("Traffic Layer Successfully Deactivate.", ShadowToast.getTextOfLatestToast());
        assertEquals("false", pref("traffic_layer"));

        Dialog sound = open(home, R.id.rltv_sound);
        // One click on the sound switch stores sound as true and vibrate as false, and the toast
        // reports vibrate off.
        sound.findViewById(R.id.switch_sound).performClick();
        sound.findViewById(R.id.btn_submit).performClick();
        assertEquals("true", pref("sound"));
        assertEquals("false", pref("vibrate"));
        assertEquals("Vibrate Deactivate.", ShadowToast.getTextOfLatestToast());
    }
}
