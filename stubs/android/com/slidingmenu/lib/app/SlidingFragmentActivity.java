/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry):
 * a SherlockFragmentActivity whose behind view is a SlidingMenu kept over the content, so the
 * activity's findViewById finds the menu's views as well as the content's.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
		attachMenu();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		attachMenu();
	}

	/** Setting the content replaces what the window held, so the menu is laid over it again. */
	private void attachMenu() {
		ViewGroup parent = (ViewGroup) slidingMenu.getParent();
		if (parent != null) {
			parent.removeView(slidingMenu);
		}
		addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Whether the action bar slides with the content; this stand-in's menu never covers it. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.slidingActionBarEnabled = slidingActionBarEnabled;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
