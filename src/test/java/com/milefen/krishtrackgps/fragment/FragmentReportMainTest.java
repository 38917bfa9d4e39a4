/*
 * Checks that the Reports menu opens FragmentReportMain, shows some report rows and hides others,
 * and fills Apputils.alldevicelist with the home's devices. alldevicelist and selectedReports are
 * static, so the second half clears them before opening another home. That way it sees only its
 * own rows and its five devices.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

import org.junit.Test;

public class FragmentReportMainTest extends AppTest {

    private static int shownRow(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void reportsMenuShowsTheManagersReportsAndLoadsItsDevices() {
        HomeActivity home = home("102");
        openMenu(home, "Reports");
        View root = shown(home).getView();
        assertTrue(shown(home) instanceof FragmentReportMain);
        assertEquals("Reports", home.textViewToolBarTitle.getText().toString());
        // The row visibility and the device list both arrive in the background, so the test waits
        // for both.
        waitFor(() -> shownRow(root, R.id.reportlinlayfleetsummary) == View.VISIBLE && Apputils.alldevicelist.size() == 1);
        assertEquals(View.VISIBLE, shownRow(root, R.id.reportlinlaystoppage));
        assertEquals(View.VISIBLE, shownRow(root, R.id.reportlinlaytrip));
        assertEquals(View.GONE, shownRow(root, R.id.reportlinlaytravel));
        assertEquals(View.GONE, shownRow(root, R.id.reportlinlayhistory));
        assertEquals("MH04 VN 1111", Apputils.alldevicelist.get(0).getDname());
        // The single device's id comes back as the int 6.
        assertEquals(6, Apputils.alldevicelist.get(0).getDid());

        // "Travel Distance By LatLang" shows both travel rows.
        Apputils.selectedReports.clear();
        Apputils.alldevicelist.clear();
        HomeActivity other = home("101");
        openMenu(other, "Reports");
        View all = shown(other).getView();
        waitFor(() -> shownRow(all, R.id.reportlinlaytravel) == View.VISIBLE && Apputils.alldevicelist.size() == 5);
        assertEquals(View.VISIBLE, shownRow(all, R.id.reportlinlaytravelbylatlng));
        assertEquals(View.VISIBLE, shownRow(all, R.id.reportlinlaydisttravel));
    }
}
