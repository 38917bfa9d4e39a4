/*
 * Shows a per-device travel summary (drive, idle and stop time, distance, average and top speed)
 * for a chosen date range. Each time the fragment resumes, both date fields are reset to today and
 * a background fetch runs. The apply button checks the range before fetching again. The task fills
 * its request template with the two dates and the stored manager id, saves the dates to default
 * preferences, and parses the JSON array reply into the shared deviceList that the inner adapter
 * draws. Tapping a row saves that device's id and type to preferences and swaps in the details
 * fragment held by HomeActivity.
 */
package com.milefen.krishtrackgps.fragment;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.FragmentManager;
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

@SuppressLint("ClickableViewAccessibility")
public class FragmentTravelReport extends BaseFragment {

    /**
     * Kept as a field so the task's onPreExecute can look up the loading image after onCreateView
     * has returned.
     */
    private View rootView;

    private Button btndtapply;

    /**
     * Both fields hold yyyy-MM-dd text; that text, not the int fields below, is what validation
     * and the request read.
     */
    private EditText edtfrmdt, edttodt;

    /**
     * Month is zero-based as Calendar and DatePicker give it and indexes arrMonth directly; day is
     * one-based and indexes arrDay after subtracting one. The values seed the picker so it reopens
     * on the last chosen date.
     */
    private int fromYear;
    private int fromMonth;
    private int fromDay;

    private int toYear;
    private int toMonth;
    private int toDay;
    private CustomProgressDialog pdDetail;

    private ProgressBar pb_status;
    private DashboardDetaiAdapter adapter;
    /**
     * One list shared by every fetch: onPostExecute clears and refills it and hands the same list
     * to each new adapter.
     */
    private List<ModelClassReport> deviceList = new ArrayList<ModelClassReport>();
    /**
     * Static, so all rows share one formatter that keeps exactly one decimal place.
     */
    private static NumberFormat formatter = new DecimalFormat("#0.0");
    private Context context;
    private ListView lvDD;

    /**
     * Zero-padding tables: arrDay[d - 1] gives a two-digit day for d in 1..31 and arrMonth[m] a
     * two-digit month for zero-based m in 0..11, so month 2, day 5 becomes "03" and "05".
     */
    private String[] arrDay = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
    private String[] arrMonth = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    /**
     * Stores the picked date so the next from-picker opens on it, then writes it as padded text.
     */
    private DatePickerDialog.OnDateSetListener fromDatePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            fromYear = selectedYear;
            fromMonth = selectedMonth;
            fromDay = selectedDay;

            // set selected date into textview
            if (edtfrmdt != null) {
                // The month needs no offset here because arrMonth is indexed from zero; a pick of
                // month index 11 writes "-12-".
                edtfrmdt.setText(new StringBuilder().append(fromYear).append("-").append(arrMonth[fromMonth]).append("-").append(arrDay[fromDay - 1]));
            }
        }
    };

    /**
     * Same as the from-listener but for the end of the range.
     */
    private DatePickerDialog.OnDateSetListener toDatePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            toYear = selectedYear;
            toMonth = selectedMonth;
            toDay = selectedDay;

            // set selected date into textview
            if (edttodt != null) {
                edttodt.setText(new StringBuilder().append(toYear).append("-").append(arrMonth[toMonth]).append("-").append(arrDay[toDay - 1]));
            }
        }
    };
    /**
     * Set in onPreExecute, not in onCreateView; onPostExecute relies on it having been set there
     * first.
     */
    private ImageView imgAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.report_summary, container, false);
        // The context comes from a static field on HomeActivity; the item click later casts it to
        // FragmentActivity to reach the fragment manager.
        context = HomeActivity.contMain;
        Apputils.pagepos = 6;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Travel Report");

        pdDetail = new CustomProgressDialog(context);

        edtfrmdt = rootView.findViewById(R.id.edtfrmdt);
        edttodt = rootView.findViewById(R.id.edttodt);

        btndtapply = rootView.findViewById(R.id.btndtapply);

        lvDD = rootView.findViewById(R.id.lvDashboardDetail);
        lvDD.setTextFilterEnabled(true);

        pb_status = rootView.findViewById(R.id.pb_status);

        // Connectivity is checked only here, once; with no network a dialog is shown, but onResume
        // still starts the fetch.
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }

        edtfrmdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Opens on the date last picked, or on today as set in onResume.
                 new DatePickerDialog(context, fromDatePickerListener, fromYear, fromMonth, fromDay).show();
            }
        });

        edttodt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              new DatePickerDialog(context, toDatePickerListener, toYear, toMonth, toDay).show();
            }
        });

        btndtapply.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {

                // Checks run in order: both dates not after today, then from not after to, then a
                // span under 15 days. Only if all pass is a fetch started.
                try {
                    Date dateNow = null;
                    Date dateTo = null;
                    Date dateFrom = null;

                    SimpleDateFormat formdt = new SimpleDateFormat("yyyy-MM-dd");
                    // Formatting and re-parsing drops the time of day, so a field holding today's
                    // date compares equal to dateNow.
                    dateNow = formdt.parse(formdt.format(Calendar.getInstance().getTime()));

                    String dtfrmNew = edtfrmdt.getText().toString().trim();
                    String dttoNew = edttodt.getText().toString().trim();

                    // Text that doesn't begin with a yyyy-MM-dd date throws ParseException, which
                    // the catch below reports as an invalid date.
                    dateFrom = formdt.parse(dtfrmNew);
                    dateTo = formdt.parse(dttoNew);

                    if ((dateFrom.before(dateNow) || dateFrom.equals(dateNow)) && (dateTo.before(dateNow) || dateTo.equals(dateNow))) {
                        if (dateFrom.before(dateTo) || dateFrom.equals(dateTo)) {

                            // Whole days between the two midnights. From the 1st to the 15th gives
                            // 14 and is allowed; to the 16th gives 15 and is rejected. Equal dates
                            // give 0.
                            long diff = dateTo.getTime() - dateFrom.getTime();
                            long difference = diff / (24 * 60 * 60 * 1000);
                            if (difference >= 15) {
                                Toast.makeText(context, "Date diffrence not allowed more then 15 Days.", Toast.LENGTH_LONG).show();
                            } else {
                                // The task takes no arguments; it reads the field text again
                                // itself.
                                new getDashboardDetailTask().execute();
                            }
                        } else {
                            Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The item is taken from the list's current adapter so the position matches the
                // row shown.
                ModelClassReport item = (ModelClassReport) lvDD.getAdapter().getItem(position);
                String did = item.getDeviceid().trim();
                String dtyp = item.getDevicetype().trim();

                SharedPreferences myPrefpref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edrptpref = myPrefpref.edit();
                // The device id and type are stored under didpref and dtyppref; nothing is passed
                // to the next fragment directly.
                edrptpref.putString("didpref", did);
                edrptpref.putString("dtyppref", dtyp);
                edrptpref.commit();

                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // Swaps in the fragment instance kept in a static field on HomeActivity. Without
                // addToBackStack, back does not return to this report.
                ft.replace(R.id.content_frame, HomeActivity.fragmenttraveldetails);
                ft.commit();
            }
        });

        return rootView;
    }

    /**
     * Starts the fetch and feeds deviceList. The loading views are shown in onPreExecute and
     * hidden in onPostExecute, with the request in between.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // Any failure leaves this empty string. onPostExecute then fails to parse it as a JSON
            // array and shows an empty list with no toast.
            String responceData = "";
            try {
                String dfrm = edtfrmdt.getText().toString().trim();
                String dto = edttodt.getText().toString().trim();

                SharedPreferences myPrefpref = PreferenceManager.getDefaultSharedPreferences(context);
                // An empty manager id is sent if none is stored.
                String mid = myPrefpref.getString("managerid", "");

                SharedPreferences.Editor edreppref = myPrefpref.edit();
                // The range is saved on every fetch, including the automatic one from onResume.
                edreppref.putString("frmdtpref", dfrm);
                edreppref.putString("todtpref", dto);
                edreppref.commit();

                String nurl = Apputils.report_summary;
                // Each placeholder has no regex metacharacters, so it matches literally. The
                // URL-encoded value has no $ or backslash, which replaceAll would otherwise treat
                // specially in a replacement.
                nurl = nurl.replaceAll("<sdt>", URLEncoder.encode(dfrm));
                nurl = nurl.replaceAll("<edt>", URLEncoder.encode(dto));
                nurl = nurl.replaceAll("<mid>", URLEncoder.encode(mid));

                System.out.println(nurl);
                // The reply text from executeHttpGet becomes the result handed to onPostExecute.
                responceData = CustomHttpClient.executeHttpGet(nurl);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return responceData;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            imgAnimation = rootView.findViewById(R.id.imgAnimation);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);

            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            // Keeps the animation's last frame applied after it finishes, until onPostExecute
            // clears it.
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

            // Cleared before parsing, so a failed parse never shows rows from the previous fetch.
            deviceList.clear();

            try {
                // The reply must be a top-level JSON array, and every element must carry all nine
                // keys. A missing key throws, and the catch then shows only the rows added before
                // that element.
                JSONArray DeviceDetailArray = new JSONArray(result);

                for (int i = 0; i < DeviceDetailArray.length(); i++) {
                    JSONObject dobj = DeviceDetailArray.getJSONObject(i);
                    ModelClassReport model = new ModelClassReport();

                    // The three time fields arrive as millisecond counts and are stored as
                    // hours:minutes text.
                    String StopTime = getTime(dobj.getString("TotalStoppageTime"));
                    String TotalDriveTime = getTime(dobj.getString("TotalDriveTime"));
                    String Totalidealtime = getTime(dobj.getString("Totalidealtime"));


                    model.setStoppageTime(StopTime);
                    model.setDriveTime(TotalDriveTime);
                    model.setIdealtime(Totalidealtime);
                    model.setDevicename(dobj.getString("devicename"));
                    model.setAvgSpeed(dobj.getString("AvgSpeed"));
                    model.setMaxSpeed(dobj.getString("MaxSpeed"));
                    model.setDeviceid(dobj.getString("deviceid"));
                    model.setTotalDistance(dobj.getString("TotalDistance"));
                    model.setDevicetype(dobj.getString("devicetype"));

                    deviceList.add(model);
                }
                // Reached only when the reply parsed as an array and it was empty.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                }
                // A new adapter over the same list is set each time, so the list view is rebuilt
                // from the start.
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                // Shows whatever rows were parsed before the error, or an empty list.
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Converts a millisecond count into "hours:minutes". Hours count on past 24 and minutes are
     * not zero-padded, so 90061000 ms (1 day, 1 h, 1 min, 1 s) gives "25:1". The day and second
     * parts are computed but never shown. Input that is not a whole number leaves the default "0.0".
     */
    public String getTime(String s) {
        String h = "0.0";
        try {
            // A negative count passes through truncating division, so -90000 gives "0:-1".
            long getDiff = Long.parseLong(s);
            long second = getDiff / 1000 % 60;
            long minute = getDiff / (60 * 1000) % 60;
            long hour = getDiff / (60 * 60 * 1000);
            long day = getDiff / (24 * 60 * 60 * 1000);
            h = hour + ":" + minute;
        } catch (Exception e) {
        }
        return h;
    }

    @Override
    public void onResume() {
        // Any earlier pick is discarded: on every resume both fields go back to today and a fetch
        // starts at once.
        super.onResume();
        String todayDate;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = formater.format(calendar.getTime());

        // The picker fields are reset to match the text, so the pickers open on today.
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH);
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = calendar.get(Calendar.YEAR);
        toMonth = calendar.get(Calendar.MONTH);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);

        edtfrmdt.setText(todayDate);
        edttodt.setText(todayDate);
        new getDashboardDetailTask().execute();
    }


    /**
     * Draws one row per ModelClassReport, holding the caller's list by reference.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {
        Context context;
        List<ModelClassReport> dashboardDetailItems;
        LayoutInflater inflater;

        /**
         * The list isn't copied, so later changes to deviceList appear after notifyDataSetChanged.
         */
        public DashboardDetaiAdapter(Context context, List<ModelClassReport> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int i) {
            return dashboardDetailItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is the id, so ids are stable only until the list is refilled.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call and the recycled view argument is ignored.
            View itemView = inflater.inflate(R.layout.report_detail, null);

            ImageView imgPhoto = itemView.findViewById(R.id.imgVehicle);
            TextView tvDeviceName = itemView.findViewById(R.id.txtV_No);
            TextView tvRunning = itemView.findViewById(R.id.tv_runningValue);
            TextView tvIdle = itemView.findViewById(R.id.tv_idleValue);
            TextView tvStop = itemView.findViewById(R.id.tv_stopValue);
            TextView tvDistance = itemView.findViewById(R.id.tv_distanceValue);
            TextView tvAverage = itemView.findViewById(R.id.tv_averageValue);
            TextView tvMax = itemView.findViewById(R.id.tv_maximumValue);

            ModelClassReport DashboardDetailItem = dashboardDetailItems.get(i);
            String devtype = DashboardDetailItem.getDevicetype().toLowerCase();
            tvDeviceName.setText("" + DashboardDetailItem.getDevicename());
            tvRunning.setText("" + DashboardDetailItem.getDriveTime());
            tvIdle.setText("" + DashboardDetailItem.getIdealtime());
            tvStop.setText("" + DashboardDetailItem.getStoppageTime());
            // Distance and speeds arrive as strings and are shown with one decimal place, so
            // 12.345 is shown as "12.3 km". A value that is not numeric leaves it and the values
            // after it blank.
            try {
                tvDistance.setText(formatter.format(Double.parseDouble(DashboardDetailItem.getTotalDistance())) + " km");
                tvAverage.setText(formatter.format(Double.parseDouble(DashboardDetailItem.getAvgSpeed())) + " km/h");
                tvMax.setText(formatter.format(Double.parseDouble(DashboardDetailItem.getMaxSpeed())) + " km/h");
            } catch (NumberFormatException e) {
            }
            // Substrings are checked in this order and the first match wins, so "caravan" gets the
            // car image through "car" before "van" is tried. Any type that matches nothing also
            // gets the car image.
            if (devtype.contains("car")) {
                imgPhoto.setImageResource(R.drawable.car_idle);
            } else if (devtype.contains("truck")) {
                imgPhoto.setImageResource(R.drawable.truck_idle);
            } else if (devtype.contains("bike")) {
                imgPhoto.setImageResource(R.drawable.bike_idle);
            } else if (devtype.contains("tripper")) {
                imgPhoto.setImageResource(R.drawable.trailor_idle);
            } else if (devtype.contains("tempo")) {
                imgPhoto.setImageResource(R.drawable.tempo_idle);
            } else if (devtype.contains("personal")) {
                imgPhoto.setImageResource(R.drawable.personal_tracker_idle);
            } else if (devtype.contains("van")) {
                imgPhoto.setImageResource(R.drawable.car_idle);
            } else if (devtype.contains("tractor")) {
                imgPhoto.setImageResource(R.drawable.car_idle);
            } else if (devtype.contains("bus")) {
                imgPhoto.setImageResource(R.drawable.bus_idle);
            } else if (devtype.contains("android")) {
                imgPhoto.setImageResource(R.drawable.car_idle);
            } else if (devtype.contains("jcb")) {
                imgPhoto.setImageResource(R.drawable.construction_vehicle_idle);
            } else if (devtype.contains("jeep")) {
                imgPhoto.setImageResource(R.drawable.car_idle);
            } else {
                imgPhoto.setImageResource(R.drawable.car_idle);
            }

            return itemView;
        }
    }
}
