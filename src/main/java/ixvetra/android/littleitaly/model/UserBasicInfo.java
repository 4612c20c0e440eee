/*
 * Static fields give one signed-in user per process, shared by every screen and task.
 * NotificationActivity judges the login state from the id and the token, and the notification and
 * logout tasks send both to the server. Login fills in the Facebook id, name and token and the
 * score. Every value is text and goes unchecked.
 */
package ixvetra.android.littleitaly.model;

import android.graphics.Bitmap;

/**
 * The signed-in user; every field is empty when nobody is logged in.
 */
public class UserBasicInfo {

	private static String ixvetraUserId;
	private static String ixvetraAccessToken;
	private static String fbUserId;
	private static String fbUserName;
	private static String fbUserEmail;
	private static String fbAccessToken;
	/**
	 * At login the score is stored already converted by convertUserScore.
	 */
	private static String userScore;
	private static String category;
	private static String favorite;
	/**
	 * A Bitmap held in a static field stays in memory until it is replaced or the process ends.
	 */
	private static Bitmap userProfilePicture;

	public static String getIxvetraUserId() {
		return ixvetraUserId;
	}

	public static void setIxvetraUserId(String ixvetraUserId) {
		UserBasicInfo.ixvetraUserId = ixvetraUserId;
	}

	public static String getIxvetraAccessToken() {
		return ixvetraAccessToken;
	}

	public static void setIxvetraAccessToken(String ixvetraAccessToken) {
		UserBasicInfo.ixvetraAccessToken = ixvetraAccessToken;
	}

	public static void setFbUserId(String fbUserId) {
		UserBasicInfo.fbUserId = fbUserId;
	}

	public static void setFbUserName(String fbUserName) {
		UserBasicInfo.fbUserName = fbUserName;
	}

	public static void setFbUserEmail(String fbUserEmail) {
		UserBasicInfo.fbUserEmail = fbUserEmail;
	}

	public static void setFbAccessToken(String fbAccessToken) {
		UserBasicInfo.fbAccessToken = fbAccessToken;
	}

	public static void setUserScore(String userScore) {
		UserBasicInfo.userScore = userScore;
	}

	public static void setCategory(String category) {
		UserBasicInfo.category = category;
	}

	public static void setFavorite(String favorite) {
		UserBasicInfo.favorite = favorite;
	}

	public static Bitmap getUserProfilePicture() {
		return userProfilePicture;
	}

	public static void setUserProfilePicture(Bitmap userProfilePicture) {
		UserBasicInfo.userProfilePicture = userProfilePicture;
	}
}
