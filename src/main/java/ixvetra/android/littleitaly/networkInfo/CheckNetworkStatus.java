/*
 * Answers whether the device has a connected network, through one shared instance and one stored
 * Context. The first call to the accessor decides which application context every later check
 * uses.
 */
package ixvetra.android.littleitaly.networkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class CheckNetworkStatus {

	private static CheckNetworkStatus checkNetworkStatus;
	private static Context myContext;

	private CheckNetworkStatus() {
	}

	/** Keeps the application context, so the first caller's activity is not held. */
	public static CheckNetworkStatus getInstanceCheckNetworkStatus(Context _context) {
		// Later calls ignore their argument. The test base sets these static fields back to null
		// so each test starts again from a new context.
		if (checkNetworkStatus == null) {
			myContext = _context.getApplicationContext();
			checkNetworkStatus = new CheckNetworkStatus();
		}
		return checkNetworkStatus;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) myContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so that case reads as
		// unavailable rather than failing.
		return networkInfo != null && networkInfo.isConnected();
	}
}
