/*
 * Stand-in for the Google Maps Android API (a renderer no registry serves here): the map keeps the
 * markers and camera it is given and lists them as text in its fragment's view.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;
	private OnMapClickListener onMapClickListener;
	private TextView view;

	void attach(TextView view) {
		this.view = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMapClickListener != null && camera != null) {
					onMapClickListener.onMapClick(camera.target);
				}
			}
		});
		render();
	}

	public void clear() {
		markers.clear();
		render();
	}

	/**
	 * Returns nothing here, unlike the Maps API, which returns the Marker it adds.
	 */
	public void addMarker(MarkerOptions markerOptions) {
		markers.add(markerOptions);
		render();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		render();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public CameraUpdate getCamera() {
		return camera;
	}

	private void render() {
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (camera != null) {
			text.append("Map at ").append(camera.target).append(", zoom ").append(camera.zoom);
		}
		for (MarkerOptions marker : markers) {
			text.append("\n\u25CF ").append(marker.getTitle()).append(' ').append(marker.getPosition());
		}
		view.setText(text);
	}
}
