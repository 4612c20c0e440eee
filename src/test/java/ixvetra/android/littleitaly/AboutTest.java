/*
 * Tests the two About screens. One checks the text the restaurant screen loads into its WebView.
 * The other checks that the developer screen's call and email rows start the right intents and
 * that each click is logged to the server.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

public class AboutTest extends AppTestBase {

	@Test
	public void aboutTheRestaurantShowsItsStory() throws Exception {
		AboutClientActivity about = start(AboutClientActivity.class);
		WebView text = (WebView) about.findViewById(R.id.txtVw_about_client);
		// Robolectric's WebView shadow records the last loadData call, so the check reads the HTML
		// handed to the view rather than rendered text.
		assertTrue(shadowOf(text).getLastLoadData().data.contains("Little Italy pioneered"));
	}

	@Test
	public void callAndMailTheDeveloperAreLogged() throws Exception {
		storeBaseUrl();
		AboutIxvetraActivity about = start(AboutIxvetraActivity.class);
		about.findViewById(R.id.poweredby_privaza_call_relativeLayout).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+910000000000", call.getDataString());
		about.findViewById(R.id.poweredby_privaza_email_relativeLayout).performClick();
		assertEquals("mailto:contact@mail.example", shadowOf(about).getNextStartedActivity().getDataString());
		// The click logs are posted off the main thread, so the test polls until both requests
		// have reached the server.
		waitFor(() -> server.received("click_log.php").size() == 2);
		assertEquals("about_privaza_call", server.received("click_log.php").get(0).get("label"));
		// The call log carries page -1, and its label tells it apart from the email click.
		assertEquals("-1", server.received("click_log.php").get(0).get("page"));
		assertEquals("email_click", server.received("click_log.php").get(1).get("action"));
	}
}
