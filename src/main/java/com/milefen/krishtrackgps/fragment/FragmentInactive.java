/*
 * Fetches a device list for the manager id stored in default shared preferences, using the
 * Apputils.dead_car_list URL, and shows it as a searchable list with status icons. onCreateView
 * binds the views and starts getDashboardDetailTask. That task's onPostExecute builds
 * DashboardDetaiAdapter and reveals the search box, whose text then drives RecordFilter. Each
 * row's address icon starts getDashboardAddress, which writes a location into that row. Both tasks
 * share the fragment's loading animation, progress dialog and progress bar. Tapping a row saves
 * the device id to preferences and swaps in the tracking fragment.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInactive extends BaseFragment {
    private View rootView;
    /**
     * Activity context captured in onCreateView; every task, the adapter and the item click
     * handler use it, so none of them work before the view is created.
     */
    private Context context;
    private ListView lvDD;
    private CustomProgressDialog pdDetail;
    /**
     * Backing list filled by getDashboardDetailTask. The adapter receives this same object as both
     * its shown list and its full list.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<>();
    /**
     * Stays null until getDashboardDetailTask finishes, because only onPostExecute assigns it.
     */
    private DashboardDetaiAdapter adapter;
    private EditText edDD;
    private ProgressBar pb_status;

    private ImageView imgAnimation;
    private Animation anim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_detail, container, false);
        context = getActivity();

        // Writes shared static page state in Apputils that other screens read; the value 2 is what
        // this screen registers.
        Apputils.pagepos = 2;

        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");


        pdDetail = new CustomProgressDialog(context);

        imgAnimation = rootView.findViewById(R.id.imgAnimation);
        edDD = rootView.findViewById(R.id.edDD);
        lvDD = rootView.findViewById(R.id.lvDashboardDetail);
        lvDD.setTextFilterEnabled(true);
        // The search box stays hidden until the download completes, because its text watcher calls
        // adapter.getFilter() and adapter is still null before then.
        edDD.setVisibility(View.GONE);
        pb_status = rootView.findViewById(R.id.pb_status);


        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // A missing or disconnected network only raises a dialog. The download task below is still
        // started, and a failed request ends up as an empty list.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }

        anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);

        new getDashboardDetailTask().execute();

        edDD.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Each keystroke hands the whole current text to the adapter's filter, which
                // matches it against device names on a background thread and then swaps the shown
                // rows.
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Records in shared static state where a back press from the next screen should
                // lead; the value 13 is set only on this path.
                Apputils.pageposfromback = 13;

                // Reads the row from the ListView's adapter rather than deviceList, so after
                // filtering the position points at the visible, filtered item.
                ModelClassDeviceList device = (ModelClassDeviceList) lvDD
                        .getAdapter().getItem(position);
                System.out.println(device.getDname().trim());
                String did = device.getDid().trim();

                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences

                        (context);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("didpref",
                        did);
                // Saves the device id together with the status value "nodata" for the tracking
                // fragment. commit() writes synchronously, so both values are stored before the
                // fragment is replaced below.
                editor.putString("statuspref", "nodata");
                editor.commit();

                // Clearing the search text triggers the filter with an empty constraint, so the
                // full list is restored.
                edDD.setText("");
                FragmentTransaction transaction = ((FragmentActivity) context)
                        .getSupportFragmentManager().beginTransaction();

                transaction
                        .replace(R.id.content_frame,
                                HomeActivity.fragmenttrackingsingle);
                transaction.commit();

            }
        });

        return rootView;
    }


    /**
     * Downloads the device list off the main thread and rebuilds the ListView from the JSON array
     * it gets back.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences

                        (context);
                // Falls back to an empty manager id when none is stored, so the request still goes
                // out with an empty placeholder value.
                String mid = mPrefs.getString(
                        "managerid", "");

                // The "<mid>" placeholder in the URL template is replaced by the URL-encoded
                // manager id. Any failure in building the URL or in the HTTP call leaves data as
                // "", and onPostExecute then turns that into an empty list.
                String url = Apputils.dead_car_list.replaceAll("<mid>",
                        URLEncoder.encode(mid));
                System.out.println(url);
                data = CustomHttpClient.executeHttpGet(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts the shared loading animation and shows a dialog that cannot be dismissed by
            // the user; onPostExecute hides both again.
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


            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clears old rows before parsing, so a failed or empty response shows an empty list
            // instead of stale data.
            deviceList.clear();
            try {
                // An empty or malformed body such as "" throws JSONException, which takes the
                // catch branch below.
                JSONArray jarray = new JSONArray(result);

                for (int i = 0; i < jarray.length(); i++) {

                    JSONObject obj = jarray.getJSONObject(i);
                    ModelClassDeviceList dlist = new ModelClassDeviceList();
                    dlist.setLocation(obj.getString("location"));
                    dlist.setSpeed(obj.getString("speed"));
                    dlist.setDdate(obj.getString("ddate"));
                    dlist.setDname(obj.getString("dname"));
                    dlist.setAc(obj.getString("ac"));
                    dlist.setIgnition(obj.getString("ignition"));
                    dlist.setPower(obj.getString("power"));
                    dlist.setDid(obj.getString("did"));
                    dlist.setLatlang(obj.getString("latlang"));
                    dlist.setType(obj.getString("type"));
                    dlist.setLastmove(obj.getString("lastmove"));
                    // Keys are read exactly as the server spells them, including the capitalised
                    // "Battery". Any missing key throws JSONException and stops the loop.
                    dlist.setBattery(obj.getString("Battery"));
                    dlist.setHoldtime(obj.getString("holdtime"));
                    dlist.setGps(obj.getBoolean("gps"));

                    // Rows added before a parse error stay in deviceList. For example, if the
                    // third object lacks "gps", the first two are still shown, because the catch
                    // also binds the adapter.
                    deviceList.add(dlist);
                }
                // The same list is passed as both the shown list and the full list. The filter
                // later replaces only the shown reference and keeps the full one.
                adapter = new DashboardDetaiAdapter(context, deviceList,
                        deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {

                e.printStackTrace();
                // Binds an adapter over whatever was parsed, possibly nothing, so the list and its
                // search box still work after a bad response.
                adapter = new DashboardDetaiAdapter(context, deviceList,
                        deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Fetches the address for one row and writes it into that row's location TextView. The row's
     * address icon, progress bar and text view are passed in through the constructor.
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
            String data = "";
            try {
                // params[0] is the full address URL built in the adapter's click handler; on any
                // failure the result is "".
                data = CustomHttpClient.executeHttpGet(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the row's address icon while the request runs, so it cannot be tapped again,
            // and shows the row's own spinner. The fragment-wide animation and dialog below are
            // shown as well.
            iv_address.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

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
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jarray = new JSONArray(result);

                // Every array element overwrites the same TextView, so the last element wins. For
                // a result like [{"location":"A"},{"location":"B"}], the row shows "B". An empty
                // array or unparsable body leaves the text unchanged.
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject obj = jarray.getJSONObject(i);
                    String addrs = obj.getString("location");

                    tvaddrs.setText(addrs);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * List adapter over ModelClassDeviceList rows. dashboardDetailItems is what is displayed;
     * allDashboardDetailItems is the source that RecordFilter searches.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {

        Context context;
        List<ModelClassDeviceList> dashboardDetailItems;
        List<ModelClassDeviceList> allDashboardDetailItems;
        LayoutInflater inflater;
        private Filter fRecords;

        public DashboardDetaiAdapter(Context mContext,
                                     List<ModelClassDeviceList> items, List<ModelClassDeviceList> allDashboardDetailItems) {
            this.context = mContext;
            this.dashboardDetailItems = items;
            this.allDashboardDetailItems = allDashboardDetailItems;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int postion) {
            return dashboardDetailItems.get(postion);
        }

        @Override
        public long getItemId(int postion) {
            // Uses the position as the id, so ids refer to the current, possibly filtered, list
            // order.
            return postion;
        }

        /**
         * Creates one RecordFilter lazily and reuses it for every keystroke.
         */
        public Filter getFilter() {

            if (fRecords == null) {
                fRecords = new RecordFilter();
            }
            return fRecords;
        }

        @Override
        public View getView(final int pos, View convertview, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertview, so no view reuse has to
            // be handled when changing the binding below.
            View v = inflater.inflate(R.layout.lay_vehicle_detail, null);

            ImageView imgVN = v.findViewById(R.id.imgVehicle);
            TextView txtVN = v.findViewById(R.id.txtV_No);
            TextView txtLoc = v.findViewById(R.id.txtLocation);
            ImageView imgGps = v.findViewById(R.id.imgGPS);
            ImageView imgPwr = v.findViewById(R.id.imgPWR);
            ImageView imgAc = v.findViewById(R.id.imgAC);
            ImageView imgIgn = v.findViewById(R.id.imgIGN);
            ImageView iv_address = v.findViewById(R.id.iv_address);
            ProgressBar progressBar = v.findViewById(R.id.progressBar);

            final ModelClassDeviceList device = dashboardDetailItems
                    .get(pos);

            // Status strings are lower-cased and tested with contains, so values like "TRUE" or
            // "true " count as true.
            String type = device.getType().toLowerCase();
            String power = device.getPower().toLowerCase();
            String ignition = device.getIgnition().toLowerCase();
            String ac = device.getAc().toLowerCase();
            boolean gps = device.isGps();

            // Concatenating with "" renders a null name or location as the text "null" rather than
            // throwing.
            txtVN.setText("" + device.getDname());
            txtLoc.setText("" + device.getLocation());

            iv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Substitutes this row's device id into the "<did>" placeholder of the address
                    // URL template, then runs a new task bound to this row's views.
                    String url = Apputils.getAddressUrl.replace("<did>", device.getDid());

                    try {
                        new FragmentInactive.getDashboardAddress(txtLoc, progressBar, iv_address).execute(url);
                    } catch (Exception e) {

                    }
                }
            });

            if (gps)
                imgGps.setImageResource(R.mipmap.gps_green);
            else if (!gps)
                imgGps.setImageResource(R.mipmap.gps_red);
            else
                imgGps.setImageResource(R.mipmap.gps_gray);
            // Each status uses three states: contains "true" gives green, contains "false" gives
            // red, and anything else (for example an empty string) gives gray.
            if (ac.contains("true"))
                imgAc.setImageResource(R.mipmap.ac_green);
            else if (ac.contains("false"))
                imgAc.setImageResource(R.mipmap.ac_red);
            else
                imgAc.setImageResource(R.mipmap.ac_gray);
            if (power.contains("true"))
                imgPwr.setImageResource(R.mipmap.pwr_green);
            else if (power.contains("false"))
                imgPwr.setImageResource(R.mipmap.pwr_red);
            else
                imgPwr.setImageResource(R.mipmap.pwr_gray);
            if (ignition.contains("true"))
                imgIgn.setImageResource(R.mipmap.ing_green);
            else if (ignition.contains("false"))
                imgIgn.setImageResource(R.mipmap.ing_red);
            else
                imgIgn.setImageResource(R.mipmap.ing_gray);

            // The first matching substring decides the icon, so order matters. For example, "truck
            // tripper" gets the truck image because "truck" is tested before "tripper". Unmatched
            // types fall back to the car image.
            if (type.contains("car")) {
                imgVN.setImageResource(R.drawable.car_nodata);

            } else if (type.contains("truck")) {
                imgVN.setImageResource(R.drawable.truck_nodata);
            } else if (type.contains("bike")) {
                imgVN.setImageResource(R.drawable.bike_nodata);
            } else if (type.contains("tripper")) {
                imgVN.setImageResource(R.drawable.trailor_nodata);
            } else if (type.contains("tempo")) {
                imgVN.setImageResource(R.drawable.tempo_nodata);
            } else if (type.contains("personal")) {
                imgVN.setImageResource(R.drawable.personal_tracker_nodata);
            } else if (type.contains("van")) {
                imgVN.setImageResource(R.drawable.car_nodata);
            } else if (type.contains("tractor")) {
                imgVN.setImageResource(R.drawable.car_nodata);
            } else if (type.contains("bus")) {
                imgVN.setImageResource(R.drawable.bus_nodata);
            } else if (type.contains("android")) {
                imgVN.setImageResource(R.drawable.car_nodata);
            }
            else if (type.contains("jcb")) {
                imgVN.setImageResource(R.drawable.construction_vehicle_nodata);
            }
            else if (type.contains("jeep")) {
                imgVN.setImageResource(R.drawable.car_nodata);
            } else {
                imgVN.setImageResource(R.drawable.car_nodata);
            }

            return v;

        }


        /**
         * Case-insensitive substring search on device names. It always reads from the full list,
         * so narrowing and widening a search both work.
         */
        private class RecordFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults result = new FilterResults();
                System.out.println("filter text====" + constraint);
                // A null or empty constraint returns the full list itself. Any other text builds a
                // new list of matches; for example, "ab" matches a name "KA01AB" after both are
                // upper-cased.
                if (constraint != null && constraint.length() != 0) {

                    List<ModelClassDeviceList> filterList = new ArrayList<ModelClassDeviceList>();
                    for (ModelClassDeviceList listmdclas : allDashboardDetailItems) {
                        if ((listmdclas.getDname().toUpperCase())
                                .contains(constraint.toString()
                                        .toUpperCase())) {
                            filterList.add(listmdclas);
                        }
                    }
                    result.values = filterList;
                    result.count = filterList.size();

                } else {
                    System.out.println("---------No need for filter--------");
                    result.values = allDashboardDetailItems;
                    result.count = allDashboardDetailItems.size();
                }

                return result;

            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Both branches install the result list, which may be empty, as the displayed list
                // and refresh the ListView. A zero count therefore shows an empty list.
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

}
