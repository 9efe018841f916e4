/*
 * Stores users and favorite foods directly through UserDBHelper, opens ListsActivity on the foods
 * list, and drives EditFoodDialog and the list's copy, delete and check controls, then reads
 * results back from the database. The @Before setup stores Bob and then Ann, so Ann is the current
 * user. Her two favorites, sorted by description as Oatmeal then Yogurt, are the rows that
 * positions refer to. The static helpers at the end are reused by FavoriteExercisesListTest. The
 * last test shares a food and reads it back through SharedFoodsHelper's lookups.
 */
package com.talronor.calories.activity;

import static com.talronor.calories.activity.UsersListTest.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.db.UserDBSettingsTableHelper;
import com.talronor.calories.dialog.CalorieItemDialogListener;
import com.talronor.calories.dialog.EditCalorieItemDialog;
import com.talronor.calories.dialog.EditFoodDialog;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.upc.SharedFoodsHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * Job 4: the favorite foods list and EditFoodDialog, from ListsActivity; job 10: the shared
 * foods a share leaves on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFoodsListTest {

	private UserDBHelper db;
	private UserItem user;
	private CalorieItem oatmeal;
	private CalorieItem yogurt;

	@Before
	public void storeUserAndFoods() {
		db = new UserDBHelper(RuntimeEnvironment.getApplication());
		storeFavorite(db, storeUser(db, "Bob"), CalorieItem.Type.LUNCH, "Zucchini bread", 200, "slice");
		user = storeUser(db, "Ann");
		oatmeal = storeFavorite(db, user, CalorieItem.Type.BREAKFAST, "Oatmeal", 150, "cup");
		// Fat is set after the first store, and the second updateCalorieItem rewrites that same
		// row instead of adding one, as the later count of three favorites after one copy shows.
		oatmeal.totalFatGrams = 3;
		db.updateCalorieItem(oatmeal);
		yogurt = storeFavorite(db, user, CalorieItem.Type.SNACK, "Yogurt", 100, "pot");
	}

	@Test
	public void editScalesByUnitsComputesPointsStepsAndSaves() {
		ListsActivity lists = showList(1);
		Dialog dialog = edit(lists, 0);
		assertEquals("Oatmeal", text(dialog, R.id.description));
		// Prev and Next step through the favorites in list order and are disabled at the first and
		// the last.
		assertFalse(dialog.findViewById(R.id.prevButton).isEnabled());
		dialog.findViewById(R.id.nextButton).performClick();
		assertEquals("Yogurt", text(dialog, R.id.description));
		assertFalse(dialog.findViewById(R.id.nextButton).isEnabled());
		dialog.findViewById(R.id.prevButton).performClick();
		assertEquals("Oatmeal", text(dialog, R.id.description));

		type(dialog, R.id.units, "2");
		// Typing units rescales the per-unit figures: 150 × 2 = 300 calories and 3 × 2 = 6.0 g
		// fat.
		assertTrue(text(dialog, R.id.caloriesTextView).startsWith("300 calories,"));
		assertEquals("Total Fat 6.0g", text(dialog, R.id.totalFatGrams));
		assertEquals("9%", text(dialog, R.id.totalFatPercent));

		dialog.findViewById(R.id.editButton).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.editLayout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.nutritionLayout).getVisibility());
		type(dialog, R.id.caloriesPerUnitEditText, "200");
		type(dialog, R.id.totalFatEditText, "10");
		type(dialog, R.id.dietaryFiberEditText, "");
		// An empty fiber field disables computing points; the button comes back once a value is
		// typed.
		assertFalse(dialog.findViewById(R.id.computePointsButton).isEnabled());
		type(dialog, R.id.dietaryFiberEditText, "6");
		// By the formula below, 200/50 + 10/12 − 4/5 = 4 + 0.83 − 0.8 ≈ 4.03, shown to one decimal
		// as 4.0.
		dialog.findViewById(R.id.computePointsButton).performClick();
		// 200/50 + 10/12 - min(6, 4)/5
		assertEquals("4.0", text(dialog, R.id.pointsPerUnitEditText));
		dialog.findViewById(R.id.editDoneButton).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.nutritionLayout).getVisibility());
		// Leaving edit mode shows totals for the 2 units: 400 calories, 8.0 points and 20.0 g fat.
		assertEquals("400 calories, 8.0 points, serving: cup", text(dialog, R.id.caloriesTextView));
		assertEquals("Total Fat 20.0g", text(dialog, R.id.totalFatGrams));

		dialog.findViewById(R.id.doneButton).performClick();
		// The database keeps per-unit values plus the unit count, not the displayed totals, and
		// the item stays a favorite.
		CalorieItem saved = db.getCalorieItem(user.getId(), oatmeal.getId());
		assertEquals(2, saved.units, 0);
		assertEquals(200, saved.caloriesPerUnit, 0);
		assertEquals(4.0, saved.pointsPerUnit, 0);
		assertEquals(10, saved.totalFatGrams, 0);
		assertEquals(6, saved.dietaryFiberGrams, 0);
		assertTrue(saved.isFavorite);
	}

	@Test
	public void copyOpensTheCopyAndDeletesAskFirst() {
		ListsActivity lists = showList(1);
		check(lists, 1);
		// Copy stores a copy of the checked Yogurt and opens it in the dialog; the 3 units typed
		// there change only the copy.
		lists.findViewById(R.id.copyButton).performClick();
		EditFoodDialog dialog = (EditFoodDialog) ShadowDialog.getLatestDialog();
		type(dialog, R.id.units, "3");
		dialog.findViewById(R.id.doneButton).performClick();
		assertEquals(3, favorites().size());
		// Sorted by description, the rows are Oatmeal and two Yogurts; the original keeps 1 unit
		// and the copy has 3.
		for (CalorieItem favorite : favorites().subList(1, 3)) {
			assertEquals(favorite.getId() == yogurt.getId() ? 1 : 3, favorite.units, 0);
		}

		// Delete inside the edit dialog removes the food at once, without the confirmation that
		// the list's Delete asks for.
		edit(lists, 0).findViewById(R.id.deleteButton).performClick();
		assertNull(db.getCalorieItem(user.getId(), oatmeal.getId()));
		assertEquals(2, favorites().size());

		check(lists, 0);
		check(lists, 1);
		lists.findViewById(R.id.deleteButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete 2 foods?", shadowOf(confirm).getMessage().toString());
		// Cancel leaves both foods. Pressing Delete again and confirming removes every checked
		// one, and with nothing checked Delete is disabled.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, favorites().size());
		lists.findViewById(R.id.deleteButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, favorites().size());
		assertFalse(lists.findViewById(R.id.deleteButton).isEnabled());
	}

	@Test
	public void checkedRowStaysCheckedWhileTheListScrolls() {
		// Thirty more foods, Food 10 to Food 39, sort before Oatmeal, so row 0 is Food 10.
		for (int i = 10; i < 40; i++) {
			storeFavorite(db, user, CalorieItem.Type.SNACK, "Food " + i, 100, "cup");
		}
		ListsActivity lists = showList(1);
		check(lists, 0);
		ListView listView = (ListView) lists.findViewById(R.id.listView);
		// Scrolls 600 px down and back in steps of 60, so ListView reuses row views. The
		// confirmation must still name only Food 10, which shows that the check follows the item
		// rather than the view.
		for (int dy : new int[] { 60, -60 }) {
			for (int i = 0; i < 10; i++) {
				listView.scrollListBy(dy);
				ShadowLooper.idleMainLooper();
			}
		}
		lists.findViewById(R.id.deleteButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete food Food 10?", shadowOf(confirm).getMessage().toString());
	}

	@Test
	public void sharedFoodIsFoundAndReported() {
		StandIns.start();
		// AsyncTask work then runs on the calling thread, so the share has finished by the time
		// the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String upc = "073731002114";
		ListsActivity lists = showList(1);
		Dialog dialog = edit(lists, 1);
		dialog.findViewById(R.id.editButton).performClick();
		View share = dialog.findViewById(R.id.shareButton);
		type(dialog, R.id.descriptionEditText, "Maple Pecan Granola");
		type(dialog, R.id.servingNameEditText, "bar");
		type(dialog, R.id.caloriesPerUnitEditText, "190");
		type(dialog, R.id.totalFatEditText, "13");
		// Share stays disabled with description, serving, calories and fat filled in, and turns on
		// once a UPC is typed.
		assertFalse(share.isEnabled());
		type(dialog, R.id.upcEditText, upc);
		assertTrue(share.isEnabled());
		share.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Food shared.", ShadowToast.getTextOfLatestToast());

		CalorieItem found = SharedFoodsHelper.findUpcFoodItem(upc);
		assertEquals("Maple Pecan Granola", found.description);
		assertEquals("bar", found.unitName);
		assertEquals(190, found.caloriesPerUnit, 0);
		// The found item carries fat as a percentage, 20, although 13 g was typed.
		assertEquals(20, found.totalFatPercent, 1e-9);
		// An unknown UPC gives null rather than an empty item.
		assertNull(SharedFoodsHelper.findUpcFoodItem("000000000000"));
		assertEquals(CalorieItem.Source.SHARED, found.source);
		List<CalorieItem> searched = SharedFoodsHelper.searchFoodItems("pecan granola");
		assertEquals(1, searched.size());
		assertEquals(upc, searched.get(0).upc);
		// A query sharing pecan but not granola finds nothing.
		assertTrue(SharedFoodsHelper.searchFoodItems("pecan waffles").isEmpty());

		// A SELECT dialog on the found shared food, with a listener that ignores onDone, hides
		// Share and offers Report.
		EditFoodDialog shown = new EditFoodDialog(lists, EditCalorieItemDialog.EditType.SELECT,
				new CalorieItemDialogListener() {
					public void onDone(CalorieItem calorieItem, boolean addFavorite) {
					}
				});
		shown.show();
		shown.prepare(0, Arrays.asList(found), CalorieItem.Type.SNACK, user, null);
		assertEquals(View.GONE, shown.findViewById(R.id.shareButton).getVisibility());
		shown.findViewById(R.id.reportButton).performClick();
		Intent email = shadowOf(lists).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" " + upc));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(upc));
	}

	private List<CalorieItem> favorites() {
		return db.getFavoriteCalorieItemsList(user.getId(), CalorieItem.FOODS, null, "description");
	}

	/**
	 * Stores a 150 lb user and makes it the current user. Each call replaces that setting, so the
	 * last user stored is the one whose favorites ListsActivity lists.
	 */
	static UserItem storeUser(UserDBHelper db, String name) {
		UserItem user = new UserItem();
		user.name = name;
		user.weight = 150;
		db.updateUser(user);
		db.setSetting(UserDBSettingsTableHelper.CURRENT_USER_ID_SETTING, user.getId());
		return user;
	}

	/**
	 * Stores one unit of a favorite owned by user; callers use the returned item for its id.
	 */
	static CalorieItem storeFavorite(UserDBHelper db, UserItem user, CalorieItem.Type type, String description,
			double caloriesPerUnit, String unitName) {
		CalorieItem item = new CalorieItem(type);
		item.userId = user.getId();
		item.description = description;
		item.units = 1;
		item.unitName = unitName;
		item.caloriesPerUnit = caloriesPerUnit;
		item.isFavorite = true;
		db.updateCalorieItem(item);
		return item;
	}

	/** ListsActivity showing the list at the picker's position. */
	static ListsActivity showList(int position) {
		ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();
		((Spinner) lists.findViewById(R.id.listSpinner)).setSelection(position);
		ShadowLooper.idleMainLooper();
		return lists;
	}

	/**
	 * Checks the row and presses Edit.
	 */
	static Dialog edit(ListsActivity lists, int position) {
		check(lists, position);
		lists.findViewById(R.id.editButton).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
