/*
 * Shows one circular fence on a Google map. The launching intent supplies the fence center as
 * "lat"/"lng" strings, the radius as "radious" and the toolbar title as "fencename". Each onResume
 * asks the map fragment for its map. onMapReady stores that map in googleMap, sets up the map UI
 * and calls setAllMarkerInOneViewROundFence, which resets the overlays and draws a marker and a
 * circle through drawCircle. A spinner changes the map type, but each choice only takes effect
 * once onMapReady has set googleMap.
 */
package com.milefen.krishtrackgps.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milefen.krishtrackgps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CircleFenceActivity extends AppCompatActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback {

    private GoogleMap googleMap;
    private static String TAG = CircleFenceActivity.class.getSimpleName();
    private Spinner spinnerMap;
    private List<String> listMapType = new ArrayList<String>();
    /**
     * Holds the current activity once onCreate runs; the connectivity lookup and the spinner
     * adapter use it as their Context.
     */
    private static Context context;
    private FrameLayout flMapContainer;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private GoogleApiClient mGoogleApiClient;
    Timer timer;
    Button btngo;
    private List<String> deviceList = new ArrayList<String>();
    private String ttlKm = "0";
    private Button btnDone;
    private ImageView imgTooltipAnimation;
    private Animation anim;
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    /**
     * These raw intent strings are parsed with Double.parseDouble on every redraw, so a missing
     * extra (null) or a non-numeric one makes parsing throw instead of drawing a fence.
     */
    private String lng, lat, radious;
    private ArrayList<LatLng> allPoints = new ArrayList<LatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlemap);

        context = this;

        lat = this.getIntent().getStringExtra("lat");
        lng = this.getIntent().getStringExtra("lng");
        radious = this.getIntent().getStringExtra("radious");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getIntent().getStringExtra("fencename"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Swaps the main thread's StrictMode policy for one that permits every operation, so disk
        // or network access on that thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        flMapContainer = findViewById(R.id.map_container);

        spinnerMap = findViewById(R.id.spinnerMapType);
        // Clearing first stops entries from doubling up. The add order matters: onItemSelected
        // reads positions 0 to 3 as Map, Satellite, Hybrid and Terrain.
        listMapType.clear();
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listMapType);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMap.setAdapter(dataAdapter);

        // On a new instance googleMap is still null here, because only onMapReady assigns it.
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        spinnerMap.setVisibility(View.VISIBLE);
        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Every branch checks for null because a selection can arrive before onMapReady.
                // Any position outside 0 to 3 falls back to the normal map type.
                if (position == 0) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else if (position == 1) {
                    if (googleMap != null) {

                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                } else if (position == 2) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                } else if (position == 3) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                } else {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }
        });

        imgTooltipAnimation = findViewById(R.id.imgTooltipAnimation);

        btnDone = findViewById(R.id.btnDone);
        ttlKm = "0";

    }

    /**
     * Calling googleMap.clear before adding the overlays means the calls from onResume and
     * onMapReady leave one marker and one circle, not duplicates. A radius that fails to parse is
     * caught inside this try, so the map keeps its marker but has no circle. For example, radious
     * "abc" clears the map, adds the marker and then throws in parseDouble.
     */
    private void setAllMarkerInOneViewROundFence(LatLng towerCenter, String radious) {

        try {
            // move the camera to the fence center
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(towerCenter, 17f),
                    2000, null);

            MarkerOptions options = new MarkerOptions();
            options.position(towerCenter);
            // Titles the marker "latitude : longitude" from the raw doubles, for example "12.5 :
            // 77.25".
            options.title(towerCenter.latitude + " : "
                    + towerCenter.longitude);
            googleMap.clear();
            googleMap.addMarker(options);

            drawCircle(towerCenter, Double.parseDouble(radious));

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    /**
     * CircleOptions takes its radius in meters, so a "radious" extra of "150" draws a circle 150 m
     * across the ground from center to edge.
     */
    private void drawCircle(LatLng point, double radius) {

        // Instantiating CircleOptions to draw a circle around the marker
        CircleOptions circleOptions = new CircleOptions();
        // Specifying the center of the circle
        circleOptions.center(point);
        // Radius of the circle
        circleOptions.radius(radius);
        // Border color of the circle
        circleOptions.strokeColor(Color.BLACK);
        // Fill color of the circle
        circleOptions.fillColor(0x30ff0000);
        // Border width of the circle
        circleOptions.strokeWidth(2);
        // Adding the circle to the GoogleMap
        googleMap.addCircle(circleOptions);

        // Receives the same radius that was just drawn.
        creatCircalNameDialog(radius);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the activity requests the map again and redraws
        // the fence.
        initilizeMap();

    }

    /**
     * Requests the map asynchronously; the fence is drawn once onMapReady is called.
     */
    private void initilizeMap() {
        try {
            googleMap = null;
            if (googleMap == null) {
                ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map)).getMapAsync(this);
                googleMap.setMyLocationEnabled(true);

                setAllMarkerInOneViewROundFence(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), radious);
            }
        } catch (Exception e) {
            // Exceptions here are only logged. Drawing still happens once getMapAsync, already
            // called above, delivers the map to onMapReady.
            Log.e(TAG, "Exception  " + e);
            e.printStackTrace();

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map here is what lets the spinner listener and
        // setAllMarkerInOneViewROundFence work, since both read the field.
        this.googleMap = googleMap;

        googleMap.setIndoorEnabled(true);
        // The Maps SDK throws SecurityException from setMyLocationEnabled unless location
        // permission has been granted. Here the call sits outside any try.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        System.out.println("map initialize=====");

        ttlKm = "0";

        // Map taps reach onMapClick, which only prints to standard output.
        googleMap.setOnMapClickListener(this);
        // These lat/lng parses are not wrapped in a try, so a missing or non-numeric coordinate
        // throws out of onMapReady.
        setAllMarkerInOneViewROundFence(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), radious);
    }

    private void creatCircalNameDialog(final double radius) {
    }


    @Override
    public void onMapClick(LatLng latLng) {

        System.out.println("onmap click runnnnnnnnnnnnn");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Resets the distance string to the same "0" that onCreate and onMapReady set.
            ttlKm = "0";
        } catch (Exception e) {
        }
    }

}
