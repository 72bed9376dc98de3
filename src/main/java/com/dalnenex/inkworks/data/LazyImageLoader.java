/*
 * Runs as an AsyncTask: doInBackground finds the form's scaled bitmap file through InkworksService
 * and loads it, then onPostExecute passes a non-null result, with the form id, to the handler.
 */
package com.dalnenex.inkworks.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dalnenex.inkworks.core.InkworksService;

import java.io.File;

public class LazyImageLoader extends AsyncTask<Void, Object, Bitmap> {

    private LazyImageLoadingHandler mHandler;
    private long mFormId;

    public LazyImageLoader(final LazyImageLoadingHandler handler, long formId) {
        mHandler = handler;
        mFormId = formId;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        File mFile = InkworksService.getInstance().getScaledBitmapFile(mFormId);
        // Both size arguments are 600 for every form.
        return InkworksService.getInstance().getScaledBitmap(mFile, 600, 600);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread. A null result is dropped, so the handler never receives null.
        if (bitmap != null) {
            mHandler.handleLazyLoad(bitmap, mFormId);
        }
    }

    public interface LazyImageLoadingHandler {

        /**
         * Handles the loaded bitmap.
         * @param bitmap - the loaded bitmap
         * @param formId - the formId for the bitmap
         */
        void handleLazyLoad(Bitmap bitmap, long formId);

    }

}
