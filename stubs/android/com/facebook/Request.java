/*
 * Stand-in for the Facebook SDK 3 Request (a sign-in service, not rebuilt here): answers for the
 * signed-in stand-in account, "/me" with its id and name and "/fql" with its friends who use the
 * app (it has none); callbacks of an async batch run on the main thread, as the SDK's do.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * parameters and httpMethod are ignored here, and answer() reaches no server, whereas the SDK
	 * sends both to the Graph API.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					request.callback.onCompleted(new Response(request.answer()));
				}
			}
		});
	}

	/** Answers the requests and runs their callbacks on the calling thread before it returns. */
	public static List<Response> executeBatchAndWait(Request... requests) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests) {
			Response response = new Response(request.answer());
			request.callback.onCompleted(response);
			responses.add(response);
		}
		return responses;
	}

	private GraphObject answer() {
		if (session == null || !session.isOpened()) {
			return null;
		}
		try {
			if ("/me".equals(graphPath)) {
				return new GraphObject(new JSONObject().put("id", Session.ACCOUNT_ID).put("name", Session.ACCOUNT_NAME));
			}
			if ("/fql".equals(graphPath)) {
				return new GraphObject(new JSONObject().put("data", new JSONArray()));
			}
		} catch (JSONException e) {
		}
		return null;
	}
}
