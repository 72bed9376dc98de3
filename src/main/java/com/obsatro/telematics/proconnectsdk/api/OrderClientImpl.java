/*
 * Implements the order API on top of a bound AIDL order service. Each public method builds an
 * anonymous ClientCall whose doIt forwards the caller identity, any request object and a result
 * stub to the matching method of the service proxy, then hands that call to an inherited execute
 * method. Query and update methods use execute(ClientCall) and return its value. The
 * setOn...Callback methods use execute(callback, ClientCall) and return nothing, so they register
 * the user's callback together with the call. createFrom is the hook that turns a bound IBinder
 * into that proxy type.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfo;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfoRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

/**
 * The type argument OrderServiceAidl types the createFrom hook and the service field used in every
 * doIt to the order service's AIDL interface.
 */
class OrderClientImpl extends AbstractClientImpl<OrderServiceAidl> implements OrderClient {

    /**
     * Package-private: instances are built by ProConnectSdk.getOrderClient, which passes the
     * SDK-wide CallerIdentity made from the package name and API key.
     */
    OrderClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    OrderServiceAidl createFrom(IBinder service) {
        // Stub.asInterface returns the local implementation when the binder lives in this process
        // and a proxy otherwise; for a null binder it returns null.
        return OrderServiceAidl.Stub.asInterface(service);
    }

    @Override
    public void setOnNewOrderCallback(final Callback<Order> callback) {
        // Unlike the query methods, the user's callback goes into execute along with the call and
        // nothing is returned; how results on the stub reach that callback is decided by execute.
        execute(callback, new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                // A RemoteException from the binder call is not caught here; it propagates out of
                // doIt to whatever invoked it.
                service.setOnNewOrderCallback(callerIdentity, stub);
            }
        });
    }

    @Override
    public void setOnOrderUpdatedCallback(final Callback<OrderUpdated> callback) {
        execute(callback, new ClientCall<OrderUpdated>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderUpdated> stub) throws RemoteException {
                service.setOnOrderUpdatedCallback(callerIdentity, stub);
            }
        });
    }

    @Override
    public void setOnOrderDeletedCallback(final Callback<OrderDeleted> callback) {
        // Same registration pattern as the two setters above, typed to OrderDeleted events.
        execute(callback, new ClientCall<OrderDeleted>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderDeleted> stub) throws RemoteException {
                service.setOnOrderDeletedCallback(callerIdentity, stub);
            }
        });
    }

    @Override
    public List<Order> getOrderList() {
        // The list is the return value of execute; no copying or null handling is added here.
        return execute(new ClientCall<List<Order>>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<Order>> stub) throws RemoteException {
                service.getOrderList(callerIdentity, stub);
            }
        });
    }

    @Override
    public Order getOrder(final OrderRequest orderRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                service.getOrder(callerIdentity, orderRequest, stub);
            }
        });
    }

    @Override
    public OrderDeleted deleteOrder(final DeleteOrderRequest deleteOrderRequest) {
        // Returns the OrderDeleted value produced by execute; the captured request is forwarded
        // without a local check.
        return execute(new ClientCall<OrderDeleted>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderDeleted> stub) throws RemoteException {
                service.deleteOrder(callerIdentity, deleteOrderRequest, stub);
            }
        });
    }

    @Override
    public Order getActiveOrder() {
        // Only the caller identity and stub are sent, with no selection parameter, both here and
        // in getNextOrder below.
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                service.getActiveOrder(callerIdentity, stub);
            }
        });
    }

    @Override
    public Order getNextOrder() {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                service.getNextOrder(callerIdentity, stub);
            }
        });
    }

    @Override
    public Order setTechnicalOrderState(final SetTechnicalOrderStateRequest setTechnicalOrderStateRequest) {
        // Technical and functional state changes go to separate service methods; both hand back an
        // Order through execute.
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                service.setTechnicalOrderState(callerIdentity, setTechnicalOrderStateRequest, stub);
            }
        });
    }

    @Override
    public Order setFunctionalOrderState(final SetFunctionalOrderStateRequest setFunctionalOrderStateRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                service.setFunctionalOrderState(callerIdentity, setFunctionalOrderStateRequest, stub);
            }
        });
    }

    @Override
    public List<OrderStatusMessage> getOrderStatusMessageList() {
        return execute(new ClientCall<List<OrderStatusMessage>>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<OrderStatusMessage>> stub) throws RemoteException {
                service.getOrderStatusMessageList(callerIdentity, stub);
            }
        });
    }

    @Override
    public OrderStatusMessageSendStatus sendOrderStatusMessage(final SendOrderStatusMessageRequest sendOrderStatusMessageRequest) {
        return execute(new ClientCall<OrderStatusMessageSendStatus>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderStatusMessageSendStatus> stub) throws RemoteException {
                // AssertTool.notNull returns its argument, so the check and the forwarding are one
                // expression inside doIt. The check therefore runs when execute runs the call, not
                // when sendOrderStatusMessage is entered.
                service.sendOrderStatusMessage(callerIdentity, AssertTool.notNull(sendOrderStatusMessageRequest), stub);
            }
        });
    }

    @Override
    public Order setOrderNotified(final SetOrderNotifiedRequest setOrderNotifiedRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                // Same pattern as sendOrderStatusMessage: the request passes through
                // AssertTool.notNull inside doIt.
                service.setOrderNotified(callerIdentity, AssertTool.notNull(setOrderNotifiedRequest), stub);
            }
        });
    }

    @Override
    public OrderRouteInfo getOrderRouteInfo(final OrderRouteInfoRequest orderRouteInfoRequest) {
        return execute(new ClientCall<OrderRouteInfo>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderRouteInfo> stub) throws RemoteException {
                service.getOrderRouteInfo(callerIdentity, AssertTool.notNull(orderRouteInfoRequest), stub);
            }
        });
    }

    @Override
    public Long getNumberOfNewOrders() {
        // The result is the boxed Long from execute; unboxing it at a call site throws
        // NullPointerException if that value is null.
        return execute(new ClientCall<Long>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Long> stub) throws RemoteException {
                service.getNumberOfNewOrders(callerIdentity, stub);
            }
        });
    }

    @Override
    public void setOnOrderStatusListReconfiguredCallback(final Callback<List<OrderStatusMessage>> callback) {
        // Registers a callback for reconfigured status-message lists, following the same pattern
        // as the order-event setters, typed to List<OrderStatusMessage>.
        execute(callback, new ClientCall<List<OrderStatusMessage>>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<OrderStatusMessage>> stub) throws RemoteException {
                service.setOnOrderStatusListReconfiguredCallback(callerIdentity, stub);
            }
        });
    }

    @Override
    public Order setOrderRead(final SetOrderReadRequest setOrderReadRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> stub) throws RemoteException {
                // The last of the four methods that route their request through AssertTool.notNull
                // before the service call.
                service.setOrderRead(callerIdentity, AssertTool.notNull(setOrderReadRequest), stub);
            }
        });
    }
}
