/*
 * Stand-in for the Google Maps Android API (a renderer no registry serves here): a bare type.
 */
package com.google.android.gms.maps;

/**
 * A plain Object here, not the View that the Maps API's MapView is.
 */
public class MapView {
}
