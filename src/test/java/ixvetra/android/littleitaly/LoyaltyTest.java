/*
 * Tests the loyalty screen. A submitted ID is posted once to the loyalty endpoint, after which the
 * submit button hides and a barcode is drawn, which the test decodes with ZXing. A second start of
 * the screen must restore the ID and barcode without posting again. An ID already registered under
 * another device identifier is refused with an alert, and nothing is saved.
 */
package ixvetra.android.littleitaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

public class LoyaltyTest extends AppTestBase {

	/**
	 * Stores the base URL so the submit click reaches the test server. It returns right after the
	 * click, so callers wait for the outcome themselves.
	 */
	private LoyaltyReservationActivity submit(String loyaltyId) throws Exception {
		storeBaseUrl();
		LoyaltyReservationActivity loyalty = start(LoyaltyReservationActivity.class);
		((EditText) loyalty.findViewById(R.id.loyalty_reservation_loyalty_id_edittext)).setText(loyaltyId);
		loyalty.findViewById(R.id.loyalty_reservatio_submit_button).performClick();
		return loyalty;
	}

	/** What the barcode on the screen says. */
	private static String barcode(LoyaltyReservationActivity loyalty) throws Exception {
		// Copies the image's bitmap into ARGB pixels and runs MultiFormatReader over a binarized
		// luminance source; decode throws if no code is found, which fails the test.
		ImageView image = (ImageView) loyalty.findViewById(R.id.loyalty_reservation_barcode_imageview);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void submittedIdShowsADatedBarcodeAndIsRestoredNextTime() throws Exception {
		LoyaltyReservationActivity loyalty = submit("LI1001");
		waitFor(() -> loyalty.findViewById(R.id.loyalty_reservatio_submit_button).getVisibility() == View.GONE);
		// The expected barcode is the ID followed by today's two-digit day, month and year, so it
		// matches only on the day the test runs.
		String today = new SimpleDateFormat("ddMMyy").format(new Date());
		assertEquals("LI1001" + today, barcode(loyalty));
		// Exactly one hit on the endpoint shows that the submit posted once.
		assertEquals(1, server.requests("/api/little_italy_loyalty.php"));
		loyalty.findViewById(R.id.loyalty_reservation_edit_textview).performClick();
		assertEquals(View.VISIBLE, loyalty.findViewById(R.id.loyalty_reservatio_submit_button).getVisibility());

		// A fresh screen must rebuild the ID label and barcode from stored state alone.
		LoyaltyReservationActivity again = start(LoyaltyReservationActivity.class);
		TextView shownId = (TextView) again.findViewById(R.id.loyalty_reservation_loyalty_id_textview);
		assertEquals("LI1001", shownId.getText().toString());
		assertEquals(View.VISIBLE, shownId.getVisibility());
		assertEquals("LI1001" + today, barcode(again));
		again.findViewById(R.id.loyalty_reservation_edit_textview).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.loyalty_reservatio_submit_button).getVisibility());
		// Submitting again from the restored screen adds no request; the count stays at one.
		again.findViewById(R.id.loyalty_reservatio_submit_button).performClick();
		assertEquals(1, server.requests("/api/little_italy_loyalty.php"));
	}

	@Test
	public void anIdUsedOnAnotherDeviceIsRefused() throws Exception {
		// Registers the same code under a different mac_id through HttpConnectRequest first, so
		// the app's own submit finds it already bound and gets the one-device refusal.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("code", "LI2002"));
		form.add(new BasicNameValuePair("mac_id", "aa:bb:cc:dd:ee:ff"));
		HttpConnectRequest.getInstanceOfHttpConnectRequest(null).makeHttpPostRequest(
				"http://127.0.0.1:8089/api/little_italy_loyalty.php", form);
		LoyaltyReservationActivity loyalty = submit("LI2002");
		waitFor(() -> "One Loyalty ID can only be used on one device."
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(View.VISIBLE, loyalty.findViewById(R.id.loyalty_reservatio_submit_button).getVisibility());
		// The preferences file and the key are both named barcode_text; an empty value shows that
		// nothing was saved for the refused ID.
		assertTrue(loyalty.getSharedPreferences("barcode_text", 0).getString("barcode_text", "").isEmpty());
	}
}
