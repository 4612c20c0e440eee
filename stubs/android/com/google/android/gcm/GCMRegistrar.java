/*
 * Stand-in for the GCM client library's GCMRegistrar (push service, which can't be had here):
 * register() makes a registration id for this device and keeps it, and getRegistrationId()
 * returns it from then on.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** Every device this stand-in runs on can register. */
	public static void checkDevice(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		// Stores an id at once, whereas the library asks the GCM service and the id arrives later.
		String regId = "APA91" + senderIds[0] + UUID.randomUUID().toString().replace("-", "");
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
