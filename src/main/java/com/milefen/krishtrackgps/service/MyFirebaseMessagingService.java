/*
 * Receives Firebase Cloud Messaging pushes, stores each one through GcmMessageDataSource and posts
 * a system notification for it. onMessageReceived first turns the sound and vibrate preferences
 * into soundUri and vibrationPattern. It then handles a notification payload and a data payload in
 * turn, so a message that carries both is saved and shown twice. Data payloads go to
 * handleDataMessage, which fills the static fields from the JSON. It takes the alert path for type
 * "dynamic" and the plain message path for any other type. The data source is opened lazily on
 * first use and closed in onDestroy.
 */
package com.milefen.krishtrackgps.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.FCMmessageActivity;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "MyFirebaseMessagingService";
	/**
	 * The service is itself a Context; this reference is used to read the default shared
	 * preferences.
	 */
	Context context = this;
	/**
	 * The static fields hold the last parsed data payload and are overwritten by each message.
	 * When notificationData is empty, the per-entry fields keep the values of an earlier message.
	 */
	public static String title;
	public static String message;
	public static String timestamp;
	public static String notificationtype;
	public static String latlong;
	public static String icon;
	public static String dname;
	public static String speed;
	public static String address;
	public static String highlight;
	public static String did;
	/**
	 * Sender of the message being handled, set in onMessageReceived and stored with each data
	 * payload.
	 */
	String senderId;
	/**
	 * Set for each message from the vibrate preference; null leaves the alert channel without
	 * vibration.
	 */
	long[] vibrationPattern;
	Uri soundUri;
	private int uniqueId;
	private int width = 500;
	/**
	 * Opened on first save and kept open for later messages until onDestroy.
	 */
	GcmMessageDataSource gcmMessageDataSource;
	/**
	 * Both notification methods create a channel with this id, name and high importance.
	 */
	String CHANNEL_ID = "Event";
	CharSequence name = "Event Notifications";
	int importance = NotificationManager.IMPORTANCE_HIGH;

	@Override
	public void onNewToken(String token) {
		MyFirebaseInstanceIDService.refreshedToken = token;
		getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("regId", token).apply();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Log.e(TAG, "From: " + remoteMessage.getFrom());
		Log.e(TAG, "Message " + remoteMessage.toString());
		Log.e(TAG, "Message get data" + remoteMessage.getData().toString());

		senderId = remoteMessage.getFrom();

		// The preferences hold the strings "true" or "false"; a missing key reads as "true", so
		// sound and vibration are on by default.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String sound = sharedPreferences.getString("sound", "true");
		String vibrate = sharedPreferences.getString("vibrate", "true");
		Log.e(TAG, "sound  " + sound);
	
		
		if (remoteMessage == null)
			return;

		// soundUri is a field read by sendNotificationWithTimeStampAlert, so it must be set before
		// any notification is built.
		if (sound.equalsIgnoreCase("true")) {
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		} else {
			soundUri = null;
		}
		if (vibrate.equalsIgnoreCase("true")) {
			// Vibration pattern of a 500 ms pause followed by 1000 ms of vibration.
			vibrationPattern = new long[]{500, 1000};
		} else {
			vibrationPattern = null;
		}

		// A notification payload is saved with its time of receipt and fixed placeholder fields, and
		// shown with its body as the text.
		if (remoteMessage.getNotification() != null) {
			Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
			String msg = remoteMessage.getNotification().getBody();
			// The saved date is the device's time of receipt, formatted in the US locale, not a
			// time taken from the message.
			SimpleDateFormat dateFormat_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			String date = dateFormat_date.format(new Date());

			if (gcmMessageDataSource == null) {
				gcmMessageDataSource = new GcmMessageDataSource(this);
				gcmMessageDataSource.open();
			}
			Log.e(TAG, "msg   " + msg);
			gcmMessageDataSource.save( date,  msg, "-", "Example Fleet Monitor" );
			// The body serves as title, text and timestamp alike.
			sendNotificationWithTimeStamp(msg, msg, msg);
		}
		if (remoteMessage.getData().size() > 0) {
			Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
			try {
				// Any failure here is logged and the data payload is dropped without saving or
				// showing anything.
				JSONObject json = new JSONObject(remoteMessage.getData().toString());
				handleDataMessage(json);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Reads title and message URL-decoded as UTF-8, plus timestamp and type, and only the first
	 * entry of notificationData. A missing key throws JSONException, which is logged, and nothing
	 * is saved or shown.
	 */
	private void handleDataMessage(JSONObject json) {
		Log.e(TAG, "push json: " + json.toString());
		try {
			JSONObject data = json;
			title = URLDecoder.decode(data.getString("title"), "UTF-8");
			message = URLDecoder.decode(data.getString("message"), "UTF-8");
			timestamp = data.getString("timestamp");
			notificationtype = data.getString("notificationtype");
			JSONArray notificationData = data.getJSONArray("notificationData");
			if (notificationData.length() != 0) {
				JSONObject notificationD = notificationData.getJSONObject(0);
				latlong = notificationD.getString("latlong");
				icon = notificationD.getString("icon");
				dname = notificationD.getString("dname");
				speed = notificationD.getString("speed");
				highlight = notificationD.getString("hightlight");
				address = notificationD.getString("address");
				did = notificationD.getString("did");

			}

			// timestamp must be epoch milliseconds as a decimal string. A non-numeric value throws
			// NumberFormatException, which the outer catch logs before anything is saved.
			Date time = new Date(Long.parseLong(timestamp));
			try {
				Log.e(TAG, "is in try block");
				SimpleDateFormat dateFormat_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				// The stored date is the time of receipt; the parsed timestamp goes only to the
				// notification.
				String date = dateFormat_date.format(new Date());
				if (gcmMessageDataSource == null) {
					gcmMessageDataSource = new GcmMessageDataSource(this);
					gcmMessageDataSource.open();
				}

				// Only the type "dynamic", in any case, takes the alert path that stores location
				// details; every other value takes the plain save.
				if (notificationtype.equalsIgnoreCase("dynamic")) {
					gcmMessageDataSource.saveAlert(message, title, date, senderId, latlong, icon, speed, dname, highlight, address, did);
					sendNotificationWithTimeStampAlert(title, message, time, icon);
					Log.e(TAG, "save GCM Alert in database from service--");
				} else {
					gcmMessageDataSource.save( date, message, senderId, title );
					sendNotificationWithTimeStamp( title, message, time.toString() );
					Log.e(TAG, "save GCM msg in database from service--");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Error : " + e);
			}

		} catch (JSONException e) {
			Log.e(TAG, "Json Exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * Posts a plain message notification that opens FCMmessageActivity with the extra KEY set to
	 * "Alert".
	 */
	public void sendNotificationWithTimeStamp(String messageTitle, String messageBody, String timestamp) {
		PendingIntent pendingIntent;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Android O and above need a notification channel
			Intent notificationIntent = new Intent(this, FCMmessageActivity.class);
			notificationIntent.putExtra("KEY", "Alert");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// From Android S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
			// there; older versions use FLAG_ONE_SHOT.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			} else{
				pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			}

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.addLine(messageBody);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			@SuppressLint("NewApi") Notification notification = new Notification.Builder(this)
					.setContentTitle(messageTitle)
					.setContentText(messageBody).setSound(defaultSoundUri)
					.setSmallIcon(R.drawable.ic_notication)
					.setChannelId(CHANNEL_ID).setLargeIcon(BitmapFactory.decodeResource
							(getApplicationContext().getResources(), R.drawable.ic_launcher)).setAutoCancel(true)
					.setContentIntent(pendingIntent).build();


			Log.e("Push", "Push received..");
			// The channel is built with default settings. If this method runs before the alert
			// method, the shared channel keeps these defaults.
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

			NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mManager.createNotificationChannel(mChannel);
			// Id 100 is shared by both methods, so each new notification replaces the one already
			// shown.
			mManager.notify(100, notification);
		} else {
			// Before Android O there are no channels, so sound, icon and intent are set on the
			// builder directly.
			Intent notificationIntent = new Intent(this, FCMmessageActivity.class);
			notificationIntent.putExtra("KEY", "Alert");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.addLine(messageBody);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(messageTitle)
					.setSmallIcon(R.drawable.ic_launcher).setContentText(messageBody)
					.setSound(defaultSoundUri).setAutoCancel(true).setContentIntent(contentIntent)
					.setLargeIcon(((BitmapFactory.decodeResource(getApplicationContext()
							.getResources(), R.drawable.ic_launcher))));
			Log.e("Push", "Push received..");
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(100, notificationBuilder.build());
		}
	}

	/**
	 * Posts an alert notification that opens HomeActivity. It depends on soundUri and
	 * vibrationPattern having been set from preferences in onMessageReceived.
	 */
	public void sendNotificationWithTimeStampAlert(String messageTitle, String messageBody, Date time, String icon1) {
		PendingIntent contentIntent;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Android O and above need a notification channel
			Intent notificationIntent = new Intent(this, HomeActivity.class);
			notificationIntent.putExtra("KEY", "YOUR VAL");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Same mutability rule as for plain messages: FLAG_IMMUTABLE from Android S,
			// FLAG_ONE_SHOT below it.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			} else{
				contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			}


			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.addLine(messageBody);

			@SuppressLint("NewApi") Notification notification = new Notification.Builder(this)
					.setContentTitle(messageTitle)
					.setContentText(messageBody).setSound(soundUri)
					.setSmallIcon(R.drawable.ic_notication)
					.setChannelId(CHANNEL_ID).setLargeIcon(BitmapFactory.decodeResource
							(getApplicationContext().getResources(), R.drawable.ic_launcher)).setAutoCancel(true)
					.setContentIntent(contentIntent).build();

			Log.e("Push", "Push received..");
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			// The channel sound is tagged as alarm audio. When soundUri is null the channel is
			// created silent, and when vibrationPattern is null without vibration.
			AudioAttributes attrs = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_ALARM)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			mChannel.setSound(soundUri, attrs);
			mChannel.setVibrationPattern(vibrationPattern);


			NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Sound and vibration are fixed when a channel is first created under CHANNEL_ID.
			// Creating it again with the same id does not change them, so later preference changes
			// do not reach an existing channel.
			mManager.createNotificationChannel(mChannel);
			mManager.notify(100, notification);
		} else {
			// Before Android O the alert goes straight through the builder, with vibration taken
			// from vibrationPattern for each notification.
			Intent notificationIntent = new Intent(this, HomeActivity.class);
			notificationIntent.putExtra("KEY", "YOUR VAL");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.addLine(messageBody);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(messageTitle)
					.setSmallIcon(R.drawable.ic_launcher).setContentText(messageBody).setVibrate(vibrationPattern)
					.setSound(defaultSoundUri).setAutoCancel(true).setContentIntent(contentIntent)
					.setLargeIcon(((BitmapFactory.decodeResource(getApplicationContext()
							.getResources(), R.drawable.ic_launcher))));
			Log.e("Push", "Push received..");
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(100, notificationBuilder.build());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the data source only if a message handled by this instance opened it.
		if (gcmMessageDataSource != null) {
			gcmMessageDataSource.close();
		}
	}

	/**
	 * A public no-argument constructor lets the system create the service.
	 */
	public MyFirebaseMessagingService() {
	}
}
