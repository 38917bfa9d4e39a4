/*
 * Shows the settings screen: a three-tab pager and one switch for the manager's alert setting.
 * onCreateView reads the manager id, starts CheckAlertlistAsyncTask to load the current value,
 * sets up the pager, then listens to the switch. A loaded manageralert of "false" (any case)
 * checks the switch and any other value unchecks it. A user toggle stores "on" or "off" in a
 * static field and sends it with AlertlistAsyncTask, which shows a toast when the reply is a
 * positive integer. The loading flag keeps the switch change made by the load from being sent back
 * to the server.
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
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSetting extends BaseFragment {
    private Switch s_main;
    private SectionPagerAdapter sectionPagerAdapter;
    private ViewPager pager;
    private TabLayout tabLayout;

    private String TAG = "FragmentSetting";
    /**
     * Read once in onCreateView and used in both request URLs; "" when no manager id is stored.
     */
    private String mid;
    private View rootView;
    /** True while the loaded state is put on the switch, which the switch listener then ignores. */
    private boolean loading;

    public FragmentSetting() {
// Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting, container, false);
        Apputils.pagepos = 2;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mid = prefs.getString("managerid", "");
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Settings");

        // Must run before the pager, tabs and switch are used below, since it is what assigns
        // them.
        initComponent(rootView);
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only warns; the load request below still runs when offline and then fails quietly.
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(getContext());
        }

        // The switch listener is attached below, after this task has started. setChecked in
        // onPostExecute therefore also fires the listener, which skips it while loading is set.
        new CheckAlertlistAsyncTask().execute();

        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        sectionPagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        pager.setAdapter(sectionPagerAdapter);
        // Tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(pager);

        s_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the change made by CheckAlertlistAsyncTask, so loading the setting does
                // not send it straight back.
                if (loading) {
                    return;
                }
                if (isChecked) {
                    // Written before the task starts because AlertlistAsyncTask reads this static
                    // field when it builds its URL.
                    status = "on";

                    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                        NetworkCheck.onCreateDialog(getContext());
                    }

                    new AlertlistAsyncTask().execute();

                } else {
                    status = "off";

                    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                        NetworkCheck.onCreateDialog(getContext());
                    }

                    new AlertlistAsyncTask().execute();
                }
            }
        });

        return rootView;
    }

    private void initComponent(View rootView) {
        s_main = rootView.findViewById(R.id.overspeed_switch);

        pager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabs);
    }

    /**
     * Static, so both values are shared across instances of this fragment; when a load returns an
     * empty array, manageralert keeps its last value, which is "" before any load and so leaves
     * the switch unchecked.
     */
    static  String status="";
    static  String manageralert="";

    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Positions 0 to 2 match getCount; any other position returns null.
            switch (i) {
                case 0:
                    return FragmentAlertSetting.newInstance("0");
                case 1:
                    return FragmentDeviceSetting.newInstance("1");
                case 2:
                    return FragmentDeviceWiseAlertSetting.newInstance("2");
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Alert Setting";
                case 1:
                    return "Device Setting";
                case 2:
                    return "DeviceWise Setting";
            }
            return null;
        }
    }


    /**
     * Reads the manager's current alert setting and shows it on the switch.
     */
    private class CheckAlertlistAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with dismissDialog in onPostExecute.
            Apputils.showDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String get_url = Apputils.all_Alert_Url.replace("<mid>", mid);
                result = CustomHttpClient.executeHttpGet(get_url);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Apputils.dismissDialog();

            try {
                // A failed request leaves "", the parse throws, and the empty catch leaves the
                // switch as it was.
                JSONArray jsonArray = new JSONArray(s);
                // Each element overwrites manageralert, so the last element decides the switch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    manageralert = jsonObject.getString("manageralert");
                }
                // setChecked calls the listener at once when the state changes, so the flag must
                // be set before and cleared after it.
                loading = true;
                if (manageralert.equalsIgnoreCase("false")) {
                    s_main.setChecked(true);
                } else {
                    s_main.setChecked(false);
                }
                loading = false;
            } catch (Exception e) {
            }
        }
    }

    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Both placeholders are replaced literally, the second with the "on" or "off"
                // chosen by the switch.
                String get_url = Apputils.change_manager_alert_setting.replace("<mid>", mid)
                        .replace("<on,off>", status);
                result = CustomHttpClient.executeHttpGet(get_url);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Apputils.dismissDialog();
            try {
                // The reply is trimmed and parsed as an integer: " 1 " shows the toast, "0" does
                // not, and non-numeric text is printed and ignored. The toast is skipped if the
                // fragment has detached meanwhile.
                if (Integer.parseInt(s.trim()) > 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
