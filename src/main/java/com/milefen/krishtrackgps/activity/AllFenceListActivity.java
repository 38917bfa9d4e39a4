/*
 * Lists the logged-in manager's geofences and lets the user open one on a map or delete it. The
 * manager id is read once from default shared preferences, and AlertlistAsyncTask then fetches the
 * fence list as a JSON array and binds it through a fresh FenceAdapter. Each row's map icon opens
 * CircleFenceActivity or PolygonFenceActivity, depending on the fence type. Each row's remove icon
 * asks for confirmation and then runs DeletelistAsyncTask. On success that task starts a new
 * AlertlistAsyncTask, so the list always comes back from the server instead of being edited
 * locally. The floating button opens MapActivity1, presumably to create a fence.
 */
package com.milefen.krishtrackgps.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.FenceListModel;
import com.milefen.krishtrackgps.util.Apputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllFenceListActivity extends AppCompatActivity {

    private String TAG = "AllFenceListActivity";
    private RecyclerView recyclerView;
    FenceAdapter fenceAdapter;
    ArrayList<FenceListModel> fenceListModels;
    /**
     * Manager id from the "managerid" preference, or an empty string if it is absent. It is set in
     * onCreate before any list task starts, because AlertlistAsyncTask substitutes it into the
     * "<mid>" placeholder on its background thread.
     */
    String mid;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mid = defaultSharedPreferences.getString("managerid", "");
        Log.e(TAG, "mid   " + mid);

        // The layout must be inflated before initCoponent, which looks up the toolbar, list and
        // button by id.
        setContentView(R.layout.activity_fencelist);
        initCoponent();
    }

    private void initCoponent() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("All Fence");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.rv_category);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllFenceListActivity.this, MapActivity1.class));
            }
        });
        // The first load starts only after recyclerView is assigned, because onPostExecute writes
        // to it.
        new AlertlistAsyncTask().execute();

    }

    /**
     * Binds FenceListModel rows to row_fence views. It holds the list it is given rather than a
     * copy, and each reload replaces the whole adapter.
     */
    public class FenceAdapter extends RecyclerView.Adapter<FenceAdapter.CustomViewHolder1> {

        private List<FenceListModel> categoryListA;
        private Context mContext;

        public FenceAdapter(FragmentActivity context, List<FenceListModel> categoryListA) {
            this.mContext = context;
            this.categoryListA = categoryListA;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {

            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fence, null, false);
            CustomViewHolder1 viewHolder = new CustomViewHolder1(v1);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder1 customViewHolder, @SuppressLint("RecyclerView") final int position) {
            final FenceListModel model = categoryListA.get(position);
            customViewHolder.tv_name.setText(model.getFencename());
            customViewHolder.tv_type.setText(model.getFencetype());
            customViewHolder.iv_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type match ignores case, so "Circle" and "CIRCLE" both open the circle
                    // screen. Any type other than circle or polygon only shows a toast.
                    if (model.getFencetype().equalsIgnoreCase("circle")) {

                        // Circle fence value is "lat,lng,radius"
                        FenceListModel fenceListModel = categoryListA.get(position);
                        // After trimming, the value is split on commas. For example, "
                        // 12.5,77.1,300 " gives lat "12.5", lng "77.1" and radius "300", and all
                        // three are passed on as strings. A value with fewer than three parts
                        // throws ArrayIndexOutOfBoundsException here.
                        String fence = fenceListModel.getFencevalue().trim();
                        String lat = fence.split(",")[0];
                        String lng = fence.split(",")[1];
                        String radius = fence.split(",")[2];
                        Intent intent = new Intent(AllFenceListActivity.this, CircleFenceActivity.class);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        // The radius goes out under the key "radious", and the receiving activity
                        // must read that same key.
                        intent.putExtra("radious", radius);
                        intent.putExtra("fencename", fenceListModel.getFencename());
                        startActivity(intent);
                    } else if (model.getFencetype().equalsIgnoreCase("polygon")) {
                        Intent intent = new Intent(AllFenceListActivity.this, PolygonFenceActivity.class);
                        intent.putExtra("fencename", model.getFencename());
                        // Polygon points are not parsed here. The trimmed raw value is passed
                        // whole to PolygonFenceActivity.
                        intent.putExtra("fencevalue", model.getFencevalue().trim());
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "Something Wrong...!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            customViewHolder.iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AllFenceListActivity.this);
                    builder.setTitle("Confirm Delete Fence...");
                    builder.setMessage("Are you sure you want delete this Fence ?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fence id is captured from this row's model when the dialog is
                            // confirmed, so the delete targets the row that was tapped even if the
                            // list reloads in between.
                            new DeletelistAsyncTask(model.getFenceId()).execute();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                }
            });


        }

        @Override
        public int getItemCount() {
            // If the list is null, the adapter reports zero rows instead of throwing.
            return (null != categoryListA ? categoryListA.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {

            private TextView tv_name, tv_type;
            private ImageView iv_map, iv_remove;


            public CustomViewHolder1(View view) {
                super(view);
                tv_name = view.findViewById(R.id.titleTxt);
                tv_type = view.findViewById(R.id.devicetitleTxt);
                iv_map = view.findViewById(R.id.iv_map);
                iv_remove = view.findViewById(R.id.iv_remove);
            }
        }
    }

    /**
     * Deletes one fence by id and refreshes the list if the server confirms.
     */
    private class DeletelistAsyncTask extends AsyncTask<String, Void, String> {
        String fid;
        public DeletelistAsyncTask(String fenceId) {
            this.fid = fenceId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with Apputils.dismissDialog in onPostExecute, which runs whether or not the
            // request succeeded.
            Apputils.showDialog(AllFenceListActivity.this);

        }

        @Override
        protected String doInBackground(String... params) {
            String strResult = "";
            try {
                Log.e(TAG, "delete   " + Apputils.deleteFence.replace("<fenceid>", fid));
                // The fence id replaces the "<fenceid>" placeholder in Apputils.deleteFence. Any
                // exception is caught and leaves strResult empty.
                strResult = CustomHttpClient.executeHttpGet(Apputils.deleteFence.replace("<fenceid>", fid));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            Log.e(TAG, "result    " + strResult);
            Apputils.dismissDialog();
            // Only a response that is exactly "1" after trimming counts as success. An empty
            // string from a failed request, or any other text, takes the failure toast.
            if (strResult.trim().equalsIgnoreCase("1")) {
                Toast.makeText(AllFenceListActivity.this, "Fence Deleted Successfully...!", Toast.LENGTH_SHORT).show();
               // Reloading the list from the server is the only way the deleted row disappears. No
               // row is removed from the current adapter.
               new AlertlistAsyncTask().execute();
            } else {
                Toast.makeText(AllFenceListActivity.this, "Fence not  Deleted,Please try again ...!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Loads all fences for mid and rebuilds the adapter. It runs on first display and after each
     * successful delete.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(AllFenceListActivity.this);

        }

        @Override
        protected String doInBackground(String... params) {
            String strResult = "";
            try {
                strResult = CustomHttpClient.executeHttpGet(Apputils.fencelist.replace("<mid>", mid));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            Apputils.dismissDialog();
            try {
                // A new list is created on every load, so the adapter being replaced keeps the old
                // list untouched until it is swapped out.
                fenceListModels = new ArrayList<>();
                fenceListModels.clear();
                // An empty or non-JSON response throws here, and the catch leaves the list empty.
                // If an object lacks one of the five keys, getString throws, and the fences parsed
                // before it are kept.
                JSONArray jsonArray = new JSONArray(strResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FenceListModel fenceListModel = new FenceListModel();
                    fenceListModel.setFenceId(jsonObject.getString("FenceId"));
                    fenceListModel.setFencevalue(jsonObject.getString("fencevalue"));
                    fenceListModel.setFencetype(jsonObject.getString("fencetype"));
                    fenceListModel.setFencename(jsonObject.getString("fencename"));
                    fenceListModel.setManagerid(jsonObject.getString("managerid"));
                    fenceListModels.add(fenceListModel);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
            // When nothing parsed, the list shows no rows, so after deleting the last fence its
            // row goes too.
            if (fenceListModels.size() <= 0) {
                Toast.makeText(AllFenceListActivity.this, "No Data Found....!!!", Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(new FenceAdapter(AllFenceListActivity.this, fenceListModels));
            } else {
                fenceAdapter = new FenceAdapter(AllFenceListActivity.this, fenceListModels);
                // Each successful load sets a new layout manager and adapter, which resets
                // scrolling to the top.
                recyclerView.setLayoutManager(new LinearLayoutManager(AllFenceListActivity.this));
                recyclerView.setAdapter(fenceAdapter);
            }
        }

    }
}
