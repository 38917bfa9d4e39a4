/*
 * Checks the history report. Applying a range lists the device's points, and a row's location can
 * be looked up as an address. The interval seek bar thins the rows, and printing writes a PDF and
 * posts a notification. Bad ranges are refused before any request is sent. The Addresses shadow
 * set by @Config lets the test put into its ANSWERS map the text that a row's lookup will show.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.milefen.krishtrackgps.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(shadows = HistoryReports.Addresses.class)
public class FragmentHistoryReportTest extends HistoryReports {

    @Test
    public void showsTheDevicesPointsAtTheIntervalAndLooksUpAnAddress() throws Exception {
        View root = open(R.id.reportlinlayhistory);
        apply(root);
        List<View> rows = rows(root);
        assertEquals(4, rows.size());
        assertEquals(day(0) + " 09:30:00", text(rows.get(2), R.id.tv_runningValue));
        assertEquals("35 speed", text(rows.get(2), R.id.textspeedmax));
        assertEquals("0.8 Km From Viman Nagar Office", text(rows.get(2), R.id.textcontact));
        // The entry is keyed by the row's coordinates, so tapping that row's location shows this
        // text.
        Addresses.ANSWERS.put("18.55173,73.88837", "Airport Road, Pune");
        rows.get(2).findViewById(R.id.linstloc).performClick();
        // trim drops the spacing around the address in the view.
        assertEquals("Airport Road, Pune", text(rows.get(2), R.id.textdrivernm).trim());

        SeekBar interval = root.findViewById(R.id.speed);
        interval.setProgress(2);
        // The listener is called by hand because setProgress does not fire onStopTrackingTouch,
        // which a finger release would.
        shadowOf(interval).getOnSeekBarChangeListener().onStopTrackingTouch(interval);
        apply(root);
        // The wider interval leaves 2 of the 4 points.
        assertEquals(2, rows(root).size());
    }

    @Test
    public void printsTheRowsToAPdfAndNotifies() throws Exception {
        View root = open(R.id.reportlinlayhistory);
        pick(root, R.id.edtfrmdt, 1);
        apply(root);
        ((Spinner) root.findViewById(R.id.spindevice)).setSelection(1); // the rows stay the queried device's
        root.findViewById(R.id.btnPrint).performClick();
        String pdf = pdf();
        // The heading carries the picked range: one day back to today.
        assertTrue(pdf, pdf.contains("History Report From : " + day(1) + " To " + day(0)));
        assertTrue(pdf, pdf.contains("MH12 AB 1234 " + day(1) + " 09:30:00 45 2.1 Km From Viman"));
        Notification notification = notification();
        assertEquals("History Report Download successfull", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("content", shadowOf(notification.contentIntent).getSavedIntent().getData().getScheme());
        assertEquals("file", printBeforeAndroid7(root).getData().getScheme());
    }

    @Test
    public void closesItsDialogWhenTheDevicesFailToLoad() {
        openWithoutDevices(R.id.reportlinlayhistory);
    }

    @Test
    public void refusesFutureReversedAndLongerThanTwoDayRanges() throws Exception {
        View root = open(R.id.reportlinlayhistory);
        pick(root, R.id.edtfrmdt, -1);
        assertEquals("Date should not be greater then Current Date.", apply(root));
        pick(root, R.id.edtfrmdt, 0);
        pick(root, R.id.edttodt, 1);
        assertEquals("From Date should be less then To Date.", apply(root));
        pick(root, R.id.edtfrmdt, 3);
        assertEquals("Date diffrence not allowed more then 1 Days.", apply(root));
        // None of the refused ranges reached the backend, so the checks run before the request.
        assertTrue(backend.requestsFor("gethistoryreport").isEmpty());
    }
}
