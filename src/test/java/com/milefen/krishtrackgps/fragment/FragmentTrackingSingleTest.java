package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class FragmentTrackingSingleTest extends AppTest {

    /** The map of the screen shown, once the vehicle's marker is on it. */
    public static GoogleMap map(HomeActivity home, int mapId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(home).getChildFragmentManager().findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].markers.isEmpty());
        return map[0];
    }

    private static void assertAt(double lat, double lng, LatLng position) {
        assertEquals(lat, position.latitude, 1e-5);
        assertEquals(lng, position.longitude, 1e-5);
    }

    /** Moves the vehicle in the stand-in, then waits for the screen's timed refresh and its 20 s move. */
    private void moveAndRefresh(JSONObject fix, double lat, double lng, int refreshes) throws Exception {
        fix.put("lat", lat).put("lng", lng).put("minutesAgo", 0);
        long end = System.currentTimeMillis() + 25000;
        while (backend.requestsFor("getVehicleBydeviceid").size() < refreshes + 1 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    }

    @Test
    public void rowOpensTheLiveMapWhoseRefreshMovesTheMarkerAndExtendsTheTrail() throws Exception {
        HomeActivity home = home("101");
        FragmentTotalTest.openVehicle(home, "MH12 AB 1234");
        assertTrue(shown(home) instanceof FragmentTrackingSingle);
        assertEquals("Tracking", home.textViewToolBarTitle.getText().toString());
        GoogleMap map = map(home, R.id.map1);
        Marker marker = map.markers.get(0);
        assertAt(18.5584, 73.9117, marker.getPosition());
        assertTrue(backend.requestsFor("getVehicleBydeviceid").get(0).endsWith("did=1"));

        JSONObject fix = backend.rows("devices").get(0).getJSONObject("fix");
        moveAndRefresh(fix, 18.5600, 73.9150, 1);
        assertAt(18.5600, 73.9150, map.markers.get(0).getPosition());
        moveAndRefresh(fix, 18.5630, 73.9190, 2);
        assertAt(18.5630, 73.9190, map.markers.get(0).getPosition());
        assertEquals(1, map.polylines.size());
        assertAt(18.5584, 73.9117, map.polylines.get(0).getPoints().get(0));
        assertAt(18.5600, 73.9150, map.polylines.get(0).getPoints().get(1));

        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentTotal);
    }
}
