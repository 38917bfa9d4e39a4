/*
 * Lists stored push messages and lets the user clear them or send this device's push token to the
 * server again. onCreate opens GcmMessageDataSource, deletes rows older than olderDeleteDays,
 * loads rows with get and copies them into the static notificationListmsg that LazyAdapter
 * renders. The clear button confirms first, then empties both the database and that same list. The
 * re-register button runs SendNToken on a background thread. It fills the Apputils.FCM_Url
 * template with saved credentials, the token and a device id, then reports the server reply in a
 * toast.
 */
package com.milefen.krishtrackgps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.adapter.LazyAdapter;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.FcmMessage;
import com.milefen.krishtrackgps.service.MyFirebaseInstanceIDService;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;
import com.milefen.krishtrackgps.util.Apputils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FCMmessageActivity extends AppCompatActivity {

    /**
     * These fields are static, so they outlive any one activity instance; the list and adapter
     * seen here are the ones built by the latest onCreate.
     */
    static ListView listmsg;
    public static LazyAdapter adaptermsg;
    private String regId;
    static AsyncTask<Void, Void, Void> mRegisterTask;
    private String TAG = FCMmessageActivity.class.getSimpleName();
    static LinkedList<FcmMessage> notificationListmsg = new LinkedList<FcmMessage>();
    public static GcmMessageDataSource gcmMessageDataSource;
    /**
     * The retention window in days; onCreate deletes any message older than this many days.
     */
    private int olderDeleteDays = 30;
    private Button buttonclearall, buttonrereg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcmlist);

        SharedPreferences prefs = getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Falls back to "" when no token has been saved under "regId" in the "ah_firebase"
        // preferences.
        regId = prefs.getString("regId", "");

        listmsg = findViewById(R.id.msg);
        buttonrereg = findViewById(R.id.buttonrereg);
        buttonclearall = findViewById(R.id.buttonclearall);

        gcmMessageDataSource = new GcmMessageDataSource(this);
        // The data source must be open before the delete and get calls below.
        gcmMessageDataSource.open();
        Calendar calendar = Calendar.getInstance();
        // Moves the clock back 30 days. Opened at 10:00:00, the cutoff is 10:00:00 on the date
        // thirty days earlier, formatted as yyyy-MM-dd HH:mm:ss.
        calendar.add(Calendar.DAY_OF_MONTH, -olderDeleteDays);
        gcmMessageDataSource.delete(simpleDateFormat.format(calendar.getTime()));

        List<FcmMessage> results = gcmMessageDataSource.get("1000");

        // The list is static and survives across instances, so clearing it before addAll keeps
        // messages from appearing twice when the screen is reopened.
        notificationListmsg.clear();
        notificationListmsg.addAll(results);
        adaptermsg = new LazyAdapter(FCMmessageActivity.this, notificationListmsg, "M");
        listmsg.setAdapter(adaptermsg);
        adaptermsg.notifyDataSetChanged();

        buttonclearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInbox();
            }
        });

        buttonrereg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                generateToken();
            }
        });

        onNewIntent(getIntent());
    }

    private void generateToken() {

        // An empty regId also passes this check; doInBackground then falls back to
        // MyFirebaseInstanceIDService.refreshedToken.
        if (regId != null) {
            try {
                // Creates a new task on every click, because an AsyncTask instance can be executed
                // only once.
                new SendNToken().execute();

            } catch (Exception e) {
                Log.e(TAG, "semd E: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Yes deletes every stored row, empties the shared list and refreshes the adapter so the
     * ListView goes blank. Cancel only dismisses the dialog.
     */
    private void clearInbox() {

        AlertDialog.Builder builder = new AlertDialog.Builder(FCMmessageActivity.this);
        builder.setTitle("Clear Message!!!");
        builder.setMessage("Are you sure want to clear all Messages?.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                gcmMessageDataSource.deleteall();

                notificationListmsg.clear();
                adaptermsg.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.show();
    }


    /**
     * Locale.US keeps the cutoff string in ASCII digits whatever the device locale is.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and opens HomeActivity with a slide animation instead of
        // returning to the previous activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            startActivity(new Intent(FCMmessageActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class SendNToken extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Starts empty, so any caught exception returns "" and onPostExecute shows the failure
            // toast.
            String result_str = "";

            try {
                String imei = "";
                // From API 29 (above P) the id comes from Settings.Secure.ANDROID_ID. Older
                // versions call TelephonyManager.getDeviceId, which needs phone-state permission.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imei = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    TelephonyManager telephonyManager = ((TelephonyManager) FCMmessageActivity.this.getSystemService(Context.TELEPHONY_SERVICE));
                    imei = telephonyManager.getDeviceId();
                }

                if (regId == null || regId.equals("")) {
                    regId = MyFirebaseInstanceIDService.refreshedToken;
                }

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FCMmessageActivity.this);
                String userNamewhole = settings.getString("username", "");
                String password = settings.getString("password", "");

                // The logged URL shows the password as "****". The real request URL-encodes the
                // username and password with URLEncoder's default charset, while the token and
                // device id are inserted as they are.
                Log.e(TAG, "Token URL: " + Apputils.FCM_Url.replace("<username>", userNamewhole)
                        .replace("<password>", "****").replace("<key>", regId).replace("<imei>", imei));
                result_str = CustomHttpClient.executeHttpGet(Apputils.FCM_Url.replace("<username>", URLEncoder.encode(userNamewhole))
                        .replace("<password>", URLEncoder.encode(password)).replace("<key>", regId).replace("<imei>", imei));

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result_str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "result  " + result);
            // The reply is trimmed and compared ignoring case. A body of " 1\n" becomes "1" and
            // shows "Already Registered", "0" means newly registered, and anything else, including
            // "", is reported as a failure.
            if (result.trim().equalsIgnoreCase("1")) {
                Toast.makeText(FCMmessageActivity.this, "Already Registered..!!", Toast.LENGTH_SHORT).show();
            } else if (result.trim().equalsIgnoreCase("0")) {
                Toast.makeText(FCMmessageActivity.this, "User register successfully..!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FCMmessageActivity.this, "User registration failed, Please try again", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
