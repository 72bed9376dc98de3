/*
 * Defines the one-way Binder callback through which a service reports either a Result or an
 * ErrorInfo back to the process that made the request. The receiver subclasses Stub and implements
 * onResult and onFailure. The sender gets a Proxy from Stub.asInterface, and each Proxy method
 * writes its argument into a Parcel under its own transaction code. onTransact reads that Parcel
 * back in the same order and dispatches by code, so the codes, DESCRIPTOR and argument layout must
 * match on both sides.
 */
package com.obsatro.telematics.proconnectsdk.commons.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.Result;

/**
 * This is the IPC interface implemented as {@link Stub} and used by 3rd party service for returning
 * data to client.
 */
public interface OnResult extends android.os.IInterface {
    /**
     * This method is called by a 3rd party service if retrieval of data was successful
     *
     * @param result Parcelable encapsulating result
     * @throws RemoteException exception
     */
    void onResult(Result result) throws RemoteException;

    /**
     * This method is called by a 3rd party service if retrieval of data was unsuccessful
     *
     * @param errorInfo Parcelable encapsulating error
     * @throws RemoteException exception
     */
    void onFailure(ErrorInfo errorInfo) throws RemoteException;

    /**
     * Implementation of {@link OnResult} IPC interface as {@link Stub}
     */
    abstract class Stub extends Binder implements OnResult {
        /**
         * Interface token that each Proxy call writes first and that onTransact checks with
         * enforceInterface before it reads an argument.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.callback.OnResult";
        /**
         * Codes 1 and 2 select onResult and onFailure. Proxy and onTransact must use the same
         * pairing, or a success would be delivered as a failure.
         */
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            // Lets queryLocalInterface find this object when the callback lives in the same
            // process as its sender.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Get implementation of Stub
         *
         * @param binder Binder implementation
         *
         * @return Stub implementation
         */
        public static OnResult asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // A same-process binder returns the Stub itself, so callbacks run as direct method
            // calls. A remote binder is wrapped in Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local != null && local instanceof OnResult) {
                return (OnResult) local;
            }

            return new OnResult.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags
        ) throws RemoteException {
            Result result;
            ErrorInfo errorInfo;

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);

                    // Reads the 1/0 presence flag that Proxy writes. A 0 means null was sent, and
                    // onResult then receives null.
                    if (data.readInt() != 0) {
                        result = Result.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }

                    // Nothing is written to reply, because the sender used a one-way transaction
                    // and is not waiting for an answer.
                    this.onResult(result);
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);

                    // Same presence-flag layout as the success case, read before ErrorInfo is
                    // rebuilt.
                    if (data.readInt() != 0) {
                        errorInfo = ErrorInfo.CREATOR.createFromParcel(data);
                    } else {
                        errorInfo = null;
                    }

                    this.onFailure(errorInfo);
                    return true;
                }
            }
            // Codes other than the two callbacks and the descriptor query fall back to Binder's
            // own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OnResult {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(Result result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets a null result travel as a single 0 instead of a
                    // parcelable.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // One-way transaction with no reply Parcel. The call returns without waiting
                    // for the receiver's onResult to run.
                    this.mRemote.transact(Stub.TRANSACTION_onResult, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Released in finally, so the pooled Parcel goes back even if transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (errorInfo != null) {
                        data.writeInt(1);
                        errorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Uses code 2, so onTransact routes this call to onFailure rather than
                    // onResult.
                    this.mRemote.transact(Stub.TRANSACTION_onFailure, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // As in onResult, recycling here keeps the pool balanced whether the send
                    // succeeds or throws.
                    data.recycle();
                }
            }
        }
    }
}
