/*
 * Tests login state as the feed's menu shows it. A Facebook login goes from the feed's menu row to
 * the login screen and back, and confirming logout clears the token from memory and preferences. A
 * second test counts a logged-in user's notifications in the list, the menu and the title.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.model.UserBasicInfo;

public class AccountTest extends AppTestBase {

	@Test
	public void logInThroughFacebookThenLogOut() throws Exception {
		storeBaseUrl();
		// Registers a GCM id before the feed starts, since the login flow sends one with the
		// login.
		GCMRegistrar.register(RuntimeEnvironment.getApplication(), "482915730164");
		ClientProfile_Ixvetra feed = start(ClientProfile_Ixvetra.class);
		// Without a login the menu row offers "Log In"; after login the same row reads "Logout".
		assertEquals("Log In", ((TextView) feed.findViewById(R.id.txtLogout_menu)).getText().toString());
		feed.findViewById(R.id.tableRowForLogout).performClick();
		// Starts the login screen from the intent the feed fired, just as the system would.
		IxvetraFragementActivity login = start(IxvetraFragementActivity.class, shadowOf(feed).getNextStartedActivity());
		login.findViewById(R.id.login_facebook_button).performClick();
		// The login screen finishes itself once the server has answered, so its finishing marks
		// the end of the login.
		waitFor(() -> login.isFinishing());
		assertTrue(IxvetraFunctions.getInstanceOfIxvetraFunctions(login).getUserInfo());
		assertEquals("100000000000001", UserBasicInfo.getIxvetraUserId());

		Intent back = shadowOf(login).getNextStartedActivity();
		ClientProfile_Ixvetra loggedIn = start(ClientProfile_Ixvetra.class, back);
		TextView logoutRow = (TextView) loggedIn.findViewById(R.id.txtLogout_menu);
		assertEquals("Logout", logoutRow.getText().toString());
		loggedIn.findViewById(R.id.tableRowForLogout).performClick();
		// Logout first asks for confirmation; only the positive button clears the session.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Log In".equals(logoutRow.getText().toString()));
		// Exactly one request, so the confirmation does not also send a repeat.
		assertEquals(1, server.requests("/api/logout.php"));
		assertNull(UserBasicInfo.getIxvetraAccessToken());
		// The token is removed from preferences too, so a restart does not find the old session.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(login.getPackageName(), 0)
				.getString("IxvetraAccessToken", ""));
	}

	@Test
	public void notificationsAreListedAndCountedInMenuAndTitle() throws Exception {
		logIn();
		NotificationActivity screen = start(NotificationActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.notification_listView);
		// Notifications load in the background, so the test waits until the adapter holds both
		// items.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Table ready"));
		TextView menuCount = (TextView) screen.findViewById(R.id.txtNotifiCount_menu);
		TextView titleCount = (TextView) screen.findViewById(R.id.action_custom_count);
		// The menu badge is shown only when the count is not zero.
		assertEquals(View.VISIBLE, menuCount.getVisibility());
		assertEquals("2", menuCount.getText().toString());
		assertEquals("2", titleCount.getText().toString());
	}
}
