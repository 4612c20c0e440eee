/*
 * Collects a franchise enquiry (name, city, and a phone number or an email), checks it on submit,
 * and delivers it by direct mail or, if that fails, by a form post to the server. onClick
 * validates the fields and starts SendFranchise, which fills the shared namestr, emailstr,
 * contactnumberstr and citystr fields and sets ismailsent. Its onPostExecute either confirms the
 * request or starts SendFranchiseRequestServer, which reuses those strings for an HTML body. The
 * progress dialog pDialog is shared by both tasks and stays up until one of them ends the request.
 * The other methods keep the base activity's header, profile picture and notification counts
 * current.
 */
package ixvetra.android.littleitaly;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;

/**
 * Implements View.OnClickListener so that onClick can handle the submit button, while other views
 * go to the base class through super.onClick.
 */
public class FranchiseActivity extends IxvetraBaseActivity implements View.OnClickListener {
	private EditText franchise_name_EditText, franchise_email_EditText,
			franchise_contactnumber_EditText, franchise_city_EditText;
	private Button franchise_submit;
	private String TAG = "FranchiseActivity";
	/**
	 * Trimmed form values, set by SendFranchise on its background thread and read later by
	 * SendFranchiseRequestServer; a blank email or phone is stored as "Not Provided".
	 */
	private String namestr, emailstr, contactnumberstr, citystr;
	boolean ismailsent = false, contact = false, email = false;
	/**
	 * Created by SendFranchise and dismissed by whichever task finishes the request, so it stays
	 * up across both tasks.
	 */
	private ProgressDialog pDialog;
	/**
	 * Kept for the server task, which needs a Context for preferences, toasts and the base URL
	 * refresh.
	 */
	private Context myContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.franchise_details);
		myContext = this;
		View customView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtFranchise));

		titleNotifiCount = (TextView) customView
				.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);

		// The inflated title bar replaces the default action bar title; updateDisplay fills in
		// titleNotifiCount later.
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setupUI();
		// A cached profile picture is shown whether online or not. The picture is downloaded only
		// when online with nothing cached; offline with no picture, the header is left as it is.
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

	private void setupUI() {
		franchise_contactnumber_EditText = (EditText) findViewById(R.id.franchise_contactnumber);
		franchise_email_EditText = (EditText) findViewById(R.id.franchise_email);
		franchise_city_EditText = (EditText) findViewById(R.id.franchise_city);
		franchise_name_EditText = (EditText) findViewById(R.id.franchise_name);
		franchise_submit = (Button) findViewById(R.id.franchise_submit);
		// Submit is the only view wired here, and its clicks come back through onClick.
		franchise_submit.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Runs after super.onStop on every stop of this screen.
		ixvetraFunctions.saveReminderNotifTime();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume keeps the login label and the counts current after the user
		// returns from other screens.
		updateDisplay();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			toggle();
			break;

		default:
			break;
		}
		// Returns true for every item, so the event counts as handled even when nothing was done.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
		if (bitmap != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect; the bytes go into the bundle
			// under userImage for onRestoreInstanceState.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			outState.putByteArray("userImage", byteArray);
		}
		// Saved even when there is no picture, so a restore always has a name to put back.
		outState.putString("userName", txtUserName.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			txtUserName.setText(userName);
			// No picture is saved when none was cached, so a null array leaves the image view
			// unchanged.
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
		// The base class handles its own views first; only the submit button is checked below.
		super.onClick(v);
		if (v == franchise_submit) {
			// Name and city must both be non-blank after trimming, otherwise the generic message
			// is shown.
			if (!TextUtils.isEmpty(franchise_name_EditText.getText().toString()
					.trim())
					&& !TextUtils.isEmpty(franchise_city_EditText.getText()
							.toString().trim())) {

				// When both contact fields are blank, the request stops here.
				if (TextUtils.isEmpty(franchise_contactnumber_EditText
						.getText().toString().trim())
						&& TextUtils.isEmpty(franchise_email_EditText.getText()
								.toString().trim())) {
					Toast.makeText(this,
							"Please Enter Either Phone Number or Email.",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean pass = false;
					boolean isglobal = PhoneNumberUtils
							.isGlobalPhoneNumber(franchise_contactnumber_EditText
									.getText().toString());
					// Length counts the untrimmed text, spaces included, while the blank checks
					// use the trimmed text.
					int numlen = franchise_contactnumber_EditText.length();
					// A phone number passes only if it has a global-number form and at least 10
					// characters; for example "12345" fails and shows the phone message.
					if (!TextUtils.isEmpty(franchise_contactnumber_EditText
							.getText().toString().trim())
							&& isglobal
							&& numlen >= 10) {
						pass = true;
					} else if (!TextUtils
							.isEmpty(franchise_contactnumber_EditText
									.getText().toString().trim())) {
						Toast.makeText(this,
								"Please enter valid phone number.",
								Toast.LENGTH_SHORT).show();
					}
					// Any non-blank email is accepted without a format check. It sets pass even
					// when the phone was rejected above, so "12345" plus an email still sends,
					// after the phone toast.
					if (franchise_email_EditText.getText().toString().length() > 0
							&& !TextUtils.isEmpty(franchise_email_EditText
									.getText().toString().trim())) {
						pass = true;
					}
					if (pass) {

						sendRequest();
					}

				}
			} else {
				Toast.makeText(this, "Please enter all valid information.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Each call starts a new task instance, since an AsyncTask instance can run only once.
	 */
	private void sendRequest() {
		new SendFranchise().execute();
	}

	/**
	 * Tries to deliver the enquiry as plain-text mail in the background, then either confirms it
	 * or hands over to the server task.
	 */
	public class SendFranchise extends AsyncTask<String, String, String> {

		/**
		 * Runs on the UI thread before the background work; the non-cancelable dialog blocks
		 * further submits until a task dismisses it.
		 */
		protected void onPreExecute() {

			pDialog = new ProgressDialog(FranchiseActivity.this);
			pDialog.setMessage("Processing Request...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			trackAction(getResources().getString(R.string.txtFranchise),
					"franchise_button_click");
			String messageContain = "Dear Client,\n\nYou have received a request for a Franchise Opportunity from:\n";

			// These assignments fill the shared strings that the server task later HTML-encodes,
			// so this task must run before SendFranchiseRequestServer's onPreExecute.
			namestr = franchise_name_EditText.getText().toString().trim();
			messageContain += "\nName : " + namestr;
			emailstr = franchise_email_EditText.getText().toString().trim();
			// A blank email becomes "Not Provided" both in the message and in emailstr, so the
			// server body shows the same text.
			if (emailstr != null & emailstr.length() == 0) {
				emailstr = "Not Provided";
			}
			messageContain += "\nEmail-Id : " + emailstr;
			contactnumberstr = franchise_contactnumber_EditText.getText()
					.toString().trim();

			if (contactnumberstr != null & contactnumberstr.length() == 0) {
				contactnumberstr = "Not Provided";
			}

			messageContain += "\nContact Number : " + contactnumberstr;
			citystr = franchise_city_EditText.getText().toString().trim();
			messageContain += "\nCity : " + citystr;
			messageContain += "\n\nPlease contact and confirm.\n\nThanking You,"
					+ "\nAppworks Team.";
			// The account's password is a setting, mail.smtp.password, kept out of the app's code.
			GMailSender sender = new GMailSender("feedback@mailer.example",
					System.getProperty("mail.smtp.password"));

			// Any failure while sending leaves ismailsent false, which routes onPostExecute to the
			// server request. It is reset first, so an earlier request's mail does not count.
			ismailsent = false;
			try {

				ismailsent = sender.sendMail(
						"Franchise for "
								+ getResources()
										.getString(R.string.app_name)
								+ " via Appworks", messageContain,
						"feedback@mailer.example", "owner@client.example",
						"manager@client.example", "support@vendor.example");

			} catch (Exception e) {

			}
			// The result string is not used; onPostExecute decides only from ismailsent.
			return "finish";

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed here when the mail went out, else by the server
			// task.
			if (ismailsent) {
				pDialog.dismiss();
				// Show Confirmation Dialog
				final AlertDialog alert = new AlertDialog.Builder(
						FranchiseActivity.this).create();
				alert.setTitle(getResources().getString(R.string.app_name));
				alert.setMessage("Thank you for your request.We will contact you shortly.");

				alert.setCancelMessage(null);
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
				// Set all EditText fields blank
				franchise_city_EditText.setText("");
				franchise_contactnumber_EditText.setText("");
				franchise_email_EditText.setText("");
				franchise_name_EditText.setText("");
			} else {
				// The dialog stays up here, and the server task reads the still-filled EditTexts
				// along with the shared strings.
				new SendFranchiseRequestServer().execute();
			}
		}

	}

	/*
	 * Refresh the login label, the update row and the notification counts
	 */
	public void updateDisplay() {
		// Shows "Log In" only when both the user id and the access token are empty; either one
		// alone counts as logged in.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken()))
			txtLogout.setText("Log In");
		else
			txtLogout.setText("Logout");
		// The update row appears when the stored availableVersion, default 1, is greater than the
		// running version, for example 5 against 4; equal values hide it.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions
				.getCurrentVersion())
			rowUpdateApp.setVisibility(View.VISIBLE);
		else
			rowUpdateApp.setVisibility(View.GONE);

		// A positive count is shown in both the menu and the title badge; zero or less hides both.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(Constant.getUserNotificationCount() + "");
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(Constant.getUserNotificationCount() + "");
		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the enquiry to the server's reservation endpoint, passing blank values for the fields
	 * that only a reservation uses.
	 */
	@SuppressWarnings("deprecation")
	private class SendFranchiseRequestServer extends
			AsyncTask<String, String, String> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Built on the UI thread before doInBackground, from the strings SendFranchise set; a
			// failure here is only logged and leaves the JSON partly filled.
			try {
				jsonObject.put("subject",
						"Franchise Request for "
								+ getResources()
										.getString(R.string.app_name)
								+ " via Appworks");
				String messageContain = "Dear Client,<br/><br/>You have received a request for a Franchise Opportunity from:<br/>";
				// htmlEncode escapes markup in the user's input, since the body uses <br/> line
				// breaks.
				messageContain += "<br/>Name : " + TextUtils.htmlEncode(namestr);
				messageContain += "<br/>Email-Id : "
						+ TextUtils.htmlEncode(emailstr);
				messageContain += "<br/>Contact Number : "
						+ TextUtils.htmlEncode(contactnumberstr);

				messageContain += "<br/>City : " + TextUtils.htmlEncode(citystr);
				messageContain += "<br/><br/>Please contact and confirm."
						+ "<br/><br/>Thanking You," + "<br/>Appworks Team.";

				jsonObject.put("body", messageContain);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String response = null;
			if (isCancelled())
				return null;

			SharedPreferences sharedPreferences = myContext
					.getSharedPreferences("BaseUrlPreference",
							Context.MODE_PRIVATE);
			// With no stored base URL, the request goes to the bare relative path reservation.php.
			String baseUrl = sharedPreferences.getString("base_url", "");
			String basicUrl = baseUrl + "reservation.php";
			// Name, phone and email are read again from the fields here, so they carry the raw
			// entries rather than "Not Provided".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs
					.add(new BasicNameValuePair(
							"name",
							""
									+ franchise_name_EditText.getText()
											.toString().trim()));
			nameValuePairs
					.add(new BasicNameValuePair(
							"tel_no",
							""
									+ franchise_contactnumber_EditText
											.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("is_user", "1"));
			nameValuePairs.add(new BasicNameValuePair("no_people", ""));
			nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo
					.getIxvetraUserId()));

			nameValuePairs.add(new BasicNameValuePair("accessToken",
					UserBasicInfo.getIxvetraAccessToken()));

			nameValuePairs.add(new BasicNameValuePair("date_time", ""));
			nameValuePairs.add(new BasicNameValuePair("occasion", ""));
			nameValuePairs
					.add(new BasicNameValuePair("email",
							""
									+ franchise_email_EditText.getText()
											.toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("instruction", ""));

			nameValuePairs.add(new BasicNameValuePair("client_id",
					getResources().getString(R.string.Client_ID)));

			nameValuePairs
					.add(new BasicNameValuePair("custom_app_id", getResources()
							.getString(R.string.Client_ID)));

			// The subject and the HTML body travel as one JSON string in the data parameter.
			nameValuePairs.add(new BasicNameValuePair("data", ""
					+ jsonObject.toString()));
			// This task is only started after the mail failed, so on that path the recipients are
			// always added.
			if (!ismailsent) {
				nameValuePairs.add(new BasicNameValuePair("to_email",
						"owner@client.example"));
				nameValuePairs.add(new BasicNameValuePair("cc_email_id",
						"manager@client.example"));
				nameValuePairs.add(new BasicNameValuePair("bcc_email_id",
						"support@vendor.example"));
			}

			// The raw response, possibly null, is logged and handed to onPostExecute.
			response = httpConnectRequest.makeHttpPostRequest(basicUrl,
					nameValuePairs);
			Log.i(TAG, "Response of Franchise :-" + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String error = null;
			// A null or empty response triggers a base URL refresh and falls through to the error
			// toast below.
			if (!TextUtils.isEmpty(result)) {
				try {
					// The message key is read only to check that it exists; if it is missing, the
					// catch refreshes the base URL even though error already holds its value.
					error = new JSONObject(result).getString("error");
					new JSONObject(result).getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON, or that has no error key, leaves error null, so the
					// success branch below is skipped.
					BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
							myContext);
					baseUrlAsyncTask.execute();

				}
				// Success needs an error value of "0"; any other value, or none, leaves the form as
				// it is.
				if ("0".equalsIgnoreCase(error) && !ismailsent) {
					// Dismissing here makes the isShowing check below false, so no error toast
					// follows a success.
					pDialog.dismiss();
					// Show Confirmation Dialog
					final AlertDialog alert = new AlertDialog.Builder(
							FranchiseActivity.this).create();
					alert.setTitle(getResources().getString(R.string.app_name));
					alert.setMessage("Thank you for your request.We will contact you shortly.");

					alert.setCancelMessage(null);
					alert.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.show();
					// Set all EditText fields blank
					franchise_city_EditText.setText("");
					franchise_contactnumber_EditText.setText("");
					franchise_email_EditText.setText("");
					franchise_name_EditText.setText("");
				}

			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						myContext);
				baseUrlAsyncTask.execute();
			}
			// Neither mailed nor taken by the server: the wait ends with a message.
			if (pDialog.isShowing()) {
				// Reached on every path that did not dismiss the dialog: no response, a body that
				// is not JSON, or an error value other than "0".
				pDialog.dismiss();
				Toast.makeText(myContext, "Something went wrong we will back shortly.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
