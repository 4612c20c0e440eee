/*
 * Checks navigation from the menus. Every row on the about screen starts the expected activity,
 * which must open without finishing at once. On the client profile screen, some rows link out and
 * some stay hidden. The first-launch help overlay is stepped through against the sliding menu. The
 * version check read from the versionCodes preferences shows an update row, and a restricted
 * version makes the app exit through SplashScreen.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTestBase {

	@Test
	public void everyVisibleRowOpensItsScreen() throws Exception {
		storeBaseUrl();
		// LinkedHashMap keeps the rows in insertion order, so the loop clicks them top to bottom
		// and a failure names the first broken row.
		Map<Integer, Class<?>> rows = new LinkedHashMap<Integer, Class<?>>();
		rows.put(R.id.tableRowForWhatsUp, ClientProfile_Ixvetra.class);
		rows.put(R.id.tableRowForReservation, ReservationActivity.class);
		rows.put(R.id.tableRowForGallery, GalleryActivity.class);
		rows.put(R.id.tableRowForLocation, GoogleMapViewActivity.class);
		rows.put(R.id.tableRowForLoyality, LoyaltyReservationActivity.class);
		rows.put(R.id.tableRowForloyalty_form, ApplicationFormActivity.class);
		rows.put(R.id.tableRowForFeedback, FeedbackActivity.class);
		rows.put(R.id.tableRowForFranchise, FranchiseActivity.class);
		rows.put(R.id.tableRowForNotification, NotificationActivity.class);
		rows.put(R.id.tableRowAboutIxvetra, AboutIxvetraActivity.class);
		rows.put(R.id.tableRowForLogout, IxvetraFragementActivity.class);
		AboutClientActivity about = start(AboutClientActivity.class);
		for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
			about.findViewById(row.getKey()).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			Intent opened = shadowOf(about).getNextStartedActivity();
			assertEquals(row.getValue().getName(), opened.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<android.app.Activity> screen = (Class<android.app.Activity>) row.getValue();
			// Each target is started with the very intent it was sent, so a screen that rejects
			// its extras and finishes fails here.
			assertFalse(start(screen, opened).isFinishing());
		}
		ClientProfile_Ixvetra feed = start(ClientProfile_Ixvetra.class);
		feed.findViewById(R.id.tableRowForAboutExotica).performClick();
		assertEquals(AboutClientActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		feed.findViewById(R.id.tableRowForPrivacyPolicy).performClick();
		assertEquals(feed.getString(R.string.privacy_url), shadowOf(feed).getNextStartedActivity().getDataString());
		// These rows exist in the layout but must stay GONE.
		for (int hidden : new int[] { R.id.tableRowForDiscussion, R.id.tableRowForAsk, R.id.tableRowInviteFriend,
				R.id.tableRowForChangeCity, R.id.tableRowForSetting }) {
			assertEquals(View.GONE, feed.findViewById(hidden).getVisibility());
		}
	}

	@Test
	public void helpOverlayShowsOnFirstLaunchAndStepsThroughTheMenu() throws Exception {
		storeBaseUrl();
		// Built with setup() and then run for one second of looper time, so delayed work queued at
		// launch, such as opening the menu and showing the overlay, has run.
		ClientProfile_Ixvetra feed = Robolectric.buildActivity(ClientProfile_Ixvetra.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(feed.getSlidingMenu().isMenuShowing());
		Dialog overlay = ShadowDialog.getLatestDialog();
		TextView label = (TextView) overlay.findViewById(R.id.overlay_view_label_textView1);
		Button next = (Button) overlay.findViewById(R.id.overlay_view_button);
		int[] whatsUp = new int[2];
		feed.findViewById(R.id.tableRowForWhatsUp).getLocationOnScreen(whatsUp);
		int arrowTop = ((ViewGroup.MarginLayoutParams) overlay.findViewById(R.id.overlay_view_top_imageView).getLayoutParams()).topMargin;
		// The arrow sits 25 dp above the What's Up row; at density 1.5 a row at y 300 gives a top
		// margin of 300 - 37 = 263.
		assertEquals(whatsUp[1] - (int) (25 * feed.getResources().getDisplayMetrics().density), arrowTop);
		next.performClick();
		assertEquals(feed.getString(R.string.helpReservation), label.getText().toString());
		next.performClick();
		assertEquals(feed.getString(R.string.helpTop), label.getText().toString());
		// On the last step the button reads Finish and the sliding menu has closed; the next click
		// dismisses the overlay.
		assertEquals("Finish", next.getText().toString());
		assertFalse(feed.getSlidingMenu().isMenuShowing());
		next.performClick();
		assertFalse(overlay.isShowing());

		feed.findViewById(R.id.tableRowForHelp).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The Help row shows a new overlay dialog, not the dismissed one.
		assertTrue(ShadowDialog.getLatestDialog() != overlay);
	}

	@Test
	public void newerVersionShowsUpdateRowAndRestrictedVersionLeavesTheApp() throws Exception {
		storeBaseUrl();
		// With availableVersion 5 and restricted 4 seeded before start, the update row shows and
		// opens the store URL. Cancelling the deprecation alert sends an EXIT intent, and
		// SplashScreen started with it finishes immediately.
		RuntimeEnvironment.getApplication().getSharedPreferences("versionCodes", 0).edit()
				.putInt("availableVersion", 5).putInt("restricted", 4).commit();
		ClientProfile_Ixvetra feed = start(ClientProfile_Ixvetra.class);
		View updateRow = feed.findViewById(R.id.tableRowForUpdate);
		assertEquals(View.VISIBLE, updateRow.getVisibility());
		updateRow.performClick();
		assertEquals(feed.getString(R.string.play_store_url), shadowOf(feed).getNextStartedActivity().getDataString());

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your app version is deprecated.Please update your app.", shadowOf(alert).getMessage());
		alert.cancel();
		idle();
		Intent exit = shadowOf(feed).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue(start(SplashScreen.class, exit).isFinishing());
	}
}
