/*
 * Tests the feedback and franchise forms. Each mails its content over SMTP to the GreenMail server
 * in mail and posts a copy to a server endpoint, which carries the mail addresses when sending
 * fails. Failure is forced by setting the mail.smtp.port system property to 1 for one submit and
 * restoring it afterwards. Validation tests check the toast each missing or bad field gives and
 * that no mail arrives. The feedback form also needs its outlet spinner filled from the server
 * before it will submit.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MailFormsTest extends AppTestBase {

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Submits while no SMTP server answers, and waits until the endpoint has stored the form. */
	private static Map<String, String> submitWithMailDown(android.view.View submit, String endpoint) throws Exception {
		// Waits until exactly one form has reached the endpoint, then returns that form's posted
		// fields as a map.
		submitWithMailDown(submit, () -> server.received(endpoint).size() == 1);
		return server.received(endpoint).get(0);
	}

	/**
	 * The port is a JVM-wide system property, so the finally block restores it even when the wait
	 * times out; otherwise later tests would also fail to mail.
	 */
	private static void submitWithMailDown(android.view.View submit, Callable<Boolean> done) throws Exception {
		String port = System.getProperty("mail.smtp.port");
		System.setProperty("mail.smtp.port", "1");
		try {
			// The click and the whole wait happen while the port is 1, since the send runs in the
			// background and may read the property after the click returns.
			submit.performClick();
			waitFor(done);
		} finally {
			System.setProperty("mail.smtp.port", port);
		}
	}

	/** The feedback screen with its outlets listed: Juhu (Mumbai), then the two in Pune. */
	private FeedbackActivity openFeedback() throws Exception {
		storeBaseUrl();
		FeedbackActivity feedback = start(FeedbackActivity.class);
		Spinner areas = (Spinner) feedback.findViewById(R.id.spnrfeedback_area);
		// A non-null adapter with three entries means the outlet list has fully arrived.
		waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 3);
		return feedback;
	}

	private static void chooseSecondArea(FeedbackActivity feedback) {
		Spinner areas = (Spinner) feedback.findViewById(R.id.spnrfeedback_area);
		// idle() lets the selection listener run before the selected name is read back.
		areas.setSelection(1);
		idle();
		assertEquals("Koregaon Park", areas.getSelectedItem());
	}

	@Test
	public void feedbackIsMailedToTheChosenOutletWithItsRatings() throws Exception {
		// Rates the first question 4, picks Koregaon Park and submits with mail working. The
		// message goes to that outlet's feedback address with its owner on CC, and the copy still
		// reaches custom_app_feedback.php without to_email, which is added only when mail fails.
		FeedbackActivity feedback = openFeedback();
		ListView questions = (ListView) feedback.findViewById(R.id.feedback_dialogue_listView);
		// Layout creates the question rows, so getChildAt(0) is not null.
		questions.layout(0, 0, 480, 3000);
		((RatingBar) questions.getChildAt(0).findViewById(R.id.feedback_row_rating)).setRating(4);
		chooseSecondArea(feedback);
		type(feedback, R.id.feedback_name_editText, "Ravi");
		type(feedback, R.id.feedback_phone_editText, "9876543210");
		type(feedback, R.id.feedback_text_editText, "Lovely pizza");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals("kp.feedback@littleitaly.example", sent.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("kp.owner@littleitaly.example", sent.getRecipients(Message.RecipientType.CC)[0].toString());
		String body = GreenMailUtil.getBody(sent);
		assertTrue(body, body.contains("Food Quality : 4"));
		assertTrue(body, body.contains("new feedback for Koregaon Park"));
		waitFor(() -> server.received("custom_app_feedback.php").size() == 1);
		Map<String, String> copy = server.received("custom_app_feedback.php").get(0);
		assertEquals("Koregaon Park", copy.get("location"));
		assertNull(copy.get("to_email"));
	}

	@Test
	public void feedbackThatCannotBeMailedGoesToTheServerWithTheChosenOutletsAddresses() throws Exception {
		// With mail down, the posted copy carries the chosen outlet's To and CC addresses in
		// to_email and to_cc.
		FeedbackActivity feedback = openFeedback();
		chooseSecondArea(feedback);
		type(feedback, R.id.feedback_name_editText, "Ravi");
		type(feedback, R.id.feedback_email_editText, "ravi@example.com");
		Map<String, String> copy = submitWithMailDown(feedback.findViewById(R.id.feedback_submit_button),
				"custom_app_feedback.php");
		assertEquals("kp.feedback@littleitaly.example", copy.get("to_email"));
		assertEquals("kp.owner@littleitaly.example", copy.get("to_cc"));
	}

	@Test
	public void feedbackNeedsANameAndAValidPhoneOrAnEmail() throws Exception {
		FeedbackActivity feedback = openFeedback();
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals("Please enter all information.", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_name_editText, "Ravi");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals("Please Enter Either Phone Number or Email.", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_phone_editText, "98765");
		type(feedback, R.id.feedback_email_editText, "ravi@example.com");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals("Please Enter Either Phone Number or Email.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Please enter valid phone number."));
		// Sleeping and idling gives any background send time to happen before the short check that
		// no mail arrived.
		Thread.sleep(300);
		idle();
		assertFalse(mail.waitForIncomingEmail(100, 1));
	}

	@Test
	public void feedbackWaitsUntilItsAreasAreListed() throws Exception {
		// With NO_SERVER as the base URL the areas never load, so even a name and a valid phone
		// get the all-information toast and no progress dialog opens.
		storeBaseUrl(NO_SERVER);
		FeedbackActivity feedback = start(FeedbackActivity.class);
		type(feedback, R.id.feedback_name_editText, "Ravi");
		type(feedback, R.id.feedback_phone_editText, "9876543210");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals("Please enter all information.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFormThatCanBeNeitherMailedNorPostedEndsItsWaitWithAMessage() throws Exception {
		FeedbackActivity feedback = openFeedback();
		type(feedback, R.id.feedback_name_editText, "Ravi");
		type(feedback, R.id.feedback_email_editText, "ravi@example.com");
		server.stop();
		submitWithMailDown(feedback.findViewById(R.id.feedback_submit_button), () -> ShadowToast.showedToast(NOT_SENT));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Ravi", ((EditText) feedback.findViewById(R.id.feedback_name_editText)).getText().toString());

		ShadowToast.reset();
		FranchiseActivity franchise = start(FranchiseActivity.class);
		type(franchise, R.id.franchise_name, "Meera Shah");
		type(franchise, R.id.franchise_city, "Nagpur");
		type(franchise, R.id.franchise_email, "meera@example.com");
		submitWithMailDown(franchise.findViewById(R.id.franchise_submit), () -> ShadowToast.showedToast(NOT_SENT));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Nagpur", ((EditText) franchise.findViewById(R.id.franchise_city)).getText().toString());
	}

	@Test
	public void franchiseRequestIsMailed() throws Exception {
		FranchiseActivity franchise = start(FranchiseActivity.class);
		type(franchise, R.id.franchise_name, "Meera Shah");
		type(franchise, R.id.franchise_city, "Nagpur");
		type(franchise, R.id.franchise_email, "meera@example.com");
		franchise.findViewById(R.id.franchise_submit).performClick();
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals("Franchise for Little Italy via Appworks", sent.getSubject());
		assertEquals("owner@client.example", sent.getRecipients(Message.RecipientType.TO)[0].toString());
		String body = GreenMailUtil.getBody(sent);
		assertTrue(body, body.contains("Name : Meera Shah") && body.contains("Contact Number : Not Provided"));
	}

	@Test
	public void franchiseRequestThatCannotBeMailedGoesToTheServer() throws Exception {
		// The franchise fallback posts to reservation.php, with the owner address as to_email and
		// the mail body as data.
		storeBaseUrl();
		FranchiseActivity franchise = start(FranchiseActivity.class);
		type(franchise, R.id.franchise_name, "Meera Shah");
		type(franchise, R.id.franchise_city, "Nagpur");
		type(franchise, R.id.franchise_contactnumber, "9876543210");
		Map<String, String> copy = submitWithMailDown(franchise.findViewById(R.id.franchise_submit), "reservation.php");
		assertEquals("owner@client.example", copy.get("to_email"));
		assertTrue(copy.get("data"), copy.get("data").contains("Name : Meera Shah"));
	}

	@Test
	public void franchiseNeedsNameCityAndAWayToReachTheSender() throws Exception {
		// Name and city are checked first, then phone or email, then the phone's length; none of
		// the three attempts sends mail.
		FranchiseActivity franchise = start(FranchiseActivity.class);
		franchise.findViewById(R.id.franchise_submit).performClick();
		assertEquals("Please enter all valid information.", ShadowToast.getTextOfLatestToast());
		type(franchise, R.id.franchise_name, "Meera Shah");
		type(franchise, R.id.franchise_city, "Nagpur");
		franchise.findViewById(R.id.franchise_submit).performClick();
		assertEquals("Please Enter Either Phone Number or Email.", ShadowToast.getTextOfLatestToast());
		type(franchise, R.id.franchise_contactnumber, "12345");
		franchise.findViewById(R.id.franchise_submit).performClick();
		assertEquals("Please enter valid phone number.", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		idle();
		assertFalse(mail.waitForIncomingEmail(100, 1));
	}
}
