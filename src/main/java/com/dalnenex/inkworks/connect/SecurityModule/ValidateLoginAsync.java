/*
 * Checks a user's credentials in the background and reports a result string, where "0" means
 * success and anything else is a message to show. doInBackground sends a
 * ValidateUserOnDeviceRequest to the form manager service; with no response it compares the
 * credentials with the saved login details instead, and otherwise it parses the secure response
 * and starts a separate thread that stores the remember-password choice and saved credentials.
 * onPostExecute runs on the UI thread and, on success, records the logged-in user, password and
 * patient search flag; when the user has changed, it first drops pending form downloads and marks
 * any running download as belonging to another user. Every outcome is then passed to the
 * ValidateLoginHandler.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.api.base.send.SendData;
import com.dalnenex.inkworks.api.models.response.ValidateUserModel;
import com.dalnenex.inkworks.api.parsers.ValidateUserExtraDataParser;
import com.dalnenex.inkworks.api.requests.ValidateUserOnDeviceRequest;
import com.dalnenex.inkworks.api.response.SecureResponse;
import com.dalnenex.inkworks.constants.ServiceType;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.GetLoginSavedDetailsAsync;
import com.dalnenex.inkworks.data.SettingsDataSource;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.table.SavedSettings;

public class ValidateLoginAsync extends AsyncTask<Void, Void, String>
{
	private static final String TAG = ValidateLoginAsync.class.getName();

	private String mUsername;
	private String mPassword;
	private String mTabletID;
	private boolean mRememberPasswordOption;
	private Context mContext;
	/**
	 * Opened and closed by the settings save thread, not by the task thread.
	 */
	private SettingsDataSource mSettings;
	private ValidateLoginHandler mValidateLoginHandler;
	private boolean mFromSaved;
	// Store locally before committing to singleton.
	private boolean isPatientSearchEnabled = false;


	public ValidateLoginAsync( Context pContext, String pUsername, String pPassword, boolean pRememberPasswordOptionP,
	                           boolean pFromSaved, ValidateLoginHandler pHandler )
	{
		mContext = pContext;
		mUsername = pUsername;
		mPassword = pPassword;
		mFromSaved = pFromSaved;
		mTabletID = InkworksService.getTabletId();
		mValidateLoginHandler = pHandler;
		mRememberPasswordOption = pRememberPasswordOptionP;
		mSettings = new SettingsDataSource( pContext );
	} // ValidateLoginAsync


	@Override
	protected String doInBackground( Void ... params )
	{
		ValidateUserOnDeviceRequest request = new ValidateUserOnDeviceRequest( mContext, mUsername, mPassword );
		String requestData = request.buildRequest();
		// A null response is treated as no connectivity and leads to the offline check.
		String loginResponse = new SendData().sendDataCall( requestData, ServiceType.FORM_MANAGER );

		if( loginResponse == null )
		{
			// No response: compare against the stored login details.
			return checkSavedLoginDetails();
		}
		return processValidateLoginResponse( loginResponse );
	}//doInBackground


	@Override
	protected void onPostExecute( String response )
	{
		super.onPostExecute( response );

		if( response.equals( "0" ) )//successful authentication
		{
			// This must run before setLoggedInUser; once the new name is stored, a change of user
			// can no longer be detected.
			if( !mUsername.equals( InkworksService.getInstance().getLoggedInUser() ) )//different user logging in
			{
				//a new user has logged in, so drop the pending downloads of the previous user
				HandleDownloadAppResult.getInstance().clearPending();

				//flag any running download operation as belonging to a different user
				InkworksWebserviceHandler_Secure tWebserviceHandler = InkworksWebserviceHandler_Secure.getInstance();
				// Null if the webservice handler has not yet been created.
				if( tWebserviceHandler != null )
				{
					tWebserviceHandler.newUserLogin();
				}//if

				//tell new app manager that a new user is being processed, so it handles next response differently
				HandleDownloadAppResult.getInstance().setNewLogin( true );
			}//if

			InkworksService.getInstance().setLoggedInUser(mUsername);
			InkworksService.getInstance().setLoggedInPassword( mPassword );
			// After an offline success no server data was parsed, so the flag keeps its default of
			// false.
			InkworksService.getInstance().setIsPatientSearchEnabled( isPatientSearchEnabled );
		}//if

		// Called for failures too, with the message string as the response.
		mValidateLoginHandler.handleLoginResponse( response );
	}//onPostExecute


	/**
	 * Compares the entered credentials with the saved login details when the validate login request got no response.
	 *
	 * @return			"0" if the credentials match the saved ones, otherwise the limited connectivity message
	 */
	private String checkSavedLoginDetails()
	{
		// Runs on this background thread and blocks; index 0 holds the username and index 1 the
		// password.
		String pSavedDetailsArray[] = new GetLoginSavedDetailsAsync( mContext, null ).runFromCallerThread();

		if( pSavedDetailsArray != null )
		{
			// A mismatch and a missing record both give the limited connectivity message, so
			// offline the two cases cannot be told apart.
			if( mUsername.equals( pSavedDetailsArray[0] ) && mPassword.equals( pSavedDetailsArray[1] ) )
			{
				return( "0" );
			}//if
		}//if

		//there were no matching credentials or no record found at all
		return( mContext.getString( R.string.toast_limited_connectivity ) );
	}//checkSavedLoginDetails


	/**
	 * Method to process the server's response to the validate login details operation.
	 *
	 * @param pValidateLoginResponseP		server's response to process
	 * @return								outcome of the login attempt
	 */
	private String processValidateLoginResponse( String pValidateLoginResponseP)
	{
		String tErrorCode;
		String tMessage;
		String username = "", password = "";
		// Stays "0" only when the server error code is "0".
		String returnString = "0";//value indicating successful login

		final ValidateUserModel validateUserCallResponse = new ValidateUserModel();
		try
		{
			SecureResponse secureResponse = new SecureResponse( pValidateLoginResponseP );
			// The code is turned into a string so it can be compared with "0" and "140".
			tErrorCode = String.valueOf( secureResponse.getErrorCode() );
			tMessage = secureResponse.getMessage();
			// The patient search flag changes only when extra data is present; otherwise it stays
			// false.
			if( secureResponse.getExtraData() != null )
			{
				ValidateUserExtraDataParser.INSTANCE.parseResponse( secureResponse.getExtraData(), validateUserCallResponse );
				isPatientSearchEnabled = validateUserCallResponse.isPatientSearchEnabled();
			}//if
		}//try
		catch( Exception pException )
		{
			Log.d( TAG, "processValidateLoginResponse - Exception reading server response:\n", pException );
			// A response that cannot be parsed is reported like a missing one, and it returns
			// before the save thread starts, so no settings change.
			return mContext.getString( R.string.toast_limited_connectivity );
		}//try

		if( tErrorCode.equals( "0" ) )//successful login
		{
			// When remember is off, blank values are saved, which overwrites any previously saved
			// credentials.
			if( mRememberPasswordOption)
			{
				username = ""+mUsername;
				password = ""+mPassword;
			}
			else
			{
				username = "";
				password = "";
			}//if
		}
		else//fault in login returned
		{
			Log.w( TAG, "processValidateLoginResponse - Unsuccessful login attempt errorcode: " + tErrorCode + ", message: " + tMessage);
			returnString = mContext.getString( R.string.toast_invalid_user );
			// For error code 140 the server's own message replaces the generic invalid-user text.
			if(tErrorCode.equals( String.valueOf(140)))
			{
				returnString = tMessage;
			}//if

			// A failed login also blanks the saved credentials.
			username = "";
			password = "";
		}//if

		// The anonymous Runnable can capture only effectively final locals, hence these copies.
		final String saveUsername = username;
		final String savePassword = password;

		//Declare and run thread to process this later and not wait on this step being completed.
		Thread saveTempThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				// The save runs on its own thread, and this method returns without waiting, so
				// onPostExecute can run before the settings are written.
				TransactionDataSource tDataSource = null;

				try
				{
					// Update the RememberPassword setting.
					mSettings.open( true );
					SavedSettings tSavedSetting = mSettings.getSettingObject( "REMEMBER_PASSWORD" );
					if( tSavedSetting == null )
					{
						// The negated test still maps true to "true" and false to "false", the
						// same as the update branch.
						mSettings.createSetting( "REMEMBER_PASSWORD", !mRememberPasswordOption ? "false" : "true" );
					}
					else
					{
						tSavedSetting.setSettingValue( mRememberPasswordOption ? "true" : "false");
						mSettings.updateSetting(tSavedSetting);
					}//if

					// Update the saved username and password settings.
					SavedSettings tUsernameSetting = mSettings.getSettingObject( "SAVED_USERNAME" );
					SavedSettings tPasswordSetting = mSettings.getSettingObject( "SAVED_PASSWORD" );

					// Each key is created on first use and updated afterwards, so exactly one row
					// per key is kept.
					if( tUsernameSetting == null )
					{
						mSettings.createSetting( "SAVED_USERNAME", saveUsername);
					}
					else
					{
						tUsernameSetting.setSettingValue( saveUsername);
						mSettings.updateSetting(tUsernameSetting);
					}//if

					if(tPasswordSetting == null)
					{
						mSettings.createSetting( "SAVED_PASSWORD", savePassword);
					}
					else
					{
						tPasswordSetting.setSettingValue( savePassword);
						mSettings.updateSetting(tPasswordSetting);
					}//if

					// Update the Inkworks password for login verification.
					if(!saveUsername.equals(""))//empty if unsuccessful or not remembered
					{
						// Reached only after a successful login with remember on, because every
						// other path leaves the saved username empty; the stored value is the hash
						// of the saved password.
						tDataSource = new TransactionDataSource( mContext );
						tDataSource.open(true);
						tDataSource.updateUserPassword( saveUsername, InkworksService.hashPassword( savePassword ));
					}//if
				}//try
				catch( Exception tException )
				{
					Log.e( TAG, "processValidateLoginResponse - Exception updating login details: " + tException.toString(), tException );
				}
				finally
				{
					// Runs even if opening or an update threw, so the data sources are always
					// released.
					mSettings.close();
					if( tDataSource != null )
					{
						tDataSource.close();
					}//if
				}//try
			}//run
		});

		// Run the saving data logic.
		saveTempThread.start();

		// Returned while the save thread may still be running.
		return returnString;
	}//processValidateLoginResponse


	public interface ValidateLoginHandler
	{
		/**
		 * Receives "0" on success, otherwise the message to show the user.
		 */
		void handleLoginResponse( String pResponseP );
	}//ValidateLoginHandler
}//class ValidateLoginAsync
