/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves and
 * which a phone supplies at run time. Only what the app calls; it draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
