/*
 * Shows a searchable list of a manager's stopped vehicles and opens the single-vehicle tracking
 * screen for the one the user picks. When the view is created, a background task fetches the list
 * URL with the stored manager id filled in. It parses the JSON array into device models kept in a
 * shared list and binds them through a filtering adapter. Typing in the search box narrows the
 * rows by name, and the adapter's filter searches the full list each time. Each row can start a
 * second task that fetches one device's address and writes it into that row's location text. Both
 * tasks drive the same fragment-wide animation, progress bar and dialog.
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
import android.widget.ListAdapter;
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

/**
 * The view and indicator fields are assigned in onCreateView and read directly by the inner tasks
 * and adapter, so they must be set before any task starts.
 */
public class FragmentStop extends BaseFragment {

    private View rootView;
    private Context context;
    private Animation anim;
    private CustomProgressDialog pdDetail;
    ImageView imgAnimation;
    private ListView lvDD;
    private EditText edDD;
    private ProgressBar pb_status;
    private DashboardDetaiAdapter adapter;

    /**
     * Shared by the list task, which clears and refills it, and by the adapter, which receives it
     * as both its shown list and its full list. While unfiltered, the adapter displays this same
     * instance, so clearing it also empties the visible rows.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_detail, container,
                false);
        context = getActivity();
        Apputils.pagepos = 2;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");
        pdDetail = new CustomProgressDialog(context);
        imgAnimation = rootView.findViewById(R.id.imgAnimation);
        edDD = rootView.findViewById(R.id.edDD);
        lvDD = rootView.findViewById(R.id.lvDashboardDetail);
        lvDD.setTextFilterEnabled(true);
        // Kept hidden until the list task's onPostExecute shows it, because the text watcher below
        // calls adapter directly and adapter is null until that task binds one.
        edDD.setVisibility(View.GONE);
        pb_status = rootView.findViewById(R.id.pb_status);

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The connected branch is empty, so the list task below starts either way; with no network
        // only the dialog is added and the request is still attempted.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {


        } else {
            NetworkCheck.onCreateDialog(context);
        }

        anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
        // AsyncTask runs doInBackground off the main thread, then onPostExecute back on it, where
        // the adapter is created.
        new getDashboardDetailTask().execute();

        edDD.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filtering runs asynchronously; its result replaces the adapter's shown list in
                // publishResults.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                Apputils.pageposfromback = 11;
                // Asks the list for its current adapter so pos indexes the filtered rows that are
                // on screen, not the full deviceList.
                ListAdapter adapter = lvDD.getAdapter();
                ModelClassDeviceList device = (ModelClassDeviceList) adapter
                        .getItem(pos);
                System.out.println(device.getDname().trim());
                String did = device.getDid().trim();

                // The device id and a "stop" status go into default shared preferences; commit
                // writes them synchronously, so they are stored before the tracking fragment
                // replaces this one.
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("didpref", did);
                editor.putString("statuspref", "stop");
                editor.commit();
                // Clearing the box fires onTextChanged with empty text, which resets the adapter
                // to the full list.
                edDD.setText("");
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the content frame with the fragment instance held in a static
                // HomeActivity field; no back stack entry is added.
                fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
                fragmentTransaction.commit();
            }

        });
        return rootView;

    }

    /**
     * Loads the stopped-vehicle list: onPreExecute shows the loading indicators, doInBackground
     * performs the HTTP GET, and onPostExecute parses the reply and binds the rows.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            try {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // With no stored manager id the lookup returns an empty string and the request is
                // still sent.
                String preference_mId = sharedPreferences.getString("managerid", "");
                // replaceAll reads both arguments as regex syntax; URL encoding turns any $ or \
                // in the id into percent escapes, so the id is inserted as literal text.
                String editedUrl = Apputils.stop_car_list.replaceAll(
                        "<mid>", URLEncoder.encode(preference_mId));
                System.out.println(editedUrl);
                // If any exception is thrown, response stays "", which onPostExecute cannot parse
                // as a JSON array, and that failure is handled in its catch.
                response = CustomHttpClient.executeHttpGet(editedUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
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
                // The dialog cannot be dismissed by the user while loading; a failure while
                // showing it is caught so the task still runs.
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
            // Cleared first so that a reload replaces rows rather than appending; if parsing fails
            // partway, rows added before the failure remain and are shown.
            deviceList.clear();
            try {
                // Expects an array of objects; getString and getBoolean throw JSONException on a
                // missing key, which ends the loop. For example, an empty response "" throws here,
                // and the catch binds an empty list.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);

                    ModelClassDeviceList model = new ModelClassDeviceList();
                    model.setLocation(obj.getString("location"));
                    model.setSpeed(obj.getString("speed"));
                    model.setDdate(obj.getString("ddate"));
                    model.setDname(obj.getString("dname"));
                    model.setAc(obj.getString("ac"));
                    model.setIgnition(obj.getString("ignition"));
                    model.setPower(obj.getString("power"));
                    model.setDid(obj.getString("did"));
                    model.setLatlang(obj.getString("latlang"));
                    model.setType(obj.getString("type"));
                    model.setLastmove(obj.getString("lastmove"));
                    // This key is capitalised unlike the others, and org.json lookups are case
                    // sensitive.
                    model.setBattery(obj.getString("Battery"));
                    model.setHoldtime(obj.getString("holdtime"));
                    // org.json getBoolean accepts a JSON boolean or the strings "true" and
                    // "false", and throws for anything else.
                    model.setGps(obj.getBoolean("gps"));
                    deviceList.add(model);
                }
                // The same list is passed as the shown list and the full list; a new adapter on
                // each load also gives a new, lazily created filter.
                adapter = new DashboardDetaiAdapter(context,
                        deviceList, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                // Binding even on failure means the search box, now visible, never calls a null
                // adapter.
                adapter = new DashboardDetaiAdapter(context,
                        deviceList, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Holds two lists: dashboardDetailItems is what the rows display and is replaced by filter
     * results, while allDashboardDetailItems is the source the filter always searches.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {
        List<ModelClassDeviceList> dashboardDetailItems;
        List<ModelClassDeviceList> allDashboardDetailItems;
        Context context;
        LayoutInflater inflater;
        private Filter fRecords;

        public DashboardDetaiAdapter(Context context, List<ModelClassDeviceList> dashboardDetailItems,
                                     List<ModelClassDeviceList> allDashboardDetailItems) {
            super();
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.allDashboardDetailItems = allDashboardDetailItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Position refers to the shown list, so after filtering, position 0 is the first match
            // rather than the first device.
            return dashboardDetailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Creates one filter on first use and returns that same instance on later calls.
         */
        public Filter getFilter() {

            if (fRecords == null) {
                fRecords = new RecordFilter();
            }

            return fRecords;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not used, so nothing
            // carries over from a previously shown row.
            View vi = inflater.inflate(R.layout.lay_vehicle_detail, null);
            ImageView imgVehicle = vi.findViewById(R.id.imgVehicle);
            TextView txtVNo = vi.findViewById(R.id.txtV_No);
            final TextView txtLocation =
                    vi.findViewById(R.id.txtLocation);
            ImageView imgGPS = vi.findViewById(R.id.imgGPS);
            ImageView imgPWR = vi.findViewById(R.id.imgPWR);
            ImageView imgAC = vi.findViewById(R.id.imgAC);
            ImageView imgIGN = vi.findViewById(R.id.imgIGN);
            final ImageView iv_address = vi.findViewById(R.id.iv_address);
            final ProgressBar progressBar = vi.findViewById(R.id.progressBar);
            final ModelClassDeviceList dashboardBeans = dashboardDetailItems.get(position);
            // Lowercased so the contains checks below match regardless of case; for example,
            // "TRUE" becomes "true" and picks the green icon.
            String type = dashboardBeans.getType().toLowerCase();
            String power = dashboardBeans.getPower().toLowerCase();
            String ignition = dashboardBeans.getIgnition().toLowerCase();
            String ac = dashboardBeans.getAc().toLowerCase();
            boolean gps = dashboardBeans.isGps();

            txtVNo.setText("" + dashboardBeans.getDname());
            txtLocation.setText("" + dashboardBeans.getLocation());

            // The listener captures this row's text view, progress bar and button, so the fetched
            // address lands in the row that was tapped.
            iv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // replace substitutes every literal "<did>" with the raw device id, without
                    // URL encoding.
                    String editedUrl = Apputils.getAddressUrl
                            .replace("<did>", dashboardBeans.getDid());
                    try {
                        new getDashboardAddress(txtLocation, progressBar,
                                iv_address).execute(editedUrl);
                    } catch (Exception e) {

                    }

                }
            });

            if (gps) {
                imgGPS.setImageResource(R.mipmap.gps_green);
            } else if (!gps) {
                imgGPS.setImageResource(R.mipmap.gps_red);
            } else {
                imgGPS.setImageResource(R.mipmap.gps_gray);
            }

            // Substring checks: a value containing "true" gives green, then one containing "false"
            // gives red, and anything else, such as "", gives gray. The power and ignition icons
            // below follow the same rule.
            if (ac.contains("true")) {
                imgAC.setImageResource(R.mipmap.ac_green);
            } else if (ac.contains("false")) {
                imgAC.setImageResource(R.mipmap.ac_red);
            } else {
                imgAC.setImageResource(R.mipmap.ac_gray);
            }

            if (power.contains("true")) {
                imgPWR.setImageResource(R.mipmap.pwr_green);
            } else if (power.contains("false")) {
                imgPWR.setImageResource(R.mipmap.pwr_red);
            } else {
                imgPWR.setImageResource(R.mipmap.pwr_gray);
            }

            if (ignition.contains("true")) {
                imgIGN.setImageResource(R.mipmap.ing_green);
            } else if (ignition.contains("false")) {
                imgIGN.setImageResource(R.mipmap.ing_red);
            } else {
                imgIGN.setImageResource(R.mipmap.ing_gray);
            }
            // The first match wins, so the order matters. For example, "minibus" contains "bus"
            // and gets the bus image, while "car truck" gets the car image because car is tested
            // first; unmatched types also fall back to the car image.
            if (type.contains("car")) {
                imgVehicle.setImageResource(R.drawable.car_stop);
            } else if (type.contains("truck")) {
                imgVehicle.setImageResource(R.drawable.truck_stop);
            } else if (type.contains("bike")) {
                imgVehicle.setImageResource(R.drawable.bike_stop);
            } else if (type.contains("tripper")) {
                imgVehicle.setImageResource(R.drawable.trailor_stop);
            } else if (type.contains("tempo")) {
                imgVehicle.setImageResource(R.drawable.tempo_stop);
            } else if (type.contains("personal")) {
                imgVehicle.setImageResource(R.drawable.personal_tracker_stop);
            } else if (type.contains("van")) {
                imgVehicle.setImageResource(R.drawable.car_stop);
            } else if (type.contains("tractor")) {
                imgVehicle.setImageResource(R.drawable.car_stop);
            } else if (type.contains("bus")) {
                imgVehicle.setImageResource(R.drawable.bus_stop);
            } else if (type.contains("android")) {
                imgVehicle.setImageResource(R.drawable.car_stop);
            } else if (type.contains("jcb")) {
                imgVehicle.setImageResource(R.drawable.construction_vehicle_stop);
            } else if (type.contains("jeep")) {
                imgVehicle.setImageResource(R.drawable.car_stop);
            } else {
                imgVehicle.setImageResource(R.drawable.car_stop);
            }
            return vi;
        }

        /**
         * performFiltering runs on a worker thread and only builds a result; publishResults
         * applies it on the main thread.
         */
        private class RecordFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                System.out.println("filter text====" + constraint);
                // Matching is a case-insensitive substring test on the name against the full list;
                // for example, "ab" matches "Cab 12" because both are uppercased to "AB" and "CAB
                // 12".
                if (constraint != null && constraint.length() != 0) {
                    List<ModelClassDeviceList> records = new ArrayList<ModelClassDeviceList>();

                    for (ModelClassDeviceList r : allDashboardDetailItems) {

                        if (r.getDname().toUpperCase()
                                .contains(constraint.toString().toUpperCase())) {
                            records.add(r);
                        }
                    }
                    results.values = records;
                    results.count = records.size();
                } else {
                    System.out.println("---------No need for filter--------");
                    // With null or empty text the full list itself is returned, so the adapter
                    // again shows the same instance as deviceList.
                    List<ModelClassDeviceList> records = allDashboardDetailItems;
                    results.values = records;
                    results.count = records.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Both branches install the result list, so no matches shows an empty list rather
                // than keeping the previous rows.
                if (results.count == 0) {
                    System.out.println("if results.count == 0");
                    dashboardDetailItems = (List<ModelClassDeviceList>) results.values;
                    notifyDataSetChanged();
                } else {
                    System.out.println("else results.count == 0");
                    dashboardDetailItems = (List<ModelClassDeviceList>) results.values;
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Fetches one device's address from the URL given as the first execute argument and writes it
     * into the row views passed to the constructor.
     */
    public class getDashboardAddress extends AsyncTask<String, Integer, String> {
        private TextView tvaddrs;
        ProgressBar progressBar;
        ImageView iv_address;

        public getDashboardAddress(TextView tvaddrs, ProgressBar progressBar,
                                   ImageView iv_address) {
            this.tvaddrs = tvaddrs;
            this.progressBar = progressBar;
            this.iv_address = iv_address;

        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            try {
                response = CustomHttpClient.executeHttpGet(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
                // An empty result makes the JSON parse in onPostExecute fail, so the row keeps its
                // current text.
                response = "";
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hiding the row's button means it cannot be tapped again until this request returns
            // and onPostExecute shows it.
            iv_address.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Also shows the fragment-wide animation, progress bar and dialog that the list task
            // uses, so only one of these indicators is on screen at a time.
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
            iv_address.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                // Re-shows the search box even though it is already visible after the list loaded.
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String add = "";

            try {
                JSONArray jsonArray = new JSONArray(result);
                // Each element's "location" overwrites the text, so the last element wins; an
                // empty array leaves the row's previous location unchanged.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    add = jsonObject1.getString("location");

                    tvaddrs.setText(add);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
