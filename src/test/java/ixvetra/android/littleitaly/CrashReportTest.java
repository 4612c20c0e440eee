/*
 * Covers the crash path. An uncaught exception sends the app's handler to ExceptionActivity. That
 * screen's button posts the report to app_exceptions.php and restarts at SplashScreen before the
 * process exits. A report the server keeps rejecting is sent three times and no more. A
 * SecurityManager turns the System.exit calls into exceptions the test catches.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.security.Permission;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import privaza.android.uncaughtexception.ExceptionActivity;
import privaza.android.uncaughtexception.ExceptionHandler;

/**
 * SecurityManager and System.setSecurityManager are marked for removal in recent JDKs; this
 * silences those warnings.
 */
@SuppressWarnings("removal")
public class CrashReportTest extends AppTestBase {

	/** Turns the crash code's System.exit into an exception, so the test lives on. */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkPermission(Permission permission) {
		}
	}

	@After
	public void allowExit() {
		// Removed after every test, so the test runner can exit normally.
		System.setSecurityManager(null);
	}

	@Test
	public void crashIsShownReportedToTheServerAndTheAppRestarts() throws Exception {
		storeBaseUrl();
		start(AboutClientActivity.class);
		// The app installs ExceptionHandler as the default handler when a screen starts, which the
		// assertion confirms.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionHandler);
		System.setSecurityManager(new NoExit());
		try {
			// Handling the crash ends in System.exit, which NoExit turns into the
			// SecurityException caught here.
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("menu failed"));
		} catch (SecurityException exited) {
		}
		// The crash screen is started from the application, not from the About screen.
		Intent crashScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExceptionActivity.class.getName(), crashScreen.getComponent().getClassName());

		ExceptionActivity crash = start(ExceptionActivity.class, crashScreen);
		crash.findViewById(R.id.button).performClick();
		try {
			// Once the server has taken the report, the app restarts and this process exits.
			waitFor(() -> false);
		} catch (SecurityException exited) {
		}
		Map<String, String> report = server.received("app_exceptions.php").get(0);
		assertTrue(report.get("cause_of_error").contains("IllegalStateException: menu failed"));
		// The report carries app_id 28 and app_version 4.
		assertEquals("28", report.get("app_id"));
		assertEquals("4", report.get("app_version"));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void aReportTheServerDoesNotTakeIsSentThreeTimesAtMost() throws Exception {
		// Under this base URL the report goes to an address the server does not know.
		storeBaseUrl("http://127.0.0.1:8089/api/old_");
		// Builds the crash screen's intent by hand with the extras it reads, so no crash is
		// needed.
		Intent crashScreen = new Intent().putExtra("error", "IllegalStateException").putExtra("app_id", "28")
				.putExtra("deviceInfo", "").putExtra("firmware", "");
		start(ExceptionActivity.class, crashScreen).findViewById(R.id.button).performClick();
		// At least three tries must arrive. The sleep and idle that follow give a fourth one time
		// to show up before the exact count is checked.
		waitFor(() -> server.requests("/api/old_app_exceptions.php") >= 3);
		Thread.sleep(500);
		idle();
		assertEquals(3, server.requests("/api/old_app_exceptions.php"));
	}
}
