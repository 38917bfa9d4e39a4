/*
 * Checks the POI history report. Given a POI and a distance in meters, applying a range lists the
 * stays near that POI with their length. A larger distance lengthens the stay, and a stay over a
 * day keeps whole days in its hours. Distances under 25 meters and bad ranges are refused with no
 * request sent.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.milefen.krishtrackgps.R;

import org.junit.Test;

import java.util.List;

public class FragmentPoiHistoryReportTest extends HistoryReports {

    @Test
    public void showsTheStaysWithinTheDistanceOfTheChosenPoi() throws Exception {
        View root = open(R.id.reportlinlaypoi);
        Spinner pois = root.findViewById(R.id.spinpoi);
        assertEquals(4, pois.getAdapter().getCount());
        pois.setSelection(1);
        ((EditText) root.findViewById(R.id.edtdistance)).setText("25");
        apply(root);
        List<View> rows = rows(root);
        assertEquals(1, rows.size());
        assertTrue(text(rows.get(0), R.id.tv_runningValue).endsWith("09:40:00 AM"));
        assertEquals("0:20:0", text(rows.get(0), R.id.tv_idleValue));
        assertEquals("Viman Nagar Office", text(rows.get(0), R.id.textpoilocation));

        ((EditText) root.findViewById(R.id.edtdistance)).setText("500");
        apply(root);
        // With a 500 meter radius the same stay grows from 0:20:0 to 0:25:0.
        assertEquals("0:25:0", text(rows(root).get(0), R.id.tv_idleValue));

        // A stay of over a day: whole days count in the hours.
        park("3", 18.5204, 73.8567, 1, "08:00:00", 0, "09:00:00");
        ((Spinner) root.findViewById(R.id.spindevice)).setSelection(2);
        pois.setSelection(0);
        pick(root, R.id.edtfrmdt, 1);
        apply(root);
        // The stay set up by park runs from 08:00 one day back to 09:00 today: 24 + 1 = 25 hours.
        assertEquals("25:0:0", text(rows(root).get(0), R.id.tv_idleValue));
    }

    @Test
    public void refusesShortDistancesAndFutureReversedOrLongRanges() throws Exception {
        View root = open(R.id.reportlinlaypoi);
        ((EditText) root.findViewById(R.id.edtdistance)).setText("24");
        // 24 is one below the limit; the 25 used above is the smallest distance accepted.
        assertEquals("Distance Not Allowed Less Than 25 Meter.", apply(root));
        ((EditText) root.findViewById(R.id.edtdistance)).setText("100");
        pick(root, R.id.edttodt, -1);
        assertEquals("Date should not be greater then Current Date.", apply(root));
        pick(root, R.id.edttodt, 1);
        assertEquals("From Date should be less then To Date.", apply(root));
        pick(root, R.id.edtfrmdt, 3);
        assertEquals("Date diffrence not allowed more then 1 Days.", apply(root));
        assertTrue(backend.requestsFor("poihistoryreport").isEmpty());
    }
}
