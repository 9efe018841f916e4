/*
 * Exercises FoodDBHelper and ExerciseDBHelper directly. Rows go in through insertItem or raw
 * ContentValues and come back through the search, added-list, count, delete and clear methods.
 * Robolectric gives each test a fresh application, so every test starts from empty tables.
 * descriptions keeps result order, so list equality checks ordering too. Searches take a query and
 * an ORDER BY value; the exercise methods also take a UserItem.
 */
package com.talronor.calories.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 21: the foods and exercises databases.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodExerciseDBHelperTest {
	private final FoodDBHelper foods = new FoodDBHelper(RuntimeEnvironment.getApplication());
	private final ExerciseDBHelper exercises = new ExerciseDBHelper(RuntimeEnvironment.getApplication());
	private final UserItem user = new UserItem();

	@Test
	public void addedFoodIsListedAndFound() {
		addFood("Peanut butter", "tbsp", 95);
		List<CalorieItem> added = foods.getCalorieItemAddedList(null);
		assertEquals(1, added.size());
		CalorieItem food = added.get(0);
		assertEquals("Peanut butter", food.description);
		assertEquals(95, food.getCalories(), 1e-9);
		// The serving text joins the units and the unit name, 1 and tbsp.
		assertEquals("1 tbsp", food.servingDescription);
		assertEquals(CalorieItem.Source.FOOD, food.source);
		// The lowercase query peanut finds the capitalized description.
		assertEquals(Arrays.asList("Peanut butter"), descriptions(foods.getCalorieItemList("peanut", null)));
	}

	@Test
	public void foodNutritionIsScaledToTheServing() {
		ContentValues olive = new ContentValues();
		olive.put(FoodDBTableHelper.LONG_DESC_COLUMN, "Olive oil");
		olive.put(FoodDBTableHelper.SEARCH_COLUMN, "olive oil");
		// Nutrients are per 100 g and GMWT is the serving's gram weight, so 884 × 13.5 / 100 =
		// 119.34 kcal and 13.8 × 0.135 = 1.863 g.
		olive.put(FoodDBTableHelper.GMWT_COLUMN, 13.5);
		olive.put(FoodDBTableHelper.ENERG_KCAL_COLUMN, 884);
		olive.put(FoodDBTableHelper.FA_SAT_COLUMN, 13.8);
		olive.put(FoodDBTableHelper.FA_MONO_COLUMN, 73.0);
		olive.put(FoodDBTableHelper.FA_POLY_COLUMN, 10.5);
		foods.getWritableDatabase().insert(FoodDBTableHelper.TABLE_NAME, null, olive);

		CalorieItem food = foods.getCalorieItemList("olive", null).get(0);
		assertEquals(119.34, food.getCalories(), 1e-9);
		assertEquals(1.863, food.saturatedFatGrams, 1e-9);
		// The table holds no trans fat figure; unsaturated fats are not trans fats.
		assertEquals(Double.MIN_VALUE, food.transFatGrams, 0);
	}

	@Test
	public void foodSearchTerms() {
		addFood("Peanut butter, smooth", "tbsp", 95);
		addFood("Butter peanut cookie", "cookie", 120);
		addFood("Peanut oil", "tbsp", 120);
		addFood("Bread", "slice", 80);

		// A quoted phrase must appear as written, plain words match in any order, and a leading
		// minus excludes a word. Terms also match the unit name, as tbsp shows, and null or empty
		// queries return every row. Ordering by _id gives insertion order.
		assertEquals(Arrays.asList("Peanut butter, smooth"), descriptions(foods.getCalorieItemList("\"peanut butter\"", "_id")));
		assertEquals(Arrays.asList("Peanut butter, smooth", "Butter peanut cookie"),
				descriptions(foods.getCalorieItemList("peanut butter", "_id")));
		assertEquals(Arrays.asList("Peanut oil"), descriptions(foods.getCalorieItemList("peanut -butter", "_id")));
		assertEquals(Arrays.asList("Peanut butter, smooth", "Peanut oil"), descriptions(foods.getCalorieItemList("tbsp", "_id")));
		assertEquals(4, foods.getCalorieItemList(null, null).size());
		assertEquals(4, foods.getCalorieItemList("", null).size());
	}

	@Test
	public void exerciseSearchTerms() {
		addExercise("Running, 6 mph", 10);
		addExercise("Running, slow jog", 7);
		addExercise("Walking, brisk", 3.5);

		// Exercise rows come back typed EXERCISE, with their METs and the 30 minutes set by
		// addExercise.
		List<CalorieItem> found = exercises.getCalorieItemList("running -jog", "_id", user);
		assertEquals(Arrays.asList("Running, 6 mph"), descriptions(found));
		assertEquals(CalorieItem.Type.EXERCISE, found.get(0).type);
		assertEquals(10, found.get(0).mets, 0);
		assertEquals(30, found.get(0).units, 0);
		assertEquals("minutes", found.get(0).unitName);
		assertEquals(Arrays.asList("Running, slow jog"),
				descriptions(exercises.getCalorieItemList("\"running, slow\"", "_id", user)));
		// Word order matters inside quotes, so slow running finds nothing.
		assertEquals(Collections.emptyList(), descriptions(exercises.getCalorieItemList("\"slow running\"", "_id", user)));
		assertEquals(3, exercises.getCalorieItemList(null, "_id", user).size());
		// Description DESC is used as the ordering, giving reverse alphabetical order.
		assertEquals(Arrays.asList("Walking, brisk", "Running, slow jog", "Running, 6 mph"),
				descriptions(exercises.getCalorieItemAddedList("Description DESC", user)));
	}

	@Test
	public void countDeleteAndClear() {
		addFood("Bread", "slice", 80);
		addFood("Jam", "tbsp", 50);
		addExercise("Rowing", 7);
		addExercise("Yoga", 2.5);
		assertEquals(2, foods.getCount());
		assertEquals(2, exercises.getCount());

		// Rows to delete are fetched by search first, since deleteCalorieItem takes the item
		// itself.
		foods.deleteCalorieItem(foods.getCalorieItemList("bread", null).get(0));
		exercises.deleteCalorieItem(exercises.getCalorieItemList("yoga", null, user).get(0));
		assertEquals(Arrays.asList("Jam"), descriptions(foods.getCalorieItemAddedList(null)));
		assertEquals(Arrays.asList("Rowing"), descriptions(exercises.getCalorieItemAddedList(null, user)));

		foods.clearTables();
		exercises.clearTables();
		assertEquals(0, foods.getCount());
		assertEquals(0, exercises.getCount());
		// Inserting after clearTables still works, so clearing empties the tables and keeps them.
		addFood("Bread", "slice", 80);
		assertEquals(1, foods.getCalorieItemAddedList(null).size());
	}

	/**
	 * Inserts one unit of a food with the given calories per unit.
	 */
	private void addFood(String description, String unitName, double calories) {
		CalorieItem food = new CalorieItem(CalorieItem.Type.SNACK);
		food.description = description;
		food.unitName = unitName;
		food.caloriesPerUnit = calories;
		food.units = 1;
		foods.insertItem(FoodDBTableHelper.TABLE_NAME, food);
	}

	/**
	 * Every exercise gets 30 minutes; only the description and METs vary.
	 */
	private void addExercise(String description, double mets) {
		CalorieItem exercise = new CalorieItem(CalorieItem.Type.EXERCISE);
		exercise.description = description;
		exercise.mets = mets;
		exercise.units = 30;
		exercise.unitName = "minutes";
		exercises.insertItem(ExerciseDBTableHelper.TABLE_NAME, exercise);
	}

	private static List<String> descriptions(List<CalorieItem> items) {
		List<String> result = new ArrayList<String>();
		for (CalorieItem item : items)
			result.add(item.description);
		return result;
	}
}
