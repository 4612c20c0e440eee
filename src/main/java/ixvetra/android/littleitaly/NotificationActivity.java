/*
 * onCreate binds an ArrayAdapter to a local list of strings. Every onResume refreshes the login
 * label and starts a fetch, whose override flattens Constant.notificationList into that list.
 * onStop has ixvetraFunctions save the reminder notification time.
 */
package ixvetra.android.littleitaly;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ixvetra.android.littleitaly.commanUtility.NotificationsAsyncTask;
import ixvetra.android.littleitaly.commanUtility.TimeFormatInfo;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.model.UserUpdateInfo;

/**
 * Lists the user's notifications, fetched anew each time the screen shows.
 */
public class NotificationActivity extends IxvetraBaseActivity {

	/**
	 * The adapter holds this exact list, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private ArrayList<String> notifications = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		setTitleBar(getResources().getString(R.string.txtNotifications));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, notifications);
		((ListView) findViewById(R.id.notification_listView)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Log In shows only when both the id and the token are empty; if either one is present,
		// the label shows Logout.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}
		new NotificationsAsyncTask(this, titleNotifiCount, txtNotifiCount) {
			@Override
			protected void onPostExecute(String result) {
				// super fills Constant.notificationList first; if the fetch failed, the old shared
				// list is drawn again unchanged.
				super.onPostExecute(result);
				notifications.clear();
				for (UserUpdateInfo notification : Constant.notificationList) {
					// Each row holds the title, the message and the elapsed-time text from
					// TimeFormatInfo, each on its own line.
					notifications.add(notification.getTitle() + "\n" + notification.getUpdateMessage() + "\n"
							+ TimeFormatInfo.getTimeFormatInstance().getUpdateSince(notification.getDate()));
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ixvetraFunctions.saveReminderNotifTime();
	}
}
