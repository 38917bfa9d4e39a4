/*
 * Shows one switch per device of the manager whose id is stored in shared preferences, for turning
 * that device's alerts on or off, and sends each change to the server. onCreateView starts
 * AlertlistAsyncTask, which fetches a JSON array of devices in the background and, back on the
 * main thread, turns it into models and installs AlertAdapter. Each row's switch listener stores
 * the new state in its model and starts AlertOnOffAsyncTask with the device id and "on" or "off".
 * That task shows a progress dialog while the request runs, then closes it and shows a toast when
 * the reply is a positive count.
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
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDeviceSetting extends BaseFragment {

    static String status="";
    private String TAG = FragmentDeviceSetting.class.getSimpleName();
    private View rootView;

    private RecyclerView rv_categoryList;
    /**
     * Built by AlertlistAsyncTask.onPostExecute and handed to AlertAdapter as its backing list, so
     * state that a switch listener writes into a model is what the row shows when it is bound
     * again.
     */
    private ArrayList <ModelClassDeviceNameAll> AlertSettings;

    private AlertAdapter alertAdapter;
    /**
     * Did of the row toggled last, set in the switch listener just before it becomes the first
     * argument of AlertOnOffAsyncTask.
     */
    private String did;


    @SuppressLint("ValidFragment")
    public static FragmentDeviceSetting newInstance(String msg) {
        FragmentDeviceSetting fragmentDeviceSetting = new FragmentDeviceSetting();

        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragmentDeviceSetting.setArguments(args);
        return fragmentDeviceSetting;
    }


    public FragmentDeviceSetting() {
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

    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {
        private Context mContext;
        private List<ModelClassDeviceNameAll> categoryList;

        public AlertAdapter(FragmentActivity activity, List<ModelClassDeviceNameAll> categoryList) {

            this.mContext = activity;
            this.categoryList=categoryList;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alertsetting, null);


            return new CustomViewHolder1(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 holder, final int position) {

            final ModelClassDeviceNameAll category = categoryList.get(position);
            // The server's flag is compared ignoring case, so only "true" (or "TRUE") binds an
            // unchecked switch; "false", an empty string or any other text binds it checked.
            String deviceAlert = category.getDevicealert().toString();


            holder.alert_switch.setText(category.getDname());
            // detach the listener of a recycled row so setChecked does not send a request
            holder.alert_switch.setOnCheckedChangeListener(null);
            // "true" from the server means the alert is switched off
            if (deviceAlert.equalsIgnoreCase("true")) {
                // status is static, so every instance and every row share one value; a toggle hands
                // its own value to its AlertOnOffAsyncTask.
                status="off";
                holder.alert_switch.setChecked(false);

            } else {
                status="on";
                holder.alert_switch.setChecked(true);
            }


            holder.alert_switch.setText(category.getDname());


            // The listener is attached only after setChecked, so binding never sends a request;
            // only a change made afterwards does.
            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Position is the one captured when this row was bound, so the model is looked
                    // up again at that index.
                    ModelClassDeviceNameAll category = categoryList.get(position);
                    did=String.valueOf(category.getDid());
                    // kept in the row's model so that a rebound row shows the new state
                    category.setDevicealert(String.valueOf(!isChecked));
                    if (isChecked) {
                        // status must be set before execute, which hands it to AlertOnOffAsyncTask
                        // for the "<on,off>" placeholder.
                        status="on";
                        // When there is no active connection a dialog is shown, but the request
                        // below is still started.
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                            NetworkCheck.onCreateDialog(getContext());
                        }

                        AlertOnOffAsyncTask alertOnOffAsyncTask = new  AlertOnOffAsyncTask ();
                        // The arguments are read as params[0] (device id) and params[1] ("on" or
                        // "off"); execute queues tasks on AsyncTask's serial executor, so quick
                        // toggles are sent one after another.
                        alertOnOffAsyncTask.execute(did, status);

                    } else {
                        status="off";
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        AlertOnOffAsyncTask alertOnOffAsyncTask = new  AlertOnOffAsyncTask ();
                        alertOnOffAsyncTask.execute(did, status);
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
     * Runs without parameters; onCreateView calls execute() with none.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {
                // The manager id is stored under "managerid"; if it is absent, an empty string is
                // sent.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String mngID = sharedPreferences.getString("managerid", "");
                // URLEncoder turns spaces into '+' and other unsafe characters into %XX, so the
                // encoded id holds no '$' or '\' and replaceAll uses it literally for every
                // "<mid>".
                String normal_url = Apputils.all_DeviceAlert_Url.
                        replaceAll("<mid>", URLEncoder.encode(mngID));



                // On any exception result stays "", which onPostExecute then fails to parse.
                result = CustomHttpClient.executeHttpGet(normal_url);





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

                // A fresh list for each load, so an adapter from an earlier load keeps its own
                // list.
                AlertSettings = new ArrayList<ModelClassDeviceNameAll>();


                // Any failure here (an empty reply, a missing key, a non-numeric did) is caught
                // below and nothing is shown; for example, result "" throws at this line, so no
                // adapter is installed and the screen keeps whatever it showed before.
                JSONArray jsonarray = new JSONArray(result);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jobject = jsonarray.getJSONObject(i);
                    ModelClassDeviceNameAll device = new ModelClassDeviceNameAll();

                    device.setDevicealert(jobject.getString("devicealert"));
                    device.setDname(jobject.getString("dname"));
                    device.setDid(jobject.getInt("did"));
                    AlertSettings.add(device);

                }
                // A new adapter and layout manager are installed on every successful load,
                // replacing any earlier ones.
                alertAdapter = new AlertAdapter(getActivity(), AlertSettings);
                rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_categoryList.setAdapter(alertAdapter);
                rv_categoryList.scrollToPosition(AlertSettings.size());

            } catch (Exception e) {
            }
        }
    }


    /**
     * params[0] is the device id and params[1] is "on" or "off", in the order the switch listener
     * passes them.
     */
    private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {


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
            String did = params[0];
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String mngID = sharedPreferences.getString("managerid", "");

                // Fills "<did>" and "<on,off>" from the arguments that the toggle handed over.
                String url = Apputils.change_device_alert_setting.replace("<did>",did).replace("<on,off>",params[1]);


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
            // The dialog is closed before the reply is checked, so it closes whatever the server
            // answered.
            Apputils.dismissDialog();


            try {
                // The reply must be an integer after trimming: " 1\n" becomes 1 and shows the
                // toast, "0" shows nothing, and "" throws NumberFormatException. The getActivity
                // check skips the toast once the fragment is detached.
                if (Integer.parseInt(result.trim())>0 && getActivity() != null) {
                    Toast.makeText(getActivity(),"Alert Successfully Saved." , Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                // no count in the response, e.g. when the request failed
            }

        }
    }

}
