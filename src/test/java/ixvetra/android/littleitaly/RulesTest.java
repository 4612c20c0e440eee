/*
 * Robolectric tests, built on AppTestBase, of the app's timing and formatting rules. They cover
 * when the two-day reminder and the notification fetch fall due, how often screens ask the server
 * for outlets and for the counter, how the reservation form compares a picked date with today, and
 * how scores and ages are written. Tests that depend on the hour move the JVM's default time zone
 * through clockShowsHour, and restoreTimeZone puts it back after each test. The checks in
 * IxvetraFunctions answer from times that lastUsed and notificationsFetched store as milliseconds
 * before the current clock, so every case is relative to the moment it runs.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.commanUtility.TimeFormatInfo;
import ixvetra.android.littleitaly.networkInfo.IxvetraService;

public class RulesTest extends AppTestBase {

	/**
	 * Long, so products such as 49 * HOUR are computed in long before they are subtracted from
	 * currentTimeMillis.
	 */
	private static final long HOUR = 3600 * 1000L;
	/**
	 * JUnit builds a new instance for each test, so this holds the zone that was in force before
	 * the test moved it.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(timeZone);
	}

	/** Moves the default time zone so that the clock now shows this hour of the day. */
	private static void clockShowsHour(int hour) {
		// Example: to show 12 while UTC reads 15, 12 - 15 + 12 = 9, floorMod keeps 9, and minus 12
		// gives -3, so the zone becomes GMT-03:00; the offset always lies in -12..11, and the
		// minutes are left unchanged.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
		// %+03d writes a sign and two digits, so -3 becomes GMT-03:00 and 9 becomes GMT+09:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	private static void lastUsed(long millisAgo) {
		// commit() writes synchronously, so the next check already reads this time, stored as
		// epoch milliseconds in a decimal string.
		RuntimeEnvironment.getApplication().getSharedPreferences("ReminderNotiTime", 0).edit()
				.putString("reminderNotifTime", String.valueOf(System.currentTimeMillis() - millisAgo)).commit();
	}

	private static void notificationsFetched(long millisAgo) {
		// Same form as lastUsed, but kept in the preferences named after the package, under
		// pushNotiTime.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
				.edit().putString("pushNotiTime", String.valueOf(System.currentTimeMillis() - millisAgo)).commit();
	}

	@Test
	public void reminderIsPostedWhenTheAppWentUnusedTwoDays() throws Exception {
		logIn();
		ClientProfile_Ixvetra feed = start(ClientProfile_Ixvetra.class);
		// Starting the feed must already have started IxvetraService; its intent is reused below
		// to run the service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IxvetraService.class.getName(), service.getComponent().getClassName());
		clockShowsHour(12);
		lastUsed(49 * HOUR);
		// Runs onCreate and then one onStartCommand with the intent the feed sent, using flags 0
		// and start id 1.
		Robolectric.buildService(IxvetraService.class, service).create().startCommand(0, 1);
		idle();
		NotificationManager manager = (NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		Notification reminder = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(feed.getString(R.string.reminder_text), shadowOf(reminder).getContentText());
		assertEquals(SplashScreen.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		// Once the reminder is posted, it no longer counts as due.
		assertFalse(IxvetraFunctions.checkRemiderNotifTime());
	}

	@Test
	public void reminderNeedsTwoDaysAndAWakingHour() {
		IxvetraFunctions.getInstanceOfIxvetraFunctions(RuntimeEnvironment.getApplication());
		// Before lastUsed has run in this test, the reminder is not due.
		assertFalse(IxvetraFunctions.checkRemiderNotifTime());
		clockShowsHour(12);
		lastUsed(47 * HOUR);
		// With the clock at noon, 47 hours unused is too soon and 49 hours is enough.
		assertFalse(IxvetraFunctions.checkRemiderNotifTime());
		lastUsed(49 * HOUR);
		assertTrue(IxvetraFunctions.checkRemiderNotifTime());
		clockShowsHour(1);
		// 1 a.m. still counts as an hour for reminding; 4 a.m. does not.
		assertTrue(IxvetraFunctions.checkRemiderNotifTime());
		clockShowsHour(4);
		assertFalse(IxvetraFunctions.checkRemiderNotifTime());
	}

	@Test
	public void notificationsAreDueTwoHoursAfterTheLastFetch() {
		IxvetraFunctions.getInstanceOfIxvetraFunctions(RuntimeEnvironment.getApplication());
		// With no fetch time stored, a fetch is due.
		assertTrue(IxvetraFunctions.checkNotificationService());
		notificationsFetched(0);
		assertFalse(IxvetraFunctions.checkNotificationService());
		notificationsFetched(3 * HOUR);
		assertTrue(IxvetraFunctions.checkNotificationService());
		// 24.5 hours ago is only half an hour earlier by the clock, yet it is still due, so the
		// elapsed time decides and not the hour of day.
		notificationsFetched(24 * HOUR + HOUR / 2);
		assertTrue(IxvetraFunctions.checkNotificationService());
	}

	@Test
	public void outletsTheServerCannotListAreAskedForOncePerScreen() throws Exception {
		// A server that knows this app's client by another id answers each request with an error.
		Path seed = Files.createTempDirectory("seed");
		Files.writeString(seed.resolve("seed.txt"), Files.readString(Path.of("stubs/backend/seed.txt")).replace("id=28", "id=99"));
		Files.copy(Path.of("stubs/backend/placeholder.png"), seed.resolve("placeholder.png"));
		// The running server is replaced by one that serves the edited seed on the same port, and
		// storeBaseUrl points the app at it.
		server.stop();
		server = new ApiServer(seed.toFile(), ApiServer.PORT);
		storeBaseUrl();
		start(ClientProfile_Ixvetra.class);
		start(FeedbackActivity.class);
		start(ReservationActivity.class);
		start(GoogleMapViewActivity.class);
		// Each of the four screens asks once. The sleep and the idle give any repeated request
		// time to arrive before the exact count is checked.
		waitFor(() -> server.requests("/api/get_client_location_details.php") >= 4);
		Thread.sleep(500);
		idle();
		assertEquals(4, server.requests("/api/get_client_location_details.php"));
	}

	@Test
	public void reservationScreenFetchesTheCounterOnlyWhenAFetchIsDue() throws Exception {
		logIn();
		TextView count = (TextView) start(ReservationActivity.class).findViewById(R.id.txtNotifiCount_menu);
		// The first screen fetches the counter and shows 2. The second start falls inside the
		// fetch interval and must not ask again, and the 300 ms sleep gives a stray request time
		// to show.
		waitFor(() -> "2".equals(count.getText().toString()));
		start(ReservationActivity.class);
		Thread.sleep(300);
		idle();
		assertEquals(1, server.requests("/api/notifications.php"));
	}

	/** Picks a day of 2027 in the reservation form while the clock shows today. */
	private static String pickDate(ReservationActivity reservation, Calendar today, int month, int day) {
		// CALLS_REAL_METHODS keeps every Calendar method real except the no-argument getInstance()
		// stubbed below. The static mock holds only on this thread and ends when the try block
		// closes.
		try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
			// A fresh clone for each call, so code that moves the returned calendar cannot change
			// today for later calls.
			clock.when(Calendar::getInstance).thenAnswer(call -> today.clone());
			return ReservationTest.pickDate(reservation, 2027, month, day);
		}
	}

	@Test
	public void reservationDateIsComparedWithTodayAcrossAMonthEnd() {
		storeBaseUrl();
		ReservationActivity reservation = start(ReservationActivity.class);
		// With today set to 30 March, picking 1 April is accepted and shown as day-month-year with
		// a trailing space; comparing day numbers alone would have refused it, since 1 < 30.
		assertEquals("1-4-2027 ", pickDate(reservation, new GregorianCalendar(2027, Calendar.MARCH, 30, 12, 0), Calendar.APRIL, 1));
		// With today set to 1 April, 31 March is refused with a toast and the field keeps the
		// earlier date, even though 31 > 1.
		assertEquals("1-4-2027 ", pickDate(reservation, new GregorianCalendar(2027, Calendar.APRIL, 1, 12, 0), Calendar.MARCH, 31));
		assertEquals("Select Valid Date.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scoreIsRoundedToTheNearestHundredInThousands() {
		IxvetraFunctions functions = IxvetraFunctions.getInstanceOfIxvetraFunctions(RuntimeEnvironment.getApplication());
		// One decimal, with halves rounded up: 1249 gives 1.2K and 1250 gives 1.3K, while 950
		// rounds up to 1.0K and 49 down to 0.0K.
		assertEquals("1.2K", functions.convertUserScore("1249"));
		assertEquals("1.3K", functions.convertUserScore("1250"));
		assertEquals("1.0K", functions.convertUserScore("950"));
		assertEquals("0.0K", functions.convertUserScore("49"));
		assertEquals("12.0K", functions.convertUserScore("11980"));
	}

	@Test
	public void updateSinceNamesTheLargestWholeUnit() {
		TimeFormatInfo format = TimeFormatInfo.getTimeFormatInstance();
		// getUpdateSince takes epoch seconds as a string, not milliseconds.
		long now = System.currentTimeMillis() / 1000;
		// A time in the future gives Just Now. The extra 10 seconds in later cases keep each age
		// clear of a unit boundary while the test runs.
		assertEquals("Just Now", format.getUpdateSince(String.valueOf(now + 60)));
		assertEquals("1 Second Ago", format.getUpdateSince(String.valueOf(now - 1)));
		assertEquals("5 Minutes Ago", format.getUpdateSince(String.valueOf(now - 5 * 60 - 10)));
		assertEquals("1 Hour Ago", format.getUpdateSince(String.valueOf(now - 3600 - 10)));
		assertEquals("2 Days Ago", format.getUpdateSince(String.valueOf(now - 2 * 86400 - 10)));
		assertEquals("3 Weeks Ago", format.getUpdateSince(String.valueOf(now - 22 * 86400)));
		// 800 days is about 2.19 years of 365 days; either 2 or 3 Years is accepted, so this test
		// does not pin how years are rounded.
		assertTrue(format.getUpdateSince(String.valueOf(now - 800 * 86400L)).matches("[23] Years Ago"));
	}
}
