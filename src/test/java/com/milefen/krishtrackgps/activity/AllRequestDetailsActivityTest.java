/*
 * Robolectric tests of the engine command sent from a vehicle's live map, and of the request
 * history screen. tapEngine uses helpers from other test classes to open a vehicle, click its only
 * marker and press the engine button. The tests check that a recent fix leads to a send dialog and
 * a setAndroEvent request, while an old one only shows an offline alert. The last test holds
 * background work with FragmentSettingTest's hold and run, to check what the history list shows
 * between a refresh and its reply.
 */
package com.milefen.krishtrackgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.fragment.FragmentSettingTest;
import com.milefen.krishtrackgps.fragment.FragmentTotalTest;
import com.milefen.krishtrackgps.fragment.FragmentTrackingSingleTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Fleet;

public class AllRequestDetailsActivityTest extends AppTest {

    /** Opens the vehicle's live map, taps its marker and then the engine button. */
    private static void tapEngine(HomeActivity home, String name) {
        FragmentTotalTest.openVehicle(home, name);
        GoogleMap map = FragmentTrackingSingleTest.map(home, R.id.map1);
        // The engine button is looked up in the fragment that the home screen shows, after the
        // marker click.
        map.clickMarker(map.markers.get(0));
        shown(home).getView().findViewById(R.id.ttImmobi).performClick();
    }

    @Test
    public void engineOnIsSentForAFreshFixAndListedInTheRequestHistory() {
        HomeActivity home = home("101");
        tapEngine(home, "MH12 AB 1234");
        // For a recent fix, the first dialog names the vehicle and offers to send the command.
        Dialog engine = ShadowDialog.getLatestDialog();
        assertEquals("MH12 AB 1234", ((TextView) engine.findViewById(R.id.textViewmsg1)).getText().toString());
        engine.findViewById(R.id.btnsmssend).performClick();
        // Waits until the latest dialog has a textViewtitle1 view, which marks the reply dialog
        // shown after the request returns.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewtitle1) != null);
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Engine ON command sent to MH12 AB 1234.", text(reply.getWindow().getDecorView(), R.id.textViewmsg1));
        // Spaces in the vehicle name are form-encoded as plus signs in the request.
        assertTrue(backend.requestsFor("setAndroEvent").get(0).endsWith("devicename=MH12+AB+1234&eventvalue=ON"));

        // The reply's button opens the request history screen from the home activity.
        reply.findViewById(R.id.btnsmssend).performClick();
        Intent details = started(home);
        assertEquals(AllRequestDetailsActivity.class.getName(), details.getComponent().getClassName());
        AllRequestDetailsActivity history = Robolectric.buildActivity(AllRequestDetailsActivity.class, details).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_all);
        waitFor(() -> list.getAdapter() != null);
        // Two entries: first the command just sent, then an earlier one in the backend data for
        // another vehicle.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Vehical Name : MH12 AB 1234", text(list.getChildAt(0), R.id.digi_name));
        assertEquals("Message : Engine ON command sent to MH12 AB 1234.", text(list.getChildAt(0), R.id.tv_Mobileno));
        assertEquals("Vehical Name : MH12 TP 7890", text(list.getChildAt(1), R.id.digi_name));
        // Back leaves the vehicle's map, and shown idles the looper so that change completes
        // before teardown.
        home.onBackPressed();
        shown(home);
    }

    @Test
    public void engineButtonForAStaleFixOnlySaysTheVehicleIsOffline() {
        HomeActivity home = home("101");
        tapEngine(home, "MH12 BK 9012");
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry! Your Vehicle is Offline..So you can not use such service.",
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        settle();
        // Even after settling, no command request reaches the backend for an offline vehicle.
        assertTrue(backend.requestsFor("setAndroEvent").isEmpty());
        home.onBackPressed();
        shown(home);
    }

    @Test
    public void aFixTwelveMinutesOldIsOfflineWhateverItsMilliseconds() {
        // The server's time text may carry milliseconds, as java.sql.Timestamp prints them.
        String ddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 12 * 60000)) + ".999";
        // Every vehicle lookup returns the device's row with its time set to twelve minutes ago
        // plus .999. The offline check must therefore read that text, and twelve minutes must
        // count as offline.
        backend.on("getVehicleBydeviceid", request -> new JSONArray()
                .put(Fleet.row(Fleet.device(backend, request.get("did"))).put("ddate", ddate)).toString());
        HomeActivity home = home("101");
        tapEngine(home, "MH12 AB 1234");
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry! Your Vehicle is Offline..So you can not use such service.",
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        home.onBackPressed();
        shown(home);
    }

    @Test
    public void aRefreshEmptiesTheShownListUntilItsReplyAndAFailedOneLeavesItEmpty() throws Exception {
        for (int i = 0; i < 12; i++) { // more requests than the screen shows
            // Each copy goes through JSON text, so it is a separate object. The original plus 12
            // copies gives the 13 rows asserted below.
            backend.data.getJSONArray("requests").put(new JSONObject(backend.data.getJSONArray("requests").getJSONObject(0).toString()));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("managerid", "101").commit();
        AllRequestDetailsActivity history = Robolectric.buildActivity(AllRequestDetailsActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_all);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(13, list.getAdapter().getItemCount());
        // the pull-down gesture ends in this listener
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(history.findViewById(R.id.mSwipeRefreshLayout), "mListener");
        // The list collects the work started from here on, and run lets chosen items go, so each
        // refresh's reply is released when the test decides.
        List<Runnable> held = FragmentSettingTest.hold();
        pull.onRefresh();
        // While the first refresh is held, the list shows no rows, even after a scroll that would
        // bind more.
        list.scrollBy(0, 2000);
        assertEquals(0, list.getChildCount());
        // A second refresh queues a second load. Releasing the first reply refills all 13 rows.
        pull.onRefresh();
        FragmentSettingTest.run(held.subList(0, 1));
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(13, list.getAdapter().getItemCount());
        // The backend now answers the history request with nothing. When the second reply is
        // released, the list is left with no rows.
        backend.on("getAllRequestIdByMid", request -> null);
        FragmentSettingTest.run(held.subList(1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }
}
