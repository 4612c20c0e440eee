/*
 * The request goes to the fixed url resource, not to a stored base URL, so it works before any
 * base URL is known. The results land in the private BaseUrlPreference and versionCodes preference
 * files, which the other tasks read. Subclasses that override onPostExecute call super first, so
 * they act only once the values are stored.
 */
package ixvetra.android.littleitaly.commanUtility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.R;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

/**
 * Asks the API's first address for the base URL that every request starts with, and for the app
 * versions the server offers (availableVersion) and still allows (restricted, the newest one it
 * refuses). A reply that is not the expected JSON leaves what is stored.
 */
public class BaseUrlAsyncTask extends AsyncTask<String, String, String> {

	private static final String TAG = "BaseUrlAsyncTask";
	private Context context;

	public BaseUrlAsyncTask(Context _context) {
		context = _context;
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("client_id", context.getResources().getString(R.string.Client_ID)));
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		String result = HttpConnectRequest.getInstanceOfHttpConnectRequest(context).makeHttpPostRequest(
				context.getResources().getString(R.string.url), nameValuePairs);
		Log.i(TAG, "Response of base url: " + result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// No reply leaves both preference files unchanged.
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// All three keys are read before anything is written, so a reply that lacks any one of
			// them stores nothing.
			String baseUrl = jsonObject.getString("base_url");
			int availableVersion = jsonObject.getInt("available_version");
			int restricted = jsonObject.getInt("restricted");
			// commit writes synchronously, so code that follows super in an overriding
			// onPostExecute already sees the new values.
			context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit().putString("base_url", baseUrl).commit();
			context.getSharedPreferences("versionCodes", Context.MODE_PRIVATE).edit().putInt("availableVersion", availableVersion)
					.putInt("restricted", restricted).commit();
		} catch (JSONException e) {
			Log.e(TAG, "Unexpected base url reply", e);
		}
	}
}
