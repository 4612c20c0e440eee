/*
 * Shows a contact screen with call and email rows inside the shared base activity's frame, plus a
 * custom action bar title and notification badge. onCreate builds the action bar view, and setupUI
 * finds both rows and registers this activity as the click listener for them and for the badge.
 * The profile area is then filled from the cached picture or a download. Each row click first
 * starts a CallAsyncTask that reports the click, then launches a phone or mail intent. onResume
 * runs updateDisplay, and the saved-state methods carry the profile picture and name across
 * recreation.
 */
package ixvetra.android.littleitaly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;

import ixvetra.android.littleitaly.commanUtility.CallAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;

public class AboutIxvetraActivity extends IxvetraBaseActivity implements
		View.OnClickListener {

	private String TAG = "AboutIxvetraActivity";
	/**
	 * Held so that onClick can tell the rows apart by reference; both are set in setupUI before
	 * any click can reach onClick.
	 */
	private RelativeLayout callRelative, emailRelative;
	private Context myContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powered_by_privaza);

		myContext = this;

		View customView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtAboutIxvetra));

		// Assigned before setupUI, which registers the click listener on this badge.
		titleNotifiCount = (TextView) customView
				.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);

		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setupUI();

		// A cached picture is reused, and a missing one is downloaded only when online; when
		// offline without one, nothing is filled.
		if (networkStatus.isNetworkAvailable()) {
			if (UserBasicInfo.getUserProfilePicture() != null) {

				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				txtUserName.setText(getResources().getString(R.string.app_name));

			} else {
				ixvetraFunctions.downloadProfilePicture(imgUserProfile,
						txtUserName, txtUserScore);
			}
		} else {
			if (UserBasicInfo.getUserProfilePicture() != null) {

				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				txtUserName.setText(getResources().getString(R.string.app_name));

			}
		}
	}

	// Method for setup Intialization
	private void setupUI() {

		callRelative = (RelativeLayout) findViewById(R.id.poweredby_privaza_call_relativeLayout);
		emailRelative = (RelativeLayout) findViewById(R.id.poweredby_privaza_email_relativeLayout);

		/*
		 * Setting views onClick listener
		 */
		titleNotifiCount.setOnClickListener(this);
		callRelative.setOnClickListener(this);
		emailRelative.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Function call for set alarm for reminder notification
		ixvetraFunctions.saveReminderNotifTime();

	}

	@Override
	protected void onResume() {
		super.onResume();

		updateDisplay();

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;

		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save bitmap in serialize format
		Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			outState.putByteArray("userImage", byteArray);
		}
		// save string data in serialize format.
		outState.putString("userName", txtUserName.getText().toString());

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {

			String userName = savedInstanceState.getString("userName");
			txtUserName.setText(userName);

			byte[] pic = savedInstanceState.getByteArray("userImage");
			if (pic != null) {

				Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0,
						pic.length);
				imgUserProfile.setImageBitmap(bitmap);

			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Views are matched by identity, so a click on the badge matches neither row and is
		// handled only by the base call above.
		if (v == callRelative) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);

			/*
			 * Update call request to server
			 */
			CallAsyncTask callAsyncTask = new CallAsyncTask(
					AboutIxvetraActivity.this, -1, "call_click",
					"about_privaza_call");
			// execute runs the report in the background, so the call intent below starts without
			// waiting for it; -1 and the two labels are passed to CallAsyncTask as they stand.
			callAsyncTask.execute();

			// ACTION_CALL dials the number directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			callIntent.setData(Uri.parse("tel:" + "+910000000000"));
			startActivity(callIntent);

		} else if (v == emailRelative) {
			Intent emailIntent = new Intent(Intent.ACTION_VIEW);

			/*
			 * Update email request to server
			 */
			CallAsyncTask callAsyncTask = new CallAsyncTask(
					AboutIxvetraActivity.this, -1, "email_click",
					"about_privaza_email");
			callAsyncTask.execute();

			// ACTION_VIEW on a mailto URI lets the system pick an app that handles mail links; the
			// same report-then-launch order as the call row applies.
			Uri data = Uri.parse("mailto:contact@mail.example");
			emailIntent.setData(data);
			startActivity(emailIntent);
		}

	}

	public void updateDisplay() {

		// Log In shows only when both the id and the token are empty.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}

		// A missing availableVersion reads as 1, and the update row appears only when the stored
		// value is strictly above the current version.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions
				.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}
		// A positive count is written to both badges; zero or below hides them.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(""
					+ Constant.getUserNotificationCount());

			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(""
					+ Constant.getUserNotificationCount());
		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}

	}

}
