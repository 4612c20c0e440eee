/*
 * Shows a static about page in a WebView inside the shared base activity's frame, with a custom
 * action bar title and a notification count badge. onCreate builds the action bar view, then
 * setupUI loads the HTML text and wires the badge's click listener, and then the profile area is
 * filled from the picture cached in UserBasicInfo or by a download. onResume refreshes the login
 * label, update row and badges through updateDisplay. The saved-state pair keeps the profile
 * picture and name across recreation under the keys userImage and userName.
 */
package ixvetra.android.littleitaly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;

import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;

public class AboutClientActivity extends IxvetraBaseActivity implements
		View.OnClickListener {

	private String TAG = "AboutClientActivity";
	private Context myContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_client);

		myContext = this;

		View customView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtAboutus));

		// The count badge is assigned here, before setupUI, because setupUI registers this
		// activity as its click listener.
		titleNotifiCount = (TextView) customView
				.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);

		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setupUI();

		// When online, a cached picture is reused and only a missing one triggers
		// downloadProfilePicture, which is handed the image, name and score views to fill; when
		// offline with no cached picture, nothing is filled here.
		if (networkStatus.isNetworkAvailable()) {

			if (UserBasicInfo.getUserProfilePicture() != null) {

				imgUserProfile.setImageBitmap(UserBasicInfo
						.getUserProfilePicture());
				// The name view gets the app_name string resource, not a value read from
				// UserBasicInfo.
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

		// <p align=\"justify\" > - This tag is to justify the text in webView
		String description = "<html><body><p align=\"justify\" >"
				+ "<font color=\"black\">"
				+ "We can proudly say that Little Italy pioneered the romance that is associated with Italian cuisine in India. We started our journey from Pune as La Pizzeria at a time when very few people in India knew the taste & authenticity of this "
				+ "cuisine. Neither Penne, Fuseli, Spaghetti were commonly heard of nor were they available at stores in India. La Pizzeria was more like a traditional pizza house at the beginning with a limited offering of Pastas & other items."
				+ " As the popularity and demand increased we slowly started adding up other items, such as Daily specials - pastas, soups & salads along with our existing menu. La Pizzeria became a huge hit with locals and foreigners"
				+ " alike. It became a preferred dining destination for people of Pune."
				+ "<br/>"
				+ "<br/>"
				+ "Then, circa 1995, in a rather daring move the company launched its outlet at Juhu, Mumbai. It was perhaps at this time the name Little Italy evolved, as the aim became to offer a full range of Italian cuisines to our customers."
				+ "<br/>"
				+ "<br/>"
				+ "During the years 1995-2000, Little Italy became synonymous with World Class Italian Cuisine and a favorite place for celebrities to dine. Eventually, anyone with a desire for authentic Italian dining experience headed to Little Italy."
				+ " In the year 2000, we opened our first franchise outlet and since then there has been no stopping the brand. For us, it was about serving more people and titillate their taste buds."
				+ " Now, guests enjoy several of our Italian delicacies in more than 26 outlets across 17 major cities in India. Our goal is to open at least 75 Little Italy restaurants over next four to five years."
				+ "<br/>"
				+ "<br/>"
				+ "Other than Italians it is we who take Italian food seriously."
				+ "<br/>" + "</p>" + "</body></html>";

		WebView webView = (WebView) findViewById(R.id.txtVw_about_client);
		// The page is passed as inline data with MIME type text/html and utf-8 encoding, so the
		// text is not fetched from a URL.
		webView.loadData(String.format(description), "text/html", "utf-8");

		/*
		 * Setting views onClick listener
		 */
		titleNotifiCount.setOnClickListener(this);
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

		// Runs on every resume, not only after onCreate, so the login label and badges pick up
		// changes made while another screen was in front.
		updateDisplay();

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home item has an action, but every item, handled or not, is reported as
		// consumed by returning true.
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
		// Only a non-null picture is stored; its PNG bytes go under userImage, which
		// onRestoreInstanceState reads back, so both methods must use the same keys.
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

		// The name is always restored, but the picture only when userImage was saved; otherwise
		// the image set by onCreate stays.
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
		// Only the title badge is registered with this listener, so all click handling is left to
		// the base class.
		super.onClick(v);
	}

	public void updateDisplay() {

		// The label reads Log In only when both the user id and the access token are empty; either
		// one present gives Logout.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}

		// A missing availableVersion preference defaults to 1, and the update row shows only for a
		// strictly higher value: stored 5 against current 4 shows it, 4 against 4 hides it.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions
				.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}
		// Both the menu and the title badges show the same count, so 3 displays as "3"; zero or a
		// negative count hides both.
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
