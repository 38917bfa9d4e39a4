/*
 * Replays a vehicle's recorded track for a chosen date range on a map. onMapReady resets the
 * static playback state and starts three AsyncTasks for the device record, the stoppages and the
 * track points. The track task then calls setUpMap, which places start, finish and numbered
 * stoppage markers; once the map loads, it frames them and totals distance and speed. The play
 * button drives the static runner on a main-looper Handler, which steps index j through the points
 * and slides an icon along each leg with a speed-colored trail. Marker taps fill a tooltip, while
 * picking a date or releasing the seek bar halts playback.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.api.ReverseGeocode;
import com.milefen.krishtrackgps.model.ModelClassDeviceList;
import com.milefen.krishtrackgps.model.ModelClassPlayBack;
import com.milefen.krishtrackgps.model.ModelClassReportStoppage;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles map taps, marker taps, seek bar drags and the map-ready callback itself. Most playback
 * state sits in static fields so that the static runner and animateMarker can reach it without an
 * instance.
 */
public class Playback extends BaseFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, SeekBar.OnSeekBarChangeListener, OnMapReadyCallback {

    private FrameLayout flMapContainer;

    /**
     * Offers the four map types in a fixed order. onMapClick makes it visible again when the
     * tooltip closes.
     */
    private Spinner spinnerMap;

    /**
     * Set from HomeActivity.contMain in onCreateView. The static runner and createDrawableFromView
     * depend on it, and the latter casts it to Activity.
     */
    static Context context;
    /**
     * Static so that the runner can switch the icon back to play when playback reaches its end.
     */
    private static ImageView imgPlay;
    private ImageView imgFromdate, imgTodate, imgTooltipAnimation, imgRoute;
    /**
     * Shows the device date of the point the icon is moving toward during playback.
     */
    static TextView time;
    /**
     * Mirrors the seek bar value as a multiplier label, for example "4x".
     */
    private static TextView txtSpeedX;
    /**
     * Tooltip fields filled by onMarkerClick, either from a stoppage row or from the trip totals.
     */
    private TextView ttVehcleNO, ttAlert, ttSpeed, ttArrTime, ttDepTime, ttParking, ttDuration, ttDistance, ttLocation,
            txtFromdate, txtTodate;
    /**
     * Holds a single icon view matching the tapped marker; it is emptied at the start of every
     * marker tap.
     */
    private LinearLayout linlayimgParking;
    private RelativeLayout relativeTolltip;

    /**
     * Null until onMapReady runs; initilizeMap sets it back to null before each reload, so the
     * null-guarded callbacks do nothing in between.
     */
    private static GoogleMap googleMap1;
    private List<String> listMapType = new ArrayList<String>();

    /**
     * Track points in the order the server returned them; getDashboardDetailTask refills it and
     * the runner walks it with j.
     */
    private static List<ModelClassPlayBack> deviceList = new ArrayList<>();
    /**
     * Stoppage rows; a stoppage marker's title "-i" is the index into this list.
     */
    private static List<ModelClassReportStoppage> stopageList = new ArrayList<>();
    /**
     * Device rows; only element 0 is read, for the name label and the vehicle type that picks the
     * icon.
     */
    private static List<ModelClassDeviceList> deviceRecords = new ArrayList<>();

    /**
     * Playback cursor into deviceList. A value of 0 means playback has not started, and on each
     * step the icon slides from point j-1 to point j.
     */
    private static int j = 0;
    /**
     * spd is the running sum of positive point speeds and ttldist the running distance in
     * kilometres, both added to by setAllMarkerInOneView.
     */
    private static double spd = 0, ttldist = 0;
    /**
     * Counts the speeds summed into spd, so spd / spddv is the average shown on the finish
     * tooltip.
     */
    private static int spddv = 0;
    /**
     * start is true while playing. chgdate is true after a date was picked, so the next play tap
     * validates the range and reloads instead of playing.
     */
    private static boolean start = false, chgdate = false;
    /**
     * Holds only the start and finish markers; omloadmarker frames the camera only when both are
     * present.
     */
    private static List<Marker> markerList = new ArrayList<>();

    /**
     * loc1 and loc2 are the addresses of the first and last points, and dt1 and dt2 their device
     * dates. dt3 is the last stoppage's end time, or the current time when no row has set it.
     */
    private static String loc1 = "", loc2 = "", dt1 = "", dt2 = "", dt3 = "";
    private Animation anim, animOpenTolltip, animCloseTooltip;

    private int mYear, mMonth, mDay, mYear1, mMonth1, mDay1;
    /**
     * One decimal place, so 12.345 formats as "12.3".
     */
    private static NumberFormat formatter = new DecimalFormat("#0.0");
    private static SeekBar seekBar;
    /**
     * stplng is the summed hold time of all stoppages in milliseconds. runlng1 is the moving time
     * of the last stoppage row parsed.
     */
    private long stplng = 0, runlng1 = 0;
    /**
     * Two-digit day strings indexed by day minus one, so day 5 gives "05".
     */
    private String arrDay[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17",
            "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
    /**
     * Indexed by the zero-based month from the date picker, so month 0 gives "01".
     */
    private String arrMonth[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    /**
     * Lines drawn by drawRoute, kept so the next tap can remove them; the animation trail lines
     * are not stored here.
     */
    private List<Polyline> polylist = new ArrayList<>();

    /**
     * Kept across onCreateView calls on the same instance.
     */
    private View rootView;

    public Playback() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Builds the screen, sets both dates to today and wires the map-type spinner, the date
     * pickers, the route toggle and the play/pause button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("PlayBack");

        // Detaches a view left from an earlier onCreateView call from its parent; a freshly
        // inflated layout then replaces it in the field.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                System.out.println("parent not nulllllllllllllllll");
            }
            System.out.println("rootview not null--------------");
        }
        // If inflation throws InflateException, the field keeps its earlier value and the lookups
        // below run against it.
        try {
            rootView = inflater.inflate(R.layout.playback, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        // Must run before any use of context below, including the network check and the spinner
        // adapter.
        context = HomeActivity.contMain;

        Apputils.pagepos = 5;


        // Turns off thread policy checks for the main thread, so blocking calls made from UI
        // callbacks are not flagged. ReverseGeocode.getFromLocation in setUpMap and onMarkerClick
        // is one such call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // With no active or connecting network, a dialog is shown but setup still continues.
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }

        flMapContainer = rootView.findViewById(R.id.map_container2);

        spinnerMap = rootView.findViewById(R.id.spinnerMapType);
        time = rootView.findViewById(R.id.time);
        // listMapType is an instance field, so it is cleared before refilling to avoid doubled
        // entries when the view is rebuilt.
        listMapType.clear();
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");
        ArrayAdapter<String> adp = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listMapType);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMap.setAdapter(adp);

        imgRoute = rootView.findViewById(R.id.imgRoute);
        // googleMap1 is static, so a map from an earlier load may still be set here.
        if (googleMap1 != null) {
            googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        spinnerMap.setVisibility(View.VISIBLE);
        // Spinner positions follow the insertion order above: 0 normal, 1 satellite, 2 hybrid, 3
        // terrain. Any other position falls back to normal.
        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                if (pos == 0) {
                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else if (pos == 1) {
                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                } else if (pos == 2) {

                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                } else if (pos == 3) {
                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                } else {

                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        imgTooltipAnimation = rootView.findViewById(R.id.imgPlaybackAnimation);
        relativeTolltip = rootView.findViewById(R.id.rLoyoutTolltip);
        linlayimgParking = rootView.findViewById(R.id.linlayimgParking);
        ttVehcleNO = rootView.findViewById(R.id.ttVehcleNO);
        ttAlert = rootView.findViewById(R.id.ttAlert);
        ttArrTime = rootView.findViewById(R.id.ttArrTime);
        ttDepTime = rootView.findViewById(R.id.ttDepTime);
        ttParking = rootView.findViewById(R.id.ttParking);
        ttDuration = rootView.findViewById(R.id.ttDuration);
        ttDistance = rootView.findViewById(R.id.ttDistance);
        ttSpeed = rootView.findViewById(R.id.ttSpeed);


        imgFromdate = rootView.findViewById(R.id.imgFromdate);
        txtFromdate = rootView.findViewById(R.id.txtFromdate);

        imgTodate = rootView.findViewById(R.id.imgTodate);
        txtTodate = rootView.findViewById(R.id.txtTodate);

        ttLocation = rootView.findViewById(R.id.ttLocation);

        seekBar = rootView.findViewById(R.id.speed);
        txtSpeedX = rootView.findViewById(R.id.txtSpeedX);
        seekBar.setOnSeekBarChangeListener(this);
        // Starts at 1x, which makes the runner step every 1000 ms.
        seekBar.setProgress(1);
        txtSpeedX.setText(seekBar.getProgress() + "x");

        // Both dates start as today in yyyy-MM-dd form, the same form parsed on play and sent as
        // URL parameters.
        Calendar calendar = Calendar.getInstance();

        String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);


        mYear1 = calendar.get(Calendar.YEAR);
        mMonth1 = calendar.get(Calendar.MONTH);
        mDay1 = calendar.get(Calendar.DAY_OF_MONTH);


        txtFromdate.setText(formattedDate);
        txtTodate.setText(formattedDate);

        anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
        animOpenTolltip = AnimationUtils.loadAnimation(context, R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(context, R.anim.tool_tip_close);
        imgPlay = rootView.findViewById(R.id.imgPlay);


        imgFromdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens at the last picked from-date, since datePickerListener stores the choice
                // in mYear, mMonth and mDay.
                new DatePickerDialog(context, datePickerListener, mYear, mMonth, mDay).show();
            }
        });
        imgTodate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener1, mYear1, mMonth1, mDay1).show();
            }
        });
        imgRoute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the full route on and off; see draw for the tap order.
                drawRoute();
            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing only cancels the pending step and keeps j, so the next tap resumes from
                // the same point.
                if (start) {
                    start = false;
                    hand.removeCallbacks(runner);
                    imgPlay.setImageResource(R.mipmap.play);
                } else {

                    start = true;
                    // After a date change, play validates the range and reloads data instead of
                    // starting playback.
                    if (chgdate) {
                        try {

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String inputString1 = txtFromdate.getText().toString().trim();
                            String inputString2 = txtTodate.getText().toString().trim();

                            Date date1 = sdf.parse(inputString1);
                            Date date2 = sdf.parse(inputString2);

                            // Accepts a from-date on or before the to-date.
                            if (date1.before(date2) || date1.equals(date2)) {
                                long diff = date2.getTime() - date1.getTime();
                                // Counts whole days between the dates; from the 1st to the 3rd
                                // gives 2 and is accepted, while the 1st to the 4th gives 3 and is
                                // rejected.
                                long dayCount = diff / (24 * 60 * 60
                                        * 1000L);

                                if (dayCount >= 3) {
                                    Toast.makeText(context, "Date diffrence not allowed more then 3 Days.", Toast.LENGTH_LONG).show();
                                } else {
                                    // initilizeMap leads to onMapReady, which resets start to
                                    // false and refetches everything, so the user presses play
                                    // again once the data arrives.
                                    chgdate = false;
                                    imgPlay.setImageResource(R.mipmap.play);
                                    initilizeMap();
                                }
                            } else {
                                Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception fe) {
                            Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // A fresh start redraws the markers, then registers omload so the runner
                        // begins once the map reports it has loaded.
                        if (j == 0) {
                            setUpMap();
                            googleMap1.setOnMapLoadedCallback(omload);
                        } else {
                            // Resumes from the current j without redrawing the markers.
                            hand.post(runner);
                        }
                        imgPlay.setImageResource(R.mipmap.pause);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Stores the new from-date, halts playback, resets the cursor and speed totals and clears the
     * map. ttldist is left for onMapReady to reset when the reload runs.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mYear = selectedYear;
            mMonth = selectedMonth;
            mDay = selectedDay;

            if (txtFromdate != null) {
                // Month 0 and day 5 give "…-01-05" through the two lookup arrays.
                txtFromdate.setText(new StringBuilder().append(mYear).append("-").append(arrMonth[mMonth]).append("-").append(arrDay[mDay - 1]));
            }

            chgdate = true;
            start = false;
            hand.removeCallbacks(runner);
            imgPlay.setImageResource(R.mipmap.play);
            j = 0;
            spd = 0;
            spddv = 0;

            if (googleMap1 != null) {
                // Removes markers and trail lines; deviceList keeps the old points until play
                // triggers the reload.
                googleMap1.clear();
            }

        }
    };
    /**
     * Same as datePickerListener, but for the to-date fields.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mYear1 = selectedYear;
            mMonth1 = selectedMonth;
            mDay1 = selectedDay;

            if (txtTodate != null) {
                txtTodate.setText(new StringBuilder().append(mYear1).append("-").append(arrMonth[mMonth1]).append("-").append(arrDay[mDay1 - 1]));
            }

            chgdate = true;
            start = false;
            hand.removeCallbacks(runner);
            imgPlay.setImageResource(R.mipmap.play);
            j = 0;
            spd = 0;
            spddv = 0;

            if (googleMap1 != null) {
                googleMap1.clear();
            }
        }
    };
    /**
     * Each run slides the icon along one leg, from point j-1 to point j, over timespeed ms, then
     * reposts itself after the same delay. lastMarker lives in this runnable, so it survives
     * between runs and is replaced on each leg.
     */
    static Runnable runner = new Runnable() {
        Marker lastMarker = null;


        public void run() {

            // Reads the multiplier on every step, so a new seek bar value takes effect at the next
            // leg.
            int progress = seekBar.getProgress();
            seekBar.setProgress(progress);
            txtSpeedX.setText(progress + "x");

            // A value of 0 is treated as 1 to keep the division below defined.
            if (progress == 0) {
                progress = 1;
            }

            long timespeed = 1000;

            try {
                // Delay per leg in ms: 1x gives 1000, 4x gives 250.
                long r = 1000 / progress;
                System.out.println("timespeed==" + r);
                timespeed = r;
            } catch (Exception e) {
            }

            try {
                System.out.println("j==" + j);
                try {

                    System.out.println("j==" + j);
                    // The first run with j at 0 draws nothing and only advances j, so the first
                    // leg appears one delay after play.
                    if (j > 0) {
                        ModelClassPlayBack playBack_1 = deviceList.get(j);
                        ModelClassPlayBack playBack_2 = deviceList.get(j - 1);

                        String latdvc = playBack_1.getLatitude();
                        String langdvc = playBack_1.getLangitude();

                        double lat = Double.parseDouble(latdvc);
                        double lng = Double.parseDouble(langdvc);
                        final LatLng toPosition = new LatLng(lat, lng);

                        String latdvc1 = playBack_2.getLatitude();
                        String langdvc1 = playBack_2.getLangitude();

                        double lat1 = Double.parseDouble(latdvc1);
                        double lng1 = Double.parseDouble(langdvc1);

                        LatLng fromPosition = new LatLng(lat1, lng1);

                        time.setVisibility(View.VISIBLE);
                        time.setText(deviceList.get(j).getDeviceDate());

                        // Speed at the start of the leg; a blank or unparsable value counts as 0.
                        // animateMarker uses it to pick the trail color.
                        double spdbgn = 0;
                        try {
                            String spdr = playBack_2.getSpeed().trim();
                            if (spdr.length() > 0) {
                                spdbgn = Double.parseDouble(spdr);
                            }
                        } catch (Exception e) {
                            spdbgn = 0;
                        }

                        if (lastMarker != null) {
                            lastMarker.remove();
                        }

                        // Defaults to "car" when no device record is loaded or its type is
                        // missing.
                        String bikeimg = "car";
                        try {
                            bikeimg = deviceRecords.get(0).getType().toLowerCase().trim();
                        } catch (Exception e) {
                        }

                        Bitmap bm = iconByAngle(context, bikeimg);
                        // The anchor is set at 0.8 across and 0.5 down the bitmap rather than at
                        // the bottom centre.
                        lastMarker = googleMap1.addMarker(new MarkerOptions().title("").position(toPosition)
                                .icon(BitmapDescriptorFactory.fromBitmap(bm)).anchor(0.8f, 0.5f));

                        if (j == 0) {
                            googleMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 14), 1000, null);
                        } else {
                            // Keeps the user's current zoom while re-centring on the leg's start.
                            float zoomLevel = googleMap1.getCameraPosition().zoom;
                            googleMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, zoomLevel), 1000, null);
                        }
                        // The slide lasts as long as the delay before the next run, so one leg
                        // ends about when the next begins.
                        animateMarker(lastMarker, fromPosition, toPosition, false, timespeed, spdbgn);

                        // When j points at the last entry, the icon is removed right after its
                        // slide is started.
                        if (j == deviceList.size() - 1) {
                            if (lastMarker != null) {
                                lastMarker.remove();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                j++;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The next step is scheduled before the end check; the check cancels it once j has
            // passed the list size.
            hand.postDelayed(runner, timespeed);
            // With three points the runs see j at 0 (no leg), 1 (leg 0→1) and 2 (leg 1→2, icon
            // removed). At j 3 the lookup of index 3 throws and is caught, leaving j at 4, which
            // exceeds the size and ends playback.
            if (j > deviceList.size()) {
                j = 0;
                chgdate = false;
                start = false;
                hand.removeCallbacks(runner);
                imgPlay.setImageResource(R.mipmap.play);

            }

        }

    };
    /**
     * Main-looper handler shared by the runner, the pause paths and the date listeners; onMapReady
     * replaces it.
     */
    private static Handler hand = new Handler(Looper.getMainLooper());


    /**
     * Starts true, so the first route tap only removes an empty list and flips the flag. The
     * second tap draws, the third removes, and so on.
     */
    private boolean draw = true;

    /**
     * Either removes the drawn route or draws one two-point polyline per pair of consecutive
     * points.
     */
    protected void drawRoute() {

        if (draw) {

            try {
                // Removes each visible line from the map but leaves the list itself to be cleared
                // before the next draw.
                for (int i = 0; i < polylist.size(); i++) {
                    if (polylist.get(i).isVisible()) {
                        polylist.get(i).remove();
                    }
                }
                draw = false;
            } catch (Exception e) {
            }

        } else {

            // A segment needs two points, so shorter tracks only show a toast.
            if (deviceList.size() > 1) {

                try {
                    polylist.clear();
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (i > 0) {
                            ModelClassPlayBack playBack_1 = deviceList.get(i);
                            ModelClassPlayBack playBack_2 = deviceList.get(i - 1);

                            String latdvc = playBack_1.getLatitude();
                            String langdvc = playBack_1.getLangitude();

                            double lat = Double.parseDouble(latdvc);
                            double lng = Double.parseDouble(langdvc);
                            final LatLng toPosition = new LatLng(lat, lng);

                            String latdvc1 = playBack_2.getLatitude();
                            String langdvc1 = playBack_2.getLangitude();


                            double lat1 = Double.parseDouble(latdvc1);
                            double lng1 = Double.parseDouble(langdvc1);

                            LatLng fromPosition = new LatLng(lat1, lng1);

                            double spdbgn = 0;
                            try {
                                String spdr = playBack_2.getSpeed().trim();
                                if (spdr.length() > 0) {
                                    spdbgn = Double.parseDouble(spdr);
                                }
                            } catch (Exception e) {
                                spdbgn = 0;
                            }
                            // Color follows the start point's speed: 50 or more is green, anything
                            // lower magenta. Width 5 keeps these thinner than the playback trail,
                            // which uses 8.
                            if (spdbgn >= 50) {
                                Polyline line = googleMap1.addPolyline(new PolylineOptions()
                                        .add(fromPosition, toPosition).width(5).color(Color.GREEN).geodesic(true));
                                polylist.add(line);
                            } else {
                                Polyline line = googleMap1.addPolyline(new PolylineOptions()
                                        .add(fromPosition, toPosition).width(5).color(Color.MAGENTA).geodesic(true));
                                polylist.add(line);

                            }


                        }
                    }
                    // Set back to true so the next tap removes this route.
                    draw = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // draw stays false here, so the next tap tries to draw again.
                Toast.makeText(context, "Data not available.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns a millisecond count string into "hours:minutes" with no padding. Whole days count as
     * 24 hours, so 90000000 ms (25 h) gives "25:0". Text that does not parse returns "0:0".
     */
    public String getTime(String ttHour) {
        long mint = 0;
        long sec = 0;
        long hr = 0;
        long day = 0;
        String s = "0:0";
        try {
            long secr = Long.parseLong(ttHour);
            day = secr / (24 * 60 * 60 * 1000);
            long left_milis = secr % (24 * 60 * 60 * 1000);
            hr = left_milis / (60 * 60 * 1000);
            left_milis = left_milis % (60 * 60 * 1000);
            mint = left_milis / (60 * 1000);
            left_milis = left_milis % (60 * 1000);
            sec = left_milis / (1000);
            s = (day * 24 + hr) + ":" + mint;

        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Clears the map, then draws a start flag titled "1" on the first point, a finish flag titled
     * "2" on the last and a numbered marker titled "-i" for each stoppage. onMarkerClick tells the
     * markers apart by these titles.
     */
    private void setUpMap() {

        // Also removes any trail and route lines, although polylist still holds references to
        // them.
        googleMap1.clear();
        markerList.clear();

        // Only the first and last indexes draw anything. With a single point only the start flag
        // is added, because the i == 0 branch is checked first.
        for (int i = 0; i < deviceList.size(); i++) {
            if (i == 0) {
                ModelClassPlayBack playBack_1 = deviceList.get(i);

                String latdvc = playBack_1.getLatitude();
                String langdvc = playBack_1.getLangitude();

                double lat = Double.parseDouble(latdvc);
                double lng = Double.parseDouble(langdvc);

                // The address and date of the first point are kept for the start tooltip.
                loc1 = ReverseGeocode.getFromLocation(lat, lng);
                dt1 = playBack_1.getDeviceDate().trim();
                // The marker view is inflated without a parent and turned into a bitmap by
                // createDrawableFromView.
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = mInflater.inflate(R.layout.custom_marker_layout, null);

                ImageView mark = view.findViewById(R.id.mark_car);
                TextView text = view.findViewById(R.id.num_txt);

                mark.setImageResource(R.drawable.flag_green_tool);

                // The label stays empty when no device record has been loaded yet.
                if (deviceRecords.size() > 0) {
                    String devicenm = deviceRecords.get(0).getDname();
                    text.setText(devicenm);
                } else {
                    text.setText("");
                }

                Marker marker = googleMap1.addMarker(new MarkerOptions().position((new LatLng(lat, lng)))
                        .title("1").icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, view))));

                markerList.add(marker);
                googleMap1.setOnMarkerClickListener(this);

            } else if (i == deviceList.size() - 1) {
                ModelClassPlayBack playBack_1 = deviceList.get(i);

                String latdvc = playBack_1.getLatitude();
                String langdvc = playBack_1.getLangitude();

                double lat = Double.parseDouble(latdvc);
                double lng = Double.parseDouble(langdvc);

                // The address and date of the last point are kept for the finish tooltip.
                loc2 = ReverseGeocode.getFromLocation(lat, lng);
                dt2 = playBack_1.getDeviceDate().trim();

                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = mInflater.inflate(R.layout.custom_marker_layout, null);

                ImageView mark = view.findViewById(R.id.mark_car);
                TextView text = view.findViewById(R.id.num_txt);

                mark.setImageResource(R.drawable.flag_finish_tool);
                if (deviceRecords.size() > 0) {
                    String devicenm = deviceRecords.get(0).getDname();
                    text.setText(devicenm);
                } else {
                    text.setText("");
                }

                Marker marker = googleMap1.addMarker(new MarkerOptions().position((new LatLng(lat, lng)))
                        .title("2").icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, view))));
                markerList.add(marker);

                googleMap1.setOnMarkerClickListener(this);

            }
        }

        // Stoppage markers show i + 1 but carry the title "-i", so the third stoppage shows "3"
        // and is titled "-2".
        for (int i = 0; i < stopageList.size(); i++) {

            ModelClassReportStoppage reportStoppage = stopageList.get(i);

            String latdvc = reportStoppage.getLat();
            String langdvc = reportStoppage.getLang();

            double lat = Double.parseDouble(latdvc);
            double lng = Double.parseDouble(langdvc);

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = mInflater.inflate(R.layout.custom_markerpoint_layout, null);

            ImageView mark = view.findViewById(R.id.mark_point);
            TextView text = view.findViewById(R.id.num_txtpoint);

            mark.setImageResource(R.drawable.redblank);
            text.setText((i + 1) + "");

            googleMap1.addMarker(new MarkerOptions().position((new LatLng(lat, lng)))
                    .title("-" + i).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, view))));
            googleMap1.setOnMarkerClickListener(this);

        }
        // Framing and totals wait until the map has finished loading.
        googleMap1.setOnMapLoadedCallback(omloadmarker);

    }

    /**
     * Runs only when both the start and finish markers exist, so a single-point track skips both
     * the framing and the distance and speed totals.
     */
    GoogleMap.OnMapLoadedCallback omloadmarker = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            if (googleMap1 != null && markerList.size() == 2) {
                setAllMarkerInOneView(markerList);
            }
        }
    };


    /**
     * Renders a view that was never attached into a bitmap the size it measured itself, for use as
     * a marker icon. The window metrics come from the static context field, not from the context
     * argument.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) Playback.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Raw pixel counts passed as measure specs carry the UNSPECIFIED mode bits, so the view
        // measures to its wrap-content size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size, not the full-screen layout size, and ARGB_8888 keeps
        // the view's transparent areas.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Starts the runner after the map loads, but only when there are at least two points to move
     * between.
     */
    GoogleMap.OnMapLoadedCallback omload = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            if (googleMap1 != null) {
                System.out.println("==============onmap loaded calll");
                if (deviceList.size() > 1) {
                    hand.post(runner);
                }
            }
        }
    };

    /**
     * Frames the camera around the given markers with 100 px padding over 500 ms. It then adds
     * every positive point speed to spd and spddv and every leg's haversine distance to ttldist.
     */
    private void setAllMarkerInOneView(List<Marker> markerList) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < markerList.size(); i++) {
            builder.include(markerList.get(i).getPosition());
        }

        LatLngBounds bounds = builder.build();

        int padding = 100; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMap1.animateCamera(cu, 500, null);


        // Index 0 is skipped, so the first point's speed is never counted. Speeds "", "0", "40"
        // and "60" on points 0 to 3 give spd 100 and spddv 2, an average of 50.
        for (int i = 0; i < deviceList.size(); i++) {

            if (i > 0) {
                ModelClassPlayBack playBack_1 = deviceList.get(i);
                ModelClassPlayBack playBack_2 = deviceList.get(i - 1);

                String spdr = playBack_1.getSpeed();
                try {
                    // Blank or unparsable speeds are skipped without counting.
                    if (spdr.length() > 0) {
                        double spd1 = Double.parseDouble(spdr);
                        if (spd1 > 0) {
                            spd += spd1;
                            spddv++;


                        }
                    }
                } catch (Exception e) {
                }

                String latdvc = playBack_1.getLatitude();
                String langdvc = playBack_1.getLangitude();


                double lat = Double.parseDouble(latdvc);
                double lng = Double.parseDouble(langdvc);

                String latdvc1 = playBack_2.getLatitude();
                String langdvc1 = playBack_2.getLangitude();

                double lat1 = Double.parseDouble(latdvc1);
                double lng1 = Double.parseDouble(langdvc1);

                try {


                    // Kilometres between the two points; for example, one degree of latitude apart
                    // along a meridian adds about 111.2.
                    double kdis = distance_Haversine(lat, lng, lat1,
                            lng1);

                    ttldist += kdis;

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        }

    }

    /**
     * Linear, so the interpolated fraction equals the elapsed fraction.
     */
    private static Interpolator interpolator = new LinearInterpolator();

    /**
     * Steps the marker from fromPosition toward toPosition about every 16 ms on the calling
     * thread's looper, which is the main looper when called from the runner. Each frame sets the
     * position, turns the marker to the current heading and draws a line from the leg start to the
     * current position.
     */
    private static void animateMarker(final Marker marker, final LatLng fromPosition, final LatLng toPosition,
                                      final boolean hideMarker, long duration, final double speed) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // With a 250 ms leg, a frame at 125 ms gives a fraction of 0.5 and places the
                // marker at the midpoint.
                t = (float) elapsed / duration;
                v = interpolator.getInterpolation(t);
                double lng = v * toPosition.longitude + (1 - v)
                        * fromPosition.longitude;
                double lat = v * toPosition.latitude + (1 - v)
                        * fromPosition.latitude;

                // On the first frame the current point equals the start point, so the bearing is 0
                // and the icon points north.
                float ang = (float) bearingBetweenLocations(fromPosition, new LatLng(lat, lng));

                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(ang);

                // Trail color follows the leg's start speed: 50 or more is red, anything lower
                // blue.
                if (speed >= 50) {
                    Polyline line = googleMap1.addPolyline(new PolylineOptions()
                            .add(fromPosition, new LatLng(lat, lng)).width(8).color(Color.RED).geodesic(true));

                } else {
                    Polyline line = googleMap1.addPolyline(new PolylineOptions()
                            .add(fromPosition, new LatLng(lat, lng)).width(8).color(Color.BLUE).geodesic(true));

                }


                // The loop stops once the fraction reaches 1. The runner always passes false for
                // hideMarker, so the marker is left visible.
                if (v < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Returns the initial great-circle bearing in degrees clockwise from north, in the range 0 to
     * 360. From (0, 0) to (0, 1), y is positive and x is 0, which gives 90, due east.
     */
    private static double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // Shifts negative atan2 results into range, so -90 becomes 270.
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Chooses a vehicle bitmap by substring match on the type, testing in the order written, so
     * "minibus" gets the bus icon. Null, empty, "null" and unmatched types get the car icon;
     * rotation is applied to the marker by animateMarker, not here.
     */
    private static Bitmap iconByAngle(Context context, String bikeimgage) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.car_rotate_run);


        if (bikeimgage != null && !bikeimgage.equalsIgnoreCase("") &&
                bikeimgage.length() > 0 && !bikeimgage.equalsIgnoreCase("null")) {

            if (bikeimgage.contains("car")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.car_rotate_run);
            } else if (bikeimgage.contains("truck")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.truck_rotate_run);
            } else if (bikeimgage.contains("bike")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.bike_rotate_run);
            } else if (bikeimgage.contains("tripper")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.trip_rotate_run);
            } else if (bikeimgage.contains("tempo")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.tempo_rotate_run);
            } else if (bikeimgage.contains("personal")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.personal_play_run);
            } else if (bikeimgage.contains("van")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.van_rotate_run);
            } else if (bikeimgage.contains("tractor")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.tractor_rotate_run);
            } else if (bikeimgage.contains("bus")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.bus_rotate_run);
            } else if (bikeimgage.contains("android")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.car_rotate_run);
            } else if (bikeimgage.contains("jcb")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.jcb_rotate_run);
            } else if (bikeimgage.contains("jeep")) {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.jeep_rotate_run);
            } else {

                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.car_rotate_run);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.car_rotate_run);
        }

        return bitmap;
    }


    /**
     * Great-circle distance in kilometres on a sphere of radius 6371 km.
     */
    private static double distance_Haversine(double lat1, double lon1,
                                             double lat2, double lon2) {

        double dLat = Math.toRadians((lat2 - lat1));
        double dLon = Math.toRadians((lon2 - lon1));

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);
        lon2 = Math.toRadians(lon2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2)
                * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double earthRadius = 6371.0;
        double d = earthRadius * c;

        return d;

    }

    /**
     * Every resume reloads the map, which refetches the data and resets playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        initilizeMap();
    }

    /**
     * Clears googleMap1 and asks the child map fragment with id map2 for its map; onMapReady
     * receives it. An exception, such as a missing fragment, is printed and no map is requested.
     */
    private void initilizeMap() {

        try {
            {
                googleMap1 = null;
                FragmentManager myFM = getActivity().getSupportFragmentManager();
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map2);
                mapFragment.getMapAsync(Playback.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the map, enables the location layer and zoom controls, resets all static playback
     * state and starts the three fetches. Only the track fetch leads on to setUpMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap1 = googleMap;
        googleMap1.setIndoorEnabled(true);
        googleMap1.setMyLocationEnabled(true);
        googleMap1.getUiSettings().setZoomControlsEnabled(true);
        System.out.println("map initialize=====");

        if (googleMap1 != null) {

            j = 0;
            spd = 0;
            ttldist = 0;
            spddv = 0;
            start = false;

            loc1 = "";
            loc2 = "";
            dt1 = "";
            chgdate = false;
            dt2 = "";
            // Playback speed returns to 1x on every reload.
            seekBar.setProgress(1);
            txtSpeedX.setText(seekBar.getProgress() + "x");

            googleMap1.setOnMapClickListener(this);
            // Made again here; the one made with the class serves the seek bar and the date
            // pickers before the first map is ready.
            hand = new Handler(Looper.getMainLooper());
            imgPlay.setImageResource(R.mipmap.play);
            // Loads the device record, then the stoppages, then the track points.
            new getDeviceDetailTask().execute();
            new getStopageDetailTask().execute();
            new getDashboardDetailTask().execute();

        }
    }

    /**
     * Fetches the track points for the chosen dates and the device key saved under "didpref". It
     * fills the three placeholders in the URL template with the URL-encoded values.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            try {
                String fdt = txtFromdate.getText().toString().trim();
                String edt = txtTodate.getText().toString().trim();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String devicekey = sharedPreferences.getString("didpref", "");
                String VehicleBatUrl = Apputils.playback_list
                        .replaceAll("<dd>", URLEncoder.encode(devicekey))
                        .replaceAll("<sdt>", URLEncoder.encode(fdt))
                        .replaceAll("<edt>", URLEncoder.encode(edt));
                System.out.println(VehicleBatUrl);
                // On any failure the response stays empty, which the JSON parse below rejects.
                response = CustomHttpClient.executeHttpGet(VehicleBatUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                imgTooltipAnimation.setVisibility(View.VISIBLE);
                imgTooltipAnimation.setAnimation(anim);
                anim.setFillAfter(true);
                anim.startNow();
                anim.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            System.out.println(result);
            imgTooltipAnimation.clearAnimation();
            imgTooltipAnimation.setVisibility(View.GONE);
            deviceList.clear();
            try {

                JSONArray jsonArrayMain = new JSONArray(result);

                for (int i = 0; i < jsonArrayMain.length(); i++) {
                    JSONObject json = jsonArrayMain.getJSONObject(i);

                    ModelClassPlayBack playBack = new ModelClassPlayBack();
                    playBack.setDeviceId(json.getString("deviceId"));
                    playBack.setLatitude(json.getString("latitude"));
                    playBack.setLangitude(json.getString("langitude"));
                    playBack.setSpeed(json.getString("speed"));
                    playBack.setDeviceDate(json.getString("DeviceDate"));
                    playBack.setDigital_2(json
                            .getString("digital_2"));

                    deviceList.add(playBack);

                }
                System.out.println("device list=-=" + deviceList.size());

                // An empty array still reaches setUpMap, which then only clears the map and draws
                // any stoppage markers.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "Playback Summary not available. Please try to change Date.",
                            Toast.LENGTH_LONG).show();
                }

                setUpMap();


            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Closes an open tooltip and shows the map type spinner again.
     */
    @Override
    public void onMapClick(LatLng point) {
        System.out.println("onmap click runnnnnnnnnnnnn");
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            spinnerMap.setVisibility(View.VISIBLE);
            relativeTolltip.setVisibility(View.GONE);
            relativeTolltip.startAnimation(animCloseTooltip);
        }
    }

    /**
     * Chooses the tooltip by marker title: "-i" for a stoppage, "1" for the start and "2" for the
     * finish. Other titles, such as the empty one on the moving icon, return false, which lets the
     * map apply its default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker markeroc) {
        System.out.println("oninfo window clickkkkkkkkkkkkkk");

        String id = markeroc.getTitle().trim();

        try {
            // Empties the icon slot so only the icon for this tap appears.
            linlayimgParking.removeAllViewsInLayout();
        } catch (Exception e) {
        }
        if (id.contains("-")) {

            String id1 = id.replace("-", "").trim();

            try {

                // A title of "-2" gives index 2, shown to the user as stoppage 3.
                int stopi = Integer.parseInt(id1);

                System.out.println("stopid==" + stopi);
                if (stopageList.size() > 0) {
                    int stopiby = stopi + 1;
                    // Both branches add an icon; the fallback leaves the number blank.
                    try {
                        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View view = mInflater.inflate(R.layout.custom_markerpoint_layout, null);

                        ImageView mark = view.findViewById(R.id.mark_point);
                        TextView text = view.findViewById(R.id.num_txtpoint);

                        mark.setImageResource(R.drawable.redblank);
                        text.setText(stopiby + "");

                        linlayimgParking.addView(view);
                    } catch (Exception e) {

                        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View view = mInflater.inflate(R.layout.custom_markerpoint_layout, null);

                        ImageView mark = view.findViewById(R.id.mark_point);
                        TextView text = view.findViewById(R.id.num_txtpoint);

                        mark.setImageResource(R.drawable.redblank);
                        text.setText("");

                        linlayimgParking.addView(view);
                    }

                    // An index outside the list throws, and the outer catch leaves the tooltip
                    // unchanged.
                    ModelClassReportStoppage reportStoppage = stopageList.get(stopi);

                    if (deviceRecords.size() > 0) {

                        ModelClassDeviceList deviceModel = deviceRecords.get(0);

                        ttVehcleNO.setText("" + deviceModel.getDname().trim());
                        ttAlert.setText("" + deviceModel.getType().trim());
                        System.out.println("dn=" + deviceModel.getDname().trim() + "=typ=" + deviceModel.getType().trim());
                    } else {
                        ttVehcleNO.setText("");
                        ttAlert.setText("");
                    }

                    String latdvc = reportStoppage.getLat();
                    String langdvc = reportStoppage.getLang();

                    double lat = Double.parseDouble(latdvc);
                    double lng = Double.parseDouble(langdvc);

                    // The address is looked up at tap time rather than when the markers were
                    // drawn.
                    String address = ReverseGeocode.getFromLocation(lat, lng);

                    System.out.println(reportStoppage.getSdate() + "==" + reportStoppage.getEdate());
                    ttArrTime.setText("" + reportStoppage.getSdate());
                    ttDepTime.setText("" + reportStoppage.getEdate());
                    ttLocation.setText("" + address);
                    ttDuration.setText("" + reportStoppage.getMovingtime());
                    // A distance of "12.345" shows as "12.3". An unparsable value throws before
                    // the tooltip is shown.
                    ttDistance.setText("" + formatter.format(Double.parseDouble(reportStoppage.getDistance())));
                    ttSpeed.setText("" + formatter.format(Double.parseDouble(reportStoppage.getAveragespeed())));
                    ttParking.setText("" + reportStoppage.getHold());

                    if (relativeTolltip.getVisibility() == View.GONE) {
                        relativeTolltip.setVisibility(View.VISIBLE);
                        relativeTolltip.startAnimation(animOpenTolltip);

                    }
                }

            } catch (Exception e) {
            }


        } else {
            if (deviceList.size() > 0) {

                try {
                    // Average of the positive speeds counted by setAllMarkerInOneView.
                    double speed = spd / spddv;

                    if (deviceRecords.size() > 0) {

                        ModelClassDeviceList deviceModel = deviceRecords.get(0);

                        ttVehcleNO.setText("" + deviceModel.getDname().trim());
                        ttAlert.setText("" + deviceModel.getType().trim());

                    } else {
                        ttVehcleNO.setText("");
                        ttAlert.setText("");
                    }
                    // Display format for tooltip times; it is also used to parse dt3, so stoppage
                    // end dates must arrive in this pattern.
                    SimpleDateFormat dtraps = new SimpleDateFormat(
                            "dd-MM-yyyy HH:mm");
                    if (id.equalsIgnoreCase("1")) {
                        System.out.println(dt1 + "====" + dt2);
                        try {
                            // Device dates are parsed with the Date(String) constructor. If it
                            // rejects them, the times are left as they were and the error is
                            // printed.
                            Date date = new Date(dt1);
                            Date date1 = new Date(dt2);
                            String sarr = dtraps.format(date);
                            String sdep = dtraps.format(date1);

                            ttArrTime.setText("" + sarr);
                            ttDepTime.setText("" + sdep);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ttLocation.setText("" + loc1);
                        // The start point shows zeros for duration, distance and parking.
                        ttDuration.setText("0.0");
                        ttDistance.setText("0.0");
                        ttParking.setText("0.0");
                        try {
                            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View view = mInflater.inflate(R.layout.custom_markerpoint_layout, null);

                            ImageView mark = view.findViewById(R.id.mark_point);
                            TextView text = view.findViewById(R.id.num_txtpoint);

                            mark.setImageResource(R.drawable.flag_green_tool);
                            text.setText("");

                            linlayimgParking.addView(view);
                        } catch (Exception e) {
                            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View view = mInflater.inflate(R.layout.custom_markerpoint_layout, null);

                            ImageView mark = view.findViewById(R.id.mark_point);
                            TextView text = view.findViewById(R.id.num_txtpoint);

                            mark.setImageResource(R.drawable.flag_green_tool);
                            text.setText("");

                            linlayimgParking.addView(view);

                        }


                        ttSpeed.setText("0.0");

                        if (relativeTolltip.getVisibility() == View.GONE) {
                            relativeTolltip.setVisibility(View.VISIBLE);
                            relativeTolltip.startAnimation(animOpenTolltip);

                        }

                        return false;
                    } else if (id.equalsIgnoreCase("2")) {
                        ttArrTime.setText("---");
                        // The finish tooltip shows the last point's time as the departure time.
                        String formattedDate = dtraps.format(new Date(dt2));

                        long dur = 0;
                        // With stoppages, the duration is the last point's time minus the last
                        // stoppage's end time, plus the last moving time. Whole days count as 24
                        // hours, so for example 26 h shows as "26:0".
                        if (stopageList.size() > 0) {

                            try {
                                // Formatting and reparsing both ends to minute precision drops the
                                // seconds. An end of 10:15 and a last point of 12:45 on the same
                                // day give 150 min; adding runlng1 of 30 min gives 180 min, shown
                                // as "3:0".
                                Date date = dtraps.parse(dt3);
                                Date date1 = dtraps.parse(formattedDate);
                                String sarr = dtraps.format(date);
                                String sdep = dtraps.format(date1);

                                Date date3 = dtraps.parse(sarr);
                                Date date4 = dtraps.parse(sdep);
                                long different = date4.getTime() - date3.getTime();
                                System.out.println("different1==" + different);
                                System.out.println("runlng==" + runlng1);
                                different = runlng1 + different;
                                System.out.println("runlng==" + different);
                                long secondsInMilli = 1000;
                                long minutesInMilli = secondsInMilli * 60;
                                long hoursInMilli = minutesInMilli * 60;
                                long daysInMilli = hoursInMilli * 24;

                                long elapsedHours = different / hoursInMilli;
                                different = different % hoursInMilli;

                                long elapsedMinutes = different / minutesInMilli;
                                different = different % minutesInMilli;

                                long elapsedSeconds = different / secondsInMilli;
                                ttDuration.setText(elapsedHours + ":" + elapsedMinutes);


                            } catch (ParseException e) {
                                e.printStackTrace();
                                ttDuration.setText("0.0");
                            }
                        } else {

                            // Without stoppages, the duration runs from the first point to the
                            // last, both cut to whole minutes. 08:05:40 to 09:20:10 gives 75 min,
                            // shown as "1:15", and a first point that is not earlier shows "0:0".
                            try {
                                Date date = new Date(dt1);
                                Date date1 = new Date(dt2);
                                dur = date.getTime();
                                long dur1 = date1.getTime();

                                String date1_str = dtraps.format(dur1);

                                String date_str = dtraps.format(dur);
                                Date date3 = dtraps.parse(date_str);
                                Date date4 = dtraps.parse(date1_str);
                                long different = date4.getTime() - date3.getTime();

                                long secondsInMilli = 1000;
                                long minutesInMilli = secondsInMilli * 60;
                                long hoursInMilli = minutesInMilli * 60;
                                long daysInMilli = hoursInMilli * 24;

                                long elapsedDays = different / daysInMilli;
                                different = different % daysInMilli;

                                long elapsedHours = different / hoursInMilli;
                                different = different % hoursInMilli;

                                long elapsedMinutes = different / minutesInMilli;
                                different = different % minutesInMilli;

                                long elapsedSeconds = different / secondsInMilli;
                                if (date.before(date1)) {
                                    ttDuration.setText((elapsedDays * 24 + elapsedHours) + ":" + elapsedMinutes);
                                } else {
                                    ttDuration.setText("0:0");
                                }


                            } catch (ParseException e) {
                                e.printStackTrace();
                                ttDuration.setText("0:0");
                            }

                        }

                        // The departure time is the last point's time; distance and average speed
                        // are shown to one decimal place.
                        ttDepTime.setText(formattedDate);
                        String total1 = formatter.format(ttldist);
                        String spd1 = formatter.format(speed);

                        ttLocation.setText("" + loc2);
                        ttDistance.setText("" + total1);
                        ttSpeed.setText("" + spd1);
                        // The summed hold time becomes "h:m"; 5400000 ms shows as "1:30".
                        ttParking.setText(getTime("" + stplng));

                        try {
                            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View view = mInflater.inflate(R.layout.custom_markerpoint_layout, null);

                            ImageView mark = view.findViewById(R.id.mark_point);
                            TextView text = view.findViewById(R.id.num_txtpoint);

                            mark.setImageResource(R.drawable.flag_finish_tool);
                            text.setText("");

                            linlayimgParking.addView(view);
                        } catch (Exception e) {

                            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View view = mInflater.inflate(R.layout.custom_markerpoint_layout, null);

                            ImageView mark = view.findViewById(R.id.mark_point);
                            TextView text = view.findViewById(R.id.num_txtpoint);

                            mark.setImageResource(R.drawable.flag_finish_tool);
                            text.setText("");

                            linlayimgParking.addView(view);

                        }


                        if (relativeTolltip.getVisibility() == View.GONE) {
                            relativeTolltip.setVisibility(View.VISIBLE);
                            relativeTolltip.startAnimation(animOpenTolltip);

                        }
                        return false;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


            }
        }
        // Also reached when a branch above threw or the track is empty.
        return false;
    }

    /**
     * The cursor and totals are static and outlive this fragment, so playback is stopped and they
     * are reset here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            relativeTolltip.setVisibility(View.GONE);
            start = false;
            chgdate = false;

            hand.removeCallbacks(runner);
            j = 0;
            spd = 0;
            spddv = 0;
        } catch (Exception e) {
        }

    }

    /**
     * Looks up map2 in the activity's fragment manager and removes it if found there; exceptions
     * are ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map2);
            if (fragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Releasing the seek bar pauses playback with j kept, so pressing play resumes at the new
     * rate.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int progress = seekBar.getProgress();
        txtSpeedX.setText(progress + "x");
        imgPlay.setImageResource(R.mipmap.play);
        start = false;
        hand.removeCallbacks(runner);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Nothing happens during the drag; the runner reads the value on its next step, or
     * onStopTrackingTouch reads it on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    //Vehicle list
    public class getDeviceDetailTask extends AsyncTask<String, Integer, String> {

        /**
         * Fetches the device record for the key saved under "didpref". onPostExecute rebuilds
         * deviceRecords, of which only element 0 is read elsewhere.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";

            try {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String devicekey = sharedPreferences.getString("didpref", "");
                String VehicleBatUrl = Apputils.single_did_list
                        .replaceAll("<dd>", URLEncoder.encode(devicekey));
                System.out.println(VehicleBatUrl);
                response = CustomHttpClient.executeHttpGet(VehicleBatUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            deviceRecords.clear();
            try {
                JSONArray jsonArrayMain = new JSONArray(result);

                for (int i = 0; i < jsonArrayMain.length(); i++) {
                    JSONObject json = jsonArrayMain.getJSONObject(i);

                    // Inside the loop this local variable hides the static track list of the same
                    // name.
                    ModelClassDeviceList deviceList = new ModelClassDeviceList();

                    deviceList.setLocation(json.getString("location"));
                    deviceList.setSpeed(json.getString("speed"));
                    deviceList.setDdate(json.getString("ddate"));
                    deviceList.setDname(json.getString("dname"));
                    deviceList.setAc(json.getString("ac"));
                    deviceList.setIgnition(json.getString("ignition"));
                    deviceList.setPower(json.getString("power"));
                    deviceList.setDid(json.getString("did"));
                    deviceList.setLatlang(json.getString("latlang"));
                    deviceList.setType(json.getString("type"));
                    deviceList.setLastmove(json.getString("lastmove"));
                    deviceList.setBattery(json.getString("Battery"));
                    deviceList.setHoldtime(json.getString("holdtime"));
                    deviceList.setGps(json.getBoolean("gps"));

                    deviceRecords.add(deviceList);

                }

                System.out.println("device list=-=" + deviceList.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the stoppages for the chosen dates. onPostExecute rebuilds stopageList and
     * recomputes stplng, runlng1 and dt3 for the finish tooltip.
     */
    public class getStopageDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            try {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String devicekey = sharedPreferences.getString("didpref", "");
                String fdt = txtFromdate.getText().toString().trim();
                String edt = txtTodate.getText().toString().trim();
                String VehicleBatUrl = Apputils.stopage_details
                        .replaceAll("<sdt>", URLEncoder.encode(fdt))
                        .replaceAll("<edt>", URLEncoder.encode(edt))
                        .replaceAll("<dd>", URLEncoder.encode(devicekey));
                System.out.println(VehicleBatUrl);
                response = CustomHttpClient.executeHttpGet(VehicleBatUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            stopageList.clear();
            stplng = 0;
            runlng1 = 0;
            // Reset to the current time before parsing; each parsed row overwrites it with its end
            // date, so it finishes as the last row's.
            dt3 = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(Calendar.getInstance().getTime());
            try {

                JSONArray jsonArrayMain = new JSONArray(result);

                for (int i = 0; i < jsonArrayMain.length(); i++) {
                    JSONObject json = jsonArrayMain.getJSONObject(i);

                    ModelClassReportStoppage reportStoppage = new ModelClassReportStoppage();
                    String hold = json.getString("hold");
                    // hold and movingtime arrive as millisecond counts and are stored as "h:m"
                    // text; 1800000 becomes "0:30".
                    String hold1 = getTime(hold);
                    String durt = json.getString("movingtime");
                    String durt1 = getTime(durt);
                    try {

                        System.out.println(i + "=" + Long.parseLong(hold));
                        // Summed across rows: holds of 600000 and 1800000 give 2400000, shown as
                        // "0:40" for parking on the finish tooltip.
                        stplng = stplng + Long.parseLong(hold);
                    } catch (Exception e) {
                        System.out.println("erro to convert stopage========");
                        e.printStackTrace();
                    }
                    try {

                        System.out.println(i + "=durt22=" + durt);
                        // Overwritten for each row, so only the last row's moving time remains for
                        // the finish duration.
                        runlng1 = Long.parseLong(durt);
                    } catch (Exception e) {
                        System.out.println("erro to convert moving========");
                        e.printStackTrace();
                    }

                    reportStoppage.setHold(hold1);
                    reportStoppage.setMovingtime(durt1);
                    reportStoppage.setDname(json.getString("dname"));
                    reportStoppage.setAveragespeed(json.getString("Averagespeed"));
                    reportStoppage.setDistance(json.getString("Distance"));
                    reportStoppage.setSdate(json.getString("sdate"));
                    reportStoppage.setEdate(json.getString("edate"));
                    dt3 = json.getString("edate");
                    reportStoppage.setLat(json.getString("lat"));
                    reportStoppage.setLang(json.getString("lang"));

                    stopageList.add(reportStoppage);

                }
                System.out.println("stplng==" + stplng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
