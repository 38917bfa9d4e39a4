/*
 * Checks the travel report through ReportTest's steps, whose apply picks both dates by day offset
 * and idles the main looper once. Rows are read with row(), which waits until the list holds the
 * expected count before binding one. The first test follows the summary list of five devices into
 * one device's per-day details and back out through the menu stack. The second replaces the
 * backend answers with a device that stood for 49 hours to check the range limits and empty
 * distances.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.junit.Test;

public class FragmentTravelReportTest extends ReportTest {

    @Test
    public void travelReportShowsEachDeviceAndItsDays() {
        HomeActivity home = home("101");
        View report = openReport(home, R.id.reportlinlaytravel);
        assertEquals("Travel Report", home.textViewToolBarTitle.getText().toString());
        // Five summary rows must be bound before the first is read; the first load shows today's
        // figures.
        View today = row(report, R.id.lvDashboardDetail, 5, 0);
        assertEquals("MH12 AB 1234", text(today, R.id.txtV_No));
        assertEquals("1:15", text(today, R.id.tv_runningValue));

        // A null toast means the range from yesterday to today passed every check.
        assertNull(apply(report, 1, 0));
        finishTasks(); // the rows of the range picked, not of the first load
        View car = row(report, R.id.lvDashboardDetail, 5, 0);
        assertEquals("2:40", text(car, R.id.tv_runningValue));
        assertEquals("0:35", text(car, R.id.tv_idleValue));
        // Times read hours then minutes, with minutes unpadded, so 22 h 5 min shows as "22:5".
        assertEquals("22:5", text(car, R.id.tv_stopValue));
        assertEquals("70.0 km/h", text(car, R.id.tv_maximumValue));
        // The third row's distance shows as "0.0 km", unlike the empty string an empty
        // TotalDistance gives in the second test.
        assertEquals("0.0 km", text(row(report, R.id.lvDashboardDetail, 5, 2), R.id.tv_distanceValue));

        // Tapping a summary row replaces the screen with FragmentTravelReportDetails, which lists
        // that device day by day.
        open(report, R.id.lvDashboardDetail, 0);
        View details = shown(home).getView();
        assertTrue(shown(home) instanceof FragmentTravelReportDetails);
        View yesterday = row(details, R.id.lvDashboardDetail, 2, 0);
        assertEquals("1:25", text(yesterday, R.id.tv_runningValue));
        assertEquals("MH12 AB 1234", text(yesterday, R.id.txtV_No));
        // The second detail row shows the 1:15 that the first load of the summary showed.
        assertEquals("1:15", text(row(details, R.id.lvDashboardDetail, 2, 1), R.id.tv_runningValue));

        // The details screen sits on the back stack above the summary, which sits above the
        // Reports menu.
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentTravelReport);
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentReportMain);
    }

    @Test
    public void travelReportRefusesBadRangesAndShowsLongStopsWithoutDistances() {
        // A device that stood for 49 hours, one whole day of it; its distance and speeds come empty.
        standingFor49Hours();
        // The summary's 49 hours come from the getstopagereport answer set just above: 176400000
        // ms / 3600000 = 49, shown as "49:0". This details answer is one day: 86400000 ms /
        // 3600000 = 24, shown as "24:0".
        backend.on("gettravelreportDetails", request -> "[{'devicename':'MH12 BK 9012','date':'2025-01-10',"
                + "'TotalStoppageTime':'86400000','TotalDriveTime':'0','Totalidealtime':'0','TotalDistance':'','AvgSpeed':'','MaxSpeed':''}]");
        HomeActivity home = home("101");
        View report = openReport(home, R.id.reportlinlaytravel);
        // The to date lies one day ahead.
        assertEquals("Date should not be greater then Current Date.", apply(report, 0, -1));
        // The from date, yesterday, lies after the to date, two days back.
        assertEquals("From Date should be less then To Date.", apply(report, 1, 2));
        // A 15-day span is refused while the 14-day span on the next line passes.
        assertEquals("Date diffrence not allowed more then 15 Days.", apply(report, 15, 0));
        assertNull(apply(report, 14, 0));
        View stood = row(report, R.id.lvDashboardDetail, 1, 0);
        assertEquals("49:0", text(stood, R.id.tv_stopValue));
        // An empty TotalDistance is shown as an empty string, not as "0.0 km".
        assertEquals("", text(stood, R.id.tv_distanceValue));
        open(report, R.id.lvDashboardDetail, 0);
        View day = row(shown(home).getView(), R.id.lvDashboardDetail, 1, 0);
        assertEquals("24:0", text(day, R.id.tv_stopValue));
        assertEquals("", text(day, R.id.tv_distanceValue));
    }
}
