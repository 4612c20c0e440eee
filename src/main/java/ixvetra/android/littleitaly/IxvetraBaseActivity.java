/*
 * Base screen for the app's activities. It builds a left sliding menu of navigation rows, styles
 * the action bar, opens two preference files, gets network and helper objects, and routes most
 * menu taps through one onClick. onCreate must run first, because it loads the typefaces and the
 * menu layout that setUI and every later listener depend on. Most rows close the menu with toggle,
 * call trackAction and start another activity, unless the current screen is already the target.
 * Methods share the overlay step counter, a reused location buffer and the help flag, which
 * onPostCreate reads to show the help overlay on first launch; subclasses may call setTitleBar to
 * get a title with a tappable notification count.
 */
package ixvetra.android.littleitaly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import ixvetra.android.littleitaly.commanUtility.LogOutAsyncTask;
import ixvetra.android.littleitaly.commanUtility.IxvetraFunctions;
import ixvetra.android.littleitaly.model.UserBasicInfo;
import ixvetra.android.littleitaly.networkInfo.CheckNetworkStatus;
import ixvetra.android.littleitaly.networkInfo.HttpConnectRequest;

import privaza.android.uncaughtexception.ExceptionHandler;

/**
 * Abstract, so each screen extends it. The activity is its own click listener for most menu rows,
 * while the Help and Privacy Policy rows get separate inline listeners.
 */
public abstract class IxvetraBaseActivity extends SlidingFragmentActivity implements View.OnClickListener {

//	Variable Section
	
	protected  int counter=0;

	/**
	 * Taken from getSupportActionBar in onCreate; setTitleBar relies on it being set there before
	 * any call.
	 */
	protected ActionBar actionBar;
	/**
	 * setUI fills these from the menu layout. They are protected so subclasses can read or change
	 * them after super.onCreate returns.
	 */
	protected TableRow rowWhatsUp, rowDiscussion,rowAsk,rowAboutExotica,rowGallery,rowLoyalty,rowLocation,rowFranchise;
	protected TableRow rowAboutIxvetra,rowReservation,rowSetting,rowLogout;
	protected TableRow rowNotification,rowHelp,rowPrivacyPolicy;
	protected TableRow rowInviteFriend,rowChangeCity;
	protected TableRow rowFeedback,rowLoyaltyForm,rowUpdateApp;
	protected SlidingMenu slidingMenu;
	protected RelativeLayout rowUserProfile;
	protected TextView txtWhatsUp,txtDiscussion,txtAsk,txtAboutExotica,txtGallery,txtLoyalty,txtLocation, txtSetting,txtLogout;
	protected ImageView imgUserProfile;
	protected TextView txtUserName,txtPage0,txtPage01,txtUserScore;
	protected TextView txtFeedback,txtNotifiCount,txtNotification,txtHelp;
	/**
	 * Only setTitleBar sets this. Until then it is null, so the last branch of onClick never
	 * matches a tapped view.
	 */
	protected TextView titleNotifiCount;
	protected TextView txtChangeCity;

	/**
	 * Loaded from assets at the start of onCreate, before setUI and setTitleBar apply helvetica to
	 * labels.
	 */
	protected Typeface helvitica_Lt,helvetica;
	


	/**
	 * Each editor belongs to the matching preferences file; onPostCreate writes the help flag
	 * through editorVersion and commits it.
	 */
	protected SharedPreferences preferences,sharedPreferencesVersion;
	protected SharedPreferences.Editor editorVersion;
	protected SharedPreferences.Editor editor;
  /**
   * Buffer for getLocationOnScreen: index 0 receives x and index 1 receives y, in screen pixels.
   * showOverLay and its Next listener overwrite it on every read.
   */
  int[] reservetionLocations=new int[2];
/**
 * Set in onCreate through static factory calls with this activity as context; the logout path
 * checks connectivity through networkStatus.
 */
protected 	CheckNetworkStatus networkStatus;
protected	IxvetraFunctions ixvetraFunctions;
protected	HttpConnectRequest httpConnectRequest;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must load before setUI, which calls setTypeface on the menu labels with helvetica.
		helvetica = Typeface.createFromAsset(getAssets(),"helvetica_normal.ttf");
		helvitica_Lt = Typeface.createFromAsset(getAssets(),"helvetica_light.otf");
		
		//----UNCAUGHT EXCEPTION----------------------------------------------------------
						if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
							// The instanceof check installs the handler once per process. Later
							// activities find it already set and leave it, so handlers do not
							// stack on each screen start.
							Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(IxvetraBaseActivity.this,getResources().getString(R.string.Client_ID))); 
						}
        //--------------------------------------------------------------------------------
		
		actionBar= getSupportActionBar();
		// Tapping this icon arrives in onMenuItemSelected as android.R.id.home, which toggles the
		// menu.
		actionBar.setIcon(R.drawable.slide_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_title)));
		actionBar.setDisplayShowTitleEnabled(false);
		// The menu opens from the left and can be dragged from anywhere on the screen; its visible
		// width comes from the offset dimension. A fade of 0.35 partly dims the menu while it
		// slides.
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// Set the behind view (menu content layout resource)
		setBehindContentView(R.layout.menu_layout);		
		
		// The help flag is kept in the "versionCodes" file, apart from the package-named
		// preferences.
		this.sharedPreferencesVersion=getSharedPreferences("versionCodes", MODE_PRIVATE);
		this.editorVersion=sharedPreferencesVersion.edit();
		// This preferences file is named after the package, apart from the "versionCodes" file
		// above.
		preferences=this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		editor=preferences.edit();
		
		networkStatus=CheckNetworkStatus.getInstanceCheckNetworkStatus(this);
		ixvetraFunctions=IxvetraFunctions.getInstanceOfIxvetraFunctions(this);
		httpConnectRequest=HttpConnectRequest.getInstanceOfHttpConnectRequest(this);
		
		
		// The action bar slides together with the content when the menu opens.
		setSlidingActionBarEnabled(true);

		// Called last because it looks up rows in the menu layout set above; a missing view
		// returns null and the first setTypeface call would throw.
		setUI();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every item, so all selections are consumed here; only home does
		// anything.
		switch (item.getItemId()) {
		// The home button opens or closes the sliding menu
		case android.R.id.home:

			toggle();
			break;
		}
		return true;
	}



	/**
	 * Binds every menu row and label, applies helvetica, and wires listeners. Most rows use this
	 * activity's onClick; Help and Privacy Policy use inline listeners.
	 */
	private void setUI(){

		imgUserProfile  = (ImageView) findViewById(R.id.imgForUser_menu);

		txtUserName  = (TextView) findViewById(R.id.txtUserName_menu);
		txtUserScore = (TextView) findViewById(R.id.txtUserScore_menu);

		rowUserProfile  = (RelativeLayout) findViewById(R.id.tableRowForProfile);
		rowUpdateApp    = (TableRow) findViewById(R.id.tableRowForUpdate);
		rowAboutExotica = (TableRow) findViewById(R.id.tableRowForAboutExotica);
		rowGallery      = (TableRow) findViewById(R.id.tableRowForGallery);
		rowLocation     = (TableRow) findViewById(R.id.tableRowForLocation);
		rowFranchise     = (TableRow) findViewById(R.id.tableRowForFranchise);
		rowWhatsUp      = (TableRow) findViewById(R.id.tableRowForWhatsUp);
		rowDiscussion   = (TableRow) findViewById(R.id.tableRowForDiscussion);
		rowFeedback       = (TableRow) findViewById(R.id.tableRowForFeedback);
		rowLoyaltyForm	= (TableRow) findViewById(R.id.tableRowForloyalty_form);
		rowAsk		=(TableRow)findViewById(R.id.tableRowForAsk);
		rowInviteFriend = (TableRow) findViewById(R.id.tableRowInviteFriend);
		rowChangeCity   = (TableRow) findViewById(R.id.tableRowForChangeCity);
		rowSetting      = (TableRow) findViewById(R.id.tableRowForSetting);
		rowLoyalty      = (TableRow) findViewById(R.id.tableRowForLoyality);
		rowNotification = (TableRow) findViewById(R.id.tableRowForNotification);
		rowPrivacyPolicy = (TableRow) findViewById(R.id.tableRowForPrivacyPolicy);
		rowAboutIxvetra  = (TableRow) findViewById(R.id.tableRowAboutIxvetra);
		rowReservation  = (TableRow) findViewById(R.id.tableRowForReservation);
		rowHelp         = (TableRow) findViewById(R.id.tableRowForHelp);
		rowLogout       = (TableRow) findViewById(R.id.tableRowForLogout);

		txtAboutExotica = (TextView) findViewById(R.id.txtAboutExotica_menu);
		txtGallery      = (TextView) findViewById(R.id.txtGallery_menu);
		txtLocation     = (TextView) findViewById(R.id.txtLocation_menu);

		txtLoyalty      = (TextView) findViewById(R.id.txtLoyality_menu);
		txtPage0        = (TextView) findViewById(R.id.txtPage_0);

		txtWhatsUp      = (TextView) findViewById(R.id.txtWhatsUP_menu);
		txtDiscussion   = (TextView) findViewById(R.id.txtDiscussion_menu);
		txtFeedback     = (TextView) findViewById(R.id.txtFeedback_menu);
		txtAsk = (TextView)findViewById(R.id.txtAsk_menu);
		txtPage01       = (TextView) findViewById(R.id.txtPage_01);

		txtChangeCity   = (TextView) findViewById(R.id.txtChangeCity_menu);
		txtSetting      = (TextView) findViewById(R.id.txtSetting_menu);
		txtLogout       = (TextView) findViewById(R.id.txtLogout_menu);

		txtNotification = (TextView) findViewById(R.id.txtNotification_menu);
		txtNotifiCount  = (TextView) findViewById(R.id.txtNotifiCount_menu);

		txtHelp         = (TextView) findViewById(R.id.txtHelp_menu);


		txtHelp.setTypeface(helvetica);
		txtLoyalty.setTypeface(helvetica);
		txtAboutExotica.setTypeface(helvetica);
		txtGallery.setTypeface(helvetica);
		txtLocation.setTypeface(helvetica);
		txtNotification.setTypeface(helvetica);


		txtUserName.setTypeface(helvetica);
		txtUserScore.setTypeface(helvetica);
		txtPage0.setTypeface(helvetica);
		txtWhatsUp.setTypeface(helvetica);
		txtDiscussion.setTypeface(helvetica);
		txtFeedback.setTypeface(helvetica);
		txtAsk.setTypeface(helvetica);
		txtPage01.setTypeface(helvetica);
		txtChangeCity.setTypeface(helvetica);
		txtSetting.setTypeface(helvetica);
		txtLogout.setTypeface(helvetica);

		//--click listener for menu items-----------------------

		rowAboutExotica.setOnClickListener(this);
		rowUpdateApp.setOnClickListener(this);
		rowLoyalty.setOnClickListener(this);
		rowGallery.setOnClickListener(this);
		rowLocation.setOnClickListener(this);
		rowFranchise.setOnClickListener(this);
		rowAboutIxvetra.setOnClickListener(this);
		rowReservation.setOnClickListener(this);
		rowWhatsUp.setOnClickListener(this);
		rowDiscussion.setOnClickListener(this);
		rowFeedback.setOnClickListener(this);
		rowLoyaltyForm.setOnClickListener(this);
		rowAsk.setOnClickListener(this);

		rowInviteFriend.setOnClickListener(this);
		rowChangeCity.setOnClickListener(this);
		rowSetting.setOnClickListener(this);
		rowNotification.setOnClickListener(this);
		// Help opens the overlay without toggling, so the menu stays open and the rows the overlay
		// points at stay visible.
		rowHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			showOverLay();
			}
		});
		rowPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the menu, then opens the privacy URL from resources in whatever app
				// handles ACTION_VIEW.
				toggle();
				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_privacy_policy_click));
				Intent policy = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_url)));
				startActivity(policy);
			}
		});
		rowLogout.setOnClickListener(this);

	}


	/**
	 * Each branch matches the tapped view by identity against a row field. getLocalClassName gives
	 * the class name without the package prefix, so the check skips restarting the screen already
	 * shown. toggle still closes the menu either way.
	 */
	@Override
	public void onClick(View v) {
		if(v==rowWhatsUp){

			toggle();
			
			if (!getLocalClassName().equals("ClientProfile_Ixvetra")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_whats_happening_click));
				Intent whatsUp = new Intent(IxvetraBaseActivity.this, ClientProfile_Ixvetra.class);
				// CLEAR_TOP removes activities above an existing instance of the target, and
				// finish removes this screen, so Back from the target does not return here.
				whatsUp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				whatsUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(whatsUp);
			}
		}

		else if(v==rowDiscussion){

			toggle();

			if (!getLocalClassName().equals("DiscussionActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_wall_click));
				Intent discussion = new Intent(IxvetraBaseActivity.this, DiscussionActivity.class);
				discussion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				discussion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(discussion);
			}
		}
		else if(v==rowAsk){

				toggle();

				if (!getLocalClassName().equals("AskQuestionActivity")) {

					trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_ask_click));
					Intent askQuestion = new Intent(this, AskQuestionActivity.class);
					askQuestion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					askQuestion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					askQuestion.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Unlike the two branches above, this one does not call finish, so the current
					// screen stays below unless CLEAR_TOP removes it.
					startActivity(askQuestion);
		}}

		else if(v==rowAboutExotica){

			toggle();
			
			// No flags and no finish, so this screen stays on the back stack under About.
			if (!getLocalClassName().equals("AboutClientActivity")) {
				Intent intent = new Intent(IxvetraBaseActivity.this,AboutClientActivity.class);
				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_about_client_click));
				startActivity(intent);
			}
		}

		else if(v==rowGallery){

			toggle();
			
			if (!getLocalClassName().equals("GalleryActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_gallery_menu_click));
				Intent galleryActivityIntent = new Intent(this, GalleryActivity.class);
				// The gallery receives its JSON and title from string resources as the extras
				// "data" and "title".
				galleryActivityIntent.putExtra("data", getResources().getString(R.string.gallery_json));
				galleryActivityIntent.putExtra("title", getResources().getString(R.string.txtGallery));
				startActivity(galleryActivityIntent);
			}
		}
		else if(v==rowLocation){

			toggle();

			if (!getLocalClassName().equals("GoogleMapViewActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_location_click));
				Intent map = new Intent(this, GoogleMapViewActivity.class);
				startActivity(map);

			}
		}
		else if(v==rowFranchise){

			toggle();

			if (!getLocalClassName().equals("FranchiseActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_Franchise_click));
				Intent map = new Intent(this, FranchiseActivity.class);
				startActivity(map);

			}
		}


		else if(v==rowLoyalty){

			toggle();

			if(!getLocalClassName().equals("LoyaltyReservationActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_loyalty_click));
				Intent map = new Intent(this,LoyaltyReservationActivity.class);
				startActivity(map);
			}
		}

		else if(v==rowLoyaltyForm){

			toggle();

			if(!getLocalClassName().equals("ApplicationFormActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_Loyalty_Application_Form_click));
				Intent map = new Intent(this,ApplicationFormActivity.class);
				startActivity(map);
			}
		}
		else if(v==rowFeedback){

			toggle();

			if(!getLocalClassName().equals("FeedbackActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_Feedback_click));
				Intent map = new Intent(this,FeedbackActivity.class);
				startActivity(map);

			}
		}
		else if(v==rowUpdateApp){

			toggle();

			// This row has no current-screen check; each tap opens the store URL from resources
			// via ACTION_VIEW.
			trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_update_app_click));
			Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_store_url)));
			startActivity(update);
		}

		else if(v==rowAboutIxvetra){

			toggle();

			if(!getLocalClassName().equals("AboutIxvetraActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_about_ixvetra_click));
				Intent aboutIxvetra = new Intent(this, AboutIxvetraActivity.class);
				aboutIxvetra.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aboutIxvetra.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				aboutIxvetra.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(aboutIxvetra);
			}
		}

		else if(v==rowReservation){

			toggle();

			if(!getLocalClassName().equals("ReservationActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_reservation_click));
				Intent reservation = new Intent(this,ReservationActivity.class);
				// NO_ANIMATION starts the reservation screen without the usual transition; this
				// screen stays below it.
				reservation.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(reservation);
			}

		}

		else if(v==rowSetting){

			toggle();

			if (!getLocalClassName().equals("SettingsActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_settings_click));
				Intent settingsActivityIntent = new Intent(this, SettingsActivity.class);
				settingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(settingsActivityIntent);
			}
		}
		
		else if(v==rowLogout){

			// Not logged in: this row acts as the login entry
			if (TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())) {

				// Counts as logged out only when both user id and token are empty; if either is
				// set, the tap goes to the logout path. This branch does not call toggle, so the
				// menu stays open.
				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_login_click));
				Intent chatRoom = new Intent(this, IxvetraFragementActivity.class);
				chatRoom.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				chatRoom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chatRoom);
				overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
			}
			else{
				// Network is checked here and again on Yes, since connectivity can change while
				// the dialog is open. Either failure shows the same toast.
				if(networkStatus.isNetworkAvailable()){

					AlertDialog.Builder builder = new AlertDialog.Builder(IxvetraBaseActivity.this);
					builder.setMessage("Do you want to Logout?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,  int which) {
							dialog.dismiss();
							if(networkStatus.isNetworkAvailable()){
								trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_logout_click));
								// The logout itself runs in LogOutAsyncTask, started with this
								// activity as its context.
								LogOutAsyncTask logoutNotificationService = new LogOutAsyncTask(IxvetraBaseActivity.this);
								logoutNotificationService.execute();
							}
							else{
								Toast.makeText(IxvetraBaseActivity.this, "Please check your network." , Toast.LENGTH_LONG).show();
							}
						}
					});

					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}else {
					Toast.makeText(IxvetraBaseActivity.this, "Please check your network." , Toast.LENGTH_LONG).show();
				}
			}

		}
		else if(v==rowNotification){

			toggle();

			if (!getLocalClassName().equals("NotificationActivity")) {

				trackAction(getResources().getString(R.string.left_panel), getResources().getString(R.string.left_panel_notification_click));
				Intent notification = new Intent(this,NotificationActivity.class);
				notification.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(notification);

			}
		}
		else if(v==titleNotifiCount){

			// Reached from the count in the title bar; behaves like the Notification row but calls
			// no trackAction.
			toggle();

			if (!getLocalClassName().equals("NotificationActivity")) {

				Intent notification = new Intent(this,NotificationActivity.class);
				notification.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(notification);

			}
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Puts the custom title bar with this title on the action bar, for the screens that show no
	 * more than a title there.
	 */
	protected void setTitleBar(String title) {
		// Each call replaces any earlier custom view and stores the new count view in
		// titleNotifiCount, whose taps go to onClick. Enabling the home button keeps the slide
		// icon tappable for toggle.
		View customView = LayoutInflater.from(this).inflate(R.layout.title_sharlocak_action_bar, null);
		TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(helvetica);
		titleTV.setText(title);
		titleNotifiCount = (TextView) customView.findViewById(R.id.action_custom_count);
		titleNotifiCount.setTypeface(helvetica);
		titleNotifiCount.setOnClickListener(this);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	public void trackAction(String category, String action){

		String screenName = "a_" + category;
		String eventname = "a_" + action;
		String applabel = "a_" + getResources().getString(R.string.app_name);

	}
	
	
	
	/**
	 * Shows the help overlay, stepping through the menu rows and the top bar.
	 */
	protected void showOverLay(){
		// A translucent, untitled theme lets the screen and open menu show through under the
		// overlay image.
		final Dialog dialog1 = new Dialog(IxvetraBaseActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog1.setContentView(R.layout.overlay_view);
		Button buttonNext=(Button)dialog1.findViewById(R.id.overlay_view_button);
		final ImageView topImageView=(ImageView)dialog1.findViewById(R.id.overlay_view_top_imageView);
		final TextView labelTextView=(TextView)dialog1.findViewById(R.id.overlay_view_label_textView1);
		RelativeLayout overlayLayout=(RelativeLayout)dialog1.findViewById(R.id.overlayLayout);
		// The first step points at the What's Up row. 25 dp is converted to pixels and subtracted
		// from the row's y; for example, density 2.0 gives 50 px, and a row at y 300 gives top
		// 250.
		rowWhatsUp.getLocationOnScreen(reservetionLocations);
		float mDensiy=getResources().getDisplayMetrics().density;
		final float margin1 = 25.0f * mDensiy;
		int left=reservetionLocations[0];
		int top=(int) ((reservetionLocations[1]-margin1));
		
		// A negative x means the row lies left of the screen edge. The location is read again, but
		// no layout params are set, so the image keeps its position from overlay_view.
		if(left<0){
			rowWhatsUp.getLocationOnScreen(reservetionLocations);
			 left = reservetionLocations[0];
			 top = (int) (reservetionLocations[1] -(margin1));
		}else{
		final RelativeLayout.LayoutParams lptemp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lptemp.setMargins(left, top, 0, 0);
		topImageView.setLayoutParams(lptemp);
		}
		
		// Reset so each opening starts at the first step, since counter lives on the activity, not
		// the dialog.
		counter=0;
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Three taps. The first (counter 0) moves the image to the Reservation row and
				// sets counter to 1. The second closes the menu, shows the top help at margin 0
				// with a Finish label and sets counter to 2. The third dismisses.
				if(counter==2){
					dialog1.dismiss();
				}else if(counter==1){
					
					toggle();
					
					RelativeLayout.LayoutParams lptemp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptemp.setMargins(0, 0, 0, 0);
					((Button)arg0).setText("Finish");
					labelTextView.setText(getResources().getString(R.string.helpTop));
					topImageView.setImageResource(R.drawable.top_help);
					topImageView.setLayoutParams(lptemp);
					counter++;
				}else{
					
					// Uses the same offset as the first step, row y minus margin1, read at tap
					// time so it matches the row's current position.
					rowReservation.getLocationOnScreen(reservetionLocations);
					int left=reservetionLocations[0];
					int top=(int) ((reservetionLocations[1]-margin1));
					
					RelativeLayout.LayoutParams lptemp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptemp.setMargins(left, top, 0, 0);
					labelTextView.setText(getResources().getString(R.string.helpReservation));
					topImageView.setLayoutParams(lptemp);
					counter++;
				}
			}
		});
		
		dialog1.show();
	}
	
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The Handler is tied to the main thread, so run executes on the UI thread 500 ms later,
		// after creation has finished.
		new Handler().postDelayed(new Runnable() {

			  // Shows the help overlay once, on the first launch
			  @Override
			  public void run() {
			   // Defaults to false, so a missing key counts as not yet shown.
			   boolean booleanHelp=sharedPreferencesVersion.getBoolean("helpDisplayed", false);
			   // A screen already finishing can show no dialog; the next one shows the help.
			   if(!booleanHelp && !isFinishing()){
			    // The flag is committed before the overlay appears, so the help shows only once,
			    // even if the user leaves midway.
			    editorVersion.putBoolean("helpDisplayed", true);
			    editorVersion.commit();
			    // Opens the menu so the rows the overlay points at are on screen when their
			    // locations are read.
			    toggle();
			    showOverLay();
			   }
			  }
			 }, 500);
		
	}

	public void dummyToggle(){}

}
