/*
 * Checks UserDBHelper against a Robolectric application: settings round trips, stored users and
 * their order, weight history lookups, day and range queries over calorie items, totals, callback
 * iteration that can stop early, favorite search and UPC lookup. Each test writes its own rows
 * through the private builders item, user and at, then reads them back through the helper. Every
 * date is a day offset and time from one fixed calendar day in the local zone, so the day
 * boundaries in the assertions do not depend on when the suite runs. The exact counts asserted
 * assume each test starts on an empty database.
 */
package com.talronor.calories.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.CalorieItem.Type;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.model.WeightItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Job 20: settings, users, weights and calorie items in the users database.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDBHelperTest {
	/**
	 * JUnit makes a new test instance for each method, so each test gets its own helper.
	 */
	private final UserDBHelper db = new UserDBHelper(RuntimeEnvironment.getApplication());

	@Test
	public void dayListHoldsTheDaysLoggedItems() {
		// item() sets 2 units, so 150 calories per unit reads back as 300 in total, as asserted
		// below.
		CalorieItem lunch = item(1, Type.LUNCH, "soup", 150, at(0, 12, 0));
		db.updateCalorieItem(lunch);
		db.updateCalorieItem(item(1, Type.DINNER, "rice", 200, at(1, 19, 0)));

		// Only the day-0 lunch comes back, because the 19:00 dinner is on day 1. The last argument
		// is the sort column in the other calls; with a single row, null order does not matter
		// here.
		List<CalorieItem> day = db.getDayCalorieItemList(1, at(0, 0, 0), null);
		assertEquals(1, day.size());
		// The id is read from the object passed to updateCalorieItem, so the insert writes the new
		// id back into that same object.
		assertEquals(lunch.getId(), day.get(0).getId());
		assertEquals("soup", day.get(0).description);
		assertEquals(Type.LUNCH, day.get(0).type);
		assertEquals(at(0, 12, 0), day.get(0).createDate);
		assertEquals(300, day.get(0).getCalories(), 0);
	}

	@Test
	public void settings() {
		assertEquals(9L, db.getLongSetting("n", 9L));
		db.setSetting("n", 5L);
		// The second set overwrites the first rather than adding a row, and getSetting returns the
		// stored value as text, "7".
		db.setSetting("n", 7L);
		assertEquals(7L, db.getLongSetting("n", 9L));
		assertEquals("7", db.getSetting("n", null));

		assertTrue(db.getBooleanSetting("b", true));
		db.setSetting("b", false);
		assertFalse(db.getBooleanSetting("b", true));

		Date today = at(0, 0, 0);
		assertEquals(today, db.getDateSetting("d", today));
		db.setSetting("d", at(-5, 15, 30));
		// A date stored at 15:30 on day -5 reads back as midnight of that day.
		assertEquals(at(-5, 0, 0), db.getDateSetting("d", today));
		// An empty stored value falls back to the default, exactly like a key that was never set.
		db.setSetting("d", "");
		assertEquals(today, db.getDateSetting("d", today));
	}

	@Test
	public void users() {
		UserItem zed = user("Zed");
		zed.gender = UserItem.GENDER.FEMALE;
		zed.showPoints = true;
		zed.useMetric = true;
		// at() is lenient, so -9000 days rolls back across many months and years.
		zed.birthday = at(-9000, 0, 0);
		zed.bonusPoints = 20;
		zed.breakfastPlan = 5;
		zed.lunchPlan = 7;
		zed.dinnerPlan = 9;
		zed.snackPlan = 2;
		zed.exercisePlan = -3;
		zed.totalPlan = 20;
		// Saving a new user inserts it and replaces the id of -1 with a real one.
		db.updateUser(zed);
		assertTrue(zed.getId() != -1);
		zed.weight = 140;
		// The same object saved again updates the row rather than adding one, as the count of 2
		// below shows.
		db.updateUser(zed);
		db.updateUser(user("Amy"));

		// The list is in name order: Amy comes first although Zed was saved first.
		List<UserItem> users = db.getUserItemList();
		assertEquals(2, users.size());
		assertEquals("Amy", users.get(0).name);
		assertEquals("Zed", users.get(1).name);

		UserItem read = db.getUser(zed.getId());
		assertEquals("Zed", read.name);
		assertEquals(140, read.weight, 0);
		assertEquals(UserItem.GENDER.FEMALE, read.gender);
		assertTrue(read.showPoints);
		assertTrue(read.useMetric);
		assertEquals(zed.birthday, read.birthday);
		assertEquals(20, read.bonusPoints, 0);
		assertEquals(Arrays.asList(5.0, 7.0, 9.0, 2.0, -3.0, 20.0), Arrays.asList(read.breakfastPlan, read.lunchPlan,
				read.dinnerPlan, read.snackPlan, read.exercisePlan, read.totalPlan));
		UserItem amy = db.getUser("Amy");
		// Plan fields that were never set read back as Double.MIN_VALUE, not zero.
		assertEquals(Double.MIN_VALUE, amy.totalPlan, 0);
		assertFalse(amy.showPoints);

		// After the delete, lookups by id and by name both return null.
		db.deleteUser(read);
		assertNull(db.getUser(zed.getId()));
		assertNull(db.getUser("Zed"));
		assertEquals(1, db.getUserItemList().size());
	}

	@Test
	public void weights() {
		// User 1 gets four readings on days -1, 0, 0 and 1, inserted out of date order; user 2
		// gets one.
		db.insertWeight(new WeightItem(1, at(0, 8, 0), 150));
		db.insertWeight(new WeightItem(1, at(0, 20, 0), 149));
		db.insertWeight(new WeightItem(1, at(1, 7, 0), 148));
		db.insertWeight(new WeightItem(1, at(-1, 23, 59), 151));
		db.insertWeight(new WeightItem(2, at(0, 9, 0), 200));

		// Readings are returned oldest first, whatever the insert order.
		assertEquals(Arrays.asList(151.0, 150.0, 149.0, 148.0), weights(db.getWeightItemList(1)));
		// From day-0 midnight to day-1 midnight yields only the two day-0 readings; the 07:00
		// reading on day 1 is past the end.
		assertEquals(Arrays.asList(150.0, 149.0), weights(db.getWeightItemList(1, at(0, 0, 0), at(1, 0, 0))));
		// With false, noon and midnight of day 0 both give the 08:00 reading (150). With true,
		// noon gives 149 from 20:00, which is later than noon. So in these cases the flag picks
		// the day's first or last reading, not the nearest earlier one.
		assertEquals(at(0, 8, 0), db.getWeightItem(1, at(0, 12, 0), false).date);
		assertEquals(149, db.getWeight(1, at(0, 12, 0), true), 0);
		assertEquals(150, db.getWeight(1, at(0, 0, 0), false), 0);
		assertEquals(200, db.getWeight(2, at(0, 0, 0), true), 0);
		// No readings on day 2 gives Double.MIN_VALUE, even though user 1 has earlier readings.
		assertEquals(Double.MIN_VALUE, db.getWeight(1, at(2, 0, 0), true), 0);
		assertNull(db.getWeightItem(3, at(0, 0, 0), true));
		List<WeightItem> twoDays = Arrays.asList(new WeightItem(1, at(0, 8, 0), 150), new WeightItem(1, at(1, 0, 0), 148));
		// The midnight-of-day-1 entry is left out of the noon-of-day-0 search, so only the 150
		// reading matches.
		assertEquals(Arrays.asList(150.0), weights(WeightItem.findWeightItems(twoDays, at(0, 12, 0))));
	}

	@Test
	public void aMissingColumnReadsAsItsDefault() {
		// The cursor has no is_hidden column, so getBoolean returns false, or the default that is
		// passed.
		MatrixCursor cursor = new MatrixCursor(new String[] { "name" });
		cursor.addRow(new Object[] { "Ann" });
		cursor.moveToFirst();
		assertFalse(DBTableHelper.getBoolean(cursor, "is_hidden"));
		assertTrue(DBTableHelper.getBoolean(cursor, "is_hidden", true));
	}

	@Test
	public void dayListsAndTotals() {
		// Items sit at both edges of day 0, one minute before it and exactly at the next midnight,
		// next to a favorite, a hidden item and another user's item.
		CalorieItem first = item(1, Type.BREAKFAST, "first", 100, at(0, 0, 0));
		CalorieItem last = item(1, Type.EXERCISE, "last", -40, at(0, 23, 59));
		CalorieItem before = item(1, Type.SNACK, "before", 30, at(-1, 23, 59));
		CalorieItem favorite = item(1, Type.LUNCH, "favorite", 500, at(0, 12, 0));
		favorite.isFavorite = true;
		// A meal is a logged item; a hidden one is not.
		first.isMeal = true;
		CalorieItem hidden = item(1, Type.LUNCH, "hidden", 80, at(0, 13, 0));
		hidden.isHidden = true;
		for (CalorieItem item : Arrays.asList(item(1, Type.LUNCH, "next", 60, at(1, 0, 0)), first, last, before,
				favorite, hidden, item(2, Type.LUNCH, "other user", 70, at(0, 12, 0))))
			db.updateCalorieItem(item);

		// Only "first" (00:00) and "last" (23:59) come back. "next" at day-1 00:00 is excluded, so
		// the start is inclusive and the end exclusive. The noon favorite and the hidden item are
		// also left out.
		List<CalorieItem> day = db.getDayCalorieItemList(1, at(0, 0, 0), "datetime");
		assertEquals(Arrays.asList("first", "last"), descriptions(day));
		// The two-day range adds "before" from day -1 but still leaves out "next" at the exclusive
		// end.
		assertEquals(Arrays.asList("before", "first", "last"),
				descriptions(db.getDaysCalorieItemList(1, at(-1, 0, 0), at(1, 0, 0), "datetime")));

		// FOOD_SET counts only "first", 100 × 2 = 200. CALORIE_ITEM_SET adds the exercise, -40 × 2
		// = -80, giving 120. A type with no items gives 0.
		assertEquals(200, db.getTotalCalories(day, CalorieItem.FOOD_SET, false), 0);
		assertEquals(120, db.getTotalCalories(day, CalorieItem.CALORIE_ITEM_SET, false), 0);
		assertEquals(0, db.getTotalCalories(day, EnumSet.of(Type.DINNER), false), 0);
		assertEquals(-80, db.getCalorieItemCalories(1, at(0, 0, 0), at(1, 0, 0), CalorieItem.EXERCISES, null, null,
				true, true, false), 0);
		// No rows on days 3 to 4 gives Double.MIN_VALUE rather than the 0 that getTotalCalories
		// returns for no matches.
		assertEquals(Double.MIN_VALUE, db.getCalorieItemCalories(1, at(3, 0, 0), at(4, 0, 0), CalorieItem.ALL_TYPES,
				null, null, true, true, false), 0);

		final List<String> seen = new ArrayList<String>();
		UserDBHelper.CalorieItemHandler handler = new UserDBHelper.CalorieItemHandler() {
			// Returning false stops the iteration; here that happens right after "first".
			public boolean handleCalorieItem(CalorieItem calorieItem) {
				seen.add(calorieItem.description);
				return !calorieItem.description.equals("first");
			}
		};
		db.forEachCalorieItem(handler, 1, at(-1, 0, 0), at(1, 0, 0), CalorieItem.ALL_TYPES, null, "datetime", true, true);
		// "last" is never visited because the handler returned false on "first".
		assertEquals(Arrays.asList("before", "first"), seen);
		seen.clear();
		// With no dates or types, only the favorite is visited; logged, hidden and other users'
		// items are skipped.
		db.forEachCalorieItem(handler, 1, null, null, null, "fav", null, false, false);
		assertEquals(Arrays.asList("favorite"), seen);
	}

	@Test
	public void favoritesUpcAndIds() {
		CalorieItem toast = item(1, Type.BREAKFAST, "Peanut butter toast", 250, at(0, 8, 0));
		toast.upc = "036000291452";
		db.updateCalorieItem(toast);
		// Adding a favorite leaves the logged toast's flag false, so the favorite is stored as a
		// separate row, as the two UPC matches below confirm.
		db.addFavoriteCalorieItem(toast);
		assertFalse(toast.isFavorite);
		db.addFavoriteCalorieItem(item(1, Type.SNACK, "butter peanut cookie", 120, at(0, 8, 0)));
		db.addFavoriteCalorieItem(item(1, Type.SNACK, "peanut butter", 180, at(0, 8, 0)));
		db.addFavoriteCalorieItem(item(1, Type.EXERCISE, "peanut butter run", -100, at(0, 8, 0)));
		db.addFavoriteCalorieItem(item(2, Type.SNACK, "peanut butter", 180, at(0, 8, 0)));

		assertEquals(Arrays.asList("Peanut butter toast", "butter peanut cookie", "peanut butter"),
				descriptions(db.getFavoriteCalorieItemsList(1, CalorieItem.FOODS, null, "_id")));
		assertEquals(Arrays.asList("Peanut butter toast", "peanut butter"),
				descriptions(db.getFavoriteCalorieItemsList(1, CalorieItem.FOODS, "\"peanut butter\"", "_id")));
		assertEquals(Arrays.asList("peanut butter"),
				descriptions(db.getFavoriteCalorieItemsList(1, CalorieItem.FOODS, "\"peanut butter\" -toast", "_id")));
		assertEquals(Arrays.asList("peanut butter run"),
				descriptions(db.getFavoriteCalorieItemsList(1, CalorieItem.EXERCISES, "run", "_id")));

		List<CalorieItem> upc = db.getUpcCalorieItemsList(1, "036000291452", "_id");
		assertEquals(2, upc.size());
		assertEquals("036000291452", upc.get(0).upc);
		assertTrue(upc.get(1).isFavorite);
		assertTrue(db.getUpcCalorieItemsList(2, "036000291452", null).isEmpty());

		// A meal may hold the same item twice.
		List<CalorieItem> byIds = db.getCalorieItem(Arrays.asList(upc.get(1).getId(), toast.getId(), upc.get(1).getId()));
		assertEquals(Arrays.asList(toast.getId(), upc.get(1).getId()), Arrays.asList(byIds.get(0).getId(), byIds.get(1).getId()));
		assertEquals(toast.getId(), db.getCalorieItem(1, toast.getId()).getId());
		// The id exists but belongs to user 1, so user 2's lookup returns null.
		assertNull(db.getCalorieItem(2, toast.getId()));
	}

	/**
	 * Both dates get the same Date object, and units are fixed at 2, so each total is twice the
	 * per-unit calories.
	 */
	private static CalorieItem item(long userId, Type type, String description, double calories, Date date) {
		CalorieItem item = new CalorieItem(type);
		item.userId = userId;
		item.description = description;
		item.caloriesPerUnit = calories;
		item.units = 2;
		item.createDate = date;
		item.referenceDate = date;
		return item;
	}

	private static UserItem user(String name) {
		UserItem user = new UserItem();
		user.name = name;
		return user;
	}

	private static List<String> descriptions(List<CalorieItem> items) {
		List<String> result = new ArrayList<String>();
		for (CalorieItem item : items)
			result.add(item.description);
		return result;
	}

	private static List<Double> weights(List<WeightItem> items) {
		List<Double> result = new ArrayList<Double>();
		for (WeightItem item : items)
			result.add(item.weight);
		return result;
	}

	/** A fixed day plus days, at the given time, in the local time zone. */
	private static Date at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so dates built twice compare equal.
		c.clear();
		c.set(2024, Calendar.JUNE, 12 + days, hour, minute, 0);
		return c.getTime();
	}
}
