/*
 * Stand-in for the Facebook SDK 3 HttpMethod (a sign-in service, not rebuilt here).
 */
package com.facebook;

public enum HttpMethod {
	/**
	 * Only two methods here; the SDK's HttpMethod also has DELETE.
	 */
	GET, POST
}
