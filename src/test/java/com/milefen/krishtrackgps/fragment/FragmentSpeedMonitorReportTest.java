/*
 * Checks the speed monitoring report. Applying the default form lists the chosen device's runs
 * over the speed limit, and lowering the seek bar's limit or switching the device changes the
 * rows. Each report request carries the device and the limit as query parameters. Date ranges that
 * end in the future, are reversed or are too long are refused before any request is sent.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.milefen.krishtrackgps.R;

import org.junit.Test;

import java.util.List;

public class FragmentSpeedMonitorReportTest extends HistoryReports {

    @Test
    public void showsTheChosenDevicesRunsOverTheLimit() throws Exception {
        View root = open(R.id.reportlinlayspeedmonitor);
        apply(root);
        List<View> rows = rows(root);
        assertEquals(2, rows.size());
        assertEquals(day(0) + " 08:35:00", text(rows.get(0), R.id.tv_runningValue));
        assertEquals("0:20:0", text(rows.get(0), R.id.tv_idleValue));
        assertEquals(day(0) + " 10:20:00", text(rows.get(1), R.id.tv_stopValue));
        assertEquals("Max. 70", text(rows.get(1), R.id.textspeedmax));

        SeekBar limit = root.findViewById(R.id.speed);
        limit.setProgress(0);
        // Setting progress alone does not notify the fragment, so the listener's stop-tracking
        // callback is called by hand, as a finished drag would call it.
        shadowOf(limit).getOnSeekBarChangeListener().onStopTrackingTouch(limit);
        apply(root);
        // A lower limit lets a third run count as over it.
        assertEquals(3, rows(root).size());
        ((Spinner) root.findViewById(R.id.spindevice)).setSelection(1);
        apply(root);
        rows = rows(root);
        assertEquals(1, rows.size());
        assertEquals("48 Avg.", text(rows.get(0), R.id.textspeedavg));
        // The third report request, sent after both changes, shows that progress 0 goes out as
        // speedlimit=30 together with the second device's id.
        assertTrue(backend.requestsFor("getspeedmoniteringReport").get(2).contains("deviceid=2&speedlimit=30&"));
    }

    @Test
    public void refusesFutureReversedAndLongerThanFourDayRanges() throws Exception {
        View root = open(R.id.reportlinlayspeedmonitor);
        pick(root, R.id.edttodt, -1);
        assertEquals("Date should not be greater then Current Date.", apply(root));
        pick(root, R.id.edttodt, 1);
        assertEquals("From Date should be less then To Date.", apply(root));
        pick(root, R.id.edtfrmdt, 5);
        assertEquals("Date diffrence not allowed more then 3 Days.", apply(root));
        // None of the three refused applies reached the backend, and opening the report sent none
        // either.
        assertTrue(backend.requestsFor("getspeedmoniteringReport").isEmpty());
        // A from date four days back passes where five was refused, so exactly one request
        // follows.
        pick(root, R.id.edtfrmdt, 4);
        apply(root);
        assertEquals(1, backend.requestsFor("getspeedmoniteringReport").size());
    }
}
