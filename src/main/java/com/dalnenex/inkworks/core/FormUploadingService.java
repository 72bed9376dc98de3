/*
 * Runs one background thread that polls the local transaction store for the next item waiting to
 * be sent and uploads it, one transaction per pass with a 15-second pause between passes.
 * createInstance starts the thread once and hands back the same one while the static reference is
 * set. stopRunning clears the loop flag and, if the thread is asleep, interrupts it so the loop
 * ends promptly. The loop also exits and clears the static reference once the main activity
 * instance is gone.
 */
package com.dalnenex.inkworks.core;

import android.util.Log;

import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.connect.SecurityModule.UploadTransaction;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.table.Transaction;

public class FormUploadingService extends Thread {

    private static FormUploadingService mFormUploadingService;
    private boolean mIsRunning, mSleeping = false;

    public void stopRunning() {
        mIsRunning = false;
        interuptSleeping();
    }

    public void interuptSleeping() {
        // Only a sleeping thread is interrupted, so an upload in progress finishes and the loop
        // then stops on the cleared flag.
        if (mSleeping) {
            interrupt();
        }
    }

    public static FormUploadingService createInstance() {
        if (mFormUploadingService == null) {
            mFormUploadingService = new FormUploadingService();
            mFormUploadingService.start();
        }

        return mFormUploadingService;
    }

    @Override
    public void run() {
        mIsRunning = true;
        super.run();
        TransactionDataSource transactionDataSource = new TransactionDataSource(InkworksService.getInstance().getMainInstance());
        UploadTransaction uploadTransaction = new UploadTransaction(transactionDataSource);
        Transaction transaction;
        do {
            try {
                // The store is opened and closed around each fetch, so it is not held during
                // upload or sleep. A failed fetch leaves transaction null, and that pass just
                // sleeps.
                transactionDataSource.open(false);
                transaction = transactionDataSource.getNextSendingItem();
            } catch (Exception ex) {
                Log.e(FormUploadingService.class.getName(), "run - Exception uploading transaction: " + ex.toString(), ex);
                transaction = null;
            } finally {
                try {
                    transactionDataSource.close();
                } catch (Exception ex) {
                    Log.e(FormUploadingService.class.getName(), "Finally - Exception uploading transaction: " + ex.toString(), ex);
                }
            }

            final MainActivity mainInstance = InkworksService.getInstance().getMainInstance();

            // Without a main activity nothing can be uploaded, so the singleton is cleared to let
            // a later createInstance build a new thread, and the loop returns without sleeping.
            if (mainInstance == null) {
                mFormUploadingService = null;
                mIsRunning = false;
                return;
            }

            if (transaction != null)
                uploadTransaction.uploadTransaction(mainInstance, transaction);

            sleepForTime();
        } while (mIsRunning);
        // Clears the singleton only if it still points at this thread, so a replacement created
        // meanwhile is kept.
        if (mFormUploadingService == this) {
            mFormUploadingService = null;
        }
    }

    private void sleepForTime() {
        mSleeping = true;
        try {
            // 15000 ms gives at most one upload every 15 seconds unless interuptSleeping wakes the
            // thread early.
            Thread.sleep(15000);
        } catch (InterruptedException e) {
            // woken early by interuptSleeping()
        }
        mSleeping = false;
    }
}
