/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves and
 * which a phone supplies at run time. Only what the app calls; it draws no map.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Returns the zoom level that was set, kept between 1 and 21. */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
		return mapView.zoomLevel;
	}

	public void setCenter(GeoPoint point) {
		mapView.mapCenter = point;
	}
}
