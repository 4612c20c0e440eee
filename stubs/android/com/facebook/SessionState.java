/*
 * Stand-in for the Facebook SDK 3 SessionState (a sign-in service, not rebuilt here).
 */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK's SessionState also has states such as OPENING and CLOSED_LOGIN_FAILED.
	 */
	OPENED, CLOSED
}
