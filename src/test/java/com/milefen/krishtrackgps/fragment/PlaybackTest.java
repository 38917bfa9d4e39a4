/*
 * Drives Playback, reached from the vehicle list through the live map's first marker and its
 * Playback button. A private date picker mirrors ReportTest's, since this class extends AppTest
 * directly. tap clicks markers by title. leave backs out twice to the vehicle list so no screen is
 * left running. The tests read playback's markers and polylines, advance the main looper through
 * the animation, check the range toasts and read the stop and finish panels filled by marker taps.
 */
package com.milefen.krishtrackgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlaybackTest extends AppTest {

    /** Opens the vehicle's live map and its playback. */
    private static View openPlayback(HomeActivity home, String name) {
        FragmentTotalTest.openVehicle(home, name);
        GoogleMap map = FragmentTrackingSingleTest.map(home, R.id.map1);
        // Clicking the live map's first marker makes the ttPlayback button reachable.
        map.clickMarker(map.markers.get(0));
        shown(home).getView().findViewById(R.id.ttPlayback).performClick();
        assertTrue(shown(home) instanceof Playback);
        return shown(home).getView();
    }

    /** Goes back to the live map, once it has loaded back to the list (whose back key ends its refresh timer). */
    private static void leave(HomeActivity home) {
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentTrackingSingle);
        FragmentTrackingSingleTest.map(home, R.id.map1);
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentTotal);
    }

    /** Picks the day daysAgo days back in the date picker that the button opens. */
    private static void pick(View screen, int button, int daysAgo) {
        screen.findViewById(button).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the date set posts before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackOfADayDrawsItsFlagsAndStopsAndPlaysTheTrack() {
        HomeActivity home = home("101");
        View screen = openPlayback(home, "MH12 AB 1234");
        assertEquals("PlayBack", home.textViewToolBarTitle.getText().toString());
        GoogleMap map = FragmentTrackingSingleTest.map(home, R.id.map2);
        pick(screen, R.id.imgFromdate, 1);
        pick(screen, R.id.imgTodate, 1);
        screen.findViewById(R.id.imgPlay).performClick();
        // Markers are gathered by title: "1", "2" and "-1" lie at 18.5204,73.8567, and "-0" lies
        // at 18.5404,73.8867.
        waitFor(() -> map.markers.size() == 4);
        Map<String, LatLng> markers = new HashMap<>();
        for (Marker marker : map.markers) {
            markers.put(marker.getTitle(), marker.getPosition());
        }
        assertEquals(new LatLng(18.5204, 73.8567), markers.get("1"));
        assertEquals(new LatLng(18.5204, 73.8567), markers.get("2"));
        assertEquals(new LatLng(18.5404, 73.8867), markers.get("-0"));
        assertEquals(new LatLng(18.5204, 73.8567), markers.get("-1"));

        // The second tap on imgPlay starts the animation, advanced only by idling the main looper
        // for given spans.
        screen.findViewById(R.id.imgPlay).performClick();
        // After 4.5 s a fifth marker has been added and the time label has reached 09:20:00. After
        // a further 25 s it reads 11:10:00 and the count is back to four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(5, map.markers.size());
        assertTrue(text(screen, R.id.time).endsWith("09:20:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(text(screen, R.id.time).endsWith("11:10:00"));
        assertEquals(4, map.markers.size());
        // The track must be drawn in both red and blue segments.
        boolean red = false, blue = false;
        for (Polyline line : map.polylines) {
            red |= line.getColor() == Color.RED;
            blue |= line.getColor() == Color.BLUE;
        }
        assertTrue(red && blue);
        leave(home);
    }

    @Test
    public void aFromDateAfterTheToDateOrARangeOverThreeDaysIsRefused() {
        HomeActivity home = home("101");
        View screen = openPlayback(home, "MH12 AB 1234");
        FragmentTrackingSingleTest.map(home, R.id.map2);
        // Only the to date moves, one day back, which leaves the from date after it.
        pick(screen, R.id.imgTodate, 1);
        screen.findViewById(R.id.imgPlay).performClick();
        assertEquals("From Date should be less then To Date.", ShadowToast.getTextOfLatestToast());
        // From 4 days back to 1 day back is a 3-day span, which the toast refuses.
        pick(screen, R.id.imgFromdate, 4);
        screen.findViewById(R.id.imgPlay).performClick();
        assertEquals("Date diffrence not allowed more then 3 Days.", ShadowToast.getTextOfLatestToast());
        settle();
        // Once pending work settles, exactly one getplayback request has been counted.
        assertEquals(1, backend.requestsFor("getplayback").size());
        leave(home);
    }

    @Test
    public void theStartFlagShowsTheAddressOfThePlaceNearestToTheFirstPoint() {
        HomeActivity home = home("101");
        View screen = openPlayback(home, "MH12 AB 1234");
        GoogleMap map = FragmentTrackingSingleTest.map(home, R.id.map2);
        // Iterating a copy lets the click handler change map.markers without breaking the loop.
        for (Marker marker : new java.util.ArrayList<>(map.markers)) {
            if ("1".equals(marker.getTitle())) {
                map.clickMarker(marker);
            }
        }
        assertEquals("Shaniwar Wada, Shaniwar Peth, Pune", text(screen, R.id.ttLocation));
        leave(home);
    }

    /** Taps the marker of that title. */
    private static void tap(GoogleMap map, String title) {
        for (Marker marker : new ArrayList<>(map.markers)) {
            if (title.equals(marker.getTitle())) {
                map.clickMarker(marker);
            }
        }
    }

    @Test
    public void theFinishFlagAndTheStopsShowTheRangesOwnTimesWithWholeDays() throws Exception {
        // Yesterday's track lies two days back, so its last stop lasts until this morning's first fix.
        for (JSONObject day : backend.rows("tracks")) {
            // Device 1's track from one day back moves to two days back, leaving an empty day
            // between it and today.
            if (day.getString("did").equals("1") && day.getInt("daysAgo") == 1) {
                day.put("daysAgo", 2);
            }
        }
        HomeActivity home = home("101");
        View screen = openPlayback(home, "MH12 AB 1234");
        GoogleMap map = FragmentTrackingSingleTest.map(home, R.id.map2);
        // Today: the last point at 10:20, the last stop ended at 09:15 after a 30 min drive.
        tap(map, "2");
        // SimpleDateFormat uses the default locale here, matching the label's dd-MM-yyyy form.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today + " 10:20", text(screen, R.id.ttDepTime));
        assertEquals("1:35", text(screen, R.id.ttDuration));

        pick(screen, R.id.imgFromdate, 2);
        screen.findViewById(R.id.imgPlay).performClick();
        waitFor(() -> map.markers.size() == 5);
        tap(map, "-1");
        // Stops read hours then unpadded minutes, so a stop spanning whole days shows more than 24
        // hours.
        assertEquals("45:25", text(screen, R.id.ttParking));
        tap(map, "2");
        assertEquals("46:0", text(screen, R.id.ttParking));
        leave(home);
    }
}
