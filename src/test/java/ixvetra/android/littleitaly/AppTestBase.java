/*
 * Base class for the app's Robolectric tests. Before every test it restarts the local API server
 * with its files, empties the shared GreenMail inbox, and clears the static state of singletons,
 * Constant lists, UserBasicInfo and the Facebook session, so no test sees another's login or feed.
 * Its helpers start screens as the app would, store the server's base URL, log in directly against
 * the server, and pump the main looper while background work finishes.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ApiServer;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.networkInfo.CheckNetworkStatus;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

/**
 * Runs the app under Robolectric against the API server stand-in and GreenMail on this machine,
 * each test as in a freshly started process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static ApiServer server;
	static GreenMail mail;
	/**
	 * Read once when the class loads, before any test starts the app's crash handler, so each test
	 * can put back the host's own handler.
	 */
	static final Thread.UncaughtExceptionHandler hostCrashHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void startProcess() throws Exception {
		// A new server for every test drops any updates, favourites and request counts an earlier
		// test left behind.
		if (server != null) {
			server.stop();
		}
		server = new ApiServer(new File("stubs/backend"), ApiServer.PORT);
		if (mail == null) {
			// GreenMail starts only once per run, on the port given by the mail.smtp.port system
			// property. Its mailboxes are emptied below instead.
			mail = new GreenMail(new ServerSetup(Integer.getInteger("mail.smtp.port"), "127.0.0.1", "smtp"));
			mail.start();
		}
		mail.purgeEmailFromAllMailboxes();
		// Nulls every static, non-final field so the next getInstance call builds a new object
		// with the current test's context. Final fields such as constants are left alone.
		for (Class<?> singleton : new Class<?>[] { IxvetraFunctions.class, CheckNetworkStatus.class }) {
			for (Field field : singleton.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// Puts back the handler saved above in place of whatever crash handler an earlier test's
		// app installed.
		Thread.setDefaultUncaughtExceptionHandler(hostCrashHandler);
		IxvetraFunctions.clearSearch();
		Constant.arrayListClientUpdateInfos.clear();
		Constant.notificationList.clear();
		Constant.selectedViewName.clear();
		Constant.setUserNotificationCount(0);
		UserBasicInfo.setIxvetraUserId(null);
		UserBasicInfo.setIxvetraAccessToken(null);
		UserBasicInfo.setUserProfilePicture(null);
		// An open Facebook session would otherwise carry a login into the next test.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	/** Runs the main looper until the condition holds, while background tasks reach the server. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of looper idling plus a 20 ms sleep, at least about ten seconds, before
		// the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a screen as the app does, resumed and visible, with the help overlay already seen. */
	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Marking the help overlay as seen keeps it from covering views the tests click.
		RuntimeEnvironment.getApplication().getSharedPreferences("versionCodes", 0).edit()
				.putBoolean("helpDisplayed", true).commit();
		// setup() drives the activity through create, start, resume and visible, and setClass
		// sends an intent a test captured to the given screen.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** What a form says when neither mail nor the server took it. */
	static final String NOT_SENT = "Something went wrong we will back shortly.";

	/** A base URL where no server answers. */
	static final String NO_SERVER = "http://127.0.0.1:1/api/";

	/** Stores the server's base URL, as the start does. */
	static void storeBaseUrl() {
		// Builds the address from ApiServer.PORT, so the URL follows the server's port.
		storeBaseUrl("http://127.0.0.1:" + ApiServer.PORT + "/api/");
	}

	static void storeBaseUrl(String url) {
		RuntimeEnvironment.getApplication().getSharedPreferences("BaseUrlPreference", 0).edit()
				.putString("base_url", url).commit();
	}

	/**
	 * Returns "" when no base URL is stored.
	 */
	static String baseUrl() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("BaseUrlPreference", 0).getString("base_url", "");
	}

	/** Logs the stand-in's Facebook account in on the server and stores it as the login screen does. */
	static void logIn() throws Exception {
		storeBaseUrl();
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("fb_id", "100000000000001"));
		form.add(new BasicNameValuePair("fb_access_token", "fb-token"));
		// Calls the app's own request class with a null context, which it ignores, and reads
		// access_token from the JSON reply.
		String token = new JSONObject(HttpConnectRequest.getInstanceOfHttpConnectRequest(null)
				.makeHttpPostRequest("http://127.0.0.1:8089/api/login.php", form)).getString("access_token");
		// Writes the same preference keys the app reads at start-up, so screens then treat the
		// user as logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("ixvetra.android.littleitaly", 0).edit()
				.putString("fbUserId", "100000000000001").putString("IxvetraAccessToken", token)
				.putString("GCM_Id", "APA91-test").putString("userScore", "0").commit();
		UserBasicInfo.setIxvetraUserId("100000000000001");
		UserBasicInfo.setIxvetraAccessToken(token);
	}

	/** The visible texts below a view, one a line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// Stops at hidden views, so their children's text is left out as well.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty TextViews add no blank line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
