/*
 * Lists the devices of the manager whose id is stored in preferences that have a device alert flag
 * of "false". Each device gets a switch that expands or collapses a nested list with one switch
 * per alert type, and each change to an alert type is sent to the server. onCreateView starts
 * AlertlistAsyncTask, which fetches the device array and builds, for each kept device, a model
 * holding its alert types from "devicealertarry". AlertAdapter binds each device row and gives it
 * an AlertAdapterChild for that device's alert types. A child switch stores its new state in its
 * model and starts InnerAlertOnOffAsyncTask with the alert id, the device id and "on" or "off";
 * that task shows a progress dialog while the request runs and a toast on a positive count.
 */
package com.milefen.krishtrackgps.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelAlerttype;
import com.milefen.krishtrackgps.model.ModelClassDeviceWiseAlert;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDeviceWiseAlertSetting extends BaseFragment {

    /**
     * Static and shared by all rows; set in a child toggle listener to the did of its device row
     * right before InnerAlertOnOffAsyncTask is started, which gets its value as an argument.
     */
    private static String main_did = "";
    /**
     * Static and shared by every child row; set in a toggle listener right before
     * InnerAlertOnOffAsyncTask is started, which gets its value as an argument.
     */
    private static String inner_status = "";
    private String TAG = FragmentDeviceWiseAlertSetting.class.getSimpleName();
    private View rootView;

    private RecyclerView rv_categoryList;
    /**
     * Holds only the devices that AlertlistAsyncTask kept, and is the list AlertAdapter binds;
     * each entry carries its own list of alert-type models.
     */
    private ArrayList<ModelClassDeviceWiseAlert> AlertSettings;

    private AlertAdapter alertAdapter;

    @SuppressLint("ValidFragment")
    public static FragmentDeviceWiseAlertSetting newInstance(String msg) {
        FragmentDeviceWiseAlertSetting fragmentDeviceSetting = new FragmentDeviceWiseAlertSetting();

        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragmentDeviceSetting.setArguments(args);
        return fragmentDeviceSetting;
    }


    public FragmentDeviceWiseAlertSetting() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragmentalertsetting, container, false);
        initComponent(rootView);

        AlertlistAsyncTask alertlistAsyncTask = new AlertlistAsyncTask();
        alertlistAsyncTask.execute();

        return rootView;
    }

    private void initComponent(View v) {

        rv_categoryList = v.findViewById(R.id.rv_category);
    }

    /**
     * Each row has a device switch, a panel (lay_search1) that it shows or hides, and inside that
     * panel a nested RecyclerView of alert-type switches.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {
        private Context mContext;
        private List<ModelClassDeviceWiseAlert> categoryList;

        public AlertAdapter(FragmentActivity activity, List<ModelClassDeviceWiseAlert> categoryList) {
            this.mContext = activity;
            this.categoryList = categoryList;

        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alertsetting1, null);
            return new CustomViewHolder1(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 holder, final int position) {
            final ModelClassDeviceWiseAlert category = categoryList.get(position);
            // AlertlistAsyncTask keeps only devices whose flag is "false", and the device listener
            // never changes the model, so each bound row here starts checked with its panel
            // visible.
            String deviceAlert = category.getDevicealert().toString();

            holder.alert_switch.setText(category.getDname());
            // "true" from the server means the alert is switched off
            if (deviceAlert.equalsIgnoreCase("true")) {
                holder.alert_switch.setChecked(false);
            } else {
                holder.alert_switch.setChecked(true);
            }

            holder.alert_switch.setText(category.getDname());

            // Visibility is set from the model after setChecked, because on a recycled row
            // setChecked can run the listener from an earlier bind; these lines then set the panel
            // back to match the model.
            if (deviceAlert.equalsIgnoreCase("false")) {
                holder.linearLayout.setVisibility(View.VISIBLE);

            } else {
                holder.linearLayout.setVisibility(View.GONE);
            }

            // The device switch only shows or hides the panel: it sends no request and leaves the
            // model unchanged, so a row that is bound again opens expanded.
            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.linearLayout.setVisibility(View.GONE);
                    }
                }
            });

            List<ModelAlerttype> modelAlerttypes = category.getArrayList();
            Log.e(TAG, "modelAlerttypes : " + modelAlerttypes);
            //Setup the adapter

            if (modelAlerttypes.size() > 0) {
                // Each bind creates a new child adapter with this device's did as text, so the
                // child switches know which device to send. A device with no alert types gets no
                // child adapter here.
                AlertAdapterChild alertAdapterChild = new AlertAdapterChild(getActivity(), modelAlerttypes, String.valueOf(category.getDid()));
                holder.listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                holder.listView.setAdapter(alertAdapterChild);

                rv_categoryList.scrollToPosition(AlertSettings.size());
            }
        }

        @Override
        public int getItemCount() {
            return (null != categoryList ? categoryList.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {
            private Switch alert_switch;
            private LinearLayout linearLayout;
            private RecyclerView listView;

            public CustomViewHolder1(View itemView) {
                super(itemView);

                alert_switch = itemView.findViewById(R.id.switch1);
                linearLayout = itemView.findViewById(R.id.lay_search1);
                listView = itemView.findViewById(R.id.rv_category_child);
            }
        }
    }

    /**
     * Binds the alert types of one device; did is fixed when the adapter is created and is sent
     * with every toggle from these rows.
     */
    public class AlertAdapterChild extends RecyclerView.Adapter<AlertAdapterChild.CustomViewHolder1> {
        private Context mContext;
        private List<ModelAlerttype> categoryList;
        private String did;

        public AlertAdapterChild(FragmentActivity activity, List<ModelAlerttype> categoryList, String did) {
            this.mContext = activity;
            this.categoryList = categoryList;
            this.did = did;

        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alertsetting, null);
            return new CustomViewHolder1(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 holder, final int position) {
            final ModelAlerttype category = categoryList.get(position);
            String innser_alertytype = category.getAlerttype();
            Log.e(TAG, "inner_alertytype: " + innser_alertytype);
            // The value is trimmed and compared ignoring case, so "true" or " TRUE " binds the
            // switch unchecked and any other text binds it checked.
            String inner_ison = category.getIson().trim();

            final String atype = category.getAlerttype().toString();
            Log.e(TAG, "atype: " + atype);


            holder.alert_switch.setText(category.getAlerttype());
            // detach the listener of a recycled row so setChecked does not send a request
            holder.alert_switch.setOnCheckedChangeListener(null);
            if (inner_ison.equalsIgnoreCase("true")) {
                // The listener overwrites inner_status before it starts any task, so the value
                // written while binding is never sent.
                inner_status = "on";
                holder.alert_switch.setChecked(false);

            } else {
                inner_status = "off";
                holder.alert_switch.setChecked(true);
            }

            // Attached after setChecked, so binding a row sends no request; only a change made
            // afterwards does.
            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    ModelAlerttype category = categoryList.get(position);
                    // The alert id, the device id and the on/off state travel as the task's
                    // arguments, so a later toggle does not change them.
                    final String alert_id = category.getAlertid().toString();
                    // Overwritten on every child toggle with this adapter's device id and passed
                    // on as the task's second argument.
                    main_did = did;
                    // kept in the row's model so that a rebound row shows the new state
                    category.setIson(String.valueOf(!isChecked));

                    if (isChecked) {
                        // inner_status must be set before execute, which hands it to the task.
                        inner_status = "on";
                        // Without an active connection a dialog is shown, but the request below is
                        // still started.
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                            NetworkCheck.onCreateDialog(getContext());
                        }

                        InnerAlertOnOffAsyncTask alertOnOffAsyncTask = new InnerAlertOnOffAsyncTask();
                        // The argument order (alert id, device id, status) matches params[0],
                        // params[1] and params[2] in InnerAlertOnOffAsyncTask.doInBackground.
                        alertOnOffAsyncTask.execute(alert_id, main_did, inner_status);

                    } else {
                        inner_status = "off";
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        InnerAlertOnOffAsyncTask alertOnOffAsyncTask = new InnerAlertOnOffAsyncTask();
                        alertOnOffAsyncTask.execute(alert_id, main_did, inner_status);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != categoryList ? categoryList.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {
            private Switch alert_switch;

            public CustomViewHolder1(View itemView) {
                super(itemView);

                alert_switch = itemView.findViewById(R.id.switch1);
            }
        }
    }

    /**
     * Runs without parameters; the manager id comes from shared preferences.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The manager id is stored under "managerid"; if it is absent, an empty string is
                // sent.
                String mngID = sharedPreferences.getString("managerid", "");

                // The encoded id has spaces turned into '+' and unsafe characters into %XX, so it
                // holds no '$' or '\' and replaceAll inserts it literally for every "<mid>".
                String normal_url = Apputils.all_DeviceAlert_Url.
                        replaceAll("<mid>", URLEncoder.encode(mngID));
                // On any exception result stays "", which onPostExecute then fails to parse.
                result = CustomHttpClient.executeHttpGet(normal_url);
                Log.e(TAG, "DeviceList AsyncTask URL==>" + normal_url);


            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception==>" + e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e(TAG, "result==>" + result);

            try {

                AlertSettings = new ArrayList<ModelClassDeviceWiseAlert>();
                AlertSettings.clear();

                // An empty or non-array reply throws here; the catch below swallows it and an
                // empty list is shown.
                JSONArray jsonarray = new JSONArray(result);
                for (int i = 0; i < jsonarray.length(); i++) {

                    ModelClassDeviceWiseAlert device = new ModelClassDeviceWiseAlert();
                    JSONObject jobject = jsonarray.getJSONObject(i);
                    String deviceAlert = jobject.getString("devicealert");
                    Log.e(TAG, "at  " + deviceAlert);

                    // Devices whose flag is anything other than "false" (ignoring case) are
                    // skipped entirely. For example, an array holding one device with "true" and
                    // one with "false" yields a single row.
                    if (deviceAlert.equalsIgnoreCase("false")) {

                        device.setDid(jobject.getInt("did"));
                        device.setDname(jobject.getString("dname"));
                        device.setDevicealert(jobject.getString("devicealert"));


                        List<ModelAlerttype> modelAlerttypes = new ArrayList<>();

                            // A missing or non-array "devicealertarry" throws and ends the loop;
                            // devices added before it stay in the list, and this device is
                            // dropped.
                            JSONArray jsonArray_inner = jobject.getJSONArray("devicealertarry");
                            for (int j = 0; j < jsonArray_inner.length(); j++) {

                                JSONObject jsonObject_inner = jsonArray_inner.getJSONObject(j);

                                ModelAlerttype modelAlerttype = new ModelAlerttype();

                                modelAlerttype.setAlerttype(jsonObject_inner.getString("alerttype"));
                                // Android's getString also returns the text of a JSON boolean or
                                // number, so "ison": true is stored as "true".
                                modelAlerttype.setIson(jsonObject_inner.getString("ison"));
                                modelAlerttype.setAlertid(jsonObject_inner.getString("alertid"));
                                Log.e(TAG, ",alerttype: " + jsonObject_inner.getString("alerttype"));
                                modelAlerttypes.add(modelAlerttype);
                            }
                            device.setArrayList(modelAlerttypes);

                            AlertSettings.add(device);
                        }
                    }
                } catch(Exception e){
                }
                // This runs after the try block even when parsing failed part way. An empty reply
                // gives zero rows, and a failure at the third device still shows the first two.
                alertAdapter = new AlertAdapter(getActivity(), AlertSettings);
                rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_categoryList.setAdapter(alertAdapter);
                rv_categoryList.scrollToPosition(AlertSettings.size());
            }
        }


        /**
         * params[0] is the alert id, params[1] the device id and params[2] is "on" or "off", as
         * passed by the child switch listener.
         */
        private class InnerAlertOnOffAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog opens on the main thread before the request starts and is closed in
                // onPostExecute.
                Apputils.showDialog(getActivity());
            }

            @Override
            protected String doInBackground(String... params) {

                String result = "";
                String alert_id = params[0];
                SharedPreferences sharedPreferences;
                try {
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String mngID = sharedPreferences.getString("managerid", "");

                    Log.e(TAG, "URL: " + Apputils.devicewise_onoff_url.replace("<did>", params[1]).replace("<alertId>", alert_id).replace("<on,off>", params[2]));
                    // Fills "<did>", "<alertId>" and "<on,off>" with the arguments that the toggle
                    // handed over.
                    String url = Apputils.devicewise_onoff_url.replace("<did>", params[1]).replace("<alertId>", alert_id).replace("<on,off>", params[2]);
                    // Any exception leaves result as "", which onPostExecute treats as no count.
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
                // The dialog is closed before the reply is checked, so it closes whatever the
                // server answered.
                Apputils.dismissDialog();
                Log.e(TAG, "result 123 " + result);

                try {
                    // The trimmed reply must parse as an integer above zero: "2" shows the toast,
                    // "0" does not, and "" throws NumberFormatException, which is caught below. No
                    // toast is shown once the fragment is detached.
                    if (Integer.parseInt(result.trim()) > 0 && getActivity() != null) {
                        Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    // no count in the response, e.g. when the request failed
                }

            }
        }

    }
