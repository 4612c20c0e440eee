/*
 * Tests the reservation screen. It loads the client's outlets into a spinner, shows the chosen
 * outlet's phone numbers as rows that can be called, and books a table by SMS plus a post to
 * reservation.php addressed with that outlet's emails. Every test calls open() first, which fills
 * the reservation field and selects the second outlet. Date and time go through the real picker
 * dialogs: the time button refuses to open until a date is picked, and past dates and times are
 * rejected with toasts.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReservationTest extends AppTestBase {

	/**
	 * Set by open(); the instance helpers below read it, so they work only after open() has run.
	 */
	private ReservationActivity reservation;

	/**
	 * Waits for all three outlets, then selects index 1 and idles so the listener loads that
	 * outlet's numbers and addresses before the test uses them.
	 */
	private ReservationActivity open() throws Exception {
		storeBaseUrl();
		reservation = start(ReservationActivity.class);
		Spinner outlets = (Spinner) reservation.findViewById(R.id.spnrReservation_Location);
		waitFor(() -> outlets.getAdapter() != null && outlets.getAdapter().getCount() == 3);
		outlets.setSelection(1);
		idle();
		return reservation;
	}

	/** Picks a day in the form's date dialog and returns what the date button then shows. */
	static String pickDate(ReservationActivity reservation, int year, int month, int day) {
		reservation.findViewById(R.id.btnReservation_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, matching what Calendar.MONTH gives.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ((Button) reservation.findViewById(R.id.btnReservation_date)).getText().toString();
	}

	private void pickDate(int daysFromToday) {
		// Turns a day offset into year, month and day; for example -1 gives yesterday, which the
		// form rejects.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		pickDate(reservation, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private void pickTime(int hour, int minute) {
		reservation.findViewById(R.id.btnReservation_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void type(int id, String text) {
		((EditText) reservation.findViewById(id)).setText(text);
	}

	@Test
	public void eachNumberOfTheChosenOutletCanBeCalled() throws Exception {
		open();
		LinearLayout numbers = (LinearLayout) reservation.findViewById(R.id.linearLayoutForAddingContactNo);
		assertEquals(2, numbers.getChildCount());
		assertEquals("+912026050001", ((TextView) numbers.getChildAt(1).findViewById(R.id.txtReservClientContactNumber)).getText().toString());
		numbers.getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(reservation).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+912026050001", call.getDataString());
		waitFor(() -> server.received("click_log.php").size() == 1);
		assertEquals("Koregaon Park_Number_2", server.received("click_log.php").get(0).get("label"));
	}

	/**
	 * Fills every field and picks tomorrow at 20:30, so date and time both pass the checks, then
	 * presses reserve.
	 */
	private void book(String name, int occasion, String instruction) {
		type(R.id.editTxtReservation_name, name);
		type(R.id.editTxtReservation_tel, "9876543210");
		type(R.id.editTxtReservation_no_pepole, "4");
		type(R.id.editTxtReservation_email, "kiran@example.com");
		type(R.id.editTxtReservation_spl_instn, instruction);
		((Spinner) reservation.findViewById(R.id.spnrReservation_occasion)).setSelection(occasion);
		pickDate(1);
		pickTime(20, 30);
		reservation.findViewById(R.id.btnReservation_reserve).performClick();
	}

	@Test
	public void formSendsAnSmsAndTheBookingToTheChosenOutlet() throws Exception {
		open();
		reservation.findViewById(R.id.linearLayout_form_button).performClick();
		book("Kiran", 1, "Window table");
		assertEquals("20:30", ((Button) reservation.findViewById(R.id.btnReservation_time)).getText().toString());
		Intent sms = shadowOf(reservation).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:%2B912026050000", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("Name : Kiran") && body.contains("Time : 20:30") && body.contains("No. of People : 4"));
		EditText name = (EditText) reservation.findViewById(R.id.editTxtReservation_name);
		// An empty name field shows the form was reset after the post, so the second booking
		// starts from a clean form.
		waitFor(() -> server.received("reservation.php").size() == 1 && name.length() == 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Your reservation request has been sent"));

		((Spinner) reservation.findViewById(R.id.spnrReservation_Location)).setSelection(0);
		idle();
		book("Asha", 2, "A cake at nine");
		waitFor(() -> server.received("reservation.php").size() == 2);
		Map<String, String> first = server.received("reservation.php").get(0);
		Map<String, String> second = server.received("reservation.php").get(1);
		assertEquals("Kiran|kiran@example.com|Birthday|Window table|kp@littleitaly.example|kp.manager@littleitaly.example",
				String.join("|", first.get("name"), first.get("email"), first.get("occasion"), first.get("instruction"),
						first.get("to_email"), first.get("cc_email_id")));
		assertEquals("Asha|Anniversary|A cake at nine|juhu@littleitaly.example|reservations@littleitaly.example",
				String.join("|", second.get("name"), second.get("occasion"), second.get("instruction"),
						second.get("to_email"), second.get("bcc_email_id")));
	}

	@Test
	public void formChecksItsFieldsDateAndTime() throws Exception {
		open();
		reservation.findViewById(R.id.btnReservation_time).performClick();
		assertEquals("Select Date First.", ShadowToast.getTextOfLatestToast());
		pickDate(-1);
		assertEquals("Select Valid Date.", ShadowToast.getTextOfLatestToast());
		assertEquals("Date", ((Button) reservation.findViewById(R.id.btnReservation_date)).getText().toString());
		pickDate(0);
		// Midnight of today is already past when the test runs, so the time is refused; only a
		// date two days ahead makes 00:00 acceptable below.
		pickTime(0, 0);
		assertEquals("Select Valid Time.", ShadowToast.getTextOfLatestToast());
		reservation.findViewById(R.id.btnReservation_reserve).performClick();
		assertEquals("Please enter all information.", ShadowToast.getTextOfLatestToast());
		pickDate(2);
		pickTime(0, 0);
		type(R.id.editTxtReservation_name, "Kiran");
		type(R.id.editTxtReservation_tel, "98765");
		type(R.id.editTxtReservation_no_pepole, "4");
		reservation.findViewById(R.id.btnReservation_reserve).performClick();
		assertEquals("Please enter valid phone number.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reservation).getNextStartedActivity());
	}
}
