package com.milefen.krishtrackgps.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the history report tests share: opening a report from the Home menu, picking dates,
 * reading rows and toasts, the PDF, its notification, and a Geocoder that answers.
 */
abstract class HistoryReports extends ReportTest {

    /** Opens Home for manager 101, then "Reports", then the report's row, once its devices are in. */
    protected View open(int row) throws ReflectiveOperationException {
        // ANSWERS is static, so answers left by an earlier test would leak into this one.
        Addresses.ANSWERS.clear();
        // As on a device, the public folders (Documents) lie under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Two parents up from reports() is the Documents folder. Only that folder is made, and
        // KrishTrack/Reports below it is left to the report.
        reports().getParentFile().getParentFile().mkdirs();
        // This must run before the app first resolves a URI, or FileProvider keeps the previous
        // test's roots.
        forgetProviderRoots();
        HomeActivity home = home("101");
        openReport(home, row);
        // Waits until the report has replaced the menu and the device list is filled.
        waitFor(() -> !(shown(home) instanceof FragmentReportMain) && !Apputils.alldevicelist.isEmpty());
        settle();
        return shown(home).getView();
    }

    /** FileProvider keeps the storage roots it read first, but each test has new storage. */
    @After
    public void forgetProviderRoots() throws ReflectiveOperationException {
        // "sCache" is a private static field of FileProvider. If the library renames it, this
        // throws NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Taps Apply and returns the toast it gives, after the report's answer if one was asked for. */
    protected static String apply(View root) {
        // Without a reset, a toast from an earlier step would be returned. If Apply shows none,
        // the result is null.
        ShadowToast.reset();
        root.findViewById(R.id.btndtapply).performClick();
        // The loading animation is hidden once the answer has come or the range was refused.
        waitFor(() -> root.findViewById(R.id.imgAnimation).getVisibility() != View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The date daysAgo days back, as the reports show it. */
    static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // %tF formats as yyyy-MM-dd, in the device's default time zone.
        return String.format(Locale.US, "%tF", calendar);
    }

    /** The list's row views, bound by the report's own adapter. */
    static List<View> rows(View root) {
        ListView list = root.findViewById(R.id.lvspeeddistance);
        List<View> rows = new ArrayList<>();
        // With no adapter set yet, the result is an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a fresh row for each place.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Where the reports write their PDFs. */
    static File reports() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "KrishTrack/Reports");
    }

    /** The text of the one PDF written. */
    static String pdf() throws Exception {
        // Exactly one PDF is expected. With none written, files[0] fails the test.
        File[] files = reports().listFiles();
        PdfReader reader = new PdfReader(files[0].getPath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1 to getNumberOfPages().
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        return text.toString();
    }

    /**
     * The notification posted under id 0, which the report's download uses.
     */
    static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    /** Answers Geocoder lookups with the address the test set for the point, else with none. */
    @Implements(Geocoder.class)
    public static class Addresses {
        static final Map<String, String> ANSWERS = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            String line = ANSWERS.get(lat + "," + lng);
            if (line != null) {
                Address address = new Address(Locale.US);
                address.setAddressLine(0, line);
                found.add(address);
            }
            // With no answer the result is an empty list, never null.
            return found;
        }
    }

}
