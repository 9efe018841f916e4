/*
 * Opens the exercises database and sends each operation to the single ExerciseDBTableHelper
 * instance, opening a database for each call and closing it before returning. Schema changes drop
 * and recreate the table, and clearTables does the same on demand, so stored rows survive neither.
 */
package com.talronor.calories.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;

import java.util.List;

public class ExerciseDBHelper extends DBHelper
{
	private static final String DATABASE_NAME = "exercises";
	/**
	 * Raising this makes onUpgrade run, which drops and rebuilds the table and discards all of its
	 * rows.
	 */
	private static final int DATABASE_VERSION = 17;
	
	private ExerciseDBTableHelper exerciseDBTableHelper;
	
	public ExerciseDBHelper(Context context)
	{
		super(context, DATABASE_NAME, DATABASE_VERSION );
		exerciseDBTableHelper = ExerciseDBTableHelper.getTableHelper();
		this.addTableHelper(exerciseDBTableHelper);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		exerciseDBTableHelper.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		exerciseDBTableHelper.dropTable(db);
		this.onCreate(db);
	}

	/**
	 * Uses the caller's database and neither recreates the table nor closes the database.
	 */
	public void dropTables( SQLiteDatabase db){
		exerciseDBTableHelper.dropTable(db);
	}

	public synchronized void clearTables(){
		// The drop must come before the create, because createTable issues a plain CREATE TABLE
		// that fails while the table exists.
		SQLiteDatabase db = this.getWritableDatabase();
		exerciseDBTableHelper.dropTable(db);
		exerciseDBTableHelper.createTable(db);
		db.close();
		
	}
	public synchronized long getCount(){
		SQLiteDatabase db = this.getReadableDatabase();
		long result = exerciseDBTableHelper.getCount(db);
		db.close();
		return result;
	}
	
    public synchronized List<CalorieItem> getCalorieItemList( String filter, String orderBy, UserItem userItem)
    {
    	List<CalorieItem> result; 
    	SQLiteDatabase db = this.getReadableDatabase();
    	result = exerciseDBTableHelper.getCalorieItemList(db, filter, orderBy, userItem );
		db.close();
		return result;
	}

    public synchronized List<CalorieItem> getCalorieItemAddedList( String orderBy, UserItem userItem )
    {
    	List<CalorieItem> result; 
    	SQLiteDatabase db = this.getReadableDatabase();
		result = exerciseDBTableHelper.getCalorieItemAddedList(db, orderBy, userItem);
		db.close();
		return result;
	}

    public synchronized void deleteCalorieItem( CalorieItem item )
    {
		SQLiteDatabase db = this.getWritableDatabase();
		this.exerciseDBTableHelper.deleteItem(db, item);
		
		db.close();
	}

	
	

}
