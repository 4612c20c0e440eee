/*
 * Holds one profile per process in static fields. Each setter overwrites the value for every
 * screen at once, and nothing here checks or parses it. All values stay text, totalUpdates
 * included, and every field starts null until its setter runs.
 */
package ixvetra.android.littleitaly.model;

/**
 * The client's profile, as the last server reply gave it.
 */
public class ClientBasicInfo {

	private static String clientId;
	private static String pkgId;
	private static String totalUpdates;
	private static String email;
	private static String compName;
	private static String mobile;
	private static String addr1;
	private static String addr2;
	private static String compLogo;
	private static String websiteLink;
	private static String category;
	private static String channelName;

	public static void setClientId(String clientId) {
		ClientBasicInfo.clientId = clientId;
	}

	public static void setPkgId(String pkgId) {
		ClientBasicInfo.pkgId = pkgId;
	}

	public static void setTotalUpdates(String totalUpdates) {
		ClientBasicInfo.totalUpdates = totalUpdates;
	}

	public static void setEmail(String email) {
		ClientBasicInfo.email = email;
	}

	public static void setCompName(String compName) {
		ClientBasicInfo.compName = compName;
	}

	public static void setMobile(String mobile) {
		ClientBasicInfo.mobile = mobile;
	}

	public static void setAddr1(String addr1) {
		ClientBasicInfo.addr1 = addr1;
	}

	public static void setAddr2(String addr2) {
		ClientBasicInfo.addr2 = addr2;
	}

	public static void setCompLogo(String compLogo) {
		ClientBasicInfo.compLogo = compLogo;
	}

	/**
	 * Returns the link as stored, with no scheme added; it is null until setWebsiteLink runs.
	 */
	public static String getWebsiteLink() {
		return websiteLink;
	}

	public static void setWebsiteLink(String websiteLink) {
		ClientBasicInfo.websiteLink = websiteLink;
	}

	public static void setCategory(String category) {
		ClientBasicInfo.category = category;
	}

	public static void setChannelName(String channelName) {
		ClientBasicInfo.channelName = channelName;
	}
}
