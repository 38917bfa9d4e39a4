/*
 * Shows a speed-monitor report for one device over a chosen date range and speed threshold. The
 * threshold comes from a seek bar and the device from a spinner backed by the static
 * Apputils.alldevicelist, which is fetched from the server only when that list is empty. Pressing
 * Apply checks the dates, fills the placeholders of a report URL, and runs getDashboardDetailTask.
 * That task parses the JSON reply into ModelClassSpeedMonitor rows in deviceList, which
 * DashboardDetaiAdapter shows. Start and end locations appear as placeholder text until the user
 * taps them, and a tap replaces them with a reverse-geocoded address.
 */
package com.milefen.krishtrackgps.fragment;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.milefen.krishtrackgps.api.ReverseGeocode;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelClassSpeedMonitor;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the seek bar listener so that releasing the bar updates the threshold label that the
 * Apply handler later reads.
 */
public class FragmentSpeedMonitorReport extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    private EditText edtfrmdt, edttodt;
    private Button btndtapply;
    private Spinner spindevice;
    private ListView lvDD;
    protected ListView lvVehiclerpt;
    /**
     * The date the "from" picker opens on, updated each time a from date is picked; the month is
     * zero-based, as in Calendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The same three parts for the "to" picker, kept apart so each picker reopens on its own last
     * choice.
     */
    private int mYear1;
    private int mMonth1;
    private int mDay1;
    /**
     * Holds the rows of the latest report; the same list instance is cleared and refilled on each
     * fetch and handed to the adapter.
     */
    private List<ModelClassSpeedMonitor> deviceList = new ArrayList<ModelClassSpeedMonitor>();
    private DashboardDetaiAdapter adapter;
    private CustomProgressDialog pdDetail;
    /**
     * Zero-padded day strings indexed by day minus one, and month strings indexed by the
     * zero-based picker month, so a pick of month 0, day 5 is written as "01" and "05" in
     * yyyy-MM-dd form.
     */
    private String[] arrDay = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
    private String[] arrMonth = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
    private View rootView;
    private ProgressBar pb_status;
    /**
     * A static field, so it is shared by every instance of this fragment and reassigned each time
     * a view is created.
     */
    private static SeekBar seekBar;
    private TextView txtSpeedX;
    private ImageView imgAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.report_speedmonitor, container, false);
        // Context comes from a static field on HomeActivity rather than from getActivity(), and
        // every dialog, toast and adapter in this class uses it.
        context = HomeActivity.contMain;
        Apputils.pagepos=7;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Speed Monitor Report");
        pdDetail = new CustomProgressDialog(context);

        edtfrmdt = rootView.findViewById(R.id.edtfrmdt);
        edttodt = rootView.findViewById(R.id.edttodt);

        btndtapply = rootView.findViewById(R.id.btndtapply);
        spindevice = rootView.findViewById(R.id.spindevice);
        lvDD = rootView.findViewById(R.id.lvspeeddistance);
        lvDD.setTextFilterEnabled(true);
        pb_status = rootView.findViewById(R.id.pb_status);

        seekBar = rootView.findViewById(R.id.speed);
        txtSpeedX = rootView.findViewById(R.id.txtSpeedX);
        seekBar.setOnSeekBarChangeListener(this);
        // Starts at step 1 (50). onStopTrackingTouch only runs after a touch, so the label is set
        // directly below.
        seekBar.setProgress(1);
        // Map the seek bar step to a speed threshold
        int position = seekBar.getProgress();
        // Steps 0 to 4 give 30 to 110 in steps of 20, and any other step falls back to 50;
        // onStopTrackingTouch uses the same table.
        if (position == 0) {
            txtSpeedX.setText("30");
        } else if (position == 1) {
            txtSpeedX.setText("50");
        } else if (position == 2) {
            txtSpeedX.setText("70");
        } else if (position == 3) {
            txtSpeedX.setText("90");
        } else if (position == 4) {
            txtSpeedX.setText("110");
        } else {
            txtSpeedX.setText("50");
        }

        // Both ends of the range start at today: the text fields show today as yyyy-MM-dd and both
        // pickers open on today.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String fromdate = df.format(c.getTime());

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH);
        mDay1 = c.get(Calendar.DAY_OF_MONTH);

        edtfrmdt.setText(fromdate);
        edttodt.setText(fromdate);


        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Nothing happens when a network is present. Only the offline case shows the NetworkCheck
        // dialog, and setup continues either way.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

        } else {

            NetworkCheck.onCreateDialog(context);
        }


        // The device list is static and shared, so it is fetched only when empty; otherwise the
        // cached entries are bound to the spinner straight away.
        if (Apputils.alldevicelist.size() <= 0) {
            new AsyncTaskDevice().execute("");
        } else {
            CustomAdapter adapter = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
            spindevice.setAdapter(adapter);
        }

        edtfrmdt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the last chosen from date; datePickerListener writes the result back.
                new DatePickerDialog(context, datePickerListener, mYear, mMonth, mDay).show();
            }
        });

        edttodt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener1, mYear1, mMonth1, mDay1).show();
            }
        });

        btndtapply.setOnClickListener(new OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                try {

                    // The label always holds a two- or three-digit value, so the one-character
                    // fallback to "50" only covers an empty or odd label.
                    String speed = txtSpeedX.getText().toString().trim();
                    if (speed.length() <= 1) {
                        speed = "50";
                    }

                    // With no devices loaded there is nothing to select, which also covers a
                    // device fetch that failed.
                    if (Apputils.alldevicelist.size() <= 0) {
                        Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
                    } else {
                        String deviceid = "";
                        int pos = spindevice.getSelectedItemPosition();
                        // The spinner position indexes the same static list the spinner adapter
                        // was built from; the id is turned into a string for the URL.
                        deviceid = Apputils.alldevicelist.get(pos).getDid() + "";
                        if (deviceid.length() <= 0) {
                            Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
                        } else {
                            // Formatting today and parsing it back gives midnight today, so
                            // comparisons with the picked dates, which also parse to midnight,
                            // compare days only.
                            SimpleDateFormat sdfnow = new SimpleDateFormat("yyyy-MM-dd");
                            String formatteddate = sdfnow.format(Calendar.getInstance().getTime());
                            Date cd = sdfnow.parse(formatteddate);

                            String strdt = edtfrmdt.getText().toString().trim();
                            String endate = edttodt.getText().toString().trim();

                            Date sdt = sdfnow.parse(strdt);
                            Date enddate = sdfnow.parse(endate);

                            // Both dates must be today or earlier.
                            if ((sdt.before(cd) || sdt.equals(cd)) && (enddate.before(cd) || enddate.equals(cd))) {

                                if (sdt.before(enddate) || sdt.equals(enddate)) {
                                    long diff = enddate.getTime() - sdt.getTime();
                                    // Whole days between the two midnights. From the 1st to the
                                    // 4th gives 3 and is allowed; to the 5th gives 4 and is
                                    // rejected, so the range spans at most four calendar days.
                                    long diffDays = diff / (24 * 60 * 60 * 1000);

                                    if (diffDays >= 4) {
                                        Toast.makeText(context, "Date diffrence not allowed more then 3 Days.", Toast.LENGTH_LONG).show();
                                    } else {
                                        String str_firstdate = edtfrmdt.getText().toString().trim();
                                        String str_seconddate = edttodt.getText().toString().trim();
                                        // Fills the <sdt>, <edt>, <did> and <spd> placeholders
                                        // with URL-encoded values. replaceAll treats them as
                                        // regexes, but they hold no special characters. The
                                        // single-argument encode uses the platform default
                                        // charset.
                                        String url = Apputils.speed_monitor_report.replaceAll("<sdt>", URLEncoder.encode(str_firstdate)).replaceAll("<edt>", URLEncoder.encode(str_seconddate)).replaceAll("<did>", URLEncoder.encode(deviceid)).replaceAll("<spd>", URLEncoder.encode(speed));
                                        System.out.println(url);
                                        new getDashboardDetailTask().execute(url);
                                    }
                                } else {
                                    Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any exception, including a ParseException from a hand-typed date, ends in
                    // this one toast.
                    Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Turns off all StrictMode thread checks for the calling thread, so no StrictMode policy
        // applies to work done later on the UI thread, such as the reverse-geocode calls in the
        // row click handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        return rootView;
    }


    /**
     * Stores the picked from date so the picker reopens on it, and writes it padded into the
     * field; mDay - 1 is needed because days run from 1 to 31.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker selectedView, int selectedYear, int selectedMonth, int selectedDay) {

            mYear = selectedYear;
            mMonth = selectedMonth;
            mDay = selectedDay;
            if (edtfrmdt != null) {
                edtfrmdt.setText(new StringBuilder().append(mYear)
                        .append("-").append(arrMonth[mMonth])
                        .append("-").append(arrDay[mDay - 1]));
            }
        }
    };

    /**
     * Same as datePickerListener but for the to date and its own fields.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker selectedView, int selectedYear, int selectedMonth, int selectedDay) {

            mYear1 = selectedYear;
            mMonth1 = selectedMonth;
            mDay1 = selectedDay;
            if (edttodt != null) {
                edttodt.setText(new StringBuilder().append(mYear1)
                        .append("-").append(arrMonth[mMonth1])
                        .append("-").append(arrDay[mDay1 - 1]));
            }
        }
    };

    /**
     * Loads every device for the stored manager id into Apputils.alldevicelist and binds it to the
     * spinner, with a progress dialog shown while it runs.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {

        /**
         * Created with the task, so each execution has its own dialog.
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

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing manager id becomes an empty string and is still sent.
                String mid = sp.getString("managerid", "");

                String strUrl = Apputils.getdevice_name_all.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(strUrl);
                // On any failure the result stays "", which then fails JSON parsing in
                // onPostExecute.
                result = CustomHttpClient.executeHttpGet(strUrl);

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

                JSONArray jArray1 = new JSONArray(result);
                System.out.println("JArray===>" + jArray1);

                // The cached list is cleared only when the reply has entries, so an empty array
                // leaves existing entries in place.
                if (jArray1.length() > 0) {
                    Apputils.alldevicelist.clear();
                }
                for (int i = 0; i < jArray1.length(); i++) {
                    ModelClassDeviceNameAll m = new ModelClassDeviceNameAll();
                    JSONObject jsn1 = jArray1.getJSONObject(i);

                    String Dname = jsn1.getString("dname").trim();
                    final int did = jsn1.getInt("did");

                    // Each device starts unticked.
                    m.setTick(false);
                    m.setDname(Dname);
                    m.setDid(did);

                    Apputils.alldevicelist.add(m);
                }

                CustomAdapter adapterdevice = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
                spindevice.setAdapter(adapterdevice);
                progressDialog.dismiss();

            } catch (Exception e) {
                // On a bad reply the list is emptied and the spinner keeps no new adapter, so
                // Apply then shows "Please Select Any Device."
                Apputils.alldevicelist.clear();
                progressDialog.dismiss();
            }


        }
    }

    /**
     * Binds ModelClassSpeedMonitor rows to list items and lets a tap on a location area swap
     * placeholder text for a looked-up address.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {

        Context context;
        List<ModelClassSpeedMonitor> dashboardDetailItems;
        LayoutInflater inflater;

        public DashboardDetaiAdapter(Context context, List<ModelClassSpeedMonitor> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            // A new row view is inflated on every call and convertView is not reused.
            View vi = inflater.inflate(R.layout.report_speedmonitor_listitem, null);
            TextView tv_run = vi.findViewById(R.id.tv_runningValue);
            TextView tv_idle = vi.findViewById(R.id.tv_idleValue);
            TextView tv_stop = vi.findViewById(R.id.tv_stopValue);
            TextView tv_speedavg = vi.findViewById(R.id.textspeedavg);
            TextView tv_speedmax = vi.findViewById(R.id.textspeedmax);
            final TextView tv_col6 = vi.findViewById(R.id.textdrivernm);
            final TextView tv_col7 = vi.findViewById(R.id.textcontact);
            LinearLayout linstloc = vi.findViewById(R.id.linstloc);
            LinearLayout linendloc = vi.findViewById(R.id.linendloc);

            // Final so both click handlers capture it; they write the address back into the model,
            // and a re-created row then shows the address instead of the placeholder.
            final ModelClassSpeedMonitor row = dashboardDetailItems.get(position);

            tv_run.setText(row.getStarttime() + "");
            tv_idle.setText(row.getDuration() + "");
            tv_stop.setText(row.getEndtime() + "");

            String speedavg = row.getAvgSpeed() + " Avg.";
            tv_speedavg.setText(speedavg);

            String speedmax = "Max. " + row.getMaxSpeed();
            tv_speedmax.setText(speedmax);

            tv_col6.setText(row.getStartlocaiton() + "");
            tv_col7.setText(row.getEndlocation() + "");

            linstloc.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String loc = row.getStartlocaiton();
                    System.out.println(loc);

                    // The lookup runs only while the text still contains "Click", that is, while
                    // it is the placeholder set in getDashboardDetailTask. Once an address is
                    // stored, later taps do nothing. If the coordinates fail to parse or the
                    // lookup throws, "Unknown" is shown but the model keeps the placeholder, so
                    // another tap tries again.
                    if (loc.contains("Click")) {
                        System.out.println("click start");

                        String lat = row.getStartlocaitonlatitude();
                        String lang = row.getStartlocaitonlangitude();
                        try {
                            loc = ReverseGeocode.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lang));
                            row.setStartlocaiton(loc);
                            tv_col6.setText(loc + "");
                        } catch (Exception e) {
                            tv_col6.setText("Unknown");
                        }
                    }
                }
            });

            linendloc.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String loc = row.getEndlocation();
                    System.out.println(loc);

                    // Same placeholder check and fallback as the start location, using the end
                    // coordinates and tv_col7.
                    if (loc.contains("Click")) {
                        System.out.println("click end");

                        String lat = row.getEndlocationlatitude();
                        String lang = row.getEndlocationlangitude();
                        try {
                            loc = ReverseGeocode.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lang));
                            row.setEndlocation(loc);
                            tv_col7.setText(loc + "");
                        } catch (Exception e) {
                            tv_col7.setText("Unknown");
                        }
                    }
                }
            });

            return vi;
        }
    }

    /**
     * Fetches the report for the URL built by the Apply handler, shows a loading animation and
     * dialog meanwhile, and turns the JSON array into deviceList rows bound to a new adapter.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {
                // On failure the result stays "", which then fails JSON parsing and leaves an
                // empty list.
                result = CustomHttpClient.executeHttpGet(params[0].toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The animation view is looked up on each run and stored in a field so onPostExecute
            // can stop and hide it.
            imgAnimation = rootView.findViewById(R.id.imgAnimation);
            Animation animZoomIn = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(animZoomIn);

            animZoomIn.setFillAfter(true);
            animZoomIn.startNow();
            animZoomIn.start();

            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @SuppressLint("SimpleDateFormat")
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

            // Cleared before parsing, so a failed or empty reply shows an empty list rather than
            // the previous report.
            deviceList.clear();
            try {

                JSONArray jArray = new JSONArray(result);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jsnobj = jArray.getJSONObject(i);
                    ModelClassSpeedMonitor device = new ModelClassSpeedMonitor();
                    String starttime = "";
                    String endtime = "";

                    starttime = jsnobj.getString("starttime");
                    // Removes every ".0" in the string, so "10:05:07.0" becomes "10:05:07" and
                    // matches the yyyy-MM-dd HH:mm:ss pattern below.
                    starttime = starttime.replace(".0", "");
                    endtime = jsnobj.getString("endtime");
                    endtime = endtime.replace(".0", "");
                    String durtaion = jsnobj.getString("duration");
                    // Both placeholders contain "Click", the marker the adapter's tap handlers
                    // check before looking up an address.
                    device.setStartlocaiton("Click Here To Get Starting Location");
                    device.setEndlocation("Click Here To Get Ending Location");

                    device.setStarttime(starttime);
                    device.setEndtime(endtime);

                    // Duration as h:m:s from the start and end times, falling back to the server value
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date d1 = sdf.parse(starttime);
                        Date d2 = sdf.parse(endtime);

                        long difference = d2.getTime() - d1.getTime();
                        // The hours count on past 24, so 26h 5m 7s shows as "26:5:7". Fields are
                        // not zero-padded. A negative span gives negative parts.
                        long hour = difference / (60 * 60 * 1000);
                        long min = (difference / (60 * 1000)) % 60;
                        long sec = (difference / 1000) % 60;

                        String allDiff = String.valueOf(hour) + ":" + String.valueOf(min) + ":" + String.valueOf(sec);
                        device.setDuration(allDiff);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        device.setDuration(durtaion);
                    }

                    device.setAvgSpeed(jsnobj.getString("AvgSpeed"));
                    device.setMaxSpeed(jsnobj.getString("MaxSpeed"));

                    device.setStartlocaitonlatitude(jsnobj.getString("startlocaitonlatitude"));
                    device.setStartlocaitonlangitude(jsnobj.getString("startlocaitonlangitude"));

                    device.setEndlocationlatitude(jsnobj.getString("endlocationlatitude"));
                    device.setEndlocationlangitude(jsnobj.getString("endlocationlangitude"));

                    deviceList.add(device);
                }

                // The toast is only a notice; an adapter is still set below, so the list is
                // emptied.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                }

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

    /**
     * Left empty, so the label changes only when the bar is released, not while it is dragged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Uses the same step-to-speed table as onCreateView: steps 0 to 4 give 30 to 110, and anything
     * else gives 50.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int position = seekBar.getProgress();
        if (position == 0) {
            txtSpeedX.setText("30");
        } else if (position == 1) {
            txtSpeedX.setText("50");
        } else if (position == 2) {
            txtSpeedX.setText("70");
        } else if (position == 3) {
            txtSpeedX.setText("90");
        } else if (position == 4) {
            txtSpeedX.setText("110");
        } else {
            txtSpeedX.setText("50");
        }
    }

}
