/*
 * Builds a per-vehicle summary report for a chosen date range, showing drive, idle and stoppage
 * time, distance, and average and maximum speed. onResume sets both date fields to today and
 * starts a fetch. The date pickers write yyyy-MM-dd text into the fields, and the apply button
 * checks that range before fetching again. The background task reads the field text, substitutes
 * it into a URL template, and parses the JSON array it gets back into deviceList, which a new
 * adapter then shows. Tapping a row saves that device id in shared preferences and swaps in the
 * details fragment held by HomeActivity.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStopageReport extends BaseFragment {

	/**
	 * Shared by every row and formats to one decimal place, so "12.34" becomes "12.3" and "7"
	 * becomes "7.0".
	 */
	private static NumberFormat formatter = new DecimalFormat("#0.0");
	/**
	 * One list is reused across fetches: onPostExecute clears and refills it, and each new adapter
	 * is handed this same reference.
	 */
	private List<ModelClassReport> deviceList = new ArrayList<ModelClassReport>();
	private DashboardDetaiAdapter adapter;
	private CustomProgressDialog pdDetail;
	private Context context;
	private ProgressBar pb_status;

	/**
	 * Picker state for the from-date and to-date fields: the month is zero-based as Calendar gives
	 * it and the day is one-based. onResume seeds these values and the listeners update them, so a
	 * picker reopens on the last date chosen.
	 */
	private int mYear, mMonth, mDay;
	private int mYear1, mMonth1, mDay1;
	/**
	 * Two-digit lookup tables. Months index directly because the picker month is zero-based (0
	 * gives "01"), while days subtract one because they are one-based (day 5 gives arrDay[4],
	 * "05").
	 */
	private String[] arrDay = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
			"31" };
	private String[] arrMonth = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" };
	
	private View rootView;
	private ListView lvDD;
	private EditText edtfrmdt, edttodt;
	private Button btndtapply;
	private ImageView imgAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.report_summary, container, false); 
		// Dialogs, preferences and the cast to FragmentActivity in the row click all use this
		// activity context taken from HomeActivity.
		context = HomeActivity.contMain;
		Apputils.pagepos = 7;		 
		pdDetail = new CustomProgressDialog(context);
		edtfrmdt = rootView.findViewById(R.id.edtfrmdt);
		edttodt = rootView.findViewById(R.id.edttodt);
		
		btndtapply = rootView.findViewById(R.id.btndtapply);
		lvDD = rootView.findViewById(R.id.lvDashboardDetail);
		lvDD.setTextFilterEnabled(true);
		pb_status = rootView.findViewById(R.id.pb_status);

		ConnectivityManager info = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = info.getActiveNetworkInfo();
		// Only a dialog is shown here; onResume still starts a fetch.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting())
		{
			NetworkCheck.onCreateDialog(context);
		}
		
		edtfrmdt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens on the stored from-date, which is today after onResume or the last date
				// picked.
				new DatePickerDialog(context, datePickerListener, mYear, mMonth, mDay).show();
			}
		});

		edttodt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, datePickerListener1, mYear1, mMonth1, mDay1).show();
			}
		});

		btndtapply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Formatting and then parsing today's date drops the time of day, so today is
					// local midnight and compares on equal terms with the parsed field dates.
					String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
				    Date today = sdf.parse(currentDateandTime);
					
					String frmdt = edtfrmdt.getText().toString().trim();
					String todt = edttodt.getText().toString().trim();

					Date date1 = sdf.parse(frmdt);
					Date date2 = sdf.parse(todt);

					// Both dates must be today or earlier; any date after today goes to the last
					// else branch.
					if ((date1.before(today)||date1.equals(today))&&(date2.before(today)||date2.equals(today))) {
						if(date1.before(date2)||date1.equals(date2))
						{
							// Integer division truncates, so dates one day apart give 1 and the
							// same date gives 0. A gap of 2 days passes and a gap of 3 is refused.
							long difference = date2.getTime() - date1.getTime();
							int days = (int) (difference / (1000*60*60*24));
							if(days<3)
							{
								// The task reads both fields itself, so it is started with no
								// arguments.
								new getDashboardDetailTask().execute();
							}
							else
							{
								Toast.makeText(context, "Date diffrence not allowed more then 3 Days.",Toast.LENGTH_LONG).show();
							}
							
						}
						else
						{
							Toast.makeText(context, "From Date should be less then To Date.",Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(context, "Date should not be greater then Current Date.",Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception ex)
				{
					// Reached when either field fails to parse as yyyy-MM-dd, for example when it
					// is empty.
					Toast.makeText(context, "Invalid Date.",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row's model comes from the current adapter, so it matches the list built by
				// the last onPostExecute.
				ModelClassReport dataitems = (ModelClassReport) lvDD.getAdapter().getItem(position);
				String did = dataitems.getDeviceid().trim();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor spe = sp.edit();
				// Writes the device id under "didpref" before the fragment swap.
				spe.putString("didpref", did);
				spe.commit();
				
				FragmentTransaction xfragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager()
						.beginTransaction();
				// Swaps in the fragment instance kept in the HomeActivity field rather than a new
				// one; commit schedules the swap instead of running it at once.
				xfragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentstopagedetails);
				xfragmentTransaction.commit();

			}
		});

		return rootView;
	}

	/**
	 * Handles the from-date picker and writes its choice into edtfrmdt.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			mYear = selectedYear;
			mMonth = selectedMonth;
			mDay = selectedDay;
			if (edtfrmdt != null)
				edtfrmdt.setText(new StringBuilder().append(mYear).append("-")
						.append(arrMonth[mMonth]).append("-").append(arrDay[mDay - 1]));
		}
	};

	/**
	 * Handles the to-date picker and does the same as the from-date picker, using the second set
	 * of fields.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			mYear1 = selectedYear;
			mMonth1 = selectedMonth;
			mDay1 = selectedDay;
			if (edttodt != null)
				edttodt.setText(new StringBuilder().append(mYear1).append("-")
						.append(arrMonth[mMonth1]).append("-").append(arrDay[mDay1 - 1]));
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume resets both fields and both picker states to today, replacing any earlier
		// choice, and then fetches the report for today.
		final Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDateandTime = sdf.format(c.getTime());
		// Current Date
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH);
		mDay1 = c.get(Calendar.DAY_OF_MONTH);

		edtfrmdt.setText(currentDateandTime);
		edttodt.setText(currentDateandTime);
		new getDashboardDetailTask().execute();
	}

	/**
	 * Adapter that binds each ModelClassReport to a report_detail row and picks the vehicle icon
	 * from the device type.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter{

		Context context;
		List<ModelClassReport> dashboardDetailItems;

		LayoutInflater inflater;

		public DashboardDetaiAdapter(Context context,
				List<ModelClassReport> dashboardDetailItems) {
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row view and fills it from the model at that position.
			View itemView = inflater.inflate(R.layout.report_detail, null);
			ImageView img_vehicle = itemView.findViewById(R.id.imgVehicle);
			TextView tv_vno = itemView.findViewById(R.id.txtV_No);
			TextView tv_runningvalue = itemView.findViewById(R.id.tv_runningValue);
			TextView tv_idlevalue = itemView.findViewById(R.id.tv_idleValue);
			TextView tv_stoppagevalue = itemView.findViewById(R.id.tv_stopValue);
			TextView tv_distancevalue = itemView.findViewById(R.id.tv_distanceValue);
			TextView tv_averagevalue = itemView.findViewById(R.id.tv_averageValue);
			TextView tv_maxvalue = itemView.findViewById(R.id.tv_maximumValue);

			ModelClassReport dashboardItems = dashboardDetailItems.get(position);			
			String vtype = dashboardItems.getDevicetype().toLowerCase();
			// Joining with an empty string makes a null field show as the text "null".
			tv_vno.setText(""+dashboardItems.getDevicename());
			tv_runningvalue.setText(""+dashboardItems.getDriveTime());
			tv_idlevalue.setText(""+dashboardItems.getIdealtime());
			tv_stoppagevalue.setText(""+dashboardItems.getStoppageTime());
			// A non-numeric distance or speed leaves it and the values after it blank.
			try {
				tv_distancevalue.setText(""+formatter.format(Double.parseDouble(dashboardItems.getTotalDistance()))+" km");
				tv_averagevalue.setText(""+formatter.format(Double.parseDouble(dashboardItems.getAvgSpeed()))+" km/h");
				tv_maxvalue.setText(""+formatter.format(Double.parseDouble(dashboardItems.getMaxSpeed()))+" km/h");
			} catch (NumberFormatException e) {
			}

			// The first matching substring wins, so a type such as "minibus" gets the bus icon.
			// Van, tractor, android, jeep and any unmatched type all get the car icon.
			if (vtype.contains("car")) {
				img_vehicle.setImageResource(R.drawable.car_idle);
			} else if (vtype.contains("truck")) {
				img_vehicle.setImageResource(R.drawable.truck_idle);
			} else if (vtype.contains("bike")) {
				img_vehicle.setImageResource(R.drawable.bike_idle);
			} else if (vtype.contains("tripper")) {
				img_vehicle.setImageResource(R.drawable.trailor_idle);
			} else if (vtype.contains("tempo")) {
				img_vehicle.setImageResource(R.drawable.tempo_idle);
			} else if (vtype.contains("personal")) {
				img_vehicle.setImageResource(R.drawable.personal_tracker_idle);
			} else if(vtype.contains("van")){
				img_vehicle.setImageResource(R.drawable.car_idle);
			}else if(vtype.contains("tractor")){
				img_vehicle.setImageResource(R.drawable.car_idle);
			}else if(vtype.contains("bus")){
				img_vehicle.setImageResource(R.drawable.bus_idle);
			}else if(vtype.contains("android")){
				img_vehicle.setImageResource(R.drawable.car_idle);
			}else if(vtype.contains("jcb")){
				img_vehicle.setImageResource(R.drawable.construction_vehicle_idle);
			}else if(vtype.contains("jeep")){
				img_vehicle.setImageResource(R.drawable.car_idle);
			}else {
				img_vehicle.setImageResource(R.drawable.car_idle);
			}

			return itemView;
		}		
	}

	/**
	 * Fetches the summary for the date range in the fields; onPreExecute and onPostExecute run on
	 * the UI thread around the network call.
	 */
	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			String strdashboarddetails = "";
			try {
				String frmdt = edtfrmdt.getText().toString().trim();
				String todt = edttodt.getText().toString().trim();

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Falls back to an empty manager id when none is stored.
				String mid = sp.getString("managerid", "");

				SharedPreferences.Editor spe = sp.edit();
				// Saves the range that was requested under "frmdtpref" and "todtpref".
				spe.putString("frmdtpref", frmdt);
				spe.putString("todtpref", todt);
				spe.commit();

				String url = "";				
				String JsonDetailResponse = "";

				url = Apputils.report_summary;
				// Each placeholder is replaced with its URL-encoded value. URLEncoder turns '$'
				// and '\' into percent escapes, so replaceAll does not treat any of them as group
				// references.
				url = url.replaceAll("<sdt>",URLEncoder.encode(frmdt));
				url = url.replaceAll("<edt>",URLEncoder.encode(todt));
				url = url.replaceAll("<mid>",URLEncoder.encode(mid));
				System.out.println(url);
				// If anything here throws, the method returns the empty string it started with.
				JsonDetailResponse = CustomHttpClient.executeHttpGet(url);
				strdashboarddetails = JsonDetailResponse;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed request returns "", which new JSONArray rejects in onPostExecute, so the
			// empty-list branch runs.
			return strdashboarddetails;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			imgAnimation = rootView.findViewById(R.id.imgAnimation);
			// Starts a looping loading animation on imgAnimation; onPostExecute clears it and
			// hides the view.
			Animation imgsanimation = AnimationUtils.loadAnimation(context,R.anim.dashboard_loading);
			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(imgsanimation);
			imgsanimation.setFillAfter(true);
			imgsanimation.startNow();
			imgsanimation.start();
			
			try {
				pb_status.setVisibility(View.VISIBLE);
				// The dialog cannot be dismissed by the user while the request runs; onPostExecute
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
			
			try {
				pdDetail.dismiss();
				pb_status.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing first means a failed response leaves no rows from the previous range. If
			// parsing stops partway, the rows already added are still shown by the catch branch.
			deviceList.clear();
			try {
				JSONArray jRoot = new JSONArray(result);
				for (int i = 0; i < jRoot.length(); i++) {
					JSONObject jobject = jRoot.getJSONObject(i);

					ModelClassReport addItem = new ModelClassReport();
					// The three duration fields are millisecond counts that getTime turns into
					// hours:minutes text.
					String strstop = getTime(jobject.getString("TotalStoppageTime"));
					String strdrive = getTime(jobject.getString("TotalDriveTime"));
					String strideal = getTime(jobject.getString("Totalidealtime"));
					
					addItem.setStoppageTime(strstop);
					addItem.setDriveTime(strdrive);
					addItem.setIdealtime(strideal);
					addItem.setDevicename(jobject.getString("devicename"));
					addItem.setAvgSpeed(jobject.getString("AvgSpeed"));
					addItem.setMaxSpeed(jobject.getString("MaxSpeed"));
					addItem.setDeviceid(jobject.getString("deviceid"));
					addItem.setTotalDistance(jobject.getString("TotalDistance"));
					addItem.setDevicetype(jobject.getString("devicetype"));

					deviceList.add(addItem);
				}
				// This toast shows only when the response parsed as an empty array, not when
				// parsing failed.
				if (deviceList.size()<=0) {
					Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
				}
				// A new adapter is built and attached on each fetch rather than the old one being
				// refreshed.
				adapter = new DashboardDetaiAdapter(context, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
				adapter = new DashboardDetaiAdapter(context, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	// Formats a millisecond count as "hours:minutes" (whole days counted in the hours)
	public String getTime(String time1)
	{
		// Returned unchanged when time1 is not a whole number, for example "" or "1.5", because
		// the parse exception is swallowed.
		String strfinaltime="0.0";
		try{
			try {
				// Long.parseLong accepts only an optionally signed integer, so a decimal value
				// from the server leaves the default "0.0".
				long milliSeconds= Long.parseLong(time1);
				// Minutes wrap at 60 and hours count on past 24, so whole days stay in the
				// result. For example, 90061000 ms (one day, one hour, one minute, one second)
				// becomes "25:1". Minutes are not zero-padded, so 3 hours 5 minutes prints as "3:5".
				long diffSeconds = milliSeconds / 1000;
				long diffMinutes = milliSeconds / (60 * 1000) % 60;
				long diffHours = milliSeconds / (60 * 60 * 1000);
				long diffDays = milliSeconds / (24 * 60 * 60 * 1000);
				
				strfinaltime = diffHours + ":" + diffMinutes;				
			} catch (Exception e) {
			}
		}
		catch (Exception ex) {
		}		
		// The result is text only and is never parsed back; the adapter shows it as it is.
		return strfinaltime;		
	}

}
