/*
 * Checks the stoppage report and its per-vehicle details screen. The summary list shows each
 * device's stop totals for the applied range. Tapping a row opens FragmentStopageReportDetails
 * with one row per stop, and the back key returns to the summary. The second test feeds a single
 * 49-hour stop with empty distance and speed to show how long and blank values are rendered.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentStopageReportTest extends ReportTest {

    @Test
    public void stoppageReportOpensTheStopsOfADevice() {
        HomeActivity home = home("101");
        View report = openReport(home, R.id.reportlinlaystoppage);
        // Lets the first load fill the list with its five rows before a new range is applied.
        row(report, R.id.lvDashboardDetail, 5, 0);
        assertNull(apply(report, 1, 1));
        finishTasks(); // the rows of the range picked, not of the first load
        View truck = row(report, R.id.lvDashboardDetail, 5, 1);
        assertEquals("MH14 TR 5678", text(truck, R.id.txtV_No));
        assertEquals("1:20", text(truck, R.id.tv_runningValue));

        // Tapping the first summary row opens its details, which replace the report as the shown
        // fragment.
        open(report, R.id.lvDashboardDetail, 0);
        View details = shown(home).getView();
        assertTrue(shown(home) instanceof FragmentStopageReportDetails);
        assertEquals("Stoppage Details", home.textViewToolBarTitle.getText().toString());
        // The expected dates are built as today minus one day in dd-MM-yyyy, so the assertions
        // hold whatever day the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        View first = row(details, R.id.lvDashboardDetail, 2, 0);
        assertEquals(yesterday + " 09:35", text(first, R.id.tv_runningValue));
        assertEquals(yesterday + " 09:55", text(first, R.id.tv_idleValue));
        assertEquals("0:20", text(first, R.id.tv_stopValue));
        assertEquals("0:35", text(first, R.id.tv_distanceValue));
        assertEquals("Click Here To Get Location", text(first, R.id.txtlocation));
        // The second stop row is numbered 2, so numbering starts at one.
        assertEquals("2", text(row(details, R.id.lvDashboardDetail, 2, 1), R.id.num_txtpoint));

        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentStopageReport);
    }

    @Test
    public void stoppageReportRefusesBadRangesAndShowsLongStopsWithoutDistances() {
        // A device that stood for 49 hours; its distance and speeds come empty.
        standingFor49Hours();
        // 176400000 ms is 49 × 3600000 ms, i.e. 49 hours. The empty sdate, edate, Distance and
        // Averagespeed fields check that blanks render as empty text.
        backend.on("getstopagereportDetalisnew", request -> "[{'dname':'MH12 BK 9012','sdate':'','edate':'','hold':'176400000',"
                + "'movingtime':'0','Distance':'','Averagespeed':'','lat':'18.5074','lang':'73.8077'}]");
        HomeActivity home = home("101");
        View report = openReport(home, R.id.reportlinlaystoppage);
        // With both ends one day in the future, the current-date check is what refuses the range.
        assertEquals("Date should not be greater then Current Date.", apply(report, -1, -1));
        assertEquals("From Date should be less then To Date.", apply(report, 0, 1));
        assertEquals("Date diffrence not allowed more then 3 Days.", apply(report, 3, 0));
        assertNull(apply(report, 2, 0));
        View stood = row(report, R.id.lvDashboardDetail, 1, 0);
        // Hours run past 24 without wrapping into days, and minutes are not padded: 49 h 0 min is
        // shown as 49:0.
        assertEquals("49:0", text(stood, R.id.tv_stopValue));
        assertEquals("", text(stood, R.id.tv_distanceValue));
        open(report, R.id.lvDashboardDetail, 0);
        View stop = row(shown(home).getView(), R.id.lvDashboardDetail, 1, 0);
        assertEquals("49:0", text(stop, R.id.tv_stopValue));
        // The details screen renders the same hold and the empty average the same way as the
        // summary does.
        assertEquals("", text(stop, R.id.tv_averageValue));
    }
}
