/*
 * Builds the reports menu: one row per report type, each opening its report fragment, shown only
 * when the manager's report list names it. Report names and device names are cached in static
 * lists on Apputils. onCreateView fills these from the server through AsyncTaskReport and
 * AsyncTaskDevice only when they are empty, and otherwise reuses them. Both tasks read "managerid"
 * from the default shared preferences and substitute it into a URL template. They fetch on a
 * background thread, then parse a JSON array on the UI thread.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.util.Apputils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentReportMain extends BaseFragment {

    private View rootView;
    private Context context;
    private LinearLayout reportlinlaytravel,reportlinlaystoppage,reportlinlayfleetsummary,
            reportlinlayhistory,reportlinlayspeedmonitor,reportlinlaypoi;
    private LinearLayout reportlinlayinput,reportlinlaytrip, reportlinlaydisttravel, reportlinlaytravelbylatlng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_name_item, container, false);
        // The container's context is kept for the tasks and click handlers, so container must be
        // non-null here.
        context=container.getContext();

        ((HomeActivity)getActivity()).textViewToolBarTitle.setText("Reports");
        Apputils.pagepos = 2;
        reportlinlaytravel=rootView.findViewById(R.id.reportlinlaytravel);
        reportlinlaystoppage=rootView.findViewById(R.id.reportlinlaystoppage);
        reportlinlayfleetsummary=rootView.findViewById(R.id.reportlinlayfleetsummary);
        reportlinlayhistory=rootView.findViewById(R.id.reportlinlayhistory);
        reportlinlayspeedmonitor=rootView.findViewById(R.id.reportlinlayspeedmonitor);
        reportlinlaypoi=rootView.findViewById(R.id.reportlinlaypoi);
        reportlinlayinput=rootView.findViewById(R.id.reportlinlayinput);
        reportlinlaytrip=rootView.findViewById(R.id.reportlinlaytrip);
        reportlinlaydisttravel = rootView.findViewById(R.id.reportlinlaydisttravel);
        reportlinlaytravelbylatlng = rootView.findViewById(R.id.reportlinlaytravelbylatlng);
        System.out.println(Apputils.selectedReports.toString());
        // An empty cache triggers a fetch, and the rows are then revealed in
        // AsyncTaskReport.onPostExecute. While the cache holds names, no request is made and the
        // rows are set straight from it.
        if(Apputils.selectedReports.size()<=0)
        {
           new AsyncTaskReport().execute("");
        }
        else {
            // The fleet summary row is shown whatever names are cached. Rows are only ever made
            // visible here, never hidden.
            reportlinlayfleetsummary.setVisibility(View.VISIBLE);
            // Each check is an exact, case-sensitive match against a trimmed "reportname" from the
            // server.
            if(Apputils.selectedReports.contains("Travel Distance By LatLang")){
                reportlinlaytravel.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("Stoppage Report")) {
                reportlinlaystoppage.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("History Report"))
            {
                reportlinlayhistory.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("Speed Monitor Report"))
            {
                reportlinlayspeedmonitor.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("POI History Report"))
            {
                reportlinlaypoi.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("Input History Report"))
            {
                reportlinlayinput.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("Trip Report"))
            {
                reportlinlaytrip.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("Travel Distance By LatLang"))
            {
                reportlinlaytravelbylatlng.setVisibility(View.VISIBLE);
            }
            if(Apputils.selectedReports.contains("Speedwise Distance Travelled Report")){
                reportlinlaydisttravel.setVisibility(View.VISIBLE);
            }
        }
        // The device list is loaded on its own, with no progress dialog, and only when its cache
        // is empty.
        if(Apputils.alldevicelist.size()<=0){
            new AsyncTaskDevice().execute("");
        }

        reportlinlayinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is the container's context, and the cast assumes the host is a
                // FragmentActivity. Each row swaps in a single fragment instance held statically
                // on HomeActivity.
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmentinputhistory);
                transaction.commit();
            }
        });
        reportlinlaypoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmentpoihistory);
                transaction.commit();
            }
        });
        reportlinlaytravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmenttravelreport);
                transaction.commit();
            }
        });
        reportlinlaystoppage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                 transaction.replace(R.id.content_frame,HomeActivity.fragmentstopagereport);
                transaction.commit();
            }
        });

        reportlinlaydisttravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmentspeeddistance);
                transaction.commit();
            }
        });
        reportlinlayfleetsummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmentfleetsummary);
                transaction.commit();
            }
        });
        reportlinlayspeedmonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmentspeedmonitor);
                transaction.commit();
            }
        });
        reportlinlayhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmenthistory);
                transaction.commit();
            }
        });
        reportlinlaytrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmenttrip);
                transaction.commit();
            }
        });
        // Every row follows the same replace-and-commit pattern; only the target fragment differs.
        reportlinlaytravelbylatlng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,HomeActivity.fragmenttravellatlng);
                transaction.commit();
            }
        });

        return rootView;
    }

    /**
     * Fetches every device for the manager and rebuilds Apputils.alldevicelist from the JSON
     * reply.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params) {

            // response starts empty, so any failure returns "". JSONArray rejects that in
            // onPostExecute, which empties the device list.
            String response="";
            try {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String mid=sharedpreferences.getString("managerid","");
                // URLEncoder turns characters such as '$' and '\' into percent escapes, so the
                // replacement holds nothing replaceAll treats specially. For example, a managerid
                // of "a b" becomes "a+b".
                String url=Apputils.getdevice_name_all.replaceAll("<mid>",
                        URLEncoder.encode(mid));
                System.out.println(url);
                response=CustomHttpClient.executeHttpGet(url);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            catch (Exception e) {e.printStackTrace();}
            return response;
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {

                // Each element is expected to be an object with a string "dname" and an integer
                // "did"; a missing key throws into the catch below.
                JSONArray JArray=new JSONArray(response);
                System.out.println("JArray===>"+JArray);
                // The list is cleared only when the array has entries. A reply of "[]" leaves the
                // earlier devices in place, while "[{...},{...}]" replaces them with exactly two.
                if(JArray.length()>0){Apputils.alldevicelist.clear();}
                for(int k=0;k<JArray.length();k++)
                {
                    ModelClassDeviceNameAll modelCls=new ModelClassDeviceNameAll();
                    JSONObject JOBJData=JArray.getJSONObject(k);

                    String strDname=JOBJData.getString("dname").trim();
                    int did = JOBJData.getInt("did");
                    // Every device starts unticked.
                    modelCls.setTick(false);
                    modelCls.setDname(strDname);
                    modelCls.setDid(did);
                    Apputils.alldevicelist.add(modelCls);
                }
            } catch (Exception e) {
                Apputils.alldevicelist.clear();
            }
        }
    }
    /**
     * Fetches the report names enabled for the manager, caches them in Apputils.selectedReports
     * and reveals the matching rows, with a dialog shown for the duration.
     */
    private class AsyncTaskReport extends AsyncTask<String, Void, String>
    {
        /**
         * The dialog is created when the task is constructed, which happens on the UI thread in
         * onCreateView, so context has already been set.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                // This runs on the UI thread before doInBackground, so the dialog is up for the
                // whole request.
                progressDialog.setMessage("Getting Reports.");
                progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {

            String response="";
            try {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String mid=sharedpreferences.getString("managerid","");
                // The same "<mid>" substitution as the device task, applied to the report-name
                // template.
                String url=Apputils.report_name.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(url);
                response=CustomHttpClient.executeHttpGet(url);
                System.out.println(response);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            catch (Exception e) {e.printStackTrace();}
            return response;
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {

                JSONArray JArray=new JSONArray(response);
                System.out.println("JArray===>"+JArray);
                // The clear-on-non-empty rule matches the device task, so a "[]" reply leaves the
                // names unchanged.
                if(JArray.length()>0){Apputils.selectedReports.clear();}
                for(int k=0; k<JArray.length(); k++) {
                    JSONObject JOBJData=JArray.getJSONObject(k);

                    // For example, the element {"reportname":" Trip Report "} adds "Trip Report",
                    // which makes the trip row and the fleet summary row visible.
                    String reportName=JOBJData.getString("reportname").trim();
                    Apputils.selectedReports.add(reportName);
                }
                System.out.println(Apputils.selectedReports.toString());
                // The dialog is dismissed before any row changes. The catch below dismisses it
                // too, so it closes on every path that reaches onPostExecute.
                progressDialog.dismiss();
                // These checks repeat the cached branch of onCreateView and act on the row fields
                // bound by the view that started this task.
                reportlinlayfleetsummary.setVisibility(View.VISIBLE);
                if(Apputils.selectedReports.contains("Travel Distance By LatLang")){
                    reportlinlaytravel.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("Stoppage Report")) {
                    reportlinlaystoppage.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("History Report"))
                {
                    reportlinlayhistory.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("Speed Monitor Report"))
                {
                    reportlinlayspeedmonitor.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("POI History Report"))
                {
                    reportlinlaypoi.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("Input History Report"))
                {
                    reportlinlayinput.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("Trip Report"))
                {
                    reportlinlaytrip.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("Travel Distance By LatLang"))
                {
                    reportlinlaytravelbylatlng.setVisibility(View.VISIBLE);
                }
                if(Apputils.selectedReports.contains("Speedwise Distance Travelled Report")){
                    reportlinlaydisttravel.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
                // On failure no row is made visible, not even the fleet summary. An empty or
                // unparsable reply fails before the clear, so the cache keeps its previous
                // contents. A failure after some names were added leaves those names cached, and
                // the next onCreateView uses them without refetching.
                progressDialog.dismiss();
            }
        }
    }
}
