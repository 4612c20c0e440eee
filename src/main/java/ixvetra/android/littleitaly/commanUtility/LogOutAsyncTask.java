/*
 * doInBackground sends the current user id and token to logout.php. onPostExecute then resets
 * local state without reading the reply, so the app is logged out even when the server fails or
 * cannot be reached. The activity passed in must contain the txtLogout_menu and
 * txtNotifiCount_menu views, since both are looked up on it.
 */
package ixvetra.android.littleitaly.commanUtility;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ixvetra.android.littleitaly.R;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

/**
 * Ends the user's session on the server, then clears the user's data from the app and turns the
 * menu back to its logged-out state.
 */
public class LogOutAsyncTask extends AsyncTask<String, String, String> {

	private Activity activity;

	public LogOutAsyncTask(Activity _activity) {
		activity = _activity;
	}

	@Override
	protected String doInBackground(String... params) {
		String baseUrl = activity.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
		nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getIxvetraAccessToken()));
		String result = HttpConnectRequest.getInstanceOfHttpConnectRequest(activity).makeHttpPostRequest(
				baseUrl + "logout.php", nameValuePairs);
		Log.i("LogOutAsyncTask", "Response of logout: " + result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// This runs after the request, so the id and token have already been sent; the count of 0
		// matches the badge hidden below.
		IxvetraFunctions.clearUserData();
		Constant.setUserNotificationCount(0);
		((TextView) activity.findViewById(R.id.txtLogout_menu)).setText("Log In");
		activity.findViewById(R.id.txtNotifiCount_menu).setVisibility(View.GONE);
	}
}
