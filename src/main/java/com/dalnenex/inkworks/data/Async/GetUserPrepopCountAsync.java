/*
 * Counts visible prepop forms on a background thread and passes the count to the handler on the
 * main thread. Any exception during open or the query yields null, the data source is still
 * closed, and the handler is then skipped.
 */
package com.dalnenex.inkworks.data.Async;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnenex.inkworks.data.PrepopDataSource;

/**
 * Gets the number of visible prepop forms.
 */
public class GetUserPrepopCountAsync extends AsyncTask<Void, Void, Integer> {
    private Context mContext;
    private GetUserPrepopCountHandler mHandler;

    public interface GetUserPrepopCountHandler {
        void handleUserPrepopCount(int prepopCount);
    }


    public GetUserPrepopCountAsync(Context context, GetUserPrepopCountHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        PrepopDataSource dataSource = new PrepopDataSource(mContext);
        try {
            dataSource.open(false);
            return dataSource.getVisiblePrepopFormsCount();
        } catch (Exception ex) {
            return null;
        } finally {
            dataSource.close();
        }
    }

    @Override
    protected void onPostExecute(Integer prepopCount) {
        super.onPostExecute(prepopCount);
        // Both checks are needed: the handler is optional, and a null count marks a failed query
        // that would throw if unboxed into the int parameter.
        if (mHandler != null && prepopCount != null) {
            mHandler.handleUserPrepopCount(prepopCount);
        }
    }

}
