/*
 * Defines a Binder contract for order operations between processes, where every call carries a
 * caller identity, often a request object, and an OnResult callback binder. Stub is the receiving
 * side: onTransact unpacks each incoming Parcel and dispatches to the abstract methods a service
 * subclass implements. Proxy is the sending side: it packs arguments into a Parcel and sends them
 * as one-way transactions over the remote IBinder. Both sides share DESCRIPTOR and the
 * TRANSACTION_ codes, and each Proxy method must write its fields in exactly the order the
 * matching Stub case reads them.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.callback.OnResult;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfoRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Every operation returns void, and the Proxy sends each one one-way, so a caller can receive data
 * or an outcome only through the OnResult it passes in, never as a return value.
 */
public interface OrderServiceAidl extends IInterface {

    /**
     * Methods with a request parameter travel as identity marker, identity, request marker,
     * request, then the callback binder; Stub reads them back in that same order.
     */
    void getOrder(CallerIdentity callerIdentity, OrderRequest request, OnResult onResult) throws RemoteException;

    /**
     * Methods without a request parameter carry only the identity marker, the identity and the
     * callback binder, so their Stub case reads one marker int instead of two.
     */
    void getOrderList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    /**
     * The four setOn...Callback methods have the same two-argument layout as getOrderList; only
     * their transaction code tells the Stub which one was called.
     */
    void setOnNewOrderCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void setOnOrderUpdatedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void setOnOrderDeletedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void setOnOrderStatusListReconfiguredCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void deleteOrder(CallerIdentity callerIdentity, DeleteOrderRequest request, OnResult onResult) throws RemoteException;

    void getActiveOrder(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void getNextOrder(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void setTechnicalOrderState(CallerIdentity callerIdentity, SetTechnicalOrderStateRequest request, OnResult onResult) throws RemoteException;

    void setFunctionalOrderState(CallerIdentity callerIdentity, SetFunctionalOrderStateRequest request, OnResult onResult) throws RemoteException;

    void getOrderStatusMessageList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;

    void sendOrderStatusMessage(CallerIdentity callerIdentity, SendOrderStatusMessageRequest request, OnResult onResult) throws RemoteException;

    void setOrderNotified(CallerIdentity callerIdentity, SetOrderNotifiedRequest request, OnResult onResult) throws RemoteException;

    void setOrderRead(CallerIdentity callerIdentity, SetOrderReadRequest request, OnResult onResult) throws RemoteException;

    void getOrderRouteInfo(CallerIdentity callerIdentity, OrderRouteInfoRequest request, OnResult onResult) throws RemoteException;

    /**
     * Last operation; its code, 17, is the highest the Stub switch handles.
     */
    void getNumberOfNewOrders(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException;


    /**
     * A service subclasses Stub and implements all seventeen operations; the Stub turns raw
     * transactions into calls on those methods and is itself the Binder handed out to clients.
     */
    abstract class Stub extends Binder implements OrderServiceAidl {

        /**
         * Proxy writes this token first in every call and the Stub checks it with
         * enforceInterface; it is also the answer to INTERFACE_TRANSACTION, so both processes must
         * hold the identical string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl";

        /**
         * Codes run from 1, the value of IBinder.FIRST_CALL_TRANSACTION, up to 17, and each must
         * stay unique because onTransact switches on it. Proxy and Stub must agree on every
         * number; renumbering breaks any peer built with the old values.
         */
        static final int TRANSACTION_getOrder = 1;
        static final int TRANSACTION_getOrderList = 2;
        static final int TRANSACTION_setOnNewOrderCallback = 3;
        static final int TRANSACTION_setOnOrderUpdatedCallback = 4;
        static final int TRANSACTION_setOnOrderDeletedCallback = 5;
        static final int TRANSACTION_setOnOrderStatusListReconfiguredCallback = 6;
        static final int TRANSACTION_deleteOrder = 7;
        static final int TRANSACTION_getActiveOrder = 8;
        static final int TRANSACTION_getNextOrder= 9;
        static final int TRANSACTION_setTechnicalOrderState = 10;
        static final int TRANSACTION_setFunctionalOrderState = 11;
        static final int TRANSACTION_getOrderStatusMessageList = 12;
        static final int TRANSACTION_sendOrderStatusMessage = 13;
        static final int TRANSACTION_setOrderNotified = 14;
        static final int TRANSACTION_setOrderRead = 15;
        static final int TRANSACTION_getOrderRouteInfo = 16;
        static final int TRANSACTION_getNumberOfNewOrders = 17;

        /**
         * attachInterface binds this object to DESCRIPTOR, which is what lets asInterface in the
         * same process find it through queryLocalInterface and skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null input gives null. If the binder belongs to a Stub in this process, that object is
         * returned and calls run directly on the caller's thread with no Parcel; otherwise a new
         * Proxy wraps the binder on each call.
         */
        public static OrderServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof test makes the cast safe even if some other interface was
                // attached under the same descriptor; in that case, or when nothing local exists,
                // a Proxy is built.
                return (iInterface != null && iInterface instanceof OrderServiceAidl) ? (OrderServiceAidl) iInterface : new OrderServiceAidl.Stub.Proxy(obj);
            }
        }

        /**
         * Every case below reads in the Proxy's write order: interface token, identity marker and
         * identity, then for request operations a second marker and request, and finally the
         * callback binder. The seventeen operation cases write nothing to reply, since the Proxy
         * sends them one-way with a null reply parcel.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; writing DESCRIPTOR
                // here is what a remote getInterfaceDescriptor call receives.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getOrder:
                    // enforceInterface consumes the token the Proxy wrote and throws
                    // SecurityException on a mismatch, so a parcel built for another interface is
                    // rejected before any field is parsed.
                    data.enforceInterface(DESCRIPTOR);
                    // A marker int of 0 means the sender passed null, and the value stays null;
                    // any nonzero marker means parcelable fields follow. Example: a Proxy call
                    // with a non-null identity and a null request writes 1, the identity fields,
                    // 0, then the binder; here the first read yields 1, the second yields 0, and
                    // request stays null.
                    CallerIdentity callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    OrderRequest request = null;
                    if (data.readInt() != 0) {
                        request = OrderRequest.CREATOR.createFromParcel(data);
                    }
                    // The callback binder is read last because the Proxy writes it last; reading
                    // it earlier would misalign every field after it.
                    this.getOrder(callerIdentity, request, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;

                case TRANSACTION_getOrderList:
                    data.enforceInterface(DESCRIPTOR);
                    // callerIdentity was declared in the getOrder case, and the switch body is one
                    // scope, so later cases reuse that variable; it is not definitely assigned
                    // when control jumps straight to a later case, so each case must assign null
                    // before the conditional read.
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.getOrderList(callerIdentity, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnNewOrderCallback:
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.setOnNewOrderCallback(callerIdentity,  OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnOrderUpdatedCallback:
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.setOnOrderUpdatedCallback(callerIdentity,  OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnOrderDeletedCallback:
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.setOnOrderDeletedCallback(callerIdentity,  OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnOrderStatusListReconfiguredCallback:
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.setOnOrderStatusListReconfiguredCallback(callerIdentity,  OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_deleteOrder:
                    // Declared before enforceInterface, but nothing is read into it until the
                    // token check has passed.
                    DeleteOrderRequest deleteRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    // Second marker for the request; a zero leaves deleteRequest null, and the
                    // implementation receives null.
                    if (data.readInt() != 0) {
                        deleteRequest = DeleteOrderRequest.CREATOR.createFromParcel(data);
                    }
                    this.deleteOrder(callerIdentity, deleteRequest, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_getActiveOrder:
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    // Identity-only layout, the same as getOrderList.
                    this.getActiveOrder(callerIdentity, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_getNextOrder:
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.getNextOrder(callerIdentity, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                // The braces give this getRequest its own block scope, which is what allows the
                // next case to declare another variable named getRequest with a different type.
                case TRANSACTION_setTechnicalOrderState: {
                    SetTechnicalOrderStateRequest getRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;

                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    if (data.readInt() != 0) {
                        getRequest = SetTechnicalOrderStateRequest.CREATOR.createFromParcel(data);
                    }
                    this.setTechnicalOrderState(callerIdentity, getRequest, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_setFunctionalOrderState:
                    // A separate declaration from the braced one above, typed for the
                    // functional-state request; codes 10 and 11 share an identical layout, so only
                    // the code tells these two apart.
                    SetFunctionalOrderStateRequest getRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    if (data.readInt() != 0) {
                        getRequest = SetFunctionalOrderStateRequest.CREATOR.createFromParcel(data);
                    }
                    this.setFunctionalOrderState(callerIdentity, getRequest, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                // Identity-only operation; the braces here add scope but no names collide.
                case TRANSACTION_getOrderStatusMessageList: {
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.getOrderStatusMessageList(callerIdentity, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_sendOrderStatusMessage:
                    // Declared before the token check and filled only when its marker is nonzero.
                    SendOrderStatusMessageRequest sendOrderStatusMessageRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;

                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    if (data.readInt() != 0) {
                        sendOrderStatusMessageRequest = SendOrderStatusMessageRequest.CREATOR.createFromParcel(data);
                    }
                    this.sendOrderStatusMessage(callerIdentity, sendOrderStatusMessageRequest, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;

                case TRANSACTION_setOrderNotified:
                    // Same two-marker layout as the other request operations; the
                    // SetOrderNotifiedRequest CREATOR must consume exactly the bytes its
                    // writeToParcel produced, or the binder read after it misparses.
                    SetOrderNotifiedRequest setOrderNotifiedRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;

                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    if (data.readInt() != 0) {
                        setOrderNotifiedRequest = SetOrderNotifiedRequest.CREATOR.createFromParcel(data);
                    }
                    this.setOrderNotified(callerIdentity, setOrderNotifiedRequest, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;

                case TRANSACTION_setOrderRead:
                    // Identical in shape to setOrderNotified; only the code and the request type
                    // differ.
                    SetOrderReadRequest setOrderReadRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    if (data.readInt() != 0) {
                        setOrderReadRequest = SetOrderReadRequest.CREATOR.createFromParcel(data);
                    }
                    this.setOrderRead(callerIdentity, setOrderReadRequest, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;

                case TRANSACTION_getOrderRouteInfo:
                    // Route-info request follows the same marker-then-fields rule; a zero marker
                    // passes null through to the implementation.
                    OrderRouteInfoRequest orderRouteInfoRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    if (data.readInt() != 0) {
                        orderRouteInfoRequest = OrderRouteInfoRequest.CREATOR.createFromParcel(data);
                    }
                    this.getOrderRouteInfo(callerIdentity, orderRouteInfoRequest, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;

                case TRANSACTION_getNumberOfNewOrders:
                    // Identity-only layout for code 17.
                    data.enforceInterface(DESCRIPTOR);
                    callerIdentity = null;
                    if (data.readInt() != 0) {
                        callerIdentity = CallerIdentity.CREATOR.createFromParcel(data);
                    }
                    this.getNumberOfNewOrders(callerIdentity, OnResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
            }
            // Codes not matched above go to Binder's default handling instead of being treated as
            // order operations.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The Stub is itself the Binder, so it can be written into a Parcel and sent to another
         * process as is.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements OrderServiceAidl {
            /**
             * Set once in the constructor and used for every transaction.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than this, so passing a Proxy onward hands
             * over the original service binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answers from the shared constant without contacting the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Parcel.obtain takes a parcel from the framework pool; recycle in finally returns it
             * even when transact throws RemoteException, which then propagates to the caller.
             */
            public void getOrder(CallerIdentity callerIdentity, OrderRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence marker the Stub checks with readInt: 1 followed by the
                    // fields, or 0 alone for null.
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        // Flag 0 asks for a plain write, not a return-value write.
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder; otherwise the callback's binder is
                    // sent so the service can call back into this process.
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    // Flag 1 is IBinder.FLAG_ONEWAY: transact returns without waiting for the
                    // service, with no reply parcel, so exceptions thrown inside the
                    // implementation never reach this caller.
                    this.mRemote.transact(Stub.TRANSACTION_getOrder, _data, null, 1);
                } finally {
                    // Recycled in finally so the pooled parcel is released on every path.
                    _data.recycle();
                }
            }

            /**
             * Only one marker is written here, matching the single readInt in the Stub's
             * getOrderList case.
             */
            public void getOrderList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getOrderList, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as getOrderList; only the transaction code differs.
             */
            public void setOnNewOrderCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setOnNewOrderCallback, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout again, sent under code 4.
             */
            public void setOnOrderUpdatedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setOnOrderUpdatedCallback, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout, sent under code 5.
             */
            public void setOnOrderDeletedCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setOnOrderDeletedCallback, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout, sent under code 6.
             */
            public void setOnOrderStatusListReconfiguredCallback(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setOnOrderStatusListReconfiguredCallback, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two markers, one for the identity and one for the request, matching the two readInt
             * calls in the Stub's deleteOrder case.
             */
            public void deleteOrder(CallerIdentity callerIdentity, DeleteOrderRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_deleteOrder, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Identity-only layout under code 8.
             */
            public void getActiveOrder(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getActiveOrder, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Identity-only layout under code 9.
             */
            public void getNextOrder(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getNextOrder, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Must send code 10: codes 10 and 11 share the same layout, so a wrong code would hand
             * this request's bytes to the functional-state CREATOR on the service side.
             */
            public void setTechnicalOrderState(CallerIdentity callerIdentity, SetTechnicalOrderStateRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setTechnicalOrderState, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Mirror of setTechnicalOrderState, sent under code 11.
             */
            public void setFunctionalOrderState(CallerIdentity callerIdentity, SetFunctionalOrderStateRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setFunctionalOrderState, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Identity-only layout under code 12.
             */
            public void getOrderStatusMessageList(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getOrderStatusMessageList, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-marker layout under code 13; a null request arrives at the service as null, not
             * as an empty object.
             */
            public void sendOrderStatusMessage(CallerIdentity callerIdentity, SendOrderStatusMessageRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_sendOrderStatusMessage, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-marker layout under code 14.
             */
            public void setOrderNotified(CallerIdentity callerIdentity, SetOrderNotifiedRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setOrderNotified, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-marker layout under code 15.
             */
            public void setOrderRead(CallerIdentity callerIdentity, SetOrderReadRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setOrderRead, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-marker layout under code 16.
             */
            public void getOrderRouteInfo(CallerIdentity callerIdentity, OrderRouteInfoRequest request, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getOrderRouteInfo, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Identity-only layout under code 17, the last one the Stub recognises.
             */
            @Override
            public void getNumberOfNewOrders(CallerIdentity callerIdentity, OnResult onResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (callerIdentity != null) {
                        _data.writeInt(1);
                        callerIdentity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(onResult != null ? onResult.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getNumberOfNewOrders, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
