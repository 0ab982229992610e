/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves and
 * which a phone supplies at run time. Only what the app calls; it draws no map.
 */
package com.google.android.maps;

/** A point in microdegrees of latitude and longitude. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
