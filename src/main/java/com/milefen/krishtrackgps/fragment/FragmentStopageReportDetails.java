/*
 * Shows the stoppage records of one device over a date range as a list. Each time the fragment
 * resumes, an AsyncTask reads the device id and the from and to dates from default shared
 * preferences, fills them into a URL template and fetches the response by HTTP GET in the
 * background. On the UI thread it parses the response as a JSON array into model objects, turns
 * hold and moving times into hours:minutes through getTime, and binds the list through an adapter.
 * Each row carries a numbered marker, and its placeholder location is replaced by a
 * reverse-geocoded address when tapped.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.api.ReverseGeocode;
import com.milefen.krishtrackgps.model.ModelClassReportStoppage;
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

public class FragmentStopageReportDetails extends BaseFragment
{
    /**
     * Set in onCreateView from HomeActivity.contMain, and used by the task, the progress dialog,
     * toasts and the adapter, so onCreateView must run before onResume starts the task.
     */
    private Context context;
    private View rootView;

    private Animation anim;
    private ImageView imgAnimation;
    private CustomProgressDialog pdDetail;

    private ProgressBar pb_status;

    private DashboardDetaiAdapter adapter;
    private ListView lvDD;
    /**
     * One list shared with every adapter built here: each task run clears it and refills it in
     * onPostExecute instead of creating a new list.
     */
    private List<ModelClassReportStoppage> deviceList = new ArrayList<ModelClassReportStoppage>();
    /**
     * Shared one-decimal format used by the adapter, for example 12.34 gives "12.3" and 0 gives
     * "0.0", since "#0.0" keeps at least one integer digit.
     */
    private static NumberFormat formatter = new DecimalFormat("#0.0");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.travelreport_summary, container, false);
        context = HomeActivity.contMain;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Stoppage Details");

        // Replaces this thread's policy with one that permits everything, so the main thread may
        // do network or disk work without the policy rejecting it.
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Apputils.pagepos = 61;

        pdDetail = new CustomProgressDialog(context);
        imgAnimation = rootView.findViewById(R.id.imgAnimation);

        lvDD = rootView.findViewById(R.id.lvDashboardDetail);
        lvDD.setTextFilterEnabled(true);
        pb_status = rootView.findViewById(R.id.pb_status);
        ConnectivityManager connMgrmobile = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgrmobile.getActiveNetworkInfo();
        // Only shows a dialog; nothing stops onResume from starting the fetch anyway.
        if (netInfo == null || !netInfo.isConnectedOrConnecting())
        {
            NetworkCheck.onCreateDialog(context);
        }
        anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // An AsyncTask instance can run only once, so each resume creates a new one, and returning
        // to the fragment fetches the data again and rebuilds the list.
        new getDashboardDetailTask().execute();
    }

    public class getDashboardDetailTask extends AsyncTask<String, Integer, String>
    {

        @Override
        protected String doInBackground(String... params)
        {

            try
            {

                String responseStr = "";


                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing preference becomes an empty string, so its placeholder is replaced by
                // nothing.
                String did = prefs.getString("didpref", "");
                String fromDate = prefs.getString("frmdtpref", "");

                String toDate = prefs.getString("todtpref", "");

                String url = Apputils.stopage_details;
                // replaceAll treats its arguments as regex and replacement text; the placeholders
                // hold no special characters, and URLEncoder encodes '$' and '\' as %24 and %5C,
                // so values go in literally, for example "a b/c" becomes "a+b%2Fc".
                url = url.replaceAll("<sdt>", URLEncoder.encode(fromDate));
                url = url.replaceAll("<edt>", URLEncoder.encode(toDate));
                url = url.replaceAll("<dd>", URLEncoder.encode(did));

                System.out.println(url);
                responseStr = CustomHttpClient.executeHttpGet(url);
                return responseStr;
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Reached when any step above throws, and the empty string then makes the JSONArray
            // constructor in onPostExecute fail.
            return "";
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            // The animation, the progress bar and the non-cancelable dialog shown here are all
            // hidden again at the start of onPostExecute.
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.setFillAfter(true);
            anim.startNow();
            anim.start();
            try
            {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result1)
        {
            super.onPostExecute(result1);
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try
            {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Cleared before parsing, so rows from an earlier run never mix with the new ones.
            deviceList.clear();
            try
            {
                // If a later object lacks a key, getString throws, and the catch below binds the
                // rows already added; an empty or invalid response binds an empty list without the
                // toast.
                JSONArray jsonarray = new JSONArray(result1);
                for (int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject json = jsonarray.getJSONObject(i);
                    ModelClassReportStoppage modelclass = new ModelClassReportStoppage();
                    // getTime returns "0.0" when the value is not a whole number of milliseconds.
                    String holdtm = getTime(json.getString("hold"));
                    String movingtm = getTime(json.getString("movingtime"));

                    modelclass.setHold(holdtm);
                    modelclass.setMovingtime(movingtm);
                    modelclass.setDname(json.getString("dname"));
                    // The word "Click" in this placeholder is what the row's click handler tests
                    // before looking up an address.
                    modelclass.setLocation("Click Here To Get Location");
                    modelclass.setAveragespeed(json.getString("Averagespeed"));
                    modelclass.setDistance(json.getString("Distance"));
                    modelclass.setSdate(json.getString("sdate"));
                    modelclass.setEdate(json.getString("edate"));
                    modelclass.setLat(json.getString("lat"));
                    modelclass.setLang(json.getString("lang"));
                    deviceList.add(modelclass);
                }
                // Reached only when the response parsed as a JSON array with no elements.
                if (deviceList.size() <= 0)
                {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                }

                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e)
            {
                e.printStackTrace();
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Binds each model in the shared list to one stoppage row, with a numbered marker and a
     * location field that resolves on tap.
     */
    public class DashboardDetaiAdapter extends BaseAdapter
    {
        Context context;
        List<ModelClassReportStoppage> dashboardDetailItems;
        LayoutInflater inflater;

        public DashboardDetaiAdapter(Context context, List<ModelClassReportStoppage> dashboardDetailItems)
        {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call, so the single marker added to detailMain
            // below never lands twice in one row.
            View vi = inflater.inflate(R.layout.stopagereport_detail, null);
            LinearLayout main = vi.findViewById(R.id.detailMain);
            TextView tv_runningValue = vi.findViewById(R.id.tv_runningValue);
            TextView tv_idleValue = vi.findViewById(R.id.tv_idleValue);
            TextView tv_stopValue = vi.findViewById(R.id.tv_stopValue);
            TextView tv_distanceValue = vi.findViewById(R.id.tv_distanceValue);
            TextView tv_averageValue = vi.findViewById(R.id.tv_averageValue);
            TextView tv_maximumValue = vi.findViewById(R.id.tv_maximumValue);

            LinearLayout linlaylocation = vi.findViewById(R.id.linlaylocation);
            final TextView txtlocation = vi.findViewById(R.id.txtlocation);
            // Final so the click listener can read and update this same model object later.
            final ModelClassReportStoppage item = dashboardDetailItems.get(position);

            // Start and end dates, hold time and moving time are shown as strings as received.
            // Distance and speed are parsed as doubles; a non-numeric one leaves it and the next blank.
            tv_runningValue.setText("" + item.getSdate());
            tv_idleValue.setText("" + item.getEdate());
            tv_stopValue.setText("" + item.getHold());
            tv_distanceValue.setText("" + item.getMovingtime());
            try {
                tv_averageValue.setText(formatter.format(Double.parseDouble(item.getDistance())) + " km");
                tv_maximumValue.setText(formatter.format(Double.parseDouble(item.getAveragespeed())) + " km/h");
            } catch (NumberFormatException e) {
            }
            txtlocation.setText("" + item.getLocation());


            linlaylocation.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final String loc = item.getLocation();
                    System.out.println(loc);
                    // Resolve the address only while the placeholder text is still shown
                    if (loc.contains("Click"))
                    {
                        System.out.println("click start");
                        try
                        {
                            String s = ReverseGeocode.getFromLocation(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLang()));
                            txtlocation.setText(s);
                            // Storing the address in the model keeps it when the row is rebuilt,
                            // and later taps skip the lookup unless the address itself contains
                            // "Click".
                            item.setLocation(s);
                        } catch (Exception e)
                        {
                            // A bad coordinate or a failed lookup only changes the text; the model
                            // keeps the placeholder, so another tap tries again.
                            txtlocation.setText("Unknown");
                        }


                    }
                }
            });

            // Markers are numbered from one: position 0 shows "1", position 4 shows "5".
            final int num = position + 1;
            try
            {
                // Takes the inflater from the fragment's context field, which holds the same value
                // the adapter was built with.
                LayoutInflater inprt = (LayoutInflater) FragmentStopageReportDetails.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vitop = inprt.inflate(R.layout.custom_markerpoint_layout,
                        null);
                ImageView img_point = vitop.findViewById(R.id.mark_point);
                TextView tvnum = vitop.findViewById(R.id.num_txtpoint);
                img_point.setImageResource(R.drawable.redblank);
                tvnum.setText("" + num);
                main.addView(vitop);

            } catch (Exception e)
            {
                // Builds the same marker again with a blank number when building the numbered one
                // threw.
                LayoutInflater inprt = (LayoutInflater) FragmentStopageReportDetails.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vitop = inprt.inflate(R.layout.custom_markerpoint_layout,
                        null);
                ImageView img_point = vitop.findViewById(R.id.mark_point);
                TextView tvnum = vitop.findViewById(R.id.num_txtpoint);
                img_point.setImageResource(R.drawable.redblank);
                tvnum.setText("");
                main.addView(vitop);
            }

            return vi;
        }
    }


    // Formats a duration given in milliseconds as hours:minutes
    public String getTime(String millis)
    {
        // Returned unchanged when millis is null or not a whole number, so such rows show "0.0"
        // rather than hours:minutes.
        String movingtm = "0.0";
        String movingtime = millis;
        try
        {

            long ho = Long.parseLong(movingtime);
            // Whole days are split off first, so h is the hour within the day, in the range 0 to
            // 23; the days come back into the shown hours.
            long days = ho / (1000 * 60 * 60 * 24);
            ho = ho % (1000 * 60 * 60 * 24);

            // Seconds are split off below as well, but only hours and minutes reach the returned
            // text, so 90,059 ms still gives "0:1".
            long h = ho / (1000 * 60 * 60);
            ho = ho % (1000 * 60 * 60);
            long m = ho / (1000 * 60);
            ho = ho % (1000 * 60);
            long s = ho / (1000);
            // Minutes are not zero-padded. For example 5,400,000 ms gives h=1, m=30, so "1:30",
            // 3,900,000 ms gives "1:5", and 90,000,000 ms (25 h) gives "25:0".
            movingtm = (days * 24 + h) + ":" + m;
        } catch (Exception e)
        {

        }
        return movingtm;
    }


}
