/*
 * Manages rows of the EFormList table, which holds a form's id, user, name, amended time, status
 * and two lock flags. It also reports which of a user's forms have the status 'rendered'. Like the
 * other sources, it needs open() before any query and close() afterwards. It owns a
 * UserApplicationDataSource, which getUserRenderedItems and getUserRenderedCount open read-only to
 * fetch the user's form ids and close in finally blocks. Those ids are joined by the helper into
 * an SQL IN list. getContentValues and cursorToListItem convert between an item and a row, writing
 * the amended date as text with the same pattern used to parse it.
 */
package com.dalnenex.inkworks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EFormListDataSource
{
	private SQLiteDatabase mDatabase;
	private InkworksDatabaseHelper mHelper;
	/**
	 * Opened and closed inside each rendered-form method, independently of this class's own open()
	 * and close().
	 */
	private UserApplicationDataSource mUserApplicationDataSource;
	
	public EFormListDataSource(Context context)
	{
		mHelper = new InkworksDatabaseHelper(context);
		mUserApplicationDataSource = new UserApplicationDataSource(context);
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
		mHelper.close();
	}
	
	/**
	 * cursorToListItem reads columns by position in this order, so the two must change together.
	 */
	private static final String[] allColumns = { 
		"_id",
		"EFormId",
		"EFormUser",
		"EFormName",
		"EFormAmended",
		"EFormStatus",
		"EFormResendLock",
		"EFormLockAfterSent"
	};
	
	public InkworksListItem getListItemFromFormId(long formId)
	{
		// Passing nulls skips the prepop cleanup that the three-argument overload does when no row
		// exists.
		return getListItemFromFormId(formId, null, null);
	}
	
	public InkworksListItem getListItemFromFormId(long formId, PrepopDataSource prepopDataSource, PrepopForm prepopForm)
	{
		Cursor cursor = null;
		
		try
    	{
			// Matches on EFormId, not _id, and only the first matching row is turned into an item.
			cursor = mDatabase.query("EFormList", allColumns, "EFormId = " + formId, null, null, null, null);
			cursor.moveToFirst();
			
			if(cursor.isAfterLast())
			{
				// No list item for this form, so the prepop form is removed
				if(prepopDataSource != null && prepopForm != null)
					prepopDataSource.deletePrepopForm(prepopForm);
				
				// null is returned both here and on an exception, so a caller cannot tell a
				// missing row from a failed query.
				return null;
			}
			else
			{
				InkworksListItem item = cursorToListItem(cursor);
				cursor.close();
				
				return item;
			}
    	}
    	catch (Exception e)
        {
        	Log.e(EFormListDataSource.class.getName(), "getListItemFromFormId - Exception with formID: " + formId + ", exception: " + e.toString(), e);
        	return null;
        }
		finally
		{
			if(cursor != null)
				cursor.close();
		}
	}	
	
	public void deleteListItem(InkworksListItem item)
	{
		// Define 'where' parameter
		long componentId = item.getColumnIndex();

		// There is no try block here, so unlike the other deletes, a database exception reaches
		// the caller.
		mDatabase.delete("EFormList", "_id = " + componentId, null);
	}
	
	private ContentValues getContentValues(InkworksListItem listItem)
	{
		// A new formatter is made for each call, so no instance is shared. The trailing Z writes
		// the zone offset, for example +0100, and this pattern must match the one in
		// cursorToListItem for stored dates to parse back.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		ContentValues values = new ContentValues();
		
		values.put("EFormId", listItem.getFormId());
		values.put("EFormUser", listItem.getFormUser());
		values.put("EFormName", listItem.getFormName());
		values.put("EFormAmended", format.format(listItem.getAmendedDate()));
		values.put("EFormStatus", listItem.getStatus());
		values.put("EFormResendLock", listItem.isResendLock() ? 1 : 0);
		values.put("EFormLockAfterSent", listItem.isLockAfterSend() ? 1 : 0);
		
		return values;
	}
	
	public boolean updateListItem(InkworksListItem listItem)
	{
		try
        {
			ContentValues values = getContentValues(listItem);
			
    		// Define 'where' parameter
    		long listItemId = listItem.getColumnIndex();
    		
    		// Returns true only if a row with this _id changed. Any exception, including one from
    		// date formatting, is printed and gives false.
    		int updateResults = mDatabase.update("EFormList", values, "_id = " + listItemId, null);
    		
    		if(updateResults > 0)
    			return true;
    		else
    			return false;
	    }
        catch(Exception e)
        {
        	e.printStackTrace();
        	return false;
        }
	}
	
	public InkworksListItem createListItem(InkworksListItem item)
	{		
		// getContentValues never adds _id, so SQLite assigns the new row's id here, and updates
		// leave the existing id untouched.
		ContentValues values = getContentValues(item);
	    
    	// Insert returns -1 on failure, and it is retried once after half a second.
    	long newListItemId = mDatabase.insert("EFormList", null, values);
    	
    	if(newListItemId == -1)
    	{
    		try
    		{
    			Thread.sleep(500);
    			newListItemId = mDatabase.insert("EFormList", null, values);
             }
             catch (Exception e)
             {
             	Log.e(PrepopDataSource.class.getName(), "createListItem - Exception creating InkworksListItem: " + e.toString(), e);
             }
    	}
    	
    	// If the retry also fails, -1 is stored as the item's column index.
    	item.setColumnIndex(newListItemId);
        
        return item;
	}
	
	public List<InkworksListItem> getAllUserListItems(List<Long> originalRelationshipFKeys)
	{
		Cursor cursor = null;
		
		List<InkworksListItem> dynamicValues = new ArrayList<InkworksListItem>();
		
		try
		{
			// These keys are compared with _id, whereas the rendered-form methods match their ids
			// against EFormId.
			String sList = mHelper.convertListToCommaSeparatedString(originalRelationshipFKeys);
			
			cursor = mDatabase.query("EFormList", allColumns, "_id in (" + sList + ")", null, null, null, null);
			
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{
				InkworksListItem val = cursorToListItem(cursor);
				dynamicValues.add(val);
				cursor.moveToNext();
			}
		}
        catch (Exception e)
        {
        	// Rows read before a failure stay in the list, so a partial list can be returned
        	// without any sign of the error.
        	Log.e(EFormListDataSource.class.getName(), "Exception with getAllListItems: " + e.toString(), e);
        }
		
        if(cursor != null)
        	cursor.close();
        
        return dynamicValues;
	}
	
	public void deleteInkworksListItemList(String deleteAppKeyList)
	{
		try
		{
			// The string is placed straight into the IN clause, so it must already be a
			// comma-separated list of _id values; for example "3,7,9" deletes those three rows.
			mDatabase.delete("EFormList", "_id in (" + deleteAppKeyList + ")", null);
		}
        catch (Exception e)
        {
        	Log.e(EFormListDataSource.class.getName(), "Exception with deleteInkworksListItemList: " + e.toString(), e);
        }
	}
	
	public List<InkworksListItem> getUserRenderedItems(String username, long folder)
	{
		Cursor cursor = null;
		List<InkworksListItem> dynamicValues = new ArrayList<InkworksListItem>();
		
		try
		{
			// The finally block closes this source on every exit, including the early return when
			// the user has no forms.
			mUserApplicationDataSource.open(false);
			
			List<Long> userFilteredAppForms;
			
			// A folder of -100 means all available forms of the user
			if(folder == -100L)
				userFilteredAppForms = mUserApplicationDataSource.getAvailableUserApplicationRelationshipFKeys(username);
			else
				userFilteredAppForms = mUserApplicationDataSource.getUserApplicationRelationshipInFolderFKeys(username, folder);
			
			// With no forms to match, EFormList is not queried at all and an empty list comes
			// back.
			if(userFilteredAppForms == null || userFilteredAppForms.size() < 1)
			{
				return dynamicValues;
			}
			
			String sList = mHelper.convertListToCommaSeparatedString(userFilteredAppForms);
			
			// Only rows whose status equals 'rendered' exactly are returned.
			cursor = mDatabase.query("EFormList", allColumns, "EFormId in (" + sList + ") and EFormStatus = 'rendered'", null, null, null, null);
			
			// moveToFirst returns false on an empty cursor, which skips the loop and leaves the
			// list empty.
			if(cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					InkworksListItem val = cursorToListItem(cursor);
					dynamicValues.add(val);
					cursor.moveToNext();
				}
			}
		}
        catch (Exception e)
        {
        	Log.e(EFormListDataSource.class.getName(), "Exception with getAllListItems: " + e.toString(), e);
        }
		
		finally
		{
			mUserApplicationDataSource.close();
			
			if(cursor != null)
				cursor.close();
		}
        
        return dynamicValues;
	}
	
	public int getUserRenderedCount(String username)
	{
		Cursor cursor = null;
		
		try
		{
			mUserApplicationDataSource.open(false);
			
			// Unlike getUserRenderedItems, the count always covers all of the user's available
			// forms and takes no folder.
			List<Long> userFilteredAppForms = mUserApplicationDataSource.getAvailableUserApplicationRelationshipFKeys(username);
			
			if(userFilteredAppForms == null || userFilteredAppForms.size() < 1)
			{
				return 0;
			}
			
			String sList = mHelper.convertListToCommaSeparatedString(userFilteredAppForms);
			
			// count(1) yields one row holding the number of matches; for example, three rendered
			// forms give 3.
			cursor = mDatabase.rawQuery("select count(1) from EFormList where EFormId in (" + sList + ") and EFormStatus = 'rendered'", null);
			
			if(cursor.moveToFirst())
			{
				return cursor.getInt(0);
			}
			else
				return 0;
		}
        catch (Exception e)
        {
        	Log.e(EFormListDataSource.class.getName(), "Exception with getAllListItems: " + e.toString(), e);
        	// A failure returns 0, the same value as having no rendered forms.
        	return 0;
        }
		finally
		{
			mUserApplicationDataSource.close();
			
			if(cursor != null)
				cursor.close();
		}
	}
	
	private InkworksListItem cursorToListItem(Cursor cursor)
    {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		InkworksListItem listItem = new InkworksListItem();

		// The EFormId column at position 1 is stored as the item's app key.
		listItem.setColumnIndex(cursor.getLong(0));
		listItem.setAppKey(cursor.getLong(1));
		listItem.setFormUser(cursor.getString(2));
		listItem.setFormName(cursor.getString(3));
		
		try
		{
			// If the stored text does not parse, the error is printed and this method sets no
			// amended date; the other columns are still read.
			listItem.setAmendedDate(format.parse(cursor.getString(4)));
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		
		listItem.setStatus(cursor.getString(5));
		// Only 1 counts as true, matching the 1 or 0 written by getContentValues.
		listItem.setResendLock(cursor.getInt(6) == 1 ? true : false);
		listItem.setLockAfterSend(cursor.getInt(7) == 1 ? true : false);
		
    	return listItem;
    }
}
