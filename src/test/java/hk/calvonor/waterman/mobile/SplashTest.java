/*
 * Robolectric tests of the splash screen. On the first run it copies the bundled database into
 * place, syncs from the beach service, finishes and starts the favourites list. When the network,
 * the service or any sync step fails, it shows the network error and stays open, and the database
 * keeps its bundled values. openSplash builds the screen and waits for its background tasks. The
 * helpers from FavouritesTest read the database and the preferences.
 */
package hk.calvonor.waterman.mobile;

import static hk.calvonor.waterman.mobile.FavouritesTest.assertNetworkErrorShown;
import static hk.calvonor.waterman.mobile.FavouritesTest.column;
import static hk.calvonor.waterman.mobile.FavouritesTest.lastUpdate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the splash screen, from its launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Rule
	public Host.Service service = new Host.Service();

	private static SplashScreen openSplash() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Host.finishTasks();
		return splash;
	}

	@Test
	public void firstRunCopiesTheDatabaseSyncsAndOpensTheList() throws Exception {
		File db = new File(GlobalUtility.DATABASE_PATH, "beachdb");
		// Host.Service points DATABASE_PATH at an empty folder, so the database exists only once
		// the splash has copied it.
		assertFalse(db.exists());
		SplashScreen splash = openSplash();

		assertTrue(db.exists());
		assertEquals("2", column("level", "REP"));
		assertTrue(column("desc_eng", "DWB").contains("barbecue"));
		assertEquals("2026-12-10", column("datadate", "DWB"));
		assertEquals("2026-11-01", column("imgdate", "DWB"));
		assertEquals("Red flag hoisted: strong currents", column("alertdesc_eng", "STM"));
		assertTrue(new File(GlobalUtility.BEACH_PHOTO_PATH, "REP.jpg").exists());
		assertFalse(lastUpdate().isEmpty());
		assertTrue(splash.isFinishing());
		// assertSame on the class checks that the intent resolves to the list screen itself.
		assertSame(MobileWaterman.class, Host.start(Host.nextIntent()).getClass());
	}

	@Test
	public void whenTheServiceIsDownTheSplashShowsTheNetworkError() throws Exception {
		// With the service stopped the sync fails, so the splash keeps its screen open and the
		// bundled level 1 stays.
		service.server.stop(0);
		SplashScreen splash = openSplash();
		assertNetworkErrorShown(splash);
		assertFalse(splash.isFinishing());
		assertEquals("1", column("level", "REP"));
	}

	@Test
	public void offlineTheErrorsCloseOpensTheListOffline() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no network the error shows during setup. reset clears the recorded dialogs, so
		// after recreate the latest dialog is the one the new instance shows.
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		assertNetworkErrorShown(controller.get());
		ShadowAlertDialog.reset();
		SplashScreen splash = controller.recreate().get();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNetworkErrorShown(splash);

		// Pressing the error's positive button finishes the splash and starts the list with
		// ONLINE_STATUS OFF. A list started this way shows no error dialog of its own.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		Intent next = Host.nextIntent();
		assertEquals("OFF", next.getStringExtra("ONLINE_STATUS"));
		ShadowAlertDialog.reset();
		Host.start(next);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anIndentedReplySyncsLikeAPlainOne() throws Exception {
		// Adds a newline and an indent between each pair of adjacent tags; the sync must still
		// store the same values.
		service.relay(reply -> reply.replace("><", ">\n  <"));
		openSplash();
		assertEquals("2", column("level", "REP"));
		assertEquals("Red flag hoisted: strong currents", column("alertdesc_eng", "STM"));
	}

	@Test
	public void whenALaterStepFailsTheSplashShowsTheErrorAndWritesNothing() throws Exception {
		// With beaches.tsv gone, a step after the forecasts fails. REP keeps level 1, so data that
		// had already arrived is not written either.
		Files.delete(service.getRoot().toPath().resolve("beaches.tsv"));
		SplashScreen splash = openSplash();
		assertNetworkErrorShown(splash);
		assertFalse(splash.isFinishing());
		assertEquals("1", column("level", "REP"));
	}

	@Test
	public void aSyncErrorAfterTurningTheScreenShowsOnTheTurnedScreen() throws Exception {
		try (ServerSocket silent = Host.silentService()) {
			// As in FavouritesTest, a sync that times out after recreate() must show dialog 3 on
			// the rebuilt screen.
			SplashScreen turned = Robolectric.buildActivity(SplashScreen.class).setup().recreate().get();
			Host.finishTasks();
			assertTrue(shadowOf(turned).getDialogById(3).isShowing());
		}
	}
}
