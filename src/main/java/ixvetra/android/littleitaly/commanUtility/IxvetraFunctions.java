/*
 * Shared helpers for the app's user session: score text, push registration, Facebook friend
 * lookup, drawing the profile picture, and restoring or clearing login state. One instance is kept
 * statically along with the Context from its first creation, and static and instance methods alike
 * read that Context. The preferences file named after the package carries state between methods:
 * registerDdevice writes GCM_Id, getUserInfo needs it along with fbUserId and IxvetraAccessToken
 * to restore a login, and clearUserPreferences wipes the file. A separate ReminderNotiTime file
 * links saveReminderNotifTime to checkRemiderNotifTime.
 */
package ixvetra.android.littleitaly.commanUtility;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.R;
import ixvetra.android.littleitaly.WakeLockerDevice;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.networkInfo.IxvetraService;

/**
 * Utility singleton. The Context from the first getInstanceOfIxvetraFunctions call is stored
 * statically, and every static method here reads it, so that call must come first.
 */
public class IxvetraFunctions {

	/**
	 * Log tag used by registerDdevice when it logs the registration id.
	 */
	private String TAG = "IxvetraFunctions";
	private static IxvetraFunctions ixvetraFunctions;
	private static Context myContext;
	/**
	 * Written by saveReminderNotifTime and read back there for the stored value;
	 * checkRemiderNotifTime declares its own local of the same name instead.
	 */
	static Date todayDate;
	/**
	 * Filled by the Request callback in getUserFriends and returned after the batch finishes; it
	 * is a field so the anonymous callback can append to it.
	 */
	String friendListString ="";
	/***** returns object of ixvetra functions class ********/
	
	public static IxvetraFunctions getInstanceOfIxvetraFunctions(Context _context) {

		if (ixvetraFunctions == null) {
			myContext = _context;
			ixvetraFunctions = new IxvetraFunctions();
		}
		return ixvetraFunctions;
	}

	/***** Return the round off score ********/
	
	public String convertUserScore(String _score) {
		int temp = 0;
		String score = "";
		// Integer.parseInt throws NumberFormatException on a null or non-numeric score. The score
		// is rounded to the nearest hundred, with 50 rounding up, and the thousands and hundreds
		// digit form the text: 1250 becomes 1300 and "1.3K", 949 becomes 900 and "0.9K", 12340
		// becomes 12300 and "12.3K".
		temp = Integer.parseInt(_score);
		if ((temp % 100) < 50)
			temp = temp - (temp % 100);
		else
			temp = temp + (100 - (temp % 100));

		System.out.println("" + temp);

		int hundredth = temp % 1000;
		hundredth = hundredth / 100;
		score = (temp / 1000) + "." + hundredth + "K";
		return score;
	}

	/******* Returns current Version of Application ****/
	
	public static int getCurrentVersion() {
		int mVersionCode = 0;
		try {
			// Any exception leaves the result at 0, including a NullPointerException when no
			// instance has been created yet and myContext is still null.
			mVersionCode = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return mVersionCode;
	}

	public void registerDdevice() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(myContext);

		// The receiver for this broadcast action is registered on myContext before the
		// registration id is checked.
		myContext.registerReceiver(mHandleMessageReceiver, new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"));

		final String regId = GCMRegistrar.getRegistrationId(myContext);
		
		Log.i(TAG, "Registration Id :-"+regId);

		// An empty id means the device has no GCM registration yet. Registration with the sender
		// id from R.string.GCM_ID runs asynchronously, so nothing is saved in this branch.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(myContext, myContext.getResources().getString(R.string.GCM_ID));

		} else {
			// Device is already registered on GCM server
			Constant.setGcm_Registered_Id(regId);

			// Saving the id under GCM_Id in the package-named preferences lets getUserInfo treat
			// the user as logged in on a later start.
			SharedPreferences sharedPrefe = myContext.getSharedPreferences(myContext.getPackageName(),
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor1 = sharedPrefe.edit();

			editor1.putString("GCM_Id", regId);
			editor1.commit();
		}
	}

	/**** Receives the messages broadcast from the GCM service ****/
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLockerDevice.acquire(context);
			// The lock is released right after it is acquired, so the device is woken but not kept
			// awake.
			WakeLockerDevice.release();
		}
	};

	/*** Check validity and returning the MAC address of a device ****/
	
	public String getMacAddress() {

		WifiManager wifimann;
		String macAddress;
		wifimann = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);

		if (wifimann.isWifiEnabled()) {
			WifiInfo wfinfo = wifimann.getConnectionInfo();

			macAddress = wfinfo.getMacAddress();

		} else {
			// Wi-Fi is switched on only for the read and switched off again afterwards, so the
			// radio ends up off, as it was found.
			wifimann.setWifiEnabled(true);
			// Switching on is asynchronous: the info is read once Wi-Fi reports itself enabled,
			// waiting five seconds at most.
			for (int i = 0; i < 50 && !wifimann.isWifiEnabled(); i++) {
				SystemClock.sleep(100);
			}
			WifiInfo wfinfo = wifimann.getConnectionInfo();
			macAddress = wfinfo.getMacAddress();
			wifimann.setWifiEnabled(false);
		}

		return macAddress;
	}

	/***
	 * Returns true if no notification time is stored, or if more than one whole
	 * hour has passed since the last notification.
	 * **/

	public static boolean checkNotificationService() {
		boolean newStart = true;
		String pushNotiTime = "";
		SharedPreferences pushNoti_Preference;
		pushNoti_Preference = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
		// Getting the value from the Preference
		pushNotiTime = pushNoti_Preference.getString("pushNotiTime", "0");
		// The default "0" means no stored time, which gives true. Elapsed milliseconds are split
		// into seconds, minutes, hours of the day and whole days, and the result is true when Days
		// is at least 1 or the leftover Hour is at least 2. For example, 90 minutes gives Hour 1
		// and false, 2 hours 5 minutes gives true, and 25 hours gives Days 1 and true.
		if (!pushNotiTime.equalsIgnoreCase("0")) {
			long receivedTime = Long.parseLong(pushNotiTime);
			Date todayDate = new Date();
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(todayDate);

			long difference = currentCalendar.getTimeInMillis() - receivedTime;
			difference = difference / 1000;
			@SuppressWarnings("unused")
			int Second = (int) (difference % 60);
			difference = difference / 60;
			@SuppressWarnings("unused")
			int Minute = (int) (difference % 60);
			difference = difference / 60;
			int Hour = (int) (difference % 24);
			int Days = (int) (difference / 24);

			if (Days > 0 || Hour > 1)
				newStart = true;
			else
				newStart = false;
		} else {
			newStart = true;
		}
		return newStart;
	}

	/**
	 * *returns friends ids of user in string format. It waits for the answer, so it must not
	 * be called on the main thread.
	 * 
	 * ***
	 */

	public String getUserFriends() {
		// The field is reset first because the callback appends to it and the singleton instance
		// is reused across calls.
		friendListString = "";

		String fqlQuery = "select uid from user where is_app_user = 1 " + "and uid in (SELECT uid2 FROM friend WHERE uid1 = me()) order by name";
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		params.putString("q", fqlQuery);
		Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {

				try {
					GraphObject go = response.getGraphObject();
					if (go != null) {

						JSONObject jso = go.getInnerJSONObject();
						JSONArray arr = jso.getJSONArray("data");

						// Ids are joined by commas with none after the last, so uids 11, 22 and 33
						// give "11,22,33". A missing GraphObject or an empty data array leaves the
						// empty string.
						for (int i = 0; i < (arr.length()); i++) {
							JSONObject json_obj = arr.getJSONObject(i);
							if (i == arr.length() - 1)

								friendListString = friendListString + json_obj.getString("uid");
							else
								friendListString = friendListString + json_obj.getString("uid") + ",";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Runs the request on the calling thread and blocks until the callback has finished, so
		// the field is complete when it is returned.
		Request.executeBatchAndWait(request);
		return friendListString;
	}

	/** Clear the search when user quit search view/exit the app .**/
	
	public static void clearSearch() {

		// Resets all four pieces of search state held in Constant: the results list, the query
		// text, the limit and the flag.
		Constant.arrayListSearchResult.clear();
		Constant.searchQuery = "";
		Constant.searchLimit = 0;
		Constant.isSearch = false;
	}

	/**** returns true when Ixvetra Service is running ****/
	
	public static boolean isMyServiceRunning() {

		ActivityManager manager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares each running service's class name with IxvetraService; Integer.MAX_VALUE asks
		// for the full list.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (IxvetraService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**** Loading Profile Picture of user ******/
	public synchronized void downloadProfilePicture(ImageView imgUserProfile, TextView txtUserName, TextView txtUserScore) {

		// The image drawn is the bundled client_logo resource, shaped into a ringed circle.
		Drawable myDrawable = myContext.getResources().getDrawable(R.drawable.client_logo);
		Bitmap result = ((BitmapDrawable) myDrawable).getBitmap();

		DisplayMetrics metrics = myContext.getResources().getDisplayMetrics();
		int displaywidth = metrics.widthPixels;
		Log.i("Screen Width :", ">>>>>>" + displaywidth);

		// The radius is one eleventh of the screen width. At 720 px it is 65, the logo is scaled
		// to 137 by 137, and the output bitmap is 138 by 138. The ring colour fills a circle of
		// radius 69 centred at (69, 69), and the logo fills a circle of radius 65 on top, leaving
		// a 4 px ring.
		int displayradius = displaywidth / 11;

		int bitmapheight = (result.getHeight()) / 2;
		int bitmapwidth = (result.getWidth()) / 2;

		Bitmap circleBitmap = Bitmap.createScaledBitmap(result, displayradius * 2 + 7, displayradius * 2 + 7, true);
		BitmapShader shader = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setShader(shader);

		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap outerBitmap = Bitmap.createBitmap(displayradius * 2 + 8, displayradius * 2 + 8, conf);

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		Canvas mCanvas = new Canvas(outerBitmap);

		mPaint.setColor(myContext.getResources().getColor(R.color.ring));
		mCanvas.drawCircle(displayradius + 4, displayradius + 4, displayradius + 4, mPaint);
		mCanvas.drawCircle(displayradius + 4, displayradius + 4, displayradius, paint);

		imgUserProfile.setImageBitmap(outerBitmap);

		// The same bitmap is kept in UserBasicInfo, which clearUserData later sets to null.
		UserBasicInfo.setUserProfilePicture(outerBitmap);

		// The name view shows the app name rather than a user name.
		txtUserName.setText(myContext.getResources().getString(R.string.app_name));

	}

	/** Clears the shared Preferences which are used for storing user settings ***/
	public static void clearUserPreferences() {

		// Three preference files are cleared: WhatsUpActivity, pushNotiTime and the package-named
		// one. The package-named file holds GCM_Id, fbUserId, IxvetraAccessToken and pushNotiTime,
		// so afterwards getUserInfo returns false and checkNotificationService returns true. The
		// ReminderNotiTime file is left as it is.
		SharedPreferences Whatsup_preferences = myContext.getSharedPreferences("WhatsUpActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor Whatsup_editor = Whatsup_preferences.edit();
		Whatsup_editor.clear();
		Whatsup_editor.commit();

		SharedPreferences pushNotipreferences = myContext.getSharedPreferences("pushNotiTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor pushNotieditor = pushNotipreferences.edit();
		pushNotieditor.clear();
		pushNotieditor.commit();

		SharedPreferences preferences = myContext.getSharedPreferences(myContext.getPackageName(), android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = preferences.edit();
		editor2.clear();
		editor2.commit();
	}

	/**** Clears User data from application ****/
	
	public static void clearUserData() {

		// In-memory user fields and Constant lists are reset before the stored preferences, so
		// neither the running app nor a later getUserInfo call finds the old login.
		UserBasicInfo.setFbAccessToken(null);
		UserBasicInfo.setFbUserEmail(null);
		UserBasicInfo.setFbUserId(null);
		UserBasicInfo.setFbUserName(null);
		UserBasicInfo.setIxvetraUserId(null);
		UserBasicInfo.setIxvetraAccessToken(null);
		UserBasicInfo.setUserScore(null);
		UserBasicInfo.setCategory(null);
		UserBasicInfo.setFavorite(null);
		UserBasicInfo.setUserProfilePicture(null);
		Constant.setLastNotification(null);
		Constant.arrayListWhatsUp.clear();
		Constant.arrayListDiscussion.clear();
		Constant.arrayListTrending.clear();
		Constant.arrayListMyChat.clear();
		Constant.arrayListClientUpdateInfos.clear();
		Constant.notificationList.clear();

		clearUserPreferences();

		Session session = Session.getActiveSession();
		if (session != null) {
			// Closes the active Facebook session and removes its stored token.
			session.closeAndClearTokenInformation();

		}

		// Any exception from clearing the image caches is ignored, so the notifications are still
		// cancelled afterwards.
		try {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();

		} catch (Exception e) {
		}

		NotificationManager notManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted.
		notManager.cancelAll();

	}

	/**** Returns the User Information if user is logged in or not ****/
	
	public boolean getUserInfo() {
		Boolean dataPresent = false;
		SharedPreferences fb_preferences;
		String fbUserId = "", userScore = "", ixvetraAccessToken = "", userName = "", GCM_Id = "";

		String cityName = "";
		fb_preferences = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
		fbUserId = fb_preferences.getString("fbUserId", null);

		userScore = fb_preferences.getString("userScore", null);

		ixvetraAccessToken = fb_preferences.getString("IxvetraAccessToken", null);

		cityName = fb_preferences.getString("cityName", null);

		GCM_Id = fb_preferences.getString("GCM_Id", null);
		userName = fb_preferences.getString("userName", null);

		// The city code is set from resources on every call, whether or not a login is found.
		Constant.setCityCode(myContext.getResources().getString(R.string.Client_city_code));

		// True only when fbUserId, IxvetraAccessToken and GCM_Id are all non-null and non-empty.
		if (!TextUtils.isEmpty(fbUserId) && !TextUtils.isEmpty(ixvetraAccessToken) && !TextUtils.isEmpty(GCM_Id)) {
			UserBasicInfo.setIxvetraAccessToken(ixvetraAccessToken);
			// The stored fbUserId is the value used as the Ixvetra user id.
			UserBasicInfo.setIxvetraUserId(fbUserId);
			Constant.setGcm_Registered_Id(GCM_Id);
			dataPresent = true;
		}

		return dataPresent;
	}

	
	public void saveReminderNotifTime(){
		
		SimpleDateFormat sdfDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		try {
			// Formatting the current date and parsing it back drops the milliseconds, so the
			// stored time is a whole second.
			todayDate = sdfDateFormat.parse(sdfDateFormat
					.format(new Date()));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		
		SharedPreferences reminderNotification_preferences = myContext
				.getSharedPreferences("ReminderNotiTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor reminderNotif_editor = reminderNotification_preferences
				.edit();
		
		// Stored as a decimal string of epoch milliseconds under reminderNotifTime, which is the
		// format checkRemiderNotifTime parses.
		long remiderTime = todayDate.getTime();

		reminderNotif_editor.putString("reminderNotifTime",  ""
				+ remiderTime);
		reminderNotif_editor.commit();
	}
	
	
	
	public static boolean checkRemiderNotifTime() {
		boolean validNotif = false;
		String reminderNotiTime = "";
		SharedPreferences reminderNotiTime_Preference;
		reminderNotiTime_Preference = myContext.getSharedPreferences(
				"ReminderNotiTime", Context.MODE_PRIVATE);
		// Getting the value from the Preference
		reminderNotiTime = reminderNotiTime_Preference.getString(
				"reminderNotifTime", "0");
		// The result is true only when a time is stored, at least 48 hours have passed, and the
		// current hour of day is 0, 1 or 9 to 23. For example, 50 hours after saving gives true at
		// 10:00 and false at 05:00, and 47 hours gives Days 1 and false.
		if (!reminderNotiTime.equalsIgnoreCase("0")) {
			long receivedTime = Long.parseLong(reminderNotiTime);
			Date todayDate = new Date();
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(todayDate);

			int Hrin24 = currentCalendar.get(Calendar.HOUR_OF_DAY);
			long difference = currentCalendar.getTimeInMillis() - receivedTime;
			difference = difference / 1000;
			@SuppressWarnings("unused")
			int Second = (int) (difference % 60);
			difference = difference / 60;
			@SuppressWarnings("unused")
			int Minute = (int) (difference % 60);
			difference = difference / 60;
			@SuppressWarnings("unused")
			int Hour = (int) (difference % 24);
			int Days = (int) (difference / 24);

			if (Days >= 2) {
				if (Hrin24 <= 1 || Hrin24 >= 9) {
					validNotif = true;
				} else {
					validNotif = false;
				}
			} else {
				validNotif = false;
			}
		} else{

			validNotif = false;
		}

		return validNotif;
	}
}
