/*
 * Counts, on a background thread, the forms the data source reports as rendered for the logged-in
 * user. Then, on the main thread, it calls setNewLoginFalse on the download-result singleton when
 * the count is above zero and passes the count to an optional handler; a failed query delivers
 * nothing.
 */
package com.dalnenex.inkworks.data.Async;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnenex.inkworks.connect.SecurityModule.HandleDownloadAppResult;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.EFormListDataSource;

/**
 * Gets the number of forms rendered for the logged-in user.
 */
public class GetUserAppCountAsync extends AsyncTask<Void, Void, Integer> {
    private Context mContext;
    private GetUserAppCountHandler mHandler;

    public interface GetUserAppCountHandler {
        void handleGetUserAppCount(int appCount);
    }


    public GetUserAppCountAsync(Context context, GetUserAppCountHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A fresh data source is used for each run, and the finally block closes it whether the
        // count returns, the query throws or open itself fails.
        EFormListDataSource dataSource = new EFormListDataSource(mContext);
        try {
            dataSource.open(false);
            return dataSource.getUserRenderedCount(InkworksService.getInstance().getLoggedInUser());
        } catch (Exception ex) {
            return null;
        } finally {
            dataSource.close();
        }
    }

    @Override
    protected void onPostExecute(Integer appCount) {
        super.onPostExecute(appCount);
        // Null means the background work threw, so neither the flag nor the handler is touched.
        if (appCount == null) {
            return;
        }
        if (appCount > 0) {
            HandleDownloadAppResult.getInstance().setNewLoginFalse();
        }
        if (mHandler != null) {
            mHandler.handleGetUserAppCount(appCount);
        }
    }

}
