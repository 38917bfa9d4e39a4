/*
 * Lets the user pick a device, an input type and a date range, then fetches and lists that input's
 * on/off history from the server. onCreateView wires the views. It loads the device list into the
 * shared Apputils.alldevicelist through AsyncTaskDevice when that list is empty. Picking a device
 * runs AsyncTaskPOI, which fills poiList and the input spinner. The apply button checks the dates,
 * fills the report URL template and runs getDashboardDetailTask, whose JSON rows go into
 * deviceList and are drawn by DashboardDetaiAdapter. The two date pickers keep their last choice
 * in the mYear/mMonth/mDay fields.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.adapter.CustomAdapter;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelClassInputHistory;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInputHistoryReport extends BaseFragment
{
	/**
	 * Indexed by day minus one to get a two-digit day, so day 7 reads arrDay[6] and gives "07".
	 */
	private String arrDay[] ={"01","02","03","04","05",
			"06","07","08","09","10",
			"11","12","13","14","15",
			"16","17","18","19","20",
			"21","22","23","24","25",
			"26","27","28","29","30","31"};

	/**
	 * Indexed by the zero-based month that Calendar and DatePicker use, so index 0 gives "01" and
	 * index 11 gives "12".
	 */
	private String arrMonth[] ={"01","02","03","04","05",
						"06","07","08","09","10",
						"11","12"};

	private View rootView;
	private Context context;

	private Button btndtapply;
	private EditText edtfrmdt;
	private EditText edttodt;

	/**
	 * The first three hold the from-date picker's state and the fields ending in 1 hold the
	 * to-date's; months are zero-based.
	 */
	private int mYear1, mMonth1, mDay1, mYear, mMonth, mDay;
	private Spinner spindevice;
	private Spinner spinpoi;
	protected ListView lvVehiclerpt;
	private ListView lvDD;

	/**
	 * Holds the parsed history rows, not devices; each report task clears and refills it, and the
	 * list adapter reads it directly.
	 */
	private List<ModelClassInputHistory> deviceList = new ArrayList<ModelClassInputHistory>();
	/**
	 * Input-type names shown in spinpoi; AsyncTaskPOI clears and refills it for the selected
	 * device.
	 */
	private List<String> poiList = new ArrayList<String>();

	private ProgressBar pb_status;
	private DashboardDetaiAdapter adapter;
	private CustomProgressDialog pdDetail;
	private ImageView imgAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.report_inputhistory, container, false);

		// Every dialog, adapter and toast in this fragment uses this context taken from
		// HomeActivity's static field.
		context = HomeActivity.contMain;
		Apputils.pagepos = 7;
		((HomeActivity) getActivity()).textViewToolBarTitle.setText("Input History Report");

		pdDetail = new CustomProgressDialog(context);


		edtfrmdt = rootView.findViewById(R.id.edtfrmdt);
		edttodt = rootView.findViewById(R.id.edttodt);
		btndtapply = rootView.findViewById(R.id.btndtapply);
		spinpoi = rootView.findViewById(R.id.spinpoi);
		spindevice = rootView.findViewById(R.id.spindevice);
		lvDD = rootView.findViewById(R.id.lvspeeddistance);
		lvDD.setTextFilterEnabled(true);
		pb_status = rootView.findViewById(R.id.pb_status);

		// Both date fields start at today in yyyy-MM-dd, the same pattern the apply handler parses
		// back.
		Calendar c1 = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c1.getTime());

		mYear = c1.get(Calendar.YEAR);
		mMonth = c1.get(Calendar.MONTH);
		mDay = c1.get(Calendar.DAY_OF_MONTH);

		mYear1 = c1.get(Calendar.YEAR);
		mMonth1 = c1.get(Calendar.MONTH);
		mDay1 = c1.get(Calendar.DAY_OF_MONTH);

		edtfrmdt.setText(formattedDate);
		edttodt.setText(formattedDate);

		// With no network, this only shows a dialog; the rest of the setup still runs.
		ConnectivityManager conMgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) 
		{
			NetworkCheck.onCreateDialog(context);
		}

		// The device list is shared state, fetched from the server only when empty and otherwise
		// reused as it is.
		if(Apputils.alldevicelist.size() <=0)
		{
			new AsyncTaskDevice().execute("");
		}
		else
		{
			CustomAdapter adapterr = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
			spindevice.setAdapter(adapterr);
		}

		// The input spinner starts out bound to the empty poiList and is rebound once a device's
		// input types arrive.
		ArrayAdapter<String> adapterr = new ArrayAdapter<String>(context, R.layout.spinnersimple, poiList);
		adapterr.setDropDownViewResource(R.layout.spinnerwhite);
		spinpoi.setAdapter(adapterr);

		// Each device selection fetches that device's input types, so the input spinner always
		// follows the chosen device.
		spindevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				if(Apputils.alldevicelist.size()>0)
				{
					// The spinner position indexes Apputils.alldevicelist directly, which holds
					// because the device spinner's adapter is built over that same list.
					String did = ""+Apputils.alldevicelist.get(pos).getDid();
					new AsyncTaskPOI().execute(""+did);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{

			}
		});

		edtfrmdt.setOnClickListener(new View.OnClickListener() 
		{		
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) 
			{
				// The dialog opens on the last from-date picked, or today at first.
				new DatePickerDialog(context,datePickerListener,mYear,mMonth,mDay).show();
			}
		});

		edttodt.setOnClickListener(new View.OnClickListener() 
		{		
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) 
			{
				new DatePickerDialog(context,datePickerListener1,mYear1,mMonth1,mDay1).show();		
			}
		});

		btndtapply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{	
					if(Apputils.alldevicelist.size()>0)
					{
						// With no input types loaded, getSelectedItem gives null; the resulting
						// exception lands in the catch below, which shows the date toast.
						String inputtype = spinpoi.getSelectedItem().toString().trim();

						if(inputtype.length() <=0)
						{
							Toast.makeText(context, "Please Select Any Input Type.", Toast.LENGTH_LONG).show();
						}
						else 
						{
							int pos = spindevice.getSelectedItemPosition();
							String deviceid = ""+Apputils.alldevicelist.get(pos).getDid();
							if(deviceid.length() <=0)
							{
								Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
							}
							else 
							{
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
								Calendar c = Calendar.getInstance();
								// Formatting and parsing again drops the time of day, so a date
								// field holding today compares equal to currentdate.
								Date currentdate = df.parse(df.format(c.getTime()));

								Date frmdate = df.parse(edtfrmdt.getText().toString().trim());
								Date todate = df.parse(edttodt.getText().toString().trim());

								// Both dates must be today or earlier; a parse failure in either
								// field is also caught below.
								if((frmdate.before(currentdate) || frmdate.equals(currentdate)) &&
										(todate.before(currentdate) || todate.equals(currentdate)))
								{
									if((frmdate.before(todate) || frmdate.equals(todate)))
									{
										long diff = todate.getTime() - frmdate.getTime();
										// Whole days between the two midnights: from the 1st to
										// the 4th gives 3 and passes, while the 1st to the 5th
										// gives 4 and is rejected.
										long diffDays = diff / (24 * 60 * 60 * 1000);
										if(diffDays >= 4)
										{
											Toast.makeText(context, "Date diffrence not allowed more then 3 Days.", Toast.LENGTH_LONG).show();
										}
										else 
										{
											String sdate = edtfrmdt.getText().toString().trim();
											String edate = edttodt.getText().toString().trim();

											String webpage = Apputils.input_history_report; 

											// replaceAll reads the placeholder as a regex and the
											// value as a replacement; URLEncoder output has no $
											// or backslash, so it goes in literally.
											webpage= webpage.replaceAll("<sdt>", URLEncoder.encode(sdate));  
											webpage = webpage.replaceAll("<edt>",URLEncoder.encode(edate));
											webpage = webpage.replaceAll("<did>",URLEncoder.encode(deviceid));
											webpage = webpage.replaceAll("<ipt>",URLEncoder.encode(""+inputtype));

											System.out.println(webpage);
											// The request and parsing run in
											// getDashboardDetailTask, which then rebinds the
											// result list.
											new getDashboardDetailTask().execute(webpage);
										}
									}
									else
									{
										Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
									}
								}
								else 
								{
									Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else 
					{
						Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e) 
				{
					Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		return rootView;
	}

	/**
	 * Stores the picked from-date and writes it as yyyy-MM-dd through the lookup arrays; month
	 * index 2 with day 5 gives the suffix "-03-05".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener =new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			mYear = selectedYear;
			mMonth = selectedMonth;
			mDay = selectedDay;
			if (edtfrmdt != null)
			{
				edtfrmdt.setText(new StringBuilder().append(mYear).append("-").append(arrMonth[mMonth]).append("-").append(arrDay[mDay-1]));
			}
		}
	};

	/**
	 * Same as the from-date listener, but for the to-date field and its own fields.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			mYear1 = selectedYear;
			mMonth1 = selectedMonth;
			mDay1 = selectedDay;
			if (edttodt != null) 
			{
				edttodt.setText(new StringBuilder().append(mYear1).append("-").append(arrMonth[mMonth1]).append("-").append(arrDay[mDay1-1]));
			}
		}
	};

	/**
	 * Fetches the input types for the device id given as the first parameter and loads them into
	 * the input spinner.
	 */
	private class AsyncTaskPOI extends AsyncTask<String, Void, String> 
	{
		final ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.setMessage("Getting Input Type.");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{

			// Any failure leaves an empty string, which onPostExecute turns into a single empty
			// entry.
			String newData = "";
			try 
			{
				String webpage = Apputils.input_list;

				webpage= webpage.replaceAll("<did>", URLEncoder.encode(params[0]));
				System.out.println(webpage);
				newData = CustomHttpClient.executeHttpGet(webpage);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return newData;

		}

		@Override
		protected void onPostExecute(final String result)
		{
			super.onPostExecute(result);
			try 
			{
				// The reply is read as a flat array of strings: brackets and quotes are stripped
				// and the rest is split on commas, so ["A","B"] gives A and B.
				String strda = result;
				strda = strda.replace("[", "");
				strda = strda.replace("]", "");
				strda = strda.replace("\"", "");

				// An empty reply splits into one empty entry; it is listed, and the apply handler
				// rejects it with the input-type toast.
				String arr[] = strda.trim().split(",");

				poiList.clear();

				for (int i = 0; i < arr.length; i++)
				{
					String input_input=arr[i].trim();
					if(input_input!=null)
					{
						// Entries that read "null" in any letter case are left out of the list.
						if(!input_input.toLowerCase().equalsIgnoreCase("null"))
						{
							poiList.add(input_input);
						}
					}
				}

				ArrayAdapter<String> adapterr = new ArrayAdapter<String>(context, R.layout.spinnersimple, poiList);
				adapterr.setDropDownViewResource(R.layout.spinnerwhite);
				spinpoi.setAdapter(adapterr);
				progressDialog.dismiss();
			}
			catch (Exception e) 
			{
				poiList.clear();
			}
		}
	}

	/**
	 * Fetches all devices for the manager id kept in the default shared preferences and fills the
	 * shared device list.
	 */
	private class AsyncTaskDevice extends AsyncTask<String, Void, String> 
	{
		final ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.setMessage("Getting Devices.");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String newData = "";
			try 
			{
				SharedPreferences sprefDef = PreferenceManager.getDefaultSharedPreferences(context);
				String managerid = sprefDef.getString("managerid","");

				String webpage = Apputils.getdevice_name_all; 
				webpage = webpage.replaceAll("<mid>",URLEncoder.encode(managerid));
				System.out.println(webpage);
				newData = CustomHttpClient.executeHttpGet(webpage);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return newData;
		}

		@Override
		protected void onPostExecute(final String result)
		{
			super.onPostExecute(result);
			try 
			{
				JSONArray arr = new JSONArray(result);
				System.out.println("JArray===>"+arr);

				// The shared list is cleared only when the reply has entries, so an empty array
				// keeps what was there.
				if(arr.length()>0)
				{
					Apputils.alldevicelist.clear();
				}

				for (int i = 0; i < arr.length(); i++)
				{
					ModelClassDeviceNameAll model =new ModelClassDeviceNameAll();
					JSONObject data = arr.getJSONObject(i);

					// Each object must have dname and did; a missing key or a wrong type throws
					// into the catch below.
					String dname = data.getString("dname").trim();
					int did = data.getInt("did");

					model.setTick(false);
					model.setDname(dname);
					model.setDid(did);
					Apputils.alldevicelist.add(model);
				}

				CustomAdapter adapter = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
				spindevice.setAdapter(adapter);
				progressDialog.dismiss();
			}
			catch (Exception e) 
			{
				// A parse error partway through leaves the shared list empty, and the dialog is
				// dismissed here too.
				Apputils.alldevicelist.clear();
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Draws one history row per item, showing start time, duration and end time, with an icon for
	 * the on/off status.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter 
	{
		List<ModelClassInputHistory> dashboardDetailItems;		
		Context context;
		LayoutInflater inflater;

		public DashboardDetaiAdapter(Context context,List<ModelClassInputHistory> dashboardDetailItems) 
		{
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() 
		{
			return dashboardDetailItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh row view is inflated on every call; convertView is not reused.
			final View convertViewNew = inflater
					.inflate(R.layout.report_inputhistory_listitem, null);

			// These views, named running, idle and stop, show the start time, the time value and
			// the end time.
			TextView tv_runningValue = convertViewNew
					.findViewById(R.id.tv_runningValue);
			TextView tv_idleValue = convertViewNew
					.findViewById(R.id.tv_idleValue);
			TextView tv_stopValue = convertViewNew
					.findViewById(R.id.tv_stopValue);
			ImageView imageonoff = convertViewNew.findViewById(R.id.imageonoff);
			
			ModelClassInputHistory model = dashboardDetailItems.get(position);
			tv_runningValue.setText(""+model.getStarttime());
			tv_idleValue.setText(""+model.getTime());
			tv_stopValue.setText(""+model.getEndtime());
			
			// Case is ignored; only "on" shows the on icon, and "off" or any other value shows the
			// off icon.
			String status = model.getStatus().trim();
			if(status.toLowerCase().equalsIgnoreCase("off"))
			{
				imageonoff.setImageResource(R.drawable.inputoff);
			}
			else if(status.toLowerCase().equalsIgnoreCase("on"))
			{
				imageonoff.setImageResource(R.drawable.inputon);
			}
			else
			{
				imageonoff.setImageResource(R.drawable.inputoff);
			}

			return convertViewNew;
		}
	}

	/**
	 * Fetches the report from the URL passed as the first parameter, then parses the JSON array
	 * into deviceList and rebinds the result list.
	 */
	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			String newData =null;

			try {
				newData = CustomHttpClient.executeHttpGet(params[0].toString());
			} catch (Exception e) {
				// A failed request becomes an empty string, which JSONArray rejects, so
				// onPostExecute takes its JSONException branch.
				newData="";
				e.printStackTrace();
			}
			return newData;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// imgAnimation is looked up here, and onPostExecute depends on it having been set.
			imgAnimation = rootView.findViewById(R.id.imgAnimation);
			final Animation customAnimation = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
			imgAnimation.setVisibility(ImageView.VISIBLE);
			imgAnimation.setAnimation(customAnimation);		
			customAnimation.setFillAfter(true);
			customAnimation.startNow();
			customAnimation.start();

			try {
				pb_status.setVisibility(View.VISIBLE);
				pdDetail.setCancelable(false);
				pdDetail.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(final String result)
		{
			super.onPostExecute(result);

			imgAnimation.clearAnimation();
			imgAnimation.setVisibility(View.GONE);

			try {
				pdDetail.dismiss();
				pb_status.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared before parsing, so old rows never mix with the new result.
			deviceList.clear();

			try 
			{
				JSONArray arr = new JSONArray(result);

				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject data = arr.getJSONObject(i);

					ModelClassInputHistory model = new ModelClassInputHistory();

					String starttime=data.getString("starttime").trim();
					String endtime=data.getString("endtime").trim();
					String time=data.getString("time").trim();
					String status=data.getString("status").trim();

					model.setStarttime(starttime);
					model.setEndtime(endtime);
					model.setTime(time);
					model.setStatus(status);

					deviceList.add(model);
				}

				if(deviceList.size()<=0)
				{
					Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
				}

				adapter = new DashboardDetaiAdapter(context,deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
			catch (JSONException e)
			{
				e.printStackTrace();

				if(deviceList.size()<=0)
				{
					Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
				}
				adapter = new DashboardDetaiAdapter(context,deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
