/*
 * Maps one user's profile between the users table and a UserItem. A single shared instance hands
 * the table's column list and per-type column sets to the DBTableHelper base. The two getUser
 * lookups select a row by _id or by name through getItem. loadItem turns a cursor row into
 * UserItem fields, and getContentValues turns the fields back into column values. The two
 * conversions must stay symmetric: gender is stored as its enum ordinal, the Facebook expiry as
 * decimal text, and the six plan numbers as one comma-separated string.
 */
package com.talronor.calories.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.Item;
import com.talronor.calories.model.UserItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDBUserTableHelper extends DBTableHelper {
	
	public static final String TABLE_NAME = "users";
	public static final String NAME_COLUMN = "name";
	public static final String GENDER_COLUMN = "gender";
	public static final String HEIGHT_COLUMN = "height";
	public static final String WEIGHT_COLUMN = "weight";
	public static final String BIRTHDAY_COLUMN = "birthday";
	public static final String GOAL_WEIGHT_COLUMN = "goal_weight";
	public static final String GOAL_DATE_COLUMN = "goal_date";
	public static final String GOAL_LOSS_COLUMN = "goal_loss";
	public static final String BREAKEVEN_CALORIES_COLUMN = "breakeven_calories";
	public static final String GOAL_CALORIES_COLUMN = "goal_calories";
	public static final String SHOW_POINTS_COLUMN = "show_points";
	public static final String POINTS_ACTIVITY_COLUMN = "breakeven_points";
	public static final String GOAL_POINTS_COLUMN = "goal_points";
	/**
	 * Several constants point at columns whose stored names differ from the constant names, such
	 * as future0 to future3 and the facebook and twitter columns. The string, not the constant
	 * name, is the key used in queries and ContentValues, so changing it makes reads and writes
	 * target a different column.
	 */
	public static final String BONUS_POINTS_COLUMN = "future1";
	public static final String START_WEEK_COLUMN = "future2";
	public static final String EMAIL_TARGETS_COLUMN = "email_targets";
	public static final String EMAIL_MESSAGE_COLUMN = "email_message";
	public static final String GOOGLE_ACCOUNT_COLUMN = "google_account";
	public static final String GOOGLE_PASSWORD_COLUMN = "google_password";
	public static final String FACEBOOK_TOKEN_COLUMN = "facebook_account";
	public static final String FACEBOOK_EXPIRES_COLUMN = "facebook_password";
	public static final String FACEBOOK_MESSAGE_COLUMN = "facebook_message";
	public static final String TWITTER_USER_TOKEN_COLUMN = "twitter_account";
	public static final String TWITTER_USER_SECRET_COLUMN = "twitter_password";
	public static final String TWITTER_MESSAGE_COLUMN = "twitter_message";
	public static final String PLAN_COLUMN = "future0";
	public static final String USE_METRIC_COLUMN = "future3";

	/**
	 * Every column that loadItem reads and getContentValues writes is listed here. The type sets
	 * below sort the same names by stored type for the base class.
	 */
	private static final List<String> COLUMN_NAMES_LIST = new ArrayList<String>(Arrays.asList(NAME_COLUMN, GENDER_COLUMN, HEIGHT_COLUMN, WEIGHT_COLUMN, 
			BIRTHDAY_COLUMN, GOAL_WEIGHT_COLUMN, GOAL_DATE_COLUMN, GOAL_LOSS_COLUMN, BREAKEVEN_CALORIES_COLUMN, GOAL_CALORIES_COLUMN, SHOW_POINTS_COLUMN,
			POINTS_ACTIVITY_COLUMN, GOAL_POINTS_COLUMN, BONUS_POINTS_COLUMN, START_WEEK_COLUMN, EMAIL_TARGETS_COLUMN, EMAIL_MESSAGE_COLUMN,
			GOOGLE_ACCOUNT_COLUMN, GOOGLE_PASSWORD_COLUMN, FACEBOOK_TOKEN_COLUMN, FACEBOOK_EXPIRES_COLUMN, FACEBOOK_MESSAGE_COLUMN, 
			TWITTER_USER_TOKEN_COLUMN, TWITTER_USER_SECRET_COLUMN, TWITTER_MESSAGE_COLUMN, PLAN_COLUMN, USE_METRIC_COLUMN));
	
	private static final Set<String> INT_COLUMNS_SET = new HashSet<String>(Arrays.asList(GENDER_COLUMN, SHOW_POINTS_COLUMN, POINTS_ACTIVITY_COLUMN,
				START_WEEK_COLUMN, USE_METRIC_COLUMN));
	private static final Set<String> DOUBLE_COLUMNS_SET = new HashSet<String>(Arrays.asList(HEIGHT_COLUMN, WEIGHT_COLUMN, GOAL_WEIGHT_COLUMN,
				GOAL_LOSS_COLUMN, BREAKEVEN_CALORIES_COLUMN, GOAL_CALORIES_COLUMN, GOAL_POINTS_COLUMN, BONUS_POINTS_COLUMN));

	private static final Set<String> TEXT_COLUMNS_SET = new HashSet<String>(Arrays.asList(NAME_COLUMN, EMAIL_TARGETS_COLUMN, EMAIL_MESSAGE_COLUMN, GOOGLE_ACCOUNT_COLUMN,
				GOOGLE_PASSWORD_COLUMN, FACEBOOK_TOKEN_COLUMN, FACEBOOK_EXPIRES_COLUMN, FACEBOOK_MESSAGE_COLUMN, TWITTER_USER_TOKEN_COLUMN,
				TWITTER_USER_SECRET_COLUMN, TWITTER_MESSAGE_COLUMN, PLAN_COLUMN, USE_METRIC_COLUMN));
	private static final Set<String> DATE_COLUMNS_SET = new HashSet<String>(Arrays.asList(BIRTHDAY_COLUMN, GOAL_DATE_COLUMN));
	private static final Set<String> DATETIME_COLUMNS_SET = new HashSet<String>(Arrays.asList(new String[0]));
	
	/**
	 * Declared after all the column collections, so they are already initialized when this
	 * constructor runs. Moving it above them would pass null to the base constructor, because Java
	 * runs static initializers in textual order.
	 */
	private static final UserDBUserTableHelper TABLE_HELPER = new UserDBUserTableHelper();
	
	public static UserDBUserTableHelper getTableHelper() {
		return TABLE_HELPER;
	}
	
	/**
	 * Private, so TABLE_HELPER is the only instance and callers reach it through getTableHelper.
	 */
	private UserDBUserTableHelper() {
		super (TABLE_NAME, COLUMN_NAMES_LIST, INT_COLUMNS_SET, DOUBLE_COLUMNS_SET, TEXT_COLUMNS_SET, DATE_COLUMNS_SET, DATETIME_COLUMNS_SET);
	}

	/**
	 * returns a User record matching the specified id
	 * @param mDB
	 * @param id
	 * @return
	 */
	public UserItem getUser(SQLiteDatabase mDB, long id) {
    	String restriction;
    	String[] restrictionParams;
    	
    	// The id is bound as a parameter in decimal form, so id 42 becomes the string "42".
    	restriction = "_id=?";
    	restrictionParams = new String[]{Long.toString(id)};
    	return (UserItem) getItem(mDB, null, restriction, restrictionParams, null, UserItem.class);
	}

	/**
	 * returns a User record matching the specified name
	 * @param mDB
	 * @param name
	 * @return
	 */
	public UserItem getUser(SQLiteDatabase mDB, String name) {
    	String restriction;
    	String[] restrictionParams;
    	
    	// The name is bound as a parameter rather than concatenated into the SQL, so quotes in a
    	// name cannot break the query.
    	restriction = NAME_COLUMN + "=?";
    	restrictionParams = new String[]{name};
    	return (UserItem) getItem(mDB, null, restriction, restrictionParams, null, UserItem.class);
	}


	
	@Override
	protected void loadItem(Cursor c, Item item) {
		super.loadItem(c, item);
		// The cast requires a UserItem; any other Item subclass throws ClassCastException here.
		UserItem user = (UserItem) item;
		user.name = getString(c, NAME_COLUMN);
		// Gender is stored as the enum ordinal written by getContentValues. Reordering or
		// inserting GENDER constants therefore changes the meaning of existing rows. A stored
		// index at or beyond the number of constants throws ArrayIndexOutOfBoundsException.
		int genderIndex = c.getInt(c.getColumnIndex(GENDER_COLUMN));
		user.gender = UserItem.GENDER.values()[genderIndex];
		user.useMetric = getBoolean(c, USE_METRIC_COLUMN);
		user.height = getDouble(c, HEIGHT_COLUMN);
		user.weight = getDouble(c, WEIGHT_COLUMN);
		user.birthday = getDate(c, BIRTHDAY_COLUMN);
		user.goalWeight = getDouble(c, GOAL_WEIGHT_COLUMN);
		user.goalDate = getDate(c, GOAL_DATE_COLUMN);
		user.goalLoss = getDouble(c, GOAL_LOSS_COLUMN);
		user.breakevenCalories = getDouble(c, BREAKEVEN_CALORIES_COLUMN);
		user.goalCalories = getDouble(c, GOAL_CALORIES_COLUMN);
		user.showPoints = getBoolean(c, SHOW_POINTS_COLUMN);
		user.pointsActivity = getInt(c, POINTS_ACTIVITY_COLUMN);
		user.goalPoints = getDouble(c, GOAL_POINTS_COLUMN);
		// This is the only read in this method that passes a fallback, Misc.DEFAULT_BONUS_POINTS,
		// to the getter; every other field uses the two-argument form.
		user.bonusPoints = getDouble(c, BONUS_POINTS_COLUMN, Misc.DEFAULT_BONUS_POINTS);
		user.startWeek = getInt(c, START_WEEK_COLUMN);
		user.emailTargets = getString(c, EMAIL_TARGETS_COLUMN);
		user.emailMessage = getString(c, EMAIL_MESSAGE_COLUMN);
		user.googleAccount = getString(c, GOOGLE_ACCOUNT_COLUMN);
		user.googlePassword = getString(c, GOOGLE_PASSWORD_COLUMN);
		user.facebookToken = getString(c, FACEBOOK_TOKEN_COLUMN);
		// The expiry is kept as decimal text and parsed back here. Stored text that is not a valid
		// long throws NumberFormatException, which aborts loading the whole row.
		user.facebookExpires = Long.parseLong(getString(c, FACEBOOK_EXPIRES_COLUMN));
		user.facebookMessage = getString(c, FACEBOOK_MESSAGE_COLUMN);
		user.twitterUserToken = getString(c, TWITTER_USER_TOKEN_COLUMN);
		user.twitterUserSecret = getString(c, TWITTER_USER_SECRET_COLUMN);
		user.twitterMessage = getString(c, TWITTER_MESSAGE_COLUMN);
		
		// The plan column holds six comma-separated numbers in the order breakfast, lunch, dinner,
		// snack, exercise, total. For example, "300.0,500.0,600.0,200.0,100.0,1700.0" splits into
		// six parts and fills all six fields.
		String[] plan = getString(c, PLAN_COLUMN).split(",");
		if (plan.length == 6) {
			user.breakfastPlan = Double.parseDouble(plan[0]);
			user.lunchPlan = Double.parseDouble(plan[1]);
			user.dinnerPlan = Double.parseDouble(plan[2]);
			user.snackPlan = Double.parseDouble(plan[3]);
			user.exercisePlan = Double.parseDouble(plan[4]);
			user.totalPlan = Double.parseDouble(plan[5]);
		}
		else {
			// Any other part count, including a stored empty plan (which splits into a single
			// empty part), sets all six fields to Double.MIN_VALUE. getContentValues checks for
			// this marker. Note that it is the smallest positive double, not a negative number.
			user.breakfastPlan = Double.MIN_VALUE;
			user.lunchPlan = Double.MIN_VALUE;
			user.dinnerPlan = Double.MIN_VALUE;
			user.snackPlan = Double.MIN_VALUE;
			user.exercisePlan = Double.MIN_VALUE;
			user.totalPlan = Double.MIN_VALUE;
			
		}

	}

	@Override
	public ContentValues getContentValues(Item item) {
		ContentValues values = super.getContentValues(item);
		UserItem user = (UserItem) item;
		
		values.put(NAME_COLUMN, user.name);
		// Writes the ordinal that loadItem uses as an index into GENDER.values().
		values.put(GENDER_COLUMN, user.gender.ordinal());
		values.put(USE_METRIC_COLUMN, user.useMetric);
		values.put(HEIGHT_COLUMN, user.height);
		values.put(WEIGHT_COLUMN, user.weight);
		putDate(values, BIRTHDAY_COLUMN, user.birthday);
		values.put(GOAL_WEIGHT_COLUMN, user.goalWeight);
		putDate(values, GOAL_DATE_COLUMN, user.goalDate);
		values.put(GOAL_LOSS_COLUMN, user.goalLoss);
		values.put(BREAKEVEN_CALORIES_COLUMN, user.breakevenCalories);
		values.put(GOAL_CALORIES_COLUMN, user.goalCalories);
		values.put(SHOW_POINTS_COLUMN, user.showPoints);
		values.put(POINTS_ACTIVITY_COLUMN, user.pointsActivity);
		values.put(GOAL_POINTS_COLUMN, user.goalPoints);
		values.put(BONUS_POINTS_COLUMN, user.bonusPoints);
		values.put(START_WEEK_COLUMN, user.startWeek);
		values.put(EMAIL_TARGETS_COLUMN, user.emailTargets);
		values.put(EMAIL_MESSAGE_COLUMN, user.emailMessage);
		values.put(GOOGLE_ACCOUNT_COLUMN, user.googleAccount);
		values.put(GOOGLE_PASSWORD_COLUMN, user.googlePassword);
		values.put(FACEBOOK_TOKEN_COLUMN, user.facebookToken);
		// Written as text to match the Long.parseLong in loadItem.
		values.put(FACEBOOK_EXPIRES_COLUMN, Long.toString(user.facebookExpires));
		values.put(FACEBOOK_MESSAGE_COLUMN, user.facebookMessage);
		values.put(TWITTER_USER_TOKEN_COLUMN, user.twitterUserToken);
		values.put(TWITTER_USER_SECRET_COLUMN, user.twitterUserSecret);
		values.put(TWITTER_MESSAGE_COLUMN, user.twitterMessage);
		
		String plan = "";
		// Only totalPlan is tested. If it holds the Double.MIN_VALUE marker, the empty string is
		// written and loadItem later restores all six markers. Otherwise all six values are joined
		// using Double's string form, so 1700 is written as "1700.0".
		if (user.totalPlan != Double.MIN_VALUE) {
			plan = user.breakfastPlan + "," + user.lunchPlan + "," + user.dinnerPlan + "," +
					user.snackPlan + "," + user.exercisePlan + "," + user.totalPlan;
		}
		// The empty string is still put, so the column is always present in the values.
		values.put(PLAN_COLUMN, plan);

		return values;
	}
}
