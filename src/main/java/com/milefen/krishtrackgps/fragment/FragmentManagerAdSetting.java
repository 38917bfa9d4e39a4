/*
 * Shows a manager's alert settings as an editable list, lets each row be saved on its own, and
 * offers a reset of all settings. onCreateView reads the manager id from the default shared
 * preferences and starts AlertlistAsyncTask, which fetches the settings, parses them into
 * ModelAlertAdSetting objects and installs a fresh AlertAdapter. A row's save button builds a URL
 * into the shared field sendalertsetting_Url and starts AlertOnOffAsyncTask, which reads that
 * field on a background thread. Both the save task and ResetAsyncTask treat a positive integer
 * reply as success and then reload the list, so the screen reflects what the server stored.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.util.Apputils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentManagerAdSetting extends BaseFragment {

    private String TAG="FragmentManagerAdSetting";
    private  View rootView;
    private static String status="";
    /**
     * Written by a row's save click just before AlertOnOffAsyncTask starts, and read by that task
     * in doInBackground; the field must be set before execute, and a later click overwrites it.
     */
    private String sendalertsetting_Url;

    private Button btn_reset_setting;
    /**
     * Replaced by a new list on each list load; an adapter already on screen keeps the list it was
     * built with.
     */
    private ArrayList<ModelAlertAdSetting> AlertSettings;
    private AlertAdapter alertAdapter;
    /**
     * Manager id read from preferences under "managerid", empty when absent; it replaces the <mid>
     * placeholder in the list, reset and save URLs.
     */
    private String mid="";
    private String id="";

    private RecyclerView rv_categoryList;

    /**
     * Stores the message in the fragment arguments under "msg".
     */
    public static FragmentManagerAdSetting newInstance(String message) {
        FragmentManagerAdSetting f = new FragmentManagerAdSetting();
        Bundle bdl = new Bundle();
        bdl.putString("msg", message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentadmanalertsetting, container,
                false);
        initComponent(rootView);
        addComponent();

        // The id must be read before the list task is started, because that task substitutes mid
        // into its URL in doInBackground.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mid = prefs.getString("managerid", "");

        // Initial load; the list stays empty until this reply has been parsed.
        new AlertlistAsyncTask().execute();

        return rootView;
    }

    private void initComponent(View v) {

        rv_categoryList = v.findViewById(R.id.rv_category);


        btn_reset_setting = v.findViewById(R.id.btnSubmit);

    }
    /**
     * Wires the reset button; each click starts a new reset request.
     */
    private void addComponent() {
        btn_reset_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             new ResetAsyncTask().execute();


            }});

    }

    /**
     * Sends the reset request for this manager and, on a positive numeric reply, reloads the list
     * so the reset values appear.
     */
    private class ResetAsyncTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // before the network request begins, show a progress indicator
            super.onPreExecute();

            Apputils.showDialog(getActivity());

        }

        protected String doInBackground(final String... args) {

            String response = "";
            String resetUrl = Apputils.ad_managerlevelReset_url.replace("<mid>", mid);
            try {
                // If the request throws, response stays "" and is handled like any other
                // non-numeric reply in onPostExecute.
                response = CustomHttpClient.executeHttpGet(resetUrl);

            } catch (InterruptedException e) {

                e.printStackTrace();} catch (Exception e) {

                e.printStackTrace();
            }
            return response;
        }


        protected void onPostExecute(final String result) {
            // dismiss the progress dialog after receiving data from API
            super.onPostExecute(result);
            Apputils.dismissDialog();
            if (getActivity() == null) {
                return; // the user has left the screen
            }

            int res = 0;
            try {
                res = Integer.parseInt(result.trim());
            } catch (NumberFormatException e) {
                // a non-numeric response counts as a failed reset
            }
            // Example: a reply of "1" gives res 1, so the list is reloaded and success is shown;
            // "0" or an empty reply (parseInt throws, res stays 0) shows the already-reset
            // message.
            if (res > 0) {
                new AlertlistAsyncTask().execute();
                Toast.makeText(getActivity(), "Reset Default Setting Successfully", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "Already Reset Default Setting", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Binds each setting to a row that shows either a spinner or a text field, and saves the row's
     * current value on demand.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {
        private List<ModelAlertAdSetting> categoryList;
        private Context mContext;

        public AlertAdapter(FragmentActivity context, List<ModelAlertAdSetting> categoryList) {
            this.categoryList = categoryList;
            this.mContext = context;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alertadsetting, null, false);
            return new CustomViewHolder1(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 customViewHolder, final int i) {


            // A one-element array lets the anonymous spinner listener, text watcher and save
            // click, all created in this call, share and update one value for this row.
            final String[] alrtvalue = new String[1];

             final ModelAlertAdSetting categoryResult = categoryList.get(i);
            // Setting text over textview
            String alerttype = categoryResult.getAlerttype().toString();
            Log.e(TAG, "alerttype: " +alerttype);
            String defalutvalues = categoryResult.getDefalutvalues().toString();
            String values = categoryResult.getValues().toString();
            String unit = categoryResult.getUnit().toString();
            String displaytype = categoryResult.getDisplaytype().toString();


            customViewHolder.tv_alert_type.setText(alerttype);

               // Rows whose displaytype is "select" in any letter case show the spinner block
               // rltv2; every other displaytype shows the text field block rltv1.
               if(displaytype.equalsIgnoreCase("select")) {
                   customViewHolder.rltv2.setVisibility(View.VISIBLE);
                   customViewHolder.rltv1.setVisibility(View.GONE);
                   if(unit!=null) {
                       customViewHolder.tv_unit.setText(unit);
                   }

                   ArrayList<String> listType=new ArrayList<String>();

                   // defalutvalues holds the choices separated by commas, e.g. "5,10,15" gives
                   // three items "5", "10", "15"; surrounding spaces are kept, so " 10" would not
                   // match a stored value "10".
                   String type[]=defalutvalues.split("\\,");
                  for (int a=0;a<type.length;a++){
                      Log.e(TAG, "type: " +type[a]);
                      listType.add(type[a]);
                  }

                   ArrayAdapter<String> adapterstatus = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,listType);
                   adapterstatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                   customViewHolder.spinner_type.setAdapter(adapterstatus);
                   adapterstatus.notifyDataSetChanged();
                   if(values.equals(null)){

                   }else {
                       // getPosition returns -1 when the stored value is not among the choices; the
                       // first choice then stays selected.
                       int position = adapterstatus.getPosition(values);
                       if (position >= 0) {
                           customViewHolder.spinner_type.setSelection(position);
                       }
                   }
                   // Seeds the row's value with the spinner's selection, which is the stored value
                   // when it was found, otherwise the first choice.
                   alrtvalue[0] =  customViewHolder.spinner_type.getSelectedItem().toString();

               }else{
                   customViewHolder.rltv1.setVisibility(View.VISIBLE);
                   customViewHolder.rltv2.setVisibility(View.GONE);
                   if(values!=null) {
                       customViewHolder.et_defaultvalue.setText(values);
                   }

                   if(unit!=null) {
                       customViewHolder.tv_unit1.setText(unit);
                   }
                   // Seeds the row's value with the text just placed in the field.
                   alrtvalue[0] =   customViewHolder.et_defaultvalue.getText().toString();

               }



            // Keeps alrtvalue in step with the spinner; Android also calls onItemSelected once the
            // initial selection is laid out.
            customViewHolder.spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    alrtvalue[0] =  customViewHolder.spinner_type.getItemAtPosition(position).toString();
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });





            // Each callback copies the whole current text, so after afterTextChanged the value
            // equals what the field finally shows.
            customViewHolder.et_defaultvalue.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    alrtvalue[0] =  customViewHolder.et_defaultvalue.getText().toString();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    alrtvalue[0] =  customViewHolder.et_defaultvalue.getText().toString();
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    alrtvalue[0] =  customViewHolder.et_defaultvalue.getText().toString();
                }
            });



            // The click captures this position's model, so the id sent belongs to the row that was
            // tapped.
            customViewHolder.btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The settingalertid identifies on the server which setting this row changes.
                    String settingalertid = categoryResult.getSettingalertid().toString();

                    // The URL template is filled from three placeholders; alrtvalue[0] holds
                    // whatever the spinner or text field showed last, so the saved value is the
                    // row's current on-screen choice, not the one loaded from the server. The
                    // value is URL-encoded.
                    sendalertsetting_Url = Apputils.ad_managerlevelsettung_url.replace("<mid>", mid).replace("<settingalertId>", settingalertid)
                            .replace("<alertvalue>", URLEncoder.encode(alrtvalue[0]));
                    Log.e(TAG, "sendalertsetting_Url " +sendalertsetting_Url);
                    // The task picks up the URL just stored in sendalertsetting_Url.
                    new AlertOnOffAsyncTask().execute();

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of an exception.
            return (null != categoryList ? categoryList.size() : 0);
        }

        /**
         * Caches the row's views; btnSubmit is looked up inside the row view, so it finds the
         * row's save button, not the fragment's reset button.
         */
        public class CustomViewHolder1 extends RecyclerView.ViewHolder {
            private TextView tv_alert_type,tv_unit,tv_unit1;
            private EditText et_defaultvalue;
            private Button btn_save;
            private Spinner spinner_type;
            private RelativeLayout rltv1, rltv2;
            public CustomViewHolder1(View view) {
                super(view);
                tv_alert_type = view.findViewById(R.id.tv_alerttype);
                tv_unit = view.findViewById(R.id.tv_unit);
                tv_unit1 = view.findViewById(R.id.tv_unit1);
                et_defaultvalue = view.findViewById(R.id.et_defaultvalue);

                btn_save = view.findViewById(R.id.btnSubmit);

                rltv1 = view.findViewById(R.id.rltv1);
                rltv2 = view.findViewById(R.id.rltv2);
                spinner_type = view.findViewById(R.id.spinner_type);
            }
        }
    }

    /**
     * Sends one row's new value and reports the result; a positive numeric reply triggers a reload
     * of the list.
     */
    private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // before the network request begins, show a progress indicator
            super.onPreExecute();

            Apputils.showDialog(getActivity());

        }

        protected String doInBackground(final String... args) {

            String response = "";


            try {
                // The URL is read when the background work runs, not when the task was created.
                response = CustomHttpClient.executeHttpGet(sendalertsetting_Url);

            } catch (InterruptedException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return response;
        }


        protected void onPostExecute(final String result) {
            // dismiss the progress dialog after receiving data from API
            super.onPostExecute(result);
            Apputils.dismissDialog();
            if (getActivity() == null) {
                return; // the user has left the screen
            }

            // An empty reply after a failed request or any non-numeric text leaves res at 0 and
            // shows the failure message.
            int res = 0;
            try {
                res = Integer.parseInt(result.trim());
            } catch (NumberFormatException e) {
                // a non-numeric response counts as a failed save
            }
            // Reloading replaces the adapter, so every row again shows server values and unsaved
            // edits in other rows are dropped.
            if (res > 0) {
                new AlertlistAsyncTask().execute();
                Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "Alert not Saved, Please try again.", Toast.LENGTH_SHORT).show();
            }



        }
    }


  
    
    /**
     * Fetches the manager's settings and rebuilds the list; the reset and save tasks also start it
     * after a success.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {

         protected void onPreExecute() {
            
            super.onPreExecute();

          Apputils.showDialog(getActivity());

        }

        protected String doInBackground(final String... args) {
           
            String response = "";

            // The <mid> placeholder is replaced with the manager id read in onCreateView.
            String manageurl = Apputils.managerAdvanceSetting_Url.replace("<mid>", mid);
            try {
                response = CustomHttpClient.executeHttpGet(manageurl);
                Log.e(TAG, "AlertlistAsyncTask response==>" + Apputils.managerAdvanceSetting_Url.replace("<mid>", mid));
            } catch (InterruptedException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return response;
        }


        /**
         * Parses the reply and replaces the adapter; if parsing fails, the rows already shown stay
         * in place.
         */
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);
            Apputils.dismissDialog();
         
            try {
                // A new list is built on every load, so entries from an earlier load are never
                // mixed in.
                AlertSettings = new ArrayList<ModelAlertAdSetting>();

                // get json array from web request
                JSONArray jsonrootarray = new JSONArray(result);

                // The reply is expected as an array whose first object holds the settings under
                // "maangeralert"; any further elements of the outer array are ignored.
                JSONObject jsonrootobject = jsonrootarray.getJSONObject(0);
                JSONArray jsonArray = jsonrootobject.getJSONArray("maangeralert");
                Log.e(TAG, "jsonArray: " +jsonArray);
                for (int i = 0; i < jsonArray.length(); ++i) {


                    // Each record must carry all six keys read below; getString throws for a
                    // missing key, which ends the whole load in the catch below.
                    JSONObject rec = jsonArray.getJSONObject(i);
                    ModelAlertAdSetting alertSetting = new ModelAlertAdSetting();
                    alertSetting.setAlerttype(rec.getString("Alerttype"));
                    Log.e(TAG, "Alert type: " +rec.getString("Alerttype"));
                    alertSetting.setDisplaytype(rec.getString("displaytype"));
                    alertSetting.setUnit(rec.getString("unit"));
                    alertSetting.setDefalutvalues(rec.getString("defalutvalues"));
                    alertSetting.setValues(rec.getString("value"));
                    alertSetting.setSettingalertid(rec.getString("settingalertid"));

                    AlertSettings.add(alertSetting);

                }

                // A new adapter and layout manager are set on each load instead of updating the
                // existing adapter.
                alertAdapter = new AlertAdapter(getActivity(),AlertSettings);
                rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_categoryList.setAdapter(alertAdapter);
                rv_categoryList.scrollToPosition(AlertSettings.size());



            } catch (Exception exception) {

                // Any parse failure, including an empty reply from a failed request, is only
                // logged; no message is shown to the user.
                Log.e(TAG, "Exception: " +exception);

            }
        }
    }
}
