/*
 * Shows the dashboard of vehicle counts and starts three background fetches whose results go into
 * this fragment's fields and into shared lists on Apputils. onCreateView binds the views, shows
 * the stored alert count and checks connectivity. It then starts AsyncTaskRunner for the counts,
 * AsyncTaskReport only when Apputils.selectedReports is empty, and AsyncTaskSMS for the SMS
 * command list. Each task puts the URL-encoded manager id from the default shared preferences in
 * place of <mid> in a URL template, does an HTTP GET through CustomHttpClient and parses a JSON
 * array on the main thread. The count fields start as "0" and decide whether the five tap handlers
 * open a detail fragment.
 */
package com.milefen.krishtrackgps.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.krishtrackgps.CircleLayout;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassSMSMsgList;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDashboard extends BaseFragment {
    private View rootView;

    /**
     * Opened in onCreateView and used there only to count stored alerts.
     */
    GcmMessageDataSource gcmMessageDataSource;

    private CircleLayout mCircleLayout;

    private ImageView ivCircle;
    private TextView txtTotal, txtRunning, txtIdle, txtInactive, txtStop, tv_alert;
    /**
     * Taken from the static HomeActivity.contMain rather than getActivity(); every tap handler
     * casts it to FragmentActivity to reach the fragment manager.
     */
    private Context context;
    /**
     * Counts are kept as the strings the server sends, and "0" doubles as the marker for no data
     * in the tap handlers.
     */
    private String running = "0", stop = "0", ideal = "0", dead = "0", total = "0";
    private Animation anim;

    public FragmentDashboard() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard, container, false);
        context = HomeActivity.contMain;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Working Hours: Mon - Sat (10AM To 6 PM)");
        Apputils.pagepos = 1;

        mCircleLayout = rootView.findViewById(R.id.cl_container);
        ivCircle = rootView.findViewById(R.id.imgCircle);

        txtTotal = rootView.findViewById(R.id.txtTotal);
        txtRunning = rootView.findViewById(R.id.txtRunning);
        txtIdle = rootView.findViewById(R.id.txtIdle);
        txtInactive = rootView.findViewById(R.id.txtInactive);
        txtStop = rootView.findViewById(R.id.txtStop);
        tv_alert = rootView.findViewById(R.id.tv_alert);

        gcmMessageDataSource = new GcmMessageDataSource(getActivity());
        gcmMessageDataSource.open();
        // The "" + "1000" concatenation yields just "1000"; the badge shows how many stored alerts
        // getAlert returns for it.
        String notification_data = String.valueOf(gcmMessageDataSource.getAlert("" + "1000").size());
        tv_alert.setText(notification_data);
        tv_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the main content with the shared alert fragment held statically in
                // HomeActivity; the back stack entry is named after that fragment's toString, so
                // Back returns to the dashboard.
                fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentAlert);
                fragmentTransaction.addToBackStack(HomeActivity.fragmentAlert + "");
                fragmentTransaction.commit();
            }
        });
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // With no active or connecting network only a dialog is shown; the fetches below still
        // start and then fail, which leaves the counts at "0".
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(context);
        }
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
        new AsyncTaskRunner().execute("");
        System.out.println(Apputils.selectedReports.toString());
        // The report names are fetched only while the shared list is empty, so once filled they
        // are reused across later dashboard visits.
        if (Apputils.selectedReports.size() <= 0) {
            new AsyncTaskReport().execute("");
        }
        new AsyncTaskSMS().execute("");
        txtTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until AsyncTaskRunner finishes, and whenever the server reports zero, a tap only
                // shows a toast; the same rule holds for the other four counters.
                if (total.equals("0")) {
                    Toast.makeText(context, "NO data available.", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmenttotal);
                    fragmentTransaction.addToBackStack(HomeActivity.fragmenttotal + "");
                    fragmentTransaction.commit();
                }
            }
        });
        txtRunning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running.equals("0")) {
                    Toast.makeText(context, "NO data available.", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentrunning);
                    fragmentTransaction.addToBackStack(HomeActivity.fragmentrunning + "");
                    fragmentTransaction.commit();
                }
            }
        });
        txtIdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ideal.equals("0")) {
                    Toast.makeText(context, "NO data available.", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentidel);
                    fragmentTransaction.addToBackStack(HomeActivity.fragmentidel + "");
                    fragmentTransaction.commit();
                }
            }
        });
        txtInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dead.equals("0")) {
                    Toast.makeText(context, "NO data available.", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentinactive);
                    fragmentTransaction.addToBackStack(HomeActivity.fragmentinactive + "");
                    fragmentTransaction.commit();
                }
            }
        });
        txtStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stop.equals("0")) {
                    Toast.makeText(context, "NO data available.", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, HomeActivity.fragmentstop);
                    fragmentTransaction.addToBackStack(HomeActivity.fragmentstop + "");
                    fragmentTransaction.commit();
                }
            }
        });

        return rootView;
    }

    /**
     * Fetches the vehicle status counts, spinning the circle image while the request runs and
     * writing the five counts into the labels when it ends.
     */
    private class AsyncTaskRunner extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ivCircle.setAnimation(anim);
            // Fill-after keeps the last animation frame in place until clearAnimation runs in
            // onPostExecute.
            anim.setFillAfter(true);
            anim.startNow();
        }

        protected String doInBackground(String... temp) {
            String result = "";
            // Counts are reset before the request, so a failed fetch shows zeros instead of older
            // values; these writes happen on the background thread.
            running = "0";
            stop = "0";
            ideal = "0";
            dead = "0";
            total = "0";
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String managerId = sharedPreferences.getString("managerid", "");

                // replaceAll treats "<mid>" as a regex and the encoded id as replacement text; URL
                // encoding turns '$' and '\' into percent escapes, so the id is inserted as it
                // stands.
                String URLs_status = Apputils.vehiclelist_status.replaceAll("<mid>", URLEncoder.encode(managerId));
                System.out.println(URLs_status);
                result = CustomHttpClient.executeHttpGet(URLs_status);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception leaves the result as an empty string, never null, which onPostExecute
            // relies on for its equalsIgnoreCase check.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ivCircle.clearAnimation();
            try {
                JSONArray jArray = new JSONArray(result);
                System.out.println("JArray===>" + jArray);
                // Every element overwrites the same five fields, so only the last element's values
                // are shown; for [{running:"2",...},{running:"5",...}] the label reads 5.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);
                    running = json.getString("running");
                    stop = json.getString("stop");
                    ideal = json.getString("ideal");
                    dead = json.getString("dead");
                    total = json.getString("total");
                    System.out.println("Moving Cars: " + running);
                    System.out.println("Stopped Cars: " + stop);
                    System.out.println("Idle Cars: " + ideal);
                    System.out.println("Dead Cars: " + dead);
                    System.out.println("total Cars: " + total);
                }
            } catch (Exception e) {
            }
            if (result.equalsIgnoreCase("")) {
                Toast.makeText(context, "Sorry Unable to connect", Toast.LENGTH_LONG).show();
            }
            // Each label puts the count above its caption, for example "3\nRunning".
            txtRunning.setText(running + "\n" + "Running");
            txtStop.setText(stop + "\n" + "Stop");
            txtIdle.setText(ideal + "\n" + "Idle");
            txtInactive.setText(dead + "\n" + "InActive");
            txtTotal.setText(total + "\n" + "Total");

            System.out.println("onPostExecute============");
        }
    }

    /**
     * Loads the report names into the shared Apputils.selectedReports list used elsewhere in the
     * app.
     */
    private class AsyncTaskReport extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... temp) {
            String result = "";
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String managerId = sharedPreferences.getString("managerid", "");

                String URL_performance = Apputils.report_name.replaceAll("<mid>", URLEncoder.encode(managerId));
                System.out.println(URL_performance);
                result = CustomHttpClient.executeHttpGet(URL_performance);
                System.out.println(result);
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
                JSONArray jArray_selectReport = new JSONArray(result);
                System.out.println("JArray===>" + jArray_selectReport);
                // The old list is cleared only when the reply holds at least one entry, so an
                // empty array or a failed request keeps the previous names.
                if (jArray_selectReport.length() > 0)
                    Apputils.selectedReports.clear();
                for (int i = 0; i < jArray_selectReport.length(); i++) {
                    JSONObject json = jArray_selectReport.getJSONObject(i);
                    String report_type = json.getString("reportname").trim();
                    // Names are trimmed before they are stored; if an entry lacks "reportname" the
                    // loop stops there and the names added before it are kept.
                    Apputils.selectedReports.add(report_type);
                }
                System.out.println(Apputils.selectedReports.toString());
            } catch (Exception e) {
            }
        }
    }


    /**
     * Loads the SMS command entries into the shared Apputils.smsmsglist, replacing its previous
     * content on every run.
     */
    private class AsyncTaskSMS extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... temp) {
            String result = "";
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String managerId = sharedPreferences.getString("managerid", "");

                String URL_performance = Apputils.smsmsg_list.replaceAll("<mid>", URLEncoder.encode(managerId));
                System.out.println(URL_performance);
                result = CustomHttpClient.executeHttpGet(URL_performance);
                System.out.println(result);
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
                // Clearing before parsing means a failed or empty reply leaves an empty list
                // rather than stale commands.
                Apputils.smsmsglist.clear();
                JSONArray jArray_selectReport = new JSONArray(result);
                System.out.println("JArray===>" + jArray_selectReport);
                for (int i = 0; i < jArray_selectReport.length(); i++) {
                    JSONObject json = jArray_selectReport.getJSONObject(i);

                    // One model object per array element, holding its five fields trimmed of
                    // surrounding whitespace.
                    ModelClassSMSMsgList smsMsgList = new ModelClassSMSMsgList();

                    String commandname = json.getString("commandname").trim();
                    String devicename = json.getString("devicename").trim();
                    String smscommand = json.getString("smscommand").trim();
                    String simno = json.getString("simno").trim();
                    String did = json.getString("did").trim();

                    smsMsgList.setCommandname(commandname);
                    smsMsgList.setDevicename(devicename);
                    smsMsgList.setSmscommand(smscommand);
                    smsMsgList.setSimno(simno);
                    smsMsgList.setDid(did);

                    Apputils.smsmsglist.add(smsMsgList);

                }
                System.out.println(Apputils.selectedReports.toString());
            } catch (Exception e) {
                // Any parse failure also clears the list, so items from a partly read reply are
                // never left behind.
                Apputils.smsmsglist.clear();
            }
        }
    }
}
