/*
 * Tests the Alerts screen. Its alerts come from push messages delivered through the
 * messaging-service test helpers and from entries saved directly in GcmMessageDataSource. It
 * checks which pushes become listed alerts and the dashboard count, search, expanding and
 * addressing a row, dropping an old alert, and deleting one alert or all of them, even while a
 * search is active. It also follows the map button to the single-alert map and then to the live
 * map, texts an immobilize command, and checks the live map's timed refresh and that leaving it
 * early stops that refresh. Helpers open the list, read rows after the main looper idles, await
 * the map, and reach the live map for a named vehicle.
 */
package com.milefen.krishtrackgps.fragment;

import static com.milefen.krishtrackgps.service.MyFirebaseMessagingServiceTest.notified;
import static com.milefen.krishtrackgps.service.MyFirebaseMessagingServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import backend.Fleet;

public class FragmentAlertTest extends AppTest {

    /** The list's icons stay in Glide after a test: each test loads them anew. */
    @After
    public void forgetIcons() {
        // The first test waits for the icon request to reach the backend, which a cached icon from
        // an earlier test would skip.
        Glide.tearDown();
    }

    private static ListView alerts(HomeActivity home) {
        // Opens the Alerts page from the menu and returns its list, id msg.
        openMenu(home, "Alerts");
        return shown(home).getView().findViewById(R.id.msg);
    }

    /** The row on screen at a position of the list. */
    private static View row(ListView list, int position) {
        // getChildAt counts only the rows laid out on screen, so a position here is a screen
        // index, and idling the main looper lets pending layout finish first.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static GoogleMap map(Fragment screen) {
        // getMapAsync answers through a callback, so a one-slot array carries the map out of the
        // lambda and the wait ends once the slot is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map1)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Taps the map button of the vehicle's alert, then closes the info window of its position. */
    private static Fragment liveAlertMap(HomeActivity home, String vehicle) {
        ListView list = alerts(home);
        // Only the first two rows are checked: if the vehicle is not in row 0, it is taken to be
        // in row 1.
        int position = vehicle.equals(text(row(list, 0), R.id.devicetitleTxt)) ? 0 : 1;
        row(list, position).findViewById(R.id.iv_map).performClick();
        // A click on the map away from the alert marker moves from the single-alert map to the
        // live map, as theMapButtonShowsThePositionThenTheLiveAlertMap shows.
        map(shown(home)).clickMap(new LatLng(18.6, 73.9));
        return shown(home);
    }

    @Test
    public void aDynamicPushIsListedAsAnAlertAndFoundBySearch() {
        // Push fields arrive URL-encoded with %20 or + for spaces and are shown decoded. The type
        // "dynamic" is matched in any case, while the "info" push is neither counted nor listed.
        push("dynamic", "Overspeed", "Speed%2085%20km%2Fh", "MH12 AB 1234", "1");
        // The notification is titled with the alert and opens HomeActivity.
        assertEquals("Overspeed -> .activity.HomeActivity", notified());
        push("DYNAMIC", "Ignition+off", "Engine+stopped", "MH14 TR 5678", "2");
        push("info", "Service+due", "Oil+change", "MH12 AB 1234", "1");
        HomeActivity home = home("101");
        // The dashboard badge shows 2 for the two dynamic pushes, and tapping it opens the alert
        // list.
        assertEquals("2", text(shown(home).getView(), R.id.tv_alert));
        shown(home).getView().findViewById(R.id.tv_alert).performClick();
        assertTrue(shown(home) instanceof FragmentAlert);
        assertEquals("Alert", home.textViewToolBarTitle.getText().toString());
        ListView list = shown(home).getView().findViewById(R.id.msg);
        // The newest alert is listed first.
        View newest = row(list, 0);
        assertEquals("Ignition off(85 km/h)", text(newest, R.id.titleTxt));
        assertEquals("MH14 TR 5678", text(newest, R.id.devicetitleTxt));
        // The row's icon is fetched over the network, so the test waits until that request has
        // been made.
        waitFor(() -> backend.requests.contains("http://tracking.example/overspeed.png"));

        // The full message stays hidden until See more is tapped.
        newest.findViewById(R.id.seemoreTxt).performClick();
        assertEquals(View.VISIBLE, newest.findViewById(R.id.msgTxt).getVisibility());
        assertEquals("Engine stopped", text(newest, R.id.msgTxt));
        // The address button looks up the alert's position, and the text is filled in when the
        // reply arrives.
        newest.findViewById(R.id.iv_address).performClick();
        waitFor(() -> text(newest, R.id.addressTxt).equals("Bhosari MIDC, Pune"));

        EditText search = shown(home).getView().findViewById(R.id.edDD);
        // Search ignores case and matches the vehicle name as well as the title: "ab 12" is found
        // inside "MH12 AB 1234".
        search.setText("ab 12");
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.titleTxt).startsWith("Overspeed"));
        search.setText("IGNITION");
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.titleTxt).startsWith("Ignition"));
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void oldAlertsAreDroppedAndOneOrAllCanBeDeleted() {
        GcmMessageDataSource store = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
        store.open();
        // An alert dated 31 days back is saved directly, and the list still shows only the two
        // pushed alerts.
        store.saveAlert("Old", "Old", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(
                new Date(System.currentTimeMillis() - 31L * 86400000)), "-", "18.5,73.8", "overspeed.png", "0", "Old", "-", "-", "1");
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        push("dynamic", "Ignition+off", "Engine+stopped", "MH14 TR 5678", "2");
        HomeActivity home = home("101");
        ListView list = alerts(home);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newest, the MH14 alert. The long-click dialog's delete image removes it,
        // leaving the MH12 one.
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagedelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MH12 AB 1234", text(row(list, 0), R.id.devicetitleTxt));

        shown(home).getView().findViewById(R.id.buttonclearall).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear Message!!!", shadowOf(confirm).getTitle().toString());
        // Confirming clears the list and also the store, which reads back empty.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, store.getAlert("1000").size());
    }

    @Test
    public void anAlertDeletedOrClearedWhileSearchingStaysGoneOnceTheSearchIsCleared() {
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        push("dynamic", "Ignition+off", "Engine+stopped", "MH14 TR 5678", "2");
        push("dynamic", "Power+cut", "Battery+removed", "MH12 BK 9012", "3");
        HomeActivity home = home("101");
        ListView list = alerts(home);
        EditText search = shown(home).getView().findViewById(R.id.edDD);
        search.setText("ab 12");
        waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).performLongClick();
        // The alert is deleted while the filter shows only it, and once the search is cleared the
        // full list must show the remaining two.
        ShadowDialog.getLatestDialog().findViewById(R.id.imagedelete).performClick();
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());

        search.setText("MH14");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clear all while filtered to one alert must still empty the list.
        shown(home).getView().findViewById(R.id.buttonclearall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theMapButtonShowsThePositionThenTheLiveAlertMap() {
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        HomeActivity home = home("101");
        // The map button opens the single-alert map with a marker at the alert's position. Its
        // info window is already open and its title asks for a refresh to get the address.
        row(alerts(home), 0).findViewById(R.id.iv_map).performClick();
        Fragment track = shown(home);
        assertTrue(track instanceof FragmentTrackingSingleAlert);
        assertEquals("Track", home.textViewToolBarTitle.getText().toString());
        GoogleMap map = map(track);
        Marker alert = map.markers.get(0);
        assertEquals(new LatLng(18.5204, 73.8567).toString(), alert.getPosition().toString());
        assertEquals("MH12 AB 1234 Click Refresh To Get Address", alert.getTitle());
        assertEquals(alert, map.getInfoWindowMarker());

        // Clicking the map opens the live map, whose marker sits at the vehicle's current position
        // loaded from the backend.
        map.clickMap(new LatLng(18.6, 73.9));
        Fragment live = shown(home);
        assertTrue(live instanceof FragmentTrackingSingleAlert1);
        assertEquals("Tracking", home.textViewToolBarTitle.getText().toString());
        GoogleMap liveMap = map(live);
        waitFor(() -> !liveMap.markers.isEmpty());
        assertEquals(new LatLng(18.5584, 73.9117).toString(), liveMap.markers.get(0).getPosition().toString());
        // Tapping the marker fills the panel with the vehicle number and location.
        liveMap.clickMarker(liveMap.markers.get(0));
        assertEquals("MH12 AB 1234", text(live.getView(), R.id.tt_v_number));
        assertEquals("Nagar Road, Pune", text(live.getView(), R.id.ttLocation));

        // Back from the live map returns to the alert list rather than to the single-alert map.
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentAlert);
    }

    @Test
    public void theCommandButtonTextsTheChosenCommandToTheAlertsVehicle() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("didpref", "2").commit(); // another vehicle opened last
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        push("dynamic", "Ignition+off", "Engine+stopped", "MH12 BS 3456", "4");
        HomeActivity home = home("101");
        Fragment live = liveAlertMap(home, "MH12 AB 1234");
        GoogleMap map = map(live);
        waitFor(() -> !map.markers.isEmpty());
        map.clickMarker(map.markers.get(0));
        live.getView().findViewById(R.id.ttImmobi).performClick();
        Dialog commands = ShadowDialog.getLatestDialog();
        assertEquals("MH12 AB 1234", text(commands.findViewById(android.R.id.content), R.id.textdevicenm));
        GridView grid = commands.findViewById(R.id.gridView1recharge);
        // This vehicle offers three commands. The first is Engine Off, which is texted to the
        // vehicle's admin mobile number as "RELAY,1#".
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to send SMS of Engine Off for device MH12 AB 1234 ?",
                text(confirm.findViewById(android.R.id.content), R.id.textViewmsg1));
        confirm.findViewById(R.id.btnsmssend).performClick();
        assertEquals("9876500001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("RELAY,1#", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("SMS sent successfully.", ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        // The MH12 BS 3456 vehicle has no admin mobile number, so choosing a command only shows a
        // toast.
        live = liveAlertMap(home, "MH12 BS 3456");
        live.getView().findViewById(R.id.ttImmobi).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1recharge)).performItemClick(null, 0, 0);
        assertEquals("Admin Mobile No is not available for this device to IMMOBILIZE.", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
    }

    @Test
    public void theLiveAlertMapsRefreshMovesTheMarkerToAFixOfTheNoonHour() throws Exception {
        JSONObject fix = Fleet.device(backend, "1").getJSONObject("fix");
        // The fix moves from minutes-ago to a clock time earlier today. The update below is later
        // but falls in hour 12, and it must still move the marker.
        fix.remove("minutesAgo");
        fix.put("daysAgo", 0).put("time", "11:50:00"); // the server's times are 24-hour
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        HomeActivity home = home("101");
        GoogleMap map = map(liveAlertMap(home, "MH12 AB 1234"));
        waitFor(() -> !map.markers.isEmpty());
        // Counts the loads so far, and the loop then waits in real time, up to 15 s, for one more
        // load, the refresh.
        int loads = backend.requestsFor("getVehicleBydeviceid").size();
        fix.put("lat", 18.5600).put("lng", 73.9150).put("time", "12:10:00");
        long end = System.currentTimeMillis() + 15000; // the first refresh is 10 s after the load
        while (backend.requestsFor("getVehicleBydeviceid").size() == loads && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        waitFor(() -> {
            // Each try advances the main looper by 21 s so that posted refresh work runs, until
            // the marker reaches the new position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            return new LatLng(18.5600, 73.9150).toString().equals(map.markers.get(0).getPosition().toString());
        });
        home.onBackPressed();
    }

    @Test
    public void leavingTheLiveAlertMapBeforeItsFirstLoadStartsNoRefresh() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The backend holds the vehicle reply until the latch opens, so the map can be left while
        // its first load is still pending.
        backend.on("getVehicleBydeviceid", request -> {
            left.await();
            return new JSONArray().put(Fleet.row(Fleet.device(backend, request.get("did")))).toString();
        });
        push("dynamic", "Overspeed", "Speed+85", "MH12 AB 1234", "1");
        HomeActivity home = home("101");
        GoogleMap map = map(liveAlertMap(home, "MH12 AB 1234"));
        waitFor(() -> !backend.requestsFor("getVehicleBydeviceid").isEmpty());
        // Back is pressed only after the request has reached the backend, and the reply is
        // released afterwards.
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentAlert);
        left.countDown();
        // A refresh would come 10 s after the late load.
        long end = System.currentTimeMillis() + 12000;
        // Settles repeatedly for 12 s of real time, longer than the 10 s refresh delay.
        while (System.currentTimeMillis() < end) {
            settle();
        }
        // Only the first load was ever requested, and the map that was left got no marker.
        assertEquals(1, backend.requestsFor("getVehicleBydeviceid").size());
        assertTrue(map.markers.isEmpty());
    }
}
