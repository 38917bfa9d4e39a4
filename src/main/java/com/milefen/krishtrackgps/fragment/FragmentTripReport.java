/*
 * Shows a trip report for one tracked device over a chosen date range, fetched from a server as
 * JSON and listed with reverse-geocoded start and end addresses. onCreateView wires the views,
 * sets both date fields to today, and fills the device spinner from the shared
 * Apputils.alldevicelist, loading that list with AsyncTaskDevice first when it is empty. The apply
 * button checks the device, the dates and the span, then fills the placeholders of
 * Apputils.trip_report with the dates, the device id and the seek bar's interval in milliseconds,
 * and runs getDashboardDetailTask. That task parses the reply into deviceList, which
 * DashboardDetaiAdapter renders row by row through getCompleteAddressString.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.adapter.CustomAdapter;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelClassTrip;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the seek bar's listener, but only onStopTrackingTouch acts, so the interval
 * label changes when the user lets go of the thumb, not while dragging.
 */
public class FragmentTripReport extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    protected ListView lvVehiclerpt ;
    private Context context;
    private View rootView;
    private Spinner spindevice;
    private Button btndtapply;
    private EditText edtfrmdt , edttodt ;
    private ListView lvDD;
    private CustomProgressDialog pdDetail;
    private ImageView imgAnimation;
    private DashboardDetaiAdapter adapter;
    /**
     * Holds trip rows, not devices: each report task clears and refills this one list, and the
     * adapter keeps a reference to the same object.
     */
    private List<ModelClassTrip> deviceList = new ArrayList<ModelClassTrip>();
    /**
     * Zero-padding tables for the date pickers: arrDay is indexed by day minus one and arrMonth by
     * the 0-based month, so day 1 gives "01" and month 0 gives "01".
     */
    private String[] arrDay = { "01", "02", "03", "04", "05", "06", "07", "08" , "09" , "10" ,
            "11" , "12" , "13", "14", "15", "16", "17", "18", "19", "20", "21" , "22", "23", "24", "25" ,
            "26", "27", "28", "29", "30", "31" } ;
    private String[] arrMonth = { "01", "02", "03", "04", "05", "06", "07", "08" , "09" , "10" ,	"11" , "12" } ;
    /**
     * mYear, mMonth and mDay keep the from-date picker's last choice, and the fields ending in 1
     * keep the to-date picker's; months are 0-based as in Calendar, so reopening a picker starts
     * at the last date chosen.
     */
    private int mYear = 0, mMonth = 0 , mDay = 0 ,mYear1 = 0, mMonth1 = 0 , mDay1 = 0  ;
    private static SeekBar seekBar;
    private TextView txtSpeedX ;
    private ProgressBar pb_status;
    private String TAG = "FragmentTripReport";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_trip, container, false);
        context=HomeActivity.contMain;
        Apputils.pagepos=7;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Trip Report");
        pdDetail = new CustomProgressDialog(context);
        edtfrmdt=rootView.findViewById(R.id.edtfrmdt);
        edttodt=rootView.findViewById(R.id.edttodt);
        btndtapply=rootView.findViewById(R.id.btndtapply);
        spindevice=rootView.findViewById(R.id.spindevice);
        lvDD = rootView.findViewById(R.id.lvspeeddistance);
        lvDD.setTextFilterEnabled(true);
        pb_status = rootView.findViewById(R.id.pb_status);
        seekBar=rootView.findViewById(R.id.speed);
        txtSpeedX=rootView.findViewById(R.id.txtSpeedX);

        seekBar.setOnSeekBarChangeListener(this);

        // Progress 2 is the default "10 Min" interval; the label is set by hand here because
        // onStopTrackingTouch runs only after a touch, not after this programmatic change.
        seekBar.setProgress(2);
        int prog1=seekBar.getProgress();
        if (prog1==0){
            txtSpeedX.setText("2 Min");
        }else  if (prog1==1){
            txtSpeedX.setText("5 Min");}
        else  if (prog1==2){
            txtSpeedX.setText("10 Min");}
        else  if (prog1==3){
            txtSpeedX.setText("15 Min");}
        else  if (prog1==4){
            txtSpeedX.setText("30 Min");}
        else  if (prog1==5){
            txtSpeedX.setText("1 Hour");}
        else  if (prog1==6){
            txtSpeedX.setText("2 Hour");}
        else  if (prog1==7){
            txtSpeedX.setText("5 Hour");}

        // Both picker states start at today, and both fields show it in yyyy-MM-dd, the same
        // pattern the apply handler parses back.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat2=new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate2=dateformat2.format(c.getTime());
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH);
        mDay1 = c.get(Calendar.DAY_OF_MONTH);

        edtfrmdt.setText(formattedDate2);
        edttodt.setText(formattedDate2);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // With no network only a dialog is shown; the view is still built and returned.
        if(!isConnected){
            NetworkCheck.onCreateDialog(context);
        }

        // The device list is static and shared, so a list loaded earlier is reused and the server
        // is asked only when it is empty.
        if (Apputils.alldevicelist.size()>0) {
            CustomAdapter adapter = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
            spindevice.setAdapter(adapter);
        } else {
            new AsyncTaskDevice().execute("");
        }

        edtfrmdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener, mYear	, mMonth , mDay).show();
            }
        });

        edttodt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener1, mYear1	, mMonth1 , mDay1).show();
            }
        });

        btndtapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    // Maps the same progress steps as the label to milliseconds, e.g. progress 4
                    // shows "30 Min" and sends 30 × 60 × 1000 = 1800000.
                    String interval="30";
                    int prog=seekBar.getProgress();
                    if (prog==0){
                        interval="120000";
                    }else  if (prog==1){
                        interval="300000"; }
                    else  if (prog==2){
                        interval="600000"; }
                    else  if (prog==3){
                        interval="900000"; }
                    else  if (prog==4){
                        interval="1800000"; }
                    else  if (prog==5){
                        interval="3600000"; }
                    else  if (prog==6){
                        interval="7200000"; }
                    else  if (prog==7){
                        interval="18000000"; }
                    if (interval.length()>1){}else {interval="600000";}

                    // This check must come before get(pos). With an empty device list the
                    // spinner position cannot index into it.
                    if (Apputils.alldevicelist.size()<=0){
                        Toast.makeText(context,"Please Select Any Device.",Toast.LENGTH_LONG).show();
                        return;
                    }
                    int pos= spindevice.getSelectedItemPosition();
                    String did="" + Apputils.alldevicelist.get(pos).getDid();

                    if (did.length()<=0){
                        Toast.makeText(context,"Please Select Any Device.",Toast.LENGTH_LONG).show();
                        return;
                    }

                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                    // Formatting and re-parsing today drops the time of day, so a field holding
                    // today's date compares equal to curdate instead of before it.
                    Date curdate= sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                    String strfrmdt=edtfrmdt.getText().toString().trim();
                    String strtodt=edttodt.getText().toString().trim();
                    // Text that does not parse as yyyy-MM-dd throws here and lands in the catch
                    // below, which shows "Invalid Date".
                    Date dateFrom=sdf.parse(strfrmdt);
                    Date dateTo=sdf.parse(strtodt);
                    // Both dates must be today or earlier; "before or equals" is the same as "not
                    // after".
                    if ((dateFrom.before(curdate) || dateFrom.equals(curdate)) && (dateTo.before(curdate) || dateTo.equals(curdate))){}else{
                        Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (dateFrom.before(dateTo) || dateFrom.equals(dateTo)){}else{
                        Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Whole days between the dates, e.g. to-date one day after from-date gives
                    // 86400000 ms, so days is 1 and passes, while two days apart gives 2 and is
                    // rejected.
                    long diff = dateTo.getTime() - dateFrom.getTime();
                    long days = diff / (1000 * 60 * 60 * 24);
                    if (days>=2){
                        Toast.makeText(context, "Date diffrence not allowed more then 1 Days.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String sdt=edtfrmdt.getText().toString().trim();
                    String edt=edttodt.getText().toString().trim();
                    // The template holds <sdt>, <edt>, <did> and <min>; each is replaced with the
                    // URL-encoded value, and <min> receives the millisecond interval, not minutes.
                    String url = Apputils.trip_report;
                    url = url.replaceAll("<sdt>", URLEncoder.encode(sdt));
                    url = url.replaceAll("<edt>", URLEncoder.encode(edt));
                    url = url.replaceAll("<did>", URLEncoder.encode(did));
                    url = url.replaceAll("<min>", URLEncoder.encode(interval));
                    System.out.println(url);
                    new getDashboardDetailTask().execute(url);

                } catch (Exception e){
                    // Catches every exception in the handler, including a parse failure or a bad
                    // spinner index, so all of them show the same date message.
                    Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // permitAll lifts StrictMode's thread checks for the main thread, which is the thread
        // getView runs on when it calls the geocoder.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        return rootView;
    }

    /**
     * Reverse-geocodes one coordinate pair to its first address, joining that address's lines with
     * a newline after each; callers trim the result. Any exception, including one from an empty
     * result list, is logged and "" is returned.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // The bound is inclusive because getMaxAddressLineIndex returns the last valid
                // index; it returns -1 when there are no lines, so the loop is skipped and "" is
                // returned.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.w("My Current loction address", strReturnedAddress.toString());
            } else {
                Log.w("My Current loction address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current loction address", "Canont get Address!");
        }
        return strAdd;
    }

    /**
     * Stores the picked from-date and writes it as yyyy-MM-dd, e.g. year 2 → month 0, day 5
     * becomes "…-01-05" through the padding tables.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mYear = selectedYear;
            mMonth = selectedMonth;
            mDay = selectedDay;
            // set selected date into textview
            if (edtfrmdt != null) {
                edtfrmdt.setText(new StringBuilder().append(mYear).append("-")
                        .append(arrMonth[mMonth]).append("-").append(arrDay[mDay - 1]));
            }

        }
    };

    /**
     * Same as the from-date listener but for the to-date field and its own saved year, month and
     * day.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mYear1 = selectedYear;
            mMonth1 = selectedMonth;
            mDay1 = selectedDay;
            // set selected date into textview
            if (edttodt != null) {
                edttodt.setText(new StringBuilder().append(mYear1).append("-")
                        .append(arrMonth[mMonth1]).append("-").append(arrDay[mDay1 - 1]));
            }

        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Repeats the progress-to-label table from onCreateView; any progress outside 0 to 7 leaves
     * the label unchanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int prog=seekBar.getProgress();
        if (prog==0){
            txtSpeedX.setText("2 Min");
        }else  if (prog==1){
            txtSpeedX.setText("5 Min");}
        else  if (prog==2){
            txtSpeedX.setText("10 Min");}
        else  if (prog==3){
            txtSpeedX.setText("15 Min");}
        else  if (prog==4){
            txtSpeedX.setText("30 Min");}
        else  if (prog==5){
            txtSpeedX.setText("1 Hour");}
        else  if (prog==6){
            txtSpeedX.setText("2 Hour");}
        else  if (prog==7){
            txtSpeedX.setText("5 Hour");}
    }

    /**
     * Fetches the trip report for the built URL off the main thread, then shows it in lvDD on the
     * main thread.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {

            // Stays "" when the request throws, and that empty text then fails JSON parsing in
            // onPostExecute.
            String result = "";
            try {
                result = CustomHttpClient.executeHttpGet(urls[0].toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts the rotating loading image and shows the blocking progress dialog and the
            // bar; onPostExecute stops all three before parsing.
            imgAnimation = rootView.findViewById(R.id.imgAnimation);
            Animation myRotation1 = AnimationUtils.loadAnimation(context,
                    R.anim.dashboard_loading);
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(myRotation1);
            myRotation1.setFillAfter(true);
            myRotation1.startNow();
            myRotation1.start();

            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result)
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

            // Cleared before parsing, so a failed or empty reply leaves the list empty rather than
            // showing the previous report.
            deviceList.clear();

            try
            {
                // An unparseable reply, or a row missing one of the required string keys, throws
                // JSONException and drops to the catch below; rows already added before the bad
                // one stay in the list.
                JSONArray jArray = new JSONArray(result.trim());
                for (int i = 0; i <jArray.length() ; i++) {
                    JSONObject jResult = jArray.getJSONObject(i);
                    ModelClassTrip model=new ModelClassTrip();

                    model.setTodate(jResult.getString("todate"));
                    model.setDistance(jResult.getString("distance"));
                    model.setFrmloclangitude(jResult.getString("frmloclangitude"));
                    model.setToloclangitude(jResult.getString("toloclangitude"));
                    model.setPoistartlocation(jResult.getString("poistartlocation"));
                    model.setToloclatitute(jResult.getString("toloclatitute"));
                    model.setFrmloclatitute(jResult.getString("frmloclatitute"));
                    model.setDname(jResult.getString("dname"));
                    model.setFrmdate(jResult.getString("frmdate"));
                    try {
                        // The server sends hold in milliseconds; it is shown as whole minutes,
                        // truncated, e.g. "150000" becomes "2". A missing or non-numeric value
                        // becomes "0".
                        model.setHold(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(jResult.getString("hold")))));
                    }catch (Exception e){model.setHold("0");}

                    deviceList.add(model);

                }
                // The "Data Not Available" toast appears only when the reply parsed as an empty
                // array, not when parsing failed.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                }
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                // On a parse failure the list is rebound anyway so the screen shows whatever rows
                // were parsed, without a toast.
                e.printStackTrace();
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds trip rows to list items; getCount and getItem read the list passed in, so it reflects
     * the fragment's deviceList directly.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {
        Context context;
        List<ModelClassTrip> dashboardDetailItems;
        LayoutInflater inflater;

        public DashboardDetaiAdapter(Context context,
                                     List<ModelClassTrip> items) {
            this.context = context;
            this.dashboardDetailItems = items;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated for each call and convertView is ignored, so every scroll
            // into view repeats the geocoder lookups below.
            View itmView = inflater.inflate(R.layout.report_trip_listitem, null);
            TextView lbldname = itmView
                    .findViewById(R.id.tv_devicename);
            TextView lblfrmdt = itmView.findViewById(R.id.tv_startdate);
            TextView lbltodt = itmView
                    .findViewById(R.id.tv_enddate);
            TextView lblhold = itmView.findViewById(R.id.texthold);
            TextView lblfromloc = itmView
                    .findViewById(R.id.tv_startaddress);
            TextView lbltoloc = itmView.findViewById(R.id.tv_endaddress);

            ModelClassTrip obj = dashboardDetailItems.get(position);

            lbldname.setText("" + obj.getDname());
            lblfrmdt.setText(obj.getFrmdate());
            lbltodt.setText(obj.getTodate());
            lblhold.setText((obj.getHold()+" Minute"));
            // Each visible row runs four geocoder lookups, two for the log lines and two for the
            // labels. A coordinate string that is not a number leaves the addresses blank.
            try {
                Log.e(TAG,"getFrmloclatitute"+getCompleteAddressString(Double.parseDouble(obj.getFrmloclatitute()),
                        Double.parseDouble(obj.getFrmloclangitude())).trim());
                Log.e(TAG,"getFrmloclatitute"+getCompleteAddressString(Double.parseDouble(obj.getToloclatitute()),
                        Double.parseDouble(obj.getToloclangitude())).trim());
                lblfromloc.setText(getCompleteAddressString(Double.parseDouble(obj.getFrmloclatitute()),
                        Double.parseDouble(obj.getFrmloclangitude())).trim());
                lbltoloc.setText(getCompleteAddressString(Double.parseDouble(obj.getToloclatitute()),
                        Double.parseDouble(obj.getToloclangitude())).trim());
            } catch (NumberFormatException e) {
            }

            return itmView;
        }
    }

    /**
     * Loads the manager's devices into the shared Apputils.alldevicelist and binds them to the
     * spinner, showing a progress dialog meanwhile.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created when the task object is constructed, using the fragment's context.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting Devices.");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {

                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
                // The manager id comes from default shared preferences under "managerid", falling
                // back to "" when it is not stored.
                String mid=prefs.getString("managerid","");

                String url = Apputils.getdevice_name_all;

                url = url.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(url);

                result = CustomHttpClient.executeHttpGet(url);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONArray JArray = new JSONArray(result);
                System.out.println("JArray===>" + JArray);
                // The shared list is cleared only when the reply has at least one device, so an
                // empty array leaves existing entries in place.
                if (JArray.length() > 0)
                    Apputils.alldevicelist.clear();
                for (int i = 0; i < JArray.length(); i++) {
                    ModelClassDeviceNameAll modelClassDeviceNameAll = new ModelClassDeviceNameAll();
                    JSONObject JObject = JArray.getJSONObject(i);
                    String d_name= JObject.getString("dname").trim();
                    // getInt throws for a missing or non-numeric did, sending the whole load to
                    // the catch, which empties the shared list.
                    int d_id =  JObject.getInt("did");
                    modelClassDeviceNameAll.setTick(false);
                    modelClassDeviceNameAll.setDname(d_name);
                    modelClassDeviceNameAll.setDid(d_id);
                    Apputils.alldevicelist.add(modelClassDeviceNameAll);
                }

                // The adapter is rebuilt over the refreshed shared list, so the spinner positions
                // match the indexes the apply button reads.
                CustomAdapter adapter = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
                spindevice.setAdapter(adapter);

                progressDialog.dismiss();
            } catch (Exception e) {
                // Any failure leaves the shared list empty, so the apply button's size check will
                // reject the request.
                Apputils.alldevicelist.clear();
                progressDialog.dismiss();
            }

        }
    }

}
