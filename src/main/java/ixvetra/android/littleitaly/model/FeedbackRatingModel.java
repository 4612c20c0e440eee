/*
 * point holds the rating as text; FeedBackListAdapter parses it with Float.parseFloat and writes
 * back whole numbers such as "4".
 */
package ixvetra.android.littleitaly.model;

/**
 * One feedback question and the rating given to it.
 */
public class FeedbackRatingModel {

	private String parameterName;
	private String point;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
