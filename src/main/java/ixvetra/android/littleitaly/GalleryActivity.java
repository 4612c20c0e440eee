/*
 * Shows a photo gallery either as a list of colored album tiles or as a grid of images, starting
 * from a JSON array passed in the "data" extra. onResume parses that array: a single album with an
 * image list goes straight to the grid, otherwise one tile is built per album. A tapped tile
 * either opens GallerySubActivity with its "folder" value or looks up its image list in the
 * "gallery" JSON cached in preferences, fetching that JSON first with GetGalleryImages when the
 * cache is empty. The callView flag links a tile tap to that fetch, and the static Constant fields
 * hold the open album's name and URLs across the image pager and back. Back and the home item
 * switch from the grid to the tiles before leaving the activity.
 */
package ixvetra.android.littleitaly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.model.UserUpdateInfo;

public class GalleryActivity extends IxvetraBaseActivity implements View.OnClickListener{

	private Context myContext;

	public static Bitmap[] bitmaps=null;
	

	/**
	 * Raw JSON array from the launching intent; it is parsed again on every resume, not only on
	 * create.
	 */
	private String data;
	private String title; 
	private String id; 

	public TextView titleTV;

	private LayoutInflater layoutInflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	private File cacheDir;

	private LinearLayout galleryLinearLayout;
	/**
	 * Tile footer colors, cycled by tile index: tile 7 gets colors[7 % 5], which is colors[2].
	 */
	int[] colors = {R.color.yellow, R.color.yellow_drak, R.color.green, R.color.bluelight, R.color.purple};

	private ProgressBar progressBarDiscussion;
	private GridView gridView;
	private ScrollView linearScrollView;
	/**
	 * When true, the next GetGalleryImages shows the spinner in onPreExecute and resets this flag
	 * there.
	 */
	private boolean showProgressBar = false;

	/**
	 * Set by a tile tap just before a fetch, so that GetGalleryImages keeps the album key and
	 * displays that album once the JSON arrives; onPostExecute clears it.
	 */
	private boolean callView = false;
	private ArrayList<UserUpdateInfo> userUpdateFavouriteList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gridview_images);

		myContext = this;


		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		// The title is shown in the action bar now and restored whenever the grid is closed and
		// the tiles return.
		title = intent.getStringExtra("title");

		View v = LayoutInflater.from(this).inflate(R.layout.title_sharlocak_action_bar, null);

		titleTV = (TextView) v.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(title);

		titleNotifiCount =  (TextView) v.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);

		actionBar.setCustomView(v);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Must run after titleNotifiCount is assigned above, because setupUI attaches the click
		// listener to it.
		setupUI();

		layoutInflater  = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		cacheDir = StorageUtils.getOwnCacheDirectory(myContext, myContext.getPackageName());		// Get singleton instance of ImageLoader
		// The options below cache each image in memory and on disk and decode it as RGB_565, two
		// bytes per pixel instead of four for ARGB_8888. init has to come before any
		// ImageAdapter.getView calls displayImage.
		imageLoader = ImageLoader.getInstance();
		// Create configuration for ImageLoader
		config = new ImageLoaderConfiguration.Builder(myContext)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.enableLogging()
		.build();

		// Display image options
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Initialize ImageLoader with configuration
		imageLoader.init(config);

		// The header always shows the app name; a profile picture already held by UserBasicInfo is
		// reused, and only when online is one downloaded, while offline just shows a toast.
		if (networkStatus.isNetworkAvailable()) {
			txtUserName.setText(getResources().getString(R.string.app_name));
			if(UserBasicInfo.getUserProfilePicture()!=null)
			{
				imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			}else{
				ixvetraFunctions.downloadProfilePicture(imgUserProfile,txtUserName,txtUserScore);
			}	
		} else {
			txtUserName.setText(getResources().getString(R.string.app_name));
			if(UserBasicInfo.getUserProfilePicture()!=null)
			{
				imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
			}
			Toast.makeText(myContext, "Please check your network.",Toast.LENGTH_LONG).show();
		}


	}


	@Override
	protected void onResume() {
		super.onResume();
		// Re-parsing on each resume rebuilds the tile list, since the else branch of parseData
		// removes the old tiles first, or redraws a single-album grid.
		parseData(data);

		if (networkStatus.isNetworkAvailable()) {
			// Refreshes the cached "gallery" JSON in the background. It passes no album key, so no
			// grid is drawn from it.
			GetGalleryImages getGallarImages = new GetGalleryImages();
			getGallarImages.execute();
		} 
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		ixvetraFunctions.saveReminderNotifTime();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) 
	{
		// Any menu item lands here. With the tile list showing it calls toggle(); with the grid
		// showing it goes back to the tiles and clears the selection state. Returning true
		// consumes the item.
		if(linearScrollView.getVisibility() == View.VISIBLE){
			toggle();

		}else{
			Constant.viewSelected = "";
			Constant.selectedViewName.clear();
			linearScrollView.setVisibility(View.VISIBLE);
			progressBarDiscussion.setVisibility(View.GONE);
			titleTV.setText(title);
			gridView.setVisibility(View.GONE);
		}

		return true;
	}

	private void setupUI() { 
		// The lookups here need the layout set by setContentView in onCreate.
		gridView = (GridView) findViewById(R.id.gallery_grid_view);

		progressBarDiscussion = (ProgressBar) this.findViewById(R.id.gallery_progressBarDiscussion);

		galleryLinearLayout = (LinearLayout) this.findViewById(R.id.gallery_linear_relative);
		linearScrollView = (ScrollView) this.findViewById(R.id.gallery_linear_scrollview);

		titleNotifiCount.setOnClickListener(this);
		txtNotifiCount.setTypeface(helvetica);

		// "Log In" is shown only when both the user id and the access token are empty; either one
		// being set shows "Logout".
		if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
			txtLogout.setText("Log In");
		} else {
			txtLogout.setText("Logout");
		}

		int currentVersion = IxvetraFunctions.getCurrentVersion();
		// The update row appears when the stored "availableVersion", 1 if absent, is greater than
		// the running version: stored 5 against current 4 shows it.
		if (sharedPreferencesVersion.getInt("availableVersion", 1) > currentVersion) {
			rowUpdateApp.setVisibility(View.VISIBLE);
		} else {
			rowUpdateApp.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) 
	{
		// Clicks on titleNotifiCount are passed to the base activity unchanged.
		super.onClick(v);
	}


	@Override
	public void onBackPressed() 
	{
		// Back leaves the activity only from the tile list; from the grid it restores the tiles,
		// the title and the cleared selection, as the home item does.
		if(linearScrollView.getVisibility() == View.VISIBLE){
			super.onBackPressed();
		}else{
			Constant.viewSelected = "";
			Constant.selectedViewName.clear();
			linearScrollView.setVisibility(View.VISIBLE);
			progressBarDiscussion.setVisibility(View.GONE);
			titleTV.setText(title);
			gridView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) 
	{

		super.onActivityResult(arg0, arg1, arg2);

		// Request code 1 comes from an image tap in ImageAdapter. On return the grid is redrawn
		// from Constant.selectedImageUrls and titled with Constant.viewSelected, whatever the
		// result code.
		if(arg0 == 1){

			linearScrollView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

			titleTV.setText(Constant.viewSelected);

			gridView.setAdapter(new ImageAdapter(myContext,Constant.selectedImageUrls));

		}

	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	/**
	 * Invalid JSON is caught and logged, so the views stay as they were.
	 */
	public void parseData(final String data){
			try {
				JSONArray jsonArray = new JSONArray(data);

				// A one-element array whose "images" are a list is a single album, shown straight
				// in the grid. Anything else, including one album named by its key, rebuilds the
				// tile list, which is empty when the array is empty.
				if (jsonArray.length() == 1 && jsonArray.getJSONObject(0).optJSONArray("images") != null) {// means we have images 

					JSONObject imagesObject = jsonArray.getJSONObject(0);
					String name = imagesObject.getString("name");

					ArrayList<String> imageViewUrls = new ArrayList<String>();
					JSONArray imagesArray = imagesObject.getJSONArray("images");

					if (imagesArray != null && imagesArray.length() > 0) {
						imageViewUrls.clear();

						for (int j = 0; j < imagesArray.length(); j++) {

							// An entry that cannot be read is skipped and the rest are kept.
							try {
								final String jsonUrl = imagesArray.get(j).toString();

								imageViewUrls.add(jsonUrl);

							} catch (Exception ex) {

							}
						}
					}
					// Sort by the numeric file name before the extension
					Collections.sort(imageViewUrls, new Comparator<String>() {

						@Override
						public int compare(String lhs, String rhs) {
							String[] lhssplit = lhs.split("//|\\.|\\/");
							int result = 0;

							try{
								String first = lhssplit[lhssplit.length-2];
								Integer lhssp = Integer.parseInt(first);

								String[] rhssplit = rhs.split("//|\\.|\\/");
								String second = rhssplit[rhssplit.length-2];
								Integer rhssp = Integer.parseInt(second);

								result = lhssp.compareTo(rhssp);
							}catch(Exception ex){}
							return result;
						}
					});	

					// A one-album payload goes straight to the grid, and its name becomes the
					// current selection and the title.
					linearScrollView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					Constant.viewSelected = name;

					titleTV.setText(name);

					ImageAdapter imageAdapter = new ImageAdapter(myContext,imageViewUrls);
					gridView.setAdapter(imageAdapter);	

				}else{
					galleryLinearLayout.removeAllViews();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Index modulo the five colors: tiles 0 to 4 each get their own color, and
						// tile 5 starts again at yellow.
						int selectedColor = i%5;

						final String name = jsonObject.getString("name");
						View rowView = layoutInflater.inflate(R.layout.gallery_item, null);
						// The tag holds the tile's position in the JSON array.
						rowView.setTag(i);

						RelativeLayout innerMainRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.gallery_item_main_relative);
						TextView bootomTextView =  (TextView) rowView.findViewById(R.id.gallery_item_bottom);

						TextView textView = (TextView) rowView.findViewById(R.id.gallery_item_textview);
						textView.setText(name);
						bootomTextView.setBackgroundColor(getResources().getColor(colors[selectedColor]));

						final JSONObject galleryJsonObject = jsonObject;
						innerMainRelativeLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Each tap appends the album name to the shared list, which is
								// emptied when the grid is closed.
								Constant.selectedViewName.add(name);

								// An album with a "folder" is opened in GallerySubActivity, whose
								// "data" is the folder string and whose "title" is the album name.
								if (galleryJsonObject.has("folder")) {
																		
									// creating intent and starting activity
									Intent galleryActivityIntent = new Intent(GalleryActivity.this,GallerySubActivity.class);
									try {
										galleryActivityIntent.putExtra("title", name);
										galleryActivityIntent.putExtra("data", galleryJsonObject.getString("folder"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									startActivity(galleryActivityIntent);	
								}else{

									progressBarDiscussion.setVisibility(View.VISIBLE);

									linearScrollView.setVisibility(View.GONE);
									gridView.setVisibility(View.VISIBLE);
									Constant.viewSelected = name;
									titleTV.setText(name);

									try {
										// "images" holds a key into the cached "gallery" JSON
										// object, not the URLs themselves.
										String images = galleryJsonObject.getString("images");
										String result = preferences.getString("gallery", "");
										// A non-empty cache is used at once; otherwise the key
										// goes to a fetch that displays the album when the new
										// JSON is stored.
										if (!TextUtils.isEmpty(result)) {
											displayImages(images);
										} else {
											if (networkStatus.isNetworkAvailable()) {
												callView = true;
												GetGalleryImages getGalleryImages = new GetGalleryImages();
												getGalleryImages.execute(images);
											} else {
												Toast.makeText(myContext, "Please Check Internet.", Toast.LENGTH_SHORT).show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}


								}
							}
						});
						galleryLinearLayout.addView(rowView);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
 

}

	


	/**
	 * Reads the cached "gallery" JSON object and takes the array stored under imagesName as the
	 * album's URLs. Any failure, such as an empty cache, a missing key or bad JSON, shows the
	 * network toast and leaves the grid's adapter as it was. Either way the spinner is hidden at
	 * the end.
	 */
	public void displayImages(final String imagesName) {
		ArrayList<String> imageViewUrls = null;

		try {
			String result = preferences.getString("gallery", "");

			JSONObject galleryResultJsonObject  = new JSONObject(result);
			JSONArray galleryArray = galleryResultJsonObject.getJSONArray(imagesName);

			imageViewUrls = new ArrayList<String>();

			if (galleryArray != null && galleryArray.length() > 0) {
				imageViewUrls.clear();

				for (int j = 0; j < galleryArray.length(); j++) {
					// Unreadable entries are dropped and the remaining URLs are kept.
					try {
						final String jsonUrl = galleryArray.get(j).toString();
						imageViewUrls.add(jsonUrl);
					} catch (Exception ex) {
					}
				}
			}

			// Sort by the numeric file name before the extension
			Collections.sort(imageViewUrls, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					// Same numeric ordering as in parseData: "…/3.png" comes before "…/20.png",
					// and an unparsable name compares equal.
					String[] lhssplit = lhs.split("//|\\.|\\/");
					int result = 0;

					try{
						String first = lhssplit[lhssplit.length-2];
						Integer lhssp = Integer.parseInt(first);

						String[] rhssplit = rhs.split("//|\\.|\\/");
						String second = rhssplit[rhssplit.length-2];
						Integer rhssp = Integer.parseInt(second);

						result = lhssp.compareTo(rhssp);
					}catch(Exception ex){}
					return result;
				}
			});

			// Kept so that onActivityResult can rebuild this grid after the image pager returns.
			Constant.selectedImageUrls = imageViewUrls;

			ImageAdapter imageAdapter = new ImageAdapter(myContext,imageViewUrls);
			gridView.setAdapter(imageAdapter);	
		} catch (Exception e) {
			Toast.makeText(myContext, "Please check your network.",Toast.LENGTH_LONG).show();
		}

		progressBarDiscussion.setVisibility(View.GONE);

	}
	

// Fetching Gallery Json from Server
	private class GetGalleryImages extends AsyncTask<String, String, String> {

		/**
		 * Album key to show after the fetch; it stays empty for the refresh started by onResume.
		 */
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
		protected String doInBackground(String...params) {

			// Only a tile tap passes the album key; the refresh from onResume passes none.
			if (callView && params.length > 0) {
				images = params[0];
			}

			// The base URL comes from its own preferences file; if it is empty, the request goes
			// to the bare "image_gallery.php".
			String baseUrl = myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
			String galleryUrl = baseUrl + "image_gallery.php";
			// Request parameter 
			List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
			// The POST carries the stored profile name and the app's client id.
			nameValuePairs.add(new BasicNameValuePair("profilename", preferences.getString("profile_name", "")));
			nameValuePairs.add(new BasicNameValuePair("custom_app_id", getResources().getString(R.string.Client_ID)));

			Log.i("Gallery", "Request Parameter profilename - " + preferences.getString("profile_name", ""));

			String galleryResponse = httpConnectRequest.makeHttpPostRequest(galleryUrl, nameValuePairs);
			Log.i("Gallery", "Response of Gallery :-" + galleryResponse);

			return galleryResponse;

		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);

			// A non-empty response replaces the cached "gallery" JSON; commit writes it
			// synchronously, so displayImages below reads the new value.
			if (!TextUtils.isEmpty(result)) {

				editor.putString("gallery", result);
				editor.commit();

				if (progressBarDiscussion.isShown()) {
					progressBarDiscussion.setVisibility(View.GONE);
				}
			} else {

				// Fetching Base_url from server
				BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
				baseUrlAsyncTask.execute();

			}

			if (callView && images.length() > 0) {
				// Only the tapped album's own task shows it and clears the flag, so the
				// background refresh from onResume does not redraw the grid. When nothing could
				// be fetched, displayImages shows the network message and hides the spinner.
				displayImages(images);
				callView = false;
			}
		}
	}
	


	/**
	 * This is adapter using to show images in gridview
	 */
	public class ImageAdapter extends BaseAdapter {
		View view;
		private Context mContext;
		private ArrayList<String> imageUrls;
		private LayoutInflater layoutInflater;


		/**
		 * The adapter keeps the given list itself, so the pager intent below passes that same
		 * list.
		 */
		public ImageAdapter(Context c, ArrayList<String> imageUrlsList) {
			mContext = c;
			imageUrls = imageUrlsList;

			layoutInflater  = (LayoutInflater)GalleryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// A null list gives an empty grid instead of an exception.
			return imageUrls == null? 0 : imageUrls.size();
		}

		/**
		 * Positions are not mapped to items or ids; getView reads the URL list directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {


			// A new cell is inflated on every call and convertView is not reused.
			view = layoutInflater.inflate(R.layout.gallery_image, null);

			final ImageView imageView = (ImageView) view.findViewById(R.id.gallery_image_imageView);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.gallery_image_progressBar);
			final RelativeLayout layout =  (RelativeLayout)view.findViewById(R.id.gallery_image_rel);


			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// Three square cells fit across the screen: 1080 pixels wide gives cells of 360 by
			// 360, and CENTER_CROP fills each one.
			float widthvalue = outMetrics.widthPixels/(float)3;

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)widthvalue,(int)widthvalue));

			// The cell's spinner shows while the image loads and hides on success or failure.
			imageLoader.displayImage(imageUrls.get(position), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					progressBar.setVisibility(View.GONE);
				}
			});


			// Tapping an image opens the pager at that position with the whole list and album
			// name; request code 1 matches onActivityResult.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent imagesIntent = new Intent(GalleryActivity.this, PagerImagesShowActivity.class);
					imagesIntent.putExtra("position", position);
					imagesIntent.putExtra("viewSelected", Constant.viewSelected);

					imagesIntent.putStringArrayListExtra("imageUrls", imageUrls);

					startActivityForResult(imagesIntent, 1);

				}

			});
			return view;

		}

	}





}
