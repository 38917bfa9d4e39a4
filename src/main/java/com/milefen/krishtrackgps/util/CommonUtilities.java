/*
 * Gathers helpers and constants used across the app. It provides broadcast helpers that send under
 * one fixed action, a connectivity check, a soft-keyboard hider, a timestamp freshness test, iText
 * PDF fonts and URL templates built on one server base. The methods are independent and keep no
 * state between calls. The only mutable statics are maxRecords and the shared Font objects.
 */
package com.milefen.krishtrackgps.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class CommonUtilities {

    public static String maxRecords = "";

    /**
     * Intent used to display a message in the screen.
     */

    static final String DISPLAY_MESSAGE_ACTION =
            "com.milefen.bonrix.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Base URL of the server.
     */
    static final String SERVER_URL = "http://fleet-backend.example/gcm/";


    // google project id
    static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Built from SERVER_URL at class load; this template and Inviteapplink end with an open
     * clientName= parameter.
     */
    public static final String SHAREIT_URL = SERVER_URL + "androidDisplayMessage/get.do?clientName=";
    public static final String MESSAGES_URL = SERVER_URL + "androidMessages2/getAndroid2.do?";

    static final String DOWNLOAD_IMAGE_URL = SERVER_URL + "upload/<cli>/";


    static final String Inviteapplink = SERVER_URL + "ApkUrlAction/getApkUrl.do?clientName=";
    /**
     * Tokens <msg>, <cli> and <ph> are left in the template as written.
     */
    static final String Invitesendlink = SERVER_URL + "SendHttpMsgAction/SendHttpMsg.do?message=<msg>&clientName=<cli>&phNo=<ph>";


    public static final String NOTI_MSG_PREFERENCE = "noti_msg";
    public static final String MAX_RECORD_PREFERENCE = "max_record";

    static final String FEEDBACK_URL = SERVER_URL + "sendFeedbackAdminAction/sendFeedbackAdmin.do?message=<msg>&clientName=<clname>&phNo=<ph>";


    /**
     * Times Roman fonts: 18 bold, 12 red, 16 bold white and 12 normal. These are shared static
     * instances, so changing one affects every later user.
     */
    public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
    public static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD, BaseColor.WHITE);
    public static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);


    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        System.out.println("display message===" + message);
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Goes to every receiver registered for DISPLAY_MESSAGE_ACTION, with the text under
        // EXTRA_MESSAGE.
        context.sendBroadcast(intent);
    }

    /**
     * Copies all extras of the given intent into a new intent with the display action, so
     * receivers see whatever keys were passed, not only EXTRA_MESSAGE.
     */
    static void displayMessage(Context context, Intent extras) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }


    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection, so the null check must come first. True is
        // returned only when the network is both available and connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;

    }

    public static void hideKeyBoard(Activity context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused, a fresh View stands in so that getWindowToken is called on a
        // non-null object.
        View view = context.getCurrentFocus();
        if (view == null)
            view = new View(context);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true if the given time is at most 10 minutes in the past.
     */
    public static boolean checktimings(String date) {
        boolean flag = false;
        try {
            Calendar newdate = Calendar.getInstance();
            // Parsing uses the device's default time zone, so the string is read as local time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.S");
            // The string must match the pattern, including its fractional-second field. A mismatch
            // or a null string throws, which the catch below turns into false.
            Date d2 = simpleDateFormat.parse(date);

            long diff = newdate.getTime().getTime() - d2.getTime();
            Log.e("diff", "diff  " + diff);
            // toMinutes truncates: 10 minutes 59 seconds (659000 ms) gives 10 and passes, while 11
            // minutes fails. A timestamp in the future gives a negative difference and also
            // passes.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            Log.e("minutes", "minutes  " + minutes);

            if (minutes <= 10) {
                flag = true;
            } else {
                flag = false;
            }

        } catch (Exception e) {
            Log.e("ParseException", e.toString());
            flag = false;
            e.printStackTrace();
        }

        return flag;
    }


}
