/*
 * Checks the input history report. The input type spinner fills for the chosen device. Applying a
 * range lists each change of that input with its duration and an on or off icon, and a second
 * input type gives other rows. The second test walks the refusals in turn: a future start, a
 * reversed range, more than three days, then a device with no input types, and none of them sends
 * a report request.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.milefen.krishtrackgps.R;

import org.junit.Test;

import java.util.List;

public class FragmentInputHistoryReportTest extends HistoryReports {

    @Test
    public void showsTheChosenInputsChangesForTheDevice() throws Exception {
        View root = open(R.id.reportlinlayinput);
        Spinner inputs = root.findViewById(R.id.spinpoi);
        // The input types load after the screen opens; two entries mean the load for the selected
        // device has finished.
        waitFor(() -> inputs.getAdapter().getCount() == 2);
        apply(root);
        List<View> rows = rows(root);
        assertEquals(3, rows.size());
        assertEquals(day(0) + " 08:28:00", text(rows.get(1), R.id.tv_runningValue));
        assertEquals("0:34:0", text(rows.get(1), R.id.tv_idleValue));
        // getCreatedFromResId tells which drawable the icon was set from, so off rows and on rows
        // can be told apart.
        assertEquals(R.drawable.inputoff, shadowOf(((ImageView) rows.get(1).findViewById(R.id.imageonoff)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.inputon, shadowOf(((ImageView) rows.get(2).findViewById(R.id.imageonoff)).getDrawable()).getCreatedFromResId());
        inputs.setSelection(1);
        apply(root);
        assertEquals("1:50:0", text(rows(root).get(0), R.id.tv_idleValue));
    }

    @Test
    public void refusesMissingInputTypesAndFutureReversedOrLongRanges() throws Exception {
        View root = open(R.id.reportlinlayinput);
        Spinner devices = root.findViewById(R.id.spindevice);
        Spinner inputs = root.findViewById(R.id.spinpoi);
        devices.setSelection(1);
        waitFor(() -> inputs.getAdapter().getCount() == 1 && "Door".equals(inputs.getAdapter().getItem(0)));
        pick(root, R.id.edtfrmdt, -1);
        assertEquals("Date should not be greater then Current Date.", apply(root));
        pick(root, R.id.edtfrmdt, 0);
        pick(root, R.id.edttodt, 1);
        assertEquals("From Date should be less then To Date.", apply(root));
        pick(root, R.id.edtfrmdt, 5);
        assertEquals("Date diffrence not allowed more then 3 Days.", apply(root));
        devices.setSelection(2);
        // A device with no input types leaves a single empty entry in the spinner, which counts as
        // no input type chosen.
        waitFor(() -> "".equals(inputs.getAdapter().getItem(0)));
        assertEquals("Please Select Any Input Type.", apply(root));
        assertTrue(backend.requestsFor("getinputhistoryreport").isEmpty());
    }

    @Test
    public void closesItsDialogWhenTheDevicesFailToLoad() {
        openWithoutDevices(R.id.reportlinlayinput);
    }
}
