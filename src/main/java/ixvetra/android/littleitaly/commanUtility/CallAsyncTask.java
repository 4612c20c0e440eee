/*
 * Each instance posts one click_log.php request under the stored base URL, carrying the client id,
 * the user id, the page, the action and the label. The reply is only logged, since onPostExecute
 * is not overridden, so callers get no result back.
 */
package ixvetra.android.littleitaly.commanUtility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ixvetra.android.littleitaly.R;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

/**
 * Logs a click (call, e-mail, share, website) on the server's click log. The page says where it
 * happened: 0 the feed, 1 reservations, 2 and 3 the gallery, -1 the developer's page.
 */
public class CallAsyncTask extends AsyncTask<String, String, String> {

	private Context context;
	/**
	 * page is sent as decimal text, so the developer's page goes out as "-1".
	 */
	private int page;
	private String action, label;

	public CallAsyncTask(Context _context, int page, String action, String label) {
		context = _context;
		this.page = page;
		this.action = action;
		this.label = label;
	}

	@Override
	protected String doInBackground(String... params) {
		// Until BaseUrlAsyncTask has stored a base URL, the empty default leaves the path as just
		// click_log.php.
		String baseUrl = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("client_id", context.getResources().getString(R.string.Client_ID)));
		// The id is taken when the task runs, so a logout between construction and execute sends
		// the cleared id.
		nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo.getIxvetraUserId()));
		nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePairs.add(new BasicNameValuePair("action", action));
		nameValuePairs.add(new BasicNameValuePair("label", label));
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		String result = HttpConnectRequest.getInstanceOfHttpConnectRequest(context).makeHttpPostRequest(
				baseUrl + "click_log.php", nameValuePairs);
		Log.i("CallAsyncTask", "Response of click log: " + result);
		return result;
	}
}
