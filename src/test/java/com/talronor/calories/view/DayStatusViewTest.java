/*
 * Checks DayStatusView's choice of main bar colour, its scale in maxUnits and its plan in
 * planUnits for a user and a day's items, and checks that the bar is painted in the chosen colour.
 * Each case calls setInfo with a UserItem from calorieUser and a list from items(). In that list
 * one unit is one calorie and one point, so units are the totals directly. Points cases set
 * showPoints and goalPoints and call DayStatusView.setBonusPoints before setInfo. Only the drawing
 * test lays the view out in an activity; the others read the view's results after setInfo without
 * drawing.
 */
package com.talronor.calories.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup.LayoutParams;

import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.CalorieItem.Type;
import com.talronor.calories.model.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: the day status bar's colour, scale, plan and drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class DayStatusViewTest {

	@Test
	public void barIsDrawnInItsColour() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DayStatusView view = new DayStatusView(activity);
		activity.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 40));
		ShadowLooper.idleMainLooper();
		// Before any setInfo, the sampled pixel is opaque white in ARGB.
		assertEquals(0xffffffff, pixelNearBarStart(view));

		// 400 + 600 = 1000 is within the goal of 1500, so green; below, 400 + 1700 = 2100 passes
		// the breakeven of 2000, so red.
		UserItem user = calorieUser(1500, 2000);
		view.setInfo(user, items(Type.BREAKFAST, 400, Type.LUNCH, 600));
		assertEquals(DayStatusView.GREEN_COLOR, pixelNearBarStart(view));
		view.setInfo(user, items(Type.BREAKFAST, 400, Type.DINNER, 1700));
		assertEquals(DayStatusView.RED_COLOR, pixelNearBarStart(view));

		// 15 + 10 = 25 points with goal 20 and bonus 2 and 6 falls between the limits 22 and 26
		// found in colourInPoints, so orange.
		user.showPoints = true;
		user.goalPoints = 20;
		DayStatusView.setBonusPoints(2, 6);
		view.setInfo(user, items(Type.BREAKFAST, 15, Type.LUNCH, 10));
		assertEquals(DayStatusView.ORANGE_COLOR, pixelNearBarStart(view));
	}

	@Test
	public void colourInCalories() {
		DayStatusView view = new DayStatusView(Robolectric.buildActivity(Activity.class).get());
		UserItem user = calorieUser(1500, 2000);
		// Green up to the goal inclusive, orange above it up to breakeven inclusive, and red above
		// breakeven.
		assertColour(view, user, DayStatusView.GREEN_COLOR, Type.LUNCH, 1500);
		assertColour(view, user, DayStatusView.ORANGE_COLOR, Type.LUNCH, 1501);
		assertColour(view, user, DayStatusView.ORANGE_COLOR, Type.LUNCH, 2000);
		assertColour(view, user, DayStatusView.RED_COLOR, Type.LUNCH, 2001);
		// Exercise is taken off the food.
		assertColour(view, user, DayStatusView.GREEN_COLOR, Type.LUNCH, 1800, Type.EXERCISE, -300);
		// With breakeven this small, 1501 is already past it, so it goes straight to red.
		user.breakevenCalories = Double.MIN_VALUE;
		assertColour(view, user, DayStatusView.RED_COLOR, Type.LUNCH, 1501);
	}

	@Test
	public void colourInPoints() {
		DayStatusView view = new DayStatusView(Robolectric.buildActivity(Activity.class).get());
		UserItem user = calorieUser(1500, 2000);
		user.showPoints = true;
		user.goalPoints = 20;
		DayStatusView.setBonusPoints(2, 6);
		// With goal 20 and bonus 2 and 6, the cases give a green limit of 22 and an orange limit
		// of 26; 27 is red.
		assertColour(view, user, DayStatusView.GREEN_COLOR, Type.SNACK, 22);
		assertColour(view, user, DayStatusView.ORANGE_COLOR, Type.SNACK, 26);
		assertColour(view, user, DayStatusView.RED_COLOR, Type.SNACK, 27);
		// Exercise points raise both limits and leave the food bar as it is.
		assertColour(view, user, DayStatusView.GREEN_COLOR, Type.SNACK, 25, Type.EXERCISE, -4);
		// An exercise entry of -4 moves both limits up by 4, to 26 and 30, so 25 stays green, 30
		// is orange and 31 is red.
		assertColour(view, user, DayStatusView.ORANGE_COLOR, Type.SNACK, 30, Type.EXERCISE, -4);
		assertColour(view, user, DayStatusView.RED_COLOR, Type.SNACK, 31, Type.EXERCISE, -4);
	}

	@Test
	public void scale() {
		DayStatusView view = new DayStatusView(Robolectric.buildActivity(Activity.class).get());
		UserItem user = calorieUser(700, 800);
		view.setInfo(user, items(Type.LUNCH, 300));
		assertEquals(1000, view.maxUnits, 0);
		view.setInfo(user, items(Type.LUNCH, 1200));
		assertEquals(1500, view.maxUnits, 0);
		view.setInfo(user, items(Type.LUNCH, 1500));
		assertEquals(2000, view.maxUnits, 0);
		user.breakevenCalories = 2100;
		view.setInfo(user, items(Type.LUNCH, 300));
		assertEquals(2500, view.maxUnits, 0);
		view.setInfo(user, items(Type.LUNCH, 300), 3000);
		assertEquals(3500, view.maxUnits, 0);

		user.showPoints = true;
		user.goalPoints = 6;
		DayStatusView.setBonusPoints(0, 3);
		view.setInfo(user, items(Type.LUNCH, 4));
		// In points, 6 + 3 = 9 gives 10, and with exercise -6 the limit 15 gives 20, so the step
		// here is 10.
		assertEquals(10, view.maxUnits, 0);
		view.setInfo(user, items(Type.LUNCH, 4, Type.EXERCISE, -6));
		assertEquals(20, view.maxUnits, 0);
	}

	@Test
	public void planCountsMealsWithEntries() {
		DayStatusView view = new DayStatusView(Robolectric.buildActivity(Activity.class).get());
		UserItem user = calorieUser(1500, 2000);
		view.setInfo(user, items(Type.BREAKFAST, 300));
		// With no meal plans set, planUnits is Double.MIN_VALUE.
		assertEquals(Double.MIN_VALUE, view.planUnits, 0);

		user.breakfastPlan = 400;
		user.lunchPlan = 500;
		user.dinnerPlan = 600;
		user.snackPlan = 100;
		user.exercisePlan = -200;
		user.totalPlan = 1400;
		view.setInfo(user, items(Type.BREAKFAST, 300, Type.DINNER, 650));
		// Only types with entries count: breakfast 400 + dinner 600 = 1000, and with the exercise
		// plan of -200, 800.
		assertEquals(1000, view.planUnits, 0);
		view.setInfo(user, items(Type.BREAKFAST, 300, Type.DINNER, 650, Type.EXERCISE, -100));
		assertEquals(800, view.planUnits, 0);
		view.setInfo(user, new ArrayList<CalorieItem>());
		// An empty list gives 0, and a third argument of 1234 is taken as the plan itself.
		assertEquals(0, view.planUnits, 0);
		view.setInfo(user, items(Type.SNACK, 50), 1234);
		assertEquals(1234, view.planUnits, 0);

		user.showPoints = true;
		user.goalPoints = 20;
		user.lunchPlan = 8;
		user.snackPlan = 3;
		view.setInfo(user, items(Type.LUNCH, 5, Type.SNACK, 2));
		// In points, lunch 8 + snack 3 = 11.
		assertEquals(11, view.planUnits, 0);
	}

	/**
	 * Sets the items, then reads the chosen colour without drawing.
	 */
	private static void assertColour(DayStatusView view, UserItem user, int colour, Object... typesAndUnits) {
		view.setInfo(user, items(typesAndUnits));
		assertEquals(colour, view.getMainBarColor());
	}

	/**
	 * Needs a laid-out view, because a zero width or height bitmap cannot be created; it samples 4
	 * pixels inside the left padding at row 13 of the 40-pixel view.
	 */
	private static int pixelNearBarStart(DayStatusView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getPaddingLeft() + 4, 13);
	}

	private static UserItem calorieUser(double goal, double breakeven) {
		UserItem user = new UserItem();
		user.goalCalories = goal;
		user.breakevenCalories = breakeven;
		return user;
	}

	/** Items given as type, units pairs; each unit is one calorie and one point. */
	private static List<CalorieItem> items(Object... typesAndUnits) {
		// Reads the arguments in type and units pairs; an odd count fails at i + 1, and a wrong
		// type fails at the cast.
		List<CalorieItem> items = new ArrayList<CalorieItem>();
		for (int i = 0; i < typesAndUnits.length; i += 2) {
			CalorieItem item = new CalorieItem((Type) typesAndUnits[i]);
			item.caloriesPerUnit = 1;
			item.pointsPerUnit = 1;
			item.units = ((Number) typesAndUnits[i + 1]).doubleValue();
			items.add(item);
		}
		return items;
	}
}
