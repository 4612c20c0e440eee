/*
 * A single end-to-end test of the launch. The splash screen must store the local server's base
 * URL, obtain a push registration id, and open the feed. The feed's list must then show the
 * expected restaurant text, with no "null" anywhere in it.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void splashFetchesBaseUrlRegistersAndOpensTheFeed() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ClientProfile_Ixvetra.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/api/", RuntimeEnvironment.getApplication()
				.getSharedPreferences("BaseUrlPreference", 0).getString("base_url", ""));
		// GCMRegistrar keeps an id only after register(), so a non-empty id shows that the splash
		// registered.
		assertFalse(GCMRegistrar.getRegistrationId(splash).isEmpty());

		final ClientProfile_Ixvetra feed = start(ClientProfile_Ixvetra.class, next);
		final ListView list = (ListView) feed.findViewById(R.id.listViewForClientUpdate_clientProfile);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// A ListView creates views only for rows that fit, so this tall layout makes every row a
		// child that texts can read.
		list.layout(0, 0, 1080, 20000);
		String shown = texts(list);
		assertTrue(shown, shown.contains("wood-fired Margherita"));
		assertTrue(shown, shown.contains("Little Italy"));
		assertFalse(shown, shown.contains("null"));
	}
}
