/*
 * Loads a manager's tracked devices from a server, shows each one as a row with status icons,
 * filters rows by name as the user types, and opens a single-device tracking screen when a row is
 * tapped. onCreateView builds the views and starts getDashboardDetailTask. That task's
 * onPostExecute parses the JSON reply into deviceList and attaches a new DashboardDetaiAdapter,
 * whose RecordFilter is driven by the search box. Each row's address icon starts a
 * getDashboardAddress task that writes a location into that row's text. Both tasks share the
 * fragment's loading animation, progress dialog, status bar and search box, and both reveal the
 * search box when they finish.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceList;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view references held here are set in onCreateView and are used later by the tasks and the
 * adapter, so they must be assigned before any task starts.
 */
public class FragmentTotal extends BaseFragment {
    private View rootView;
    private Animation anim;
    private ImageView imgAnimation;
    private ListView lvDD;
    private EditText edDD;
    private com.milefen.krishtrackgps.util.CustomProgressDialog pdDetail;
    /**
     * This list is handed to the adapter as both its displayed list and its filter source. It is
     * cleared and refilled on every load.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
    /**
     * Stays null until the first device load finishes. The search box stays hidden until then, so
     * no text change can reach it early.
     */
    private DashboardDetaiAdapter adapter;
    private Context context;
    private ProgressBar pb_status;
    /**
     * Holds the address URL last built by a row's address icon. It is overwritten on each tap.
     */
    private String getAddressUrl, location;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.dashboard_detail, container, false);
        context = getActivity();
        Apputils.pagepos = 2;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");
        pdDetail = new com.milefen.krishtrackgps.util.CustomProgressDialog(context);
        imgAnimation = rootView.findViewById(R.id.imgAnimation);
        edDD = rootView.findViewById(R.id.edDD);
        lvDD = rootView.findViewById(R.id.lvDashboardDetail);
        lvDD.setTextFilterEnabled(true);
        // Hidden until getDashboardDetailTask.onPostExecute shows it, which keeps keystrokes from
        // calling getFilter on a null adapter.
        edDD.setVisibility(View.GONE);
        pb_status = rootView.findViewById(R.id.pb_status);
        /// ----------------------------network check--------------------------------
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // The connectivity check only shows a dialog when offline. The device load below still
        // starts either way, and with no network it ends with an empty list.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
        } else {
            NetworkCheck.onCreateDialog(context);
        }
        // Must be loaded before execute(), because onPreExecute runs synchronously on this thread
        // and attaches anim to imgAnimation.
        anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
        new getDashboardDetailTask().execute();
        edDD.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters again from the full source list, not from the previous
                // result. Filter runs performFiltering off the main thread and publishResults back
                // on it.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apputils.pageposfromback = 14;
                // Reads the item through the adapter, so the position maps into the currently
                // filtered list rather than into deviceList.
                ModelClassDeviceList p = (ModelClassDeviceList) lvDD.getAdapter().getItem(position);
                System.out.println(p.getDname().trim());
                String did = p.getDid().trim();
                // The status defaults to nodata. It is set only when power is true: speed above 0
                // gives run, otherwise ignition containing true gives idle, else stop. Example:
                // power "TRUE", speed "0", ignition "true" gives idle. An exception anywhere in
                // the block is swallowed and keeps whatever status was set before it.
                String status="nodata";
                try {
                    String speed1 = p.getSpeed();
                    String ignition1 = p.getIgnition().toLowerCase();
                    String power = p.getPower().toLowerCase();
                    double speed = 0;
                    try {
                        // An unparsable speed leaves speed at 0, so the device counts as not
                        // moving.
                        speed = Double.parseDouble(speed1);
                    } catch (Exception e) {
                    }
                    if (power.equalsIgnoreCase("true")) {
                        if (speed > 0) {status="run";} else {
                            if (ignition1.contains("true")) {status="idle";} else {status = "stop";}
                        }
                    }
                } catch (Exception e) {
                }
                // The device id and derived status go to the next screen through default shared
                // preferences under the keys didpref and statuspref. commit() writes them
                // synchronously before the fragment is replaced.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("didpref", did);
                editor.putString("statuspref", status);
                editor.commit();
                // Clearing the search fires onTextChanged with empty text, which resets the
                // adapter to the full list.
                edDD.setText("");
                FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                // Swaps in the tracking fragment instance held statically by HomeActivity, not a
                // newly created one.
                fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
                fragmentTransaction.commit();
            }
        });
        return rootView;
    }

    /**
     * Fetches the device list on a worker thread. It shows the loading UI before the request and
     * builds the list and adapter after it.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Falls back to an empty id when none is stored, and the URL is still built and
                // requested.
                String manager_id = prefs.getString("managerid", "");
                // replaceAll treats its pattern as a regex, but "<mid>" has no special characters.
                // URL-encoding the id also escapes the $ and \ characters that would otherwise
                // change the meaning of the replacement string.
                String getdetailurl = Apputils.device_list.
                        replaceAll("<mid>", URLEncoder.encode(manager_id));
                System.out.println(getdetailurl);
                // Any failure leaves response as "". onPostExecute then fails to parse it and
                // shows an empty list.
                response = CustomHttpClient.executeHttpGet(getdetailurl);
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
            // fillAfter keeps the animation's last frame applied until clearAnimation runs in
            // onPostExecute.
            anim.setFillAfter(true);
            anim.startNow();
            anim.start();
            // The dialog and status bar are wrapped so that a failure to show them does not stop
            // the request.
            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The loading UI is torn down before parsing, so it goes away even when parsing fails.
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing first prevents duplicate rows when this task runs again.
            deviceList.clear();
            try {
                // Rows are added one at a time, so a JSONException partway through keeps the rows
                // parsed before it. Example: with three objects where the second lacks "gps", only
                // the first row is kept. A "" response throws at once and leaves the list empty.
                JSONArray jarr = new JSONArray(res);
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    ModelClassDeviceList mClassDeviceList = new ModelClassDeviceList();
                    mClassDeviceList.setLocation(jobj.getString("location"));
                    mClassDeviceList.setSpeed(jobj.getString("speed"));
                    mClassDeviceList.setDdate(jobj.getString("ddate"));
                    mClassDeviceList.setDname(jobj.getString("dname"));
                    mClassDeviceList.setAc(jobj.getString("ac"));
                    mClassDeviceList.setIgnition(jobj.getString("ignition"));
                    mClassDeviceList.setPower(jobj.getString("power"));
                    mClassDeviceList.setDid(jobj.getString("did"));
                    mClassDeviceList.setLatlang(jobj.getString("latlang"));
                    mClassDeviceList.setType(jobj.getString("type"));
                    mClassDeviceList.setLastmove(jobj.getString("lastmove"));
                    // JSON keys are case-sensitive, so this key must arrive capitalised as
                    // Battery.
                    mClassDeviceList.setBattery(jobj.getString("Battery"));
                    mClassDeviceList.setHoldtime(jobj.getString("holdtime"));
                    // org.json getBoolean accepts a JSON boolean or the strings "true" and
                    // "false", and throws for anything else.
                    mClassDeviceList.setGps(jobj.getBoolean("gps"));
                    deviceList.add(mClassDeviceList);
                }
                // A new adapter is built per load, so its filter instance is also new, and its
                // filter source is deviceList itself.
                adapter = new DashboardDetaiAdapter(context, deviceList, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException je) {
                je.printStackTrace();
                // The adapter is attached even after a parse error, so the list shows whatever
                // rows were parsed, possibly none, instead of older data.
                adapter = new DashboardDetaiAdapter(context, deviceList, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows device rows; dashboardDetailItems holds what is displayed and allDashboardDetailItems
     * the unfiltered source for the filter.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<ModelClassDeviceList> dashboardDetailItems, allDashboardDetailItems;
        /**
         * Created on first use by getFilter and then reused for the adapter's lifetime.
         */
        private Filter fRecords;

        public DashboardDetaiAdapter(Context context, List<ModelClassDeviceList> dashboardDetailItems, List<ModelClassDeviceList> allDashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.allDashboardDetailItems = allDashboardDetailItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Follows the current filtered list, so the ListView shrinks and grows as the filter
            // results change.
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dashboardDetailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across filtering.
            return position;
        }

        public Filter getFilter() {
            if (fRecords == null) {
                fRecords = new RecordFilter();
            }
            return fRecords;
        }

        private class RecordFilter extends Filter {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                System.out.println("filter text====" + constraint);
                // A null or empty constraint returns the source list object itself, not a copy.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<ModelClassDeviceList> filtered = new ArrayList<ModelClassDeviceList>();
                    for (ModelClassDeviceList c : allDashboardDetailItems) {
                        // Case-insensitive substring match on the device name. Example: constraint
                        // "ab" matches the name "Cab 3", because "CAB 3" contains "AB".
                        if (c.getDname().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filtered.add(c);
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                } else {
                    System.out.println("---------No need for filter--------");
                    results.values = allDashboardDetailItems;
                    results.count = allDashboardDetailItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Both branches swap in the result list and redraw. A count of zero leaves an
                // empty list on screen.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, so no icon or text from another position can
            // carry over into this row.
            View view = inflater.inflate(R.layout.lay_vehicle_detail, null);
            final ImageView imgVehicle = view.findViewById(R.id.imgVehicle);
            final TextView txtVehicleNo = view.findViewById(R.id.txtV_No);
            final TextView txtLocation = view.findViewById(R.id.txtLocation);
            final ImageView imgGPS = view.findViewById(R.id.imgGPS);
            final ImageView imgPWR = view.findViewById(R.id.imgPWR);
            final ImageView imgAC = view.findViewById(R.id.imgAC);
            final ImageView imgIGN = view.findViewById(R.id.imgIGN);
            final ImageView iv_address = view.findViewById(R.id.iv_address);
            final ProgressBar progressBar = view.findViewById(R.id.progressBar);
            // Indexed into the filtered list, matching getCount and getItem.
            final ModelClassDeviceList device = dashboardDetailItems.get(position);
            // Lower-casing lets the contains checks below match values such as "TRUE" or "True".
            String model = device.getType().toLowerCase();
            String power = device.getPower().toLowerCase();
            String ignition = device.getIgnition().toLowerCase();
            String ac = device.getAc().toLowerCase();
            String deviceDate = device.getDdate();
            String speedKPH = device.getSpeed();
            boolean satellites = device.isGps();
            double speed = 0;
            txtVehicleNo.setText("" + device.getDname());
            txtLocation.setText("" + device.getLocation());
            // Each row's address icon gets its own task bound to that row's text, spinner and
            // icon, so the result lands in the row that was tapped.
            iv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // String.replace substitutes the literal "<did>" with no regex handling.
                    getAddressUrl = Apputils.getAddressUrl.replace("<did>", device.getDid());
                    try {
                        new getDashboardAddress(txtLocation, progressBar, iv_address).execute(new String[]{getAddressUrl});
                    } catch (Exception e) {
                    }
                }
            });
            // The GPS icon is green when the gps flag is true and red otherwise.
            if (satellites) {
                imgGPS.setImageResource(R.mipmap.gps_green);
            } else if (!satellites) {
                imgGPS.setImageResource(R.mipmap.gps_red);
            } else {
                imgGPS.setImageResource(R.mipmap.gps_gray);
            }
            // For the AC, power and ignition icons, a value containing true shows green, one
            // containing false shows red, and anything else, such as an empty string, shows gray.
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
            // A date shorter than 10 characters cannot hold a yyyy-MM-dd prefix, so the row gets a
            // no-data icon.
            if (deviceDate.length() >= 10) {
                // The first 10 characters are compared as text with today's date. Today's date is
                // formatted in the device's default time zone, so the reported date must use the
                // same yyyy-MM-dd layout to match.
                String sd = deviceDate.substring(0, 10).trim();
                Calendar calC = Calendar.getInstance();
                String displayDate = new SimpleDateFormat("yyyy-MM-dd").format(calC.getTime());
                // Only data reported today shows a running/idle/stop icon
                if (displayDate.equalsIgnoreCase(sd)) {
                    try {
                        // An unparsable speed leaves 0, so the row falls through to the idle or
                        // stop icons.
                        speed = Double.parseDouble(speedKPH);
                    } catch (Exception e) {
                    }
                    // In each vehicle-type chain the first matching substring wins, so order
                    // matters. Example: type "caravan" contains "car" and gets the car icon before
                    // "van" is tested, while "minibus" passes every earlier test and reaches bus.
                    if (speed > 0) {
                        if (model.contains("car")) {
                            imgVehicle.setImageResource(R.drawable.car_running);
                        } else if (model.contains("truck")) {
                            imgVehicle.setImageResource(R.drawable.truck_running);
                        } else if (model.contains("bike")) {
                            imgVehicle.setImageResource(R.drawable.bike_running);
                        } else if (model.contains("tripper")) {
                            imgVehicle.setImageResource(R.drawable.trailor_running);
                        } else if (model.contains("tempo")) {
                            imgVehicle.setImageResource(R.drawable.tempo_running);
                        } else if (model.contains("personal")) {
                            imgVehicle.setImageResource(R.drawable.personal_tracker_running);
                        } else if (model.contains("van")) {
                            imgVehicle.setImageResource(R.drawable.car_running);
                        } else if (model.contains("tractor")) {
                            imgVehicle.setImageResource(R.drawable.car_running);
                        } else if (model.contains("bus")) {
                            imgVehicle.setImageResource(R.drawable.bus_running);
                        } else if (model.contains("android")) {
                            imgVehicle.setImageResource(R.drawable.car_running);
                        } else if (model.contains("jcb")) {
                            imgVehicle.setImageResource(R.drawable.construction_vehicle_running);
                        } else if (model.contains("jeep")) {
                            imgVehicle.setImageResource(R.drawable.car_running);
                        } else {
                            imgVehicle.setImageResource(R.drawable.car_running);
                        }
                    } else {
                        // Not moving with ignition on is drawn as idle, which is the same rule the
                        // tap handler uses for its idle status.
                        if (ignition.contains("true")) {
                            if (model.contains("car")) {
                                imgVehicle.setImageResource(R.drawable.car_idle);
                            } else if (model.contains("truck")) {
                                imgVehicle.setImageResource(R.drawable.truck_idle);
                            } else if (model.contains("bike")) {
                                imgVehicle.setImageResource(R.drawable.bike_idle);
                            } else if (model.contains("tripper")) {
                                imgVehicle.setImageResource(R.drawable.trailor_idle);
                            } else if (model.contains("tempo")) {
                                imgVehicle.setImageResource(R.drawable.tempo_idle);
                            } else if (model.contains("personal")) {
                                imgVehicle.setImageResource(R.drawable.personal_tracker_idle);
                            } else if (model.contains("van")) {
                                imgVehicle.setImageResource(R.drawable.car_idle);
                            } else if (model.contains("tractor")) {
                                imgVehicle.setImageResource(R.drawable.car_idle);
                            } else if (model.contains("bus")) {
                                imgVehicle.setImageResource(R.drawable.bus_idle);
                            } else if (model.contains("android")) {
                                imgVehicle.setImageResource(R.drawable.car_idle);
                            } else if (model.contains("jcb")) {
                                imgVehicle.setImageResource(R.drawable.construction_vehicle_idle);
                            } else if (model.contains("jeep")) {
                                imgVehicle.setImageResource(R.drawable.car_idle);
                            } else {
                                imgVehicle.setImageResource(R.drawable.car_idle);
                            }
                        } else {
                            // Not moving with ignition off or unknown is drawn as stopped.
                            if (model.contains("car")) {
                                imgVehicle.setImageResource(R.drawable.car_stop);
                            } else if (model.contains("truck")) {
                                imgVehicle.setImageResource(R.drawable.truck_stop);
                            } else if (model.contains("bike")) {
                                imgVehicle.setImageResource(R.drawable.bike_stop);
                            } else if (model.contains("tripper")) {
                                imgVehicle.setImageResource(R.drawable.trailor_stop);
                            } else if (model.contains("tempo")) {
                                imgVehicle.setImageResource(R.drawable.tempo_stop);
                            } else if (model.contains("personal")) {
                                imgVehicle.setImageResource(R.drawable.personal_tracker_stop);
                            } else if (model.contains("van")) {
                                imgVehicle.setImageResource(R.drawable.car_stop);
                            } else if (model.contains("tractor")) {
                                imgVehicle.setImageResource(R.drawable.car_stop);
                            } else if (model.contains("bus")) {
                                imgVehicle.setImageResource(R.drawable.bus_stop);
                            } else if (model.contains("android")) {
                                imgVehicle.setImageResource(R.drawable.car_stop);
                            } else if (model.contains("jcb")) {
                                imgVehicle.setImageResource(R.drawable.construction_vehicle_stop);
                            } else if (model.contains("jeep")) {
                                imgVehicle.setImageResource(R.drawable.car_stop);
                            } else {
                                imgVehicle.setImageResource(R.drawable.car_stop);
                            }
                        }
                    }
                } else {
                    // The data was reported on a different day than today, so speed and ignition
                    // are ignored and a no-data icon is drawn.
                    if (model.contains("car")) {
                        imgVehicle.setImageResource(R.drawable.car_nodata);
                    } else if (model.contains("truck")) {
                        imgVehicle.setImageResource(R.drawable.truck_nodata);
                    } else if (model.contains("bike")) {
                        imgVehicle.setImageResource(R.drawable.bike_nodata);
                    } else if (model.contains("tripper")) {
                        imgVehicle.setImageResource(R.drawable.trailor_nodata);
                    } else if (model.contains("tempo")) {
                        imgVehicle.setImageResource(R.drawable.tempo_nodata);
                    } else if (model.contains("personal")) {
                        imgVehicle.setImageResource(R.drawable.personal_tracker_nodata);
                    } else if (model.contains("van")) {
                        imgVehicle.setImageResource(R.drawable.car_nodata);
                    } else if (model.contains("tractor")) {
                        imgVehicle.setImageResource(R.drawable.car_nodata);
                    } else if (model.contains("bus")) {
                        imgVehicle.setImageResource(R.drawable.bus_nodata);
                    } else if (model.contains("android")) {
                        imgVehicle.setImageResource(R.drawable.car_nodata);
                    } else if (model.contains("jcb")) {
                        imgVehicle.setImageResource(R.drawable.construction_vehicle_nodata);
                    } else if (model.contains("jeep")) {
                        imgVehicle.setImageResource(R.drawable.car_nodata);
                    } else {
                        imgVehicle.setImageResource(R.drawable.car_nodata);
                    }
                }
            } else {
                // Same no-data mapping as above, here for dates too short to compare.
                if (model.contains("car")) {
                    imgVehicle.setImageResource(R.drawable.car_nodata);
                } else if (model.contains("truck")) {
                    imgVehicle.setImageResource(R.drawable.truck_nodata);
                } else if (model.contains("bike")) {
                    imgVehicle.setImageResource(R.drawable.bike_nodata);
                } else if (model.contains("tripper")) {
                    imgVehicle.setImageResource(R.drawable.trailor_nodata);
                } else if (model.contains("tempo")) {
                    imgVehicle.setImageResource(R.drawable.tempo_nodata);
                } else if (model.contains("personal")) {
                    imgVehicle.setImageResource(R.drawable.personal_tracker_nodata);
                } else if (model.contains("van")) {
                    imgVehicle.setImageResource(R.drawable.car_nodata);
                } else if (model.contains("tractor")) {
                    imgVehicle.setImageResource(R.drawable.car_nodata);
                } else if (model.contains("bus")) {
                    imgVehicle.setImageResource(R.drawable.bus_nodata);
                } else if (model.contains("android")) {
                    imgVehicle.setImageResource(R.drawable.car_nodata);
                } else if (model.contains("jcb")) {
                    imgVehicle.setImageResource(R.drawable.construction_vehicle_nodata);
                } else if (model.contains("jeep")) {
                    imgVehicle.setImageResource(R.drawable.car_nodata);
                } else {
                    imgVehicle.setImageResource(R.drawable.car_nodata);
                }
            }
            return view;
        }
    }

    /**
     * Fetches an address for one device and writes it into the row views captured when its icon
     * was clicked.
     */
    public class getDashboardAddress extends AsyncTask<String, Integer, String> {
        private TextView tvaddrs;
        ProgressBar progressBar;
        ImageView iv_address;

        public getDashboardAddress(TextView txtLocation, ProgressBar progressBar, ImageView iv_address) {
            this.tvaddrs = txtLocation;
            this.progressBar = progressBar;
            this.iv_address = iv_address;
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // params[0] is the URL built in the row's click handler. A failure leaves "",
                // which fails to parse, so the row text stays unchanged.
                response = CustomHttpClient.executeHttpGet(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding the icon while the row spinner shows keeps the same row from starting a
            // second request until this one finishes.
            iv_address.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // It also reuses the fragment-wide animation, dialog and status bar shared with the
            // device-list load.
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            imgAnimation.clearAnimation();
            // The icon is restored before parsing, so the row can be retried even when the
            // response is unusable.
            iv_address.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imgAnimation.setVisibility(View.GONE);
            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray jarr = new JSONArray(res);
                // Each element overwrites the text, so the last element's location is what stays.
                // An empty array leaves the text unchanged.
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    String loc = jobj.getString("location");
                    tvaddrs.setText(loc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
