/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt here): opening the
 * active session signs in this stand-in's one local account with a fresh access token.
 */
package com.facebook;

import android.app.Activity;

import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static final String ACCOUNT_ID = "100000000000001";
	static final String ACCOUNT_NAME = "Guest Diner";

	private static Session activeSession;

	private String accessToken;
	private SessionState state;

	private Session(String accessToken) {
		this.accessToken = accessToken;
		this.state = SessionState.OPENED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Opens at once and shows no login screen, ignoring activity and allowLoginUI, unlike the SDK,
	 * which can show login when allowed.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session(UUID.randomUUID().toString());
		callback.call(activeSession, activeSession.state, null);
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		state = SessionState.CLOSED;
		activeSession = null;
	}
}
