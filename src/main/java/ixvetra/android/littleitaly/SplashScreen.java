/*
 * The feed opens only from the base URL task's onPostExecute, after super has stored or skipped
 * the reply, so a null or malformed reply still leads on to the feed.
 */
package ixvetra.android.littleitaly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;

/**
 * Launcher: restores the stored user, registers the device for push messages and fetches the
 * base URL, then opens the feed. Started with EXIT true, it only closes, which leaves the app.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The EXIT check comes before any layout, registration or network work.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		setContentView(R.layout.splash_screen);
		// The application context, since IxvetraFunctions keeps the first context it is given.
		IxvetraFunctions ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(getApplicationContext());
		ixvetraFunctions.getUserInfo();
		ixvetraFunctions.registerDdevice();
		new BaseUrlAsyncTask(this) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				startActivity(new Intent(SplashScreen.this, ClientProfile_Ixvetra.class));
				// finish takes the splash off the back stack, so Back from the feed does not land
				// here.
				finish();
			}
		}.execute();
	}
}
