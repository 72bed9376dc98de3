/*
 * Counts the logged-in user's history transactions of the type named by strings[0], retrying until
 * the query succeeds. The count and that type then go to an optional handler on the main thread.
 */
package com.dalnenex.inkworks.data.Async;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.TransactionDataSource;

public class GetHistoryListCountAsync extends AsyncTask<String,Object,Integer> {

    private TransactionDataSource mDataSource;
    private final HistoryCountLoadHandler mHandler;
    /**
     * Recorded before the query so that onPostExecute can pass the type along with the count.
     */
    private String mHistoryType;

    public GetHistoryListCountAsync(Context context, HistoryCountLoadHandler handler) {

        mHandler = handler;
        mDataSource = new TransactionDataSource(context);
    }

    @Override
    protected Integer doInBackground(String... strings) {

        // There is no retry limit: each failed attempt prints the error, waits 2 seconds and opens
        // and queries again. The task only finishes once a count is returned.
        while (true) {
            try {
                mDataSource.open(false);
                mHistoryType = strings[0];
                switch(mHistoryType) {
                    case "HISTORY_SAVED":
                        return mDataSource.getParkedHistoryCount(InkworksService.getInstance().getLoggedInUser());
                    case "HISTORY_SENDING":
                        return mDataSource.getSendingHistoryCount(InkworksService.getInstance().getLoggedInUser());
                    case "AUTO_SAVED":
                        return mDataSource.getAutoSavedCount(InkworksService.getInstance().getLoggedInUser());
                    case "HISTORY_SENT":
                        return mDataSource.getSentHistoryCount(InkworksService.getInstance().getLoggedInUser());
                    // Any type string other than the four named ones counts all history.
                    default:
                        return mDataSource.getAllHistoryCount(InkworksService.getInstance().getLoggedInUser());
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
                // Runs after every attempt, including the successful one, before the returned
                // value reaches onPostExecute.
                mDataSource.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        super.onPostExecute(count);
        // With no handler the count is dropped.
        if(mHandler != null) {
            mHandler.handleHistoryCount(count, mHistoryType);
        }
    }


    public interface HistoryCountLoadHandler {
        void handleHistoryCount(int count, String type);
    }
}
