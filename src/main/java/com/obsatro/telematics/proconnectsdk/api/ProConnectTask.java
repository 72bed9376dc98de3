/*
 * Runs SDK work as an AsyncTask. doInBackground calls the subclass's doInProConnectSdk with the
 * single ProConnectSdk passed to execute and turns any Exception into an ErrorInfo kept in a
 * field. onPostExecute then calls onResult or onFailure on the UI thread, depending on whether
 * that field was set.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.AsyncTask;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCodeException;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

public abstract class ProConnectTask<RESULT> extends AsyncTask<ProConnectSdk, Void, RESULT> {

    private static final String LOG_TAG = ProConnectTask.class.getName();

    /**
     * Written on the background thread and read in onPostExecute on the UI thread, hence volatile;
     * null means the run succeeded.
     */
    private volatile ErrorInfo errorInfo;

    @Override
    protected final RESULT doInBackground(ProConnectSdk... inputParams) {
        RESULT result = null;
        // This check is outside the try, so a wrong parameter count or a null SDK throws from
        // doInBackground rather than reaching onFailure.
        if (inputParams.length != 1 || inputParams[0] == null) {
            throw new IllegalArgumentException("One parameter of type" +
                    ProConnectSdk.class.getSimpleName() + " expected");
        } else {
            Log.i(LOG_TAG, "Executing task: '" + this.getClass().getName()
                    + "' in background thread.");
            try {
                ProConnectSdk proConnectSdk = inputParams[0];
                result = doInProConnectSdk(proConnectSdk);
                Log.i(LOG_TAG, "Finished executing task: '" + this.getClass().getName()
                        + "' in background thread, returning with result '" + result + "'");
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception occured during execution of task: '" +
                        this.getClass().getName() + "'", e);
                // ErrorCodeException keeps its own code and description; any other Exception
                // becomes ErrorCode.UNEXPECTED. Throwables that are not Exceptions are not caught
                // here.
                if (e instanceof ErrorCodeException) {
                    ErrorCodeException ece = (ErrorCodeException)e;
                    this.errorInfo = ErrorInfo.from(ece.getErrorCode(), ece.getErrorDescription());
                } else {
                    this.errorInfo = ErrorInfo.from(ErrorCode.UNEXPECTED);
                }
                Log.e(LOG_TAG, this.errorInfo + " occured during execution of task: '" + this.getClass().getName() + "'");
            }
        }
        // After a failure the result is still null, so onPostExecute tells success from failure by
        // errorInfo, not by the result.
        return result;
    }

    /**
     * Runs on the AsyncTask background thread, so calls into ProConnectSdk and its clients made
     * here stay off the UI thread.
     */
    protected abstract RESULT doInProConnectSdk(ProConnectSdk proConnectSdk);

    @Override
    protected final void onPostExecute(RESULT result) {
        // A successful run that returned null still goes to onResult.
        if (this.errorInfo == null) {
            Log.i(LOG_TAG, "Successfully returning to UI thread with result " + result + " after executing task: '"
                    + this.getClass().getName() + "'");
            onResult(result);
        } else {
            Log.w(LOG_TAG, "Returning to UI thread after error " + this.errorInfo + " while executing task: '"
                    + this.getClass().getName() + "'");
            onFailure(this.errorInfo);
        }
    }

    /**
     * Override to get the result when no error occurred.
     * Runs on the UI thread after doInProConnectSdk(ProConnectSdk) executed successfully.
     *
     * @param result result returned by doInProConnectSdk(ProConnectSdk)
     */
    protected void onResult(RESULT result) {
    }

    /**
     * Override to do something when an error occurs.
     * Runs on the UI thread after doInProConnectSdk(ProConnectSdk) failed.
     *
     * @param errorInfo information about the error that occurred
     */
    protected void onFailure(ErrorInfo errorInfo) {
    }
}
