/*
 * Maps string setting keys to string values in a two-column settings table, used by UserDBHelper
 * through one shared instance. The key constants are the keys callers pass, and the column sets
 * tell the base table helper that both columns are text. Reads look up the value by key with a
 * bound parameter. Writes first read the current value and then either insert a new row or update
 * the matching one, so a key set repeatedly keeps a single row.
 */
package com.talronor.calories.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDBSettingsTableHelper extends DBTableHelper
{
    public static final String TABLE_NAME = "settings";

    public static final String SETTING_KEY_COLUMN = "key";
    public static final String SETTING_VALUE_COLUMN = "value";

    /**
     * Values under these keys are stored as text, so UserDBHelper's typed readers parse them on
     * the way out.
     */
    public static final String CURRENT_USER_ID_SETTING = "current_user_id";

    public static final String SELECTED_DATE_SETTING = "selected_date";
    public static final String DEMO_UNLOCKED_SETTING = "demo_unlocked";
    public static final String FS_ENABLED_SETTING = "fs_enabled";
    public static final String SHARED_SEARCH_ENABLED_SETTING = "shared_search_enabled";
    public static final String USE_FLASH_FOR_SCANNING = "use_flash_for_scanning";
    public static final String REGISTRATION_SETTING = "registration";
    public static final String REGISTRATION_EMAIL = "registration_email";
    public static final String REGISTRATION_SENT = "registration_sent";
    public static final String REGISTRATION_READY = "registration_ready";
    public static final String WARNING_SHOWED_SETTING = "warning_showed";
    public static final String LAST_WARNING_DATE = "last_warning_date";
    public static final String HELP_SHOWED_SETTING = "help_showed";
    public static final String EULA_ACCEPTED_SETTING = "eula_accepted";
    public static final String EULA_ACCEPTED_DATE_SETTING = "eula_accepted_date";
    public static final String LAST_VERSION_SETTING = "last_version";

    private static final List<String> COLUMN_NAMES_LIST = new ArrayList<String>(Arrays.asList(SETTING_KEY_COLUMN,
                                                                                              SETTING_VALUE_COLUMN));
    /**
     * The empty sets mark that no column is stored as int, double, date or datetime.
     */
    private static final Set<String> INT_COLUMNS_SET = new HashSet<String>(Arrays.asList());
    private static final Set<String> DOUBLE_COLUMNS_SET = new HashSet<String>(Arrays.asList());
    private static final Set<String> TEXT_COLUMNS_SET = new HashSet<String>(Arrays.asList(SETTING_KEY_COLUMN,
                                                                                          SETTING_VALUE_COLUMN));
    private static final Set<String> DATE_COLUMNS_SET = new HashSet<String>(Arrays.asList());
    private static final Set<String> DATETIME_COLUMNS_SET = new HashSet<String>(Arrays.asList());

    /**
     * Created once at class load; since the constructor is private, this is the only instance, and
     * getTableHelper hands it out.
     */
    private static final UserDBSettingsTableHelper TABLE_HELPER = new UserDBSettingsTableHelper();

    public static UserDBSettingsTableHelper getTableHelper()
    {
        return(TABLE_HELPER);
    }

    private UserDBSettingsTableHelper()
    {
        super(TABLE_NAME, COLUMN_NAMES_LIST, INT_COLUMNS_SET,  DOUBLE_COLUMNS_SET, TEXT_COLUMNS_SET, DATE_COLUMNS_SET,
              DATETIME_COLUMNS_SET);
    }

    /**
     * When no row matches the key, defaultValue is returned.
     */
    public String getValue(SQLiteDatabase db, String key, String defaultValue)
    {
        String value;
        // The key is bound through ? and selectionArgs rather than joined into the SQL, so keys
        // containing quotes match literally.
        String selection = SETTING_KEY_COLUMN + "=?";
        String[] selectionArgs = new String[] { key };

        value = getColumnText(db, SETTING_VALUE_COLUMN, selection, selectionArgs, defaultValue);

        return(value);
    }

    public void setValue(SQLiteDatabase db, String key, String value)
    {
        ContentValues values = new ContentValues();
        String oldValue;

        values.put(SETTING_KEY_COLUMN, key);
        values.put(SETTING_VALUE_COLUMN, value);

        // A null default makes a missing row read as null. Example: the first setValue for
        // "selected_date" inserts a row, and a later call updates that row.
        oldValue = getValue(db, key, null);

        // insert a new row or update the existing one
        if (oldValue == null)
        {
            db.insert(TABLE_NAME, null, values);
        }
        else
        {
            // Only rows with this key are updated, and both columns are rewritten with the same
            // key and the new value.
            db.update(TABLE_NAME, values, SETTING_KEY_COLUMN + "=?", new String[] { key });
        }
    }
}
