/*
 * Keeps a background service alive that runs a reminder check right away and then once an hour on
 * the main-thread Handler. Each check asks IxvetraFunctions whether a reminder is due. If so, it
 * posts a notification whose tap opens SplashScreen and saves the current time, which restarts the
 * count.
 */
package ixvetra.android.littleitaly.networkInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import ixvetra.android.littleitaly.R;
import ixvetra.android.littleitaly.SplashScreen;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;

/**
 * Runs while a user is logged in and checks every hour whether the app went unused for two days;
 * then it posts a reminder that opens the app.
 */
public class IxvetraService extends Service {

	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, one hour between checks.
	 */
	private static final long CHECK_INTERVAL_MILLIS = 60 * 60 * 1000;
	/**
	 * The id is fixed, so a new reminder replaces any earlier one still showing instead of
	 * stacking up.
	 */
	private static final int REMINDER_NOTIFICATION_ID = 1;

	private final Handler handler = new Handler();
	/**
	 * Reschedules itself after each check, so one post keeps the hourly chain going until its
	 * callbacks are removed.
	 */
	private final Runnable reminderCheck = new Runnable() {
		@Override
		public void run() {
			remindIfUnused();
			handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Clears any pending check first, so repeated start commands keep a single chain rather
		// than adding another one each time.
		handler.removeCallbacks(reminderCheck);
		handler.post(reminderCheck);
		// Asks the system to recreate the service after it kills it, which starts a new chain.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the chain; without this the Handler would keep running checks for a destroyed
		// service.
		handler.removeCallbacks(reminderCheck);
		super.onDestroy();
	}

	private void remindIfUnused() {
		IxvetraFunctions ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(this);
		if (IxvetraFunctions.checkRemiderNotifTime()) {
			Intent openApp = new Intent(this, SplashScreen.class);
			openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openApp,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification reminder = new Notification.Builder(this).setSmallIcon(R.drawable.client_logo)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(getResources().getString(R.string.reminder_text))
					.setContentIntent(contentIntent).setAutoCancel(true).build();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(REMINDER_NOTIFICATION_ID,
					reminder);
			// Counts from now again, so the next reminder needs two more days without use.
			ixvetraFunctions.saveReminderNotifTime();
		}
	}
}
