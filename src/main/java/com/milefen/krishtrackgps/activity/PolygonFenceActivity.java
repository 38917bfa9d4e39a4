/*
 * Shows one stored geofence on a Google Map as a filled polygon. onCreate reads the
 * comma-separated "fencevalue" extra as alternating latitude and longitude values and turns them
 * into vertices. It also sets up the toolbar title and a spinner that switches the map type.
 * onResume asks the map fragment for its map; onMapReady stores it, moves the camera to the first
 * vertex, adds a marker there and draws the polygon. The googleMap field is shared by all these
 * callbacks and is set only in onMapReady.
 */
package com.milefen.krishtrackgps.activity;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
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
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.milefen.krishtrackgps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PolygonFenceActivity extends AppCompatActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback,
        LocationListener {
    private static final int GOOGLE_API_CLIENT_ID = 0;
    Button btnGo;
    private String lat, lng, radius;
    private GoogleMap googleMap;
    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    private static Context appContext;
    Timer timer;
    private static String TAG = "MapActivity1";

    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.39816, -122.180831), new LatLng(37.43061, -121.972090));
    private List<String> listMapType = new ArrayList<>();
    private Spinner spinnerMap;
    private FrameLayout flMapContainer;
    private ImageView imgTooltipAnimation;
    private Animation anim;
    private Button btnDone;
    private String ttlKm = "0";
    /**
     * Trimmed raw strings from the extra, in the order given; allPoints holds the vertices parsed
     * from them, and the polygon is drawn from allPoints.
     */
    private List<String> fenceValues = new ArrayList<>();
    private ArrayList<LatLng> allPoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlemap);
        appContext = PolygonFenceActivity.this;
allPoints.clear();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("fencename"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must be present, since split is called on it directly; "12.9, 77.6" yields the two
        // entries "12.9" and "77.6" after trimming.
        String data = getIntent().getStringExtra("fencevalue");
        Log.e(TAG, "data   " + data);
        String[] separated = data.split(",");
        for (String values : separated) {
            fenceValues.add(values.trim());
        }

        // values come as alternating latitude/longitude pairs
        for (int i = 0; i < fenceValues.size() - 3; i += 2) {
            Log.e(TAG, "start i " + i);
            Log.e(TAG, "lat " + i + "    " + Double.parseDouble((fenceValues.get(i)).toString()));
            Log.e(TAG, "lng " + (i + 1) + "   " + Double.parseDouble((fenceValues.get(i + 1))));

            // The bound size - 3 stops before the last pair: with 8 values, i takes 0, 2 and 4,
            // giving three vertices from the first six numbers; with 6 values, i takes 0 and 2,
            // giving two vertices, too few for a polygon. A non-numeric entry makes parseDouble
            // throw NumberFormatException.
            allPoints.add(new LatLng(Double.parseDouble((fenceValues.get(i))), Double.parseDouble((fenceValues.get(i + 1)))));

        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Lets blocking work such as network access run on this thread without StrictMode flagging
        // it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();


        flMapContainer = findViewById(R.id.map_container);


        spinnerMap = findViewById(R.id.spinnerMapType);
        listMapType.clear();
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");


        ArrayAdapter<String> maptypeAdapter = new ArrayAdapter<String>(appContext,
                android.R.layout.simple_spinner_item, listMapType);
        maptypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMap.setAdapter(maptypeAdapter);

        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        spinnerMap.setVisibility(View.VISIBLE);
        // Positions follow the listMapType order: 0 NORMAL, 1 SATELLITE, 2 HYBRID, 3 TERRAIN, and
        // any other position NORMAL; every branch skips the change while googleMap is still null.
        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos == 0) {
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (pos == 1) {
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (pos == 2) {
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if (pos == 3) {
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else {
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        imgTooltipAnimation = findViewById(R.id.imgTooltipAnimation);
        btnDone = findViewById(R.id.btnDone);


        ttlKm = "0";

    }

    /**
     * Draws nothing with fewer than three vertices, since they cannot enclose an area; otherwise a
     * blue 7 px outline with cyan fill. It uses googleMap without a check, so it is reached
     * through onMapReady.
     */
    public void countPolygonPoints() {
        if (allPoints.size() >= 3) {
            PolygonOptions options = new PolygonOptions();
            options.addAll(allPoints);
            options.strokeColor(Color.BLUE);
            options.strokeWidth(7);
            options.fillColor(Color.CYAN);
            googleMap.addPolygon(options);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is requested on every resume, so onMapReady runs again and redraws the fence
        // whenever the screen returns.
        initilizeMap();
    }


    private void initilizeMap() {
        try {
            googleMap = null;
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later through onMapReady; until then the field stays null, and any
            // exception in this block is only logged.
            mapFragment.getMapAsync(this);
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "Exception  " + e);
            e.printStackTrace();
        }
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Once stored, the map is usable by countPolygonPoints, the spinner handler and
        // onLocationChanged.
        this.googleMap = googleMap;
        googleMap.setIndoorEnabled(true);
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);


        System.out.println("map initialize=====");
        ttlKm = "0";
        googleMap.setOnMapClickListener(this);
        // Centers on the first vertex; a value too short to hold one leaves nothing to show.
        if (allPoints.size() > 0) {
            setAllMarkerInOneViewGeoFence(allPoints.get(0));
        }
    }

    /**
     * Animates to the point at zoom 17 over 2000 ms. It then clears the map before adding the
     * marker and the polygon, so repeated onMapReady calls do not stack copies. The title reads
     * like "12.9 : 77.6". Any exception is printed and swallowed.
     */
    private void setAllMarkerInOneViewGeoFence(LatLng address) {
        try {
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(address, 17), 2000, null);
            MarkerOptions m = new MarkerOptions();m.position(address);
            m.title(address.latitude + " : " + address.longitude);
            googleMap.clear();
            googleMap.addMarker(m);
            countPolygonPoints();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    @Override
    public void onMapClick(LatLng point) {
        System.out.println("onmap click runnnnnnnnnnnnn");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            ttlKm = "0";
        } catch (Exception e) {

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Clearing also removes the fence polygon and the vertex marker, leaving only the
        // current-position marker, shown at zoom 16.
        googleMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        markerOptions.title("my position");
        googleMap.addMarker(markerOptions);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
    }

}
