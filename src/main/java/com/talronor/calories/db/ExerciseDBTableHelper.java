/*
 * Defines the exercises table, where each row holds a code, a description, a category, a METs
 * value, units and an added flag, and maps those rows to CalorieItem objects of the exercise type.
 * One shared instance is built from static column lists and handed out by getTableHelper. Reads
 * come either from a description search or from the rows flagged as added. Writes go through
 * getContentValues, which always sets the added flag, so any saved row later shows up in the added
 * list.
 */
package com.talronor.calories.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.Item;
import com.talronor.calories.model.UserItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExerciseDBTableHelper extends DBTableHelper
{

    public static final String TABLE_NAME = "exercises";

	public static final String CODE_COLUMN = "Code";
	public static final String METS_COLUMN = "METs";
	public static final String CATEGORY_COLUMN = "Category";
	public static final String DESCRIPTION_COLUMN = "Description";
	public static final String UNITS_COLUMN = "units";
	public static final String UNIT_NAME_COLUMN = "unit_name";
	public static final String IS_ADDED_COLUMN = "Is_Added";
	
	public static final String DEFAULT_UNITS = "30";
	
	/**
	 * This order fixes the column order in CREATE TABLE and the insert parameter positions.
	 */
	private static final List<String> COLUMN_NAMES_LIST = new ArrayList<String>(Arrays.asList(
			CODE_COLUMN, METS_COLUMN, CATEGORY_COLUMN, DESCRIPTION_COLUMN, UNITS_COLUMN, UNIT_NAME_COLUMN, IS_ADDED_COLUMN ));
	
	private static final Set<String> INT_COLUMNS_SET = new HashSet<String>(Arrays.asList(
			CODE_COLUMN, IS_ADDED_COLUMN ));
	private static final Set<String> DOUBLE_COLUMNS_SET = new HashSet<String>( Arrays.asList(
			METS_COLUMN, UNITS_COLUMN ) );
	private static final Set<String> TEXT_COLUMNS_SET = new HashSet<String>( Arrays.asList(
			CATEGORY_COLUMN, DESCRIPTION_COLUMN, UNIT_NAME_COLUMN ) );
	/**
	 * There are no date or datetime columns; the sets are empty but not null, because the base
	 * class calls contains on them.
	 */
	private static final Set<String> DATE_COLUMNS_SET = new HashSet<String>( Arrays.asList(
			new String[0] ) );
	private static final Set<String> DATETIME_COLUMNS_SET = new HashSet<String>( Arrays.asList(
			new String[0] ) );
	
	/**
	 * Singleton Instance
	 */
	private static final ExerciseDBTableHelper TABLE_HELPER = new ExerciseDBTableHelper();

	public static ExerciseDBTableHelper getTableHelper (){
		return TABLE_HELPER;
	}
	
	private ExerciseDBTableHelper()
	{
		super( TABLE_NAME, COLUMN_NAMES_LIST, INT_COLUMNS_SET, DOUBLE_COLUMNS_SET, TEXT_COLUMNS_SET, DATE_COLUMNS_SET, DATETIME_COLUMNS_SET);
	}

	/**
	 * Runs the description search and turns every row, in orderBy order, into a new CalorieItem;
	 * the cursor is closed here.
	 */
	public List<CalorieItem> getCalorieItemList( SQLiteDatabase db, String filter, String orderBy, UserItem userItem)
	{
		List<CalorieItem> result = new ArrayList<CalorieItem>();
		
		Cursor cursor = search(db, null, filter, orderBy );
		cursor.moveToFirst();
		
		while ( !cursor.isAfterLast() )
		{
			CalorieItem c = new CalorieItem();
			loadCalorieItem( cursor, c, userItem);
			result.add( c );
			cursor.moveToNext();
		}
		
		cursor.close();
		return result;
	}

	
	public List<CalorieItem> getCalorieItemAddedList( SQLiteDatabase db, String orderBy, UserItem userItem)
	{
		List<CalorieItem> result = new ArrayList<CalorieItem>();
		
		// Matches rows whose flag was stored as 1, which getContentValues writes for every saved
		// item.
		String selection =  IS_ADDED_COLUMN + "=1" ;

		Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy);
		
		cursor.moveToFirst();
		
		while ( !cursor.isAfterLast() )
		{
			CalorieItem c = new CalorieItem();
			loadCalorieItem( cursor, c, userItem);
			result.add( c );
			cursor.moveToNext();
		}
		
		cursor.close();
		return result;
	}
	
	/**
	 * Builds one condition in parentheses for each search term and joins them with AND. For the
	 * terms run and -slow the selection is (Description LIKE ?) AND (Description NOT LIKE ?), with
	 * arguments %run% and %slow%. A null filter, or one that yields no terms, leaves an empty
	 * selection and null arguments, so every row comes back.
	 */
	private Cursor search( SQLiteDatabase db, String[] columns, String filter, String orderBy)
	{
		StringBuilder b = new StringBuilder();
		List<String> args = new ArrayList<String>();
		
		if ( filter != null ) {
			
			List<String> searchTerms = Misc.parseSearchTerms( filter );
			for ( String term : searchTerms )
			{
				if ( b.length() > 0 )
				{
					b.append( " AND " );
				}
				b.append( "(" ).append( DESCRIPTION_COLUMN );
				// Search terms are bound as arguments, not concatenated into the SQL
				if ( term.startsWith( "-" ))
				{
					b.append( " NOT LIKE ?" );
					args.add( "%" + term.substring( 1 ) + "%" );
				} else {
					b.append( " LIKE ?" );
					args.add( "%" + term + "%" );
				}
	
				b.append( ")" );
			}
		}
		
		String selection = b.toString();
		String[] selectionArgs = args.isEmpty() ? null : args.toArray( new String[args.size()] );
		Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
		
		return cursor;
	}
	
	
	/**
	 * Fills the id through the base loader, then the exercise fields; type and source are always
	 * set to EXERCISE, whatever the row holds.
	 */
	private void loadCalorieItem(Cursor cursor, CalorieItem item, UserItem userItem ){
		
		super.loadItem(cursor, item);

		item.type = CalorieItem.Type.EXERCISE;
		item.source = CalorieItem.Source.EXERCISE;
		item.code = getInt(cursor, CODE_COLUMN, 0 );
		// Blank METs or units come back as Double.MIN_VALUE, the getDouble default.
		item.mets =  getDouble(cursor, METS_COLUMN);
		item.category = getString(cursor, CATEGORY_COLUMN);
		item.description = getString(cursor, DESCRIPTION_COLUMN);
		item.units = getDouble(cursor, UNITS_COLUMN);
		item.unitName = getString(cursor, UNIT_NAME_COLUMN);
		
	}
	
	
	@Override
    public ContentValues getContentValues( Item item ){
		ContentValues result = super.getContentValues(item);
		// The cast requires a CalorieItem; any other Item fails here.
		CalorieItem c = (CalorieItem) item;
		result.put(CODE_COLUMN, c.code);
		result.put(METS_COLUMN, c.mets);
		result.put(CATEGORY_COLUMN, c.category);
		result.put(DESCRIPTION_COLUMN, c.description);
		result.put(UNITS_COLUMN, c.units);
		result.put(UNIT_NAME_COLUMN, c.unitName);
		// Every saved row is flagged as added, whatever its earlier value was.
		result.put(IS_ADDED_COLUMN, 1 );
		return result;
		
	}
	
	
}
