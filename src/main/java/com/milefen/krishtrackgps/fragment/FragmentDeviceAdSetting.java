/*
 * Shows and edits per-device alert settings for the manager whose id is stored in default shared
 * preferences. On view creation it fetches one JSON list of devices, each with its alerts, and
 * renders a collapsible row per device with a nested list of alert rows. Each alert row edits its
 * value with a spinner or a text field, and its save button sends one GET request. A device row's
 * button asks the server to reset that device. Save and reset each reload the whole list when the
 * server replies with a positive number; the save task reads the URL that the click handler left
 * in a field.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelAdDeviceSettings;
import com.milefen.krishtrackgps.util.Apputils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fetch, save and reset requests run on AsyncTask worker threads. Their results are applied to
 * the views back on the UI thread.
 */
public class FragmentDeviceAdSetting extends BaseFragment {
	private View rootView;
	private RecyclerView rv_categoryList;
	private ArrayList<ModelAdDeviceSettings> AlertSettings;
	private AlertAdapter alertAdapter;
	private String TAG = "FragmentDeviceAdSetting";
	private Button btn_reset_setting;
	/**
	 * Filled from the "managerid" preference in onCreateView before the first fetch starts; stays
	 * empty if the preference is missing.
	 */
	private String mid = "";
	/**
	 * Overwritten by every device-row bind and every reset click, so it holds whichever device was
	 * touched last.
	 */
	private String did;
	private String id ="";

	/**
	 * Written by an alert row's save click just before AlertOnOffAsyncTask starts; that task's
	 * doInBackground reads it instead of taking an argument.
	 */
	private String sendalertsetting_Url;
	private static String status = "";

	public FragmentDeviceAdSetting() {

	}
	/**
	 * The given text is stored in the arguments under the key "msg".
	 */
	public static FragmentDeviceAdSetting newInstance(String param1) {
		FragmentDeviceAdSetting fragment = new FragmentDeviceAdSetting();
		Bundle args = new Bundle();
		args.putString("msg", param1);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentaddevicetsetting, container, false);
		initComponent(rootView);
		// Read before the task below is started, because the fetch URL is built from mid in
		// doInBackground.
		mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");

		new AlertlistAsyncTask().execute();

		return rootView;
	}

	private void initComponent(View rootView) {
		this.rv_categoryList = rootView
				.findViewById(R.id.rv_category);
	}



	/**
	 * Outer list with one row per device; each bind builds a fresh nested adapter over that
	 * device's alerts.
	 */
	public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1>
	{
		private Context mContext;

		private List<ModelAdDeviceSettings> deviceList;
		private DeviceAlertAdapter deviceAlertAdapter;
		private List<ModelAlertAdSetting> alerttypeList;
		Animation animFadein;
		Animation animFadein1;
		public AlertAdapter(FragmentActivity activity,List<ModelAdDeviceSettings> categoryList) {
			this.mContext = activity;
			this.deviceList=categoryList;
		}
		@Override
		public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewtype) {
			View view=null;
			view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_deviceadsetting,null, false);
			return new CustomViewHolder1(view);
		}
		@Override
		public void onBindViewHolder(final CustomViewHolder1 viewHolder1, final int position) {
			animFadein =
					AnimationUtils.loadAnimation(getActivity()
							, R.anim.slide_in_down);
			animFadein1 =
					AnimationUtils.loadAnimation(getActivity()
							, R.anim.slide_out_down);
			// Holders are recycled, so each bind starts collapsed with the down arrow; otherwise a
			// row could show another device's expanded state.
			viewHolder1.linearLayout2.setVisibility(View.GONE);
			viewHolder1.ivimg.setBackgroundResource(R.drawable.down_arror);
			final ModelAdDeviceSettings model = deviceList.get(position);
			viewHolder1.tv_vehicalno.setText(model.getDname());
			viewHolder1.linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicking the header toggles the alert panel and swaps the arrow to match.
					if (viewHolder1.linearLayout2.isShown()) {

						viewHolder1.linearLayout2.setVisibility(View.GONE);
						viewHolder1.ivimg.setBackgroundResource(R.drawable.down_arror);
					} else {

						viewHolder1.linearLayout2.setVisibility(View.VISIBLE);
						viewHolder1.ivimg.setBackgroundResource(R.drawable.up_arrow);
					}
				}
			});
			// The current value is passed into the nested adapter below, which keeps its own copy,
			// so later binds that change this field do not change where that row's saves go.
			did=model.getDid().toString();
			Log.e(TAG ,"did: "+did);

			deviceAlertAdapter = new DeviceAlertAdapter(getActivity(), model.getModelAlertAdSettingArrayList(),did);
			viewHolder1.rv_alert.setLayoutManager(new LinearLayoutManager(getActivity()));
			viewHolder1.rv_alert.setAdapter(deviceAlertAdapter);
			viewHolder1.rv_alert.scrollToPosition(model.getModelAlertAdSettingArrayList().size());
			viewHolder1.btn_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// reset the device of this row, not the one bound last
					did = model.getDid().toString();
					new ResetAsyncTask().execute(did);
				}
			});

		}
		@Override
		public int getItemCount() {
			// A null list shows no rows.
			return deviceList!=null ? deviceList.size(): 0;
		}
		public class CustomViewHolder1 extends RecyclerView.ViewHolder
		{
			private TextView tv_vehicalno;
			private RecyclerView rv_alert;
			private RelativeLayout linearLayout;
			private LinearLayout linearLayout2;
			private ImageView ivimg;
			Button btn_default;

			public CustomViewHolder1(View view) {
				super(view);
				this.tv_vehicalno = view.findViewById(R.id.tv_vehicalno);
				this.rv_alert = view.findViewById(R.id.myrecyle);
				this.linearLayout=view.findViewById(R.id.l1);
				this.linearLayout2=view.findViewById(R.id.l2);
				this.ivimg=view.findViewById(R.id.ivimg);
				this.btn_default= view.findViewById(R.id.btnSubmit);
			}
		}
	}

	/**
	 * Resets one device to its default alert settings, using the did handed to execute().
	 */
	private class ResetAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * A progress dialog stays up until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Apputils.showDialog(getActivity());
		}

		@Override
		protected String doInBackground(String... arg0) {
			String res = "";
			try {
				// The click handler hands this row's did over, since binding other rows may
				// change the field before the worker thread runs.
				res = CustomHttpClient.executeHttpGet(Apputils.ad_devicelevelReset_url.replace("<did>", arg0[0]));
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the activity check, so the dialog closes even when the screen is
			// gone.
			Apputils.dismissDialog();
			if (getActivity() == null) {
				return; // the user has left the screen
			}
			// The reply is read as a count. For example, "1\n" trims to 1 and triggers a reload,
			// while an empty reply from a failed request throws NumberFormatException, leaves 0
			// and shows the "already reset" message.
			int count = 0;
			try {
				count = Integer.parseInt(result.trim());
			} catch (NumberFormatException e) {
				Log.e(TAG, "Exception: " + e);
			}
			if (count > 0) {
				new AlertlistAsyncTask().execute();
				Toast.makeText(getActivity(), "Reset Default Setting Successfully", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getActivity(), "Already Reset Default Setting", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Inner list of one device's alerts; did1 is fixed at construction so every save from these
	 * rows targets that device.
	 */
	public class DeviceAlertAdapter extends RecyclerView.Adapter<DeviceAlertAdapter.MyViewHolder> {
		private Context mContext;
		private List<ModelAlertAdSetting> alertList;
		private String did1;

		public DeviceAlertAdapter(FragmentActivity activity, List<ModelAlertAdSetting> categoryList, String did) {
			this.mContext = activity;
			this.alertList = categoryList;
			this.did1=did;
		}
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
			View view=null;
			view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alertadsetting,null, false);
			return new MyViewHolder(view);
		}
		@Override
		public void onBindViewHolder(final MyViewHolder customViewHolder, final int position) {

			// current value of this alert, kept up to date by the spinner and text listeners
			final String[] alrtvalue = new String[1];

			ModelAlertAdSetting model = alertList.get(position);
			final String Alerttype = model.getAlerttype().toString();
			String defvalues = model.getDefalutvalues().toString();
			String values=model.getValues().toString();
			String unit = model.getUnit().toString();
			String displaytype = model.getDisplaytype().toString();

			customViewHolder.tv_alert_type.setText(Alerttype);


			// "select", in any letter case, shows the spinner panel and hides the text panel. Any
			// other display type does the reverse.
			if (displaytype.equalsIgnoreCase("select")) {
				customViewHolder.rltv2.setVisibility(View.VISIBLE);
				customViewHolder.rltv1.setVisibility(View.GONE);

				if (unit != null)
					customViewHolder.tv_unit.setText(unit);

				ArrayList<String> alert_type = new ArrayList<String>();
				// The default values form a comma-separated list of choices; "On,Off" gives two
				// items. Spaces are kept, so " Off" would not match a stored "Off" below.
				String[] tokens = defvalues.split("\\,");

				for (int i = 0; i < tokens.length; i++) {
					Log.e(TAG,"type: "+tokens[i]);
					alert_type.add(tokens[i]);

				}

				final ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),
						android.R.layout.simple_spinner_item, alert_type);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				customViewHolder.spinner_type.setAdapter(dataAdapter);
				dataAdapter.notifyDataSetChanged();
				if(!values.equals(null))
				{
					// Only a value equal to one of the tokens, exactly and case-sensitively, finds
					// a position in the adapter; for any other the first choice stays selected.
					int spinnerPosition = dataAdapter.getPosition(values);
					if (spinnerPosition >= 0) {
						customViewHolder.spinner_type.setSelection(spinnerPosition);
					}
				}
				// Seeds the current value from the selection just made. With choices "On,Off" and
				// a stored value "Off", position 1 is selected and the value starts as "Off".
				alrtvalue[0] = customViewHolder.spinner_type.getSelectedItem().toString();

			} else {
				customViewHolder.rltv1.setVisibility(View.VISIBLE);
				customViewHolder.rltv2.setVisibility(View.GONE);

				if(values!=null)
				{
					Log.e(TAG,"Myvalue: "+values);
					customViewHolder.et_defaultvalue.setText(values);
				}
				if (unit != null)
					customViewHolder.tv_unit1.setText(unit);

				// Seeded after the stored value is put into the field, so an unchanged field saves
				// the same value back.
				alrtvalue[0] = customViewHolder.et_defaultvalue.getText()
						.toString();

			}
			// Both listeners are attached whatever the display type; only the visible widget
			// receives input, so only it updates the value.
			customViewHolder.spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int pos, long id) {
					alrtvalue[0] = customViewHolder.spinner_type
							.getItemAtPosition(pos).toString();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
			customViewHolder.et_defaultvalue
					.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable s) {
							alrtvalue[0] = customViewHolder.et_defaultvalue
									.getText().toString();

						}

						public void beforeTextChanged(CharSequence s,
													  int start, int count, int after) {
							alrtvalue[0] = customViewHolder.et_defaultvalue
									.getText().toString();
						}

						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {
							alrtvalue[0] = customViewHolder.et_defaultvalue
									.getText().toString();
						}
					});
			customViewHolder.btn_save
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {


							// The position captured at bind time picks the alert whose id is sent.
							String settingalertId = alertList.get(position).getSettingalertid().toString();

							Log.e(TAG ,"did1: "+did1);
							// Placeholders in the template are filled with this row's device,
							// alert id and current value, URL-encoded; a placeholder missing from
							// the template leaves the URL as it is.
							sendalertsetting_Url =Apputils.ad_devicelevelsetting_url
									.replace("<did>", did1)
									.replace("<settingalertId>",settingalertId)
									.replace("<alertvalue>", URLEncoder.encode(alrtvalue[0]));
							Log.e(TAG, "saveurls "+sendalertsetting_Url);
							// The URL must be in the field before execute(), since the task reads
							// the field on its worker thread.
							new AlertOnOffAsyncTask().execute();

						}
					});
		}
		@Override
		public int getItemCount() {
			// A null alert list shows no rows.
			return alertList!=null ? alertList.size(): 0;
		}
		public class MyViewHolder extends RecyclerView.ViewHolder
		{
			private Button btn_save;
			private TextView tv_alert_type, tv_unit,tv_unit1;
			private EditText et_defaultvalue;
			private Spinner spinner_type;
			private RelativeLayout rltv1,rltv2 ;

			public MyViewHolder(View view) {
				super(view);
				this.tv_alert_type = view
						.findViewById(R.id.tv_alerttype);
				this.tv_unit = view.findViewById(R.id.tv_unit);
				this.tv_unit1 = view.findViewById(R.id.tv_unit1);
				this.et_defaultvalue = view
						.findViewById(R.id.et_defaultvalue);
				this.btn_save = view.findViewById(R.id.btnSubmit);
				this.rltv1 = view.findViewById(R.id.rltv1);
				this.rltv2 = view.findViewById(R.id.rltv2);
				this.spinner_type = view.findViewById(R.id.spinner_type);

			}
		}
	}

		/**
		 * Fetches the manager's full device and alert list and replaces both adapters. It shows no
		 * progress dialog.
		 */
		private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0) {

			String res = "";
			try {
				// The manager id fills the "<mid>" placeholder; an empty id is sent as is.
				res = CustomHttpClient.executeHttpGet(Apputils.managerAdvanceSetting_Url.replace("<mid>", mid));
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// Expected shape: an array whose first element holds "devicealert", a list of
				// devices with "did", "dname" and "alerts". Each alert carries "Alerttype",
				// "displaytype", "unit", "defalutvalues", "value" and "settingalertid".
				AlertSettings = new ArrayList<ModelAdDeviceSettings>();

				// Any missing key or malformed reply throws and is only logged at the end. The
				// list on screen then stays as before, because the adapter is set only after all
				// parsing succeeds.
				JSONArray jsonArray = new JSONArray(result);
				JSONObject Jobject = jsonArray.getJSONObject(0);

				JSONArray arrayAlert = Jobject.getJSONArray("devicealert");

				for (int i = 0; i < arrayAlert.length(); i++) {
					JSONObject itemAlert = arrayAlert.getJSONObject(i);
					ModelAdDeviceSettings modelAlertSetting = new ModelAdDeviceSettings();
					modelAlertSetting.setDid(itemAlert.getString("did"));
					modelAlertSetting.setDname(itemAlert.getString("dname"));

					ArrayList<ModelAlertAdSetting> modelAlertSettingArrayList = new ArrayList<ModelAlertAdSetting>();
					JSONArray array = itemAlert.getJSONArray("alerts");

					for (int j = 0; j < array.length(); j++) {

						JSONObject item = array.getJSONObject(j);

						ModelAlertAdSetting model = new ModelAlertAdSetting();

						model.setAlerttype(item.getString("Alerttype"));
						Log.e(TAG,"Alert type: "+item.getString("Alerttype"));
						model.setDisplaytype(item.getString("displaytype"));
						model.setUnit(item.getString("unit"));
						model.setDefalutvalues(item.getString("defalutvalues"));
						model.setValues(item.getString("value"));
                         model.setSettingalertid(item.getString("settingalertid"));

						modelAlertSettingArrayList.add(model);
					}

					modelAlertSetting.setModelAlertAdSettingArrayList(modelAlertSettingArrayList);
					AlertSettings.add(modelAlertSetting);

				}
				Log.e(TAG,"tooooooooooooo type: "+AlertSettings.toString());
				// A new adapter on every refresh redraws all rows, so any device panels that were
				// expanded close again.
				alertAdapter = new AlertAdapter(getActivity(), AlertSettings);
				rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
				rv_categoryList.setAdapter(alertAdapter);
				rv_categoryList.scrollToPosition(AlertSettings.size());
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e);
			}

		}

	}
	/**
	 * Saves one alert value by sending the URL prepared by the save click.
	 */
	private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Apputils.showDialog(getActivity());
		}

		@Override
		protected String doInBackground(String... arg0) {
			String res = "";
			try {

				res = CustomHttpClient
						.executeHttpGet(sendalertsetting_Url);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the activity check, so the dialog closes even when the screen is
			// gone.
			Apputils.dismissDialog();
			if (getActivity() == null) {
				return; // the user has left the screen
			}
			// As in the reset task, a positive number counts as success. An empty or non-numeric
			// reply leaves 0 and shows the failure message.
			int count = 0;
			try {
				count = Integer.parseInt(result.trim());
			} catch (NumberFormatException e) {
				Log.e(TAG, "Exception: " + e);
			}
			if (count > 0) {
				// Reloading on success shows the stored values as the server now reports them.
				new AlertlistAsyncTask().execute();
				Toast.makeText(getActivity(),
						"Alert Successfully Saved.", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(),
						"Alert not Saved, Please try again.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
