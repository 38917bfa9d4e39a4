/*
 * Checks the vehicle status list and provides helpers that other screens' tests reuse. loaded
 * waits for the list and returns it, rows reads the vehicle name of every row, and openVehicle
 * taps a named vehicle. The test filters the list by typed text, then refreshes one inactive
 * vehicle's address from the backend, opens its map and returns with the back key.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FragmentTotalTest extends AppTest {

    /** The vehicle names of the list's rows, as shown. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row from the adapter instead of reading the list's children, so rows not
            // laid out on screen are read too.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.txtV_No));
        }
        return names;
    }

    /** The status list that the home screen shows, once its rows are in. */
    static ListView loaded(HomeActivity home) {
        View root = shown(home).getView();
        // Polls until the filter field is visible, which this helper takes as the sign that the
        // rows are in.
        waitFor(() -> root.findViewById(R.id.edDD).getVisibility() == View.VISIBLE);
        ListView list = root.findViewById(R.id.lvDashboardDetail);
        // Runs whatever is still queued on the main looper, so the adapter's rows are set before
        // the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Opens "Vehicle status" and taps the row of the named vehicle. */
    public static void openVehicle(HomeActivity home, String name) {
        openMenu(home, "Vehicle status");
        ListView list = loaded(home);
        // The name must be one of the rows, since indexOf gives the position that is tapped.
        shadowOf(list).performItemClick(rows(list).indexOf(name));
    }

    @Test
    public void vehicleStatusFiltersByNameAndARowRefreshesItsAddressAndOpensItsMap() throws Exception {
        HomeActivity home = home("101");
        openMenu(home, "Vehicle status");
        assertTrue(shown(home) instanceof FragmentTotal);
        ListView list = loaded(home);
        assertEquals("Nagar Road, Pune", text(list.getChildAt(0), R.id.txtLocation));

        ((EditText) shown(home).getView().findViewById(R.id.edDD)).setText("mh12 b");
        // The filter ignores case: the lowercase "mh12 b" keeps exactly the two vehicles whose
        // names hold MH12 B.
        waitFor(() -> rows(list).equals(List.of("MH12 BK 9012", "MH12 BS 3456")));

        openMenu(home, "Dashboard");
        ListView inactive = FragmentDashboardTest.openCount(home, R.id.txtInactive, HomeActivity.fragmentinactive);
        // Changes the fourth device's location in the backend, so only a fresh lookup can show the
        // new address.
        backend.rows("devices").get(3).getJSONObject("fix").put("location", "Swargate, Pune");
        inactive.getChildAt(0).findViewById(R.id.iv_address).performClick();
        // Polls because the address arrives from a request and not at once on the click.
        waitFor(() -> text(inactive.getChildAt(0), R.id.txtLocation).equals("Swargate, Pune"));
        // The address request names the tapped vehicle, device 4.
        assertTrue(backend.requestsFor("getlocbydid").get(0).endsWith("did=4"));

        shadowOf(inactive).performItemClick(0);
        assertTrue(shown(home) instanceof FragmentTrackingSingle);
        // Opening a vehicle from the inactive list stores nodata as the status preference.
        assertEquals("nodata", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("statuspref", ""));
        FragmentTrackingSingleTest.map(home, R.id.map1); // loaded: its refresh timer runs until the back key
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentInactive);
    }
}
