/*
 * Gives the app one access point to the users database, combining four table helpers for settings,
 * users, calorie items and weights and exposing typed reads and writes over them. The constructor
 * takes each helper and registers it with the base helper; onCreate builds the four tables and
 * onUpgrade drops and rebuilds them. Every method that opens the database is synchronized: it
 * opens a readable or writable database, mostly makes one call to the matching table helper, and
 * closes the database at the end. The typed setting accessors, weight lookups and calorie totals
 * go through those synchronized methods rather than opening the database themselves.
 */
package com.talronor.calories.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.model.WeightItem;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class UserDBHelper extends DBHelper
{
    /**
     * Callback for forEachCalorieItem, called once per matching row with a newly built
     * CalorieItem; its boolean result decides whether the scan goes on.
     */
    public static interface CalorieItemHandler
    {
        public boolean handleCalorieItem(CalorieItem calorieItem);
    }

    private static final String DATABASE_NAME = "users";
    /**
     * Passed to the base helper as the schema version; onUpgrade receives the old and new versions
     * but drops every table whatever they are, so a version change wipes all stored users,
     * settings, weights and calorie items.
     */
    private static final int DATABASE_VERSION = 41;

    // table helpers
    private UserDBSettingsTableHelper settingsTableHelper;
    private UserDBUserTableHelper userTableHelper;
    private UserDBCalorieItemTableHelper calorieItemTableHelper;
    private UserDBWeightTableHelper weightTableHelper;

    /**
     * Each table helper is kept in a field for the typed calls below and is also registered with
     * addTableHelper. onCreate and onUpgrade use the fields directly, in the order settings,
     * users, calorie items, weights.
     */
    public UserDBHelper(Context context)
    {
        super(context, DATABASE_NAME, DATABASE_VERSION);

        settingsTableHelper = UserDBSettingsTableHelper.getTableHelper();
        userTableHelper = UserDBUserTableHelper.getTableHelper();
        calorieItemTableHelper = UserDBCalorieItemTableHelper.getTableHelper();
        weightTableHelper = UserDBWeightTableHelper.getTableHelper();

        addTableHelper(settingsTableHelper);
        addTableHelper(userTableHelper);
        addTableHelper(calorieItemTableHelper);
        addTableHelper(weightTableHelper);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        settingsTableHelper.createTable(db);
        userTableHelper.createTable(db);
        calorieItemTableHelper.createTable(db);
        weightTableHelper.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // upgrades discard all data and recreate the tables
        settingsTableHelper.dropTable(db);
        userTableHelper.dropTable(db);
        calorieItemTableHelper.dropTable(db);
        weightTableHelper.dropTable(db);

        // Recreating after the drops leaves empty tables in the current schema; oldVersion and
        // newVersion are never read, so every upgrade takes this path.
        onCreate(db);
    }

    // settings stuff

    public synchronized String getSetting(String key, String defaultValue)
    {
        String value;
        SQLiteDatabase db = getReadableDatabase();

        value = settingsTableHelper.getValue(db, key, defaultValue);

        db.close();

        return(value);
    }

    /**
     * Reads through the synchronized getSetting with a null default so that a missing key can be
     * told apart from a stored one. A stored value that is not a decimal long makes Long.parseLong
     * throw NumberFormatException: "42" gives 42, but "" throws.
     */
    public long getLongSetting(String key, long defaultValue)
    {
        String sValue;
        long value;

        sValue = getSetting(key, null);

        if (sValue != null)
        {
            value = Long.parseLong(sValue);
        }
        else
        {
            value = defaultValue;
        }

        return(value);
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a stored "yes" or "1"
     * reads as false rather than as defaultValue; only a missing key yields defaultValue.
     */
    public boolean getBooleanSetting(String key, boolean defaultValue)
    {
        String sValue;
        boolean value;

        sValue = getSetting(key, null);

        if (sValue != null)
        {
            value = Boolean.parseBoolean(sValue);
        }
        else
        {
            value = defaultValue;
        }

        return(value);
    }

    public Date getDateSetting(String key, Date defaultValue)
    {
        String sValue;
        Date value;

        sValue = getSetting(key, null);

        // An empty stored string is treated like a missing key, so a value of "" falls back to
        // defaultValue and never reaches Misc.parseDate.
        if ((sValue != null) && (sValue.length() > 0))
        {
            value = Misc.parseDate(sValue);
        }
        else
        {
            value = defaultValue;
        }

        return(value);
    }

    /**
     * The typed overloads below convert their values to text and funnel into this method, so every
     * settings write goes through one synchronized path and the settings table's insert-or-update
     * logic.
     */
    public synchronized void setSetting(String key, String value)
    {
        SQLiteDatabase db = getWritableDatabase();

        settingsTableHelper.setValue(db, key, value);

        db.close();
    }

    public void setSetting(String key, long value)
    {
        setSetting(key, Long.toString(value));
    }

    public void setSetting(String key, boolean value)
    {
        setSetting(key, Boolean.toString(value));
    }

    /**
     * Stored in the text form produced by Misc.formatDate, which getDateSetting reads back with
     * Misc.parseDate.
     */
    public void setSetting(String key, Date value)
    {
        setSetting(key, Misc.formatDate(value));
    }

    // user stuff

    public synchronized UserItem getUser(long userId)
    {
        UserItem user;
        SQLiteDatabase db = getReadableDatabase();

        user = userTableHelper.getUser(db, userId);

        db.close();

        return(user);
    }

    public synchronized UserItem getUser(String userName)
    {
        UserItem user;
        SQLiteDatabase db = getReadableDatabase();

        user = userTableHelper.getUser(db, userName);

        db.close();

        return(user);
    }

    public synchronized void updateUser(UserItem user)
    {
        SQLiteDatabase db = getWritableDatabase();

        userTableHelper.updateItem(db, user);

        db.close();
    }

    public synchronized void deleteUser(UserItem user)
    {
        SQLiteDatabase db = getWritableDatabase();

        userTableHelper.deleteItem(db, user);

        db.close();
    }

    /**
     * Lists users ordered by the name column, with no selection passed; the cast of getItemList's
     * result to List<UserItem> is unchecked.
     */
    public synchronized List<UserItem> getUserItemList()
    {
        List<UserItem> userList;
        SQLiteDatabase db = getReadableDatabase();

        userList = (List<UserItem>) userTableHelper.getItemList(db, null, null, null, "name",
                                                                UserItem.class);

        db.close();

        return(userList);
    }

    // weight stuff

    public synchronized void insertWeight(WeightItem weight)
    {
        SQLiteDatabase db = getWritableDatabase();

        weightTableHelper.updateItem(db, weight);

        db.close();
    }

    public synchronized List<WeightItem> getWeightItemList(long userId)
    {
        List<WeightItem> weightItemList;
        SQLiteDatabase db = getReadableDatabase();

        weightItemList = weightTableHelper.getWeightItemList(db, userId);

        db.close();

        return(weightItemList);
    }

    public synchronized List<WeightItem> getWeightItemList(long userId, Date startDate, Date endDate)
    {
        List<WeightItem> weightItemList;
        SQLiteDatabase db = getReadableDatabase();

        weightItemList = weightTableHelper.getWeightItemList(db, userId, startDate, endDate);

        db.close();

        return(weightItemList);
    }

    public synchronized WeightItem getWeightItem(long userId, Date date, boolean before)
    {
        WeightItem weightItem;
        SQLiteDatabase db = getReadableDatabase();

        weightItem = weightTableHelper.getWeightItem(db, userId, date, before);

        db.close();

        return(weightItem);
    }

    /**
     * Returns Double.MIN_VALUE when getWeightItem finds nothing. That constant is the smallest
     * positive double, about 4.9e-324, not a negative number, so callers must compare against it
     * exactly rather than test for a value below zero.
     */
    public double getWeight(long userId, Date date, boolean before)
    {
        double weight;
        WeightItem weightItem = getWeightItem(userId, date, before);

        if (weightItem != null)
        {
            weight = weightItem.weight;
        }
        else
        {
            weight = Double.MIN_VALUE;
        }

        return(weight);
    }

    public synchronized void deleteWeightItem(WeightItem weightItem)
    {
        SQLiteDatabase db = getWritableDatabase();

        weightTableHelper.deleteItem(db, weightItem);

        db.close();
    }

    // calorie item stuff

    public synchronized List<CalorieItem> getCalorieItem(List<Long> calorieItemIdList)
    {
        List<CalorieItem> calorieItemList;
        SQLiteDatabase db = getReadableDatabase();

        calorieItemList = calorieItemTableHelper.getCalorieItemList(db, calorieItemIdList);

        db.close();

        return(calorieItemList);
    }

    public synchronized List<CalorieItem> getCalorieItemList(long userId, Date startDate,
                                                             Date endDate, CalorieItem.Type[] typeList,
                                                             String textSearch, String orderBy,
                                                             boolean excludeFavorites,
                                                             boolean excludeHidden)
    {
        List<CalorieItem> calorieItemList;
        SQLiteDatabase db = getReadableDatabase();

        calorieItemList = calorieItemTableHelper.getCalorieItemList(db, userId, startDate, endDate, typeList, textSearch,
                                                            orderBy, excludeFavorites, excludeHidden);

        db.close();

        return(calorieItemList);
    }

    /**
     * Streams matching rows one at a time instead of building a list. The selection is built from
     * the same filters getCalorieItemList takes, the cursor is walked from first row to last, and
     * each row is loaded into a new CalorieItem before the handler sees it. The database and
     * cursor stay open, and this object's lock is held, for the whole scan, so the handler runs
     * inside that lock.
     */
    public synchronized void forEachCalorieItem(CalorieItemHandler calorieItemHandler,
                                                long userId, Date startDate,
                                                Date endDate, CalorieItem.Type[] typeList,
                                                String textSearch, String orderBy,
                                                boolean excludeFavorites,
                                                boolean excludeHidden)
    {
        SQLiteDatabase db = getReadableDatabase();
        String selection = calorieItemTableHelper.getSelection(userId, startDate, endDate, typeList, textSearch,
                                                               excludeFavorites, excludeHidden);
        Cursor cursor = calorieItemTableHelper.getCursor(db, null, selection, null, orderBy);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the handler is never called.
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            // A new object is built for each row, so a handler may keep every item it receives.
            CalorieItem calorieItem = new CalorieItem();
            boolean result;

            loadCalorieItem(cursor, calorieItem);

            result = calorieItemHandler.handleCalorieItem(calorieItem);

            // the handler returns false to stop the iteration
            if (!result)
            {
                break;
            }

            cursor.moveToNext();
        }

        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
    }

    /**
     * Uses the date from Misc.getDatePlus(selectedDate, 1) as endDate, takes every type with no
     * text search, and passes true for both excludeFavorites and excludeHidden.
     */
    public List<CalorieItem> getDayCalorieItemList(long userId, Date selectedDate, String orderBy)
    {
        List<CalorieItem> calorieItemList;
        Date nextDate;

        nextDate = Misc.getDatePlus(selectedDate, 1);

        calorieItemList = getCalorieItemList(userId, selectedDate, nextDate,
                                             CalorieItem.ALL_TYPES, null, orderBy, true, true);

        return(calorieItemList);
    }

    /**
     * Uses the same fixed filters as getDayCalorieItemList, but with bounds the caller gives.
     */
    public List<CalorieItem> getDaysCalorieItemList(long userId, Date startDate,
                                                    Date endDate, String orderBy)
    {
        List<CalorieItem> calorieItemList;

        calorieItemList = getCalorieItemList(userId, startDate, endDate, CalorieItem.ALL_TYPES, null,
                                             orderBy, true, true);

        return(calorieItemList);
    }

    /**
     * Sums in memory over a list that is already loaded, counting only items whose type is in
     * typeSet; points selects between calories and points through getCaloriesOrPoints. An empty
     * list or no matching type gives 0. Example: items in the set worth 300 and 150, plus one
     * outside it worth 90, sum to 450.
     */
    public double getTotalCalories(List<CalorieItem> calorieItemList, Set<CalorieItem.Type> typeSet, boolean points)
    {
        double totalCalories = 0;

        for (CalorieItem calorieItem : calorieItemList)
        {
            if (typeSet.contains(calorieItem.type))
            {
                totalCalories += calorieItem.getCaloriesOrPoints(points);
            }
        }

        return(totalCalories);
    }

    public double getCalorieItemCalories(long userId, Date startDate,
                                         Date endDate, CalorieItem.Type[] typeList,
                                         String textSearch, String orderBy,
                                         boolean excludeFavorites,
                                         boolean excludeHidden, boolean points)
    {
        List<CalorieItem> calorieItemList;
        double totalCalories;

        calorieItemList = getCalorieItemList(userId, startDate, endDate, typeList, textSearch, orderBy,
                                             excludeFavorites, excludeHidden);

        // Unlike getTotalCalories, this keeps a total of zero apart from finding no rows: only an
        // empty result yields the Double.MIN_VALUE marker. Example: two items of 120 and 80 give
        // 200, and matching items that add to 0 give 0.
        if (calorieItemList.size() != 0)
        {
            double calories = 0;

            for (CalorieItem calorieItem : calorieItemList)
            {
                calories += calorieItem.getCaloriesOrPoints(points);
            }

            totalCalories = calories;
        }
        else
        {
            // no items found
            totalCalories = Double.MIN_VALUE;
        }

        return(totalCalories);
    }

    public synchronized CalorieItem getCalorieItem(long userId, long calorieItemId)
    {
        CalorieItem ci;
        SQLiteDatabase db = getReadableDatabase();

        ci = calorieItemTableHelper.getCalorieItem(db, userId, calorieItemId);

        db.close();

        return(ci);
    }

    public synchronized void updateCalorieItem(CalorieItem ci)
    {
        SQLiteDatabase db = getWritableDatabase();

        calorieItemTableHelper.updateItem(db, ci);

        db.close();
    }

    public synchronized void deleteCalorieItem(CalorieItem ci)
    {
        SQLiteDatabase db = getWritableDatabase();

        calorieItemTableHelper.deleteItem(db, ci);

        db.close();
    }

    /**
     * The favorite flag is set on the object returned by copyCalorieItem, and that object, not
     * calorieItem, is passed to updateItem.
     */
    public synchronized void addFavoriteCalorieItem(CalorieItem calorieItem)
    {
        SQLiteDatabase db = getWritableDatabase();
        CalorieItem favoriteCI;

        favoriteCI = calorieItem.copyCalorieItem();
        favoriteCI.isFavorite = true;

        calorieItemTableHelper.updateItem(db, favoriteCI);

        db.close();
    }

    public synchronized List<CalorieItem> getFavoriteCalorieItemsList(long userId,
                                                                      CalorieItem.Type[] typeList,
                                                                      String textSearch, String orderBy)
    {
        List<CalorieItem> calorieItemList;
        SQLiteDatabase db = getReadableDatabase();

        calorieItemList = calorieItemTableHelper.getFavoriteCalorieItemList(db, userId, typeList, textSearch, orderBy);

        db.close();

        return(calorieItemList);
    }

    public synchronized List<CalorieItem> getUpcCalorieItemsList(long userId, String upc, String orderBy)
    {
        List<CalorieItem> calorieItemList;
        SQLiteDatabase db = getReadableDatabase();

        calorieItemList = calorieItemTableHelper.getUpcCalorieItemList(db, userId, upc, orderBy);

        db.close();

        return(calorieItemList);
    }

    /**
     * Public so that cursor-based callers can turn a row into a CalorieItem with the same mapping
     * forEachCalorieItem uses.
     */
    public void loadCalorieItem(Cursor cursor, CalorieItem calorieItem)
    {
        calorieItemTableHelper.loadItem(cursor, calorieItem);
    }
}
