/*
 * Keeps map pins in a list and shows a tapped pin's title and snippet in an AlertDialog.
 * addOverlay appends a pin, then calls populate, which rereads every item through size and
 * createItem, so both must read the same list. onTap indexes that list directly.
 */
package hk.calvonor.waterman.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The pushpins on the map; a tap on one shows its title and snippet in a dialog.
 */
public class BeachMapOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public BeachMapOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so that the middle of its bottom edge sits on
		// each pin's point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		dialog.show();
		return true;
	}
}
