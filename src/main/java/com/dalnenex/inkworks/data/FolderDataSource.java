/*
 * Reads and writes rows of the Folder table through a database handle taken from
 * InkworksDatabaseHelper, so open must be called before any query, insert, update or delete, and
 * close releases it afterwards. Usernames are passed through Encryption.convertData with the app's
 * key before they are stored or matched, and cursorToFolderItem converts them back when it builds
 * items. Folders form a tree through FolderParent. deleteFolder walks that tree depth first and
 * rewrites the folder references held in UserApplicationRelationship rows, using one transaction
 * per folder.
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
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.FolderItem;
import com.dalnenex.inkworks.data.table.UserApplicationRelationship;

import java.util.ArrayList;
import java.util.List;

public class FolderDataSource {
    private SQLiteDatabase mDatabase;
    private InkworksDatabaseHelper mHelper;

    private UserApplicationDataSource userApplicationDataSource;

    /**
     * Column order here fixes the indexes 0 to 3 that cursorToFolderItem reads by position.
     */
    private static final String[] allColumns = { "_id", "FolderName",
            "FolderUsername", "FolderParent"
    };

    public FolderDataSource(final Context context) {
        mHelper = new InkworksDatabaseHelper(context);
        // deleteFolder hands this source its own open database before it reads relationships, so
        // those reads share the same transaction.
        userApplicationDataSource = new UserApplicationDataSource(context);
    }

    /**
     * Must run before any other method. forWrite picks a writable handle, which insert, update and
     * delete need.
     */
    public void open(final boolean forWrite) throws SQLiteException {
        if (forWrite) {
            mDatabase = mHelper.getWritableDatabase();
        } else {
            mDatabase = mHelper.getReadableDatabase();
        }
    }

    public void close() {
        mHelper.close();
    }

    /**
     * Returns the logged-in user's folders directly under parent. The list is empty when none
     * match, and the method returns null when the lookup throws, for example when open was never
     * called.
     */
    public List<FolderItem> getFolderList(final long parent) {
        Cursor cursor = null;
        try {
            // The user name is converted with the same arguments as on write, so it can equal the
            // stored FolderUsername value.
            String currentUser = Encryption.convertData(InkworksService.getInstance().getLoggedInUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key),
                    1, true);
            cursor = mDatabase.query("Folder", allColumns,
                    "FolderUsername = '" + currentUser + "' and "
                            + "FolderParent = '" + parent + "'", null, null, null, null);
            if (cursor.moveToFirst()) {
                List<FolderItem> folderList = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    FolderItem folderItem = cursorToFolderItem(cursor);
                    folderList.add(folderItem);
                    cursor.moveToNext();
                }
                return folderList;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when that user already has a folder with this name under this parent. The limit of one
     * row stops at the first match, and errors also give false.
     */
    public boolean folderAlreadyExists(FolderItem folderItem) {
        Cursor cursor = null;
        try {
            String item = Encryption.convertData(folderItem.getUsername(), InkworksService.getInstance().getMainInstance().getString(R.string.key),
                    1, true);

            cursor = mDatabase.query("Folder", allColumns,
                    "FolderUsername = '" + item + "' and " +
                            "FolderParent = '" + folderItem.getParent() + "' and " +
                            "FolderName = ?", new String[] { folderItem.getName() }, null, null, null, "1");
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    
    public FolderItem insertFolderItem(final FolderItem folderItem) {
        ContentValues values = getContentValuesFolderItem(folderItem);
        // The insert returns -1 on failure; it is retried once after 500 ms, and a row that still
        // can't be inserted keeps the index -1.
        long index = mDatabase.insert("Folder", null, values);
        if (index == -1) {
            try {
                Thread.sleep(500);
                index = mDatabase.insert("Folder", null, values);
            } catch (Exception e) {
                Log.e(FolderDataSource.class.getName(),
                        "insertOrUpdatePrepopForm - Exception creating PrepopForm: " + e.toString(), e);
            }
        }
        // A new item with index -1 receives the generated row id here, for example 42, so later
        // updates and deletes can find it by _id.
        folderItem.setColumnIndex(index);
        return folderItem;
    }

    public boolean updateFolderItem(final FolderItem folderItem) {
        ContentValues values = getContentValuesFolderItem(folderItem);
        // Matches by _id alone, with no user filter. Returns true when at least one row changed.
        return mDatabase.update("Folder", values,
                "_id = '" + folderItem.getColumnIndex() + "'", null) > 0;

    }

    /**
     * Returns the row only if it belongs to the logged-in user. Returns null when the row is
     * absent or the lookup throws.
     */
    public FolderItem getFolderItem(final long index) {
        Cursor cursor = null;
        try {
            String currentUser = Encryption.convertData(InkworksService.getInstance().getLoggedInUser(), InkworksService.getInstance().getMainInstance().getString(R.string.key),
                    1, true);
            cursor = mDatabase.query("Folder", allColumns,
                    "FolderUsername = '" + currentUser + "' and "
                            + "_id = '" + index + "'", null, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return cursorToFolderItem(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean deleteFolder(final FolderItem item) {
        // Children are looked up under the logged-in user, not under item's username. Each
        // recursive call commits its own transaction before this folder's transaction begins.
        List<FolderItem> children = getFolderList(item.getColumnIndex());
        for (FolderItem child : children) {
            deleteFolder(child);
        }
        mDatabase.beginTransaction();
        userApplicationDataSource.useDataBaseHelper(mDatabase);
        try {
            String currentUser = Encryption.convertData(item.getUsername(), InkworksService.getInstance().getMainInstance().getString(R.string.key),
                    1, true);

            List<UserApplicationRelationship> relationships = userApplicationDataSource.getUserRelationshipByFolder(item.getUsername(), item.getColumnIndex());
            for (UserApplicationRelationship relationship : relationships) {
                List<Long> folders = relationship.getFolders();

                // An application filed only in this folder moves to the parent: folders [7] with
                // parent 3 becomes 3. Otherwise this folder's id is removed, and the rest of the
                // list, such as [7, 9] minus 7, is written back as a string.
                if (folders.size() == 1) {
                    mDatabase.execSQL("update UserApplicationRelationship set UserApplicationFolder = '" + item.getParent() + "' " +
                            "WHERE UserApplicationLinkUsername = '" + currentUser + "' and _id = " + relationship.getColumnIndex());
                } else {
                    folders.remove(item.getColumnIndex());
                    String newFolderArray = UserApplicationRelationship.Companion.convertArrayToStringArray(folders);
                    mDatabase.execSQL("update UserApplicationRelationship set UserApplicationFolder = '" + newFolderArray + "' " +
                            "WHERE UserApplicationLinkUsername = '" + currentUser + "' and _id = " + relationship.getColumnIndex());
                }
            }
            // The folder row is deleted last. If an earlier relationship update throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every change in
            // this transaction.
            mDatabase.delete("Folder", "_id = '" + item.getColumnIndex() + "'", null);
            mDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(FolderDataSource.class.getName(),
                    "DeleteFolder - Exception deleting FolderItem: " + e.toString(), e);
        } finally {
            mDatabase.endTransaction();
        }
        // Reached only after a caught exception, when the transaction has already been rolled
        // back.
        return false;
    }

    /**
     * Reads by position in allColumns order, and converts the stored username with argument 2
     * instead of the 1 used on write.
     */
    private FolderItem cursorToFolderItem(final Cursor cursor) {
        FolderItem folderItem = new FolderItem();
        folderItem.setColumnIndex(cursor.getLong(0));
        folderItem.setName(cursor.getString(1));
        folderItem.setUsername(Encryption.convertData(cursor.getString(2), InkworksService.getInstance().getMainInstance().getString(R.string.key),
                2, true));
        folderItem.setParent(cursor.getLong(3));

        return folderItem;
    }

    private ContentValues getContentValuesFolderItem(final FolderItem folderItem) {
        ContentValues values = new ContentValues();
        // -1 marks an unsaved item. Leaving _id out lets SQLite assign a new row id on insert,
        // while a known id is kept so that updates rewrite the same row.
        if (folderItem.getColumnIndex() != -1) {
            values.put("_id", folderItem.getColumnIndex());
        }
        values.put("FolderName", folderItem.getName());
        values.put("FolderUsername", Encryption.convertData(folderItem.getUsername(), InkworksService.getInstance().getMainInstance().getString(R.string.key),
                1, true));
        values.put("FolderParent", folderItem.getParent());
        return values;
    }

}
