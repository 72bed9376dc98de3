/*
 * Defines a Binder IPC contract for text-message operations along with both of its ends: a Stub
 * that a service subclasses to receive calls, and a Proxy that a client uses to make them. A
 * client gets an instance from Stub.asInterface and calls a method. The Proxy then packs a
 * CallerIdentity, an optional request object and an OnResult callback binder into a Parcel and
 * sends it one-way under a numbered transaction code. On the service side, onTransact checks the
 * interface token, unpacks the same fields in the same order and calls the matching abstract
 * method, so any answer must come back through the OnResult callback.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.callback.OnResult;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;

/**
 * Every method takes a CallerIdentity first and an OnResult last, and some add one Parcelable
 * between them. That order matters because the Proxy writes the fields, and onTransact reads them,
 * in exactly this sequence.
 */
public interface TextMessageServiceAidl extends IInterface {

    /**
     * Service-side base class: a subclass implements the twelve abstract methods, and incoming
     * Binder transactions are decoded here and routed to them.
     */
    abstract class Stub extends Binder implements TextMessageServiceAidl {
        /**
         * Token written at the start of every call Parcel and checked by enforceInterface. It also
         * names the interface for queryLocalInterface and INTERFACE_TRANSACTION, so both ends must
         * use the identical string.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl";
        /**
         * Transaction codes are the wire identity of each method: the Proxy sends them and
         * onTransact switches on them, so a peer compiled with a different numbering would run the
         * wrong method. They start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, which keeps
         * them clear of system codes such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_setOnNewTextMessageCallback = 1;
        static final int TRANSACTION_setOnTextMessageUpdatedCallback = 2;
        static final int TRANSACTION_setOnTextMessageDeletedCallback = 3;
        static final int TRANSACTION_setOnTextStatusMessageListReconfiguredCallback = 4;
        static final int TRANSACTION_getTextMessageList = 5;
        static final int TRANSACTION_sendTextMessage = 6;
        static final int TRANSACTION_setTextMessageNotified = 7;
        static final int TRANSACTION_setTextMessageRead = 8;
        static final int TRANSACTION_deleteTextMessage = 9;
        static final int TRANSACTION_getNumberOfUnreadMessages = 10;
        static final int TRANSACTION_getTextStatusMessageList = 11;
        static final int TRANSACTION_sendTextStatusMessage = 12;

        /**
         * Registering this object under its descriptor is what lets queryLocalInterface in
         * asInterface return it directly when client and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder was created in this process and implements
         * the interface, the local object is returned, so calls reach it without any parceling.
         * Any other binder is wrapped in a Proxy that marshals each call.
         */
        public static TextMessageServiceAidl asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof TextMessageServiceAidl ?
                        (TextMessageServiceAidl) iInterface : new Stub.Proxy(iBinder);
            }
        }

        /**
         * The Stub is itself the Binder, so it returns itself.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each method case follows one pattern: verify the token, then read an int flag and, if it
         * is non-zero, the CallerIdentity. Request-taking methods then read a second flag and the
         * request, and every case finally reads the callback binder and wraps it as OnResult.
         * Nothing is written to reply because the Proxy sends every call one-way with no reply
         * Parcel, and returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Declared once and shared by the cases, since each case assigns both before use;
            // request objects specific to a case get their own locals.
            CallerIdentity identity;
            OnResult result;
            switch (code) {
                // Answers the system's descriptor query, so a remote caller can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setOnNewTextMessageCallback:
                    // Throws SecurityException when the Parcel's leading token does not match
                    // DESCRIPTOR, so a Parcel built for another interface is rejected before any
                    // field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A zero flag means the caller passed null and no CallerIdentity bytes follow.
                    // A non-zero flag means a full CallerIdentity was written, and its CREATOR
                    // rebuilds it.
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    // The callback arrives as a raw binder, and asInterface turns it into an
                    // OnResult the service can call back through.
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.setOnNewTextMessageCallback(identity, result);
                    return true;
                case TRANSACTION_setOnTextMessageUpdatedCallback:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.setOnTextMessageUpdatedCallback(identity, result);
                    return true;
                case TRANSACTION_setOnTextMessageDeletedCallback:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.setOnTextMessageDeletedCallback(identity, result);
                    return true;
                case TRANSACTION_setOnTextStatusMessageListReconfiguredCallback:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.setOnTextStatusMessageListReconfiguredCallback(identity, result);
                    return true;
                // Two-field layout: no request flag is read here, matching the Proxy, which writes
                // only identity and callback for this method.
                case TRANSACTION_getTextMessageList:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.getTextMessageList(identity, result);
                    return true;
                case TRANSACTION_sendTextMessage:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    // Suppose a client calls sendTextMessage with an identity and a null request.
                    // It writes the token, 1, the identity fields, 0, then the callback binder.
                    // Here the first read sees 1 and rebuilds the identity, the second sees 0 and
                    // yields null, and the binder read then lines up with the callback.
                    SendTextMessageRequest sendTextMessageRequest = data.readInt() != 0 ? SendTextMessageRequest.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.sendTextMessage(identity, sendTextMessageRequest, result);
                    return true;
                case TRANSACTION_setTextMessageNotified:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    SetTextMessageNotifiedRequest notifiedRequest = data.readInt() != 0 ? SetTextMessageNotifiedRequest.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.setTextMessageNotified(identity, notifiedRequest, result);
                    return true;
                case TRANSACTION_setTextMessageRead:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    SetTextMessageReadRequest readRequest = data.readInt() != 0 ? SetTextMessageReadRequest.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.setTextMessageRead(identity, readRequest, result);
                    return true;
                case TRANSACTION_deleteTextMessage:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    DeleteTextMessageRequest deleteRequest = data.readInt() != 0 ? DeleteTextMessageRequest.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.deleteTextMessage(identity, deleteRequest, result);
                    return true;
                case TRANSACTION_getNumberOfUnreadMessages:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.getNumberOfUnreadMessages(identity, result);
                    return true;
                case TRANSACTION_getTextStatusMessageList:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.getTextStatusMessageList(identity, result);
                    return true;
                case TRANSACTION_sendTextStatusMessage:
                    data.enforceInterface(DESCRIPTOR);
                    identity = data.readInt() != 0 ? CallerIdentity.CREATOR.createFromParcel(data) : null;
                    SendTextStatusMessageRequest statusRequest = data.readInt() != 0 ? SendTextStatusMessageRequest.CREATOR.createFromParcel(data) : null;
                    result = OnResult.Stub.asInterface(data.readStrongBinder());
                    this.sendTextStatusMessage(identity, statusRequest, result);
                    return true;
                // Unknown codes fall through to Binder's own handling, which covers its built-in
                // system transactions and reports false for codes it does not recognise.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the service binder lives in another process. Each
         * method marshals its arguments into a Parcel and hands it to the remote binder.
         */
        private static class Proxy implements TextMessageServiceAidl {
            /**
             * Binder of the remote service; every transaction from this Proxy goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this wrapper, so passing the Proxy into
             * another Binder call sends the service's own binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Same string as DESCRIPTOR, written out literally.
             */
            public String getInterfaceDescriptor() {
                return "com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl";
            }

            /**
             * Marshals identity and callback in the order the matching onTransact case reads them.
             */
            public void setOnNewTextMessageCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns this one even when
                // writing or transact throws, so a failed call does not hold on to it.
                Parcel parcel = Parcel.obtain();

                try {
                    // Must come first, because onTransact's enforceInterface reads it before
                    // anything else.
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets a null identity cross the boundary: either 1 followed
                    // by its fields, or a lone 0.
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // A null callback is sent as a null binder rather than failing here.
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    // FLAG_ONEWAY with a null reply Parcel makes transact return without waiting
                    // for the service to run the method. As a result, no return value or remote
                    // exception comes back through this call, and outcomes must arrive through
                    // onResult. RemoteException can still be thrown locally, for example when the
                    // remote process has died.
                    mRemote.transact(TRANSACTION_setOnNewTextMessageCallback, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Same encoding as setOnNewTextMessageCallback, differing only in the transaction
             * code, which routes it to a different service method.
             */
            @Override
            public void setOnTextMessageUpdatedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_setOnTextMessageUpdatedCallback, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Identical layout again, under code 3.
             */
            @Override
            public void setOnTextMessageDeletedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_setOnTextMessageDeletedCallback, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Identical layout under code 4; the same token, flag and binder order applies.
             */
            @Override
            public void setOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_setOnTextStatusMessageListReconfiguredCallback, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Despite the getter name, nothing is returned. The list can only reach the caller
             * through onResult, since the call is one-way.
             */
            @Override
            public void getTextMessageList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_getTextMessageList, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Writes two flagged Parcelables, identity then request, before the callback. Swapping
             * these two blocks would make onTransact decode the identity bytes as a request.
             */
            @Override
            public void sendTextMessage(CallerIdentity callerIdentity, SendTextMessageRequest sendTextMessageRequest, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (sendTextMessageRequest != null) {
                        parcel.writeInt(1);
                        sendTextMessageRequest.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_sendTextMessage, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Same three-part layout as sendTextMessage (identity flag, request flag, callback),
             * sent under code 7.
             */
            @Override
            public void setTextMessageNotified(CallerIdentity callerIdentity, SetTextMessageNotifiedRequest setTextMessageNotifiedRequest, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (setTextMessageNotifiedRequest != null) {
                        parcel.writeInt(1);
                        setTextMessageNotifiedRequest.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_setTextMessageNotified, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Same three-part layout, sent under code 8.
             */
            @Override
            public void setTextMessageRead(CallerIdentity callerIdentity, SetTextMessageReadRequest setTextMessageReadRequest, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (setTextMessageReadRequest != null) {
                        parcel.writeInt(1);
                        setTextMessageReadRequest.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_setTextMessageRead, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Same three-part layout, sent under code 9. A null request is written as a lone 0 and
             * reaches the service as null.
             */
            @Override
            public void deleteTextMessage(CallerIdentity callerIdentity, DeleteTextMessageRequest deleteTextMessageRequest, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (deleteTextMessageRequest != null) {
                        parcel.writeInt(1);
                        deleteTextMessageRequest.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_deleteTextMessage, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Returns nothing directly. Because the call is one-way, the count can only come back
             * through onResult.
             */
            @Override
            public void getNumberOfUnreadMessages(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_getNumberOfUnreadMessages, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Two-field layout like getTextMessageList, under code 11; any list reaches the caller
             * only through onResult.
             */
            @Override
            public void getTextStatusMessageList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_getTextStatusMessageList, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Same three-part layout as the other request-taking methods, sent under code 12.
             */
            @Override
            public void sendTextStatusMessage(CallerIdentity callerIdentity, SendTextStatusMessageRequest sendTextStatusMessageRequest, OnResult onResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        parcel.writeInt(1);
                        callerIdentity.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (sendTextStatusMessageRequest != null) {
                        parcel.writeInt(1);
                        sendTextStatusMessageRequest.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    mRemote.transact(TRANSACTION_sendTextStatusMessage, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Takes the caller's identity and a callback binder. Like every method here, it declares
     * RemoteException because on a Proxy the call crosses a process boundary.
     */
    void setOnNewTextMessageCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void setOnTextMessageUpdatedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void setOnTextMessageDeletedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void setOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    /**
     * Void return is the rule for all twelve methods; results travel only through the OnResult
     * argument.
     */
    void getTextMessageList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    /**
     * One of five methods that carry a request Parcelable between identity and callback, in the
     * same order the Proxy writes them.
     */
    void sendTextMessage(CallerIdentity callerIdentity, SendTextMessageRequest sendTextMessageRequest, OnResult onResult) throws RemoteException;

    void setTextMessageNotified(CallerIdentity callerIdentity, SetTextMessageNotifiedRequest setTextMessageNotifiedRequest, OnResult onResult) throws RemoteException;

    void setTextMessageRead(CallerIdentity callerIdentity, SetTextMessageReadRequest setTextMessageReadRequest, OnResult onResult) throws RemoteException;

    void deleteTextMessage(CallerIdentity callerIdentity, DeleteTextMessageRequest deleteTextMessageRequest, OnResult onResult) throws RemoteException;

    void getNumberOfUnreadMessages(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void getTextStatusMessageList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    /**
     * Highest code, 12. Adding a method means a new code after it plus matching handling in both
     * onTransact and the Proxy.
     */
    void sendTextStatusMessage(CallerIdentity callerIdentity, SendTextStatusMessageRequest sendTextStatusMessageRequest, OnResult onResult) throws RemoteException;
}
