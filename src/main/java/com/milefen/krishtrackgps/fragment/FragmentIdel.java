/*
 * Shows the current manager's devices as a searchable list, and opens the tracking screen for the
 * device the user taps. onCreateView builds the views, warns when there is no network and starts
 * getDashboardDetailTask. That task reads "managerid" from the default shared preferences and
 * fetches JSON off the UI thread. Its onPostExecute refills deviceList and installs a new
 * DashboardDetaiAdapter. The search box stays hidden until that first load ends, because its
 * watcher calls adapter.getFilter() and adapter is null until then. Each row's address icon starts
 * getDashboardAddress, which reuses the fragment's loading animation, dialog and progress bar.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceList;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentIdel extends BaseFragment{

	private View rootView;
	private Context context;

	private EditText edDD;
	private DashboardDetaiAdapter adapter;
	/**
	 * The same list object is reused on every load. It is cleared and refilled, then handed to the
	 * adapter as both its shown list and its full list.
	 */
	private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
	private ListView lvDD;
	private Animation anim;
	private CustomProgressDialog pdDetail;
	private ProgressBar pb_status;

	private ImageView imgAnimation;
	

	public FragmentIdel() {	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dashboard_detail, container,false);
		context = getActivity();
		
		Apputils.pagepos = 2;
		((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");

		pdDetail = new CustomProgressDialog(context);
		imgAnimation = rootView.findViewById(R.id.imgAnimation);
		edDD = rootView.findViewById(R.id.edDD);
		lvDD = rootView.findViewById(R.id.lvDashboardDetail);
		lvDD.setTextFilterEnabled(true);
		edDD.setVisibility(View.GONE);
		pb_status = rootView.findViewById(R.id.pb_status);

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// When offline, only a dialog is shown; the load below still starts and will end with an
		// empty list.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {

			NetworkCheck.onCreateDialog(context);
		}

		anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);

		// onPostExecute runs on the main thread, so it cannot run before this method returns and
		// the listeners below are attached.
		new getDashboardDetailTask().execute();

		edDD.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// This is only safe because edDD is GONE until onPostExecute has assigned adapter
				// and made the box visible.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,long id) {
				Apputils.pageposfromback=12;
				// The item is read from the adapter, not from deviceList, so pos indexes the
				// filtered rows. If a query left 2 of 10 rows, pos 1 is the second match.
				ModelClassDeviceList vl = (ModelClassDeviceList) lvDD.getAdapter().getItem(pos);
				System.out.println(vl.getDname().trim());

				String did = vl.getDid().trim();
				// commit() writes synchronously, so didpref and statuspref are stored before the
				// replacement fragment is shown.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString("didpref", did);
				editor.putString("statuspref", "idle");
				editor.commit();
				// Clearing the text fires onTextChanged with an empty query, which resets the
				// filter to the full list.
				edDD.setText("");
				FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// The content frame is given a fragment instance held statically on HomeActivity,
				// not a new fragment.
				fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
				fragmentTransaction.commit();
			}
		});

		return rootView;
		
	}
	
	/**
	 * Loads the device list in three steps. onPreExecute shows the loaders, doInBackground does
	 * the HTTP GET, and onPostExecute parses the reply into deviceList and binds a new adapter.
	 */
	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... url) {
			// Any failure leaves this as "", which JSONArray rejects in onPostExecute, so the list
			// ends up empty.
			String responseString = "";

			try {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				String managerid = pref.getString("managerid", "");

				// The stored manager id is URL-encoded and put in place of "<mid>" in the URL
				// template.
				String requestUrl = Apputils.ideal_car_list.replaceAll(
						"<mid>", URLEncoder.encode(managerid));
				System.out.println(requestUrl);
				responseString = CustomHttpClient
						.executeHttpGet(requestUrl);

			} catch (Exception e) {

				e.printStackTrace();

			}

			return responseString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(anim);
			anim.setFillAfter(true);
			anim.startNow();
			anim.start();
			try {
				pb_status.setVisibility(View.VISIBLE);
				// The dialog cannot be cancelled by the user; only onPostExecute dismisses it.
				pdDetail.setCancelable(false);
				pdDetail.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			imgAnimation.clearAnimation();
			imgAnimation.setVisibility(View.GONE);
			try {
				pdDetail.dismiss();
				pb_status.setVisibility(View.INVISIBLE);
				edDD.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing first stops a reload from appending duplicates. If parsing fails part way,
			// the rows added so far remain.
			deviceList.clear();
			try {
				JSONArray jsonArray = new JSONArray(result);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					ModelClassDeviceList model = new ModelClassDeviceList();
					// getString throws JSONException when a key is missing. That stops the loop,
					// and the catch block then shows only the rows parsed before it.
					String loc = jo.getString("location");
					model.setLocation(loc);
					String spd = jo.getString("speed");
					model.setSpeed(spd);
					String devdate = jo.getString("ddate");
					model.setDdate(devdate);
					String devname = jo.getString("dname");
					model.setDname(devname);
					String ac = jo.getString("ac");
					
					model.setAc(ac);
					
					String ignition = jo.getString("ignition");
					model.setIgnition(ignition);
					String power = jo.getString("power");
					model.setPower(power);
					
					String did = jo.getString("did");
					model.setDid(did);
					String latlang = jo.getString("latlang");
					model.setLatlang(latlang);
					String devicetype = jo.getString("type");
					model.setType(devicetype);
					String lastmove = jo.getString("lastmove");
					model.setLastmove(lastmove);
					String battery = jo.getString("Battery");
					model.setBattery(battery);
					String holdtime = jo.getString("holdtime");
					model.setHoldtime(holdtime);
					
					// getBoolean accepts a JSON boolean or the strings "true" and "false"; any
					// other value throws and stops parsing.
					Boolean gps = jo.getBoolean("gps");
					model.setGps(gps);
					
					deviceList.add(model);
					
				}
				// The filter only swaps the adapter's shown-list reference, so the full list
				// passed here stays intact for later searches.
				adapter = new DashboardDetaiAdapter(context, deviceList, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				// The adapter is still installed on a parse error, so the search box made visible
				// above never reaches a null adapter.
				adapter = new DashboardDetaiAdapter(context, deviceList, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds two lists: dashboardDetailItems, the rows currently shown, and allDashboardDetailItems,
	 * the full set the filter searches.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter  {

		/**
		 * Shadows the fragment's context field inside the adapter.
		 */
		Context context;

		List<ModelClassDeviceList> dashboardDetailItems;
		List<ModelClassDeviceList> allDashboardDetailItems;
		private Filter fRecords;

		LayoutInflater inflater;

		public DashboardDetaiAdapter(
				Context context,
				List<ModelClassDeviceList> dashboardDetailItems,
				List<ModelClassDeviceList> allDashboardDetailItems) {
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;
			this.allDashboardDetailItems = allDashboardDetailItems;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dashboardDetailItems.size();
		}

		@Override
		public Object getItem(int num) {
			return dashboardDetailItems.get(num);
		}

		/**
		 * The filter is created once per adapter. Each load builds a new adapter, so each load
		 * also gets a new filter.
		 */
		public Filter getFilter() {
			if (fRecords == null) {
				fRecords = new RecordFilter();
			}
			return fRecords;
		}

		private class RecordFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				System.out.println("filter text===="+ constraint);
				if (constraint == null || constraint.length() == 0) {
					System.out.println("---------No need for filter--------");
					// An empty or null query restores the unfiltered list; allDashboardDetailItems
					// is never replaced, so it always holds every row from the last load.
					results.values = allDashboardDetailItems;
					results.count = allDashboardDetailItems.size();
				} else {

					List<ModelClassDeviceList> FilteredItems = new ArrayList<ModelClassDeviceList>();

					for (ModelClassDeviceList vm : allDashboardDetailItems) {
						// The match is a case-insensitive substring test on dname. Query "ab"
						// matches "MH12AB" because both sides are upper-cased.
						if (vm.getDname().toUpperCase()
								.contains(constraint.toString().toUpperCase())) {
							FilteredItems.add(vm);
						}
					}
					results.values = FilteredItems;
					results.count = FilteredItems.size();
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// publishResults runs on the UI thread. It points the shown list at the result and
				// redraws; an empty result shows no rows.
				if (results.count == 0) {
					System.out.println("if results.count == 0");
					dashboardDetailItems =  ((List<ModelClassDeviceList>) results.values);
					notifyDataSetChanged();

				} else {
					System.out.println("else results.count == 0");
					dashboardDetailItems =  ((List<ModelClassDeviceList>) results.values);
					notifyDataSetChanged();

				}

			}

		}

		@Override
		public long getItemId(int num) {
			return num;
		}

		@Override
		public View getView(int num, View view, ViewGroup parent) {

			// A new row view is inflated on every call; the passed view is not reused.
			final View rowView = inflater.inflate(R.layout.lay_vehicle_detail,
					null);

			ImageView imgVehicle = rowView.findViewById(R.id.imgVehicle);
			TextView txtVehicleNo = rowView.findViewById(R.id.txtV_No);

			final TextView txtLocation = rowView.findViewById(R.id.txtLocation);

			ImageView imgGps = rowView.findViewById(R.id.imgGPS);
			ImageView imgPwr = rowView.findViewById(R.id.imgPWR);
			ImageView imgAc = rowView.findViewById(R.id.imgAC);
			ImageView imgIgn = rowView.findViewById(R.id.imgIGN);
			
			final ImageView iv_address = rowView.findViewById(R.id.iv_address);
			final ProgressBar progressBar = rowView.findViewById(R.id.progressBar);
			
			// num indexes the shown list, which may be a filtered subset of deviceList.
			final ModelClassDeviceList device = dashboardDetailItems.get(num);
			// Lower-casing here makes every contains check below case-insensitive.
			final String devicetype = device.getType().toLowerCase();
			final String power = device.getPower().toLowerCase();
			final String ignition = device.getIgnition().toLowerCase();
			final String ac = device.getAc().toLowerCase();
			final boolean isgps = device.isGps();
			
			txtVehicleNo.setText("" + device.getDname());
			txtLocation.setText("" + device.getLocation());
			
			iv_address.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// replace is a literal substitution of "<did>" with this row's device id.
					String geturl = Apputils.getAddressUrl.replace("<did>", device.getDid());
					
					try {
						
						// This row's own views are passed in, so the reply updates this row's
						// location text and spinner.
						new getDashboardAddress(txtLocation,progressBar,iv_address).execute(geturl);
					} catch (Exception e) {
						
					}
				}
			});
			
			if (isgps) {             // gps true
				imgGps.setImageResource(R.mipmap.gps_green);
			} else if (isgps == false) {
				imgGps.setImageResource(R.mipmap.gps_red);
			} else {
				imgGps.setImageResource(R.mipmap.gps_gray);
			}

			// The status strings are checked for "true" first, then "false". "TRUE" gives green,
			// and a value holding neither word, such as "", gives gray. The power and ignition
			// icons follow the same rule.
			if (ac.contains("true")) {
				imgAc.setImageResource(R.mipmap.ac_green);
			} else if (ac.contains("false")) {
				imgAc.setImageResource(R.mipmap.ac_red);
			} else {
				imgAc.setImageResource(R.mipmap.ac_gray);
			}

			if (power.contains("true")) {             // power true
				imgPwr.setImageResource(R.mipmap.pwr_green);
			} else if (power.contains("false")) {
				imgPwr.setImageResource(R.mipmap.pwr_red);
			} else {
				imgPwr.setImageResource(R.mipmap.pwr_gray);
			}

			if (ignition.contains("true")) {            //ignition true
				imgIgn.setImageResource(R.mipmap.ing_green);
			} else if (ignition.contains("false")) {
				imgIgn.setImageResource(R.mipmap.ing_red);
			} else {
				imgIgn.setImageResource(R.mipmap.ing_gray);
			}

			// The first match wins in this order. For example, "school bus" reaches the bus image.
			// Several types and the fallback share car_idle.
			if (devicetype.contains("car")) {

				imgVehicle.setImageResource(R.drawable.car_idle);

			} else if (devicetype.contains("truck")) {

				imgVehicle.setImageResource(R.drawable.truck_idle);

			} else if (devicetype.contains("bike")) {

				imgVehicle.setImageResource(R.drawable.bike_idle);

			} else if (devicetype.contains("tripper")) {

				imgVehicle.setImageResource(R.drawable.trailor_idle);

			} else if (devicetype.contains("tempo")) {
				  
				imgVehicle.setImageResource(R.drawable.tempo_idle);

			} else if (devicetype.contains("personal")) {

				imgVehicle.setImageResource(R.drawable.personal_tracker_idle);

			} else if (devicetype.contains("van")) {

				imgVehicle.setImageResource(R.drawable.car_idle);

			} else if (devicetype.contains("tractor")) {

				imgVehicle.setImageResource(R.drawable.car_idle);

			} else if (devicetype.contains("bus")) {

				imgVehicle.setImageResource(R.drawable.bus_idle);

			} else if (devicetype.contains("android")) {

				imgVehicle.setImageResource(R.drawable.car_idle);

			} else if (devicetype.contains("jcb")) {

				imgVehicle.setImageResource(R.drawable.construction_vehicle_idle);

			} else if (devicetype.contains("jeep")) {

				imgVehicle.setImageResource(R.drawable.car_idle);

			} else {

				imgVehicle.setImageResource(R.drawable.car_idle);

			}

			return rowView;
		}

	}
	
	/**
	 * Fetches the address of one device. It swaps that row's address icon for its spinner, and
	 * also shows the fragment-wide animation, dialog and progress bar until the reply arrives.
	 */
	public class getDashboardAddress extends AsyncTask<String, Integer, String> {

		private TextView tvaddrs;
		ImageView iv_address;
		ProgressBar progressBar;
		
		public getDashboardAddress(TextView tvaddrs,ProgressBar progressBar , ImageView iv_address) {
			this.tvaddrs = tvaddrs;		
			this.progressBar = progressBar;	
			this.iv_address = iv_address;
		}

		@Override
		protected String doInBackground(String... url) {
			String responseString = "";

			try {
				responseString = CustomHttpClient
						.executeHttpGet(url[0]);

			} catch (Exception e) {

				e.printStackTrace();

			}

			// On failure the empty string makes onPostExecute's JSONArray parse throw, and the
			// row's location text is left unchanged.
			return responseString;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The icon is hidden while the request runs, so the same row cannot start another
			// lookup until onPostExecute restores it.
			iv_address.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(anim);
			anim.setFillAfter(true);
			anim.startNow();
			anim.start();
			try {
				pb_status.setVisibility(View.VISIBLE);
				pdDetail.setCancelable(false);
				pdDetail.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			imgAnimation.clearAnimation();
			imgAnimation.setVisibility(View.GONE);
			
			iv_address.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			try {
				pdDetail.dismiss();
				pb_status.setVisibility(View.INVISIBLE);
				// The search box is made visible here too; it is already visible after the list
				// load.
				edDD.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			try {
				// Each element overwrites the text, so the last element's location is the one
				// shown. An empty array leaves the text unchanged.
				JSONArray jsonArray = new JSONArray(result);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					
					String location = jo.getString("location");
					tvaddrs.setText(location);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
