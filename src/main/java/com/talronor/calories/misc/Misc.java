/*
 * Static helpers shared by the app's screens: date arithmetic around local midnights, parsing and
 * formatting of numbers and dates, filling TextViews, showing dialogs and toasts, and small device
 * and resource lookups. A missing number is carried as Double.MIN_VALUE (NO_VALUE) and tested by
 * exact equality, so parsers return it on bad input and formatters turn it into an empty or
 * caller-given string. Weights and heights are kept in pounds and inches; metric input is
 * converted when read from a view and converted back when formatted. Date helpers use the default
 * time zone and chain through getMidnight and getDatePlus.
 */
package com.talronor.calories.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talronor.calories.R;
import com.talronor.calories.dialog.DialogListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Misc
{
	public static final int NO_RES_ID = Integer.MIN_VALUE;

    /**
     * printf patterns for the format helpers below; String.format applies the default locale, so
     * the decimal separator follows the device settings.
     */
    public static final String GRAMS_FORMAT = "%.1f";
    public static final String MG_FORMAT    = "%.0f";
    public static final String PERCENT_FORMAT    = "%.0f";
    public static final String CALORIES_FORMAT   = "%.0f";
    public static final String POINTS_FORMAT     = "%.1f";
    public static final String WEIGHT_FORMAT     = "%.1f";
    public static final String WEIGHT_METRIC_FORMAT     = "%.2f";
    public static final String POINTS_PER_MINUTE_FORMAT = "%.3f";
    public static final String MINUTES_FORMAT_BIG = "%.1f";
    public static final String MINUTES_FORMAT_SMALL = "%.2f";

	public static final int NO_INDEX  = -1;
	public static final long NO_ID    = -1L;

	protected static final int YEAR_OFFSET = 1900;
    /**
     * Sentinel date at Long.MIN_VALUE ms; isValid compares getTime against NO_DATE_MS, so this
     * instance and any Date with the same time both count as missing.
     */
    public static final Date NO_DATE = new Date(Long.MIN_VALUE);
	public static final long NO_DATE_MS   = Long.MIN_VALUE;

    public static final double DAYS_PER_WEEK = 7.0;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, kept as a long so products such as days × MS_PER_DAY stay
     * in long arithmetic.
     */
    public static final long MS_PER_DAY     = 24L*60L*60L*1000L;
	public static final double MIN_PER_DAY  = 24.0*60.0;
	public static final double MIN_PER_HOUR = 60.0;
	public static final double MS_PER_MINUTE= 60.0*1000.0;
	public static final double CM_PER_INCH  = 2.54;

    public static final double DAYS_PER_YEAR = 365.2422;
    /**
     * 86,400,000 × 365.2422 ≈ 31,556,926,080 ms; a double because the day count is fractional,
     * used by computeAge to turn elapsed milliseconds into years.
     */
    public static final double MS_PER_YEAR = MS_PER_DAY * DAYS_PER_YEAR;

    public static final double CALORIES_PER_POUND   = 3500.0;     // convert 3,500 Calories to a pound

    public static final double KG_PER_POUND = 0.45359237;

	/**
	 * Sentinel for "no number"; compared with == throughout, so only this exact value counts as
	 * missing and any other value, including 0.0, is treated as real.
	 */
	public static final double NO_VALUE = Double.MIN_VALUE;

    /**
     * Shared formatter instances: the two ISO patterns are fixed, while the short and medium date
     * styles follow the device locale.
     */
    public static final DateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat iso8601DateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    public static final DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public static final Double DEFAULT_BONUS_POINTS = 35.0;

	/**
	 * Clears hour, minute, second and millisecond in the default time zone, so every time within
	 * the same local day maps to the same Date.
	 */
	public static Date getMidnight(Date d)
	{  
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date midnight = c.getTime();

		return midnight;
	}

    /**
     * Calendar.add rolls months and years over, so adding 1 to the last day of a month gives the
     * first of the next; a negative count moves backward.
     */
    public static Date getDatePlus(Date d, int days)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(true);
        calendar.setTime(d);
        calendar.add(Calendar.DATE, days);

        Date date = calendar.getTime();

        return date;
    }

    public static Date getNow()
    {
        Date now = new Date();

        return now;
    }

	/**
	 * Midnight at the start of the current local day, the base for getTomorrow and getTodayPlus.
	 */
	public static Date getToday()
	{  
		Date today = getMidnight(new Date());

		return today;
	}

    public static Date getTomorrow()
    {
        Date tomorrow = getTodayPlus(1);

        return tomorrow;
    }

    public static Date getTodayPlus(int days)
    {
        Date date = getDatePlus(getToday(), days);

        return date;
    }

    public static Date getMidnightPlus(Date d, int days)
    {
        Date date = getDatePlus(getMidnight(d), days);

        return date;
    }

    /**
     * True when d falls anywhere in the current local day, since both sides are cut to midnight
     * before the exact Date.equals comparison.
     */
    public static boolean isToday(Date d)
    {
        boolean ret = getMidnight(d).equals(Misc.getToday());

        return ret;
    }

    /**
     * Null and the NO_DATE sentinel are both rejected, so callers can treat either as "no date".
     */
    public static boolean isValid(Date date)
    {
        boolean ret = ((date != null) && (date.getTime() != NO_DATE_MS));

        return ret;
    }

	/**
	 * Uses the deprecated Date getters, which read local time; getYear counts from 1900, so adding
	 * YEAR_OFFSET gives the full year.
	 */
	public static int getYear(Date d)
	{
		int year = d.getYear() + YEAR_OFFSET;

		return year;
	}

	/**
	 * Month is zero-based as in Date, 0 being January; createDate expects the same numbering.
	 */
	public static int getMonth(Date d)
	{
		int month = d.getMonth();

		return month;
	}

    public static int getDay(Date d)
	{  
		int day = d.getDate();

		return day;
	}

    public static int getWeekDay(Date d)
    {
        int day = d.getDay();  // 0=Sun, 1=Mon, etc.

        return day;
    }

    /**
     * Takes a full year and a zero-based month; the Date constructor normalizes overflow, so day
     * 32 of month 0 becomes the first of month 1, at local midnight.
     */
    public static Date createDate(int year, int month, int day)
    {
        Date date = new Date(year - YEAR_OFFSET, month, day);

        return date;
    }

    /**
     * Integer division truncates toward zero: 36 hours apart gives 1, and an end before the start
     * gives a negative count.
     */
    public static int getDays(Date startdate, Date enddate)
	{
		int days = (int) ((enddate.getTime() - startdate.getTime()) / MS_PER_DAY);

		return days;
	}

	/*
	 * @return sum of two doubles that may be Double.MIN_VALUE;  non-Double.MIN_VALUE terms are summed
	 */
	public static double addDouble(double a, double b)
	{
		// Sentinel terms are skipped, so both missing gives 0.0 and the caller can no longer tell
		// "nothing" from a real zero; (NO_VALUE, 3.5) gives 3.5.
		double sum = 0.0;

		if (a != Double.MIN_VALUE)
			sum += a;
		
		if (b != Double.MIN_VALUE)
			sum += b;

		return sum;
	}

    /**
     * A null view or text that does not parse yields the sentinel, so both give false.
     */
    public static boolean isDoubleValid(TextView view)
    {
        double d = getViewDouble(view);

        return isDoubleValid(d);
    }
	
	public static boolean isDoubleValid(double d)
	{
		return (d != Double.MIN_VALUE);
	}

	/**
	 * Sentinel, zero and negative values all give false; only a real value above zero passes.
	 */
	public static boolean isDoubleGreaterThanZero(double d)
	{
		return (isDoubleValid(d) ? (d > 0.0) : false);
	}

	public static boolean isDoubleGreaterThanZero(TextView view)
	{
        double d = getViewDouble(view);
        boolean valid = isDoubleGreaterThanZero(d);

        return valid;
	}

	public static String getViewText(TextView view)
	{
		String text = view.getText().toString();

		return text;
	}

	public static double getViewDouble(TextView view)
	{
        return getViewDouble(view, Double.MIN_VALUE, false);
	}

    /**
     * A null view or unparseable text returns defaultValue unchanged; the default is never
     * negated, only parsed text is.
     */
    public static double getViewDouble(TextView view, double defaultValue, boolean negative)
	{
		double d = defaultValue;

        if (view != null)
        {
            try
            {
                String text = view.getText().toString();

                d = Double.parseDouble(text);

                // With negative set, text "12.5" yields -12.5.
                if (negative)
                    d = -d;
            }
            catch(NumberFormatException e)
            {
                d = defaultValue;
            }
        }

        return d;
    }

    public static boolean isWeightValid(TextView view)
    {
        boolean valid = isDoubleGreaterThanZero(view);

        return valid;
    }

    public static boolean isWeightValid(double value)
    {
        boolean valid = (isDoubleValid(value) && (value > 0));

        return valid;
    }

    /**
     * With metric, the view holds kilograms and the result is pounds: 68 / 0.45359237 ≈ 149.91.
     * The sentinel passes through unconverted so it stays recognizable.
     */
    public static double getViewWeight(TextView view, boolean metric)
    {
        double d = getViewDouble(view);

        if ((d != Double.MIN_VALUE) && metric)
            d /= KG_PER_POUND;

        return d;
    }

    /**
     * With metric, the view holds centimetres and the result is inches: 170 / 2.54 ≈ 66.93; the
     * sentinel is left as is.
     */
    public static double getViewHeight(TextView view, boolean metric)
    {
        double d = getViewDouble(view);

        if ((d != Double.MIN_VALUE) && metric)
            d /= CM_PER_INCH;

        return d;
    }

	/**
	 * An empty list gives "". A comma is added only once the builder is non-empty, so leading
	 * elements whose toString is empty add no comma: ["", "a"] gives "a". A null element throws.
	 */
	public static String toCSV(List<?> o)
	{
		StringBuilder stringBuilder = new StringBuilder();

        for (Object i : o)
		{
			if (stringBuilder.length() > 0)
				stringBuilder.append(",");

			stringBuilder.append(i.toString());
		}

		return stringBuilder.toString();
	}


	public static String toCSV(Object[] o)
	{
		StringBuilder stringBuilder = new StringBuilder();

		for (Object i : o)
		{
			if (stringBuilder.length() > 0)
				stringBuilder.append(",");

			stringBuilder.append(i.toString());
		}

		return stringBuilder.toString();
	}
	

	/**
	 * Joins n copies with commas: ("?", 3) gives "?,?,?"; n of zero or less gives "".
	 */
	public static String repeatCSV(String csv, int n)
	{
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < n; i++)
		{
			if (stringBuilder.length() > 0)
				stringBuilder.append(",");

			stringBuilder.append(csv);
		}

		return stringBuilder.toString();
	}

    /**
     * An empty string gives an empty list; "1,2,3" gives [1, 2, 3]. split drops trailing empty
     * pieces, so "1,2," also gives [1, 2], but an inner empty piece or spaces, as in "1,,2" or "1,
     * 2", make parseLong throw NumberFormatException.
     */
    public static List<Long> parseLongCSV(String csv)
    {
        List<Long> list = new ArrayList<Long>();

        if (csv.length() > 0)
        {
            String[] words = csv.split(",");

            for (String s : words)
            {
                long lval = Long.parseLong(s);

                list.add(lval);
            }
        }

        return list;
    }

    public static String formatShortDate(Date date)
    {
        String s = shortDateFormat.format(date);

        return s;
    }

    public static String formatMediumDate(Date date)
    {
        String s = mediumDateFormat.format(date);

        return s;
    }

    public static String formatDate(Date date)
    {
        String s = iso8601DateFormat.format(date);

        return s;
    }

    public static String formatDateTime(Date date)
    {
        String s = iso8601DateTimeFormat.format(date);

        return s;
    }

	/**
	 * Returns null instead of throwing when the text does not match yyyy-MM-dd, so callers must
	 * null-check; parse reads a matching prefix and ignores any trailing text.
	 */
	public static Date parseDate(String s)
	{
        Date d = null;

        try
        {
            d = iso8601DateFormat.parse(s);
        }
        catch (ParseException pe)
        {
            d = null;
        }

        return d;
	}

	public static Date parseDateTime(String s)
	{
        Date d = null;

        try
            {
            d = iso8601DateTimeFormat.parse(s);
        }
        catch (ParseException pe)
        {
            d = null;
        }

        return d;
	}

    public static double parseDouble(String s, double defaultValue)
    {
        double d;

        try
        {
            d = Double.parseDouble(s);
        }
        catch (NumberFormatException nfe)
        {
            d = defaultValue;
        }

        return d;
    }

    public static boolean toBoolean(int i)
    {
        boolean b = (i != 0);

        return b;
    }

    public static int toInt(boolean b)
    {
        int i = (b ? 1 : 0);

        return i;
    }

    public static void loadTextView(LinearLayout activityLayout, int layoutId, String text)
    {
        TextView textView = (TextView) activityLayout.findViewById(layoutId);

        textView.setText(text);
    }

    public static void loadTextViewCalories(LinearLayout activityLayout, int layoutId, double calories)
    {
        String s = formatCalories(calories);

        loadTextView(activityLayout, layoutId, s);
    }

    public static String formatCalories(double calories)
    {
        return formatCalories(calories, false);
    }

    /**
     * The sentinel gives an empty string, so an unset value shows as a blank field.
     */
    public static String formatCalories(double calories, boolean absoluteValue)
    {
        String s = "";

        if (calories != Double.MIN_VALUE)
        {
            s = String.format(CALORIES_FORMAT, absoluteValue ? -calories : calories);
        }

        return s;
    }

    public static String formatPoints(double points)
    {
        String s = "";

        if (points != Double.MIN_VALUE)
        {
            s = String.format(POINTS_FORMAT, points);
        }

        return s;
    }

    public static String formatPointsPerMinute(double pointsPerMinute)
    {
        return formatPointsPerMinute(pointsPerMinute, false);
    }

    public static String formatPointsPerMinute(double pointsPerMinute, boolean absoluteValue)
    {
        String s = "";

        if (pointsPerMinute != Double.MIN_VALUE)
        {
            s = String.format(POINTS_PER_MINUTE_FORMAT, absoluteValue ? -pointsPerMinute : pointsPerMinute);
        }

        return s;
    }

    public static String formatMinutes(double minutes)
    {
        String s = "";

        if (minutes != Double.MIN_VALUE)
        {
            // Values under 100 get two decimals, larger ones one: 45.5 gives "45.50", 120 gives
            // "120.0".
            if (minutes < 100.0)
                s = String.format(MINUTES_FORMAT_SMALL, minutes);
            else
                s = String.format(MINUTES_FORMAT_BIG, minutes);
        }

        return s;
    }

    /**
     * Points keep one decimal and calories none: 12.34 gives "12.3" as points and "12" as
     * calories.
     */
    public static String formatCaloriesOrPoints(double caloriesOrPoints, boolean showPoints)
    {
        String s = "";

        if (showPoints)
        {
            s = formatPoints(caloriesOrPoints);
        }
        else
        {
            s = formatCalories(caloriesOrPoints);
        }

        return s;
    }

    public static void loadTextViewUnits(LinearLayout activityLayout, int layoutId, double units, String unitName)
    {
        String s = formatUnits(units, unitName);

        loadTextView(activityLayout, layoutId, s);
    }

	/**
	 * Drops a trailing ".0" so whole amounts show without decimals: 3.0 gives "3", 2.5 stays
	 * "2.5".
	 */
	public static String formatUnits(double units)
	{
        String s = String.format("%1$.1f", units);
        if (s.endsWith(".0"))
            s = s.substring(0,s.length()-2);

		return s;
	}
	
	/**
	 * The sentinel returns the caller's placeholder instead of a number; any other value gets one
	 * decimal.
	 */
	public static String formatGrams(double g, String nullValueString)
	{
		String s = nullValueString;

		if (g != Double.MIN_VALUE)
			s = String.format(GRAMS_FORMAT, g);

		return s;
	}

	public static String formatMg(double mg, String nullValueString)
	{
		String s = nullValueString;

		if (mg != Double.MIN_VALUE)
			s = String.format(MG_FORMAT, mg);

		return s;
	}

    public static String formatPercent(double percent, String nullValueString)
    {
        String s = nullValueString;

        if (percent != Double.MIN_VALUE)
            s = String.format(PERCENT_FORMAT, percent);

        return s;
    }

    public static String formatGrams(double g)
	{
		return formatGrams(g, "");
	}

	public static String formatUnits(double units, String unit)
	{
		String s = formatUnits(units);

		s = s + " " + unit;
		
		return s;
	}

	public static void loadWeightView(TextView view, double weightLbs, boolean metric)
	{
		String s = formatWeight(weightLbs, metric);

		view.setText(s);
	}

	/**
	 * Input is always pounds; for metric display it is multiplied out to kilograms with two
	 * decimals: 150 lb gives "68.04", else "150.0".
	 */
	public static String formatWeight(double weightLbs, boolean metric)
	{
		String s = "";

		if (weightLbs != Double.MIN_VALUE)
		{
			String format = (metric ? WEIGHT_METRIC_FORMAT : WEIGHT_FORMAT);
			double weight = (metric ? (KG_PER_POUND * weightLbs) : weightLbs);
			s = String.format(format, weight);
		}

		return s;
	}

    /**
     * The sentinel leaves the view blank.
     */
    public static void loadCaloriesOrPointsTextView(TextView view, double value, boolean showPoints)
    {
        String s = "";

        if (value != Double.MIN_VALUE)
            s = Misc.formatCaloriesOrPoints(value, showPoints);

        view.setText(s);
    }

    public static void loadCaloriesTextView(TextView view, double calories)
    {
        String s = Misc.formatCalories(calories);

        view.setText(s);
    }

    public static void loadPointsTextView(TextView view, double points)
    {
        String s = Misc.formatPoints(points);

        view.setText(s);
    }

    
    public static void loadFormattedTextView(TextView view, Context context, int formatId, double d)
    {
    	String formatString = context.getString(formatId);
    	
    	loadFormattedTextView(view, formatString, d);
    }
    
    /**
     * formatString must contain a specifier that accepts one double, such as "%.1f"; a mismatched
     * one such as "%d" makes String.format throw.
     */
    public static void loadFormattedTextView(TextView view, String formatString, double d)
    {
    	String s = String.format(formatString, d);

    	view.setText(s);
    }

    /**
     * The cast truncates toward zero, so 42.9 shows as "42%".
     */
    public static void loadPercentTextView(TextView view, double doubleValue)
    {
    	StringBuilder stringBuilder = new StringBuilder(10);
        stringBuilder.append(Integer.toString((int) doubleValue));
        stringBuilder.append('%');

        view.setText(stringBuilder.toString());
    }

	public static void showMessageDialog(Context context, int messageId)
	{
		showMessageDialog(context, messageId, null);
	}


	public static void showMessageDialog(Context context, int messageId, final DialogListener dialogListener)
	{
		String message = context.getString(messageId);
		
		showMessageDialog(context, message, dialogListener);
	}


	public static void showMessageDialog(Context context, String message)
	{
		showMessageDialog(context, message, null);
	}


	/**
	 * The listener runs only when OK is pressed; dismissing by back key or touch outside closes
	 * the dialog without calling onDone. A null listener is allowed.
	 */
	public static void showMessageDialog(Context context, String message, final DialogListener dialogListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(message)
		       .setCancelable(true)
		       .setNeutralButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id)
		           {
		        	   if (dialogListener != null)
		        	   {
		        		   dialogListener.onDone();
		        	   }
		           }
		       });
		
		builder.show();
	}
	
	
	public static void showErrorDialog(Context context, int messageId)
	{
		String message = context.getString(messageId);

		showErrorDialog(context, message);
	}
	
	
	public static void showErrorDialog(Context context, String message)
	{
		showErrorDialog(context, message, null);
	}
	
	
	public static void showErrorDialog(Context context, String message, final DialogListener dialogListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(message)
		       .setCancelable(true)
		       .setNeutralButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id)
		           {
		        	   if (dialogListener != null)
		        	   {
		        		   dialogListener.onDone();
		        	   }
		           }
		       });
		
		builder.show();
	}


	public static void showConfirmationDialog(Context context, int messageId, final DialogListener dialogListener)
	{
		String
			message = context.getString(messageId);

		showConfirmationDialog(context, message, dialogListener);
	}
	 
	/**
	 * dialogListener must be non-null, as every button calls it unchecked. With
	 * setCancelable(false) the back key does not dismiss, so onCancel runs only if the dialog is
	 * cancelled from code.
	 */
	public static void showConfirmationDialog(Context context, String message, final DialogListener dialogListener)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton(context.getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   dialogListener.onYes();
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   dialogListener.onNo();
                   }
               })
		       .setOnCancelListener(new DialogInterface.OnCancelListener()
               {
				   public void onCancel(DialogInterface dialog)
				   {
					   dialogListener.onCancel();
				   }
               });

        builder.show();
	}

	/**
	 * Every line is rejoined with "\n", so a final newline is added even when the stream lacked
	 * one. On IOException the text read so far is returned. The reader is not closed here, so
	 * closing the stream stays with the caller.
	 */
	public static String toString(InputStream is)
	{
		StringBuilder stringBuilder = new StringBuilder(100);

		try
		{
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			String line = null;

			while ((line = bufferedReader.readLine()) != null)
			{
			  stringBuilder.append(line);
			  stringBuilder.append("\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		String s = stringBuilder.toString();

		return s;
	}

    /**
     * Looks up one email row by its id through the activity's managed query, whose cursor follows
     * the activity lifecycle; returns null when no row matches.
     */
    public static String getContactEmail(Activity activity, long emailId)
    {
        String email = null;

        Cursor emailCursor = activity.managedQuery(Contacts.ContactMethods.CONTENT_EMAIL_URI,
    			null, "contact_methods._id=" + emailId, null, null);

        if (emailCursor.moveToFirst())
        {
        	email = emailCursor.getString(emailCursor.getColumnIndex(Contacts.ContactMethods.DATA));
        }

        return email;
    }

    public static String getPackageName(Activity activity)
    {
        String packageName = activity.getPackageName();

        return packageName;
    }

    /**
     * Returns null when the package manager does not find the app's own package, after printing
     * the exception.
     */
    public  static PackageInfo getPackageInfo(Activity activity)
    {
        PackageInfo info = null;

        try
        {
             info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * getIdentifier returns 0 for an unknown name, which maps to null here instead of throwing.
     */
    public static String getString(Activity activity, String resName)
    {
        String s = null;

        int resId = activity.getResources().getIdentifier(resName, "string", activity.getPackageName());

        if (resId != 0)
            s = activity.getString(resId);

        return s;
    }

    /**
     * Returns 0 when no drawable has that name, so callers must check before use.
     */
    public static  int getDrawableResId(Activity activity, String resName)
    {
        int resId = activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());

        return resId;
    }

    public static void showToast(Context context, int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits on spaces, keeping quoted text as one term: red "apple pie" x gives [red, apple pie,
     * x]. Quotes only toggle a mode and are dropped, so a"b c" gives one term "ab c"; an unclosed
     * quote runs to the end.
     */
    public static List<String> parseSearchTerms(String s)
    {
        List<String> searchTerms = new ArrayList<String>();

        boolean insideQuotes = false;
        StringBuilder sb = new StringBuilder(10);

        char[] cc = s.toCharArray();

        for (char c : cc)
        {
            if (insideQuotes)
            {
                if (c == '"')
                    insideQuotes = false;
                else
                    sb.append(c);
            }
            else if (c == '"')
                insideQuotes = true;
            else if (c == ' ')
            {
                // Reached only outside quotes; the builder is cleared only after a non-empty term,
                // and a run of spaces adds nothing.
                String t = sb.toString().trim();
                if (t.length() > 0)
                {
                    searchTerms.add(t);
                    sb.setLength(0);
                }
            }
            else
                sb.append(c);
        }

        String t = sb.toString().trim();
        if (t.length() > 0)
            searchTerms.add(t);

        return searchTerms;
    }

    /**
     * GONE frees the view's layout space, unlike INVISIBLE; a null view is ignored.
     */
    public static void setVisible(View view, boolean vis)
    {
        if (view != null)
            view.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    public static boolean isOnline(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // isAvailable means connectivity is possible, not that a connection is up.
        // A device without a mobile radio, or without wifi, has no network info for it.
        boolean isOnline = ((networkInfoWifi != null && networkInfoWifi.isAvailable())
                || (networkInfoMobile != null && networkInfoMobile.isAvailable()));

        return isOnline;
    }

    /**
     * Accepts 8, 12 or 13 characters that are all digits; no check digit is verified.
     */
    public static boolean isUpc(String s)
    {
        boolean ret = false;

        if ((s != null) &&
             ((s.length() == 8) || (s.length() == 12) || (s.length() == 13)))
        {
            ret = isAllDigits(s);
        }

        return ret;
    }

    /**
     * An empty string has no failing character and returns true; Character.isDigit also accepts
     * digits from other scripts.
     */
    public static boolean isAllDigits(String s)
    {
        boolean ret = true;

        char[] cc = s.toCharArray();

        for (char c : cc)
        {
            if (!Character.isDigit(c))
            {
                ret = false;
                break;
            }
        }

        return ret;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or a removed card gives false.
     */
    public static boolean isExternalAvailable()
    {
        String state = Environment.getExternalStorageState();
        boolean ret = Environment.MEDIA_MOUNTED.equals(state);

        return ret;
    }

    /*
      Basal metabolic rate from weight, height, age and gender
    */
    public static double computeBMR(double weightPounds, double heightInches, double ageYears, boolean female)
    {
        double bmr = Misc.NO_VALUE;

        // Any missing or non-positive input returns NO_VALUE. Example: 150 lb, 68 in, 30 years,
        // male: 9.99 × 68.04 + 6.25 × 172.72 − 4.92 × 30 + 5 ≈ 1617.2.
        if (isDoubleGreaterThanZero(weightPounds) && isDoubleGreaterThanZero(heightInches) && isDoubleGreaterThanZero(ageYears))
        {
            double weightKgs = weightPounds * Misc.KG_PER_POUND;
            double heightCms = heightInches * Misc.CM_PER_INCH;

            int genderConstant = (female ? -161 : 5);

            bmr = 9.99*weightKgs + 6.25*heightCms - 4.92*ageYears + genderConstant;
        }

        return bmr;
    }

    /**
     * Fractional years from birthday to today's midnight: 365.2422 days gives 1.0. A birthday
     * later than today gives a negative age.
     */
    public static double computeAge(Date birthday)
    {
        double ageYears = (Misc.getToday().getTime() - birthday.getTime()) / Misc.MS_PER_YEAR;

        return ageYears;
    }

    /**
     * Reads the default display's scale factor, where 1.0 is the 160 dpi baseline.
     */
    public static float getDisplayDensity(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.density;        
    }

    /**
     * A missing value is returned as the text "null", so callers always get a non-null string.
     */
    public static String getAndroidDeviceId(Activity activity)
    {
        String s = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (s == null)
            s = "null";

        return s;
    }
}
