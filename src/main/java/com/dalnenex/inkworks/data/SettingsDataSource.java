/*
 * Reads and writes rows of a SavedSettings table, each holding an id, a name and a value, and maps
 * each row to a SavedSettings object. Every method uses the handle that open sets, so open must
 * run first, and close releases the helper. Values pass through Encryption.convertData with mode 1
 * before they are stored and with mode 2 after they are read, both with the same string resource,
 * so callers deal in the values they supplied. Name lookups return the first matching row, or null
 * when none matches or the query fails.
 */
package com.dalnenex.inkworks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.connect.SecurityModule.Encryption;
import com.dalnenex.inkworks.data.table.SavedSettings;

import java.util.ArrayList;
import java.util.List;

public class SettingsDataSource {
    // Database fields
    private static final String[] allColumns = {"_id", "SettingName", "SettingsValue"};
    /**
     * Null until open is called, and every query method dereferences it.
     */
    private SQLiteDatabase mDatabase;
    private InkworksDatabaseHelper mHelper;
    private Context mContext;

    public SettingsDataSource(Context context) {
        mContext = context;
        mHelper = new InkworksDatabaseHelper(context);
    }

    /**
     * Pass true for insert, update and delete; a readable handle is enough for the getters. Any
     * SQLiteException from the helper reaches the caller.
     */
    public void open(boolean writable) throws SQLiteException {
        if (writable) {
            mDatabase = mHelper.getWritableDatabase();
        }
        else {
            mDatabase = mHelper.getReadableDatabase();
        }
    }

    public void close() {
        mHelper.close();
    }

    protected static String[] getAllColumns() {
        return allColumns;
    }

    public void deleteSetting(SavedSettings setting) {
        long index = setting.getIndex();
        mDatabase.delete("SavedSettings", "_id = " + index, null);
    }

    /**
     * An empty table gives an empty list, because moveToFirst on zero rows leaves the cursor after
     * the last row and the loop never runs.
     */
    public List<SavedSettings> getAllSettings(){
        List<SavedSettings> settings = new ArrayList<>();

        Cursor cursor = mDatabase.query("SavedSettings",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            SavedSettings setting = cursorToSetting(cursor);
            settings.add(setting);
            cursor.moveToNext();
        }
        //Close cursor
        cursor.close();
        return settings;
    }

    /**
     * Null means either that no row has this name or that something failed, and callers cannot
     * tell which.
     */
    public String getSetting(String settingName) {
        Cursor cursor = null;

        try {
            cursor = mDatabase.query("SavedSettings",
                    allColumns, "SettingName = ?", new String[]{settingName}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The finally block closes the cursor on every exit, including the early return for zero
        // rows.
        String toReturn;
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            SavedSettings settingObject = cursorToSetting(cursor);
            toReturn = settingObject.getSettingValue();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toReturn;

    }

    /**
     * Does the same lookup as getSetting but keeps the id, so the result can be passed to
     * updateSetting or deleteSetting.
     */
    public SavedSettings getSettingObject(String settingName) {
        Cursor cursor = null;

        try {
            cursor = mDatabase.query("SavedSettings",
                    allColumns, "SettingName = ?", new String[]{settingName}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        SavedSettings toReturn;
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            toReturn = cursorToSetting(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toReturn;

    }

    /**
     * Matches on the id only, so the name can be changed as well. Returns false for an unknown id
     * or on any exception.
     */
    public boolean updateSetting(SavedSettings setting) {
        try {
            long id = setting.getIndex();
            ContentValues values = getContentValues(setting.getSettingName(), setting.getSettingValue());

            int numberOfAffectedRows = mDatabase.update("SavedSettings", values, "_id = " + id,
                    null);
            if (numberOfAffectedRows > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public SavedSettings createSetting(String name, String value) {
        ContentValues values = getContentValues(name, value);
        long insertID = mDatabase.insert("SavedSettings", null, values);
        // Retry the insert once after half a second; give up with null if it still fails
        if (insertID == -1) {
            try {
                Thread.sleep(10 * 50);
                insertID = mDatabase.insert("SavedSettings", null, values);
            } catch (Exception e) {
                Log.e(TransactionDataSource.class.getName(), "createTransaction - Exception creating Transaction: " + e.toString(), e);
            }
        }
        // The first insert and the retry both returned -1, so the method gives up without
        // querying.
        if (insertID == -1) {
            return null;
        }

        Cursor cursor = null;
        try {
            // Reads the row back by its new id, so the returned object carries the stored values
            // after a round trip through cursorToSetting.
            cursor = mDatabase.query("SavedSettings",
                    allColumns, "_id = " + insertID, null, null,
                    null, null);
            cursor.moveToFirst();
            SavedSettings newSetting = cursorToSetting(cursor);
            return newSetting;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected ContentValues getContentValues(String setting, String value) {
        ContentValues values = new ContentValues();
        values.put("SettingName", setting);
        // Only the value is transformed; the name is stored as given, so the "SettingName = ?"
        // lookups can match it directly.
        String settingEncrypt = Encryption.convertData(value, mContext.getString(R.string.key),
                1, true);
        values.put("SettingsValue", settingEncrypt);

        return values;
    }

    /**
     * The cursor must already sit on a row.
     */
    protected SavedSettings cursorToSetting(Cursor cursor) {
        SavedSettings setting = new SavedSettings();
        setting.setIndex(cursor.getLong(0));
        setting.setSettingName(cursor.getString(1));
        String encryptedSetting = cursor.getString(2);
        String decryptedSetting = Encryption.convertData(encryptedSetting, mContext.getString(R.string.key), 2, true);
        setting.setSettingValue(decryptedSetting);
        return setting;
    }
}
