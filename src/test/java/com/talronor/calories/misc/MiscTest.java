/*
 * Checks Misc's pure helpers with fixed inputs: number and unit formatting, search-term parsing,
 * CSV round trips, date arithmetic and parsing, BMR and age, UPC shape, no-value arithmetic,
 * reading numbers from views, and the online check. Misc.NO_VALUE stands for a missing number
 * throughout: formatters turn it into "", computeBMR returns it for bad input, and addDouble
 * treats it as zero. The date helper builds local-time dates to the hour, so the comparisons hold
 * in any zone.
 */
package com.talronor.calories.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Job 23: formats, parsing, dates, BMR and age, UPC check.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

	@Test
	public void formats() {
		// Whole numbers drop the decimal point; the unit name is added after a space.
		assertEquals("2 cups", Misc.formatUnits(2.0, "cups"));
		assertEquals("2.5", Misc.formatUnits(2.5));
		// 12.5 keeps two decimals, while 150.25 rounds to one.
		assertEquals("12.50", Misc.formatMinutes(12.5));
		assertEquals("150.3", Misc.formatMinutes(150.25));
		assertEquals("", Misc.formatMinutes(Misc.NO_VALUE));
		// true converts pounds to kilograms: 100 lb gives 45.36.
		assertEquals("45.36", Misc.formatWeight(100, true));
		assertEquals("100.0", Misc.formatWeight(100, false));
		assertEquals("", Misc.formatWeight(Misc.NO_VALUE, true));
		// Exercise calories are negative and shown without the sign.
		assertEquals("300", Misc.formatCalories(-300, true));
		assertEquals("-300", Misc.formatCalories(-300));
		assertEquals("", Misc.formatCalories(Misc.NO_VALUE, true));
	}

	@Test
	public void searchTerms() {
		// Runs of spaces collapse, and a quoted phrase is one term. An unclosed quote runs to the
		// end, empty quotes are dropped, and a leading minus stays in the term, as the favorite
		// search uses it for exclusions.
		assertEquals(Arrays.asList("apple", "peanut butter"), Misc.parseSearchTerms("apple  \"peanut butter\" "));
		assertEquals(Arrays.asList("a", "peanut butter"), Misc.parseSearchTerms("a \"peanut butter"));
		assertEquals(Arrays.asList("a", "b"), Misc.parseSearchTerms("a \"\" b"));
		assertEquals(Arrays.asList("-pie"), Misc.parseSearchTerms("-pie"));
		assertEquals(Collections.emptyList(), Misc.parseSearchTerms("   "));
	}

	@Test
	public void csv() {
		assertEquals(Arrays.asList(1L, 22L, 3L), Misc.parseLongCSV(Misc.toCSV(Arrays.asList(1L, 22L, 3L))));
		// A trailing comma adds no element, and an empty list round-trips to an empty list.
		assertEquals(Arrays.asList(1L, 2L), Misc.parseLongCSV("1,2,"));
		assertEquals(Collections.emptyList(), Misc.parseLongCSV(Misc.toCSV(Collections.emptyList())));
		assertEquals("a,b", Misc.toCSV(new Object[] { "a", "b" }));
		assertEquals("?,?,?", Misc.repeatCSV("?", 3));
		assertEquals("", Misc.repeatCSV("?", 0));
	}

	@Test
	public void dates() {
		Date afternoon = date(2024, Calendar.JANUARY, 31, 15);
		assertEquals(date(2024, Calendar.JANUARY, 31, 0), Misc.getMidnight(afternoon));
		// Adding days keeps the time of day and crosses month ends, the 2024 leap day and year
		// ends.
		assertEquals(date(2024, Calendar.FEBRUARY, 1, 15), Misc.getDatePlus(afternoon, 1));
		assertEquals(date(2024, Calendar.FEBRUARY, 29, 0), Misc.getDatePlus(date(2024, Calendar.MARCH, 1, 0), -1));
		assertEquals(date(2024, Calendar.JANUARY, 1, 0), Misc.getDatePlus(date(2023, Calendar.DECEMBER, 31, 0), 1));

		long hour = 60L * 60L * 1000L;
		// Days are whole 24-hour spans truncated toward zero: 47 h gives 1, 48 h gives 2, and -47
		// h gives -1.
		assertEquals(1, Misc.getDays(new Date(0), new Date(47 * hour)));
		assertEquals(2, Misc.getDays(new Date(0), new Date(48 * hour)));
		assertEquals(-1, Misc.getDays(new Date(47 * hour), new Date(0)));

		assertEquals(date(2024, Calendar.MARCH, 5, 0), Misc.parseDate("2024-03-05"));
		assertEquals(date(2024, Calendar.MARCH, 5, 10), Misc.parseDateTime("2024-03-05T10:00:00"));
		assertEquals("2024-03-05T10:00:00", Misc.formatDateTime(Misc.parseDateTime("2024-03-05T10:00:00")));
		// Input not in the exact ISO shape gives null rather than an exception; a date without a
		// time is rejected by parseDateTime.
		assertNull(Misc.parseDate("March 5"));
		assertNull(Misc.parseDateTime("2024-03-05"));
		assertNull(Misc.parseDateTime(""));
	}

	@Test
	public void bmrAndAge() {
		// 70 kg and 175 cm are given in the pounds and inches computeBMR takes.
		double pounds = 70 / Misc.KG_PER_POUND, inches = 175 / Misc.CM_PER_INCH;
		assertEquals(1650.45, Misc.computeBMR(pounds, inches, 30, false), 1e-6);
		// The female result is 166 lower for the same inputs; CalorieItemTest relies on the same
		// gap.
		assertEquals(1484.45, Misc.computeBMR(pounds, inches, 30, true), 1e-6);
		// A missing weight, a zero height or a negative age each give NO_VALUE.
		assertEquals(Misc.NO_VALUE, Misc.computeBMR(Misc.NO_VALUE, inches, 30, false), 0);
		assertEquals(Misc.NO_VALUE, Misc.computeBMR(pounds, 0, 30, false), 0);
		assertEquals(Misc.NO_VALUE, Misc.computeBMR(pounds, inches, -1, false), 0);

		Calendar birthday = Calendar.getInstance();
		birthday.setTime(Misc.getToday());
		birthday.add(Calendar.YEAR, -30);
		assertEquals(30.0, Misc.computeAge(birthday.getTime()), 0.01);
		birthday.add(Calendar.MONTH, -6);
		// Age is in fractional years: six more months adds 0.5.
		assertEquals(30.5, Misc.computeAge(birthday.getTime()), 0.01);
	}

	@Test
	public void upcAndNumbers() {
		// Eight, twelve and thirteen digits are accepted. Other lengths, a letter or null are
		// rejected.
		assertTrue(Misc.isUpc("12345678"));
		assertTrue(Misc.isUpc("036000291452"));
		assertTrue(Misc.isUpc("4006381333931"));
		assertFalse(Misc.isUpc("1234567"));
		assertFalse(Misc.isUpc("12345678901"));
		assertFalse(Misc.isUpc("12345678901234"));
		assertFalse(Misc.isUpc("03600029145a"));
		assertFalse(Misc.isUpc(null));

		// NO_VALUE counts as zero, so two missing values add to 0.0, not NO_VALUE.
		assertEquals(0.0, Misc.addDouble(Misc.NO_VALUE, Misc.NO_VALUE), 0);
		assertEquals(2.0, Misc.addDouble(Misc.NO_VALUE, 2.0), 0);
		assertEquals(3.5, Misc.addDouble(1.5, 2.0), 0);

		TextView view = new TextView(RuntimeEnvironment.getApplication());
		view.setText("12.5");
		assertEquals(12.5, Misc.getViewDouble(view), 0);
		// true negates the parsed value; unparsable text or a null view returns the default 7
		// without negating it.
		assertEquals(-12.5, Misc.getViewDouble(view, 7, true), 0);
		view.setText("");
		assertEquals(Misc.NO_VALUE, Misc.getViewDouble(view), 0);
		view.setText("abc");
		assertEquals(7.0, Misc.getViewDouble(view, 7, true), 0);
		assertEquals(7.0, Misc.getViewDouble(null, 7, true), 0);
	}

	@Test
	public void isOnlineWithoutAMobileRadio() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no mobile network info at all, isOnline must still follow the Wi-Fi state rather
		// than fail.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Misc.isOnline(context));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(Misc.isOnline(context));
	}

	private static Date date(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, 0, 0);
		return c.getTime();
	}
}
