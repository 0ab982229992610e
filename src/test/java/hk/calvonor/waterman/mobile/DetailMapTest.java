/*
 * Robolectric tests that go from the favourites list into a beach's detail screen, the level guide
 * dialog and the map screen, and check what each one shows. The Host.Service rule gives each test
 * its own folders and a fresh beach service. FavouritesTest.openList opens the list and waits for
 * its sync. Each later screen is reached by taking the intent the app last started and building
 * that activity with Host.start. Some tests rewrite the service's data files before the list
 * opens, so the sync reads the changed data.
 */
package hk.calvonor.waterman.mobile;

import static hk.calvonor.waterman.mobile.FavouritesTest.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6, 7 and 8: the level guide, a beach's detail and its map. */
@RunWith(RobolectricTestRunner.class)
public class DetailMapTest {

	/**
	 * Before each test this rule points the app's database and photo folders at Robolectric's data
	 * folder and starts the service on a copy of its data; after the test it stops the service.
	 */
	@Rule
	public Host.Service service = new Host.Service();

	/** Taps the row at position of the favourites list and opens the detail it starts. */
	private static beachdetail tapRow(MobileWaterman list, int position) throws Exception {
		ListView rows = list.findViewById(R.id.lsFavouriteBeaches);
		// The click goes through the list's item listener, which starts the detail screen.
		// Robolectric only records that intent, so Host.start has to build the activity from it,
		// and the cast fails if the row started some other screen.
		rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
		return (beachdetail) Host.start(Host.nextIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int resId(Drawable drawable) {
		// getCreatedFromResId returns the resource id the drawable was loaded from, so the tests
		// compare icons by resource id and never by pixels.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static String guideUrl() {
		// The guide must be the latest AlertDialog and must be showing; the URL its WebView last
		// loaded tells which entry point opened it.
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(guide.isShowing());
		return shadowOf((WebView) guide.findViewById(R.id.webInnerIntro)).getLastLoadedUrl();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the button's handler, and anything it posted, before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingARowShowsThatBeachsDetail() throws Exception {
		// Row 2 is the only favourite with an alert in the service's data, so its detail screen
		// shows the alert panel.
		beachdetail detail = tapRow(openList(), 2);
		assertEquals("Stanley Main Beach", text(detail, R.id.beach_name));
		assertEquals(R.drawable.wq3_160, resId(((ImageView) detail.findViewById(R.id.wq_icon)).getDrawable()));
		assertEquals("Poor: moderate risk", text(detail, R.id.stat_pred));
		assertEquals("2026-12-16", text(detail, R.id.detail_date));
		assertEquals("A beach popular for windsurfing and dragon boat racing.", text(detail, R.id.beach_desc).trim());
		View alert = detail.findViewById(R.id.layalertdetail);
		assertEquals(View.VISIBLE, alert.getVisibility());
		assertEquals(R.layout.beachalertbg, resId(alert.getBackground()));
		assertEquals(R.drawable.redflag50, resId(((ImageView) detail.findViewById(R.id.alert_icon)).getDrawable()));
		assertEquals("Red flag hoisted: strong currents", text(detail, R.id.alert_desc));
	}

	@Test
	public void theAlertPanelFollowsTheAlertTypeAndTheLocale() throws Exception {
		Path alerts = service.getRoot().toPath().resolve("alerts.tsv");
		// Changes STM's alert type from 2 to 4 in the service's file before the list syncs. The
		// replace matches the code, a tab, the type and a tab, so if the file's layout differs it
		// changes nothing and the assertions below fail.
		Files.writeString(alerts, Files.readString(alerts).replace("STM\t2\t", "STM\t4\t"));
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide, so the finally block restores it and later tests do not
		// run in TAIWAN. The change makes the list and the detail show the Chinese texts.
		Locale.setDefault(Locale.TAIWAN);
		try {
			MobileWaterman list = openList();
			TextView listAlert = FavouritesTest.row(list, 2).findViewById(R.id.alertdesc);
			// Alert type 4 makes the row's alert text grey, rgb(192, 192, 192); type 2 gives dark
			// red, as FavouritesTest checks.
			assertEquals(Color.rgb(192, 192, 192), listAlert.getCurrentTextColor());
			beachdetail closed = tapRow(list, 2);
			assertEquals("赤柱正灘", text(closed, R.id.beach_name));
			assertEquals(R.layout.beachclosebg, resId(closed.findViewById(R.id.layalertdetail).getBackground()));
			assertEquals(R.drawable.close50, resId(((ImageView) closed.findViewById(R.id.alert_icon)).getDrawable()));
			assertEquals("懸掛紅旗：水流湍急", text(closed, R.id.alert_desc));

			beachdetail noAlert = tapRow(list, 1);
			// Row 1 has no alert, so its detail hides the alert panel with GONE rather than
			// leaving it empty.
			assertEquals(View.GONE, noAlert.findViewById(R.id.layalertdetail).getVisibility());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void thePhotoIsTheDownloadedOneElseTheBundledAsset() throws Exception {
		MobileWaterman list = openList();
		// The sync downloaded a photo for REP but not for DWB. Row 1's detail therefore reads the
		// downloaded file, and row 0's falls back to the photo bundled with the app.
		assertTrue(new File(GlobalUtility.BEACH_PHOTO_PATH, "REP.jpg").exists());
		assertFalse(new File(GlobalUtility.BEACH_PHOTO_PATH, "DWB.jpg").exists());
		Bitmap downloaded = ((BitmapDrawable) ((ImageView) tapRow(list, 1).findViewById(R.id.beach_snapshot)).getDrawable()).getBitmap();
		Bitmap bundled = ((BitmapDrawable) ((ImageView) tapRow(list, 0).findViewById(R.id.beach_snapshot)).getDrawable()).getBitmap();
		// The service's photos are red, the bundled ones blue-green.
		assertTrue(Integer.toHexString(downloaded.getPixel(5, 5)), (downloaded.getPixel(5, 5) >> 16 & 0xff) > 200);
		assertTrue(Integer.toHexString(bundled.getPixel(5, 5)), (bundled.getPixel(5, 5) >> 16 & 0xff) < 100);
	}

	@Test
	public void theLevelGuideOpensFromTheListsMenuAndTheDetailsLevelIcon() throws Exception {
		MobileWaterman list = openList();
		// Opened from the list's menu, the guide loads the page with c=0. Opened from the detail's
		// level icon, it loads the page with no query.
		shadowOf(list).clickMenuItem(Menu.FIRST);
		assertEquals("file:///android_asset/disclaimer.html?c=0", guideUrl());

		tapRow(list, 0).findViewById(R.id.wq_icon).performClick();
		assertEquals("file:///android_asset/disclaimer.html", guideUrl());
	}

	@Test
	public void theMapIconOpensTheMapOnTheBeach() throws Exception {
		beachdetail detail = tapRow(openList(), 2);
		detail.findViewById(R.id.googlemapicon).performClick();
		map beachMap = (map) Host.start(Host.nextIntent());
		MapView view = beachMap.findViewById(R.id.mapview);
		GeoPoint beach = view.getMapCenter();
		// Degrees times 1e6, truncated by the int cast, give the microdegrees a GeoPoint holds;
		// 22.2176 comes to about 22217600.
		assertEquals((int) (22.2176f * 1e6), beach.getLatitudeE6());
		assertEquals((int) (114.2136f * 1e6), beach.getLongitudeE6());
		assertEquals(16, view.getZoomLevel());
		assertTrue(view.isSatellite());
		assertEquals("Stanley Main Beach", beachMap.getTitle().toString());
		assertEquals(1, view.getOverlays().size());
		BeachMapOverlay pins = (BeachMapOverlay) view.getOverlays().get(0);
		assertEquals(1, pins.size());
		// onTap is protected, and the call works because the test is in BeachMapOverlay's package.
		// The dialog's message is the pin's snippet, which here is the beach name.
		assertTrue(pins.onTap(0));
		assertEquals("Stanley Main Beach", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Menu.FIRST + 1 opens the layer chooser. Choosing row 0 and pressing the negative button
		// leaves satellite on; the second time the positive button applies the choice and turns
		// satellite off.
		shadowOf(beachMap).clickMenuItem(Menu.FIRST + 1);
		AlertDialog layers = ShadowAlertDialog.getLatestAlertDialog();
		layers.getListView().performItemClick(null, 0, 0);
		click(layers, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(view.isSatellite());
		shadowOf(beachMap).clickMenuItem(Menu.FIRST + 1);
		layers = ShadowAlertDialog.getLatestAlertDialog();
		layers.getListView().performItemClick(null, 0, 0);
		click(layers, DialogInterface.BUTTON_POSITIVE);
		assertFalse(view.isSatellite());

		view.getController().setZoom(5);
		view.getController().setCenter(new GeoPoint(0, 0));
		shadowOf(beachMap).clickMenuItem(Menu.FIRST);
		assertEquals(16, view.getZoomLevel());
		assertTrue(view.isSatellite());
		assertEquals(beach, view.getMapCenter());

		// The detail's locate icon and its Menu.FIRST item each start a map screen on the same
		// beach. Each check compares one coordinate with the first map's centre.
		detail.findViewById(R.id.googlelocate).performClick();
		map located = (map) Host.start(Host.nextIntent());
		assertEquals("Stanley Main Beach", located.getTitle().toString());
		assertEquals(beach.getLatitudeE6(), ((MapView) located.findViewById(R.id.mapview)).getMapCenter().getLatitudeE6());
		shadowOf(detail).clickMenuItem(Menu.FIRST);
		map fromMenu = (map) Host.start(Host.nextIntent());
		assertEquals("Stanley Main Beach", fromMenu.getTitle().toString());
		assertEquals(beach.getLongitudeE6(), ((MapView) fromMenu.findViewById(R.id.mapview)).getMapCenter().getLongitudeE6());
	}
}
