/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: only the
 * members this app calls. The menu is a panel laid over the screen's content; toggle() shows or
 * hides it and tells the open and close listeners.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View menu;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private OnOpenListener onOpenListener;
	private OnCloseListener onCloseListener;

	public SlidingMenu(Context context) {
		super(context);
		// Closed, it stays laid out behind the content, as the real menu does, but takes no touches.
		setVisibility(INVISIBLE);
	}

	public void setMenu(View view) {
		removeAllViews();
		menu = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		addView(menu, params);
	}

	/**
	 * Mode, touch mode, shadow width and fade degree are only stored here and change nothing,
	 * unlike the library, which uses them to draw and drag the menu.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/** The part of the content that stays uncovered beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Shows or hides at once, whereas the library slides the menu in and out.
	 */
	public void toggle() {
		if (isMenuShowing()) {
			setVisibility(INVISIBLE);
			if (onCloseListener != null) {
				onCloseListener.onClose();
			}
		} else {
			setVisibility(VISIBLE);
			bringToFront();
			if (onOpenListener != null) {
				onOpenListener.onOpen();
			}
		}
	}
}
