/*
 * Checks the travel distance report by walking its screen with the shared HistoryReports steps:
 * tick devices in the multi-device picker, move the date fields, tap Apply and read the rows its
 * adapter binds. The first test also prints the shown rows and reads back the written PDF and its
 * download notification. It then prints once more with SDK_INT forced to 23 to compare the URI
 * scheme it shares. The third test walks the validation toasts in order and ends by proving the
 * backend never saw a travellatlangByDate request.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;

import com.milefen.krishtrackgps.R;

import org.junit.Test;

import java.text.DecimalFormat;
import java.util.List;

public class FragmentTravelDistanceByLatLngReportTest extends HistoryReports {

    @Test
    public void showsTheTickedDevicesDistancePerDayAndPrintsIt() throws Exception {
        View root = open(R.id.reportlinlaytravelbylatlng);
        // Ticking places 0 and 1 makes the spinner list both device names joined by a bare comma.
        tick(root, 0, 1);
        assertEquals("MH12 AB 1234,MH14 TR 5678", text(root, R.id.spindevice));
        // Only the from date moves, one day back; the to date keeps whatever the screen set it to.
        pick(root, R.id.edtfrmdt, 1);
        apply(root);
        List<View> rows = rows(root);
        assertEquals(4, rows.size());
        assertEquals(day(1) + " 09:00:00", text(rows.get(0), R.id.tv_stime));
        assertEquals("MH12 AB 1234", text(rows.get(0), R.id.tv_devicename));
        assertEquals("10.59", text(rows.get(0), R.id.tv_distance));
        assertEquals("0.76", text(rows.get(0), R.id.tv_milage));
        assertEquals("1.08", text(rows.get(3), R.id.tv_milage));

        root.findViewById(R.id.btnPrint).performClick();
        String pdf = pdf();
        assertTrue(pdf, pdf.contains("Total Distance Travelled:") && pdf.contains("MH14 TR 5678") && pdf.contains("10.59"));
        // The expected fuel total is the sum of the shown milage column, so the PDF must total the
        // same rounded per-row values.
        double fuel = 0;
        for (View row : rows) {
            fuel += Double.parseDouble(text(row, R.id.tv_milage));
        }
        // "##.##" keeps at most two decimals and drops trailing zeros, so a sum of 3.5 must appear
        // as "3.5", not "3.50".
        assertTrue(pdf, pdf.contains("Total Fuel Consumption: " + new DecimalFormat("##.##").format(fuel) + " Ltrs"));
        Notification notification = notification();
        assertEquals("Distance Travelled Report Download successfull", notification.extras.getString(Notification.EXTRA_TITLE));
        // On the running SDK the shared file goes out as a content: URI, while the SDK 23 print on
        // the next line gets a file: URI.
        assertEquals("content", shadowOf(notification.contentIntent).getSavedIntent().getData().getScheme());
        assertEquals("file", printBeforeAndroid7(root).getData().getScheme());
    }

    @Test
    public void closesItsDialogWhenTheDevicesFailToLoad() {
        // The test passes once both waits in openWithoutDevices end: two device-list requests
        // answered with null, and the loading dialog closed.
        openWithoutDevices(R.id.reportlinlaytravelbylatlng);
    }

    @Test
    public void refusesNoTickedDeviceAndFutureReversedOrLongRanges() throws Exception {
        View root = open(R.id.reportlinlaytravelbylatlng);
        // The device check comes before any date check: with nothing ticked, this toast shows
        // whatever the dates are.
        assertEquals("Please Select Any Device.", apply(root));
        tick(root, 2);
        // A negative offset picks a day ahead, here tomorrow.
        pick(root, R.id.edttodt, -1);
        assertEquals("Date should not be greater then Current Date.", apply(root));
        pick(root, R.id.edttodt, 1);
        assertEquals("From Date should be less then To Date.", apply(root));
        // From 32 days back to 1 day back is a 31-day span, one over the 30 allowed.
        pick(root, R.id.edtfrmdt, 32);
        assertEquals("Date diffrence not allowed more then 30 Days.", apply(root));
        assertTrue(backend.requestsFor("travellatlangByDate").isEmpty());
    }
}
