/*
 * Shows one tracked vehicle on a Google map and keeps it current. The map comes up through
 * onResume, initilizeMap and onMapReady, which runs getDashboardDetailTask for the device id kept
 * under "didpref". Its reply fills deviceList, and reloadMap draws the marker and starts a timer.
 * The timer then runs getRefreshDetailTask every 20 s, and reloadMap1 grows a red trail in
 * polyList and slides the marker along its newest leg. Tapping the marker fills a tooltip panel
 * with status icons, battery, hold and stop times and the day's distance. Buttons run a nearby
 * place search, driving directions from the phone, an engine ON/OFF command, playback, and Google
 * Maps navigation.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.AllRequestDetailsActivity;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceList;
import com.milefen.krishtrackgps.model.ModelClassSMSMsgList;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CommonUtilities;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map and marker click callbacks are registered in onMapReady and reloadMap. onMapReady
 * arrives through initilizeMap, which asks the child SupportMapFragment for the map.
 */
public class FragmentTrackingSingle extends BaseFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Static because createDrawableFromView and iconByAngle read it from static code. onCreateView
     * sets it from HomeActivity.contMain each time the view is built, so it must be set before
     * either of those runs. It is also cast to FragmentActivity and Activity, so it has to hold
     * the hosting activity.
     */
    private static Context context;
    /**
     * Null until onMapReady runs. initilizeMap sets it back to null on every resume, so each map
     * call in the callbacks either checks for null or runs only after a device reply, which comes
     * after onMapReady.
     */
    private GoogleMap googleMap1;
    private Spinner spinnerMap;
    private TextView ttSpeed, ttBaterrys, tt_time, tv_search, ttLocation, ttDistance, ttPWRimg, ttGPSimg, ttIGNimg, ttACimg;
    private TextView ttDuration, txtStoptimes, txtHoldtimes, ttDistancecc, ttDurationcc;
    private TextView tt_v_number;
    private ImageView ttPlayback, ttImmobi, iv_address, imgTooltipAnimation, imgmylocation;
    private EditText et_nearby;
    private Animation animOpenTolltip, animCloseTooltip, anim;
    private RelativeLayout relativeTolltip;
    private FrameLayout flMapContainer;

    /**
     * The order of these labels is the order of the positions the spinner listener maps to map
     * types, so both must change together.
     */
    private List<String> listMapType = new ArrayList<>();
    /**
     * The report time of the device last shown in the tooltip. The immobilize click passes it to
     * CommonUtilities.checktimings to decide whether the vehicle counts as online.
     */
    private String ssdate;
    /**
     * Replaced in full by each dashboard or refresh reply. A marker's title is the index of its
     * device in this list, and onMarkerClick reads it back that way, so the list order must not
     * change between drawing and clicking.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<>();

    /**
     * Today's total distance as text from getKMDetailTask. It is read only when the tooltip is
     * filled, so a reply that arrives later shows up at the next fill.
     */
    private String ttlkm = "0";
    /**
     * The trail of the vehicle, one entry per accepted fix, each written as latitude, "*",
     * longitude, "#", report time. For example, "12.5*77.25#" is followed by the time. Readers
     * split each entry at the last "*" and the last "#".
     */
    List<String> polyList = new ArrayList<>();
    private View rootView;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Marker mCurrLocationMarker;
    FloatingActionButton button_link;
    Location mLastLocation;
    /**
     * The last vehicle position drawn by reloadMap, used as the centre of the nearby search.
     * reloadMap1 declares locals with the same names, so the timed refresh leaves these untouched.
     */
    Double lati;
    Double longi;
    private String TAG = "FragmentTrackingSinglef";
    /**
     * Only one timer should run. reloadMap cancels the old one before making a new one, and
     * onPause and onDestroy cancel it.
     */
    Timer timer;
    MyTimerTask myTimerTask;
    /**
     * The radius, in metres, sent with the Places nearby search, so 100000 covers 100 km around
     * the vehicle.
     */
    private int PROXIMITY_RADIUS = 100000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent. A new view is
        // inflated just below either way and replaces it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                System.out.println("parent not nulllllllllllllllll");
            }
            System.out.println("rootview not null--------------");
        }
        // If inflation throws, the exception is only printed, and rootView keeps whatever it held
        // before.
        try {
            rootView = inflater.inflate(R.layout.live_tracking_single, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        // Every later use of context depends on this value, including the casts to
        // FragmentActivity in the playback click and to Activity in createDrawableFromView.
        context = HomeActivity.contMain;
        Apputils.pagepos = 4;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Tracking");
        // Turns off all StrictMode thread checks for the calling thread, so disk or network access
        // on the main thread is no longer flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // With no active connection a notice dialog from NetworkCheck appears, but the setup below
        // still runs. The later network tasks then return empty text and show nothing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }
        flMapContainer = rootView.findViewById(R.id.map_container1);
        button_link = rootView.findViewById(R.id.fab_track);
        spinnerMap = rootView.findViewById(R.id.spinnerMapType);
        // The list is cleared first because the field survives view re-creation, and adding again
        // would double the spinner entries.
        listMapType.clear();
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listMapType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMap.setAdapter(adapter);
        // On a first creation the map is usually still null here, because getMapAsync is only
        // called from onResume.
        if (googleMap1 != null)
            googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        spinnerMap.setVisibility(View.VISIBLE);
        // Selecting an entry can fire before onMapReady, which is why every branch checks
        // googleMap1 for null.
        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {
                // Positions follow listMapType: 0 gives normal, 1 satellite, 2 hybrid and 3
                // terrain. Any other position falls back to normal.
                if (pos == 0) {
                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (pos == 1) {
                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (pos == 2) {
                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if (pos == 3) {
                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else {
                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        imgTooltipAnimation = rootView.findViewById(R.id.imgTooltipAnimation);
        relativeTolltip = rootView.findViewById(R.id.rLoyoutTolltip);
        ttPlayback = rootView.findViewById(R.id.ttPlayback);
        ttImmobi = rootView.findViewById(R.id.ttImmobi);
        ttSpeed = rootView.findViewById(R.id.ttSpeed);
        ttBaterrys = rootView.findViewById(R.id.ttBaterrys);
        txtStoptimes = rootView.findViewById(R.id.txtStoptimes);
        txtHoldtimes = rootView.findViewById(R.id.txtHoldtimes);
        tt_v_number = rootView.findViewById(R.id.tt_v_number);
        tt_time = rootView.findViewById(R.id.tt_time);
        ttDuration = rootView.findViewById(R.id.ttDuration);
        ttDistance = rootView.findViewById(R.id.ttDistance);
        ttLocation = rootView.findViewById(R.id.ttLocation);
        tv_search = rootView.findViewById(R.id.tv_search);
        ttDistancecc = rootView.findViewById(R.id.ttDuration1);
        ttDurationcc = rootView.findViewById(R.id.tt_v_number1);
        et_nearby = rootView.findViewById(R.id.et_nearby);
        iv_address = rootView.findViewById(R.id.iv_address);

        ttPWRimg = rootView.findViewById(R.id.ttPWR);
        ttGPSimg = rootView.findViewById(R.id.ttGPS);
        ttACimg = rootView.findViewById(R.id.ttAC);
        ttIGNimg = rootView.findViewById(R.id.ttIGN);
        imgmylocation = rootView.findViewById(R.id.ttDistance1);

        anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
        animOpenTolltip = AnimationUtils.loadAnimation(context, R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(context, R.anim.tool_tip_close);
        // The nearby search runs only when the box is non-empty and a vehicle fix has been drawn.
        // Its markers replace everything on the map until the next timed refresh redraws the
        // vehicle.
        tv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommonUtilities.hideKeyBoard(getActivity());
                String nearby = et_nearby.getText().toString();
                // The single-argument encode uses the platform default charset. For example,
                // "petrol pump" becomes "petrol+pump". An empty box stays empty, which the length
                // test relies on.
                nearby = URLEncoder.encode(nearby);
                if(nearby.length()==0){
                    Toast.makeText(getActivity(), "Please enter near by place", Toast.LENGTH_SHORT).show();
                }else if (lati == null || longi == null) {
                    // No fix of the vehicle has been drawn yet, so there is no place to search
                    // around.
                    Toast.makeText(getActivity(), "No place found.", Toast.LENGTH_SHORT).show();
                }else {
                    // Clearing removes the vehicle marker and trail too. The next reloadMap1 call
                    // puts them back, because it clears and redraws from polyList.
                    googleMap1.clear();
                    // lati/longi are the last vehicle position written by reloadMap.
                    String url = getUrl(lati, longi, nearby);
                    // GetNearbyPlacesData.doInBackground reads the map from slot 0 and the URL
                    // from slot 1, so this order is fixed.
                    Object dataTransfer[] = new Object[2];
                    dataTransfer[0] = googleMap1;
                    dataTransfer[1] = url;
                    Log.e("onClick", url);
                    GetNearbyPlacesData getNearbyPlacesData = new GetNearbyPlacesData();
                    getNearbyPlacesData.execute(dataTransfer);
                    Toast.makeText(getActivity(), "Nearby "+ nearby, Toast.LENGTH_LONG).show();

                }
            }
        });

        // The engine command click. It first checks the vehicle's last report time, then asks ON
        // or OFF in a dialog that shows the device name.
        ttImmobi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "ssdate   " + ssdate);

                // ssdate is null until the tooltip has been filled once for a device, so what is
                // checked here is whatever CommonUtilities.checktimings makes of that value.
                boolean resulttime = CommonUtilities.checktimings(ssdate);
                if (resulttime == false) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Information");    //building a message for dailog box...
                    alert.setMessage("Sorry! Your Vehicle is Offline..So you can not use such service.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {
                    // Only the first device is used. With an empty list the click does nothing.
                    if (deviceList.size() > 0) {
                        final String finalDvnm = deviceList.get(0).getDname();
                        try {
                            // In this dialog the btnsmssend button sends ON and the btnsmscancel
                            // button sends OFF. Each one dismisses the dialog before sending.
                            // Closing it with the back key sends nothing.
                            final Dialog dialog = new Dialog(context);
                            dialog.getWindow();
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.enginedialog);
                            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                            final TextView textViewmsg1 = dialog.findViewById(R.id.textViewmsg1);
                            textViewmsg1.setText(finalDvnm);
                            textViewmsg1.setMovementMethod(new ScrollingMovementMethod());
                            dialog.setCancelable(true);
                            final Button okBtn = dialog.findViewById(R.id.btnsmssend);
                            okBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String engineUrl = Apputils.ENGINE_URL;
                                    // replaceAll treats the target as a regex and the replacement
                                    // as a pattern in which "$" and "\" are special. URL-encoding
                                    // turns those characters into "%24" and "%5C", so a device
                                    // name cannot act as a group reference.
                                    engineUrl = engineUrl.replaceAll("<dnm>", URLEncoder.encode(finalDvnm));
                                    engineUrl = engineUrl.replaceAll("<onoff>", URLEncoder.encode("ON"));
                                    System.out.println(engineUrl);
                                    sendEngineCommand1("" + engineUrl);
                                }
                            });
                            final Button cancelBtn = dialog.findViewById(R.id.btnsmscancel);
                            cancelBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String engineUrl = Apputils.ENGINE_URL;
                                    engineUrl = engineUrl.replaceAll("<dnm>", URLEncoder.encode(finalDvnm));
                                    engineUrl = engineUrl.replaceAll("<onoff>", URLEncoder.encode("OFF"));
                                    System.out.println(engineUrl);
                                    sendEngineCommand1("" + engineUrl);
                                }
                            });
                            dialog.show();

                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                }
            } //on click engine
        });  // end immobilize
        // Draws a driving route from the phone's last known location to the vehicle. The URL goes
        // to DownloadTask, which hands the reply to ParserTask, and ParserTask draws the line and
        // fills the distance and duration views.
        button_link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceList.size() > 0) {
                    // The latlang text is split at its last comma and trimmed. For example,
                    // "12.97, 77.59" gives "12.97" and "77.59".
                    String latlng = deviceList.get(0).getLatlang().trim();
                    String latCurrent = "";
                    String longCurrent = "";
                    if (latlng.contains(",")) {
                        latCurrent = latlng.substring(0, latlng.lastIndexOf(",")).trim();
                        longCurrent = latlng.substring(latlng.lastIndexOf(",") + 1, latlng.length()).trim();
                    }
                    // Each part must be longer than four characters. "0.0" or "0.00" is rejected,
                    // while "12.97" passes. A text with no comma leaves both parts empty and is
                    // rejected too.
                    if (latCurrent.length() > 4 && longCurrent.length() > 4) {
                        Double lat = Double.parseDouble(latCurrent);
                        Double lng = Double.parseDouble(longCurrent);
                        LatLng storedLocation = new LatLng(lat, lng);
                        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        // The GPS provider is tried first. If it is enabled but has no last fix,
                        // nothing is drawn and the network provider is not consulted.
                        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            Location location2 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location2 != null) {
                                double latitude1 = location2.getLatitude();
                                double longitude1 = location2.getLongitude();
                                LatLng mylcoation = new LatLng(latitude1, longitude1);
                                String url = getDirectionsUrl(mylcoation, storedLocation);
                                new DownloadTask().execute(url);
                            }
                        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            Location location1 = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location1 != null) {
                                double latitude1 = location1.getLatitude();
                                double longitude1 = location1.getLongitude();
                                LatLng mylcoation = new LatLng(latitude1, longitude1);
                                String url = getDirectionsUrl(mylcoation, storedLocation);
                                new DownloadTask().execute(url);
                            }
                        } else {
                            Toast.makeText(context, "Location service not running.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Writes back the same "didpref" value it just read, then swaps the content frame to the
        // playback fragment held statically by HomeActivity.
        ttPlayback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SharedPreferences sh = PreferenceManager
                        .getDefaultSharedPreferences(context);
                String str = sh.getString("didpref", "");
                SharedPreferences.Editor edt = sh.edit();
                edt.putString("didpref", str);
                edt.commit();
                // The transaction uses the activity's fragment manager through the static context,
                // so context must be a FragmentActivity.
                FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentplayback);
                ft.commit();
            } //onclick
        });
        // Opens turn-by-turn navigation to the vehicle in the Google Maps app, using the same
        // latlang parsing and length check as the directions button.
        imgmylocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (deviceList.size() > 0) {
                    String latlng = deviceList.get(0).getLatlang().trim();
                    String latCurrent = "";
                    String longCurrent = "";
                    if (latlng.contains(",")) {
                        latCurrent = latlng.substring(0, latlng.lastIndexOf(",")).trim();
                        longCurrent = latlng.substring(latlng.lastIndexOf(",") + 1, latlng.length()).trim();
                    }
                    if (latCurrent.length() > 4 && longCurrent.length() > 4) {
                        Double lati = Double.parseDouble(latCurrent);
                        Double longi = Double.parseDouble(longCurrent);
                        // "%f" under Locale.ENGLISH writes six decimals with a dot. For example,
                        // 12.97 becomes "12.970000", whatever the device locale.
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", lati, longi);
                        Log.e(TAG, "map url=" + uri);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // Pins the intent to the Maps app's activity class, so the URL is not
                        // offered to other apps that handle it.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    }
                }
            }
        });


        // The day's distance starts from "0" for each new view, until getKMDetailTask answers.
        ttlkm = "0";

        System.out.println(Apputils.smsmsglist.toString());
        // The SMS command list lives in the shared Apputils.smsmsglist. It is fetched only when
        // that list is empty, so a failed fetch, which leaves it empty, is retried on the next
        // view creation.
        if (Apputils.smsmsglist.size() <= 0) {
            new AsyncTaskSMS().execute("");
        }
        return rootView;
    }

    /**
     * Shows a progress dialog, performs the GET on a plain thread, and hands the reply back
     * through a Handler. The Handler dismisses the dialog and shows the reply in getInfoDialog1.
     */
    private void sendEngineCommand1(final String shrlinkurl) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setMessage("Sending command...\n" + "Please wait...");
        progressDialog.show();
        // The Handler field below is set up when this Thread object is built, which happens on the
        // UI thread. It is therefore bound to the main looper, so handleMessage may touch views
        // even though run() does not.
        Thread updateThread = new Thread() {
            @Override
            public void run() {
                String response = "";
                Message msg = Message.obtain();
                // The value 2 is the tag that handleMessage checks before acting.
                msg.what = 2;
                try {
                    response = CustomHttpClient.executeHttpGet(shrlinkurl);
                    Bundle b = new Bundle();
                    b.putString("text", response);
                    msg.setData(b);
                } catch (Exception e) {
                    Bundle b = new Bundle();
                    b.putString("text", response);
                    msg.setData(b);
                    e.printStackTrace();
                    e.printStackTrace();
                }
                grpmessageHandler2.sendMessage(msg);
            }

            private Handler grpmessageHandler2 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 2) {
                        progressDialog.dismiss();
                        String text = msg.getData().getString("text");
                        // fromHtml strips markup from the server reply. For example, "<b>Sent</b>"
                        // shows as "Sent".
                        text = Html.fromHtml(text.trim()).toString();
                        text = text.trim();
                        System.out.println("Response = " + text);
                        try {
                            getInfoDialog1(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        };
        updateThread.start();
    }

    /**
     * Reuses the customdialog layout as an info box. Its two buttons are relabelled: "More
     * Details" opens AllRequestDetailsActivity and "Close" only dismisses.
     */
    private void getInfoDialog1(String arrayslist) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customdialog);
            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvHeading = dialog.findViewById(R.id.textViewtitle1);
            tvHeading.setText("Info");
            final TextView textViewmsg = dialog.findViewById(R.id.textViewmsg1);
            textViewmsg.setText("" + arrayslist);
            textViewmsg.setMovementMethod(new ScrollingMovementMethod());
            dialog.setCancelable(true);
            final Button okBtn = dialog.findViewById(R.id.btnsmssend);
            okBtn.setText("More Details");
            dialog.show();
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(getActivity(), AllRequestDetailsActivity.class);
                    startActivity(i);
                }
            });
            final Button cancelBtn = dialog.findViewById(R.id.btnsmscancel);
            cancelBtn.setText("Close");
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Builds a Directions API JSON request from the two points' decimal text. For example, origin
     * (12.9, 77.5) and destination (13.0, 77.6) give the query
     * "origin=12.9,77.5&destination=13.0,77.6&sensor=false".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor enabled
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /*
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Reads the whole reply body into one string. Any error is logged, and "" is returned.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine drops the line breaks, so the joined text has none. JSON parsing does not
            // need them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            // Any exception leaves data as "". ParserTask cannot parse that as JSON, so routes
            // stays null and the "No Points" toast appears.
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parsing runs as a second task, started from this UI-thread callback once the
            // download is done.
            ParserTask parserTask = new ParserTask();
            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * A class to parse the Google Directions in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {
            JSONObject jObject;
            // Stays null if the JSON or DirectionsJSONParser throws, which onPostExecute treats
            // the same as an empty result.
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            // A null or empty route list shows a toast and draws nothing.
            if (result == null || result.size() < 1) {
                Toast.makeText(context, "No Points", Toast.LENGTH_SHORT).show();
                return;
            }
            // Traversing through all the routes
            String distanceValue = "";
            String durationValue = "";
            // Each route rebuilds points and lineOptions. Only the last route's line is added
            // below, and the distance and duration shown are the last route's.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // In each path the first map carries only "distance" and the second only
                    // "duration". Points start at index 2, so a path of 5 maps gives 3 points.
                    if (j == 0) {    // Get distance from the list
                        distanceValue = point.get("distance");
                        continue;
                    } else if (j == 1) { // Get duration from the list

                        durationValue = point.get("duration");
                        continue;
                    }

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(5);
                lineOptions.color(Color.BLUE);
            }
            // The route is added over whatever is already drawn. Nothing is cleared first, so it
            // stays until the next clear in reloadMap1.
            googleMap1.addPolyline(lineOptions);
            // ttDurationcc is the view with id tt_v_number1, and ttDistancecc is the one with id
            // ttDuration1, as bound in onCreateView.
            ttDurationcc.setText(durationValue);
            ttDistancecc.setText(distanceValue);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. If the user can resolve the problem,
     * the platform's error dialog is shown with request code 0, and the method still returns
     * false.
     */
    private boolean CheckGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, 0).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the Places nearby-search query. For example, the point (12.5, 77.25) and "petrol"
     * give "location=12.5,77.25&radius=100000&type=petrol&sensor=true" and then the key parameter
     * as written.
     */
    private String getUrl(double latitude, double longitude, String nearbyPlace) {
        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        googlePlacesUrl.append("location=" + latitude + "," + longitude);
        googlePlacesUrl.append("&radius=" + PROXIMITY_RADIUS);
        googlePlacesUrl.append("&type=" + nearbyPlace);
        googlePlacesUrl.append("&sensor=true");
        googlePlacesUrl.append("&key=YOUR_API_KEY");
        Log.e("getUrl", googlePlacesUrl.toString());
        return googlePlacesUrl.toString();
    }

    /**
     * Turns a Places nearby-search JSON reply into a list of maps, one per place. The keys are
     * place_name, vicinity, lat, lng and reference.
     */
    public class DataParser {

        /**
         * If the text is not a JSON object or has no "results" array, jsonArray stays null, and
         * getPlaces returns an empty list.
         */
        public List<HashMap<String, String>> parse(String jsonData) {
            JSONArray jsonArray = null;
            JSONObject jsonObject;
            try {
                Log.e("Places", "parse");
                jsonObject = new JSONObject(jsonData);
                /** Getting the parsed data as a List construct */
                jsonArray = jsonObject.getJSONArray("results");
            } catch (JSONException e) {
                Log.e("Places", "parse error");
                e.printStackTrace();
            }
            return getPlaces(jsonArray);
        }

        private List<HashMap<String, String>> getPlaces(JSONArray jsonArray) {
            // A null array counts as zero places, so the loop is skipped and the list comes back
            // empty.
            int placesCount = jsonArray == null ? 0 : jsonArray.length();
            List<HashMap<String, String>> placesList = new ArrayList<>();
            HashMap<String, String> placeMap = null;
            Log.e("Places", "getPlaces");
            for (int i = 0; i < placesCount; i++) {
                try {
                    /** Call getPlace with place JSON object to parse the place */
                    placeMap = getPlace((JSONObject) jsonArray.get(i));
                    // getPlace puts all five keys only after lat and lng have been read, so each
                    // map is either complete or empty. Testing for "lat" keeps only the complete
                    // ones.
                    if (placeMap.containsKey("lat")) {
                        placesList.add(placeMap);
                    }
                    Log.e("Places", "Adding places");

                } catch (JSONException e) {
                    Log.e("Places", "Error in Adding places");
                    e.printStackTrace();
                }
            }
            return placesList;
        }


        /**
         * name and vicinity default to "-NA-" when absent or JSON null, so a kept place always has
         * text for the marker title.
         */
        private HashMap<String, String> getPlace(JSONObject googlePlaceJson) {
            HashMap<String, String> googlePlacesMap = new HashMap<>();
            String placeName = "-NA-";
            String vicinity = "-NA-";
            String latitude;
            String longitude;
            String reference;

            Log.e("getPlace", "Entered");

            try {
                if (!googlePlaceJson.isNull("name")) {
                    placeName = googlePlaceJson.getString("name");
                }
                if (!googlePlaceJson.isNull("vicinity")) {
                    vicinity = googlePlaceJson.getString("vicinity");
                }
                // lat and lng are kept as strings. If geometry is missing, the catch returns a map
                // without them, which getPlaces leaves out; reference is not needed to draw.
                latitude = googlePlaceJson.getJSONObject("geometry").getJSONObject("location").getString("lat");
                longitude = googlePlaceJson.getJSONObject("geometry").getJSONObject("location").getString("lng");
                // optString returns "" when "reference" is absent, so its absence does not throw.
                reference = googlePlaceJson.optString("reference");

                googlePlacesMap.put("place_name", placeName);
                googlePlacesMap.put("vicinity", vicinity);
                googlePlacesMap.put("lat", latitude);
                googlePlacesMap.put("lng", longitude);
                googlePlacesMap.put("reference", reference);

                Log.e("getPlace", "Putting Places");

            } catch (JSONException e) {
                Log.e("getPlace", "Error");
                e.printStackTrace();
            }
            return googlePlacesMap;
        }
    }

    /**
     * Reads the whole reply body as text for GetNearbyPlacesData, joining lines without breaks and
     * logging the full body.
     */
    public class DownloadUrl {

        /**
         * Any error during connect or read is logged, and the method returns "".
         */
        public String readUrl(String strUrl) throws IOException {
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                iStream = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                Log.e("downloadUrl", data.toString());
                br.close();
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            } finally {
                // No stream was opened when the connection failed.
                if (iStream != null) {
                    iStream.close();
                }
                urlConnection.disconnect();
            }
            return data;
        }

    }

    /**
     * Downloads and parses a Places search off the UI thread, then drops one marker per place.
     * Arguments come as an Object array: the map first, the URL second.
     */
    public class GetNearbyPlacesData extends AsyncTask<Object, String, String> {

        String googlePlacesData;
        String url;

        @Override
        protected String doInBackground(Object... params) {
            try {
                Log.e("GetNearbyPlacesData", "doInBackground entered");
                // This writes googleMap1 from the background thread. The search click passes
                // googleMap1 itself, so the value stays the same map.
                googleMap1 = (GoogleMap) params[0];
                url = (String) params[1];
                DownloadUrl downloadUrl = new DownloadUrl();
                googlePlacesData = downloadUrl.readUrl(url);
                Log.e("GooglePlacesReadTask", "doInBackground Exit");
            } catch (Exception e) {
                Log.e("GooglePlacesReadTask", e.toString());
            }
            // A failed download gives "" from readUrl. DataParser then fails to parse it and
            // yields an empty list, which shows "No place found.".
            return googlePlacesData;
        }

        /**
         * Runs on the UI thread, so parsing and marker drawing both happen there.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("GooglePlacesReadTask", "onPostExecute Entered");
            List<HashMap<String, String>> nearbyPlacesList;
            DataParser dataParser = new DataParser();
            nearbyPlacesList = dataParser.parse(result);
            // A non-empty list is drawn. Otherwise the same "No place found." toast as the search
            // click appears.
            if(nearbyPlacesList.size()>0){
                ShowNearbyPlaces(nearbyPlacesList);
                Log.e("GooglePlacesReadTask", "onPostExecute Exit");
            }else {
                Toast.makeText(getActivity(),"No place found.",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Each place gets a marker whose icon depends on the words typed in the search box, and
         * the camera moves to each place in turn.
         */
        private void ShowNearbyPlaces(List<HashMap<String, String>> nearbyPlacesList) {
            for (int i = 0; i < nearbyPlacesList.size(); i++) {
                Log.e("onPostExecute", "Entered into showing locations");
                MarkerOptions markerOptions = new MarkerOptions();
                // The raw typed text is checked, case-sensitive, for "hotel", "petrol", "school",
                // "mall", "temple", "hospital" and "atm", in that order, and the first match wins.
                // So "temple petrol" gets the petrol icon, and "ATM" falls to the default icon.
                if(et_nearby.getText().toString().contains("hotel")){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.markertemple));
                }else if(et_nearby.getText().toString().contains("petrol")){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerpetrol));
                }else if(et_nearby.getText().toString().contains("school")){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_school));
                }else if(et_nearby.getText().toString().contains("mall")){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mall));
                }else if(et_nearby.getText().toString().contains("temple")){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.markertemple));
                }else if(et_nearby.getText().toString().contains("hospital")){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_hospital));
                }else if(et_nearby.getText().toString().contains("atm")){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.markeratm));
                }else
                {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_default));
                }

                HashMap<String, String> googlePlace = nearbyPlacesList.get(i);
                double lat = Double.parseDouble(googlePlace.get("lat"));
                double lng = Double.parseDouble(googlePlace.get("lng"));
                String placeName = googlePlace.get("place_name");
                String vicinity = googlePlace.get("vicinity");
                LatLng latLng = new LatLng(lat, lng);
                markerOptions.position(latLng);
                markerOptions.getInfoWindowAnchorU();

                // The info window title is the name and vicinity joined by " : ". onMarkerClick
                // cannot parse such a title as an index, so tapping these markers leaves the
                // tooltip unchanged.
                markerOptions.title(placeName + " : " + vicinity);
                googleMap1.addMarker(markerOptions);
                // The camera moves to every place in turn and ends on the last one. The zoom to
                // level 11 is animated on each pass.
                googleMap1.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                googleMap1.animateCamera(CameraUpdateFactory.zoomTo(11));
            }
        }
    }

    /**
     * Opens the SMS app with the number and body already filled in, through an ACTION_SENDTO
     * "smsto:" intent. The user still sends the message. Any exception shows an error toast.
     */
    private void sendSMS(String mobileNumber, String smsMessage) {

        System.out.println(mobileNumber + "=" + smsMessage);
        try {
            Log.e(TAG, "mobileNumber   " + mobileNumber);
            Log.e(TAG, "message   " + smsMessage);
            Uri sms_uri = Uri.parse("smsto:" + mobileNumber);
            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
            sms_intent.putExtra("sms_body", smsMessage);
            startActivity(sms_intent);

        } catch (Exception e) {
            System.out.println("error to send sms----------");
            e.printStackTrace();
            Toast.makeText(context, "Error to send SMS.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A confirm dialog naming the command and device. The OK button hands the SIM number and
     * command text to sendSMS.
     */
    private void getInfoDialog(String dname_str, String smsname_str, String simno_str, String smscmd_str) {

        final String smsno = simno_str;
        final String smsfmt = smscmd_str;
        String strmsg = "Are you sure want to send SMS of " + smsname_str + " for device " + "" + dname_str + " ?";

        final Dialog dialog = new Dialog(context);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvHeading = dialog.findViewById(R.id.textViewmsg1);
        tvHeading.setText(strmsg);
        tvHeading.setMovementMethod(new ScrollingMovementMethod());
        // Not cancelable, so the back key does not close it. One of the two buttons must be
        // pressed.
        dialog.setCancelable(false);
        final Button okBtn = dialog.findViewById(R.id.btnsmssend);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    sendSMS(smsno, smsfmt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final Button cancelBtn = dialog.findViewById(R.id.btnsmscancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each resume asks for the map again, which reloads the device and starts the timer afresh
     * through onMapReady.
     */
    @Override
    public void onResume() {
        super.onResume();
        initilizeMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timed refresh stops while the screen is away, so none lands on the map that
        // onResume clears; onResume's device load starts it again.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * googleMap1 is set to null before the request, so callbacks that check it skip map work until
     * onMapReady supplies the map. If the map1 child fragment is not found, the exception is
     * printed and no map loads.
     */
    private void initilizeMap() {
        try {
            googleMap1 = null;
            final SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map1);
            mapFrag.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each time the map is supplied, it is set up, the trail and search centre are reset, and the
     * device is fetched.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap1 = googleMap;
        googleMap1.setIndoorEnabled(true);
        // Showing the my-location layer needs location permission to have been granted already,
        // because the Maps SDK throws a SecurityException without it.
        googleMap1.setMyLocationEnabled(true);
        googleMap1.getUiSettings().setZoomControlsEnabled(true);
        System.out.println("map initialize=====");
        // The trail starts empty on each load, so reloadMap's first entry becomes the start of the
        // red line.
        polyList.clear();
        // The search centre is this load's vehicle, not the one shown before.
        lati = null;
        longi = null;
        ttlkm = "0";
        googleMap1.setOnMapClickListener(this);
        // The reply ends in reloadMap, which draws the first marker and starts the timed refresh.
        new getDashboardDetailTask().execute();
    }

    /**
     * The first drawing after a load. It clears the map, puts one marker per device with a valid
     * position, records each position as the first trail entry, centres on the first marker and
     * starts the refresh timer. With an empty deviceList it does nothing and starts no timer.
     */
    private void reloadMap() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        if (deviceList.size() > 0) {
            googleMap1.clear();
            List<Marker> markerList = new ArrayList<>();
            // A marker's title is its device's index i. Skipped devices still use up their index,
            // so titles keep matching deviceList positions for onMarkerClick.
            for (int i = 0; i < deviceList.size(); i++) {
                ModelClassDeviceList device = deviceList.get(i);
                String latlngText = device.getLatlang().trim();
                String latText = "";
                String lngText = "";
                if (latlngText.contains(",")) {
                    latText = latlngText.substring(0, latlngText.lastIndexOf(",")).trim();
                    lngText = latlngText.substring(latlngText.lastIndexOf(",") + 1, latlngText.length()).trim();
                }
                // The same length test as the buttons. A device whose latlang is missing or short
                // gets no marker and no trail entry.
                if (latText.length() > 4 && lngText.length() > 4) {

                    lati = Double.parseDouble(latText);
                    longi = Double.parseDouble(lngText);
                    LatLng currentLatLng = new LatLng(lati, longi);
                    String dtype = "car";
                    try {
                        dtype = device.getType().toLowerCase().trim();
                    } catch (Exception e) {

                    }
                    // The entry is "lat*lng#ddate", with Double text for both numbers. reloadMap1
                    // splits it at the last "*" and "#".
                    polyList.add("" + lati + "*" + longi + "#" + device.getDdate());
                    Bitmap bmp = iconByAngle(context, dtype);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = inflater.inflate(R.layout.custom_marker_layout, null);
                    ImageView markerImageView = customView.findViewById(R.id.mark_car);
                    TextView markerTextView = customView.findViewById(R.id.num_txt);
                    markerImageView.setImageBitmap(bmp);
                    markerTextView.setText(device.getDname());
                    // The anchor (0.80, 0.5) sets the point of the icon that sits on the position.
                    // flat(true) keeps the icon lying on the map, so rotation from animateMarker
                    // turns it with the map.
                    Marker marker = googleMap1.addMarker(new MarkerOptions()
                            .position(currentLatLng).title(i + "").flat(true).anchor(0.80f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                    googleMap1.setOnMarkerClickListener(this);
                    markerList.add(marker);

                    // The "traffic_layer" preference holds text. Only "true", in any case, turns
                    // the traffic layer on. It is read again for each drawn device.
                    SharedPreferences sh3 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String strincidloc = sh3.getString("traffic_layer", "false");
                    if (strincidloc.equalsIgnoreCase("true")) {
                        googleMap1.setTrafficEnabled(Boolean.valueOf(true));
                    } else {
                        googleMap1.setTrafficEnabled(Boolean.valueOf(false));
                    }
                }
            }
            if (markerList.size() > 0)
                setAllMarkerInOneView(markerList);
            // A cancelled Timer cannot be reused, so any earlier one is cancelled and a new one
            // made. Only one refresh cycle runs at a time.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            // The first refresh comes 10000 ms from now, then one every 20000 ms. The task runs on
            // the Timer's own thread, not the UI thread.
            timer.schedule(myTimerTask, 10000, 20000);
        }
    }

    /**
     * This renders a view to a bitmap at the screen's size. The display metrics come from
     * the static context field, not from the context argument, so that field must be an Activity.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        // The metrics are read from the static context cast to Activity, as the doc comment
        // states, so the argument is not used for this.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) FragmentTrackingSingle.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts are passed as measure specs. Their mode bits are zero, which means
        // UNSPECIFIED, so the view measures at its own wrapped size, and the bitmap below takes
        // that size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * The timed refresh. It decides per device whether the fix is newer than the last trail entry,
     * appends to polyList, redraws all trail segments but the newest, and slides the marker along
     * that newest segment. If the tooltip is open, it also refills it.
     */
    private void reloadMap1() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        if (deviceList.size() > 0) {
            googleMap1.clear();
            List<Marker> markerList = new ArrayList<>();
            Marker marker = null;
            for (int i = 0; i < deviceList.size(); i++) {
                ModelClassDeviceList device = deviceList.get(i);
                String latlngText = device.getLatlang().trim();
                String latText = "";
                String lngText = "";
                if (latlngText.contains(",")) {
                    latText = latlngText.substring(0, latlngText.lastIndexOf(",")).trim();
                    lngText = latlngText.substring(latlngText.lastIndexOf(",") + 1, latlngText.length()).trim();
                }
                if (latText.length() > 4 && lngText.length() > 4) {

                    // These locals shadow the lati and longi fields, so a refresh does not move
                    // the centre used by the nearby search.
                    Double lati = Double.parseDouble(latText);
                    Double longi = Double.parseDouble(lngText);
                    LatLng currentLatLng = new LatLng(lati, longi);
                    String dtype = "car";
                    try {
                        dtype = device.getType().toLowerCase().trim();
                    } catch (Exception e) {

                    }
                    Bitmap bmp = iconByAngle(context, dtype);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = inflater.inflate(R.layout.custom_marker_layout, null);
                    ImageView markerImageView = customView.findViewById(R.id.mark_car);
                    TextView markerTextView = customView.findViewById(R.id.num_txt);
                    markerImageView.setImageBitmap(bmp);
                    markerTextView.setText(device.getDname());
                    // An empty trail, which cannot happen after reloadMap has drawn a valid fix,
                    // puts the marker at the new position and starts the trail.
                    if (polyList.size() > 0) {
                        Date fromdt = null, todt = null;
                        // The last trail entry is split at its last "*" and "#". For example,
                        // "12.5*77.25#" followed by a time gives latitude "12.5", longitude
                        // "77.25" and that time.
                        String fromDateTime = polyList.get(polyList.size() - 1);
                        String curdatetime = device.getDdate().trim();
                        String latlngformdt = fromDateTime.substring(0, fromDateTime.lastIndexOf("*")).trim();
                        String fromlng = fromDateTime.substring(fromDateTime.lastIndexOf("*") + 1, fromDateTime.lastIndexOf("#")).trim();
                        String formdt = fromDateTime.substring(fromDateTime.lastIndexOf("#") + 1, fromDateTime.length()).trim();
                        double flat = Double.parseDouble(latlngformdt);
                        double flng = Double.parseDouble(fromlng);
                        LatLng pevLatLng = new LatLng(flat, flng);
                        // The server's times are 24-hour ("HH"). replace(".0", "") strips the
                        // fractional seconds suffix, for example "2020-01-01 10:00:00.0" becomes
                        // "2020-01-01 10:00:00", but it would also remove any other ".0" in the
                        // string.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // A time that does not parse throws here. The catch then adds no marker
                        // for this device and does not extend the trail.
                        try {
                            fromdt = sdf.parse(formdt.replace(".0", ""));
                            todt = sdf.parse(curdatetime.replace(".0", ""));
                            // Only a strictly newer report moves the marker and appends the new
                            // fix. An equal or older one keeps the marker at the previous point
                            // and appends that entry again. So the trail grows by one entry per
                            // tick even when the vehicle is still.
                            if (fromdt.before(todt)) {
                                marker = googleMap1.addMarker(new MarkerOptions().position(currentLatLng).title(i + "").flat(true).anchor(0.80f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                                googleMap1.setOnMarkerClickListener(this);
                                markerList.add(marker);
                                polyList.add("" + lati + "*" + longi + "#" + device.getDdate());
                            } else {
                                marker = googleMap1.addMarker(new MarkerOptions().position(pevLatLng).title(i + "").flat(true).anchor(0.80f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                                googleMap1.setOnMarkerClickListener(this);
                                markerList.add(marker);
                                polyList.add(fromDateTime);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        marker = googleMap1.addMarker(new MarkerOptions().position(currentLatLng).title(i + "").flat(true).anchor(0.80f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                        googleMap1.setOnMarkerClickListener(this);
                        markerList.add(marker);
                        polyList.add("" + lati + "*" + longi + "#" + device.getDdate());
                    }
                }

            }

            // Draws the segment from entry l-1 to entry l for l from 1 to size-2. The newest
            // segment is left out, because animateMarker covers it. With 4 entries, 0 to 1 and 1
            // to 2 are drawn, and 2 to 3 is animated.
            for (int l = 0; l < polyList.size(); l++) {
                if (l > 0) {
                    if (l < polyList.size() - 1) {
                        String fromDateTime = polyList.get(l);
                        String dt2 = polyList.get(l - 1);
                        String latlngformdt = dt2.substring(0, dt2.lastIndexOf("*")).trim();
                        String fromlng = dt2.substring(dt2.lastIndexOf("*") + 1, dt2.lastIndexOf("#")).trim();
                        double flat = Double.parseDouble(latlngformdt);
                        double flng = Double.parseDouble(fromlng);
                        LatLng pevLatLng = new LatLng(flat, flng);

                        String latlngtodt = fromDateTime.substring(0, fromDateTime.lastIndexOf("*")).trim();
                        String tolng = fromDateTime.substring(fromDateTime.lastIndexOf("*") + 1, fromDateTime.lastIndexOf("#")).trim();
                        double tlat = Double.parseDouble(latlngtodt);
                        double tlng = Double.parseDouble(tolng);
                        LatLng currentLatLng = new LatLng(tlat, tlng);
                        // geodesic(true) draws each segment along the great circle instead of a
                        // straight screen line.
                        googleMap1.addPolyline(new PolylineOptions().add(pevLatLng, currentLatLng).width(5).color(Color.RED).geodesic(true));
                    }
                }
            }
            if (markerList.size() > 0) {
                // This centring keeps the current zoom, unlike reloadMap's fixed zoom of 17, so
                // the user's zoom survives each refresh.
                setAllMarkerInOneView22(markerList);
                // With at least two entries, the newest leg is measured, and the marker slides
                // along it when it is long enough.
                if (polyList.size() > 1) {
                    String fromDateTime = polyList.get(polyList.size() - 1);
                    String dtt = polyList.get(polyList.size() - 2);
                    String latlngformdt = dtt.substring(0, dtt.lastIndexOf("*")).trim();
                    String fromlng = dtt.substring(dtt.lastIndexOf("*") + 1, dtt.lastIndexOf("#")).trim();
                    double flat = Double.parseDouble(latlngformdt);
                    double flng = Double.parseDouble(fromlng);
                    LatLng pevLatLng = new LatLng(flat, flng);

                    String latlngtodt = fromDateTime.substring(0, fromDateTime.lastIndexOf("*")).trim();
                    String tolng = fromDateTime.substring(fromDateTime.lastIndexOf("*") + 1, fromDateTime.lastIndexOf("#")).trim();
                    double tlat = Double.parseDouble(latlngtodt);
                    double tlng = Double.parseDouble(tolng);
                    LatLng currentLatLng = new LatLng(tlat, tlng);
                    Location startPoint = new Location("locationA");
                    startPoint.setLatitude(tlat);
                    startPoint.setLongitude(tlng);

                    Location endPoint = new Location("locationA");
                    endPoint.setLatitude(flat);
                    endPoint.setLongitude(flng);

                    // distanceTo gives metres between the two fixes. A repeated entry gives 0, so
                    // a still vehicle is not animated.
                    double distance = startPoint.distanceTo(endPoint);
                    System.out.println("distance=====" + distance);
                    // Only the first marker is animated, from the previous point to the newest.
                    // The 20000 ms animation matches the timer period, so each slide ends about
                    // when the next refresh starts.
                    if (distance > 5)
                        animateMarker(markerList.get(0), pevLatLng, currentLatLng, false);
                }
            }
            // While the tooltip is open, it is refreshed from each device in turn, so with several
            // devices the last one's values remain.
            if (deviceList.size() > 0)
                if (relativeTolltip.getVisibility() == View.VISIBLE)
                    for (int i = 0; i < deviceList.size(); i++) {
                        // A device whose power, ignition, ac, battery or holdtime text is null
                        // throws here. The catch skips the rest of that device's tooltip update.
                        try {
                            ModelClassDeviceList device = deviceList.get(i);
                            String pwr = device.getPower().toLowerCase();
                            String ign = device.getIgnition().toLowerCase();
                            String ac = device.getAc().toLowerCase();
                            boolean gps = device.isGps();
                            if (gps == true) {
                                ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                            } else if (gps == false) {
                                ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_red, 0, 0);
                            } else {
                                ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_gray, 0, 0);
                            }

                            if (ac.contains("true")) {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_green, 0, 0);
                            } else if (ac.contains("false")) {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_red, 0, 0);
                            } else {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_gray, 0, 0);

                            }

                            if (pwr.contains("true")) {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_green, 0, 0);
                            } else if (pwr.contains("false")) {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_red, 0, 0);
                            } else {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_gray, 0, 0);
                            }

                            if (ign.contains("true")) {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_green, 0, 0);
                            } else if (ign.contains("false")) {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_red, 0, 0);
                            } else {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_gray, 0, 0);
                            }
                            ttSpeed.setText("" + device.getSpeed());
                            String btry = device.getBattery().trim();
                            // The battery text is mapped from fixed codes to fixed percentages,
                            // compared case-insensitively after trimming. For example, "3.0" shows
                            // "40%", and any text outside "0.0" to "6.0" shows "50%".
                            if (btry.equalsIgnoreCase("0.0")) {
                                ttBaterrys.setText("0%");
                            } else if (btry.equalsIgnoreCase("1.0")) {
                                ttBaterrys.setText("15%");
                            } else if (btry.equalsIgnoreCase("2.0")) {
                                ttBaterrys.setText("30%");
                            } else if (btry.equalsIgnoreCase("3.0")) {
                                ttBaterrys.setText("40%");
                            } else if (btry.equalsIgnoreCase("4.0")) {
                                ttBaterrys.setText("55%");
                            } else if (btry.equalsIgnoreCase("5.0")) {
                                ttBaterrys.setText("70%");
                            } else if (btry.equalsIgnoreCase("6.0")) {
                                ttBaterrys.setText("98%");
                            } else {
                                ttBaterrys.setText("50%");
                            }
                            // holdtime is taken as a millisecond count. getTime turns it into
                            // "hours:minutes", or "0.0" if it is not a number.
                            String holdt = device.getHoldtime().trim();
                            holdt = getTime(holdt);
                            txtHoldtimes.setText("" + holdt);
                            // "0.0" stays shown until getStopTimeTask's reply replaces it.
                            txtStoptimes.setText("0.0");
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String formattedDate = df.format(c.getTime());
                            // Today's date in "yyyy-MM-dd" form goes to the task, which cuts it to
                            // its first 10 characters. For example, the date written as year,
                            // month and day with dashes is exactly 10 characters.
                            getStopTimeTask stopTimeTask = new getStopTimeTask();
                            stopTimeTask.execute(device.getDid().trim(), formattedDate);
                            // Kept for the immobilize click, which checks this time before
                            // offering the engine command.
                            ssdate = device.getDdate();
                            tt_v_number.setText("" + device.getDname());
                            tt_time.setText("" + device.getDdate());
                            ttDuration.setText("" + device.getType());
                            ttDistance.setText("" + ttlkm);
                            ttLocation.setText("" + device.getLocation());
                            // The address button is rebound on each fill, so it always fetches the
                            // address of the device shown last. The reply is written straight into
                            // ttLocation.
                            iv_address.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String addrs1 = Apputils.getAddressUrl.replace("<did>", device.getDid());
                                    try {
                                        getDashboardAddress getaddrs = new getDashboardAddress(ttLocation);
                                        getaddrs.execute(addrs1);
                                    } catch (Exception e1) {

                                    }
                                }

                            });

                            // The spinner is hidden while the tooltip shows. onMapClick shows it
                            // again when the tooltip closes.
                            spinnerMap.setVisibility(View.GONE);
                            if (relativeTolltip.getVisibility() == View.GONE) {
                                relativeTolltip.setVisibility(View.VISIBLE);
                                relativeTolltip.startAnimation(animOpenTolltip);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
        }
    }

    /**
     * Runs on the Timer's background thread. Each tick starts one getRefreshDetailTask from there.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            getRefreshDetailTask getDashboard = new getRefreshDetailTask();
            getDashboard.execute();
        }
    }

    /**
     * This function is used to update Marker to angle where Marker comes
     */

    private static double bearingBetweenLocations(LatLng latLng1, LatLng latLng2)

    {

        // Inputs are in degrees and turned into radians with this value of PI before the standard
        // initial-bearing formula.
        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        // For example, from (0, 0) to (0, 1), y equals sin(dLon), which is above zero, and x
        // equals 0. atan2 then gives 90 degrees, which is due east. Going from (0, 0) to (1, 0)
        // gives 0 degrees, which is north.
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // atan2 returns from -180 to 180 degrees. Adding 360 and taking the remainder maps this to
        // 0 up to 360, so -90 becomes 270.
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * This function is used to animate Marker with its position and angle change
     */
    private void animateMarker(final Marker marker, final LatLng startPosition, final LatLng endPosition, final boolean hideMarke) {
        // The Handler belongs to the calling thread. reloadMap1 is called from onPostExecute on
        // the UI thread, so marker updates happen there.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        // One slide lasts 20 s, the same as the refresh period.
        final int durationInMs = 20000;

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // Progress is elapsed time over the duration. With a linear interpolator v equals
                // t, so at 10000 ms v is 0.5 and the marker sits at the midpoint.
                t = elapsed / (float) durationInMs;
                v = interpolator.getInterpolation(t);
                // Straight-line blend of the two coordinates: v = 0 is the start and v = 1 is the
                // end.
                double lng = v * endPosition.longitude + (1 - v) * startPosition.longitude;
                double lat = v * endPosition.latitude + (1 - v) * startPosition.latitude;

                // The bearing is taken from the fixed start to the current point, so it stays the
                // same along the leg. On the first frame the two points match, atan2(0, 0) gives
                // 0, and the icon briefly faces north.
                float angles = (float) bearingBetweenLocations(startPosition, new LatLng(lat, lng));
                System.out.println("brng=" + angles);

                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(angles);


                // Repeat till progress is complete.
                if (v < 1.0) {
                    // Post again 16ms later = 60 frames per second
                    handler.postDelayed(this, 16);
                } else {
                    // When the slide ends, the marker is hidden or shown according to the flag.
                    // reloadMap1 passes false, so it stays visible.
                    if (hideMarke) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }

                }
            }
        });

    }

    /**
     * Chooses a vehicle icon from two inputs: the "statuspref" preference, read through the static
     * context, and the vehicle type. Status "run", "stop" or "idle" (any case) picks that icon
     * set. Any other status, including the default "nodata", picks the nodata set. The context
     * argument is used only to load resources.
     */
    private static Bitmap iconByAngle(Context context, String type) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(FragmentTrackingSingle.context);
        String status = preferences.getString("statuspref", "nodata");
        Bitmap bmp_company_logo = null;
        if (status.equalsIgnoreCase("run")) {
            // A null, empty or "null" type gets the generic nodata car icon in every status.
            if (type != null && type.equalsIgnoreCase("") == false && type.length() > 0
                    && type.equalsIgnoreCase("null") == false) {
                // The type is matched by substring in a fixed order: car, truck, bike, tripper,
                // tempo, personal, van, tractor, bus, android, jcb, jeep. The first match wins, so
                // "cargo truck" gets the car icon. "android" also maps to the car icon, and an
                // unmatched type gets the nodata car. Callers pass the type lower-cased.
                if (type.contains("car")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_run);
                } else if (type.contains("truck")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.truck_rotate_run);
                } else if (type.contains("bike")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bike_rotate_run);
                } else if (type.contains("tripper")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.trip_rotate_run);
                } else if (type.contains("tempo")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tempo_rotate_run);
                } else if (type.contains("personal")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.personal_play_run);
                } else if (type.contains("van")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.van_rotate_run);
                } else if (type.contains("tractor")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tractor_rotate_run);
                } else if (type.contains("bus")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bus_rotate_run);
                } else if (type.contains("android")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_run);
                } else if (type.contains("jcb")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jcb_rotate_run);
                } else if (type.contains("jeep")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jeep_rotate_run);
                } else {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                bmp_company_logo = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.car_rotate_nodata);
            }
        } else if (status.equalsIgnoreCase("stop")) {
            // Same substring order as the run set, with the stop icons.
            if (type != null && type.equalsIgnoreCase("") == false && type.length() > 0
                    && type.equalsIgnoreCase("null") == false) {
                if (type.contains("car")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_stop);
                } else if (type.contains("truck")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.truck_rotate_stop);
                } else if (type.contains("bike")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bike_rotate_stop);
                } else if (type.contains("tripper")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.trip_rotate_stop);
                } else if (type.contains("tempo")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tempo_rotate_stop);
                } else if (type.contains("personal")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.personal_play_stop);
                } else if (type.contains("van")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.van_rotate_stop);
                } else if (type.contains("tractor")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tractor_rotate_stop);
                } else if (type.contains("bus")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bus_rotate_stop);
                } else if (type.contains("android")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_stop);
                } else if (type.contains("jcb")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jcb_rotate_stop);
                } else if (type.contains("jeep")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jeep_rotate_stop);
                } else {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                bmp_company_logo = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.car_rotate_nodata);
            }
        } else if (status.equalsIgnoreCase("idle")) {
            // Same substring order as the run set, with the idle icons.
            if (type != null && type.equalsIgnoreCase("") == false && type.length() > 0
                    && type.equalsIgnoreCase("null") == false) {
                if (type.contains("car")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_idle);
                } else if (type.contains("truck")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.truck_rotate_idle);
                } else if (type.contains("bike")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bike_rotate_idle);
                } else if (type.contains("tripper")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.trip_rotate_idle);
                } else if (type.contains("tempo")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tempo_rotate_idle);
                } else if (type.contains("personal")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.personal_play_idle);
                } else if (type.contains("van")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.van_rotate_idle);
                } else if (type.contains("tractor")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tractor_rotate_idle);
                } else if (type.contains("bus")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bus_rotate_idle);
                } else if (type.contains("android")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_idle);
                } else if (type.contains("jcb")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jcb_rotate_idle);
                } else if (type.contains("jeep")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jeep_rotate_idle);
                } else {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                bmp_company_logo = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.car_rotate_nodata);
            }
        } else {
            // Used when the status is none of run, stop or idle. Each type gets its nodata icon.
            if (type != null && type.equalsIgnoreCase("") == false && type.length() > 0
                    && type.equalsIgnoreCase("null") == false) {
                if (type.contains("car")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_nodata);
                } else if (type.contains("truck")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.truck_rotate_nodata);
                } else if (type.contains("bike")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bike_rotate_nodata);
                } else if (type.contains("tripper")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.trip_rotate_nodata);
                } else if (type.contains("tempo")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tempo_rotate_nodata);
                } else if (type.contains("personal")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.personal_play_nodata);
                } else if (type.contains("van")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.van_rotate_nodata);
                } else if (type.contains("tractor")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.tractor_rotate_nodata);
                } else if (type.contains("bus")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.bus_rotate_nodata);
                } else if (type.contains("android")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_nodata);
                } else if (type.contains("jcb")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jcb_rotate_nodata);
                } else if (type.contains("jeep")) {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.jeep_rotate_nodata);
                } else {
                    bmp_company_logo = BitmapFactory.decodeResource(context
                            .getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                bmp_company_logo = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.car_rotate_nodata);
            }
        }
        return bmp_company_logo;
    }

    /**
     * Moves the camera only when there is exactly one marker. It centres on that marker at the
     * zoom the user already has, over 2000 ms.
     */
    private void setAllMarkerInOneView22(List<Marker> markerList) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < markerList.size(); i++) {
            Marker marker = markerList.get(i);
            builder.include(marker.getPosition());
        }
        float zoomLevel = googleMap1.getCameraPosition().zoom;
        if (markerList.size() == 1) {
            LatLng coordinate = markerList.get(0).getPosition();
            CameraUpdate yourLocation = CameraUpdateFactory
                    .newLatLngZoom(coordinate, zoomLevel);
            googleMap1.animateCamera(yourLocation, 2000, null);
        }

    }

    /**
     * Centres on the first marker at zoom 17 over 2000 ms. Used for the first drawing after a
     * load.
     */
    private void setAllMarkerInOneView(List<Marker> markerList) {
        try {

            if (markerList.size() > 0) {
                LatLng coordinate = markerList.get(0).getPosition();
                CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 17);
                googleMap1.animateCamera(yourLocation, 2000, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the trail and distance, hides the tooltip, and cancels and drops the timer. Any
     * exception, such as views never built, is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            polyList.clear();
            ttlkm = "0";
            relativeTolltip.setVisibility(View.GONE);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the map1 fragment in the activity's fragment manager and removes it if found.
     * Errors are ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            Fragment simpleMapFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map1);
            if (simpleMapFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(simpleMapFragment).commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * A tap on the map closes an open tooltip with its closing animation and shows the map type
     * spinner again.
     */
    @Override
    public void onMapClick(LatLng arg0) {
        System.out.println("onmap click runnnnnnnnnnnnn");
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            spinnerMap.setVisibility(View.VISIBLE);
            relativeTolltip.setVisibility(View.GONE);
            relativeTolltip.startAnimation(animCloseTooltip);
        }
    }

    /**
     * Fills the tooltip for the tapped vehicle. The marker title is parsed as an index into
     * deviceList. A non-numeric title, as on nearby place markers, or an index beyond the list
     * throws, and the catch leaves the tooltip unchanged.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        System.out.println("oninfo window clickkkkkkkkkkkkkk");

        String marketIdd = marker.getTitle().trim();
        if (deviceList.size() > 0) {
            try {
                int dposition = Integer.parseInt(marketIdd);

                final ModelClassDeviceList device = deviceList.get(dposition);
                String pwr = device.getPower().toLowerCase();
                String ign = device.getIgnition().toLowerCase();
                String ac = device.getAc().toLowerCase();
                boolean gps = device.isGps();
                if (gps == true) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                } else if (gps == false) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_red, 0, 0);
                } else {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_gray, 0, 0);
                }

                if (ac.contains("true")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_green, 0, 0);
                } else if (ac.contains("false")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_red, 0, 0);
                } else {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_gray, 0, 0);

                }

                if (pwr.contains("true")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_green, 0, 0);
                } else if (pwr.contains("false")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_red, 0, 0);
                } else {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_gray, 0, 0);
                }

                if (ign.contains("true")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_green, 0, 0);
                } else if (ign.contains("false")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_red, 0, 0);
                } else {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_gray, 0, 0);
                }
                ttSpeed.setText("" + device.getSpeed());
                String btry = device.getBattery().trim();
                if (btry.equalsIgnoreCase("0.0")) {
                    ttBaterrys.setText("0%");
                } else if (btry.equalsIgnoreCase("1.0")) {
                    ttBaterrys.setText("15%");
                } else if (btry.equalsIgnoreCase("2.0")) {
                    ttBaterrys.setText("30%");
                } else if (btry.equalsIgnoreCase("3.0")) {
                    ttBaterrys.setText("40%");
                } else if (btry.equalsIgnoreCase("4.0")) {
                    ttBaterrys.setText("55%");
                } else if (btry.equalsIgnoreCase("5.0")) {
                    ttBaterrys.setText("70%");
                } else if (btry.equalsIgnoreCase("6.0")) {
                    ttBaterrys.setText("98%");
                } else {
                    ttBaterrys.setText("50%");
                }

                String holdt = device.getHoldtime().trim();
                holdt = getTime(holdt);
                txtHoldtimes.setText("" + holdt);
                txtStoptimes.setText("0.0");
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c.getTime());
                getStopTimeTask stopTimeTask = new getStopTimeTask();
                stopTimeTask.execute(device.getDid().trim(), formattedDate);
                ssdate = device.getDdate();

                tt_v_number.setText("" + device.getDname());
                tt_time.setText("" + device.getDdate());
                ttDuration.setText("" + device.getType());
                ttDistance.setText("" + ttlkm);
                ttLocation.setText("" + device.getLocation());
                Log.e(TAG, "ssdate   " + ssdate);
                iv_address.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addrs1 = Apputils.getAddressUrl.replace("<did>", device.getDid());
                        try {
                            getDashboardAddress getaddrs = new getDashboardAddress(ttLocation);
                            getaddrs.execute(addrs1);
                        } catch (Exception e1) {

                        }
                    }
                });
                spinnerMap.setVisibility(View.GONE);
                if (relativeTolltip.getVisibility() == View.GONE) {
                    relativeTolltip.setVisibility(View.VISIBLE);
                    relativeTolltip.startAnimation(animOpenTolltip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false lets the map do its default marker handling as well, centring on the
        // marker and opening its info window.
        return false;
    }

    /**
     * Fetches the total stoppage time for one device on one day and writes it to the tooltip.
     * params[0] is the device id and params[1] a date whose first 10 characters are used as both
     * start and end.
     */
    public class getStopTimeTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String responsestr = "";
            try {
                String frmdate = params[1].trim();
                frmdate = frmdate.substring(0, 10);
                String stoplist = Apputils.stopage_time_did;
                // The same regex replacement as the engine URL. URL-encoding keeps "$" and "\" out
                // of the replacement text.
                stoplist = stoplist.replaceAll("<dd>", URLEncoder.encode(params[0].trim()));
                stoplist = stoplist.replaceAll("<sdt>", URLEncoder.encode(frmdate));
                stoplist = stoplist.replaceAll("<edt>", URLEncoder.encode(frmdate));
                System.out.println(stoplist);
                responsestr = CustomHttpClient.executeHttpGet(stoplist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsestr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            JSONArray jArray;
            try {
                // A reply that is not a JSON array leaves the "0.0" placeholder. With several
                // elements, the last one's time is shown.
                jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    String stoptm = jObject.getString("TotalStoppageTime");
                    if (txtStoptimes != null) {
                        try {
                            // TotalStoppageTime is read as milliseconds. For example, "3723000"
                            // shows "1:2", as getTime documents.
                            stoptm = getTime(stoptm.trim());
                            txtStoptimes.setText("" + stoptm);
                        } catch (Exception e) {
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * This formats a millisecond count as "hours:minutes", without zero padding. For example,
     * "3723000" gives "1:2". Whole days count as 24 hours, so 90000000 ms (25 h) shows "25:0".
     * Non-numeric input shows "0.0".
     */
    public String getTime(String timeInMillis) {
        String posttm = "0.0";
        try {
            long millis = Long.parseLong(timeInMillis);
            long second = (millis / 1000) % 60;
            long minute = (millis / (1000 * 60)) % 60;
            long hour = (millis / (1000 * 60 * 60)) % 24;
            // The whole-hour count comes out as days times 24 plus the remaining hours, which is
            // the total whole hours. Seconds are dropped from the result.
            long day = (millis / (1000 * 60 * 60)) / 24;
            posttm = (day * 24 + hour) + ":" + minute;
        } catch (Exception e) {
            Log.e(TAG, "Exception   " + e);
        }
        return posttm;

    }

    /**
     * Fetches a device's address and writes the "location" field of each reply element into the
     * TextView given to the constructor, so the last element wins.
     */
    public class getDashboardAddress extends AsyncTask<String, Integer, String> {
        private TextView tvaddrs;

        public getDashboardAddress(TextView tvaddrs) {
            this.tvaddrs = tvaddrs;
        }

        @Override
        protected String doInBackground(String... params) {
            String responsestr = "";
            try {
                responsestr = CustomHttpClient.executeHttpGet(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsestr;
        }

        /**
         * Starts the shared loading animation. Nothing here attaches it to a view or clears it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            anim.setFillAfter(true);
            anim.startNow();
            anim.start();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONArray jArray;
            try {
                // A reply that is not a JSON array is only printed, and the old address text
                // stays.
                jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    String addrs = jObject.getString("location");
                    tvaddrs.setText(addrs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The timed reload. It sends the same request as getDashboardDetailTask, rebuilds deviceList,
     * asks for the day's distance and calls reloadMap1. It does not check isResumed.
     */
    public class getRefreshDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String responsestr = "";
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String did = preferences.getString("didpref", "");
                String single_did_list = Apputils.single_did_list;
                single_did_list = single_did_list.replaceAll("<dd>", URLEncoder.encode(did));
                System.out.println(single_did_list);
                responsestr = CustomHttpClient.executeHttpGet(single_did_list);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsestr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            // The list is cleared before parsing. A reply that cannot be parsed leaves it empty,
            // so the buttons and marker taps do nothing until a later reply fills it.
            deviceList.clear();
            // create array and list objects
            JSONArray jArray;
            try {
                jArray = new JSONArray(result);
                String latestDate = "";
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    ModelClassDeviceList dl = new ModelClassDeviceList();
                    dl.setLocation(jObject.getString("location"));
                    dl.setSpeed(jObject.getString("speed"));
                    dl.setDdate(jObject.getString("ddate"));
                    dl.setDname(jObject.getString("dname"));
                    dl.setAc(jObject.getString("ac"));
                    dl.setIgnition(jObject.getString("ignition"));
                    dl.setPower(jObject.getString("power"));
                    dl.setDid(jObject.getString("did"));
                    dl.setLatlang(jObject.getString("latlang"));
                    dl.setType(jObject.getString("type"));
                    dl.setLastmove(jObject.getString("lastmove"));
                    dl.setBattery(jObject.getString("Battery"));
                    dl.setHoldtime(jObject.getString("holdtime"));
                    // getBoolean accepts a JSON boolean or the text "true" or "false" in any case.
                    // Anything else throws and ends parsing for the whole reply.
                    dl.setGps(jObject.getBoolean("gps"));
                    // The report time of the last element becomes the date for the distance
                    // request. With an empty array it stays "". getKMDetailTask's substring then
                    // throws, the catch returns "", and ttlkm ends as "0".
                    latestDate = jObject.getString("ddate");
                    deviceList.add(dl);
                }
                System.out.println("device list=-=" + deviceList.size());
                getKMDetailTask kMDetailTask = new getKMDetailTask();
                kMDetailTask.execute(latestDate);
                reloadMap1();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first load after the map is ready. It shows a loading animation, fetches the device
     * named by "didpref", fills deviceList and calls reloadMap, which draws the marker and starts
     * the refresh timer.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String responsestr = "";
            try {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String did = preferences.getString("didpref", "");
                String single_did_list = Apputils.single_did_list;
                single_did_list = single_did_list.replaceAll("<dd>", URLEncoder.encode(did));
                System.out.println(single_did_list);
                responsestr = CustomHttpClient.executeHttpGet(single_did_list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsestr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The spinner image is shown and animated only while this request runs, and
                // onPostExecute hides it again.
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
            // A reply that comes once the screen is paused or gone draws nothing and starts no
            // timer, which nothing would cancel; onResume loads again when the screen is back.
            if (!isResumed()) {
                return;
            }
            try {
                imgTooltipAnimation.clearAnimation();
                imgTooltipAnimation.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("on post map not nulllllllllllll");
            // As in the refresh task, deviceList is cleared before parsing. An unparseable reply
            // leaves no marker and starts no timer.
            deviceList.clear();
            JSONArray jArray;
            try {
                jArray = new JSONArray(result);
                String latestDate = "";
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);

                    ModelClassDeviceList dl = new ModelClassDeviceList();
                    dl.setLocation(jObject.getString("location"));
                    dl.setSpeed(jObject.getString("speed"));
                    dl.setDdate(jObject.getString("ddate"));
                    dl.setDname(jObject.getString("dname"));
                    dl.setAc(jObject.getString("ac"));
                    dl.setIgnition(jObject.getString("ignition"));
                    dl.setPower(jObject.getString("power"));
                    dl.setDid(jObject.getString("did"));
                    dl.setLatlang(jObject.getString("latlang"));
                    dl.setType(jObject.getString("type"));
                    dl.setLastmove(jObject.getString("lastmove"));
                    dl.setBattery(jObject.getString("Battery"));
                    dl.setHoldtime(jObject.getString("holdtime"));
                    dl.setGps(jObject.getBoolean("gps"));
                    latestDate = jObject.getString("ddate");
                    deviceList.add(dl);
                }
                System.out.println("device list=-=" + deviceList.size());
                getKMDetailTask kMDetailTask = new getKMDetailTask();
                kMDetailTask.execute(latestDate);
                // Called after the distance task has been started but usually before it replies,
                // so the first tooltip fill may still show "0".
                reloadMap();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches today's total distance for the "didpref" device and keeps it in ttlkm. No view is
     * updated here, and the value is shown at the next tooltip fill.
     */
    public class getKMDetailTask extends AsyncTask<String, Integer, String> {

        public getKMDetailTask() {

        }

        @Override
        protected String doInBackground(String... params) {
            String responsestr = "";
            try {
                String frmdate = params[0].trim();
                // Only the date part of the report time is kept. For example, a "yyyy-MM-dd
                // HH:mm:ss" time becomes its first 10 characters. Text shorter than 10 characters
                // throws, which is caught below and returns "".
                frmdate = frmdate.substring(0, 10);
                SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
                String did = sh.getString("didpref", "");
                String kmlist = Apputils.totalkm_list;
                // Same regex replacement as the other URL templates, with the date used for both
                // start and end.
                kmlist = kmlist.replaceAll("<dd>", URLEncoder.encode(did));
                kmlist = kmlist.replaceAll("<sdt>", URLEncoder.encode(frmdate));
                kmlist = kmlist.replaceAll("<edt>", URLEncoder.encode(frmdate));
                System.out.println(kmlist);
                responsestr = CustomHttpClient.executeHttpGet(kmlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsestr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            // Reset first, so a failed or empty reply shows "0" and not the previous value.
            ttlkm = "0";
            JSONArray jArray;
            try {
                jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // With several elements, the last "todaytotalkm" is kept.
                    ttlkm = jObject.getString("todaytotalkm");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the SMS command list for the manager id kept in "managerid" into the shared
     * Apputils.smsmsglist. That list is cleared first and rebuilt from the reply.
     */
    private class AsyncTaskSMS extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String responsestr = "";
            try {
                SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
                String managerid = spref.getString("managerid", "");
                String smsmsg_list = Apputils.smsmsg_list;
                smsmsg_list = smsmsg_list.replaceAll("<mid>", URLEncoder.encode(managerid));
                System.out.println(smsmsg_list);
                responsestr = CustomHttpClient.executeHttpGet(smsmsg_list);
                System.out.println(responsestr);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responsestr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Cleared before parsing, so a partial parse never mixes with an earlier list.
                Apputils.smsmsglist.clear();
                JSONArray jArray = new JSONArray(result);
                System.out.println("JArray===>" + jArray);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jobject = jArray.getJSONObject(i);
                    ModelClassSMSMsgList mclobj = new ModelClassSMSMsgList();
                    String commandname = jobject.getString("commandname");
                    String devicename = jobject.getString("devicename");
                    String smscommand = jobject.getString("smscommand");
                    String simno = jobject.getString("simno");
                    String did = jobject.getString("did");

                    // Every field is trimmed before storing, so stray spaces from the server do
                    // not reach the SMS number or body.
                    commandname = commandname.trim();
                    devicename = devicename.trim();
                    smscommand = smscommand.trim();
                    simno = simno.trim();
                    did = did.trim();

                    mclobj.setCommandname(commandname);
                    mclobj.setDevicename(devicename);
                    mclobj.setSmscommand(smscommand);
                    mclobj.setSimno(simno);
                    mclobj.setDid(did);

                    Apputils.smsmsglist.add(mclobj);
                }
                System.out.println(Apputils.selectedReports.toString());
            } catch (Exception e) {
                // Any parse error leaves the shared list empty, which makes the next onCreateView
                // fetch it again.
                Apputils.smsmsglist.clear();
            }
        }
    }


}
