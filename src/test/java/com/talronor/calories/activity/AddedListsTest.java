package com.talronor.calories.activity;

import static com.talronor.calories.activity.FavoriteFoodsListTest.showList;
import static com.talronor.calories.activity.FavoriteFoodsListTest.storeUser;
import static com.talronor.calories.activity.UsersListTest.check;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.db.DBHelper;
import com.talronor.calories.db.ExerciseDBHelper;
import com.talronor.calories.db.FoodDBHelper;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.model.CalorieItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 6 and 7: the added foods and added exercises lists, from ListsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AddedListsTest {

	private FoodDBHelper foods;
	private ExerciseDBHelper exercises;

	@Before
	public void storeUserAndAddedItems() {
		storeUser(new UserDBHelper(RuntimeEnvironment.getApplication()), "Ann");
		foods = new FoodDBHelper(RuntimeEnvironment.getApplication());
		exercises = new ExerciseDBHelper(RuntimeEnvironment.getApplication());
		add(foods, "food", "Banana bread", 250);
		add(foods, "food", "Apple pie", 300);
		add(exercises, "exercises", "Kayaking", Double.MIN_VALUE);
	}

	@Test
	public void addedFoodsAreListedAndDeleted() {
		ListsActivity lists = showList(3);
		assertEquals(View.GONE, lists.findViewById(R.id.editButton).getVisibility());
		assertEquals(View.GONE, lists.findViewById(R.id.copyButton).getVisibility());
		assertEquals("Apple pie", rowText(lists, 0, R.id.description));
		assertEquals("300", rowText(lists, 0, R.id.calories));
		assertEquals("Banana bread", rowText(lists, 1, R.id.description));

		deleteFirstRow(lists, "Delete food Apple pie?");
		assertEquals(1, foods.getCalorieItemAddedList("Long_Desc").size());
		assertEquals("Banana bread", foods.getCalorieItemAddedList("Long_Desc").get(0).description);
		assertEquals(1, ((ListView) lists.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void addedExercisesAreListedAndDeleted() {
		ListsActivity lists = showList(4);
		assertEquals("Kayaking", rowText(lists, 0, R.id.description));
		deleteFirstRow(lists, "Delete exercise Kayaking?");
		assertEquals(0, exercises.getCalorieItemAddedList("Description", null).size());
		assertEquals(0, ((ListView) lists.findViewById(R.id.listView)).getCount());
	}

	private static void add(DBHelper helper, String table, String description, double caloriesPerUnit) {
		CalorieItem item = new CalorieItem();
		item.description = description;
		item.units = 1;
		item.unitName = "slice";
		item.caloriesPerUnit = caloriesPerUnit;
		item.mets = 5;
		helper.insertItem(table, item);
	}

	private static String rowText(ListsActivity lists, int position, int id) {
		ShadowLooper.idleMainLooper();
		View row = ((ListView) lists.findViewById(R.id.listView)).getChildAt(position);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void deleteFirstRow(ListsActivity lists, String question) {
		check(lists, 0);
		lists.findViewById(R.id.deleteButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(question, shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
