/*
 * Loads the logged-in user's history transactions of the type named by strings[0], retrying until
 * a query succeeds. The list and that type then go to an optional handler on the main thread.
 */
package com.dalnenex.inkworks.data.Async;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.table.Transaction;

import java.util.List;

public class GetHistoryListItemsAsync extends AsyncTask<String, Object, List<Transaction>> {

    private TransactionDataSource mDataSource;
    private final HistoryListLoadHandler mHandler;
    /**
     * Set before the query so the handler learns which history type the list belongs to.
     */
    private String mHistoryType;

    public GetHistoryListItemsAsync(Context context, HistoryListLoadHandler handler) {

        mHandler = handler;
        mDataSource = new TransactionDataSource(context);
    }

    @Override
    protected List<Transaction> doInBackground(String... strings) {

        // The retry is unbounded: an exception is printed, the thread sleeps 2 seconds and the
        // whole open-and-query sequence repeats. A query that keeps failing keeps the task
        // running.
        while (true) {
            try {
                mDataSource.open(false);
                mHistoryType = strings[0];
                switch(mHistoryType) {
                    case "HISTORY_SAVED":
                    return mDataSource.getParkedHistory(InkworksService.getInstance().getLoggedInUser());
                    case "HISTORY_SENDING":
                        return mDataSource.getSendingHistory(InkworksService.getInstance().getLoggedInUser());
                    case "AUTO_SAVED":
                        return mDataSource.getAutoSavedList(InkworksService.getInstance().getLoggedInUser());
                    case "HISTORY_SENT":
                        return mDataSource.getSentHistory(InkworksService.getInstance().getLoggedInUser());
                    // Unrecognised type strings fall back to the full history list.
                    default:
                        return mDataSource.getAllHistory(InkworksService.getInstance().getLoggedInUser());
                    }
            }
            catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(2000L);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            finally {
                // Closes the connection after each attempt. On success it runs before the returned
                // list reaches onPostExecute.
                mDataSource.close();
            }
        }
    }

    @Override
    protected void onPostExecute(List<Transaction> transactions) {
        super.onPostExecute(transactions);
        // With no handler the loaded list is discarded.
        if(mHandler != null) {
            mHandler.handleHistoryList(transactions, mHistoryType);
        }
    }


    public interface HistoryListLoadHandler {
        void handleHistoryList(List<Transaction> transactions, String type);
    }
}
