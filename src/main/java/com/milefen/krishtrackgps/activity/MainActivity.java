/*
 * Runs the login screen, which can log in two ways: automatically from saved preferences when a
 * username, password and 10-digit mobile number are stored, or from the login button after
 * validating the fields. Both paths pick the account type from the checked radio button, write the
 * matching endpoint string into Apputils.selectuser and fill the user or subuser login URL
 * template. Each then starts SendNToken to register the Firebase id and calls logindwnldrsp, which
 * fetches the URL on a worker thread and passes the body to a main-thread Handler. A non-negative
 * integer reply is stored as "managerid" and opens HomeActivity, while other replies show a toast.
 * Location and phone-state permissions are requested from onCreate through PermissionManager, and
 * result() offers to re-ask if any are denied.
 */
package com.milefen.krishtrackgps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.permissionutils.AskagainCallback;
import com.milefen.krishtrackgps.permissionutils.FullCallback;
import com.milefen.krishtrackgps.permissionutils.PermissionEnum;
import com.milefen.krishtrackgps.permissionutils.PermissionManager;
import com.milefen.krishtrackgps.permissionutils.PermissionUtils;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Implementing FullCallback lets PermissionManager deliver the grouped grant and deny lists to
 * result() once a request finishes.
 */
public class MainActivity extends Activity implements FullCallback {
    private EditText edtpassword;
    private EditText edtusername;
    String TAG = "MainActivity", status, message, userid, password;
    private RadioGroup radioGroup;
    RadioButton radioButton, radioButtonimps_dialog, radioButtonneft_dialog;
    private Button btnlogin;
    private RelativeLayout rl;
    private EditText txtMobile;
    String selectuser, send_token, regId;
    Activity mActivity;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        FirebaseApp.initializeApp(MainActivity.this);
        mActivity = this;
        // The registration id falls back to an empty string when none has been stored, so it is
        // not null at this point.
        SharedPreferences firebasePrefs = getSharedPreferences("ah_firebase", MODE_PRIVATE);
        regId = firebasePrefs.getString("regId", "");
        Log.e(TAG, "displayFirebaseRegId  " + regId);

        // The permission request is asynchronous, so the rest of onCreate keeps running while the
        // system or rationale dialogs are on screen.
        askRequiredPermissions();
        rl = findViewById(R.id.relativeLogin);
        edtusername = findViewById(R.id.edUsername);
        edtpassword = findViewById(R.id.edPassword);
        txtMobile = findViewById(R.id.txtMobile);
        btnlogin = findViewById(R.id.btnLogin);
        radioGroup = findViewById(R.id.radioGroupserver_dialog);
        radioButtonimps_dialog = findViewById(R.id.radioButtonimps_dialog);
        radioButtonneft_dialog = findViewById(R.id.radioButtonneft_dialog);
        edtpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        String username1 = preferences.getString("username", "");
        String password1 = preferences.getString("password", "");
        String selectuserpref = preferences.getString("SelectUSer", "");
        String mobileno = preferences.getString("mobileno", "");

        String select = preferences.getString("SelectUSer", "");
        Log.e(TAG, "selectuser123...." + select);
        // This reads the layout's initial check before the saved choice is applied below, so
        // selectuser is recomputed at 112 for auto-login and at 147 on click.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        radioButton = findViewById(selectedId);
        selectuser = radioButton.getText().toString().trim();
        Log.e(TAG, "SELECTUSERradio   " + selectuserpref);

        // "SelectUSer" holds the endpoint string written at 172, not a button label. Only the
        // subuser endpoint value checks the neft button; any other value, including the empty
        // default on first launch, checks the imps button.
        if (selectuserpref.equalsIgnoreCase("getandrojsonforuserkrishtrack")) {
            radioButtonneft_dialog.setChecked(true);
        } else {
            radioButtonimps_dialog.setChecked(true);
        }

        // Auto-login requires all three saved values, and the mobile number must be exactly 10
        // characters, which matches the check the button applies before saving.
        if (username1.length() > 0 && password1.length() > 0 && mobileno.length() == 10) {

            Apputils.saveUser(MainActivity.this);

            Apputils.AllUrl();
            edtusername.setText("" + username1);
            edtpassword.setText("" + password1);
            txtMobile.setText("" + mobileno);

            int selectedId1 = radioGroup.getCheckedRadioButtonId();
            radioButton = findViewById(selectedId1);
            selectuser = radioButton.getText().toString().trim();

            if (selectuser.equalsIgnoreCase("User")) {
                Apputils.selectuser = "getandrojsonforkrishtrack";
            } else {
                Apputils.selectuser = "getandrojsonforuserkrishtrack";
            }

            Log.e(TAG, "selectuser123456   " + selectuser);

            // Each placeholder gets a URL-encoded value, for example "a b&c" becomes "a+b%26c".
            // URLEncoder output contains no '$' or '\', so replaceAll's replacement syntax leaves
            // it unchanged.
            String finalloginurl = null;
            if (selectuser.equalsIgnoreCase("User")) {
                finalloginurl = Apputils.Login_Url_User
                        .replaceAll("<usrnm>", URLEncoder.encode(username1))
                        .replaceAll("<pwd>", URLEncoder.encode(password1));
            } else {
                finalloginurl = Apputils.Login_Url_Subuser
                        .replaceAll("<usrnm>", URLEncoder.encode(username1))
                        .replaceAll("<pwd>", URLEncoder.encode(password1));
            }
            // SendNToken reads the username and password from the EditTexts, which is why they are
            // filled at 108-110 before this call.
            generateToken();
            logindwnldrsp(finalloginurl);
        }


        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The inputs are trimmed, so a field holding only spaces counts as empty in the
                // checks below.
                userid = edtusername.getText().toString().trim();
                password = edtpassword.getText().toString().trim();
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = findViewById(selectedId);
                selectuser = radioButton.getText().toString().trim();
                // Apputils.selectuser is cleared and then always reassigned from the label:
                // "User", compared without case, selects the user endpoint, and every other label
                // selects the subuser endpoint.
                Apputils.selectuser = "";

                Log.e(TAG, "selectuser..." + selectuser);
                if (selectuser.equalsIgnoreCase("User")) {
                    Apputils.selectuser = "getandrojsonforkrishtrack";
                } else {
                    Apputils.selectuser = "getandrojsonforuserkrishtrack";
                }
                Log.e(TAG, "Apputils.selectuser...." + Apputils.selectuser);
                Apputils.AllUrl();
                final String mobileno1 = txtMobile.getText().toString().trim();

                // The checks run in order (username, password, then mobile number). Only the first
                // failure shows a toast, and nothing is saved or sent.
                if (0 >= userid.length()) {
                    Toast.makeText(MainActivity.this, "Invalid User Name.", Toast.LENGTH_SHORT).show();
                } else if (0 >= password.length()) {
                    Toast.makeText(MainActivity.this, "Invalid Password.", Toast.LENGTH_SHORT).show();
                } else if (mobileno1.length() != 10) {
                    Toast.makeText(MainActivity.this, "Invalid Mobile No.", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("username", userid);
                    editor.putString("password", password);
                    editor.putString("mobileno", mobileno1);
                    editor.putString("SelectUSer", Apputils.selectuser);
                    // commit() writes synchronously, so the values the next launch uses for
                    // auto-login are stored before the request starts.
                    editor.commit();
                    String finalloginurl = null;
                    Log.e(TAG, "Apputils below...." + Apputils.selectuser);
                    if (selectuser.equalsIgnoreCase("User")) {
                        finalloginurl = Apputils.Login_Url_User
                                .replaceAll("<usrnm>", URLEncoder.encode(userid))
                                .replaceAll("<pwd>", URLEncoder.encode(password));
                    } else {

                        finalloginurl = Apputils.Login_Url_Subuser
                                .replaceAll("<usrnm>", URLEncoder.encode(userid))
                                .replaceAll("<pwd>", URLEncoder.encode(password));
                    }
                    generateToken();
                    logindwnldrsp(finalloginurl);
                }
            }
        });
    }


    /**
     * Starts the Firebase id registration without waiting for it. Any exception thrown while
     * starting the task is logged and does not block the login call that follows.
     */
    private void generateToken() {
        try {
            if (regId != null) {
                new MainActivity.SendNToken().execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "semd E: " + e);
            e.printStackTrace();
        }
    }


    /**
     * Sends the username, password, Firebase registration id and a device identifier to
     * Apputils.FCM_Url. Its result is only logged and is never used by the login flow.
     */
    private class SendNToken extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arguments) {
            String response = "";
            try {
                String devid = "";
                // Above API 28 the device id comes from ANDROID_ID. On API 28 and below it comes
                // from TelephonyManager, which relies on the READ_PHONE_STATE permission asked for
                // in askRequiredPermissions.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    devid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    devid = telephonyManager.getDeviceId();
                }
                // A null device id is replaced with an empty string before encoding, and each
                // placeholder is replaced literally with its URL-encoded value.
                response = CustomHttpClient.executeHttpGet(Apputils.FCM_Url
                        .replace("<username>", URLEncoder.encode(edtusername.getText().toString()))
                        .replace("<password>", URLEncoder.encode(edtpassword.getText().toString()))
                        .replace("<key>", URLEncoder.encode(regId))
                        .replace("<imei>", URLEncoder.encode(devid == null ? "" : devid)));

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception leaves the response as the empty string it started as.
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "result  " + result);
        }
    }

    @SuppressLint("ApplySharedPref")
    protected void logindwnldrsp(final String urllogin) {
        // Stops the fade animation that onResume set on the layout, so it does not run behind the
        // progress dialog.
        rl.clearAnimation();
        final ProgressDialog pd = new ProgressDialog(MainActivity.this,
                R.style.MyTheme);
        pd.setMessage("Waiting for authentication.");
        pd.show();
        new Thread() {
            public void run() {
                String text = "";
                Message msg = Message.obtain();
                // The tag 2 must match the check in handleMessage, or the response is ignored and
                // the progress dialog stays open.
                msg.what = 2;
                try {
                    text = CustomHttpClient.executeHttpGet(urllogin);
                    // Every path, success or exception, puts "text" into the bundle, so the
                    // handler always finds the key. After a failure it holds "", which cannot be
                    // parsed and ends up as status -5.
                    Bundle bndl = new Bundle();
                    bndl.putString("text", text);

                    msg.setData(bndl);

                } catch (IOException e) {

                    Bundle bndl = new Bundle();
                    bndl.putString("text", text);
                    msg.setData(bndl);

                    e.printStackTrace();
                } catch (Exception e) {

                    Bundle bndl = new Bundle();
                    bndl.putString("text", text);
                    msg.setData(bndl);
                    e.printStackTrace();
                    e.printStackTrace();
                }
                responseHandler.sendMessage(msg);
            }

            // This field is initialised when the anonymous Thread is constructed on the main
            // thread inside logindwnldrsp, so the Handler binds to the main looper. That lets
            // handleMessage touch dialogs and views even though sendMessage is called from the
            // worker.
            private Handler responseHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 2) {
                        Bundle bndl = msg.getData();
                        String response = bndl.getString("text");
                        // HTML markup around the reply is stripped before parsing, for example
                        // "<b>37</b>" becomes "37".
                        response = Html.fromHtml(response.trim()).toString().trim();
                        System.out.println("Response = " + response);
                        int status;
                        try {
                            status = Integer.parseInt(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // -5 matches neither -1 nor -2, so a reply that is not a number, or is
                            // empty, gets the generic "valid information" toast.
                            status = -5;
                        }

                        Log.e(TAG, "Response = " + response);

                        // A non-negative value is taken as the id to store, for example a reply of
                        // "37" saves "managerid" as "37". Zero counts as success.
                        if (status >= 0) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor edt = pref.edit();
                            edt.putString("managerid", "" + status);
                            edt.commit();
                            pd.dismiss();


                            edtpassword.setText("");
                            edtusername.setText("");
                            txtMobile.setText("");

                            // Clears the shared static lists in Apputils so HomeActivity does not
                            // start with data from an earlier session.
                            Apputils.selectedReports.clear();
                            Apputils.alldevicelist.clear();
                            // Finishing before starting HomeActivity removes the login screen from
                            // the back stack.
                            MainActivity.this.finish();
                            Intent i = new Intent(MainActivity.this, HomeActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                        } else if (status == -1) {
                            pd.dismiss();
                            Toast.makeText(MainActivity.this, "Please enter valid Username/Password.",
                                    Toast.LENGTH_SHORT).show();

                        } else if (status == -2) {
                            pd.dismiss();
                            Toast.makeText(MainActivity.this, "Right now your Account is Deactivate.",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            pd.dismiss();
                            Toast.makeText(MainActivity.this, "Please enter valid information.", Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            };

        }.start();
    }


    /**
     * Asks for coarse location, fine location and phone state only when at least one is missing,
     * and only on API 23 or higher. askagain(true) routes rationale prompts through showDialog,
     * and the final outcome goes to result().
     */
    private void askRequiredPermissions() {
        if (!PermissionUtils.isGranted(this, PermissionEnum.ACCESS_COARSE_LOCATION)
                || !PermissionUtils.isGranted(MainActivity.this, PermissionEnum.ACCESS_FINE_LOCATION)
                || !PermissionUtils.isGranted(MainActivity.this, PermissionEnum.READ_PHONE_STATE)
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<PermissionEnum> pelist = new ArrayList<>();
                pelist.add(PermissionEnum.ACCESS_COARSE_LOCATION);
                pelist.add(PermissionEnum.ACCESS_FINE_LOCATION);
                pelist.add(PermissionEnum.READ_PHONE_STATE);

                PermissionManager.with(this).permissions(pelist)
                        .askagain(true)
                        .askagainCallback(new AskagainCallback() {
                            @Override
                            public void showRequestPermission(UserResponse response) {
                                showDialog(response);
                            }
                        }).callback(this).ask();
            }
        }
    }

    /**
     * Forwarding to PermissionManager.handleResult is what lets PermissionManager build the lists
     * passed to result() and continue any re-ask flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.handleResult(requestCode, permissions, grantResults);

        if (PermissionUtils.isGranted(MainActivity.this, PermissionEnum.ACCESS_COARSE_LOCATION)
                && PermissionUtils.isGranted(MainActivity.this, PermissionEnum.ACCESS_FINE_LOCATION)
                && PermissionUtils.isGranted(MainActivity.this, PermissionEnum.POST_NOTIFICATIONS)
        ) {
            PermissionUtils.isGranted(mActivity, PermissionEnum.READ_PHONE_STATE);
        }
    }


    /**
     * OK tells PermissionManager to request again. CANCEL reports a refusal and closes this
     * activity, so the app cannot continue without the permission.
     */
    private void showDialog(final AskagainCallback.UserResponse response) {
        new AlertDialog.Builder(this)
                .setTitle("Permission needed")
                .setMessage("This app really need this permission to use this application, Please allow this permission?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        response.result(true);
                    }
                })

                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        response.result(false);
                        mActivity.finish();
                    }
                })
                .show();
    }


    /**
     * Replays the fade-in animation on every resume. With no active network, or one that is
     * neither connected nor connecting, it cancels the animation and shows the NetworkCheck
     * dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Animation animfade;
        animfade = AnimationUtils.loadAnimation(MainActivity.this,
                R.anim.animatio_login);
        rl.setAnimation(animfade);
        animfade.setFillAfter(true);
        animfade.startNow();
        ConnectivityManager connmngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connmngr.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
            rl.clearAnimation();
            NetworkCheck.onCreateDialog(MainActivity.this);
        }
    }

    /**
     * Instead of calling the default back handling, this finishes the activity, sends the task to
     * the background and plays the back-slide transition.
     */
    @Override
    public void onBackPressed() {
        rl.clearAnimation();
        MainActivity.this.finish();
        moveTaskToBack(true);
        overridePendingTransition(R.anim.backslide_in_left, R.anim.backslide_out_left);
    }

    /**
     * The dialog appears only when something was actually asked and at least one permission is in
     * the denied list; permissions denied forever do not trigger it on their own. Allow runs the
     * whole request again, and Exit closes the activity.
     */
    @Override
    public void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied, ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked) {
        if (!permissionsAsked.isEmpty()) {
            if (!permissionsDenied.isEmpty()) {
                String msg = "You haven't allowed all permission requested by " + getString(R.string.app_name);
                new AlertDialog.Builder(mActivity)
                        .setTitle("Permission Request")
                        .setMessage(msg)
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                askRequiredPermissions();
                            }

                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mActivity.finish();
                            }
                        })
                        .show();
            }
        }
    }
}
