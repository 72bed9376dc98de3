/*
 * Stores and reads form transactions in the SQLite table "[Transaction]" through a database handle
 * opened by open() and released by close(), which callers must pair around every other call.
 * Writes go through getContentValues and reads through cursorToTransaction, which between them
 * pass the user name, pen data, strokes and password hash through Encryption.convertData with the
 * app's string key and turn dates into text and back with one shared format. Lists and counts
 * filter rows by the converted user name and by a Status text such as Sending, Sent, Parked,
 * Broken or AutoSaved. Deletion removes attached photos and dynamic fields before the transaction
 * row, and listing all history first purges sent rows older than thirty days.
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
import com.dalnenex.inkworks.data.table.Transaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TransactionDataSource {
    /**
     * Projection used by every query here; cursorToTransaction reads columns by position, so this
     * order (0 is _id, 15 is AutoSaveTransaction) must stay in step with its indexes.
     */
    private static final String[] ALL_COLUMNS = {"_id", "FormId","Sent","UserName","SavedDateTime","FormName","PenDataXml","StrokesXml",
                                                 "SentDate","AddedDate","Status","HistoryItemIndex","PasswordHash","PrepopId","PrepopName",
                                                 "AutoSaveTransaction"};

    /**
     * Null until open() is called, and replaced by a fresh handle from the helper on each open().
     */
    private SQLiteDatabase mDatabase;
    private InkworksDatabaseHelper mHelper;
    private Context mContext;
    /**
     * Shared by getContentValues and cursorToTransaction, so the text written to the date columns
     * is always parsed back with the same pattern of milliseconds plus zone offset.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Only builds the helper; no database is opened until open() is called.
     */
    public TransactionDataSource(Context context)
    {
        mContext = context;
        mHelper = new InkworksDatabaseHelper(context);
    }

    /**
     * Picks a writable or read-only handle from the helper; updateTransaction also calls this with
     * true to reconnect after a failed update.
     */
    public void open(boolean isWrite) throws SQLiteException
    {
        if (isWrite)
            mDatabase = mHelper.getWritableDatabase();
        else
            mDatabase = mHelper.getReadableDatabase();
    }

    /**
     * Closes the helper, which owns the handle, rather than the mDatabase field directly.
     */
    public void close()
    {
        mHelper.close();
    }

    protected static String[] getAllColumns() { return ALL_COLUMNS; }

    /**
     * Returns the single row with this _id mapped through cursorToTransaction, or null when no row
     * matches.
     */
    public Transaction getTransactionFromId(long transactionId)
    {
        Transaction transaction = null;

        Cursor cursor = null;
        try
        {
            cursor = mDatabase.query("[Transaction]", ALL_COLUMNS, "_id = '"+ transactionId +"'",null,null,null,null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                transaction = cursorToTransaction(cursor);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return transaction;
    }

    /**
     * Purges expired sent rows first, then lists every non-AutoSaved row for the user, newest
     * AddedDate first.
     */
    public List<Transaction> getAllHistory(String username)  {

        deleteOldHistory();

        List<Transaction> transactions = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            // UserName is stored in converted form by getContentValues, so the plain name must be
            // converted the same way before it can match the column.
            username = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"UserName = '"+ username + "' and Status != 'AutoSaved'",null,null,null,"AddedDate DESC");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Transaction t = cursorToTransaction(cursor);
                    transactions.add(t);
                    cursor.moveToNext();
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e(TransactionDataSource.class.getName(), "getAllHistory - OutOfMemoryError retrieving history: " + e.toString(), e);
            // Returns null rather than an empty list when mapping the rows runs out of memory, so
            // callers have to tell the two apart.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return transactions;
    }

    /**
     * Counts the same rows getAllHistory lists but does not purge first, so until getAllHistory
     * runs the count can include sent rows older than thirty days.
     */
    public int getAllHistoryCount(String username)  {

        int count = 0;

        Cursor cursor = null;
        try
        {
            username = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.rawQuery("select count(1) from [Transaction] where UserName = '"+ username + "' and Status != 'AutoSaved'", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * Parked and Broken rows are listed together, newest AddedDate first.
     */
    public List<Transaction> getParkedHistory(String username)  {

        List<Transaction> transactions = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            String encryptedUsername = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"UserName = '"+ encryptedUsername + "' and (Status = 'Parked' OR Status = 'Broken')",null,null,null,"AddedDate DESC");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Transaction t = cursorToTransaction(cursor);
                    transactions.add(t);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return transactions;
    }

    /**
     * Uses the same Parked-or-Broken filter as getParkedHistory so the count matches that list's
     * size.
     */
    public int getParkedHistoryCount(String username)  {

        int count = 0;

        Cursor cursor = null;
        try
        {
            String encryptedUsername = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.rawQuery("select count(1) from [Transaction] where UserName = '"+ encryptedUsername + "' and (Status = 'Parked' OR Status = 'Broken')", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * Delegates to getStatusList, so this list is ordered by SavedDateTime rather than AddedDate.
     */
    public List<Transaction> getSendingHistory(String username)  {
        return getStatusList(username,"Sending");
    }

    public int getSendingHistoryCount(String username)  {
        return getStatusCount(username, "Sending");
    }

    /**
     * Sent rows are ordered by SentDate, newest first.
     */
    public List<Transaction> getSentHistory(String username)  {

        List<Transaction> transactions = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            username = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"UserName = '"+ username + "' and Status = 'Sent'",null,null,null,"SentDate DESC");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Transaction t = cursorToTransaction(cursor);
                    transactions.add(t);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return transactions;
    }

    public int getSentHistoryCount(String username)  {
        return getStatusCount(username, "Sent");
    }

    /**
     * Counts Sending rows for every user; there is no user name filter here, unlike
     * getSendingHistoryCount.
     */
    public int getAllSendingCount()  {

        int count = 0;

        Cursor cursor = null;
        try
        {
            cursor = mDatabase.rawQuery("select count(1) from [Transaction] where Status = 'Sending'", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * AutoSaved rows are ordered by SentDate, newest first.
     */
    public List<Transaction> getAutoSavedList(String username)  {
        List<Transaction> transactions = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            username = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"UserName = '"+ username + "' and Status = 'AutoSaved'",null,null,null,"SentDate DESC");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Transaction t = cursorToTransaction(cursor);
                    transactions.add(t);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return transactions;
    }

    public int getAutoSavedCount(String username)  {
        return getStatusCount(username,"AutoSaved");
    }

    /**
     * General form behind getSendingHistory: the status text is matched exactly and rows come back
     * newest SavedDateTime first.
     */
    public List<Transaction> getStatusList(String username, String status)  {
        List<Transaction> transactions = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            username = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"UserName = '"+ username + "' and Status = '" + status + "'",null,null,null,"SavedDateTime DESC");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Transaction t = cursorToTransaction(cursor);
                    transactions.add(t);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return transactions;
    }

    /**
     * Returns 0 when the count query yields no row; backs the Sending, Sent and AutoSaved counts.
     */
    public int getStatusCount(String username, String status)  {
        int count = 0;

        Cursor cursor = null;
        try
        {
            username = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);

            cursor = mDatabase.rawQuery("select count(1) from [Transaction] where UserName = '"+ username + "' and Status = '" + status + "'", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * Limits the query to one Sending row with no ordering, so which of several queued rows comes
     * back is up to SQLite; returns null when nothing is queued.
     */
    public Transaction getNextSendingItem()  {
        Transaction transaction = null;

        Cursor cursor = null;
        try
        {
            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"Status = 'Sending'",null,null,null,null,"1");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                transaction = cursorToTransaction(cursor);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return transaction;
    }

    /**
     * Finds a row whose AutoSaveTransaction column holds the given id and returns the first match,
     * or null on no match or on any exception.
     */
    public Transaction getLinkedAutoSavedTransaction(long savedTransactionId)  {
        Transaction transaction = null;

        Cursor cursor = null;
        try
        {
            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"AutoSaveTransaction = '"+ savedTransactionId + "'",null,null,null,null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                transaction = cursorToTransaction(cursor);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }finally
        {
            if (cursor != null)
                cursor.close();
        }
        return transaction;
    }

    /**
     * Both values are converted with the same key as on insert so they match the stored column
     * form; any failure is logged and swallowed.
     */
    public void updateUserPassword(String username, String password)
    {
        try
        {
            username = Encryption.convertData(username, mContext.getString(R.string.key), 1, true);
            password = Encryption.convertData(password, mContext.getString(R.string.key), 1, true);

            // Only rows whose stored hash differs are rewritten, so rows already holding the new
            // value are left alone.
            mDatabase.execSQL("update [Transaction] set PasswordHash = '"+ password + "' WHERE UserName = '" + username + "' and PasswordHash != '" + password + "'");
        }
        catch (Exception e)
        {
            Log.e(TransactionDataSource.class.getName(), "Exception updating user password: " + e.toString(), e);
        }
    }

    /**
     * Deletes every Sent row whose SentDate is more than thirty days before now, including its
     * photos and dynamic fields.
     */
    private void deleteOldHistory()  {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date today = new Date();
        Calendar expireDateCal = new GregorianCalendar();
        expireDateCal.setTime(today);
        // The cutoff keeps the current time of day; run at 14:00 on day 40 of a year, it falls at
        // 14:00 on day 10.
        expireDateCal.add(Calendar.DAY_OF_YEAR, -30);
        String expireDate = df.format(expireDateCal.getTime());

        Cursor cursor = null;
        try
        {
            // SentDate is compared as text; because the pattern runs from year down to
            // millisecond, text order follows time order for values written with the same zone
            // offset.
            cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"Status = 'Sent' AND SentDate < '" + expireDate + "'",null,null,null,null);
            if (cursor.getCount() > 0)
            {
                // Ids are gathered in full before any deletion, so rows are not removed from the
                // table while this cursor is still being walked.
                List<Long> indexes = new ArrayList<>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    Transaction t = cursorToTransaction(cursor);
                    indexes.add(t.getColumnIndex());
                    cursor.moveToNext();
                }

                // Delete the transaction and its dynamic fields...
                for (long index : indexes)
                    deleteTransaction(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Removes every Sending row, for all users, together with its photos and dynamic fields.
     */
    public void deletePending()  {
        Cursor cursor = mDatabase.query("[Transaction]",ALL_COLUMNS,"Status = 'Sending'",null,null,null,null);
        if (cursor.getCount() > 0)
        {
            List<Long> indexes = new ArrayList<>();
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                // Column 0 of the projection is _id, so no full mapping through
                // cursorToTransaction is needed here.
                indexes.add(cursor.getLong(0));
                cursor.moveToNext();
            }
            cursor.close();

            // Delete the transaction and its dynamic fields...
            for (long index : indexes)
                deleteTransaction(index);
        }
    }

    /**
     * Marks every Sending row as Sent in one statement without touching SentDate, so
     * deleteOldHistory later ages these rows by whatever SentDate they already hold.
     */
    public void movePendingToSent()  {
        try {
            mDatabase.execSQL("update [Transaction] set Status = 'Sent' WHERE Status = 'Sending'");
        } catch (Exception e) {
            Log.e(TransactionDataSource.class.getName(), "Exception updating user password: " + e.toString(), e);
        }
    }

    /**
     * Removes attached photos, then dynamic fields, then the row itself, each helper source opened
     * and closed within this call; a failure in either of the first two is swallowed so the
     * transaction row is still deleted.
     */
    public void deleteTransaction(long columnIndex)  {

        AttachedPhotoDataSource attachedPhotoSource = null;
        try {
            // The helper sources are built from the service's main instance rather than from
            // mContext.
            attachedPhotoSource = new AttachedPhotoDataSource(InkworksService.getInstance().getMainInstance());
            attachedPhotoSource.open(true);
            attachedPhotoSource.deleteTransactionPhotos(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (attachedPhotoSource != null)
                attachedPhotoSource.close();
        }

        DynamicFieldDataSource dynamicFieldSource = null;
        try {
            dynamicFieldSource = new DynamicFieldDataSource(InkworksService.getInstance().getMainInstance());
            dynamicFieldSource.open(true);
            dynamicFieldSource.deleteTransactionDynamicFields(columnIndex);
        } catch (Exception e) {
            // ignored; the transaction row is deleted regardless
        } finally {
            if (dynamicFieldSource != null)
                dynamicFieldSource.close();
        }

        // Runs on this source's own handle, so open(true) must have been called first.
        mDatabase.delete("[Transaction]", "_id = " + columnIndex, null);
    }

    /**
     * Inserts the transaction as a new row and stores the resulting row id back on the same
     * object, which is also what is returned.
     */
    public Transaction createTransaction(Transaction transaction) {

        ContentValues values = getContentValues(transaction);

        // we don't have the columnIndex... this should insert a new one - NOT update it
        long insertId = mDatabase.insert("[Transaction]", null, values);

        // If the db is locked, wait and retry once
        if (insertId == -1) {
            // Retries after 500 ms. If the insert still fails, the row id stays -1.
            try {
                Thread.sleep(500);
                insertId = mDatabase.insert("[Transaction]", null, values);
            } catch (Exception ex) {
                Log.e(TransactionDataSource.class.getName(), "createTransaction - Exception creating Transaction: " + ex.toString(), ex);
            }
        }
        // A row id of -1 after both attempts leaves the object marked as unsaved, so a later
        // updateTransaction call will route it back through createTransaction.
        transaction.setColumnIndex(insertId);
        return transaction;
    }

    /**
     * Rewrites the row matching the transaction's column index, inserting instead when it has
     * none; the same object is returned whether or not the update took effect.
     */
    public Transaction updateTransaction(Transaction transaction)
    {
        ContentValues values = getContentValues(transaction);

        long columnIndex = transaction.getColumnIndex();
        // -1 is the value an unsaved transaction carries, including one whose insert failed in
        // createTransaction.
        if (columnIndex == -1)
        {
            return createTransaction(transaction);
        }

        // If the db is locked, wait and save
        boolean result = false;
        try {
            // The update counts as a success only if it changed at least one row. If no row has
            // this _id, the update returns 0 and is retried once below.
            result = (mDatabase.update("[Transaction]", values, "_id = " + columnIndex, null) > 0);
        } catch (Exception e) {
            // Closing here drops the broken handle so the retry below reopens a fresh one.
            Log.e(TransactionDataSource.class.getName(), "createTransaction - Exception creating Transaction: " + e.toString(), e);
            // re-initialize the connection...
            close();
        }

        // Retries once after 500 ms, reopening the database first.
        if (!result) {
            try {
                Thread.sleep(500);
                // Reopens for writing because close() may have released the handle in the first
                // attempt.
                open(true);
                result = (mDatabase.update("[Transaction]", values, "_id = " + columnIndex, null) > 0);
            } catch (Exception ex) {
                Log.e(TransactionDataSource.class.getName(), "createTransaction - Exception creating Transaction: " + ex.toString(), ex);
                // re-initialize the connection...
                close();
            }
        }
        // Any failure of the retry is only logged; callers cannot tell from the result whether the
        // row was saved.
        return transaction;
    }

    /**
     * Builds the column map for insert and update; the user name, pen data, strokes and password
     * hash are converted with the app key, and dates become text in mDateFormat.
     */
    protected ContentValues getContentValues(Transaction transaction) {
        ContentValues values = new ContentValues();

        values.put("FormId", transaction.getFormId());
        values.put("Sent", transaction.isSent());
        values.put("UserName", Encryption.convertData(transaction.getUsername(), mContext.getString(R.string.key), 1, true));
        // A null date is stored as an empty string, which cursorToTransaction's parse rejects and
        // so reads back as null.
        values.put("SavedDateTime", (transaction.getSavedDateTime() == null) ? "" : mDateFormat.format(transaction.getSavedDateTime()));
        values.put("FormName", transaction.getFormName());
        values.put("PenDataXml", Encryption.convertData(transaction.getPenDataXml(), mContext.getString(R.string.key), 1, true));
        values.put("StrokesXml", Encryption.convertData(transaction.getStrokesXml(), mContext.getString(R.string.key), 1, true));
        values.put("SentDate", (transaction.getSentDate() == null) ? "" : mDateFormat.format(transaction.getSentDate()));
        values.put("AddedDate", (transaction.getAddedDate() == null) ? "" : mDateFormat.format(transaction.getAddedDate()));
        values.put("Status", transaction.getStatus());
        values.put("HistoryItemIndex", transaction.getHistoryItemIndex());
        values.put("PasswordHash", Encryption.convertData(transaction.getPasswordHash(), mContext.getString(R.string.key), 1, true));
        values.put("PrepopId", transaction.getPrepopId());
        values.put("PrepopName", transaction.getPrepopName());
        values.put("AutoSaveTransaction", transaction.getAutoSaveTransactionId());

        return values;
    }

    /**
     * Maps the current cursor row to a Transaction by column position, using the order of
     * ALL_COLUMNS; the converted columns are passed back through convertData with mode 2 and the
     * same key used on write.
     */
    protected Transaction cursorToTransaction(Cursor cursor)
    {
        Transaction transaction = new Transaction();
        transaction.setColumnIndex(cursor.getLong(0));
        transaction.setFormId(cursor.getLong(1));
        // Sent is stored as an integer, and only the value 1 reads back as true.
        transaction.setSent(cursor.getInt(2)==1);
        transaction.setUsername(Encryption.convertData(cursor.getString(3), mContext.getString(R.string.key), 2, true));
        try
        {
            // A ParseException, such as the one the empty string written for a null date raises,
            // leaves this field null instead of failing the whole read.
            transaction.setSavedDateTime(mDateFormat.parse(cursor.getString(4)));
        }catch(ParseException e)
        {
            transaction.setSavedDateTime(null);
        }
        transaction.setFormName(cursor.getString(5));
        transaction.setPenDataXml(Encryption.convertData(cursor.getString(6), mContext.getString(R.string.key), 2, true));
        transaction.setStrokesXml(Encryption.convertData(cursor.getString(7), mContext.getString(R.string.key), 2, true));
        try
        {
            transaction.setSentDate(mDateFormat.parse(cursor.getString(8)));
        }catch(ParseException e)
        {
            transaction.setSentDate(null);
        }
        try
        {
            transaction.setAddedDate(mDateFormat.parse(cursor.getString(9)));
        }catch(ParseException e)
        {
            transaction.setAddedDate(null);
        }
        transaction.setStatus(cursor.getString(10));
        transaction.setHistoryItemIndex(cursor.getInt(11));
        transaction.setPasswordHash(Encryption.convertData(cursor.getString(12), mContext.getString(R.string.key), 2, true));
        transaction.setPrepopId(cursor.getLong(13));
        transaction.setPrepopName(cursor.getString(14));
        transaction.setAutoSaveTransactionId(cursor.getLong(15));
        return transaction;
    }
}
