/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves and
 * which a phone supplies at run time. Only what the app calls; it draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** A list of items, each drawn with the same marker; populate() reads them through createItem. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		// no map, so the marker is not drawn
	}

	/** Sets the marker's bounds so that the middle of its bottom edge sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public final Item getItem(int position) {
		return items.get(position);
	}

	/** Called when the user taps the item at index; true when the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
