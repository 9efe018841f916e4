/*
 * Tests CalorieItem's arithmetic and list helpers without a database. It covers points from
 * calories, fat and fiber, exercise calories and points from METs and the current user, nutrition
 * sums, copies, duplicate removal, and CalorieItemIndexedList totals by day and type. NO is the
 * no-value marker: any missing input must give NO, not a number. Exercise results need UserItem's
 * static current user, which the @After method clears after every test.
 */
package com.talronor.calories.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem.Type;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Job 22: calories and points, nutrition sums, copies, duplicates and day/type totals.
 */
public class CalorieItemTest {
	/**
	 * Double.MIN_VALUE is the value the model uses for a number that was never set.
	 */
	private static final double NO = Double.MIN_VALUE;

	@After
	public void noCurrentUser() {
		// The current user is static, so clearing it keeps one test's user from leaking into the
		// next.
		UserItem.setCurrentUser(null);
	}

	@Test
	public void foodPoints() {
		// 200 calories give 4 and 10 g of fat give 10/12. Fiber of 2 g subtracts 0.4, but 6 g only
		// 0.8, so the fiber deduction is capped.
		assertEquals(4 + 10 / 12.0 - 0.8, CalorieItem.computePointsPerUnit(200, 10, 6), 1e-9);
		assertEquals(4 + 10 / 12.0 - 0.4, CalorieItem.computePointsPerUnit(200, 10, 2), 1e-9);
		assertEquals(NO, CalorieItem.computePointsPerUnit(NO, 10, 2), 0);
		assertEquals(NO, CalorieItem.computePointsPerUnit(200, NO, 2), 0);
		assertEquals(NO, CalorieItem.computePointsPerUnit(200, 10, NO), 0);

		CalorieItem food = food(Type.LUNCH, 200, 2);
		food.totalFatGrams = 10;
		food.dietaryFiberGrams = 6;
		// Both calories and points are per unit times 2 units: 400 calories, or twice the points
		// per unit.
		assertEquals(400, food.getCaloriesOrPoints(false), 0);
		assertEquals(2 * (4 + 10 / 12.0 - 0.8), food.getCaloriesOrPoints(true), 1e-9);
		food.pointsPerUnit = 3;
		// A set pointsPerUnit of 3 replaces the computed value: 3 × 2 = 6.
		assertEquals(6, food.getPoints(), 0);
		food.caloriesPerUnit = NO;
		// A missing per-unit value stays NO instead of being multiplied.
		assertEquals(NO, food.getCalories(), 0);
	}

	@Test
	public void exerciseCaloriesAndPoints() {
		CalorieItem exercise = new CalorieItem(Type.EXERCISE);
		exercise.mets = 6;
		exercise.units = 30;
		// With no current user there is no BMR, so both results are NO.
		assertEquals(NO, exercise.getCalories(), 0);
		assertEquals(NO, exercise.getPoints(), 0);

		UserItem user = new UserItem();
		user.weight = 150;
		user.height = 70;
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -40);
		user.birthday = birthday.getTime();
		UserItem.setCurrentUser(user);
		double bmr = Misc.computeBMR(150, 70, Misc.computeAge(user.birthday), false);
		// 6 METs count as 5 above rest, so 30 units give 30 × -5 × BMR per minute, and exercise
		// calories are negative.
		assertEquals(30 * -5 * bmr / 1440, exercise.getCalories(), 1e-9);
		user.gender = UserItem.GENDER.FEMALE;
		// Setting gender to female lowers the BMR by 166 before scaling.
		assertEquals(30 * -5 * (bmr - 166) / 1440, exercise.getCalories(), 1e-9);
		exercise.mets = NO;
		assertEquals(NO, exercise.getCalories(), 0);
		assertEquals(NO, exercise.getPoints(), 0);

		double[][] metsAndFactor = { { 4, 0.000232 }, { 4.5, 0.000327 }, { 9, 0.000327 }, { 9.5, 0.0008077 } };
		for (double[] band : metsAndFactor) {
			exercise.mets = band[0];
			// Points are units × -weight × a factor chosen by METs: 4 gives 0.000232, 4.5 and 9
			// give 0.000327, and 9.5 gives 0.0008077.
			assertEquals(30 * -150 * band[1], exercise.getPoints(), 1e-12);
		}
		user.weight = NO;
		assertEquals(NO, exercise.getPoints(), 0);
	}

	@Test
	public void addNutrition() {
		CalorieItem a = food(Type.LUNCH, 100, 1);
		a.proteinGrams = 3;
		a.setTotalFatGrams(13);
		CalorieItem b = food(Type.LUNCH, 50, 1);
		b.setTotalFatGrams(6.5);
		b.sugarsGrams = 4;
		// Fat grams add to 19.5, and the fat percent becomes 30. Grams set on only one side are
		// added as if the other were zero, and calories per unit are not touched.
		a.addNutrition(b);
		assertEquals(19.5, a.totalFatGrams, 1e-9);
		assertEquals(30, a.totalFatPercent, 1e-9);
		assertEquals(3, a.proteinGrams, 0);
		assertEquals(4, a.sugarsGrams, 0);
		assertEquals(0, a.ironPercent, 0);
		assertEquals(100, a.caloriesPerUnit, 0);
	}

	@Test
	public void copies() {
		CalorieItem original = food(Type.LUNCH, 100, 1);
		original.setId(7);
		original.userId = 1;
		original.description = "apple";
		Date created = day(-3, 9);
		original.createDate = created;
		original.referenceDate = created;

		CalorieItem copy = original.copyCalorieItem();
		// A plain copy gets id -1 and a fresh create date, shared as its reference date.
		assertEquals(-1, copy.getId());
		assertEquals("apple", copy.description);
		assertTrue(copy.createDate.after(created));
		assertSame(copy.createDate, copy.referenceDate);

		Date date = day(2, 12);
		copy = original.copyCalorieItem(2, Type.DINNER, date);
		assertEquals(-1, copy.getId());
		assertEquals(2, copy.userId);
		assertEquals(Type.DINNER, copy.type);
		assertEquals(date, copy.createDate);
		assertEquals(date, copy.referenceDate);

		// Neither copy changes the original, which still holds the very same Date object.
		assertEquals(7, original.getId());
		assertEquals(1, original.userId);
		assertEquals(Type.LUNCH, original.type);
		assertSame(created, original.createDate);
		assertSame(created, original.referenceDate);
	}

	@Test
	public void removeDuplicatesKeepsLatestInInputOrder() {
		CalorieItem apple1 = named(1, "apple", 100, day(-3, 8));
		CalorieItem pear1 = named(2, "pear", 50, day(-3, 8));
		CalorieItem apple3 = named(3, "apple", 100, day(-1, 8));
		CalorieItem apple2 = named(4, "apple", 100, day(-2, 8));
		CalorieItem pear2 = named(5, "pear", 50, day(-3, 8));
		// Items match on description and calories, so the 120-calorie apple is not a duplicate.
		CalorieItem bigApple = named(6, "apple", 120, day(-9, 8));
		List<CalorieItem> kept = CalorieItem.removeDuplicates(Arrays.asList(apple1, pear1, apple3, apple2, pear2, bigApple));
		// The latest reference date wins (apple3). Between the equal pear dates the first one is
		// kept, and the kept items stay in input order.
		assertEquals(Arrays.asList(pear1, apple3, bigApple), kept);
	}

	@Test
	public void indexedListTotalsByDayAndType() {
		CalorieItem breakfast = food(Type.BREAKFAST, 100, 1);
		breakfast.createDate = day(0, 8);
		CalorieItem lunch = food(Type.LUNCH, 200, 1);
		// 23:00 still counts for day 0, while nextLunch at midnight belongs to day 1.
		lunch.createDate = day(0, 23);
		lunch.pointsPerUnit = 4;
		CalorieItem nextLunch = food(Type.LUNCH, 50, 1);
		nextLunch.createDate = day(1, 0);
		CalorieItem exercise = food(Type.EXERCISE, -150, 1);
		exercise.createDate = day(0, 18);
		CalorieItemIndexedList list = new CalorieItemIndexedList(Arrays.asList(breakfast, lunch, nextLunch, exercise));

		Date today = day(0, 0);
		assertEquals(200, list.getTotal(today, Type.LUNCH, false), 0);
		// With points, the lunch gives its pointsPerUnit 4 × 1 unit = 4.
		assertEquals(4, list.getTotal(today, Type.LUNCH, true), 0);
		assertEquals(300, list.getTotal(today, CalorieItem.FOOD_SET, false), 0);
		// FOOD_SET gives 100 + 200 = 300; CALORIE_ITEM_SET adds the -150 exercise, giving 150.
		assertEquals(150, list.getTotal(today, CalorieItem.CALORIE_ITEM_SET, false), 0);
		assertEquals(50, list.getTotal(day(1, 0), CalorieItem.FOOD_SET, false), 0);
		assertEquals(0, list.getTotal(day(-1, 0), CalorieItem.FOOD_SET, false), 0);
		assertEquals(Arrays.asList(breakfast, lunch), sorted(list.getCalorieItemList(today, CalorieItem.FOOD_SET)));
		// Days are keyed by their midnight, so 08:00 finds nothing.
		assertTrue(list.getCalorieItemList(day(0, 8), Type.BREAKFAST).isEmpty());
	}

	private static List<CalorieItem> sorted(List<CalorieItem> items) {
		// Sorts in place, so the list passed in must allow changes; it fixes the order before
		// comparing.
		items.sort((x, y) -> x.createDate.compareTo(y.createDate));
		return items;
	}

	private static CalorieItem food(Type type, double caloriesPerUnit, double units) {
		CalorieItem item = new CalorieItem(type);
		item.caloriesPerUnit = caloriesPerUnit;
		item.units = units;
		return item;
	}

	private static CalorieItem named(long id, String description, double calories, Date referenceDate) {
		CalorieItem item = food(Type.SNACK, calories, 1);
		item.setId(id);
		item.description = description;
		item.referenceDate = referenceDate;
		return item;
	}

	/** A fixed day plus days, at the given hour, in the local time zone. */
	private static Date day(int days, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes minutes, seconds and milliseconds; a lenient Calendar rolls days past
		// June into the next month.
		c.clear();
		c.set(2024, Calendar.JUNE, 12 + days, hour, 0, 0);
		return c.getTime();
	}
}
