/*
 * Robolectric shadow that replaces LocalActivityManager.startActivity. Each child activity is
 * built by Robolectric and given the group as parent before it starts. It is then driven through
 * start, postCreate and resume, and stored under its id in a static map. Tests use that map to
 * look the child up and drive its lifecycle further.
 */
package com.mivirel;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * LocalActivityManager.startActivity throws inside ActivityThread on Robolectric's SDK 35. This
 * builds the child with Robolectric instead (created, started and resumed, not made visible, so
 * its decor view has no parent yet), makes the group its parent (getParent()) and hands back its window, so
 * that the app's own ActivityGroup code runs.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private static final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();

	@RealObject
	private LocalActivityManager manager;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// The manager's private parent field, read by reflection.
		Activity group = ReflectionHelpers.getField(manager, "mParent");
		ActivityController<? extends Activity> child = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
		// Set before start, so the child's lifecycle callbacks already see the group as parent.
		Shadows.shadowOf(child.get()).setParent(group);
		child.start().postCreate(null).resume();
		children.put(id, child);
		return child.get().getWindow();
	}

	@Resetter
	public static void reset() {
		children.clear();
	}

	/** The child last started under that id. */
	public static Activity child(String id) {
		// Null for an id that was never started.
		return children.containsKey(id) ? children.get(id).get() : null;
	}

	/** What drives that child through its lifecycle, as the group does. */
	public static ActivityController<? extends Activity> controller(String id) {
		// Also null for an unknown id.
		return children.get(id);
	}
}
