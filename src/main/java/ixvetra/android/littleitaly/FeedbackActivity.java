/*
 * Shows a feedback screen with a list of rating questions and a form footer for name, phone,
 * email, area and free text, then mails the feedback and posts it to the server. Outlet areas come
 * from the saved client_details preference. parseClientDetail fills the area spinner from it; when
 * nothing can be read, GetClientLocationDetails fetches and saves the list, then parses again. A
 * valid submit runs SendFeedback, whose onPostExecute always starts SendFeedBackServer, so the
 * post follows the mail attempt. The two tasks share mailsend, pDialog and the static
 * Constant.feedbackRatingModels, and selectedArea indexes loactionLists to pick the outlet's
 * addresses.
 */
package ixvetra.android.littleitaly;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.FeedbackRatingModel;
import ixvetra.android.littleitaly.model.LoactionList;
import ixvetra.android.littleitaly.model.UserBasicInfo;

public class FeedbackActivity extends IxvetraBaseActivity implements
		View.OnClickListener {
	private Button submitButton;
	private EditText nameEditText, phoneEditText, emailEditText, feedbackEditText;
	private ProgressDialog pDialog;
	/**
	 * Set by SendFeedback's mail attempt and read by SendFeedBackServer. True means the mail went
	 * out, so the server gets no recipient addresses and the mail task's alert is the one the user
	 * sees.
	 */
	private boolean mailsend = false;
	private String emailstr;
	private String messageContain;
	/**
	 * Outlets parsed from client_details, sorted by city. Index i here is spinner position i,
	 * since the spinner's adapter is built from this list in the same order.
	 */
	private ArrayList<LoactionList> loactionLists;
	private Spinner areaSpinner;
	/**
	 * Spinner position of the chosen area. It is kept across reparses so setSelection can restore
	 * it, and the tasks use it directly as an index into loactionLists.
	 */
	private int selectedArea = 0 ;
	/**
	 * Guards the single fetch per activity instance; a recreated activity starts with false again.
	 */
	private boolean clientDetailsFetched = false;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.feedback_dialog_layout);
	        LayoutInflater inflater = LayoutInflater.from(this);
	        View customView = inflater.inflate(R.layout.title_sharlocak_action_bar, null);
	        TextView titleTV = (TextView)customView.findViewById(R.id.action_custom_title);
	        titleTV.setTypeface(helvetica);
	        titleTV.setText(getResources().getString(R.string.txtFeedback));
	        titleNotifiCount =(TextView) customView.findViewById(R.id.action_custom_count);
	        titleNotifiCount.setTypeface(helvetica);
	        actionBar.setCustomView(customView);
	        actionBar.setDisplayShowCustomEnabled(true);
	        loactionLists = new ArrayList<LoactionList>();
	        actionBar.setDisplayHomeAsUpEnabled(false);
	 		actionBar.setHomeButtonEnabled(true);
	        // Online, the cached picture is shown or a download starts. Offline, only a cached
	        // picture is shown, and otherwise those views are left untouched.
	        if(networkStatus.isNetworkAvailable())
	        	{
	        	if (UserBasicInfo.getUserProfilePicture() != null)
	        			{
	        			imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
	        			txtUserName.setText(getResources().getString(R.string.app_name));
	        			}
	        		else
	        			{
	        			ixvetraFunctions.downloadProfilePicture(imgUserProfile, txtUserName, txtUserScore);
	        			}
	        	}
	        else
	        	{
	        	if (UserBasicInfo.getUserProfilePicture() != null)
	       		 	{
	       			 imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
	       			 txtUserName.setText(getResources().getString(R.string.app_name));
	       		 	}
	        	}
	        String [] questions = this.getResources().getStringArray(R.array.feedback_questions);
	        // The shared rating list is rebuilt on every onCreate, one entry per question string
	        // at point "0". Ratings from an earlier screen or a recreated activity are therefore
	        // dropped.
	        Constant.feedbackRatingModels.clear();
	        for(int i = 0 ; i < questions.length ; i++)
	        {
	        	FeedbackRatingModel feedbackRatingModel = new FeedbackRatingModel();
	        	feedbackRatingModel.setParameterName(questions[i]);
	        	feedbackRatingModel.setPoint("0");
	        	Constant.feedbackRatingModels.add(feedbackRatingModel);
	        }
	        ListView feedBackList = (ListView) findViewById(R.id.feedback_dialogue_listView);
			// The form lives in a list footer, so its views are looked up on footerView, not on
			// the activity layout.
			View footerView = inflater.inflate(R.layout.feedback_footer, null);
			nameEditText = (EditText) footerView
					.findViewById(R.id.feedback_name_editText);
			emailEditText = (EditText) footerView
					.findViewById(R.id.feedback_email_editText);
			areaSpinner = (Spinner) footerView.findViewById(R.id.spnrfeedback_area);
			
			submitButton = (Button) footerView
					.findViewById(R.id.feedback_submit_button);
			feedbackEditText = (EditText) footerView.findViewById(R.id.feedback_text_editText);
			phoneEditText = (EditText) footerView.findViewById(R.id.feedback_phone_editText);
			
			areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Kept for the mail and server tasks, which read loactionLists at this same
					// position.
					selectedArea = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}

			});
			feedBackList.addFooterView(footerView);
			feedBackList.setAdapter(new FeedBackListAdapter(FeedbackActivity.this));
			submitButton.setOnClickListener(this);
			// Runs last, once areaSpinner and its listener exist, because it either sets the
			// spinner's adapter or starts the fetch.
			parseClientDetail();
		
	    }
	 
	 /**
	  * Flattens every array under "data" (one per key) into loactionLists, sorts it by city, and
	  * fills the spinner with the areas. Only when no entry at all was read does it start a server
	  * fetch, once per screen.
	  */
	 public void parseClientDetail(){
			JSONObject clientDeatilJsonObject = null;
			boolean callAPi = true; 
			// With no saved details, parsing the default value throws into the catch below, so
			// callAPi stays true.
			String details = preferences.getString("client_details", "");
			try {
				clientDeatilJsonObject = new JSONObject(details).getJSONObject("data");
				
				Iterator<String> keysIterator = clientDeatilJsonObject.keys();
				// Cleared before the walk so that a reparse after the fetch replaces entries
				// rather than appending to them.
				loactionLists.clear();
					while (keysIterator.hasNext()) {

						String key = String.valueOf(keysIterator.next());
						// Every key under data must map to an array of outlet objects. If any
						// field is missing, getString throws and the rest is skipped without
						// sorting. Entries already added stay and still fill the spinner.
						JSONArray clientList = clientDeatilJsonObject.getJSONArray(key);
						for(int i =0 ; i < clientList.length() ; i++){
							JSONObject clietntObject = clientList.getJSONObject(i);
							
							String city = clietntObject.getString("city");
							String city_code = clietntObject.getString("city_code");
							String area = clietntObject.getString("area");
							String feedback_email = clietntObject.getString("feedback_email");
							String feedback_cc = clietntObject.getString("feedback_cc");
							
							String address = clietntObject.getString("address");
							String contac_no = clietntObject.getString("contac_no");
							String primary_email_id = clietntObject.getString("primary_email_id");
							String cc_email_id = clietntObject.getString("cc_email_id");
							String bcc_email_id = clietntObject.getString("bcc_email_id");
							
							LoactionList loactionList = new LoactionList();
							loactionList.setCity(city);
							loactionList.setCity_code(city_code);
							loactionList.setAddress(address);
							loactionList.setArea(area);
							loactionList.setFeedback_email(feedback_email);
							loactionList.setContac_no(contac_no);
							loactionList.setCc_email_id(cc_email_id);
							loactionList.setPrimary_email_id(primary_email_id);
							loactionList.setBcc_email_id(bcc_email_id);
							loactionList.setFeedback_cc(feedback_cc);
							loactionLists.add(loactionList);
							callAPi = false;
						}

				}
				Collections.sort(loactionLists, new Comparator<LoactionList>() {
					@Override
					public int compare(LoactionList lhs, LoactionList rhs) {
						try {
							// Null cities sort first and the rest use String.compareTo, which is
							// case-sensitive. Cities "Pune", null, "Agra" order as null, "Agra",
							// "Pune", while "agra" would come after "Pune".
							return lhs.getCity() == null ? (rhs.getCity() == null ? 0 : -1)
									: rhs.getCity() == null ? 1 : lhs
											.getCity().compareTo(
													rhs.getCity());
						} catch (Exception e) {
						}
						return 0;
					}
				});
				
			} catch (Exception e) {
			}
			
			if(!callAPi){
				ArrayList<String> areaArrayList = new ArrayList<String>();
				for(int i =0 ; i < loactionLists.size() ; i++){
					areaArrayList.add(loactionLists.get(i).getArea());
				}
				ArrayAdapter adapter  = new ArrayAdapter<String>(
						FeedbackActivity.this, android.R.layout.simple_list_item_1,
						areaArrayList);
				areaSpinner.setAdapter(adapter);
				// Restores the earlier choice by position. After a fetch the list is rebuilt, so
				// the same index may name a different area if the order changed.
				areaSpinner.setSelection(selectedArea);
			}
			// Fetched once per screen, so a reply that lists no outlet does not start another.
			else if (!clientDetailsFetched) {
				clientDetailsFetched = true;
				new GetClientLocationDetails().execute();
			}
		}
		/**
		 * Get Location data from client
		 * 
		 *
		 */

		private class GetClientLocationDetails extends
		AsyncTask<String, String, String> {
			String jsonStr = null;
			@Override
			protected void onPreExecute() {
			super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
			if (isCancelled()) {
			return null;
			}
			SharedPreferences baseUrlPreference = null;
			String baseUrl = null;
			baseUrlPreference = getSharedPreferences("BaseUrlPreference",
			Context.MODE_PRIVATE);
			// The endpoint name is appended to a base URL kept in its own preference file.
			baseUrl = baseUrlPreference.getString("base_url", "");

			String url = baseUrl + "get_client_location_details.php";
			List<NameValuePair> parmas = new ArrayList<NameValuePair>();
			parmas.add(new BasicNameValuePair("client_id", getResources().getString(R.string.Client_ID)));
			Log.i("", "Request Parameter for Get client location details:  client_id - "+ getResources().getString(R.string.Client_ID));
			// Only client_id is sent. The raw reply goes to onPostExecute, which runs on the UI
			// thread.
			jsonStr = httpConnectRequest.makeHttpPostRequest(url,parmas);
			Log.i("", "Response of Get client location details:" + jsonStr);
			return jsonStr;
			}

			@Override
			protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject clientDeatilJsonObject = null;
			// An empty or null reply skips parsing and starts BaseUrlAsyncTask instead.
			if (!TextUtils.isEmpty(result)) {
				try {
					
					int error = new JSONObject(result)
							.getInt("error");
					// Only an error of 0 stores the reply. The whole reply, not just data, is
					// saved because parseClientDetail reads data out of it.
					if(error == 0){
						clientDeatilJsonObject = new JSONObject(result).getJSONObject("data");
						editor.putString("client_details", result);
						editor.commit();
						
						String clientdetail = clientDeatilJsonObject.toString();
						if(clientdetail.contains("PUNE")){
							JSONObject punejsonObject = new JSONObject(clientdetail);
							JSONArray punJsonArray = punejsonObject.getJSONArray("PUNE");
							for(int i = 0 ; i < punJsonArray.length() ; i++){
								
								JSONObject singleObject = punJsonArray.getJSONObject(i);
								String city = singleObject.getString("city");
								String city_code = singleObject.getString("city_code");
								String area = singleObject.getString("area");
								String contact_number = singleObject.getString("contac_no");
								String primary_email = singleObject.getString("primary_email_id");
								String cc_email = singleObject.getString("cc_email_id");
								String bcc_email = singleObject.getString("bcc_email_id");
								String latitude = singleObject.getString("latitude");
								String longitude = singleObject.getString("longitude");
								
								
							}
						}
					}
					// Runs whatever the error value was. A JSONException above skips this call,
					// leaving the spinner unfilled.
					parseClientDetail();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
				FeedbackActivity.this);
				baseUrlAsyncTask.execute();
				}

			}
		}
	 
	 

	 
	 
	 
	// Posts the feedback with its ratings to the server
	private class SendFeedBackServer extends
			AsyncTask<String, String, String> {
		String jsonStr = null;
		/**
		 * Built on the UI thread in onPreExecute and sent as the "text" parameter from the
		 * background thread.
		 */
		JSONObject jsonObject = new JSONObject();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
			for(int i = 0 ; i < Constant.feedbackRatingModels.size() ; i++)
			{
				// Keys are the question strings and values their points, so a question q rated "4"
				// adds q:"4". Equal question strings, or one named "text", are overwritten by the
				// later put.
				jsonObject.put(Constant.feedbackRatingModels.get(i).getParameterName(),
						Constant.feedbackRatingModels.get(i).getPoint());
			}
			jsonObject.put("text", feedbackEditText.getText().toString());
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			SharedPreferences baseUrlPreference = null;
			String baseUrl = null;
			baseUrlPreference = getSharedPreferences("BaseUrlPreference",
					Context.MODE_PRIVATE);
			baseUrl = baseUrlPreference.getString("base_url", "");

			String url = baseUrl + "custom_app_feedback.php";

			List<NameValuePair> parmas = new ArrayList<NameValuePair>();
			parmas.add(new BasicNameValuePair("user_name", ""
					+ nameEditText.getText().toString()));
			parmas.add(new BasicNameValuePair("user_contact", ""
					+ phoneEditText.getText().toString()));
			parmas.add(new BasicNameValuePair("text", ""
					+ jsonObject.toString()));
			parmas.add(new BasicNameValuePair("user_id", UserBasicInfo
					.getIxvetraUserId()));
			parmas.add(new BasicNameValuePair("accessToken", UserBasicInfo
					.getIxvetraAccessToken()));
			// getSelectedItem is non-null here because onClick requires a selected area before it
			// starts the chain.
			parmas.add(new BasicNameValuePair("location",""+ areaSpinner
					.getSelectedItem().toString()));
			parmas.add(new BasicNameValuePair("user_email", ""
					+ emailEditText.getText().toString()));
			parmas.add(new BasicNameValuePair("client_id", getResources().getString(R.string.Client_ID)));
			
			// The server is handed the recipient addresses only when the local mail did not go
			// out. They are those of the selected area, as for the mail.
			if (!mailsend) {
				parmas.add(new BasicNameValuePair("to_email",loactionLists.get(selectedArea).getFeedback_email()));
				parmas.add(new BasicNameValuePair("to_cc",loactionLists.get(selectedArea).getFeedback_cc()));
			}

			jsonStr = httpConnectRequest.makeHttpPostRequest(url, parmas);

			Log.i("", "Response of Feedback :-" + jsonStr);

			return jsonStr;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
			
				String error = null;
				try {
				// getString also turns a numeric error into text, so 0 and "0" both match below.
				// If error is present but error_msg is missing, error is already set when the
				// exception fires. In that case BaseUrlAsyncTask runs and the success branch may
				// still run.
				error = new JSONObject(result).getString("error");
				String error_msg = new JSONObject(result).getString("error_msg");
				
				} catch (JSONException e) {
				e.printStackTrace();
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
				FeedbackActivity.this);
				baseUrlAsyncTask.execute();
				}
				if ("0".equalsIgnoreCase(error)) {

				// When the mail went out, the mail task already dismissed the dialog and thanked
				// the user, so only the fields are cleared here.
				if (!mailsend) {
				pDialog.dismiss();
				AlertDialog alert = new AlertDialog.Builder(FeedbackActivity.this).create();
				alert.setTitle(getResources().getString(R.string.app_name));
				alert.setMessage("Feedback has been sent to "+ getResources().getString(R.string.app_name) +".\nThank You.");
				alert.setCancelMessage(null);
				alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
				});
				alert.show();			
				}
				// Text fields are cleared only on an error of 0; the spinner choice and the
				// ratings stay.
				feedbackEditText.setText("");
				phoneEditText.setText("");
				nameEditText.setText("");
				emailEditText.setText("");
				}
				} else {
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
				FeedbackActivity.this);
				baseUrlAsyncTask.execute();
			}
			// Neither mailed nor taken by the server: the wait ends with a message.
			if (!mailsend && pDialog.isShowing()) {
				pDialog.dismiss();
				Toast.makeText(FeedbackActivity.this, "Something went wrong we will back shortly.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// Mails the feedback, then posts it to the server
		public class SendFeedback extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {

				// Not cancelable, so only the two tasks' dismiss calls close it.
				pDialog = new ProgressDialog(FeedbackActivity.this);
				pDialog.setMessage("Processing Request...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				trackAction(getResources().getString(
						R.string.txtReservations), "reserve_button_click");
				/* Build and send the feedback mail */
				String actualMessageContain;
				String contactnumberstr = phoneEditText.getText().toString();
				// An empty phone or email appears as "Not Provided" in the mail only; the form
				// fields themselves are not changed.
				if(null != contactnumberstr && 0 == contactnumberstr.length() ) {
					contactnumberstr = "Not Provided";
				}
				emailstr = emailEditText.getText().toString();
				if(null != emailstr && 0 == emailstr.length()) {
					emailstr = "Not Provided";
				}
				actualMessageContain = "Dear Client,\n" +
						" You have received a new feedback for "+ areaSpinner.getSelectedItem().toString()+
						".\n"+feedbackEditText.getText().toString()+
						"\nCustomer details :" +
						"\n Name: "+nameEditText.getText().toString()+
						"\nE-mail: "+emailstr+"\nContact Number: "+contactnumberstr;
				messageContain =  actualMessageContain;
				// Each rating adds a "question : point" line, such as "q : 4". The free text then
				// appears a second time under Suggestions.
				for (int i=0; i < Constant.feedbackRatingModels.size();i++) {
					messageContain = messageContain + "\n"+Constant.feedbackRatingModels.get(i).getParameterName()+" : "+
							Constant.feedbackRatingModels.get(i).getPoint();
					
				}
				messageContain = messageContain + "\nSuggestions : " + feedbackEditText.getText().toString();
				messageContain = messageContain  + "\n\nThanking You,\nExample Tech.";
				GMailSender send;
				String emails;
				// Reset first, so an earlier submission's mail does not count for this one.
				mailsend = false;
				try {
				// The account's password is a setting, mail.smtp.password, kept out of the app's code.
				send = new GMailSender("feedback@company.example", System.getProperty("mail.smtp.password"));
				} catch (Exception e) {
					Log.e("SendMail", e.getMessage(), e);
					// Returning here leaves mailsend false, so the server post carries the
					// recipient addresses.
					return "finish";
				}
				try {
					// The outlet at selectedArea supplies the feedback address and the copy
					// address, and this fixed list goes in as a further argument. sendMail's
					// boolean result becomes mailsend.
					emails = "user1@company.example,user2@company.example";
					// Any exception is swallowed and mailsend stays false.
					mailsend = send.sendMail("Feedback for "+ getResources().getString(R.string.app_name)+" via Example",messageContain,
							"feedback@company.example",loactionLists.get(selectedArea).getFeedback_email(),loactionLists.get(selectedArea).getFeedback_cc(),emails);		    
				} catch (Exception e) {
					
				}
				return "finish";
			}

			@Override
			protected void onPostExecute(String result) {
				// With no mail sent, the progress dialog stays open until SendFeedBackServer has
				// its answer.
				if (mailsend) {
				pDialog.dismiss();
				AlertDialog alert = new AlertDialog.Builder(FeedbackActivity.this).create();
				alert.setTitle(getResources().getString(R.string.app_name));
				alert.setMessage("Thank You for your valuable feedback.");
				alert.setCancelMessage(null);
				alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				}
				});
				alert.show();			
				}
				// Started in every case, after the mail attempt has finished, so the post can read
				// mailsend.
				new SendFeedBackServer().execute();
				
			}
		}
		
		@Override
		public void onClick(View v) {
			// The base class sees every click first; this class acts only on the submit button.
			super.onClick(v);

			if (v == submitButton) {
				// The name and an area are required; the areas are listed once the outlets have
				// loaded. The email is checked only when the phone field is empty, and its format
				// is never checked.
				if( !TextUtils.isEmpty(nameEditText.getText().toString().trim()) && areaSpinner.getSelectedItem() != null) {
					
					boolean hasPhoneOrMail = false;
					if (!TextUtils.isEmpty(phoneEditText.getText().toString().trim()))
						{
						// The phone must pass isGlobalPhoneNumber and have 10 to 13 characters,
						// counting any spaces. For example, "+123456789012" (13 characters) passes
						// and "12345" fails. On failure both this toast and the one below appear,
						// and the email field is not tried.
						if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneEditText.getText().toString()) || (phoneEditText.length()>13)||phoneEditText.length()<10)
	                {
	                   Toast.makeText(this, "Please enter valid phone number.", Toast.LENGTH_SHORT).show();
	                }
				else
	                hasPhoneOrMail = true;
						}
					
					else if(!TextUtils.isEmpty(emailEditText.getText().toString().trim()))
						hasPhoneOrMail = true;
					
					if(hasPhoneOrMail) {
					// A new task is created per tap, because an AsyncTask can be executed only
					// once.
					new SendFeedback().execute();
					} else {
						Toast.makeText(FeedbackActivity.this, "Please Enter Either Phone Number or Email.", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(FeedbackActivity.this, "Please enter all information.", Toast.LENGTH_SHORT).show();
				}

			}
		}
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	    }
}
