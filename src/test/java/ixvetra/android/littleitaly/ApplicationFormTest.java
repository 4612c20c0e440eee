/*
 * Drives the three-step loyalty card application form through its views. A complete application is
 * posted to the server, after which the fields clear and the form goes back to step one. An
 * application that reaches no server keeps all its input on the last step. Each step refuses to
 * advance and shows a toast naming the first missing or malformed field, and the back key returns
 * to the previous step.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplicationFormTest extends AppTestBase {

	private ApplicationFormActivity form;

	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private void click(int id) {
		form.findViewById(id).performClick();
	}

	private void pickBirthDate() {
		click(R.id.loyaltycardmembership_dateofbirth_button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May. The button then shows 12/5/1990, and the
		// form sends 12-5-1990.
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date set reaches the button only after the main looper runs.
		idle();
	}

	private void fillSecondStep(String mobile, String email) {
		type(R.id.loyaltycardmembership_residentialaddress_edittext, "12 MG Road");
		type(R.id.loyaltycardmembership_city_edittext, "Pune");
		type(R.id.loyaltycardmembership_pin_edittext, "411001");
		type(R.id.loyaltycardmembership_mobile_corres_edittext, mobile);
		type(R.id.loyaltycardmembership_email_corres_edittext, email);
	}

	private void fillAndSubmit() {
		form = start(ApplicationFormActivity.class);
		type(R.id.loyaltycardmembership_name_edittext, "Asha Rao");
		pickBirthDate();
		assertEquals("12/5/1990", ((Button) form.findViewById(R.id.loyaltycardmembership_dateofbirth_button)).getText().toString());
		click(R.id.loyaltycardmembership_first_next_btn);
		fillSecondStep("9876543210", "asha@example.com");
		((CheckBox) form.findViewById(R.id.loyaltycardmembership_same_above_correspondence)).setChecked(true);
		click(R.id.loyaltycardmembership_second_next_btn);
		assertEquals(View.VISIBLE, form.findViewById(R.id.loyalty_membership_card_third_half_form).getVisibility());
		type(R.id.loyaltycardmembership_favourite_dish_edittext, "Lasagne");
		click(R.id.loyaltycardmembership_third_finish_btn);
	}

	@Test
	public void submittedAfterItsThreeSteps() throws Exception {
		storeBaseUrl();
		fillAndSubmit();
		// The application is posted in the background, so the test waits until the server has
		// received it.
		waitFor(() -> server.received("user_registration.php").size() == 1);
		Map<String, String> sent = server.received("user_registration.php").get(0);
		assertEquals("Asha Rao", sent.get("Name"));
		assertEquals("12-5-1990", sent.get("Date_of_Birth"));
		assertEquals("12 MG Road", sent.get("Address_Correspondence1"));
		assertEquals("Lasagne", sent.get("Dining_Pref_My_Favorite_Dish"));
		// The name field empties once the form has been accepted, which is when the success dialog
		// is up.
		waitFor(() -> ((EditText) form.findViewById(R.id.loyaltycardmembership_name_edittext)).getText().length() == 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the delayed switch back to the first step run after the dialog closes.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		assertEquals(View.VISIBLE, form.findViewById(R.id.loyalty_membership_card_first_half_form).getVisibility());
	}

	@Test
	public void anApplicationTheServerDoesNotTakeKeepsItsFields() throws Exception {
		// Nothing listens on port 1, so the request fails and the form must keep what was typed.
		storeBaseUrl(NO_SERVER);
		fillAndSubmit();
		waitFor(() -> ShadowToast.showedToast(NOT_SENT));
		// The success dialog must not show when sending failed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Asha Rao", ((EditText) form.findViewById(R.id.loyaltycardmembership_name_edittext)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.loyalty_membership_card_third_half_form).getVisibility());
	}

	@Test
	public void eachStepChecksItsFields() throws Exception {
		form = start(ApplicationFormActivity.class);
		// With nothing typed, the name is the first field checked.
		click(R.id.loyaltycardmembership_first_next_btn);
		assertEquals("Please enter Fullname!!!", ShadowToast.getTextOfLatestToast());
		type(R.id.loyaltycardmembership_name_edittext, "Asha Rao");
		click(R.id.loyaltycardmembership_first_next_btn);
		assertEquals("Please specify Date of Birth!!!", ShadowToast.getTextOfLatestToast());
		pickBirthDate();
		// A valid name and date move the form on to the second step.
		click(R.id.loyaltycardmembership_first_next_btn);

		click(R.id.loyaltycardmembership_second_next_btn);
		// With every second-step field empty, the city is the first one reported.
		assertEquals("Please enter city!!!", ShadowToast.getTextOfLatestToast());
		// A five-digit number fails the phone check even though every other field is filled.
		fillSecondStep("12345", "asha@example.com");
		click(R.id.loyaltycardmembership_second_next_btn);
		assertEquals("Please enter valid phone number.", ShadowToast.getTextOfLatestToast());
		// An address with no dot after the @ fails the email check, and the form stays on step
		// two.
		fillSecondStep("9876543210", "asha@example");
		click(R.id.loyaltycardmembership_second_next_btn);
		assertEquals("Please enter valid Email-Id.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, form.findViewById(R.id.loyalty_membership_card_second_half_form).getVisibility());
		form.onBackPressed();
		assertEquals(View.VISIBLE, form.findViewById(R.id.loyalty_membership_card_first_half_form).getVisibility());
	}
}
