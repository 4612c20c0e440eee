/*
 * Stand-in for the Facebook SDK 3 GraphObject (a sign-in service, not rebuilt here).
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, whereas in the SDK GraphObject is an interface made through GraphObject.Factory.
 */
public class GraphObject {

	private final JSONObject innerJSONObject;

	public GraphObject(JSONObject innerJSONObject) {
		this.innerJSONObject = innerJSONObject;
	}

	public JSONObject getInnerJSONObject() {
		return innerJSONObject;
	}
}
