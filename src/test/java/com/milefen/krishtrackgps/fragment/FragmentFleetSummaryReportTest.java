/*
 * Checks the fleet summary report screen: ticking devices, applying a date range, reading the
 * listed rows, and printing them. Printing writes a PDF into the public Documents folder and posts
 * a notification that opens it. The first test follows that whole path, including the file URI
 * used before Android 7. The second checks the refusal messages. The third checks that the
 * screen's dialog closes when the device list fails to load. In apply the two numbers read as days
 * before today for the from and to dates, as the messages bear out: 0,1 is reversed and 31,0
 * exceeds 30 days.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FragmentFleetSummaryReportTest extends ReportTest {

    @Test
    public void fleetSummaryShowsTheTickedDevicesAndPrintsThem() throws Exception {
        HomeActivity home = home("101");
        View report = openReport(home, R.id.reportlinlayfleetsummary);
        assertEquals("Fleet Summary Report", home.textViewToolBarTitle.getText().toString());
        tick(report, 0, 1);
        // The device field joins the ticked names with commas, in list order.
        assertEquals("MH12 AB 1234,MH14 TR 5678", text(report, R.id.spindevice));
        // Null means no refusal message: one day back to today passes and the report loads.
        assertNull(apply(report, 1, 0));
        View car = row(report, R.id.lvspeeddistance, 2, 0);
        // The from date is sent with a time of 0:0 after a URL-encoded space.
        assertTrue(backend.requestsFor("fleetsummaryreport").get(0).contains("%200:0&todate="));
        assertEquals("MH12 AB 1234", text(car, R.id.textrow1));
        assertEquals("2:40", text(car, R.id.tv_runningValue));
        assertEquals("Max. 70.0", text(car, R.id.textspeedmax));
        assertEquals("Ramesh Patil", text(car, R.id.textdrivernm));
        // The second row's distance, without its unit, is looked for later in the printed text.
        String truckKm = text(row(report, R.id.lvspeeddistance, 2, 1), R.id.textrow2).replace(" KM", "");

        // As on a phone: the public folders lie in the external storage root, and Documents exists.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs();
        assertEquals(View.VISIBLE, report.findViewById(R.id.btnPrint).getVisibility());
        report.findViewById(R.id.btnPrint).performClick();
        assertEquals("print done.", ShadowToast.getTextOfLatestToast());
        // The print lands under Documents/KrishTrack/Reports, and the test reads the first file
        // listed there.
        File[] pdfs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "KrishTrack/Reports").listFiles();
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
        // The assertion message is the whole page text, so a failure shows what was printed.
        assertTrue(pdf, pdf.contains("Fleet Summary Report") && pdf.contains("MH14 TR 5678") && pdf.contains(truckKm) && pdf.contains("2:40"));

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Fleet Summary Report Download successfull", shadowOf(posted).getContentTitle());
        Intent view = shadowOf(posted.contentIntent).getSavedIntent();
        // The notification opens the PDF through a content URI built from the app's provider
        // authority and the file's path below external storage.
        assertEquals("content://com.milefen.krishtrackgps.provider/external_files/Documents/KrishTrack/Reports/" + pdfs[0].getName(),
                view.getData().toString());

        // Before Android 7 the viewer is handed the file itself, as a file URI.
        assertEquals("file", printBeforeAndroid7(report).getData().getScheme());
    }

    @Test
    public void fleetSummaryRefusesNoDeviceAndBadRanges() throws Exception {
        park("3", 18.5074, 73.8077, 2, "10:00:00", 0, "11:00:00");
        View report = openReport(home("101"), R.id.reportlinlayfleetsummary);
        // Waiting for all five devices keeps the no-device check from racing the device load.
        waitFor(() -> Apputils.alldevicelist.size() == 5);
        assertEquals("Please Select Any Device.", apply(report, 0, 0));
        // Ticking a device clears the no-device refusal, so the date checks can be reached.
        tick(report, 2);
        assertEquals("Date should not be greater then Current Date.", apply(report, -1, 0));
        assertEquals("From Date should be less then To Date.", apply(report, 0, 1));
        assertEquals("Date diffrence not allowed more then 30 Days.", apply(report, 31, 0));
        // Exactly 30 days back is still allowed; only more than that is refused.
        assertNull(apply(report, 30, 0));
        // The stay set up by park runs from 10:00 two days back to 11:00 today: 48 + 1 = 49 hours,
        // shown as 49:0 rather than wrapping at a day.
        assertEquals("49:0", text(row(report, R.id.lvspeeddistance, 1, 0), R.id.tv_stopValue)); // whole days kept
    }

    @Test
    public void fleetSummaryClosesItsDialogWhenTheDevicesFailToLoad() {
        openWithoutDevices(R.id.reportlinlayfleetsummary);
    }
}
