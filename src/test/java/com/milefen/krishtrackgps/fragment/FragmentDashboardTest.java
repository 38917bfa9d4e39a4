/*
 * Drives the home screen's dashboard. It waits for the five state counts to load and checks them
 * against the backend's vehicles. It then taps each count and checks that it opens the matching
 * vehicle list fragment. openCount is shared with other tests and needs the dashboard to be the
 * shown fragment. The last test checks that a zero count stays on the dashboard with a toast, and
 * that a stopped backend gives a connection toast and a total of zero.
 */
package com.milefen.krishtrackgps.fragment;

import static com.milefen.krishtrackgps.fragment.FragmentTotalTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FragmentDashboardTest extends AppTest {

    /** Taps a count of the dashboard shown, once the counts are in; returns the list it opens. */
    static ListView openCount(HomeActivity home, int count, Fragment list) {
        View view = shown(home).getView();
        // An empty Total text means the background load has not filled the counts yet, so the
        // click waits until it has.
        waitFor(() -> !text(view, R.id.txtTotal).isEmpty());
        view.findViewById(count).performClick();
        // The count must swap in the exact fragment instance that HomeActivity keeps in a static
        // field.
        assertSame(list, shown(home));
        return FragmentTotalTest.loaded(home);
    }

    @Test
    public void countsComeFromTheVehiclesStates() {
        HomeActivity home = home("101");
        View view = shown(home).getView();
        // The per-state counts checked below add up to this total: 2 + 1 + 1 + 1 = 5.
        waitFor(() -> text(view, R.id.txtTotal).equals("5\nTotal"));
        assertEquals("2\nRunning", text(view, R.id.txtRunning));
        assertEquals("1\nStop", text(view, R.id.txtStop));
        assertEquals("1\nIdle", text(view, R.id.txtIdle));
        assertEquals("1\nInActive", text(view, R.id.txtInactive));
        assertEquals("Working Hours: Mon - Sat (10AM To 6 PM)", home.textViewToolBarTitle.getText().toString());
    }

    @Test
    public void eachCountOpensTheListOfTheVehiclesInItsState() {
        HomeActivity home = home("101");
        assertEquals(List.of("MH12 AB 1234", "MH12 TP 7890"), rows(openCount(home, R.id.txtRunning, HomeActivity.fragmentrunning)));
        // Going back returns to the dashboard, so the next openCount finds its count views.
        home.onBackPressed();
        assertEquals(List.of("MH14 TR 5678"), rows(openCount(home, R.id.txtIdle, HomeActivity.fragmentidel)));
        home.onBackPressed();
        assertEquals(List.of("MH12 BK 9012"), rows(openCount(home, R.id.txtStop, HomeActivity.fragmentstop)));
        home.onBackPressed();
        assertEquals(List.of("MH12 BS 3456"), rows(openCount(home, R.id.txtInactive, HomeActivity.fragmentinactive)));
        home.onBackPressed();
        assertEquals(List.of("MH12 AB 1234", "MH14 TR 5678", "MH12 BK 9012", "MH12 BS 3456", "MH12 TP 7890"),
                rows(openCount(home, R.id.txtTotal, HomeActivity.fragmenttotal)));
    }

    @Test
    public void aZeroCountOpensNothingAndAnUnreachableServerIsReported() {
        HomeActivity home = home("102");
        View view = shown(home).getView();
        waitFor(() -> text(view, R.id.txtStop).equals("1\nStop"));
        view.findViewById(R.id.txtRunning).performClick();
        assertEquals("NO data available.", ShadowToast.getTextOfLatestToast());
        // The view is unchanged, so no list fragment replaced the dashboard.
        assertEquals(view, shown(home).getView());

        // With the backend stopped, reopening the dashboard fails its request and the total falls
        // back to zero.
        backend.stop();
        openMenu(home, "Dashboard");
        waitFor(() -> "Sorry Unable to connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0\nTotal", text(shown(home).getView(), R.id.txtTotal));
    }
}
