/*
 * Shows a swipeable full-screen image gallery and lets the user phone one of the stored locations.
 * onCreate reads the intent extras and builds the location list from the "client_details"
 * preference. It then calls display(), which uses passed-in image URLs if there are any; otherwise
 * it fetches gallery JSON through GetGalleryImages when online, or reads the cached "gallery"
 * preference when offline. getImages parses and sorts those URLs into imageUrls and calls
 * display() again, which then binds the pager. The call button opens a location list built by
 * CallAdapter, and a confirmed choice reports the click through CallAsyncTask before dialling.
 */
package ixvetra.android.littleitaly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import org.json.JSONObject;

import ixvetra.android.littleitaly.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.littleitaly.commanUtility.CallAsyncTask;
import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.LoactionList;
import ixvetra.android.littleitaly.networkInfo.CheckNetworkStatus;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class PagerImagesShowActivity extends Activity {
    /**
     * Key used by getImages to pick the image array from the gallery JSON; it stays empty unless
     * the intent supplies it, and it is separate from Constant.viewSelected, which decides the
     * reported page number.
     */
    public String viewSelected = "";
    /**
     * Null until the intent extra or getImages sets it; display() branches on it, and the call
     * label indexes it with the pager's current item.
     */
    private List<String> imageUrls;
    /**
     * Starting page for the pager, taken from the intent and defaulting to 0.
     */
    private int position;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private GalleryViewPager viewPager;
    /**
     * Filled and sorted by parseClientDetail; its order is the row order of CallAdapter, so a
     * tapped row index selects the matching location here.
     */
    private ArrayList<LoactionList> loactionLists;
    private RelativeLayout callRelativeLayout;
    private TextView callTextView;
    private HttpConnectRequest httpConnectRequest;
    private CheckNetworkStatus networkStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pager_images);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        callRelativeLayout = (RelativeLayout) findViewById(R.id.show_pager_call_relative);
        callTextView = (TextView) findViewById(R.id.show_pager_call_textView);
        if (intent.hasExtra("viewSelected"))
            viewSelected = intent.getStringExtra("viewSelected");
        if (intent.hasExtra("imageUrls"))
            imageUrls = intent.getStringArrayListExtra("imageUrls");
        networkStatus=CheckNetworkStatus.getInstanceCheckNetworkStatus(this);
        httpConnectRequest=HttpConnectRequest.getInstanceOfHttpConnectRequest(this);
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
        loactionLists = new ArrayList<>();
        viewPager = (GalleryViewPager) findViewById(R.id.pager1);
        // Runs before display() so the location list is ready even when the pager has to wait for
        // a network response.
        parseClientDetail();
        display();
        callRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCall();
            }
        });

        callTextView.setText("Call To Reserve");
    }

    /**
     * Builds an untitled dialog listing each location; tapping a row asks for confirmation, and
     * "Yes" reports the click and dials that row's number.
     */
    public void showCall() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.address_list);

        ListView listView = (ListView) dialog.findViewById(R.id.address_listView);
        CallAdapter locationAdapter = new CallAdapter(this);
        listView.setAdapter(locationAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_initial");

                AlertDialog.Builder builder = new AlertDialog.Builder(PagerImagesShowActivity.this);
                builder.setMessage("Do you want to Call " + getResources().getString(R.string.app_name) + " ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        String label = "";
                        trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_success");
                        // An empty Constant.selectedViewName leaves the label empty, so with
                        // images loaded it becomes "_12.jpg", with a leading separator.
                        for (int i = 0; i < Constant.selectedViewName.size(); i++) {
                            if (i != Constant.selectedViewName.size() - 1) {
                                label = label + Constant.selectedViewName.get(i) + "_";
                            } else {
                                label = label + Constant.selectedViewName.get(i);
                            }
                        }
                        // The label joins the selected view names with "_" and appends the current
                        // image's file name, so names ["a","b"] with an image URL ending in
                        // "/12.jpg" give "a_b_12.jpg". With no images loaded it has no file name.
                        if (imageUrls != null) {
                            Uri uri = Uri.parse(imageUrls.get(viewPager.getCurrentItem()));
                            label = label + "_" + uri.getLastPathSegment();
                        }
                        int page;
                        // Decided by Constant.viewSelected rather than this activity's field:
                        // "gallery" reports page 2 and anything else reports page 3.
                        if (Constant.viewSelected.equals("gallery")) {
                            page = 2;
                        } else {
                            page = 3;
                        }
                        // The click is reported before dialling and whether or not the location
                        // has a number.
                        CallAsyncTask callAsyncTask = new CallAsyncTask(PagerImagesShowActivity.this, page, "call_click", label);
                        callAsyncTask.execute();
                        // This position is the tapped row index and shadows the activity's
                        // position field; it indexes loactionLists in the same order the adapter
                        // displayed.
                        String contac_no = loactionLists.get(position).getContac_no();
                        // A null or empty number starts no activity, so "Yes" then only reports
                        // the click; ACTION_CALL dials directly rather than opening the dialler.
                        if (contac_no != null && contac_no.length() > 0) {
                            // Only the first of several comma-separated numbers is dialled
                            if (!TextUtils.isEmpty(contac_no)) {
                                if (contac_no.contains(",")) {
                                    // For "111,222" the split gives ["111","222"] and the intent
                                    // data becomes "tel:111".
                                    String[] contactStrings = contac_no.split(",");
                                    intent.setData(Uri.parse("tel:" + contactStrings[0]));
                                } else {
                                    intent.setData(Uri.parse("tel:" + contac_no));
                                }
                            }
                            startActivity(intent);
                        }
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the decline and closes only the confirmation, leaving the
                        // location list dialog open for another choice.
                        trackAction(getResources().getString(R.string.txtWhatsHappening), "call_click_fail");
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
     * One row per location, with the area as the title and the first phone number underneath;
     * getItem and getItemId return placeholders, so rows are identified only by position.
     */
    public class CallAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater layoutInflater;
        private ViewHolder viewHolder;
        View view;
        String contct = "";

        public CallAdapter(Context c) {
            mContext = c;
            // Takes the inflater from the enclosing activity's getSystemService, not from the
            // passed context.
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
            TextView txtTitle, txtClientAddress, dividerTextView;
            ImageView directionImageView;
        }

        /**
         * Recycles convertView through the ViewHolder stored in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            view = convertView;
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.google_map_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.mainRelativeLayout = (RelativeLayout) view.findViewById(R.id.google_map_main_relative);

                viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtVw_map_name);
                viewHolder.txtClientAddress = (TextView) view.findViewById(R.id.txtVw_map_address);
                viewHolder.directionImageView = (ImageView) view.findViewById(R.id.imgVw_map_direction);
                viewHolder.dividerTextView = (TextView) view.findViewById(R.id.txtVw_map_divider);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Hides the divider and direction icon of the shared list-item layout, so a row shows
            // only the area and the number.
            viewHolder.dividerTextView.setVisibility(View.GONE);
            viewHolder.directionImageView.setVisibility(View.GONE);
            // String concatenation turns a null area into the text "null".
            viewHolder.txtTitle.setText("" + loactionLists.get(position).getArea());

            String contac_no = loactionLists.get(position).getContac_no();
            // Reset for each row so that a location without a number shows empty text instead of
            // the previous row's number.
            contct = "";
            if (!TextUtils.isEmpty(contac_no)) {
                if (contac_no.contains(",")) {
                    contct = contac_no.split(",")[0];
                } else {
                    contct = contac_no;
                }
            }
            viewHolder.txtClientAddress.setText("" + contct);

            return view;
        }

    }

    /**
     * Expects stored JSON of the form {"data": {key: [location, ...], ...}} and turns every
     * location object into a LoactionList, then sorts by city. An empty preference or malformed
     * JSON throws into the empty catch and leaves the list empty. A location missing any of the
     * ten fields also throws: entries added before it are kept, the rest are skipped, and the sort
     * does not run.
     */
    public void parseClientDetail() {

        String details = preferences.getString("client_details", "");

        try {
            JSONObject jsonDetails = new JSONObject(details).getJSONObject("data");

            Iterator<String> iterator = jsonDetails.keys();

            loactionLists.clear();

            while (iterator.hasNext()) {
                // Locations from every key are merged into one list, so the grouping by key is
                // lost and only the later sort orders them.
                String key = String.valueOf(iterator.next());

                JSONArray jsonArray = jsonDetails.getJSONArray(key);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    String city = json_data.getString("city");
                    String city_code = json_data.getString("city_code");
                    String area = json_data.getString("area");
                    String latitude = json_data.getString("latitude");
                    String longitude = json_data.getString("longitude");
                    String address = json_data.getString("address");
                    String contac_no = json_data.getString("contac_no");
                    String primary_email_id = json_data.getString("primary_email_id");
                    String cc_email_id = json_data.getString("cc_email_id");
                    String bcc_email_id = json_data.getString("bcc_email_id");

                    LoactionList locationAddress = new LoactionList();
                    locationAddress.setCity(city);
                    locationAddress.setCity_code(city_code);
                    locationAddress.setAddress(address);
                    locationAddress.setArea(area);
                    locationAddress.setLat(latitude);
                    locationAddress.setLongi(longitude);
                    locationAddress.setContac_no(contac_no);
                    locationAddress.setCc_email_id(cc_email_id);
                    locationAddress.setPrimary_email_id(primary_email_id);
                    locationAddress.setBcc_email_id(bcc_email_id);

                    loactionLists.add(locationAddress);
                }
            }

            // Null cities sort first; other cities use String.compareTo, which is case-sensitive,
            // so "Milan" sorts before "milan" and before "rome".
            Collections.sort(loactionLists, new Comparator<LoactionList>() {

                @Override
                public int compare(LoactionList s1, LoactionList s2) {
                    int strCompare = 0;
                    try {
                        if (s1.getCity() == null) {
                            if (s2.getCity() == null)
                                strCompare = 0;
                            else
                                strCompare = -1;
                        } else {
                            if (s2.getCity() == null)
                                strCompare = 1;
                            else
                                strCompare = s1.getCity().compareTo(s2.getCity());
                        }
                    } catch (Exception e) {

                    }
                    return strCompare;
                }
            });

        } catch (Exception e) {

        }
    }

    public void trackAction(String category, String action) {
        category = "a_" + category;
        action = "a_" + action;
        String label = "a_" + getResources().getString(R.string.app_name);
    }

    /**
     * Three sources in priority order: URLs already in imageUrls, a fresh network fetch, then the
     * cached "gallery" JSON. The network and cache paths come back here through getImages with
     * imageUrls set.
     */
    public void display() {
        try {
            if (imageUrls != null && imageUrls.size() > 0) {
                UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(PagerImagesShowActivity.this, imageUrls);
                viewPager.setAdapter(pagerAdapter);
                // Keeps up to three pages on each side of the current one alive, so nearby images
                // stay loaded while swiping.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setCurrentItem(position);
            } else if (networkStatus.isNetworkAvailable()) {
                // Returns at once; the response arrives later through onPostExecute, which calls
                // getImages.
                new GetGalleryImages().execute();
            } else {
                // When offline with nothing cached, the empty string makes the JSONObject
                // constructor in getImages throw, and the activity closes.
                getImages(preferences.getString("gallery", ""));
            }
        } catch (Exception e) {
            // Any failure while binding or starting the load closes the activity instead of
            // showing an empty pager.
            finish();
        }
    }

    /**
     * Parses the gallery JSON, takes the array under viewSelected, sorts its URLs by numeric file
     * name and hands them to display().
     */
    public void getImages(final String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing key throws here and closes the activity, as display() does on failure.
            JSONArray jsonArray = jsonObject.getJSONArray(viewSelected);
            ArrayList<String> imageViewUrls = new ArrayList<String>();

            // getJSONArray either returns an array or throws, so in practice this checks only for
            // an empty array, which shows "No Images." and closes.
            if (jsonArray != null && jsonArray.length() > 0) {

                imageViewUrls.clear();

                for (int j = 0; j < jsonArray.length(); j++) {
                    try {
                        // Uses toString, so non-string array values also become entries; an entry
                        // that fails to read is skipped.
                        String url = jsonArray.get(j).toString();
                        imageViewUrls.add(url);
                    } catch (Exception e) {
                    }
                }

                // Sort by the numeric file name that precedes the extension
                Collections.sort(imageViewUrls, new Comparator<String>() {
                    public int compare(final String object1, final String object2) {

                        int strCompare = 0;
                        try {
                            String str1, str2;

                            String[] split = object1.split("//|\\.|\\/");
                            str1 = split[split.length - 2];
                            Integer int1 = Integer.parseInt(str1);

                            String[] split2 = object2.split("//|\\.|\\/");
                            str2 = split2[split2.length - 2];
                            Integer int2 = Integer.parseInt(str2);

                            strCompare = int1.compareTo(int2);

                        } catch (Exception e) {
                        }
                        // A name that is not numeric makes parseInt throw, and the pair is then
                        // treated as equal.
                        return strCompare;
                    }

                });

                // Setting imageUrls first makes the re-entered display() take the adapter branch,
                // opening at the position taken from the intent.
                imageUrls = imageViewUrls;
                display();
            } else {
                Toast.makeText(PagerImagesShowActivity.this, "No Images.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Posts the profile name and client ID to the gallery service on a background thread and
     * handles the response on the UI thread.
     */
    private class GetGalleryImages extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The base URL comes from a separate "BaseUrlPreference" file; if it is unset, the
            // request goes to just "image_gallery.php".
            SharedPreferences sharedPreferences = getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
            String baseUrl = sharedPreferences.getString("base_url", "");
            String service = "image_gallery.php";
            String basicUrl = baseUrl + service;
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("profilename", preferences.getString("profile_name", "")));
            params1.add(new BasicNameValuePair("custom_app_id", getResources().getString(R.string.Client_ID)));

            Log.i("Gallery", "Request Parameter profilename - " + preferences.getString("profile_name", ""));

            // Runs off the UI thread, so the blocking POST does not freeze the screen.
            String response = httpConnectRequest.makeHttpPostRequest(basicUrl, params1);

            Log.i("Gallery", "Response of Gallery :-" + response);

            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // A non-empty response is cached under "gallery" before parsing, which gives the
            // offline branch of display() data on later visits; commit writes synchronously.
            if (!TextUtils.isEmpty(result)) {
                editor.putString("gallery", result);
                editor.commit();
                getImages(result);
            } else {
                // An empty response starts BaseUrlAsyncTask instead of parsing anything, so
                // getImages is not called on this path.
                BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(PagerImagesShowActivity.this);
                baseUrlAsyncTask.execute();
            }
        }

    }

}
