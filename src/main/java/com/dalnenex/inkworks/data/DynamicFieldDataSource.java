/*
 * Keeps per-transaction dynamic field values in the DynamicField table: it lists a transaction's
 * fields, inserts or updates one field, and deletes one field or all of a transaction's. Callers
 * call open() first, which sets the shared database handle from the helper, and close()
 * afterwards, which closes that handle. getContentValues and cursorToDynamicField convert between
 * a field and a row, storing both flags as 1 or 0. insertOrUpdateDynamicField picks insert or
 * update from whether the column index is -1, and after a failed update it closes and reopens the
 * database writable itself.
 */
package com.dalnenex.inkworks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnenex.inkworks.data.table.DynamicField;

import java.util.ArrayList;
import java.util.List;

public class DynamicFieldDataSource
{
	private SQLiteDatabase mDatabase;
	private InkworksDatabaseHelper mHelper;
	
	public DynamicFieldDataSource(Context context)
	{
		mHelper = new InkworksDatabaseHelper(context);
	}
	
	/**
	 * Open the database. Set write param to true to open the database in a writable mode
	 * 
	 * @param writable
	 * @throws SQLiteException
	 */
	public void open(boolean writable) throws SQLiteException
	{
		if(writable)
			mDatabase = mHelper.getWritableDatabase();
		else
			mDatabase = mHelper.getReadableDatabase();
	}
	
	/**
	 * Close the database
	 */
	public void close()
	{
		mDatabase.close();
	}
	
	/**
	 * cursorToDynamicField reads by position 0 to 8 in this order. getAllColumns hands out this
	 * same array, not a copy.
	 */
	private static final String[] allColumns = {
		"_id",
		"TransactionId",
		"FieldId",
		"ShownValue",
		"NotShownValue",
		"Tickable",
		"Ticked",
		"StrokesValue",
		"NumberOfStrokes"
	};
	
	protected static String[] getAllColumns()
	{
		return allColumns;
	}
	
	public List<DynamicField> getDynamicFields(long transactionId)
	{
		List<DynamicField> fields = new ArrayList<DynamicField>();
		
		Cursor cursor = null;
		
		String filter = "TransactionId = " + transactionId;
				
		try
    	{			
			// No matching rows gives an empty list and an exception gives null; the cursor is
			// closed in finally on both paths.
			cursor = mDatabase.query("DynamicField", allColumns, filter, null, null, null, null);
		
			cursor.moveToFirst(); 

			while (!cursor.isAfterLast())
			{
				DynamicField field = cursorToDynamicField(cursor);
				fields.add(field);
				
				cursor.moveToNext();
			}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    	finally
    	{
    		if(cursor != null)
    			cursor.close();
    	}			
		
		return fields;
	}
	
	public DynamicField insertOrUpdateDynamicField(DynamicField field)
	{
		ContentValues values = getContentValues(field);

        if(field.getColumnIndex() != -1)
        {
        	// Becomes true only when the first update or the retry matches at least one row.
        	boolean success = false;
        	try
            {
            	// A failed update throws or matches no row; either way success stays false and the
            	// retry below takes over.
            	int affectedRows = mDatabase.update("DynamicField", values, "_id = " + field.getColumnIndex(), null);
            	
            	if(affectedRows > 0)
            		success = true;
            }
            catch (Exception e)
            {
            	Log.e(TransactionDataSource.class.getName(), "createTransaction - Exception updating DynamicField: " + e.toString(), e);
            	// Closing the failed handle here lets the retry's open(true) start from a fresh
            	// writable database.
            	close();
            }
        	
            // Reopen the database and retry the update once
            if(success == false)
            {
        		try
        		{
        			Thread.sleep(500);
        			
        			// close() closed mDatabase, so the retry needs open(true) to get a usable
        			// handle before updating again.
        			open(true);
        			
        			int affectedRows = mDatabase.update("DynamicField", values, "_id = " + field.getColumnIndex(), null);
                	
                	if(affectedRows > 0)
                		success = true;
                 }
                 catch (Exception e)
                 {
                 	Log.e(TransactionDataSource.class.getName(), "createTransaction - Exception creating DynamicField: " + e.toString(), e);
                 	close();
                 }
        	}
            
            // The field is returned unchanged whether or not either update matched a row, so
            // callers cannot learn the outcome from the return value.
            return field;
        }
        else
        {
        	// Insert returns -1 on failure, so it is retried once after half a second without
        	// reopening the database.
        	long newDynamicFieldId = mDatabase.insert("DynamicField", null, values);
        	
        	if(newDynamicFieldId == -1)
        	{
        		try
        		{
        			Thread.sleep(500);
        			newDynamicFieldId = mDatabase.insert("DynamicField", null, values);
                 }
                 catch (Exception e)
                 {
                 	Log.e(TransactionDataSource.class.getName(), "createTransaction - Exception creating DynamicField: " + e.toString(), e);
                 }
        	}
        	
            // If both inserts fail, -1 is stored, so the field still counts as unstored and a
            // later call inserts it again.
            field.setColumnIndex(newDynamicFieldId);
            
            return field;
        }
	}
	
	public boolean deleteDynamicField(DynamicField dynamicField)
    {
    	try
    	{
    		long id = dynamicField.getColumnIndex();
    		
    		// Returns true whether or not a row had this _id; only an exception gives false.
    		mDatabase.delete("DynamicField", "_id = " + id, null);
    		
    		return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		
    		return false;
    	}
    }
	
	public void deleteTransactionDynamicFields(long transactionId)
	{
		try
		{
			// Removes all field rows of the transaction at once; errors are printed and swallowed.
			mDatabase.delete("DynamicField", "TransactionId = " + transactionId, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected ContentValues getContentValues(DynamicField field)
	{
		ContentValues values = new ContentValues();
		
		// _id is included only for stored fields, so inserts get a new id from SQLite while
		// updates keep the existing one.
		if(field.getColumnIndex() != -1)
			values.put("_id", field.getColumnIndex());
		values.put("TransactionId", field.getTransactionId());
		values.put("FieldId", field.getFieldId());
		values.put("ShownValue", field.getShownValue());
		values.put("NotShownValue", field.getNotShownValue());
		// Flags are stored as 1 for true and 0 for false, matching the test for 1 in
		// cursorToDynamicField.
		values.put("Tickable", field.isTickable() ? 1 : 0);
		values.put("Ticked", field.isTicked() ? 1 : 0);
		values.put("StrokesValue", field.getStrokesValue());
		values.put("NumberOfStrokes", field.getNumberOfStrokes());			
		
		return values;
	}
	
	protected DynamicField cursorToDynamicField(Cursor cursor)
    {
		DynamicField field = new DynamicField();
		
		field.setColumnIndex(cursor.getLong(0));
		field.setTransactionId(cursor.getLong(1));
		field.setFieldId(cursor.getString(2));
		field.setShownValue(cursor.getString(3));
		field.setNotShownValue(cursor.getString(4));
		// Only a stored 1 reads as true; any other value, such as 0 or 2, reads as false.
		field.setTickable(cursor.getInt(5) == 1 ? true : false);
		field.setTicked(cursor.getInt(6) == 1 ? true : false);
		field.setStrokesValue(cursor.getString(7));
		field.setNumberOfStrokes(cursor.getInt(8));
			
    	return field;
    }
}
