/*
 * Checks the trip report with Geocoder replaced by HistoryReports.Addresses, which answers only
 * the points a test registered. Each test opens the report first, since open clears those answers.
 * The first test reads trips with their addresses, narrows them with the minimum slider and then
 * feeds a trip lacking start coordinates. The second walks the date checks and proves no
 * gettripreport request was made.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.milefen.krishtrackgps.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(shadows = HistoryReports.Addresses.class)
public class FragmentTripReportTest extends HistoryReports {

    @Test
    public void showsTheDevicesTripsWithTheGeocodersAddresses() throws Exception {
        View root = open(R.id.reportlinlaytrip);
        // The key must match lat + "," + lng built from the double values, so 18.5204 and 73.8567
        // give exactly this string.
        Addresses.ANSWERS.put("18.5204,73.8567", "Station Road, Pune");
        apply(root);
        List<View> rows = rows(root);
        assertEquals(3, rows.size());
        assertEquals("MH12 AB 1234", text(rows.get(0), R.id.tv_devicename));
        assertEquals(day(0) + " 08:30:00", text(rows.get(0), R.id.tv_startdate));
        assertEquals(day(0) + " 09:00:00", text(rows.get(0), R.id.tv_enddate));
        assertEquals("10 Minute", text(rows.get(0), R.id.texthold));
        assertEquals("Station Road, Pune", text(rows.get(0), R.id.tv_startaddress));
        // No answer is registered for the end point, so the lookup returns an empty list and the
        // field stays empty.
        assertEquals("", text(rows.get(0), R.id.tv_endaddress));

        SeekBar minimum = root.findViewById(R.id.speed);
        minimum.setProgress(4);
        // setProgress does not call onStopTrackingTouch, so the test calls it by hand to make the
        // screen take the new minimum.
        shadowOf(minimum).getOnSeekBarChangeListener().onStopTrackingTouch(minimum);
        apply(root);
        assertEquals(2, rows(root).size());

        // A trip whose start came without coordinates still shows, without addresses.
        backend.on("gettripreport", request -> "[{'dname':'MH12 AB 1234','frmdate':'','todate':'','distance':'1','frmloclatitute':'',"
                + "'frmloclangitude':'','toloclatitute':'18.5204','toloclangitude':'73.8567','poistartlocation':'','hold':'0'}]");
        apply(root);
        assertEquals("", text(rows(root).get(0), R.id.tv_startaddress));
    }

    @Test
    public void refusesFutureReversedAndLongerThanTwoDayRanges() throws Exception {
        View root = open(R.id.reportlinlaytrip);
        pick(root, R.id.edttodt, -2);
        assertEquals("Date should not be greater then Current Date.", apply(root));
        pick(root, R.id.edttodt, 1);
        assertEquals("From Date should be less then To Date.", apply(root));
        // From 3 days back to the to date 1 day back is a 2-day span, which the 1-day limit
        // refuses.
        pick(root, R.id.edtfrmdt, 3);
        assertEquals("Date diffrence not allowed more then 1 Days.", apply(root));
        assertTrue(backend.requestsFor("gettripreport").isEmpty());
    }
}
