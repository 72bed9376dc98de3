/*
 * Carries the custom binary data operations across a process boundary over Android Binder.
 * Stub.asInterface gives a caller either the local Stub subclass or a Proxy around a remote
 * IBinder. Proxy writes each call into a Parcel, and Stub.onTransact reads it back and invokes the
 * matching abstract method. Every call is sent one-way with no reply parcel, so results and later
 * events can come back only through the OnResult binder passed as the last argument. For each
 * transaction, Proxy's write order and Stub's read order must stay identical, or arguments are
 * decoded from the wrong bytes.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Mirrors CustomBinaryDataService, but each callback is an OnResult binder and each method may
 * throw RemoteException, because a Proxy call can fail in the Binder transport.
 */
public interface CustomBinaryDataServiceAidl extends android.os.IInterface {
    void sendCustomBinaryData(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                    .SendCustomBinaryDataRequest
                    customBinaryDataRequest,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    void getCustomBinaryData(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                    .CustomBinaryDataRequest
                    customBinaryDataRequest,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    void deleteCustomBinaryData(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                    .DeleteCustomBinaryDataRequest
                    deleteCustomBinaryDataRequest,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    void getCustomBinaryDataList(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    void setOnNewCustomBinaryDataCallback(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    void setOnQuotaStatusChangedCallback(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    void setOnCustomBinaryDataSentCallback(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    void setOnCustomBinaryDataDeletedCallback(
            com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity callerIdentity,
            com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback)
            throws android.os.RemoteException;

    /**
     * Receiving side: a concrete subclass supplies the eight methods, and onTransact decodes each
     * incoming transaction and calls them on this object.
     */
    abstract class Stub extends android.os.Binder implements
            CustomBinaryDataServiceAidl {
        /**
         * Interface token written first into every call parcel and checked by enforceInterface. It
         * is also the key for queryLocalInterface, so both processes must use exactly this string.
         */
        private static final java.lang.String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk" +
                ".commons.custombinarydata.service.CustomBinaryDataServiceAidl";

        /**
         * Transaction codes are the wire identity of each method: Proxy sends them and onTransact
         * switches on them, so renumbering or reordering them breaks calls between builds that
         * disagree. For example, getCustomBinaryDataList is FIRST_CALL_TRANSACTION plus 3.
         */
        static final int TRANSACTION_sendCustomBinaryData = (android.os.IBinder.FIRST_CALL_TRANSACTION
                + 0);
        static final int TRANSACTION_getCustomBinaryData = (android.os.IBinder
                .FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_deleteCustomBinaryData = (android.os.IBinder
                .FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getCustomBinaryDataList = (android.os.IBinder
                .FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setOnNewCustomBinaryDataCallback = (android.os.IBinder
                .FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setOnQuotaStatusChangedCallback = (android.os.IBinder
                .FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setOnCustomBinaryDataSentCallback = (android.os.IBinder
                .FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setOnCustomBinaryDataDeletedCallback = (android.os.IBinder
                .FIRST_CALL_TRANSACTION + 7);

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it when the binder lives in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the Stub itself when the binder is local, so those
         * calls skip parceling entirely. Otherwise it returns a Proxy that forwards every call
         * through transact.
         */
        public static CustomBinaryDataServiceAidl asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Looks for an object attached under the same DESCRIPTOR in this process; a binder
            // from another process yields null here.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof CustomBinaryDataServiceAidl))) {
                return ((CustomBinaryDataServiceAidl) iin);
            }
            // A new Proxy is made on each call to asInterface; it only wraps the binder and holds
            // no other state.
            return new Proxy(obj);
        }

        /**
         * The Stub is itself the Binder, so it is its own transport handle.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code and returns true once a known method has been called.
         * Nothing is written to reply for these methods because every call arrives one-way. Codes
         * not listed fall through to Binder's default handling.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int
                flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the Binder descriptor query with this interface's token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendCustomBinaryData: {
                    // Consumes the interface token from the front of the parcel and fails the
                    // transaction if it differs from DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    // The int before each parcelable is a presence flag written by Proxy: 0 means
                    // the argument was null and no payload follows, and any other value means its
                    // fields come next. For example, a null identity with a valid request arrives
                    // as 0, then 1 and the request fields, so _arg0 becomes null and _arg1 is
                    // built from the parcel.
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                            .SendCustomBinaryDataRequest _arg1;
                    // Read order must match Proxy.sendCustomBinaryData: identity, then request,
                    // then callback binder.
                    if ((0 != data.readInt())) {
                        _arg1 = com.obsatro.telematics.proconnectsdk.commons.custombinarydata
                                .parcelable.SendCustomBinaryDataRequest.CREATOR.createFromParcel
                                (data);
                    } else {
                        _arg1 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg2;
                    // The callback travels as a strong binder and is turned back into an OnResult
                    // so the implementation can report its result to the caller.
                    _arg2 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    // Returns true without writing to reply; any outcome goes back through the
                    // callback.
                    this.sendCustomBinaryData(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_getCustomBinaryData: {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    // Identity flag and payload are read first in every transaction, since Proxy
                    // always writes them first.
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                            .CustomBinaryDataRequest _arg1;
                    // Same flag scheme as for the identity; a 0 flag hands a null
                    // CustomBinaryDataRequest to the implementation.
                    if ((0 != data.readInt())) {
                        _arg1 = com.obsatro.telematics.proconnectsdk.commons.custombinarydata
                                .parcelable.CustomBinaryDataRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg2;
                    // Callback binder comes last, after the request.
                    _arg2 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    this.getCustomBinaryData(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_deleteCustomBinaryData: {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                            .DeleteCustomBinaryDataRequest _arg1;
                    // A 0 flag here passes a null delete request to deleteCustomBinaryData as it
                    // is.
                    if ((0 != data.readInt())) {
                        _arg1 = com.obsatro.telematics.proconnectsdk.commons.custombinarydata
                                .parcelable.DeleteCustomBinaryDataRequest.CREATOR.createFromParcel
                                (data);
                    } else {
                        _arg1 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg2;
                    _arg2 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    this.deleteCustomBinaryData(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_getCustomBinaryDataList: {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // With no request argument, the callback binder is the second value read,
                    // matching Proxy.getCustomBinaryDataList.
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg1;
                    _arg1 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    this.getCustomBinaryDataList(_arg0, _arg1);
                    return true;
                }
                // The four registration transactions share one layout: identity flag and payload,
                // then the callback binder.
                case TRANSACTION_setOnNewCustomBinaryDataCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg1;
                    _arg1 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    this.setOnNewCustomBinaryDataCallback(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_setOnQuotaStatusChangedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg1;
                    // Same binder-to-OnResult conversion as in the request cases.
                    _arg1 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    this.setOnQuotaStatusChangedCallback(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_setOnCustomBinaryDataSentCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg1;
                    _arg1 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    this.setOnCustomBinaryDataSentCallback(_arg0, _arg1);
                    return true;
                }
                // Same layout as the other registration cases; only the target method differs.
                case TRANSACTION_setOnCustomBinaryDataDeletedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.telematics.proconnectsdk.commons.parcelable
                                .CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg1;
                    _arg1 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub
                            .asInterface(data.readStrongBinder());
                    this.setOnCustomBinaryDataDeletedCallback(_arg0, _arg1);
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles the platform's own codes
                // and otherwise returns false.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Sending side, used when the service is in another process: each method packs its
         * arguments into a Parcel in the order the Stub reads them and sends one transaction to
         * mRemote.
         */
        private static class Proxy implements
                CustomBinaryDataServiceAidl {
            /**
             * Binder of the remote Stub; every call goes through it, and asBinder exposes it
             * unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Reports the same token the Stub returns for INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendCustomBinaryData(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                            .SendCustomBinaryDataRequest customBinaryDataRequest,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                // The Parcel comes from the platform pool and is recycled in finally, so it is
                // returned even when transact throws RemoteException.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // Token goes first; Stub.enforceInterface reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag 1 followed by the payload, or 0 alone for null, which the Stub
                    // turns back into null.
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((customBinaryDataRequest != null)) {
                        _data.writeInt(1);
                        customBinaryDataRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder rather than failing here.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // FLAG_ONEWAY makes transact return without waiting for the remote method to
                    // run, so reply is null and no result or remote exception comes back on this
                    // path. Results reach the caller only through the callback.
                    mRemote.transact(TRANSACTION_sendCustomBinaryData, _data, null, android.os
                            .IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getCustomBinaryData(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                            .CustomBinaryDataRequest customBinaryDataRequest,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                // Follows the same steps as sendCustomBinaryData: obtain a parcel, write the
                // token, flags and payloads, then the callback binder, transact one-way and
                // recycle.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((customBinaryDataRequest != null)) {
                        _data.writeInt(1);
                        customBinaryDataRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Same one-way send as above, under code FIRST_CALL_TRANSACTION plus 1.
                    mRemote.transact(TRANSACTION_getCustomBinaryData, _data, null, android.os
                            .IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteCustomBinaryData(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable
                            .DeleteCustomBinaryDataRequest
                            deleteCustomBinaryDataRequest,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null delete request is sent as flag 0 with no payload.
                    if ((deleteCustomBinaryDataRequest != null)) {
                        _data.writeInt(1);
                        deleteCustomBinaryDataRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // One-way, code FIRST_CALL_TRANSACTION plus 2; the deletion outcome can arrive
                    // only through the callback.
                    mRemote.transact(TRANSACTION_deleteCustomBinaryData, _data, null, android.os
                            .IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getCustomBinaryDataList(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // There is no request parcelable here, so the callback binder directly follows
                    // the identity, the same order the Stub reads.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // One-way, code FIRST_CALL_TRANSACTION plus 3; the list itself comes back only
                    // through the callback.
                    mRemote.transact(TRANSACTION_getCustomBinaryDataList, _data, null, android.os
                            .IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnNewCustomBinaryDataCallback(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Registration is one-way too, so this returns before the remote method has
                    // run.
                    mRemote.transact(TRANSACTION_setOnNewCustomBinaryDataCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnQuotaStatusChangedCallback(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Code FIRST_CALL_TRANSACTION plus 5, sent one-way like every other method.
                    mRemote.transact(TRANSACTION_setOnQuotaStatusChangedCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnCustomBinaryDataSentCallback(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Code FIRST_CALL_TRANSACTION plus 6, one-way.
                    mRemote.transact(TRANSACTION_setOnCustomBinaryDataSentCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnCustomBinaryDataDeletedCallback(
                    com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity
                            callerIdentity,
                    com.obsatro.telematics.proconnectsdk.commons.callback.OnResult callback) throws
                    RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Code FIRST_CALL_TRANSACTION plus 7, the last code in the table.
                    mRemote.transact(TRANSACTION_setOnCustomBinaryDataDeletedCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled on every path, as in the other methods.
                    _data.recycle();
                }
            }
        }
    }
}
