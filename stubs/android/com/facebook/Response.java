/*
 * Stand-in for the Facebook SDK 3 Response (a sign-in service, not rebuilt here): the graph
 * object a request answered with, or null when it failed.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		// There is no getError here, so a failed request gives only a null graph object, unlike
		// the SDK's FacebookRequestError.
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
