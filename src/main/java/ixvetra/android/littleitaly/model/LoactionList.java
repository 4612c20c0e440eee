/*
 * A plain holder for one outlet's fields, each kept as text. The setters do no checks, so null,
 * empty or malformed values pass through unchanged. Each instance is separate, unlike the static
 * holders in this package.
 */
package ixvetra.android.littleitaly.model;

/**
 * One outlet of the client, as get_client_location_details.php sends it.
 */
public class LoactionList {

	private String city;
	private String city_code;
	private String area;
	/**
	 * Latitude as text; callers must parse it, and a bad value fails only at that point.
	 */
	private String lat;
	/**
	 * Longitude as text, under the name longi; the same parsing rule applies as for lat.
	 */
	private String longi;
	private String address;
	private String contac_no;
	/**
	 * Each email field is kept as a single string; nothing here splits or validates it.
	 */
	private String primary_email_id;
	private String cc_email_id;
	private String bcc_email_id;
	private String feedback_email;
	private String feedback_cc;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContac_no() {
		return contac_no;
	}

	public void setContac_no(String contac_no) {
		this.contac_no = contac_no;
	}

	public String getPrimary_email_id() {
		return primary_email_id;
	}

	public void setPrimary_email_id(String primary_email_id) {
		this.primary_email_id = primary_email_id;
	}

	public String getCc_email_id() {
		return cc_email_id;
	}

	public void setCc_email_id(String cc_email_id) {
		this.cc_email_id = cc_email_id;
	}

	public String getBcc_email_id() {
		return bcc_email_id;
	}

	public void setBcc_email_id(String bcc_email_id) {
		this.bcc_email_id = bcc_email_id;
	}

	public String getFeedback_email() {
		return feedback_email;
	}

	public void setFeedback_email(String feedback_email) {
		this.feedback_email = feedback_email;
	}

	public String getFeedback_cc() {
		return feedback_cc;
	}

	public void setFeedback_cc(String feedback_cc) {
		this.feedback_cc = feedback_cc;
	}
}
