package privaza.android.uncaughtexception;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Crash screen that shows the reported error and relays it as a broadcast when dismissed.
 */
public class ExceptionActivity extends Activity {

	String errorString;
	String deviceInfo;
	String firmware;
	String app_id;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside must not close the screen; only the button ends it.
		setFinishOnTouchOutside(false);// Api 11 required
		setContentView(R.layout.exception_handle);

		// get the error you passed to the activity
		Intent intent = getIntent();
		// Extra keys must match those ExceptionHandler puts on the intent.
		errorString = intent.getStringExtra("error");
		app_id = intent.getStringExtra("app_id");
		deviceInfo = intent.getStringExtra("deviceInfo");
		firmware = intent.getStringExtra("firmware");

		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Just finish the current activity
				finish();
				// Broadcast the crash data to this app's listeners for UncaughtAction
				Intent in = new Intent();
				// setPackage limits delivery to receivers inside this app.
				in.setAction(Constant.UncaughtAction);
				in.setPackage(getPackageName());
				in.putExtra("error", errorString.toString());
				in.putExtra("app_id", app_id);
				in.putExtra("deviceInfo", deviceInfo.toString());
				in.putExtra("firmware", firmware.toString());
				sendBroadcast(in);

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is disabled on this screen
	}

}
