/*
 * Shows a per-vehicle report of distance travelled in speed bands for a chosen date range of at
 * most seven days. onCreateView fills both date fields with today's date. If the shared
 * Apputils.alldevicelist is empty it loads devices through AsyncTaskDevice; otherwise it shows the
 * names of the ticked devices. Tapping the device field opens a checkbox dialog
 * (LoadDeviceAdapter) whose tick flags are written straight into Apputils.alldevicelist. The apply
 * button reads those flags and the two dates, checks the range and starts getDashboardDetailTask,
 * which parses the JSON reply into deviceList for DashboardDetaiAdapter to draw.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelClassSpeedDist;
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

/**
 * Fragment holding the report screen; all nested tasks and adapters read and write its fields, so
 * they must run while its views exist.
 */
public class FragmentSpeedDistReport extends BaseFragment {
    /**
     * Rows of the latest report; the same list instance is cleared and refilled on every fetch and
     * handed to each new DashboardDetaiAdapter.
     */
    private List<ModelClassSpeedDist> deviceList = new ArrayList<>();
    private EditText edtfrmdt, edttodt;
    private Button btndtapply;
    private CustomProgressDialog pdDetail;
    private EditText spindevice;
    private ListView lvDD;
    /**
     * Seed values for the from-date picker (mYear, mMonth, mDay) and the to-date picker (the "1"
     * set); months are zero-based as Calendar returns them, and the listeners overwrite them so a
     * picker reopens at the last pick.
     */
    private int mYear, mMonth, mDay,mYear1,mMonth1,mDay1;
    private DashboardDetaiAdapter adapter;
    private ProgressBar pb_status;
    private Context context;
    private ImageView imgAnimation;
    private View rootView;
    protected ListView lvVehiclerpt;

    /**
     * Zero-padded lookup tables so picked dates match yyyy-MM-dd: month index 2 gives arrMonth[2]
     * = "03", day 5 gives arrDay[4] = "05".
     */
    private String[] arrDay ={"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31",};
    private String[] arrMonth ={"01","02","03","04","05","06","07","08","09","10","11","12",};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_speeddistance, container, false);
        // Dialogs, toasts and adapters all use this context taken from HomeActivity rather than
        // from the fragment itself.
        context =HomeActivity.contMain;
        Apputils.pagepos = 7;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Speedwise Distance Travel Report");
        pdDetail=new CustomProgressDialog(context);

        edtfrmdt = rootView.findViewById(R.id.edtfrmdt);
        edttodt = rootView.findViewById(R.id.edttodt);
        btndtapply = rootView.findViewById(R.id.btndtapply);
        spindevice= rootView.findViewById(R.id.spindevice);
        lvDD = rootView.findViewById(R.id.lvspeeddistance);
        lvDD.setTextFilterEnabled(true);

        pb_status = rootView.findViewById(R.id.pb_status);

        // Both fields start at today in yyyy-MM-dd, the same pattern the apply handler parses
        // back, so an untouched form is a valid one-day range.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate1 = sdf.format(c.getTime());

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH);
        mDay1 = c.get(Calendar.DAY_OF_MONTH);

        edtfrmdt.setText(strDate1);
        edttodt.setText(strDate1);

        // With no connection this only shows the NetworkCheck dialog; setup continues regardless.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }

        // The device list is static and shared, so it is fetched only when empty; otherwise the
        // ticked names are joined with commas for display.
        if (Apputils.alldevicelist.size()<=0)
        {
            new AsyncTaskDevice().execute("");
            spindevice.setText("");
        }else {
            String devicename_selected="";
            for (int i=0;i<Apputils.alldevicelist.size();i++)
            {
                ModelClassDeviceNameAll modelClassDeviceName =Apputils.alldevicelist.get(i);
                if(modelClassDeviceName.isTick())
                {
                    String devicename=modelClassDeviceName.getDname();
                    devicename_selected=devicename_selected+devicename+",";
                }
            }
            // Strips the trailing comma, e.g. "A,B," becomes "A,B"; with nothing ticked the string
            // stays empty and the field is cleared.
            if (devicename_selected.contains(","))
            {
                int commaPos0=devicename_selected.length() - 1;
                devicename_selected=devicename_selected.substring(0,commaPos0).trim();
            }
            spindevice.setText(""+devicename_selected);
        }


        // Each tap builds a new dialog, but the adapter is backed by Apputils.alldevicelist, so
        // ticks persist between openings and are what the apply button reads.
        spindevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(context);
                Window window = dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.spinnerlist);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();

                lvVehiclerpt = dialog.findViewById(R.id.lvVehiclerpt);
                LoadDeviceAdapter adapterLoadDeviceAdapter = new LoadDeviceAdapter(context, Apputils.alldevicelist);
                lvVehiclerpt.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lvVehiclerpt.setAdapter(adapterLoadDeviceAdapter);
                adapterLoadDeviceAdapter.notifyDataSetChanged();
            }
        });

        edtfrmdt.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                // The picker opens at the last chosen from-date; datePickerListener writes the
                // result back to edtfrmdt.
                new DatePickerDialog(context, datePickerListener, mYear, mMonth, mDay).show();
            }
        });

        edttodt.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                new DatePickerDialog(context, datePickerListener1, mYear1, mMonth1, mDay1).show();
            }
        });

        btndtapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try {

                    // An empty shared list means devices were never loaded or their load failed.
                    if (Apputils.alldevicelist.size()<=0)
                    {
                        Toast.makeText(context,"Please Select Any Device.",Toast.LENGTH_LONG).show();
                    }else {

                        // Joins the ids of ticked devices, e.g. ids 12 and 40 give "12,40,"
                        // trimmed to "12,40"; no comma means nothing is ticked, so the handler
                        // toasts and returns before any date checks.
                        String device_id_selected="";
                        for (int i=0;i<Apputils.alldevicelist.size();i++)
                        {
                            ModelClassDeviceNameAll modelClassDeviceName =Apputils.alldevicelist.get(i);
                            if(modelClassDeviceName.isTick())
                            {
                                int did = modelClassDeviceName.getDid();
                                device_id_selected=device_id_selected+did+",";
                            }
                        }
                        if (device_id_selected.contains(","))
                        {
                            int commaPos0=device_id_selected.length() - 1;
                            device_id_selected=device_id_selected.substring(0,commaPos0).trim();
                        }else {
                            Toast.makeText(context,"Please Select Any Device.",Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Today is formatted and parsed back so it becomes midnight, the same time
                        // of day as the parsed field dates; this lets equals() match a field set
                        // to today.
                        String datePattern = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
                        Calendar cal = Calendar.getInstance();
                        String currDt = sdf.format(cal.getTime());

                        Date d1 = null;
                        d1 = sdf.parse(currDt);

                        // A field that does not parse as yyyy-MM-dd throws ParseException, which
                        // falls to the catch below and shows "Invalid Date."
                        String fromDt = edtfrmdt.getText().toString().trim();
                        String toDt = edttodt.getText().toString().trim();

                        // parse date to yyyy-MM-dd format
                        Date dfrmdt = sdf.parse(fromDt);
                        Date dtodt = sdf.parse(toDt);

                        // Both dates must be today or earlier, and the from-date must not be after
                        // the to-date; each failing check gets its own toast.
                        if ((dfrmdt.before(d1) || dfrmdt.equals(d1)) && ((dtodt.before(d1) || dtodt.equals(d1)))) {

                            if (dfrmdt.before(dtodt) || dfrmdt.equals(dtodt)) {

                                // The span in whole days comes from integer division of the
                                // millisecond gap: from day 1 to day 7 gives 6 and is accepted,
                                // from day 1 to day 8 gives 7 and is rejected, so at most seven
                                // calendar days are requested.
                                long difference = dtodt.getTime() - dfrmdt.getTime();
                                int daysInMilli = 1000 * 60 * 60 * 24;
                                long diffInDays = difference / daysInMilli;

                                if (diffInDays >= 7) {
                                    Toast.makeText(context, "Date diffrence not allowed more then 7 Days.", Toast.LENGTH_LONG).show();
                                } else {

                                    String fdate = edtfrmdt.getText().toString().trim();
                                    String edate = edttodt.getText().toString().trim();

                                    PreferenceManager.getDefaultSharedPreferences(context);

                                    // Fills the <sdt>, <edt> and <dids> placeholders of the shared
                                    // template with URL-encoded values, so the commas in the id
                                    // list are sent encoded.
                                    String url = Apputils.speed_distance_report
                                            .replaceAll("<sdt>", URLEncoder.encode(fdate))
                                            .replaceAll("<edt>", URLEncoder.encode(edate))
                                            .replaceAll("<dids>", URLEncoder.encode(device_id_selected));

                                    System.out.println(url);

                                    // Clears the device-name text only; the tick flags in
                                    // Apputils.alldevicelist stay set for the next request.
                                    spindevice.setText("");
                                    new getDashboardDetailTask().execute(url);

                                }
                            } else {
                                Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception ex) {
                    Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rootView;
    }
    /**
     * From-date listener: stores the pick as the next seed and writes it as yyyy-MM-dd using the
     * padding tables (month index 0..11, day index mDay-1 covering 0..30).
     */
    private android.app.DatePickerDialog.OnDateSetListener datePickerListener = new android.app.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mYear = selectedYear;
            mMonth = selectedMonth;
            mDay = selectedDay;
            if (edtfrmdt != null) {
                edtfrmdt.setText(new StringBuilder().append(mYear).append("-").append(arrMonth[mMonth]).append("-").append(arrDay[mDay-1]));

            }
        }
    };
    /**
     * To-date listener, the same as the from-date one but feeding mYear1/mMonth1/mDay1 and
     * edttodt.
     */
    private android.app.DatePickerDialog.OnDateSetListener datePickerListener1 = new android.app.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mYear1 = selectedYear;
            mMonth1 = selectedMonth;
            mDay1= selectedDay;
            if (edttodt != null) {
                edttodt.setText(new StringBuilder().append(mYear1).append("-").append(arrMonth[mMonth1]).append("-").append(arrDay[mDay1-1]));

            }
        }
    };
    /**
     * Fetches the report off the main thread; onPreExecute and onPostExecute run on the main
     * thread and own all view changes.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                // Any failure yields "", which makes new JSONArray("") throw in onPostExecute, so
                // a failed request ends as an empty list.
                return CustomHttpClient.executeHttpGet(params[0].toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the loading animation, progress bar and a non-cancelable dialog; the dialog
            // part is wrapped so a show failure does not stop the request.
            imgAnimation = rootView.findViewById(R.id.imgAnimation);
            Animation an = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(an);
            an.setFillAfter(true);
            an.startNow();
            an.start();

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

            // Loading indicators are hidden before parsing so they go away on every outcome.
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing first keeps old rows from mixing with new ones; if parsing fails midway,
            // the rows already added stay and are shown by the catch branch.
            deviceList.clear();

            try {

                JSONArray jsonArray = new JSONArray(result);

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jObject=jsonArray.getJSONObject(j);
                    ModelClassSpeedDist dashboardDetail=new ModelClassSpeedDist();

                    // Keys are the server's field names; "distant" is read with getInt, which
                    // truncates a fractional number, while the eight speed bands are kept as
                    // strings and shown unchanged.
                    dashboardDetail.setDevicenm(jObject.getString("devicename"));
                    dashboardDetail.setDistance(jObject.getInt("distant"));
                    dashboardDetail.setTwenty(jObject.getString("5-20"));
                    dashboardDetail.setForty(jObject.getString("21-40"));
                    dashboardDetail.setSixty(jObject.getString("41-60"));
                    dashboardDetail.setEighty(jObject.getString("61-80"));
                    dashboardDetail.setHundred(jObject.getString("81-100"));
                    dashboardDetail.setHundredtwenty(jObject.getString("101-120"));
                    dashboardDetail.setHundredforty(jObject.getString("121-140"));
                    dashboardDetail.setHundredsixty(jObject.getString("141-160"));

                    deviceList.add(dashboardDetail);
                }
                // An empty array still falls through to bind an empty adapter, so previous results
                // disappear along with the toast.
                if (deviceList.size()<=0)
                {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                }

                // A new adapter over the shared deviceList is bound on each fetch.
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
     * Draws one report row per ModelClassSpeedDist; it keeps a reference to the list, so later
     * changes to deviceList show after a notify.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {

        Context context;
        LayoutInflater Inflater;
        List<ModelClassSpeedDist> dashboardDetailItems;

        public DashboardDetaiAdapter(Context context, List<ModelClassSpeedDist> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.Inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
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

            // A fresh row view is inflated on every call, ignoring convertView, so no state
            // carries over between rows.
            View ConvertView = Inflater.inflate(R.layout.report_speeddist_listitem, null);

            TextView textrow1 = ConvertView.findViewById(R.id.textrow1);
            TextView textrow2 = ConvertView.findViewById(R.id.textrow2);
            TextView textcol1=ConvertView.findViewById(R.id.textcol1);
            TextView textcol2=ConvertView.findViewById(R.id.textcol2);
            TextView textcol3=ConvertView.findViewById(R.id.textcol3);
            TextView textcol4=ConvertView.findViewById(R.id.textcol4);
            TextView textcol5=ConvertView.findViewById(R.id.textcol5);
            TextView textcol6=ConvertView.findViewById(R.id.textcol6);
            TextView textcol7=ConvertView.findViewById(R.id.textcol7);
            TextView textcol8=ConvertView.findViewById(R.id.textcol8);

            ModelClassSpeedDist dashboardDetail = dashboardDetailItems.get(position);

            // Row heading is the device name and total with " KM"; textcol1 to textcol8 follow the
            // bands 5-20 through 141-160 in order.
            textrow1.setText("" + dashboardDetail.getDevicenm());
            textrow2.setText("" + dashboardDetail.getDistance()+" KM");
            textcol1.setText(""+dashboardDetail.getTwenty());
            textcol2.setText(""+dashboardDetail.getForty());
            textcol3.setText(""+dashboardDetail.getSixty());
            textcol4.setText(""+dashboardDetail.getEighty());
            textcol5.setText(""+dashboardDetail.getHundred());
            textcol6.setText(""+dashboardDetail.getHundredtwenty());
            textcol7.setText(""+dashboardDetail.getHundredforty());
            textcol8.setText(""+dashboardDetail.getHundredsixty());

            return ConvertView;
        }
    }

    /**
     * Loads every device for the manager id stored under "managerid" in default shared preferences
     * (empty when absent) into the shared Apputils.alldevicelist.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {

        /**
         * The progress dialog is created with the task, so the context must already be set when
         * the task is constructed.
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


            try {

                SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(context);
                String managerid = shared_pref.getString("managerid", "");

                // Substitutes the URL-encoded manager id for the <mid> placeholder.
                String url = Apputils.getdevice_name_all
                        .replaceAll("<mid>", URLEncoder.encode(managerid));

                System.out.println(url);

                return CustomHttpClient.executeHttpGet(url);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                JSONArray replayArray = new JSONArray(result);

                System.out.println("JArray===>" + replayArray);
                // The old list is replaced only when the reply has entries; an empty array leaves
                // it as it was.
                if (replayArray.length() > 0) {
                    Apputils.alldevicelist.clear();
                }
                for (int j = 0; j < replayArray.length(); j++) {

                    ModelClassDeviceNameAll modelClassDeviceName =new ModelClassDeviceNameAll();

                    JSONObject jObject = replayArray.getJSONObject(j);
                    String dname = jObject.getString("dname").trim();
                    int did = jObject.getInt("did");
                    // Every loaded device starts unticked, so the user has to pick devices before
                    // applying.
                    modelClassDeviceName.setTick(false);
                    modelClassDeviceName.setDname(dname);
                    modelClassDeviceName.setDid(did);
                    Apputils.alldevicelist.add(modelClassDeviceName);

                }
                progressDialog.dismiss();

            } catch (Exception e) {

                // Any parse or request failure empties the shared list, which makes the apply
                // button report that no device is selected.
                Apputils.alldevicelist.clear();
                progressDialog.dismiss();
            }

            // Cleared because every freshly loaded device is unticked.
            spindevice.setText("");

        }
    }
    /**
     * Checkbox rows for the device dialog; ticking a box updates the shared list and rebuilds the
     * name text in spindevice.
     */
    public class LoadDeviceAdapter extends BaseAdapter {
        Context context;
        LayoutInflater Inflater;
        List<ModelClassDeviceNameAll> dashboardDetailItems;


        public LoadDeviceAdapter(Context context, List<ModelClassDeviceNameAll> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.Inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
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

            // A new view per call means the checked state is set before the listener is attached,
            // so restoring a tick does not fire the rebuild below.
            View ConvertView = Inflater.inflate(R.layout.spinnerdevice, null);

            final CheckBox cb = ConvertView.findViewById(R.id.spinnerTarget1);

            final ModelClassDeviceNameAll device = dashboardDetailItems.get(position);

            String devicenm = device.getDname();
            cb.setChecked(device.isTick());

            cb.setText("" + devicenm);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // When the adapter is built over Apputils.alldevicelist, as in the device
                    // dialog, device and the element at position are the same object and both
                    // calls set one flag.
                    device.setTick(isChecked);
                    Apputils.alldevicelist.get(position).setTick(isChecked);

                    spindevice.setText("");

                    // Rebuilds the comma-joined names of all ticked devices, the same way
                    // onCreateView does, so spindevice always reflects the current ticks.
                    String devicename_selected="";
                    for (int i=0;i<Apputils.alldevicelist.size();i++)
                    {
                        ModelClassDeviceNameAll modelClassDeviceName =Apputils.alldevicelist.get(i);

                        if(modelClassDeviceName.isTick())
                        {
                            String devicename=modelClassDeviceName.getDname();
                            devicename_selected=devicename_selected+devicename+",";
                        }
                    }

                    if (devicename_selected.contains(","))
                    {
                        int commaPos0=devicename_selected.length() - 1;
                        devicename_selected=devicename_selected.substring(0,commaPos0).trim();
                    }
                    spindevice.setText(""+devicename_selected);

                }
            });

            return ConvertView;
        }
    }
}
