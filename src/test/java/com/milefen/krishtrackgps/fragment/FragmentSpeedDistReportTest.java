/*
 * Checks the speedwise distance travel report opened from the home screen. Once a device is ticked
 * and a date range applied, the list shows that vehicle's distance split into speed bands. A
 * missing device, a future end date, a reversed range or a range that is too long is refused with
 * a message.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

import org.junit.Test;

public class FragmentSpeedDistReportTest extends ReportTest {

    @Test
    public void speedDistanceShowsTheBandsOfTheTickedDevice() {
        HomeActivity home = home("101");
        View report = openReport(home, R.id.reportlinlaydisttravel);
        assertEquals("Speedwise Distance Travel Report", home.textViewToolBarTitle.getText().toString());
        tick(report, 1);
        // apply returns null when the range is accepted. The refusal cases below show that its two
        // numbers are the from and to dates, counted in days before today.
        assertNull(apply(report, 1, 1));
        View truck = row(report, R.id.lvspeeddistance, 1, 0);
        assertEquals("MH14 TR 5678", text(truck, R.id.textrow1));
        assertEquals("11 KM", text(truck, R.id.textrow2));
        assertEquals("0.0", text(truck, R.id.textcol1));
        assertEquals("5.4", text(truck, R.id.textcol2));
        assertEquals("5.4", text(truck, R.id.textcol3));
        assertEquals("0.0", text(truck, R.id.textcol4));
    }

    @Test
    public void speedDistanceRefusesNoDeviceAndBadRanges() {
        View report = openReport(home("101"), R.id.reportlinlaydisttravel);
        // Waits for all five devices to load, so the first apply is refused because nothing is
        // ticked and not because the list is still loading.
        waitFor(() -> Apputils.alldevicelist.size() == 5);
        assertEquals("Please Select Any Device.", apply(report, 0, 0));
        tick(report, 0);
        assertEquals("Date should not be greater then Current Date.", apply(report, 0, -1));
        assertEquals("From Date should be less then To Date.", apply(report, 0, 1));
        // A range from seven days back to today is refused while six days back passes, which pins
        // down where the limit falls.
        assertEquals("Date diffrence not allowed more then 7 Days.", apply(report, 7, 0));
        assertNull(apply(report, 6, 0));
    }
}
