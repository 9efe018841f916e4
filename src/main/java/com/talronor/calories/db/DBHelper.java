/*
 * Base for the app's SQLite open helpers. Subclasses register one DBTableHelper per table, and
 * each write method looks that helper up by table name, opens a writable database, hands the row
 * operation to the helper and closes the database afterwards. The methods are synchronized, so
 * calls on one instance never overlap.
 */
package com.talronor.calories.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talronor.calories.model.Item;

import java.util.HashMap;
import java.util.Map;

public abstract class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Keyed by each helper's table name; registering a second helper with the same name replaces
	 * the first.
	 */
	Map<String, DBTableHelper> tableHelperMap = new HashMap<String,DBTableHelper>();
	

    public DBHelper(Context context, String db_name, int db_version)
    {
        super(context, db_name, null, db_version);
    }

    public void addTableHelper( DBTableHelper helper){
    	tableHelperMap.put(helper.getTableName(), helper);
    }
    
    public DBTableHelper getTableHelper (String tableName){
    	return tableHelperMap.get(tableName);
    }
    
    /**
     * tableName must match a helper added through addTableHelper, since the map lookup is used
     * directly.
     */
    public synchronized void updateItem(String tableName, Item item)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	DBTableHelper tableHelper = tableHelperMap.get(tableName);
    	tableHelper.updateItem(db, item);
    	db.close();
    }

    /**
     * Returns whatever the table helper's insert gives back, which is the new row id.
     */
    public synchronized long insertItem(String tableName, Item item)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	DBTableHelper tableHelper = tableHelperMap.get(tableName);
		long id = tableHelper.insertItem(db, item);
		db.close();
		return id;
	}

	public synchronized void deleteItem(String tableName, Item item)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		DBTableHelper tableHelper = tableHelperMap.get(tableName);
		tableHelper.deleteItem(db, item);
		db.close();
	}
    
}
