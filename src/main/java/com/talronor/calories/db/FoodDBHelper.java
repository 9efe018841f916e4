/*
 * Opens the foods database and sends each operation to the shared FoodDBTableHelper instance,
 * opening a database for each call and closing it before returning. Upgrades and clearTables both
 * drop and recreate the table, so stored rows are discarded. The synchronized methods keep calls
 * on one instance from overlapping.
 */
package com.talronor.calories.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.calories.model.CalorieItem;

import java.util.List;

public class FoodDBHelper extends DBHelper
{
	private static final String DATABASE_NAME = "foods";
	/**
	 * Raising this number triggers onUpgrade and so a full rebuild of an empty table.
	 */
	private static final int DATABASE_VERSION = 48;
	
	private FoodDBTableHelper foodDBTableHelper;
	
	public FoodDBHelper(Context context)
	{
		super(context, DATABASE_NAME, DATABASE_VERSION );
		foodDBTableHelper = FoodDBTableHelper.getTableHelper();
		this.addTableHelper(foodDBTableHelper);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		foodDBTableHelper.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		foodDBTableHelper.dropTable(db);
		this.onCreate(db);
	}

	/**
	 * Leaves the table dropped and the caller's database open.
	 */
	public void dropTables( SQLiteDatabase db){
		foodDBTableHelper.dropTable(db);
	}

	public synchronized void clearTables(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Dropping first is needed because createTable uses a plain CREATE TABLE.
		foodDBTableHelper.dropTable(db);
		foodDBTableHelper.createTable(db);
		db.close();
		
	}

	public synchronized long getCount(){
		SQLiteDatabase db = this.getReadableDatabase();
		long result = foodDBTableHelper.getCount(db);
		db.close();
		return result;
	}
	
    /**
     * The filter and the order are passed to the table helper unchanged.
     */
    public synchronized List<CalorieItem> getCalorieItemList( String filter, String orderBy)
    {
    	List<CalorieItem> result; 
    	SQLiteDatabase db = this.getReadableDatabase();
    	result = foodDBTableHelper.getCalorieItemList(db, filter, orderBy );
		db.close();
		return result;
	}

    public synchronized List<CalorieItem> getCalorieItemAddedList( String orderBy)
    {
    	List<CalorieItem> result; 
    	SQLiteDatabase db = this.getReadableDatabase();
    	result = foodDBTableHelper.getCalorieItemAddedList(db, orderBy);
		db.close();
		return result;
	}

    public synchronized void deleteCalorieItem( CalorieItem item )
    {
		SQLiteDatabase db = this.getWritableDatabase();
		this.foodDBTableHelper.deleteItem(db, item);
		
		db.close();
	}

	
	

}
