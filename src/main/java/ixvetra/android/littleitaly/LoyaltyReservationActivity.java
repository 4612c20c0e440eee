/*
 * The activity lets a user register a loyalty ID and then shows it as a CODE_128 barcode, with six
 * date digits appended to the ID. onCreate sets up the action bar and views, then
 * checkIsPreviouslyUsed restores an ID stored in SharedPreferences and switches to display mode.
 * The submit button starts SendLoyaltyText only when the typed ID differs from the stored one. The
 * server response decides whether the ID is stored and the barcode drawn. The pencil image calls
 * showBarcode, which toggles between editing and display only after a successful submit or a
 * restored ID.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.networkInfo.CheckNetworkStatus;

public class LoyaltyReservationActivity extends IxvetraBaseActivity implements View.OnClickListener {

	private Context myContext;
	private CheckNetworkStatus networkStatus;
	private IxvetraFunctions ixvetraFunctions;
	private String TAG = "LoyaltyReservationActivity";
	private RelativeLayout enter_code;
	private EditText loyalty_id;
	private TextView loyalty_id_textview;
	private Button submit;
	private ImageView loyalty_reservation_edit_imageview;
	private ImageView barcode_image;
	private ImageView barcode_top_image;
	private TextView loyalty_reservation_msg_textview;
	
	/**
	 * The same string names the preferences file and the key inside it, so every read and write
	 * here uses it twice.
	 */
	private String Tag_preference_barcode_text = "barcode_text";
	
	/**
	 * Opaque ARGB colours written per barcode pixel by encodeAsBitmap.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	
	/**
	 * True while the ID field is editable; showBarcode flips it on each pencil tap, and a
	 * successful submit resets it to false (display mode).
	 */
	private boolean isloyantytextenabled = false;
	/**
	 * Set after the server accepts an ID; together with present_locally it gates the toggle in
	 * showBarcode.
	 */
	private boolean form_submitted = false;
	/**
	 * Set when checkIsPreviouslyUsed finds a stored ID, so the pencil can open editing without a
	 * new submit.
	 */
	private boolean present_locally = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loyalty_reservation);
		myContext = this;

		View customView = LayoutInflater.from(this). inflate(R.layout.title_sharlocak_action_bar, null);
		
		networkStatus = CheckNetworkStatus.getInstanceCheckNetworkStatus(myContext);
		
		TextView titleTV = (TextView)customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.txtLoyality));

		ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(myContext);

		// Must be assigned before setupUI, which attaches this activity as its click listener.
		titleNotifiCount = (TextView) customView.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
				
		actionBar.setCustomView(customView);     

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		
		// Fills the view fields that checkIsPreviouslyUsed, at the end of onCreate, writes into.
		setupUI();
		
		// A cached profile bitmap is always reused; a download starts only when online with no
		// cache, and offline without a cache the views keep their defaults.
		if (networkStatus.isNetworkAvailable()) {
			if (UserBasicInfo.getUserProfilePicture() != null) {	
				imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
				txtUserName.setText(getResources().getString(R.string.app_name));
			}else {
				ixvetraFunctions.downloadProfilePicture(imgUserProfile, txtUserName, txtUserScore);
			}
		}else if (UserBasicInfo.getUserProfilePicture() != null) {	
			imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			txtUserName.setText(getResources().getString(R.string.app_name));
		}
		checkIsPreviouslyUsed();
	}
	
	
	/**
	 * Reads the stored ID and, if it is non-empty, shows the ID as a label plus a barcode, hiding
	 * the edit field and submit button.
	 */
	private void checkIsPreviouslyUsed() {
		String barcode_text_shared = "";
		
		SharedPreferences pref1 = getSharedPreferences(Tag_preference_barcode_text, 
				Context.MODE_PRIVATE);
		
		if(pref1.contains(Tag_preference_barcode_text)){
			barcode_text_shared = pref1.getString(Tag_preference_barcode_text, "");
		}
		
		if(!TextUtils.isEmpty(barcode_text_shared)){
			present_locally = true;
			try {
				loyalty_id.setText(barcode_text_shared);
				loyalty_id_textview.setText(barcode_text_shared);
				barcode_text_shared = barcode_text_shared + getDate4Loyalty();

				// The barcode content is the ID plus ddMMyy, so the image changes daily while the
				// stored ID does not.
				Bitmap bitmap = encodeAsBitmap(barcode_text_shared, BarcodeFormat.CODE_128, 600, 90);
				barcode_image.setImageBitmap(bitmap);
				loyalty_reservation_msg_textview.setText("" + getResources().getString(R.string.txt_loyalty_after_scan_msg));
				loyalty_id.setVisibility(View.GONE);
				loyalty_id_textview.setVisibility(View.VISIBLE);
				submit.setVisibility(View.GONE);
				
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	private void setupUI() {
		enter_code = (RelativeLayout)findViewById(R.id.loyalty_reservation_enter_code);
		titleNotifiCount.setOnClickListener(this);
		loyalty_id = (EditText)findViewById(R.id.loyalty_reservation_loyalty_id_edittext);
		submit = (Button)findViewById(R.id.loyalty_reservatio_submit_button);
		submit.setOnClickListener(this);
		loyalty_reservation_edit_imageview = (ImageView)findViewById(R.id.loyalty_reservation_edit_textview);
		loyalty_reservation_edit_imageview.setOnClickListener(this);
		barcode_top_image = (ImageView)findViewById(R.id.loyalty_reservation_barcode_top_imageview);
		barcode_image = (ImageView)findViewById(R.id.loyalty_reservation_barcode_imageview);
		loyalty_reservation_msg_textview = (TextView)findViewById(R.id.loyalty_reservation_msg_textview);
		loyalty_id_textview = (TextView)findViewById(R.id.loyalty_reservation_loyalty_id_textview);

	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop of this screen, not only when leaving the app.
		ixvetraFunctions.saveReminderNotifTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the login label, update row and notification counts each time the screen
		// returns to the foreground.
		updateDisplay();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			toggle();
			break;
		}
		// Returns true for every item, so items other than home are consumed without action.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The profile picture is saved as lossless PNG bytes under "userImage"; that key is absent
		// when no picture is cached.
		Bitmap bitmap = UserBasicInfo.getUserProfilePicture();
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			outState.putByteArray("userImage", byteArray);
		}
		outState.putString("userName", txtUserName.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String userName = savedInstanceState.getString("userName");
			txtUserName.setText(userName);
			// A missing "userImage" entry leaves the current image in place.
			byte[] pic = savedInstanceState.getByteArray("userImage");
			if (pic != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
				imgUserProfile.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Pencil tap: loads the stored ID (empty if none) and lets showBarcode decide whether to
		// toggle edit mode.
		if(v == loyalty_reservation_edit_imageview){
			
			String barcode_text_shared = "";
			SharedPreferences pref1 = getSharedPreferences(Tag_preference_barcode_text,
					Context.MODE_PRIVATE);
			if(pref1.contains(Tag_preference_barcode_text)){
				barcode_text_shared = pref1.getString(Tag_preference_barcode_text, "");
			}
			
			showBarcode(barcode_text_shared);
			
		}else if(v == submit){
			
			if(!TextUtils.isEmpty(loyalty_id.getText().toString().trim())){
				String barcode_text_shared = "";
				SharedPreferences pref1 = getSharedPreferences(Tag_preference_barcode_text,
						Context.MODE_PRIVATE);
				if(pref1.contains(Tag_preference_barcode_text)){
					barcode_text_shared = pref1.getString(Tag_preference_barcode_text, "");
				}
				
				if(networkStatus.isNetworkAvailable()){
					// Only a changed ID is sent. Resubmitting the stored ID calls showBarcode,
					// which flips the mode. For example, pencil to editing, then submit of the
					// same ID, returns the screen to display mode.
					if(!loyalty_id.getText().toString().equals(barcode_text_shared)){
						new SendLoyaltyText().execute();
					}else{
						myToast("Loyalty ID already stored!!!");
						showBarcode(barcode_text_shared);
					}
				}else{ myToast("Please check internet connection!!!");   }
			}else{
				myToast("Please enter Loyalty ID!!!");
			}
			
		}else{
			super.onClick(v);
		}
	}

	private void showBarcode(String barcode_text_shared) {
		
		// Both views always get the passed text, even when no toggle follows.
		loyalty_id.setText(""+barcode_text_shared);
		loyalty_id_textview.setText(barcode_text_shared);
		
		// Before any successful submit or restored ID, the pencil only rewrites the texts and
		// leaves the mode unchanged.
		if(form_submitted || present_locally){
			
			isloyantytextenabled = !(isloyantytextenabled);
			loyalty_id.setEnabled(isloyantytextenabled);
			// Puts the cursor after the last character for editing.
			loyalty_id.setSelection(loyalty_id.getText().length());
			
			if(isloyantytextenabled){
				loyalty_id.setVisibility(View.VISIBLE);
				loyalty_id_textview.setVisibility(View.GONE);
				loyalty_reservation_msg_textview.setText("" + getResources().getString(R.string.txt_loyalty_reservation_msg));
				submit.setVisibility(View.VISIBLE);
			}else{
				loyalty_id.setVisibility(View.GONE);
				loyalty_id_textview.setVisibility(View.VISIBLE);
				loyalty_reservation_msg_textview.setText("" + getResources().getString(R.string.txt_loyalty_after_scan_msg));
				submit.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Posts the trimmed ID and the getMacAddress value to the server. The reply's "error" field
	 * then decides between storing the ID and showing a one-device dialog.
	 */
	private class SendLoyaltyText extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(LoyaltyReservationActivity.this);
			pDialog.setMessage("Processing Request...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot interact until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {

			// The base URL comes from "BaseUrlPreference"; if it is unset, the empty default
			// leaves only the script name as the URL.
			String baseUrl = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
			String basicUrl = baseUrl + "little_italy_loyalty.php";

			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("mac_id", ""+ixvetraFunctions.getMacAddress()));
			nameValuePairList.add(new BasicNameValuePair("code", ""+loyalty_id.getText().toString().trim()));
			String result = httpConnectRequest.makeHttpPostRequest(basicUrl, nameValuePairList);
			Log.i("", "Response of ApplicationForm :-" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			//--- Dismiss progress dialog
			pDialog.dismiss();
			int error;
			try {
				// A null or non-JSON result throws here and falls into the catch, which shows the
				// error toast.
				JSONObject temp =  new JSONObject(result);
				error = temp.getInt("error");
				// Only 0 counts as accepted; any other value shows the one-device dialog. A
				// missing key or unparsable response throws and ends in a message to the user.
				if(error == 0){
					
					form_submitted = true;
					
					String barcode_text = loyalty_id.getText().toString().trim();
					SharedPreferences pref1 = getSharedPreferences(Tag_preference_barcode_text,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor1 = pref1.edit();
					editor1.putString(Tag_preference_barcode_text, barcode_text);
					// commit writes synchronously, so the ID is saved before the barcode is drawn.
					editor1.commit();
					
					loyalty_id_textview.setText(barcode_text);
					
					// Only the plain ID is stored; the date digits are added just for the barcode
					// content.
					barcode_text = barcode_text + getDate4Loyalty();
					Bitmap bitmap = encodeAsBitmap(barcode_text, BarcodeFormat.CODE_128, 600, 90);
					barcode_image.setImageBitmap(bitmap);
					loyalty_reservation_msg_textview.setText("" + getResources().getString(R.string.txt_loyalty_after_scan_msg));
					loyalty_id.setVisibility(View.GONE);
					loyalty_id_textview.setVisibility(View.VISIBLE);
					submit.setVisibility(View.GONE);
					
					// Display mode, so the next pencil tap in showBarcode opens editing.
					isloyantytextenabled = false;
					
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(LoyaltyReservationActivity.this);
	 				builder.setTitle(""+ getResources().getString(R.string.app_name));
	 				builder.setMessage("One Loyalty ID can only be used on one device.");
	 				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	 					@Override
	 					public void onClick(DialogInterface dialog, int which) {
	 					}
	 				});
	 				AlertDialog alert = builder.create();
	 				alert.show();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoyaltyReservationActivity.this, "Something went wrong we will back shortly.",
						Toast.LENGTH_LONG).show();
			}
			// An empty or null result also starts BaseUrlAsyncTask, in addition to the toast from
			// the failed parse.
			if (TextUtils.isEmpty(result)) {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						LoyaltyReservationActivity.this);
				baseUrlAsyncTask.execute();
			}
		}	
	}

	
	/**
	 * Builds six digits as day, month and two-digit year. Calendar.MONTH is zero-based, hence the
	 * +1. For example, day 7 with month index 0 gives "07" and "01".
	 */
	private String getDate4Loyalty(){
		
		Calendar current_date_time = Calendar.getInstance();
		
		String dd = ""+current_date_time.get(Calendar.DAY_OF_MONTH);
		String mm = ""+(current_date_time.get(Calendar.MONTH)+1);
		String yy = ""+(current_date_time.get(Calendar.YEAR));

		if(current_date_time.get(Calendar.DAY_OF_MONTH) < 10){
			dd = "0"+dd;
		}
		if(current_date_time.get(Calendar.MONTH)+1 < 10){
			mm = "0"+mm;
		}

		// Keeps only the last two characters of the year string.
		yy = yy.substring(yy.length()-2, yy.length());

		return (dd + mm + yy);
		
	}
	
	private void myToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns null for null contents or when the writer rejects the format. Otherwise it copies
	 * the BitMatrix into an ARGB_8888 bitmap sized from the matrix itself.
	 */
	Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
		String contentsToEncode = contents;
		if (contentsToEncode == null) {
			return null;
		}
		// Hints stay null unless a character-set override is needed, leaving the encoder's
		// defaults.
		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contentsToEncode);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		Bitmap bitmap = null;
		BitMatrix result;
		try {
			result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return bitmap;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Row-major layout: with width 600, cell (x=3, y=2) lands at index 1203.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	// UTF-8 when any character lies outside ISO-8859-1, otherwise the encoder's default
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			// The boundary is 0xFF: 'é' (0xE9) keeps the default, while 'Ā' (0x100) switches to
			// UTF-8.
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
	
	public void updateDisplay() {
		// "Log In" appears only when both the user ID and the access token are empty.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}
		
		// The update row shows only when the stored available version (default 1) is higher than
		// the running version.
		if(sharedPreferencesVersion.getInt("availableVersion", 1)>IxvetraFunctions.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		}
		else {
			rowUpdateApp.setVisibility(View.GONE);
		}

		// The same count drives both the drawer badge and the title badge; zero or less hides
		// both.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(""+Constant.getUserNotificationCount());
			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(""+Constant.getUserNotificationCount());
		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
	}
}
