/*
 * Runs a three-page loyalty membership application. The pages are three layouts, and
 * showFirstForm, showSecondForm and showThirdForm each make one of them visible. The Next buttons
 * in onClick move forward only after that page's checks pass, and onBackPressed steps back. Dates
 * come from four picker dialogs created by id in onCreateDialog; their listeners store the chosen
 * day, zero-based month and year in fields. Finish starts SendFormRequest, which reads every field
 * on a worker thread, posts them to the stored base URL plus "user_registration.php", then clears
 * the text fields and returns to page one.
 */
package ixvetra.android.littleitaly;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;

public class ApplicationFormActivity extends IxvetraBaseActivity implements View.OnClickListener {

	private String TAG = "ApplicationForm";
	private Context myContext;
	/**
	 * The three pages of the form. The show methods make one visible and hide the other two, and
	 * onBackPressed reads their visibility to decide where to go.
	 */
	private RelativeLayout rl_first_form, rl_second_form, rl_third_form;

	// For First form
	private EditText et_name, et_company, et_designation, et_spouse_name,
			et_child_name, et_residential_address, et_city, et_pin;
	private Button btn_date_of_birth, btn_date_of_anniversary, btn_first_next,
			btn_spouse_date_of_birth, btn_child_date_of_birth, btn_second_next,
			btn_third_finish;
	/**
	 * Set true only by a picker's listener once a date is chosen, and nothing in this class sets
	 * them back to false. Of the four, only dob_selected is read, to gate the first Next button.
	 */
	private boolean dob_selected = false, aniversary_dob_selected = false,
			spouse_dob_selected = false, child_dob_selected = false;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. They must stay distinct so
	 * each id reaches its own listener and stored date.
	 */
	final int DOB_PICKER = 991, ANIVERSARY_PICKER = 992, SPOUSE_PICKER = 993,
			CHILD_PICKER = 994;

	// For Second form
	private CheckBox chk_box_same_above_corr;
	private EditText et_addr_correspondence, et_corr_city, et_corr_pin,
			et_corr_tel, et_corr_mobile, et_corr_email, et_corr_tel_code;

	// For Third form
	private EditText et_card_no_privilege_level, et_favourite_outlet,
			et_favourite_dish, et_beverages, et_gcckit_baranch_name;

	/**
	 * Picked dates as the picker reports them, so months run 0 to 11; getDate and the request add
	 * one. They are 0 until a date is set, and each picker opens at its own values.
	 */
	private int dob_yy, dob_mm, dob_day, spouse_yy, spouse_mm, spouse_day,
			child_yy, child_mm, child_day,
			aniversary_yy, aniversary_mm, aniversary_day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before setupUI's findViewById calls, which find nothing without
		// it.
		setContentView(R.layout.application_form);

		myContext = this;

		// Custom action bar title
		LayoutInflater mInflater = LayoutInflater.from(this);
		// The custom title carries the form's title and a notification count. titleNotifiCount is
		// assigned here, so this must run before setupUI registers its click listener.
		View customView = mInflater.inflate(
				R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtloyalty_form));
		titleNotifiCount = (TextView) customView
				.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);

		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		setupUI();

		// A profile picture already held by UserBasicInfo is shown with the app name whether or
		// not the network is up. Without one, it is downloaded only when online, and offline the
		// header is left as it is.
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

	/**
	 * The framework calls this the first time showDialog gets an id, then keeps and reuses that
	 * dialog. A picker therefore opens at the fields' values from that first call. An unknown id
	 * returns null, so no dialog is created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		if (id == DOB_PICKER) {
			return new DatePickerDialog(this, dobDateListener, dob_yy, dob_mm,
					dob_day);
		} else if (id == ANIVERSARY_PICKER) {
			return new DatePickerDialog(this, aniversaryDateListener,
					aniversary_yy, aniversary_mm, aniversary_day);
		} else if (id == SPOUSE_PICKER) {
			return new DatePickerDialog(this, spouseDateListener, spouse_yy,
					spouse_mm, spouse_day);
		} else if (id == CHILD_PICKER) {
			return new DatePickerDialog(this, childDateListener, child_yy,
					child_mm, child_day);
		}
		return null;
	}

	/**
	 * Stores the chosen birth date, shows it on its button and sets the flag the first Next button
	 * checks. For 5 March 1990 the picker passes month 2, so the button reads "5/3/1990".
	 */
	private DatePickerDialog.OnDateSetListener dobDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			dob_yy = year;
			dob_mm = monthOfYear;
			dob_day = dayOfMonth;

			btn_date_of_birth.setText(getDate(dob_yy, dob_mm + 1, dob_day));

			dob_selected = true;
		}
	};

	/**
	 * Same steps for the anniversary; its flag is set here but read nowhere in this class.
	 */
	private DatePickerDialog.OnDateSetListener aniversaryDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			aniversary_yy = year;
			aniversary_mm = monthOfYear;
			aniversary_day = dayOfMonth;

			btn_date_of_anniversary.setText(getDate(aniversary_yy,
					aniversary_mm + 1, aniversary_day));

			aniversary_dob_selected = true;
		}
	};

	/**
	 * Same steps for the spouse's birth date; the flag it sets is not read in this class.
	 */
	private DatePickerDialog.OnDateSetListener spouseDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			spouse_yy = year;
			spouse_mm = monthOfYear;
			spouse_day = dayOfMonth;

			btn_spouse_date_of_birth.setText(getDate(spouse_yy,
					spouse_mm + 1, spouse_day));

			spouse_dob_selected = true;
		}
	};

	/**
	 * Same steps for the child's birth date; as with the spouse, the flag it sets is not read in
	 * this class.
	 */
	private DatePickerDialog.OnDateSetListener childDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			child_yy = year;
			child_mm = monthOfYear;
			child_day = dayOfMonth;

			btn_child_date_of_birth.setText(getDate(child_yy,
					child_mm + 1, child_day));

			child_dob_selected = true;
		}
	};

	/**
	 * Joins day, month and year with slashes and uses the month as given, so callers must pass it
	 * one-based: getDate(2027, 1, 12) gives "12/1/2027".
	 */
	String getDate(int year, int month, int day) {
		return new StringBuilder().append(day).append("/").append(month)
				.append("/").append(year).toString();

	}

	private void setupUI() {
		// The title-bar count sends its click to onClick, which matches none of the form buttons
		// and passes it on to the base class.
		titleNotifiCount.setOnClickListener(this);

		rl_first_form = (RelativeLayout) findViewById(R.id.loyalty_membership_card_first_half_form);
		rl_second_form = (RelativeLayout) findViewById(R.id.loyalty_membership_card_second_half_form);
		rl_third_form = (RelativeLayout) findViewById(R.id.loyalty_membership_card_third_half_form);

		// For First form
		et_name = (EditText) findViewById(R.id.loyaltycardmembership_name_edittext);
		et_company = (EditText) findViewById(R.id.loyaltycardmembership_companyname_edittext);
		et_designation = (EditText) findViewById(R.id.loyaltycardmembership_designation_edittext);
		btn_date_of_birth = (Button) findViewById(R.id.loyaltycardmembership_dateofbirth_button);
		btn_date_of_birth.setOnClickListener(this);
		btn_date_of_anniversary = (Button) findViewById(R.id.loyaltycardmembership_dateofanniversary_button);
		btn_date_of_anniversary.setOnClickListener(this);
		et_spouse_name = (EditText) findViewById(R.id.loyaltycardmembership_nameofspouse_edittext);
		btn_spouse_date_of_birth = (Button) findViewById(R.id.loyaltycardmembership_spousedateofbirth_button);
		btn_spouse_date_of_birth.setOnClickListener(this);
		et_child_name = (EditText) findViewById(R.id.loyaltycardmembership_nameofchild_edittext);
		btn_child_date_of_birth = (Button) findViewById(R.id.loyaltycardmembership_childdateofbirth_button);
		btn_child_date_of_birth.setOnClickListener(this);
		
		et_residential_address = (EditText) findViewById(R.id.loyaltycardmembership_residentialaddress_edittext);
		et_city = (EditText) findViewById(R.id.loyaltycardmembership_city_edittext);
		et_pin = (EditText) findViewById(R.id.loyaltycardmembership_pin_edittext);
		btn_first_next = (Button) findViewById(R.id.loyaltycardmembership_first_next_btn);
		btn_first_next.setOnClickListener(this);

		//For Second form
		chk_box_same_above_corr = (CheckBox) findViewById(R.id.loyaltycardmembership_same_above_correspondence);
		// The listener reads correspondence fields assigned further down. That works because it
		// only runs when the box is toggled, after setupUI has finished. Checking copies the
		// trimmed residential address, city and pin from page one. Unchecking clears all three
		// copies, even ones the user edited, and later edits on page one are not copied again.
		chk_box_same_above_corr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (!TextUtils.isEmpty(et_residential_address.getText()
							.toString().trim())) {
						et_addr_correspondence.setText(et_residential_address
								.getText().toString().trim());
					} else {
						et_addr_correspondence.setText("");
					}

					if (!TextUtils.isEmpty(et_city.getText().toString().trim())) {
						et_corr_city.setText(et_city.getText().toString().trim());
					} else {
						et_corr_city.setText("");
					}

					if (!TextUtils.isEmpty(et_pin.getText().toString().trim())) {
						et_corr_pin
								.setText(et_pin.getText().toString().trim());
					} else {
						et_corr_pin.setText("");
					}
				} else {
					et_addr_correspondence.setText("");
					et_corr_city.setText("");
					et_corr_pin.setText("");
				}
			}
		});
		
		et_addr_correspondence = (EditText) findViewById(R.id.loyaltycardmembership_address_of_correspondence_edittext);
		et_corr_city = (EditText) findViewById(R.id.loyaltycardmembership_city_corres_edittext);
		et_corr_pin = (EditText) findViewById(R.id.loyaltycardmembership_pin_corres_edittext);
		et_corr_tel = (EditText) findViewById(R.id.loyaltycardmembership_tel_corres_edittext);
		et_corr_tel_code = (EditText) findViewById(R.id.loyaltycardmembership_tel_code_code_edittext);
		et_corr_mobile = (EditText) findViewById(R.id.loyaltycardmembership_mobile_corres_edittext);
		et_corr_email = (EditText) findViewById(R.id.loyaltycardmembership_email_corres_edittext);
		btn_second_next = (Button) findViewById(R.id.loyaltycardmembership_second_next_btn);
		btn_second_next.setOnClickListener(this);

		// For Third form
		et_card_no_privilege_level = (EditText) findViewById(R.id.loyaltycardmembership_cardno_privileg_edittext);
		et_favourite_outlet = (EditText) findViewById(R.id.loyaltycardmembership_favourite_outlet_edittext);
		et_favourite_dish = (EditText) findViewById(R.id.loyaltycardmembership_favourite_dish_edittext);
		et_beverages = (EditText) findViewById(R.id.loyaltycardmembership_beverages_edittext);
		et_gcckit_baranch_name = (EditText) findViewById(R.id.loyaltycardmembership_branch_for_gcckit_edittext);
		btn_third_finish = (Button) findViewById(R.id.loyaltycardmembership_third_finish_btn);
		btn_third_finish.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when another activity covers this one, not only when
		// finishing.
		ixvetraFunctions.saveReminderNotifTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the login label, update row and counts on each resume, so changes made
		// elsewhere show on return.
		updateDisplay();
	}

	/**
	 * Only the home item acts, toggling the sliding menu. True is returned for every item, so none
	 * is passed on.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Sliding menu button
		case android.R.id.home:
			toggle();
			break;
		default:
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
		// The profile picture is saved as lossless PNG bytes under "userImage", and only when
		// there is one; the quality 100 has no effect for PNG. The header name is always saved
		// under "userName".
		Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			outState.putByteArray("userImage", byteArray);
		}
		outState.putString("userName", txtUserName.getText().toString());
	}

	/**
	 * Puts back what onSaveInstanceState stored. When no picture bytes were saved, the image view
	 * keeps whatever onCreate set.
	 */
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
		// Views are matched by identity against the buttons setupUI stored; any other view goes to
		// the base class.
		if (v == btn_date_of_birth) {
			showDialog(DOB_PICKER);
		} else if (v == btn_date_of_anniversary) {
			showDialog(ANIVERSARY_PICKER);
		} else if (v == btn_spouse_date_of_birth) {
			showDialog(SPOUSE_PICKER);
		} else if (v == btn_child_date_of_birth) {
			showDialog(CHILD_PICKER);
		} else if (v == btn_first_next) {
			// Page one needs a non-blank name and a chosen birth date; its other fields are
			// optional.
			if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
				myToast("Please enter Fullname!!!");
			} else if (dob_selected == false) {
				myToast("Please specify Date of Birth!!!");
			} else {
				showSecondForm();
			}
		} else if (v == btn_second_next) {
			// Page two first checks city and pin, which sit on page one, then its own mobile and
			// email.
			if (TextUtils.isEmpty(et_city.getText().toString().trim())) {
				myToast("Please enter city!!!");
			} else if (TextUtils.isEmpty(et_pin.getText().toString().trim())) {
				myToast("Please enter pin!!!");
			} else if (TextUtils.isEmpty(et_corr_mobile.getText().toString()
					.trim())) {
				myToast("Please enter mobile number!!!");
			} else if (!PhoneNumberUtils.isGlobalPhoneNumber(et_corr_mobile
					.getText().toString())
					|| et_corr_mobile.length() > 13
					|| et_corr_mobile.length() < 10) {
				// Reached when the mobile fails PhoneNumberUtils' global-number test or is not 10
				// to 13 characters long, counted on the untrimmed text. "+123456789012" has 13
				// characters and passes.
				myToast("Please enter valid phone number.");
			} else if (TextUtils.isEmpty(et_corr_email.getText().toString()
					.trim())) {
				myToast("Please enter email address!!!");
			} else if (!Patterns.EMAIL_ADDRESS.matcher(
					et_corr_email.getText().toString().trim()).matches()) {
				// The trimmed email must match Android's standard address pattern.
				myToast("Please enter valid Email-Id.");
			} else {
				showThirdForm();
			}
		} else if (v == btn_third_finish) {
			// Finish runs no checks of its own, so every page-three field is optional.
			checkFormSubmit();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * With no network the request is not started, and every field keeps its value.
	 */
	private void checkFormSubmit() {
		if (networkStatus.isNetworkAvailable()) {
			new SendFormRequest().execute();
		} else {
			myToast("Please check your internet connection!!!!");
		}
	}

	private void showFirstForm() {
		rl_first_form.setVisibility(View.VISIBLE);
		rl_second_form.setVisibility(View.GONE);
		rl_third_form.setVisibility(View.GONE);
	}

	private void showSecondForm() {
		rl_first_form.setVisibility(View.GONE);
		rl_second_form.setVisibility(View.VISIBLE);
		rl_third_form.setVisibility(View.GONE);
	}

	private void showThirdForm() {
		rl_first_form.setVisibility(View.GONE);
		rl_second_form.setVisibility(View.GONE);
		rl_third_form.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the form off the main thread. Its String parameters go unused because execute is
	 * called with no arguments, and doInBackground reads the fields directly.
	 */
	private class SendFormRequest extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// The base URL is read from preferences on every submit rather than kept in a field.
			SharedPreferences pref = myContext.getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE);
			String base_url = pref.getString("base_url", "");

			String url = base_url + "user_registration.php";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// First Form
			nameValuePairs.add(new BasicNameValuePair("Name", "" + et_name.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Comp_Name", "" + et_company.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Designation", "" + et_designation.getText().toString()));
			// Each date is sent as day-month-year joined by hyphens, with the month one-based: 5
			// March 1990 gives "5-3-1990". The other three dates are built the same way from their
			// stored fields.
			nameValuePairs.add(new BasicNameValuePair("Date_of_Birth", "" + (dob_day) + "-" + (dob_mm + 1) + "-" + dob_yy));
			nameValuePairs.add(new BasicNameValuePair("Date_of_Anniversary", "" + (aniversary_day) + "-" + (aniversary_mm + 1) + "-" + aniversary_yy));
			nameValuePairs.add(new BasicNameValuePair("Name_of_Spouse", "" + et_spouse_name.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Date_of_Birth_Spouse", "" + (spouse_day) + "-" + (spouse_mm + 1) + "-" + spouse_yy));
			nameValuePairs.add(new BasicNameValuePair("Child_Name", "" + et_child_name.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Date_of_Birth_Child", "" + (child_day) + "-" + (child_mm + 1) + "-" + child_yy));
			nameValuePairs.add(new BasicNameValuePair("Residential_Address2", "" + et_residential_address.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("City", "" + et_city.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Pin", "" + et_pin.getText().toString()));
			
			//Second Form
			nameValuePairs.add(new BasicNameValuePair("Same_as_Above", "" + chk_box_same_above_corr.isChecked()));
			nameValuePairs.add(new BasicNameValuePair("Address_Correspondence1", "" + et_addr_correspondence.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("City_1", "" + et_corr_city.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Pin_1", "" + et_corr_pin.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Tel_Res_code", "" + et_corr_tel_code.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Tel_Res_No", "" + et_corr_tel.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Mobile", "" + et_corr_mobile.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Email", "" + et_corr_email.getText().toString()));
			
			//Third Form
			nameValuePairs.add(new BasicNameValuePair("Card_No_Privilege_Level", "" + et_card_no_privilege_level.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("State_your_favourite_outlet", "" + et_favourite_outlet.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Dining_Pref_My_Favorite_Dish", "" + et_favourite_dish.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("Dining_Pref_My_Favorite_Beverages", "" + et_beverages.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("GCC_kit_Branch_Name", "" + et_gcckit_baranch_name.getText().toString()));
			
			Calendar cal = Calendar.getInstance();
			// Day, one-based month and year, joined as the other dates are: 12 January 2027 gives
			// "12-1-2027".
			nameValuePairs.add(new BasicNameValuePair("Applicant_Date", ""
					+ cal.get(Calendar.DATE) + "-" + (cal.get(Calendar.MONTH) + 1)
					+ "-" + cal.get(Calendar.YEAR)));

			// Sent with the same fixed value on every submit.
			nameValuePairs.add(new BasicNameValuePair("app_id", "603"));

			// A blocking POST on the worker thread. Its reply, empty or not, goes on to
			// onPostExecute.
			String response = httpConnectRequest.makeHttpPostRequest(url,
					nameValuePairs);
			Log.i("", "Response of ApplicationForm :-" + response);

			return response;
		}

		/**
		 * Runs on the main thread once the POST returns, so it may touch views.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Empty response: nothing was sent, so the fields stay, the user is told, and the base
			// URL is refreshed.
			if (TextUtils.isEmpty(result)) {
				myToast("Something went wrong we will back shortly.");
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(ApplicationFormActivity.this);
				baseUrlAsyncTask.execute();
				return;
			}

			// Only the text fields are cleared. The dates, their button labels, their flags and
			// the checkbox keep their state, so a second application passes page one's date check
			// without a new date being chosen.
			et_name.setText("");
			et_company.setText("");
			et_designation.setText("");
			et_spouse_name.setText("");
			et_child_name.setText("");
			et_residential_address.setText("");
			et_city.setText("");
			et_pin.setText("");
			et_addr_correspondence.setText("");
			et_corr_city.setText("");
			et_corr_pin.setText("");
			et_corr_tel_code.setText("");
			et_corr_tel.setText("");
			et_corr_mobile.setText("");
			et_corr_email.setText("");
			et_card_no_privilege_level.setText("");
			et_favourite_outlet.setText("");
			et_favourite_dish.setText("");
			et_beverages.setText("");
			et_gcckit_baranch_name.setText("");

			// The thank-you dialog is shown for any reply the server gave.
			AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationFormActivity.this);

			builder.setTitle("" + getResources().getString(R.string.app_name));
			builder.setMessage("Thank you for your Interest.\n\nWe will get back to you shortly.");
			// OK returns to page one through a 10 ms post on a main-thread Handler rather than
			// directly inside the click callback.
			builder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showFirstForm();

						}
					}, 10);

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Shows a short toast, used for every check failure and status message here.
	 */
	private void myToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	public void updateDisplay() {

		// "Log In" shows only when both user id and access token are empty; if either one is
		// present, "Logout" shows.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}

		// The update row shows only when the stored available version, 1 if none is stored, is
		// above the running version. For example, a stored 5 against a current 4 shows it.
		int availableVersion = sharedPreferencesVersion.getInt(
				"availableVersion", 1);
		if (availableVersion > IxvetraFunctions.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}

		// The menu count and the title-bar count show the same number and are hidden together when
		// it is 0 or less.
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

	/**
	 * Back from page three goes to page two, from page two to page one, and only from page one
	 * leaves the activity. The last branch covers the case where no page is visible.
	 */
	@Override
	public void onBackPressed() {
		if (rl_first_form.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else if (rl_second_form.getVisibility() == View.VISIBLE) {
			showFirstForm();
		} else if (rl_third_form.getVisibility() == View.VISIBLE) {
			showSecondForm();
		} else {
			super.onBackPressed();
		}
	}

}
