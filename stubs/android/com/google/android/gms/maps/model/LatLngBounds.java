/*
 * Stand-in for the Google Maps Android API (a renderer no registry serves here): the area that holds the
 * points included in it.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public static final class Builder {
		private double south = 90, west = 180, north = -90, east = -180;

		public Builder include(LatLng point) {
			// Plain min and max, unlike the Maps API's builder, which can span the 180th meridian.
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}
	}
}
