/*
 * Shows a list of locations under a Google map header, with one marker per location and the camera
 * placed on the first one. onCreate sets up the action bar and menu. setupUI then creates the
 * list, the views and the map. parseClientDetail rebuilds the shared loactionLists from the JSON
 * cached under "client_details"; when nothing parses, GetClientLocationDetails posts a request,
 * caches the reply and calls parseClientDetail again. LocationAdapter and the markers both read
 * loactionLists in place, so the list must be filled before the adapter is set or setUpMap runs.
 */
package ixvetra.android.littleitaly;

import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.slidingmenu.lib.SlidingMenu;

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
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.model.UserBasicInfo;

public class GoogleMapViewActivity extends IxvetraBaseActivity implements View.OnClickListener {

    /**
     * Log tag for the request and response lines written by the background tasks.
     */
    private String TAG = "GoogleMapViewActivity";


    /**
     * Null when getMap returns nothing; every path that touches the map (setUpMapIfNeeded, the row
     * click, the listener in setupUI) checks it first.
     */
    private GoogleMap mMap;
    /**
     * Set before the fetch starts and never reset in this class.
     */
    private boolean clientDetailsFetched = false;
    private ListView loactionsListView;
    /**
     * Shared by the parser, the tasks, the adapter and the markers; the adapter reads it by
     * position with no copy, so a change shows on the next list redraw.
     */
    private ArrayList<LoactionList> loactionLists;
    private Context myContext;
    private GeoPoint p;
    private MapController mc;
    /**
     * Rebuilt by parseClientDetail around the first entry only; the tasks and the row click create
     * their own local builders of the same name instead of using this field.
     */
    LatLngBounds.Builder boundsBuilder;
    private MapView mapView;
    /**
     * Lives in the list header inflated in setupUI, not in the activity layout, and the sliding
     * menu listeners hide and show it.
     */
    private FrameLayout mapFrameLayout;
    /**
     * Camera target used by setUpMapIfNeeded at zoom 13; parseClientDetail sets it from the first
     * sorted entry, while the two map tasks set it only when it is still null.
     */
    private LatLng currentLocationLatLng;
    private String clientAddress;
    private String lat, longi;
    private TextView txtMinimizeMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupUI, which looks up the list, the minimize text and
        // the map fragment in it.
        setContentView(R.layout.google_map);
        myContext = this;

        LayoutInflater inflator = LayoutInflater.from(this);
        View customView = inflator.inflate(R.layout.title_sharlocak_action_bar, null);

        TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
        titleTV.setTypeface(helvetica);
        titleTV.setText(getResources().getString(R.string.txtLocation));
        // With margin touch mode the sliding menu opens only when the drag starts at the screen
        // edge.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        titleNotifiCount=(TextView)customView.findViewById(R.id.action_custom_count);
        titleNotifiCount.setTypeface(helvetica);
        // Set the custom view
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        setupUI();
        txtUserName.setText(getResources().getString(R.string.app_name));

        // Online, a cached profile picture is shown, or else one is downloaded into the views;
        // offline, only a cached picture is shown and nothing is fetched.
        if(networkStatus.isNetworkAvailable()){
            if(UserBasicInfo.getUserProfilePicture()!=null){
                imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
            }else {
                ixvetraFunctions.downloadProfilePicture(imgUserProfile,txtUserName,txtUserScore);
            }
        }else {
            if(UserBasicInfo.getUserProfilePicture()!=null){
                imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
                txtUserName.setText(getResources().getString(R.string.app_name));

            }
        }

        // Runs after setupUI, because parsing clears and fills loactionLists and sets the adapter
        // on the list view that setupUI creates.
        parseClientDetail();

        //hide the map layout while the sliding menu is open
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                mapFrameLayout.setVisibility(View.GONE);
            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                mapFrameLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each key under "data" maps to an array of objects that hold city, city_code, area, latitude,
     * longitude and address, and each object becomes one entry with area as its name. With at
     * least one entry it binds the adapter and centres the map; with none it starts the fetch.
     */
    public void parseClientDetail(){
        // The empty default makes the JSONObject constructor throw, so on a first run the catch
        // below is reached with callAPi still true and the fetch starts.
        String details=preferences.getString("client_details","");
        // Stays true unless at least one entry is parsed; a "data" object whose arrays are all
        // empty also leads to a fetch.
        boolean callAPi=true;
        try {
            JSONObject jsonObject=new JSONObject(details);
            JSONObject jsonDetails=jsonObject.getJSONObject("data");

            Iterator<String> iterator = jsonDetails.keys();
            // Cleared only once "data" is found, so the second parse after the fetch replaces the
            // entries instead of appending to them, and a cache that fails to parse leaves the old
            // entries in place.
            loactionLists.clear();
            while( iterator.hasNext() ) {
                final String key = String.valueOf(iterator.next());
                JSONArray jsonArray = jsonDetails.getJSONArray(key);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObj=jsonArray.getJSONObject(i);
                    String currentCity=jsonObj.getString("city");
                    String cityCode=jsonObj.getString("city_code");
                    // "area" becomes the entry name shown as the row title and the marker title.
                    String allianceName=jsonObj.getString("area");
                    String alliance_latitude = jsonObj.getString("latitude");
                    String alliance_longitude = jsonObj.getString("longitude");
                    String alliance_address = jsonObj.getString("address");

                    final LoactionList loactionList=new LoactionList();
                    loactionList.setCity(currentCity);
                    loactionList.setCity_code(cityCode);
                    loactionList.setAddress(alliance_address);
                    loactionList.setName(allianceName);
                    loactionList.setLat(alliance_latitude);
                    loactionList.setLongi(alliance_longitude);
                    loactionLists.add(loactionList);
                    callAPi=false;
                }
            }

            //sort array list by city
            Collections.sort(loactionLists, new Comparator<LoactionList>() {
                @Override
                public int compare(LoactionList lhs, LoactionList rhs) {
                    try {
                        // Null cities sort first, then String.compareTo orders the rest by
                        // character code, case-sensitive: null against "Rome" gives -1, and
                        // "Milan" against "Rome" is negative, so Milan comes first.
                        return lhs.getCity() == null ? (rhs.getCity() == null ? 0 : -1)
                                : (rhs.getCity() == null ? 1 : lhs.getCity().compareTo(rhs.getCity()));
                    }catch (Exception e){}
                    return  0;
                }
            });

        }catch (Exception e){}

        if(callAPi){
            // The task stores its response under "client_details" and calls this method again, so
            // the list is then filled from preferences. It runs once per screen, so a reply that
            // lists no outlet does not start another.
            if (!clientDetailsFetched) {
                clientDetailsFetched = true;
                new  GetClientLocationDetails().execute();
            }
        }else {
            // A new adapter each time; it reads loactionLists directly, so it shows whatever the
            // parse left there.
            LocationAdapter adapter = new LocationAdapter(GoogleMapViewActivity.this);
            loactionsListView.setAdapter(adapter);
            boundsBuilder = new LatLngBounds.Builder();
            // The initial camera and the bounds use only the first sorted entry, and only when
            // both its latitude and longitude are numbers.
            if (loactionLists.size() > 0) {
                if(!TextUtils.isEmpty(loactionLists.get(0).getLat()) && !TextUtils.isEmpty(loactionLists.get(0).getLongi())) {
                    try {
                        currentLocationLatLng = new LatLng(Double.parseDouble(loactionLists.get(0).getLat()), Double.parseDouble(loactionLists.get(0).getLongi()));
                        boundsBuilder.include(currentLocationLatLng);
                        setUpMapIfNeeded();
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        // Shown in both branches, so the list is visible while the fetch is still running.
        loactionsListView.setVisibility(View.VISIBLE);
    }
    /**
     * Redraws every marker and then moves the camera to currentLocationLatLng at zoom 13; the
     * camera stays put while no numeric location has been found.
     */
    private void setUpMapIfNeeded() {
        if (mMap != null) {
            setUpMap();
            if (currentLocationLatLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocationLatLng, 13));
            }

        }
    }
    private void setUpMap() {

        // Clearing first keeps repeated calls, one per parse or task reply, from stacking
        // duplicate markers.
        mMap.clear();
        for (int i = 0; i < loactionLists.size(); i++) {
            // An entry with both coordinates empty is placed at latitude 0, longitude 0, under its
            // name. One with a single coordinate empty, or one that is not a number, gets no
            // marker.
            if(TextUtils.isEmpty(loactionLists.get(i).getLat()) && TextUtils.isEmpty(loactionLists.get(i).getLongi())) {
                mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble("0"), Double.parseDouble("0"))).title(loactionLists.get(i).getName()));
            }else{
                try {
                    mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(loactionLists.get(i).getLat()), Double.parseDouble(loactionLists.get(i).getLongi()))).title(loactionLists.get(i).getName()));
                } catch (NumberFormatException e) {
                }
            }
        }

    }


    @Override
    protected void onResume() {

        super.onResume();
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

    /**
     * Every menu item, including home, toggles the sliding menu and is reported as handled.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        toggle();
        return true;
    }

    /**
     * Used For set some action listeners like click,long press etc
     *
     */
    private void setupUI()
    {
        // The list is created here, which is why parseClientDetail must run after setupUI.
        loactionLists=new ArrayList<LoactionList>();

        // The header is inflated with no parent and attached to the list below, so mapFrameLayout
        // is found in it rather than in the activity layout.
        View mTop = LayoutInflater.from(this).inflate(R.layout.map_item, null);
        mapFrameLayout = (FrameLayout) mTop.findViewById(R.id.mapFrame);
        loactionsListView= (ListView) findViewById(R.id.listVw_map);
        txtMinimizeMap=(TextView)findViewById(R.id.txtVw_tab_minimize);

        // Takes the map from the fragment with id map; getMap can return null.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // add the map layout as the list header
        loactionsListView.addHeaderView(mTop);
        txtMinimizeMap.setTypeface(helvetica);

        //add listeners
        txtMinimizeMap.setOnClickListener(this);
        // Both views send their clicks to onClick, which hands them to the base class.
        titleNotifiCount.setOnClickListener(this);

        // getMap is null where the map services are missing; the map is then left out.
        if (mMap != null) {
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                }
            });
        }

        //hide and display login logout
        if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {
           txtLogout.setText("Log In");
        }else{
            txtLogout.setText("Logout");
        }
        //visible or hide update text field
        if(sharedPreferencesVersion.getInt("availableVersion",1)>IxvetraFunctions.getCurrentVersion()){
            rowUpdateApp.setVisibility(View.VISIBLE);
        }else {
            rowUpdateApp.setVisibility(View.GONE);
        }
    }

    //layout click listener
    @Override
    public void onClick(View v) {
        // All clicks go to the base activity's handler.
        super.onClick(v);
    }
    /**
     * Used For get client location Details
     *
     */
    private class GetClientLocationDetails extends AsyncTask<String, String, String>
    {

        //pre execute call
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        //fetch the client locations in background
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // A task cancelled before it starts sends no request and returns null, which
            // onPostExecute then treats as a failed reply.
            if (isCancelled()) {
                return null;
            } else {
                SharedPreferences sharedPreferences=myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
                // Read again on each run, so a base URL refreshed by BaseUrlAsyncTask is picked up
                // the next time; with none stored the URL is just the file name.
                final String url = sharedPreferences.getString("base_url", "");

                String mainUrl = url + "get_client_location_details.php";

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("client_id", getResources().getString(R.string.Client_ID)));
                Log.i(TAG, "Request Parameter for Get client location details: "+" client_id - "+getResources().getString(R.string.Client_ID));
                result = httpConnectRequest.makeHttpPostRequest(mainUrl, nameValuePairs);
                Log.i(TAG, "Response of Get client location details:" +result);
            }
            return result;


        }
        //store the response and show the locations, or refresh the base url on failure
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply starts BaseUrlAsyncTask; since clientDetailsFetched stays set,
            // this screen makes no second request.
            if (!TextUtils.isEmpty(result)) {
                try {
                    // The reply is cached before parsing, so later visits to this screen read it
                    // without a request; commit writes synchronously on the UI thread.
                    editor.putString("client_details",result);
                    editor.commit();

                    // The guard flag is already set, so if the reply still parses to no entries
                    // this call cannot start another fetch.
                    parseClientDetail();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                BaseUrlAsyncTask myAsyncTask=new BaseUrlAsyncTask(myContext);
                myAsyncTask.execute();
            }
        }
    }

    /**
     * Posts the access token, user id, is_user=1 and client id to the base URL plus
     * "poweredAppMapApi.php" and appends the first element of "maplocation" (title, lat, long,
     * address) to the list without clearing or sorting it.
     */
    public class GetLocationForClient extends  AsyncTask<String,String,String>{
        int position;
        String msg="";

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPreferences=myContext.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
            final String url = sharedPreferences.getString("base_url", "");

            String mainUrl=url+"poweredAppMapApi.php";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getIxvetraAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("is_user","1"));
            nameValuePairs.add(new BasicNameValuePair("fbId", UserBasicInfo.getIxvetraUserId()));
            nameValuePairs.add(new BasicNameValuePair("powered_app_client_id",getResources().getString(R.string.Client_ID)));
            Log.i(TAG, "Request Parameter Map - "+UserBasicInfo.getIxvetraUserId());
            String result = httpConnectRequest.makeHttpPostRequest(mainUrl, nameValuePairs);
            Log.i(TAG, "Response of Map :" +result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("maplocation");
                    // Only index 0 is read; an empty array throws JSONException, which is caught
                    // below and starts BaseUrlAsyncTask.
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    String allianceName = jsonObject1.getString("title");
                    String alliance_latitude = jsonObject1.getString("lat");
                    String alliance_longitude = jsonObject1.getString("long");
                    String alliance_address = jsonObject1.getString("address");

                    LoactionList loactionList = new LoactionList();
                    loactionList.setAddress(alliance_address);
                    loactionList.setName(allianceName);
                    loactionList.setLat(alliance_latitude);
                    loactionList.setLongi(alliance_longitude);
                    // No city is set here, so this entry has a null city, which the comparator in
                    // parseClientDetail would place first.
                    loactionLists.add(loactionList);

                    loactionsListView.setVisibility(View.VISIBLE);
                    LocationAdapter adapter = new LocationAdapter(GoogleMapViewActivity.this);
                    loactionsListView.setAdapter(adapter);

                    // An existing camera target is kept; only a first location moves the camera.
                    if (currentLocationLatLng == null) {
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        if(!TextUtils.isEmpty(alliance_latitude)&& !TextUtils.isEmpty(alliance_longitude)) {
                            // Non-numeric coordinates throw NumberFormatException, which is caught
                            // below like a JSON failure and also starts BaseUrlAsyncTask.
                            currentLocationLatLng = new LatLng(Double.parseDouble(alliance_latitude), Double.parseDouble(alliance_longitude));
                            boundsBuilder.include(currentLocationLatLng);
                        }
                    }
                    setUpMapIfNeeded();
                }catch (Exception e){
                    BaseUrlAsyncTask myAsyncTask=new BaseUrlAsyncTask(myContext);
                    myAsyncTask.execute();
                }
            }else {
                BaseUrlAsyncTask myAsyncTask=new BaseUrlAsyncTask(myContext);
                myAsyncTask.execute();

            }
        }
    }

    /**
     * Same request and handling as GetLocationForClient, except that the URL base comes from the
     * url string resource, the client id is a literal, and city and city_code are also read.
     */
    public class GetLocationWithCityForClient extends  AsyncTask<String,String,String>{
        int position;
        String msg="";

        @Override
        protected String doInBackground(String... params) {
            String mainUrl=getResources().getString(R.string.url)+"poweredAppMapApi.php";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("accessToken", UserBasicInfo.getIxvetraAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("is_user","1"));
            nameValuePairs.add(new BasicNameValuePair("fbId", UserBasicInfo.getIxvetraUserId()));
            nameValuePairs.add(new BasicNameValuePair("powered_app_client_id","28"));
            Log.i(TAG, "Request Parameter Map - "+UserBasicInfo.getIxvetraUserId());
            String result = httpConnectRequest.makeHttpPostRequest(mainUrl, nameValuePairs);
            Log.i(TAG, "Response of Map :" +result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("maplocation");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                    String currentCity=jsonObject1.getString("city");
                    String cityCode=jsonObject1.getString("city_code");
                    String allianceName = jsonObject1.getString("title");
                    String alliance_latitude = jsonObject1.getString("lat");
                    String alliance_longitude = jsonObject1.getString("long");
                    String alliance_address = jsonObject1.getString("address");

                    LoactionList loactionList = new LoactionList();
                    loactionList.setCity(currentCity);
                    loactionList.setCity_code(cityCode);
                    loactionList.setAddress(alliance_address);
                    loactionList.setName(allianceName);
                    loactionList.setLat(alliance_latitude);
                    loactionList.setLongi(alliance_longitude);
                    loactionLists.add(loactionList);

                    loactionsListView.setVisibility(View.VISIBLE);
                    LocationAdapter adapter = new LocationAdapter(GoogleMapViewActivity.this);
                    loactionsListView.setAdapter(adapter);

                    if (currentLocationLatLng == null) {
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        if(!TextUtils.isEmpty(alliance_latitude)&& !TextUtils.isEmpty(alliance_longitude)) {
                            currentLocationLatLng = new LatLng(Double.parseDouble(alliance_latitude), Double.parseDouble(alliance_longitude));
                            boundsBuilder.include(currentLocationLatLng);
                        }
                    }
                    setUpMapIfNeeded();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Used For Map location list
     *
     */
    public class LocationAdapter extends BaseAdapter
    {
        /**
         * Stored but not read by the methods below; inflation uses the activity's inflater
         * service.
         */
        private Context mContext;
        private LayoutInflater layoutInflater;
        View view;
        private ViewHolder viewHolder;

        public LocationAdapter(Context c)
        {
            mContext = c;
            // Uses the enclosing activity's getSystemService, not that of the given context.
            layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Counted live from the shared list, so the list view header is not part of this
            // count.
            return loactionLists.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null and getItemId always 0, so the row listeners below use
            // the captured position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; the holder stored in its tag saves
            // the view lookups.
            view=convertView;
            //for every first time
            if(convertView==null)
            {
                // Inflated with a null parent, so the row is not attached until the list view adds
                // it.
                view=layoutInflater.inflate(R.layout.google_map_list_item, null);
                viewHolder=new ViewHolder();
                //intilized views
                viewHolder.txtTitle=(TextView)view.findViewById(R.id.txtVw_map_name);
                viewHolder.txtClientAddress=(TextView)view.findViewById(R.id.txtVw_map_address);
                viewHolder.directionImageView=(ImageView)view.findViewById(R.id.imgVw_map_direction);
                //set tag for view holder
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder=(ViewHolder) view.getTag();
            }
            //setText for views
            viewHolder.txtTitle.setText(loactionLists.get(position).getName()+"");
            viewHolder.txtClientAddress.setText(loactionLists.get(position).getAddress()+"");

            //move the map to the selected location
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMap != null) {
                        // Position 0 is the map header, so selecting it scrolls the map back into
                        // view before the camera moves.
                        loactionsListView.setSelection(0);
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        LatLng currentLocationLatLng;
                        // Same rule as the markers: both coordinates empty means latitude 0,
                        // longitude 0. A row whose coordinates are not numbers leaves the map
                        // where it is.
                        if (TextUtils.isEmpty(loactionLists.get(position).getLat()) && TextUtils.isEmpty(loactionLists.get(position).getLongi())) {
                            currentLocationLatLng = new LatLng(Double.parseDouble("0"), Double.parseDouble("0"));
                            boundsBuilder.include(currentLocationLatLng);
                        }else{
                            try {
                                currentLocationLatLng = new LatLng(Double.parseDouble(loactionLists.get(position).getLat()),Double.parseDouble(loactionLists.get(position).getLongi()));
                            } catch (NumberFormatException e) {
                                return;
                            }
                            boundsBuilder.include(currentLocationLatLng);
                        }

                        // Zoom 17 brings the camera closer than the zoom 13 used when the map is
                        // first set up.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocationLatLng, 17));
                    }
                }
            });

            viewHolder.directionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Action Tracking
                    trackAction(getResources().getString(R.string.txtLocation),"get_direction_click");

                    // The coordinates go into the URL as stored, for example lat "41.5" and longi
                    // "12.5" give "daddr=41.5,12.5"; empty values give "daddr=,".
                    String address="http://maps.google.com/maps?"+
                            "daddr="+loactionLists.get(position).getLat()+","+loactionLists.get(position).getLongi()+
                            "&directionsmode=driving";

                    // Launch Map Activity
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(address));
                    // The view intent goes to whatever app handles the maps URL, such as a maps
                    // app or a browser.
                    startActivity(intent);
                }
            });

            return view;
        }
        /**
         * Used for list row viewHolder
         *
         */
        class ViewHolder
        {
            TextView txtTitle,txtClientAddress;
            ImageView directionImageView;

        }
    }
    /**
     * Plain holder for one location; the coordinates stay strings and are parsed only when a
     * marker is drawn, the camera moves or a row is tapped, and each of those places deals with
     * empty or non-numeric text on its own.
     */
    public class LoactionList{

        /**
         * Null for entries added by GetLocationForClient, which reads no city.
         */
        public String city;
        public String city_code;
        public String name;
        public String address;
        /**
         * Latitude as received; an empty lat and longi together put the marker at 0,0, while a
         * non-numeric value or a single empty coordinate gives no marker.
         */
        public String lat;
        public String longi;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCity_code() {
            return city_code;
        }

        public void setCity_code(String city_code) {
            this.city_code = city_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLongi() {
            return longi;
        }

        public void setLongi(String longi) {
            this.longi = longi;
        }
    }

}
