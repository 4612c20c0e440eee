/*
 * Members are plain statics with no locking; the tasks shown touch them from onPostExecute, which
 * runs on the main thread. Writers refill lists in place, so adapters and loops that read them see
 * the current contents. Nothing here is saved when the process ends.
 */
package ixvetra.android.littleitaly.constants;

import java.util.ArrayList;

import ixvetra.android.littleitaly.model.FeedbackRatingModel;
import ixvetra.android.littleitaly.model.UserUpdateInfo;

/**
 * State shared by the screens for as long as the process lives.
 */
public class Constant {

	/** The feed's rows, newest first, as the adapter draws them. */
	public static ArrayList<UserUpdateInfo> arrayListClientUpdateInfos = new ArrayList<UserUpdateInfo>();
	public static ArrayList<UserUpdateInfo> arrayListWhatsUp = new ArrayList<UserUpdateInfo>();
	public static ArrayList<UserUpdateInfo> arrayListDiscussion = new ArrayList<UserUpdateInfo>();
	public static ArrayList<UserUpdateInfo> arrayListTrending = new ArrayList<UserUpdateInfo>();
	public static ArrayList<UserUpdateInfo> arrayListMyChat = new ArrayList<UserUpdateInfo>();
	public static ArrayList<UserUpdateInfo> arrayListSearchResult = new ArrayList<UserUpdateInfo>();
	/** The user's notifications, newest first. */
	public static ArrayList<UserUpdateInfo> notificationList = new ArrayList<UserUpdateInfo>();
	/**
	 * FeedBackListAdapter reads this list on every getCount and getView and writes ratings back
	 * into its models.
	 */
	public static ArrayList<FeedbackRatingModel> feedbackRatingModels = new ArrayList<FeedbackRatingModel>();

	/** Names of the gallery tiles opened on the way to the images shown. */
	public static ArrayList<String> selectedViewName = new ArrayList<String>();
	public static ArrayList<String> selectedImageUrls = new ArrayList<String>();
	public static String viewSelected = "";

	public static boolean isLinkClicked = false;
	public static boolean isSearch = false;
	public static String searchQuery = "";
	public static int searchLimit = 0;

	private static String cityCode;
	private static String gcm_Registered_Id;
	/**
	 * Set from the count in the notifications reply and reset to 0 on logout; the badges show only
	 * when it is above 0.
	 */
	private static int userNotificationCount;
	private static String lastNotification;
	private static String leastUpdate_ClientProfile;

	public static String getCityCode() {
		return cityCode;
	}

	public static void setCityCode(String cityCode) {
		Constant.cityCode = cityCode;
	}

	public static String getGcm_Registered_Id() {
		return gcm_Registered_Id;
	}

	public static void setGcm_Registered_Id(String gcm_Registered_Id) {
		Constant.gcm_Registered_Id = gcm_Registered_Id;
	}

	public static int getUserNotificationCount() {
		return userNotificationCount;
	}

	public static void setUserNotificationCount(int userNotificationCount) {
		Constant.userNotificationCount = userNotificationCount;
	}

	/** The time of the newest notification the user was sent. */
	public static void setLastNotification(String lastNotification) {
		// Kept as the server's timestamp text, unparsed; NotificationsAsyncTask passes the first
		// entry's date.
		Constant.lastNotification = lastNotification;
	}

	/** The time of the oldest update the feed holds. */
	public static void setLeastUpdate_ClientProfile(String leastUpdate_ClientProfile) {
		Constant.leastUpdate_ClientProfile = leastUpdate_ClientProfile;
	}
}
