/*
 * doInBackground posts the user id, token and client id to notifications.php. onPostExecute parses
 * the reply on the main thread: it replaces the shared list, records the newest entry's time and
 * the server's count, and stamps pushNotiTime in the preferences named after the package. A null
 * reply or a nonzero error returns before anything changes, and the badge views are updated only
 * after a complete parse. Overrides of onPostExecute call super first to see the refreshed list.
 */
package ixvetra.android.littleitaly.commanUtility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.R;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.model.UserUpdateInfo;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

/**
 * Fetches the user's notifications into Constant.notificationList, keeps the count of new ones
 * and shows it in the title bar and the menu (hidden when there are none).
 */
public class NotificationsAsyncTask extends AsyncTask<String, String, String> {

	private Context context;
	private TextView titleCount, menuCount;

	public NotificationsAsyncTask(Context _context, TextView titleCount, TextView menuCount) {
		context = _context;
		this.titleCount = titleCount;
		this.menuCount = menuCount;
	}

	@Override
	protected String doInBackground(String... params) {
		String baseUrl = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
		nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getIxvetraAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("client_id", context.getResources().getString(R.string.Client_ID)));
		String result = HttpConnectRequest.getInstanceOfHttpConnectRequest(context).makeHttpPostRequest(
				baseUrl + "notifications.php", nameValuePairs);
		Log.i("NotificationsAsyncTask", "Response of notifications: " + result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("error") != 0) {
				return;
			}
			JSONArray data = jsonObject.getJSONArray("data");
			// Clearing waits until the error code and the data array have checked out. A malformed
			// entry then throws mid-loop and leaves only the entries before it.
			Constant.notificationList.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject notification = data.getJSONObject(i);
				UserUpdateInfo info = new UserUpdateInfo();
				info.setId(notification.getInt("id"));
				info.setTitle(notification.getString("title"));
				info.setUpdateMessage(notification.getString("message"));
				info.setDate(notification.getString("timestamp"));
				Constant.notificationList.add(info);
			}
			// Index 0 is taken as the newest entry; an empty array leaves the last notification
			// time unchanged.
			if (data.length() > 0) {
				Constant.setLastNotification(Constant.notificationList.get(0).getDate());
			}
			// The badge uses the server's count, not the list size: 20 entries with a count of 3
			// show 3.
			Constant.setUserNotificationCount(jsonObject.getInt("count"));
			// IxvetraFunctions.checkNotificationService measures from this time.
			context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
					.putString("pushNotiTime", String.valueOf(System.currentTimeMillis())).commit();
		} catch (JSONException e) {
			Log.e("NotificationsAsyncTask", "Unexpected notifications reply", e);
			return;
		}
		int count = Constant.getUserNotificationCount();
		for (TextView countView : new TextView[] { titleCount, menuCount }) {
			// A count of 0 or less hides both badges; the text is still set, so it is right when
			// they show again.
			countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			countView.setText(String.valueOf(count));
		}
	}
}
