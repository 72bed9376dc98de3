/*
 * Reads the saved username and password from settings when the remember-password setting is true,
 * and passes them as a two-element array to the handler on the main thread. The same lookup can be
 * run synchronously through runFromCallerThread.
 */
package com.dalnenex.inkworks.data.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnenex.inkworks.data.SettingsDataSource;

public class GetLoginSavedDetailsAsync extends AsyncTask<Void, Void, String[]> {

    private Context mContext;
    private GetLoginSavedDetailsAsyncHandler mGetLoginSavedDetailsAsyncHandler;

    public GetLoginSavedDetailsAsync(Context context, GetLoginSavedDetailsAsyncHandler getLoginSavedDetailsAsyncHandler) {

        mContext = context;
        mGetLoginSavedDetailsAsyncHandler = getLoginSavedDetailsAsyncHandler;
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        return runFromCallerThread();
    }

    /**
     * Can be called directly by code already off the main thread. It returns null when remembering
     * is off, when either value is missing, or when reading settings throws.
     */
    public String[] runFromCallerThread() {

        String[] loginDetails = null;

        SettingsDataSource datasource = new SettingsDataSource(mContext);

        try {
            datasource.open(false);

            boolean rememberPassword =
                    Boolean.parseBoolean(datasource.getSetting("REMEMBER_PASSWORD"));

            if(rememberPassword) {

                String username = datasource.getSetting("SAVED_USERNAME");
                String password = datasource.getSetting("SAVED_PASSWORD");

                if(username != null && password != null) {
                    // Index 0 holds the username and index 1 the password.
                    loginDetails = new String[] { username, password };
                }
            }

        } catch (Exception e) {
            Log.e(GetLoginSavedDetailsAsync.class.getName(),
                    "doInBackground - Exception attempting login: " + e.toString(),e);

        } finally {
            datasource.close();
        }

        return loginDetails;
    }
    @Override
    protected void onPostExecute(String[] loginDetails) {

        super.onPostExecute(loginDetails);

        // A null result means there are no saved details, and then the handler is not called at
        // all.
        if(loginDetails != null) {
            mGetLoginSavedDetailsAsyncHandler.handleLoginDetails(loginDetails);
        }
    }

    public interface GetLoginSavedDetailsAsyncHandler {
        void handleLoginDetails(String[] loginDetails);
    }
}
