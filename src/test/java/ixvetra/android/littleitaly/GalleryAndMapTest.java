/*
 * Drives the gallery, image pager and outlet map screens under Robolectric, with network calls
 * answered by the test server the base class holds as server. Gallery tests start GalleryActivity
 * with the bundled gallery JSON, wait for the album list to be cached in shared preferences, then
 * click tiles through to the grid and the pager. The pager and map tests seed the outlet list into
 * the same preferences file the screens read it from. Order matters: the base URL must be stored
 * before a screen starts, and the outlet cache must be written before PagerImagesShowActivity or
 * GoogleMapViewActivity opens.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class GalleryAndMapTest extends AppTestBase {

	/**
	 * Stores the base URL, starts the gallery with the JSON and a title, and returns only once the
	 * "gallery" preference is non-empty, so the refresh the screen starts on open has finished
	 * before any tile is clicked.
	 */
	private GalleryActivity openGallery() throws Exception {
		storeBaseUrl();
		Intent intent = new Intent().putExtra("data", RuntimeEnvironment.getApplication().getString(R.string.gallery_json))
				.putExtra("title", "Gallery");
		GalleryActivity gallery = start(GalleryActivity.class, intent);
		// Package name plus mode 0 selects the app's private default preferences file, the one the
		// activity writes its cache to.
		waitFor(() -> gallery.getSharedPreferences(gallery.getPackageName(), 0).getString("gallery", "").length() > 0);
		return gallery;
	}

	/** The outlets as the server lists them. */
	private static String outlets() {
		// Posts client_id 28 straight to the local endpoint on port 8089 and returns the raw
		// response body, which tests store unchanged or edit before storing.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("client_id", "28"));
		return HttpConnectRequest.getInstanceOfHttpConnectRequest(null)
				.makeHttpPostRequest("http://127.0.0.1:8089/api/get_client_location_details.php", form);
	}

	/** Caches the outlets as the screens that fetch them do. */
	private static void cacheOutlets(String details) {
		// commit() writes synchronously, so client_details is in place before the next screen
		// starts and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
				.edit().putString("client_details", details).commit();
	}

	/**
	 * Reads the caption inside the i-th tile; getChildAt returns null past the child count, so a
	 * bad index fails with a NullPointerException.
	 */
	private static String tileName(ViewGroup tiles, int i) {
		return ((TextView) tiles.getChildAt(i).findViewById(R.id.gallery_item_textview)).getText().toString();
	}

	@Test
	public void tilesOpenAGridInNumberOrderAndImagesOpenThePagerWithCallToReserve() throws Exception {
		// Expects three top-level tiles, the first an album of twelve food images. Clicking the
		// second grid cell hands all twelve URLs, in number order, to the pager, which opens at
		// index 1. The call button then lists outlets, and confirming row 1 dials that outlet and
		// posts one click_log entry named after the image on show.
		GalleryActivity gallery = openGallery();
		LinearLayout tiles = (LinearLayout) gallery.findViewById(R.id.gallery_linear_relative);
		assertEquals(3, tiles.getChildCount());
		tiles.getChildAt(0).findViewById(R.id.gallery_item_main_relative).performClick();
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid_view);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(12, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.gallery_image_imageView).performClick();
		Intent pagerIntent = shadowOf(gallery).getNextStartedActivity();
		List<String> urls = pagerIntent.getStringArrayListExtra("imageUrls");
		assertTrue(urls.get(0).endsWith("/food/1.png") && urls.get(1).endsWith("/food/2.png") && urls.get(11).endsWith("/food/12.png"));

		// The pager's call dialog lists outlets from the client_details cache, so the cache must
		// be filled before the pager starts.
		cacheOutlets(outlets());
		PagerImagesShowActivity pager = start(PagerImagesShowActivity.class, pagerIntent);
		GalleryViewPager viewPager = (GalleryViewPager) pager.findViewById(R.id.pager1);
		assertEquals(12, viewPager.getAdapter().getCount());
		assertEquals(1, viewPager.getCurrentItem());
		pager.findViewById(R.id.show_pager_call_relative).performClick();
		ListView locations = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_listView);
		// Choosing row 1 opens a confirm alert; idle() after its positive button runs the posted
		// work so the dial intent is recorded.
		shadowOf(locations).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:+912026050000", shadowOf(pager).getNextStartedActivity().getDataString());
		// The click log is posted off the main thread, so the test polls for it instead of
		// asserting at once.
		waitFor(() -> server.received("click_log.php").size() == 1);
		assertEquals("Food_2.png", server.received("click_log.php").get(0).get("label"));
	}

	@Test
	public void aFolderTileOpensItsOwnTiles() throws Exception {
		// The third tile is a folder: its intent opens GallerySubActivity with two city tiles. The
		// Pune screen is then started directly with a one-entry JSON array whose "images" key
		// names an album, and clicking that tile fills the grid with three images.
		GalleryActivity gallery = openGallery();
		LinearLayout tiles = (LinearLayout) gallery.findViewById(R.id.gallery_linear_relative);
		assertEquals("Outlets", tileName(tiles, 2));
		tiles.getChildAt(2).findViewById(R.id.gallery_item_main_relative).performClick();
		GallerySubActivity outlets = start(GallerySubActivity.class, shadowOf(gallery).getNextStartedActivity());
		ViewGroup subTiles = (ViewGroup) outlets.findViewById(R.id.gallery_linear_relative);
		assertEquals(2, subTiles.getChildCount());
		assertEquals("Pune", tileName(subTiles, 0));
		assertEquals("Mumbai", tileName(subTiles, 1));

		GallerySubActivity pune = start(GallerySubActivity.class,
				new Intent().putExtra("title", "Pune").putExtra("data", "[{\"name\":\"Pune\",\"images\":\"pune\"}]"));
		ViewGroup puneTiles = (ViewGroup) pune.findViewById(R.id.gallery_linear_relative);
		assertEquals(1, puneTiles.getChildCount());
		puneTiles.getChildAt(0).findViewById(R.id.gallery_item_main_relative).performClick();
		assertEquals(3, ((GridView) pune.findViewById(R.id.gallery_grid_view)).getAdapter().getCount());
	}

	@Test
	public void anAlbumThatCannotBeFetchedEndsItsSpinnerWithAMessage() throws Exception {
		// The server is stopped before anything starts. Both the top gallery and a sub-screen
		// built from the "folder" array of entry 2 must show the spinner on a tile click, hide it
		// again and leave the network toast.
		storeBaseUrl();
		server.stop();
		Intent intent = new Intent().putExtra("data", RuntimeEnvironment.getApplication().getString(R.string.gallery_json));
		GalleryActivity gallery = start(GalleryActivity.class, intent);
		GallerySubActivity outlets = start(GallerySubActivity.class,
				new Intent().putExtra("data", new JSONArray(intent.getStringExtra("data")).getJSONObject(2).getString("folder")));
		// The refreshes that the screens start as they open have failed.
		Thread.sleep(300);
		// Runs the callbacks queued on the main looper while the thread slept, so the failed
		// refreshes are fully handled before the tile clicks.
		idle();
		for (android.app.Activity screen : new android.app.Activity[] { gallery, outlets }) {
			ViewGroup tiles = (ViewGroup) screen.findViewById(R.id.gallery_linear_relative);
			tiles.getChildAt(0).findViewById(R.id.gallery_item_main_relative).performClick();
			View spinner = screen.findViewById(R.id.gallery_progressBarDiscussion);
			assertEquals(View.VISIBLE, spinner.getVisibility());
			waitFor(() -> spinner.getVisibility() == View.GONE);
			assertEquals("Please check your network.", ShadowToast.getTextOfLatestToast());
			// Clearing toasts between screens stops the second screen's check from passing on the
			// first screen's message.
			ShadowToast.reset();
		}
	}

	@Test
	public void thePagerCallsAnOutletEvenWithoutItsImages() throws Exception {
		// Only the outlet cache is needed here: with the server stopped and just "viewSelected"
		// set (no image URLs), the call button still lists outlets, and row 0 dials the Mumbai
		// number.
		cacheOutlets(outlets());
		storeBaseUrl();
		server.stop();
		PagerImagesShowActivity pager = start(PagerImagesShowActivity.class, new Intent().putExtra("viewSelected", "food"));
		pager.findViewById(R.id.show_pager_call_relative).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_listView)).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:+912226600000", shadowOf(pager).getNextStartedActivity().getDataString());
	}

	@Test
	public void mapMarksEveryOutletAndMovesToTheTappedOne() throws Exception {
		// Outlets come from the server, so the test waits for three markers. The camera starts on
		// the first outlet, Juhu, at zoom 13. Tapping the Aundh row moves the camera to its
		// longitude at zoom 17, and its direction icon opens a driving-directions URI built from
		// its latitude and longitude.
		storeBaseUrl();
		GoogleMapViewActivity screen = start(GoogleMapViewActivity.class);
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		waitFor(() -> map.getMarkers().size() == 3);
		assertEquals("Juhu", map.getMarkers().get(0).getTitle());
		assertEquals(19.1075, map.getCamera().target.latitude, 1e-9);
		assertEquals(13f, map.getCamera().zoom, 0f);

		ListView list = (ListView) screen.findViewById(R.id.listVw_map);
		// A ListView creates child views only during layout; 3000 px of height makes enough rows
		// exist for getChildAt(3) to return one.
		list.layout(0, 0, 480, 3000);
		View aundh = list.getChildAt(3);
		assertEquals("Aundh", ((TextView) aundh.findViewById(R.id.txtVw_map_name)).getText().toString());
		aundh.performClick();
		assertEquals(73.8077, map.getCamera().target.longitude, 1e-9);
		assertEquals(17f, map.getCamera().zoom, 0f);
		aundh.findViewById(R.id.imgVw_map_direction).performClick();
		assertEquals("http://maps.google.com/maps?daddr=18.5590,73.8077&directionsmode=driving",
				shadowOf(screen).getNextStartedActivity().getDataString());

		View mapFrame = list.findViewById(R.id.mapFrame);
		// toggle() flips the map frame between GONE and VISIBLE, so two calls return it to where
		// it started.
		screen.toggle();
		assertEquals(View.GONE, mapFrame.getVisibility());
		screen.toggle();
		assertEquals(View.VISIBLE, mapFrame.getVisibility());
	}

	@Test
	public void anOutletWithoutALongitudeGetsNoMarkerAndItsRowLeavesTheMap() throws Exception {
		// Blanking one outlet's longitude in the cached response leaves two markers. Tapping that
		// outlet's row leaves the camera on the first outlet at zoom 13. No base URL is stored, so
		// the markers are asserted without waiting.
		cacheOutlets(outlets().replace("\"longitude\":\"73.8077\"", "\"longitude\":\"\""));
		GoogleMapViewActivity screen = start(GoogleMapViewActivity.class);
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(2, map.getMarkers().size());
		ListView list = (ListView) screen.findViewById(R.id.listVw_map);
		list.layout(0, 0, 480, 3000);
		list.getChildAt(3).performClick();
		assertEquals(19.1075, map.getCamera().target.latitude, 1e-9);
		assertEquals(13f, map.getCamera().zoom, 0f);
	}
}
