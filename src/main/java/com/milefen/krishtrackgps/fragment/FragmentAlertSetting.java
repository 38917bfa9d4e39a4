/*
 * Loads the manager's alert types from the server and shows each one as a switch; toggling a
 * switch sends the new on or off state back. onCreateView reads managerid from the default shared
 * preferences and starts AlertlistAsyncTask. That task's onPostExecute parses the first object's
 * alertsetting array into models and installs AlertAdapter. A switch change updates its model and
 * starts AlertOnOffAsyncTask, which shows a progress dialog while calling the change URL and
 * toasts on a positive numeric reply.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Context;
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
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelAlertSetting;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAlertSetting extends BaseFragment

{

    private View rootView;
    private RecyclerView rv_categoryList;
    /**
     * Static and shared by all rows; a switch change sets it and hands its value to its own
     * AlertOnOffAsyncTask.
     */
    private static String status = "";
    /**
     * Manager id from the default shared preferences under managerid, empty when unset; it fills
     * the list URL.
     */
    private String mid = "";

    private ArrayList<ModelAlertSetting> AlertSettings;
    private AlertAdapter alertAdapter;
    private String TAG = "FragmentAlertSetting";


    /**
     * Builds the fragment with the given text stored under msg in its arguments.
     */
    public static FragmentAlertSetting newInstance(String text) {
        FragmentAlertSetting f = new FragmentAlertSetting();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentalertsetting, container, false);
        initComponent(rootView);
        mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");
        // Started only after mid is read, because the request URL is built from it.
        new AlertlistAsyncTask().execute();
        return rootView;
    }

    private void initComponent(View v) {
        rv_categoryList = v.findViewById(R.id.rv_category);
    }


    /**
     * Binds each ModelAlertSetting to a row_alertsetting switch labelled with its alert type and
     * sends a change request when the user toggles it.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {

        public AlertAdapter(FragmentActivity mContext, List<ModelAlertSetting> categoryList) {
            this.mContext = mContext;
            this.categoryList = categoryList;
        }

        private Context mContext;
        private List<ModelAlertSetting> categoryList;

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alertsetting, null);
            return new CustomViewHolder1(view);
        }


        @Override
        public void onBindViewHolder(CustomViewHolder1 holder, final int position) {

            ModelAlertSetting alertSetting = categoryList.get(position);
            String alertstatus = alertSetting.getAlertstatus().toString();
            holder.alert_switch.setText(alertSetting.getAlerttype());
            // detach the listener of a recycled row so setChecked does not send a request
            holder.alert_switch.setOnCheckedChangeListener(null);

            // The switch shows the inverse of the stored value: alertstatus true leaves it
            // unchecked, and any other value checks it; no request is sent here because the
            // listener is detached.
            if (alertstatus.equalsIgnoreCase("true")) {
                status = "on";
                holder.alert_switch.setChecked(false);
            } else {

                status = "off";
                holder.alert_switch.setChecked(true);
            }
            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // position is the bound position captured by this listener.
                    String alertId = categoryList.get(position).getAlertId().toString();
                    // kept in the row's model so that a rebound row shows the new state
                    categoryList.get(position).setAlertstatus(String.valueOf(!isChecked));
                    // Both branches differ only in the status value; a missing or disconnected
                    // network only brings up the NetworkCheck dialog, and the request is started
                    // either way.
                    if (isChecked) {
                        status = "on";
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                            Context context = FragmentAlertSetting.this.getContext();
                            NetworkCheck.onCreateDialog(context);
                        }
                        // A checked switch sends on, so alertId 7 goes out with on.
                        new AlertOnOffAsyncTask().execute(alertId, status);
                    } else {
                        status = "off";
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                            Context context = FragmentAlertSetting.this.getContext();
                            NetworkCheck.onCreateDialog(context);
                        }
                        new AlertOnOffAsyncTask().execute(alertId, status);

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

            public CustomViewHolder1(View view) {
                super(view);
                this.alert_switch = view.findViewById(R.id.switch1);

            }
        }
    }

    /**
     * Fetches the alert settings list for the stored manager id and builds the adapter from the
     * reply.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {

                String url = Apputils.all_Alert_Url.replace("<mid>", mid);
                result = CustomHttpClient.executeHttpGet(url);
                Log.e(TAG, "AlertlistAsyncTask response==>" + result);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Empty when the request throws; onPostExecute then fails to parse it, and no adapter
            // is installed.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {


                AlertSettings = new ArrayList<ModelAlertSetting>();
                JSONArray JArray = new JSONArray(result);
                // Only the first object's alertsetting array is read; each entry needs alertId,
                // Alerttype and alertstatus strings, and a missing field abandons the whole list,
                // because the exception is caught outside the loop.
                JSONArray arrayAlert = JArray.getJSONObject(0).getJSONArray("alertsetting");
                System.out.println("JArray===>" + JArray);
                for (int j = 0; j < JArray.length(); j++) {
                }
                for (int i = 0; i < arrayAlert.length(); i++) {
                    final JSONObject object = arrayAlert.getJSONObject(i);
                    ModelAlertSetting alertSetting = new ModelAlertSetting();
                    alertSetting.setAlertId(object.getString("alertId"));
                    alertSetting.setAlerttype(object.getString("Alerttype"));
                    alertSetting.setAlertstatus(object.getString("alertstatus"));

                    AlertSettings.add(alertSetting);
                }

                // A new adapter is built from the freshly parsed list on every load.
                alertAdapter = new AlertAdapter(getActivity(), AlertSettings);
                rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_categoryList.setAdapter(alertAdapter);
                // The target is one past the last index, so the list scrolls toward its end.
                rv_categoryList.scrollToPosition(AlertSettings.size());

            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends one switch change; the progress dialog opened in onPreExecute is closed in
     * onPostExecute whatever the reply.
     */
    private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(getActivity());

        }

        @Override
        protected String doInBackground(String... params) {
            String alertId = "";
            alertId = params[0];
            String result = "";
            try {
                // Reads managerid from preferences again, so this task does not depend on the
                // fragment's mid field.
                String mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");
                // Fills the <mid>, <alertId> and <on,off> placeholders; the on/off value is the one
                // the switch change handed to this task.
                String url = Apputils.change_alertList_setting.replace("<mid>", mid).replace("<alertId>", alertId).replace("<on,off>", params[1]);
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
            Apputils.dismissDialog();
            int count;
            try {
                // A reply such as 1 counts as saved; 0 or a non-numeric body shows nothing, and
                // the toast also needs the fragment to still be attached.
                count = Integer.parseInt(result.trim());
            } catch (NumberFormatException e) {
                // empty or non-numeric response, e.g. after a failed request
                count = 0;
            }
            if (count > 0 && getActivity() != null) {
                Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
