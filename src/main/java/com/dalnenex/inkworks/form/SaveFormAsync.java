/*
 * Saves the open form off the UI thread and passes the result string to a handler on the UI
 * thread. When the fragment has no transaction, or is copying a parked one, a new "Parked"
 * transaction is built from the list item and the logged-in user, and saveForm is asked to store
 * it. After a "saved" result, the fragment's AutoSaveThread is linked to the new row. When the
 * form is not being sent, the fragment gets the new transaction and an immediate autosave is
 * triggered.
 */
package com.dalnenex.inkworks.form;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.ui.InkworksButton;

public class SaveFormAsync extends AsyncTask<Void, Void, String> {

	private boolean mForSending;
	private FormViewFragment mFormViewFragment;
	private ProgressDialog mDlg;
	private InkworksButton mButton;
	private AsyncSaveHandler mHandler;
	private Transaction mTransaction;

	public SaveFormAsync(AsyncSaveHandler handler, FormViewFragment formViewFragment, boolean forSending, ProgressDialog dlg, InkworksButton button) {
		mHandler = handler;

		mFormViewFragment = formViewFragment;
		mForSending = forSending;
		mDlg = dlg;
		mButton = button;
	}

	@Override
	protected String doInBackground(Void... params) {

		FormProcessor formProcessor = mFormViewFragment.getFormProcessor();
		FormRenderer formRenderer = mFormViewFragment.getFormRenderer();

		boolean saveTransaction = false;

		mTransaction = mFormViewFragment.getTransaction();

		// A copy of a parked form always gets a new transaction, so the existing parked row is not
		// overwritten.
		if (mFormViewFragment.isCopyParked() || mTransaction == null) {

			InkworksListItem listItem = mFormViewFragment.getListItem();

			// Passed to saveForm to mark that this new transaction must be inserted; later steps
			// also use it to link the autosave and update the fragment.
			saveTransaction = true;

			mTransaction = new Transaction();

			mTransaction.setAddedDate(mFormViewFragment.getStartDate());
			mTransaction.setFormId(listItem.getFormId());
			mTransaction.setFormName(listItem.getFormName());
			mTransaction.setUsername(InkworksService.getInstance().getLoggedInUser());

			mTransaction.setSent(false);    /* incomplete */
			mTransaction.setSentDate(null);          /* no date */
			mTransaction.setPasswordHash(InkworksService.hashPassword(InkworksService.getInstance().getLoggedInPassword()));

			mTransaction.setStatus("Parked");
		}
		
		String async = formProcessor.saveForm(mForSending, formRenderer.getPageToRender(), formRenderer, mTransaction, saveTransaction);

		// saveForm must return a non-null string; any result other than "saved" skips the autosave
		// steps and goes straight to the handler.
		if (async.equals("saved")) {

			AutoSaveThread autoSaveThread = mFormViewFragment.getAutoSaveThread();

			if (saveTransaction){
				// Linking the autosave to the parked row's id stops its later deletion from
				// restoring the prepop status.
				autoSaveThread.setAutoSaveItemParkedData(mTransaction.getColumnIndex(), mTransaction.getSavedDateTime());
			}

			if (!mForSending) {
				// Let's wait for .5 seconds before continuing.
				try {
					// A 500 ms pause before the fragment and the autosave thread are updated.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				if (saveTransaction) {
					mFormViewFragment.setTransaction(mTransaction);						
				}

				// The autosave is woken only if its own row already exists. It then saves straight
				// away instead of waiting out its two-minute interval.
				if (autoSaveThread.insertedIntoDb()) {	
					autoSaveThread.interruptSleeping();
				}
			}
		}

		Log.d("WTF", async);

		return async;
	}

	@Override
	protected void onPostExecute(String async) {
		super.onPostExecute(async);
		// Runs on the UI thread. It passes the new transaction when one was created, otherwise the
		// fragment's transaction.
		mHandler.handleAsyncSave(async, mDlg, mForSending, mButton, mTransaction);
	}
	
	public interface AsyncSaveHandler {
		public void handleAsyncSave(String async, ProgressDialog dlg, boolean forSending, InkworksButton button, Transaction transaction);
	}
}
