/*
 * Holds the app's shared static state: HTTP endpoint templates, preference key names, selection
 * lists, a device list, an SMS list and one shared progress dialog. Many templates put selectuser
 * into the URL path by string concatenation. When the class first initializes, selectuser is
 * empty, so those fields start with a bare ".jsp" path. To use a stored user type, call saveUser
 * to load selectuser from the default SharedPreferences, then call AllUrl to reassign every
 * template so the selectuser-based ones pick up the new value. The templates carry angle-bracket
 * tokens such as <mid> and <did>, which nothing in this class replaces.
 */
package com.milefen.krishtrackgps.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelClassSMSMsgList;

import java.util.ArrayList;
import java.util.List;

public class Apputils {

	/**
	 * Static and shared across the whole process; no method in this class assigns it.
	 */
	public static Context context;

	/**
	 * Mutable list shared by every caller; this class neither reads nor clears it.
	 */
	public  static List<String> selectedReports = new ArrayList<>();

	/**
	 * Key under which saveUser reads the user type from the default SharedPreferences.
	 */
	public static final String  SELECTUSER="SelectUSer";
	/**
	 * Starts empty, and the field initializers below run after this line in textual order. The
	 * templates that concatenate it therefore hold an empty path segment until AllUrl rebuilds
	 * them. Only saveUser assigns it in this class.
	 */
	public static String selectuser="";

	public static final String USER_NAME_PREFERENCE = "username";

	/**
	 * Not rebuilt by AllUrl, as with the request-id, FCM, validity, login, address and fence
	 * templates, so its text stays as written here; <dnm> and <onoff> are its tokens.
	 */
	public static String ENGINE_URL="http://fleet-backend.example/EventController?opr=setAndroEvent&devicename=<dnm>&eventvalue=<onoff>";

	public static String getAllRequestIdByMid_URL ="http://fleet-backend.example/getandrojsonforkrishtrack.jsp?opr=getAllRequestIdByMid&mid=<mid>";

	public static String FCM_Url="http://fleet-backend.example/GcmController?opr=saveuserkey&username=<username>&password=<password>&key=<key>&imei=<imei>";

	public static String Validity_Url="http://fleet-backend.example/PaymentkrishtrackController?opr=checkmessage&mid=<mid>";

	/**
	 * The user and subuser login endpoints share the <usrnm> and <pwd> tokens but go to different
	 * server paths, and neither depends on selectuser.
	 */
	public static String Login_Url_User = "http://fleet-backend.example/controllerServlet?Operation=andro_login&uid=<usrnm>&passwd=<pwd>";
	public static String Login_Url_Subuser = "http://fleet-backend.example/getandrojsonforuserkrishtrack.jsp?opr=andro_login&uid=<usrnm>&passwd=<pwd>";

	/**
	 * These alert-setting templates use a fixed controller path that does not include selectuser;
	 * AllUrl reassigns them to the same text.
	 */
	public static String change_manager_alert_setting = "http://fleet-backend.example/GcmController?opr=changemidalert&mid=<mid>&midalert=<on,off>";
	public static String change_device_alert_setting = "http://fleet-backend.example/GcmController?opr=chnagedevicealert&did=<did>&devicealert=<on,off>";
	public static String change_alertList_setting="http://fleet-backend.example/GcmController?opr=changemidwisealert&mid=<mid>&midalert=<on,off>&alertId=<alertId>";


	public static String all_Alert_Url = "http://fleet-backend.example/GcmController?opr=Alertlisttt&mid=<mid>";

	public static String devicewise_onoff_url = "http://fleet-backend.example/GcmController?opr=chnagedevicewisealert&did=<did>&devicealert=<on,off>&alertId=<alertId>";

	public static String all_DeviceAlert_Url = "http://fleet-backend.example/GcmController?opr=Alertdevicelisttt&mid=<mid>";

	/**
	 * Built while selectuser is still empty, so the path is just ".jsp" until AllUrl runs after
	 * saveUser; with selectuser "abc" it becomes abc.jsp.
	 */
	public static String vehiclelist_status = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getstatus&mid=<mid>";

	public static String getAddressUrl = "http://fleet-backend.example/getandrojsonforkrishtrack.jsp?opr=getlocbydid&did=<did>";

	public static String managerAdvanceSetting_Url = "http://fleet-backend.example/GcmController?opr=getgcmalertvaluessetting&mid=<mid>";

	/**
	 * Shared list created once at class load; this class never fills or clears it.
	 */
	public static ArrayList<ModelClassDeviceNameAll> alldevicelist = new ArrayList<ModelClassDeviceNameAll>();

	public static String FOLDER_NAME="KrishTrack";

	public static List<ModelClassSMSMsgList> smsmsglist = new ArrayList<ModelClassSMSMsgList>();

	public static int pagepos=0,pageposfromback=0;

	/**
	 * Single shared dialog reference, null until showDialog first runs and replaced by each later
	 * call.
	 */
	public static ProgressDialog progressDialog;

	public static String getdevice_name_all = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getdevicelistByMid&mid=<mid>";

	public static String device_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehileByMid&mid=<mid>";

	public static String device_list1 = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehileByMid1&mid=<mid>";

	public static String changepassword = "http://fleet-backend.example/"+ selectuser +".jsp?opr=ChangePass&mid=<mid>&newPwd=<newPwd>&oldPwd=<oldPwd>";

	public static String moving_car_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=moving";

	public static String stop_car_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=stop";

	public static String ideal_car_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=ideal";

	public static String dead_car_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=dead";

	public static String single_did_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleBydeviceid&did=<dd>";

	/**
	 * Device templates take <dd> for device ids and <sdt> and <edt> for start and end dates.
	 */
	public static String totalkm_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getodaysrunkmbydate&dids=<dd>&sdate=<sdt>&edate=<edt>";

	public static String playback_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getplayback&did=<dd>&sdate=<sdt>&edate=<edt>";

	public static String smsmsg_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getdevicecommandlistbymid&mid=<mid>";

	//******************Fence*****************************//

	public static String fencelist="http://fleet-backend.example/getandrojsonforkrishtrack.jsp?opr=getfencelist&managerid=<mid>";

	/**
	 * Fence templates use a fixed JSP path and are not rebuilt by AllUrl.
	 */
	public  static  String addFence="http://fleet-backend.example/getandrojsonforkrishtrack.jsp?opr=addfencedata&managerid=<mid>&name=<name>&fencevalue=<fencevalue>&fencetype=<fencetype>";

	public  static  String deleteFence="http://fleet-backend.example/getandrojsonforkrishtrack.jsp?opr=deletefence&fenceid=<fenceid>";

	//****************** Reports API ***************//

	public static String report_name = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getReportinfo&mid=<mid>";

	public static String report_summary = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getstopagereport&mid=<mid>&sdate=<sdt>&edate=<edt>";

	public static String travel_details = "http://fleet-backend.example/"+ selectuser +".jsp?opr=gettravelreportDetails&did=<dd>&sdate=<sdt>&edate=<edt>";

	public static String stopage_details = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getstopagereportDetalisnew&did=<dd>&sdate=<sdt>&edate=<edt>";

	public static String stopage_time_did = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getstopagetimebydid&did=<dd>&sdate=<sdt>&edate=<edt>";

	/**
	 * %20 is an encoded space. The value put in for <edt> is followed by " 23:59:59" and <sdt> by
	 * " 00:00:00", so the request spans whole days.
	 */
	public static String speed_distance_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getspeedwisesummaryReport&todate=<edt>%2023:59:59&did=<dids>&fromdate=<sdt>%2000:00:00";

	/**
	 * Unlike the speed reports, this one sends <sdt> and <edt> with no appended time.
	 */
	public static String fleet_summary_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=fleetsummaryreport&fromdate=<sdt>&todate=<edt>&did=<dids>";

	public static String travel_distance_by_latlng_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=travellatlangByDate&stime=<sdt>&etime=<edt>&deviceid=<dids>";

	public static String speed_monitor_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getspeedmoniteringReport&todate=<edt>%2023:59:59&deviceid=<did>&speedlimit=<spd>&fromdate=<sdt>%2000:00:00";

	/**
	 * Here the day bounds are given to the minute (00:00 and 23:59), not to the second as in the
	 * speed reports.
	 */
	public static String history_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=gethistoryreport&did=<did>&fromdate=<sdt>%2000:00&todate=<edt>%2023:59&interval=<min>";

	/**
	 * bypoi is fixed to false in the template; only <did>, the two dates and <min> are left to
	 * fill.
	 */
	public static String trip_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=gettripreport&did=<did>&fromdate=<sdt>%2000:00&todate=<edt>%2023:59&mintrip=<min>&bypoi=false";

	public static String poi_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getpoilistByMid&mid=<mid>";

	public static String poi_history_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=poihistoryreport&edate=<edt>%2023:59&did=<did>&sdate=<sdt>%2000:00&poiname=<pnm>&km=<mtr>&mid=<mid>";

	public static String input_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getdigitalinput&did=<did>";

	public static String input_history_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getinputhistoryreport&todate=<edt>%2023:59&did=<did>&fromdate=<sdt>%2000:00&ioreport=<ipt>";

	/**
	 *  Advance Alert
	 */

	public static List<String> selectedDevList = new ArrayList<>();

	/**
	 * Integer positions kept beside selectedDevList; nothing in this class keeps the two lists the
	 * same length.
	 */
	public static List<Integer> selecDevPosition = new ArrayList<>();

	/**
	 * Advance-alert templates use the fixed controller path and are reassigned unchanged by
	 * AllUrl.
	 */
	public static String ad_managerlevelsettung_url = "http://fleet-backend.example/GcmController?opr=savegcmalertsettingbymid&mid=<mid>&settingalertId=<settingalertId>&alertvalue=<alertvalue>";

	public static String ad_managerlevelReset_url = "http://fleet-backend.example/GcmController?opr=resetgcmalertsettingbymid&mid=<mid>";

	public static String ad_devicelevelsetting_url = "http://fleet-backend.example/GcmController?opr=savegcmalertsettingbydid&did=<did>&settingalertId=<settingalertId>&alertvalue=<alertvalue>";

	public static String ad_devicelevelReset_url = "http://fleet-backend.example/GcmController?opr=resetgcmalertsettingbydid&did=<did>";

	static {
		// Runs once at class initialization, after every field initializer above it, and logs an
		// empty message at error level.
		Log.e("Apputils ", "");
	}

	/**
	 * Reads only selectuser and does not rebuild the URL fields; call AllUrl afterwards so the
	 * selectuser-based templates use the loaded value.
	 */
	public static void saveUser(Activity context) {
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// A missing key yields the empty default, which leaves the selectuser-based paths as a
			// bare ".jsp".
			selectuser = preferences.getString(Apputils.SELECTUSER, "");
			Log.e("Apputils...", "selectuser..." + selectuser);

		} catch (Exception e) {
			// Any failure while reading also resets it to empty, so a failed read has the same
			// effect as a missing key.
			selectuser = "";
			Log.e("Apputils...", "Exception..." + e);
		}

	}

	/**
	 * Rebuilds the URLs so that they use the current selectuser.
	 */
	public static void AllUrl() {

		// Each assignment rebuilds its template from scratch. If a caller had overwritten one of
		// these fields with a filled-in URL, this call restores the placeholder text.
		change_manager_alert_setting = "http://fleet-backend.example/GcmController?opr=changemidalert&mid=<mid>&midalert=<on,off>";
		change_device_alert_setting = "http://fleet-backend.example/GcmController?opr=chnagedevicealert&did=<did>&devicealert=<on,off>";
		change_alertList_setting="http://fleet-backend.example/GcmController?opr=changemidwisealert&mid=<mid>&midalert=<on,off>&alertId=<alertId>";

		all_Alert_Url = "http://fleet-backend.example/GcmController?opr=Alertlisttt&mid=<mid>";

		devicewise_onoff_url = "http://fleet-backend.example/GcmController?opr=chnagedevicewisealert&did=<did>&devicealert=<on,off>&alertId=<alertId>";

		all_DeviceAlert_Url = "http://fleet-backend.example/GcmController?opr=Alertdevicelisttt&mid=<mid>";

		// From here on, the path segment comes from the current selectuser, read at the moment
		// AllUrl runs.
		vehiclelist_status = "http://fleet-backend.example/"+selectuser+".jsp?opr=getstatus&mid=<mid>";

		managerAdvanceSetting_Url = "http://fleet-backend.example/GcmController?opr=getgcmalertvaluessetting&mid=<mid>";

		getdevice_name_all = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getdevicelistByMid&mid=<mid>";

		device_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehileByMid&mid=<mid>";

		device_list1 = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehileByMid1&mid=<mid>";

		changepassword = "http://fleet-backend.example/"+ selectuser +".jsp?opr=ChangePass&mid=<mid>&newPwd=<newPwd>&oldPwd=<oldPwd>";

		moving_car_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=moving";

		stop_car_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=stop";

		ideal_car_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=ideal";

		dead_car_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleByStatus&mid=<mid>&status=dead";

		single_did_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getVehicleBydeviceid&did=<dd>";

		totalkm_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getodaysrunkmbydate&dids=<dd>&sdate=<sdt>&edate=<edt>";

		playback_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getplayback&did=<dd>&sdate=<sdt>&edate=<edt>";

		smsmsg_list  = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getdevicecommandlistbymid&mid=<mid>";

//**************Reports_Url*********************//

		report_name = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getReportinfo&mid=<mid>";

		report_summary = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getstopagereport&mid=<mid>&sdate=<sdt>&edate=<edt>";

		travel_details = "http://fleet-backend.example/"+ selectuser +".jsp?opr=gettravelreportDetails&did=<dd>&sdate=<sdt>&edate=<edt>";

		stopage_details = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getstopagereportDetalisnew&did=<dd>&sdate=<sdt>&edate=<edt>";

		stopage_time_did = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getstopagetimebydid&did=<dd>&sdate=<sdt>&edate=<edt>";

		// AllUrl repeats the text of the field initializers, so the only change it makes to these
		// report templates is the selectuser segment.
		speed_distance_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getspeedwisesummaryReport&todate=<edt>%2023:59:59&did=<dids>&fromdate=<sdt>%2000:00:00";

		fleet_summary_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=fleetsummaryreport&fromdate=<sdt>&todate=<edt>&did=<dids>";

		travel_distance_by_latlng_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=travellatlangByDate&stime=<sdt>&etime=<edt>&deviceid=<dids>";

		speed_monitor_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getspeedmoniteringReport&todate=<edt>%2023:59:59&deviceid=<did>&speedlimit=<spd>&fromdate=<sdt>%2000:00:00";

		history_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=gethistoryreport&did=<did>&fromdate=<sdt>%2000:00&todate=<edt>%2023:59&interval=<min>";

		trip_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=gettripreport&did=<did>&fromdate=<sdt>%2000:00&todate=<edt>%2023:59&mintrip=<min>&bypoi=false";

		poi_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getpoilistByMid&mid=<mid>";

		poi_history_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=poihistoryreport&edate=<edt>%2023:59&did=<did>&sdate=<sdt>%2000:00&poiname=<pnm>&km=<mtr>&mid=<mid>";

		input_list = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getdigitalinput&did=<did>";

		input_history_report = "http://fleet-backend.example/"+ selectuser +".jsp?opr=getinputhistoryreport&todate=<edt>%2023:59&did=<did>&fromdate=<sdt>%2000:00&ioreport=<ipt>";

	//*****************Advance Alert Url**********************//

		ad_managerlevelsettung_url = "http://fleet-backend.example/GcmController?opr=savegcmalertsettingbymid&mid=<mid>&settingalertId=<settingalertId>&alertvalue=<alertvalue>";

		ad_managerlevelReset_url = "http://fleet-backend.example/GcmController?opr=resetgcmalertsettingbymid&mid=<mid>";

		ad_devicelevelsetting_url = "http://fleet-backend.example/GcmController?opr=savegcmalertsettingbydid&did=<did>&settingalertId=<settingalertId>&alertvalue=<alertvalue>";

		ad_devicelevelReset_url = "http://fleet-backend.example/GcmController?opr=resetgcmalertsettingbydid&did=<did>";

	}



	/**
	 * Constant key names; of the keys in this class, only SELECTUSER is read by the code here.
	 */
	public static final String MANAGERID_PREFERENCE="managerid";

	public static final String PASSWORD_PREFERENCE="password";

	public static final String MOBILE_PREFERENCE="mobileno";

	public  static final String  DID_PREFERENCE="didpref";

	public  static final String  STATUS_PREFERENCE="statuspref";

	public static final String DTYPE_PREFERENCE = "dtyppref";

	public  static final String FROM_DATE_PREFERENCE="frmdtpref";

	public  static final String TO_DATE_PREFERENCE="todtpref";

	public static final String STARTUPSCREENT = "startupscreen";

	public static final String VIBRATE = "vibrate";

	public static final String SOUND = "sound";

	public static final String TRAFFIC_LAYER = "traffic_layer";

	/**
	 * Creates a new themed dialog on every call and overwrites progressDialog, so dismissDialog
	 * only reaches the most recent one.
	 */
	public static void showDialog(Activity context) {
		progressDialog = new ProgressDialog(context,R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
	}

	/**
	 * Precondition: showDialog must have run first. Before that, progressDialog is null and
	 * dismiss throws NullPointerException.
	 */
	public static void dismissDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Joins the non-empty entries with commas.
	 */
	public static String arrayToString(String[] array) {
		// A comma is added only when sb already has text, so separators fall between kept entries.
		// For {"", "a", null, "b"}, indexes 0 and 2 are skipped, "a" is appended bare and "b" as
		// ",b", giving "a,b". An empty array, or one with only null or empty entries, gives ""; a
		// null array throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			// The first index is handled on its own, but it gives the same result as the general
			// branch, since sb is always empty at that point.
			if (i == 0) {
				if (array[i] != null && !array[i].equals("")) {
					sb.append(array[i]);
				}
			} else {
				if (array[i] != null && !array[i].equals("")) {
					sb.append(sb.length() > 0 ? "," + array[i] : array[i]);
				}
			}
		}
		return sb.toString();
	}

	public static String getAppVersion1()
	{
		// Returns the same fixed string on each call.
		return "2.1";
	}

}
