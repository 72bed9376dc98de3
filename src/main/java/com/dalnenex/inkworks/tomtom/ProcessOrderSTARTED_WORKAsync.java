/*
 * Looks up the prepop form for one target id on a background thread, then navigates the main
 * activity to that form's view or falls back to the form list. checkTargetPrepop stores the id and
 * starts the task on the thread-pool executor. doInBackground opens the prepop and form-list data
 * sources only as long as the lookup needs them and closes them in the finally block. When no
 * prepop matches and no refresh has been tried yet, it requests one app-list download instead of
 * navigating.
 */
package com.dalnenex.inkworks.tomtom;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.connect.SecurityModule.HandleDownloadAppResult;
import com.dalnenex.inkworks.connect.SecurityModule.InkworksWebserviceHandler_Secure;
import com.dalnenex.inkworks.data.EFormListDataSource;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopForm;

public class ProcessOrderSTARTED_WORKAsync extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private MainActivity mMainActivityInstance;
    private String mTargetPrepopId;
    /**
     * One-shot guard that lets the app-list download be requested at most once;
     * setPrepopUpdateCalled lets a caller preset or reset it.
     */
    private boolean mPrepopUpdateCalled = false;

    public ProcessOrderSTARTED_WORKAsync(Context c, MainActivity mainActivity) {
        super();
        mContext = c;
        mMainActivityInstance = mainActivity;
    }

    public void setPrepopUpdateCalled(boolean val) {
        mPrepopUpdateCalled = val;
    }

    /**
     * The id must be stored before starting, since doInBackground reads it; an AsyncTask instance
     * can run only once, so a second call on the same instance throws IllegalStateException.
     */
    public void checkTargetPrepop(String targetPrepopId) {
        Log.e(ProcessOrderSTARTED_WORKAsync.class.getName(), "checkTargetPrepop - targetPrepopId: " + targetPrepopId);
        mTargetPrepopId = targetPrepopId;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // A null id skips the lookup entirely and goes straight to the form list.
        if (mTargetPrepopId != null) {
            PrepopDataSource prepopSource = null;
            EFormListDataSource formListSource = null;
            InkworksListItem matchingListItem = null;
            PrepopForm prepopForm = null;

            try {
                prepopSource = new PrepopDataSource(mContext);
                prepopSource.open(false);

                prepopForm = prepopSource.getPrepopFormFromPREPOP_NAMEandUserName(mTargetPrepopId);

                if (prepopForm != null) {
                    // The form-list source is opened only when a prepop exists, because the
                    // prepop's form id is the key for finding the list item.
                    formListSource = new EFormListDataSource(mContext);
                    formListSource.open(false);
                    matchingListItem = formListSource.getListItemFromFormId(prepopForm.getFormId());
                } else {
                    // We don't have a matching prepop, last thing to try is refreshing by calling downloadAppList.
                    // Only try this once though.
                    if (!mPrepopUpdateCalled) {
                        // Set before requesting the download, so when the flag is already true a
                        // missing prepop falls through to the form list instead.
                        mPrepopUpdateCalled = true;
                        // The target id is handed to the download handler before the request
                        // starts, and the return skips both navigations; the finally block still
                        // closes the prepop source.
                        HandleDownloadAppResult.getInstance()
                                .setTargetPrepopId(mTargetPrepopId);

                        InkworksWebserviceHandler_Secure.getInstance()
                                .downloadAppList();
                        return null;
                    }
                }
            } catch (Exception e) {
                Log.e(ProcessOrderSTARTED_WORKAsync.class.getName(), "Exception retrieving PrepopForm for orderNumber: " + mTargetPrepopId, e);
                // Clearing both makes any failed lookup end at the form list rather than a
                // half-found form.
                prepopForm = null;
                matchingListItem = null;
            } finally {
                if (prepopSource != null)
                    prepopSource.close();

                if (formListSource != null)
                    formListSource.close();
            }

            // Only a found list item opens the form view; if that navigation throws, the error is
            // logged and the form list is opened instead.
            if (matchingListItem != null) {
                try {
                    mMainActivityInstance.onRequestNavigate("FORM_VIEW",
                            matchingListItem,
                            prepopForm,
                            null,
                            mTargetPrepopId);
                    return null;
                } catch (Exception e) {
                    Log.e(ProcessOrderSTARTED_WORKAsync.class.getName(), "Exception opening FORM_VIEW for targetPrepopId: " + mTargetPrepopId, e);
                }
            }
        }

        // If we get this far, then open the Form List.
        try {
            mMainActivityInstance.onRequestNavigate("FORM_LIST");
        } catch (Exception e) {
            Log.e(ProcessOrderSTARTED_WORKAsync.class.getName(), "Exception loading form list for targetPrepopId: " + mTargetPrepopId, e);
        }

        return null;
    }
}
