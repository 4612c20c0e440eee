/*
 * Runs a chain of callbacks. A click on the login button opens or reuses a Facebook session, the
 * open session fires a Graph /me request, and that reply starts LoginAsyncTask with the profile
 * id, the name and the session token. The task posts these, with the push registration id, to
 * login.php under the stored base URL. On success it saves the user to preferences and
 * UserBasicInfo, then clears back to the feed. A missing or unreadable reply starts
 * BaseUrlAsyncTask again.
 */
package ixvetra.android.littleitaly;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.model.UserBasicInfo;

/**
 * Login with Facebook: opens a Facebook session, logs the user in on the server with the
 * Facebook id and token, stores what getUserInfo reads back, and returns to the feed.
 */
public class IxvetraFragementActivity extends IxvetraBaseActivity {

	private static final String TAG = "IxvetraFragementActivity";
	private Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		setTitleBar(getResources().getString(R.string.txtLogin));
		loginButton = (Button) findViewById(R.id.login_facebook_button);
		// The activity is its own listener, and onClick passes every click to the base class
		// before it checks for this button.
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v != loginButton) {
			return;
		}
		if (!networkStatus.isNetworkAvailable()) {
			Toast.makeText(this, "Please check your network.", Toast.LENGTH_LONG).show();
			return;
		}
		// true lets Facebook show its login screen when no session is cached. The callback runs on
		// state changes, and anything but an open session stops here, failed ones included.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				if (!session.isOpened()) {
					return;
				}
				Request.executeBatchAsync(new Request(session, "/me", null, HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						GraphObject user = response.getGraphObject();
						// No graph object means no profile came back, so login stops before the
						// server is contacted.
						if (user == null) {
							Toast.makeText(IxvetraFragementActivity.this, "Facebook login failed.", Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject me = user.getInnerJSONObject();
						// optString gives an empty string for a missing id or name, so such a
						// profile still reaches the server and nothing throws.
						new LoginAsyncTask().execute(me.optString("id"), me.optString("name"), session.getAccessToken());
					}
				}));
			}
		});
	}

	/** Logs the Facebook user in on the server; params are the Facebook id, name and token. */
	private class LoginAsyncTask extends AsyncTask<String, String, String> {

		private String fbUserId, userName, fbAccessToken, gcmId;

		@Override
		protected String doInBackground(String... params) {
			fbUserId = params[0];
			userName = params[1];
			fbAccessToken = params[2];
			// On an unregistered device this id is empty, and that empty value is what device_id
			// carries.
			gcmId = GCMRegistrar.getRegistrationId(IxvetraFragementActivity.this);
			// BaseUrlAsyncTask stores this preference; until it has, the default leaves the path
			// as just login.php.
			String baseUrl = getSharedPreferences("BaseUrlPreference", MODE_PRIVATE).getString("base_url", "");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fb_id", fbUserId));
			nameValuePairs.add(new BasicNameValuePair("name", userName));
			nameValuePairs.add(new BasicNameValuePair("fb_access_token", fbAccessToken));
			nameValuePairs.add(new BasicNameValuePair("device_id", gcmId));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			nameValuePairs.add(new BasicNameValuePair("client_id", getResources().getString(R.string.Client_ID)));
			String result = httpConnectRequest.makeHttpPostRequest(baseUrl + "login.php", nameValuePairs);
			Log.i(TAG, "Response of login: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no reply the base URL is fetched again in the background, so a retry can use a
			// newer one.
			if (result == null) {
				new BaseUrlAsyncTask(IxvetraFragementActivity.this).execute();
				Toast.makeText(IxvetraFragementActivity.this, "Login failed. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Any nonzero error code shows the server's error_msg and stores nothing.
				if (jsonObject.getInt("error") != 0) {
					Toast.makeText(IxvetraFragementActivity.this, jsonObject.getString("error_msg"), Toast.LENGTH_LONG).show();
					return;
				}
				// score and access_token are both read before the commit, so a reply that lacks
				// either throws into the catch with nothing saved.
				String userScore = jsonObject.getString("score");
				SharedPreferences.Editor userEditor = preferences.edit();
				userEditor.putString("fbUserId", fbUserId);
				userEditor.putString("IxvetraAccessToken", jsonObject.getString("access_token"));
				userEditor.putString("GCM_Id", gcmId);
				userEditor.putString("userName", userName);
				userEditor.putString("userScore", userScore);
				// commit writes at once, so getUserInfo on the next line already reads the new
				// values.
				userEditor.commit();
				ixvetraFunctions.getUserInfo();
				UserBasicInfo.setFbUserId(fbUserId);
				UserBasicInfo.setFbUserName(userName);
				// The Facebook token goes only into memory; it is not one of the saved keys.
				UserBasicInfo.setFbAccessToken(fbAccessToken);
				UserBasicInfo.setUserScore(ixvetraFunctions.convertUserScore(userScore));
				Intent feed = new Intent(IxvetraFragementActivity.this, ClientProfile_Ixvetra.class);
				// CLEAR_TOP drops any screens above an existing feed, and finish removes this
				// screen, so Back does not return to login.
				feed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(feed);
				finish();
			} catch (JSONException e) {
				Log.e(TAG, "Unexpected login reply", e);
				new BaseUrlAsyncTask(IxvetraFragementActivity.this).execute();
			}
		}
	}
}
