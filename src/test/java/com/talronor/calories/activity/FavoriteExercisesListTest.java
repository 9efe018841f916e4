/*
 * Opens a stored favorite exercise from ListsActivity in its edit dialog and checks the dialog's
 * stopwatch, intensity-based points and save. It then checks the list's delete with confirmation.
 * User, favorite and dialog helpers come from FavoriteFoodsListTest and row checking from
 * UsersListTest. Time is moved on only through idle, which advances the main looper's clock.
 */
package com.talronor.calories.activity;

import static com.talronor.calories.activity.FavoriteFoodsListTest.edit;
import static com.talronor.calories.activity.FavoriteFoodsListTest.showList;
import static com.talronor.calories.activity.FavoriteFoodsListTest.storeFavorite;
import static com.talronor.calories.activity.FavoriteFoodsListTest.storeUser;
import static com.talronor.calories.activity.FavoriteFoodsListTest.text;
import static com.talronor.calories.activity.FavoriteFoodsListTest.type;
import static org.junit.Assert.assertEquals;
import static com.talronor.calories.activity.UsersListTest.check;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import com.talronor.calories.R;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 5: the favorite exercises list and EditExerciseDialog, from ListsActivity.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that the dialog's System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "com.talronor.calories.dialog")
public class FavoriteExercisesListTest {

	@Test
	public void timerIntensityPointsAndSave() {
		UserDBHelper db = new UserDBHelper(RuntimeEnvironment.getApplication());
		UserItem user = storeUser(db, "Ann");
		// Exercises are stored with negative calories per unit; the dialog shows the size, 8, and
		// saving keeps the sign.
		CalorieItem rowing = storeFavorite(db, user, CalorieItem.Type.EXERCISE, "Rowing", -8, "min");
		// A breakfast favorite is stored too, yet row 0 of the exercise list at picker position 2
		// must still be Rowing.
		storeFavorite(db, user, CalorieItem.Type.BREAKFAST, "Oatmeal", 150, "cup");
		ListsActivity lists = showList(2);
		Dialog dialog = edit(lists, 0);
		assertEquals("Rowing", text(dialog, R.id.descriptionEdit));
		assertEquals("8", text(dialog, R.id.caloriesPerUnitEditText));

		type(dialog, R.id.units, "5");
		dialog.findViewById(R.id.startStopButton).performClick();
		assertEquals("Stop", text(dialog, R.id.startStopButton));
		// While running, the stopwatch adds elapsed minutes to the 5 typed: 5 + 90/60 = 6.50.
		idle(90);
		assertEquals("6.50", text(dialog, R.id.units));
		dialog.findViewById(R.id.startStopButton).performClick();
		// After Stop, a further minute adds nothing.
		idle(60);
		assertEquals("6.50", text(dialog, R.id.units));
		dialog.findViewById(R.id.resetButton).performClick();
		assertEquals("0.00", text(dialog, R.id.units));
		dialog.findViewById(R.id.startStopButton).performClick();
		// After Reset, 30 s from zero gives 30/60 = 0.50.
		idle(30);
		dialog.findViewById(R.id.startStopButton).performClick();
		assertEquals("0.50", text(dialog, R.id.units));

		Spinner intensity = (Spinner) dialog.findViewById(R.id.intensitySpinner);
		// At intensity position 0 computing points is disabled; positions 1 to 3 each enable it.
		assertFalse(dialog.findViewById(R.id.computePointsButton).isEnabled());
		String[] points = { "0.035", "0.049", "0.121" };
		for (int position = 1; position <= 3; position++) {
			intensity.setSelection(position);
			ShadowLooper.idleMainLooper();
			assertTrue(dialog.findViewById(R.id.computePointsButton).isEnabled());
			dialog.findViewById(R.id.computePointsButton).performClick();
			// 150 lb × the intensity's factor
			assertEquals(points[position - 1], text(dialog, R.id.pointsPerUnitEditText));
		}
		intensity.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.findViewById(R.id.computePointsButton).isEnabled());

		// The saved points take the exercise's negative sign, so the last computed 0.121 is stored
		// as -0.121, and the stopwatch's 0.50 becomes the units.
		dialog.findViewById(R.id.doneButton).performClick();
		CalorieItem saved = db.getCalorieItem(user.getId(), rowing.getId());
		assertEquals(0.5, saved.units, 0);
		assertEquals(-8, saved.caloriesPerUnit, 0);
		assertEquals(-0.121, saved.pointsPerUnit, 0);

		check(lists, 0);
		lists.findViewById(R.id.deleteButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete exercise Rowing?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(db.getCalorieItem(user.getId(), rowing.getId()));
	}

	/**
	 * Advances the paused main looper's clock by the given seconds, running each task that falls
	 * due on the way.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
