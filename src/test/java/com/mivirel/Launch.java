/*
 * Walks the app's screens from its launcher activity under Robolectric. launch starts VideoSite
 * and resolves the MAIN/LAUNCHER activity through the package manager. It then keeps starting
 * whichever activity the previous one started, until none is left. start builds each activity,
 * gives its background loads time, lays it out at 480 by 800, prints its visible text and list
 * rows, and writes a numbered screenshot. The layout and print helpers serve that step.
 */
package com.mivirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.mivirel.ui.UpdateIntroActivity;

import videosite.VideoSite;

/**
 * The start: `mvn -q test -Dtest=Launch` does the launcher's part under Robolectric, against the
 * video site's stand-in (stubs/server). It opens the
 * MAIN/LAUNCHER activity, follows the screens it opens (tapping the intro's last page on a first
 * run) and, on Main, starts the selected tab's activity. Each screen is printed and written as a
 * PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	/**
	 * Incremented once per screenshot, so the file names sort in the order the screens were
	 * visited.
	 */
	private int shot = 0;

	@Test
	public void launch() throws Exception {
		VideoSite.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		while (next != null) {
			Activity activity = start(next);
			// Runs messages due within the next two seconds, such as delayed starts, before asking
			// for the next activity.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			if (activity instanceof UpdateIntroActivity) {
				AdapterView<?> gallery = activity.findViewById(R.id.introGallery);
				// Layout runs again after selecting the last page so the gallery builds that
				// page's view. getSelectedView can then return it for the tap.
				gallery.setSelection(gallery.getCount() - 1);
				layout(activity);
				gallery.getSelectedView().findViewById(R.id.topImage).performClick();
			}
			if (activity instanceof com.mivirel.ui.Main) {
				TabHost tabs = ((com.mivirel.ui.Main) activity).getTabHost();
				// The current tab's activity is started through start only for its printout and
				// screenshot. The loop continues with whatever Main itself started.
				start(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
			}
			// Takes the next queued start from the queue. Null ends the walk.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		// let the screen's background loads finish, with a bound
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		layout(activity);
		System.out.println("== " + cls.getName());
		print(activity.getWindow().getDecorView(), "  ");
		// Matches the 480 by 800 size used in layout, so the drawing fills the bitmap exactly.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Example: if the third screen is Main, its file is 03-Main.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, cls.getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  [screen] " + file);
		return activity;
	}

	private static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Exact specs give every view a size even though no real window is attached.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void print(View view, String indent) {
		// A gone or invisible view and its whole subtree are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		// Rows are built from the adapter rather than taken from laid-out children, so off-screen
		// rows are printed too. A ListView's wrapped adapter also yields its header rows. An
		// AdapterView's children are not walked, which keeps rows from printing twice.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			int rows = adapter == null ? 0 : adapter.getCount();
			System.out.println(indent + "[list: " + rows + " rows]");
			for (int i = 0; i < rows; i++) {
				View row = adapter.getView(i, null, (ViewGroup) view);
				if (row != null) {
					print(row, indent + "  - ");
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
