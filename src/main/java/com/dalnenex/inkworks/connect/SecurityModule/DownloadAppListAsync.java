/*
 * Synchronises the logged-in user's eForm list and prepop data with the service center on a
 * background thread. doInBackground requests the user's eForm list and compares it with the forms
 * stored on the device. It also reconciles the user's form relationships, downloads each changed
 * form one by one through DownloadAppAsync, then fetches prepop data starting from the version
 * stored for this user. The outcome is a single string: "0", accumulated failure text, the server
 * message, "differentUser" or null. onPostExecute delivers it on the main thread to the handler.
 * The task shares the HandleDownloadAppResult singleton's new-login flag, and two flags written
 * from other threads can end the download loop early: a 15-second timeout and a different-user
 * signal.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnenex.inkworks.api.base.send.SendData;
import com.dalnenex.inkworks.connect.SecurityModule.helpers.UserAppRltHelper;
import com.dalnenex.inkworks.constants.ServiceType;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.EFormListDataSource;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.SettingsDataSource;
import com.dalnenex.inkworks.data.UserApplicationDataSource;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.SavedSettings;
import com.dalnenex.inkworks.data.table.UserApplicationRelationship;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements DownloadAppHandler only so it can be passed to DownloadAppAsync as its callback; each
 * download's outcome is read from the return value of downloadApp instead.
 */
public class DownloadAppListAsync extends AsyncTask<Void, Void, String> implements DownloadAppAsync.DownloadAppHandler{
	private final static String TAG = DownloadAppListAsync.class.getName();
	/**
	 * Written by the timeout thread after 15 seconds and polled after each app download; once
	 * true, the loop returns null and the prepop update is skipped.
	 */
	private boolean mTimedOut = false;
	private DownloadAppListHandler mDownloadAppListHandler;
	private UserApplicationDataSource mUserApplicationDataSource;
	private EFormListDataSource mEFormListDataSource;
	private PrepopDataSource mPrepopDataSource;
	private SettingsDataSource mSettingsDataSource;
	private Context mContext;
	/**
	 * Written through setDifferentUserTrue, possibly while the task runs; checked after each
	 * download and again after the prepop update.
	 */
	private boolean mDifferentUser = false;
	/**
	 * Created only when this is not a new login, so it may be null; it is interrupted after the
	 * download loop so it cannot raise the timeout flag later.
	 */
	private Thread mTimeoutThread;
	/**
	 * Captured once at construction and used in every request, so a later change of logged-in user
	 * does not change what this task sends or whose data it writes.
	 */
	private String mUsername, mPasswordHashed, mTabletID;

	public DownloadAppListAsync(Context context, DownloadAppListHandler downloadAppListHandler){
		mContext = context;
		mUserApplicationDataSource = new UserApplicationDataSource(context);
		mEFormListDataSource = new EFormListDataSource(context);
		mPrepopDataSource = new PrepopDataSource(context);
		mSettingsDataSource = new SettingsDataSource(context);
		mUsername = InkworksService.getInstance().getLoggedInUser();
		// The stored password is hashed here once; the hash, not the plain password, goes into
		// both XML requests.
		mPasswordHashed = InkworksService.hashPassword(InkworksService.getInstance().getLoggedInPassword());
		mTabletID = InkworksService.getTabletId();
		mDownloadAppListHandler = downloadAppListHandler;
	}

	/**
	 * Returns the user captured at construction, which can differ from the currently logged-in
	 * user.
	 */
	public String getUsername(){
		return mUsername;
	}

	/**
	 * Only raises a flag; the running task notices it after the current form download or after the
	 * prepop update, never in the middle of one.
	 */
	public void setDifferentUserTrue(){
		mDifferentUser = true;
	}

	@Override
	protected String doInBackground(Void... params) {
		String downloadMessage = "0";
		// On a new login no timeout thread is started, so the loop runs until every form has been
		// tried.
		if(!HandleDownloadAppResult.getInstance().isNewLogin()){
			mTimeoutThread = new Thread(new Runnable() {
				public void run() {
					//Timeout that stops the app download loop after 15 seconds
					//Only used when this is not a new login
					int sleepTime = 1000 * 15;
					try {
						Thread.sleep(sleepTime);
						Log.d(DownloadAppListAsync.class.getName(), "mTimedOut set true");
						// An interrupt during the sleep skips this assignment, so a loop that
						// finishes within 15 seconds never sees the flag.
						mTimedOut = true;
					} catch (InterruptedException e) { }
				}
			});
			mTimeoutThread.start();
		}
		try{
			//Download list of eForms the user has
			String[] downloadResult = downloadUserAppList();
			// Null means the service gave no response or the response could not be parsed.
			if(downloadResult == null)
			{
				HandleDownloadAppResult.getInstance().setNewLogin(false);
				return null;
			}

			// Any value other than "0" means the array holds only the server message, so index 1
			// must not be read.
			if(!downloadResult[0].equals("0"))
			{
				HandleDownloadAppResult.getInstance().setNewLogin(false);
				return downloadResult[0];
			}

			List<InkworksListItem> updateAppsList;
			// Besides returning the queue, getUpdateList already writes to the database, creating
			// or updating list items and user relationships before any download starts.
			updateAppsList = getUpdateList(downloadResult[1]);
			if(updateAppsList == null)
			{
				HandleDownloadAppResult.getInstance().setNewLogin(false);
				return null;
			}

			Log.d(TAG, "runFromCallerThread - updateAppsList.size(): " + updateAppsList.size());

			StringBuilder updateFailedMessage = new StringBuilder();
			// When nothing needs downloading, the new-login flag is cleared here; the successful
			// download path in this method leaves it unchanged.
			if(updateAppsList.size() == 0){
				HandleDownloadAppResult.getInstance().setNewLogin(false);
			} else{
				//Only create if we need to use it
				DownloadAppAsync downloadAppAsync = new DownloadAppAsync(mContext, mUsername, mPasswordHashed,
						InkworksService.getTabletId(), this);
				//Iterate through each app and update eForm
				for(InkworksListItem listItem : updateAppsList)
				{
					// Downloads run sequentially on this thread, and one failure does not stop the
					// loop. For example, a null result for form id 7 appends "\ndownloadApp -
					// appKey - 7 -  null", and the next form is still tried.
					String downloadAppAsyncResult = downloadAppAsync.downloadApp(listItem);
					if (downloadAppAsyncResult == null)
					{
						updateFailedMessage.append("\ndownloadApp - appKey - ").append(listItem.getFormId()).append(" -  null");
					}
					else if(!downloadAppAsyncResult.equals("0"))
					{
						updateFailedMessage.append("\ndownloadApp - appKey: ").append(listItem.getFormId()).append(" - ").append(downloadAppAsyncResult);
					}
					// Checked only between downloads, so a timeout never interrupts one in
					// progress; returning here skips the prepop update entirely.
					if(mTimedOut)
					{
						return null ;
					}
					else if(mDifferentUser)
					{
						return "differentUser";
					}
				}
			}
			// Stops the sleeping timeout thread so it cannot set mTimedOut after the loop has
			// finished.
			if(mTimeoutThread!=null)
			{
				mTimeoutThread.interrupt();
			}
			//Prepop is still updated when some eForm downloads failed
			String updatePrepopResult = updatePrepop();
			// A null result covers transport, parsing or storage failures; a non-"0" result is the
			// server message. Both are appended in the same style as download failures.
			if(updatePrepopResult == null)
			{
				updateFailedMessage.append("\nupdatePrepop - null");
			}
			else if(!updatePrepopResult.equals("0"))
			{
				updateFailedMessage.append("\nupdatePrepop - ").append(updatePrepopResult);
			}
			// Checked again because the flag may have been raised while the prepop request was
			// running.
			if(mDifferentUser)
			{
				return "differentUser";
			}
			String processingErrorMessage = updateFailedMessage.toString();
			// Each failure entry starts with "\n", so any non-empty message begins with a newline
			// and is returned in place of "0".
			if(!processingErrorMessage.equals(""))
			{
				downloadMessage = processingErrorMessage;
			}

		} catch (Exception exception)
		{
			// Any exception, including date or number parse errors from the form list and database
			// errors, ends the task with null.
			Log.e(TAG, "Exception downloading form updates: " + exception.toString(), exception);
			HandleDownloadAppResult.getInstance().setNewLogin(false);
			return null;
		}
		return downloadMessage;
	}

	@Override
	public void handleDownloadApp(Boolean appUpdated) {
	}

	/**
	 * Process the appUpdateResult for sending to the Activity
	 * @param appUpdateResult - String returned from doInBackground
	 */
	@Override
	protected void onPostExecute(String appUpdateResult)
	{
		super.onPostExecute(appUpdateResult);
		// Runs on the main thread in a fixed order: completion is reported to the singleton, then
		// the handler receives the result, then the list is marked finished.
		HandleDownloadAppResult.getInstance().handleItemProcessingCompletion();
		Log.d(TAG, "onPostExecute - result: " + appUpdateResult);
		mDownloadAppListHandler.handleDownloadAppList(appUpdateResult);
		HandleDownloadAppResult.getInstance().listDownloadFinished();
	}

	/**
	 * Callback for the result of the app list download
	 */
	public interface DownloadAppListHandler {
		/**
		 * Receives exactly what doInBackground returned, including null and "differentUser".
		 */
		void handleDownloadAppList(String appUpdateResult);
	}

	/*-------------------------------------------------------------*/
	/*---------------- Download Form List from Service -------------*/
	/*-------------------------------------------------------------*/

	/**
	 * Download List of eForms
	 * @return - String[] downloadResult	- Index 0: "0" on success, otherwise the error message
     *                                      - Index 1: filedata XML of the eForms (only on success)
	 */
	private String[] downloadUserAppList() {
		String[] downloadResult;
		String xmlRequestString;

		//Create XML Request string to download List of Application IDs from server
		xmlRequestString = "<data><device><tabletID>" + mTabletID + "</tabletID></device><function>getEForms</function>" +
				"<username>" + mUsername + "</username><password>" + mPasswordHashed	+ "</password></data>";

		String xmlResultString = null;
		SendData sendData = new SendData();
		// Blocking network call on the background thread; a null reply means no response or a
		// timed-out request.
		xmlResultString = sendData.sendDataCall(xmlRequestString, ServiceType.SERVICE_CENTER);

		if(xmlResultString == null)
		{
			//No response from server or request timed out
			return null;
		}
		//Parse XML Response with errorcode, message and filedata
		InputStream xmlResultStream = null;
		try {
			// Only the direct element children of the first response element are read; a missing
			// response element makes eRoot null and ends in the catch below.
			xmlResultStream = new ByteArrayInputStream(xmlResultString.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlResultStream);
			xmlResultStream.close();
			Element eRoot = (Element) doc.getElementsByTagName("response")
					.item(0);
			NodeList list = eRoot.getChildNodes();
			Node child;
			String nodeVal;
			// errorCode defaults to "-2", so a reply without an errorcode element is treated as a
			// failure; later duplicate tags overwrite earlier ones.
			String fileData = "", errorCode = "-2", message = "";
			for (int i = 0, count = list.getLength(); i < count; ++i)
			{
				child = list.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					nodeVal = child.getNodeName();
					if (nodeVal.equals("errorcode"))
					{
						errorCode = child.getTextContent();
					} else if (nodeVal.equals("message"))
					{
						message = child.getTextContent();
					} else if (nodeVal.equals("filedata"))
					{
						fileData = child.getTextContent();
					}
				}
			}
			// Success yields a two-element array and failure a one-element array, which is why
			// callers must check index 0 before reading index 1.
			if (errorCode.equals("0"))
			{
				downloadResult = new String[2];
				downloadResult[0] = "0";
				downloadResult[1] = fileData;
				return downloadResult;
			} else
			{
				Log.w(TAG, "downloadUserAppList - errorcode: " + errorCode + ", Error message: " + message);
				// message starts as "", so a failure reply without a message element returns an
				// empty string at index 0, and doInBackground passes that on.
				if (message != null)
				{
					downloadResult = new String[1];
					downloadResult[0] = message;
					return downloadResult;
				}
			}
		} catch (Exception e)
		{
			// Parse errors and the null root both end here, and the method falls through to return
			// null.
			Log.e(TAG, "downloadUserAppList - Exception reading server response:\n", e);
		} finally {
			// On the success path the stream was already closed; closing a ByteArrayInputStream
			// again has no effect.
			if (xmlResultStream != null)
			{
				try {
					xmlResultStream.close();
				} 
				catch (IOException e) {
					Log.e(TAG, "downloadUserAppList - IOException closing input stream: " + e.toString(), e);
				}
			}
		}
		return null;
	}

	/**
	 * Get the updates required from the eformListString the server returns
	 * @param fileData - XML String from the server with eForm data
	 * @return List<InkworksListItem> - List of InkworksListItems that need downloading
	 * @throws Exception
	 */
	private List<InkworksListItem> getUpdateList(String fileData) throws Exception {
		// Parsing errors are thrown rather than returned, so they reach the catch in
		// doInBackground.
		List<InkworksListItem> eFormListFromServer = readeFormsString(fileData);
		if (eFormListFromServer == null)
		{
			return null;
		}

		//Create List to add updates to as required
		List<InkworksListItem> updateAppsList = new ArrayList<>();

		try
		{
			//Open User Application List data source for checking if User-eForm relationship exists
			mUserApplicationDataSource.open(true);
            //Create list of UserAppRlt so we can remove from it any not on the list from server
			List<UserApplicationRelationship> userAppRltToUser = 
					mUserApplicationDataSource.getUserApplicationRelationshipList(mUsername);

            //Open the Form List data source - Load the list of form Items currently on device
            mEFormListDataSource.open(true);

            // For each server form, a form missing on the device is created as "pending" and
            // queued. An existing form is rewritten as "pending" and queued when the server copy
            // is newer or a lock flag differs. Otherwise it is queued only if it is still
            // "pending" from an earlier, unfinished download.
            for(InkworksListItem eFormListItem : eFormListFromServer) {
                //Get Form Item on device with same AppKey
				long appKey = eFormListItem.getFormId();
                InkworksListItem tempListItem = mEFormListDataSource.getListItemFromFormId(appKey);
                if (tempListItem == null) {
                    //If the form Item doesn't exist on the device create it and add it to the update list
					eFormListItem.setStatus("pending");
					// The item returned by createListItem, not the parsed one, is queued and later
					// used to match relationships.
					tempListItem = mEFormListDataSource.createListItem(eFormListItem);
                    updateAppsList.add(tempListItem);
                } else {
					//If the form Item does exist on the device compare the version from the server with the Items version
					long columnIndex = tempListItem.getColumnIndex();
					// For example, the same amended date but a resend lock changed from false to
					// true still requeues the form.
					if(tempListItem.getAmendedDate().before(eFormListItem.getAmendedDate())
								|| tempListItem.isResendLock()!=eFormListItem.isResendLock()
								|| tempListItem.isLockAfterSend()!=eFormListItem.isLockAfterSend()) {
						//If the server version is more recent or its locks changed, update the Item and add it to the update list
						eFormListItem.setColumnIndex(columnIndex);
						eFormListItem.setStatus("pending");
						mEFormListDataSource.updateListItem(eFormListItem);
						updateAppsList.add(eFormListItem);
					} else if(tempListItem.getStatus().equals("pending"))
					{
						//Still pending from an earlier download, so add it to the update list again
						updateAppsList.add(tempListItem);
                    }
                }
				// tempListItem is the device item, either newly created or pre-existing, so
				// matching uses the form id stored locally.
				UserApplicationRelationship tempUserApp = UserAppRltHelper.INSTANCE.findUserInListWithForm(userAppRltToUser, tempListItem);
                if(tempUserApp!=null)
                {
					//If the app existed for this user and was hidden make it available again
					if(tempUserApp.getStatus().equals("Hidden")) {
						tempUserApp.setStatus("Available");
                		mUserApplicationDataSource.updateUserApplicationRelationship(tempUserApp);
                	}
                	//Remove it from the list so only relationships not on the server are left
					//This list is dealt with below
                	userAppRltToUser.remove(tempUserApp);
                }
                // Reached only when no relationship exists, which covers a form already on the
                // device for another user but new to this one.
                if(tempUserApp==null){
            		//If no userEFormRltship setup for this user and eForm create one
            		tempUserApp = new UserApplicationRelationship();
            		tempUserApp.setUsername(mUsername);
            		tempUserApp.setAppKey(tempListItem.getFormId());
					//No folder
					tempUserApp.addFolder(-1L);
            		tempUserApp.setStatus("Available");
            		mUserApplicationDataSource.createUserApplicationRelationship(tempUserApp);
            	} 
            }
            
            //By now eForms available to that user will have been removed from this list
            //All that will be left are apps not required for that user
			int forRemovals = userAppRltToUser.size();
			if(forRemovals>0) {
				//Create list of the appKeys to hide for this user
				StringBuilder listRemovalsStringBuilder = new StringBuilder();
				//Create list of the appKeys whose list items are deleted
				StringBuilder prepopRemovalsStringBuilder = new StringBuilder();
				// Builds comma-separated key lists, with no comma before the first key. For
				// example, leftover keys 4, 9 and 11, where only 9 is held by a single user, give
				// "4,9,11" for hiding and "9" for list-item deletion.
				Long appKey = userAppRltToUser.get(0).getAppKey();
				listRemovalsStringBuilder.append(appKey);
				// Queried before hideUserInkworksListItemList runs, so each count reflects the
				// relationships as they were before hiding.
				boolean onlyUserHasApp = mUserApplicationDataSource.singleUserHasApp(appKey);
				//If only a single user has the app then its list item is deleted too
				if(onlyUserHasApp)
				{
					prepopRemovalsStringBuilder.append(appKey);
				}
				for (int i = 1; i < forRemovals; i++) {
					appKey = userAppRltToUser.get(i).getAppKey();
					listRemovalsStringBuilder.append(",").append(appKey);
					onlyUserHasApp = mUserApplicationDataSource.singleUserHasApp(appKey);
					if(onlyUserHasApp)
					{
						prepopRemovalsStringBuilder.append(",").append(appKey);
					}
				}
				String listRemovalsString = listRemovalsStringBuilder.toString();
				String prepopRemovalsString = prepopRemovalsStringBuilder.toString();

				// Opened only when there are removals; the finally block closes it in either case.
				mPrepopDataSource.open(true);

                //Hide the apps for this user and delete their prepop forms;
                //list items of apps only a single user has are deleted
				mUserApplicationDataSource.hideUserInkworksListItemList(listRemovalsString, mUsername);
				// Prepop forms are removed for every hidden key for this user, not just for the
				// single-user keys.
				mPrepopDataSource.deletePrepopFormList(listRemovalsString, mUsername);

				// The single-user list can be empty even when some relationships were hidden, and
				// the guard skips the delete call then.
				if(prepopRemovalsString.length()>0) {
					mEFormListDataSource.deleteInkworksListItemList(prepopRemovalsString);
				}
			}
		} 
		finally {
			// All three sources are closed on every path; an exception still propagates to
			// doInBackground after closing.
			mUserApplicationDataSource.close();
            mEFormListDataSource.close();
			mPrepopDataSource.close();
		}
		return updateAppsList;
	}

	/**
	 * Read the eforms data from the passed String into a List of InkworksListItems
	 * @param fileData - http response as a String
	 * @return userAppList - List of eForms with user added to them
	 */
	private List<InkworksListItem> readeFormsString(String fileData)  throws Exception
	{
		InkworksListItem userApplication;
		InputStream eformsInputStream = null;
		List<InkworksListItem> userAppList;
		try
		{
			// The filedata text is itself an XML document and is parsed separately from the
			// response envelope.
			eformsInputStream = new ByteArrayInputStream(fileData.getBytes("UTF-8"));
			//Initialise Date Formatter
			SimpleDateFormat usGmtSdf = new SimpleDateFormat("ddMMyyyy hhmmss");
			//Setup Document Builder
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
			//Create Document from GetEForms http response String
			Document document = documentBuilder.parse(eformsInputStream);

			//Create list for all the Inkworks Items
			userAppList = new ArrayList<>();

			/* Iterate through all eform elements of the result
			 * and create an item for the user from each */
			Element rootElement = (Element) document.getFirstChild();
			// getElementsByTagName searches all descendants, so eform elements are found at any
			// depth under the root element.
			NodeList eformList = rootElement.getElementsByTagName("eform");
			int l1Count = eformList.getLength();
			for (int l1Index = 0; l1Index < l1Count; l1Index++) {
				Element eformElement = (Element) eformList.item(l1Index);
				userApplication = new InkworksListItem();
				// appkey must be present and numeric; otherwise NumberFormatException aborts the
				// whole sync.
				userApplication.setAppKey(Long.parseLong(eformElement.getAttribute("appkey")));
				userApplication.setFormUser(mUsername);
				NodeList nodeList = eformElement.getChildNodes();
				int l2Count = nodeList.getLength();
				// Child elements other than the four handled ones are ignored, and fields with no
				// matching element keep the defaults of a new InkworksListItem.
				for (int l2Index = 0; l2Index < l2Count; l2Index++) {
					Node node = nodeList.item(l2Index);
					String nodeName = node.getNodeName();
					if (nodeName.equals("name"))
					{
						userApplication.setFormName(node.getTextContent());
					}
					else if (nodeName.equals("amended"))
					{
						String amendedDateStr = node.getTextContent();
						// Parsed with the pattern "ddMMyyyy hhmmss"; text that does not match
						// throws a ParseException, which aborts the sync.
						userApplication.setAmendedDate(usGmtSdf.parse(amendedDateStr));
					}
					else if (nodeName.equals("resendlock")) {
						// Only the text "true", in any letter case, sets the flag; anything else,
						// including an empty element, gives false.
						userApplication.setResendLock(node.getTextContent().toLowerCase().equals("true"));
					}
					else if (nodeName.equals("lockaftersend")) {
						userApplication.setLockAfterSend(node.getTextContent().toLowerCase().equals("true"));
					}
				}
				userAppList.add(userApplication);
			}
			Log.d(TAG, "readeFormsString - userAppList.size(): " + userAppList.size());
		} finally {
			try {
				if(eformsInputStream != null)
				{
					eformsInputStream.close();
				}
			} catch (IOException ex) {
				// do nothing
			}
		}
		return userAppList;
	}

	/*-------------------------------------------------------------*/
	/*-------------------- Prepop-Related Methods -----------------*/
	/*-------------------------------------------------------------*/
	/**
	 * Retrieve Prepop data from the server and add it to the Prepop Data Source
	 * @return - "0" on success, the server's error message, or null on failure
	 */
	private String updatePrepop() {
		// "-1" is sent when no version is stored for this user or the stored version could not be
		// read.
		String prepopVersion = "-1";
		try
		{

			mSettingsDataSource.open(true);
            /*Retrieve version number of the local Prepop Files
            * 	used with the service to retrieve additions
            * 	to the local data*/
			try { 
				//Retrieve PrepopVersion from settings
				String prepopVersionFromSettings = mSettingsDataSource.getSetting(mUsername + "_PREPOP_VERSION");
				// The version is stored per user, so each user on the device keeps a separate
				// prepop version.
				if(prepopVersionFromSettings!=null)
				{
					prepopVersion = prepopVersionFromSettings;
				}
			} catch (Exception exception) {
				// A failed read is only logged; the request still goes ahead with "-1".
				Log.e(TAG, "updatePrepop - Exception retrieving prepop version: " + exception.toString(), exception);
			}
            Log.d(TAG, "updatePrepop - prepopVersion current: " + prepopVersion);
			//Send prepopVersion in request
			String[] prepopResult = geteformprepopdataforuser(prepopVersion);

			if(prepopResult == null)
			{
				return null;
			}

			//Check for error status from server
			boolean prepopUpdated = true;
			// On rejection, prepopResult has a single element holding the server message, which is
			// passed back unchanged.
			if (!prepopResult[0].equals("0")) {
				return prepopResult[0];
			}
			//Check if the version of the prepop on the device has changed on the service
			if (!prepopVersion.equals(prepopResult[1])) {
				Log.d(TAG, "updatePrepop - prepopResult[2]: " + prepopResult[2]);
				// A non-numeric server version throws, and the catch returns null before anything
				// is written.
				long prepopVersionFromServer = Long.parseLong(prepopResult[1]);
				//Process the prepop updates
				prepopUpdated = processPrepopResult(prepopResult[2], prepopVersionFromServer);
				// False means at least one removal failed; the version is then not saved, so the
				// next sync sends the old version again.
				if(!prepopUpdated)
				{
					return null;
				}

                //When the prepop updates have been processed successfully update the prepopVersion in settings
                SavedSettings versionNumberSetting = mSettingsDataSource.getSettingObject(mUsername + "_PREPOP_VERSION");

                // Updates the existing setting or creates one. Either step failing makes the
                // method return null, although the prepop rows have already been changed by then.
                if(versionNumberSetting != null)
				{
					versionNumberSetting.setSettingValue(prepopResult[1]);
                    prepopUpdated	= mSettingsDataSource.updateSetting(versionNumberSetting);
				}
				else
				{
					SavedSettings settingsItem = mSettingsDataSource.createSetting(mUsername + "_PREPOP_VERSION", prepopResult[1]);
					if(settingsItem==null)
					{
						prepopUpdated = false;
					}
                }
                
                Log.d(TAG, "updatePrepop - prepopVersion updated to: " + prepopResult[1] );
            }
            
            if(!prepopUpdated)
            {
                return null;
            }
		} 
		catch (Exception exception)
		{
			Log.e(TAG, "updatePrepop - Exception updating: " + exception.toString(), exception);
			return null;
		} finally {
			// Closed on every path, including the early returns above.
			mSettingsDataSource.close();
		}
		return "0";
	}

	/**
	 * Get prepop data from the service via http request
	 * @param prepopVersionNumber - previous version number of prepop known by the device
	 * @return - Index 0: "0" on success, otherwise the error message, Index 1: server version number, Index 2: fileData
	 */
	private String[] geteformprepopdataforuser(String prepopVersionNumber) throws Exception {
		String[]prepopResult;
		String xmlRequestString;

		//Create XML Request string to download the prepop data from server
		xmlRequestString =	"<data><device><tabletID>" + mTabletID + "</tabletID></device><function>geteformprepopdataforuser</function>" +
				"<username>" + mUsername + "</username><password>" + mPasswordHashed + "</password>" +
				"<currentversion>" + prepopVersionNumber + "</currentversion></data>";

		String xmlResultString;
		SendData sendData = new SendData();
		// Blocking network call; a null reply makes updatePrepop return null.
		xmlResultString = sendData.sendDataCall(xmlRequestString, ServiceType.SERVICE_CENTER);
		if(xmlResultString == null)
		{
			return null;
		}

		//Parse XML Response with errorcode, message, versionnumber and filedata
		InputStream xmlResultStream = null;
		try {
			xmlResultStream = new ByteArrayInputStream(xmlResultString.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlResultStream);
			xmlResultStream.close();
			Element eRoot = (Element) doc.getElementsByTagName("response")
					.item(0);
			NodeList list = eRoot.getChildNodes();
			Node child;
			String nodeVal;
			// The same defaults as the list request apply, so a missing errorcode element counts
			// as a failure.
			String versionNumber = "", returnedErrorMessage = "", errorCode = "-2", fileData = "";
			for (int i = 0, count = list.getLength(); i < count; ++i) {
				child = list.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					nodeVal = child.getNodeName();
					if (nodeVal.equals("errorcode")) {
						errorCode = child.getTextContent();
					} else if (nodeVal.equals("message")) {
						returnedErrorMessage = child.getTextContent();
					} else if (nodeVal.equals("versionnumber")) {
						versionNumber = child.getTextContent();
					} else if (nodeVal.equals("filedata")) {
						fileData = child.getTextContent();
					}
				}
			}
			// A three-element success array is returned; updatePrepop reads indexes 1 and 2 only
			// after confirming index 0 is "0".
			if (errorCode.equals("0")) {
				prepopResult = new String[3];
				prepopResult[0] = "0";
				prepopResult[1] = versionNumber;
				prepopResult[2] = fileData;
				return prepopResult;
			} else {
				Log.w(TAG, "geteformprepopdataforuser - errorcode: " + errorCode + ", Error message: " + returnedErrorMessage);
				if (returnedErrorMessage != null)
				{
					prepopResult = new String[1];
					prepopResult[0] = returnedErrorMessage;
					return prepopResult;
				}
			}
		} catch (Exception e) {
			// Parse failures return null, which updatePrepop treats as a failed update.
			Log.e(TAG, "downloadUserAppList - Exception reading server response:\n", e);
		} finally {
			if (xmlResultStream != null) {
				try {
					xmlResultStream.close();
				} catch (IOException e) {
					Log.e(TAG, "downloadUserAppList - IOException closing input stream: " + e.toString(), e);
				}
			}
		}
		return null;
	}

	/**
	 * Process the XML of prepop data for this user that they do not already have from the server
	 * @param xmlString - String of the xml returned from the server
	 * @throws Exception
	 */
	private boolean processPrepopResult(String xmlString, long versionNumber)  throws Exception {
        //Setup Document builder for processing the prepop XML
		DocumentBuilderFactory dbf;
		DocumentBuilder db;

		boolean prepopfillSuccess = true;
		List<PrepopField> allNewPrepopFieldsList;
		try
		{
            //Retrieve the XMLDocument from the xmlString
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();	
			ByteArrayInputStream  xmlStream = new ByteArrayInputStream(xmlString.getBytes());
			Document doc = db.parse(xmlStream);
        	
        	NodeList docNodeList = doc.getChildNodes();
        	// The document's first child must be named prepopdata; any other name leaves the
        	// database untouched and the method returns true.
        	Node prepopNode = docNodeList.item(0);
	    	
	    	//Open the prepop data source, closed at the end of the process
			mPrepopDataSource.open(true);
	
        	//Process XML string
        	String nodeName = prepopNode.getNodeName();
        	if(nodeName.equals("prepopdata")){
        		PrepopForm tempPrepopEform;
        		NodeList prepopList = prepopNode.getChildNodes();
        		NodeList attributeList;
        		for(int p1index = 0; p1index<prepopList.getLength(); p1index++){
        			Node p1Node = prepopList .item(p1index);
        			// Whitespace text nodes between elements are skipped by node type. Additions
        			// and removals sections are handled in document order.
        			if(p1Node.getNodeType() != Node.TEXT_NODE){
        				String p1NodeName = p1Node.getNodeName();
        				if(p1NodeName.equals("additions")) {
        					//Loop through additions nodes
        					attributeList = p1Node.getChildNodes();
        					for(int a1index = 0; a1index<attributeList .getLength(); a1index++){
        						Node a1Node = attributeList.item(a1index);
        						if(a1Node.getNodeType() != Node.TEXT_NODE){
	        						NamedNodeMap a1Attributes = a1Node.getAttributes();
	                            	String a1NodeName = a1Node.getNodeName();
	                            	if(a1NodeName.equals("prepop")) {
	                            		long idKey, appKey;

	                						// id_key and app_key must both be present and numeric;
	                						// a missing one throws, which propagates so the
	                						// version is not saved.
	                						idKey = Long.parseLong(a1Attributes.getNamedItem("id_key").getNodeValue());
	                						appKey = Long.parseLong(a1Attributes.getNamedItem("app_key").getNodeValue());
	                						
	                						//Remove the prepop form if it already exists for this app
											List<PrepopForm> a1PrepopFormList = mPrepopDataSource.getPrepopForms(appKey);
											// Existing forms with the same prepop id for this app
											// are deleted first, so an addition replaces a form
											// rather than duplicating it.
											for (PrepopForm a1PrepopForm : a1PrepopFormList) {
												if (a1PrepopForm.getPrepopId() == idKey) {
													mPrepopDataSource.deletePrepopForm(a1PrepopForm);
												}
											}
	                						
	                						//Create prepop form
	                						tempPrepopEform = new PrepopForm();
	                						tempPrepopEform.setPrepopId(idKey);
	                						tempPrepopEform.setFormId(appKey);
	                						// Each added form is stamped with the server version
	                						// passed in by updatePrepop.
	                						tempPrepopEform.setVersionNumber(versionNumber);
	                						// Takes the user logged in now, not mUsername captured
	                						// when the task was built.
	                						tempPrepopEform.setPrepopUser(InkworksService.getInstance().getLoggedInUser());
	                						tempPrepopEform.setPrepopStatus("PrepopVisible");
	                            			NodeList a2List = a1Node.getChildNodes();
	                                        int a2Count = a2List.getLength();
                            				allNewPrepopFieldsList = new ArrayList<>();
	                            			for (int a2Index = 0; a2Index < a2Count; a2Index++) {
	                            				Node a2Node = a2List.item(a2Index);
	                            				
	                            				if(a2Node.getNodeType() != Node.TEXT_NODE){
	                            					if(a2Node.getNodeName().equals("identifier")){
	                            						//Set the prepop name
	                            						if(a2Node.getChildNodes().item(0) ==	null) {
	                            							Log.d(TAG, "getPrepopData - additions, child.getChildNodes().item(0) == null");
	                            						} else {
	                            							String identifierName =	a2Node.getChildNodes().item(0).getNodeValue();
	                            							tempPrepopEform.setPrepopName(identifierName);
	                            						}
	                            					}
	                            					// The first non-text child of data is a container,
	                            					// and each of its element children becomes one
	                            					// field. For example, a child with name "city" and
	                            					// text "X" gives the field city = X.
	                            					if(a2Node.getNodeName().equals("data")){
	                            						NodeList a3List = a2Node.getChildNodes();
	                            						//Skip if this prepop has no data
	                            						if(a3List.getLength() == 0)
	                            							continue;
	                            						
	                                                    Node a3Node = null;
														int a3Count = a3List.getLength();
	                                                	int a3Index = 0;
	                                                	//Find the first a3Node not of type Text
	                                                	for(; a3Index < a3Count; a3Index++){
	                                                		a3Node = (Node) a3List.item(a3Index);
	                                                		if(a3Node.getNodeType() != Node.TEXT_NODE)
	                                                			break;
	                                                		// Reset so that a data element holding only text
	                                                		// nodes leaves a3Node null and the form is stored
	                                                		// without fields.
	                                                		a3Node = null;
	                                                	}
	                                                	if(a3Node == null)
	                                                		continue;
	                            						a3List = a3Node.getChildNodes();
	                            						for(int a3Index2 = 0; a3Index2<a3List .getLength(); a3Index2++){
	                            							a3Node = a3List.item(a3Index2);
	                            							if(a3Node.getNodeType() != Node.TEXT_NODE){
	                            								// Every field element needs a name attribute; a
	                            								// missing one throws and aborts the whole prepop
	                            								// update.
	                            								Node fieldName = a3Node.getAttributes().getNamedItem("name");
	                            								PrepopField newPrepopField = new PrepopField();
	                            								// A column index of -1 marks the field as not yet
	                            								// stored.
	                            								newPrepopField.setColumnIndex(-1);
	                            								newPrepopField.setFieldName(fieldName.getNodeValue());
	                            								// An empty field element gives "" rather than null.
	                            								String fieldValue = (a3Node.getChildNodes().getLength() == 0) ?
																		"" : a3Node.getChildNodes().item(0).getNodeValue();
	                            								newPrepopField.setFieldValue(fieldValue);
	                            								allNewPrepopFieldsList.add(newPrepopField);
	                            							}
	                            						}
	                            					}
	                            				}
	                            			}
	                            			//Insert the form first so its column index can be set on its fields
	                            			PrepopForm insertedPrepopForm = mPrepopDataSource.insertOrUpdatePrepopForm(tempPrepopEform);
	                            			// Fields are linked to the column index returned by
	                            			// insertOrUpdatePrepopForm, so the form must be stored
	                            			// before its fields.
	                            			for(PrepopField a2PrepopField : allNewPrepopFieldsList){
	                            				a2PrepopField.setPrepopColumnId(insertedPrepopForm.getColumnIndex());
	                            				mPrepopDataSource.insertOrUpdatePrepopField(a2PrepopField);
	                            			}
	                            	}
	                            }
	            			}
        				}
        				// Removals are matched by id_key alone. A failed delete sets the result to
        				// false, but the remaining removals are still processed.
        				if(p1NodeName.equals("removals")){
		        			  	//Delete each listed prepop form
                				attributeList = p1Node.getChildNodes();
	                            for(int a1index = 0; a1index<attributeList.getLength(); a1index++){
	                            	Node a1Node = attributeList.item(a1index);
	                            	if(a1Node.getNodeType() != Node.TEXT_NODE){
		                                NamedNodeMap a1Attributes = a1Node.getAttributes();                                     
		                                long macKey = Long.parseLong(a1Attributes.getNamedItem("id_key").getNodeValue());
		                                if(!mPrepopDataSource.deletePrepopForm(macKey))
		                                {
		                                	prepopfillSuccess = false;
		                                }
	                                }
	                            }
		        		}
        			}
    			}	
    		}
        } 
		finally {
			// Always closed; an exception still reaches updatePrepop, which then returns null.
			mPrepopDataSource.close();
		}
		// True unless a removal failed; additions do not change this value.
		return prepopfillSuccess;
	}
}
