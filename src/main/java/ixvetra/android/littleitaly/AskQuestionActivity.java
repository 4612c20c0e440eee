/*
 * Sets only the title bar text from the txtAsk resource; it sets no layout of its own and loads
 * nothing.
 */
package ixvetra.android.littleitaly;

import android.os.Bundle;

/**
 * The app offers no questions screen; its menu row is hidden.
 */
public class AskQuestionActivity extends IxvetraBaseActivity {

	/**
	 * Sets only the title bar text from the txtChatRoom resource; it sets no layout of its own and
	 * loads nothing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(getResources().getString(R.string.txtAsk));
	}
}
