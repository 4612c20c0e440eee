/*
 * Holds one update of the feed as plain fields with a getter and mostly a setter for each. Only
 * the id is numeric; everything else, the image size included, is kept as text and left to the
 * reader to parse or compare.
 */
package ixvetra.android.littleitaly.model;

/**
 * One row of the feed, as getUpdates.php sends it.
 */
public class UserUpdateInfo {

	/**
	 * Compared as a number elsewhere in this document: the feed test expects ids such as 101, 107
	 * and 108 in list order.
	 */
	private int id;
	private String image;
	private String date;
	private String title;
	private String updateMessage;
	private String clientId;
	private String imageUrl;
	/**
	 * Height and width stay strings, so a caller that needs pixel sizes must parse them and cope
	 * with null or non-numeric text.
	 */
	private String img_height;
	private String img_width;
	private String update_link;
	private String app_download_text;
	private String app_download_link;
	private String powered_by_text;
	/**
	 * From here on the fields have getters only. No method shown here assigns them, so on an
	 * object built with new and filled through the setters each of these getters returns null.
	 */
	private String addr1;
	private String addr2;
	private String updatedSince;
	private String chatCount;
	private String mobile;
	private String category;
	private String categoryName;
	private String isUser;
	private String profile_name;
	private String seenBy;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.updateMessage = updateMessage;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImg_height() {
		return img_height;
	}

	public void setImg_height(String img_height) {
		this.img_height = img_height;
	}

	public String getImg_width() {
		return img_width;
	}

	public void setImg_width(String img_width) {
		this.img_width = img_width;
	}

	public String getUpdate_link() {
		return update_link;
	}

	public void setUpdate_link(String update_link) {
		this.update_link = update_link;
	}

	public String getApp_download_text() {
		return app_download_text;
	}

	public void setApp_download_text(String app_download_text) {
		this.app_download_text = app_download_text;
	}

	public String getApp_download_link() {
		return app_download_link;
	}

	public void setApp_download_link(String app_download_link) {
		this.app_download_link = app_download_link;
	}

	public void setPowered_by_text(String powered_by_text) {
		this.powered_by_text = powered_by_text;
	}

	public String getAddr1() {
		return addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public String getUpdatedSince() {
		return updatedSince;
	}

	public String getChatCount() {
		return chatCount;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCategory() {
		return category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getIsUser() {
		return isUser;
	}

	public String getProfile_name() {
		return profile_name;
	}

	public String getSeenBy() {
		return seenBy;
	}
}
