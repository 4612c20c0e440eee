/*
 * Sends a list of name–value pairs as a URL-encoded form in a POST and hands back the reply body
 * as text. One shared instance serves all callers and keeps no state between requests. Every
 * failure, whether an HTTP status outside 2xx, a timeout or an I/O error, is logged and turned
 * into a null return, so callers only need to check for null.
 */
package ixvetra.android.littleitaly.networkInfo;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts forms to the server.
 */
public class HttpConnectRequest {

	private static final String TAG = "HttpConnectRequest";
	private static final int TIMEOUT_MILLIS = 20000;
	private static HttpConnectRequest httpConnectRequest;

	private HttpConnectRequest() {
	}

	/**
	 * The context is never used, so callers may pass null, as the test base's logIn does.
	 */
	public static HttpConnectRequest getInstanceOfHttpConnectRequest(Context _context) {
		if (httpConnectRequest == null) {
			httpConnectRequest = new HttpConnectRequest();
		}
		return httpConnectRequest;
	}

	/**
	 * Posts the pairs form-encoded in UTF-8, a null value as empty. Returns the body of a 2xx
	 * reply, or null when the request fails.
	 */
	public String makeHttpPostRequest(String url, List<NameValuePair> nameValuePairs) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : nameValuePairs) {
				// Puts an ampersand only between pairs. Two pairs give a=1&b=2, and an empty list
				// sends an empty body.
				if (form.length() > 0) {
					form.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The byte length is known before connecting, so the body goes out with an exact
			// Content-Length instead of being buffered or chunked.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Integer division keeps the status class: 200 and 204 give 2, while 404 gives 4 and
			// returns null.
			if (connection.getResponseCode() / 100 != 2) {
				Log.e(TAG, url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the reply in 4096-byte chunks until read signals the end with -1, then
			// decodes the whole body at once as UTF-8.
			for (int read; (read = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, read);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Request to " + url + " failed", e);
			return null;
		} finally {
			// Runs on the success path, the non-2xx path and the exception path alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
