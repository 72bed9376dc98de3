/*
 * STAND-IN for the TomTom device's PRO.connect service (a device is not rebuilt). Over the SDK's
 * own AIDL stubs it answers what the SDK calls in the order flow: the version, the order list,
 * the order-updated callback (kept, and told when an order changes) and the technical and
 * functional state changes, over orders it holds. install() puts it where the SDK looks under
 * Robolectric: the service package and the sub-service bind intents. Like any sign-in stand-in, it
 * does not check the app's API key. Calls this flow does not make are answered with a failure.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.callback.OnResult;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfoRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.Result;
import com.obsatro.telematics.proconnectsdk.commons.version.parcelable.VersionInfo;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ProConnectStandIn {

    public static final String SERVICE_PACKAGE = "com.obsatro.telematics.proconnectsdk.service";

    private final List<Order> orders = new ArrayList<>();
    private OnResult orderUpdated;
    private long nextId = 1;

    /** Installs the service package and binds the version and order sub-services to this stand-in. */
    public void install(Application app) {
        PackageInfo service = new PackageInfo();
        service.packageName = SERVICE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(service);
        bind(app, ProConnectSdkSubService.VERSION, new VersionServiceAidl.Stub() {
            @Override
            public void getVersion(CallerIdentity caller, OnResult onResult) throws RemoteException {
                answer(onResult, new VersionInfo(Version.CURRENT, Version.CURRENT));
            }
        });
        // These binders are handed out inside the app's own process, so the SDK's asInterface gets
        // the Stub objects themselves rather than proxies. Each call runs directly on the SDK's
        // calling thread, and its OnResult is called before that call returns, unlike a device's
        // separate service process, whose answers come over Binder.
        bind(app, ProConnectSdkSubService.ORDER, new Orders());
    }

    private static void bind(Application app, ProConnectSdkSubService subService, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(subService.intentAction),
                new ComponentName(SERVICE_PACKAGE, subService.name()), binder);
    }

    /** Adds an order, as dispatch would send one to the device, and tells the app that it changed. */
    public synchronized Order addOrder(String number, TechnicalOrderState technical, FunctionalOrderState functional)
            throws RemoteException {
        Order order = new Order(Version.CURRENT);
        order.id = nextId++;
        order.number = number;
        order.orderState = new OrderState(technical, functional);
        orders.add(order);
        changed(order);
        return order;
    }

    /** Whether the app has asked to be told of order changes. */
    public boolean listening() {
        return orderUpdated != null;
    }

    public synchronized Order order(long id) {
        for (Order order : orders) {
            if (order.id == id) return order;
        }
        return null;
    }

    private void changed(Order order) throws RemoteException {
        if (orderUpdated != null) answer(orderUpdated, new OrderUpdated(order.id));
    }

    private static void answer(OnResult onResult, Object payload) throws RemoteException {
        onResult.onResult(new Result(Version.CURRENT, payload, true));
    }

    private static void refuse(OnResult onResult) throws RemoteException {
        onResult.onFailure(ErrorInfo.from(ErrorCode.UNEXPECTED, "not part of the stand-in's order flow"));
    }

    private class Orders extends OrderServiceAidl.Stub {

        @Override
        public void getOrderList(CallerIdentity caller, OnResult onResult) throws RemoteException {
            synchronized (ProConnectStandIn.this) {
                answer(onResult, new ArrayList<>(orders));
            }
        }

        @Override
        public void setOnOrderUpdatedCallback(CallerIdentity caller, OnResult onResult) {
            orderUpdated = onResult;
        }

        @Override
        public void setTechnicalOrderState(CallerIdentity caller, SetTechnicalOrderStateRequest request, OnResult onResult)
                throws RemoteException {
            changeState(request.orderId, onResult,
                    order -> new OrderState(request.technicalOrderState, order.orderState.functionalOrderState));
        }

        @Override
        public void setFunctionalOrderState(CallerIdentity caller, SetFunctionalOrderStateRequest request, OnResult onResult)
                throws RemoteException {
            changeState(request.orderId, onResult,
                    order -> new OrderState(order.orderState.technicalOrderState, request.functionalOrderState));
        }

        /** Gives the order its new state, answers with it and tells the app; an unknown order is refused. */
        private void changeState(long orderId, OnResult onResult, Function<Order, OrderState> newState) throws RemoteException {
            Order order = order(orderId);
            if (order == null) {
                refuse(onResult);
                return;
            }
            order.orderState = newState.apply(order);
            answer(onResult, order);
            changed(order);
        }

        @Override
        public void getOrder(CallerIdentity caller, OrderRequest request, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void setOnNewOrderCallback(CallerIdentity caller, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void setOnOrderDeletedCallback(CallerIdentity caller, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void setOnOrderStatusListReconfiguredCallback(CallerIdentity caller, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void deleteOrder(CallerIdentity caller, DeleteOrderRequest request, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void getActiveOrder(CallerIdentity caller, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void getNextOrder(CallerIdentity caller, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void getOrderStatusMessageList(CallerIdentity caller, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void sendOrderStatusMessage(CallerIdentity caller, SendOrderStatusMessageRequest request, OnResult onResult)
                throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void setOrderNotified(CallerIdentity caller, SetOrderNotifiedRequest request, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void setOrderRead(CallerIdentity caller, SetOrderReadRequest request, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void getOrderRouteInfo(CallerIdentity caller, OrderRouteInfoRequest request, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }

        @Override
        public void getNumberOfNewOrders(CallerIdentity caller, OnResult onResult) throws RemoteException {
            refuse(onResult);
        }
    }
}
