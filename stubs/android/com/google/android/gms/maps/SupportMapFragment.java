/*
 * Stand-in for the Google Maps Android API (a renderer no registry serves here): the fragment a layout's
 * <fragment> tag creates; its view shows what the map holds.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setBackgroundColor(0xFFDDEED8);
		view.setPadding(16, 16, 16, 16);
		map.attach(view);
		return view;
	}

	/**
	 * Never null here, whereas the Maps API's getMap gives null before the map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
