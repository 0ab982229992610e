/*
 * Robolectric test of the disclaimer screen. On the first run it loads the disclaimer page with
 * c=1. Pressing Agree stores AgreedDisclaimer in MyPrefsFile, finishes the screen and starts the
 * favourites list. On any later run it loads no page and goes straight on.
 */
package hk.calvonor.waterman.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the disclaimer, from the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

	@Test
	public void agreeingStoresTheFlagAndLaterRunsGoStraightToTheList() throws Exception {
		introdisclaimer first = Robolectric.buildActivity(introdisclaimer.class).setup().get();
		WebView page = first.findViewById(R.id.webIntro);
		assertEquals("file:///android_asset/disclaimer.html?c=1", shadowOf(page).getLastLoadedUrl());
		Button agree = first.findViewById(R.id.btnAgree);
		assertEquals("Agree and start", agree.getText().toString());

		agree.performClick();
		// The flag is read back from the same preferences file the app writes, so this checks what
		// a later run will see.
		assertTrue(first.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("AgreedDisclaimer", false));
		assertTrue(first.isFinishing());
		Intent list = Host.nextIntent();
		// The started intent is resolved through the package manager, because the app starts the
		// list by action and not by class.
		assertEquals(MobileWaterman.class.getName(),
				first.getPackageManager().resolveActivity(list, 0).activityInfo.name);

		introdisclaimer later = Robolectric.buildActivity(introdisclaimer.class).setup().get();
		// The flag is already set, so the screen must finish before loading any page, and it
		// starts an intent with the same action as the first run.
		assertNull(shadowOf((WebView) later.findViewById(R.id.webIntro)).getLastLoadedUrl());
		assertTrue(later.isFinishing());
		assertEquals(list.getAction(), Host.nextIntent().getAction());
	}
}
