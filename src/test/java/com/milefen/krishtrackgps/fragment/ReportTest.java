package com.milefen.krishtrackgps.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Steps that every report screen takes: open it from the Reports menu, pick dates and devices, read rows. */
abstract class ReportTest extends AppTest {

    /** Opens the Reports menu, then the report behind the given row; returns the report's view. */
    static View openReport(HomeActivity home, int row) {
        // The row appears only once the menu is ready, so the click waits for it to be visible.
        openMenu(home, "Reports");
        View menu = shown(home).getView();
        waitFor(() -> menu.findViewById(row).getVisibility() == View.VISIBLE);
        menu.findViewById(row).performClick();
        return shown(home).getView();
    }

    /** Picks the day daysAgo days back (negative: ahead) in the date field's picker. */
    static void pick(View root, int field, int daysAgo) {
        root.findViewById(field).performClick();
        // The latest dialog is the picker the field just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback set the field before the next pick or tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the range and taps Apply; returns the toast shown, if any. */
    static String apply(View root, int fromDaysAgo, int toDaysAgo) {
        // After the reset, a null result means Apply gave no toast.
        ShadowToast.reset();
        pick(root, R.id.edtfrmdt, fromDaysAgo);
        pick(root, R.id.edttodt, toDaysAgo);
        root.findViewById(R.id.btndtapply).performClick();
        // Only the main looper is idled. Work on other threads may still be running when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Ticks the devices at the given places of the multi-device picker, once the screen's devices are in. */
    static void tick(View root, int... places) {
        // The Reports menu may have loaded the devices first; else "Getting Devices." is gone.
        waitFor(() -> !Apputils.alldevicelist.isEmpty()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        // The spinner's click opens a dialog with one checkbox row per device.
        root.findViewById(R.id.spindevice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvVehiclerpt);
        // Each place must be below the adapter's count.
        for (int place : places) {
            list.getAdapter().getView(place, null, list).findViewById(R.id.spinnerTarget1).performClick();
        }
        dialog.dismiss();
    }

    /** Adds a track of the device standing (ignition off) at the point from one day's time to another's. */
    void park(String did, double lat, double lng, int fromDaysAgo, String from, int toDaysAgo, String to) throws JSONException {
        // Two one-point tracks at the same place, one for each day. Each point is [time, lat, lng,
        // 0, 0].
        for (Object[] at : new Object[][]{{fromDaysAgo, from}, {toDaysAgo, to}}) {
            backend.data.getJSONArray("tracks").put(new JSONObject().put("did", did).put("daysAgo", at[0])
                    .put("points", new JSONArray().put(new JSONArray().put(at[1]).put(lat).put(lng).put(0).put(0))));
        }
    }

    /** The stoppage summary of a device that stood for 49 hours, with empty distance and speeds. */
    void standingFor49Hours() {
        // 176400000 ms is 49 × 3,600,000, which is 49 hours.
        backend.on("getstopagereport", request -> "[{'devicename':'MH12 BK 9012','deviceid':'3','devicetype':'bike',"
                + "'TotalStoppageTime':'176400000','TotalDriveTime':'0','Totalidealtime':'0','TotalDistance':'','AvgSpeed':'','MaxSpeed':''}]");
    }

    /** Opens the report while the devices cannot be fetched; waits until "Getting Devices." is gone. */
    void openWithoutDevices(int row) {
        // A null answer makes the device-list request fail.
        backend.on("getdevicelistByMid", request -> null);
        openReport(home("101"), row);
        // Both device-list requests must have failed before the dialog is checked.
        waitFor(() -> backend.requestsFor("getdevicelistByMid").size() == 2);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Prints again as on Android 6; returns the intent that the notification's chooser offers. */
    static Intent printBeforeAndroid7(View root) {
        int sdk = Build.VERSION.SDK_INT;
        // At level 23 the print path is the one taken before Android 7.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            root.findViewById(R.id.btnPrint).performClick();
        } finally {
            // The level is restored in finally, so later tests see the real level even if the
            // click throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        NotificationManager manager = (NotificationManager) root.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is a chooser. Its EXTRA_INTENT holds the intent that opens the PDF.
        return shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Waits until the list shows the given number of rows, then returns the row at place. */
    static View row(View root, int list, int count, int place) {
        ListView view = root.findViewById(list);
        // Waiting for the exact count keeps a list of an earlier load, with another size, from
        // being read.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == count);
        return view.getAdapter().getView(place, null, view);
    }

    /** Taps the list's row at place. */
    static void open(View root, int list, int place) {
        // This fires the list's item-click listener for that place, then lets the main looper run
        // what it posted.
        shadowOf((ListView) root.findViewById(list)).performItemClick(place);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
