/*
 * Shows one tracked device, chosen by the "did" argument, live on a Google map. It adds a pop-up
 * status panel and a dialog that sends SMS commands to the device. onResume asks for the map, and
 * onMapReady clears the track and starts getDashboardDetailTask. That task's reply fills
 * deviceList and goes to reloadMap, which places the marker, records the first track point in
 * polyList and starts a Timer. After 10 seconds, and then every 20 seconds, the timer runs
 * getRefreshDetailTask, whose reply goes to reloadMap1 to extend the track, draw red lines and
 * animate the marker. Each reply also starts getKMDetailTask for the day's distance; the SMS
 * command list is loaded into shared Apputils state when it is empty.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As map click listener it closes the status panel, and as marker click listener it fills and
 * opens that panel for the tapped device. As map-ready callback it stores the map and starts the
 * first data load.
 */
public class FragmentTrackingSingleAlert1 extends BaseFragment implements
        OnMapClickListener, OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Inflated view kept in a field. At the start of onCreateView it is detached from any old
     * parent, then replaced by a fresh inflation.
     */
    private View rootView;
    /**
     * Stays null until onMapReady runs, and initilizeMap sets it back to null on every resume. The
     * spinner handler checks for null, so a map type picked before the map is ready has no effect.
     */
    private GoogleMap googleMap1;
    /**
     * Device id from the fragment arguments. It is put into every server URL, used to pick this
     * device's SMS commands and saved as "didpref" before opening playback.
     */
    private String did;
    private RelativeLayout relativeTolltip;
    private ImageView imgTooltipAnimation, ttPlayback, ttImmobi;
    private Animation anim, animOpenTolltip, animCloseTooltip;
    private Spinner spinnerMap;
    /**
     * Polling timer for refreshes. reloadMap creates it after cancelling any earlier one; onPause
     * and onDestroy cancel it.
     */
    Timer timer;

    /**
     * Order matters: spinner positions 0 to 3 select normal, satellite, hybrid and terrain map
     * types in onItemSelected.
     */
    private List<String> listMapType = new ArrayList<String>();
    private TextView txtHoldtimes, txtStoptimes;
    private FrameLayout flMapContainer;
    /**
     * Static so that the static helpers iconByAngle and createDrawableFromView can read
     * preferences and display metrics through it. It is set from HomeActivity.contMain on each
     * onCreateView.
     */
    private static Context context;

    /**
     * Devices from the latest server reply; every load and refresh clears it first. Marker titles
     * hold an index into this list, so onMarkerClick can find the device that belongs to a marker.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
    private TextView ttSpeed, ttBaterrys, tt_v_number, tt_time, ttDuration, ttDistance, ttLocation;
    private TextView ttPWRimg, ttGPSimg, ttACimg, ttIGNimg;
    /**
     * Distance text from getKMDetailTask, shown in the panel. It is reset to "0" on view creation,
     * map ready, each km reply and destroy.
     */
    private String ttlkm = "0";
    /**
     * Track history in time order, one "lat*lng#date" entry per accepted fix. onMapReady and
     * onDestroy clear it. reloadMap adds one entry per located device, and reloadMap1 adds one per
     * device on each refresh, even when the fix did not change.
     */
    List<String> polyList = new ArrayList<String>();
    private String TAG = "FragmentTrackingSingleAlert1";

    /**
     * Task that the Timer runs on its background thread. A cancelled Timer cannot take new tasks,
     * so reloadMap makes a new Timer and task together.
     */
    MyTimerTask myTimerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier creation may still be attached to the old container, and it
        // must be detached before the fragment hands out a view again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                System.out.println("parent not nulllllllllllllllll");
            }
            System.out.println("rootview not null--------------");
        }
        // If inflation throws InflateException, rootView keeps whatever it held before, and every
        // findViewById below runs on that view.
        try {

            rootView = inflater.inflate(R.layout.live_tracking_single, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        // The cast below assumes HomeActivity hosts this fragment; the toolbar title is set
        // through its public field.
        context = HomeActivity.contMain;
        Apputils.pagepos = 26;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Tracking");

        // Without arguments, did stays null and every later use of it sees null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            did = bundle.getString("did");
            Log.e(TAG, "did: " + did);

        }
        // Lets this thread do disk or network work without StrictMode flagging it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Only shows NetworkCheck's dialog when offline. The rest of setup, including the data
        // loads, still runs.
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and it is treated the same as a
        // disconnected one.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }
        flMapContainer = rootView.findViewById(R.id.map_container1);
        spinnerMap = rootView.findViewById(R.id.spinnerMapType);
        // listMapType is a field that lives as long as the fragment, so it is cleared first to
        // keep four entries when the view is created again.
        listMapType.clear();
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item,
                listMapType);

        // Drop down layout style
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerMap.setAdapter(dataAdapter);
        // Here the map is usually still null because onMapReady comes later. This only acts on a
        // map kept from an earlier pass.
        if (googleMap1 != null) {
            googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        spinnerMap.setVisibility(View.VISIBLE);
        spinnerMap.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The position is the index in listMapType. For example, tapping "Hybrid" gives
                // arg2 == 2 and MAP_TYPE_HYBRID, and any index outside 0 to 3 falls back to
                // normal.
                if (arg2 == 0) {
                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else if (arg2 == 1) {
                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                } else if (arg2 == 2) {
                    if (googleMap1 != null) {
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                } else if (arg2 == 3) {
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
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Spinning image shown while the first device load runs; getDashboardDetailTask starts and
        // stops its animation.
        imgTooltipAnimation = rootView.findViewById(R.id.imgTooltipAnimation);
        // Status panel for a device; it opens on a marker tap and closes on a map tap.
        relativeTolltip = rootView
                .findViewById(R.id.rLoyoutTolltip);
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
        ttPWRimg = rootView.findViewById(R.id.ttPWR);
        ttGPSimg = rootView.findViewById(R.id.ttGPS);
        ttACimg = rootView.findViewById(R.id.ttAC);
        ttIGNimg = rootView.findViewById(R.id.ttIGN);
        // Three animations: the loading spinner, and the open and close slides of the status
        // panel.
        anim = AnimationUtils.loadAnimation(context,
                R.anim.dashboard_loading);
        animOpenTolltip = AnimationUtils.loadAnimation(context,
                R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(context,
                R.anim.tool_tip_close);
        // Immobilize button: lists the SMS commands the server has for this device and sends the
        // chosen one after a confirmation.
        ttImmobi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the shared Apputils.smsmsglist that AsyncTaskSMS fills. If it is still
                // empty, for example while that fetch runs or after it failed, a toast appears and
                // no dialog opens.
                if (Apputils.smsmsglist.size() > 0) {

                    final Dialog dialog = new Dialog(context);
                    // The dialog dims the screen behind it and fills the whole window, with no
                    // title bar.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflate = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflate.inflate(R.layout.immobidialog, null);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    dialog.show();
                    TextView textdevicenm = dialogView.findViewById(R.id.textdevicenm);
                    GridView gridView = dialogView.findViewById(R.id.gridView1recharge);
                    Button btnrptcancel = dialogView.findViewById(R.id.btnrptcancel);
                    // Commands are filtered against the did argument of this fragment.
                    final List<ModelClassSMSMsgList> filterlst = new ArrayList<ModelClassSMSMsgList>();
                    String vnum = "";
                    // Keeps only commands whose did matches this fragment's did, ignoring case.
                    // vnum ends as the device name of the last match, so with no match the grid is
                    // empty and the name shows as "".
                    for (int i = 0; i < Apputils.smsmsglist.size(); i++) {
                        ModelClassSMSMsgList mmlist = Apputils.smsmsglist.get(i);
                        if (mmlist.getDid().equalsIgnoreCase(did)) {
                            filterlst.add(mmlist);
                            vnum = mmlist.getDevicename();
                        }
                    }
                    textdevicenm.setText("" + vnum);
                    // MenuArrayAdapter draws the filtered commands in the grid; the click position
                    // below indexes the same list.
                    MenuArrayAdapter adapter = new MenuArrayAdapter(context, filterlst);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The chosen command carries the device name, the SIM number to text
                            // and the message body to send.
                            ModelClassSMSMsgList md = filterlst.get(position);
                            String cmdnm = md.getCommandname();
                            String vnm = md.getDevicename();
                            String simno = md.getSimno();
                            String smscmdformat = md.getSmscommand();
                            // A SIM number of 9 or fewer characters is refused with a toast and
                            // the dialog stays open. A 10-character one closes the dialog and
                            // moves on to the confirmation in getInfoDialog.
                            if (simno.length() <= 9) {
                                Toast toast = Toast.makeText(context, "Admin Mobile No is not available for this device to IMMOBILIZE.", Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                dialog.dismiss();
                                getInfoDialog(vnm, cmdnm, simno, smscmdformat);
                            }

                        }
                    });
                    btnrptcancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    Toast toast = Toast.makeText(context, "IMMOBILIZE data not available.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Opens playback for this device. SharedPreferences.commit writes synchronously, so
        // "didpref" is stored before HomeActivity.fragmentplayback replaces the content frame.
        ttPlayback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(context);
                Editor edit = pref.edit();
                edit.putString("didpref", did);
                edit.commit();
                // Casts the static context to FragmentActivity to reach its fragment manager.
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentplayback);
                fragmentTransaction.commit();
            }
        });
        // Reset here as well as in onMapReady, so a rebuilt view starts with a distance of "0"
        // until the km reply arrives.
        ttlkm = "0";
        System.out.println(Apputils.smsmsglist.toString());
        // The command list is shared in Apputils, so it is fetched only while empty. A failed
        // fetch leaves it empty and the next onCreateView tries again.
        if (Apputils.smsmsglist.size() <= 0) {
            new AsyncTaskSMS().execute("");
        }

        return rootView;
    }

    /**
     * Sends one text with no sent or delivery intents. The success toast only means
     * sendTextMessage returned without throwing, and any exception gives the error toast.
     */
    private void sendSMS(String phoneNumber, String message) {
        System.out.println(phoneNumber+"="+message);
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            Toast.makeText(context, "SMS sent successfully.",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            System.out.println("error to send sms----------");
            e.printStackTrace();
            Toast.makeText(context,
                    "Error to send SMS.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirmation step for an SMS command. The dialog cannot be cancelled by back or an outside
     * tap, so only its two buttons close it, and only the send button calls sendSMS.
     */
    private void getInfoDialog(String vnum, String cmdname, final String smsno,
                               final String smsfmt) {

        // The question names the command and device, for example "Are you sure want to send SMS
        // of" followed by the command name, "for device" and the vehicle name.
        final String msg = "Are you sure want to send SMS of " + cmdname
                + " for device " + vnum + " ?";
        final Dialog dialog1 = new Dialog(context);
        dialog1.getWindow();
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.customdialog);
        dialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        TextView text1 = dialog1.findViewById(R.id.textViewmsg1);

        text1.setText(msg);

        // Lets a long question scroll inside the text view instead of being cut off.
        text1.setMovementMethod(new ScrollingMovementMethod());

        dialog1.setCancelable(false);
        Button btnsend = dialog1.findViewById(R.id.btnsmssend);

        // The dialog is dismissed before sending, so the result toast from sendSMS appears over
        // the screen and not behind the dialog.
        btnsend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                try {
                    sendSMS(smsno, smsfmt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        Button btnclose = dialog1.findViewById(R.id.btnsmscancel);
        btnclose.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog1.dismiss();

            }
        });
        dialog1.show();
    }

    /**
     * First draw after a full load. It clears the map, puts one marker per device that has usable
     * coordinates, records each as the first polyList entry, centres the camera and starts the
     * refresh timer. It does nothing at all, not even start the timer, when deviceList is empty.
     */
    private void reloadMap() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        if (deviceList.size() > 0) {
            googleMap1.clear();
            List<Marker> listMarker = new ArrayList<Marker>();
            for (int i = 0; i < deviceList.size(); i++) {
                ModelClassDeviceList md = deviceList.get(i);
                // latlang is "lat,lng" and is split at the last comma. For example, "12.9716,
                // 77.5946" gives lat "12.9716" and lng "77.5946" after trimming.
                String locforlatlng = md.getLatlang().trim();
                String lng = "";
                String lat = "";
                // Without a comma both parts stay empty, and the length test below skips the
                // device.
                if (locforlatlng.contains(",")) {
                    lat = locforlatlng.substring(0, locforlatlng.lastIndexOf(","));
                    lat = lat.trim();
                    lng = locforlatlng.substring(locforlatlng.lastIndexOf(",") + 1, locforlatlng.length());
                    lng = lng.trim();
                }

                // Each part must be longer than four characters. "12.9716" passes, while "1.5" or
                // "0" are skipped and get no marker or track point.
                if (lat.length() > 4 && lng.length() > 4) {
                    Double latitudeVal = Double.parseDouble(lat);
                    Double longitudeVal = Double.parseDouble(lng);
                    LatLng loclatlng = new LatLng(latitudeVal, longitudeVal);


                    // Falls back to "car" when the type cannot be read, for example when getType
                    // returns null.
                    String devicetype = "car";
                    try {
                        devicetype = md.getType().toLowerCase().trim();
                    } catch (Exception e) {
                    }

                    // track entries are stored as "lat*lng#date"
                    polyList.add(latitudeVal + "*" + longitudeVal + "#" + md.getDdate());
                    // Icon chosen from the device type and the stored status preference; see
                    // iconByAngle.
                    Bitmap bitmap = iconByAngle(context, devicetype);
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = mInflater.inflate(R.layout.custom_marker_layout, null);
                    ImageView menuicon = mView.findViewById(R.id.mark_car);
                    TextView nm = mView.findViewById(R.id.num_txt);
                    menuicon.setImageBitmap(bitmap);
                    nm.setText(md.getDname());

                    // The title holds the loop index i as text, so onMarkerClick can parse it back
                    // into a deviceList index. The marker is flat and anchored at (0.8, 0.5), so
                    // it lies on the map surface and rotates about that point.
                    Marker m = googleMap1.addMarker(new MarkerOptions()
                            .position(loclatlng).title("" + i).flat(true).anchor(0.8f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    googleMap1.setOnMarkerClickListener(this);
                    listMarker.add(m);
                }

            }
            // Centres the camera on the first marker at zoom 17.
            if (listMarker.size() > 0) {
                setAllMarkerInOneView(listMarker);
            }
            // Cancels any timer from an earlier load so that only one polling timer runs. Without
            // this, every reload would add another 20-second refresh cycle.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            myTimerTask = new MyTimerTask();

            // First refresh after 10 seconds, then one every 20 seconds, each through MyTimerTask.
            timer.schedule(myTimerTask, 10000, 20000);
        }
    }

    /**
     * Renders a view into a bitmap. It measures and lays the view out at full screen size, then
     * draws it onto an ARGB_8888 canvas of its measured size. Display metrics come through the
     * static context field, which must be an Activity, not through the context parameter.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) FragmentTrackingSingleAlert1.context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Refresh draw called by getRefreshDetailTask. For each located device it compares the new fix
     * time with the last polyList entry. A newer fix moves the marker and appends the new point;
     * otherwise the marker stays at the last point and that entry is repeated. It then redraws the
     * track as red segments, animates the last step if the device moved more than 5 m, and updates
     * the panel when it is open.
     */
    private void reloadMap1() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        if (deviceList.size() > 0) {
            // The map is cleared, so every marker and track segment is redrawn from polyList on
            // each refresh.
            googleMap1.clear();
            List<Marker> listMarker = new ArrayList<Marker>();
            for (int i = 0; i < deviceList.size(); i++) {
                ModelClassDeviceList md = deviceList.get(i);
                String locforlatlng = md.getLatlang().trim();
                String lng = "";
                String lat = "";
                if (locforlatlng.contains(",")) {
                    lat = locforlatlng.substring(0, locforlatlng.lastIndexOf(","));
                    lat = lat.trim();
                    lng = locforlatlng.substring(locforlatlng.lastIndexOf(",") + 1, locforlatlng.length());
                    lng = lng.trim();
                }
                if (lat.length() > 4 && lng.length() > 4) {
                    Double latitudeVal = Double.parseDouble(lat);
                    Double longitudeVal = Double.parseDouble(lng);

                    LatLng loclatlng = new LatLng(latitudeVal, longitudeVal);
                    String devicetype = "car";
                    try {
                        devicetype = md.getType().toLowerCase().trim();
                    } catch (Exception e) {
                    }

                    Bitmap bitmap = iconByAngle(context, devicetype);

                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = mInflater.inflate(R.layout.custom_marker_layout, null);
                    ImageView menuicon = mView.findViewById(R.id.mark_car);
                    TextView nm = mView.findViewById(R.id.num_txt);

                    menuicon.setImageBitmap(bitmap);
                    nm.setText(md.getDname());

                    // Compares against the latest track entry. For "12.97*77.59#" followed by a
                    // date, text before the last "*" gives prelat "12.97", text up to the last "#"
                    // gives prelng "77.59", and the rest is the date.
                    if (polyList.size() > 0) {
                        String previousLatLangDate = polyList.get(polyList.size() - 1);


                        String curDate = md.getDdate().trim();

                        String prelat = previousLatLangDate.substring(0, previousLatLangDate.lastIndexOf("*"));
                        prelat = prelat.trim();
                        String prelng = previousLatLangDate.substring(previousLatLangDate.lastIndexOf("*") + 1, previousLatLangDate.lastIndexOf("#"));
                        prelng = prelng.trim();
                        String preDate = previousLatLangDate.substring(previousLatLangDate.lastIndexOf("#") + 1, previousLatLangDate.length());
                        preDate = preDate.trim();

                        Double presLatitudeVal = Double.parseDouble(prelat);
                        Double presLongitudeVal = Double.parseDouble(prelng);
                        LatLng frlatlng = new LatLng(presLatitudeVal, presLongitudeVal);

                        // Both dates must match "yyyy-MM-dd HH:mm:ss". Removing ".0" strips a
                        // trailing fraction of a second, as in "...:05.0", so parse does not fail
                        // on it.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            preDate = preDate.replace(".0", "");
                            Date strDate = df.parse(preDate);
                            curDate = curDate.replace(".0", "");
                            Date endDate = df.parse(curDate);
                            // only move forward when the new fix is newer than the last one
                            if (strDate.before(endDate)) {
                                Marker m = googleMap1.addMarker(new MarkerOptions()
                                        .position(loclatlng).title("" + i).flat(true).anchor(0.8f, 0.5f)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                googleMap1.setOnMarkerClickListener(this);
                                listMarker.add(m);

                                polyList.add(latitudeVal + "*" + longitudeVal + "#" + md.getDdate());
                            } else {
                                Marker m = googleMap1.addMarker(new MarkerOptions()
                                        .position(frlatlng).title("" + i).flat(true).anchor(0.8f, 0.5f)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                                googleMap1.setOnMarkerClickListener(this);
                                listMarker.add(m);
                                polyList.add(previousLatLangDate);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        Marker m = googleMap1.addMarker(new MarkerOptions()
                                .position(loclatlng).title("" + i).flat(true).anchor(0.8f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                        googleMap1.setOnMarkerClickListener(this);
                        listMarker.add(m);
                        polyList.add(latitudeVal + "*" + longitudeVal + "#" + md.getDdate());
                    }
                }
            }
            // Draws the segments between consecutive entries except the newest one, which the
            // animation draws. With four entries, k = 1 and 2 draw segments 0–1 and 1–2, and
            // segment 2–3 is left to animateMarker.
            for (int k = 0; k < polyList.size(); k++) {
                if (k > 0 && k < polyList.size() - 1) {
                    String curLatLangDate = polyList.get(k);
                    String preLatLangDate = polyList.get(k - 1);
                    String prelat = preLatLangDate.substring(0, preLatLangDate.lastIndexOf("*"));
                    prelat = prelat.trim();
                    String prelng = preLatLangDate.substring(preLatLangDate.lastIndexOf("*") + 1, preLatLangDate.lastIndexOf("#"));
                    prelng = prelng.trim();
                    Double presLatitudeVal = Double.parseDouble(prelat);
                    Double presLongitudeVal = Double.parseDouble(prelng);

                    LatLng frlatlng = new LatLng(presLatitudeVal, presLongitudeVal);

                    String curlat = curLatLangDate.substring(0, curLatLangDate.lastIndexOf("*"));
                    curlat = curlat.trim();
                    String curlng = curLatLangDate.substring(curLatLangDate.lastIndexOf("*") + 1, curLatLangDate.lastIndexOf("#"));
                    curlng = curlng.trim();
                    Double curLatitudeVal = Double.parseDouble(curlat);
                    Double curLongitudeVal = Double.parseDouble(curlng);

                    LatLng tolatlng = new LatLng(curLatitudeVal, curLongitudeVal);
                    googleMap1.addPolyline(new PolylineOptions()
                            .add(frlatlng,
                                    tolatlng)
                            .width(5)
                            .color(Color.RED)
                            .geodesic(true));
                }
            }
            // setAllMarkerInOneView22 keeps the current zoom. After the camera moves, the last two
            // track entries decide whether the marker is animated.
            if (listMarker.size() > 0) {
                setAllMarkerInOneView22(listMarker);
                if (polyList.size() > 1) {
                    String curLatLangDate = polyList.get(polyList.size() - 1);
                    String preLatLangDate = polyList.get(polyList.size() - 2);
                    String prelat = preLatLangDate.substring(0, preLatLangDate.lastIndexOf("*"));
                    prelat = prelat.trim();
                    String prelng = preLatLangDate.substring(preLatLangDate.lastIndexOf("*") + 1, preLatLangDate.lastIndexOf("#"));
                    prelng = prelng.trim();
                    Double presLatitudeVal = Double.parseDouble(prelat);
                    Double presLongitudeVal = Double.parseDouble(prelng);

                    LatLng frlatlng = new LatLng(presLatitudeVal, presLongitudeVal);

                    String curlat = curLatLangDate.substring(0, curLatLangDate.lastIndexOf("*"));
                    curlat = curlat.trim();
                    String curlng = curLatLangDate.substring(curLatLangDate.lastIndexOf("*") + 1, curLatLangDate.lastIndexOf("#"));
                    curlng = curlng.trim();
                    Double curLatitudeVal = Double.parseDouble(curlat);
                    Double curLongitudeVal = Double.parseDouble(curlng);

                    LatLng tolatlng = new LatLng(curLatitudeVal, curLongitudeVal);

                    // Location.distanceTo gives the distance in metres between the last two
                    // entries. The provider names are only labels and play no part in the result.
                    Location frloc = new Location("locationA");
                    frloc.setLatitude(curLatitudeVal);
                    frloc.setLongitude(curLongitudeVal);
                    Location toloc = new Location("locationA");
                    toloc.setLatitude(presLatitudeVal);
                    toloc.setLongitude(presLongitudeVal);
                    double distance = frloc.distanceTo(toloc);

                    System.out.println("distance=====" + distance);
                    // Only a step longer than 5 m is animated, so a repeated entry (0 m) or GPS
                    // jitter leaves the marker where it is. The animation lasts 20 seconds, the
                    // same as the refresh period.
                    if (distance > 5) {
                        animateMarker(listMarker.get(0), frlatlng, tolatlng, false);
                    }

                }
            }
            // Refreshes the panel only while it is open. Each device overwrites the same views, so
            // with several devices the last one is shown.
            if (deviceList.size() > 0) {
                if (relativeTolltip.getVisibility() == View.VISIBLE) {

                    for (int i = 0; i < deviceList.size(); i++) {
                        try {
                            ModelClassDeviceList mdc = deviceList.get(i);
                            // Power, ignition and AC are read as lower-cased text. Text containing
                            // "true" shows green, text containing "false" shows red, and anything
                            // else shows gray.
                            String power = mdc.getPower().toLowerCase();
                            String ignstn = mdc.getIgnition().toLowerCase();
                            String acc = mdc.getAc().toLowerCase();
                            boolean gps = mdc.isGps();
                            if (gps) {
                                ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.gps_green, 0, 0);
                            } else {
                                if (!gps) {
                                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(
                                            0, R.mipmap.gps_red, 0, 0);
                                } else {
                                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(
                                            0, R.mipmap.gps_gray, 0, 0);
                                }
                            }
                            if (acc.contains("true")) {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.ac_green, 0, 0);
                            } else if (acc.contains("false")) {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.ac_red, 0, 0);
                            } else {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.ac_gray, 0, 0);
                            }
                            if (power.contains("true")) {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.pwr_green, 0, 0);
                            } else if (power.contains("false")) {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.pwr_red, 0, 0);

                            } else {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.pwr_gray, 0, 0);
                            }
                            if (ignstn.contains("true")) {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.ing_green, 0, 0);
                            } else if (ignstn.contains("false")) {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.ing_red, 0, 0);
                            } else {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.mipmap.ing_gray, 0, 0);
                            }
                            ttSpeed.setText("" + mdc.getSpeed());
                            // Battery level text maps to a percentage: "0.0" shows 0%, "3.0" shows
                            // 40% and "6.0" shows 98%. Any other text, such as "7.0" or "", shows
                            // 50%.
                            String strInput = mdc.getBattery().trim();
                            if (strInput.equalsIgnoreCase("0.0")) {
                                ttBaterrys.setText("0%");
                            } else if (strInput.equalsIgnoreCase("1.0")) {
                                ttBaterrys.setText("15%");
                            } else if (strInput.equalsIgnoreCase("2.0")) {
                                ttBaterrys.setText("30%");
                            } else if (strInput.equalsIgnoreCase("3.0")) {
                                ttBaterrys.setText("40%");
                            } else if (strInput.equalsIgnoreCase("4.0")) {
                                ttBaterrys.setText("55%");
                            } else if (strInput.equalsIgnoreCase("5.0")) {
                                ttBaterrys.setText("70%");
                            } else if (strInput.equalsIgnoreCase("6.0")) {
                                ttBaterrys.setText("98%");
                            } else {
                                ttBaterrys.setText("50%");
                            }
                            // holdtime is a millisecond count that getTime turns into hours and
                            // minutes. Stoppage time shows "0.0" until getStopTimeTask replies.
                            String holtimes = mdc.getHoldtime().trim();
                            String returnVal = getTime(holtimes);
                            txtHoldtimes.setText("" + returnVal);
                            txtStoptimes.setText("0.0");
                            // The stoppage query uses today's date from the device clock in
                            // yyyy-MM-dd form.
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            String sdt = df.format(c.getTime());
                            getStopTimeTask senddata = new getStopTimeTask();
                            senddata.execute(mdc.getDid().trim(), sdt);
                            tt_v_number.setText("" + mdc.getDname());
                            tt_time.setText("" + mdc.getDdate());
                            ttDuration.setText("" + mdc.getType());
                            ttDistance.setText("" + ttlkm);
                            ttLocation.setText("" + mdc.getLocation());
                            // The map type spinner is hidden while the panel is open; onMapClick
                            // shows it again.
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

        }


    }

    /**
     * Initial compass bearing from the first point to the second, in degrees 0 to 360 clockwise
     * from north. From (0, 0) to (0, 1) the x term is 0 and y is positive, so atan2 gives 90
     * (east). A raw −90 becomes (−90 + 360) % 360 = 270.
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
        // atan2 returns −180 to 180 degrees; adding 360 and taking the remainder moves the result
        // into 0 to 360.
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Moves a marker in a straight line from startPosition to endPosition over 20 seconds. A
     * Handler on the calling thread (the main thread from onPostExecute) reruns the frame about
     * every 16 ms. Each frame sets the position and rotation and draws a red line from the start
     * to the current point.
     */
    private void animateMarker(final Marker marker, final LatLng startPosition, final LatLng endPosition, final boolean hideMarker) {
        final long DURATION_MS = 20000;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Linear progress: t = elapsed / 20000, so at 5000 ms t is 0.25 and the marker is
                // a quarter of the way along. The last frame can have t slightly above 1.
                float t = interpolator.getInterpolation((float) elapsed / DURATION_MS);
                double lng = t * endPosition.longitude + (1 - t) * startPosition.longitude;
                double lat = t * endPosition.latitude + (1 - t) * startPosition.latitude;
                // Bearing is measured from the fixed start to the current point, so the marker
                // keeps facing along the start-to-end line.
                double bearing = bearingBetweenLocations(startPosition, new LatLng(lat, lng));
                final float brng = (float) bearing;
                System.out.println("brng=" + brng);
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(brng);
                // These lines are not removed, so each frame adds one more red line over the
                // earlier ones until the next refresh clears the map.
                googleMap1.addPolyline(new PolylineOptions()
                        .add(startPosition,
                                new LatLng(lat, lng))
                        .width(5)
                        .color(Color.RED)
                        .geodesic(true));


                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // The caller in reloadMap1 passes false, so the marker stays visible at the
                    // end.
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
     * Picks a marker bitmap by device type and by the "statuspref" preference, whose states are
     * "run", "stop" and "idle", with "nodata" or anything else as the fallback. The status is read
     * through the static context field, and resources through the parameter.
     */
    private static Bitmap iconByAngle(Context context, String type) {

        Bitmap b = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FragmentTrackingSingleAlert1.context);
        String status = pref.getString("statuspref", "nodata");
        if (status.equalsIgnoreCase("run")) {
            // A null, empty or literal "null" type always gets the car no-data icon, whatever the
            // status.
            if (type == null || type.equalsIgnoreCase("") || type.length() <= 0 || type.equalsIgnoreCase("null")) {
                b = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.car_rotate_nodata);
            } else {

                // Types are matched with contains in this order, so the first hit wins. "cargo
                // van" contains "car" and gets the car icon, "minibus" gets the bus icon, and
                // "android" also uses the car icon. An unmatched type falls back to the car
                // no-data icon.
                if (type.contains("car")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_run);
                } else if (type.contains("truck")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.truck_rotate_run);
                } else if (type.contains("bike")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bike_rotate_run);
                } else if (type.contains("tripper")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.trip_rotate_run);
                } else if (type.contains("tempo")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tempo_rotate_run);
                } else if (type.contains("personal")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.personal_play_run);
                } else if (type.contains("van")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.van_rotate_run);
                } else if (type.contains("tractor")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tractor_rotate_run);
                } else if (type.contains("bus")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bus_rotate_run);
                } else if (type.contains("android")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_run);
                } else if (type.contains("jcb")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jcb_rotate_run);
                } else if (type.contains("jeep")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jeep_rotate_run);
                } else {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_nodata);
                }
            }

        } else if (status.equalsIgnoreCase("stop")) {
            if (type == null || type.equalsIgnoreCase("") || type.length() <= 0 || type.equalsIgnoreCase("null")) {
                b = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.car_rotate_nodata);
            } else {

                if (type.contains("car")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_stop);
                } else if (type.contains("truck")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.truck_rotate_stop);
                } else if (type.contains("bike")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bike_rotate_stop);
                } else if (type.contains("tripper")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.trip_rotate_stop);
                } else if (type.contains("tempo")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tempo_rotate_stop);
                } else if (type.contains("personal")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.personal_play_stop);
                } else if (type.contains("van")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.van_rotate_stop);
                } else if (type.contains("tractor")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tractor_rotate_stop);
                } else if (type.contains("bus")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bus_rotate_stop);
                } else if (type.contains("android")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_stop);
                } else if (type.contains("jcb")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jcb_rotate_stop);
                } else if (type.contains("jeep")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jeep_rotate_stop);
                } else {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_nodata);
                }
            }


        } else if (status.equalsIgnoreCase("idle")) {
            if (type == null || type.equalsIgnoreCase("") || type.length() <= 0 || type.equalsIgnoreCase("null")) {
                b = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.car_rotate_nodata);
            } else {

                if (type.contains("car")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_idle);
                } else if (type.contains("truck")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.truck_rotate_idle);
                } else if (type.contains("bike")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bike_rotate_idle);
                } else if (type.contains("tripper")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.trip_rotate_idle);
                } else if (type.contains("tempo")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tempo_rotate_idle);
                } else if (type.contains("personal")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.personal_play_idle);
                } else if (type.contains("van")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.van_rotate_idle);
                } else if (type.contains("tractor")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tractor_rotate_idle);
                } else if (type.contains("bus")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bus_rotate_idle);
                } else if (type.contains("android")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_idle);
                } else if (type.contains("jcb")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jcb_rotate_idle);
                } else if (type.contains("jeep")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jeep_rotate_idle);
                } else {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_nodata);
                }
            }


        } else {
            if (type == null || type.equalsIgnoreCase("") || type.length() <= 0 || type.equalsIgnoreCase("null")) {
                b = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.car_rotate_nodata);
            } else {

                if (type.contains("car")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_nodata);
                } else if (type.contains("truck")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.truck_rotate_nodata);
                } else if (type.contains("bike")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bike_rotate_nodata);
                } else if (type.contains("tripper")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.trip_rotate_nodata);
                } else if (type.contains("tempo")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tempo_rotate_nodata);
                } else if (type.contains("personal")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.personal_play_nodata);
                } else if (type.contains("van")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.van_rotate_nodata);
                } else if (type.contains("tractor")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tractor_rotate_nodata);
                } else if (type.contains("bus")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.bus_rotate_nodata);
                } else if (type.contains("android")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_nodata);
                } else if (type.contains("jcb")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jcb_rotate_nodata);
                } else if (type.contains("jeep")) {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.jeep_rotate_nodata);
                } else {
                    b = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.car_rotate_nodata);
                }
            }


        }

        return b;
    }


    /**
     * Centres the camera on the only marker while keeping the current zoom, over 2000 ms. The
     * bounds builder collects every position, but with any count other than one the camera is left
     * where it is.
     */
    private void setAllMarkerInOneView22(List<Marker> markerPoints) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < markerPoints.size(); i++) {
            builder.include(markerPoints.get(i).getPosition());

        }

        float zoom = (float) googleMap1.getCameraPosition().zoom;

        if (markerPoints.size() == 1) {
            LatLng co = markerPoints.get(0).getPosition();
            googleMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(co, zoom), 2000, null);
        }

    }

    /**
     * Centres on the first marker at zoom 17 over 2000 ms. Any exception from the map is caught
     * and only printed.
     */
    private void setAllMarkerInOneView(List<Marker> markerPoints) {

        try {
            if (markerPoints.size() > 0) {
                LatLng co = markerPoints.get(0).getPosition();
                googleMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(co, 17), 2000, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Every resume asks for the map again, which leads to onMapReady and a full reload from the
     * server.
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

    private void initilizeMap() {
        // googleMap1 is set to null before getMapAsync, so handlers that check for null do nothing
        // until onMapReady stores the map. If the R.id.map1 child fragment is missing, the
        // exception is printed and the map never loads.
        try {
            // try to loading the map
            googleMap1 = null;
            SupportMapFragment fragm = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
            fragm.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores the map and starts a fresh session: polyList and ttlkm are reset before
     * getDashboardDetailTask loads the device. setMyLocationEnabled needs location permission to
     * be granted, or the map throws a SecurityException.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap1 = googleMap;
        googleMap1.setIndoorEnabled(true);
        googleMap1.setMyLocationEnabled(true);
        googleMap1.getUiSettings().setZoomControlsEnabled(true);
        System.out.println("map initialize=====");
        polyList.clear();
        ttlkm = "0";
        googleMap1.setOnMapClickListener(this);

        new getDashboardDetailTask().execute();

    }

    /**
     * A tap on the map closes an open status panel and brings the map type spinner back.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        System.out.println("onmap click runnnnnnnnnnnnn");
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            spinnerMap.setVisibility(View.VISIBLE);
            relativeTolltip.setVisibility(View.GONE);
            relativeTolltip.startAnimation(animCloseTooltip);
        }
    }

    /**
     * The marker title is the deviceList index set in reloadMap or reloadMap1. The panel is filled
     * the same way as the refresh in reloadMap1. A non-numeric title or an index past the end of
     * the list is caught and nothing changes.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        System.out.println("oninfo window clickkkkkkkkkkkkkk");
        String title = marker.getTitle().trim();
        if (deviceList.size() > 0) {
            try {
                int index = Integer.parseInt(title);
                ModelClassDeviceList mdc = deviceList.get(index);
                String power = mdc.getPower().toLowerCase();
                String ignstn = mdc.getIgnition().toLowerCase();
                String acc = mdc.getAc().toLowerCase();
                boolean gps = mdc.isGps();
                if (gps) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.gps_green, 0, 0);
                } else {
                    if (!gps) {
                        ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.gps_red, 0, 0);
                    } else {
                        ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.mipmap.gps_gray, 0, 0);
                    }
                }
                if (acc.contains("true")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.ac_green, 0, 0);
                } else if (acc.contains("false")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.ac_red, 0, 0);
                } else {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.ac_gray, 0, 0);
                }
                if (power.contains("true")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.pwr_green, 0, 0);
                } else if (power.contains("false")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.pwr_red, 0, 0);

                } else {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.pwr_gray, 0, 0);
                }
                if (ignstn.contains("true")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.ing_green, 0, 0);
                } else if (ignstn.contains("false")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.ing_red, 0, 0);
                } else {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.ing_gray, 0, 0);
                }
                ttSpeed.setText("" + mdc.getSpeed());
                String strInput = mdc.getBattery().trim();
                if (strInput.equalsIgnoreCase("0.0")) {
                    ttBaterrys.setText("0%");
                } else if (strInput.equalsIgnoreCase("1.0")) {
                    ttBaterrys.setText("15%");
                } else if (strInput.equalsIgnoreCase("2.0")) {
                    ttBaterrys.setText("30%");
                } else if (strInput.equalsIgnoreCase("3.0")) {
                    ttBaterrys.setText("40%");
                } else if (strInput.equalsIgnoreCase("4.0")) {
                    ttBaterrys.setText("55%");
                } else if (strInput.equalsIgnoreCase("5.0")) {
                    ttBaterrys.setText("70%");
                } else if (strInput.equalsIgnoreCase("6.0")) {
                    ttBaterrys.setText("98%");
                } else {
                    ttBaterrys.setText("50%");
                }
                // holdtime is a millisecond count; getTime turns it into hours and minutes.
                String holtimes = mdc.getHoldtime().trim();
                String returnVal = getTime(holtimes);
                txtHoldtimes.setText("" + returnVal);
                txtStoptimes.setText("0.0");
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat(
                        "yyyy-MM-dd");
                String sdt = df.format(c.getTime());
                getStopTimeTask senddata = new getStopTimeTask();
                senddata.execute(mdc.getDid().trim(), sdt);
                tt_v_number.setText("" + mdc.getDname());
                tt_time.setText("" + mdc.getDdate());
                ttDuration.setText("" + mdc.getType());
                ttDistance.setText("" + ttlkm);

                ttLocation.setText("" + mdc.getLocation());
                spinnerMap.setVisibility(View.GONE);
                if (relativeTolltip.getVisibility() == View.GONE) {
                    relativeTolltip.setVisibility(View.VISIBLE);
                    relativeTolltip.startAnimation(animOpenTolltip);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returning false lets the map do its default marker tap as well: it centres on the marker
        // and shows its info window.
        return false;
    }

    public String getTime(String holtimes) {
        String holtimesrturn = "0.0";
        try {
            // The input is a duration in milliseconds. For example, 5,400,000 ms gives 0 days, 1
            // hour and 30 minutes, so the method returns "1:30". Only hours and minutes go into
            // the result. Whole days count as 24 hours, so 90,000,000 ms (1 day 1 hour) shows
            // "25:0". Minutes are not zero-padded. Input that is not a number returns "0.0".
            long diff = Long.parseLong(holtimes);
            long days = diff / (24 * 60 * 60 * 1000);
            long hours = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            long minutes = diff % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000);
            long second = diff % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000;
            holtimesrturn = (days * 24 + hours) + ":" + minutes;
        } catch (Exception e) {
        }
        return holtimesrturn;
    }

    /**
     * Final cleanup: the track and distance are reset and the timer stops so no refresh runs
     * afterwards. Exceptions are swallowed, for example when the view was never inflated and
     * relativeTolltip is null.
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
     * Looks for R.id.map1 in the activity's fragment manager and removes it if found; any failure
     * is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            Fragment fragment = (getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.map1));
            if (fragment != null)
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(fragment).commit();
        } catch (Exception e) {
        }
    }


    /**
     * Full load of the device: a GET to Apputils.single_did_list with the device id in place of
     * "<dd>". On a network error the result stays "", parsing fails in onPostExecute and nothing
     * is drawn.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            String URL = null;
            try {
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // replaceAll replaces every "<dd>" in the template. URL-encoding stops characters
                // in did from breaking the query string.
                URL = Apputils.single_did_list.replaceAll(
                        "<dd>",
                        URLEncoder.encode(did));

                System.out.println(URL);
                result = CustomHttpClient.executeHttpGet(URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show the loading animation while the data is fetched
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
                // Stops the loading spinner started in onPreExecute, whether or not the reply
                // parses.
                imgTooltipAnimation.clearAnimation();
                imgTooltipAnimation.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("on post map not nulllllllllllll");
            // Cleared before parsing. If an entry lacks any of the keys read below, getString
            // throws JSONException. The entries parsed so far stay in deviceList, but reloadMap
            // and the km task are not called and no timer starts.
            deviceList.clear();
            try {
                String lastDate = "";
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    ModelClassDeviceList md = new ModelClassDeviceList();
                    md.setLocation(json_data.getString("location"));
                    md.setSpeed(json_data.getString("speed"));
                    md.setDdate(json_data.getString("ddate"));
                    md.setDname(json_data.getString("dname"));
                    md.setAc(json_data.getString("ac"));
                    md.setIgnition(json_data.getString("ignition"));
                    md.setPower(json_data.getString("power"));
                    md.setDid(json_data.getString("did"));
                    md.setLatlang(json_data.getString("latlang"));
                    md.setType(json_data.getString("type"));
                    md.setLastmove(json_data.getString("lastmove"));
                    md.setBattery(json_data.getString("Battery"));
                    md.setHoldtime(json_data.getString("holdtime"));
                    md.setGps(json_data.getBoolean("gps"));
                    // The date of the last entry is passed on, and the km task uses its yyyy-MM-dd
                    // part as the day to total.
                    lastDate = json_data.getString("ddate");
                    deviceList.add(md);

                }
                System.out.println("device list=-=" + deviceList.size());
                // The km query runs alongside reloadMap. ttlkm changes only when its reply
                // arrives, and the panel shows the new value on its next fill.
                getKMDetailTask senddata = new getKMDetailTask();
                senddata.execute(lastDate);
                reloadMap();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Fetches the total distance for one day. The first ten characters of the given date, the
     * yyyy-MM-dd part, fill both "<sdt>" and "<edt>". A date shorter than ten characters, such as
     * "" from an empty reply, throws inside the try, leaves the result "" and ttlkm stays "0".
     */
    public class getKMDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            String URL = null;
            try {
                String firstDate = params[0];
                firstDate = firstDate.trim().substring(0, 10);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                URL = Apputils.totalkm_list.replaceAll(
                        "<dd>",
                        URLEncoder.encode(did)).replaceAll("<sdt>", URLEncoder.encode(firstDate)).replaceAll("<edt>", URLEncoder.encode(firstDate));

                System.out.println(URL);
                result = CustomHttpClient.executeHttpGet(URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("on post map not nulllllllllllll");
            // Reset before parsing, so a failed reply shows "0". With several objects the last
            // "todaytotalkm" wins.
            ttlkm = "0";
            try {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    ttlkm = json_data.getString("todaytotalkm");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Runs on the Timer's own thread every period and only starts a new refresh task, which does
     * the network work and map drawing.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            new getRefreshDetailTask().execute();

        }

    }

    /**
     * Same request as getDashboardDetailTask, but the reply goes to reloadMap1, which extends the
     * track rather than starting it. There is no loading spinner and no resumed check, and the
     * task runs only while the timer is active.
     */
    public class getRefreshDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            String URL = null;
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                URL = Apputils.single_did_list.replaceAll(
                        "<dd>",
                        URLEncoder.encode(did));

                System.out.println(URL);
                result = CustomHttpClient.executeHttpGet(URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("on post map not nulllllllllllll");
            // Parsing matches the first load. A missing key drops the rest of the reply, and
            // reloadMap1 and the km task are skipped for this round.
            deviceList.clear();
            try {
                String lastDate = "";
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    ModelClassDeviceList md = new ModelClassDeviceList();
                    md.setLocation(json_data.getString("location"));
                    md.setSpeed(json_data.getString("speed"));
                    md.setDdate(json_data.getString("ddate"));
                    md.setDname(json_data.getString("dname"));
                    md.setAc(json_data.getString("ac"));
                    md.setIgnition(json_data.getString("ignition"));
                    md.setPower(json_data.getString("power"));
                    md.setDid(json_data.getString("did"));
                    md.setLatlang(json_data.getString("latlang"));
                    md.setType(json_data.getString("type"));
                    md.setLastmove(json_data.getString("lastmove"));
                    md.setBattery(json_data.getString("Battery"));
                    md.setHoldtime(json_data.getString("holdtime"));
                    md.setGps(json_data.getBoolean("gps"));
                    lastDate = json_data.getString("ddate");
                    deviceList.add(md);

                }
                System.out.println("device list=-=" + deviceList.size());
                getKMDetailTask senddata = new getKMDetailTask();
                senddata.execute(lastDate);
                reloadMap1();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Fetches total stoppage time for one device and day. params[0] is the device id and params[1]
     * a date whose first ten characters fill both date placeholders.
     */
    public class getStopTimeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            String URL = null;
            try {
                String firstDate = params[1];
                firstDate = firstDate.trim().substring(0, 10);
                URL = Apputils.stopage_time_did.replaceAll(
                        "<dd>",
                        URLEncoder.encode(params[0].trim())).replaceAll("<sdt>", URLEncoder.encode(firstDate)).replaceAll(
                        "<edt>", URLEncoder.encode(firstDate));

                System.out.println(URL);
                result = CustomHttpClient.executeHttpGet(URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("on post map not nulllllllllllll");

            try {
                // Each "TotalStoppageTime" goes through getTime, so the last object in the reply
                // sets the text. A failed request leaves "" and a JSONException, and the "0.0" set
                // before the call stays.
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    String holtimes = json_data.getString("TotalStoppageTime");
                    if (txtStoptimes != null) {
                        try {
                            String returnVal = getTime(holtimes.trim());
                            txtStoptimes.setText("" + returnVal);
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
     * Loads the SMS command list for the manager id stored under "managerid" (default "") into the
     * shared Apputils.smsmsglist. onCreateView starts it only while that list is empty.
     */
    private class AsyncTaskSMS extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result1 = "";
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                String mid = pref.getString("managerid", "");
                String URL1 = Apputils.smsmsg_list.replaceAll("<mid>", URLEncoder.encode(mid));

                System.out.println(URL1);

                result1 = CustomHttpClient.executeHttpGet(URL1);
                System.out.println(result1);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result1;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Cleared first so a new reply replaces the old list. The catch clears it again,
                // so a reply that fails partway never leaves a partial list, and the immobilize
                // button then shows its "not available" toast.
                Apputils.smsmsglist.clear();
                JSONArray jArrayLast = new JSONArray(result);
                System.out.println("JArray===>" + jArrayLast);

                for (int i = 0; i < jArrayLast.length(); i++) {

                    JSONObject json_data = jArrayLast.getJSONObject(i);

                    ModelClassSMSMsgList md = new ModelClassSMSMsgList();

                    // Each field is trimmed. simno length is what the immobilize dialog checks,
                    // and did is what it filters on.
                    String cmdname = json_data.getString("commandname").trim();
                    String devicename = json_data.getString("devicename").trim();
                    String smscommand = json_data.getString("smscommand").trim();
                    String simno = json_data.getString("simno").trim();
                    // This local did hides the fragment's did field; it is the device id of this
                    // command entry.
                    String did = json_data.getString("did").trim();

                    md.setCommandname(cmdname);
                    md.setDevicename(devicename);
                    md.setSmscommand(smscommand);
                    md.setSimno(simno);
                    md.setDid(did);

                    Apputils.smsmsglist.add(md);

                }
                System.out.println(Apputils.selectedReports.toString());

            } catch (Exception e) {
                Apputils.smsmsglist.clear();
            }
        }
    }
}
