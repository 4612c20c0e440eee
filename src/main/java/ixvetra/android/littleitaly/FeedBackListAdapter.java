/*
 * Reads Constant.feedbackRatingModels on every call and keeps no copy, so the rows always show the
 * shared list as it stands. Whoever changes that list must call notifyDataSetChanged. Each row
 * pairs a question label with a rating bar, and the bar's changes go straight back into that row's
 * model.
 */
package ixvetra.android.littleitaly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import ixvetra.android.littleitaly.constants.Constant;
import ixvetra.android.littleitaly.model.FeedbackRatingModel;

/**
 * One row per feedback question, with a rating bar that writes the rating into that question's
 * model.
 */
public class FeedBackListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	public FeedBackListAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return Constant.feedbackRatingModels.size();
	}

	public Object getItem(int position) {
		return Constant.feedbackRatingModels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A new row is inflated only when no recycled one is offered, and every view is bound
			// again below either way.
			view = layoutInflater.inflate(R.layout.feedback_row, parent, false);
		}
		final FeedbackRatingModel model = Constant.feedbackRatingModels.get(position);
		((TextView) view.findViewById(R.id.feedback_row_question)).setText(model.getParameterName());
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.feedback_row_rating);
		// A recycled row still holds the listener of its former question, so it goes first.
		ratingBar.setOnRatingBarChangeListener(null);
		// getPoint must hold a number such as "4"; null or other text makes parseFloat throw while
		// the row is drawn.
		ratingBar.setRating(Float.parseFloat(model.getPoint()));
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The cast drops the fraction, so a bar at 3.5 stores "3".
				model.setPoint(String.valueOf((int) rating));
			}
		});
		return view;
	}
}
