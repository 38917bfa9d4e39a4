/*
 * Shows a per-day travel report for one device as a list. Each time the fragment resumes, a
 * background task reads the device id and date range from the default shared preferences, puts
 * them into a URL template and fetches JSON over HTTP. Back on the UI thread, the task turns each
 * JSON object into a ModelClassReport, converts the millisecond durations with getTime, and binds
 * the list to a new adapter. The deviceList field is shared: the task clears and refills it, and
 * the adapter reads the same list object.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassReport;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTravelReportDetails extends BaseFragment {
	/**
	 * Shared between the load task and the adapter: cleared and refilled on every load, and handed
	 * to each new adapter by reference.
	 */
	private List<ModelClassReport> deviceList = new ArrayList<ModelClassReport>();
	private DashboardDetaiAdapter adapter;
	private Context context;
	private ListView lvDD;
	private View rootView;
	private CustomProgressDialog pdDetail;
	private Animation anim;
	private ProgressBar pb_status;
	private ImageView imgAnimation;
	/**
	 * Gives one decimal place and at least one integer digit, so 12.34 becomes "12.3" and .5
	 * becomes "0.5".
	 */
	private static NumberFormat formatter = new DecimalFormat("#0.0");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.travelreport_summary, container,
				false);
		// The context comes from a static field on HomeActivity, not from the fragment. It is used
		// later for the dialog, the preferences, the toast and the adapter.
		context = HomeActivity.contMain;
		Apputils.pagepos = 60;
		((HomeActivity) getActivity()).textViewToolBarTitle
				.setText("Travel Details");
		pdDetail = new CustomProgressDialog(context);
		imgAnimation = rootView.findViewById(R.id.imgAnimation);
		lvDD = rootView.findViewById(R.id.lvDashboardDetail);
		lvDD.setTextFilterEnabled(true);
		pb_status = rootView.findViewById(R.id.pb_status);

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// Being offline only shows a dialog and does not stop the load in onResume. The request
		// then yields an empty result, which takes the JSON error path.
		if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
			NetworkCheck.onCreateDialog(context);
		}
		// Must be loaded here because the task's onPreExecute uses it, and onCreateView runs
		// before onResume.
		anim = AnimationUtils.loadAnimation(context,
				R.anim.dashboard_loading);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Creates a new task each time, because an AsyncTask instance can run only once, so every
		// return to this screen reloads the report.
		new getDashboardDetailTask().execute();
	}

	// Formats a millisecond count as "hours:minutes", whole days counted in the hours
	public String getTime(String mills) {
		// Returned unchanged when the input is not a whole number of milliseconds, such as "" or
		// "12.5".
		String timenew = "0.0";
		try {
			long millSeconds = Long.parseLong(mills);
			// days holds whole days, added back to the hours shown. For example,
			// 90061000 ms is 1 d 1 h 1 min 1 s, and it yields "25:1".
			long days = millSeconds / (1000 * 60 * 60 * 24);
			long diffHour = millSeconds % (1000 * 60 * 60 * 24);

			// hours holds whole hours within the day, and minutes holds whole minutes.
			// These two form the "h:m" output.
			long hours = diffHour / (1000 * 60 * 60);
			long diffMinute = diffHour % (1000 * 60 * 60);
			long minutes = diffMinute / (1000 * 60);
			long diffSec = diffMinute % (1000 * 60);
			long realSec = diffSec / 1000;
			timenew = "" + (days * 24 + hours) + ":" + minutes;
		} catch (Exception e) {
		}
		return timenew;
	}

	/**
	 * Builds one row per report entry. Each row takes its vehicle icon from the device type stored
	 * in preferences, not from the entry itself.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;
		List<ModelClassReport> dashboardDetailItems;

		public DashboardDetaiAdapter(Context context,
				List<ModelClassReport> rowItem) {
			this.context = context;
			dashboardDetailItems = rowItem;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dashboardDetailItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the list position, because entries carry no separate key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call instead of reusing convertView.
			convertView = inflater.inflate(R.layout.travelreport_detail, null);
			
			ImageView imgVehicle=convertView.findViewById(R.id.imgVehicle);

			TextView txtDate = convertView.findViewById(R.id.txtdate);
			TextView txtVNo = convertView.findViewById(R.id.txtV_No);
			TextView tvRunningValue = convertView
					.findViewById(R.id.tv_runningValue);
			TextView tvIdleValue = convertView
					.findViewById(R.id.tv_idleValue);
			TextView tvStopValue = convertView
					.findViewById(R.id.tv_stopValue);

			TextView tvDistanceValue = convertView
					.findViewById(R.id.tv_distanceValue);
			TextView tvAverageValue = convertView
					.findViewById(R.id.tv_averageValue);
			TextView tvMaximumValue = convertView
					.findViewById(R.id.tv_maximumValue);

			ModelClassReport 	rowItem = dashboardDetailItems
					.get(position);
			
// Reads the preferences through the fragment's context, so every row gets the same vehicle icon.
SharedPreferences 	sharedPrefrences = PreferenceManager
					.getDefaultSharedPreferences(FragmentTravelReportDetails.this.context);
// Lowercasing makes the keyword checks below case-insensitive. A missing type gives "", which
// falls through to the car icon.
String	device_type = sharedPrefrences.getString("dtyppref", "").toLowerCase();


			// The date is stored in the deviceid field, because the load task puts the JSON "date"
			// value there.
			txtDate.setText("" + rowItem.getDeviceid());
			txtVNo.setText("" + rowItem.getDevicename());
			
			
			tvRunningValue.setText("" + rowItem.getDriveTime());
			tvIdleValue.setText("" + rowItem.getIdealtime());
			tvStopValue.setText("" + rowItem.getStoppageTime());
			// TotalDistance, AvgSpeed and MaxSpeed are numeric strings. An empty or other value
			// leaves it and the values after it blank.
			try {
				tvDistanceValue.setText(formatter.format(Double.parseDouble(rowItem.getTotalDistance())) + " km");
				tvAverageValue.setText(formatter.format(Double.parseDouble(rowItem.getAvgSpeed())) + " km/h");
				tvMaximumValue.setText(formatter.format(Double.parseDouble(rowItem.getMaxSpeed())) + " km/h");
			} catch (NumberFormatException e) {
			}

			
			// The first keyword found wins, so order matters: "car carrier truck" gets the car
			// icon because "car" is tested before "truck".
			if (device_type.contains("car")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (device_type.contains("truck")) {
				imgVehicle.setImageResource(R.drawable.truck_idle);
			} else if (device_type.contains("bike")) {
				imgVehicle.setImageResource(R.drawable.bike_idle);
			} else if (device_type.contains("tripper")) {
				imgVehicle.setImageResource(R.drawable.trailor_idle);
			} else if (device_type.contains("tempo")) {
				imgVehicle.setImageResource(R.drawable.tempo_idle);
			} else if (device_type.contains("personal")) {
				imgVehicle.setImageResource(R.drawable.personal_tracker_idle);
			} else if (device_type.contains("van")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (device_type.contains("tractor")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (device_type.contains("bus")) {
				imgVehicle.setImageResource(R.drawable.bus_idle);
			} else if (device_type.contains("android")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (device_type.contains("jcb")) {
				imgVehicle.setImageResource(R.drawable.construction_vehicle_idle);
			} else if (device_type.contains("jeep")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else {
				imgVehicle.setImageResource(R.drawable.car_idle);
			}
			
			return convertView;
		}
	}

	/**
	 * Fetches the report in the background and fills the list on the UI thread. It is created only
	 * after onCreateView has set the views, the dialog and the animation.
	 */
	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Stays "" on any failure, which makes new JSONArray("") in onPostExecute throw and
			// take the error path.
			String result = "";

			try {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(context);
				String did = pref.getString("didpref", "");
				String startdate = pref.getString("frmdtpref", "");
				String enddate = pref.getString("todtpref", "");
				String Url = Apputils.travel_details;
				// replaceAll treats its first argument as a regex, and these placeholders contain
				// no special characters. URLEncoder output contains no "$" or "\", so the
				// replacement is inserted literally.
				Url = Url.replaceAll("<sdt>", URLEncoder.encode(startdate));
				Url = Url.replaceAll("<edt>", URLEncoder.encode(enddate));
				Url = Url.replaceAll("<dd>", URLEncoder.encode(did));

				System.out.println(Url);
				// A blocking network call, allowed here because doInBackground runs off the UI
				// thread.
				result = CustomHttpClient.executeHttpGet(Url);
			} catch (Exception localException) {
				localException.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(anim);
			anim.setFillAfter(true);
			anim.startNow();
			anim.start();
			// Show progress Bar Dialog
			try {
				pb_status.setVisibility(View.VISIBLE);
				// Not cancelable, so the user cannot close the dialog before onPostExecute
				// dismisses it.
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

			// Dismiss the progress Bar Dialog
			try {
				pdDetail.dismiss();
				pb_status.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared before parsing so rows from an earlier load do not remain, even when parsing
			// fails.
			deviceList.clear();
			try {
				JSONArray jarrs = new JSONArray(result);
				for (int i = 0; i < jarrs.length(); i++) {
					JSONObject obj = jarrs.getJSONObject(i);
					ModelClassReport trackerDetail1 = new ModelClassReport();

					// getString throws JSONException for a missing key, which ends the loop. Rows
					// already added stay in the list.
					String StoppageTime = getTime(obj
							.getString("TotalStoppageTime"));
					String driveTime = getTime(obj.getString("TotalDriveTime"));
					String Idealtime = getTime(obj.getString("Totalidealtime"));
					trackerDetail1.setStoppageTime(StoppageTime);
					trackerDetail1.setDriveTime(driveTime);
					trackerDetail1.setIdealtime(Idealtime);
					trackerDetail1.setDevicename(obj.getString("devicename"));
					trackerDetail1.setAvgSpeed(obj.getString("AvgSpeed"));
					trackerDetail1.setMaxSpeed(obj.getString("MaxSpeed"));
					trackerDetail1.setDeviceid(obj.getString("date"));
					trackerDetail1.setTotalDistance(obj
							.getString("TotalDistance"));
					deviceList.add(trackerDetail1);
				}
				// An empty array shows a toast but still binds an empty adapter, which clears the
				// list on screen.
				if (deviceList.size() > 0) {
				} else {
					Toast.makeText(context, "Data Not Available",
							Toast.LENGTH_LONG).show();

				}
				// A new adapter is made on each load, wrapping the same deviceList.
				adapter = new DashboardDetaiAdapter(context, deviceList);

				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error the list is bound anyway, showing whatever rows were parsed
				// before the failure, or none, with no toast.
				adapter = new DashboardDetaiAdapter(context, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
		}
	}

}
