/*
 * Runs the reservation screen. It has two panes: one lists the numbers to call for a location, the
 * other is a booking form. The location list comes from the "client_details" JSON cached in
 * preferences. When that cache is empty or unusable, GetClientLocationDetails fetches it once,
 * stores it and parses it again. The sorted loactionLists, the selectedLocation index into it, and
 * the timeValidation flag are shared across the spinner, the date and time pickers and the reserve
 * button. Reserving first checks the form, then starts SendReservationRequest to post it and opens
 * the SMS composer with a summary addressed to the location's first number.
 */
package ixvetra.android.littleitaly;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.commanUtility.CallAsyncTask;
import ixvetra.android.littleitaly.commanUtility.NotificationsAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.LoactionList;
import ixvetra.android.littleitaly.model.UserBasicInfo;

public class ReservationActivity extends IxvetraBaseActivity implements
		View.OnClickListener {
	/**
	 * Only one of these two panes is visible at a time; onClick swaps them when the call or form
	 * tab button is tapped.
	 */
	private ScrollView calltoReservScrollView, formScrollView;
	private Button calltoReservButton, formButton, dateButton, timButton,
			reserveButton;
	/**
	 * Key that showDialog passes to onCreateDialog for the time picker; it must differ from
	 * DATE_DIALOG_ID (1).
	 */
	static final int TIME_DIALOG_ID = 2;
	private ImageView expandImageView, minViewImageView;
	private RelativeLayout extraInfoRelativeLayout;
	private Spinner occasionSpinner, locationSpinner;
	private LinearLayout contactNumberLinearLayout;
	private ImageButton phoneBtn, phoneBtn1;
	private EditText nameEditText, telEditText, emailEditText,
			noPeopleEditText, specialInstructionEditText;
	private Context myContext;
	private LayoutInflater layoutInflater;
	private ProgressDialog progressDialog;
	private String TAG = "ReservationActivity";
	/**
	 * Neither picker is placed in the layout; both are built in setupUI and only hold the last
	 * accepted date and time.
	 */
	private DatePicker dpResult;
	private TimePicker timePicker;
	/**
	 * Set by isDateAfter: true while the chosen day is today, so onTimeSet then rejects times that
	 * are not later than now.
	 */
	private boolean timeValidation = false;
	/**
	 * Sorted by city in parseClientDetail; its indexes match the positions in locationSpinner, and
	 * selectedLocation indexes into it.
	 */
	private ArrayList<LoactionList> loactionLists;
	/**
	 * Filled from the "PUNE" entries in GetClientLocationDetails.onPostExecute; with several
	 * entries, the last non-empty value of each wins.
	 */
	private String primary_email_id, cc_email_id, bcc_email_id;
	/**
	 * While false, the reservation request carries the selected location's email addresses, and a
	 * success reply shows the confirmation and clears the form.
	 */
	private boolean mailsend = false;
	/**
	 * Starts from the "selectedLocation" intent extra and then follows the spinner; it must be a
	 * valid index into loactionLists when the spinner is filled.
	 */
	private int selectedLocation = 0;
	/**
	 * Guards parseClientDetail so that a cache with no entries leads to at most one server fetch
	 * per screen instance.
	 */
	private boolean clientDetailsFetched = false;
	private String[] occasionList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation);
		myContext = ReservationActivity.this;

		// The title bar uses a custom view, and titleNotifiCount is taken from it so updateDisplay
		// can show the notification count there as well.
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.action_custom_title);
		mTitleTextView.setTypeface(helvetica);
		mTitleTextView.setText("Reservations");
		titleNotifiCount = (TextView) mCustomView.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		setupUI();

		// A picture already held in UserBasicInfo is shown at once; otherwise ixvetraFunctions
		// downloads it into the header views.
		if (UserBasicInfo.getUserProfilePicture() != null) {
			imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			txtUserName.setText(getResources().getString(R.string.app_name));
		} else {
			ixvetraFunctions.downloadProfilePicture(imgUserProfile, txtUserName,
					txtUserScore);
		}
		try {
			// With no extra the default is 0, so the first location in sorted order is
			// preselected.
			selectedLocation = getIntent()
					.getIntExtra("selectedLocation", 0);
			
		} catch (Exception e) {
		}
		// Must run after setupUI, because it fills locationSpinner and loactionLists, which
		// setupUI creates.
		parseClientDetail();
	}

	private void setupUI() {
		// Created in code so the date and time listeners have somewhere to store the last accepted
		// values.
		dpResult = new DatePicker(this);
		timePicker = new TimePicker(this);
		dateButton = (Button) findViewById(R.id.btnReservation_date);
		timButton = (Button) findViewById(R.id.btnReservation_time);
		reserveButton = (Button) findViewById(R.id.btnReservation_reserve);
		expandImageView = (ImageView) findViewById(R.id.imgVwReservation_expand);
		minViewImageView = (ImageView) findViewById(R.id.imgVwReservation_min);
		loactionLists = new ArrayList<LoactionList>();

		calltoReservButton = (Button) findViewById(R.id.linearLayout_call_button);
		formButton = (Button) findViewById(R.id.linearLayout_form_button);
		calltoReservScrollView = (ScrollView) findViewById(R.id.scrollView_number);
		formScrollView = (ScrollView) findViewById(R.id.scrollView_mail);
		locationSpinner = (Spinner) findViewById(R.id.spnrReservation_Location);
		contactNumberLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutForAddingContactNo);
		// Picking a location rebuilds the contact rows for it. Position equals list index because
		// the spinner adapter is built from loactionLists in the same order.
		locationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						selectedLocation = position;
						addContactNumber(loactionLists.get(selectedLocation));
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		extraInfoRelativeLayout = (RelativeLayout) findViewById(R.id.relativeReservation_extrainfo);
		// The spinner shows three fixed occasions, and SendReservationRequest sends the selected
		// text as "occasion".
		occasionList = new String[3];
		ArrayList<String> occasionArrayList = new ArrayList<String>();
		occasionArrayList.add("General");
		occasionArrayList.add("Birthday");
		occasionArrayList.add("Anniversary");
		occasionSpinner = (Spinner) findViewById(R.id.spnrReservation_occasion);
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, occasionArrayList);
		occasionSpinner.setAdapter(adapter);

		nameEditText = (EditText) findViewById(R.id.editTxtReservation_name);
		telEditText = (EditText) findViewById(R.id.editTxtReservation_tel);
		emailEditText = (EditText) findViewById(R.id.editTxtReservation_email);
		noPeopleEditText = (EditText) findViewById(R.id.editTxtReservation_no_pepole);
		specialInstructionEditText = (EditText) findViewById(R.id.editTxtReservation_spl_instn);

		// Every click below is routed to onClick(View), which tells the views apart by reference.
		expandImageView.setOnClickListener(this);
		minViewImageView.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		timButton.setOnClickListener(this);
		formButton.setOnClickListener(this);
		calltoReservButton.setOnClickListener(this);
		reserveButton.setOnClickListener(this);
		titleNotifiCount.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the reminder notification time each time the screen leaves the foreground.
		ixvetraFunctions.saveReminderNotifTime();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the stored "restricted" version is at or above the running version, the blocking
		// update alert is shown; an exception while showing it is swallowed.
		if (sharedPreferencesVersion.getInt("restricted", 0) >= IxvetraFunctions
				.getCurrentVersion()) {
			try {
				showAlert();
			} catch (Exception e) {
			}
		}

		// Called on every resume so the login label, update row and notification badges reflect
		// changes made on other screens.
		updateDisplay();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AlertDialog.Builder dialog;
		int id = item.getItemId();
		// Home toggles the base activity's menu. Item 1 asks for confirmation before starting a
		// call intent, and true is returned for every item, marking it handled.
		switch (id) {
		case android.R.id.home:
			toggle();
			break;
		case 1:
			dialog = new AlertDialog.Builder(myContext);
			dialog.setMessage("Do you want to Call WTF ?");
			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_CALL);
							startActivity(intent);
							dialog.dismiss();
						}
					});

			dialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});

			AlertDialog alert = dialog.create();
			alert.show();
		default:
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The profile picture is stored as PNG bytes (PNG is lossless, so the quality 100 has no
		// effect), so onRestoreInstanceState can show it again without downloading.
		Bitmap userImg = UserBasicInfo.getUserProfilePicture();
		if (userImg != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			userImg.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			outState.putByteArray("userImage", byteArray);
		}

		outState.putString("userName", txtUserName.getText().toString());

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the name and, when it was saved, the picture that onSaveInstanceState wrote
		// under "userName" and "userImage".
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			txtUserName.setText(userName);
			byte[] pic = savedInstanceState.getByteArray("userImage");
			if (pic != null) {
				Bitmap b = BitmapFactory.decodeByteArray(pic, 0, pic.length);
				imgUserProfile.setImageBitmap(b);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; this method then handles only the views of
		// this screen.
		super.onClick(v);
		if (v == calltoReservButton) {
			formScrollView.setVisibility(View.GONE);
			calltoReservScrollView.setVisibility(View.VISIBLE);
		} else if (v == formButton) {
			formScrollView.setVisibility(View.VISIBLE);
			calltoReservScrollView.setVisibility(View.GONE);
		}

		else if (v == expandImageView) {
			expandImageView.setVisibility(View.GONE);
			extraInfoRelativeLayout.setVisibility(View.VISIBLE);
		}

		else if (v == minViewImageView) {
			expandImageView.setVisibility(View.VISIBLE);
			extraInfoRelativeLayout.setVisibility(View.GONE);
		}

		else if (v == dateButton) {
			showDialog(DATE_DIALOG_ID);
		}

		else if (v == timButton) {
			// The time needs a date first because onTimeSet relies on timeValidation, which only a
			// date pick sets. Date text still equal to "Date" in any case means no date was
			// chosen.
			if (!dateButton.getText().toString().equalsIgnoreCase("Date")) {
				showDialog(TIME_DIALOG_ID);
			} else {
				Toast.makeText(ReservationActivity.this,
						"Select Date First.", Toast.LENGTH_LONG).show();
			}

		} else if (v == reserveButton) {
			// Placeholders are compared ignoring case, so the "Time" and "DATE" texts written
			// after a reset still count as not chosen.
			if (TextUtils.isEmpty(telEditText.getText().toString().trim())
					|| TextUtils.isEmpty(noPeopleEditText.getText().toString()
							.trim())
					|| TextUtils.isEmpty(nameEditText.getText().toString()
							.trim())
					|| timButton.getText().toString()
							.equalsIgnoreCase("TIME")
					|| dateButton.getText().toString()
							.equalsIgnoreCase("DATE")) {
				Toast.makeText(ReservationActivity.this,
						"Please enter all information.", Toast.LENGTH_SHORT).show();
			} else if (!PhoneNumberUtils
					.isGlobalPhoneNumber(telEditText.getText().toString())
					|| (telEditText.length() > 13)
					|| telEditText.length() < 10) {
				Toast.makeText(ReservationActivity.this,
						"Please enter valid phone number.", Toast.LENGTH_SHORT).show();
			} else {
				trackAction(
						getResources().getString(R.string.txtReservations),
						"reserve_button_click");
				try {
					// The SMS body repeats the form values as they are shown, including the date
					// text with its trailing space.
					String messageContain = "\nDear Client, \nYou have received a reservation request from\n\nName : "
							+ nameEditText.getText().toString()
							+ "\nMobile : "
							+ telEditText.getText().toString()
							+ "\nDate : "
							+ dateButton.getText().toString()
							+ "\nTime : "
							+ timButton.getText().toString()
							+ "\nNo. of People : "
							+ noPeopleEditText.getText().toString()
							+ "\n\nPlease call back to confirm reservation.\n\nThank You"
							+ "\nAcme Apps";
					String contact = loactionLists.get(selectedLocation)
							.getContac_no();
					// The task reads the form fields in its background step; they stay filled
					// until its onPostExecute clears them, so the SMS intent below still sees the
					// same values.
					new SendReservationRequest().execute();
					String sendtonumber = "";
					// The SMS goes to the first number when several are listed
					if (contact.contains(",")) {
						// For example a contact value of "12345,67890" sends to "12345"; split
						// does not trim, so spaces around the comma would stay in later entries.
						String[] contactStrings = contact.split(",");
						sendtonumber = contactStrings[0];
					}else{
						sendtonumber = contact;
					}
					
					Intent smsSIntent = new Intent(Intent.ACTION_SENDTO);

					// Uri.encode percent-encodes characters such as + and spaces, so the number
					// survives as one path of the smsto: URI; ACTION_SENDTO opens the messaging
					// app with the body prefilled.
					smsSIntent.setData(Uri.parse("smsto:"
							+ Uri.encode("" + sendtonumber)));
					smsSIntent.putExtra("sms_body", messageContain);
					startActivity(smsSIntent);

					
					
					// SendReservationRequest clears the form once the server has it.
					if (progressDialog != null)
						progressDialog.dismiss();
				} catch (Exception e) {
				}

			}
		}
	}

	public void updateDisplay() {

		// Either a user id or an access token is enough to count as logged in. The notification
		// task starts when checkNotificationService reports that a fetch is due.
		if (!TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				|| !TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			// NotificationsAsyncTask updates both badge views when it finishes.
			if (IxvetraFunctions.checkNotificationService()) {
				NotificationsAsyncTask getNotificationService = new NotificationsAsyncTask(
						this, titleNotifiCount, txtNotifiCount);
				getNotificationService.execute();
			}
			txtLogout.setText("Logout");
		}

		else {
			txtLogout.setText("Log In");
		}

		// The update row appears only when the stored "availableVersion" (default 1) is higher
		// than the running version.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions
				.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);

		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}

		// The same count from Constant is mirrored into the menu badge and the title badge; zero
		// or less hides both.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(String.valueOf(Constant
					.getUserNotificationCount()));
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(String.valueOf(Constant
					.getUserNotificationCount()));
		} else {

			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
	}

	static final int DATE_DIALOG_ID = 1;

	/**
	 * Both dialogs open on the current date or time. Activity's managed dialogs call
	 * onCreateDialog only once per id and then reuse the dialog, so later openings show the last
	 * picked values.
	 */
	protected Dialog onCreateDialog(int id) {
		final Calendar c;
		final Calendar time;
		switch (id) {
		case DATE_DIALOG_ID:
			c = Calendar.getInstance();
			int cyear = c.get(Calendar.YEAR);
			int cmonth = c.get(Calendar.MONTH);
			int cday = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, cyear,
					cmonth, cday);
		case TIME_DIALOG_ID:
			time = Calendar.getInstance();
			int hour = time.get(Calendar.HOUR_OF_DAY);
			int minute = time.get(Calendar.MINUTE);
			// The false flag gives a 12-hour display; the listener still receives the hour in 0 to
			// 23 form.
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					false);

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
				int month, int day) {
			// For day 5 and month index 2 the button reads "5-3-" followed by the year and a
			// space, since month is zero-based.
			if (isDateAfter(view)) {
				dateButton.setText(day + "-" + (month + 1) + "-" + year + " ");
				dpResult.init(year, month, day, null);
			} else {
				Toast.makeText(ReservationActivity.this,
						"Select Valid Date.", Toast.LENGTH_LONG).show();
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour,
				int minute) {
			// Only a reservation for today needs the time to be in the future
			if (timeValidation) {
				// Both times are parsed with "HH:mm" onto the same base day, so after compares
				// time of day only. With now at 14:30, picking 14:30 is rejected and 14:31 is
				// accepted.
				Calendar mCalendar = Calendar.getInstance();
				Calendar tempCalendar = Calendar.getInstance();
				Date selected_date = null;
				try {
					tempCalendar.set(0, 0, 0, view.getCurrentHour(),
							view.getCurrentMinute(), 0);
					selected_date = new SimpleDateFormat("HH:mm").parse(view
							.getCurrentHour()
							+ ":"
							+ view.getCurrentMinute());
					String sysdate = mCalendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ mCalendar.get(Calendar.MINUTE);
					SimpleDateFormat df = new SimpleDateFormat("HH:mm");
					Date currDate = df.parse(sysdate);
					Log.d(TAG, "Date" + selected_date + " " + currDate);
					if (selected_date.after(currDate)) {
						// padding_str turns hour 9 and minute 5 into "09:05".
						timButton.setText(padding_str(hour) + ":"
								+ padding_str(minute));
						timePicker.setCurrentHour(hour);
						timePicker.setCurrentMinute(minute);
					} else {
						// Resetting to "TIME" makes the reserve check treat the time as not chosen
						// again.
						timButton.setText("TIME");
						Toast.makeText(ReservationActivity.this,
								"Select Valid Time.", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			} else {
				// For a later day any time of day is accepted.
				timButton.setText(padding_str(hour) + ":"
						+ padding_str(minute));
				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);
			}
		}
	};

	/**
	 * Positive button opens the play_store_url resource with ACTION_VIEW. The dialog is
	 * cancelable, and cancelling it finishes this screen and starts SplashScreen with
	 * FLAG_ACTIVITY_CLEAR_TOP and the "EXIT" extra.
	 */
	public void showAlert() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Update App");
		alert.setCancelable(true);

		alert.setMessage("Your app version is deprecated."
				+ "Please update your app.");
		alert.setPositiveButton("Update App",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
								.parse(getResources().getString(
										R.string.play_store_url)));
						startActivity(goToMarket);

					}
				});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent(getApplicationContext(),
						SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});
		AlertDialog alert1 = alert.create();
		alert1.show();
	}

	/**
	 * Compares the picked day with today, ignoring time of day. As a side effect it sets
	 * timeValidation: true when the picked day is today, false for a later day. Past days leave it
	 * as it was and return false, and so does any exception.
	 */
	private boolean isDateAfter(DatePicker selectedDate) {
		Calendar mCalendar = Calendar.getInstance();
		Calendar tempCalendar = Calendar.getInstance();
		boolean isAfter = false;
		try {
			tempCalendar.set(selectedDate.getYear(),
					selectedDate.getMonth(), selectedDate.getDayOfMonth(), 0, 0,
					0);
			
			// DatePicker and Calendar months are zero-based, hence the +1 on both sides.
			Date selected_date = new SimpleDateFormat("dd/MM/yyyy")
					.parse(selectedDate.getDayOfMonth() + "/"
							+ (selectedDate.getMonth() + 1) + "/"
							+ selectedDate.getYear());
			// Today is formatted and parsed with the same pattern, so both dates sit at midnight
			// and equals and after compare calendar days. For example, picking yesterday is
			// neither equal nor after, so false is returned.
			String sysdate = mCalendar.get(Calendar.DAY_OF_MONTH) + "/"
					+ (mCalendar.get(Calendar.MONTH) + 1) + "/"
					+ mCalendar.get(Calendar.YEAR);
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			Date currDate = df.parse(sysdate);
			Log.d(TAG, "Date" + selected_date + " " + currDate);
			// Cleared for a later day, so that it drops the time check left by an earlier pick of
			// today. A rejected past day keeps the check of the day still shown.
			if (timeValidation && selected_date.after(currDate)) {
				timeValidation = false;
			}

			if (selected_date.equals(currDate)) {
				timeValidation = true;
			}

			if (selected_date.equals(currDate) || selected_date.after(currDate))
				isAfter = true;
			else
				isAfter = false;
		} catch (Exception e) {
		}
		return isAfter;
	}

	/**
	 * Left-pads 0 to 9 with a zero, so 7 gives "07" while 12 stays "12".
	 */
	private static String padding_str(int number) {
		if (number >= 10) {
			return String.valueOf(number);
		} else {
			return "0" + String.valueOf(number);
		}
	}

	/**
	 * Rebuilds the tappable contact rows for one location, one row for each comma-separated
	 * number. Tapping a row logs the tap, asks for confirmation, and on Yes starts CallAsyncTask
	 * with label area + "_Number_" + position and dials that number.
	 */
	public void addContactNumber(LoactionList list) {
		String contact_no_String = list.getContac_no();
		// Cleared first so that switching location replaces the rows instead of adding to them.
		contactNumberLinearLayout.removeAllViews();
		if (contact_no_String.contains(",")) {
			final String[] contactStrings = contact_no_String.split(",");
			for (int i = 0; i < contactStrings.length; i++) {
				View view = layoutInflater.inflate(R.layout.reservation_no,
						null);
				TextView noTextView = (TextView) view
						.findViewById(R.id.txtReservClientContactNumber);
				noTextView.setText(contactStrings[i]);
				// The row index is stored as the tag because the loop variable i cannot be
				// captured by the anonymous listener. For "111,222" the rows are tagged 0 and 1,
				// and the second is labelled area + "_Number_2".
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final int pos = (Integer) v.getTag();
						trackAction(
								getResources().getString(
										R.string.txtReservations),
								"call_click_initial");
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								myContext);
						dialog.setMessage("Do you want to Call "
								+ getResources().getString(R.string.app_name)
								+ " ?");
						dialog.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										trackAction(
												getResources()
														.getString(
																R.string.txtReservations),
												"call_click_success");
										// Any exception while logging or dialing in this block
										// shows the "No Number found!!!" toast instead.
										try {
											Intent intent = new Intent(
													Intent.ACTION_CALL);
											String label = list.getArea()
													+ "_Number_" + (pos + 1);
											CallAsyncTask mCallAsyncTask = new CallAsyncTask(
													ReservationActivity.this,
													1,
													"call_click",
													label);
											mCallAsyncTask
													.execute();
											intent.setData(Uri.parse("tel:"
													+ contactStrings[pos]));
											startActivity(intent);
										} catch (Exception e) {
											Toast.makeText(
													ReservationActivity.this,
													"No Number found!!!",
													Toast.LENGTH_SHORT).show();
										}
										dialog.dismiss();
									}
								});

						dialog.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										trackAction(
												getResources()
														.getString(
																R.string.txtReservations),
												"call_click_fail");
										dialog.dismiss();
									}
								});

						AlertDialog alert = dialog.create();
						alert.show();
					}
				});
				contactNumberLinearLayout.addView(view);
			}
		} else {
			// With no comma the whole string is one number, tagged 0 and labelled area +
			// "_Number_1".
			View view = layoutInflater.inflate(R.layout.reservation_no, null);
			TextView noTextView = (TextView) view
					.findViewById(R.id.txtReservClientContactNumber);
			noTextView.setText(contact_no_String);
			view.setTag(0);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int pos = (Integer) v.getTag();
					trackAction(
							getResources().getString(R.string.txtReservations),
							"call_click_initial");
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							myContext);
					dialog.setMessage("Do you want to Call "
							+ getResources().getString(R.string.app_name)
							+ " ?");
					dialog.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									trackAction(
											getResources().getString(
													R.string.txtReservations),
											"call_click_success");
									Intent intent = new Intent(
											Intent.ACTION_CALL);
									String label = list.getArea()
											+ "_Number_1";
									CallAsyncTask mCallAsyncTask = new CallAsyncTask(
											ReservationActivity.this, 1,
											"call_click", label);
									mCallAsyncTask.execute();
									intent.setData(Uri.parse("tel:"
											+ contact_no_String));
									startActivity(intent);
									dialog.dismiss();
								}
							});

					dialog.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									trackAction(
											getResources().getString(
													R.string.txtReservations),
											"call_click_fail");
									dialog.dismiss();
								}
							});

					AlertDialog alert = dialog.create();
					alert.show();
				}
			});
			contactNumberLinearLayout.addView(view);
		}
	}

	/**
	 * Builds the location list from the cached "client_details" JSON. Each key under "data" holds
	 * an array of locations, and all arrays are flattened into one list. If the cache is empty,
	 * unparseable or has no entries, callAPi stays true and the details are fetched from the
	 * server instead, once per screen.
	 */
	public void parseClientDetail() {
		// The empty default makes new JSONObject("") throw a JSONException, which is caught and
		// leaves callAPi true, so the server is asked.
		String details = preferences.getString("client_details", "");
		JSONObject clientDeatilJsonObject;
		boolean callAPi = true;
		try {
			clientDeatilJsonObject = new JSONObject(details)
					.getJSONObject("data");
			Iterator<?> keysIterator = clientDeatilJsonObject.keys();
			// Cleared so that the second call, made after a fetch, does not duplicate entries.
			loactionLists.clear();
			while (keysIterator.hasNext()) {
				String key = String.valueOf(keysIterator.next());
				// A value that is not an array, or a missing field below, throws and ends the
				// loop. Entries already added stay, and callAPi is already false if at least one
				// was added.
				JSONArray jsonArray = clientDeatilJsonObject.getJSONArray(key);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String city = jsonObject.getString("city");
					String city_code = jsonObject.getString("city_code");
					String area = jsonObject.getString("area");
					String latitude = jsonObject.getString("latitude");
					String longitude = jsonObject.getString("longitude");
					String address = jsonObject.getString("address");
					String contac_no = jsonObject.getString("contac_no");
					String primary_email_id = jsonObject
							.getString("primary_email_id");
					String cc_email_id = jsonObject.getString("cc_email_id");
					String bcc_email_id = jsonObject.getString("bcc_email_id");
					LoactionList loactionList = new LoactionList();
					loactionList.setCity(city);
					loactionList.setCity_code(city_code);
					loactionList.setAddress(address);
					loactionList.setArea(area);
					loactionList.setLat(latitude);
					loactionList.setLongi(longitude);
					loactionList.setContac_no(contac_no);
					loactionList.setCc_email_id(cc_email_id);
					loactionList.setPrimary_email_id(primary_email_id);
					loactionList.setBcc_email_id(bcc_email_id);
					loactionLists.add(loactionList);
					// Set only after an entry is added, so a "data" object whose arrays are all
					// empty still counts as needing a fetch.
					callAPi = false;
				}

			}
			// Sorts by city with null cities first; Collections.sort is stable, so areas of the
			// same city keep their JSON order. Cities "B" and "A" end up as "A", "B".
			Collections.sort(loactionLists, new Comparator<LoactionList>() {
				@Override
				public int compare(LoactionList lhs, LoactionList rhs) {
					int returnVal = 0;
					try {
						if (lhs.getCity() == null) {
							returnVal = (rhs.getCity() == null) ? 0 : -1;
						} else {
							returnVal = (rhs.getCity() == null) ? 1 : lhs
									.getCity().compareTo(rhs.getCity());
						}

					} catch (Exception e) {
					}
					return returnVal;
				}
			});
		} catch (Exception e) {
		}

		if (!callAPi) {
			ArrayList<String> areaArrayList = new ArrayList<String>();
			// Spinner labels are the area names in sorted order, keeping spinner positions equal
			// to list indexes.
			for (int i = 0; i < loactionLists.size(); i++) {
				areaArrayList.add(loactionLists.get(i).getArea());
			}
			ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_list_item_1, areaArrayList);
			locationSpinner.setAdapter(adapter);
			// Contact rows are built at once for the preselected location; the spinner's own
			// selection callback then rebuilds them for the same index.
			locationSpinner.setSelection(selectedLocation);
			addContactNumber(loactionLists.get(selectedLocation));
		} else if (!clientDetailsFetched) {
			// Fetched once per screen, so a reply that lists no outlet does not start another.
			clientDetailsFetched = true;
			GetClientLocationDetails getClientLocationDetails = new GetClientLocationDetails();
			getClientLocationDetails.execute();
		}
	}

	/**
	 * Posts the client id to the location-details script and caches the reply for
	 * parseClientDetail to read.
	 */
	private class GetClientLocationDetails extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			String responseOfApi = null;
			if (isCancelled()) {
				responseOfApi = null;
			} else {
				// The base URL comes from "BaseUrlPreference"; with its empty default the request
				// goes to the bare script name.
				String baseUrl = myContext.getSharedPreferences(
						"BaseUrlPreference", MODE_PRIVATE).getString(
						"base_url", "");
				String strBasicUrl = baseUrl + "get_client_location_details.php";
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("client_id",
						getResources().getString(R.string.Client_ID)));

				Log.i(TAG,
						"Request Parameter for Get client location details:  client_id - "
								+ getResources()
										.getString(R.string.Client_ID));

				responseOfApi = httpConnectRequest.makeHttpPostRequest(
						strBasicUrl, nameValuePairs);
				Log.i(TAG, "Response of Get client location details:"
						+ responseOfApi);
			}

			return responseOfApi;
		}

		/**
		 * Stores the client location details and fills the location list
		 * 
		 * @param result
		 */

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null reply starts BaseUrlAsyncTask and does not parse again, so the
			// location list stays empty.
			if (!TextUtils.isEmpty(result)) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A missing or non-numeric "error" throws JSONException, which is caught
					// below, and parseClientDetail is then skipped.
					int error = json.getInt("error");
					
					// The raw response is cached only when error is 0. parseClientDetail runs
					// either way and does not fetch again.
					if (error == 0) {
						JSONObject clientDeatilJsonObject = new JSONObject(
								result).getJSONObject("data");
						// The whole reply is stored, since parseClientDetail reads its "data"
						// object from this key.
						editor.putString("client_details", result);
						editor.commit();
						String clientdetail = clientDeatilJsonObject
								.toString();
						// Only a "PUNE" key is read; other cities are left to parseClientDetail.
						if (clientDeatilJsonObject.has("PUNE")) {
							JSONArray jsonArray = new JSONObject(clientdetail)
									.getJSONArray("PUNE");
							// Each entry writes the same preference keys, so after the loop they
							// hold the last entry's values.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// These calls discard their values, but each throws if its field
								// is missing, which ends the handling at that point.
								jsonObject.getString("city");
								jsonObject.getString("city_code");
								jsonObject.getString("area");
								String contac_no = jsonObject
										.getString("contac_no");
								String primary_email_id = "contact@mail.example";
								String cc_email_id = jsonObject
										.getString("cc_email_id");
								String bcc_email_id = jsonObject
										.getString("bcc_email_id");
								jsonObject.getString("latitude");
								jsonObject.getString("longitude");
								
								editor.putString("primary_email_id",
										primary_email_id);
								editor.putString("cc_email_id", cc_email_id);
								editor.putString("bcc_email_id", bcc_email_id);
								editor.putString("contac_no", contac_no);
								editor.commit();
								if (!TextUtils.isEmpty(primary_email_id)) {
									ReservationActivity.this.primary_email_id = primary_email_id;
								}
								if (!TextUtils.isEmpty(cc_email_id)) {
									ReservationActivity.this.cc_email_id = cc_email_id;
								}
								if (!TextUtils.isEmpty(bcc_email_id)) {
									ReservationActivity.this.bcc_email_id = bcc_email_id;
								}

							}
						}
					}
					parseClientDetail();
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						myContext);
				baseUrlAsyncTask.execute();
			}
		}
	}

	/**
	 * Posts the form to "reservation.php", then confirms and clears the form when the server
	 * reports success.
	 */
	private class SendReservationRequest extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {

			String responseOfApi = null;
			if (isCancelled()) {
				responseOfApi = null;

			} else {
				String baseUrl = myContext.getSharedPreferences(
						"BaseUrlPreference", MODE_PRIVATE).getString(
						"base_url", "");
				String strBasicUrl = baseUrl + "reservation.php";
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("name", "" + nameEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("tel_no", "" + telEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("is_user", "1"));
				nameValuePairs.add(new BasicNameValuePair("no_people", "" + noPeopleEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
				nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getIxvetraAccessToken()));
				// Joins the two button texts, giving for example "5-3-<year> ,19:30", since the
				// date text keeps its trailing space.
				nameValuePairs.add(new BasicNameValuePair("date_time", dateButton.getText().toString() + "," + timButton.getText().toString()));
				// Never null, because the occasion adapter always holds three entries and a
				// spinner with items has one selected.
				nameValuePairs.add(new BasicNameValuePair("occasion", occasionSpinner.getSelectedItem().toString()));
				nameValuePairs.add(new BasicNameValuePair("email","" + emailEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("instruction",specialInstructionEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("client_id",getResources().getString(R.string.Client_ID)));
				nameValuePairs.add(new BasicNameValuePair("custom_app_id",getResources().getString(R.string.Client_ID)));

				// The addresses come from the location selected when the task runs, so they match
				// the number the SMS is sent to.
				if (!mailsend) {
					nameValuePairs
							.add(new BasicNameValuePair("to_email",
									loactionLists.get(selectedLocation)
											.getPrimary_email_id()));
					nameValuePairs.add(new BasicNameValuePair("cc_email_id",
							loactionLists.get(selectedLocation)
									.getCc_email_id()));
					nameValuePairs.add(new BasicNameValuePair("bcc_email_id",
							loactionLists.get(selectedLocation)
									.getBcc_email_id()));
				}

				Log.i(TAG,
						"Request Parameter for ReserveTable: " + " name - "
								+ nameEditText.getText().toString() + "tel_no:-"
								+ telEditText.getText().toString()
								+ "no_people :-"
								+ noPeopleEditText.getText().toString()
								+ " date_time :-"
								+ dateButton.getText().toString() + " fbUserid :-"
								+ UserBasicInfo.getIxvetraUserId() + " email :-" + 
								emailEditText.getText().toString()+ " instruction :-"
								+ specialInstructionEditText.getText().toString());

				responseOfApi = httpConnectRequest.makeHttpPostRequest(
						strBasicUrl, nameValuePairs);
				Log.i(TAG, "Response of ReserveTable :-" + responseOfApi);
			}

			return responseOfApi;
		}

		/**
		 * Shows a confirmation and clears the form when the request succeeded
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json;
				String error = null;
				try {
					json = new JSONObject(result);
					// Read as a string; Android's JSONObject.getString also converts a number, so
					// error 0 and "0" both become "0".
					error = json.getString("error");
					String message = new JSONObject(result).getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not the expected JSON asks BaseUrlAsyncTask to refresh the
					// base URL. error stays null, so no confirmation is shown.
					BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
							myContext);
					baseUrlAsyncTask.execute();
				}

				// A non-zero error shows nothing, and the form keeps its values so the user can
				// try again.
				if ("0".equalsIgnoreCase(error) && !mailsend) {
					AlertDialog alert = new AlertDialog.Builder(
							ReservationActivity.this).create();

					alert.setTitle(getResources().getString(R.string.app_name));
					alert.setMessage("Your reservation request has been sent to "
							+ getResources().getString(R.string.app_name)
							+ ".\nWe will contact you shortly to confirm the reservation.\nThank You.");
					alert.setCancelMessage(null);
					alert.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									return;
								}
							});
					alert.show();
					nameEditText.setText("");
					telEditText.setText("");
					emailEditText.setText("");
					noPeopleEditText.setText("");
					specialInstructionEditText.setText("");
					// These placeholders match the case-insensitive "DATE" and "TIME" checks in
					// onClick, so a new reservation needs a new date and time.
					dateButton.setText("DATE");
					timButton.setText("Time");
				}
			} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						myContext);
				baseUrlAsyncTask.execute();
			}
		}
	}
}
