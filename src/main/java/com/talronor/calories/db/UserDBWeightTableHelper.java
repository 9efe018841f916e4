/*
 * Stores dated weight readings for users in the weights table and returns them as WeightItem
 * objects through one shared instance. The user-based queries filter by user id, optionally within
 * a datetime window, and sort by datetime. All of them go through getItemList. getWeightItem
 * narrows the window to a single day and keeps only the first row. loadItem and getContentValues
 * convert between a cursor row and fields.
 */
package com.talronor.calories.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.Item;
import com.talronor.calories.model.WeightItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDBWeightTableHelper extends DBTableHelper {
	
	public static final String TABLE_NAME = "weights";

	public static final String USER_ID_COLUMN = "user_id";
	public static final String DATETIME_COLUMN = "datetime";
	public static final String WEIGHT_COLUMN = "weight";
	public static final String FUTURE0_COLUMN = "future0";
	public static final String FUTURE1_COLUMN = "future1";
	public static final String FUTURE2_COLUMN = "future2";
	public static final String FUTURE3_COLUMN = "future3";

	private static final List<String> COLUMN_NAMES_LIST = new ArrayList<String>(Arrays.asList(USER_ID_COLUMN, DATETIME_COLUMN, WEIGHT_COLUMN, 
			FUTURE0_COLUMN, FUTURE1_COLUMN, FUTURE2_COLUMN, FUTURE3_COLUMN));
	
	private static final Set<String> INT_COLUMNS_SET = new HashSet<String>(Arrays.asList(USER_ID_COLUMN));
	private static final Set<String> DOUBLE_COLUMNS_SET = new HashSet<String>(Arrays.asList(WEIGHT_COLUMN));
	private static final Set<String> TEXT_COLUMNS_SET = new HashSet<String>(Arrays.asList(FUTURE0_COLUMN, FUTURE1_COLUMN, FUTURE2_COLUMN, FUTURE3_COLUMN));
	private static final Set<String> DATE_COLUMNS_SET = new HashSet<String>(Arrays.asList(new String[0]));
	private static final Set<String> DATETIME_COLUMNS_SET = new HashSet<String>(Arrays.asList(DATETIME_COLUMN));
	
	
	/**
	 * Declared after the column collections so they are initialized before the constructor passes
	 * them to the base.
	 */
	private static final UserDBWeightTableHelper TABLE_HELPER = new UserDBWeightTableHelper();
	
	public static UserDBWeightTableHelper getTableHelper() {
		return TABLE_HELPER;
	}
	
	private UserDBWeightTableHelper() {
		super(TABLE_NAME, COLUMN_NAMES_LIST, INT_COLUMNS_SET, DOUBLE_COLUMNS_SET, TEXT_COLUMNS_SET, DATE_COLUMNS_SET, DATETIME_COLUMNS_SET);
	}

	/**
	 * returns all weightItems for the specified userId
	 * @param mDB
	 * @param userId
	 * @return
	 */
	public List<WeightItem> getWeightItemList(SQLiteDatabase mDB, long userId) {
		String restriction = USER_ID_COLUMN + "=?";
		String[] restrictionParams = new String[]{Long.toString(userId)};
		// No direction is given, so SQL sorts ascending and the oldest reading comes first.
		String sort = DATETIME_COLUMN;
		return getWeightItemList(mDB, restriction, restrictionParams, sort);
	}


	/**
	 * returns all weightItems for a user over a date range
	 * @param mDB
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<WeightItem> getWeightItemList(SQLiteDatabase mDB, long userId, Date startDate, Date endDate) {
		// BETWEEN includes both ends, so readings stamped exactly at startDate or endDate are
		// returned. The bounds are formatted with Misc.formatDate, while stored values are written
		// with Misc.formatDateTime.
		String restriction = USER_ID_COLUMN + "=? AND (" + DATETIME_COLUMN + 
			" BETWEEN ? AND ?)";
		String[] restrictionParams = new String[]{Long.toString(userId), 
				Misc.formatDate(startDate), Misc.formatDate(endDate)};
		String sort = DATETIME_COLUMN;
		
		return getWeightItemList(mDB, restriction, restrictionParams, sort);
		
	}
	
	
	/**
	 * The general form that both overloads delegate to. restriction and sort are passed unchanged
	 * to getItemList, and only the entries of restrictionParams are bound as values.
	 */
	public List<WeightItem> getWeightItemList(SQLiteDatabase mDB, String restriction, String[] restrictionParams, String sort) {
		return (List<WeightItem>) getItemList(mDB, null, restriction, restrictionParams, sort, WeightItem.class);
	}
	
	
	/**
	 * returns a weightItem for a user on the given day
	 * @param mDB
	 * @param userId - the user to return the weight for
	 * @param date - the day to look up
	 * @param desc - sort by datetime descending or ascending
	 * @return
	 */
	public WeightItem getWeightItem(SQLiteDatabase mDB, long userId, Date date, boolean desc) {
		// The window runs from Misc.getMidnight(date) to one getDatePlus step later. Because
		// BETWEEN is inclusive, a reading stamped exactly at the upper bound also matches.
		Date midnight = Misc.getMidnight(date);
		Date tomorrow = Misc.getDatePlus(midnight, 1);
		
		String restriction = USER_ID_COLUMN + "=? AND (" + DATETIME_COLUMN + 
			" BETWEEN ? AND ?)";
		String[] restrictionParams = new String[]{Long.toString(userId),
				Misc.formatDate(midnight), Misc.formatDate(tomorrow)};
		// Only the first row is kept, so desc true yields the latest reading in the window and
		// false yields the earliest.
		String sort = DATETIME_COLUMN + " " + (desc ? "desc" : "asc");
		
		List<WeightItem> weightItemList = (List<WeightItem>) getItemList(mDB, null, restriction,
				restrictionParams, sort, WeightItem.class);
		
		// An empty result returns null rather than throwing, so callers must check for it.
		if (weightItemList.size() > 0) {
			return weightItemList.get(0);
		}
		else {
			return null;
		}
	}
	
	@Override
	protected void loadItem(Cursor c, Item item) {
		super.loadItem(c, item);
    	WeightItem weightItem = (WeightItem) item;
    	// The third arguments are fallbacks handed to the getters: Misc.NO_ID for the user,
    	// Misc.NO_DATE for the datetime and Double.MIN_VALUE for the weight.
    	weightItem.userId = getLong(c, USER_ID_COLUMN, Misc.NO_ID);
		weightItem.date = getDateTime(c, DATETIME_COLUMN, Misc.NO_DATE);
		weightItem.weight = getDouble(c, WEIGHT_COLUMN, Double.MIN_VALUE);
		
		weightItem.future0 = getString(c, FUTURE0_COLUMN);
		weightItem.future1 = getString(c, FUTURE1_COLUMN);
		weightItem.future2 = getString(c, FUTURE2_COLUMN);
		weightItem.future3 = getString(c, FUTURE3_COLUMN);


	}
	
	@Override
	public ContentValues getContentValues(Item item) {
		ContentValues values = super.getContentValues(item);
		WeightItem weightItem = (WeightItem) item;
		
		values.put(USER_ID_COLUMN, weightItem.userId);
		// Written with Misc.formatDateTime, consistent with this column's place in
		// DATETIME_COLUMNS_SET and with the getDateTime read in loadItem.
		values.put(DATETIME_COLUMN, Misc.formatDateTime(weightItem.date));
		values.put(WEIGHT_COLUMN, weightItem.weight);
		
		values.put(FUTURE0_COLUMN, weightItem.future0);
		values.put(FUTURE1_COLUMN, weightItem.future1);
		values.put(FUTURE2_COLUMN, weightItem.future2);
		values.put(FUTURE3_COLUMN, weightItem.future3);

		return values;
	}
}
