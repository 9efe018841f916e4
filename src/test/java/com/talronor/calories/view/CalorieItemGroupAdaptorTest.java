/*
 * Checks how CalorieItemGroupAdaptor shows CalorieItemHeader rows and CalorieItem rows in one
 * ListView, both in calories and in points. It also checks how rows from both adaptors behave when
 * recycled. showList builds four rows, a header then an item for breakfast and again for exercise.
 * It places them in a ListView in a new activity and idles the main looper so getChildAt finds
 * laid-out rows. The recycling tests call getView directly, passing a view from another position
 * to see whether it is reused or replaced. The check-box test links a CheckBoxListView and its
 * adapter in both directions and records every checked-change callback.
 */
package com.talronor.calories.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.CalorieItem.Type;
import com.talronor.calories.model.CalorieItemHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 14: item rows and type headers in one list; the check-box rows of the lists screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CalorieItemGroupAdaptorTest {

	@Test
	public void rowsAndHeadersInCalories() {
		ListView list = showList(false);
		assertEquals("Breakfast", text(list.getChildAt(0), R.id.titleTextView));
		// A header shows total slash plan, here 450 of 600 in whole calories.
		assertEquals("450/600", text(list.getChildAt(0), R.id.caloriesTextView));
		assertEquals("Oatmeal", text(list.getChildAt(1), R.id.description));
		// The row shows the units with the unit name, and its calories are 1.5 × 150 = 225.
		assertEquals("1.5 cups", text(list.getChildAt(1), R.id.units));
		assertEquals("225", text(list.getChildAt(1), R.id.calories));
		assertEquals("Exercise", text(list.getChildAt(2), R.id.titleTextView));
		// This header's plan is Double.MIN_VALUE, and only the total appears, without a slash.
		assertEquals("-300", text(list.getChildAt(2), R.id.caloriesTextView));
		assertEquals("Running", text(list.getChildAt(3), R.id.description));
		// Running's calories are 30 × -10 = -300.
		assertEquals("-300", text(list.getChildAt(3), R.id.calories));
	}

	@Test
	public void rowsAndHeadersInPoints() {
		ListView list = showList(true);
		// Points show one decimal: 4.5/6.0 in the header, and 1.5 × 2 = 3.0 on the row.
		assertEquals("4.5/6.0", text(list.getChildAt(0), R.id.caloriesTextView));
		assertEquals("3.0", text(list.getChildAt(1), R.id.calories));
		assertEquals("-2.5", text(list.getChildAt(2), R.id.caloriesTextView));
		// The row's points are 30 × (-2.5 / 30); the expected text is -2.5 at one decimal,
		// whatever the floating product is.
		assertEquals("-2.5", text(list.getChildAt(3), R.id.calories));
	}

	@Test
	public void recycledRowsOfTheOtherKindAreNotReused() {
		ListView list = showList(false);
		CalorieItemGroupAdaptor adaptor = (CalorieItemGroupAdaptor) list.getAdapter();
		View header = list.getChildAt(0), item = list.getChildAt(1);
		// A header view passed as the convert view for an item position yields a new
		// CalorieItemView, not the header.
		View row = adaptor.getView(3, header, list);
		assertTrue(row instanceof CalorieItemView);
		assertEquals("Running", text(row, R.id.description));
		// A view of the matching kind is returned as the same object.
		assertSame(item, adaptor.getView(3, item, list));
		// An item view passed for a header position is replaced by a header row.
		row = adaptor.getView(2, item, list);
		assertEquals("Exercise", text(row, R.id.titleTextView));
		// The recycled header is rebound in place: it showed Breakfast and now shows Exercise.
		assertSame(header, adaptor.getView(2, header, list));
		assertEquals("Exercise", text(header, R.id.titleTextView));
	}

	@Test
	public void recycledRowsFollowSetShowPoints() {
		ListView list = showList(false);
		CalorieItemGroupAdaptor adaptor = (CalorieItemGroupAdaptor) list.getAdapter();
		View item = list.getChildAt(1);
		// Points are switched on after the row was built; the recycled row must now show 1.5 × 2 =
		// 3.0 instead of 225.
		adaptor.setShowPoints(true);
		assertEquals("3.0", text(adaptor.getView(1, item, list), R.id.calories));

		// The same check for CalorieItemAdapter, with a row first made while calories were shown.
		CalorieItemAdapter adapter = new CalorieItemAdapter((Activity) list.getContext());
		adapter.add(item(Type.BREAKFAST, "Oatmeal", 1.5, "cups", 150, 2));
		View row = adapter.getView(0, null, list);
		adapter.setShowPoints(true);
		assertEquals("3.0", text(adapter.getView(0, row, list), R.id.calories));
	}

	@Test
	public void aRecycledCheckBoxKeepsEachPositionsStateAndReportsNoChange() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CheckBoxListView list = new CheckBoxListView(activity);
		CalorieItemAdapter adapter = new CalorieItemAdapter(activity, true, false);
		adapter.add(item(Type.BREAKFAST, "Oatmeal", 1.5, "cups", 150, 2));
		adapter.add(item(Type.LUNCH, "Soup", 1, "bowl", 200, 4));
		// The adapter and list are linked in both directions before setAdapter, and
		// refreshCheckboxes runs after it.
		adapter.setCheckBoxListView(list);
		list.setAdapter(adapter);
		list.refreshCheckboxes();
		final List<Boolean> changes = new ArrayList<Boolean>();
		list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton box, boolean checked) {
				changes.add(checked);
			}
		});

		CalorieItemView row = (CalorieItemView) adapter.getView(0, null, list);
		// The click checks the box and reports true exactly once.
		row.getCheckBox().performClick();
		assertEquals(Arrays.asList(true), changes);
		// Rebinding the same view to position 1 shows it unchecked, so the state belongs to the
		// position, not the view.
		assertFalse(((CalorieItemView) adapter.getView(1, row, list)).getCheckBox().isChecked());
		assertTrue(((CalorieItemView) adapter.getView(0, row, list)).getCheckBox().isChecked());
		// Rebinding positions fires no callback; the list still holds the single true from the
		// click.
		assertEquals(Arrays.asList(true), changes);
	}

	/**
	 * Header totals and plans follow the points flag; the exercise plan is Double.MIN_VALUE in
	 * both modes.
	 */
	private static ListView showList(boolean points) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		CalorieItemGroupAdaptor adaptor = new CalorieItemGroupAdaptor(activity);
		adaptor.setShowPoints(points);
		adaptor.add(header(Type.BREAKFAST, points ? 4.5 : 450, points ? 6 : 600));
		adaptor.add(item(Type.BREAKFAST, "Oatmeal", 1.5, "cups", 150, 2));
		adaptor.add(header(Type.EXERCISE, points ? -2.5 : -300, Double.MIN_VALUE));
		adaptor.add(item(Type.EXERCISE, "Running", 30, "minutes", -10, -2.5 / 30));
		list.setAdapter(adaptor);
		// Lets the ListView finish layout so its children exist when the tests read them.
		ShadowLooper.idleMainLooper();
		return list;
	}

	private static CalorieItemHeader header(Type type, double total, double plan) {
		CalorieItemHeader header = new CalorieItemHeader(type);
		header.calories = total;
		header.plan = plan;
		return header;
	}

	private static CalorieItem item(Type type, String description, double units, String unitName,
			double caloriesPerUnit, double pointsPerUnit) {
		CalorieItem item = new CalorieItem(type);
		item.description = description;
		item.units = units;
		item.unitName = unitName;
		item.caloriesPerUnit = caloriesPerUnit;
		item.pointsPerUnit = pointsPerUnit;
		return item;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
