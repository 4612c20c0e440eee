/*
 * Stand-in for the old Google Maps add-on's MapController (a renderer no registry serves): a bare type.
 */
package com.google.android.maps;

/**
 * Has no methods here, unlike the add-on's MapController, which has methods such as setZoom.
 */
public class MapController {
}
