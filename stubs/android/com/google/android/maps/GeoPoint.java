/*
 * Stand-in for the old Google Maps add-on's GeoPoint (a renderer no registry serves): a bare type.
 */
package com.google.android.maps;

/**
 * Has no constructor that takes coordinates, unlike the add-on's GeoPoint.
 */
public class GeoPoint {
}
