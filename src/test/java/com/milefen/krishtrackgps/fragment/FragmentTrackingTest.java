/*
 * Checks the multi-vehicle live tracking map. open and loaded fill the home, screen and map fields
 * that the tests and helpers read. marker and names match the map's markers to device positions by
 * exact coordinates. The tests cover the filter panel, the marker tooltip with its command and
 * playback buttons, the timed refresh that moves markers, a failed refresh, pausing and resuming
 * the activity, and starting the app on this screen.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.util.Apputils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Fleet;

public class FragmentTrackingTest extends AppTest {
    /**
     * Set by open or directly by a test, and read by leave after each test. It stays null when a
     * test opened no home.
     */
    private HomeActivity home;
    /**
     * screen and map are set by loaded and belong to the tracking fragment that was loaded last.
     */
    private View screen;
    private GoogleMap map;

    /** Home menu "Live tracking", as the user opens it, until the first load has drawn the markers. */
    private void open() {
        home = home("101");
        openMenu(home, "Live tracking");
        loaded((FragmentTracking) shown(home));
    }

    private void loaded(FragmentTracking tracking) {
        screen = tracking.getView();
        ((SupportMapFragment) tracking.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // Waits for the map and for its first markers before any test reads them.
        waitFor(() -> map != null && !map.markers.isEmpty());
    }

    @After
    public void leave() {
        // Tests that never opened home leave the field null and skip this switch to the dashboard.
        if (home != null) {
            openMenu(home, "Dashboard");
        }
    }

    /** The marker at the device's position in the stand-in, or null. */
    private Marker marker(String did) {
        try {
            // Wraps checked JSON errors as AssertionError, so this can be used in lambdas and
            // loops without a throws clause.
            return marker(Fleet.device(backend, did).getJSONObject("fix"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Marker marker(JSONObject fix) throws Exception {
        for (Marker marker : map.markers) {
            // Uses exact double equality, so a marker counts only when it sits precisely at the
            // stored lat and lng. A marker that is mid-move or rounded is not found.
            if (marker.getPosition().latitude == fix.getDouble("lat") && marker.getPosition().longitude == fix.getDouble("lng")) {
                return marker;
            }
        }
        return null;
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        // Names come out in the order of manager 101's device list, not in the order of the
        // markers.
        for (JSONObject device : Fleet.devices(backend, "101")) {
            if (marker(device.getString("did")) != null) {
                names.add(device.getString("dname"));
            }
        }
        return names;
    }

    /** The first value of key in the stand-in's reply to the app's last request of that operation. */
    private String answer(String operation, String key) throws Exception {
        List<String> urls = backend.requestsFor(operation);
        // Fetches the last request's URL again and parses the reply. Expected values therefore
        // come from the same data the app was answered with, rather than being written into the
        // test.
        return new JSONArray(CustomHttpClient.executeHttpGet(urls.get(urls.size() - 1))).getJSONObject(0).getString(key);
    }

    private void setDidPref(String did) {
        // commit writes synchronously, so the preference is in place before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("didpref", did).commit();
    }

    @Test
    public void mapShowsOneMarkerPerVehicleAndFilterKeepsTheTickedOnes() throws Exception {
        open();
        assertEquals("Tracking", home.textViewToolBarTitle.getText().toString());
        // The map holds one marker per device of manager 101.
        assertEquals(5, map.markers.size());
        assertEquals(5, names().size());

        shadowOf(home).clickMenuItem(R.id.filter);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.filterPanel).getVisibility());
        ListView list = screen.findViewById(R.id.lvVehicle);
        // All five vehicles start ticked, so each click below unticks one of them.
        assertEquals(5, list.getCheckedItemCount());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);
        screen.findViewById(R.id.btnDone).performClick();
        // Unticking rows 0, 2 and 3 leaves rows 1 and 4, which are the two vehicles left on the
        // map.
        assertEquals(List.of("MH14 TR 5678", "MH12 TP 7890"), names());
        assertEquals(2, map.markers.size());

        shadowOf(home).clickMenuItem(R.id.filter);
        list.performItemClick(null, 1, 1);
        // Unticking the last two leaves none ticked. Done then toasts, and the map goes back to
        // all five markers.
        list.performItemClick(null, 4, 4);
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("Please select any device to Apply.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, map.markers.size());
    }

    @Test
    public void markerTooltipShowsSpeedKmAndStopTimeThenMapTapClosesIt() throws Exception {
        // A hold of a day, 2 h and 3 min, e.g. a vehicle parked since yesterday.
        Fleet.device(backend, "3").getJSONObject("fix").put("holdtime", "93780000");
        open();
        map.clickMarker(marker("2"));
        View tooltip = screen.findViewById(R.id.rLoyoutTolltip);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        // Waits for the two requests that supply the tooltip's km and stop time.
        waitFor(() -> !backend.requestsFor("getodaysrunkmbydate").isEmpty() && !backend.requestsFor("getstopagetimebydid").isEmpty());
        String km = answer("getodaysrunkmbydate", "todaytotalkm");
        long stop = Long.parseLong(answer("getstopagetimebydid", "TotalStoppageTime"));
        // Formats the stop time as hours wrapped at 24, then unpadded minutes: 5400000 ms gives
        // 1:30, and 93780000 ms would give 2:3.
        String stopText = (stop / 3600000) % 24 + ":" + (stop / 60000) % 60;
        waitFor(() -> km.equals(text(screen, R.id.ttDistance)) && stopText.equals(text(screen, R.id.txtStoptime)));
        // The km request names the tapped vehicle, device 2.
        assertTrue(backend.requestsFor("getodaysrunkmbydate").get(0).contains("dids=2&"));
        assertEquals("MH14 TR 5678", text(screen, R.id.tt_v_number));
        assertEquals("0", text(screen, R.id.ttSpeed));
        assertEquals("0:15", text(screen, R.id.txtHoldtime));
        assertEquals("55%", text(screen, R.id.ttBattery));

        map.clickMap(new LatLng(18.5, 73.8));
        // Tapping an empty spot on the map closes the tooltip.
        assertEquals(View.GONE, tooltip.getVisibility());
        map.clickMarker(marker("3"));
        // Hold time is not wrapped at 24, unlike the stop time: 93780000 ms is 26 h 3 min and is
        // shown as 26:3.
        assertEquals("26:3", text(screen, R.id.txtHoldtime));
    }

    @Test
    public void tooltipCommandsAndPlaybackActOnTheTappedVehicleAndNoSimSendsNothing() throws Exception {
        setDidPref("4"); // the vehicle opened last from the status lists
        open();
        // Waits for the SMS command list to load before the command grid is opened.
        waitFor(() -> !Apputils.smsmsglist.isEmpty());
        map.clickMarker(marker("1"));
        screen.findViewById(R.id.ttImmobi).performClick();
        Dialog commands = ShadowDialog.getLatestDialog();
        // The dialog names the tapped vehicle, device 1, not the device 4 saved in the preference.
        assertEquals("MH12 AB 1234", text(commands.getWindow().getDecorView(), R.id.textdevicenm));
        GridView grid = commands.findViewById(R.id.gridView1recharge);
        assertEquals(3, grid.getAdapter().getCount());
        // Item 1 of the three commands is Engine On, as the confirmation text shows.
        grid.performItemClick(null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to send SMS of Engine On for device MH12 AB 1234 ?",
                text(confirm.getWindow().getDecorView(), R.id.textViewmsg1));
        confirm.findViewById(R.id.btnsmssend).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9876500001", sms.getDestinationAddress());
        assertEquals("RELAY,0#", sms.getText());
        assertEquals("SMS sent successfully.", ShadowToast.getTextOfLatestToast());

        // Clears the last SMS so the null check below can show that nothing was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        map.clickMarker(marker("4"));
        screen.findViewById(R.id.ttImmobi).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1recharge)).performItemClick(null, 0, 0);
        // Device 4 has no admin mobile number, so the command ends in a toast instead of an SMS.
        assertEquals("Admin Mobile No is not available for this device to IMMOBILIZE.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        map.clickMarker(marker("2"));
        screen.findViewById(R.id.ttPlayback).performClick();
        assertTrue(shown(home) instanceof Playback);
        waitFor(() -> !backend.requestsFor("getplayback").isEmpty());
        // Playback opens for the last tapped vehicle, device 2.
        assertTrue(backend.requestsFor("getplayback").get(0).contains("did=2&"));
    }

    @Test
    public void refreshEvery30SecondsMovesTheMarkerOfAVehicleThatMoved() throws Exception {
        open();
        // Waits for the first timed refresh and lets it finish, so the move below can only be
        // picked up by a later refresh.
        waitFor(() -> backend.requestsFor("getVehileByMid").size() == 1);
        settle();
        // Copies the position through its JSON text, because the object itself is changed on the
        // next line.
        JSONObject before = new JSONObject(Fleet.device(backend, "5").getJSONObject("fix").toString());
        Fleet.device(backend, "5").getJSONObject("fix").put("lat", 18.5702).put("lng", 73.7801);
        long changed = System.currentTimeMillis();
        // Polls for up to 40 s of real time for a marker at the new position.
        while (marker("5") == null && System.currentTimeMillis() < changed + 40000) {
            settle();
        }
        // More than 20 s passes before the marker moves, so the move is picked up by a later
        // refresh and not by the one just done.
        assertTrue(System.currentTimeMillis() - changed > 20000);
        // The marker moved rather than a second one appearing: nothing stays at the old spot and
        // the count is still five.
        assertNull(marker(before));
        assertEquals(5, map.markers.size());
        // Exactly one refresh more than the first reached the backend.
        assertEquals(2, backend.requestsFor("getVehileByMid").size());
    }

    @Test
    public void aFailedRefreshKeepsTheFilterRowsAndTheMarkers() throws Exception {
        // A null reply makes each getVehileByMid refresh fail.
        backend.on("getVehileByMid", request -> null); // the timed refresh fails
        open();
        shadowOf(home).clickMenuItem(R.id.filter);
        waitFor(() -> !backend.requestsFor("getVehileByMid").isEmpty());
        settle();
        // Done with all rows still ticked shows all five markers, so the failed refresh cleared
        // neither the rows nor the markers.
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(5, map.markers.size());
        assertEquals(5, names().size());
    }

    @Test
    public void awayFromTheScreenTheRefreshStopsAndBackItLoadsAndRefreshesAgain() throws Exception {
        // These preferences describe a logged-in manager 101 whose start screen is 2, so setup
        // lands on live tracking.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("managerid", "101").putString("SelectUSer", "getandrojsonforkrishtrack")
                .putString("startupscreen", "2").commit();
        // setup runs the activity through create, start and resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        loaded((FragmentTracking) shown(home));
        controller.pause(); // e.g. Fences opened from the menu
        // The first refresh falls due 1 s after the load: while away it is neither asked nor drawn.
        long away = System.currentTimeMillis();
        // Sleeps 2.5 s of real time while paused, past the 1 s at which the first refresh falls
        // due.
        while (System.currentTimeMillis() < away + 2500) {
            Thread.sleep(50);
        }
        int refreshed = backend.requestsFor("getVehileByMid").size();
        controller.resume();
        // After resume the screen loads again, bringing getVehileByMid1 to two requests, and then
        // refreshes once.
        waitFor(() -> backend.requestsFor("getVehileByMid1").size() == 2 && backend.requestsFor("getVehileByMid").size() == 1);
        // No refresh was requested while the activity was paused.
        assertEquals(0, refreshed);
        assertEquals(5, map.markers.size());
    }

    @Test
    public void startScreenTwoOpensLiveTrackingAndBackGoesToDashboard() {
        // Only the start screen is set here, and home then opens on live tracking.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startupscreen", "2").commit();
        home = home("101");
        loaded((FragmentTracking) shown(home));
        home.onBackPressed();
        // Back from the start screen goes to the dashboard.
        assertTrue(shown(home) instanceof FragmentDashboard);
    }
}
