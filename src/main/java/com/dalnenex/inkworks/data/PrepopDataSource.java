package com.dalnenex.inkworks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.connect.SecurityModule.Encryption;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which provides access to the Prepop tables
 */
public class PrepopDataSource {
    /**
     * This stays null until open() is called, and every query method depends on it being set.
     */
    private SQLiteDatabase mDatabase;
    private InkworksDatabaseHelper mHelper;

    //Prepop Forms
    private static final String[] mAllFormsColumns = {
            "_id",
            "PrepopName",
            "PrepopId",
            "PrepopFormId",
            "PrepopVersionNumber",
            "PrepopUser",
            "PrepopStatus"
             ,
    };
    //Prepop Fields
    private static final String[] mAllFieldsColumns = {
            "_id",
            "PrepopColumnId",
            "PrepopFieldName",
            "PrepopFieldValue"};


    /**
     * Constructs this class from the given context
     *
     * @param context The context where this will be used
     */
    public PrepopDataSource(Context context) {
        mHelper = new InkworksDatabaseHelper(context);
    }

    /**
     * Opens a connection to the database
     *
     * @param writable Whether we the database requested using getWritableDatabase() (true) or
     *                 getReadableDatabase() (false)
     * @throws SQLiteException Passes this error to the calling class if it occurs
     */
    public void open(boolean writable) throws SQLiteException {
        // Must be called before any query. If the database cannot be opened, SQLiteException
        // propagates to the caller.
        if (writable) {
            mDatabase = mHelper.getWritableDatabase();
        }
        else {
            mDatabase = mHelper.getReadableDatabase();
        }
    }

    /**
     * Closes the connection to the database
     */
    public void close() {
        // Closes the connection through the helper, which also closes the database opened by
        // open(). It must be reopened before any further use.
        mHelper.close();
    }

    // ALL Forms Columns
    protected static String[] getAllFormsColumns() {
        // Returns the shared array itself, so a caller that modifies it changes the columns used
        // by every query in this class.
        return mAllFormsColumns;
    }

    // ALL Fields Columns
    protected static String[] getAllFieldsColumns() {
        return mAllFieldsColumns;
    }

    /**
     * Gets the visible prepop forms for the logged in user
     *
     * @return A collection of PrepopForms, or null if there was an error
     */
    public List<PrepopForm> getVisiblePrepopForms() {
        List<PrepopForm> prepopForms = new ArrayList<>();
        Cursor allFormsCursor = null;

        try {
            // PrepopUser holds ciphertext written by getContentValuesPrepopForm, so the query can
            // only match if the logged in user is encrypted the same way, with mode 1 and the same
            // key resource.
            String encryptedUserName = Encryption.convertData(InkworksService.getInstance().getLoggedInUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key), 1, true);
            //UserName encrypted String
            allFormsCursor = mDatabase.query("PrepopForms", mAllFormsColumns, "PrepopUser = '" + encryptedUserName + "' and PrepopStatus = 'PrepopVisible'", null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned rather than null.
            allFormsCursor.moveToFirst();
            while (!allFormsCursor.isAfterLast()) {
                PrepopForm prepopForm = cursorToPrepopForm(allFormsCursor);
                prepopForms.add(prepopForm);
                allFormsCursor.moveToNext();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }

        return prepopForms;
    }

    /**
     * Gets the count of visible prepop forms for the logged in user
     *
     * @return The number of visible PrepopForms, or 0 if there was an error
     */
    public int getVisiblePrepopFormsCount() {

        Cursor allFormsCursor = null;
        try {
            String encryptedUserName = Encryption.convertData(InkworksService.getInstance().getLoggedInUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key), 1, true);
            //UserName encrypted String
            allFormsCursor = mDatabase.rawQuery("select count(1) from PrepopForms where PrepopUser = '" + encryptedUserName + "' and PrepopStatus = 'PrepopVisible'", null);
            // count(1) always returns exactly one row, so the else branch only guards against an
            // unexpected empty cursor. Errors also return 0, which cannot be told apart from
            // having no forms.
            if (allFormsCursor.moveToFirst()) {
                return allFormsCursor.getInt(0);
            }
            else {
                return 0;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }
    }

    /**
     * Gets the prepop forms for user
     *
     * @return A collection of PrepopForms, or null if there was an error
     */
    public List<PrepopForm> getPrepopForms(long formId) {
        List<PrepopForm> prepopForms = new ArrayList<>();
        Cursor allFormsCursor = null;

        try {
            String encryptedUserName = Encryption.convertData(InkworksService.getInstance().getLoggedInUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key), 1, true);
            allFormsCursor = mDatabase.query("PrepopForms", mAllFormsColumns, "PrepopFormId = " + formId + " and PrepopUser = '" + encryptedUserName + "'", null, null, null, null);
            allFormsCursor.moveToFirst();
            while (!allFormsCursor.isAfterLast()) {
                PrepopForm prepopForm = cursorToPrepopForm(allFormsCursor);
                prepopForms.add(prepopForm);
                allFormsCursor.moveToNext();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }

        return prepopForms;
    }

    /**
     * Gets the prepop forms for user
     *
     * @return A collection of PrepopForms, or null if there was an error
     */
    public List<PrepopForm> getUserPrepopFormIdList(long formId, String username) {
        List<PrepopForm> prepopForms = new ArrayList<>();
        Cursor allFormsCursor = null;

        try {
            // The filter is the given username, encrypted the same way as the stored PrepopUser.
            String encryptedUserName = Encryption.convertData(username, InkworksService.getInstance().getMainInstance().getString(R.string.key), 1, true);
            allFormsCursor = mDatabase.query("PrepopForms", mAllFormsColumns, "PrepopFormId = " + formId + " and PrepopUser = '" + encryptedUserName + "'", null, null, null, null);
            allFormsCursor.moveToFirst();
            while (!allFormsCursor.isAfterLast()) {
                PrepopForm prepopForm = cursorToPrepopForm(allFormsCursor);
                prepopForms.add(prepopForm);
                allFormsCursor.moveToNext();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }

        return prepopForms;
    }

    public List<PrepopForm> getPrepopFormsVisible(long formId) {
        List<PrepopForm> prepopForms = new ArrayList<>();
        Cursor allFormsCursor = null;

        try {
            String encryptedUserName = Encryption.convertData(InkworksService.getInstance().getLoggedInUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key), 1, true);
            allFormsCursor = mDatabase.query("PrepopForms", mAllFormsColumns, "PrepopFormId = " + formId + " and PrepopUser = '" + encryptedUserName + "' and PrepopStatus = 'PrepopVisible'", null, null, null, null);
            allFormsCursor.moveToFirst();
            while (!allFormsCursor.isAfterLast()) {
                PrepopForm prepopForm = cursorToPrepopForm(allFormsCursor);
                prepopForms.add(prepopForm);
                allFormsCursor.moveToNext();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }

        return prepopForms;
    }

    /**
     * Get the Prepop Form that matches prepopId
     *
     * @param prepopId The prepop id to look up
     * @return PrepopForm that matches prepopId, null if forms not found
     */
    public PrepopForm getPrepopForm(long prepopId) {
        Cursor allFormsCursor = null;

        try {
            allFormsCursor = mDatabase.query("PrepopForms", mAllFormsColumns, "PrepopId = " + prepopId, null, null, null, null);
            allFormsCursor.moveToFirst();
            // If more than one row shares this PrepopId, only the first one the query returns is
            // used.
            if (!allFormsCursor.isAfterLast()) {
                return cursorToPrepopForm(allFormsCursor);
            }
            else {
                return null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }
    }

    /**
     * Get the Prepop Form that matches username and PREPOP_NAME
     *
     * @param prepopNameTarget The prepop name to look up
     * @return PrepopForm that matches the prepop name for the logged in user, null if forms not found
     */
    public PrepopForm getPrepopFormFromPREPOP_NAMEandUserName(String prepopNameTarget) {
        Cursor allFormsCursor = null;
        try {
            String encryptedUserName = Encryption.convertData(InkworksService.getInstance().getLoggedInUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key), 1, true);
            // Uses bound arguments, so a prepop name containing a quote cannot break the SQL.
            allFormsCursor = mDatabase.query("PrepopForms", mAllFormsColumns,
                    "PrepopName = ? and PrepopUser = ?",
                    new String[]{prepopNameTarget, encryptedUserName}, null, null, null);
            allFormsCursor.moveToFirst();
            if (!allFormsCursor.isAfterLast()) {
                return cursorToPrepopForm(allFormsCursor);
            }
            else {
                return null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }
    }

    /**
     * Gets the prepop fields based on a prepopColumnId
     *
     * @return A collection of PrepopFields, or null if there was an error
     */
    public List<PrepopField> getPrepopFields(long prepopColumnId) {
        Cursor allFieldsCursor = null;
        List<PrepopField> prepopFields = new ArrayList<>();

        try {
            allFieldsCursor = mDatabase.query("PrepopFields", mAllFieldsColumns, "PrepopColumnId = " + prepopColumnId, null, null, null, null);
            allFieldsCursor.moveToFirst();
            while (!allFieldsCursor.isAfterLast()) {
                PrepopField prepopField = cursorToPrepopField(allFieldsCursor);
                prepopFields.add(prepopField);
                allFieldsCursor.moveToNext();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (allFieldsCursor != null) {
                allFieldsCursor.close();
            }
        }

        return prepopFields;
    }

    /**
     * Deletes the prepop form and fields from local database
     *
     * @param formID formid
     * @return A True or False
     */
    public boolean deletePrepopFormID(long formID) {
        boolean wasSuccessful = true;
        // If the lookup fails, getPrepopForms returns null and false is returned. An empty list
        // returns true.
        List<PrepopForm> prepopForms = getPrepopForms(formID);
        if (prepopForms == null) {
            return false;
        }
        for (PrepopForm form : prepopForms) {
            if (!deletePrepopForm(form)) {
                wasSuccessful = false;
            }
        }

        return wasSuccessful;
    }

    /**
     * Deletes the prepop form and fields from local database
     *
     * @param prepopForm A PrepopForm object
     * @return A True or False
     */
    public boolean deletePrepopForm(PrepopForm prepopForm) {
        try {
            // The form's local _id is the key that PrepopFields.PrepopColumnId refers to, not
            // PrepopId or PrepopFormId.
            long columnIndex = prepopForm.getColumnIndex();
            //Delete Prepop Fields
            List<PrepopField> fields = getPrepopFields(columnIndex);
            if (fields.size() > 0) {
                for (PrepopField field : fields) {
                    // The result of each field delete is ignored, so one failing field does not
                    // stop the form row from being removed.
                    deletePrepopField(field);
                }
            }
            mDatabase.delete("PrepopForms", "_id = " + columnIndex, null);

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes the prepop form and fields from local database
     *
     * @param prepopId A Prepop id
     * @return A True or False
     */
    public boolean deletePrepopForm(long prepopId) {
        try {
            PrepopForm form = getPrepopForm(prepopId);
            // A missing form is treated as success, so deleting the same id twice is harmless.
            if (form == null) {
                Log.d(PrepopDataSource.class.getName(), "prepop id: " + prepopId + " has already been removed");
                return true;
            }
            List<PrepopField> fields = getPrepopFields(form.getColumnIndex());
            if (fields.size() > 0) {
                for (PrepopField field : fields) {
                    deletePrepopField(field);
                }
            }
            mDatabase.delete("PrepopForms", "_id = " + form.getColumnIndex(), null);

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Will delete a prepop field from the Prepop Fields table
     *
     * @param prepopField A PrepopField object
     * @return A True or False
     */
    public boolean deletePrepopField(PrepopField prepopField) {
        try {
            long columnIndex = prepopField.getColumnIndex();
            mDatabase.delete("PrepopFields", "_id = " + columnIndex, null);

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Deletes the prepop form and fields from local database
     *
     * @param deletePrepopFormList comma delimited string of prepopforms to delete
     * @return A True or False
     */
    public boolean deletePrepopFormList(String deletePrepopFormList, String username) {
        Cursor allFormsCursor = null;
        try {

            // Encrypts the username that is passed in, not the logged in user, because PrepopUser
            // is stored encrypted and matched by exact ciphertext. This requires convertData to
            // return the same output for the same input and key every time.
            String encryptedUserName = Encryption.convertData(username, InkworksService.getInstance().getMainInstance().getString(R.string.key), 1, true);

            StringBuilder formIdList = new StringBuilder();
            for (String formId : deletePrepopFormList.split(",")) {
                String trimmedFormId = formId.trim();
                // Blank entries, such as those from a trailing comma in "12, 15," or an empty
                // input, are skipped. If no ids remain, the IN list is empty, the query matches no
                // rows, and the method returns true without deleting.
                if (trimmedFormId.isEmpty()) {
                    continue;
                }
                if (formIdList.length() > 0) {
                    formIdList.append(",");
                }
                formIdList.append(Long.parseLong(trimmedFormId));
            }

            // Each id is run through Long.parseLong before being joined into the IN list, so only
            // digits and commas reach the SQL text; a non-numeric entry throws
            // NumberFormatException and the method returns false before anything is deleted.
            allFormsCursor = mDatabase.query("PrepopForms", mAllFormsColumns, "PrepopUser = ? and PrepopFormId in (" + formIdList + ")", new String[]{encryptedUserName}, null, null, null);
            boolean firstTime = true;
            StringBuilder returnStringSB = new StringBuilder();
            if (allFormsCursor.moveToFirst()) {
                returnStringSB.append("(");
            }
            else {
                return true;
            }
            while (!allFormsCursor.isAfterLast()) {
                PrepopForm prepopForm = cursorToPrepopForm(allFormsCursor);
                if (firstTime) {
                    returnStringSB.append(prepopForm.getColumnIndex());
                    firstTime = false;
                } else {
                    returnStringSB.append(",");
                    returnStringSB.append(prepopForm.getColumnIndex());
                }
                allFormsCursor.moveToNext();
            }

            // Builds an IN list of local _id values, for example rows 4 and 9 give "(4,9)". The
            // length check is always true because the parentheses alone are two characters; the
            // early return on an empty cursor is what prevents an empty list.
            String returnString = returnStringSB.append(")").toString();
            if (returnString.length() > 0) {
                // Forms are deleted before their fields, and the two deletes are not wrapped in a
                // transaction, so a failure between them can leave field rows whose PrepopColumnId
                // points to a form that no longer exists.
                mDatabase.delete("PrepopForms", "_id in " + returnString, null);
                //Delete Prepop Fields
                mDatabase.delete("PrepopFields", "PrepopColumnId in " + returnString, null);
            }

        }
        catch (Exception ex) {
            Log.d(PrepopDataSource.class.getName(), "deletePrepopFormList - Exception: ", ex);
            return false;
        }
        finally {
            if (allFormsCursor != null) {
                allFormsCursor.close();
            }
        }
        return true;
    }

    /**
     * Inserts or updates the provided PrepopField object in the database
     *
     * @param prepopField The field object to insert or update
     * @return The field if the insertion or update was successful, null otherwise
     */
    public PrepopField insertOrUpdatePrepopField(PrepopField prepopField) {
        ContentValues values = getContentValuesPrepopField(prepopField);

        // Unlike forms, a field update that matches no row returns null. A failed insert, however,
        // stores -1 as the index and still returns the field.
        if (prepopField.getColumnIndex() != -1) {
            int recordsAffected = mDatabase.update("PrepopFields", values, "_id = " + prepopField.getColumnIndex(), null);
            if (recordsAffected > 0) {
                return prepopField;
            }

            return null;
        }

        prepopField.setColumnIndex(mDatabase.insert("PrepopFields", null, values));
        return prepopField;
    }

    /**
     * Inserts or updates the provided PrepopForm object in the database, retrying a failed insert once
     *
     * @param prepopForm The form object to insert or update
     * @return The form
     */
    public PrepopForm insertOrUpdatePrepopForm(PrepopForm prepopForm) {
        ContentValues values = getContentValuesPrepopForm(prepopForm);

        // Rows with an index of -1 have never been stored. Any other index is treated as an
        // existing row, and the result of the update is not checked, so the form is returned even
        // if no row matched.
        if (prepopForm.getColumnIndex() != -1) {
            mDatabase.update("PrepopForms", values, "_id = " + prepopForm.getColumnIndex(), null);
            return prepopForm;
        }
        long prepopColumnIndex = mDatabase.insert("PrepopForms", null, values);
        // Retried once after 500 ms, so this call blocks the calling thread for that time, and it
        // should not run on the UI thread. An exception from insert itself is not caught here.
        if (prepopColumnIndex == -1) {
            try {
                Thread.sleep(500);
                prepopColumnIndex = mDatabase.insert("PrepopForms", null, values);
            }
            catch (Exception ex) {
                Log.e(PrepopDataSource.class.getName(), "insertOrUpdatePrepopForm - Exception creating PrepopForm: " + ex.toString(), ex);
            }
        }
        prepopForm.setColumnIndex(prepopColumnIndex);
        return prepopForm;
    }

    protected ContentValues getContentValuesPrepopForm(PrepopForm prepopForm) {
        final int ENCRYPT_MODE = 1;
        ContentValues values = new ContentValues();

        // Sets _id only for rows that already exist, so that an insert lets SQLite assign a new
        // id, which is then read back from insert().
        if (prepopForm.getColumnIndex() != -1) {
            values.put("_id", prepopForm.getColumnIndex());
        }
        values.put("PrepopName", prepopForm.getPrepopName());
        values.put("PrepopId", prepopForm.getPrepopId());
        values.put("PrepopFormId", prepopForm.getFormId());
        values.put("PrepopVersionNumber", prepopForm.getVersionNumber());
        // Mode 1 encrypts here and mode 2 decrypts in cursorToPrepopForm. Both must use the same
        // key resource or stored users will stop matching the query filters.
        values.put("PrepopUser", Encryption.convertData(prepopForm.getPrepopUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key), ENCRYPT_MODE, true));
        values.put("PrepopStatus", prepopForm.getPrepopStatus());
        return values;
    }

    protected ContentValues getContentValuesPrepopField(PrepopField prepopField) {
        ContentValues values = new ContentValues();
        final int ENCRYPT_MODE = 1;

        if (prepopField.getColumnIndex() != -1) {
            values.put("_id", prepopField.getColumnIndex());
        }
        values.put("PrepopColumnId", prepopField.getPrepopColumnId());
        values.put("PrepopFieldName", prepopField.getFieldName());
        // Field values are stored encrypted while field names stay in plain text, so queries can
        // filter on names but not on values.
        values.put("PrepopFieldValue", Encryption.convertData(prepopField.getFieldValue(), InkworksService.getInstance().getMainInstance().getString(R.string.key), ENCRYPT_MODE, true));

        return values;
    }

    /**
     * The column positions must match the order of mAllFormsColumns: 0 is _id and 5 is the
     * encrypted user. Reordering that array silently breaks this mapping.
     */
    protected PrepopForm cursorToPrepopForm(Cursor cursor) {
        final int DECRYPT_MODE = 2;

        PrepopForm prepopForm = new PrepopForm();
        prepopForm.setColumnIndex(cursor.getLong(0));
        prepopForm.setPrepopName(cursor.getString(1));
        prepopForm.setPrepopId(cursor.getLong(2));
        prepopForm.setFormId(cursor.getLong(3));
        prepopForm.setVersionNumber(cursor.getLong(4));
        prepopForm.setPrepopUser(Encryption.convertData(cursor.getString(5), InkworksService.getInstance().getMainInstance().getString(R.string.key), DECRYPT_MODE, true));
        prepopForm.setPrepopStatus(cursor.getString(6));

        return prepopForm;
    }

    /**
     * The column positions must match the order of mAllFieldsColumns.
     */
    protected PrepopField cursorToPrepopField(Cursor cursor) {
        final int DECRYPT_MODE = 2;

        PrepopField prepopField = new PrepopField();
        prepopField.setColumnIndex(cursor.getLong(0));
        prepopField.setPrepopColumnId(cursor.getLong(1));
        prepopField.setFieldName(cursor.getString(2));
        prepopField.setFieldValue(Encryption.convertData(cursor.getString(3), InkworksService.getInstance().getMainInstance().getString(R.string.key), DECRYPT_MODE, true));

        return prepopField;
    }

}
