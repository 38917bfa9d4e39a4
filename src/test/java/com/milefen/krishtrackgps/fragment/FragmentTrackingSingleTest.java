/*
 * Checks the single-vehicle live map opened from the status list. map waits until the map
 * fragment's GoogleMap carries the vehicle marker. The tests then drive the map's timed refresh,
 * which moves the marker and extends a trail, and the directions button, which draws a route from
 * the phone's location along with distance and time. They also drive the nearby-place search,
 * whose results become markers. leave uses the back key to close the screen.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

public class FragmentTrackingSingleTest extends AppTest {

    /** The map of the screen shown, once the vehicle's marker is on it. */
    public static GoogleMap map(HomeActivity home, int mapId) {
        // A one-element array lets the async callback hand the map out of the lambda, because
        // locals a lambda captures must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(home).getChildFragmentManager().findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        // Waits for the callback and for at least one marker, so callers can read markers.get(0).
        waitFor(() -> map[0] != null && !map[0].markers.isEmpty());
        return map[0];
    }

    private static void assertAt(double lat, double lng, LatLng position) {
        // A tolerance of 1e-5 degrees, roughly a metre, absorbs rounding in the positions the map
        // holds.
        assertEquals(lat, position.latitude, 1e-5);
        assertEquals(lng, position.longitude, 1e-5);
    }

    /** Moves the vehicle in the stand-in to a fix of today's time, then waits for the screen's timed refresh and its 20 s move. */
    private void moveAndRefresh(GoogleMap map, JSONObject fix, double lat, double lng, String time, int refreshes) throws Exception {
        // Dates the position today at the given time. The loop then waits for refreshes + 1
        // getVehicleBydeviceid requests: with refreshes 1 that is two requests (the first load
        // plus one timed refresh), and with 2 it is three.
        fix.put("lat", lat).put("lng", lng).put("daysAgo", 0).put("time", time);
        // The refresh timer runs in real time, so this polls the request log with sleeps for at
        // most 25 s. On timeout it falls through, and the marker check below decides.
        long end = System.currentTimeMillis() + 25000;
        while (backend.requestsFor("getVehicleBydeviceid").size() < refreshes + 1 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        waitFor(() -> {
            // Each poll advances the main looper by 21 s of clock time, past the 20 s move, so the
            // animation is run to its end instead of being waited out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            LatLng position = map.markers.get(0).getPosition();
            return Math.abs(position.latitude - lat) < 1e-5 && Math.abs(position.longitude - lng) < 1e-5;
        });
    }

    @Test
    public void rowOpensTheLiveMapWhoseRefreshMovesTheMarkerAndExtendsTheTrail() throws Exception {
        JSONObject fix = backend.rows("devices").get(0).getJSONObject("fix");
        fix.remove("minutesAgo");
        fix.put("daysAgo", 0).put("time", "11:50:00"); // the server's times are 24-hour
        HomeActivity home = home("101");
        FragmentTotalTest.openVehicle(home, "MH12 AB 1234");
        assertTrue(shown(home) instanceof FragmentTrackingSingle);
        assertEquals("Tracking", home.textViewToolBarTitle.getText().toString());
        GoogleMap map = map(home, R.id.map1);
        Marker marker = map.markers.get(0);
        assertAt(18.5584, 73.9117, marker.getPosition());
        // The first load asks for the opened vehicle, device 1.
        assertTrue(backend.requestsFor("getVehicleBydeviceid").get(0).endsWith("did=1"));

        moveAndRefresh(map, fix, 18.5600, 73.9150, "12:10:00", 1);
        assertAt(18.5600, 73.9150, map.markers.get(0).getPosition());
        moveAndRefresh(map, fix, 18.5630, 73.9190, "13:30:00", 2);
        assertAt(18.5630, 73.9190, map.markers.get(0).getPosition());
        // Two moves leave a single trail polyline. Its first two points are the start and the
        // first move, in that order.
        assertEquals(1, map.polylines.size());
        assertAt(18.5584, 73.9117, map.polylines.get(0).getPoints().get(0));
        assertAt(18.5600, 73.9150, map.polylines.get(0).getPoints().get(1));

        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentTotal);
    }

    @Test
    public void directionsDrawTheRouteFromThePhoneToTheVehicleWithItsDistanceAndTime() {
        HomeActivity home = home("101");
        FragmentTotalTest.openVehicle(home, "MH12 AB 1234");
        GoogleMap map = map(home, R.id.map1);
        View screen = shown(home).getView();
        ShadowLocationManager phone = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the directions button can only toast that location is not
        // running.
        phone.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        phone.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        screen.findViewById(R.id.fab_track).performClick();
        assertEquals("Location service not running.", ShadowToast.getTextOfLatestToast());

        phone.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        // Feeds the GPS provider a location at this position, and the route below starts from it.
        phone.simulateLocation(here);
        screen.findViewById(R.id.fab_track).performClick();
        Polyline[] route = new Polyline[1];
        waitFor(() -> {
            // The route is told apart from the trail by its blue colour, and the first blue
            // polyline found is kept.
            map.polylines.stream().filter(line -> line.getColor() == Color.BLUE).findFirst().ifPresent(line -> route[0] = line);
            return route[0] != null;
        });
        assertAt(18.5204, 73.8567, route[0].getPoints().get(0));
        // The route ends at the vehicle's first-loaded marker position.
        assertAt(18.5584, 73.9117, route[0].getPoints().get(route[0].getPoints().size() - 1));
        assertEquals("10.0 km", text(screen, R.id.ttDuration1));
        assertEquals("20 mins", text(screen, R.id.tt_v_number1));
        leave(home);
    }

    /** Goes back to the list, which ends the map's refresh timer. */
    private static void leave(HomeActivity home) {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the nearby places' markers ("name : vicinity"). */
    private static Set<String> places(GoogleMap map) {
        Set<String> titles = new TreeSet<>();
        for (Marker marker : map.markers) {
            // Only titles containing " : " count, which leaves out untitled markers and any marker
            // not titled as name : vicinity.
            if (marker.getTitle() != null && marker.getTitle().contains(" : ")) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void nearbySearchMarksEachPlaceOfTheKindInRange() throws Exception {
        HomeActivity home = home("101");
        FragmentTotalTest.openVehicle(home, "MH12 AB 1234");
        GoogleMap map = map(home, R.id.map1);
        View screen = shown(home).getView();
        screen.findViewById(R.id.tv_search).performClick();
        // An empty search field is refused with a toast.
        assertEquals("Please enter near by place", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_nearby)).setText("hospital");
        screen.findViewById(R.id.tv_search).performClick();
        waitFor(() -> !places(map).isEmpty());
        // Set equality ignores order, so the sorted TreeSet matches whatever order the places
        // arrived in.
        assertEquals(Set.of("Sassoon Road Hospital : Sassoon Road, Pune", "Kothrud Hospital : Karve Road, Kothrud, Pune",
                "Lonavala Hospital : Old Mumbai-Pune Highway, Lonavala"), places(map));

        ((EditText) screen.findViewById(R.id.et_nearby)).setText("mall");
        screen.findViewById(R.id.tv_search).performClick();
        waitFor(() -> "No place found.".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no results also clears the previous search's hospital markers.
        assertTrue(places(map).isEmpty());

        // The places service can't be reached, e.g. no network.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        ((EditText) screen.findViewById(R.id.et_nearby)).setText("hospital");
        screen.findViewById(R.id.tv_search).performClick();
        // An unreachable service gives the same toast as an empty result and adds no markers.
        waitFor(() -> "No place found.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(places(map).isEmpty());
        leave(home);

        // A vehicle without a fix yet gives the search no place to search around.
        backend.rows("devices").get(2).getJSONObject("fix").put("lat", 0.0).put("lng", 0.0);
        // Counts the loads so far, so the wait below ends only on the load this open causes.
        int loads = backend.requestsFor("getVehicleBydeviceid").size();
        FragmentTotalTest.openVehicle(home, "MH12 BK 9012");
        waitFor(() -> backend.requestsFor("getVehicleBydeviceid").size() > loads);
        settle();
        // Clears earlier toasts so the assertion below sees only this search's toast.
        ShadowToast.reset();
        ((EditText) shown(home).getView().findViewById(R.id.et_nearby)).setText("hospital");
        shown(home).getView().findViewById(R.id.tv_search).performClick();
        // Checked at once with no wait, so the toast has to be shown during the click itself.
        assertEquals("No place found.", ShadowToast.getTextOfLatestToast());
        leave(home);
    }
}
