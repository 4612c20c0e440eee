/*
 * Shows the app's own profile screen: a header with the name, phone row and action buttons, above
 * a pull-to-refresh, load-more list of posted updates fetched from the server. Updates live in the
 * shared static list Constant.arrayListClientUpdateInfos. onCreate resets it, GetClientUpdates
 * prepends to it on refresh or appends to it on load-more, steered by the pullUP and pullDown
 * flags, and ClientUpdateAdapter renders it. Locations used by the call dialog come from the
 * "client_details" preference: parseClientDetail reads it on every resume and, when it yields no
 * entry, GetClientLocationDetails fetches, caches and re-parses it. Each network task builds its
 * URL from the stored "base_url" preference, and most of them start BaseUrlAsyncTask when a reply
 * is missing or cannot be parsed.
 */
package ixvetra.android.littleitaly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import ixvetra.android.littleitaly.commanUtility.CallAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.commanUtility.IxvetraSpan;
import ixvetra.android.littleitaly.commanUtility.TimeFormatInfo;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.ClientBasicInfo;
import ixvetra.android.littleitaly.model.LoactionList;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.model.UserUpdateInfo;
import ixvetra.android.littleitaly.networkInfo.IxvetraService;

/**
 * Fields such as actionBar, preferences, editor, networkStatus, httpConnectRequest,
 * ixvetraFunctions and the side-menu views are not declared here and come from
 * IxvetraBaseActivity. The header rows and title count register this activity as their click
 * listener, so onClick here extends the base class handler.
 */
public class ClientProfile_Ixvetra extends IxvetraBaseActivity {

	/**
	 * The list carries the inflated header as its first row, so ListView positions are shifted by
	 * one while the adapters receive their own zero-based positions.
	 */
	private PullAndLoadListView pullAndLoadListView;
	private ClientUpdateAdapter adapter;
	private TextView txtClientName, txtClientAddress, txtPhoneNumber;
	private TextView textSeprator, textUserUpdate;
	private LinearLayout linearLayout;
	private LinearLayout linearLayoutForWebSite;
	private LinearLayout linearLayoutForAsk;
	private LinearLayout linearLayoutForSMS;
	private LinearLayout linearLayoutForShar;
	private RelativeLayout relativeLayoutForJoinChat;
	private RelativeLayout relativeLayoutForIxvetraListRow;
	private RelativeLayout relativeLayoutForShare;
	private TableRow rowForClientNumber;
	/**
	 * clientId and title are filled from string resources in onCreate, and clientId is also saved
	 * and restored with the instance state.
	 */
	private String clientId, title, image, date;
	/**
	 * Locations in city order, shared by parseClientDetail, CallAdapter and the call dialog, which
	 * all index it by the same position.
	 */
	private ArrayList<LoactionList> loactionLists;
	private Context myContext;
	private ProgressBar progressBarClientProfile, progressBar;
	private String TAG = ClientProfile_Ixvetra.class.getSimpleName();
	/**
	 * pullDown true marks a load-more request (append, with last_count set to the list size);
	 * false marks a refresh (prepend newer items). showProgressBar lets only the first task that
	 * starts show the full-screen spinner.
	 */
	private Boolean pullUP = true, pullDown = false, showProgressBar = true;
	/**
	 * Set before GetClientLocationDetails starts so the re-parse it triggers cannot start a second
	 * fetch within the same resume.
	 */
	private boolean clientDetailsFetched = false;
	private ImageView imgClientProfile, urlImage;
	private Typeface helvetica, helvitica_Lt;
	/**
	 * The full-screen image popup; it and the views found inside it are activity fields, so
	 * DownloadImageTask fills whichever popup was opened last.
	 */
	private PopupWindow imagePopupWindow;
	/**
	 * Message text handed from showPopupWindow to DownloadImageTask, which shows it under the
	 * image once the download finishes.
	 */
	private String userUpdate, profile_name;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_profile_ixvetra);
		// Both typefaces are loaded once here and reused by every list row, which avoids reading
		// the asset on each bind.
		helvetica = Typeface.createFromAsset(getAssets(), "helvetica_normal.ttf");
		helvitica_Lt = Typeface.createFromAsset(getAssets(), "helvetica_light.otf");
		myContext = ClientProfile_Ixvetra.this;
		
		// titleNotifiCount must be assigned here, before setupUI, because setupUI registers a
		// click listener on it.
		LayoutInflater inflater = LayoutInflater.from(ClientProfile_Ixvetra.this);
		View customView = inflater.inflate(R.layout.title_sharlocak_action_bar,
				null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		titleTV.setText(getResources()
				.getString(R.string.txtWhatsHappening));
		titleNotifiCount = (TextView) customView
				.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		// Starting from an empty shared list makes the first reply of GetClientUpdates take the
		// branch that replaces the list outright instead of merging into it.
		Constant.arrayListClientUpdateInfos = new ArrayList<UserUpdateInfo>();
		setupUI();
		Intent intent = getIntent();
		if (intent != null) {
			// The id and title come from resources; the intent is only checked for null, and its
			// extras are not read.
			clientId = getResources().getString(R.string.Client_ID);
			title = getResources().getString(R.string.app_name);
			profile_name = preferences.getString("profile_name", "");
			txtClientName.setText(title);
			// Offline, an adapter over the empty list is attached so the header still shows, and a
			// later pull-to-refresh can fill the list through the existing adapter.
			if (networkStatus.isNetworkAvailable()) {
				new GetClientUpdates().execute();
			} else {
				adapter = new ClientUpdateAdapter(Constant.arrayListClientUpdateInfos);
				pullAndLoadListView.setAdapter(adapter);
				Toast.makeText(myContext, "Please check your internet connection.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDisplay();
		// Locations are re-read from the cached details on every resume, and fetched at most once
		// a resume when the cache lists none.
		clientDetailsFetched = false;
		parseClientDetail();
	}

	/**
	 * Rebuilds loactionLists from the cached JSON, whose "data" object maps each key to an array
	 * of location objects, then sorts the result by city. When the cache is empty or not valid
	 * JSON, the constructor throws, the exception is swallowed, loactionLists is left as it was,
	 * and callAPi stays true, so a fetch is started.
	 */
	public void parseClientDetail() {
		String details = preferences.getString("client_details", "");
		boolean callAPi = true;
		try {
			JSONObject clientDeatilJsonObject = new JSONObject(details)
					.getJSONObject("data");
			Iterator<?> keys = clientDeatilJsonObject.keys();
			String key;
			// The list is cleared only after the "data" object is found, so a cache that fails to
			// parse keeps the previous entries on screen.
			loactionLists.clear();
			while (keys.hasNext()) {
				key = String.valueOf(keys.next());
				// Every value under "data" must be an array; a non-array value throws, ends the
				// parse and skips the sort, keeping only the entries added so far.
				JSONArray jsonArray = clientDeatilJsonObject.getJSONArray(key);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// getString throws when a key is absent, so one location missing any of the
					// ten fields ends the parse at that point.
					String city = jsonObject.getString("city");
					String city_code = jsonObject.getString("city_code");
					String area = jsonObject.getString("area");
					String latitude = jsonObject.getString("latitude");
					String longitude = jsonObject.getString("longitude");
					String address = jsonObject.getString("address");
					String contac_no = jsonObject.getString("contac_no");
					String primary_email_id = jsonObject.getString("primary_email_id");
					String cc_email_id = jsonObject.getString("cc_email_id");
					String bcc_email_id = jsonObject.getString("bcc_email_id");
					LoactionList loactionList = new LoactionList();
					loactionList.setCity(city);
					loactionList.setCity_code(city_code);
					loactionList.setAddress(address);
					loactionList.setArea(area);
					loactionList.setLat(latitude);
					loactionList.setLongi(longitude);
					loactionList.setContac_no(contac_no);
					loactionList.setCc_email_id(cc_email_id);
					loactionList.setPrimary_email_id(primary_email_id);
					loactionList.setBcc_email_id(bcc_email_id);

					loactionLists.add(loactionList);
					// A single parsed entry is enough to skip the network call; a "data" object
					// with no keys, or with only empty arrays, still triggers a fetch.
					callAPi = false;
				}
			}
			// Entries with a null city sort first and the rest sort by String.compareTo, so cities
			// [null, "B", "A"] become [null, "A", "B"]. Exceptions inside the comparator count as
			// equal.
			Collections.sort(loactionLists, new Comparator<LoactionList>() {
				@Override
				public int compare(LoactionList lhs, LoactionList rhs) {
					int result = 0;
					try {
						if (lhs.getCity() == null)
							result = rhs.getCity() == null ? 0 : -1;
						else
							result = rhs.getCity() == null ? 1 : lhs.getCity()
									.compareTo(rhs.getCity());
					} catch (Exception e) {
					}
					return result;
				}
			});
		} catch (Exception e) {
		}
		// GetClientLocationDetails calls this method again after caching its reply; the flag stops
		// that second call from fetching again if the reply still held no locations.
		if (callAPi && !clientDetailsFetched) {
			clientDetailsFetched = true;
			new GetClientLocationDetails().execute();
		}
	}

	/**
	 * Refreshes the side menu and title from static state: login label, service start, update row,
	 * profile picture and notification badge.
	 */
	public void updateDisplay() {

		// The label reads "Log In" only when both the user id and the access token are empty;
		// otherwise the background service is started if it is not already running.
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId())
				&& TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
			if (!IxvetraFunctions.isMyServiceRunning()) {
				startService(new Intent(this, IxvetraService.class));
			}
		}

		// Stored availableVersion defaults to 1 when unset; with availableVersion 5 and current
		// version 4 the update row is shown, and with 4 and 4 it is hidden.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions
				.getCurrentVersion()) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}

		txtUserName.setText(getResources().getString(R.string.app_name));
		// A picture already held in UserBasicInfo is shown directly; otherwise the download helper
		// fills the image, name and score views.
		if (UserBasicInfo.getUserProfilePicture() != null) {
			imgUserProfile.setImageBitmap(UserBasicInfo
					.getUserProfilePicture());
		} else {
			ixvetraFunctions.downloadProfilePicture(imgUserProfile,
					txtUserName, txtUserScore);
		}
		// The same count is shown in both the menu badge and the title badge, and both are hidden
		// at zero or below.
		if (Constant.getUserNotificationCount() > 0) {
			txtNotifiCount.setVisibility(View.VISIBLE);
			txtNotifiCount.setText(Constant.getUserNotificationCount() + "");

			titleNotifiCount.setVisibility(View.VISIBLE);
			titleNotifiCount.setText(Constant.getUserNotificationCount() + "");

		} else {
			txtNotifiCount.setVisibility(View.GONE);
			titleNotifiCount.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Must run before onResume, because parseClientDetail clears and fills the loactionLists
	 * created here.
	 */
	private void setupUI() {
		loactionLists = new ArrayList<LoactionList>();
		pullAndLoadListView = (PullAndLoadListView) this
				.findViewById(R.id.listViewForClientUpdate_clientProfile);
		progressBarClientProfile = (ProgressBar) this
				.findViewById(R.id.progressBarClientProfile);
		View mTop = LayoutInflater.from(ClientProfile_Ixvetra.this).inflate(
				R.layout.client_profile_header, null);
		// The header is added before any adapter is set, which older ListView versions require for
		// addHeaderView to work.
		pullAndLoadListView.addHeaderView(mTop);

		imgClientProfile = (ImageView) mTop.findViewById(R.id.imgClientProfile);
		txtClientName = (TextView) mTop.findViewById(R.id.txtClientName);
		txtClientAddress = (TextView) mTop.findViewById(R.id.txtClientAddress);
		txtPhoneNumber = (TextView) mTop
				.findViewById(R.id.txtClientContactNumber);
		rowForClientNumber = (TableRow) mTop
				.findViewById(R.id.rowForClientNumber);
		linearLayoutForAsk = (LinearLayout) mTop
				.findViewById(R.id.linearLayoutForAsk_ClientProfile);
		linearLayoutForSMS = (LinearLayout) mTop
				.findViewById(R.id.linearLayoutForSMS_ClientProfile);
		linearLayoutForWebSite = (LinearLayout) mTop
				.findViewById(R.id.linearLayoutForWebSite_ClientProfile);
		linearLayoutForShar = (LinearLayout) mTop
				.findViewById(R.id.linearLayoutForShare_ClientProfile);

		rowForClientNumber.setOnClickListener(this);
		linearLayoutForAsk.setOnClickListener(this);
		linearLayoutForSMS.setOnClickListener(this);
		linearLayoutForWebSite.setOnClickListener(this);
		linearLayoutForShar.setOnClickListener(this);
		titleNotifiCount.setOnClickListener(this);
		// A refresh clears pullDown so GetClientUpdates asks for items newer than the first one
		// held and prepends them. Offline, the refresh animation is stopped at once so the list
		// does not stay in its refreshing state.
		pullAndLoadListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (networkStatus.isNetworkAvailable()) {
					pullUP = true;
					pullDown = false;
					new GetClientUpdates().execute();
				} else {
					pullAndLoadListView.onRefreshComplete();
				}
			}
		});
		// Load-more sets pullDown so the request sends the current list size as last_count and the
		// reply is appended. Offline, the footer is reset immediately.
		pullAndLoadListView
				.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if (networkStatus.isNetworkAvailable()) {
							pullDown = true;
							pullUP = false;

							new GetClientUpdates().execute();
						} else {
							pullAndLoadListView.onLoadMoreComplete();
						}
					}
				});
		// The stored "restricted" value defaults to 0, so the blocking update dialog appears only
		// when a stored value is at least the current version: restricted 7 with current version 7
		// shows it, 6 does not.
		if (sharedPreferencesVersion.getInt("restricted", 0) >= IxvetraFunctions
				.getCurrentVersion()) {
			try {
				showAlert();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Item id 1 shares the store link when online; the home item toggles the side menu. Every item
	 * returns true, so the event is always reported as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case 1:
			if (networkStatus.isNetworkAvailable()) {
				String shareMessage = getResources().getString(
						R.string.play_store_url);
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(share, "Share via..."));
			} else {
				Toast.makeText(myContext, "Please check internet connection.",
						Toast.LENGTH_LONG).show();
			}
			break;

		case android.R.id.home:
			toggle();

			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Header texts and the client id are saved so a recreated activity can show them before any
	 * network reply arrives.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("clientName", txtClientName.getText().toString());
		outState.putString("clientAddress", txtClientAddress.getText()
				.toString());
		outState.putString("phoneNumber", txtPhoneNumber.getText().toString());
		outState.putString("clientId", clientId);
	}

	/**
	 * Runs after onCreate, so the restored texts and id replace the resource defaults set there.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String clientName = savedInstanceState.getString("clientName");
			String clientAddress = savedInstanceState
					.getString("clientAddress");
			String phoneNumber = savedInstanceState.getString("phoneNumber");
			String clientId = savedInstanceState.getString("clientId");
			txtClientName.setText(clientName);
			txtClientAddress.setText(clientAddress);
			txtPhoneNumber.setText(phoneNumber);
			this.clientId = clientId;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The reminder notification time is saved each time the screen stops being visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ixvetraFunctions.saveReminderNotifTime();
	}

	@Override
	public void onClick(View v) {
		// The base handler sees every click first; the branches below then match this screen's
		// views by identity.
		super.onClick(v);
		if (v == rowForClientNumber) {
			showCall(getResources().getString(R.string.txtProfileLabel));
		} else if (v == linearLayoutForWebSite) {
			
			trackAction(getResources().getString(R.string.txtWhatsHappening),
					"website_click");
			// The click is recorded before the link is checked, so it is logged even when no
			// website link is stored.
			CallAsyncTask callAsyncTask = new CallAsyncTask(ClientProfile_Ixvetra.this, 0,
					"website_click", getResources().getString(R.string.txtProfileLabel));
			callAsyncTask.execute();
			if (!TextUtils.isEmpty(ClientBasicInfo.getWebsiteLink())) {
				String website = ClientBasicInfo.getWebsiteLink();
				if (!website.contains("http")) {
					website = "http://" + website;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
				startActivity(intent);
			}
		} else if (v == linearLayoutForShar) {
			// Sharing is logged and offered only with a network; otherwise a toast is shown and
			// nothing is recorded.
			if (networkStatus.isNetworkAvailable()) {
				String shareMessage = getResources().getString(
						R.string.play_store_url);

				CallAsyncTask callAsyncTask = new CallAsyncTask(
						ClientProfile_Ixvetra.this, 0, "share_click",
						getResources().getString(R.string.txtProfileLabel));
				callAsyncTask.execute();

				trackAction(getResources().getString(R.string.txtWhatsHappening),
						"profile_share_click");
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(share, "Share via..."));
			} else {
				Toast.makeText(myContext, "Please check your network.",
						Toast.LENGTH_LONG).show();
			}
		} else if (v == linearLayoutForAsk) {
			trackAction(getResources().getString(R.string.txtWhatsHappening),
					"reserve_click");
			Intent intentAskQuestion = new Intent(this, ReservationActivity.class);
			startActivity(intentAskQuestion);
		} else if (v == linearLayoutForSMS) {
			
			trackAction(getResources().getString(R.string.txtWhatsHappening),
					"sms_click");
			// Opens the SMS composer with a fixed recipient and a prefilled body rather than a
			// number taken from loactionLists.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + Uri.encode("05550100000")));
			intent.putExtra("sms_body", "#Sample");
			startActivity(intent);
		}
	}

	/**
	 * Shows a dialog listing loactionLists through CallAdapter; tapping a row asks for
	 * confirmation and then dials that location's first number. The label ends the recorded event
	 * name, for example area "North" with label "PopUp" gives "North_PopUp".
	 */
	public void showCall(final String label) {
		final Dialog dialog = new Dialog(ClientProfile_Ixvetra.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.address_list);

		ListView listView = (ListView) dialog.findViewById(R.id.address_listView);
		final CallAdapter locationAdapter = new CallAdapter(
				ClientProfile_Ixvetra.this);
		listView.setAdapter(locationAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				trackAction(
						getResources().getString(R.string.txtWhatsHappening),
						"call_click_initial");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						myContext);
				// The message is chosen by the tapped location's area: an area containing the
				// fixed substring gets a fixed name, and any other area gets the app name.
				if (loactionLists.get(position).getArea().contains("Juhu")) {
					builder.setMessage("Do you want to Call Casa Nova ?");
				} else {
					builder.setMessage("Do you want to Call "
							+ getResources()
									.getString(R.string.app_name) + " ?");
				}

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL dials without a further prompt, which Android allows
								// only when the app holds the CALL_PHONE permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL);
								
								trackAction(
										getResources()
												.getString(
														R.string.txtWhatsHappening),
										"call_click_success");
								
								CallAsyncTask callAsyncTask = new CallAsyncTask(
										ClientProfile_Ixvetra.this, 0,
										"call_click",
										loactionLists.get(position)
												.getArea()
												+ "_"
												+ label);
								callAsyncTask.execute();
								
								String contac_no = loactionLists.get(
										position).getContac_no();
								// The call starts only when a number is stored, and only the part
								// before the first comma is dialled, so "111,222" gives "tel:111".
								if (contac_no != null
										&& contac_no.length() > 0) {
									if (!TextUtils.isEmpty(contac_no)) {
										if (contac_no.contains(",")) {
											String[] contactStrings = contac_no
													.split(",");
											intent.setData(Uri
													.parse("tel:"
															+ contactStrings[0]));
										} else {
											intent.setData(Uri
													.parse("tel:"
															+ contac_no));
										}
									}
									startActivity(intent);
								}
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								trackAction(
										getResources()
												.getString(
														R.string.txtWhatsHappening),
										"call_click_fail");
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		dialog.show();
	}
	

	/**
	 * Builds the share text for the update at position from its message, download text and
	 * download link, separated by blank lines, then records the share and opens the chooser.
	 */
	public void shareLink(int position) {

		String shareMessage;
		if (TextUtils.isEmpty(Constant.arrayListClientUpdateInfos.get(position)
				.getUpdate_link())) {
			shareMessage = getResources().getString(R.string.play_store_url);

		} else {
			shareMessage = Constant.arrayListClientUpdateInfos.get(position)
					.getUpdate_link();
		}

		shareMessage = Constant.arrayListClientUpdateInfos.get(position)
				.getUpdateMessage()
				+ "\n\n"
				+ Constant.arrayListClientUpdateInfos.get(position)
						.getApp_download_text()
				+ "\n\n"
				+ Constant.arrayListClientUpdateInfos.get(position)
						.getApp_download_link();

		CallAsyncTask callAsyncTask = new CallAsyncTask(ClientProfile_Ixvetra.this,
				0, "share_click", getResources().getString(R.string.txtUpdateLabel));
		callAsyncTask.execute();
		
		trackAction(getResources().getString(R.string.txtWhatsHappening),
				"update_share_click");
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
		startActivity(Intent.createChooser(share, "Share via..."));
	}
	

	/**
	 * Starts another instance of this activity, carrying the selected update's client, title,
	 * image, date and address fields as extras.
	 */
	public void showProfile(int position) {
		Intent intent = new Intent(ClientProfile_Ixvetra.this,
				ClientProfile_Ixvetra.class);

		intent.putExtra("clientId", Constant.arrayListClientUpdateInfos
				.get(position).getClientId());
		intent.putExtra("title", Constant.arrayListClientUpdateInfos
				.get(position).getTitle());
		intent.putExtra("image", Constant.arrayListClientUpdateInfos
				.get(position).getImage());

		intent.putExtra("date", Constant.arrayListClientUpdateInfos
				.get(position).getDate());
		intent.putExtra("addr1", Constant.arrayListClientUpdateInfos
				.get(position).getAddr1());
		intent.putExtra("addr2", Constant.arrayListClientUpdateInfos
				.get(position).getAddr2());
		
		startActivity(intent);
	}

	/**
	 * Opens ChatRoom for the update at position with all its fields as extras; the numeric id is
	 * passed as a string. CLEAR_TOP removes activities above an existing ChatRoom in the task.
	 */
	public void joinChat(int position) {

		Intent chatRoom = new Intent(ClientProfile_Ixvetra.this, ChatRoom.class);
		chatRoom.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		chatRoom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		chatRoom.putExtra("id", Integer
				.toString(Constant.arrayListClientUpdateInfos.get(position)
						.getId()));
		chatRoom.putExtra("image", Constant.arrayListClientUpdateInfos
				.get(position).getImage());
		chatRoom.putExtra("date", Constant.arrayListClientUpdateInfos
				.get(position).getDate());
		chatRoom.putExtra("title", Constant.arrayListClientUpdateInfos
				.get(position).getTitle());
		chatRoom.putExtra("updatedSince", Constant.arrayListClientUpdateInfos
				.get(position).getUpdatedSince());
		chatRoom.putExtra("updateMessage", Constant.arrayListClientUpdateInfos
				.get(position).getUpdateMessage());
		chatRoom.putExtra("chatCount", Constant.arrayListClientUpdateInfos
				.get(position).getChatCount());
		chatRoom.putExtra("clientId", Constant.arrayListClientUpdateInfos
				.get(position).getClientId());
		chatRoom.putExtra("mobile", Constant.arrayListClientUpdateInfos
				.get(position).getMobile());
		chatRoom.putExtra("category", Constant.arrayListClientUpdateInfos
				.get(position).getCategory());

		chatRoom.putExtra("categoryName",
				Constant.arrayListClientUpdateInfos.get(position)
						.getCategoryName());

		chatRoom.putExtra("isUser", Constant.arrayListClientUpdateInfos
				.get(position).getIsUser());
		chatRoom.putExtra("addr1", Constant.arrayListClientUpdateInfos
				.get(position).getAddr1());
		chatRoom.putExtra("addr2", Constant.arrayListClientUpdateInfos
				.get(position).getAddr2());
		chatRoom.putExtra("profile_name",
				Constant.arrayListClientUpdateInfos.get(position)
						.getProfile_name());

		startActivity(chatRoom);
	}

	/**
	 * Blocking update prompt shown from setupUI. The positive button opens the store page and
	 * leaves this screen open; cancelling with back or an outside tap finishes this activity and
	 * starts SplashScreen with CLEAR_TOP and the EXIT extra.
	 */
	public void showAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Update App");
		builder.setCancelable(true);
		builder.setMessage("Your app version is deprecated.Please update your app.");
		builder.setPositiveButton("Update App",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getResources().getString(
										R.string.play_store_url)));
						startActivity(intent);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent(getApplicationContext(),
						SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Rows for the call dialog, one per entry of loactionLists, showing the area and the first
	 * contact number. getItem and getItemId return placeholders, so the click handler in showCall
	 * indexes loactionLists directly by position.
	 */
	public class CallAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater layoutInflater;
		View view;
		private ViewHolder viewHolder;
		/**
		 * Reset to empty on every bind, so a row with no stored number shows a blank line instead
		 * of the previous row's number.
		 */
		String contct = "";

		public CallAdapter(Context c) {
			mContext = c;
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return loactionLists.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			RelativeLayout mainRelativeLayout;
			TextView txtTitle;
			TextView txtClientAddress;

			ImageView directionImageView;
			TextView dividerTextView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row reuses its ViewHolder from the tag, so findViewById runs only when a
			// row is first inflated.
			view = convertView;
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.google_map_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.mainRelativeLayout = (RelativeLayout) view
						.findViewById(R.id.google_map_main_relative);
				viewHolder.txtTitle = (TextView) view
						.findViewById(R.id.txtVw_map_name);
				viewHolder.txtClientAddress = (TextView) view
						.findViewById(R.id.txtVw_map_address);
				viewHolder.directionImageView = (ImageView) view
						.findViewById(R.id.imgVw_map_direction);
				viewHolder.dividerTextView = (TextView) view
						.findViewById(R.id.txtVw_map_divider);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The divider and the directions icon from the shared row layout are hidden because
			// this list is used only for dialling.
			viewHolder.dividerTextView.setVisibility(View.GONE);
			viewHolder.directionImageView.setVisibility(View.GONE);
			viewHolder.txtTitle.setText(loactionLists.get(position).getArea()
					+ "");
			String contac_no = loactionLists.get(position).getContac_no();
			// only the first number is shown when several are listed
			contct = "";
			if (!TextUtils.isEmpty(contac_no)) {
				if (contac_no.contains(",")) {
					contct = contac_no.split(",")[0];
				} else {
					contct = contac_no;
				}
			}
			viewHolder.txtClientAddress.setText(contct + "");
			return view;
		}

	}

	// adapter class
	public class ClientUpdateAdapter extends BaseAdapter {

		/**
		 * Holds the same list object as Constant.arrayListClientUpdateInfos; setNewList rebinds it
		 * after GetClientUpdates replaces that list.
		 */
		private ArrayList<UserUpdateInfo> clientUpdateInfos;
		private LayoutInflater layoutInflater;
		private ViewHolder viewHolder;
		private ImageLoader imageLoader;

		private DisplayImageOptions options;

		public ClientUpdateAdapter(
				ArrayList<UserUpdateInfo> clientUpdateInfos) {
			this.clientUpdateInfos = clientUpdateInfos;
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Images are cached without a size limit in a directory named after the package, with
			// file names derived from URL hash codes.
			File cacheDir = StorageUtils.getOwnCacheDirectory(myContext,
					myContext.getPackageName());

			imageLoader = ImageLoader.getInstance();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					myContext).discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.enableLogging().build();
			imageLoader.init(config);

			// Images are cached in memory and on disc, scaled exactly to the target view, and
			// decoded as RGB_565, which takes two bytes per pixel instead of four.
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public void setNewList(ArrayList<UserUpdateInfo> arrayList) {
			this.clientUpdateInfos = arrayList;
		}

		public int getCount() {
			return clientUpdateInfos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {

			TextView txtTitle;
			TextView txtUserUpdate;
			TextView txtSeenBy;
			TextView txtUpdateSince;
			ImageView imgUserProfile, imgUploadedImage, imgJoinChat;
			TextView txtJoinChat;
			ImageButton imgFavourite;
			RelativeLayout relativeLayoutForIxvetraListRow;
			RelativeLayout relativeLayoutFor_Favourite;
			RelativeLayout relativeLayoutForProfile;
			RelativeLayout relativeLayoutForJoinChat;
			RelativeLayout relativeLayoutForShare;

		}

		/**
		 * Binds one update: avatar, optional media image sized from the reply's dimensions, title,
		 * message with links, seen-by count and relative time. It also wires the call, share,
		 * favourite and zoom actions to this position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.client_profile_row, null);

				viewHolder = new ViewHolder();
				viewHolder.txtTitle = (TextView) view
						.findViewById(R.id.txtUserName_clientListRow);
				viewHolder.txtSeenBy = (TextView) view
						.findViewById(R.id.txtProfile_clientListRow);
				viewHolder.txtUpdateSince = (TextView) view
						.findViewById(R.id.txtTime_clientListRow);
				viewHolder.txtUserUpdate = (TextView) view
						.findViewById(R.id.txtUpdateMessage_clientListRow);
				viewHolder.imgUserProfile = (ImageView) view
						.findViewById(R.id.imgUserProfile_clientListRow);
				viewHolder.imgFavourite = (ImageButton) view
						.findViewById(R.id.imgBtnFavourite_clientListRow);
				viewHolder.imgUploadedImage = (ImageView) view
						.findViewById(R.id.imgUploaded_clientListRow);
				viewHolder.relativeLayoutForIxvetraListRow = (RelativeLayout) view
						.findViewById(R.id.relativeLayoutFor_clientListRow);
				viewHolder.relativeLayoutFor_Favourite = (RelativeLayout) view
						.findViewById(R.id.relativeLayoutFor_Favourite);

				viewHolder.imgJoinChat = (ImageView) view
						.findViewById(R.id.imgJoinChat_clientListRow);

				viewHolder.relativeLayoutForJoinChat = (RelativeLayout) view
						.findViewById(R.id.relativeLayoutForJoinChat_clientListRow);
				viewHolder.relativeLayoutForProfile = (RelativeLayout) view
						.findViewById(R.id.relativeLayoutForProfile_clientListRow);

				viewHolder.relativeLayoutForShare = (RelativeLayout) view
						.findViewById(R.id.relativeLayoutForShare_clientListRow);

				viewHolder.txtJoinChat = (TextView) view
						.findViewById(R.id.txtJoinChat_clientListRow);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			imageLoader.displayImage(clientUpdateInfos.get(position).getImage(),
					viewHolder.imgUserProfile, options);

			// Kept final so the zoom click listener below can pass it to showPopupWindow.
			final String url = clientUpdateInfos.get(position).getImageUrl();
			
			// The media view is shown only for a non-blank URL, and it is resized only when the
			// reply gives both a height and a width.
			if (url != null && url.trim().length() > 0) {
				if (!TextUtils
						.isEmpty(clientUpdateInfos.get(position).getImg_height())
						&& !TextUtils.isEmpty(clientUpdateInfos.get(position)
								.getImg_width())) {
					// get height and width from json response
					float height = Float.parseFloat(clientUpdateInfos.get(position)
							.getImg_height());
					float width = Float.parseFloat(clientUpdateInfos.get(position)
							.getImg_width());
					
					
					// Landscape images (height less than width) are capped at the raw screen width
					// in pixels; portrait and square images are capped at the screen width divided
					// by the density.
					boolean densityEnable = true;
					if(height<width){
						densityEnable = false;
					}
					// scale the image to the screen keeping its aspect ratio
					float newWidth = Math.round(dpFromPxWidth(width,densityEnable));
					// The height keeps the aspect ratio. For example, 2000x1000 on a 1080 px
					// screen at density 3 is landscape, so the width is capped at 1080 and the
					// height becomes 540. A 1500x3000 portrait image is capped at 1080/3 = 360 and
					// gets a height of 720.
					float newHeight = height / width * newWidth;
					ImageSize imageSize = new ImageSize(Math.round(newWidth),
							Math.round(newHeight));

					Log.i(TAG, "size " + height + "/" + width + "=" + height / width
							+ "*" + newWidth + "=" + newHeight);

					// Setting the layout params directly fixes the slot's size before the bitmap
					// arrives, so the row does not change height when the image loads.
					viewHolder.imgUploadedImage.getLayoutParams().height = imageSize
							.getHeight();
					viewHolder.imgUploadedImage.getLayoutParams().width = imageSize
							.getWidth();
					

				}
				viewHolder.imgUploadedImage.setVisibility(View.VISIBLE);
				// The transparent placeholder is set first so a recycled row does not show the
				// previous row's image while the new one loads.
				viewHolder.imgUploadedImage.setImageResource(R.drawable.trans);
				imageLoader.displayImage(url, viewHolder.imgUploadedImage, options);
			} else {
				// Hidden rows are also reset to the placeholder, so a row that shows an image
				// later does not start from a stale bitmap.
				viewHolder.imgUploadedImage.setImageResource(R.drawable.trans);
				viewHolder.imgUploadedImage.setVisibility(View.GONE);
			}
			viewHolder.txtTitle
					.setText(clientUpdateInfos.get(position).getTitle());
			viewHolder.txtTitle.setTypeface(helvetica);

			final String _userUpdateString = clientUpdateInfos.get(position)
					.getUpdateMessage();
			viewHolder.txtUserUpdate.setText(_userUpdateString);
			viewHolder.txtUserUpdate.setTypeface(helvitica_Lt);

			viewHolder.txtSeenBy.setText("Seen By "
					+ clientUpdateInfos.get(position).getSeenBy());
			viewHolder.txtSeenBy.setTypeface(helvitica_Lt);

			// TimeFormatInfo turns the stored timestamp into the relative "since" text shown on
			// the row.
			TimeFormatInfo timeFormatInfo = TimeFormatInfo.getTimeFormatInstance();
			String updateSince = timeFormatInfo.getUpdateSince(clientUpdateInfos
					.get(position).getDate());
			viewHolder.txtUpdateSince.setText(updateSince);
			viewHolder.txtUpdateSince.setTypeface(helvitica_Lt);

			// In these rows the join-chat area opens the call dialog, labelled as an update,
			// rather than a chat.
			viewHolder.relativeLayoutForJoinChat
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showCall(getResources().getString(
									R.string.txtUpdateLabel));
						}
					});

			viewHolder.relativeLayoutForShare
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shareLink(position);

						}
					});

			// Tapping the row body only records an event; it does not open anything.
			viewHolder.relativeLayoutForIxvetraListRow
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							trackAction(getResources()
									.getString(R.string.txtWhatsHappening),
									"update_click");

						}
					});
			viewHolder.txtUserUpdate.setMovementMethod(LinkMovementMethod.getInstance());
			// replace plain URL spans with app-handled link spans
			CharSequence charSequence = viewHolder.txtUserUpdate.getText();
	        SpannableStringBuilder sp = new SpannableStringBuilder(charSequence); 
	        URLSpan[] spans = sp.getSpans(0, charSequence.length(), URLSpan.class);
	        for(URLSpan urlSpan : spans) {
	         IxvetraSpan ixvetraSpan = new IxvetraSpan(ClientProfile_Ixvetra.this,  urlSpan.getURL());
	            sp.setSpan(ixvetraSpan, sp.getSpanStart(urlSpan),
	                    sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        } 
	        viewHolder.txtUserUpdate.setText(sp);
			viewHolder.txtUserUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the message text, as opposed to one of its links, resets the shared
					// link-click flag.
					Constant.isLinkClicked = false;
					
				}
			});

			viewHolder.relativeLayoutFor_Favourite
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position is passed as a string because the task's parameter type
							// is String; the task parses it back in doInBackground.
							new MakeFavourite()
									.execute(Integer.toString(position));
						}
					});
			viewHolder.imgUploadedImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupWindow(position, url, _userUpdateString);
				}
			});

			return view;
		}

		/**
		 * Limits a width in pixels to the screen width.
		 * 
		 * @param px
		 *            width in pixels
		 * @param densityEnable
		 *            whether the screen width is scaled by the display density
		 * @return the limited width
		 */
		private float dpFromPxWidth(float px, boolean densityEnable) {
			Log.i(TAG, "size width " + px);
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// Only widths larger than the raw screen width are capped. For example, an 800 px
			// portrait image on a 1080 px screen at density 3 returns 800 unchanged, even though
			// the portrait cap would have been 360.
			if (px > outMetrics.widthPixels) {

				float density = getResources().getDisplayMetrics().density;
				// Densities below 1 are raised to 1, so dividing by the density can never make the
				// cap wider than the screen in pixels.
				if (density < 1.0f) {
					density = 1.0f;
				}
				float screenWidth = outMetrics.widthPixels;
				if(densityEnable){
					screenWidth = screenWidth / density;
				}
				
				if (px > screenWidth) {
				px = screenWidth;
				}
				Log.i(TAG, "size width " + px);
			}
			return px;
		}

		/**
		 * Posts a favourite for the client of the given row; after a reply that parses, the update
		 * list is requested again.
		 */
		public class MakeFavourite extends AsyncTask<String, String, String> {
			private int position;

			@Override
			protected String doInBackground(String... params) {

				// Called before UserBasicInfo is read below, so the user id and token sent with
				// the request are loaded first.
				ixvetraFunctions.getUserInfo();
				position = Integer.parseInt(params[0]);

				String baseUrl = myContext.getSharedPreferences(
						"BaseUrlPreference", Context.MODE_PRIVATE).getString(
						"base_url", "");

				// The endpoint is the stored base URL with the script name appended.
				String basicUrl = baseUrl + "favorites.php";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("clientId",
						clientUpdateInfos.get(position).getClientId()));
				nameValuePairs.add(new BasicNameValuePair("userId", UserBasicInfo
						.getIxvetraUserId()));
				nameValuePairs.add(new BasicNameValuePair("accessToken",
						UserBasicInfo.getIxvetraAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("is_user", "1"));

				String result = httpConnectRequest.makeHttpPostRequest(
						basicUrl, nameValuePairs);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply is ignored. A reply without a non-empty "data" array throws
				// JSONException and starts BaseUrlAsyncTask instead of reloading. The reload runs
				// with the current pullDown value, which is false once earlier requests have
				// completed, so newer updates are prepended.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						JSONObject jsonObject2 = jsonArray.getJSONObject(0);
						String flag = jsonObject2.getString("ok");

						new GetClientUpdates().execute();
					} catch (JSONException e) {
						e.printStackTrace();
						new BaseUrlAsyncTask(myContext).execute();
					}
				}
			}

		}
	}

	/**
	 * Opens a full-screen popup showing the update's image at full size, with the message and call
	 * and share buttons. The views are looked up before DownloadImageTask starts because its
	 * onPreExecute runs inside execute() and uses progressBar at once.
	 */
	public void showPopupWindow(int position, final String url, String _userUpdateString) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.zoom_image,
				(ViewGroup) findViewById(R.id.imgForEntireScreen));
		
		userUpdate = _userUpdateString;
		linearLayout = (LinearLayout) layout.findViewById(R.id.linearLayoutFor_ixvetraListRow);
		textSeprator = (TextView)layout.findViewById(R.id.txtSeperater_ForJoinChat);
		progressBar = (ProgressBar)layout.findViewById(R.id.progressbar);
		relativeLayoutForJoinChat = (RelativeLayout)layout.findViewById(R.id.relativeLayoutForJoinChat_ixvetraListRow);
		relativeLayoutForIxvetraListRow = (RelativeLayout)layout.findViewById(R.id.relativeLayoutForProfile_ixvetraListRow);
		relativeLayoutForShare = (RelativeLayout)layout.findViewById(R.id.relativeLayoutForShare_ixvetraListRow);
		urlImage = (ImageView)layout.findViewById(R.id.imgForEntireScreen);
		textUserUpdate = (TextView)layout.findViewById(R.id.txtUpdateMessage_ixvetraListRow);
		final ImageView imgJoinChat = (ImageView)layout.findViewById(R.id.imgJoinChat_ixvetraListRow);
		
		imgJoinChat.setImageResource(R.drawable.call_new);
		
		// Started before the popup is shown; onPostExecute later fills the image and reveals the
		// text and buttons, which stay in their layout state until then.
		new DownloadImageTask().execute(url);
		
		// The popup is focusable so it takes key events such as back; a non-null background lets
		// older platforms dismiss it from those events.
		imagePopupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		imagePopupWindow
				.setAnimationStyle(android.R.style.Animation_Dialog);
		imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		imagePopupWindow
				.showAtLocation(layout, Gravity.CENTER, 0, 0);
	relativeLayoutForJoinChat.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses "PopUp" as the label, so the recorded call event reads area plus "_PopUp".
			showCall("PopUp");
		}
	});

	relativeLayoutForShare.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			shareLink(position);
		}
	});

	// An empty listener makes the profile area consume taps; DownloadImageTask hides that area
	// after the download.
	relativeLayoutForIxvetraListRow.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	});
		

		imagePopupWindow.update();
		imagePopupWindow.setOutsideTouchable(false);
	}

	/**
	 * Downloads the popup image off the main thread, showing the popup's progress bar while it
	 * runs.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download leaves the image empty and shows a fallback background. In both
			// cases the message, layout, separator and call button are revealed and the profile
			// area is hidden.
			progressBar.setVisibility(View.INVISIBLE);

			if (result != null) {
				urlImage.setImageBitmap(result);
			} else {
				urlImage.setBackgroundResource(R.drawable.icon_background);
			}
			textUserUpdate.setVisibility(View.VISIBLE);
			textUserUpdate.setText(userUpdate);
			linearLayout.setVisibility(View.VISIBLE);
			textSeprator.setVisibility(View.VISIBLE);
			relativeLayoutForJoinChat.setVisibility(View.VISIBLE);
			relativeLayoutForIxvetraListRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the background thread. URL.getContent returns an input stream for image responses,
	 * and decodeStream returns null for data it cannot decode. Any exception is printed and null
	 * is returned.
	 */
	private Bitmap loadImageFromNetwork(String url) {
		Bitmap bitmap = null;
		try {
			InputStream in = (InputStream) new URL(url).getContent();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Posts the client id, token and user id, and copies each "header" entry into the static
	 * ClientBasicInfo and the header views, so the last entry wins. GetClientUpdates is started
	 * whether or not the reply parsed.
	 */
	public class GetClientBasicInfo extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown only if no earlier task has already claimed it.
			if (showProgressBar) {
				progressBarClientProfile.setVisibility(View.VISIBLE);
				showProgressBar = false;
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			ixvetraFunctions.getUserInfo();
			String baseUrl = myContext.getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE).getString(
					"base_url", "");
			String basicUrl = baseUrl + "getchat.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("client_info_id",
					clientId));
			nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo
					.getIxvetraAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("is_user", "1"));
			nameValuePairs.add(new BasicNameValuePair("fbUserid", UserBasicInfo
					.getIxvetraUserId()));
			Log.i(TAG,
					"Request Parameter for client basic info FBId - "
							+ UserBasicInfo.getIxvetraUserId()
							+ "city code :-" + Constant.getCityCode()
							+ " Device Id :-"
							+ Constant.getGcm_Registered_Id());
			String result = httpConnectRequest.makeHttpPostRequest(basicUrl,
					nameValuePairs);
			Log.i(TAG, "" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply skips parsing without starting BaseUrlAsyncTask; only a reply that
			// fails to parse triggers it.
			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					JSONArray jsonArray = jObject.getJSONArray("header");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectForHeader = jsonArray
								.getJSONObject(i);
						String clientId = jsonObjectForHeader
								.getString("clientId");
						String pkgId = jsonObjectForHeader.getString("pkgId");
						String totalUpdates = jsonObjectForHeader
								.getString("totalUpdates");
						String email = jsonObjectForHeader.getString("email");
						String compName = jsonObjectForHeader
								.getString("compname");
						String mobile = jsonObjectForHeader.getString("mobile");
						String addr1 = jsonObjectForHeader.getString("add1");
						String addr2 = jsonObjectForHeader.getString("add2");
						String compLogo = jsonObjectForHeader
								.getString("complogo");
						String websiteLink = jsonObjectForHeader
								.getString("websiteLink");
						String category = jsonObjectForHeader
								.getString("category");
						String channelName = jsonObjectForHeader
								.getString("channelName");

						ClientBasicInfo.setClientId(clientId);
						ClientBasicInfo.setPkgId(pkgId);
						ClientBasicInfo.setTotalUpdates(totalUpdates);
						ClientBasicInfo.setEmail(email);
						ClientBasicInfo.setCompName(compName);
						ClientBasicInfo.setMobile(mobile);
						ClientBasicInfo.setAddr1(addr1);
						ClientBasicInfo.setAddr2(addr2);
						ClientBasicInfo.setCompLogo(compLogo);
						ClientBasicInfo.setWebsiteLink(websiteLink);
						ClientBasicInfo.setCategory(category);
						ClientBasicInfo.setChannelName(channelName);

						txtClientName.setText(compName);
						txtClientAddress.setText(addr1 + "," + addr2);
						txtPhoneNumber.setText(mobile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new BaseUrlAsyncTask(myContext).execute();
				}
			}
			new GetClientUpdates().execute();
		}
	}

	/**
	 * Fetches updates and merges them into the shared list. The pullDown flag chooses between
	 * prepending newer items on refresh and appending older items on load-more. After the merge
	 * the adapter is created or refreshed and the list's loading states are ended.
	 */
	public class GetClientUpdates extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar) {
				progressBarClientProfile.setVisibility(View.VISIBLE);
				showProgressBar = false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String baseUrl = myContext.getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE).getString(
					"base_url", "");
			String basicUrl = baseUrl + "getUpdates.php";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", UserBasicInfo
					.getIxvetraUserId()));
			// Coordinates are sent as fixed zeros, and the app's client id is sent as both
			// custom_app_id and client_id.
			nameValuePairs.add(new BasicNameValuePair("latitude", "0"));
			nameValuePairs.add(new BasicNameValuePair("longitude", "0"));
			nameValuePairs.add(new BasicNameValuePair("update_type", "all"));
			nameValuePairs.add(new BasicNameValuePair("city", Constant
					.getCityCode()));
			nameValuePairs.add(new BasicNameValuePair("profile", "1"));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id",
					getResources().getString(R.string.Client_ID)));
			nameValuePairs.add(new BasicNameValuePair("client_id",
					getResources().getString(R.string.Client_ID)));
			nameValuePairs.add(new BasicNameValuePair("device_id", Constant
					.getGcm_Registered_Id()));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			// For a refresh, last_count is 0 and last_fetch is the date of the first held item, or
			// "1" when the list is empty. For a load-more, last_fetch is "1" and last_count is the
			// current size, so 20 held items send "20".
			if (!pullDown) {
				nameValuePairs.add(new BasicNameValuePair("last_count", "0"));
				if (Constant.arrayListClientUpdateInfos.size() > 0) {
					nameValuePairs.add(new BasicNameValuePair("last_fetch",
							Constant.arrayListClientUpdateInfos.get(0)
									.getDate()));
					Log.i(TAG, "--"
							+ Constant.arrayListClientUpdateInfos.get(0)
									.getDate());
				} else {
					nameValuePairs.add(new BasicNameValuePair("last_fetch", "1"));
				}
			} else {
				nameValuePairs.add(new BasicNameValuePair("last_fetch", "1"));
				nameValuePairs.add(new BasicNameValuePair("last_count",
						Constant.arrayListClientUpdateInfos.size() + ""));
			}
			Log.i(TAG,
					"Reqest of Client updates..:: "
							+ UserBasicInfo.getIxvetraUserId() + " ::"
							+ Constant.getCityCode() + " ::"
							+ getResources().getString(R.string.Client_ID));
			String result = httpConnectRequest.makeHttpPostRequest(basicUrl,
					nameValuePairs);
			Log.i(TAG, "Response of Client updates.." + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Replies are parsed into a fresh list, so a reply with a non-zero error, or one that
			// fails midway, merges an empty or partial list below.
			ArrayList<UserUpdateInfo> clientUpdateInfoList = new ArrayList<UserUpdateInfo>();
			ArrayList<LoactionList> clientLocations = new ArrayList<LoactionList>();
			if (result != null) {
				try {
					JSONObject jsonhelper = new JSONObject(result);
					int error = jsonhelper.getInt("error");
					if (error == 0) {
						JSONArray jsonArray1 = new JSONObject(result).getJSONArray("profile_details");
						
						// Profile entries update only the static ClientBasicInfo, with the last
						// entry winning; the header text views are not changed here.
						for (int i = 0; i < jsonArray1.length(); i++) {
							JSONObject jsonObjectForHeader = jsonArray1
									.getJSONObject(i);
							String clientId = jsonObjectForHeader
									.getString("id");
							String pkgId = jsonObjectForHeader.getString("package_id");
							String email = jsonObjectForHeader.getString("email");
							Log.i(TAG, "email:- "+email);
							String compName = jsonObjectForHeader
									.getString("company");
							String mobile = jsonObjectForHeader.getString("mobile1");
							String addr1 = jsonObjectForHeader.getString("street_address");
							String websiteLink = jsonObjectForHeader
									.getString("additional_info");
							String category = jsonObjectForHeader
									.getString("category_id");
							String channelName = jsonObjectForHeader
									.getString("profile_name");

							ClientBasicInfo.setClientId(clientId);
							ClientBasicInfo.setPkgId(pkgId);
							ClientBasicInfo.setEmail(email);
							ClientBasicInfo.setCompName(compName);
							ClientBasicInfo.setMobile(mobile);
							ClientBasicInfo.setAddr1(addr1);
							ClientBasicInfo.setWebsiteLink(websiteLink);
							ClientBasicInfo.setCategory(category);
							ClientBasicInfo.setChannelName(channelName);

						}
						

						JSONArray jsonArray2 = new JSONObject(result).getJSONArray("data");
						for (int j = 0; j < jsonArray2.length(); j++) {
							UserUpdateInfo userUpdateInfo = new UserUpdateInfo();
							JSONObject jsonObject = jsonArray2.getJSONObject(j);
							
							String id = jsonObject.getString("update_id");
							String image = jsonObject.getString("profile_picture");
							String date = jsonObject.getString("update_timestamp");
							String title = jsonObject.getString("name");
							String updateMessage = jsonObject.getString("msg");
							String clientId = jsonObject.getString("user_id");
							String imageUrl = jsonObject.getString("media_link");
							String img_height = jsonObject.getString("media_height");
							String img_width = jsonObject.getString("media_width");
							// The four optional fields are read before any is stored, so if any
							// one is missing, none of the four is set on that update.
							try {
							String update_link = jsonObject.getString("update_link");
							String app_download_text = jsonObject
								.getString("app_download_text");
							String app_download_link = jsonObject
								.getString("app_download_link");
							String powered_by_text = jsonObject
								.getString("powered_by_text");
							
							userUpdateInfo.setApp_download_link(app_download_link);
							userUpdateInfo.setApp_download_text(app_download_text);
							userUpdateInfo.setPowered_by_text(powered_by_text);
							userUpdateInfo.setUpdate_link(update_link);
							} catch (Exception e) {
								
							}
							userUpdateInfo.setImage(image);
							userUpdateInfo.setId(Integer.parseInt(id));
							userUpdateInfo.setDate(date);
							userUpdateInfo.setTitle(title);
							userUpdateInfo.setUpdateMessage(updateMessage);
							userUpdateInfo.setClientId(clientId);
							userUpdateInfo.setImageUrl(imageUrl);
							userUpdateInfo.setImg_height(img_height);
							userUpdateInfo.setImg_width(img_width);
							clientUpdateInfoList.add(userUpdateInfo);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(myContext,
							"Something went wrong we will back shortly.",
							Toast.LENGTH_LONG).show();
					new BaseUrlAsyncTask(myContext).execute();
				}

				// Records the date of the last item in this reply, the oldest when the server
				// returns newest first.
				if (clientUpdateInfoList != null
						&& clientUpdateInfoList.size() > 0) {
					Constant.setLeastUpdate_ClientProfile(String
							.valueOf(clientUpdateInfoList.get(
							clientUpdateInfoList.size() - 1).getDate()));
				}
				Boolean dataAdded = false;
				// An empty shared list is replaced by the reply's list object and both flags are
				// cleared, so the first load is treated as a refresh.
				if (Constant.arrayListClientUpdateInfos.size() <= 0) {
					Constant.arrayListClientUpdateInfos = clientUpdateInfoList;
					pullUP = false;
					pullDown = false;
					pullAndLoadListView.onRefreshComplete();
				} else if (!pullDown) {
					for (int i = 0; i < clientUpdateInfoList.size(); i++) {
						Constant.arrayListClientUpdateInfos.add(i, clientUpdateInfoList.get(i));
						dataAdded = true;
					}
					pullAndLoadListView.onRefreshComplete();
				} else if (pullDown) {
					for (int i = 0; i < clientUpdateInfoList.size(); i++) {
						Constant.arrayListClientUpdateInfos.add(clientUpdateInfoList.get(i));
						dataAdded = true;
					}
					pullDown = false;
					pullAndLoadListView.onLoadMoreComplete();
				}
				if (progressBarClientProfile.isShown()) {
					progressBarClientProfile.setVisibility(View.GONE);
				}
				if (pullAndLoadListView.getVisibility() == View.GONE) {
					pullAndLoadListView.setVisibility(View.VISIBLE);
				}
				// The adapter is built on the first reply that arrives while none exists; later
				// replies rebind it to the shared list and notify it.
				if (adapter == null) {
					adapter = new ClientUpdateAdapter(Constant.arrayListClientUpdateInfos);
					pullAndLoadListView.setAdapter(adapter);
				} else {
					adapter.setNewList(Constant.arrayListClientUpdateInfos);
					adapter.notifyDataSetChanged();
				}
				// Every branch reaches here with pullDown false, so a load-more ends here too.
				if (!pullDown) {
					pullAndLoadListView.onLoadMoreComplete();
				}

			} else {
				new BaseUrlAsyncTask(myContext).execute();
				// On a null reply the base URL is fetched again, the spinner hidden and both
				// refresh and load-more stopped.
				if (progressBarClientProfile.isShown()) {
					progressBarClientProfile.setVisibility(View.GONE);
				}
				pullAndLoadListView.onRefreshComplete();
				pullAndLoadListView.onLoadMoreComplete();
				Toast.makeText(myContext, "Oops no data...", Toast.LENGTH_LONG)
						.show();

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (pullDown) {
				pullAndLoadListView.onLoadMoreComplete();
			}
		}
	}
	/**
	 * Fetches client locations when the cache has none, and stores the reply in the cache.
	 */
	private class GetClientLocationDetails extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Returns at once if the task was cancelled before the background step started.
			if (isCancelled()) {
				return null;
			} else {
				String baseUrl = myContext.getSharedPreferences(
						"BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
				String basicUrl = baseUrl + "get_client_location_details.php";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("client_id",
						getResources().getString(R.string.Client_ID)));
				Log.i(TAG,	"Request Parameter for Get client location details: " +
								" client_id - " + getResources().getString(R.string.Client_ID));
				String result = httpConnectRequest.makeHttpPostRequest(basicUrl, nameValuePairs);
				Log.i(TAG, "Response of Get client location details:" + result);
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null reply starts BaseUrlAsyncTask; a reply that fails to parse is only
			// logged, and parseClientDetail is not run again.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int error = jsonObject.getInt("error");
					// The whole reply is cached when error is 0, as the other screens do, and the
					// cache is then re-read without another fetch.
					if (error == 0) {
						editor.putString("client_details", result);
						editor.commit();
					}
					// Runs whether or not error was 0. Because clientDetailsFetched is already
					// true, this parse cannot start another fetch, even when the cache still holds
					// no locations.
					parseClientDetail();
				} catch (JSONException e) {
					e.printStackTrace();

				}
			} else {
				/**
				 * no response: fetch the base url from the server again
				 */
				new BaseUrlAsyncTask(myContext).execute();
			}
		}
	}
}
