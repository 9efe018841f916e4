/*
 * Describes one SQLite table by its ordered column list and per-type column sets, and turns that
 * description into DDL, insert statements, queries and Item objects. Queries create the requested
 * Item class and fill it through loadItem, while writes turn an Item into ContentValues through
 * getContentValues. Both are hooks that subclasses extend, because the base versions handle only
 * the _id column. Static cursor getters read a column by name and fall back to a default when the
 * column is absent, so they work with any projection.
 */
package com.talronor.calories.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.Item;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBTableHelper
{
    /**
     * Primary key that createTable adds in front of the listed columns; it is not part of
     * columnNamesList.
     */
    public static final String ID_COLUMN = "_id";
    
	private String tableName;
	/**
	 * Ordered data columns, excluding _id; this order defines the insert parameter positions.
	 */
	private List<String> columnNamesList;
	private Set<String> columnsSet;
	
	private Set<String> intColumnsSet ;
	private Set<String> doubleColumnsSet ;
	private Set<String> textColumnsSet ;
	private Set<String> dateColumnsSet ;
	private Set<String> datetimeColumnsSet ;

	/**
	 * Built once in the constructor for getInsertStatement; for columns [Code, METs] these become
	 * "Code,METs" and "?,?".
	 */
	private String columnNamesCSV;
	private String columnValuesCSV;
	
	
	
	protected DBTableHelper(String tableName,
							List<String> columnNamesList, 
							Set<String> intColumnsSet,
							Set<String> doubleColumns, 
							Set<String> textColumnsSet, 
							Set<String> dateColumns,
							Set<String> datetimeColumns){
		this.tableName = tableName;
		this.columnNamesList = columnNamesList;
		this.columnsSet = new HashSet<String>(columnNamesList);
		this.intColumnsSet = intColumnsSet;
		this.doubleColumnsSet = doubleColumns;
		this.textColumnsSet = textColumnsSet;
		this.dateColumnsSet = dateColumns;
		this.datetimeColumnsSet = datetimeColumns;

		//Prepare for insert statements
		this.columnNamesCSV = "";
		this.columnValuesCSV = "";
		for ( String columnName : columnNamesList ){
			// A separator goes in front of every name except the first, so neither string starts
			// or ends with a comma.
			if ( columnNamesCSV.length() > 0 ){
				columnNamesCSV += ",";
				columnValuesCSV += ",";
			}
			columnNamesCSV += columnName;
			columnValuesCSV += "?";
		}
		
	}
	
	public void createTable( SQLiteDatabase db ) {
		
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(tableName);
		builder.append(" (");
		builder.append(ID_COLUMN);
		builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		
		// Any column in neither the int nor the text set gets FLOAT, which covers double columns
		// and also date and datetime columns. For the exercise table this gives Code INTEGER, METs
		// FLOAT, Category TEXT, and so on.
		for ( String columnName : this.columnNamesList ){
			builder.append(",");
			String dataType = "FLOAT";
			if ( isIntColumn(columnName)){
				dataType = "INTEGER";
			} else if ( isTextColumn(columnName)){
				dataType = "TEXT";
			}
			builder.append(columnName).append(" ").append(dataType);
		}
		builder.append(");");
		
        String sql = builder.toString();
        try {
    		db.execSQL(sql);
    		Log.i("CommonDBHelper", "created table " + tableName);
        } catch (SQLException e) {
            Log.e("CommonDBHelper", "Exception creating table" + tableName, e);
            // Rethrown after logging so the caller, such as onCreate, sees the failure.
            throw e;
        }
	}
	
	public void dropTable(SQLiteDatabase db){
		String sql = "DROP TABLE IF EXISTS " + tableName + ";";
		
        try {
    		db.execSQL(sql);
    		Log.i("CommonDBHelper", "Dropped table " + tableName);
        } catch (SQLException e) {
            Log.e("CommonDBHelper", "Exception creating DB tables", e);
            throw e;
        }
	}
	
	/**
	 * Reads the named column from the first matching row only. defaultString comes back when no
	 * row matches, when the stored value is null, or when the query throws SQLiteException.
	 */
	public String getColumnText( SQLiteDatabase db, String columnName, String where, String[] whereArgs, String defaultString){
		String result = defaultString;
		String[] columns = {columnName};
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, columns, where, whereArgs, null, null, null, null);
			cursor.moveToFirst();
			if ( !cursor.isAfterLast()){
				result = DBTableHelper.getString(cursor, columnName, defaultString);
			}
		} catch (SQLiteException e ){
			e.printStackTrace();
		} finally {
			if ( cursor != null ){
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Returns an Item for the first matching row, or null when nothing matches or the class cannot
	 * be created or loaded; clazz needs an accessible no-argument constructor for newInstance.
	 */
	public Item getItem( SQLiteDatabase db, String[] columns, String where, String[] whereArgs, String orderBy, Class< ? extends Item> clazz  ){
		
		Item item = null;
		Cursor cursor = db.query(tableName, columns, where, whereArgs, null, null, orderBy, null);
		cursor.moveToFirst();
		if ( !cursor.isAfterLast()){
			try {
				item = clazz.newInstance();
				loadItem(cursor, item);
			} catch (Exception e ){
				e.printStackTrace();
			}
		}
		
		cursor.close();
		return item;
	}
	
	/**
	 * Closes the cursor it opens, unlike the cursor overload below.
	 */
	public List< ? extends Item> getItemList( SQLiteDatabase db, String[] columns, String where, String[] whereArgs, String orderBy, Class< ? extends Item> clazz  ){
		List< ? extends Item> itemList;
		Cursor cursor = getCursor(db, columns, where, whereArgs, orderBy);
		itemList = getItemList(cursor, clazz);
		cursor.close();

		return itemList;
	}
	
	public Cursor  getCursor( SQLiteDatabase db, String[] columns, String where, String[] whereArgs, String orderBy){
		Cursor result = db.query(tableName, columns, where, whereArgs, null, null, orderBy, null);
		return result;
	}
	
	
	/**
	 * Leaves the cursor open, so the caller owns it. An exception while building an item ends the
	 * loop and returns the items read so far.
	 */
	public List< ? extends Item> getItemList( Cursor cursor, Class< ? extends Item> clazz  ){
		List<Item> itemList = new java.util.ArrayList<Item>();
		
		cursor.moveToFirst();
		try {
			while ( !cursor.isAfterLast()){
				Item item = clazz.newInstance();
				loadItem(cursor, item);
				itemList.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e ){
			e.printStackTrace();
		} 
		
		return itemList;
	}

	/**
	 * Compiles a new statement on each call. Parameters follow columnNamesList order, and _id is
	 * left out so SQLite assigns it.
	 */
	public SQLiteStatement getInsertStatement(SQLiteDatabase db){
		String sql = "INSERT INTO " + tableName + "(" + columnNamesCSV + ") VALUES (" + columnValuesCSV + ");";
		SQLiteStatement result = db.compileStatement(sql);
		return result;
	}
	
	public void bindInsertValue( SQLiteStatement sql, String column, String value){
		// SQLite bind positions start at 1, so list position 0 maps to parameter 1. For a name not
		// in the list, indexOf gives -1 and the isColumn check skips the bind.
		int index = getColumnIndex(column) + 1;
		if ( isColumn(column) ){
			sql.bindString(index, value);
		}
		
	}
	
	public void bindInsertValue( SQLiteStatement sql, String column, Map<String, String> map){
		
		String value = map.get(column);
		bindInsertValue(sql, column, value);
	}
	
	public long getCount( SQLiteDatabase db ){
		String sql = "SELECT COUNT(*) FROM " + tableName;
		SQLiteStatement stmt = db.compileStatement(sql);
		long result = stmt.simpleQueryForLong(); 
		stmt.close();
		return result;
	}
	
    /**
     * Saves the item as an upsert. An item still carrying Misc.NO_ID is inserted and gets the new
     * row id; any other item is updated by matching _id.
     */
    public void updateItem( SQLiteDatabase db, Item item )
    {
    	ContentValues values = getContentValues(item);
    	if ( item.getId() == Misc.NO_ID ){
	    	long id = db.insert(tableName, null, values);
	    	item.setId(id);
    	} else {
    		db.update( tableName, values, "_id=?", new String[] { Long.toString( item.getId() ) });
    	}		
    }

    /**
     * Unlike updateItem, this does not store the returned id on the item.
     */
    public long insertItem( SQLiteDatabase db, Item item )
    {
    	ContentValues values = getContentValues(item);
    	long id = db.insert(tableName, null, values);
    	return id;
	}

    /**
     * The base version returns an empty set of values; subclasses add their own columns after
     * calling it.
     */
    public ContentValues getContentValues( Item item ){
		ContentValues result = new ContentValues();
		//Nothing here
		return result;
		
	}

	public void deleteItem( SQLiteDatabase db, Item item )
	{
		db.delete( tableName, "_id=?", new String[] { Long.toString( item.getId() ) });
	}
	
	/**
	 * The base load sets only the id; it falls back to Misc.NO_ID when the projection leaves out
	 * _id.
	 */
	protected void loadItem( Cursor cursor, Item item){
		item.setId( getLong(cursor, DBTableHelper.ID_COLUMN, Misc.NO_ID));
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getColumnNamesList() {
		return columnNamesList;
	}
	
	/**
	 * Position in columnNamesList, or -1 for an unknown name, _id included.
	 */
	public int getColumnIndex (String name){
		return columnNamesList.indexOf(name);
	}
	
	public static String getString( Cursor cursor, String column )
	{
		return getString( cursor, column, "" );
	}

	/**
	 * Values written by putQuotedString come back without their quotes, so a stored "abc" in
	 * quotes returns abc. The length check keeps a lone quote character from being stripped. A
	 * missing column or a null value gives defaultValue.
	 */
	public static String getString( Cursor cursor, String column, String defaultValue )
	{
		String result = defaultValue;
		int index = cursor.getColumnIndex(column);
		
		if ( index >= 0){
			result = cursor.getString( index );
			if ( result != null ){
				if ( result.length() > 1 && result.startsWith( "\"" ) && result.endsWith( "\"" ) )
				{
					result = result.substring( 1, result.length() - 1 );
				}
			} else {
				result = defaultValue;
			}
		}
		
		return result;
	}
	
	public static int getInt( Cursor cursor, String column )
	{
		return getInt( cursor, column, 0 );
	}

	/**
	 * The default applies only when the column is absent from the cursor.
	 */
	public static int getInt( Cursor cursor, String column, int defaultValue )
	{
		int result = defaultValue;
		int index = cursor.getColumnIndex(column);
		
		if ( index >= 0){
			result = cursor.getInt(index);
		}
		
		return result;
	}

	public static long getLong( Cursor cursor, String column, long defaultValue )
	{
		long result = defaultValue;
		int index = cursor.getColumnIndex(column);
		
		if ( index >= 0){
			result = cursor.getLong(index);
		}
		return result;
	}

	public static double getDouble( Cursor cursor, String column )
	{
		// The default is Double.MIN_VALUE, the smallest positive double, not zero or a negative
		// number.
		return getDouble( cursor, column, Double.MIN_VALUE );
	}

	public static double getDouble( Cursor cursor, String column, Double defaultValue ){
		double d = defaultValue;
		int index = cursor.getColumnIndex(column);
		
		// Reading the value as text first lets an absent column, or a null, empty or
		// whitespace-only value, return defaultValue instead of going through cursor.getDouble.
		String s = getString(cursor, column, null); //Pre-Check for empty doubles
		if ( s == null || s.trim().length() == 0){
			d = defaultValue;
		} else if ( index >= 0){
			d = cursor.getDouble(index);
		} 
		return d;
		
	}

	public static boolean getBoolean( Cursor cursor, String column )
	{
		return getBoolean( cursor, column, false );
	}

	public static boolean getBoolean( Cursor cursor, String column, boolean defaultValue ){
		// The boolean default becomes 1 or 0 so it can pass through the int getter, and
		// Misc.toBoolean converts the result.
		int i = getInt( cursor, column, defaultValue ? 1 : 0 );
		return Misc.toBoolean( i );
	}

	public static Date getDate( Cursor cursor, String column ){
		return getDate(cursor, column, Misc.NO_DATE );
	}

	/**
	 * Only a null or absent value gives defaultValue; any other text, with its quotes stripped, is
	 * handed to Misc.parseDate.
	 */
	public static Date getDate( Cursor cursor, String column, Date defaultValue ){
		Date d = defaultValue;
		String s = getString( cursor, column, null );
	
		if (s != null) {
			d = Misc.parseDate(s);
		}
		
		return d;
	}

	public static Date getDateTime( Cursor cursor, String column ){
		return getDateTime(cursor, column, Misc.NO_DATE );
	}

	public static Date getDateTime( Cursor cursor, String column, Date defaultValue ){
		Date d = defaultValue;
		String s = getString( cursor, column, null );
	
		if (s != null) {
			d = Misc.parseDateTime(s);
		}
		
		return d;
	}
	
	
	public boolean isColumn(String column ){
		return columnsSet.contains(column);
	}

	public boolean isIntColumn(String column ){
		return intColumnsSet.contains(column);
	}
	
	public boolean isDoubleColumn(String column ){
		return doubleColumnsSet.contains(column);
	}
	
	public boolean isTextColumn(String column ){
		return textColumnsSet.contains(column);
	}
	
	public boolean isDateColumn(String column ){
		return dateColumnsSet.contains(column);
	}
	
	public boolean isDatetimeColumn(String column ){
		return datetimeColumnsSet.contains(column);
	}

	public static void putDate(ContentValues contentValues, String column, Date date) {
		String s = Misc.formatDate(date);
		contentValues.put(column, s );
	}
	
	public static void putDateTime(ContentValues contentValues, String column, Date date) {
		String s = Misc.formatDateTime(date);
		contentValues.put(column, s );
	}
	
	/**
	 * Wraps the text in double quotes, which getString removes when it reads the value back.
	 */
	public static void putQuotedString(ContentValues contentValues, String column, String s) {
		contentValues.put(column, "\"" + s + "\"" );
	}
	

}
