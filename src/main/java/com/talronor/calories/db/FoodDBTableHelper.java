/*
 * Maps rows of the food table to CalorieItem objects and back, through one shared instance that
 * hands its column names and column types to the base class. Reads take either the rows flagged as
 * added or the rows matching search terms, then walk the cursor and fill one CalorieItem per row
 * with loadCalorieItem. Stored nutrient values are per 100 g and are scaled by the row's gram
 * weight, with Double.MIN_VALUE marking a missing amount. Writes go through getContentValues,
 * which stores a user item with a gram weight of 1 and flags it as added.
 */
package com.talronor.calories.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FoodDBTableHelper extends DBTableHelper {
	public static final String TABLE_NAME = "food";
	
	public static final String LONG_DESC_COLUMN = "Long_Desc";
	public static final String ENERG_KCAL_COLUMN = "Energ_Kcal";
	public static final String PROTEIN_COLUMN = "Protein";
	public static final String LIPID_TOT_COLUMN = "Lipid_Tot";
	public static final String CARBOHYDRT_COLUMN = "Carbohydrt";
	public static final String FIBER_TD_COLUMN = "Fiber_TD";
	public static final String SUGAR_TOT_COLUMN = "Sugar_Tot";
	public static final String CALCIUM_COLUMN = "Calcium";
	public static final String IRON_COLUMN = "Iron";
	public static final String SODIUM_COLUMN = "Sodium";
	public static final String VIT_C_COLUMN = "Vit_C";
	public static final String VIT_A_IU_COLUMN = "Vit_A_IU";
	public static final String FA_SAT_COLUMN = "FA_SAT";
	public static final String FA_MONO_COLUMN = "FA_Mono";
	public static final String FA_POLY_COLUMN = "FA_Poly";
	public static final String CHOLESTERL_COLUMN = "Cholesterl";
	public static final String GMWT_COLUMN = "GmWt";
	public static final String GMWT_DESC_COLUMN = "GmWt_Desc";
	public static final String FAT_FACTOR_COLUMN = "FAT_Factor";
	public static final String SEARCH_COLUMN = "search";
	public static final String IS_ADDED_COLUMN = "Is_Added";
	public static final String COMMNAME_COLUMN = "CommName";
	public static final String GMWT_1_COLUMN = "GmWt_1";
	public static final String GMWT_2_COLUMN = "GmWt_2";
	public static final String GMWT_DESC1_COLUMN = "GmWt_Desc1";
	public static final String GMWT_DESC2_COLUMN = "GmWt_Desc2";
	public static final String MANUFACTNAME_COLUMN = "ManufacName";
	public static final String SCINAME_COLUMN = "SciName";
	
	/**
	 * Each column listed here also appears in exactly one of the type sets below, so a column
	 * added here should go into one of them as well.
	 */
	private static final List<String> COLUMN_NAMES_LIST = new ArrayList<String>(Arrays.asList(new String[] {
				LONG_DESC_COLUMN,
				ENERG_KCAL_COLUMN,
				PROTEIN_COLUMN,
				LIPID_TOT_COLUMN,
				CARBOHYDRT_COLUMN,
				FIBER_TD_COLUMN,
				SUGAR_TOT_COLUMN,
				CALCIUM_COLUMN,
				IRON_COLUMN,
				SODIUM_COLUMN,
				VIT_C_COLUMN,
				VIT_A_IU_COLUMN,
				FA_SAT_COLUMN,
				FA_MONO_COLUMN,
				FA_POLY_COLUMN,
				CHOLESTERL_COLUMN,
				GMWT_COLUMN,
				GMWT_DESC_COLUMN,
				FAT_FACTOR_COLUMN,
				SEARCH_COLUMN,
				IS_ADDED_COLUMN
			}));
	private static final Set<String> INT_COLUMNS_SET = new HashSet<String>(Arrays.asList(new String[] {
				IS_ADDED_COLUMN
			}));
	private static final Set<String> DOUBLE_COLUMNS_SET = new HashSet<String>(Arrays.asList(new String[] {
				ENERG_KCAL_COLUMN,
				PROTEIN_COLUMN,
				LIPID_TOT_COLUMN,
				CARBOHYDRT_COLUMN,
				FIBER_TD_COLUMN,
				SUGAR_TOT_COLUMN,
				CALCIUM_COLUMN,
				IRON_COLUMN,
				SODIUM_COLUMN,
				VIT_C_COLUMN,
				VIT_A_IU_COLUMN,
				FA_SAT_COLUMN,
				FA_MONO_COLUMN,
				FA_POLY_COLUMN,
				CHOLESTERL_COLUMN,
				GMWT_COLUMN,
				FAT_FACTOR_COLUMN
			}));
	private static final Set<String> TEXT_COLUMNS_SET = new HashSet<String>(Arrays.asList(new String[] {
				LONG_DESC_COLUMN,
				GMWT_DESC_COLUMN,
				SEARCH_COLUMN
			}));
	/**
	 * The table has no date or datetime columns, so these sets stay empty.
	 */
	private static final Set<String> DATE_COLUMNS_SET = new HashSet<String>(Arrays.asList(new String[] {
			}));
	private static final Set<String> DATETIME_COLUMNS_SET = new HashSet<String>(Arrays.asList(new String[] {
			}));

	/**
	 * This field is declared after the column list and type sets because static fields are set in
	 * textual order; moving it above them would run the constructor while they are still null.
	 */
	private static final FoodDBTableHelper TABLE_HELPER = new FoodDBTableHelper();
	public static FoodDBTableHelper getTableHelper() { return TABLE_HELPER; }
	private FoodDBTableHelper() {
		super(TABLE_NAME, COLUMN_NAMES_LIST, INT_COLUMNS_SET, DOUBLE_COLUMNS_SET, TEXT_COLUMNS_SET, DATE_COLUMNS_SET, DATETIME_COLUMNS_SET);
	}
	
	/**
	 * Returns only rows whose Is_Added flag is 1, which are the rows written through
	 * getContentValues; orderBy goes to the query as raw SQL, and null leaves the order
	 * unspecified.
	 */
	public List<CalorieItem> getCalorieItemAddedList(SQLiteDatabase db, String orderBy) {
		List<CalorieItem> calorieItemList = new ArrayList<CalorieItem>();
		String selection = IS_ADDED_COLUMN + "=1";
		Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy);
		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop is skipped
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CalorieItem calorieItem = new CalorieItem();
			loadCalorieItem(cursor, calorieItem);
			calorieItemList.add(calorieItem);
			cursor.moveToNext();
		}
		cursor.close();
		return calorieItemList;
	}

	public List<CalorieItem> getCalorieItemList(SQLiteDatabase db, String searchTerms, String orderBy) {
		List<CalorieItem> calorieItemList = new ArrayList<CalorieItem>();
		// Null searchTerms produce an empty selection, so every row in the table is loaded.
		Cursor cursor = search(db, null, searchTerms, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CalorieItem calorieItem = new CalorieItem();
			loadCalorieItem(cursor, calorieItem);
			calorieItemList.add(calorieItem);
			cursor.moveToNext();
		}
		cursor.close();
		return calorieItemList;
	}
	
	/**
	 * Joins one clause per parsed term with AND, so a row must satisfy every term; for parsed
	 * terms apple and -pie the selection is (search LIKE ?) AND (search NOT LIKE ?) with the
	 * arguments %apple% and %pie%.
	 */
	private Cursor search(SQLiteDatabase db, String[] columns, String searchTerms, String orderBy) {
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
		if (searchTerms != null) {
			List<String> searchTermList = Misc.parseSearchTerms(searchTerms);
			// Each term must match the search column; a leading "-" excludes the term
			for (String searchTerm : searchTermList) {
				if (selection.length() > 0) selection.append(" AND ");
				selection.append("(").append(SEARCH_COLUMN);
				if (searchTerm.startsWith("-")) {
					selection.append(" NOT LIKE ?");
					// Terms are bound as arguments rather than spliced into the SQL, but a % or _
					// inside a term still acts as a LIKE wildcard.
					selectionArgs.add("%" + searchTerm.substring(1) + "%");
				} else {
					selection.append(" LIKE ?");
					selectionArgs.add("%" + searchTerm + "%");
				}
				selection.append(")");
			}
		}
		return db.query(TABLE_NAME, columns, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy);
	}
	
	public void loadCalorieItem(Cursor cursor, CalorieItem calorieItem) {
		// The base class fills the shared Item fields first; the fields below are then set from
		// this table's columns.
		super.loadItem(cursor, calorieItem);
		calorieItem.source = CalorieItem.Source.FOOD;
		calorieItem.description = getString(cursor, LONG_DESC_COLUMN, "");
		// Gram weight and calories fall back to 0 when absent, so caloriesPerUnit is a plain
		// number rather than the missing marker; for GmWt 240 and Energ_Kcal 61 it is 240 * 61 /
		// 100 = 146.4.
		double gmWt = getDouble(cursor, GMWT_COLUMN, 0d);
		double energKcal = getDouble(cursor, ENERG_KCAL_COLUMN, 0d);
		calorieItem.caloriesPerUnit = (gmWt * energKcal / 100);
		calorieItem.units = 1;
		calorieItem.unitName = getString(cursor, GMWT_DESC_COLUMN, "");
		calorieItem.servingDescription = Misc.formatUnits(calorieItem.units, calorieItem.unitName);
		calorieItem.gramWeight = gmWt;
		
		// From here on, columns are read without a default and each derived amount becomes
		// Double.MIN_VALUE when any of its inputs is missing, so a missing grams value also leaves
		// its percent missing.
		double lipidTot = getDouble(cursor, LIPID_TOT_COLUMN);
		calorieItem.totalFatGrams = (gmWt == Double.MIN_VALUE || lipidTot == Double.MIN_VALUE) ? Double.MIN_VALUE : (gmWt * lipidTot / 100);
		double fatFactor = getDouble(cursor, FAT_FACTOR_COLUMN);
		// Fat calories are the scaled fat grams multiplied by the row's fat factor.
		calorieItem.fatCaloriesPerUnit = (calorieItem.totalFatGrams == Double.MIN_VALUE || fatFactor == Double.MIN_VALUE) ? Double.MIN_VALUE : calorieItem.totalFatGrams * fatFactor;
		// A percent of daily value is grams * 100 / the daily value constant; with 13 g of fat and
		// a daily value of 65 it comes out as 20.
		calorieItem.totalFatPercent = (calorieItem.totalFatGrams == Double.MIN_VALUE) ? Double.MIN_VALUE : calorieItem.totalFatGrams * 100 / CalorieItem.TOTAL_FAT_DV;
		double faSat = getDouble(cursor, FA_SAT_COLUMN);
		calorieItem.saturatedFatGrams = (gmWt == Double.MIN_VALUE || faSat == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * faSat / 100;
		calorieItem.saturatedFatPercent = (calorieItem.saturatedFatGrams == Double.MIN_VALUE) ? Double.MIN_VALUE : calorieItem.saturatedFatGrams * 100 / CalorieItem.SAT_FAT_DV;
		// The table has no trans fat column, and mono- and polyunsaturated fats are not trans fats,
		// so trans fat stays missing.
		calorieItem.transFatGrams = Double.MIN_VALUE;
		double cholestrl = getDouble(cursor, CHOLESTERL_COLUMN);
		calorieItem.cholesterolMilliGrams = (gmWt == Double.MIN_VALUE || cholestrl == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * cholestrl / 100d;
		calorieItem.cholesterolPercent = (calorieItem.cholesterolMilliGrams == Double.MIN_VALUE) ? Double.MIN_VALUE : calorieItem.cholesterolMilliGrams * 100 / CalorieItem.CHOL_DV;
		double sodium = getDouble(cursor, SODIUM_COLUMN);
		calorieItem.sodiumMilliGrams = (gmWt == Double.MIN_VALUE || sodium == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * sodium / 100;
		calorieItem.sodiumPercent = (calorieItem.sodiumMilliGrams == Double.MIN_VALUE) ? Double.MIN_VALUE : calorieItem.sodiumMilliGrams * 100 / CalorieItem.SODIUM_DV;
		double carbohydrt = getDouble(cursor, CARBOHYDRT_COLUMN);
		calorieItem.totalCarbohydrateGrams = (gmWt == Double.MIN_VALUE || carbohydrt == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * carbohydrt / 100;
		calorieItem.totalCarbohydratePercent = (calorieItem.totalCarbohydrateGrams == Double.MIN_VALUE) ? Double.MIN_VALUE : calorieItem.totalCarbohydrateGrams * 100 / CalorieItem.TOTAL_CARB_DV;
		
		double fiberTD = getDouble(cursor, FIBER_TD_COLUMN);
		calorieItem.dietaryFiberGrams = (gmWt == Double.MIN_VALUE || fiberTD == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * fiberTD / 100;
		calorieItem.dietaryFiberPercent = (calorieItem.dietaryFiberGrams == Double.MIN_VALUE) ? Double.MIN_VALUE : calorieItem.dietaryFiberGrams * 100 / CalorieItem.FIBER_DV;
		
		double sugarTot = getDouble(cursor, SUGAR_TOT_COLUMN);
		calorieItem.sugarsGrams = (gmWt == Double.MIN_VALUE || sugarTot == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * sugarTot / 100;
		
		double protein = getDouble(cursor, PROTEIN_COLUMN);
		calorieItem.proteinGrams = (gmWt == Double.MIN_VALUE || protein == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * protein / 100;
		// Protein percent is set to 0 rather than to the missing marker, so it reads as a real
		// zero.
		calorieItem.proteinPercent = 0d;
		
		double vitAIU = getDouble(cursor, VIT_A_IU_COLUMN);
		// The vitamin and mineral percents skip both the divide by 100 and the multiply by 100,
		// since (gmWt * value / 100) * 100 / DV reduces to gmWt * value / DV.
		calorieItem.vitaminAPercent = (gmWt == Double.MIN_VALUE || vitAIU == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * vitAIU / CalorieItem.VIT_A_IU_DV;
		double vitC = getDouble(cursor, VIT_C_COLUMN);
		calorieItem.vitaminCPercent = (gmWt == Double.MIN_VALUE || vitC == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * vitC / CalorieItem.VIT_C_DV;
		double calcium = getDouble(cursor, CALCIUM_COLUMN);
		calorieItem.calciumPercent = (gmWt == Double.MIN_VALUE || calcium == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * calcium / CalorieItem.CALCIUM_DV;
		double iron = getDouble(cursor, IRON_COLUMN);
		calorieItem.ironPercent = (gmWt == Double.MIN_VALUE || iron == Double.MIN_VALUE) ? Double.MIN_VALUE : gmWt * iron / CalorieItem.IRON_DV;
	}

	/**
	 * Builds the row for a user-entered item; only description, calories, serving name, search
	 * text and the added flag are written on top of the base class values.
	 */
	@Override
	public ContentValues getContentValues(Item item) {
		ContentValues values = super.getContentValues(item);

		// The cast throws ClassCastException if item is not a CalorieItem.
		CalorieItem calorieItem = (CalorieItem)item;
		values.put(LONG_DESC_COLUMN, calorieItem.description);
		// With a gram weight of 1 the stored calories are caloriesPerUnit * 100, so 150 is stored
		// as 15000, and loadCalorieItem reads it back as 1 * 15000 / 100 = 150.
		double gmWt = 1;
		values.put(GMWT_COLUMN, gmWt);
		values.put(ENERG_KCAL_COLUMN, calorieItem.caloriesPerUnit * 100 / gmWt);
		values.put(GMWT_DESC_COLUMN, calorieItem.unitName);
		// Combining the description and unit name lets search terms match either one.
		values.put(SEARCH_COLUMN, calorieItem.description + " " + calorieItem.unitName);
		// Setting the flag to 1 is what makes getCalorieItemAddedList return this row.
		values.put(IS_ADDED_COLUMN, 1);

		return values;
	}
}
