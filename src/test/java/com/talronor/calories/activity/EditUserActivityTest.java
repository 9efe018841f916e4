/*
 * Drives EditUserActivity through its widgets under Robolectric: it types text, clicks buttons and
 * confirms a date dialog. It then checks the figures the form derives, what UserDBHelper holds
 * after Done, and what a second activity opened on the stored id shows. Each activity is built
 * with setup(), which runs it to the resumed state. A saved user's id comes back in the result
 * intent's USER_ID extra, and open passes it back in the same way. assertHelpPage is static so
 * UsersListTest can reuse it for ListsActivity.
 */
package com.talronor.calories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.UserItem;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 2: the edit-user form, typed in as a user would; job 8: its help page.
 */
@RunWith(RobolectricTestRunner.class)
public class EditUserActivityTest {

	@Test
	public void newUserIsComputedSavedAndReloaded() {
		// Built with no intent extras; the user row exists only after Done, whose result carries
		// its id.
		EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
		type(edit, R.id.userName, "Ann");
		edit.findViewById(R.id.femaleRadioButton).performClick();
		typeImperial(edit, "5", "5", "150");
		// 30 years and then 182 more days back, so the age is about 30 + 182/365 ≈ 30.499, shown
		// to one decimal as 30.5.
		Date birthday = yearsAndDaysAgo(30, 182);
		edit.findViewById(R.id.birthdayButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(Misc.getYear(birthday), Misc.getMonth(birthday), Misc.getDay(birthday));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the chosen date has reached the form before its text
		// views are read.
		ShadowLooper.idleMainLooper();

		assertEquals(Misc.formatMediumDate(birthday), text(edit, R.id.birthday));
		assertEquals("30.5", text(edit, R.id.ageTextView));
		// 703 * 150 / 65^2; (9.99 * 68.04 kg + 6.25 * 165.1 cm - 4.92 * 30.5 - 161) * 1.4
		assertEquals("25.0", text(edit, R.id.bmiTextView));
		// Worked: 703 × 150 / 4225 ≈ 24.96, shown as 25.0; 679.72 + 1031.88 − 150.06 − 161 ≈
		// 1400.54, and × 1.4 ≈ 1960.75, rounded to 1961.
		assertEquals("1961", text(edit, R.id.maintenanceTextView));

		type(edit, R.id.goalWeight, "130");
		type(edit, R.id.goalLoss, "1");
		// Enabled here, with goal weight and goal loss both filled in.
		assertTrue(edit.findViewById(R.id.computeCaloriesButton).isEnabled());
		edit.findViewById(R.id.computeCaloriesButton).performClick();
		// 1461 is 500 below the 1961 maintenance figure, for a goal loss of 1.
		assertEquals("1461", text(edit, R.id.goalCaloriesEditText));

		edit.findViewById(R.id.pointsRadioButton).performClick();
		assertEquals(View.GONE, edit.findViewById(R.id.caloriesLayout).getVisibility());
		((Spinner) edit.findViewById(R.id.activitySpinner)).setSelection(1);
		// Activity spinner position 1 is the lightly active choice counted in the sum below.
		edit.findViewById(R.id.computePointsButton).performClick();
		// female 2, age 30.5 adds 3, 65 in adds 1, 150 lb adds 15, lightly active adds 2
		assertEquals(23, number(edit, R.id.goalPointsTextEdit), 0);

		edit.findViewById(R.id.doneButton).performClick();
		// Done sets RESULT_OK and puts the stored user's id in USER_ID; -1 is only the default if
		// the extra were absent.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		long id = shadowOf(edit).getResultIntent().getLongExtra("USER_ID", -1);
		UserItem saved = new UserDBHelper(edit).getUser(id);
		assertEquals("Ann", saved.name);
		assertEquals(UserItem.GENDER.FEMALE, saved.gender);
		assertEquals(65, saved.height, 1e-9);
		assertEquals(150, saved.weight, 1e-9);
		// Compared as formatted dates, so only the day has to survive the round trip, not the time
		// of day.
		assertEquals(Misc.formatDate(birthday), Misc.formatDate(saved.birthday));
		assertEquals(1961, saved.breakevenCalories, 0);
		assertEquals(1461, saved.goalCalories, 0);
		assertEquals(23, saved.goalPoints, 0);
		assertTrue(saved.showPoints);

		// A second activity opened on the stored id shows what was loaded from the database rather
		// than what was typed.
		EditUserActivity again = open(id);
		assertEquals("Ann", text(again, R.id.userName));
		assertTrue(((RadioButton) again.findViewById(R.id.femaleRadioButton)).isChecked());
		assertEquals("5", text(again, R.id.feet));
		assertEquals("5", text(again, R.id.inches));
		// Weight and goal weight come back as doubles, hence the .0; the stored height of 65 is
		// split back into 5 feet and 5 inches.
		assertEquals("150.0", text(again, R.id.weight));
		assertEquals("30.5", text(again, R.id.ageTextView));
		assertEquals("130.0", text(again, R.id.goalWeight));
		assertTrue(((RadioButton) again.findViewById(R.id.pointsRadioButton)).isChecked());
		assertEquals(1, ((Spinner) again.findViewById(R.id.activitySpinner)).getSelectedItemPosition());
		assertEquals(23, number(again, R.id.goalPointsTextEdit), 0);
		assertTrue(again.findViewById(R.id.editSharingButton).isEnabled());

		// The form shows no goal date; saving it again keeps the stored one.
		saved.goalDate = Misc.parseDate("2027-06-01");
		new UserDBHelper(edit).updateUser(saved);
		open(id).findViewById(R.id.doneButton).performClick();
		assertEquals("2027-06-01", Misc.formatDate(new UserDBHelper(edit).getUser(id).goalDate));
	}

	@Test
	public void metricSwitchReexpressesValuesAndKeepsGoalPoints() {
		EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
		edit.findViewById(R.id.maleRadioButton).performClick();
		// 5 ft 8 in is 68 in; these imperial values are what the metric fields are checked against
		// after the switch.
		typeImperial(edit, "5", "8", "200");
		type(edit, R.id.goalWeight, "180");
		type(edit, R.id.goalLoss, "2");
		edit.findViewById(R.id.pointsRadioButton).performClick();
		edit.findViewById(R.id.computePointsButton).performClick();
		double imperialPoints = number(edit, R.id.goalPointsTextEdit);
		String bmi = text(edit, R.id.bmiTextView);

		// Ticking metric swaps the visible layouts and rewrites the values: 68 in × 2.54 = 172.72
		// cm shown as 172.7, 200 lb ≈ 90.718 kg shown as 90.72, 180 lb ≈ 81.646 kg shown as 81.65,
		// and 2 lb ≈ 0.907 kg shown as 0.91.
		edit.findViewById(R.id.metricCheckBox).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.heightWeightMetricLayout).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.heightWeightLayout).getVisibility());
		assertEquals("172.7", text(edit, R.id.heightMetricEdit));
		assertEquals("90.72", text(edit, R.id.weightMetricEdit));
		assertEquals("81.65", text(edit, R.id.goalWeight));
		assertEquals("0.91", text(edit, R.id.goalLoss));
		assertEquals(bmi, text(edit, R.id.bmiTextView));

		// Clearing the points field first makes the next value come from the metric inputs, which
		// must give the same goal as the imperial ones.
		type(edit, R.id.goalPointsTextEdit, "");
		edit.findViewById(R.id.computePointsButton).performClick();
		assertEquals(imperialPoints, number(edit, R.id.goalPointsTextEdit), 0);

		edit.findViewById(R.id.doneButton).performClick();
		UserItem saved = new UserDBHelper(edit).getUser(shadowOf(edit).getResultIntent().getLongExtra("USER_ID", -1));
		assertTrue(saved.useMetric);
		// Weight is stored in pounds even while the form shows kilograms, so the 90.72 kg shown
		// reads back as 200 within 0.01.
		assertEquals(200, saved.weight, 0.01);
		EditUserActivity again = open(saved.getId());
		assertTrue(((CheckBox) again.findViewById(R.id.metricCheckBox)).isChecked());
		assertEquals("172.7", text(again, R.id.heightMetricEdit));
		assertEquals("90.72", text(again, R.id.weightMetricEdit));
		assertEquals("81.65", text(again, R.id.goalWeight));
	}

	@Test
	public void helpMenuShowsThisScreensHelpPage() throws Exception {
		assertHelpPage(Robolectric.buildActivity(EditUserActivity.class).setup().get(), "edit_user");
	}

	/**
	 * Builds the options menu into a RoboMenu and picks the item titled with R.string.common_help.
	 * If several match, the last one wins; if none does, help stays null. It selects that item and
	 * runs the main looper so the help dialog is showing. The dialog's WebView must have loaded
	 * help/<name>.html from the assets. Opening that asset also proves the file exists, because
	 * AssetManager.open throws when it does not.
	 */
	static void assertHelpPage(CommonActivity activity, String name) throws Exception {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem help = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(R.string.common_help)))
				help = menu.getItem(i);
		}
		activity.onOptionsItemSelected(help);
		ShadowLooper.idleMainLooper();
		WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
		assertEquals("file:///android_asset/help/" + name + ".html", shadowOf(webView).getLastLoadedUrl());
		activity.getAssets().open("help/" + name + ".html").close();
	}

	/**
	 * Opens the form on an existing user through the same USER_ID extra that the result intent
	 * carries.
	 */
	private static EditUserActivity open(long userId) {
		Intent intent = new Intent().putExtra("USER_ID", userId);
		return Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
	}

	private static void typeImperial(Activity activity, String feet, String inches, String pounds) {
		type(activity, R.id.feet, feet);
		type(activity, R.id.inches, inches);
		type(activity, R.id.weight, pounds);
	}

	/** Whole calendar years and then days before today; a few days off a year boundary. */
	static Date yearsAndDaysAgo(int years, int days) {
		// Starts from Misc.getToday rather than the current instant and subtracts the years before
		// the days, so 30 years and 182 days lands about half a year short of a 31st birthday.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Misc.getToday());
		calendar.add(Calendar.YEAR, -years);
		calendar.add(Calendar.DATE, -days);
		return calendar.getTime();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static double number(Activity activity, int id) {
		return Double.parseDouble(text(activity, id));
	}
}
