/*
 * Receives broadcast crash reports, posts each one to the server from a background task, and after
 * the server accepts a report starts SplashScreen and ends the current process. onReceive checks
 * the action and that app_id matches R.string.Client_ID. It starts an UncaughtExceptionTask only
 * when the network is available. The task keeps the report in its fields, so a failed send can be
 * repeated until MAX_ATTEMPTS is reached.
 */
package ixvetra.android.littleitaly.commanUtility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.R;
import ixvetra.android.littleitaly.SplashScreen;
import ixvetra.android.littleitaly.networkInfo.CheckNetworkStatus;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

import privaza.android.uncaughtexception.Constant;

/**
 * Sends reports of uncaught exceptions to the server and restarts the app
 * once the report has been accepted.
 */
public class UncaughtExceptionRecevier extends BroadcastReceiver {

	private CheckNetworkStatus networkStatus;
	private IxvetraFunctions ixvetraFunctions;
	private HttpConnectRequest httpConnectRequest;
	private Context context;
	/** How many times a report is sent before it is dropped, as it is without network. */
	private static final int MAX_ATTEMPTS = 3;
	/**
	 * Counts failed sends. It belongs to the receiver instance, so tasks chained from it share one
	 * count: failures raise it to 1, 2 and then 3, and the third ends the retries.
	 */
	private int attempts = 0;

	@Override
	public void onReceive(Context _context, Intent intent) {
		context = _context;
		networkStatus = CheckNetworkStatus.getInstanceCheckNetworkStatus(context);
		// Sets IxvetraFunctions' static context, which getCurrentVersion needs in the background
		// task.
		ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(context);
		httpConnectRequest = HttpConnectRequest.getInstanceOfHttpConnectRequest(context);
		String action = intent.getAction();
		String deviceInfo = intent.getStringExtra("deviceInfo");
		String firmware = intent.getStringExtra("firmware");
		String errorReport = intent.getStringExtra("error");
		String app_id = intent.getStringExtra("app_id");
		// Reports whose app_id differs from this client's are ignored. With no network the report
		// is neither sent nor retried.
		if (action.equalsIgnoreCase(Constant.UncaughtAction) && app_id.equalsIgnoreCase(context.getResources().getString(R.string.Client_ID))) {
			if (networkStatus.isNetworkAvailable()) {
				new UncaughtExceptionTask().execute(errorReport, deviceInfo, firmware);

			}

		}

	}

	public class UncaughtExceptionTask extends AsyncTask<String, String, String> {

		String deviceInfo = "";
		String firmware = "";
		String errorReport = "";

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// The parameter order must match the execute calls: error, device info, firmware. The
			// values are kept in fields so onPostExecute can resend them.
			errorReport = params[0];
			deviceInfo = params[1];
			firmware = params[2];
			SharedPreferences base_url_Preferences = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
			String base_url = base_url_Preferences.getString("base_url", "");
			String finalURL = base_url + "app_exceptions.php";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_info", deviceInfo));
			nameValuePairs.add(new BasicNameValuePair("firmware", firmware));
			nameValuePairs.add(new BasicNameValuePair("cause_of_error", errorReport));
			nameValuePairs.add(new BasicNameValuePair("app_name",
					context.getResources().getString(R.string.app_name)));
			nameValuePairs.add(new BasicNameValuePair("app_version", String.valueOf(IxvetraFunctions
					.getCurrentVersion())));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			nameValuePairs.add(new BasicNameValuePair("app_id", context.getResources().getString(
					R.string.Client_ID)));
			String response = httpConnectRequest.makeHttpPostRequest(finalURL, nameValuePairs);
			Log.i("", "Response of UncaughtExceptionTask" + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String error = "1";
			boolean isSend = false;
			// A null response, text that is not JSON, or a missing error key all leave isSend
			// false, and each counts as a failed attempt.
			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					error = jObject.getString("error");
					if (error.equalsIgnoreCase("0")) {
						isSend = true;
					}
				} catch (JSONException e) {

				}
			}
			if (!isSend) {
				// On failure a new task resends the same fields, until MAX_ATTEMPTS have failed.
				if (++attempts < MAX_ATTEMPTS) {
					new UncaughtExceptionTask().execute(errorReport, deviceInfo, firmware);
				}
			} else {
				Intent intent = new Intent(context, SplashScreen.class);
		        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
		        // receiver's context, not from an activity.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		        context.startActivity(intent);
				// The splash screen is requested before the process is killed. System.exit with
				// status 10 runs only if killProcess has not already ended the process.
				android.os.Process.killProcess(android.os.Process.myPid());
		        System.exit(10);
			}

		}
	}

}
