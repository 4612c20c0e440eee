/*
 * Tests the restaurant's feed screen against the local API server. It covers paging in more
 * updates by scrolling, and pull-to-refresh putting new updates first, also after a refresh that
 * failed. It covers fetching location details once and calling one from the dialog, and the header
 * buttons, a row's favourite and share actions, and the full-screen picture popup.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixvetra.android.littleitaly.constants.Constant;

public class FeedTest extends AppTestBase {

	private ClientProfile_Ixvetra openFeed() throws Exception {
		storeBaseUrl();
		ClientProfile_Ixvetra feed = start(ClientProfile_Ixvetra.class);
		// The first page is loaded in the background; the screen's only shared result is
		// Constant.arrayListClientUpdateInfos.
		waitFor(() -> Constant.arrayListClientUpdateInfos.size() > 0);
		return feed;
	}

	/**
	 * A touch that goes down at y 20, moves to 150 and lifts at 300 drags the list 280 px
	 * downward, which the list takes as a pull to refresh.
	 */
	private static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndRefreshPutsNewUpdatesFirst() throws Exception {
		ClientProfile_Ixvetra feed = openFeed();
		PullAndLoadListView list = (PullAndLoadListView) feed.findViewById(R.id.listViewForClientUpdate_clientProfile);
		// The server's first page holds five updates.
		assertEquals(5, Constant.arrayListClientUpdateInfos.size());

		// Scrolling starts by touch. Then items 1 to 5 are visible out of 6 counting the header,
		// so the last update is on screen and the next page is requested.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 1, 5, 6);
		// The next page adds two updates after the first five, giving seven, the last with id 107.
		waitFor(() -> Constant.arrayListClientUpdateInfos.size() == 7);
		assertEquals(107, Constant.arrayListClientUpdateInfos.get(6).getId());

		// A refresh that gets no reply ends, so the list can be pulled again once the base URL is
		// fetched anew.
		storeBaseUrl(NO_SERVER);
		pullDown(list);
		// The failed refresh shows a toast instead of leaving the list stuck in its refreshing
		// state.
		waitFor(() -> ShadowToast.showedToast("Oops no data..."));
		waitFor(() -> !baseUrl().equals(NO_SERVER));
		Map<String, String> update = new HashMap<String, String>();
		update.put("id", "108");
		// An age of 0 makes this the newest update, so the refresh must place it ahead of the
		// rest.
		update.put("age", "0");
		update.put("msg", "Tonight: truffle pasta.");
		server.addUpdate(update);
		pullDown(list);
		waitFor(() -> Constant.arrayListClientUpdateInfos.size() == 8);
		// The new update comes first and the former first update, 101, moves to second place.
		assertEquals(108, Constant.arrayListClientUpdateInfos.get(0).getId());
		assertEquals(101, Constant.arrayListClientUpdateInfos.get(1).getId());
		// The adapter count includes header views, so they are subtracted before comparing with
		// the eight updates.
		assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void locationsAreFetchedOnceAndTheCallDialogListsThem() throws Exception {
		ClientProfile_Ixvetra feed = openFeed();
		// The location details are cached in preferences under client_details.
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences(feed.getPackageName(), 0)
				.getString("client_details", "").contains("Juhu"));
		// The short sleep and idle leave time for a second fetch to arrive, if any, before the
		// request count is checked.
		Thread.sleep(300);
		idle();
		assertEquals(1, server.requests("/api/get_client_location_details.php"));

		feed.findViewById(R.id.rowForClientNumber).performClick();
		ListView locations = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_listView);
		// One row per location in the reply: three.
		assertEquals(3, locations.getAdapter().getCount());
		// Picking a location first asks for confirmation with the client's name.
		shadowOf(locations).performItemClick(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Call Casa Nova ?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming dials the number of the chosen location and logs the click with a label built
		// from the location's name.
		assertEquals("tel:+912226600000", call.getDataString());
		waitFor(() -> server.received("click_log.php").size() == 1);
		assertEquals("Juhu_Profile", server.received("click_log.php").get(0).get("label"));
	}

	@Test
	public void headerAndRowActionsReachTheirTargets() throws Exception {
		// Logging in first lets the favourite tap reach the server under this user id.
		logIn();
		ClientProfile_Ixvetra feed = openFeed();
		feed.findViewById(R.id.linearLayoutForShare_ClientProfile).performClick();
		Intent share = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The header share sends the Play Store link wrapped in a chooser.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("play.google.com"));
		feed.findViewById(R.id.linearLayoutForSMS_ClientProfile).performClick();
		assertEquals("smsto:05550100000", shadowOf(feed).getNextStartedActivity().getDataString());
		feed.findViewById(R.id.linearLayoutForWebSite_ClientProfile).performClick();
		assertEquals("http://www.littleitaly.example", shadowOf(feed).getNextStartedActivity().getDataString());
		feed.findViewById(R.id.linearLayoutForAsk_ClientProfile).performClick();
		assertEquals(ReservationActivity.class.getName(),
				shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		// Of the four header actions, two post click logs, and the test waits for them before
		// touching the list.
		waitFor(() -> server.received("click_log.php").size() == 2);

		ListView list = (ListView) feed.findViewById(R.id.listViewForClientUpdate_clientProfile);
		// Laying the list out at a fixed size creates its row views, which the test then finds by
		// id.
		list.layout(0, 0, 480, 4000);
		// Child 1 is taken as the first update's row; the list also counts a header view, as the
		// adapter count check above shows.
		android.view.View firstRow = list.getChildAt(1);
		firstRow.findViewById(R.id.relativeLayoutFor_Favourite).performClick();
		waitFor(() -> server.isFavourite("28", "100000000000001"));
		ImageView listPicture = (ImageView) firstRow.findViewById(R.id.imgUploaded_clientListRow);
		// The row's picture loads in the background; a BitmapDrawable shows the download has
		// finished.
		waitFor(() -> listPicture.getDrawable() instanceof BitmapDrawable);
		firstRow.findViewById(R.id.relativeLayoutForShare_clientListRow).performClick();
		Intent rowShare = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// A row's share text is the update's message, a blank line, an invitation to get the app,
		// a blank line, and the Play Store URL.
		assertEquals("Fresh today: wood-fired Margherita with buffalo mozzarella.\n\nGet the Little Italy app\n\n"
				+ feed.getString(R.string.play_store_url), rowShare.getStringExtra(Intent.EXTRA_TEXT));

		// Tapping the picture opens a popup with the update's message and the picture full size.
		firstRow.findViewById(R.id.imgUploaded_clientListRow).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView message = (TextView) popup.getContentView().findViewById(R.id.txtUpdateMessage_ixvetraListRow);
		waitFor(() -> message.getText().toString().contains("wood-fired Margherita"));
		ImageView picture = (ImageView) popup.getContentView().findViewById(R.id.imgForEntireScreen);
		// The full-size picture keeps the image's own width of 320 pixels.
		assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}
}
