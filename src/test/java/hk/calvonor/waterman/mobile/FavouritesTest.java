/*
 * Robolectric tests of the favourites list and its sync with the beach service: the rows it shows,
 * the add-favourite picker, reload, and the error dialog when the network or the service fails.
 * openList starts the screen and waits for the sync tasks. The static helpers read the synced
 * SQLite database, the list rows and the preferences, and DetailMapTest and SplashTest import them
 * as well. Before the sync, the bundled database holds level 1 for REP and alert type -1 for STM;
 * the failure tests check that these values stay.
 */
package hk.calvonor.waterman.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 4 and 5: the favourites list, synced from the beach service. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Rule
	public Host.Service service = new Host.Service();

	static MobileWaterman openList() throws Exception {
		MobileWaterman list = (MobileWaterman) Host.start(new Intent("hk.calvonor.waterman.mobile.MobileWaterman"));
		// Waits for the AsyncTasks the screen started and runs what they posted, so the database
		// is written and the list is filled before the caller asserts.
		Host.finishTasks();
		return list;
	}

	static String column(String column, String code) {
		// Opens the database afresh and read-only on each call, and closes it in the finally
		// block. The column name is joined into the SQL text and the code is bound as a parameter.
		// If no row has that code, moveToFirst fails and getString throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(GlobalUtility.DATABASE_PATH + GlobalUtility.DATABASE_NAME,
				null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select " + column + " from beach where code=?", new String[] { code })) {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			db.close();
		}
	}

	static View row(MobileWaterman list, int position) {
		ListView view = list.findViewById(R.id.lsFavouriteBeaches);
		// Passing null as the convert view makes the adapter build a new row each time, so the row
		// shows the adapter's current data.
		return view.getAdapter().getView(position, null, view);
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.beachcode)).getText().toString();
	}

	static int levelIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.forecast)).getDrawable()).getCreatedFromResId();
	}

	static String lastUpdate() {
		// Gives the empty string when no sync has stored a time; the failure tests rely on that.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
				.getString("LastUpdateDateTime", "");
	}

	static void assertNetworkErrorShown(Context context) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is compared with the app's own neterror string resource, so a change to the
		// wording does not break the test.
		assertEquals(context.getString(R.string.neterror), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void openingTheListSyncsFromTheServiceAndShowsTheFavourites() throws Exception {
		MobileWaterman list = openList();

		// Each of these values differs from the bundled database, so together they show that the
		// forecast, the description, the dates, the photo and the alert were all written by the
		// sync.
		assertEquals("2", column("level", "REP"));
		assertTrue(column("desc_eng", "REP").contains("Lifeguards on duty daily."));
		assertEquals("2026-12-10", column("datadate", "REP"));
		assertEquals("2026-12-10", column("imgdate", "REP"));
		assertEquals("2026-12-16", column("date", "REP"));
		assertTrue(new File(GlobalUtility.BEACH_PHOTO_PATH, "REP.jpg").exists());
		assertEquals("2", column("alerttype", "STM"));
		assertEquals("Red flag hoisted: strong currents", column("alertdesc_eng", "STM"));
		assertFalse(lastUpdate().isEmpty());
		// The screen shows exactly the update time stored in preferences.
		assertEquals(lastUpdate(), ((TextView) list.findViewById(R.id.listupdatedate)).getText().toString());

		ListAdapter rows = ((ListView) list.findViewById(R.id.lsFavouriteBeaches)).getAdapter();
		assertEquals(3, rows.getCount());
		String[] names = { "Deep Water Bay Beach", "Repulse Bay Beach", "Stanley Main Beach" };
		int[] icons = { R.drawable.wq1_80, R.drawable.wq2_80, R.drawable.wq3_80 };
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			assertEquals(names[i], name(row));
			assertEquals(icons[i], levelIcon(row));
			// Only the third row, the one with an alert, shows the alert area.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.listitemalert).getVisibility());
		}
		TextView alert = row(list, 2).findViewById(R.id.alertdesc);
		assertEquals("Red flag hoisted: strong currents", alert.getText().toString());
		assertEquals(Color.rgb(192, 0, 0), alert.getCurrentTextColor());
	}

	@Test
	public void addFavouriteListsBeachesWithALevelAndTicksWriteFavor() throws Exception {
		MobileWaterman list = openList();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(GlobalUtility.DATABASE_PATH + GlobalUtility.DATABASE_NAME,
				null, SQLiteDatabase.OPEN_READWRITE);
		// Gives SIL level 0 directly in the database. The test expects the picker to leave SIL
		// out, which is why it lists 5 beaches.
		db.execSQL("update beach set level=0 where code=?", new Object[] { "SIL" });
		db.close();

		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = picker.getListView();
		assertEquals(5, items.getAdapter().getCount());
		assertTrue(items.isItemChecked(2)); // Repulse Bay, a favourite
		assertFalse(items.isItemChecked(3)); // Shek O
		items.performItemClick(null, 3, items.getItemIdAtPosition(3));
		// Ticking Shek O writes favor=1 for SHO at once, before the dialog's positive button is
		// pressed.
		assertEquals("1", column("favor", "SHO"));

		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button refreshes the list: it then has 4 rows, and Shek O is the third.
		assertEquals(4, ((ListView) list.findViewById(R.id.lsFavouriteBeaches)).getAdapter().getCount());
		assertEquals("Shek O Beach", name(row(list, 2)));
	}

	@Test
	public void reloadPicksUpWhatTheServiceChanged() throws Exception {
		MobileWaterman list = openList();
		Path forecasts = service.getRoot().toPath().resolve("forecasts.tsv");
		// Raises REP's level from 2 to 4 for that forecast time in the service's file; the list
		// has already synced the old value.
		Files.writeString(forecasts, Files.readString(forecasts).replace("REP\t2026-12-16T00:00:00\t2", "REP\t2026-12-16T00:00:00\t4"));

		// Menu.FIRST + 2 runs the sync again, and finishTasks waits for it, so the row's icon
		// changes to the level 4 icon.
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		Host.finishTasks();
		assertEquals("4", column("level", "REP"));
		assertEquals(R.drawable.wq4_80, levelIcon(row(list, 1)));
	}

	@Test
	public void withoutANetworkTheListShowsTheErrorAndDoesNotSync() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the sync writes nothing: REP keeps level 1 and no update time is
		// stored.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MobileWaterman list = openList();
		assertNetworkErrorShown(list);
		assertEquals("1", column("level", "REP"));
		assertEquals("", lastUpdate());
	}

	@Test
	public void whenTheServiceIsDownTheListShowsTheErrorAndKeepsItsData() throws Exception {
		// Once the service is stopped the connection fails. The list still shows the 3 favourites
		// from the local database, and no values change.
		service.server.stop(0);
		MobileWaterman list = openList();
		assertNetworkErrorShown(list);
		assertEquals("1", column("level", "REP"));
		assertEquals("-1", column("alerttype", "STM"));
		assertEquals(3, ((ListView) list.findViewById(R.id.lsFavouriteBeaches)).getAdapter().getCount());
	}

	@Test
	public void aTruncatedForecastReplyShowsTheErrorAndWritesNothing() throws Exception {
		// The relay cuts each forecast reply just before its closing Forecast tag. The malformed
		// reply must end in the error dialog, with no update time stored.
		service.relay(reply -> reply.contains("</a:Forecast>") ? reply.substring(0, reply.indexOf("</a:Forecast>")) : reply);
		MobileWaterman list = openList();
		assertNetworkErrorShown(list);
		assertEquals("", lastUpdate());
	}

	@Test
	public void aSyncErrorAfterTurningTheScreenShowsOnTheTurnedScreen() throws Exception {
		try (ServerSocket silent = Host.silentService()) {
			// The silent service accepts the connection and never answers, so the sync is still
			// waiting when recreate() rebuilds the screen as a turn would. The error must then
			// show as dialog 3 on the new instance. The try block closes the socket afterwards.
			MobileWaterman turned = Robolectric.buildActivity(MobileWaterman.class).setup().recreate().get();
			Host.finishTasks();
			assertTrue(shadowOf(turned).getDialogById(3).isShowing());
		}
	}
}
