/*
 * Shows one level of a photo gallery described by a JSON array passed in the launching intent's
 * "data" extra. The level appears either as a scrollable list of coloured tiles, one per album, or
 * as a three-column image grid. parseData builds the tiles on each resume. Tapping a tile that
 * holds a "folder" opens another instance of this activity for that folder; any other tile shows
 * its images in the grid, read from the "gallery" JSON cached in shared preferences or fetched
 * first by GetGalleryImages. The tile list and the grid are toggled so that one is shown and the
 * other hidden, and the current album's name and URL list live in Constant's static fields so that
 * returning from the full-screen pager can rebuild the grid.
 */
package ixvetra.android.littleitaly;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.UserUpdateInfo;
import ixvetra.android.littleitaly.networkInfo.CheckNetworkStatus;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

public class GallerySubActivity extends SherlockFragmentActivity {
	private GridView gridView;
	private Context myContext;
	public TextView titleTV;
	private LayoutInflater layoutInflater;
	private LinearLayout galleryLinearLayout;
	private ScrollView linearScrollView;
	private CheckNetworkStatus networkStatus;
	private HttpConnectRequest httpConnectRequest;
	private IxvetraFunctions ixvetraFunctions;
	private SharedPreferences preferences;
	/**
	 * data holds the JSON array string from the intent's "data" extra, which parseData reads on
	 * every resume; title is the action bar text restored whenever the user leaves the grid for
	 * the tile list.
	 */
	private String data, title;
	private String id;
	private ActionBar actionBar;
	private ArrayList<UserUpdateInfo> userUpdateFavouriteList;
	public static Bitmap[] bitmaps = null;
	private SharedPreferences.Editor editor;

	private boolean showProgressBar = false;
	/**
	 * A tile click sets this just before starting its fetch. That task reads it in doInBackground
	 * to take the album key and in onPostExecute to display the album and then reset the flag.
	 */
	private boolean callView = false;
	private ProgressBar progressBarDiscussion;

	/**
	 * Tile footer colours are picked in turn by tile index modulo 5: the eighth tile (index 7)
	 * gets 7 % 5 = 2, green.
	 */
	int colors[] = { R.color.yellow, R.color.yellow_drak, R.color.green,
			R.color.bluelight, R.color.purple };

	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	private File cacheDir;
	private DisplayImageOptions options;
	private Typeface helvitica_Lt;
	private Typeface helvetica;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_images);
		helvetica = Typeface.createFromAsset(getAssets(),
				"helvetica_normal.ttf");
		helvitica_Lt = Typeface
				.createFromAsset(getAssets(), "helvetica_light.otf");

		myContext = this;

		actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.slide_icon);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.dark_title)));
		actionBar.setDisplayShowTitleEnabled(false);
		Intent intent = getIntent();

		data = intent.getStringExtra("data");
		title = intent.getStringExtra("title");
		View customView = LayoutInflater.from(this).inflate(
				R.layout.title_sharlocak_action_bar, null);
		titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(title);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		networkStatus = CheckNetworkStatus.getInstanceCheckNetworkStatus(myContext);
		httpConnectRequest = HttpConnectRequest.getInstanceOfHttpConnectRequest(myContext);
		ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(myContext);
		// The "gallery" cache and "profile_name" live in this file.
		preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		editor = preferences.edit();

		// setupUI looks up the grid, tile layout, scroll view and progress bar that parseData and
		// the click handlers write to, so it has to run here, before the first onResume.
		setupUI();
		// parseData inflates each tile with this inflater, so it must be assigned before onResume
		// runs.
		layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cacheDir = StorageUtils.getOwnCacheDirectory(myContext,
				myContext.getPackageName());
		imageLoader = ImageLoader.getInstance();
		// Images are cached on disk without a size limit in this app's own cache directory, with
		// file names built from a hash of the URL. The loader must be initialised before any
		// ImageAdapter calls displayImage.
		config = new ImageLoaderConfiguration.Builder(myContext)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.enableLogging().build();

		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888. This halves the
		// memory of decoded bitmaps but drops transparency.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Launched without a parameter, so images stays "" and nothing is displayed from it. A
		// success only refreshes the cached "gallery" string.
		parseData(data);
		// Offline, the tiles still appear from data, and a tapped album can still be shown from a
		// cache written on an earlier visit.
		if (networkStatus.isNetworkAvailable()) {
			new GetGalleryImages().execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ixvetraFunctions.saveReminderNotifTime();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any menu item, including the home button enabled in onCreate, lands here. From the tile
		// list it closes the activity. From the grid it returns to the tiles and clears the shared
		// selection state, so a later grid does not show the old album's name or URLs.
		if (linearScrollView.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			Constant.viewSelected = "";
			Constant.selectedViewName.clear();
			Constant.selectedImageUrls.clear();
			linearScrollView.setVisibility(View.VISIBLE);
			progressBarDiscussion.setVisibility(View.GONE);
			titleTV.setText(title);
			gridView.setVisibility(View.GONE);
		}
		return true;
	}

	private void setupUI() {
		gridView = (GridView) findViewById(R.id.gallery_grid_view);
		progressBarDiscussion = (ProgressBar) findViewById(R.id.gallery_progressBarDiscussion);
		galleryLinearLayout = (LinearLayout) findViewById(R.id.gallery_linear_relative);
		linearScrollView = (ScrollView) findViewById(R.id.gallery_linear_scrollview);
	}

	@Override
	public void onBackPressed() {
		// Back mirrors the menu handler: from the grid it only returns to the tile list instead of
		// leaving the activity.
		if (linearScrollView.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else {
			Constant.viewSelected = "";
			Constant.selectedImageUrls.clear();
			Constant.selectedViewName.clear();
			linearScrollView.setVisibility(View.VISIBLE);
			progressBarDiscussion.setVisibility(View.GONE);
			titleTV.setText(title);
			gridView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Request code 1 is the one the image grid uses to open the pager. Coming back from full
		// screen therefore rebuilds the grid from the album name and URL list held in Constant.
		if (arg0 == 1) {
			linearScrollView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			titleTV.setText(Constant.viewSelected);
			gridView.setAdapter(new ImageAdapter(myContext,
					Constant.selectedImageUrls));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A single-entry array whose images are a list skips the folder list and shows them straight
	 * in the grid. Anything else, including zero entries, rebuilds the tile list. A JSON error
	 * only logs and leaves the current views as they are.
	 */
	public void parseData(String data) {

		try {
			JSONArray galleryJsonArray = new JSONArray(data);
			// One album named by its key, not by its list of images, gets a tile like the others.
			if (galleryJsonArray.length() == 1 && galleryJsonArray.getJSONObject(0).optJSONArray("images") != null) {
				JSONObject jsonObject = galleryJsonArray.getJSONObject(0);
				String name = jsonObject.getString("name");

				ArrayList<String> imageViewUrls = new ArrayList<String>();
				JSONArray imagesArray = jsonObject.getJSONArray("images");
				if (imagesArray != null && imagesArray.length() > 0) {
					imageViewUrls.clear();
					for (int j = 0; j < imagesArray.length(); j++) {
						try {
							// An entry that cannot be read is skipped silently, so the grid can
							// hold fewer images than the array.
							String url = imagesArray.get(j).toString();
							imageViewUrls.add(url);
						} catch (Exception e) {
						}
					}

				}
				// Numeric order puts "a/2.jpg" before "a/10.jpg" because 2 < 10, where plain
				// string order would put 10 first. If either file name is not an integer, compare
				// returns 0 for that pair.
				Collections.sort(imageViewUrls, new Comparator<String>() {
					// Orders URLs by the numeric file name before the extension

					@Override
					public int compare(String lhs, String rhs) {
						String[] lhssplit = lhs.split("//|\\.|\\/");
						int i = 0;

						try {
							String lhsString = lhssplit[lhssplit.length - 2];
							Integer lhsInt = Integer.parseInt(lhsString);
							String[] rhssplit = rhs.split("//|\\.|\\/");

							String rhsString = rhssplit[rhssplit.length - 2];
							Integer rhsInt = Integer.parseInt(rhsString);
							i = lhsInt.compareTo(rhsInt);
						} catch (Exception e) {

						}
						return i;
					}
				});
				// The grid replaces the tile list and the album name becomes the title.
				// Constant.viewSelected is what the pager receives and what onActivityResult shows
				// on return.
				linearScrollView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				Constant.viewSelected = name;
				titleTV.setText(name);
				gridView.setAdapter(new ImageAdapter(myContext, imageViewUrls));
			} else {

				// Clearing first keeps the tiles from doubling, since parseData runs again on
				// every resume.
				galleryLinearLayout.removeAllViews();
				for (int i = 0; i < galleryJsonArray.length(); i++) {
					final JSONObject jsonObject = galleryJsonArray
							.getJSONObject(i);
					int selectedColor = (i % 5);
					final String name = jsonObject.getString("name");
					View view = layoutInflater.inflate(R.layout.gallery_item,
							null);
					view.setTag(i);
					RelativeLayout innerMainRelativeLayout = (RelativeLayout) view
							.findViewById(R.id.gallery_item_main_relative);
					TextView bootomTextView = (TextView) view
							.findViewById(R.id.gallery_item_bottom);
					TextView textView = (TextView) view
							.findViewById(R.id.gallery_item_textview);
					textView.setText(name);
					bootomTextView.setBackgroundColor(getResources().getColor(
							colors[selectedColor]));
					innerMainRelativeLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The name is appended on each tap, to a list that the back
									// and menu handlers clear.
									Constant.selectedViewName.add(name);

									// A folder tile opens a new GallerySubActivity whose "data" is
									// the folder's JSON string. Nested folders therefore stack as
									// separate activities, each started from the tile list of the
									// level above it.
									if (jsonObject.has("folder")) {
										Intent galleryActivityIntent = new Intent(
												GallerySubActivity.this,
												GallerySubActivity.class);
										try {
											galleryActivityIntent
													.putExtra("title", name);
											galleryActivityIntent.putExtra(
													"data",
													jsonObject
															.getString("folder"));
										} catch (Exception e) {
											e.printStackTrace();
										}
										startActivity(galleryActivityIntent);
									} else {
										progressBarDiscussion
												.setVisibility(View.VISIBLE);
										linearScrollView
												.setVisibility(View.GONE);
										gridView.setVisibility(View.VISIBLE);
										Constant.viewSelected = name;
										titleTV.setText(name);
										try {
											// Here "images" is read as a string used as a key into
											// the cached "gallery" object, not as a URL list;
											// displayImages looks that key up.
											String images = jsonObject
													.getString("images");

											String result = preferences
													.getString("gallery", "");
											// With a cached gallery the grid is filled at once.
											// Otherwise the album's key goes to GetGalleryImages,
											// which displays the album after caching the response.
											if (!TextUtils.isEmpty(result)) {
												displayImages(images);
											} else {
												if (networkStatus
														.isNetworkAvailable()) {
													callView = true;
													new GetGalleryImages()
															.execute(images);
												} else {
													Toast.makeText(
															myContext,
															"Please Check Internet.",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}

							});
					galleryLinearLayout.addView(view);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the cached "gallery" JSON object, takes the array stored under the given key, sorts
	 * its URLs by numeric file name and fills the grid. The list is also stored in
	 * Constant.selectedImageUrls for the return from the pager. A missing cache, a missing key or
	 * a non-array value throws into the catch, which shows a toast; the spinner is hidden either
	 * way.
	 */
	public void displayImages(String images) {
		try {
			String result = preferences.getString("gallery", "");
			JSONObject tempJsonObject = new JSONObject(result);
			JSONArray galleryArray = tempJsonObject.getJSONArray(images);
			ArrayList<String> imageViewUrls = new ArrayList<String>();
			if (galleryArray != null && galleryArray.length() > 0) {
				imageViewUrls.clear();
				for (int j = 0; j < galleryArray.length(); j++) {
					try {
						String url = galleryArray.get(j).toString();
						imageViewUrls.add(url);
					} catch (Exception e) {
					}
				}
			}
			Collections.sort(imageViewUrls, new Comparator<String>() {
				// Orders URLs by the numeric file name before the extension

				@Override
				public int compare(String lhs, String rhs) {
					String[] lhssplit = lhs.split("//|\\.|\\/");
					int i = 0;
					try {
						String lhsString = lhssplit[lhssplit.length - 2];
						Integer lhsInt = Integer.parseInt(lhsString);
						String[] rhssplit = rhs.split("//|\\.|\\/");

						String rhsString = rhssplit[rhssplit.length - 2];
						Integer rhsInt = Integer.parseInt(rhsString);
						i = lhsInt.compareTo(rhsInt);
					} catch (Exception e) {

					}
					return i;
				}
			});
			Constant.selectedImageUrls = imageViewUrls;
			gridView.setAdapter(new ImageAdapter(myContext, imageViewUrls));
		} catch (Exception e) {
			Toast.makeText(myContext, "Please check your network.",
					Toast.LENGTH_LONG).show();
		}
		progressBarDiscussion.setVisibility(View.GONE);
	}

	/**
	 * Posts the stored profile name and the app's client ID to image_gallery.php and returns the
	 * response body. It is started with no argument on resume, or with an album's images key after
	 * a tile tap.
	 */
	private class GetGalleryImages extends AsyncTask<String, String, String> {
		String images = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar) {
				progressBarDiscussion.setVisibility(View.VISIBLE);
				showProgressBar = false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (callView) {
				if (params.length > 0)
					images = params[0];
			}
			// The server address comes from the "base_url" entry of a separate preferences file,
			// "BaseUrlPreference"; an empty entry leaves the URL as just "image_gallery.php".
			SharedPreferences prefs = myContext.getSharedPreferences(
					"BaseUrlPreference", Context.MODE_PRIVATE);
			String baseUrl = prefs.getString("base_url", "");
			String url_select = baseUrl + "image_gallery.php";
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// Adding Customer Profile to the Request Parameter
			list.add(new BasicNameValuePair("profilename", preferences
					.getString("profile_name", "")));

			list.add(new BasicNameValuePair("custom_app_id", getResources()
					.getString(R.string.Client_ID)));
			Log.i("Gallery",
					"Request Parameter profilename - "
							+ preferences.getString("profile_name", ""));
			String response = httpConnectRequest.makeHttpPostRequest(url_select,
					list);
			Log.i("Gallery", "Response of Gallery :-" + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any non-empty response is stored as it is. Whether it parses as JSON is found out
			// only when displayImages reads it.
			if (!TextUtils.isEmpty(result)) {
				editor.putString("gallery", result);
				editor.commit();

				if (progressBarDiscussion.isShown())
					progressBarDiscussion.setVisibility(View.GONE);

			} else {
				// On an empty response BaseUrlAsyncTask is started.
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(
						myContext);
				baseUrlAsyncTask.execute();
			}
			// Only the tapped album's own task shows it and clears the flag. When nothing could
			// be fetched, displayImages shows the network message and hides the spinner.
			if (callView && images.length() > 0) {
				displayImages(images);
				callView = false;
			}
		}
	}

	/**
	 * Feeds the grid from a list of image URLs. Each cell loads its image through the activity's
	 * ImageLoader and opens the pager when tapped.
	 */
	public class ImageAdapter extends BaseAdapter {
		View view;
		private Context mContext;
		private LayoutInflater layoutInflater;

		private ArrayList<String> imageUrls;

		public ImageAdapter(Context c, ArrayList<String> imageUrls) {
			mContext = c;
			this.imageUrls = imageUrls;
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid instead of an exception.
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			view = layoutInflater.inflate(R.layout.gallery_image, null);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.gallery_image_imageView);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.gallery_image_progressBar);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.gallery_image_rel);

			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// Cells are square and one third of the screen width: a screen 1080 pixels wide gives
			// 360 × 360 pixel cells.
			float width = outMetrics.widthPixels / 3.0F;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) width, (int) width));

			// The cell's own spinner shows while the URL loads and hides on both success and
			// failure. The bitmap is cached in memory and on disk according to the options built
			// in onCreate.
			imageLoader.displayImage(imageUrls.get(position), imageView,
					options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}
					});

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GallerySubActivity.this,
							PagerImagesShowActivity.class);
					// The pager gets the tapped position and the whole URL list. Request code 1
					// makes onActivityResult rebuild this grid when the pager returns.
					intent.putExtra("position", position);
					intent.putExtra("viewSelected", Constant.viewSelected);
					intent.putStringArrayListExtra("imageUrls", imageUrls);
					startActivityForResult(intent, 1);
				}
			});

			return view;
		}
	}
}
