/*
 * Maps the calorie_items table to CalorieItem objects. It builds WHERE clauses for the queries,
 * turns a cursor row into a CalorieItem in loadItem, and turns a CalorieItem into ContentValues
 * for writes in getContentValues. One shared instance comes from getTableHelper. Each list query
 * ends in the four-argument getCalorieItemList, which passes selection, arguments and order to the
 * base class's getItemList. Reading and writing are paired column by column, so a new field needs
 * a line in both methods and a place in the column list.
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
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each query takes the open SQLiteDatabase as an argument, and the column layout is handed to the
 * base class once, in the private constructor.
 */
public class UserDBCalorieItemTableHelper extends DBTableHelper {

    public static final String TABLE_NAME = "calorie_items";
    public static final String USER_ID_COLUMN = "user_id";
    public static final String DESCRIPTION_COLUMN = "description";
    public static final String IS_FAVORITE_COLUMN = "is_favorite";

    public static final String CREATE_DATE_COLUMN = "datetime";
    public static final String UPC_COLUMN = "future2";  // Default "future2" field is used for UPC codes.
    public static final String TYPE_COLUMN = "type";

    public static final String REFERENCE_DATE_COLUMN = "future1";  // Default "future1" field is used for the reference date.

    public static final String CALORIES_PER_UNIT_COLUMN = "calories_per_unit";
    public static final String POINTS_PER_UNIT_COLUMN = "points_per_unit";

    public static final String UNITS_COLUMN = "units";  // # of units.
    public static final String UNIT_NAME_COLUMN = "unit_name";  // e.g. "servings", or "grams".  May be blank.
    public static final String SERVING_DESCRIPTION_COLUMN = "future0";  // Use default "future0" field for SERVING_DESCRIPTION.

    public static final String IS_MEAL_COLUMN = "is_meal";
    public static final String IS_RECIPE_COLUMN = "is_recipe";
    public static final String IS_HIDDEN_COLUMN = "is_hidden";
    public static final String IS_PLANNED_COLUMN = "is_planned";

    public static final String GRAM_WEIGHT_COLUMN = "gram_weight";

    public static final String FAT_CALORIES_PER_UNIT_COLUMN = "fat_calories_per_unit";

    public static final String TOTAL_FAT_GRAMS_COLUMN = "total_fat_grams";
    public static final String TOTAL_FAT_PERCENT_COLUMN = "total_fat_percent";
    public static final String SATURATED_FAT_GRAMS_COLUMN = "saturated_fat_grams";
    public static final String SATURATED_FAT_PERCENT_COLUMN = "saturated_fat_percent";
    public static final String TRANS_FAT_GRAMS_COLUMN = "trans_fat_grams";
    public static final String CHOLESTEROL_GRAMS_COLUMN = "cholesterol_grams";
    public static final String CHOLESTEROL_PERCENT_COLUMN = "cholesterol_percent";
    public static final String SODIUM_GRAMS_COLUMN = "sodium_grams";
    public static final String SODIUM_PERCENT_COLUMN = "sodium_percent";
    public static final String TOTAL_CARBOHYDRATE_GRAMS_COLUMN = "total_carbohydrate_grams";
    public static final String TOTAL_CARBOHYDRATE_PERCENT_COLUMN = "total_carbohydrate_percent";
    public static final String DIETARY_FIBER_GRAMS_COLUMN = "dietary_fiber_grams";
    public static final String DIETARY_FIBER_PERCENT_COLUMN = "dietary_fiber_percent";
    public static final String SUGAR_GRAMS_COLUMN = "sugar_grams";
    public static final String PROTEIN_GRAMS_COLUMN = "protein_grams";
    public static final String PROTEIN_PERCENT_COLUMN = "protein_percent";
    public static final String VITAMIN_A_PERCENT_COLUMN = "vitamin_a_percent";
    public static final String VITAMIN_C_PERCENT_COLUMN = "vitamin_c_percent";
    public static final String CALCIUM_PERCENT_COLUMN = "calcium_percent";
    public static final String IRON_PERCENT_COLUMN = "iron_percent";

    public static final String CODE_COLUMN = "code";
    public static final String METS_COLUMN = "mets";

    public static final String CATEGORY_COLUMN = "category";

    public static final String MEAL_IDS_COLUMN = "meal_ids";  // This column is used to hold meal item ids.

    public static final String FUTURE3_COLUMN = "future3";

    // COLUMN NAME, INTEGER?, FLOAT?, STRING?, DATE?, DATETIME?:
    private static final List<String> COLUMN_NAMES_LIST = new ArrayList<>(Arrays.asList(USER_ID_COLUMN, CREATE_DATE_COLUMN, REFERENCE_DATE_COLUMN, UPC_COLUMN, DESCRIPTION_COLUMN, TYPE_COLUMN,
                                                                                        CALORIES_PER_UNIT_COLUMN, POINTS_PER_UNIT_COLUMN, UNITS_COLUMN, UNIT_NAME_COLUMN,
                                                                                        SERVING_DESCRIPTION_COLUMN, IS_MEAL_COLUMN, IS_FAVORITE_COLUMN, IS_RECIPE_COLUMN, IS_HIDDEN_COLUMN, IS_PLANNED_COLUMN, GRAM_WEIGHT_COLUMN,
                                                                                        FAT_CALORIES_PER_UNIT_COLUMN, TOTAL_FAT_GRAMS_COLUMN, TOTAL_FAT_PERCENT_COLUMN,
                                                                                        SATURATED_FAT_GRAMS_COLUMN, SATURATED_FAT_PERCENT_COLUMN, TRANS_FAT_GRAMS_COLUMN,
                                                                                        CHOLESTEROL_GRAMS_COLUMN, CHOLESTEROL_PERCENT_COLUMN, SODIUM_GRAMS_COLUMN,
                                                                                        SODIUM_PERCENT_COLUMN, TOTAL_CARBOHYDRATE_GRAMS_COLUMN, TOTAL_CARBOHYDRATE_PERCENT_COLUMN,
                                                                                        DIETARY_FIBER_GRAMS_COLUMN, DIETARY_FIBER_PERCENT_COLUMN, SUGAR_GRAMS_COLUMN,
                                                                                        PROTEIN_GRAMS_COLUMN, PROTEIN_PERCENT_COLUMN, VITAMIN_A_PERCENT_COLUMN, VITAMIN_C_PERCENT_COLUMN,
                                                                                        CALCIUM_PERCENT_COLUMN, IRON_PERCENT_COLUMN, CODE_COLUMN, METS_COLUMN, CATEGORY_COLUMN, MEAL_IDS_COLUMN, FUTURE3_COLUMN));
    /**
     * Flags and the type ordinal are stored as integers. The is_* columns hold what Misc.toInt
     * writes in getContentValues, and the selections below compare them with =0 and =1.
     */
    private static final Set<String> INT_COLUMNS_SET = new HashSet<>(Arrays.asList(USER_ID_COLUMN, TYPE_COLUMN, IS_MEAL_COLUMN, IS_FAVORITE_COLUMN, IS_RECIPE_COLUMN, IS_HIDDEN_COLUMN,
                                                                                    IS_PLANNED_COLUMN, CODE_COLUMN));
    /**
     * Every nutrient amount, percentage, unit count and mets value is typed as a double, including
     * the percent columns.
     */
    private static final Set<String> DOUBLE_COLUMNS_SET = new HashSet<>(Arrays.asList(CALORIES_PER_UNIT_COLUMN, POINTS_PER_UNIT_COLUMN, UNITS_COLUMN, FAT_CALORIES_PER_UNIT_COLUMN, GRAM_WEIGHT_COLUMN,
                                                                                        TOTAL_FAT_GRAMS_COLUMN, TOTAL_FAT_PERCENT_COLUMN, SATURATED_FAT_GRAMS_COLUMN, SATURATED_FAT_PERCENT_COLUMN,
                                                                                        TRANS_FAT_GRAMS_COLUMN, CHOLESTEROL_GRAMS_COLUMN, CHOLESTEROL_PERCENT_COLUMN, SODIUM_GRAMS_COLUMN, SODIUM_PERCENT_COLUMN,
                                                                                        TOTAL_CARBOHYDRATE_GRAMS_COLUMN, TOTAL_CARBOHYDRATE_PERCENT_COLUMN, DIETARY_FIBER_GRAMS_COLUMN, DIETARY_FIBER_PERCENT_COLUMN,
                                                                                        SUGAR_GRAMS_COLUMN, PROTEIN_GRAMS_COLUMN, PROTEIN_PERCENT_COLUMN, VITAMIN_A_PERCENT_COLUMN, VITAMIN_C_PERCENT_COLUMN,
                                                                                        CALCIUM_PERCENT_COLUMN, IRON_PERCENT_COLUMN, METS_COLUMN));
    /**
     * Only four columns are typed as text. The serving description (future0), meal_ids and future3
     * appear in the name list but in no type set.
     */
    private static final Set<String> TEXT_COLUMNS_SET = new HashSet<>(Arrays.asList(UPC_COLUMN, DESCRIPTION_COLUMN, UNIT_NAME_COLUMN, CATEGORY_COLUMN));
    /**
     * Both dates are typed as dates here, though loadItem reads them with getDateTime and
     * getContentValues writes them with formatDateTime.
     */
    private static final Set<String> DATE_COLUMNS_SET = new HashSet<>(Arrays.asList(CREATE_DATE_COLUMN, REFERENCE_DATE_COLUMN));
    /**
     * Left empty, so no column is typed as datetime.
     */
    private static final Set<String> DATETIME_COLUMNS_SET = new HashSet<>();

    /**
     * Java runs static initializers in source order, so this line must stay below the column list
     * and type sets. If it moved above them, the constructor would pass nulls to the base class.
     */
    private static final UserDBCalorieItemTableHelper TABLE_HELPER = new UserDBCalorieItemTableHelper();

    public static UserDBCalorieItemTableHelper getTableHelper() {
        return TABLE_HELPER;
    }

    /**
     * Private, so getTableHelper's instance is the only one.
     */
    private UserDBCalorieItemTableHelper() {
        super(TABLE_NAME, COLUMN_NAMES_LIST, INT_COLUMNS_SET, DOUBLE_COLUMNS_SET, TEXT_COLUMNS_SET, DATE_COLUMNS_SET, DATETIME_COLUMNS_SET);
    }

    /*
    SELECT STATEMENTS:
     */
    public List<CalorieItem> getCalorieItemList(SQLiteDatabase db, long userId, Date startDate, Date endDate, CalorieItem.Type[] types, String searchTerms,
                                                String orderBy, boolean excludeFavorites, boolean excludeHidden) {
         // getSelection puts every value straight into the SQL text, so no selectionArgs are
         // passed and null goes through.
         String selection = getSelection(userId, startDate, endDate, types, searchTerms, excludeFavorites, excludeHidden);
         return getCalorieItemList(db, selection, null, orderBy);
    }

    public CalorieItem getCalorieItem(SQLiteDatabase db, long userId, long calorieItemId) {
        // Both ids are longs joined into the text. For example, userId 5 and id 42 give "user_id=5
        // AND _id=42". getItem's result is cast back to CalorieItem.
        String selection = USER_ID_COLUMN + "=" + userId + " AND _id=" + calorieItemId;
        return (CalorieItem)getItem(db, null, selection, null, null, CalorieItem.class);
    }

    /**
     * Builds a clause that always starts with the user filter and then appends one AND group per
     * active option. For example, userId 5, no dates, types {A, B} with ordinals 1 and 2, and
     * excludeHidden give "user_id=5 AND (type=1 OR type=2) AND (is_hidden=0)".
     */
    public String getSelection(long userId, Date startDate, Date endDate, CalorieItem.Type[] types, String searchTerms, boolean excludeFavorites, boolean excludeHidden) {
        StringBuilder selection = new StringBuilder();
        selection.append(USER_ID_COLUMN);
        selection.append("=");
        selection.append(userId);
        // The date filter needs both ends. If either date is null, the whole range is dropped
        // rather than made open-ended. SQL BETWEEN includes both bounds.
        if (startDate != null && endDate != null) {
            selection.append(" AND (");
            selection.append(CREATE_DATE_COLUMN);
            selection.append(" BETWEEN \"");
            selection.append(Misc.formatDate(startDate));
            selection.append("\" AND \"");
            selection.append(Misc.formatDate(endDate));
            selection.append("\")");
        }
        // A null types array means any type. Otherwise the types are ORed inside one parenthesised
        // group, so they don't mix with the ANDs around them.
        if (types != null) {
            selection.append(" AND (");
            for (int i = 0; i < types.length; i++) {
                if (i > 0) selection.append(" OR ");
                selection.append(TYPE_COLUMN);
                selection.append("=");
                // Ordinals are compared because getContentValues stores the type as its ordinal.
                // Reordering the enum would change which stored rows match.
                selection.append(types[i].ordinal());
            }
            selection.append(")");
        }
        // Favorites have is_favorite=1, so keeping only 0 removes them.
        if (excludeFavorites) {
            selection.append(" AND (");
            selection.append(IS_FAVORITE_COLUMN);
            selection.append("=0)");
        }
        if (excludeHidden) {
            selection.append(" AND (");
            selection.append(IS_HIDDEN_COLUMN);
            selection.append("=0)");
        }

        // Search terms go last. Each term brings its own leading " AND", so an empty term list
        // adds nothing.
        if (searchTerms != null) {
            selection.append(getSearchSelection(searchTerms));
        }

        return selection.toString();
    }

    /**
     * Matches by _id alone, with no user condition. For [3, 7] the loop builds "_id IN (3,7)"; an
     * empty list leaves "_id IN ()".
     */
    public List<CalorieItem> getCalorieItemList(SQLiteDatabase db, List<Long> calorieItemIdList) {
        StringBuilder selection = new StringBuilder();
        selection.append("_id");
        selection.append(" IN (");
        for (long calorieItemId : calorieItemIdList) {
            // A '(' as the last character means no id has been appended yet, so the first id gets
            // no leading comma.
            if (selection.charAt(selection.length() - 1) != '(') {
                selection.append(",");
            }
            selection.append(calorieItemId);
        }
        selection.append(")");
        // getItemList returns a general list, which is cast unchecked to CalorieItem elements.
        return (List<CalorieItem>)getItemList(db, null, selection.toString(), null, null, CalorieItem.class);
    }

    /**
     * Unlike getSelection, this binds the user id and type ordinals as ? arguments. types must be
     * non-null, because its length sizes the argument array.
     */
    public List<CalorieItem> getFavoriteCalorieItemList(SQLiteDatabase db, long userId, CalorieItem.Type[] types, String searchTerms, String orderBy) {
        StringBuilder selection = new StringBuilder();
        selection.append(USER_ID_COLUMN);
        selection.append("=? AND ");
        selection.append(IS_FAVORITE_COLUMN);
        selection.append("=1 AND (");

        // Slot 0 holds the user id, and slot i+1 holds the ordinal of types[i]. For types {A, B}
        // the clause is "user_id=? AND is_favorite=1 AND (type=? OR type=?)" with three arguments.
        String[] selectionArgs = new String[1 + types.length];
        selectionArgs[0] = Long.toString(userId);
        for (int i = 0; i < types.length; i++) {
            if (i > 0) selection.append(" OR ");
            selection.append(TYPE_COLUMN);
            selection.append("=?");
            selectionArgs[i+1] = Integer.toString(types[i].ordinal());
        }
        selection.append(")");

        // Search terms are still inlined as text, after the bound placeholders.
        if (searchTerms != null) {
            selection.append(getSearchSelection(searchTerms));
        }

        String selectionString = selection.toString();
        return getCalorieItemList(db, selectionString, selectionArgs, orderBy);
    }

    /**
     * Finds the user's items with an exact UPC match.
     */
    public List<CalorieItem> getUpcCalorieItemList(SQLiteDatabase db, long userId, String upc, String orderBy) {
        String selection = USER_ID_COLUMN + "=? AND " + UPC_COLUMN + "=?";
        String[] selectionArgs = new String[2];

        selectionArgs[0] = Long.toString(userId);
        // The bound value carries literal double quotes. "012" is compared as "\"012\"", so a
        // match depends on the stored UPC having the form that putQuotedString writes in
        // getContentValues.
        selectionArgs[1] = '"' + upc + '"';

        return getCalorieItemList(db, selection, selectionArgs, orderBy);
    }

    /**
     * Turns each parsed term into one AND condition on the description. For example, "apple -pie"
     * could give " AND (description LIKE "%apple%") AND (description NOT LIKE "%pie%")", depending
     * on how Misc.parseSearchTerms splits it.
     */
    private String getSearchSelection(String searchTerms) {
        StringBuilder searchSelection = new StringBuilder();

        // The splitting of the raw text into terms happens in Misc.parseSearchTerms.
        List<String> searchTermList = Misc.parseSearchTerms(searchTerms);
        for (String searchTerm : searchTermList) {
            searchSelection.append(" AND ");
            searchSelection.append("(");
            searchSelection.append(DESCRIPTION_COLUMN);
            // Quote characters are doubled so they stay inside the string literal.
            if (searchTerm.startsWith("-")) {
                // A leading '-' is stripped and turns the term into an exclusion, so "-fried"
                // keeps only descriptions without "fried". The % and _ characters inside a term
                // still act as LIKE wildcards.
                searchSelection.append(" NOT LIKE \"%");
                searchSelection.append(searchTerm.substring(1).replace("\"", "\"\""));
            } else {
                // Wrapping the term in % matches it anywhere in the description. SQLite's default
                // LIKE ignores case for ASCII letters.
                searchSelection.append(" LIKE \"%");
                searchSelection.append(searchTerm.replace("\"", "\"\""));
            }
            searchSelection.append("%\"");
            searchSelection.append(")");
        }

        return searchSelection.toString();
    }

    /*
    MISC METHODS:
     */
    public List<CalorieItem> getCalorieItemList(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy) {
        // The shared end point for the list queries. No projection is passed, so all columns are
        // read and each row is filled by loadItem.
        return (List<CalorieItem>)getItemList(db, null, selection, selectionArgs, orderBy, CalorieItem.class);
    }

    @Override
    public void loadItem(Cursor cursor, Item item) {
        // The base class loads its own columns first. This method then adds the calorie-specific
        // ones onto the same object, so item must be a CalorieItem or the cast below throws.
        super.loadItem(cursor, item);

        CalorieItem calorieItem = ((CalorieItem)item);

        // A missing user id falls back to Misc.NO_ID.
        calorieItem.userId = getLong(cursor, USER_ID_COLUMN, Misc.NO_ID);  // -1 = unknown user.
        calorieItem.createDate = this.getDateTime(cursor, CREATE_DATE_COLUMN);
        calorieItem.referenceDate = getDateTime(cursor, REFERENCE_DATE_COLUMN);

        calorieItem.upc = this.getString(cursor, UPC_COLUMN);
        calorieItem.description = this.getString(cursor, DESCRIPTION_COLUMN);

        // The stored int indexes Type.values(), with UNDEFINED's ordinal as the fallback. A stored
        // value outside the enum's range throws ArrayIndexOutOfBoundsException.
        calorieItem.type = CalorieItem.Type.values()[this.getInt(cursor, TYPE_COLUMN, CalorieItem.Type.UNDEFINED.ordinal())];
        // Source is not stored; every row from this table is marked USER.
        calorieItem.source = CalorieItem.Source.USER;

        calorieItem.caloriesPerUnit = this.getDouble(cursor, CALORIES_PER_UNIT_COLUMN);
        calorieItem.pointsPerUnit = this.getDouble(cursor, POINTS_PER_UNIT_COLUMN);

        calorieItem.units = this.getDouble(cursor, UNITS_COLUMN);
        // The unit name falls back to an empty string, so formatUnits below gets a non-null name
        // when the column is empty.
        calorieItem.unitName = this.getString(cursor, UNIT_NAME_COLUMN, "");
        calorieItem.servingDescription = this.getString(cursor, SERVING_DESCRIPTION_COLUMN);
        // An empty stored serving description is rebuilt from units and unit name. The object then
        // shows a text that getContentValues will store on the next save.
        if (calorieItem.servingDescription.length() == 0) {
            calorieItem.servingDescription = Misc.formatUnits(calorieItem.units, calorieItem.unitName);
        }

        calorieItem.isMeal = this.getBoolean(cursor, IS_MEAL_COLUMN, false);
        calorieItem.isFavorite = this.getBoolean(cursor, IS_FAVORITE_COLUMN, false);
        calorieItem.isRecipe = this.getBoolean(cursor, IS_RECIPE_COLUMN);
        calorieItem.isHidden = this.getBoolean(cursor, IS_HIDDEN_COLUMN);
        calorieItem.isPlanned = this.getBoolean(cursor, IS_PLANNED_COLUMN);

        calorieItem.gramWeight = this.getDouble(cursor, GRAM_WEIGHT_COLUMN);

        calorieItem.fatCaloriesPerUnit = this.getDouble(cursor, FAT_CALORIES_PER_UNIT_COLUMN);

        calorieItem.totalFatGrams = this.getDouble(cursor, TOTAL_FAT_GRAMS_COLUMN);
        calorieItem.totalFatPercent = this.getDouble(cursor, TOTAL_FAT_PERCENT_COLUMN);
        calorieItem.saturatedFatGrams = this.getDouble(cursor, SATURATED_FAT_GRAMS_COLUMN);
        calorieItem.saturatedFatPercent = this.getDouble(cursor, SATURATED_FAT_PERCENT_COLUMN);
        calorieItem.transFatGrams = this.getDouble(cursor, TRANS_FAT_GRAMS_COLUMN);

        // The columns named ..._grams feed the MilliGrams fields. getContentValues writes them
        // back from the same fields, so the stored number keeps whatever unit those fields use.
        calorieItem.cholesterolMilliGrams = this.getDouble(cursor, CHOLESTEROL_GRAMS_COLUMN);
        calorieItem.cholesterolPercent = this.getDouble(cursor, CHOLESTEROL_PERCENT_COLUMN);
        calorieItem.sodiumMilliGrams = this.getDouble(cursor, SODIUM_GRAMS_COLUMN);
        calorieItem.sodiumPercent = this.getDouble(cursor, SODIUM_PERCENT_COLUMN);

        calorieItem.totalCarbohydrateGrams = this.getDouble(cursor, TOTAL_CARBOHYDRATE_GRAMS_COLUMN);
        calorieItem.totalCarbohydratePercent = this.getDouble(cursor, TOTAL_CARBOHYDRATE_PERCENT_COLUMN);
        calorieItem.dietaryFiberGrams = this.getDouble(cursor, DIETARY_FIBER_GRAMS_COLUMN);
        calorieItem.dietaryFiberPercent = this.getDouble(cursor, DIETARY_FIBER_PERCENT_COLUMN);
        calorieItem.sugarsGrams = this.getDouble(cursor, SUGAR_GRAMS_COLUMN);

        calorieItem.proteinGrams = this.getDouble(cursor, PROTEIN_GRAMS_COLUMN);
        calorieItem.proteinPercent = this.getDouble(cursor, PROTEIN_PERCENT_COLUMN);

        calorieItem.vitaminAPercent = this.getDouble(cursor, VITAMIN_A_PERCENT_COLUMN);
        calorieItem.vitaminCPercent = this.getDouble(cursor, VITAMIN_C_PERCENT_COLUMN);
        calorieItem.calciumPercent = this.getDouble(cursor, CALCIUM_PERCENT_COLUMN);
        calorieItem.ironPercent = this.getDouble(cursor, IRON_PERCENT_COLUMN);

        // A missing code reads as 0.
        calorieItem.code = this.getInt(cursor, CODE_COLUMN, 0);
        calorieItem.mets = this.getDouble(cursor, METS_COLUMN);

        calorieItem.category = this.getString(cursor, CATEGORY_COLUMN);

        // meal_ids holds a comma-separated id list. getContentValues writes it with Misc.toCSV,
        // and this line parses it back into longs.
        calorieItem.mealIdList = Misc.parseLongCSV(getString(cursor, MEAL_IDS_COLUMN));

        calorieItem.future3 = this.getString(cursor, FUTURE3_COLUMN);
    }

    @Override
    public ContentValues getContentValues(Item item) {
        // The base class fills its own columns first, and the calorie fields are added to the same
        // ContentValues.
        ContentValues cv = super.getContentValues(item);
        CalorieItem calorieItem = ((CalorieItem)item);

        cv.put(USER_ID_COLUMN, calorieItem.userId);
        cv.put(CREATE_DATE_COLUMN, Misc.formatDateTime(calorieItem.createDate));

        // Use CREATE_DATE_COLUMN when no REFERENCE_DATE_COLUMN is defined:
        if (calorieItem.referenceDate == null) {
            // This writes createDate into the item itself, not only the ContentValues, so the
            // caller's object gains a reference date as a side effect of building values.
            calorieItem.referenceDate = calorieItem.createDate;
        }

        cv.put(REFERENCE_DATE_COLUMN, Misc.formatDateTime(calorieItem.referenceDate));

        // The UPC goes through putQuotedString rather than a plain put. getUpcCalorieItemList
        // quotes its argument to match this stored form.
        putQuotedString(cv, UPC_COLUMN, calorieItem.upc);
        cv.put(DESCRIPTION_COLUMN, calorieItem.description);
        // Stored as an ordinal, which loadItem turns back into a Type through values().
        cv.put(TYPE_COLUMN, calorieItem.type.ordinal());

        // Calories and points come from getter methods, while loadItem sets the caloriesPerUnit
        // and pointsPerUnit fields directly. A round trip stores whatever the getters compute.
        cv.put(CALORIES_PER_UNIT_COLUMN, calorieItem.getCaloriesPerUnit());
        cv.put(POINTS_PER_UNIT_COLUMN, calorieItem.getPointsPerUnit());

        cv.put(UNITS_COLUMN, calorieItem.units);
        cv.put(UNIT_NAME_COLUMN, calorieItem.unitName);
        cv.put(SERVING_DESCRIPTION_COLUMN, calorieItem.servingDescription);

        // Each boolean becomes an int through Misc.toInt. getSelection compares is_favorite and
        // is_hidden with 0, and getFavoriteCalorieItemList compares is_favorite with 1.
        cv.put(IS_MEAL_COLUMN, Misc.toInt(calorieItem.isMeal));
        cv.put(IS_FAVORITE_COLUMN, Misc.toInt(calorieItem.isFavorite));
        cv.put(IS_RECIPE_COLUMN, Misc.toInt(calorieItem.isRecipe));
        cv.put(IS_HIDDEN_COLUMN, Misc.toInt(calorieItem.isHidden));
        cv.put(IS_PLANNED_COLUMN, Misc.toInt(calorieItem.isPlanned));

        cv.put(GRAM_WEIGHT_COLUMN, calorieItem.gramWeight);

        cv.put(FAT_CALORIES_PER_UNIT_COLUMN, calorieItem.fatCaloriesPerUnit);

        cv.put(TOTAL_FAT_GRAMS_COLUMN, calorieItem.totalFatGrams);
        cv.put(TOTAL_FAT_PERCENT_COLUMN, calorieItem.totalFatPercent);
        cv.put(SATURATED_FAT_GRAMS_COLUMN, calorieItem.saturatedFatGrams);
        cv.put(SATURATED_FAT_PERCENT_COLUMN, calorieItem.saturatedFatPercent);
        cv.put(TRANS_FAT_GRAMS_COLUMN, calorieItem.transFatGrams);

        cv.put(CHOLESTEROL_GRAMS_COLUMN, calorieItem.cholesterolMilliGrams);
        cv.put(CHOLESTEROL_PERCENT_COLUMN, calorieItem.cholesterolPercent);

        cv.put(SODIUM_GRAMS_COLUMN, calorieItem.sodiumMilliGrams);
        cv.put(SODIUM_PERCENT_COLUMN, calorieItem.sodiumPercent);

        cv.put(TOTAL_CARBOHYDRATE_GRAMS_COLUMN, calorieItem.totalCarbohydrateGrams);
        cv.put(TOTAL_CARBOHYDRATE_PERCENT_COLUMN, calorieItem.totalCarbohydratePercent);
        cv.put(DIETARY_FIBER_GRAMS_COLUMN, calorieItem.dietaryFiberGrams);
        cv.put(DIETARY_FIBER_PERCENT_COLUMN, calorieItem.dietaryFiberPercent);
        cv.put(SUGAR_GRAMS_COLUMN, calorieItem.sugarsGrams);

        cv.put(PROTEIN_GRAMS_COLUMN, calorieItem.proteinGrams);
        cv.put(PROTEIN_PERCENT_COLUMN, calorieItem.proteinPercent);

        cv.put(VITAMIN_A_PERCENT_COLUMN, calorieItem.vitaminAPercent);
        cv.put(VITAMIN_C_PERCENT_COLUMN, calorieItem.vitaminCPercent);
        cv.put(CALCIUM_PERCENT_COLUMN, calorieItem.calciumPercent);
        cv.put(IRON_PERCENT_COLUMN, calorieItem.ironPercent);

        cv.put(CODE_COLUMN, calorieItem.code);
        cv.put(METS_COLUMN, calorieItem.mets);

        cv.put(CATEGORY_COLUMN, calorieItem.category);

        // The id list is flattened to CSV text, the form that Misc.parseLongCSV reads back in
        // loadItem.
        cv.put(MEAL_IDS_COLUMN, Misc.toCSV(calorieItem.mealIdList));

        cv.put(FUTURE3_COLUMN, calorieItem.future3);

        // Columns left out here are not written. An update built from these values leaves any such
        // column unchanged, and an insert gives it the table's default.
        return cv;
    }
}
