/*
 * Runs the app the way a user starts it and prints what each screen shows; it asserts nothing.
 * Each launcher activity of the app is started in turn against the beach service. The loop then
 * follows the intents each screen starts until none is left, and taps Agree on an open disclaimer
 * screen. print walks a screen's views and lists visible text, icons, loaded pages and list rows,
 * plus the latest dialog if that screen owns it.
 */
package hk.calvonor.waterman.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app in its host as a user starts it, from each launcher icon, with the beach
 * service stand-in, and prints each screen it reaches. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Rule
	public Host.Service service = new Host.Service();

	@Test
	public void start() throws Exception {
		System.out.println("Beach service stand-in at " + GlobalUtility.SERVICE_URI);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only this app's launcher activities are returned, because of setPackage, and each one is
		// followed as its own chain of screens.
		for (ResolveInfo icon : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			System.out.println("\n=== Launcher icon: " + icon.activityInfo.name);
			Intent intent = new Intent(launcher).setClassName(icon.activityInfo.packageName, icon.activityInfo.name);
			while (intent != null) {
				Activity screen = Host.start(intent);
				Host.finishTasks();
				print(screen);
				View agree = screen.findViewById(R.id.btnAgree);
				// Only the disclaimer screen has btnAgree. If it is already finishing, the flag
				// was stored earlier and the screen has moved on by itself.
				if (agree != null && !screen.isFinishing()) {
					System.out.println("  (the user taps \"" + ((TextView) agree).getText() + "\")");
					agree.performClick();
				}
				// nextIntent takes one started intent off the queue on each pass; the chain ends
				// when it returns null.
				intent = Host.nextIntent();
			}
		}
	}

	private static void print(Activity screen) {
		System.out.println("--- " + screen.getClass().getSimpleName() + ": " + screen.getTitle()
				+ (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The owner check stops a dialog from an earlier screen being printed again under this
		// one.
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == screen)
			System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null)
			System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
		// getCreatedFromResId is 0 for a drawable not loaded from a resource, so such images print
		// nothing.
		int icon = view instanceof ImageView && ((ImageView) view).getDrawable() != null
				? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() : 0;
		if (icon > 0)
			System.out.println(indent + "[icon " + view.getResources().getResourceEntryName(icon) + "]");
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		// A ListView is also a ViewGroup, so it is checked first. Its rows are built from the
		// adapter, one per item, instead of walking its children.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "[row " + (i + 1) + "]");
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
