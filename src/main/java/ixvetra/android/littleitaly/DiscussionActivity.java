/*
 * Sets only the title bar text from the txtDiscussion resource; it sets no layout of its own and
 * loads nothing.
 */
package ixvetra.android.littleitaly;

import android.os.Bundle;

/**
 * The app offers no discussion; its menu row is hidden.
 */
public class DiscussionActivity extends IxvetraBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(getResources().getString(R.string.txtDiscussion));
	}
}
