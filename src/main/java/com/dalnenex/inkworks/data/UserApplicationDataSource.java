package com.dalnenex.inkworks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.connect.SecurityModule.Encryption;
import com.dalnenex.inkworks.connect.SecurityModule.helpers.UserAppRltHelper;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.UserApplicationRelationship;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 *
 * Intersection table between the login username and the forms available to that user.
 * Each row holds the form key, the encrypted username, the folder keys in a string
 * and the status of the relationship (e.g. Available or Hidden).
 */


public class UserApplicationDataSource {

    // Database fields
    private SQLiteDatabase mDatabase;
    private InkworksDatabaseHelper mHelper;
    /**
     * Column order matters: cursorToUserApplicationRelationship reads values by position 0 to 4,
     * so reordering this array changes which field each value lands in.
     */
    private static final String[] allColumns =
        {"_id",
        "EFormList_id",
        "UserApplicationLinkUsername",
        "UserApplicationFolder",
        "UserApplicationStatus"};


    public UserApplicationDataSource(Context context) {
        mHelper = new InkworksDatabaseHelper(context);
    }

    protected static String[] getAllColumns() {
        return allColumns;
    }

    // DataBase Open and Close
    /**
     * Open the database connection.
     * @param writable if true will open database in writable mode, otherwise readable.
     * @throws SQLiteException if the database cannot be opened
     */
    public void open(boolean writable) throws SQLiteException{

        if (writable) {
            mDatabase = mHelper.getWritableDatabase();
        }
        else {
            mDatabase = mHelper.getReadableDatabase();
        }
    }

    public void useDataBaseHelper(SQLiteDatabase helper) {
        mDatabase = helper;
    }

    /**
     * Close the database connection.
     */
    public void close() {

        mHelper.close();
    }

    //END DataBase Open and Close


    /**
     * GetUserApplicationRelationshipList- return a list of user and applications relationships
     */
    public List<UserApplicationRelationship> getUserApplicationRelationshipList(String username) {
        List<UserApplicationRelationship> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            username = Encryption.convertData(username,
                    InkworksService.getInstance().getMainInstance().getString(R.string.key), Cipher.ENCRYPT_MODE, true);

            // The stored username column holds ciphertext, so the plain name is encrypted with the
            // same key and mode before matching; this only finds rows if the encryption gives the
            // same output for the same input every time.
            cursor = mDatabase.query("UserApplicationRelationship",
                    allColumns, "UserApplicationLinkUsername = ?", new String[] { username }, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                UserApplicationRelationship relationship = cursorToUserApplicationRelationship(cursor);

                list.add(relationship);
                cursor.moveToNext();
            }
        }
        catch (Exception e) {

            Log.e(EFormListDataSource.class.getName(),
                    "Exception with getAllListItems: " + e.toString(),e);
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }

        UserAppRltHelper helper = UserAppRltHelper.INSTANCE;

        // A user can hold several rows for the same form, so the list is passed through
        // removeAppDuplicates before returning; an exception during the query still returns
        // whatever rows were read before it.
        return helper.removeAppDuplicates(list);
    }

    /**
     * GetUserRelationshipByFolder- return the available user and applications relationships in the given folder
     */
    public List<UserApplicationRelationship> getUserRelationshipByFolder(String username, long folderKey) {
        List<UserApplicationRelationship> list = new ArrayList<>();
        List<UserApplicationRelationship> sortedList = new ArrayList<>();
        Cursor cursor = null;

        try {
            username = Encryption.convertData(username,
                    InkworksService.getInstance().getMainInstance().getString(R.string.key), Cipher.ENCRYPT_MODE, true);

            // Only rows with status 'Available' are returned, so hidden forms never show up in a
            // folder listing.
            cursor = mDatabase.query("UserApplicationRelationship",
                    allColumns, "UserApplicationLinkUsername = ?"
                    + " and UserApplicationStatus = 'Available'"
                    , new String[] { username }, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                UserApplicationRelationship relationship = cursorToUserApplicationRelationship(cursor);

                list.add(relationship);
                cursor.moveToNext();
            }
        }
        catch (Exception e) {

            Log.e(EFormListDataSource.class.getName(),
                    "Exception with getAllListItems: " + e.toString(),e);
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }

        //Get ones in the correct folder
        for(UserApplicationRelationship app : list) {
            if(app.containsFolder(folderKey)) {
                sortedList.add(app);
            }
        }


        return sortedList;
    }

    /**
     * GetAvailableUserApplicationRelationshipFKeys- return a list of selectable user applications
     *  with duplicate app keys removed
     */
    public List<Long> getAvailableUserApplicationRelationshipFKeys(String username) {

        List<Long> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            username = Encryption.convertData(username,
                    InkworksService.getInstance().getMainInstance().getString(R.string.key), Cipher.ENCRYPT_MODE, true);

            cursor = mDatabase.query("UserApplicationRelationship",
                    allColumns, "UserApplicationLinkUsername = ?"
                    + " and UserApplicationStatus = 'Available'"
                    , new String[] { username }, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                UserApplicationRelationship relationship = cursorToUserApplicationRelationship(cursor);

                list.add(relationship.getAppKey());
                cursor.moveToNext();
            }
        }
        catch (Exception e) {

            Log.e(EFormListDataSource.class.getName(),
                    "Exception with getAllListItems: " + e.toString(),e);
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }

        UserAppRltHelper helper = UserAppRltHelper.INSTANCE;

        // Several rows can share one form key, so duplicate keys are removed before returning.
        return helper.removeLongDuplicates(list);
    }

    /**
     * GetUserApplicationRelationshipInFolderFKeys- return a list of selectable user applications in a folder
     *  with duplicate app keys removed
     */
    public List<Long> getUserApplicationRelationshipInFolderFKeys(String username, long folderKey) {

        List<UserApplicationRelationship>  userApplicationRelationshipList = getUserRelationshipByFolder(username, folderKey);

        List<Long> list = new ArrayList<>();

        // The list from getUserRelationshipByFolder is already filtered to this folder, so this
        // check repeats that filter.
        for (UserApplicationRelationship relationship : userApplicationRelationshipList) {
            if(relationship.containsFolder(folderKey)) {
                list.add(relationship.getAppKey());
            }
        }

        UserAppRltHelper helper = UserAppRltHelper.INSTANCE;

        return helper.removeLongDuplicates(list);
    }

    /**
     * SingleUserHasApp
     * Return true if exactly one relationship exists for this app
     */
    public boolean singleUserHasApp(long applicationFKey) {

        Cursor cursor = null;

        boolean hasSingleUser = false;

        try {

            // Counts every relationship row for the form across all users; the result is true only
            // for a count of exactly 1, and false for zero, for several, or when the query fails.
            cursor = mDatabase.rawQuery("select count(1) from UserApplicationRelationship"
                            + " where EFormList_id = " + applicationFKey
                    , null);

            if (cursor.moveToFirst()) {

                int i = cursor.getInt(0);

                if(i==1) {
                    hasSingleUser=true;
                }

            }
        }
        catch (Exception e) {

            Log.e(EFormListDataSource.class.getName(),
                    "Exception with getAllListItems: " + e.toString(),e);
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }

        return hasSingleUser;
    }


    /**
     * GetUserApplicationFromInkworksListItemFKey- return the logged in user's relationship to the given form, or null
     */
    public UserApplicationRelationship getUserApplicationFromInkworksListItemFKey(long formListFKey) {

        Cursor cursor = null;

        String username = InkworksService.getInstance().getLoggedInUser();


        try {
            username = Encryption.convertData(username,
                    InkworksService.getInstance().getMainInstance().getString(R.string.key), Cipher.ENCRYPT_MODE, true);

            // The form key is a long written directly into the SQL as a quoted literal, while the
            // username is bound as a parameter.
            cursor = mDatabase.query("UserApplicationRelationship",
                    allColumns, "UserApplicationLinkUsername = ?"
                            + " and EFormList_id = '" + formListFKey + "'"
                    , new String[] { username }, null, null, null);


            // Only the first matching row is used; when there is none, null is returned, and null
            // is also returned after any exception.
            if (!cursor.moveToFirst()) {
                return null;
            }
            else {
                UserApplicationRelationship relationship = cursorToUserApplicationRelationship(cursor);
                return relationship;
            }



        }
        catch (Exception e) {

            Log.e(EFormListDataSource.class.getName(),
                    "Exception with getAllListItems: " + e.toString(),e);
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * hideUserInkworksListItemList
     * Marks a list of forms as hidden for a user
     *
     * @param userApplicationRelationshipList  comma separated list of form keys to be hidden
     * @param username the user the forms belong to
     */
    public void hideUserInkworksListItemList(String userApplicationRelationshipList, String username){

        try {

            username = Encryption.convertData(username,
                    InkworksService.getInstance().getMainInstance().getString(R.string.key), Cipher.ENCRYPT_MODE, true);

        // The key list is placed directly into the IN clause, so the caller must pass a
        // comma-separated list of numeric keys; an empty string makes the SQL invalid, and that
        // error is logged and swallowed.
        mDatabase.execSQL("update UserApplicationRelationship"
                + " set UserApplicationStatus = 'Hidden'"
                + " WHERE UserApplicationLinkUsername = ?"
                + " and EFormList_id in ("
                + userApplicationRelationshipList
                    + ")", new Object[] { username });
        }
        catch (Exception e) {

            Log.e(EFormListDataSource.class.getName(),
                    "Exception with deleteInkworksListItemList: " + e.toString(),e);
        }
    }


    /**
     * getContentValues
     * Convert a UserApplicationRelationship Into Content Values
     *
     * @param ulr The relationship to be saved
     */
    protected ContentValues getContentValues(UserApplicationRelationship ulr) {
        ContentValues values = new ContentValues();
        values.put("EFormList_id", ulr.getAppKey());
        // The username is stored encrypted here, and every query encrypts its argument the same
        // way so the values match.
        values.put("UserApplicationLinkUsername", Encryption.convertData(ulr.getUsername(),
                InkworksService.getInstance().getMainInstance().getString(R.string.key), Cipher.ENCRYPT_MODE, true));
        values.put("UserApplicationFolder", UserApplicationRelationship.Companion.convertArrayToStringArray(ulr.getFolders()));
        values.put("UserApplicationStatus", ulr.getStatus());
        return values;
    }


    /**
     * updateUserApplicationRelationship
     * updates a UserApplicationRelationship item
     *  @param item
     * @return boolean
     */
    public boolean updateUserApplicationRelationship(UserApplicationRelationship item) {

        boolean result = false;
        try {
            ContentValues values = getContentValues(item);
            long index = item.getColumnIndex();
            // Rows are matched by the _id held in the item's column index, so the item must come
            // from the database or from createUserApplicationRelationship; the result is false
            // when no row matched or an exception occurred.
            result = mDatabase.update("UserApplicationRelationship",
                    values, "_id = " + index, null) > 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * createUserApplicationRelationship
     * Inserts a UserApplicationRelationship, retrying a failed insert once
     *
     * @param ulr The relationship to persist in the database
     */
    public UserApplicationRelationship createUserApplicationRelationship(UserApplicationRelationship ulr) {

        long result = -1;
        ContentValues values = getContentValues(ulr);
        result = mDatabase.insert("UserApplicationRelationship", null, values);

        // Retries once after 500 ms, so a permanent failure leaves the row id -1.
        if (result == -1) {
            try {
                Thread.sleep(500);
                result = mDatabase.insert("UserApplicationRelationship", null, values);
            }
            catch (Exception e) {
                Log.e(TransactionDataSource.class.getName(),
                        "createTransaction - Exception creating UserApplicationRelationship: " + e.toString(),e);
            }
        }

        ulr.setColumnIndex(result);
        return ulr;
    }


    /**
     * Convert a Cursor pointing to a UserApplicationRelationship row.
     * @param cursor A database cursor that currently points to the relationship data
     * to convert into a UserApplicationRelationship.
     * @return A UserApplicationRelationship object
     */
    protected UserApplicationRelationship cursorToUserApplicationRelationship(Cursor cursor) {

        UserApplicationRelationship record = new UserApplicationRelationship();

        long rowId = cursor.getLong(0);

        record.setColumnIndex(rowId);

        long numericCode = cursor.getLong(1);

        record.setAppKey(numericCode);

        String username = cursor.getString(2);

        // The stored username is decrypted back to plain text, so callers only see the plain name.
        username = Encryption.convertData(username,
                InkworksService.getInstance().getMainInstance().getString(R.string.key), Cipher.DECRYPT_MODE, true);

        record.setUsername(username);

        String folders = cursor.getString(3);

        record.setFolders(UserApplicationRelationship.Companion.convertStringArrayToArray(folders));

        String status = cursor.getString(4);

        record.setStatus(status);

        return record;
    }
}
