/*
 * Builds a POI history report for one device. On creation it puts today's date in both date fields
 * and warns if there is no network. If the device list held in Apputils is empty, it loads that
 * list; the POI list is loaded every time. The apply button checks the distance, POI, device and
 * date range, then fills the report URL template and runs getDashboardDetailTask. That task pairs
 * up the returned entries into rows with a computed duration and shows them through
 * DashboardDetaiAdapter. The two date-picker listeners keep the year, month and day fields in step
 * with the text fields, so each dialog reopens on the last chosen date.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.milefen.krishtrackgps.model.ModelClassPoiHistory;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPoiHistoryReport extends BaseFragment {

	/**
	 * Taken from HomeActivity.contMain, not from the fragment itself, and used by every dialog,
	 * adapter, toast and task below.
	 */
	private Context context;
	private ProgressBar pb_status;
	private CustomProgressDialog pdDetail;
	private ListView lvDD;
	private View rootView;
	protected ListView lvVehiclerpt;
	private EditText edtdistance;
	/**
	 * Report rows. Each report result clears and refills this same list object, which the current
	 * DashboardDetaiAdapter reads directly.
	 */
	private List<ModelClassPoiHistory> deviceList = new ArrayList<ModelClassPoiHistory>();
	private DashboardDetaiAdapter adapter;
	private EditText edtfrmdt;
	private EditText edttodt;
	/**
	 * Picker state for the from-date, with a 0-based month as Calendar and DatePicker use. The
	 * fields ending in 1 hold the same state for the to-date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mYear1;
	private int mMonth1;
	private int mDay1;
	/**
	 * Filled by AsyncTaskPOI. The spinner is first bound to this list while it is still empty.
	 */
	private List<String> poiList =new ArrayList<String>();
	private Button btndtapply;
	private ImageView imgAnimation;
	/**
	 * Zero-padding lookup tables: the day is read at index day-1 and the month at its 0-based
	 * value, so month 2 and day 5 give "03" and "05".
	 */
	private String arrDay[] = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
	private String arrMonth[] = {"01","02","03","04","05","06","07","08","09","10","11","12"};
	private Spinner spinpoi,spindevice;
	@Override		  
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.report_poihistory, container,false);
		context=HomeActivity.contMain;
		
		Apputils.pagepos=7;
		((HomeActivity) getActivity()).textViewToolBarTitle.setText("POI History Report");
		pdDetail = new CustomProgressDialog(context);
		edtfrmdt=rootView.findViewById(R.id.edtfrmdt);
		edttodt=rootView.findViewById(R.id.edttodt);
		btndtapply=rootView.findViewById(R.id.btndtapply);
		
		edtdistance=rootView.findViewById(R.id.edtdistance);
		
		/* For Select POI Loc */
		spinpoi=rootView.findViewById(R.id.spinpoi);
		/* For Select Devcie name*/
		spindevice=rootView.findViewById(R.id.spindevice);
		
		lvDD=rootView.findViewById(R.id.lvspeeddistance); 
		lvDD.setTextFilterEnabled(true);
		pb_status=rootView.findViewById(R.id.pb_status);
		
		///  For Date  ///
		Calendar c = Calendar.getInstance();
    	// Uses the same yyyy-MM-dd pattern that the picker listeners write and the apply handler
    	// parses.
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
    	String formattedDate = df.format(c.getTime());
    	// Both picker states start at today, so each dialog first opens on the date already shown
    	// in its field.
    	mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
	    
	    mYear1 = c.get(Calendar.YEAR);
	    mMonth1 = c.get(Calendar.MONTH);
	    mDay1 = c.get(Calendar.DAY_OF_MONTH);
	    
    	edtfrmdt.setText(formattedDate);
    	edttodt.setText(formattedDate);
    	
		
    	///////////checking network connection/////////
    	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gpsInfo = manager.getActiveNetworkInfo();
		
		// Only a dialog is shown here; the loading below still goes ahead without a connection.
		if (null == gpsInfo || !gpsInfo.isConnectedOrConnecting()) {
		  NetworkCheck.onCreateDialog(context);
		}
		
		// The shared device list is fetched only when it is empty; otherwise the list already held
		// is bound straight away.
		if(Apputils.alldevicelist.size()<=0)
		{
			 new AsyncTaskDevice().execute("");
		}else
		{ 
		  CustomAdapter adddevice = new CustomAdapter(context,R.layout.spinnersimple,Apputils.alldevicelist);
		  spindevice.setAdapter(adddevice);
		}
		// Bound to the still-empty poiList; AsyncTaskPOI sets a new adapter once the names arrive.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.spinnersimple, poiList);
		adapter.setDropDownViewResource(R.layout.spinnerwhite);
		spinpoi.setAdapter(adapter);
		
		new AsyncTaskPOI().execute("");
		
		edtfrmdt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, datePickerListener, mYear, mMonth,mDay).show();
			}
		});	
		
		edttodt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, datePickerListener1, mYear1, mMonth1,mDay1).show();
			}
		});	
		
		btndtapply.setOnClickListener(new OnClickListener() {
		
		 @Override
			public void onClick(View arg0) {
	      try
	      {	
	    	  String dis=edtdistance.getText().toString().trim();
   	    	  	// Stays 0 when parsing fails, for example on empty text or "abc", so such input
   	    	  	// gets the same distance message as a value under 25.
   	    	  	int distance=0;
   	    	  	try
	 	  	  {
		 			distance=Integer.parseInt(dis);
	 	  	  }catch(Exception esd)
	 	  	  {}
			    // The smallest accepted distance is 25; 24 and below are rejected.
			    if(distance<=24)
			    {
			     Toast.makeText(context,"Distance Not Allowed Less Than 25 Meter." , Toast.LENGTH_LONG).show();
			    	return;
			    }
			    
		 		// Only checks that some devices are loaded; the selected one is read further down.
		 		if(Apputils.alldevicelist.size()<=0)
		 		{
		 			Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
		 		  	return;	  
		 		}
	    	  		Object selectedPoi=spinpoi.getSelectedItem();
	    	  		// getSelectedItem returns null when the spinner has no items, and that case is
	    	  		// treated the same as a blank name.
	    	  		String poi=selectedPoi==null ? "" : selectedPoi.toString().trim();
	    	  		if(poi.length()<=0)
	    	  		{
	    	  			Toast.makeText(context, "Please Select Any POI.", Toast.LENGTH_LONG).show();
	    	  		  	return;	
	    	  		}
    	  				int pos=spindevice.getSelectedItemPosition();
				 		// The spinner position indexes Apputils.alldevicelist directly, because
				 		// the spinner's adapter is built from that same list.
				 		String deviceid=Apputils.alldevicelist.get(pos).getDid()+"";
				 		if(deviceid.length()<=0)
				 		{
				 			Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
				 		  	return;	  
				 		}
    	    	  		
			            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			        	Calendar c = Calendar.getInstance();
			        	// Formatting today and parsing it back drops the time of day, so today
			        	// compares equal to a date-only value from the fields.
			        	Date today=sdf.parse(sdf.format(c.getTime()));
					 /// Checking current Date and From and To Date////
		  				 String frmdt,todate;
		  				frmdt=edtfrmdt.getText().toString().trim();
				 		todate=edttodt.getText().toString().trim();
				 		
				 		// A ParseException here falls to the outer catch and shows "Invalid Date."
				 		Date dateFrom=sdf.parse(frmdt);
		 				Date dateTo=sdf.parse(todate);
		  		
		 				// Both dates must be today or earlier.
		 				if((dateFrom.before(today) || dateFrom.equals(today)) && (dateTo.before(today)||dateTo.equals(today)) )
						 {
				 			// From Date must not be after To Date
				 			// and the gap between them must be under 2 days
				 			
				 			if(dateFrom.before(dateTo) || dateFrom.equals(dateTo))
				 			{
				 				
						        long difference = dateTo.getTime()-dateFrom.getTime();
		       		    		// The division is done in long arithmetic before the conversion to
		       		    		// float, so only whole days count. Both dates are at midnight, so
		       		    		// equal dates give 0, consecutive dates give 1, and dates two days
		       		    		// apart give 2 and are rejected.
		       		    		float daysBetween = (difference / (1000*60*60*24));
				 				if(daysBetween<2)
					 			{

			    			// The manager id comes from the default preferences under the same key
			    			// that the POI and device tasks read.
			    			SharedPreferences sh_Pref =PreferenceManager.getDefaultSharedPreferences(context);
				 			String manid=sh_Pref.getString("managerid", "");
			    			String from,to;
	    		  			from=edtfrmdt.getText().toString().trim();
	    			 		to=edttodt.getText().toString().trim();
	    			 		
					  	  	String mUrl ;
					  	
						 			mUrl =Apputils.poi_history_report;
						 			
						 			// replaceAll treats the first argument as a regex, and the
						 			// angle-bracket placeholders match literally. The one-argument
						 			// URLEncoder.encode uses the platform default charset.
						 			mUrl=mUrl.replaceAll("<sdt>", URLEncoder.encode(from));
						 			mUrl=mUrl.replaceAll("<edt>", URLEncoder.encode(to));
						 			mUrl=mUrl.replaceAll("<mtr>", URLEncoder.encode(distance+""));
						 			mUrl=mUrl.replaceAll("<did>", URLEncoder.encode(deviceid+""));
						 			mUrl=mUrl.replaceAll("<pnm>", URLEncoder.encode(poi));
						 			mUrl=mUrl.replaceAll("<mid>", URLEncoder.encode(manid));
						 			System.out.println(mUrl);
						 			// The request runs off the UI thread; its result is handled in
						 			// getDashboardDetailTask.onPostExecute.
						 			new getDashboardDetailTask().execute(mUrl);
					 			
					 			}else
					 			{
					 				Toast.makeText(context, "Date diffrence not allowed more then 1 Days.", Toast.LENGTH_LONG).show();	
					 			}	
					 			
				 			}else
				 			{
				 				Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();	
				 			}
						 }else
						 {
						 	Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();	
						 }
	      }catch (Exception e) 
	      {
				Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
		 }
			}
		});
		
		
		
		// Sets a permit-all StrictMode policy on the main thread, so disk or network access on it
		// is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		return rootView;
	}
	
	
	/**
	 * Writes the chosen from-date as yyyy-MM-dd. A selected month of 0 and day of 9 end the text
	 * with "-01-09".
	 */
	private android.app.DatePickerDialog.OnDateSetListener datePickerListener = new android.app.DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,	int selectedMonth, int selectedDay) {
			mYear = selectedYear;
			mMonth = selectedMonth;
			mDay = selectedDay;
			if (edtfrmdt != null) {
				edtfrmdt.setText(new StringBuilder().append(mYear)
						.append("-").append(arrMonth[mMonth]).append("-")
						.append(arrDay[mDay-1]));
			}
		}
	};
	
	/**
	 * Same as the from-date listener, but it updates the to-date field and the picker state ending
	 * in 1.
	 */
	private android.app.DatePickerDialog.OnDateSetListener datePickerListener1 = new android.app.DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			mYear1 = selectedYear;
			mMonth1 = selectedMonth;
			mDay1 = selectedDay;
			if (edttodt != null) 
			{
				edttodt.setText(new StringBuilder().append(mYear1).append("-").append(arrMonth[mMonth1]).append("-")
						.append(arrDay[mDay1-1]));
			}
		}
	};

	/**
	 * Fetches the POI names for the stored manager id. The progress dialog is built when the task
	 * object is created, so context must already be set.
	 */
	private class AsyncTaskPOI extends AsyncTask<String , Void , String> {
	    final ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme);
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progressDialog.setMessage("Getting POI.");
	        progressDialog.show();
	    }

	    @Override
	    protected String doInBackground(String... param) {
	        // Stays empty if the request throws; JSONArray then fails on the empty text and
	        // onPostExecute takes its catch path.
	        String mResponse = "";
	        try {
	        	 SharedPreferences sh_Pref =PreferenceManager.getDefaultSharedPreferences(context);
				 String manid=sh_Pref.getString("managerid", "");
				 String mUrl =Apputils.poi_list;
				 mUrl=mUrl.replaceAll("<mid>", URLEncoder.encode(manid));
				 System.out.println(mUrl);
	             mResponse = CustomHttpClient.executeHttpGet(mUrl);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return mResponse;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        try
	        {
	        	// Each element's "plocation" value is trimmed and added in order. The dialog is
	        	// dismissed on both the success path and the failure path.
	        	JSONArray jsonArray=new JSONArray(result);
	        	poiList.clear();
	        	for(int i=0;i<jsonArray.length();i++)
	        	{
	        		
	        		JSONObject jsb=jsonArray.getJSONObject(i);
	        		String loc=jsb.getString("plocation").trim();
	        		poiList.add(loc);
	        	}
	        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.spinnersimple, poiList);
				adapter.setDropDownViewResource(R.layout.spinnerwhite);
				spinpoi.setAdapter(adapter);
				progressDialog.dismiss();
	        }catch(Exception e)
	        {
	        	poiList.clear();
	        	progressDialog.dismiss();
	        }
	    	
	    }
	}
	
	///////////////getting Device list//////////////////
		private class AsyncTaskDevice extends AsyncTask<String , Void , String> {
		    /**
		     * Follows the same pattern as AsyncTaskPOI but fetches device names and ids.
		     */
		    final ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme);
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        progressDialog.setMessage("Getting Devices.");
		        progressDialog.show();
		    }

		    @Override
		    protected String doInBackground(String... param) {
		        String mResponse = "";
		        try {
		        	 SharedPreferences sh_Pref =PreferenceManager.getDefaultSharedPreferences(context);
					 String manid=sh_Pref.getString("managerid", "");
					 String mUrl =Apputils.getdevice_name_all;
					 mUrl=mUrl.replaceAll("<mid>", URLEncoder.encode(manid));
					 System.out.println(mUrl);
		             mResponse = CustomHttpClient.executeHttpGet(mUrl);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return mResponse;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);
		        try 
		        {
		        	JSONArray jsonArray=new JSONArray(result);
		        	System.out.println("JArray===>"+jsonArray);
		        	// The shared list is cleared only when the response holds at least one device,
		        	// so an empty array leaves any existing entries in place.
		        	if(jsonArray.length()>0)
		        	{
		        	 Apputils.alldevicelist.clear();
		        	}
		        	for(int i=0;i<jsonArray.length();i++)
		        	{
		        		// Each device starts with its tick flag off, and its name and id come from
		        		// the "dname" and "did" fields.
		        		ModelClassDeviceNameAll _modeldata = new ModelClassDeviceNameAll(); 
		        		JSONObject jobj=jsonArray.getJSONObject(i);
		        		String dname=jobj.getString("dname").trim();
		        		int did=jobj.getInt("did");
		            		_modeldata.setTick(false);
		            		_modeldata.setDname(dname);
		            		_modeldata.setDid(did);
		            		Apputils.alldevicelist.add(_modeldata);
		        	}
		        	CustomAdapter adddevice = new CustomAdapter(context,R.layout.spinnersimple,Apputils.alldevicelist);
				    spindevice.setAdapter(adddevice);
		        	progressDialog.dismiss();
		        }catch (Exception e) {
		        	// After a failed parse the list is left empty, so the next creation of this
		        	// fragment fetches it again and the apply button reports "Please Select Any
		        	// Device."
		        	Apputils.alldevicelist.clear();
		        	progressDialog.dismiss();
				}
		        
		    }
		}
	
	  /**
	   * Renders each report row from ModelClassPoiHistory, putting its start time, duration, end
	   * time and location into four text views.
	   */
	  public class DashboardDetaiAdapter extends BaseAdapter 
		{
			Context context;
			LayoutInflater inflater;
			List<ModelClassPoiHistory> dashboardDetailItems;
			public DashboardDetaiAdapter(Context context,
					List<ModelClassPoiHistory> dashboardDetailItems) {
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
				// The row id is simply the row's position.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on every call, and convertView is not reused.
				final View itemView=(View) inflater.inflate(R.layout.report_poihistory_listitem, null);
				
				final TextView startTime=itemView.findViewById(R.id.tv_runningValue);
				final TextView duration=itemView.findViewById(R.id.tv_idleValue);
				final TextView endTime=itemView.findViewById(R.id.tv_stopValue);
				final TextView tvLocation=itemView.findViewById(R.id.textpoilocation);
				ModelClassPoiHistory ob = dashboardDetailItems.get(position);
				startTime.setText(""+ob.getStartTime());
				duration.setText(""+ob.getDuration());
				endTime.setText(""+ob.getEndTime());
				tvLocation.setText(""+ob.getLocation());
				return itemView;
			}
		}
	  
	  /**
	   * Loads and shows one report. onPreExecute starts a loading animation and the progress
	   * dialog, doInBackground makes the GET request, and onPostExecute stops the indicators and
	   * builds the rows.
	   */
	  public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... param) {
				String response = "";
				try {
					// Returns an empty string on failure, which makes the JSONArray parse throw
					// and leads to the "Data Not Available" path.
					response = CustomHttpClient.executeHttpGet(param[0].toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				// Looked up here and used again in onPostExecute; AsyncTask runs onPreExecute
				// first, so the field is set by then.
				imgAnimation=rootView.findViewById(R.id.imgAnimation);
				Animation anim = AnimationUtils.loadAnimation(context,R.anim.dashboard_loading);
				imgAnimation.setVisibility(ImageView.VISIBLE);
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
				imgAnimation.setVisibility(ImageView.GONE);
				try {
					pdDetail.dismiss();
					pb_status.setVisibility(View.GONE);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Cleared before parsing, so rows from an earlier report vanish even when this
				// result fails to parse.
				deviceList.clear();
				
				try{
					JSONArray array=new JSONArray(result);
					 
					// entries come in pairs: start entry followed by its end entry
					if(array.length()%2==0)
					{
					 // The extra i=i+1 inside the loop plus the loop's own increment make the step
					 // 2. An array of length 4 gives two rows, from elements 0/1 and 2/3.
					 for(int i=0; i<array.length();i++)
					 {
						if(( i+1)<= array.length())
						{
							// The earlier entry of a pair supplies startTime and location, and the
							// later entry supplies endTime.
							JSONObject startjson=array.getJSONObject(i);
						    i=i+1;
							JSONObject lastjson=array.getJSONObject(i);
							ModelClassPoiHistory ob=new ModelClassPoiHistory();
							String startTime=startjson.getString("startTime").trim();
							String location=startjson.getString("location").trim();
							String endTime=lastjson.getString("endTime").trim();	
						    	// The server's month and AM/PM names are English. If either time
						    	// fails to parse, the duration falls back to "0.0" and the row is
						    	// still added.
						    	SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.US);
						    	
						    	  String time="0.0";

							    	try
							        {
							         Date   startDate=df.parse(startTime);
							            Date endDate=df.parse(endTime);
							            // Whole days stay in the hours, so 26h 5m 0s becomes
							            // "26:5:0". Fields are not zero-padded, so 1h 2m 3s
							            // prints as "1:2:3".
							            long diff = (endDate.getTime() - startDate.getTime());
										long diffHours =diff/(1000 * 60 * 60);
										long hourRemainder =diff % (1000 * 60 * 60);
										long diffMinutes=hourRemainder/(1000 * 60);
										 // Leftover milliseconds are truncated: 90,500 ms gives 0
										 // hours, 1 minute and 30 seconds, shown as "0:1:30".
										 long diffSeconds = (hourRemainder % (1000 * 60))/ ( 1000 );

										 time=diffHours+":"+diffMinutes+":"+diffSeconds;
							        }
							        catch(Exception ne)
							        {
							        time="0.0";
							        }
							    	
								ob.setStartTime(startTime);
								ob.setLocation(location);
								ob.setEndTime(endTime);
								ob.setDuration(time);
								
							deviceList.add(ob);
						}
					 }	
					}else
					{
					 // When the length is odd, the bound of length-1 leaves out the last, unpaired
					 // element. With length 5 the pairs are 0/1 and 2/3, and element 4 is ignored.
					 for(int i=0; i<array.length()-1;i++)
					 {
						if(( i+1)<= array.length()-1)
						{
							JSONObject startjson=array.getJSONObject(i);
						    i=i+1;
							JSONObject lastjson=array.getJSONObject(i);
							ModelClassPoiHistory ob=new ModelClassPoiHistory();
							String startTime=startjson.getString("startTime").trim();
							String location=startjson.getString("location").trim();
							String endTime=lastjson.getString("endTime").trim();	
						    	// Parses the times in the same way as the even-length branch.
						    	SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.US);
						    	
						    	  String time="0.0";

							    	try
							        {
							         Date   startDate=df.parse(startTime);
							            Date endDate=df.parse(endTime);
							            long diff = (endDate.getTime() - startDate.getTime());
										long diffHours =diff/(1000 * 60 * 60);
										long hourRemainder =diff % (1000 * 60 * 60);
										long diffMinutes=hourRemainder/(1000 * 60);
										 long diffSeconds = (hourRemainder % (1000 * 60))/ ( 1000 );

										 time=diffHours+":"+diffMinutes+":"+diffSeconds;
							        }
							        catch(Exception ne)
							        {
							        time="0.0";
							        }
							    	
								ob.setStartTime(startTime);
								ob.setLocation(location);
								ob.setEndTime(endTime);
								ob.setDuration(time);
								
							deviceList.add(ob);
						}
					 }	
					}
								 // The adapter is still set when there are no rows, so the list
								 // shows as empty instead of keeping old rows.
								 if(deviceList.size() <= 0)
								 {
								 Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
								 }
								 // Each result gets a new adapter over the same deviceList object.
								 adapter = new DashboardDetaiAdapter(context, deviceList);
								 lvDD.setAdapter(adapter);
								 adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					if(deviceList.size() <= 0)
					 {
					 Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
					 }
					 adapter = new DashboardDetaiAdapter(context, deviceList);
					 lvDD.setAdapter(adapter);
					 adapter.notifyDataSetChanged();
				}
			}
		}

	
	
}
