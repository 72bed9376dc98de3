/*
 * Lets only one DownloadAppListAsync run at a time and handles what it reports. The task reference
 * acts as the lock: downloadFormsList refuses to start while it is set, and handleDownloadAppList
 * clears it before acting on the result. A login by another user marks the running task through
 * newUserLogin, and a "differentUser" result immediately starts a new download. The callback
 * stored by updateFormsList is called once, on a "0" result, and the prepop button on the home
 * page is refreshed after each final result.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import android.content.Context;
import android.widget.Toast;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.connect.SecurityModule.callbacks.FormsReceivedSuccessfully;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.fragments.content.HomePageFragment;

/**
 * Starts the form list download and handles its result.
 */
public class InkworksWebserviceHandler_Secure implements DownloadAppListAsync.DownloadAppListHandler
{
	/**
	 * Non-null exactly while a download task is in flight.
	 */
	private DownloadAppListAsync mDownloadAppListAsync = null;
	private Context mContext;
	/**
	 * Null until createInstance runs, so callers of getInstance must allow for null.
	 */
	private static InkworksWebserviceHandler_Secure mInstance;
	private FormsReceivedSuccessfully formsReceivedCallback;

	/**
	 * Initialises this singleton with the given context.
	 */
	public static void createInstance( Context contextP )
	{
		// Later calls are ignored, so the context from the first call is kept.
		if( mInstance == null )
		{
			mInstance = new InkworksWebserviceHandler_Secure();
			mInstance.mContext = contextP;
		}//if
	}//createInstance


	/**
	 * @return			the single instance of this class
	 */
	public static InkworksWebserviceHandler_Secure getInstance()
	{
		return mInstance;
	}//getInstance


	/**
	 * Called by user login methods.
	 * Any running download app list call is flagged as belonging to a different user,
	 * which allows this login to take precedence.
	 */
	public void newUserLogin()
	{
		if( mDownloadAppListAsync != null )
		{
			mDownloadAppListAsync.setDifferentUserTrue();
		}//if
	}//newUserLogin


	/**
	 * This is based on whether a download processing lock is in place and has been set to the current logged-in user.
	 * Checking the logged in user covers the situation where checking was requested for one user, but before completion, user changed to another.
	 * If that happens, only last login should be considered, so return value for now is false.
	 *
	 * @return			indicates whether the download process is underway or not
	 */
	public boolean isDownloadProcessStarted()
	{
		// If the logged-in user is null, equals returns false; a task started for user "a" while
		// "b" is now logged in also gives false.
		return( mDownloadAppListAsync != null && mDownloadAppListAsync.getUsername().equals( InkworksService.getInstance().getLoggedInUser() ) );
	}//isDownloadProcessStarted


	/**
	 * Stores the callback and starts the form list download.
	 *
	 * @param receivedCallback		callback to be called once the form list has been received successfully
	 */
	public void updateFormsList( FormsReceivedSuccessfully receivedCallback )
	{
		// Replaces any earlier callback even if a download is already running; that running task's
		// success then calls this new callback.
		formsReceivedCallback = receivedCallback;
		downloadFormsList();
	}//updateFormsList


	/**
	 * Creates and runs an instance of DownloadAppListAsync, which triggers the webservice call.
	 */
	public void downloadFormsList()
	{
		// A request made while a task runs is dropped, not queued.
		if( mDownloadAppListAsync != null )
		{
			return;
		}//if

		mDownloadAppListAsync = new DownloadAppListAsync( mContext, this );
		mDownloadAppListAsync.execute();
	}//downloadFormsList


	/**
	 * Triggers the download app list routine that retrieves the app's assigned tabs
	 */
	public void downloadAppList()
	{
		// If a task for another user is still running, the guard in downloadFormsList returns
		// early, so no second task starts here.
		if( mDownloadAppListAsync == null || !mDownloadAppListAsync.getUsername().equals( InkworksService.getInstance().getLoggedInUser() ) )//same user can continue the current task
		{
			downloadFormsList();
		}//if
	}//downloadAppList


	/**
	 * Handles the result of the download app list task and clears the reference to it.
	 *
	 * @param pResultsP		the result of the download operation to be processed
	 */
	@Override
	public void handleDownloadAppList(String pResultsP)
	{
		// Clear the reference to this task so another operation can commence.
		mDownloadAppListAsync = null;

		// Action the results.
		if( pResultsP == null )//internet connectivity failed
		{
			// Failures leave the callback in place for a later successful download.
			Toast.makeText( mContext, mContext.getString( R.string.toast_limited_connectivity ), Toast.LENGTH_LONG ).show();
		}
		else if( pResultsP.equals( "differentUser" ) )//another user logged in
		{
			// Starts the download again for the current user; the return skips the prepop button
			// refresh because another result will follow.
			downloadFormsList();
			return;
		}
		else
		{
			// "0" is the only success value; any other string is added to the error toast.
			if( !pResultsP.equals( "0" ) )
			{
				Toast.makeText( mContext, mContext.getString( R.string.toast_error_download_app_list) + pResultsP, Toast.LENGTH_LONG ).show();
			}
			else
			{
				if( formsReceivedCallback != null )
				{
					formsReceivedCallback.onFormsReceived();
					formsReceivedCallback = null;
				}//if
			}//if
		}//if

		// Matches the exact class, so the refresh happens only when a HomePageFragment itself is
		// the current content.
		if( InkworksService.getInstance().getMainInstance() != null
				&& InkworksService.getInstance().getMainInstance().getCurrentContent().getClass().equals( HomePageFragment.class ) )
		{
			( (HomePageFragment)InkworksService.getInstance().getMainInstance().getCurrentContent() ).updatePrepopButton();
		}//if
	}//handleDownloadAppList
}//InkworksWebserviceHandler_Secure
