/*
 * Lets the user draw a polygon fence on a map and upload it. Taps collected in onMapClick become
 * the polygon's corners, and the map is redrawn after each tap. Done needs at least three points
 * before a dialog asks for a name. AddFenceAsyncTask then fills the Apputils fence URL. A "1"
 * reply reopens the fence list and closes this screen; any other reply keeps the points so the
 * user can try again.
 */
package com.milefen.krishtrackgps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.util.Apputils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Adds a polygon fence: each tap on the map adds a point; Done asks for the fence name and saves
 * the points as "lat,lng,...", closed by the first point again, which PolygonFenceActivity reads.
 */
public class MapActivity1 extends AppCompatActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback {

    private static String TAG = "MapActivity1";
    private GoogleMap googleMap;
    /**
     * Read once in onCreate from the "managerid" preference, with "" when it is missing.
     */
    private String mid;
    /**
     * Corners are kept in tap order and the polygon joins them in that order, so tapping round the
     * edge in sequence gives a simple shape while a crossed order gives a self-crossing one.
     * Points are never removed from this list.
     */
    private ArrayList<LatLng> allPoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the circle-map layout: the map-type spinner is hidden and the Done button is
        // shown for saving.
        setContentView(R.layout.activity_circlemap);
        mid = PreferenceManager.getDefaultSharedPreferences(this).getString("managerid", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Fence");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.spinnerMapType).setVisibility(View.GONE);

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than three points cannot enclose an area, so the name dialog opens only
                // once there are at least three taps.
                if (allPoints.size() < 3) {
                    Toast.makeText(MapActivity1.this, "Tap at least 3 points on the map", Toast.LENGTH_SHORT).show();
                } else {
                    creatPolygonNameDialog();
                }
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The click listener is attached only here, so taps made before the map is ready are not
        // recorded.
        this.googleMap = googleMap;
        googleMap.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
        allPoints.add(point);
        // Clears the map, redraws every marker, then draws the polygon once there are three
        // points, so the map matches allPoints after each tap. The redraw work grows with the
        // number of points.
        googleMap.clear();
        for (LatLng latLng : allPoints) {
            googleMap.addMarker(new MarkerOptions().position(latLng).title(latLng.latitude + " : " + latLng.longitude));
        }
        if (allPoints.size() >= 3) {
            PolygonOptions options = new PolygonOptions();
            options.addAll(allPoints);
            options.strokeColor(Color.BLUE);
            options.strokeWidth(7);
            options.fillColor(Color.CYAN);
            googleMap.addPolygon(options);
        }
    }

    private void creatPolygonNameDialog() {
        final EditText name = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Fence Name");
        builder.setView(name);
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For taps (1, 2), (3, 4), (5, 6) the loop builds "1.0,2.0,3.0,4.0,5.0,6.0," and
                // the next line appends the first point, giving "1.0,2.0,3.0,4.0,5.0,6.0,1.0,2.0".
                // The size check in Done guarantees that get(0) exists.
                StringBuilder fencevalue = new StringBuilder();
                for (LatLng latLng : allPoints) {
                    fencevalue.append(latLng.latitude).append(",").append(latLng.longitude).append(",");
                }
                fencevalue.append(allPoints.get(0).latitude).append(",").append(allPoints.get(0).longitude);
                new AddFenceAsyncTask(name.getText().toString().trim(), fencevalue.toString()).execute();
            }
        });
        builder.setNegativeButton("CANCEL", null);
        builder.show();
    }

    /**
     * Sends the fence; on "1" goes back to a freshly loaded fence list.
     */
    private class AddFenceAsyncTask extends AsyncTask<String, Void, String> {
        String name, fencevalue;

        AddFenceAsyncTask(String name, String fencevalue) {
            this.name = name;
            this.fencevalue = fencevalue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the Apputils progress dialog, which onPostExecute dismisses for any result.
            Apputils.showDialog(MapActivity1.this);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" when building the URL or the request throws, so onPostExecute sees an empty
            // string and reports failure instead of hitting null.
            String strResult = "";
            try {
                // Fills the URL template placeholders. The name and the point list are URL-encoded
                // as UTF-8 because they may contain spaces or commas, mid is inserted as read, and
                // the type is fixed to polygon.
                strResult = CustomHttpClient.executeHttpGet(Apputils.addFence.replace("<mid>", mid)
                        .replace("<name>", URLEncoder.encode(name, "UTF-8"))
                        .replace("<fencevalue>", URLEncoder.encode(fencevalue, "UTF-8"))
                        .replace("<fencetype>", "polygon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            Log.e(TAG, "result    " + strResult);
            Apputils.dismissDialog();
            // Only a body of "1", after trimming whitespace, counts as success.
            if (strResult.trim().equalsIgnoreCase("1")) {
                Toast.makeText(MapActivity1.this, "Fence Added Successfully...!", Toast.LENGTH_SHORT).show();
                // CLEAR_TOP removes any activities above an existing fence list before reopening
                // it, and finish closes this screen too, so pressing back does not return to the
                // drawing.
                startActivity(new Intent(MapActivity1.this, AllFenceListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                Toast.makeText(MapActivity1.this, "Fence not Added,Please try again ...!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
