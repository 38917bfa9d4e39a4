/*
 * Shows the manager's request history as a scrollable list. AsyncTaskDevice reads managerid from
 * preferences, fetches a JSON array from Apputils.getAllRequestIdByMid_URL, and refills the shared
 * allRequestsList. It then binds that list through DashboardDetaiAdapter. Pull-to-refresh clears
 * the list and runs a new task. The back image closes this screen and opens HomeActivity.
 */
package com.milefen.krishtrackgps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelAllRequest;
import com.milefen.krishtrackgps.util.Apputils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllRequestDetailsActivity extends AppCompatActivity {
    private String TAG = "AllRequestDetailsActivity";
    private ImageView imageView1;
    /**
     * A single list instance shared by every adapter this screen creates, so clearing it empties
     * whatever adapter is currently bound.
     */
    private ArrayList<ModelAllRequest> allRequestsList = new ArrayList<>();
    private RecyclerView rv_all;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DashboardDetaiAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alldetails);
        initComponent();

    }

    private void initComponent() {
        rv_all = findViewById(R.id.rv_all);

        imageView1 = this.findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Calling startActivity after finish still launches HomeActivity. finish only
                // marks this activity to close once the current callback returns.
                startActivity(new Intent(AllRequestDetailsActivity.this, HomeActivity.class));

            }
        });

        AsyncTaskDevice asyncTaskDevice = new AsyncTaskDevice();
        asyncTaskDevice.execute("");

        swiperefresh();
    }

    private void swiperefresh() {
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The list is cleared before the reload, so the current adapter briefly
                        // holds no items and is told so. onPostExecute clears it again anyway.
                        allRequestsList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        AsyncTaskDevice asyncTaskDevice = new AsyncTaskDevice();
                        asyncTaskDevice.execute("");

                        // The swipe spinner is hidden after 100 ms whether or not the load has
                        // finished. From then on, the task's ProgressDialog is the only sign of
                        // progress.
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stop the refresh animation
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 100); // Delay in millis
                    }

                });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark);
    }


    public class DashboardDetaiAdapter extends RecyclerView.Adapter<DashboardDetaiAdapter.CreditHolder> {

        Context context;
        List<ModelAllRequest> dashboardDetailItems;
        private Filter fRecords;
        private Dialog dialog;

        public DashboardDetaiAdapter(Context context, ArrayList<ModelAllRequest> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
        }

        @Override
        public CreditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alldigital_row, null);
            return new CreditHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CreditHolder holder, int position) {
            ModelAllRequest item = dashboardDetailItems.get(position);

            // Each row shows four prefixed labels. The message text comes from the model's
            // getMassage, which the task fills from the "Massage" JSON key.
            holder.digi_name.setText("Vehical Name : " + item.getVehicleName());
            holder.tv_deviceName.setText("Request Response : " + item.getRequestResponse());
            holder.tv_Mobileno.setText("Message : " + item.getMassage());
            holder.tv_Email.setText("Date : " + item.getDate());
        }

        @Override
        public int getItemCount() {
            // There is no null check, because the list passed in is always the non-null
            // allRequestsList.
            return dashboardDetailItems.size();
        }

        public class CreditHolder extends RecyclerView.ViewHolder {
            TextView digi_name;
            TextView tv_deviceName;
            TextView tv_Mobileno;
            TextView tv_Email;

            public CreditHolder(View itemView) {
                super(itemView);
                digi_name = itemView.findViewById(R.id.digi_name);
                tv_deviceName = itemView.findViewById(R.id.tv_deviceName);
                tv_Mobileno = itemView.findViewById(R.id.tv_Mobileno);
                tv_Email = itemView.findViewById(R.id.tv_Email);
            }
        }

    }

    /**
     * Fetches and parses the request list. Each load needs a new instance, because an AsyncTask
     * can be executed only once and each instance owns its own progress dialog.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {

        final ProgressDialog progressDialog = new ProgressDialog(AllRequestDetailsActivity.this, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting Information.");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {

                // Reads the preference on the background thread. A missing id gives an empty
                // string, which is still substituted into the URL.
                String mid = PreferenceManager.getDefaultSharedPreferences(AllRequestDetailsActivity.this).getString("managerid", "");
                // The id is URL-encoded before substitution, so a value like "12 3" becomes
                // "12+3". replaceAll matches "<mid>" as a regex, which here is the literal text.
                String url = Apputils.getAllRequestIdByMid_URL
                        .replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(url);
                response = CustomHttpClient.executeHttpGet(url);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The list is cleared before parsing. As a result, a failed request or bad JSON leaves
            // it empty rather than showing stale rows.
            allRequestsList.clear();
            try {
                // An empty response from a failed request throws a JSONException here, which goes
                // straight to the catch block.
                JSONArray jsonArray = new JSONArray(result);
                System.out.println("JArray===>"+jsonArray);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    ModelAllRequest request = new ModelAllRequest();

                    request.setVehicleName(jsonObject.getString("VehicleName"));
                    request.setRequestResponse(jsonObject.getString("RequestResponse"));
                    request.setMassage(jsonObject.getString("Massage"));
                    request.setDate(jsonObject.getString("UpdatedDate"));
                    allRequestsList.add(request);
                }
                // A new adapter and layout manager are set on every successful parse, which resets
                // the scroll position. If parsing throws, the rest is skipped silently and the
                // previous adapter stays, told that its list has changed.
                adapter = new DashboardDetaiAdapter(AllRequestDetailsActivity.this, allRequestsList);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AllRequestDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
                rv_all.setLayoutManager(mLayoutManager);
                rv_all.setAdapter(adapter);

            } catch (Exception e) {
                // The adapter is null if the very first load fails. In that case nothing is bound
                // and the list stays blank.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
