/*
 * Loads a manager's device list from the server, shows it as a searchable list, and opens
 * single-device tracking for a tapped row. onCreateView builds the views, warns when no network is
 * active, and starts getDashboardDetailTask. That task reads the stored manager id, fetches a JSON
 * array off the UI thread, turns each element into a ModelClassDeviceList and installs a fresh
 * DashboardDetaiAdapter. Text typed in the search box drives the adapter's name filter, and each
 * row's address icon starts a getDashboardAddress task that writes one device's location into that
 * row. Both tasks share the fragment's loading animation, progress dialog and status bar.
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

public class FragmentRunning extends BaseFragment {

    /**
     * Cleared and refilled on each list load; the adapter is given this same object as both its
     * shown and its full list, so filtering only swaps the adapter's reference and never changes
     * this list.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
    private ListView lvDD;
    private EditText edDD;
    private CustomProgressDialog pdDetail;
    private Context context;
    private ProgressBar pb_status;
    private Animation anim;
    /**
     * Assigned only in the list task's onPostExecute; the search box stays GONE until that same
     * method runs, so the text watcher has an adapter once the user can type.
     */
    private DashboardDetaiAdapter adapter;
    private View rootView;
    private ImageView imgAnimation;

    public FragmentRunning() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_detail, container, false);
        context = getActivity();

        // Static page marker in Apputils; the settings screen sets the same value.
        Apputils.pagepos = 2;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");
        pdDetail = new CustomProgressDialog(context);
        imgAnimation = rootView.findViewById(R.id.imgAnimation);
        edDD = rootView.findViewById(R.id.edDD);
        lvDD = rootView.findViewById(R.id.lvDashboardDetail);
        lvDD.setTextFilterEnabled(true);
        // Hidden until the first list load finishes, when onPostExecute makes it visible again.
        edDD.setVisibility(View.GONE);
        pb_status = rootView.findViewById(R.id.pb_status);

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only shows a dialog; the list request below is still started when offline and then ends
        // with an empty result.
        if (activeNetwork == null
                || !activeNetwork.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }
        // Loaded before the task starts because execute runs onPreExecute at once on this thread,
        // and onPreExecute uses anim, pb_status and pdDetail.
        anim = AnimationUtils.loadAnimation(context,
                R.anim.dashboard_loading);
        new getDashboardDetailTask().execute();

        edDD.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filter.filter runs performFiltering on a worker thread and then publishResults
                // on the UI thread, so the list updates shortly after each keystroke.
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
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Static marker in Apputils, set before leaving this screen.
                Apputils.pageposfromback = 10;
                // The item is read from the list's current adapter, so the position indexes the
                // filtered rows: with five devices and two matching the search, position 1 is the
                // second match, not deviceList.get(1).
                ListAdapter adapter2 = lvDD.getAdapter();
                final ModelClassDeviceList object = (ModelClassDeviceList) adapter2.getItem(position);
                System.out.println(object.getDname().trim());
                String did = object.getDid().trim();

                // The tapped device id and the "run" status are stored under didpref and
                // statuspref; commit returns after the values are in the preferences, so the
                // tracking fragment shown next can read them.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("didpref", did);
                editor.putString("statuspref", "run");
                editor.commit();

                // Clearing the text fires the watcher with an empty string, which gives the
                // adapter its full list again for when this screen returns.
                edDD.setText("");
                FragmentManager fragmentManager = ((FragmentActivity) context)
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Swaps in the single shared instance held in HomeActivity.fragmenttrackingsingle
                // instead of creating a new fragment.
                fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
                fragmentTransaction.commit();
            }
        });

        return rootView;
    }

    /**
     * Fetches and parses the device list; execute is called with no parameters, and every step
     * that can fail is caught so the screen still ends with an adapter, empty if nothing parsed.
     */
    public class getDashboardDetailTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.setFillAfter(true); // Needed to keep the result of the
            // animation
            anim.startNow();
            anim.start();
            // A failure to show the dialog or status bar is printed and does not stop the load.
            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" when the request throws, which later makes the JSONArray parse fail and
            // leaves the list empty.
            String result = "";
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // "" when no manager id was stored, which is still put into the URL.
                String mid = prefs.getString("managerid", "");

                // The literal "<mid>" has no regex metacharacters, and URLEncoder output contains
                // no '$' or '\', so replaceAll inserts it unchanged; for example a mid of "12 34"
                // becomes "12+34".
                String url = Apputils.moving_car_list
                        .replaceAll(
                                "<mid>",
                                "" + URLEncoder.encode(mid));
                System.out.println(url);
                result = CustomHttpClient.executeHttpGet(url);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Overlay and dialog are cleared before parsing, so they go away even when the result
            // cannot be parsed.
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared first so a reload does not append duplicates to the previous rows.
            deviceList.clear();
            try {
                // A missing key makes getString or getBoolean throw JSONException, which stops at
                // that element; the elements already added stay in deviceList and are still shown
                // by the catch branch below.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ModelClassDeviceList objItem = new ModelClassDeviceList();
                    objItem.setLocation(jsonObject.getString("location"));
                    objItem.setSpeed(jsonObject.getString("speed"));
                    objItem.setDdate(jsonObject.getString("ddate"));
                    objItem.setDname(jsonObject.getString("dname"));
                    objItem.setAc(jsonObject.getString("ac"));
                    objItem.setIgnition(jsonObject.getString("ignition"));
                    objItem.setPower(jsonObject.getString("power"));
                    objItem.setDid(jsonObject.getString("did"));
                    objItem.setLatlang(jsonObject.getString("latlang"));
                    objItem.setType(jsonObject.getString("type"));
                    objItem.setLastmove(jsonObject.getString("lastmove"));
                    // This key is read with a capital B, unlike the other keys.
                    objItem.setBattery(jsonObject.getString("Battery"));
                    objItem.setHoldtime(jsonObject.getString("holdtime"));
                    // getBoolean accepts a JSON boolean or the strings "true" and "false" in any
                    // case; anything else throws JSONException.
                    objItem.setGps(jsonObject.getBoolean("gps"));

                    deviceList.add(objItem);
                }

                // The same list is passed twice, so the shown list and the full list start as one
                // object.
                adapter = new DashboardDetaiAdapter(context, deviceList,
                        deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // An adapter is installed even after a parse error, so the list shows what was
                // parsed and the search box, now visible, has a non-null adapter to filter.
                adapter = new DashboardDetaiAdapter(context, deviceList,
                        deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Keeps two lists: dashboardDetailItems is what is shown, and allDashboardDetailItems is the
     * full set the filter searches. Both start as the same list object.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater;
        List<ModelClassDeviceList> dashboardDetailItems;
        List<ModelClassDeviceList> allDashboardDetailItems;
        /**
         * Created lazily on the first getFilter call and reused after that.
         */
        private Filter fRecords;

        public DashboardDetaiAdapter(
                Context context,
                List<ModelClassDeviceList> dashboardDetailItems,
                List<ModelClassDeviceList> allDashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.allDashboardDetailItems = allDashboardDetailItems;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts the shown list, which publishResults replaces after each filter.
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int location) {
            // Returns from the shown (possibly filtered) list, which is what the item click relies
            // on.
            return dashboardDetailItems.get(location);
        }

        public Filter getFilter() {
            if (fRecords == null) {
                fRecords = new RecordFilter();
            }
            return fRecords;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so the same device gets a different id when filtering
            // moves it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so no icon, text
            // or listener from another device's row carries over.
            convertView = inflater.inflate(R.layout.lay_vehicle_detail, null);
            final ImageView imgVehicle = convertView
                    .findViewById(R.id.imgVehicle);
            final TextView txtVehicleNo = convertView
                    .findViewById(R.id.txtV_No);
            final TextView txtLocation = convertView
                    .findViewById(R.id.txtLocation);
            ImageView imgGPS = convertView
                    .findViewById(R.id.imgGPS);
            ImageView imgPWR = convertView
                    .findViewById(R.id.imgPWR);
            ImageView imgAC = convertView
                    .findViewById(R.id.imgAC);
            ImageView imgIGN = convertView
                    .findViewById(R.id.imgIGN);
            ImageView iv_address = convertView
                    .findViewById(R.id.iv_address);
            ProgressBar progressBar = convertView
                    .findViewById(R.id.progressBar);

            final ModelClassDeviceList device = dashboardDetailItems.get(position);
            // Values are lower-cased so the contains checks below ignore case, for example "TRUE"
            // and "Mini Truck" match "true" and "truck".
            String type = device.getType().toLowerCase();
            String power = device.getPower().toLowerCase();
            String ignition = device.getIgnition().toLowerCase();
            String ac = device.getAc().toLowerCase();
            boolean gps = device.isGps();

            txtVehicleNo.setText("" + device.getDname());
            txtLocation.setText("" + device.getLocation());
            // The listener captures this row's views and device, so the fetched address lands in
            // this row's location text.
            iv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the literal "<did>" is replaced; replace does not treat it as a regex.
                    String addressUrl = Apputils.getAddressUrl.replace("<did>", device.getDid());
                    try {
                        new getDashboardAddress(txtLocation, progressBar, iv_address).execute(addressUrl);
                    } catch (Exception e) {

                    }
                }
            });

            // Green when the gps flag is true, red when it is false.
            if (gps == true) {
                imgGPS.setImageResource(R.mipmap.gps_green);
            } else {
                if (gps == false) {
                    imgGPS.setImageResource(R.mipmap.gps_red);
                } else {
                    imgGPS.setImageResource(R.mipmap.gps_gray);
                }
            }

            // Substring tests are checked in order: a value containing "true" gives green, else
            // one containing "false" gives red, and anything else, such as "", gives gray. The
            // same pattern is used for power and ignition below.
            if (ac.contains("true")) {
                imgAC.setImageResource(R.mipmap.ac_green);
            } else {
                if (ac.contains("false")) {
                    imgAC.setImageResource(R.mipmap.ac_red);
                } else {
                    imgAC.setImageResource(R.mipmap.ac_gray);
                }
            }

            if (power.contains("true")) {
                imgPWR.setImageResource(R.mipmap.pwr_green);
            } else {
                if (power.contains("false")) {
                    imgPWR.setImageResource(R.mipmap.pwr_red);
                } else {
                    imgPWR.setImageResource(R.mipmap.pwr_gray);
                }
            }

            if (ignition.contains("true")) {
                imgIGN.setImageResource(R.mipmap.ing_green);
            } else {
                if (ignition.contains("false")) {
                    imgIGN.setImageResource(R.mipmap.ing_red);
                } else {
                    imgIGN.setImageResource(R.mipmap.ing_gray);
                }
            }

            // The first match wins, so order matters: "tempo truck" shows the truck icon because
            // "truck" is tested before "tempo", and "minibus" shows the bus icon. Van, tractor,
            // android, jeep and any unmatched type all use the car icon.
            if (type.contains("car")) {
                imgVehicle.setImageResource(R.drawable.car_running);
            } else {
                if (type.contains("truck")) {
                    imgVehicle.setImageResource(R.drawable.truck_running);
                } else {
                    if (type.contains("bike")) {
                        imgVehicle.setImageResource(R.drawable.bike_running);
                    } else {
                        if (type.contains("tripper")) {
                            imgVehicle.setImageResource(R.drawable.trailor_running);
                        } else {
                            if (type.contains("tempo")) {
                                imgVehicle.setImageResource(R.drawable.tempo_running);
                            } else {
                                if (type.contains("personal")) {
                                    imgVehicle.setImageResource(R.drawable.personal_tracker_running);
                                } else {
                                    if (type.contains("van")) {
                                        imgVehicle.setImageResource(R.drawable.car_running);
                                    } else {
                                        if (type.contains("tractor")) {
                                            imgVehicle.setImageResource(R.drawable.car_running);
                                        } else {
                                            if (type.contains("bus")) {
                                                imgVehicle.setImageResource(R.drawable.bus_running);
                                            } else {
                                                if (type.contains("android")) {
                                                    imgVehicle.setImageResource(R.drawable.car_running);
                                                } else {
                                                    if (type.contains("jcb")) {
                                                        imgVehicle.setImageResource(R.drawable.construction_vehicle_running);
                                                    } else {
                                                        if (type.contains("jeep")) {
                                                            imgVehicle.setImageResource(R.drawable.car_running);
                                                        } else {
                                                            imgVehicle.setImageResource(R.drawable.car_running);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return convertView;
        }

        /**
         * Matches device names against the typed text and hands the matching subset to the
         * adapter.
         */
        private class RecordFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                System.out.println("filter text====" + constraint);
                // A null or empty constraint restores the full list object itself rather than a
                // copy.
                if (constraint != null && constraint.length() != 0) {
                    List<ModelClassDeviceList> results = new ArrayList<>();

                    // Case-insensitive substring match on the device name: "ab" matches "Truck-AB"
                    // and "abc", but not "a-b".
                    for (ModelClassDeviceList g : allDashboardDetailItems) {
                        if (g.getDname().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            results.add(g);
                        }
                    }
                    // A new list, so after any non-empty search the shown list is a separate
                    // object from deviceList.
                    oReturn.values = results;
                    oReturn.count = results.size();
                } else {
                    System.out.println("---------No need for filter--------");
                    oReturn.values = allDashboardDetailItems;
                    oReturn.count = allDashboardDetailItems.size();
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread; a count of zero still replaces the shown list, with an
                // empty one, so the list shows no rows.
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
     * Fetches the address for one device; params[0] must be the address URL, and the result is
     * written into the row views passed to the constructor.
     */
    public class getDashboardAddress extends AsyncTask<String, Integer, String> {
        private TextView tvaddrs;
        ProgressBar progressBar;
        ImageView iv_address;

        public getDashboardAddress(TextView txtLocation, ProgressBar progressBar, ImageView iv_address) {
            tvaddrs = txtLocation;
            this.progressBar = progressBar;
            this.iv_address = iv_address;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Stays "" on failure, which makes the parse in onPostExecute fail and leaves the
                // location text unchanged.
                result = CustomHttpClient.executeHttpGet(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The row's icon is hidden while its request runs and shown again in onPostExecute, so
            // that row cannot start a second lookup meanwhile.
            iv_address.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Uses the same fragment-wide animation, dialog and status bar as the list load.
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.setFillAfter(true); // Needed to keep the result of the
            // animation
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
                // The search box is made visible here as well; by now the list load has already
                // made it visible.
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Each element overwrites the text, so the last element's location is what stays;
                // an empty array leaves the old text.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String loaction = jsonObject.getString("location");
                    tvaddrs.setText(loaction);
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }

    }

}
