/*
 * Robolectric tests of the fence list that the Home menu opens. Each test loads the list from the
 * backend, finds rows through the RecyclerView's layout manager, and follows taps to the circle
 * map, the polygon map or the add-fence map. Each activity is built from the intent that the
 * previous one recorded, and the tests idle the main looper until an adapter or map is ready. The
 * backend's recorded requests and table rows then show what the app sent and changed.
 */
package com.milefen.krishtrackgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.milefen.krishtrackgps.AppTest;
import com.milefen.krishtrackgps.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AllFenceListActivityTest extends AppTest {

    /** The fence list as the Home menu "Fences" opens it, once it has the given number of rows. */
    private AllFenceListActivity fences(String managerId, int rows) {
        HomeActivity home = home(managerId);
        openMenu(home, "Fences");
        // started returns the intent that HomeActivity recorded. list asserts that this intent
        // targets the fence list before building the activity from it.
        return list(started(home), rows);
    }

    private AllFenceListActivity list(Intent intent, int rows) {
        assertEquals(AllFenceListActivity.class.getName(), intent.getComponent().getClassName());
        AllFenceListActivity list = Robolectric.buildActivity(AllFenceListActivity.class, intent).setup().get();
        RecyclerView view = list.findViewById(R.id.rv_category);
        // The rows arrive when a background load posts back, so waiting for the expected count is
        // what lets the later row lookups see data.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() == rows);
        // A fixed measure and layout of 1080 by 1920 gives the RecyclerView bounds, so its layout
        // manager binds the rows that findViewByPosition returns.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(Activity list, int position) {
        // Returns null for a position that is not laid out, so the tests only ask for rows that
        // fit the measured height.
        return ((RecyclerView) list.findViewById(R.id.rv_category)).getLayoutManager().findViewByPosition(position);
    }

    /** Opens the activity that the given one started, and the map it shows once ready. */
    private static GoogleMap map(Activity from, Class<? extends FragmentActivity> expected) {
        Intent intent = started(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return map(Robolectric.buildActivity(expected, intent).setup().get());
    }

    private static GoogleMap map(FragmentActivity activity) {
        // A one-element array lets the lambda keep the map that getMapAsync delivers later.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // Lets the activity's own map callback and loads add their shapes before the test reads
        // them.
        settle();
        return map[0];
    }

    @Test
    public void listShowsTheManagersFencesAndOpensEachOnItsMap() {
        // In the backend data, manager 101 owns two fences, a circle and then a polygon.
        AllFenceListActivity list = fences("101", 2);
        assertEquals("Pune Depot", text(row(list, 0), R.id.titleTxt));
        assertEquals("circle", text(row(list, 0), R.id.devicetitleTxt));
        assertEquals("Bhosari MIDC", text(row(list, 1), R.id.titleTxt));

        row(list, 0).findViewById(R.id.iv_map).performClick();
        GoogleMap circle = map(list, CircleFenceActivity.class);
        // The circle fence is drawn as one circle of radius 500 around its point, and the camera
        // is moved to that point.
        assertEquals(1, circle.circles.size());
        assertEquals(new LatLng(18.5204, 73.8567), circle.circles.get(0).getCenter());
        assertEquals(500, circle.circles.get(0).getRadius(), 0);
        assertEquals(new LatLng(18.5204, 73.8567), circle.getCameraPosition().target);

        row(list, 1).findViewById(R.id.iv_map).performClick();
        GoogleMap polygon = map(list, PolygonFenceActivity.class);
        // The polygon's four stored corners come back as map points in their stored order.
        assertEquals(Arrays.asList(new LatLng(18.615, 73.835), new LatLng(18.625, 73.835),
                new LatLng(18.625, 73.845), new LatLng(18.615, 73.845)), polygon.polygons.get(0).getPoints());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFence() {
        AllFenceListActivity list = fences("101", 2);
        row(list, 0).findViewById(R.id.iv_remove).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling must not reach the server, so no deletefence request is recorded.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(backend.requestsFor("deletefence").isEmpty());

        row(list, 0).findViewById(R.id.iv_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView view = list.findViewById(R.id.rv_category);
        waitFor(() -> view.getAdapter().getItemCount() == 1);
        assertEquals("Fence Deleted Successfully...!", ShadowToast.getTextOfLatestToast());
        // Two rows remain in the backend after this delete while the list shows one, so the table
        // also holds a fence that is not listed for manager 101. The first remaining row is
        // FenceId 2.
        assertEquals(2, backend.rows("fences").size());
        assertEquals("2", backend.rows("fences").get(0).optString("FenceId"));

        row(list, 0).findViewById(R.id.iv_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> view.getAdapter().getItemCount() == 0);
        // Deleting the last row empties the list and shows the no-data toast.
        assertEquals("No Data Found....!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDeleteUnknownTypeAndNoFencesAreReported() throws Exception {
        // The fence went from the server since the list was loaded.
        AllFenceListActivity list = fences("101", 2);
        // The row is still shown, so the delete is sent for an id the backend no longer has, and
        // the failure toast appears.
        backend.data.getJSONArray("fences").remove(0);
        row(list, 0).findViewById(R.id.iv_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Fence not  Deleted,Please try again ...!".equals(ShadowToast.getTextOfLatestToast()));

        // One fence now remains for manager 101. Giving it an unknown type makes its map button
        // show an error toast.
        backend.rows("fences").get(0).put("fencetype", "route");
        list = fences("101", 1);
        row(list, 0).findViewById(R.id.iv_map).performClick();
        assertEquals("Something Wrong...!", ShadowToast.getTextOfLatestToast());

        // A polygon of one point opens an empty map.
        backend.rows("fences").get(0).put("fencetype", "polygon").put("fencevalue", "18.6150,73.8350");
        list = fences("101", 1);
        row(list, 0).findViewById(R.id.iv_map).performClick();
        assertTrue(map(list, PolygonFenceActivity.class).polygons.isEmpty());

        // Manager 104 has no fences, so opening the list ends with the no-data toast.
        HomeActivity home = home("104");
        openMenu(home, "Fences");
        Robolectric.buildActivity(AllFenceListActivity.class, started(home)).setup();
        waitFor(() -> "No Data Found....!!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fenceAddedOnTheMapAppearsInTheListWithItsPoints() {
        AllFenceListActivity list = fences("101", 2);
        // The add button opens MapActivity1, where a polygon is drawn by tapping points.
        list.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MapActivity1.class.getName(), intent.getComponent().getClassName());
        MapActivity1 add = Robolectric.buildActivity(MapActivity1.class, intent).setup().get();
        GoogleMap map = map(add);
        List<LatLng> tapped = Arrays.asList(new LatLng(18.5, 73.8), new LatLng(18.51, 73.8), new LatLng(18.51, 73.81));
        map.clickMap(tapped.get(0));
        map.clickMap(tapped.get(1));
        add.findViewById(R.id.btnDone).performClick();
        // Done is refused with fewer than three points. After the third tap, the drawn polygon has
        // the taps as its points, in tapping order.
        assertEquals("Tap at least 3 points on the map", ShadowToast.getTextOfLatestToast());
        map.clickMap(tapped.get(2));
        assertEquals(tapped, map.polygons.get(0).getPoints());

        add.findViewById(R.id.btnDone).performClick();
        // The EditText for the name is the first child of the name dialog's custom view.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Yard Gate");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the name saves the fence and finishes the map activity, which has started a
        // fresh fence list.
        waitFor(add::isFinishing);

        // The reloaded list has 3 rows, with the new fence last, and its saved points come back
        // unchanged on the polygon map.
        AllFenceListActivity reloaded = list(shadowOf(add).getNextStartedActivity(), 3);
        assertEquals("Yard Gate", text(row(reloaded, 2), R.id.titleTxt));
        assertEquals("polygon", text(row(reloaded, 2), R.id.devicetitleTxt));
        row(reloaded, 2).findViewById(R.id.iv_map).performClick();
        assertEquals(tapped, map(reloaded, PolygonFenceActivity.class).polygons.get(0).getPoints());
    }
}
