/*
 * Mirrors OrderClient method for method as a service-side contract. Every operation takes a
 * CallerIdentity first, and an operation with a request object takes it second. Each Callback's
 * type parameter equals the return type of the matching OrderClient method, so a client-side
 * implementation can forward each call one to one. Because every method returns void, no result
 * exists when a call returns, and a caller that needs it must wait for the callback.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.service;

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
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

/**
 * Callback-based counterpart of {@link OrderClient}: every call additionally carries the
 * caller's identity and delivers its result through a {@link Callback}.
 */
public interface OrderService {
    /**
     * The CallerIdentity parameter is named payload throughout, while any request object is named
     * request. Keep that argument order when adding operations so both interfaces stay aligned.
     */
    void getActiveOrder(CallerIdentity payload, Callback<Order> callback);

    void getNextOrder(CallerIdentity payload, Callback<Order> callback);

    /**
     * Delivers a Long, matching OrderClient.getNumberOfNewOrders, so a callback must accept the
     * boxed value.
     */
    void getNumberOfNewOrders(CallerIdentity payload, Callback<Long> callback);

    void getOrderList(CallerIdentity payload, Callback<List<Order>> callback);

    void getOrder(CallerIdentity payload, OrderRequest request, Callback<Order> callback);

    void setFunctionalOrderState(CallerIdentity payload, SetFunctionalOrderStateRequest request, Callback<Order> callback);

    void setTechnicalOrderState(CallerIdentity payload, SetTechnicalOrderStateRequest request, Callback<Order> callback);

    void setOrderNotified(CallerIdentity payload, SetOrderNotifiedRequest request, Callback<Order> callback);

    void setOrderRead(CallerIdentity payload, SetOrderReadRequest request, Callback<Order> callback);

    /**
     * Route info, status-message and delete operations follow the same pattern but deliver their
     * own result types rather than an Order.
     */
    void getOrderRouteInfo(CallerIdentity payload, OrderRouteInfoRequest request, Callback<OrderRouteInfo> callback);

    void getOrderStatusMessageList(CallerIdentity payload, Callback<List<OrderStatusMessage>> callback);

    void sendOrderStatusMessage(CallerIdentity payload, SendOrderStatusMessageRequest request, Callback<OrderStatusMessageSendStatus> callback);

    void deleteOrder(CallerIdentity payload, DeleteOrderRequest request, Callback<OrderDeleted> callback);

    /**
     * In the registration methods the Callback takes the place of OrderClient's single payload
     * argument. The CallerIdentity is therefore the only added argument here.
     */
    void setOnNewOrderCallback(CallerIdentity payload, Callback<Order> callback);

    void setOnOrderUpdatedCallback(CallerIdentity payload, Callback<OrderUpdated> callback);

    void setOnOrderDeletedCallback(CallerIdentity payload, Callback<OrderDeleted> callback);

    void setOnOrderStatusListReconfiguredCallback(CallerIdentity payload, Callback<List<OrderStatusMessage>> callback);

}
