package com.talronor.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.talronor.calories.activity.EditUserActivity;
import com.talronor.calories.activity.ListsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ContactsProvider;
import standin.StandIns;

/**
 * The start: ListsActivity launched as Android launches it, through the manifest's launcher
 * intent, with the stand-ins running. Leaves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsTheListsScreen() throws Exception {
		StandIns.start();
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.talronor.calories");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(1, found.size());
		Intent intent = new Intent(launcher).setComponent(
				new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));

		Activity activity = Robolectric.buildActivity(ListsActivity.class, intent).setup().get();

		// With no user yet, the new-user form opens first.
		assertEquals(EditUserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(file.length() > 0);
	}
}
