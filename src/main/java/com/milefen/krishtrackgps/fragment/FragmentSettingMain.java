/*
 * Shows the settings screen as four tappable rows, and sends each tap either to a password-change
 * screen or to a small dialog that reads and writes the app's default shared preferences.
 * onCreateView inflates the layout and titles the host's toolbar, then initComponent looks up the
 * rows and addComponent registers this fragment as their click listener, in that order, because
 * the listeners need the looked-up views. onClick compares the tapped view with each row. The
 * startup, map and sound dialogs each save string values under the keys "startupscreen",
 * "traffic_layer", "sound" and "vibrate" when their submit button is pressed.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

/**
 * The Class FragmentSettingMain is a fragment class that lists all the options
 * related to settings. Option setting change password, startup setting, map
 * settings, sound settings available through this class.
 */
public class FragmentSettingMain extends BaseFragment implements OnClickListener {

    /**
     * The four rows are kept as fields so that onClick can match the tapped view against them by
     * reference rather than by id.
     */
    private RelativeLayout rltv_change, rltv_startup, rltv_mapsetting,
            rltv_sound;
    private View rootView;
    /**
     * Filled only when the startup dialog opens, and read again later inside that dialog's submit
     * listener.
     */
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    /**
     * Reused by all three dialogs; each time a dialog opens, it is pointed at that dialog's own
     * submit button before its listener is attached.
     */
    private Button btn_submit;

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passing false keeps the inflated view unattached, since the fragment manager adds the
        // returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragmentsettingmain, container,
                false);
        Apputils.pagepos = 36;
        ((HomeActivity) getActivity()).textViewToolBarTitle
                .setText("Settings");
        // The lookups must run before addComponent, which calls setOnClickListener on these four
        // fields.
        initComponent(rootView);
        addComponent();
        return rootView;
    }

    /**
     * Inits the component.
     *
     * @param rootView the root view
     */
    private void initComponent(View rootView) {
        rltv_change = rootView.findViewById(R.id.rltv_change);
        rltv_startup = rootView
                .findViewById(R.id.rltv_startup);
        rltv_mapsetting = rootView
                .findViewById(R.id.rltv_mapsetting);
        rltv_sound = rootView.findViewById(R.id.rltv_sound);
    }

    /**
     * Adds the component.
     */
    private void addComponent() {
        rltv_change.setOnClickListener(this);
        rltv_startup.setOnClickListener(this);
        rltv_mapsetting.setOnClickListener(this);
        rltv_sound.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // The checks are separate if statements, not else-if; each row is a different view, so a
        // single tap matches at most one block.
        if (v == rltv_change) {
            Fragment fragment = new FragmentChangePassword();
            // Passing this class's name as the back-stack entry lets the back button return from
            // the password screen to these settings.
            replaceFragment(fragment, R.id.content_frame,
                    FragmentSettingMain.class.getName());
        }

        if (v == rltv_startup) {
            final Dialog viewDialogStartup = new Dialog(getActivity());
            // FLAG_DIM_BEHIND is passed as both the flag value and the mask, so only that bit is
            // switched on and the screen behind the dialog is darkened.
            viewDialogStartup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Android requires window features to be requested before setContentView; calling it
            // after content is set throws an exception.
            viewDialogStartup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflate = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout's root size attributes are not applied, so setLayout
            // below sizes the window to wrap its content.
            View view = inflate.inflate(R.layout.dialog_startup, null, false);
            viewDialogStartup.setContentView(view);
            viewDialogStartup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            viewDialogStartup.show();
            // The radio group and button are looked up after show(), through the dialog, which
            // searches the content view set above.
            radioGroup = viewDialogStartup
                    .findViewById(R.id.radioGroupserver);
            btn_submit = viewDialogStartup
                    .findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Gets the id of the checked radio button in the group, which findViewById
                    // then turns back into the button to read its label.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    radioButton = viewDialogStartup
                            .findViewById(selectedId);
                    // The saved choice is decided by the button's visible label, trimmed and
                    // compared ignoring case; for example "Live Tracking " becomes "live tracking"
                    // and matches the third branch, storing "2".
                    String startupscreen = radioButton.getText().toString()
                            .trim();
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(getActivity()).edit();
                    // The three labels map to the stored strings "0", "1" and "2". A label
                    // matching none of them saves nothing, shows no toast and leaves the dialog
                    // open.
                    if (startupscreen.equalsIgnoreCase("Dashboard")) {
                        editor.putString("startupscreen", "0");
                        // commit writes synchronously before the toast appears, so anything
                        // reading "startupscreen" afterwards sees the new value.
                        editor.commit();
                        Toast.makeText(
                                getActivity(),
                                "StartUp screen Successfully set as a Dashboard",
                                Toast.LENGTH_SHORT).show();
                        viewDialogStartup.dismiss();
                    }
                    if (startupscreen.equalsIgnoreCase("Vehical Status")) {
                        editor.putString("startupscreen", "1");
                        editor.commit();
                        Toast.makeText(
                                getActivity(),
                                "StartUp screen Successfully set as a Vehical Status",
                                Toast.LENGTH_SHORT).show();
                        viewDialogStartup.dismiss();
                    }
                    if (startupscreen.equalsIgnoreCase("Live Tracking")) {
                        editor.putString("startupscreen", "2");
                        editor.commit();
                        Toast.makeText(
                                getActivity(),
                                "StartUp screen Successfully set as a Live Tracking",
                                Toast.LENGTH_SHORT).show();
                        viewDialogStartup.dismiss();
                    }

                }
            });
        }
        if (v == rltv_mapsetting) {
            final Dialog viewDialogMapsetting = new Dialog(getActivity());
            viewDialogMapsetting.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            viewDialogMapsetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflate = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflate
                    .inflate(R.layout.dialog_mapsetting, null, false);
            viewDialogMapsetting.setContentView(view);
            viewDialogMapsetting.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            viewDialogMapsetting.show();
            // The editor is created when the dialog opens and is only committed when submit is
            // pressed, so closing the dialog any other way leaves the stored value unchanged.
            final SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).edit();
            final CheckBox checkBox = viewDialogMapsetting
                    .findViewById(R.id.checkbox_traffic_layer);
            // The flag is stored as a string, not a boolean; if the key is missing the default
            // "false" is used, so the checkbox starts unchecked until a value has been saved.
            String traffic_layer = PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).getString(
                            "traffic_layer", "false");
            // The comparison ignores case, so any casing of "true" checks the box; every other
            // value leaves it unchecked.
            if (traffic_layer.equalsIgnoreCase("true")) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            btn_submit = viewDialogMapsetting
                    .findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both branches write the key, so one submit always leaves "traffic_layer"
                    // holding exactly "true" or "false" to match the checkbox.
                    if (checkBox.isChecked()) {
                        editor.putString("traffic_layer", "true");
                        editor.commit();
                        Toast.makeText(getActivity(),
                                "Traffic Layer Successfully activate.",
                                Toast.LENGTH_SHORT).show();
                        viewDialogMapsetting.dismiss();
                    } else {
                        editor.putString("traffic_layer", "false");
                        editor.commit();
                        Toast.makeText(getActivity(),
                                "Traffic Layer Successfully Deactivate.",
                                Toast.LENGTH_SHORT).show();
                        viewDialogMapsetting.dismiss();
                    }

                }
            });
        }
        if (v == rltv_sound) {
            final Dialog viewDialogSoundsetting = new Dialog(getActivity());
            viewDialogSoundsetting.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            viewDialogSoundsetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflate = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflate.inflate(R.layout.dialog_soundsetting, null,
                    false);
            viewDialogSoundsetting.setContentView(view);
            viewDialogSoundsetting.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            viewDialogSoundsetting.show();
            // This single editor collects both the "sound" and the "vibrate" writes from the
            // submit listener below.
            final SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).edit();
            final Switch switch_sound = viewDialogSoundsetting
                    .findViewById(R.id.switch_sound);
            final Switch switch_vibrate = viewDialogSoundsetting
                    .findViewById(R.id.switch_vibrate);
            btn_submit = viewDialogSoundsetting
                    .findViewById(R.id.btn_submit);
            // Both switches start from the saved strings. A missing key reads as "false", so on
            // first use both switches start off.
            SharedPreferences sp_sound = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String sound = sp_sound.getString("sound", "false");
            String vibrate = sp_sound.getString("vibrate", "false");
            if (sound.equalsIgnoreCase("true")) {
                switch_sound.setChecked(true);
            } else {
                switch_sound.setChecked(false);
            }
            if (vibrate.equalsIgnoreCase("true")) {
                switch_vibrate.setChecked(true);
            } else {
                switch_vibrate.setChecked(false);
            }
            btn_submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The sound and vibrate checks run one after the other, so one submit writes
                    // both keys, commits twice and shows two toasts. For example, sound on and
                    // vibrate off gives "Sound Activate." then "Vibrate Deactivate.".
                    if (switch_sound.isChecked()) {
                        editor.putString("sound", "true");
                        editor.commit();
                        Toast.makeText(getActivity(), "Sound Activate.",
                                Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();
                    } else {
                        editor.putString("sound", "false");
                        editor.commit();
                        Toast.makeText(getActivity(), " Sound Deactivate.",
                                Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();
                    }
                    // Runs whatever the sound branch did, so the vibrate key is written even
                    // though dismiss has already been called above.
                    if (switch_vibrate.isChecked()) {
                        editor.putString("vibrate", "true");
                        editor.commit();
                        Toast.makeText(getActivity(), "Vibrate activate.",
                                Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();
                    } else {
                        editor.putString("vibrate", "false");
                        editor.commit();
                        Toast.makeText(getActivity(), "Vibrate Deactivate.",
                                Toast.LENGTH_SHORT).show();
                        viewDialogSoundsetting.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Replace fragment.
     *
     * @param fragment    the fragment
     * @param resourceId  the resource id
     * @param backStackId the back stack id
     */
    void replaceFragment(Fragment fragment, int resourceId, String backStackId) {

        // The transaction comes from the host activity's support fragment manager, so the new
        // fragment replaces whatever that activity shows in resourceId.
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // Animations must be set before replace, because they apply only to operations added after
        // the call.
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(resourceId, fragment);
        Log.e("ContentValues", "TAG::" + backStackId);
        // Adding to the back stack under backStackId means back navigation reverses this replace
        // and brings the previous fragment back.
        ft.addToBackStack(backStackId);
        // commit schedules the transaction asynchronously; the swap takes effect on a later pass
        // of the main thread, not on return from this call.
        ft.commit();
    }
}
