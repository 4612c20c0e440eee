/*
 * A command-line entry point that runs the Launch test under JUnitCore, prints the trace of each
 * failure, and exits with 0 on success or 1 otherwise. Launch builds the splash screen, waits for
 * it to finish, and starts the feed with the intent the splash launched. Once the feed's list has
 * an adapter, it prints the decor view's texts and draws the view into a PNG.
 */
package ixvetra.android.littleitaly;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): with the API server stand-in and GreenMail running on this machine,
 * it launches the app under Robolectric, its host, lets the splash screen open the feed, and
 * prints the feed's visible texts and saves a picture of it in target/start-screen.png.
 */
public class StartApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric leaves a thread running that would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics make draw() paint real pixels into the bitmap.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch extends AppTestBase {

		@Test
		public void launch() throws Exception {
			final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			waitFor(() -> splash.isFinishing());
			// The splash's own intent is passed on, so the feed starts with whatever the splash
			// gave it.
			final ClientProfile_Ixvetra feed = start(ClientProfile_Ixvetra.class, shadowOf(splash).getNextStartedActivity());
			final View list = feed.findViewById(R.id.listViewForClientUpdate_clientProfile);
			waitFor(() -> ((android.widget.ListView) list).getAdapter() != null);
			View screen = feed.getWindow().getDecorView();
			System.out.println("==== The feed shows ====\n" + texts(screen));
			// The size comes from the laid-out decor view; a width or height of zero would make
			// createBitmap throw.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// FileOutputStream throws if the target folder does not exist.
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				// PNG is lossless, so the quality of 100 is ignored.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("==== Picture saved in target/start-screen.png ====");
		}
	}
}
