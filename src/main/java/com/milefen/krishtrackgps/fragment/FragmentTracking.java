/*
 * Shows a live map of a manager's tracked devices, with a filter panel for choosing which devices
 * appear, a tooltip panel with one device's details, and SMS commands that can be sent to a
 * device's SIM. On every resume the map is requested again. Once it is ready, the device list is
 * fetched and parsed into the parallel lists deviceList and deviceNames, then drawn as custom
 * markers, and a Timer fetches it again every 30 seconds and redraws. Each marker's title holds
 * its index in deviceList. onMarkerClick uses that index to fill the tooltip, to store the device
 * id under "didpref" for the Immobilize and Playback buttons, and to start the distance and
 * stoppage requests. The selection and the SMS command list live in static lists in Apputils, so
 * they outlast this fragment's views.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.adapter.MenuArrayAdapter;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceList;
import com.milefen.krishtrackgps.model.ModelClassSMSMsgList;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own map-click, marker-click and map-ready listener. getMapAsync in
 * initilizeMap leads to onMapReady, onMapReady registers the map-click listener, and the reload
 * methods register the marker-click listener as they add markers.
 */
public class FragmentTracking extends BaseFragment implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    private static String TAG = "FragmentTracking";
    /**
     * Static so that the static createDrawableFromView can reach the activity window for display
     * metrics. onCreateView sets it from HomeActivity.contMain, and every dialog, toast, inflater
     * and preference read in this class uses it rather than getActivity().
     */
    private static Context context;
    private View rootView;
    private FrameLayout flMapContainer;
    // LOAD MAP API to Do Mapping on Android  //
    private GoogleMap googleMap;
    /**
     * The entries' order is the order of spinner positions that onItemSelected maps to map types,
     * so the list and that mapping must change together.
     */
    private Spinner spinnerMap;
    private List<String> listMapType = new ArrayList<String>();
    private RelativeLayout filterPanel;
    private Button btnDone;
    private ListView lvVehicle;
    /**
     * deviceList and deviceNames are filled together, so index i in one names the same device as
     * index i in the other. Filter rows and selecDevPosition use these indices, and marker titles
     * hold the deviceList index.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
    private List<String> deviceNames = new ArrayList<String>();
    private RelativeLayout relativeTolltip;
    /**
     * These are the tooltip's text views. ttDuration is filled with the device type, and the *img
     * views show status through their top compound drawable rather than through text.
     */
    private TextView ttDuration, ttDistance, ttLocation, tt_v_number, tt_time, ttGPSimg, ttACimg, ttPWRimg, ttIGNimg, ttSpeed, txtStoptime, txtHoldtime, ttBattery;
    private Animation anim, animOpenTolltip, animCloseTooltip, animOpenFilter, animCloseFilter;
    private ImageView imgTooltipAnimation, iv_address, ttImmobi;
    private ImageView ttPlayback;
    /**
     * Holds the last "todaytotalkm" value from getKMDetailTask. It is reset to "0" whenever the
     * view is built, the map becomes ready, a marker is clicked or a distance reply arrives.
     */
    private String ttlkm = "0";

    /**
     * At most one Timer is live at a time: reloadMap cancels the old one before creating a new
     * one, and onPause and onDestroy cancel it.
     */
    Timer timer;
    MyTimerTask myTimerTask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A root view kept from an earlier creation is detached from its old parent, but the
        // inflate below then replaces the field with a fresh view anyway.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                System.out.println("parent not nulllllllllllllllll");
            }
            System.out.println("rootview not null--------------");
        }
        try {
            rootView = inflater.inflate(R.layout.live_tracking, container, false);

        } catch (InflateException e) {
            e.printStackTrace();
        }
        // This must come before every use of context below, and before the background tasks that
        // read preferences through it.
        context = HomeActivity.contMain;
        Apputils.pagepos = 3;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Tracking");
        // Relaxes StrictMode's thread policy, so disk or network work done on the main thread
        // raises no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // When there is no active network, only a dialog is shown and loading continues. A request
        // that throws leaves its task's result as an empty string, and the JSON parsing then
        // rejects it.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

        } else {
            NetworkCheck.onCreateDialog(context);
        }
        // Makes onCreateOptionsMenu run so that the filter item appears in the toolbar.
        setHasOptionsMenu(true);
        flMapContainer = rootView.findViewById(R.id.map_container);
        spinnerMap = rootView.findViewById(R.id.spinnerMapType);

        listMapType.clear();
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");

        ArrayAdapter<String> trpArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listMapType);
        trpArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMap.setAdapter(trpArrayAdapter);
        // This has an effect only when googleMap still holds a map from an earlier view. On a
        // first creation it stays null until onMapReady.
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        spinnerMap.setVisibility(View.VISIBLE);
        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Positions 0 to 3 follow listMapType, and any other position falls back to the normal
            // map. Each branch checks googleMap because initilizeMap nulls it until onMapReady, so
            // a choice made in that gap is dropped, and onMapReady sets no map type.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 0) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else if (pos == 1) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                } else if (pos == 2) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                } else if (pos == 3) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                } else {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Method intentionally empty
            }
        });
        imgTooltipAnimation = rootView.findViewById(R.id.imgTooltipAnimation);
        relativeTolltip = rootView.findViewById(R.id.rLoyoutTolltip);
        filterPanel = rootView.findViewById(R.id.filterPanel);
        btnDone = rootView.findViewById(R.id.btnDone);
        lvVehicle = rootView.findViewById(R.id.lvVehicle);
        ttPlayback = rootView.findViewById(R.id.ttPlayback);
        ttImmobi = rootView.findViewById(R.id.ttImmobi);
        ttSpeed = rootView.findViewById(R.id.ttSpeed);
        ttBattery = rootView.findViewById(R.id.ttBattery);
        txtStoptime = rootView.findViewById(R.id.txtStoptime);
        txtHoldtime = rootView.findViewById(R.id.txtHoldtime);
        tt_v_number = rootView.findViewById(R.id.tt_v_number);
        tt_time = rootView.findViewById(R.id.tt_time);
        ttDuration = rootView.findViewById(R.id.ttDuration);
        ttDistance = rootView.findViewById(R.id.ttDistance);
        ttLocation = rootView.findViewById(R.id.ttLocation);
        ttPWRimg = rootView.findViewById(R.id.ttPWR);
        ttGPSimg = rootView.findViewById(R.id.ttGPS);
        ttACimg = rootView.findViewById(R.id.ttAC);
        ttIGNimg = rootView.findViewById(R.id.ttIGN);
        iv_address = rootView.findViewById(R.id.iv_address);
        // anim is the loading animation shared by getDashboardDetailTask and getDashboardAddress.
        // The other four animations open and close the tooltip and the filter panel.
        anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
        animOpenTolltip = AnimationUtils.loadAnimation(context, R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(context, R.anim.tool_tip_close);
        animOpenFilter = AnimationUtils.loadAnimation(context, R.anim.filter_open);
        animCloseFilter = AnimationUtils.loadAnimation(context, R.anim.filter_close);


        // Works from the shared Apputils.smsmsglist that AsyncTaskSMS fills. While that list is
        // empty, only a toast is shown.
        ttImmobi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Apputils.smsmsglist.size() > 0) {
                    // The dim flag and the full-screen layout make the command grid cover the
                    // screen. requestWindowFeature has to run before setContentView, because
                    // Android rejects window features requested after content is added.
                    final Dialog viewDialog = new Dialog(context);
                    viewDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView = mInflater.inflate(R.layout.immobidialog, null);

                    viewDialog.setContentView(myView);

                    viewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    viewDialog.show();

                    TextView textdevicenm = myView.findViewById(R.id.textdevicenm);
                    GridView gridView = myView.findViewById(R.id.gridView1recharge);
                    Button btnrptcancel = myView.findViewById(R.id.btnrptcancel);

                    // "didpref" is written by onMarkerClick, so the commands shown belong to the
                    // device whose marker was clicked last. Before any click in this session, it
                    // holds whatever an earlier session stored.
                    SharedPreferences shPrf = PreferenceManager.getDefaultSharedPreferences(context);
                    final String did = shPrf.getString("didpref", "");

                    final List<ModelClassSMSMsgList> deviceCommands = new ArrayList<>();
                    String devicename = "";

                    // Keeps the commands whose device id equals the stored one, ignoring case.
                    // Both ids are trimmed where they are stored. The header shows the device name
                    // of the last match, and with no match both the header and the grid stay
                    // empty.
                    for (int i = 0; i < Apputils.smsmsglist.size(); i++) {
                        ModelClassSMSMsgList m = Apputils.smsmsglist.get(i);
                        String dnid = m.getDid();
                        if (dnid.equalsIgnoreCase(did)) {
                            deviceCommands.add(m);
                            devicename = m.getDevicename();
                        }
                    }

                    textdevicenm.setText("" + devicename);

                    MenuArrayAdapter btnadapter = new MenuArrayAdapter(context, deviceCommands);
                    gridView.setAdapter(btnadapter);
                    btnadapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // position indexes deviceCommands because the grid's adapter was built
                            // from that same list.
                            ModelClassSMSMsgList m = deviceCommands.get(position);
                            String commandname = m.getCommandname();
                            String devicename = m.getDevicename();
                            String simno = m.getSimno();
                            String smsfmt = m.getSmscommand();

                            // The SIM number must be longer than 9 characters, so a 10-character
                            // number opens the confirmation and a 5-character one only shows the
                            // toast. The grid dialog closes before the confirmation opens.
                            if (simno.length() > 9) {
                                viewDialog.dismiss();
                                getInfoDialog(devicename, commandname, simno, smsfmt);
                            } else {
                                Toast.makeText(context, "Admin Mobile No is not available for this device to IMMOBILIZE.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    btnrptcancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            viewDialog.dismiss();
                        }
                    });


                } else {
                    Toast.makeText(context, "IMMOBILIZE data not available.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Re-reads "didpref" and commits the same value, so playback acts on the device of the
        // last marker click. It then swaps content_frame to the single playback fragment instance
        // held by HomeActivity, which requires context to be a FragmentActivity.
        ttPlayback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
                String did = shPref.getString("didpref", "");

                SharedPreferences.Editor mEditor = shPref.edit();
                mEditor.putString("didpref", did);
                mEditor.commit();

                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentplayback);
                fragmentTransaction.commit();
            }
        });


        // Applies the filter. If the filter panel is open, only it is closed; otherwise an open
        // tooltip is closed and the map-type spinner comes back.
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.INVISIBLE);
                    filterPanel.startAnimation(animCloseFilter);
                } else if (relativeTolltip.getVisibility() == View.VISIBLE) {
                    spinnerMap.setVisibility(View.VISIBLE);
                    relativeTolltip.setVisibility(View.GONE);
                    relativeTolltip.startAnimation(animCloseTooltip);
                }
                // Rebuilds the shared selection from the checked rows. Row i is deviceNames.get(i)
                // because the list's adapter is built on deviceNames. Example: rows A, B, C with A
                // and C ticked give selectedDevList [A, C] and selecDevPosition [0, 2].
                Apputils.selectedDevList.clear();
                Apputils.selecDevPosition.clear();
                for (int i = 0; i < lvVehicle.getCount(); i++) {
                    // Get the checked status of the current item
                    boolean checked = lvVehicle.isItemChecked(i);
                    // If item checked
                    if (checked) {
                        Apputils.selectedDevList.add(deviceNames.get(i));
                        Apputils.selecDevPosition.add(i);
                    }
                }
                // reloadMap runs in every branch. With nothing ticked, reloadMap takes its
                // all-devices branch, so the toast comes with a map showing every device.
                if (Apputils.selectedDevList == null) {
                    Toast.makeText(context, "Please select any device to Apply.", Toast.LENGTH_SHORT).show();
                    reloadMap();
                } else if (Apputils.selectedDevList.size() > 0) {
                    reloadMap();
                } else {
                    Toast.makeText(context, "Please select any device to Apply.", Toast.LENGTH_SHORT).show();
                    reloadMap();
                }
            }
        });


        // The distance shown in the tooltip starts from "0" on each new view.
        ttlkm = "0";

        System.out.println(Apputils.smsmsglist.toString());
        // The command list is static, so it is fetched only while empty. A later creation reuses
        // it, and a failed fetch leaves it empty so that the next creation tries again.
        if (Apputils.smsmsglist.size() <= 0) {
            new AsyncTaskSMS().execute("");
        }
        return rootView;
    }



    /**
     * No sent or delivery PendingIntents are passed to sendTextMessage. The success toast
     * therefore only means the call returned without throwing, not that the message arrived.
     */
    private void sendSMS(String phoneNumber, String message) {
        System.out.println(phoneNumber + "=" + message);
        try {

            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            Toast.makeText(context, "SMS sent successfully.", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            System.out.println("error to send sms----------");
            ex.printStackTrace();
            Toast.makeText(context, "Error to send SMS.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a confirmation dialog for one SMS command. setCancelable(false) keeps back presses
     * and outside taps from closing it, so only Send or Cancel dismisses it.
     */
    private void getInfoDialog(String devicenm, String cmdnm, String smsno, String smsfmt) {
        String msg = "Are you sure want to send SMS of " + cmdnm + " for device " + devicenm + " ?";
        final Dialog dialog = new Dialog(context);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView = dialog.findViewById(R.id.textViewmsg1);
        textView.setText(msg);
        textView.setMovementMethod(new ScrollingMovementMethod());
        dialog.setCancelable(false);

        // Send dismisses first, then sends. sendSMS already catches its own exceptions and reports
        // them by toast, so the catch here seldom sees anything.
        Button smssend = dialog.findViewById(R.id.btnsmssend);
        smssend.setOnClickListener(new View.OnClickListener() {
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
        Button smscancel = dialog.findViewById(R.id.btnsmscancel);
        smscancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Draws markers after the first device load and after Done. It needs googleMap to be set,
     * which holds because both callers run after onMapReady. With an empty deviceList it draws
     * nothing and starts no timer. clear() removes every earlier marker, so the map is rebuilt
     * from scratch.
     */
    private void reloadMap() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        // check else if device size greater then zero
        if (deviceList.size() > 0) {
            googleMap.clear();
            // check for device selected ot not
            if (Apputils.selectedDevList.size() > 0) {
                // Each device is compared with every selected name, both trimmed and ignoring
                // case. Only matching devices get markers, and only they are framed by the camera.
                List<Marker> selectedMarkerList = new ArrayList<Marker>();
                for (int i = 0; i < deviceList.size(); i++) {
                    // Getting current data
                    ModelClassDeviceList m = deviceList.get(i);
                    String vno = m.getDname().trim();
                    for (int j = 0; j < Apputils.selectedDevList.size(); j++) {

                        if (vno.equalsIgnoreCase(Apputils.selectedDevList.get(j).trim())) {
                            // The position text is split at its last comma. Example:
                            // "12.9716,77.5946" gives "12.9716" and "77.5946". Each part must be
                            // longer than 4 characters, so "0,0" or text without a comma draws no
                            // marker.
                            String lantlng = m.getLatlang().trim();
                            String latitude = "", longitude = "";

                            if (lantlng.contains(",")) {
                                latitude = lantlng.substring(0, lantlng.lastIndexOf(",")).trim();
                                longitude = lantlng.substring(lantlng.lastIndexOf(",") + 1, lantlng.length()).trim();
                            }
                            if (latitude.length() > 4 && longitude.length() > 4) {
                                Double lat = Double.parseDouble(latitude);
                                Double lng = Double.parseDouble(longitude);
                                LatLng latLng = new LatLng(lat, lng);
                                // "car" stays as the type when getType throws, for example on a
                                // null type.
                                String devtype = "car";
                                try {
                                    devtype = m.getType().toLowerCase().trim();
                                } catch (Exception e) {
                                }
                                // Example status: power "True", speed "0" and ignition "true" give
                                // "idle". A positive speed with power "true" gives "run", and
                                // power other than "true" gives "nodata" whatever the speed.
                                String ststus = "";
                                try {
                                    String lastmoved = m.getDdate();
                                    String currnt_speed = m.getSpeed();
                                    String ignition = m.getIgnition().toLowerCase();
                                    String power = m.getPower().toLowerCase();
                                    double cspeed = 0.0;
                                    // A speed that does not parse stays 0.0, so the device is
                                    // treated as not moving.
                                    try {
                                        cspeed = Double.parseDouble(currnt_speed);
                                    } catch (Exception e) {
                                    }
                                    if (power.equalsIgnoreCase("true")) {
                                        if (cspeed > 0.0) {
                                            ststus = "run";
                                        } else {
                                            if (ignition.contains("true")) {
                                                ststus = "idle";
                                            } else {
                                                ststus = "stop";
                                            }
                                        }
                                    } else {
                                        ststus = "nodata";
                                    }
                                } catch (Exception e) {
                                    ststus = "nodata";
                                }
                                Bitmap mapicon = null;
                                mapicon = iconByAngle(context, devtype, ststus);

                                // Map markers take bitmaps, not views. So the marker layout is
                                // inflated for each device, filled with the icon and name, and
                                // rendered to a bitmap by createDrawableFromView.
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View custommarkerview = inflater.inflate(R.layout.custom_marker_layout, null);

                                ImageView carWhileNavigation = custommarkerview.findViewById(R.id.mark_car);
                                TextView dname_txt = custommarkerview.findViewById(R.id.num_txt);

                                carWhileNavigation.setImageBitmap(mapicon);
                                dname_txt.setText(vno);

                                // The title is the device's index in deviceList, which
                                // onMarkerClick parses back. The list must not change order
                                // between drawing and clicking. Each refresh refills the list and
                                // then redraws, which renews the titles.
                                Marker newmarker = googleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .title("" + i)
                                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, custommarkerview))));

                                googleMap.setOnMarkerClickListener(FragmentTracking.this);
                                selectedMarkerList.add(newmarker);
                            }
                        }
                    }
                }
                // The camera is framed only when at least one marker exists, because
                // setAllMarkerInOneView builds bounds that need a point.
                if (selectedMarkerList.size() > 0) {
                    //adding all marker in one page
                    setAllMarkerInOneView(selectedMarkerList);
                }
            } else {
                // With no saved selection, every device with a usable position gets a marker. The
                // parsing and status rules are the same as in the selected branch.
                List<Marker> totalMarkerList = new ArrayList<Marker>();
                for (int i = 0; i < deviceList.size(); i++) {
                    // Getting current data
                    ModelClassDeviceList m = deviceList.get(i);
                    String lantlng = m.getLatlang().trim();
                    String vno = m.getDname().trim();
                    String latitude = "", longitude = "";

                    if (lantlng.contains(",")) {
                        latitude = lantlng.substring(0, lantlng.lastIndexOf(",")).trim();
                        longitude = lantlng.substring(lantlng.lastIndexOf(",") + 1, lantlng.length()).trim();
                    }
                    if (latitude.length() > 4 && longitude.length() > 4) {
                        Double lat = Double.parseDouble(latitude);
                        Double lng = Double.parseDouble(longitude);
                        LatLng latLng = new LatLng(lat, lng);
                        String devtype = "car";
                        try {
                            devtype = m.getType().toLowerCase().trim();
                        } catch (Exception e) {
                        }
                        String ststus = "";
                        try {
                            String lastmoved = m.getDdate();
                            String currnt_speed = m.getSpeed();
                            String ignition = m.getIgnition().toLowerCase();
                            String power = m.getPower().toLowerCase();
                            double cspeed = 0.0;
                            try {
                                cspeed = Double.parseDouble(currnt_speed);
                            } catch (Exception e) {
                            }
                            if (power.equalsIgnoreCase("true")) {
                                if (cspeed > 0.0) {
                                    ststus = "run";
                                } else {
                                    if (ignition.contains("true")) {
                                        ststus = "idle";
                                    } else {
                                        ststus = "stop";
                                    }
                                }
                            } else {
                                ststus = "nodata";
                            }
                        } catch (Exception e) {
                            ststus = "nodata";
                        }
                        Bitmap mapicon = null;
                        mapicon = iconByAngle(context, devtype, ststus);

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View custommarkerview = inflater.inflate(R.layout.custom_marker_layout, null);

                        ImageView carWhileNavigation = custommarkerview.findViewById(R.id.mark_car);
                        TextView dname_txt = custommarkerview.findViewById(R.id.num_txt);

                        carWhileNavigation.setImageBitmap(mapicon);
                        dname_txt.setText(vno);

                        Marker newmarker = googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title("" + i)
                                .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, custommarkerview))));

                        googleMap.setOnMarkerClickListener(FragmentTracking.this);
                        totalMarkerList.add(newmarker);
                    }
                }
                if (totalMarkerList.size() > 0) {
                    //adding all marker in one page
                    setAllMarkerInOneView(totalMarkerList);
                }
            }

            // Instantiates a new Timer
            if (timer != null) {
                // Only reloadMap restarts the timer. The first refresh comes 1 s later and then
                // every 30 s, while reloadMap2, run by those refreshes, leaves the schedule alone.
                timer.cancel();
            }
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 1000, 30000);
        }
    }

    //    Making Custom marker tooll tip view
    public static Bitmap createDrawableFromView(Context context, View view) {
        // Display metrics come from the static context field cast to Activity, not from the
        // context parameter. The view is measured and laid out against the screen size, then drawn
        // into an ARGB_8888 bitmap of its measured size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) FragmentTracking.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }


    /**
     * The refresh counterpart of reloadMap, used by getRefreshDetailTask. It draws the markers the
     * same way, but frames the camera with setAllMarkerInOneView22 and does not touch the timer.
     * This keeps a user's pan and zoom from being reset every 30 s.
     */
    private void reloadMap2() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        // check else if device size greater then zero
        if (deviceList.size() > 0) {
            googleMap.clear();
            // check for device selected ot not
            if (Apputils.selectedDevList.size() > 0) {
                // Unlike reloadMap, the selected branch hands over its list even when it is empty.
                // setAllMarkerInOneView22 ignores every size but one.
                List<Marker> selectedMarkerList = new ArrayList<Marker>();
                for (int i = 0; i < deviceList.size(); i++) {
                    // Getting current data
                    ModelClassDeviceList m = deviceList.get(i);
                    String vno = m.getDname().trim();
                    for (int j = 0; j < Apputils.selectedDevList.size(); j++) {

                        if (vno.equalsIgnoreCase(Apputils.selectedDevList.get(j).trim())) {
                            String lantlng = m.getLatlang().trim();
                            String latitude = "", longitude = "";

                            if (lantlng.contains(",")) {
                                latitude = lantlng.substring(0, lantlng.lastIndexOf(",")).trim();
                                longitude = lantlng.substring(lantlng.lastIndexOf(",") + 1, lantlng.length()).trim();
                            }
                            if (latitude.length() > 4 && longitude.length() > 4) {
                                Double lat = Double.parseDouble(latitude);
                                Double lng = Double.parseDouble(longitude);
                                LatLng latLng = new LatLng(lat, lng);
                                String devtype = "car";
                                try {
                                    devtype = m.getType().toLowerCase().trim();
                                } catch (Exception e) {
                                }
                                String ststus = "";
                                try {
                                    String lastmoved = m.getDdate();
                                    String currnt_speed = m.getSpeed();
                                    String ignition = m.getIgnition().toLowerCase();
                                    String power = m.getPower().toLowerCase();
                                    double cspeed = 0.0;
                                    try {
                                        cspeed = Double.parseDouble(currnt_speed);
                                    } catch (Exception e) {
                                    }
                                    if (power.equalsIgnoreCase("true")) {
                                        if (cspeed > 0.0) {
                                            ststus = "run";
                                        } else {
                                            if (ignition.contains("true")) {
                                                ststus = "idle";
                                            } else {
                                                ststus = "stop";
                                            }
                                        }
                                    } else {
                                        ststus = "nodata";
                                    }
                                } catch (Exception e) {
                                    ststus = "nodata";
                                }
                                Bitmap mapicon = null;
                                mapicon = iconByAngle(context, devtype, ststus);

                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View custommarkerview = inflater.inflate(R.layout.custom_marker_layout, null);

                                ImageView carWhileNavigation = custommarkerview.findViewById(R.id.mark_car);
                                TextView dname_txt = custommarkerview.findViewById(R.id.num_txt);

                                carWhileNavigation.setImageBitmap(mapicon);
                                dname_txt.setText(vno);

                                Marker newmarker = googleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .title("" + i)
                                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, custommarkerview))));

                                googleMap.setOnMarkerClickListener(FragmentTracking.this);
                                selectedMarkerList.add(newmarker);
                            }
                        }
                    }
                }
                //adding all marker in one page
                setAllMarkerInOneView22(selectedMarkerList);
            } else {
                List<Marker> totalMarkerList = new ArrayList<Marker>();
                for (int i = 0; i < deviceList.size(); i++) {
                    // Getting current data
                    ModelClassDeviceList m = deviceList.get(i);
                    String lantlng = m.getLatlang().trim();
                    String vno = m.getDname().trim();
                    String latitude = "", longitude = "";

                    if (lantlng.contains(",")) {
                        latitude = lantlng.substring(0, lantlng.lastIndexOf(",")).trim();
                        longitude = lantlng.substring(lantlng.lastIndexOf(",") + 1, lantlng.length()).trim();
                    }
                    if (latitude.length() > 4 && longitude.length() > 4) {
                        Double lat = Double.parseDouble(latitude);
                        Double lng = Double.parseDouble(longitude);
                        LatLng latLng = new LatLng(lat, lng);
                        String devtype = "car";
                        try {
                            devtype = m.getType().toLowerCase().trim();
                        } catch (Exception e) {
                        }
                        String ststus = "";
                        try {
                            String lastmoved = m.getDdate();
                            String currnt_speed = m.getSpeed();
                            String ignition = m.getIgnition().toLowerCase();
                            String power = m.getPower().toLowerCase();
                            double cspeed = 0.0;
                            try {
                                cspeed = Double.parseDouble(currnt_speed);
                            } catch (Exception e) {
                            }
                            if (power.equalsIgnoreCase("true")) {
                                if (cspeed > 0.0) {
                                    ststus = "run";
                                } else {
                                    if (ignition.contains("true")) {
                                        ststus = "idle";
                                    } else {
                                        ststus = "stop";
                                    }
                                }
                            } else {
                                ststus = "nodata";
                            }
                        } catch (Exception e) {
                            ststus = "nodata";
                        }
                        Bitmap mapicon = null;
                        mapicon = iconByAngle(context, devtype, ststus);

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View custommarkerview = inflater.inflate(R.layout.custom_marker_layout, null);

                        ImageView carWhileNavigation = custommarkerview.findViewById(R.id.mark_car);
                        TextView dname_txt = custommarkerview.findViewById(R.id.num_txt);

                        carWhileNavigation.setImageBitmap(mapicon);
                        dname_txt.setText(vno);

                        Marker newmarker = googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title("" + i)
                                .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, custommarkerview))));

                        googleMap.setOnMarkerClickListener(FragmentTracking.this);
                        totalMarkerList.add(newmarker);
                    }
                }
                if (totalMarkerList.size() > 0) {
                    //adding all marker in one page
                    setAllMarkerInOneView22(totalMarkerList);
                }
            }
        }
    }


    /**
     * Picks a marker bitmap from a status family ("run", "stop", "idle", anything else) and a type
     * substring. No rotation is applied, so the result depends only on those two strings.
     */
    private static Bitmap iconByAngle(Context context, String devtype, String ststus) {
        Bitmap mapicon = null;
        if (ststus.equalsIgnoreCase("run")) {
            // An empty type, a null type or the text "null" gets the car "nodata" icon in every
            // family.
            if (devtype == null || devtype.equalsIgnoreCase("") || devtype.length() <= 0 || devtype.equalsIgnoreCase("null")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else if (devtype.contains("car")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_run);
            } else if (devtype.contains("truck")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_run);
            } else if (devtype.contains("bike")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_run);
            } else if (devtype.contains("tripper")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_run);
            } else if (devtype.contains("tempo")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_run);
            } else if (devtype.contains("personal")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_run);
            } else if (devtype.contains("van")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_run);
            } else if (devtype.contains("tractor")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_run);
            } else if (devtype.contains("bus")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_run);
            } else if (devtype.contains("android")) {
                // "android" devices use the car icons in each family.
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_run);
            } else if (devtype.contains("jcb")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_run);
            } else if (devtype.contains("jeep")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_run);
            } else {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }
        } else if (ststus.equalsIgnoreCase("stop")) {
            if (devtype == null || devtype.equalsIgnoreCase("") || devtype.length() <= 0 || devtype.equalsIgnoreCase("null")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else if (devtype.contains("car")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_stop);
            } else if (devtype.contains("truck")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_stop);
            } else if (devtype.contains("bike")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_stop);
            } else if (devtype.contains("tripper")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_stop);
            } else if (devtype.contains("tempo")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_stop);
            } else if (devtype.contains("personal")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_stop);
            } else if (devtype.contains("van")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_stop);
            } else if (devtype.contains("tractor")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_stop);
            } else if (devtype.contains("bus")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_stop);
            } else if (devtype.contains("android")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_stop);
            } else if (devtype.contains("jcb")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_stop);
            } else if (devtype.contains("jeep")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_stop);
            } else {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }
        } else if (ststus.equalsIgnoreCase("idle")) {
            if (devtype == null || devtype.equalsIgnoreCase("") || devtype.length() <= 0 || devtype.equalsIgnoreCase("null")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else if (devtype.contains("car")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_idle);
            } else if (devtype.contains("truck")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_idle);
            } else if (devtype.contains("bike")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_idle);
            } else if (devtype.contains("tripper")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_idle);
            } else if (devtype.contains("tempo")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_idle);
            } else if (devtype.contains("personal")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_idle);
            } else if (devtype.contains("van")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_idle);
            } else if (devtype.contains("tractor")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_idle);
            } else if (devtype.contains("bus")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_idle);
            } else if (devtype.contains("android")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_idle);
            } else if (devtype.contains("jcb")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_idle);
            } else if (devtype.contains("jeep")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_idle);
            } else {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }
        } else {
            // This family covers "nodata" and any other status string, including the empty status
            // left by a failed read.
            if (devtype == null || devtype.equalsIgnoreCase("") || devtype.length() <= 0 || devtype.equalsIgnoreCase("null")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else if (devtype.contains("car")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else if (devtype.contains("truck")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_nodata);
            } else if (devtype.contains("bike")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_nodata);
            } else if (devtype.contains("tripper")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_nodata);
            } else if (devtype.contains("tempo")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_nodata);
            } else if (devtype.contains("personal")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_nodata);
            } else if (devtype.contains("van")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_nodata);
            } else if (devtype.contains("tractor")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_nodata);
            } else if (devtype.contains("bus")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_nodata);
            } else if (devtype.contains("android")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else if (devtype.contains("jcb")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_nodata);
            } else if (devtype.contains("jeep")) {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_nodata);
            } else {
                mapicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }
        }
        return mapicon;
    }


    //    fit all markers in one camera view
    private void setAllMarkerInOneView(List<Marker> markerList) {
        // Callers pass only non-empty lists, because LatLngBounds.Builder.build throws when no
        // point was included.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < markerList.size(); i++) {
            builder.include(markerList.get(i).getPosition());
        }
        LatLngBounds bounds = builder.build();
        // A single marker gives bounds of zero size, so it is centred at zoom 14 instead. The
        // animation lasts 2000 ms.
        if (markerList.size() == 1) {
            LatLng position = markerList.get(0).getPosition();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0f), 2000, null);
        } else {
            // Several markers are fitted inside the view with 100 pixels of padding.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
            googleMap.animateCamera(cu, 2000, null);
        }
    }


    //    follow a single marker keeping the current zoom
    private void setAllMarkerInOneView22(List<Marker> markerList) {
        // Follows one marker at the zoom the user already has. For any other count, the camera is
        // left where it is.
        float zoom = googleMap.getCameraPosition().zoom;
        if (markerList.size() == 1) {
            LatLng position = markerList.get(0).getPosition();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom), 2000, null);
        }
    }


    @Override
    public void onResume() {
        // Requests the map again on every resume, so a return to this screen always reloads the
        // device list through onMapReady.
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

    private void initilizeMap() {
        try {
            // googleMap is nulled first so that spinner changes and other map users skip it until
            // onMapReady. A missing map fragment throws here, and the exception is only logged.
            googleMap = null;
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            Log.e(TAG, "Exception  " + e);
            e.printStackTrace();
        }
    }


    @Override
    public void onMapReady(GoogleMap gmap) {
        // setMyLocationEnabled needs a granted location permission and throws SecurityException
        // without one. The map-click listener is set here, and the dashboard request starts only
        // once the map exists.
        googleMap = gmap;
        googleMap.setIndoorEnabled(true);
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        System.out.println("map initialize=====");
        ttlkm = "0";
        googleMap.setOnMapClickListener(this);
        new getDashboardDetailTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The filter item toggles the panel. An open panel is closed, and a closed one is
            // rebuilt and opened.
            if (id == R.id.filter) {
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.INVISIBLE);
                    filterPanel.startAnimation(animCloseFilter);
                } else {
                    // An open tooltip is closed before the filter opens, so only one panel shows
                    // at a time.
                    if (relativeTolltip.getVisibility() == View.VISIBLE) {
                        spinnerMap.setVisibility(View.VISIBLE);
                        relativeTolltip.setVisibility(View.GONE);
                        relativeTolltip.startAnimation(animCloseTooltip);
                        filterPanel.setVisibility(View.VISIBLE);
                        filterPanel.startAnimation(animOpenFilter);
                        lvVehicle.setVisibility(View.VISIBLE);
                        // The list is rebuilt from the current deviceNames on each opening. Ticks
                        // come from the last Done; with none saved, every row is ticked, so the
                        // first opening shows every device selected.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, deviceNames);
                        lvVehicle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        lvVehicle.setAdapter(adapter);
                        if (Apputils.selecDevPosition.size() > 0) {
                            System.out.println("seldevpos size > 0 if condition");
                            for (int i = 0; i < Apputils.selecDevPosition.size(); i++) {
                                lvVehicle.setItemChecked(Apputils.selecDevPosition.get(i), true);
                            }
                        } else {
                            System.out.println("seldevpos size <= 0 else condition");
                            for (int i = 0; i < lvVehicle.getCount(); i++) {
                                lvVehicle.setItemChecked(i, true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    } else {
                        // This is the same rebuild as above, for when the tooltip was already
                        // closed.
                        filterPanel.setVisibility(View.VISIBLE);
                        filterPanel.startAnimation(animOpenFilter);
                        lvVehicle.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, deviceNames);
                        lvVehicle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        lvVehicle.setAdapter(adapter);
                        if (Apputils.selecDevPosition.size() > 0) {
                            System.out.println("seldevpos size > 0 if condition");
                            for (int i = 0; i < Apputils.selecDevPosition.size(); i++) {
                                lvVehicle.setItemChecked(Apputils.selecDevPosition.get(i), true);
                            }
                        } else {
                            System.out.println("seldevpos size <= 0 else condition");
                            for (int i = 0; i < lvVehicle.getCount(); i++) {
                                lvVehicle.setItemChecked(i, true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any exception above is ignored, and the item is always passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the menu that holds the filter item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_livetracking, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onMapClick(LatLng latLng) {
        System.out.println("onmap click runnnnnnnnnnnnn");
        // Tapping the map closes both panels and brings back the spinner, which an open tooltip
        // hides.
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            spinnerMap.setVisibility(View.VISIBLE);
            relativeTolltip.setVisibility(View.GONE);
            relativeTolltip.startAnimation(animCloseTooltip);
        }
        if (filterPanel.getVisibility() == View.VISIBLE) {
            filterPanel.setVisibility(View.INVISIBLE);
            filterPanel.startAnimation(animCloseFilter);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        System.out.println("oninfo window clickkkkkkkkkkkkkk");
        // The title is the deviceList index set by the reload methods. A title that does not
        // parse, or an index beyond the list, ends in the catch below and no tooltip appears.
        String postion = marker.getTitle().trim();
        if (deviceList.size() > 0) {
            try {
                ttlkm = "0";
                ttDistance.setText("0");
                int pos = Integer.parseInt(postion);
                final ModelClassDeviceList device = deviceList.get(pos);
                // The tooltip's Immobilize and Playback buttons act on the device stored here.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("didpref", device.getDid().trim()).commit();
                // Distance is asked for the device's own report date: getKMDetailTask uses the
                // first 10 characters of ddate as both start and end.
                new getKMDetailTask().execute(device.getDid().trim(),
                        device.getDdate());
                String power = device.getPower().toLowerCase();
                String ignition = device.getIgnition().toLowerCase();
                String ac = device.getAc().toLowerCase();

                boolean gpssignal = device.isGps();

                if (gpssignal == true) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                } else if (gpssignal == false) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_red, 0, 0);
                } else {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_gray, 0, 0);
                }
                // AC, power and ignition are matched with contains, so "true" shows green and
                // "false" shows red. Any other value, such as "null", shows gray.
                if (ac.contains("true")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_green, 0, 0);
                } else if (ac.contains("false")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_red, 0, 0);
                } else {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_gray, 0, 0);
                }
                if (power.contains("true")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_green, 0, 0);
                } else if (power.contains("false")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_red, 0, 0);
                } else {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_gray, 0, 0);
                }
                if (ignition.contains("true")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_green, 0, 0);
                } else if (ignition.contains("false")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_red, 0, 0);
                } else {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_gray, 0, 0);
                }
                ttSpeed.setText("" + device.getSpeed());
                String batvale = device.getBattery().trim();
                // The battery text must match exactly. "4.0" shows "55%", while "4" or "7.0" falls
                // through to "50%".
                if (batvale.equalsIgnoreCase("0.0")) {
                    ttBattery.setText("0%");
                } else if (batvale.equalsIgnoreCase("1.0")) {
                    ttBattery.setText("15%");
                } else if (batvale.equalsIgnoreCase("2.0")) {
                    ttBattery.setText("30%");
                } else if (batvale.equalsIgnoreCase("3.0")) {
                    ttBattery.setText("40%");
                } else if (batvale.equalsIgnoreCase("4.0")) {
                    ttBattery.setText("55%");
                } else if (batvale.equalsIgnoreCase("5.0")) {
                    ttBattery.setText("70%");
                } else if (batvale.equalsIgnoreCase("6.0")) {
                    ttBattery.setText("98%");
                } else {
                    ttBattery.setText("50%");
                }
                // The hold time is taken as milliseconds. Example: "5400000" becomes "1:30"
                // through getTime.
                String holdTime = device.getHoldtime().trim();
                holdTime = getTime(holdTime);
                txtHoldtime.setText("" + holdTime);
                // The stop time shows "0.0" until getStopTimeTask answers for today's date in
                // yyyy-MM-dd form.
                txtStoptime.setText("0.0");
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c.getTime());
                new getStopTimeTask().execute(device.getDid().trim(), formattedDate);

                tt_v_number.setText("" + device.getDname());
                tt_time.setText("" + device.getDdate());
                ttDuration.setText("" + device.getType());
                ttLocation.setText("" + device.getLocation());


                // The listener is replaced on each marker click and captures this device. The
                // address fetched is therefore for the clicked device, even after a refresh has
                // refilled deviceList. replace swaps every literal "<did>" in the template.
                iv_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = Apputils
                                .getAddressUrl;
                        String url = path.replace("<did>",
                                device.getDid());
                        try {
                            new getDashboardAddress(ttLocation).execute(url);
                        } catch (Exception e) {
                        }
                    }
                });

                // If the filter panel is open, the click only hides it and the tooltip stays
                // closed, so a second click is needed to open the tooltip.
                spinnerMap.setVisibility(View.GONE);
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.INVISIBLE);
                } else {
                    if (relativeTolltip.getVisibility() == View.GONE) {
                        relativeTolltip.setVisibility(View.VISIBLE);
                        relativeTolltip.startAnimation(animOpenTolltip);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false lets the map also run its default marker handling, which moves the
        // camera to the marker.
        return false;
    }


    /**
     * This turns a millisecond count held in a string into "hours:minutes". It never throws; any
     * parse failure gives "0.0".
     */
    public String getTime(String timeInMillis) {

        String rttime = "0.0";
        try {
            long timeInMilliseconds = Long.parseLong(timeInMillis);
            long days = TimeUnit.MILLISECONDS.toDays(timeInMilliseconds);
            // Each day counts as 24 hours, and neither hours nor minutes are zero-padded. Example:
            // 93,780,000 ms is 1 day, 2 h and 3 min, and it yields "26:3". Input that is not a
            // whole number of milliseconds yields "0.0".
            timeInMilliseconds = timeInMilliseconds % (24 * 60 * 60 * 1000);
            long hours = TimeUnit.MILLISECONDS.toHours(timeInMilliseconds);
            timeInMilliseconds = timeInMilliseconds % (60 * 60 * 1000);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds);
            timeInMilliseconds = timeInMilliseconds % (60 * 1000);

            long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);

            rttime = (days * 24 + hours)
                    + ":" + minutes;
        } catch (Exception e) {
        }
        return rttime;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // If no timer was ever started, timer.cancel() throws, and the catch ignores that along
        // with any null views.
        try {
            ttlkm = "0";
            relativeTolltip.setVisibility(View.GONE);
            filterPanel.setVisibility(View.INVISIBLE);
            timer.cancel();
        } catch (Exception e) {
        }
    }


//    get kilometre details
    public class getKMDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg) {
            // arg[0] is the device id and arg[1] is a date-time text. Any failure, such as a date
            // shorter than 10 characters, leaves the result empty.
            String str = "";
            try {

                String sdt = arg[1].trim();
                sdt = sdt.substring(0, 10);

                // The placeholders <dd>, <sdt> and <edt> are filled with URL-encoded values.
                // URLEncoder output holds no '$' or '\', which replaceAll would otherwise read as
                // replacement syntax.
                String params = Apputils.totalkm_list.replaceAll(
                        "<dd>", URLEncoder.encode(arg[0].trim())).replaceAll("<sdt>", URLEncoder.encode(sdt)).replaceAll("<edt>", URLEncoder.encode(sdt));
                System.out.println(params);
                str = CustomHttpClient.executeHttpGet(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            // When several elements arrive, the last "todaytotalkm" wins. A reply that fails to
            // parse leaves ttlkm at "0" and the "0" that onMarkerClick put in ttDistance.
            ttlkm = "0";
            try {
                JSONArray jarray = new JSONArray(result);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonobject = jarray.getJSONObject(i);
                    final String todaytotalkm = jsonobject.getString("todaytotalkm");
                    ttlkm = todaytotalkm;
                    if (ttDistance != null) {
                        ttDistance.setText("" + ttlkm);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


//    to get stop time task
    public class getStopTimeTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg) {
            String str = "";
            try {

                // The date passed is already yyyy-MM-dd, so the cut to 10 characters keeps all of
                // it. It serves as both start and end of the stoppage query.
                String sdt = arg[1].trim();
                sdt = sdt.substring(0, 10);

                String params = Apputils.stopage_time_did.replaceAll(
                        "<dd>", URLEncoder.encode(arg[0].trim())).replaceAll("<sdt>", URLEncoder.encode(sdt)).replaceAll("<edt>", URLEncoder.encode(sdt));
                System.out.println(params);
                str = CustomHttpClient.executeHttpGet(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            try {
                JSONArray jarray = new JSONArray(result);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonobject = jarray.getJSONObject(i);
                    // "TotalStoppageTime" is taken as milliseconds and shown through getTime, so
                    // the last element's value is what remains displayed.
                    String stoptme = jsonobject.getString("TotalStoppageTime");
                    if (txtStoptime != null) {
                        try {
                            stoptme = getTime(stoptme.trim());
                            txtStoptime.setText("" + stoptme);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    public class getDashboardAddress extends AsyncTask<String, Integer, String> {
        /**
         * The view to fill is fixed when the task is built, so the reply goes to the tooltip's
         * location text.
         */
        private TextView tvaddrs;

        public getDashboardAddress(TextView tv) {
            this.tvaddrs = tv;
        }

        @Override
        protected String doInBackground(String... arg) {
            String str = "";
            try {
                str = CustomHttpClient.executeHttpGet(arg[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This only restarts the shared loading animation. getDashboardDetailTask is what
            // attaches it to imgTooltipAnimation.
            anim.setFillAfter(true);
            anim.startNow();
            anim.start();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Each element's "location" overwrites the text, so the last one is what stays
                // shown.
                JSONArray jarray = new JSONArray(result);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonobject = jarray.getJSONObject(i);
                    String locationt = jsonobject.getString("location");
                    tvaddrs.setText(locationt);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


//    Do refresh detail at timer every 30 seconds
public class getRefreshDetailTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... arg) {
        String mymsgjson = "";
        try {
            SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
            String managerid = shPref.getString("managerid", "");

            // The refresh reads the Apputils.device_list template, while the first load reads
            // device_list1. Both fill <mid> from the stored "managerid".
            String params1 = Apputils.device_list.replaceAll("<mid>", URLEncoder.encode(managerid));
            System.out.println(params1);
            mymsgjson = CustomHttpClient.executeHttpGet(params1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mymsgjson;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        System.out.println("on post map not nulllllllllllll");
        try {
            JSONArray jarray = new JSONArray(result);
            // Clearing all previous data, once the reply parses: a failed refresh keeps the lists
            // that the filter's rows and the markers stand for.
            deviceList.clear();
            deviceNames.clear();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonobject = jarray.getJSONObject(i);

                ModelClassDeviceList bean = new ModelClassDeviceList();
                // Only this refresh sets each device's location. Until the first refresh, the
                // tooltip's location text comes from whatever the first load left, or from the
                // address button.
                bean.setLocation(jsonobject.getString("location"));
                bean.setSpeed(jsonobject.getString("speed"));
                bean.setDdate(jsonobject.getString("ddate"));
                bean.setDname(jsonobject.getString("dname"));
                bean.setAc(jsonobject.getString("ac"));
                bean.setIgnition(jsonobject.getString("ignition"));
                bean.setPower(jsonobject.getString("power"));
                bean.setDid(jsonobject.getString("did"));
                bean.setLatlang(jsonobject.getString("latlang"));
                bean.setType(jsonobject.getString("type"));
                bean.setLastmove(jsonobject.getString("lastmove"));
                bean.setBattery(jsonobject.getString("Battery"));
                bean.setHoldtime(jsonobject.getString("holdtime"));
                boolean gpsignl = jsonobject.getBoolean("gps");
                bean.setGps(gpsignl);
                // Adding device to list
                deviceList.add(bean);
                deviceNames.add(jsonobject.getString("dname").trim());

            }
            // The filter list is rebuilt from the refreshed names and ticked from
            // selecDevPosition, so ticks in an open panel that Done has not saved are replaced.
            lvVehicle.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_multiple_choice,
                    deviceNames);

            lvVehicle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lvVehicle.setAdapter(adapter);

            if (Apputils.selecDevPosition.size() > 0) {
                System.out.println("seldevpos size > 0 if condition");
                for (int i = 0; i < Apputils.selecDevPosition.size(); i++) {
                    lvVehicle.setItemChecked(Apputils.selecDevPosition.get(i), true);
                }
            } else {
                System.out.println("seldevpos size <= 0 else condition");
                for (int i = 0; i < lvVehicle.getCount(); i++) {
                    lvVehicle.setItemChecked(i, true);
                }
            }
            // After the lists are refilled, reloadMap2 redraws without moving the camera for
            // several markers and without restarting the timer.
            adapter.notifyDataSetChanged();
            System.out.println("device list=-=" + deviceList.size());
            // fill all device on the map
            reloadMap2();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}


    class MyTimerTask extends TimerTask {
        /**
         * run executes on the Timer's own thread. Each tick starts a fresh refresh task, and
         * AsyncTask delivers its onPostExecute on the main thread.
         */
        public void run() {
            new getRefreshDetailTask().execute();
        }
    }


//    Getting new gps location
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg) {
            String mymsgjson = "";
            try {
                SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
                String managerid = shPref.getString("managerid", "");

                // The first load uses the device_list1 template. Its parsing below stores no
                // location field.
                String params1 = Apputils.device_list1.replaceAll("<mid>", URLEncoder.encode(managerid));
                System.out.println(params1);
                mymsgjson = CustomHttpClient.executeHttpGet(params1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mymsgjson;
        }

        /**
         * Shows the loading image and starts the shared animation on it until the reply arrives.
         */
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
            // A reply that comes once the screen is paused or gone draws nothing and starts no
            // timer, which nothing would cancel; onResume loads again when the screen is back.
            if (!isResumed()) {
                return;
            }
            try {
                // The loading image is hidden only after the isResumed check has passed.
                imgTooltipAnimation.clearAnimation();
                imgTooltipAnimation.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("on post map not nulllllllllllll");
            try {
                JSONArray jarray = new JSONArray(result);
                // Clearing all previous data, once the reply parses.
                deviceList.clear();
                deviceNames.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonobject = jarray.getJSONObject(i);

                    ModelClassDeviceList bean = new ModelClassDeviceList();
                    bean.setSpeed(jsonobject.getString("speed"));
                    bean.setDdate(jsonobject.getString("ddate"));
                    bean.setDname(jsonobject.getString("dname"));
                    bean.setAc(jsonobject.getString("ac"));
                    bean.setIgnition(jsonobject.getString("ignition"));
                    bean.setPower(jsonobject.getString("power"));
                    bean.setDid(jsonobject.getString("did"));
                    bean.setLatlang(jsonobject.getString("latlang"));
                    bean.setType(jsonobject.getString("type"));
                    bean.setLastmove(jsonobject.getString("lastmove"));
                    bean.setBattery(jsonobject.getString("Battery"));
                    bean.setHoldtime(jsonobject.getString("holdtime"));
                    boolean gpsignl = jsonobject.getBoolean("gps");
                    bean.setGps(gpsignl);
                    // Adding device to list
                    deviceList.add(bean);
                    deviceNames.add(jsonobject.getString("dname").trim());
                }
                lvVehicle.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_multiple_choice,
                        deviceNames);

                lvVehicle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lvVehicle.setAdapter(adapter);

                // The first load ticks rows from the saved selection, or ticks all rows when none
                // was saved. This matches the rule used when the filter opens.
                if (Apputils.selecDevPosition.size() > 0) {
                    System.out.println("seldevpos size > 0 if condition");
                    for (int i = 0; i < Apputils.selecDevPosition.size(); i++) {
                        lvVehicle.setItemChecked(Apputils.selecDevPosition.get(i), true);
                    }
                } else {
                    System.out.println("seldevpos size <= 0 else condition");
                    for (int i = 0; i < lvVehicle.getCount(); i++) {
                        lvVehicle.setItemChecked(i, true);
                    }
                }
                adapter.notifyDataSetChanged();
                // reloadMap then draws the markers, frames the camera and starts the 30-second
                // refresh timer.
                System.out.println("device list=-=" + deviceList.size());
                // fill all device on the map
                reloadMap();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment is looked up in the activity's support fragment manager and removed
        // only if found there. Any exception, such as one from a detached activity, is ignored.
        try {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
            if (fragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the manager's SMS commands into the shared Apputils.smsmsglist, which the Immobilize
     * button filters by device id.
     */
    private class AsyncTaskSMS extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String mymsgjson = "";
            try {

                SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
                String mid = shPref.getString("managerid", "");

                // The <mid> placeholder is filled with the URL-encoded "managerid" from
                // preferences, as the device requests do.
                String urls = Apputils.smsmsg_list.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(urls);

                String result1 = CustomHttpClient.executeHttpGet(urls);
                System.out.println(result1);

                return result1;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mymsgjson;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The list is cleared before parsing and cleared again on any failure, so a reply
                // that breaks partway leaves it empty rather than half filled. Every field is
                // trimmed, so the Immobilize filter compares trimmed ids on both sides.
                Apputils.smsmsglist.clear();
                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>" + jarray);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonobject = jarray.getJSONObject(i);
                    ModelClassSMSMsgList m = new ModelClassSMSMsgList();
                    String commandname = jsonobject.getString("commandname").trim();
                    String devicename = jsonobject.getString("devicename").trim();
                    String smscommand = jsonobject.getString("smscommand").trim();
                    String simno = jsonobject.getString("simno").trim();
                    String did = jsonobject.getString("did").trim();

                    m.setCommandname(commandname);
                    m.setDevicename(devicename);
                    m.setSmscommand(smscommand);
                    m.setSimno(simno);
                    m.setDid(did);
                    Apputils.smsmsglist.add(m);
                }
                System.out.println(Apputils.selectedReports.toString());
            } catch (Exception e) {
                Apputils.smsmsglist.clear();
            }
        }
    }


}
