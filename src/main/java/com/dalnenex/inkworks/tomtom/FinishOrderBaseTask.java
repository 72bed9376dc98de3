package com.dalnenex.inkworks.tomtom;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * Background task that moves one order to FINISHED in both its technical and functional state
 * through the ProConnect order client. The updated order is returned, or null when nothing was
 * changed or there was no order.
 */
public class FinishOrderBaseTask extends ProConnectTask<Order> {
    public interface FinishOrderBaseTaskHandler {
        void handleFinishOrderBaseTaskHandlerResult(final Order result);
    }

    /* Objects */
    private Order mOrder;
    private FinishOrderBaseTaskHandler mHandler;

    /**
     * Constructor
     *
     * @param order Order to process
     * @param handler Told the result
     */
    public FinishOrderBaseTask(Order order, FinishOrderBaseTaskHandler handler) {
        super();

        mOrder = order;
        mHandler = handler;
    }

    /**
     * Tells the handler the result; failures are ignored.
     */
    @Override
    public void onResult(final Order result) {
        mHandler.handleFinishOrderBaseTaskHandlerResult(result);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {

    }

    @Override
    public Order doInProConnectSdk(ProConnectSdk proConnectSdk) {
        Order orderFinished = null;

        // A null order means no SDK call is made and the task yields null.
        if (mOrder != null) {
            OrderState currentOrderState = mOrder.orderState;
            OrderState finishedOrderState = new OrderState(TechnicalOrderState.FINISHED, FunctionalOrderState.FINISHED);

            orderFinished = changeOrderState(
                    mOrder,
                    proConnectSdk.getOrderClient(),
                    currentOrderState,
                    finishedOrderState,
                    null
            );

        }

        return orderFinished;
    }


    /**
     * Applies the technical state first, then the functional state, and returns the order from the
     * last call made. It returns null when both parts already match the target or when any
     * argument is null.
     */
    private Order changeOrderState(final Order order,
                                   final OrderClient orderClient,
                                   final OrderState currentOrderState,
                                   final OrderState targetOrderState,
                                   final String rejectReason) {
        if (order == null ||
                orderClient == null ||
                currentOrderState == null ||   //This should not happen!
                targetOrderState == null) {  //This should not happen!
            return null;
        }

        Order result = null;

        // Step one, check the current technicalOrderState and compare with the target state. Change the state if these are not equal.
        OrderState tmpUpdatedOrderState = currentOrderState;
        if (currentOrderState.technicalOrderState != targetOrderState.technicalOrderState) {
            SetTechnicalOrderStateRequest setTechnicalOrderStateRequest = new SetTechnicalOrderStateRequest(
                    order.id,
                    targetOrderState.technicalOrderState,
                    rejectReason);

            result = orderClient.setTechnicalOrderState(setTechnicalOrderStateRequest);
            // The state is taken from the server's reply rather than the old one, because the
            // technical change can also move the functional state. This avoids a second, redundant
            // request.
            tmpUpdatedOrderState = result.orderState; //functionalOrderState may be updated as well. Make sure it is used below.
        }

        // Step two, check the current functionalOrderState and compare with the target state. Change the state if these are not equal.
        if (tmpUpdatedOrderState.functionalOrderState != targetOrderState.functionalOrderState &&
                targetOrderState.functionalOrderState != FunctionalOrderState.UNKNOWN) {
            SetFunctionalOrderStateRequest setFunctionalOrderStateRequest = new SetFunctionalOrderStateRequest(
                    order.id,
                    targetOrderState.functionalOrderState);

            // This overwrites the technical-call result, so the caller sees the order after both
            // changes.
            result = orderClient.setFunctionalOrderState(setFunctionalOrderStateRequest);
        }

        return result;
    }
}
