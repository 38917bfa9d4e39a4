/*
 * Lets the user change the account password. On submit, three text fields are checked, and the old
 * password is compared with the one stored in the default shared preferences under "password".
 * Only then is the change-password URL template filled in and the ChangePassword task run. The
 * task sends a GET request off the main thread and hands the response body to onPostExecute, which
 * saves the new password and restarts HomeActivity when the body contains the success phrase. The
 * URL and the new password reach the task through instance fields, so onClick sets both before it
 * calls execute.
 */
package com.milefen.krishtrackgps.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FragmentChangePassword extends BaseFragment implements View.OnClickListener {


    private EditText et_oldpassword, et_newpassword, et_confirmpassword;

    private Button btn_submit;
    /**
     * Filled from the text fields on each submit; newpassword is read again by
     * ChangePassword.onPostExecute when the response arrives, while oldsavedpassword holds the
     * stored password read once when the view was created.
     */
    private String newpassword, confirmpasword, oldpassword, oldsavedpassword;

    /**
     * Written by onClick just before the task starts and read by doInBackground, so it must never
     * be used before a submit.
     */
    private String changePasswordUrl;

    private View rootView;
    private SharedPreferences sharedPrefs;

    private String TAG = "FragmentChangePassword";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.change_password, container, false);
        Apputils.pagepos = 32;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Change Password");


        initComponent(rootView);
        addComponent();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty string comes back when nothing is stored, and a non-empty old password can
        // never match it, so the request is then never sent.
        oldsavedpassword = sharedPrefs.getString("password", "");

        return rootView;
    }


    private void initComponent(View view) {

        // old password
        et_oldpassword = view.findViewById(R.id.et_oldpwd);

        // new password
        et_newpassword = view.findViewById(R.id.et_newpwd);

        // confirm password
        et_confirmpassword = view.findViewById(R.id.et_confirmpwd);

        //Submit Button
        btn_submit = view.findViewById(R.id.btn_submit);


    }

    private void addComponent() {
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_submit) {
            oldpassword = et_oldpassword.getText().toString();
            newpassword = et_newpassword.getText().toString();
            confirmpasword = et_confirmpassword.getText().toString();

            // Checks run in a fixed order and only the first failure is reported: the first empty
            // field gets the error, then a new/confirm mismatch, then a wrong old password. For
            // example, old "abc" against stored "abc" with new and confirm both "x1" passes every
            // check and sends the request.
            if (oldpassword.length() == 0) {
                et_oldpassword.setError("Valid Old Password");
            } else if (newpassword.length() == 0) {
                et_newpassword.setError("Valid New Password");

            } else if (confirmpasword.length() == 0) {
                et_confirmpassword.setError("Valid Confirm Password");

            } else if (newpassword.equals(confirmpasword)) {
                // A plain case-sensitive string comparison against the locally stored copy; the
                // server is not asked whether the old password is right.
                if (oldpassword.equals(oldsavedpassword)) {

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String managerId = sharedPreferences.getString("managerid", "");

                    // values are encoded so that special characters cannot alter the query
                    changePasswordUrl = Apputils.changepassword.replace("<mid>", URLEncoder.encode(managerId)).replace("<newPwd>", URLEncoder.encode(newpassword)).replace("<oldPwd>", URLEncoder.encode(oldpassword));

                    // A new task instance is needed on every submit because an AsyncTask can be
                    // executed only once.
                    new ChangePassword().execute();

                } else {
                    Toast.makeText(getActivity(), "Old password wrong, Please try again", Toast.LENGTH_SHORT).show();

                }

            } else {
                Toast.makeText(getActivity(), "Password not match, Please try again", Toast.LENGTH_SHORT).show();
            }


        }
    }


    /**
     * Runs the GET request on a background thread and reports the outcome on the main thread; it
     * returns null for any failure and the body text otherwise.
     */
    public class ChangePassword extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            String resultJson = null;
            URL url;
            try {
                url = new URL(changePasswordUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // HttpURLConnection throws an IOException here when the server answers with an
                // error status, so such replies end in the catch and come back as null.
                InputStream inputStream = urlConnection.getInputStream();

                StringBuilder buffer = new StringBuilder();
                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    // Each line keeps a trailing newline, so a one-line body "OK" becomes "OK\n";
                    // the later substring check is not affected by this.
                    buffer.append(line + "\n");
                }

                // An empty body counts as no answer and leads to the same "Server not respond"
                // toast as a network failure.
                if (buffer.length() == 0) {
                    return null;
                }
                resultJson = buffer.toString();

                return resultJson;
            } catch (IOException e) {
                Log.e(TAG, "GetCategoryList :  " + e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing stream " + e);
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.contains("Your password Reset Successfully")) {
                // The new password is saved before the screen check so the stored copy matches the
                // server even if the user has left; commit writes synchronously on the main
                // thread.
                sharedPrefs.edit().putString("password", newpassword).commit();
            }
            // The screen may have been left while the request ran; the answer then has no screen.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "Server not respond,Please Try Again", Toast.LENGTH_SHORT).show();
            } else if (result.contains("Your password Reset Successfully")) {
                Toast.makeText(getActivity(), " Your password Reset Successfully", Toast.LENGTH_SHORT).show();
                // After success a fresh HomeActivity is started and the current one finished,
                // which drops this fragment and its back stack.
                Intent i = new Intent(getActivity(), HomeActivity.class);
                startActivity(i);
                getActivity().finish();
            } else {
                // Any other body is shown as it stands, so the server's own message text reaches
                // the user.
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();


            }


        }
    }
}
