/*
 * Defines a Binder interface for the asynchronous version request. The serving side extends Stub,
 * and callers get a Proxy from asInterface. A Proxy call packs the interface token, an optional
 * CallerIdentity and the callback's binder into a Parcel and sends it one-way. Stub.onTransact
 * then unpacks the same fields in the same order and invokes getVersion. No reply parcel is used,
 * so results can only come back through the OnResult callback.
 */
package com.obsatro.telematics.proconnectsdk.commons.version.service;

import android.os.IBinder;

import com.obsatro.telematics.proconnectsdk.commons.callback.OnResult;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

public interface VersionServiceAidl extends android.os.IInterface {

    void getVersion(CallerIdentity callerIdentity, OnResult callback) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements VersionServiceAidl {

        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl interface,
         * generating a proxy if needed.
         */
        public static VersionServiceAidl asInterface(final android.os.IBinder obj) {
            // A null binder yields a null interface rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process returns the local Stub itself, so calls skip parcel
            // marshalling. Otherwise a Proxy wraps the remote binder.
            final android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof VersionServiceAidl))) {
                return ((VersionServiceAidl) iin);
            }
            return new VersionServiceAidl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(final int code, final android.os.Parcel data, final android.os.Parcel reply, final int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    // Throws if the token written by the Proxy's writeInterfaceToken does not
                    // match DESCRIPTOR, so a parcel meant for another interface is refused.
                    data.enforceInterface(DESCRIPTOR);
                    final CallerIdentity _arg0;
                    // A leading int says whether a CallerIdentity follows. 0 gives null, and any
                    // other value reads the identity, matching the 1 or 0 the Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = CallerIdentity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final com.obsatro.telematics.proconnectsdk.commons.callback.OnResult _arg1;
                    _arg1 = com.obsatro.telematics.proconnectsdk.commons.callback.OnResult.Stub.asInterface(data.readStrongBinder());
                    // Nothing is written to reply, since the Proxy sends this transaction one-way
                    // without a reply parcel.
                    this.getVersion(_arg0, _arg1);
                    return true;
                }
            }
            // Codes other than these two fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stub and Proxy must use the same code for this call; it is the first user-defined
         * transaction code.
         */
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;

        private static class Proxy implements VersionServiceAidl {
            private android.os.IBinder mRemote;

            Proxy(final android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void getVersion(final CallerIdentity callerIdentity, final OnResult callback) throws android.os.RemoteException {
                final android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the identity, or only 0 for null, so the Stub knows
                    // whether a CallerIdentity follows.
                    if ((callerIdentity != null)) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // With FLAG_ONEWAY, transact returns without waiting for the remote
                    // getVersion, and the reply parcel is null.
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool whether or not transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
