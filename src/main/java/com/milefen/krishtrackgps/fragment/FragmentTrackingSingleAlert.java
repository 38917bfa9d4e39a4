/*
 * Shows one tracked device on a Google map, starting from the position, name and address passed in
 * the fragment arguments. A refresh task reloads the device's details from a server, redraws its
 * marker and a red track, and fills a tooltip panel with its status. Track points are kept across
 * refreshes in polyList as "lat*lng#date" strings: reloadMap1 appends one point per device, draws
 * the segments between stored points and animates the marker along the newest one. googleMap1 is
 * null until the asynchronous onMapReady callback, which is why the map-type spinner checks it.
 * Shared preferences supply the device id ("didpref"), the manager id and the marker status. The
 * shared Apputils lists hold the SMS commands that the immobilise dialog filters and sends as text
 * messages.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowCloseListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map's ready, click and marker-click callbacks itself. onMapReady registers it for
 * map clicks, but only reloadMap1 registers it for marker clicks, so taps on markers reach
 * onMarkerClick only after the first refresh has drawn markers.
 */
public class FragmentTrackingSingleAlert extends BaseFragment implements
		OnMapClickListener,  OnMarkerClickListener, OnMapReadyCallback {

	private View rootView;
	private ImageView imgTooltipAnimation;
	/**
	 * Cancelled and set to null in onDestroy, which stops any MyTimerTask still scheduled on it.
	 */
	Timer timer;
	MyTimerTask myTimerTask;
	/**
	 * Spinner labels. Positions 0 to 3 must stay in the order the item-selected listener maps to
	 * the normal, satellite, hybrid and terrain map types.
	 */
	private List<String> listMapType = new ArrayList<String>();
	private RelativeLayout relativeTolltip;
	/**
	 * Static, so every instance shares it, and the static iconByAngle reads it. It is reassigned
	 * from HomeActivity.contMain on each onCreateView. The dialogs, toasts, preferences and
	 * fragment transactions here all use it, and the transactions cast it to FragmentActivity.
	 */
	private static Context context;
	private FrameLayout flMapContainer;
	/**
	 * Null until onMapReady delivers the map, and reset to null by initilizeMap on every resume.
	 */
	private GoogleMap googleMap1;
	/**
	 * Devices from the latest refresh response. The marker titles set in reloadMap1 are indexes
	 * into this list, which onMarkerClick relies on, so the order must hold between a redraw and a
	 * tap.
	 */
	private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
	private TextView ttSpeed, ttBaterrys, txtStoptimes, txtHoldtimes,
			tt_v_number, tt_time, ttDuration, ttDistance, ttLocation,
			ttPWRimg, ttGPSimg, ttACimg, ttIGNimg;
	private Animation anim, animOpenTolltip, animCloseTooltip;
	private Spinner spinnerMap;
	private ImageView ttImmobi, ttPlayback;
	/**
	 * Filled from the fragment arguments. lat and lang are the two halves of latlong split on its
	 * comma, and onMapReady parses them as doubles.
	 */
	private String did,latlong,lang,lat,dname,address;
	/**
	 * Today's distance text from getKMDetailTask. It is reset to "0" on create, on map ready and
	 * on destroy, and is shown in the tooltip's distance field.
	 */
	private String ttlkm = "0";

	/**
	 * Builds the view, reads the arguments, and wires the map-type spinner and the immobilise and
	 * playback buttons. It also starts loading the SMS command list when the shared copy is empty.
	 * The map itself is requested later, in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused rootView may still be attached to its previous container, so it is detached
		// first; adding a view that already has a parent would be rejected.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
				System.out.println("parent not nulllllllllllllllll");
			}
			System.out.println("rootview not null--------------");
		}
		try {
			rootView = inflater.inflate(R.layout.live_tracking_single, container, false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
			e.printStackTrace();
		}
		// The shared context comes from the activity's static field, not from this fragment's
		// host, and is set before anything below uses it.
		context = HomeActivity.contMain;
		Apputils.pagepos=4;
		((HomeActivity) getActivity()).textViewToolBarTitle.setText("Track");
		
		// Arguments carry did, latlong as "lat,lng", dname and address. latlong needs a comma or
		// indexing [1] throws. onMapReady parses lat and lang, so this fragment expects these
		// arguments to be present.
		Bundle bundle = this.getArguments();
		if(bundle!=null){
			 did= bundle.getString("did");
			 latlong=bundle.getString("latlong");
			 String latlngStr[]=latlong.split(",");
			 lat=latlngStr[0];
			 lang=latlngStr[1];
			 dname=bundle.getString("dname");
			 address=bundle.getString("address"); 
		}
		
		
		// Lifts StrictMode's thread-policy checks for the main thread, so network or disk work
		// done on it is no longer flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		 // Without an active connection, NetworkCheck's dialog is shown but nothing stops: the
		 // view is still built and the tasks still start.
		 ConnectivityManager cm =
			        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			    boolean isConnected = activeNetwork != null &&
			                          activeNetwork.isConnectedOrConnecting();
			    if(!isConnected)
			    {
					NetworkCheck.onCreateDialog(context);
			    }
		flMapContainer = rootView.findViewById(R.id.map_container1);
		spinnerMap = rootView.findViewById(R.id.spinnerMapType);
		// Cleared first because onCreateView can run again on the same instance, which would
		// otherwise add the four labels twice.
		listMapType.clear();
		listMapType.add("Map"); 
		listMapType.add("Satellite");
		listMapType.add("Hybrid");
		listMapType.add("Terrain");

		// Labels are shown with the platform's stock spinner layouts; the order of the list is the
		// order of positions passed to onItemSelected.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,listMapType);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMap.setAdapter(adapter);
		// googleMap1 is normally still null here, because the map is requested only in onResume;
		// the listener below applies the chosen type once the map exists.
		if (googleMap1 != null) {
			googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} 
		spinnerMap.setVisibility(View.VISIBLE);
		spinnerMap.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) { 
				// Positions follow listMapType, and an unexpected position falls back to the
				// normal type. Each branch checks googleMap1 because a selection can arrive before
				// onMapReady.
				if (position == 0) {
					if (googleMap1 != null)
						googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else if (position == 1) {
					if (googleMap1 != null)
						googleMap1.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}else if (position == 2) {
					if (googleMap1 != null)
						googleMap1.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}else if (position == 3) {
					if (googleMap1 != null)
						googleMap1.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				}else {
					if (googleMap1 != null)
						googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} 

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// =================Initilize=============//
		imgTooltipAnimation = rootView.findViewById(R.id.imgTooltipAnimation);
		// The tooltip panel and the views it fills are looked up once here. onMarkerClick and
		// reloadMap1 write into them, and onMapClick hides the panel.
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
		ttPWRimg = rootView.findViewById(R.id.ttPWR);
		ttGPSimg = rootView.findViewById(R.id.ttGPS);
		ttACimg = rootView.findViewById(R.id.ttAC);
		ttIGNimg = rootView.findViewById(R.id.ttIGN);

		// The open and close animations are played when the tooltip is shown by a marker tap or
		// refresh, and when it is hidden by a map tap.
		anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
		animOpenTolltip = AnimationUtils.loadAnimation(context,R.anim.tool_tip_open);
		animCloseTooltip = AnimationUtils.loadAnimation(context,R.anim.tool_tip_close);

		// Opens the immobilise command picker. It is built from the shared SMS command list,
		// filtered to the device id stored in the "didpref" preference rather than the did
		// argument.
		ttImmobi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is empty while AsyncTaskSMS has not finished, or after it failed, and
				// the toast below then reports that no commands are available.
				if (Apputils.smsmsglist.size() > 0) {
					final Dialog dialog = new Dialog(context);
					// The dialog dims what lies behind it and fills the screen. Its grid and
					// cancel button are looked up after show from the inflated layout.
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogLayout = inflater.inflate(R.layout.immobidialog,null);
					dialog.setContentView(dialogLayout);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					dialog.show();
					TextView textdevicenm=dialogLayout.findViewById(R.id.textdevicenm);
					GridView gridView = dialogLayout.findViewById(R.id.gridView1recharge);
					Button btncancel=dialogLayout.findViewById(R.id.btnrptcancel);
					// didpref defaults to "", so with no stored id no command matches and the grid
					// is empty.
					SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
					String didprefrence=sharedpreferences.getString("didpref", "");
					final List<ModelClassSMSMsgList> smsList=new ArrayList<ModelClassSMSMsgList>();
					 String dname="";
					// Every command whose did matches, ignoring case, is kept. dname ends as the
					// device name of the last match and becomes the dialog title.
					for(int i=0;i<Apputils.smsmsglist.size();i++){
					 ModelClassSMSMsgList smsModelclass=Apputils.smsmsglist.get(i);
					 String did=smsModelclass.getDid();
					 if(did.equalsIgnoreCase(didprefrence)){
						 smsList.add(smsModelclass);
						 dname=smsModelclass.getDevicename();
					 }
					}
					textdevicenm.setText(""+dname); 
					MenuArrayAdapter smsAdapter=new MenuArrayAdapter(context,smsList);
					gridView.setAdapter(smsAdapter);
					smsAdapter.notifyDataSetChanged();
					gridView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// position indexes the filtered smsList that backs the grid adapter,
							// not the shared list.
							ModelClassSMSMsgList command=smsList.get(position);
							String commandnamesms=command.getCommandname();
							String devicename=command.getDevicename();
							String simno=command.getSimno();
							String smscommand=command.getSmscommand(); 
							// A SIM number of ten or more characters counts as usable. For
							// example, a 10-digit number closes the picker and opens the
							// confirmation, while an empty one shows the toast and leaves the
							// picker open.
							if(simno.length()>9){
							dialog.dismiss();
							getInfoDialog(devicename,commandnamesms,simno,smscommand);
							}else{
								Toast.makeText(context, "Admin Mobile No is not available for this device to IMMOBILIZE.", Toast.LENGTH_SHORT).show();
							}
						}
					});
					btncancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}else{
					Toast.makeText(context, "IMMOBILIZE data not available.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opens playback for the device in "didpref". The preference is read and written back
		// unchanged, then HomeActivity's shared playback fragment replaces this one in
		// content_frame.
		ttPlayback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    		String did_pref = sharedpreferences.getString("didpref", "");
	    		SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("didpref", did_pref);
				editor.commit(); 
				// The shared context must be a FragmentActivity for this cast to succeed.
				FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentplayback);
				fragmentTransaction.commit();
			}
		});
		//==========================================//
	 	
		ttlkm = "0";
		System.out.println(Apputils.smsmsglist.toString());
		// Commands are fetched only while the shared list is empty, including after a failed parse
		// has cleared it. A filled list is reused across visits.
		if (Apputils.smsmsglist.size() <= 0) {
			AsyncTaskSMS task = new AsyncTaskSMS();
			// doInBackground ignores its arguments, so the empty string only satisfies the varargs
			// call.
			task.execute("");
		}

		return rootView;
	}
	
	/**
	 * Sends one text message with no sent or delivery intents. The success toast therefore means
	 * only that SmsManager accepted the request without throwing. Any exception, such as one from
	 * a missing SMS permission, shows the error toast instead.
	 */
	private void sendSMS(String phoneNumber, String message){
	       System.out.println(phoneNumber+"="+message);
	        try {
	            SmsManager smsManager = SmsManager.getDefault(); 
	            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
	            Toast.makeText(context, "SMS sent successfully.", Toast.LENGTH_LONG).show();
	        } catch (Exception e) {
	        	System.out.println("error to send sms----------");
	            e.printStackTrace();
	            Toast.makeText(context,"Error to send SMS.",Toast.LENGTH_SHORT).show();
	        }
	}
	/**
	 * Asks for confirmation before sending smsfmt to smsno. setCancelable(false) keeps the back
	 * key and outside taps from closing it, so only the two buttons do.
	 */
	private void getInfoDialog(String dname,String commanname,final String smsno,final String smsfmt){
		String msg = "Are you sure want to send SMS of "+commanname+" for device "+dname+" ?";
		final Dialog dialog = new Dialog(context);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView text = dialog.findViewById(R.id.textViewmsg1);
		text.setText(msg);
		text.setMovementMethod(new ScrollingMovementMethod());
		dialog.setCancelable(false);
		Button dialogButtonSend = dialog.findViewById(R.id.btnsmssend);
		dialogButtonSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before sending, so the dialog closes whatever happens in sendSMS,
				// which already handles its own exceptions.
				dialog.dismiss();
				try{
					sendSMS(smsno, smsfmt);	
				}catch(Exception e){
				e.printStackTrace();	
				}
			}
		});
		Button dialogButtonCancel = dialog.findViewById(R.id.btnsmscancel);
		dialogButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			dialog.dismiss();
		}
	});
	dialog.show();
		
	}

	/**
	 * Initial bearing from latLng1 to latLng2 in degrees clockwise from north, in [0, 360). Inputs
	 * become radians by multiplying by 3.14159 / 180, and the result comes back through
	 * Math.toDegrees. Example: from (0,0) to (0,1), x is 0 and y is positive, so atan2 gives 90
	 * (east). Identical points give atan2(0,0), which is 0.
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
	    // Moves atan2's (-180, 180] range into [0, 360). For example, -90 becomes 270, while 45
	    // stays 45.
	    brng = (brng + 360) % 360;

	    return brng;
	}
	/**
	 * Rebuilds the map from deviceList. It clears every marker and polyline, places one marker per
	 * device with a usable position, extends polyList, redraws the track, animates the newest
	 * segment, and refreshes the tooltip if it is open. It runs from getRefreshDetailTask after a
	 * successful parse and uses googleMap1 directly, so it assumes the map has been delivered.
	 */
	private void reloadMap1() {
		System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
		if (deviceList.size() > 0) {
			// clear() also removes the starting marker from onMapReady and every segment drawn by
			// earlier animations. The track is redrawn below from polyList.
			googleMap1.clear();
			final List<Marker> markerList = new ArrayList<Marker>();
			for (int i = 0; i < deviceList.size(); i++) {
				ModelClassDeviceList mdevice = deviceList.get(i);
				String latlong = mdevice.getLatlang().trim();
				String lat="";
				String lang="";
				if (latlong.contains(",")) {
					 // Splits at the last comma, so "10.12345,20.54321" gives lat "10.12345" and
					 // lang "20.54321". Text without a comma leaves both empty, and the device is
					 // skipped.
					 lat = latlong.substring(0, latlong.lastIndexOf(",")).trim();
					 lang = latlong.substring(latlong.lastIndexOf(",") + 1, latlong.length()).trim();
				}

				// Both parts must be longer than four characters, so a value such as "1.5,2.5" is
				// skipped without a marker or track point.
				if (lat.length() > 4 && lang.length() > 4) {

					double mlat = Double.parseDouble(lat);
					double mlang = Double.parseDouble(lang);
					LatLng mlatLng = new LatLng(mlat, mlang);
					String mtype = "car";
					// A type that throws here, such as a null one, keeps the "car" default.
					try {
						mtype = mdevice.getType().toLowerCase().trim();
					} catch (Exception e) {

					}

					// mtype is lower-cased above, which matches the lower-case keywords
					// iconByAngle checks with contains.
					Bitmap imgdisplay = iconByAngle(context, mtype);
					LayoutInflater inflaterMarker = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            View viewMark = inflaterMarker.inflate(R.layout.custom_marker_layout, null);
					ImageView imgMark_Car=	viewMark.findViewById(R.id.mark_car); 				 
					TextView numTxt = viewMark.findViewById(R.id.num_txt);
					imgMark_Car.setImageBitmap(imgdisplay); 
					numTxt.setText(mdevice.getDname());
					// When an earlier point exists, the marker goes to whichever of the stored and
					// reported positions is newer by date, and that point is appended. Either way
					// each refresh adds one entry per drawn device, even when nothing moved.
					if (polyList.size() > 0) {
						String latlong_track = polyList.get(polyList.size() - 1);
						String currentdate=mdevice.getDdate().trim();
						String lat_track = latlong_track.substring(0,latlong_track.lastIndexOf("*")).trim();
						String lang_track = latlong_track.substring(latlong_track.lastIndexOf("*") + 1,latlong_track.lastIndexOf("#")).trim();
						// Entries are "lat*lng#date": lat ends at the last '*', lng runs from
						// there to the last '#', and the date is the rest.
						String dateOlp = latlong_track.substring(latlong_track.lastIndexOf("#") + 1,latlong_track.length()).trim();

						// ================logic to polyline=================//
						double Olat = Double.parseDouble(lat_track);
						double Olang = Double.parseDouble(lang_track);
						LatLng OlatLng = new LatLng(Olat, Olang);
						 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						try {
								// replace removes every ".0" in the text, which covers a trailing
								// fractional second. Both strings must then match yyyy-MM-dd
								// HH:mm:ss, or the catch skips this device's marker and point.
								Date date1 = formatter.parse(dateOlp.replace(".0", ""));							
								Date date2 = formatter.parse(currentdate.replace(".0", ""));     
								
								// A newer report puts the marker at the reported position and
								// appends it. A report that is the same age or older leaves the
								// marker at the last stored point and appends that entry again,
								// which produces a zero-length segment.
								if(date1.before(date2)){
									// The title is the device's index in deviceList, which
									// onMarkerClick parses back.
									Marker Mark_TrackLatest = googleMap1.addMarker(new MarkerOptions().position(mlatLng).title(""+ i).flat(true).anchor(0.8f,0.5f).icon(BitmapDescriptorFactory.fromBitmap(imgdisplay)));
									googleMap1.setOnMarkerClickListener(this);
									markerList.add(Mark_TrackLatest);
									polyList.add(mlat + "*" + mlang + "#"+ mdevice.getDdate());
								}else{
									Marker Mark_TrackLatest = googleMap1.addMarker(new MarkerOptions().position(OlatLng).title(""+ i).flat(true).anchor(0.8f,0.5f).icon(BitmapDescriptorFactory.fromBitmap(imgdisplay)));
									googleMap1.setOnMarkerClickListener(this);
									markerList.add(Mark_TrackLatest);
									polyList.add(latlong_track); 
								}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// ===================================================//
					} else { 
						// First point of the track: the marker goes to the reported position, and
						// that point starts polyList.
						Marker Mark_TrackLatest = googleMap1.addMarker(new MarkerOptions().position(mlatLng).title(""+ i).flat(true).anchor(0.8f,0.5f).icon(BitmapDescriptorFactory.fromBitmap(imgdisplay)));
						googleMap1.setOnMarkerClickListener(this);
						markerList.add(Mark_TrackLatest);
						polyList.add(mlat + "*" + mlang + "#" + mdevice.getDdate());
					}
				}
			}

			
			// ===============displaying poly line============//
			for (int i = 0; i < polyList.size(); i++) {
				// Skips index 0, which has no predecessor, and the last index, whose segment
				// animateMarker draws. With points p0 to p3 only p0-p1 and p1-p2 are drawn here.
				if(i>0 && i<(polyList.size()-1)){
				String latlong_track = polyList.get(i);
				String latlong_old = polyList.get(i-1);

				String lat_old = latlong_old.substring(0,latlong_old.lastIndexOf("*")).trim();
				String lang_old = latlong_old.substring(latlong_old.lastIndexOf("*") + 1,latlong_old.lastIndexOf("#")).trim();

				// ================logic to polyline=================//
				double Olat = Double.parseDouble(lat_old);
				double Olang = Double.parseDouble(lang_old);
				LatLng OlatLng = new LatLng(Olat, Olang);
				
               
				
				String olat = latlong_track.substring(0,latlong_track.lastIndexOf("*")).trim();
				String olang = latlong_track.substring(latlong_track.lastIndexOf("*") + 1,latlong_track.lastIndexOf("#")).trim();

				// ================logic to polyline=================//
				double mlat = Double.parseDouble(olat);
				double mlang = Double.parseDouble(olang);
				LatLng mlatLng = new LatLng(mlat, mlang);
				
                googleMap1.addPolyline(new PolylineOptions().add(OlatLng, mlatLng).width(5).color(Color.RED).geodesic(true));
               
				}
											}
			// =================================================//

			// ==================polyline logic==============//
			// ===move to current location marker==========//
			if (markerList.size() > 0) {
				// Recentres the camera only when exactly one marker was placed.
				setAllMarkerInOneView22(markerList);
				// ============animate in polyline==========//
				if(polyList.size()>1){
				// The newest segment runs from the second-to-last point to the last, and only the
				// first marker in markerList slides along it.
				String latlong_track = polyList.get(polyList.size()- 1);
				String latlong_old = polyList.get(polyList.size()- 2);
				String lat_old = latlong_old.substring(0,latlong_old.lastIndexOf("*")).trim();
				String lang_old = latlong_old.substring(latlong_old.lastIndexOf("*") + 1,latlong_old.lastIndexOf("#")).trim();
				double Olat = Double.parseDouble(lat_old);
				double Olang = Double.parseDouble(lang_old);
				LatLng OlatLng = new LatLng(Olat, Olang);

				String olat = latlong_track.substring(0,latlong_track.lastIndexOf("*")).trim();
				String olang = latlong_track.substring(latlong_track.lastIndexOf("*") + 1,latlong_track.lastIndexOf("#")).trim();

				
				double mlat = Double.parseDouble(olat);
				double mlang = Double.parseDouble(olang);
				LatLng mlatLng = new LatLng(mlat, mlang);
               
				Location locationA = new Location("locationA");
				locationA.setLatitude(mlat);
				locationA.setLongitude(mlang);
				Location locationB = new Location("locationA");
				locationB.setLatitude(Olat);
				locationB.setLongitude(Olang);
				// Distance is in metres. Moves of five metres or less are not animated, so a
				// repeated point (distance 0) leaves the marker where addMarker put it and draws
				// no newest segment.
				double distance = locationA.distanceTo(locationB);
				System.out.println("distance====="+distance);
				if(distance>5){
					// hideMarker false keeps the marker visible once the 20-second slide ends.
					animateMarker(markerList.get(0),OlatLng, mlatLng, false);	
				}
				}
				// ======================================================//
			}
			// =================================================//
			if (deviceList.size() > 0) {
				// Only an open tooltip is refreshed. Every device writes into the same views, so
				// with several devices the last one is what remains on screen.
				if (relativeTolltip.getVisibility() == View.VISIBLE) {
					for (int i = 0; i < deviceList.size(); i++) {
						try {
							ModelClassDeviceList device = deviceList.get(i);
							String mpower = device.getPower().toLowerCase();
							String mignition = device.getIgnition().toLowerCase();
							String mac = device.getAc().toLowerCase();
							boolean mgps = device.isGps();

							// GPS icon is green when the device reports a valid fix and red
							// otherwise.
							if (mgps) {
								ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.gps_green, 0, 0);
							} else {
								if (!mgps) {
									ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.gps_red, 0, 0);
								} else {
									ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.gps_gray, 0, 0);
								}

							}
							// Each flag is matched by substring after lower-casing. Text
							// containing "true" shows green, text containing "false" shows red,
							// and anything else, such as "null" or an empty string, shows gray.
							if (mac.contains("true")) {
								ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ac_green, 0, 0);
							} else if (mac.contains("false")) {
								ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ac_red, 0, 0);
							} else {
								ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ac_gray, 0, 0);
							}
							if (mpower.contains("true")) {
								ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.pwr_green, 0, 0);
							} else if (mpower.contains("false")) {
								ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.pwr_red, 0, 0);
							} else {
								ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.pwr_gray, 0, 0);
							}

							if (mignition.contains("true")) {
								ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ing_green, 0, 0);
							} else if (mignition.contains("false")) {
								ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ing_red, 0, 0);
							} else {
								ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ing_gray, 0, 0);
							}

							ttSpeed.setText(""+ device.getSpeed());
							// Battery arrives as a text code. For example, "3.0" shows 40% and
							// "6.0" shows 98%, while any code outside "0.0" to "6.0", such as
							// "7.0" or "", shows 50%.
							String battery = device.getBattery().trim();
							if (battery.equalsIgnoreCase("0.0")) {
								ttBaterrys.setText("0%");
							} else if (battery.equalsIgnoreCase("1.0")) {
								ttBaterrys.setText("15%");
							} else if (battery.equalsIgnoreCase("2.0")) {
								ttBaterrys.setText("30%");
							} else if (battery.equalsIgnoreCase("3.0")) {
								ttBaterrys.setText("40%");
							} else if (battery.equalsIgnoreCase("4.0")) {
								ttBaterrys.setText("55%");
							} else if (battery.equalsIgnoreCase("5.0")) {
								ttBaterrys.setText("70%");
							} else if (battery.equalsIgnoreCase("6.0")) {
								ttBaterrys.setText("98%");
							} else {
								ttBaterrys.setText("50%");
							}
							String holdtime = device.getHoldtime().trim();
							// holdtime is milliseconds as text, and getTime turns "5400000" (90
							// minutes) into "1:30".
							String HrsMnts=getTime(holdtime);
							txtHoldtimes.setText(""+ HrsMnts);
							// "0.0" stays as a placeholder until the getStopTimeTask started below
							// writes today's fetched stoppage time.
							txtStoptimes.setText("0.0");
							//===========Stoppage time in input box=======// 
							Calendar currentcal = Calendar.getInstance();									
							// Only the day part is sent; getStopTimeTask uses it as both the start
							// and the end of the range.
							SimpleDateFormat formatteroldDate = new SimpleDateFormat("yyyy-MM-dd");
							String currentdateOldStr = formatteroldDate.format(currentcal.getTime());
							new getStopTimeTask().execute(new String[] {device.getDid().trim(),currentdateOldStr });
						
							tt_v_number.setText("" + device.getDname());
							tt_time.setText("" + device.getDdate());
							ttDuration.setText(""+ device.getType());
							// ttlkm is set by a getKMDetailTask whose result is delivered on the
							// main thread after this reload returns. This field therefore shows
							// the value from the previous refresh, or "0" on the first one.
							ttDistance.setText(""+ ttlkm);
							ttLocation.setText(""+ device.getLocation());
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
	 * Fetches the stoppage time for one device on one day. params[0] is the device id and
	 * params[1] a date string of at least ten characters, of which the first ten are used. The URL
	 * template's <dd>, <sdt> and <edt> placeholders receive the encoded id and the same day for
	 * both start and end.
	 */
	public class getStopTimeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				 
				String oldstrgDate =params[1].trim().substring(0,10);
				String newStrgURL = Apputils.stopage_time_did;
				// URLEncoder escapes '$' and '\\', so replaceAll never reads a group reference
				// from the inserted value.
				newStrgURL = newStrgURL.replaceAll("<dd>",URLEncoder.encode(params[0].trim()));
				newStrgURL = newStrgURL.replaceAll("<sdt>",URLEncoder.encode(oldstrgDate));
				newStrgURL = newStrgURL.replaceAll("<edt>",URLEncoder.encode(oldstrgDate));
				System.out.println(newStrgURL);
				// Any failure leaves result empty. The JSON parse in onPostExecute then throws and
				// is caught, so the "0.0" placeholder stays.
				result = CustomHttpClient.executeHttpGet(newStrgURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result1) {
			super.onPostExecute(result1);
			System.out.println("on post map not nulllllllllllll");
			try {
				JSONArray jarr = new JSONArray(result1);
				// Each element overwrites the stop-time field, so the last TotalStoppageTime in
				// the array is the one shown.
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = jarr.getJSONObject(i);
					String TotalStoppageTime=jobj.getString("TotalStoppageTime");
					if(txtStoptimes!=null){
						try {
							String HrsMnts=getTime(TotalStoppageTime.trim());
							txtStoptimes.setText(""+ HrsMnts);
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
	 * Fetches today's total distance for the device in "didpref". params[0] is a date-time whose
	 * first ten characters give the day used for both ends of the range. The result is stored in
	 * ttlkm and appears only on the next tooltip fill.
	 */
	public class getKMDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// With an empty date, as when the refresh response held no devices, substring
				// throws. The result stays "" and ttlkm ends as "0".
				String oldstrgDate =params[0].trim().substring(0,10);
				SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 		String m_did = sharedpreferences.getString("didpref", "");
				String newStrgURL = Apputils.totalkm_list;
				newStrgURL = newStrgURL.replaceAll("<dd>",URLEncoder.encode(m_did));
				newStrgURL = newStrgURL.replaceAll("<sdt>",URLEncoder.encode(oldstrgDate));
				newStrgURL = newStrgURL.replaceAll("<edt>",URLEncoder.encode(oldstrgDate));
				System.out.println(newStrgURL);
				result = CustomHttpClient.executeHttpGet(newStrgURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result1) {
			super.onPostExecute(result1);
			System.out.println("on post map not nulllllllllllll");
			// Reset before parsing, so a failed or empty response leaves "0". With several
			// elements the last todaytotalkm wins.
			ttlkm = "0";
			try {
				JSONArray jarr = new JSONArray(result1);
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = jarr.getJSONObject(i);
					ttlkm = jobj.getString("todaytotalkm");// today km
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reloads the device named by "didpref", replaces deviceList with the response, starts the
	 * distance fetch and redraws the map. The did argument is not used here.
	 */
	public class getRefreshDetailTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 		String m_did = sharedpreferences.getString("didpref", "");
				String newStrgURL = Apputils.single_did_list;
				newStrgURL = newStrgURL.replaceAll("<dd>",URLEncoder.encode(m_did));
				System.out.println(newStrgURL);
				result = CustomHttpClient.executeHttpGet(newStrgURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result1) {
			super.onPostExecute(result1);
			System.out.println("on post map not nulllllllllllll");
			// Cleared before parsing, so a bad response leaves the list empty and reloadMap1 is
			// not reached. Devices parsed before a missing key throws stay in the list but are not
			// drawn.
			deviceList.clear();
			try {
				JSONArray jarr = new JSONArray(result1);
				String curtDate="";
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = jarr.getJSONObject(i);
					ModelClassDeviceList device = new ModelClassDeviceList();

					device.setLocation(jobj.getString("location"));
					device.setSpeed(jobj.getString("speed"));
					device.setDdate(jobj.getString("ddate"));
					device.setDname(jobj.getString("dname"));
					device.setAc(jobj.getString("ac"));
					device.setIgnition(jobj.getString("ignition"));
					device.setPower(jobj.getString("power"));
					device.setDid(jobj.getString("did"));
					device.setLatlang(jobj.getString("latlang"));
					device.setType(jobj.getString("type"));
					device.setLastmove(jobj.getString("lastmove"));
					device.setBattery(jobj.getString("Battery"));
					device.setHoldtime(jobj.getString("holdtime"));
					// gps must be a JSON boolean or the text "true" or "false"; any other value
					// throws JSONException and ends the parse.
					device.setGps(jobj.getBoolean("gps"));
					// Ends as the last device's ddate, which getKMDetailTask uses to pick the day.
					curtDate=jobj.getString("ddate");
					deviceList.add(device);
				}
				System.out.println("device list=-=" + deviceList.size());
				getKMDetailTask task=new getKMDetailTask();
				task.execute(new String[] { curtDate });
				// Runs before the distance result arrives, so the tooltip keeps the previous
				// distance until the next refresh.
				reloadMap1();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Each run of the timer starts a new getRefreshDetailTask, which performs the request,
	 * rebuilds deviceList and redraws the map.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			getRefreshDetailTask task = new getRefreshDetailTask();
			task.execute(new String[] {});
		}
	}

	/**
	 * Picks a marker bitmap from the "statuspref" preference ("run", "stop", "idle"; anything else
	 * uses the nodata set) and the vehicle type. Type matching uses contains in a fixed order and
	 * the first match wins, so "minibus" gets the bus icon, while a type containing both "car" and
	 * "van" gets the car icon. "android" uses the car icon. A null, empty or "null" type, or an
	 * unknown type, uses car_rotate_nodata. Preferences are read through context, not con.
	 */
	private static Bitmap iconByAngle(Context con, String type) {
		Bitmap icon;
		// Reads the static context, so it relies on onCreateView having set it; con supplies only
		// the resources.
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
 		String status = sharedpreferences.getString("statuspref", "nodata");
 		if (status.equalsIgnoreCase("run")) {
			if (type != null && !type.equalsIgnoreCase("")
					&& type.length() > 0 && !type.equalsIgnoreCase("null")) {
				// contains is case-sensitive, so callers pass lower-case types: reloadMap1
				// lower-cases the device type, and onMapReady passes "car".
				if (type.contains("car")) {
					icon = BitmapFactory.decodeResource(con.getResources(),
							R.drawable.car_rotate_run);
				} else {
					if (type.contains("truck")) {
						icon = BitmapFactory.decodeResource(con.getResources(),
								R.drawable.truck_rotate_run);
					} else {
						if (type.contains("bike")) {
							icon = BitmapFactory.decodeResource(
									con.getResources(),
									R.drawable.bike_rotate_run);
						} else {
							if (type.contains("tripper")) {
								icon = BitmapFactory.decodeResource(
										con.getResources(),
										R.drawable.trip_rotate_run);
							} else {
								if (type.contains("tempo")) {
									icon = BitmapFactory.decodeResource(
											con.getResources(),
											R.drawable.tempo_rotate_run);
								} else {
									if (type.contains("personal")) {
										icon = BitmapFactory
												.decodeResource(
														con.getResources(),
														R.drawable.personal_play_run);
									} else {
										if (type.contains("van")) {
											icon = BitmapFactory
													.decodeResource(
															con.getResources(),
															R.drawable.van_rotate_run);
										} else {
											if (type.contains("tractor")) {
												icon = BitmapFactory
														.decodeResource(
																con.getResources(),
																R.drawable.tractor_rotate_run);
											} else {
												if (type.contains("bus")) {
													icon = BitmapFactory
															.decodeResource(
																	con.getResources(),
																	R.drawable.bus_rotate_run);
												} else {

													if (type.contains("android")) {
														icon = BitmapFactory
																.decodeResource(
																		con.getResources(),
																		R.drawable.car_rotate_run);
													} else {
														if (type.contains("jcb")) {
															icon = BitmapFactory
																	.decodeResource(
																			con.getResources(),
																			R.drawable.jcb_rotate_run);
														} else {
															if (type.contains("jeep")) {
																icon = BitmapFactory
																		.decodeResource(
																				con.getResources(),
																				R.drawable.jeep_rotate_run);
															} else {
																icon = BitmapFactory
																		.decodeResource(
																				con.getResources(),
																				R.drawable.car_rotate_nodata);
															}
														}

													}

												}

											}

										}

									}

								}

							}

						}

					}

				}
			} else {
				icon = BitmapFactory.decodeResource(con.getResources(),
						R.drawable.car_rotate_nodata);
			}
		} else {
			if (status.equalsIgnoreCase("stop")) {

				if (type != null && !type.equalsIgnoreCase("")
						&& type.length() > 0 && !type.equalsIgnoreCase("null")) {
					if (type.contains("car")) {
						icon = BitmapFactory.decodeResource(con.getResources(),
								R.drawable.car_rotate_stop);
					} else {
						if (type.contains("truck")) {
							icon = BitmapFactory.decodeResource(
									con.getResources(),
									R.drawable.truck_rotate_stop);
						} else {
							if (type.contains("bike")) {
								icon = BitmapFactory.decodeResource(
										con.getResources(),
										R.drawable.bike_rotate_stop);
							} else {
								if (type.contains("tripper")) {
									icon = BitmapFactory.decodeResource(
											con.getResources(),
											R.drawable.trip_rotate_stop);
								} else {
									if (type.contains("tempo")) {
										icon = BitmapFactory
												.decodeResource(
														con.getResources(),
														R.drawable.tempo_rotate_stop);
									} else {
										if (type.contains("personal")) {
											icon = BitmapFactory
													.decodeResource(
															con.getResources(),
															R.drawable.personal_play_stop);
										} else {
											if (type.contains("van")) {
												icon = BitmapFactory
														.decodeResource(
																con.getResources(),
																R.drawable.van_rotate_stop);
											} else {
												if (type.contains("tractor")) {
													icon = BitmapFactory
															.decodeResource(
																	con.getResources(),
																	R.drawable.tractor_rotate_stop);
												} else {
													if (type.contains("bus")) {
														icon = BitmapFactory
																.decodeResource(
																		con.getResources(),
																		R.drawable.bus_rotate_stop);
													} else {

														if (type.contains("android")) {
															icon = BitmapFactory
																	.decodeResource(
																			con.getResources(),
																			R.drawable.car_rotate_stop);
														} else {
															if (type.contains("jcb")) {
																icon = BitmapFactory
																		.decodeResource(
																				con.getResources(),
																				R.drawable.jcb_rotate_stop);
															} else {
																if (type.contains("jeep")) {
																	icon = BitmapFactory
																			.decodeResource(
																					con.getResources(),
																					R.drawable.jeep_rotate_stop);
																} else {
																	icon = BitmapFactory
																			.decodeResource(
																					con.getResources(),
																					R.drawable.car_rotate_nodata);
																}
															}

														}

													}

												}

											}

										}

									}

								}

							}

						}

					}
				} else {
					icon = BitmapFactory.decodeResource(con.getResources(),
							R.drawable.car_rotate_nodata);
				}

			} else {
				if (status.equalsIgnoreCase("idle")) {
					if (type != null && !type.equalsIgnoreCase("")
							&& type.length() > 0
							&& !type.equalsIgnoreCase("null")) {
						if (type.contains("car")) {
							icon = BitmapFactory.decodeResource(
									con.getResources(),
									R.drawable.car_rotate_idle);
						} else {
							if (type.contains("truck")) {
								icon = BitmapFactory.decodeResource(
										con.getResources(),
										R.drawable.truck_rotate_idle);
							} else {
								if (type.contains("bike")) {
									icon = BitmapFactory.decodeResource(
											con.getResources(),
											R.drawable.bike_rotate_idle);
								} else {
									if (type.contains("tripper")) {
										icon = BitmapFactory
												.decodeResource(
														con.getResources(),
														R.drawable.trip_rotate_idle);
									} else {
										if (type.contains("tempo")) {
											icon = BitmapFactory
													.decodeResource(
															con.getResources(),
															R.drawable.tempo_rotate_idle);
										} else {
											if (type.contains("personal")) {
												icon = BitmapFactory
														.decodeResource(
																con.getResources(),
																R.drawable.personal_play_idle);
											} else {
												if (type.contains("van")) {
													icon = BitmapFactory
															.decodeResource(
																	con.getResources(),
																	R.drawable.van_rotate_idle);
												} else {
													if (type.contains("tractor")) {
														icon = BitmapFactory
																.decodeResource(
																		con.getResources(),
																		R.drawable.tractor_rotate_idle);
													} else {
														if (type.contains("bus")) {
															icon = BitmapFactory
																	.decodeResource(
																			con.getResources(),
																			R.drawable.bus_rotate_idle);
														} else {

															if (type.contains("android")) {
																icon = BitmapFactory
																		.decodeResource(
																				con.getResources(),
																				R.drawable.car_rotate_idle);
															} else {
																if (type.contains("jcb")) {
																	icon = BitmapFactory
																			.decodeResource(
																					con.getResources(),
																					R.drawable.jcb_rotate_idle);
																} else {
																	if (type.contains("jeep")) {
																		icon = BitmapFactory
																				.decodeResource(
																						con.getResources(),
																						R.drawable.jeep_rotate_idle);
																	} else {
																		icon = BitmapFactory
																				.decodeResource(
																						con.getResources(),
																						R.drawable.car_rotate_nodata);
																	}
																}

															}

														}

													}

												}

											}

										}

									}

								}

							}

						}
					} else {
						icon = BitmapFactory.decodeResource(con.getResources(),
								R.drawable.car_rotate_nodata);
					}

				} else {
					// Any status other than run, stop or idle, including the "nodata" default,
					// falls into this branch. Here both car and android get car_rotate_nodata.
					if (type != null && !type.equalsIgnoreCase("")
							&& type.length() > 0
							&& !type.equalsIgnoreCase("null")) {
						if (type.contains("car")) {
							icon = BitmapFactory.decodeResource(
									con.getResources(),
									R.drawable.car_rotate_nodata);
						} else {
							if (type.contains("truck")) {
								icon = BitmapFactory.decodeResource(
										con.getResources(),
										R.drawable.truck_rotate_nodata);
							} else {
								if (type.contains("bike")) {
									icon = BitmapFactory.decodeResource(
											con.getResources(),
											R.drawable.bike_rotate_nodata);
								} else {
									if (type.contains("tripper")) {
										icon = BitmapFactory
												.decodeResource(
														con.getResources(),
														R.drawable.trip_rotate_nodata);
									} else {
										if (type.contains("tempo")) {
											icon = BitmapFactory
													.decodeResource(
															con.getResources(),
															R.drawable.tempo_rotate_nodata);
										} else {
											if (type.contains("personal")) {
												icon = BitmapFactory
														.decodeResource(
																con.getResources(),
																R.drawable.personal_play_nodata);
											} else {
												if (type.contains("van")) {
													icon = BitmapFactory
															.decodeResource(
																	con.getResources(),
																	R.drawable.van_rotate_nodata);
												} else {
													if (type.contains("tractor")) {
														icon = BitmapFactory
																.decodeResource(
																		con.getResources(),
																		R.drawable.tractor_rotate_nodata);
													} else {
														if (type.contains("bus")) {
															icon = BitmapFactory
																	.decodeResource(
																			con.getResources(),
																			R.drawable.bus_rotate_nodata);
														} else {

															if (type.contains("android")) {
																icon = BitmapFactory
																		.decodeResource(
																				con.getResources(),
																				R.drawable.car_rotate_nodata);
															} else {
																if (type.contains("jcb")) {
																	icon = BitmapFactory
																			.decodeResource(
																					con.getResources(),
																					R.drawable.jcb_rotate_nodata);
																} else {
																	if (type.contains("jeep")) {
																		icon = BitmapFactory
																				.decodeResource(
																						con.getResources(),
																						R.drawable.jeep_rotate_nodata);
																	} else {
																		icon = BitmapFactory
																				.decodeResource(
																						con.getResources(),
																						R.drawable.car_rotate_nodata);
																	}
																}

															}

														}

													}

												}

											}

										}

									}

								}

							}

						}
					} else {
						icon = BitmapFactory.decodeResource(con.getResources(),
								R.drawable.car_rotate_nodata);
					}

				}

			}

		}
		// A new Bitmap is decoded from resources on every call; nothing is cached between markers
		// or refreshes.
		return icon;
	}

	/**
	 * Slides marker from startPosition to toPosition over 20 seconds, interpolating latitude and
	 * longitude linearly. Frames repaint every 16 ms on a Handler for the calling thread, which is
	 * the main thread here. Each frame turns the marker to the bearing from the start and adds a
	 * red segment from the start to the current point. A full run draws about 1250 overlapping
	 * segments, which the next reloadMap1 clears.
	 */
	private void animateMarker(final Marker marker, final LatLng startPosition,
			final LatLng toPosition, final boolean hideMarker) {

		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final long duration = 20 * 1000;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t grows from 0 with elapsed time. At 10 seconds t is 0.5, so the marker sits at
				// the average of the two latitudes and of the two longitudes.
				float t = interpolator.getInterpolation((float) elapsed/ duration);
				double lng = t * toPosition.longitude+ (1 - t) * startPosition.longitude;
				double lat = t * toPosition.latitude 
				           + (1 - t) * startPosition.latitude;

				
				// On the first frame the current point equals the start, so the bearing is 0 until
				// the marker has moved.
				float brng= (float)bearingBetweenLocations(startPosition, new LatLng(lat,lng));  
				System.out.println("brng="+ brng);
				marker.setPosition(new LatLng(lat, lng));
				marker.setRotation(brng);
				
				googleMap1.addPolyline(new PolylineOptions().add(startPosition,new LatLng(lat,lng)).width(5).color(Color.RED).geodesic(true)); 
				// The loop stops on the first frame with t of at least 1, and that frame can place
				// the marker slightly past toPosition.
				if (t < 1.0) {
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
	 * Builds bounds around every marker, but only a list of exactly one marker moves the camera.
	 * That case animates to the marker over 2000 ms, keeping the current zoom. Two or more markers
	 * leave the camera where it is.
	 */
	private void setAllMarkerInOneView22(List<Marker> mMarkerList) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < mMarkerList.size(); i++) {
			builder.include(mMarkerList.get(i).getPosition());
		}
		float mzoom = googleMap1.getCameraPosition().zoom;
		if (mMarkerList.size() == 1) {
			Marker mark = mMarkerList.get(0);
			googleMap1.animateCamera(
					CameraUpdateFactory.newLatLngZoom(mark.getPosition(), mzoom), 2000,
					null);
		}
	}

	/**
	 * Requests the map on every resume, so onMapReady runs again and resets the track, the
	 * starting marker and the camera each time the fragment returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//========google map========//
		initilizeMap();
	}

	private void initilizeMap() {
		try {
			// Cleared so that null checks on googleMap1 see no map until onMapReady delivers one.
			// A missing map1 child fragment or a failed cast ends in the catch, and the map is
			// then never requested.
			googleMap1 = null;
			((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1)).getMapAsync(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Track points stored as "lat*lng#date"
	List<String> polyList = new ArrayList<String>();
	/**
	 * Stores the map and enables the my-location layer, which needs location permission. It starts
	 * a fresh track by clearing polyList and ttlkm, then moves the camera to the argument position
	 * and animates to zoom 15. A marker titled with the name and address shows its info window at
	 * once. Whenever that info window closes, this fragment is replaced by
	 * FragmentTrackingSingleAlert1 for the same did.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap1=googleMap;
		googleMap1.setIndoorEnabled(true);
		googleMap1.setMyLocationEnabled(true);
		UiSettings settings = googleMap1.getUiSettings();
		final String  mtype="car";
		settings.setZoomControlsEnabled(true);
		System.out.println("map initialize=====");
		// The starting icon uses type "car" together with the current statuspref.
		Bitmap icon=FragmentTrackingSingleAlert.iconByAngle(context, mtype);
		polyList.clear();
		ttlkm = "0";
		googleMap1.setOnMapClickListener(this);
		CameraUpdate center =CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lat),Double.parseDouble(lang)));
	    CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
	    googleMap1.moveCamera(center);
	    googleMap1.animateCamera(zoom);
	    Marker marker=googleMap1.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(lat),Double.parseDouble(lang))).title(dname+" "+address).icon(BitmapDescriptorFactory.fromBitmap(icon)));
	    marker.showInfoWindow();
	    googleMap1.setOnInfoWindowCloseListener(new OnInfoWindowCloseListener() {
			@Override
			public void onInfoWindowClose(Marker arg0) {
				FragmentTrackingSingleAlert1 fragment = new FragmentTrackingSingleAlert1();
				Bundle myBundle = new Bundle();
				myBundle.putString("did", did);
				fragment.setArguments(myBundle);
				FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, fragment);
				fragmentTransaction.commit();
			}
		});
	    
	}
 
	/**
	 * A tap on the map closes an open tooltip with its animation and brings the map-type spinner
	 * back. A closed tooltip is left as it is.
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
	 * Turns a millisecond count into "hours:minutes". Whole days count as 24 hours and minutes are
	 * not zero-padded, so 3723000 ms gives "1:2" and 90000000 ms (25 h) gives "25:0". Text that is
	 * not a number returns "0.0".
	 */
	public String getTime(String s){

		String HoursMinits="0.0";
 		try {
			// Decimal text such as "3600000.0" fails parseLong and returns "0.0", as does an empty
			// string.
			long milliSeconds= Long.parseLong(s);
			long millis=milliSeconds;
			int days = (int) (TimeUnit.MILLISECONDS.toDays(millis));
			long hours = TimeUnit.MILLISECONDS.toHours(millis)- TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis));
			long minutes = TimeUnit.MILLISECONDS.toMinutes(millis)- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
			long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
			// days * 24 + hours rebuilds total hours. For 90000000 ms, days is 1 and hours is 25 -
			// 24 = 1, giving 24 + 1.
			HoursMinits=""+(days * 24 + hours)+":"+minutes;
			
		} catch (Exception e) {
		}
 		return HoursMinits;
	}
	/**
	 * For Google maps
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Fills and opens the tooltip for the tapped marker, whose title must be an index into
		// deviceList. A non-numeric or out-of-range title fails before any view is touched and
		// ends in the catch. Returning false lets the map also run its default marker handling.
		System.out.println("oninfo window clickkkkkkkkkkkkkk");
		String title =marker.getTitle().trim();
		if (deviceList.size() > 0) {
			try {
				 
				int index=Integer.parseInt(title);
				ModelClassDeviceList device = deviceList.get(index);
				String mpower = device.getPower().toLowerCase();
				String mignition = device.getIgnition().toLowerCase();
				String mac = device.getAc().toLowerCase();
				boolean mgps = device.isGps();

				if (mgps) {
					ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.gps_green, 0, 0);
				} else {
					if (!mgps) {
						ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.gps_red, 0, 0);
					} else {
						ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.gps_gray, 0, 0);
					}

				}
				// Status flags follow the same substring rule as the tooltip refresh in
				// reloadMap1: "true" is green, "false" is red, anything else is gray.
				if (mac.contains("true")) {
					ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ac_green, 0, 0);
				} else if (mac.contains("false")) {
					ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ac_red, 0, 0);
				} else {
					ttACimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ac_gray, 0, 0);
				}
				if (mpower.contains("true")) {
					ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.pwr_green, 0, 0);
				} else if (mpower.contains("false")) {
					ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.pwr_red, 0, 0);
				} else {
					ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.pwr_gray, 0, 0);
				}

				if (mignition.contains("true")) {
					ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ing_green, 0, 0);
				} else if (mignition.contains("false")) {
					ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ing_red, 0, 0);
				} else {
					ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ing_gray, 0, 0);
				}

				ttSpeed.setText(""+ device.getSpeed());
				// The same battery table applies: for example, "0.0" is 0% and an unknown code is
				// 50%.
				String battery = device.getBattery().trim();
				if (battery.equalsIgnoreCase("0.0")) {
					ttBaterrys.setText("0%");
				} else if (battery.equalsIgnoreCase("1.0")) {
					ttBaterrys.setText("15%");
				} else if (battery.equalsIgnoreCase("2.0")) {
					ttBaterrys.setText("30%");
				} else if (battery.equalsIgnoreCase("3.0")) {
					ttBaterrys.setText("40%");
				} else if (battery.equalsIgnoreCase("4.0")) {
					ttBaterrys.setText("55%");
				} else if (battery.equalsIgnoreCase("5.0")) {
					ttBaterrys.setText("70%");
				} else if (battery.equalsIgnoreCase("6.0")) {
					ttBaterrys.setText("98%");
				} else {
					ttBaterrys.setText("50%");
				}
				String holdtime = device.getHoldtime().trim();
				String HrsMnts=getTime(holdtime);
				txtHoldtimes.setText(""+ HrsMnts);
				txtStoptimes.setText("0.0");
				//===========Stoppage time in input box=======// 
				Calendar currentcal = Calendar.getInstance();									
				SimpleDateFormat formatteroldDate = new SimpleDateFormat("yyyy-MM-dd");
				String currentdateOldStr = formatteroldDate.format(currentcal.getTime());
				// Shows "0.0" until the stoppage request for today returns and overwrites it.
				new getStopTimeTask().execute(new String[] {device.getDid().trim(),currentdateOldStr });
			
				tt_v_number.setText("" + device.getDname());
				tt_time.setText("" + device.getDdate());
				ttDuration.setText(""+ device.getType());
				// ttlkm holds the latest finished distance fetch, or "0" before the first one.
				ttDistance.setText(""+ ttlkm);
				ttLocation.setText(""+ device.getLocation());
				spinnerMap.setVisibility(View.GONE);
				// The opening animation plays only when the tooltip was hidden. A tap on another
				// marker while it is open just replaces its contents.
				if (relativeTolltip.getVisibility() == View.GONE) {
					relativeTolltip.setVisibility(View.VISIBLE);
					relativeTolltip.startAnimation(animOpenTolltip);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Downloads the manager's SMS command list, putting the "managerid" preference into the <mid>
	 * placeholder, and replaces the shared Apputils.smsmsglist with it. The list is cleared before
	 * parsing and again on any error, so a bad response leaves it empty rather than partly filled.
	 */
	private class AsyncTaskSMS extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 		String m_manId = sharedpreferences.getString("managerid", "");
				String newURL =Apputils.smsmsg_list;
				// replaceAll swaps every <mid> in the template. An empty manager id, the
				// preference default, becomes an empty value.
				newURL = newURL.replaceAll("<mid>", URLEncoder.encode(m_manId));
				System.out.println(newURL);
				response = CustomHttpClient.executeHttpGet(newURL);
				System.out.println(response);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Apputils.smsmsglist.clear();
				JSONArray JArray = new JSONArray(result);
				System.out.println("JArray===>" + JArray);

				for (int i = 0; i < JArray.length(); i++) {
					JSONObject jObj = JArray.getJSONObject(i);
					ModelClassSMSMsgList smsModelclass = new ModelClassSMSMsgList();
					// Every field is required. A missing key throws, and the catch below empties
					// the list.
					String cmdname = jObj.getString("commandname").trim();
					String devicename = jObj.getString("devicename").trim();
					String smscommand = jObj.getString("smscommand").trim();
					String simno = jObj.getString("simno").trim();
					String did = jObj.getString("did").trim();
					smsModelclass.setCommandname(cmdname);
					smsModelclass.setDevicename(devicename);
					smsModelclass.setSmscommand(smscommand);
					smsModelclass.setSimno(simno);
					smsModelclass.setDid(did);
					Apputils.smsmsglist.add(smsModelclass);
				}
				System.out.println(Apputils.selectedReports.toString());
			} catch (Exception e) {
				Apputils.smsmsglist.clear();
			}
		}
	}
	
	/**
	 * Drops the track, resets the distance, hides the tooltip and cancels timer. Any exception,
	 * such as one from a tooltip view that was never found, is swallowed.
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
	 * Removes a fragment with id map1 from the activity's fragment manager if one is found there;
	 * any error during the lookup or removal is ignored.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			Fragment fragment = (getActivity().getSupportFragmentManager().findFragmentById(R.id.map1));
			if (fragment != null)
				getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		} catch (Exception e) {

		}
	}
	
 }
