/*
 * Declares the synchronous order operations an app calls directly. Queries return an order, a
 * count, a list or route info. Changing calls take a request object and return an Order, a send
 * status or an OrderDeleted. Four setters register callbacks for new, updated and deleted orders
 * and for a reconfigured status-message list. It extends InitializableClient, so implementations
 * also carry that type's contract.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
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

import java.util.List;

public interface OrderClient extends InitializableClient {
    Order getActiveOrder();

    Order getNextOrder();

    /**
     * The count is a boxed Long rather than a long, so an implementation is free to return null
     * instead of a number.
     */
    Long getNumberOfNewOrders();

    List<Order> getOrderList();

    Order getOrder(OrderRequest payload);

    Order setFunctionalOrderState(SetFunctionalOrderStateRequest payload);

    Order setTechnicalOrderState(SetTechnicalOrderStateRequest payload);

    Order setOrderNotified(SetOrderNotifiedRequest payload);

    Order setOrderRead(SetOrderReadRequest payload);

    OrderRouteInfo getOrderRouteInfo(OrderRouteInfoRequest payload);

    List<OrderStatusMessage> getOrderStatusMessageList();

    /**
     * Sending a status message yields an OrderStatusMessageSendStatus rather than an Order.
     * Deleting yields an OrderDeleted, the same type the delete callback below receives.
     */
    OrderStatusMessageSendStatus sendOrderStatusMessage(SendOrderStatusMessageRequest payload);

    OrderDeleted deleteOrder(DeleteOrderRequest payload);

    /**
     * Unlike the other methods, these four return nothing and take a Callback whose type parameter
     * matches the event object it is handed. The argument is named payload, like the request
     * arguments above.
     */
    void setOnNewOrderCallback(Callback<Order> payload);

    void setOnOrderUpdatedCallback(Callback<OrderUpdated> payload);

    void setOnOrderDeletedCallback(Callback<OrderDeleted> payload);

    void setOnOrderStatusListReconfiguredCallback(Callback<List<OrderStatusMessage>> payload);
}
