/*
 * Provides a SQLite key/value cache in one table, MoozupDataTable, with an autoincrement id, a
 * text key, a text value and createDT. Every insert or update stamps createDT with the current
 * time plus two minutes, in yyyy-MM-dd HH:mm:ss form. The schema does not make keys unique, so
 * addNewRecord can add a second row for a key. updateRecord and addOrUpdateRecord change every row
 * with that key. Most methods take the table name as a parameter, while the three delete methods
 * always use MoozupDataTable.
 */
package com.galsanex.moozup.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MoozupDBHelper extends SQLiteOpenHelper 
{   

    // Database Version Table Name
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "MoozupDataTable";
    
    // Database Name
    private static final String DATABASE_NAME = "MoozupDB.db";

    public MoozupDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d("*** db constructor call ***", "*** db constructor call ***"); 
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs only when the database file is first created.
    	Log.d("*** onCreate constructor call ***", "*** onCreate constructor call ***"); 
        // SQL statement to create the key/value table
        String CREATE_NEW_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "key TEXT, " +
                "value TEXT," +
                "createDT DATETIME)";

        db.execSQL(CREATE_NEW_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);        
        // Create tables again
        onCreate(db);  
    }

    /**
     * Inserts without checking for an existing key, so calling it twice with the same key leaves
     * two rows.
     */
    public void addNewRecord(String key, String value, String TABLE_NAME) 
    {
        SQLiteDatabase database = this.getWritableDatabase();  // get database handler
 
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        // The stamp is two minutes ahead of now: a write at 10:15:00 stores 10:17:00 in the time
        // part.
        c.add(Calendar.MINUTE, 2);
        
        values.put("createDT", dateFormat.format(c.getTime()));
 
        database.insert(TABLE_NAME, null, values);  // insert sql statement
  
        // Each write method closes the database it opened.
        database.close();  // close database
    }
    
    /**
     * Returns null when no row matches. With several matching rows, the loop keeps overwriting, so
     * the last row visited wins.
     */
    public String getJSONData(String key, String TABLE_NAME)
    {
    	String JSONData = null;
    	SQLiteDatabase database = this.getReadableDatabase();
    	String query = "SELECT value FROM " + TABLE_NAME + " Where key = ?";
    	Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(key) });
    	if (cursor.moveToFirst()) 
    	{
            do 
            {
    	    	// This is a reference comparison. It holds when the caller passes the string
    	    	// literal "MoozupDataTable", because equal literals are the same interned object.
    	    	// A name built at runtime would leave the result null.
    	    	if (TABLE_NAME == "MoozupDataTable") 
        			JSONData = cursor.getString(0);
            } while (cursor.moveToNext());
    	}
    	return JSONData;
    }
    
    /**
     * Returns the stored createDT string for the key, or null, using the same last-row and ==
     * table-name rules as getJSONData.
     */
    public String getDT(String key, String TABLE_NAME)
    {
    	String dt = null;

    	String query = "SELECT createDT FROM " + TABLE_NAME + " Where key = ?";
    	SQLiteDatabase database = this.getReadableDatabase();
    	Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(key) });
    	if (cursor.moveToFirst()) 
    	{
            do 
            {
    	    	if (TABLE_NAME == "MoozupDataTable") 
    	    		dt = cursor.getString(0);
            } while (cursor.moveToNext());
    	}
    	
    	return dt;
    }
    
    /**
     * Updates value and createDT on every row with the key and returns how many rows changed. It
     * returns 0 and inserts nothing when the key is absent.
     */
    public int updateRecord(String key, String value, String TABLE_NAME)
    {
    	SQLiteDatabase database = this.getWritableDatabase();
    	 
        ContentValues values = new ContentValues();
        values.put("value", value);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 2);
        values.put("createDT", dateFormat.format(c.getTime()));
        
        int i = database.update(TABLE_NAME, // table
                values, // column/value
                "key = ?", // selections
                new String[] { String.valueOf(new String(key)) });


        // close
        database.close();

        return i;
    }
    
    /**
     * True when at least one row has the key.
     */
    public boolean Exists(String key, String TABLE_NAME)
    {
    	SQLiteDatabase database = this.getReadableDatabase();
    	
    	String query = "SELECT * FROM " + TABLE_NAME + " WHERE key = ?";
    	Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(key) });
    	if (cursor.getCount() > 0) 
        	return true;
    	else
    		return false;
    }
    
    /**
     * Returns the new row id when inserting, or -1 if the insert fails. When updating, it returns
     * the number of rows changed, so a key stored in two rows returns 2.
     */
    public long addOrUpdateRecord(String key, String value, String TABLE_NAME)
    {
    	SQLiteDatabase database = this.getReadableDatabase();
    	
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE key = ?";
    	Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(key) });
    	long l;
    	// A count of zero means the key is absent, so a new row is inserted.
    	if(cursor.getCount() <= 0) {  // add
            database = this.getWritableDatabase();  // get database handler
     
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, 2);
            
            values.put("createDT", dateFormat.format(c.getTime()));
     
            l = database.insert(TABLE_NAME, null, values);  // insert sql statement
    	}
    	else { // update
    		database = this.getWritableDatabase();
    		
    		ContentValues values = new ContentValues();
            values.put("value", value);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, 2);
            values.put("createDT", dateFormat.format(c.getTime()));
            
            l = database.update(TABLE_NAME, // table
                            values, // column/value
                            "key = ?", // selections
                            new String[] { String.valueOf(new String(key)) });
    	}

        database.close();
    	
    	return l;
    }
    
    /**
     * Empties the whole table but keeps its schema.
     */
    public void deleteAllRecords()
    {
    	SQLiteDatabase database = this.getWritableDatabase();
    	
    	String query = "DELETE FROM MoozupDataTable";
    	database.execSQL(query);
    }
    
    public void deleteAgenda()
    {
    	SQLiteDatabase database = this.getWritableDatabase();
    	
    	// Removes only the row or rows stored under GetAgendaResult.
    	String query = "Delete from MoozupDataTable where key='GetAgendaResult'";
    	database.execSQL(query);
    }
    
    public void deleteAllExceptMyEvents()
    {
    	SQLiteDatabase database = this.getWritableDatabase();
    	
    	// Keeps only rows stored under GetAlleventsbyorganiserResult and deletes everything else.
    	String query = "Delete from MoozupDataTable where key!='GetAlleventsbyorganiserResult'";
    	database.execSQL(query);
    }
}
