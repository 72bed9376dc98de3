/*
 * Stores, reads and deletes photo rows in the AttachedPhoto table, each tied to a transaction by
 * its TransactionId. A caller first calls open(), which takes the helper's writable or readable
 * database, then uses the query and write methods, then calls close(). Every method uses the
 * database handle that open() set. A photo whose column index is -1 is treated as not yet stored:
 * insertOrUpdateAttachedPhoto inserts such photos and updates the others, and reads rebuild photos
 * by column position through cursorToAttachedPhoto.
 */
package com.dalnenex.inkworks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnenex.inkworks.data.table.AttachedPhoto;

import java.util.ArrayList;
import java.util.List;

public class AttachedPhotoDataSource
{
	private SQLiteDatabase mDatabase;
	private InkworksDatabaseHelper mHelper;
	
	/**
	 * cursorToAttachedPhoto reads columns by position 0 to 7 in exactly this order, so reordering
	 * this array means changing that method too.
	 */
	private static final String[] allColumns = {
		"_id",
		"ImageType",
		"TransactionId",
		"ImageId",
		"ImagePath",
		"ImageUUID", 
		"Status",
		"Rotation"
	};
	
	public AttachedPhotoDataSource(Context context)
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
		mHelper.close();
	}
	
	public boolean deleteAttachedPhoto(AttachedPhoto attachedPhoto)
	{
		try
		{
			// The row is matched by its _id, and true is returned whether or not a row matched.
			// Only an exception gives false, for example when open() was never called.
			long id = attachedPhoto.getColumnIndex();
			
			mDatabase.delete("AttachedPhoto", "_id = " + id, null);
			
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
	}
	
	public AttachedPhoto insertOrUpdateAttachedPhoto(AttachedPhoto attachedPhoto)
	{
		ContentValues values = new ContentValues();
		
		// _id is written only for an already stored photo, so an insert leaves it out and lets
		// SQLite assign a new one.
		if(attachedPhoto.getColumnIndex() != -1)
			values.put("_id", attachedPhoto.getColumnIndex());
		values.put("ImageType", attachedPhoto.getImageType());
		values.put("TransactionId", attachedPhoto.getTransactionId());
		values.put("ImageId", attachedPhoto.getImageId());
		values.put("ImagePath", attachedPhoto.getImagePath());
		values.put("ImageUUID", attachedPhoto.getImageUUID());
		values.put("Status", attachedPhoto.getStatus());
		values.put("Rotation", attachedPhoto.getRotation());
		
		if(attachedPhoto.getColumnIndex() != -1)
		{
			// update reports how many rows matched the _id; zero means no such row, and then null
			// is returned instead of the photo.
			int update = mDatabase.update("AttachedPhoto", values, "_id = " + attachedPhoto.getColumnIndex(), null);
			
			if(update > 0)
				return attachedPhoto;
			else
				return null;
		}
		else
		{
        	long newPhotoId = mDatabase.insert("AttachedPhoto", null, values);
        	
        	// Retry the insert once
        	if(newPhotoId == -1)
        	{
        		try
        		{
        			Thread.sleep(500);
        			newPhotoId = mDatabase.insert("AttachedPhoto", null, values);
                 }
                 catch (Exception e)
                 {
                 	Log.e(AttachedPhotoDataSource.class.getName(), "insertOrUpdateAttachedPhoto - Exception creating AttachedPhoto: " + e.toString(), e);
                 }
        	}
        	
        	// If the retry also returns -1, that -1 becomes the column index, so the photo still
        	// counts as unstored and a later call takes the insert branch again.
        	attachedPhoto.setColumnIndex(newPhotoId);
            
            return attachedPhoto;
		}
	}
	
	public List<AttachedPhoto> getAttachedPhotos(long transactionId)
	{
		List<AttachedPhoto> photos = new ArrayList<AttachedPhoto>();
		
		Cursor cursor = null;
		
		try
		{
			// An empty result gives an empty list, while an exception gives null. Callers must
			// handle both cases, and the cursor is closed in finally either way.
			cursor = mDatabase.query("AttachedPhoto", allColumns, "TransactionId = " + transactionId, null, null, null, null);
			
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{
				AttachedPhoto photo = cursorToAttachedPhoto(cursor);
				photos.add(photo);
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
		
		return photos;
	}
	
	public void deleteTransactionPhotos(long transactionId)
	{
		try
		{
			// Removes every photo row of the transaction in one statement; a failure is only
			// printed, so the caller is not told.
			mDatabase.delete("AttachedPhoto", "TransactionId = " + transactionId, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public AttachedPhoto cursorToAttachedPhoto(Cursor cursor)
	{
		AttachedPhoto photo = new AttachedPhoto();
		
		// Each getter index matches the position of its column in allColumns.
		photo.setColumnIndex(cursor.getLong(0));
		photo.setImageType(cursor.getString(1));
		photo.setTransactionId(cursor.getLong(2));
		photo.setImageId(cursor.getInt(3));
		photo.setImagePath(cursor.getString(4));
		photo.setImageUUID(cursor.getString(5));
		photo.setStatus(cursor.getString(6));
		photo.setRotation(cursor.getInt(7));
		
		return photo;
	}
}
