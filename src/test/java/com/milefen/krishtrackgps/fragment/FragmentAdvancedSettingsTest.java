package com.milefen.krishtrackgps.fragment;

import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.row;
import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.tab;
import static com.milefen.krishtrackgps.fragment.FragmentSettingTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.junit.Test;

public class FragmentAdvancedSettingsTest extends AppTest {

    private static String value(View page, String alert) {
        return text(row(page, alert), R.id.et_defaultvalue);
    }

    /** Opens the truck's row, once the list has (re)loaded with its rows closed, and returns its idle alert. */
    private static View idleAlert(View page) {
        waitFor(() -> row(page, "MH14 TR 5678").findViewById(R.id.l2).getVisibility() == View.GONE);
        row(page, "MH14 TR 5678").findViewById(R.id.l1).performClick();
        return row(row(page, "MH14 TR 5678"), "Idle alert after");
    }

    private static Object choice(View alert) {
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
        tap(row(manager, "Overspeed limit").findViewById(R.id.btnSubmit), "Alert not Saved, Please try again.");
        ((EditText) row(manager, "Overspeed limit").findViewById(R.id.et_defaultvalue)).setText("95");
        tap(row(manager, "Overspeed limit").findViewById(R.id.btnSubmit), "Alert Successfully Saved.");
        waitFor(() -> "95".equals(value(manager, "Overspeed limit")));
        tap(manager.findViewById(R.id.btnSubmit), "Reset Default Setting Successfully");
        waitFor(() -> "60".equals(value(manager, "Overspeed limit")));
        tap(manager.findViewById(R.id.btnSubmit), "Already Reset Default Setting");

        View devices = tab(screen, 1, FragmentDeviceAdSetting.class);
        View idle = idleAlert(devices);
        assertEquals("15", choice(idle));
        ((Spinner) idle.findViewById(R.id.spinner_type)).setSelection(3);
        settle();
        tap(idle.findViewById(R.id.btnSubmit), "Alert Successfully Saved.");
        assertEquals("30", choice(idleAlert(devices)));
        tap(row(devices, "MH14 TR 5678").findViewById(R.id.btnSubmit), "Reset Default Setting Successfully");
        assertEquals("10", choice(idleAlert(devices)));
    }
}
