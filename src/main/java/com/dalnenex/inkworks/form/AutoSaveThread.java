/*
 * Runs a background loop that saves the open form into its own autosave Transaction every two
 * minutes through FormProcessor.saveForm. It shows a toolbar icon while saving and hides it three
 * seconds later from a short helper thread. SaveFormAsync links the autosave row to a parked
 * transaction with setAutoSaveItemParkedData and can force an early save with interruptSleeping.
 * stopThread ends the loop and deletes the autosave row. When that row came from a prepop and was
 * never linked to a parked transaction, the prepop's status is set back to "PrepopVisible". The
 * flags mSleeping, mDelete and mIsRunning are written by callers and read by the loop.
 */
package com.dalnenex.inkworks.form;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;
import android.view.View;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.Transaction;

import java.util.Date;

public class AutoSaveThread extends Thread{
	private FormRenderer mFormRenderer;
	private FormProcessor mFormProcessor;

	/**
	 * True only while run() is inside the two-minute sleep, so interruptSleeping interrupts only a
	 * waiting thread and not a save in progress.
	 */
	private boolean mSleeping = false;
	/**
	 * Set by stopThread; it stops further saves and makes deleteTransitionIfNeed remove the
	 * autosave row.
	 */
	private boolean mDelete = false;
	private Transaction mAutoSaveItem;

	private volatile boolean mIsRunning = true;
	private Thread mHideAutoSaveIndicator = null;
	private PrepopDataSource mPrepopDataSource;
	private TransactionDataSource mTransactionDataSource;
	private View mAutoSaveRunningIcon;

	public AutoSaveThread(Context context, FormRenderer formRenderer, FormProcessor formProcessor, Transaction autoSaveItem, boolean newAutoSave) {
		super();

		mFormRenderer = formRenderer;
		mFormProcessor = formProcessor;
		mTransactionDataSource = new TransactionDataSource(context);

		mAutoSaveItem = autoSaveItem;

		mPrepopDataSource = new PrepopDataSource(context);

		// The icon is looked up once, so the main instance's toolbar fragment must already have a
		// view when this thread is built.
		mAutoSaveRunningIcon = InkworksService.getInstance().getMainInstance().getToolbarFragment().getView().findViewById(R.id.ibAutoSavedRunning);
	}

	/**
	 * Once the autosave id is set here, it is no longer -1, so deleteTransitionIfNeed skips
	 * restoring the prepop status.
	 */
	public void setAutoSaveItemParkedData(long originalTransactionId, Date transactionSavedDate) {
		mAutoSaveItem.setAutoSaveTransactionId(originalTransactionId);
		mAutoSaveItem.setSavedDateTime(transactionSavedDate);
	}
	
	protected boolean insertedIntoDb() {
		// A column index of -1 means saveForm has not yet written the autosave item to the
		// database.
		return mAutoSaveItem.getColumnIndex()!= -1;
	}

	public void stopThread() {
		Log.d(AutoSaveThread.class.getName(), "stopThread");

		mDelete = true;
		mIsRunning = false;
		// Deletion runs here on the caller's thread and again when run() exits, since both points
		// see mDelete set to true.
		deleteTransitionIfNeed();

		interruptSleeping();
	}

	protected void interruptSleeping() {
		Log.d(AutoSaveThread.class.getName(), "interruptSleeping");

		// An interrupt during the sleep wakes the loop early. If mIsRunning is still true, it
		// saves at once; otherwise it exits.
		if (mSleeping){
			Log.d(AutoSaveThread.class.getName(), "interruptSleeping mSleeping");
			interrupt();
		}
	}

	public void run()
	{
		super.run();

		boolean tryAgain;		
		do{
			try {
				mSleeping  = true;
				// 2*60*1000 = 120000 ms, the autosave interval.
				sleep(2*60*1000);
				mSleeping = false;
			} catch (InterruptedException e2) {
				// An interrupt while still running falls through to the save, which is how
				// interruptSleeping forces an immediate autosave.
				if (!mIsRunning)
					break;
			}

			autosaveIconVisibility(View.VISIBLE);

			tryAgain = true;
			do{
				try {

					// After stopThread sets mDelete, nothing is saved. tryAgain stays true, so the
					// inner loop keeps spinning until it sees mIsRunning set to false.
					if (mDelete==false) {
						Log.d(AutoSaveThread.class.getName(), "save");
						mFormProcessor.saveForm(false, mFormRenderer.getPageToRender(), mFormRenderer, mAutoSaveItem, false);

						tryAgain = false;
						Log.d(AutoSaveThread.class.getName(), "run - saveForm - columnIndex post: "+mAutoSaveItem.getColumnIndex());

						// The helper thread hides the icon after 3 s. hideIndicator interrupts its
						// sleep so the icon is hidden at once.
						mHideAutoSaveIndicator = new Thread(new Runnable() {					
							@Override
							public void run() {
								try {
									sleep(3*1000);  // 3 seconds
								} catch (InterruptedException e) {                
								}

								autosaveIconVisibility(View.GONE);

								mHideAutoSaveIndicator = null;
							}
						});

						mHideAutoSaveIndicator.start();

						tryAgain = false;
					}
				} catch (NullPointerException e) {    
					try {
						sleep(100);
					} catch (InterruptedException e1) {						
					}
				}
			} while (tryAgain && mIsRunning);

		} while (mIsRunning);

		hideIndicator();		
		deleteTransitionIfNeed();
	}

	private void hideIndicator() {
		Log.d(AutoSaveThread.class.getName(), "hideIndicator");

		// A local copy is needed because the helper thread sets the field to null from its own
		// thread.
		Thread hideAutoSaveIndicator = mHideAutoSaveIndicator;
		if (hideAutoSaveIndicator!=null)
			hideAutoSaveIndicator.interrupt();
	}

	void deleteTransitionIfNeed() {
		Log.d(AutoSaveThread.class.getName(), "deleteTransitionIfNeed");

		if (mDelete && mAutoSaveItem!=null){
			try {
				Log.d(AutoSaveThread.class.getName(), "delete");

				mTransactionDataSource.open(true);
				mTransactionDataSource.deleteTransaction(mAutoSaveItem.getColumnIndex());

				long prepopId = mAutoSaveItem.getPrepopId();
				// The prepop is restored only for a prepop-based autosave that was never linked to
				// a parked transaction (autosave id still -1).
				if (prepopId != -1 && mAutoSaveItem.getAutoSaveTransactionId() == -1) {
					try {
						mPrepopDataSource.open(true);

						// It needs restoring to "PrepopVisible"
						PrepopForm prepopForm = mPrepopDataSource.getPrepopForm(prepopId);

						prepopForm.setPrepopStatus("PrepopVisible");
						mPrepopDataSource.insertOrUpdatePrepopForm(prepopForm);
					} catch (SQLException e) {
						Log.d(AutoSaveThread.class.getName(), "SQLException restoring prepopID: "+prepopId+" to visible: "+e.toString(), e);
					} finally {
						mPrepopDataSource.close();
					}
				}
			} catch (Exception e) {
				Log.e(AutoSaveThread.class.getName(), "Exception deleting mAutoSaveItem: "+e.toString(), e);
			} finally {
				mTransactionDataSource.close();				
			}
		}
	}

	/**
	 * The visibility change is posted to the UI thread, because this is called from the autosave
	 * thread and from the helper thread.
	 */
	private void autosaveIconVisibility(final int visible) {
		InkworksService.getInstance().getMainInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAutoSaveRunningIcon.setVisibility(visible);
			}
		});
	}

}
