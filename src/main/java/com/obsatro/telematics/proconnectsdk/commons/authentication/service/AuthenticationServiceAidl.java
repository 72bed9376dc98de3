/*
 * Defines a one-way Binder call that asks another process for a session token, with the answer
 * coming back later through an OnResult callback binder. On the calling side, Stub.asInterface
 * wraps a remote IBinder in Proxy, which packs the identity, request and callback into a Parcel
 * and sends it without waiting. On the serving side, onTransact unpacks that Parcel in the same
 * order and calls the subclass's getSessionToken. Proxy and onTransact share DESCRIPTOR and
 * TRANSACTION_getSessionToken, so any change to the layout on one side must be mirrored on the
 * other.
 */
package com.obsatro.telematics.proconnectsdk.commons.authentication.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable.SessionTokenRequest;
import com.obsatro.telematics.proconnectsdk.commons.callback.OnResult;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * This is the IPC interface used for communication with the authentication service. It consists
 * of a single method.
 */
public interface AuthenticationServiceAidl extends android.os.IInterface {
    /**
     * Retrieve a valid session token that can be used by a 3rd party service for communication
     * with the backend.
     *
     * @param callerIdentity Context of caller
     * @param request Data required to get a token
     * @param onResult Callback to return response
     * @throws RemoteException exception
     */
    void getSessionToken(CallerIdentity callerIdentity,
                         SessionTokenRequest request,
                         OnResult onResult) throws RemoteException;

    /**
     * Implementation of {@link AuthenticationServiceAidl} IPC interface as {@link Stub}
     */
    abstract class Stub extends Binder implements AuthenticationServiceAidl {
        /**
         * Interface token that Proxy writes first and onTransact checks with enforceInterface
         * before it reads any argument. Both processes must use the identical string, or the call
         * is rejected.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationServiceAidl";
        /**
         * Transaction code that Proxy sends and onTransact switches on. It starts at 1, the value
         * of IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_getSessionToken = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it directly
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Get implementation of Stub
         *
         * @param binder Binder implementation
         *
         * @return Stub implementation
         */
        public static AuthenticationServiceAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the binder is this Stub itself, so calls skip marshalling.
            // Otherwise a Proxy sends each call through transact.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local != null && local instanceof AuthenticationServiceAidl) {
                return (AuthenticationServiceAidl) local;
            }
            return new AuthenticationServiceAidl.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags
        ) throws RemoteException {
            CallerIdentity callerIdentity;
            SessionTokenRequest request;
            OnResult onResult;

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query, so a client can check which
                    // interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSessionToken: {
                    data.enforceInterface(DESCRIPTOR);
                    // Proxy writes a 1/0 presence flag before each parcelable. A 0 means the
                    // caller passed null, and null is passed on here.
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        callerIdentity = null;
                    }

                    if (data.readInt() != 0) {
                        request = SessionTokenRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }

                    // A null callback binder yields a null onResult, because asInterface returns
                    // null for a null binder.
                    onResult = OnResult.Stub.asInterface(data.readStrongBinder());
                    // No reply is written, because the call is one-way. The token reaches the
                    // caller later through onResult.
                    this.getSessionToken(callerIdentity, request, onResult);
                    return true;
                }
            }
            // Other codes, including framework ones, fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AuthenticationServiceAidl {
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
            public void getSessionToken(CallerIdentity callerIdentity,
                                        SessionTokenRequest request,
                                        OnResult onResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        data.writeInt(1);
                        callerIdentity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Sends the callback as a binder, so the service can call back into this
                    // process.
                    data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    // FLAG_ONEWAY with a null reply Parcel makes transact return without waiting
                    // for the service to run getSessionToken.
                    this.mRemote.transact(Stub.TRANSACTION_getSessionToken, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the Parcel to the pool even when transact throws RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
