/*
 * Runs as an Android service that, where ProConnectSdk can be constructed, restores the saved
 * login and reacts to order changes. onCreate publishes the instance statically, starts the
 * saved-login check and registers OrderUpdatedCallback. Each order update reloads the order list,
 * and showOrders takes the first ACTIVE/STARTED_WORK order, derives a prepop id from its number
 * and launches MainActivity with it. finishOrderBaseTaskCall moves that order to FINISHED through
 * FinishOrderBaseTask, whose result clears the current order. Login runs from handleLoginDetails
 * to handleLoginResponse, ending in an app-list download or LoginActivity.
 */
package com.dalnenex.inkworks.tomtom;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.dalnenex.inkworks.LoginActivity;
import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.connect.SecurityModule.InkworksWebserviceHandler_Secure;
import com.dalnenex.inkworks.connect.SecurityModule.ValidateLoginAsync;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.GetLoginSavedDetailsAsync;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.UiCallback;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import java.util.List;

/**
 * TomTomService
 * Service to connect to TomTom device
 */
public class TomTomService extends Service implements FinishOrderBaseTask.FinishOrderBaseTaskHandler,
        GetLoginSavedDetailsAsync.GetLoginSavedDetailsAsyncHandler, ValidateLoginAsync.ValidateLoginHandler {

    // Objects
    private static TomTomService mTomTomServiceInstance = null;

    /**
     * Stays null when construction fails in onCreate; loadOrders checks for that before use.
     */
    private ProConnectSdk mProConnectSdk;
    private OrderUpdatedCallback mOrderUpdatedCallback;
    /**
     * Raised in showOrders only when a main instance already exists; callers read it with
     * isLoadOrderOnResume and lower it with setLoadOrderOnResumeFalse.
     */
    private boolean mLoadOrderOnResume = false;
    /**
     * Set together with mPrepopIdTarget in showOrders and cleared together in clearCurrentOrder.
     */
    private Order mCurrentOrder;
    private String mPrepopIdTarget;
    private String[] mLoginDetails;

    public TomTomService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK check, so getTomTomServiceInstance returns this service even
        // when it stops itself below.
        mTomTomServiceInstance = this;

        try {
            // If construction throws, the log treats it as a non-TomTom device; stopSelf and
            // return skip all later setup, including login and order callbacks.
            mProConnectSdk = new ProConnectSdk(getApplicationContext());
        } catch (Exception e) {
            Log.d(TomTomService.class.getName(), "This is Not a TomTom device, so will not run TomTomService (Exception above)");
            stopSelf();
            return;
        }

        // Create InkworksWebserviceHandler.
        InkworksWebserviceHandler_Secure.createInstance(mTomTomServiceInstance);

        // Check if we need to show Login Screen, from GetLoginSavedDetailsAsync.
        GetLoginSavedDetailsAsync loginDetailsAsync = new GetLoginSavedDetailsAsync(
                mTomTomServiceInstance,
                mTomTomServiceInstance);

        // The saved credentials come back through handleLoginDetails.
        loginDetailsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        mOrderUpdatedCallback = new OrderUpdatedCallback();
        // The order-updated callback is registered inside an SDK task, using the order client of
        // the SDK instance passed to that task.
        mProConnectSdk.executeTask(new ProConnectTask<Void>() {
            @Override
            protected Void doInProConnectSdk(ProConnectSdk proConnectSdk) {
                proConnectSdk.getOrderClient().setOnOrderUpdatedCallback(mOrderUpdatedCallback);
                return null;
            }
        });
    }

    public static TomTomService getTomTomServiceInstance() {
        return mTomTomServiceInstance;
    }

    public Order getCurrentOrder() {
        return mCurrentOrder;
    }

    public ProConnectSdk getProConnectSdk() {
        return mProConnectSdk;
    }

    public void setLoadOrderOnResumeFalse() {
        mLoadOrderOnResume = false;
    }

    public boolean isLoadOrderOnResume() {
        return mLoadOrderOnResume;
    }

    public String getPrepopIdTarget() {
        return mPrepopIdTarget;
    }

    void loadOrders() {
        if (mProConnectSdk == null) {
            return;
        }

        // Interact with Orders via ProConnectSdk.
        mProConnectSdk.executeTask(new ProConnectTask<List<Order>>() {
            @Override
            public List<Order> doInProConnectSdk(ProConnectSdk proConnectSdk) {
                // Retrieve the OrderClient associated with the ProConnectSdk.
                OrderClient orderClient = proConnectSdk.getOrderClient();
                // Runs inside the SDK task; the list reaches showOrders through onResult, and a
                // failure leaves the current order as it was.
                return orderClient.getOrderList();
            }

            // Called on the UI thread when a list of orders has successfully been retrieved.
            @Override
            public void onResult(final List<Order> result) {
                showOrders(result);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                //TODO not sure what to do here
            }
        });
    }

    void showOrders(List<Order> listOrder) {
        // A null or empty list leaves the current order and prepop id unchanged.
        if (listOrder == null || listOrder.size() == 0) {
            return;
        }

        String orderNumber;
        int extraDashInt;
        for (Order order : listOrder) {
            OrderState state = order.orderState;

            //We are looking for orders which are TechnicalOrderState.ACTIVE with FunctionalOrderState.STARTED_WORK.
            if ((state.technicalOrderState == TechnicalOrderState.ACTIVE) &&
                    (state.functionalOrderState == FunctionalOrderState.STARTED_WORK)) {

                try {
                    Log.d(TomTomService.class.getName(), "showOrders - found STARTED_WORK");

                    mCurrentOrder = order;

                    orderNumber = mCurrentOrder.number;

                    // Keeps everything after the first dash: "ORD-1234" gives indexOf 3, start 4
                    // and "1234"; "A-B-C" gives "B-C"; with no dash indexOf is -1, start 0, so the
                    // whole number is kept.
                    extraDashInt = orderNumber.indexOf("-") + 1;
                    mPrepopIdTarget = orderNumber.substring(extraDashInt);

                    // Flags an already running main activity to load the order when it resumes.
                    if (InkworksService.getInstance().getMainInstance() != null) {
                        mLoadOrderOnResume = true;
                    }

                    // Inkworks will then check for a matching prepop (in ProcessOrderSTARTED_WORKAsync) and then
                    // open form (if available), or list of forms if not.
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    // The extra carries the derived prepop id, not the full order number.
                    mainIntent.putExtra("INTENT_EXTRA_ORDER_NUMBER", mPrepopIdTarget);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                } catch (Exception e) {
                    Log.e(TomTomService.class.getName(), "Exception loading main activity: " + e.toString());
                }

                // Stops at the first matching order even if launching the activity failed.
                break;
            }
        }
    }

    public void finishOrderBaseTaskCall() {
        if (mCurrentOrder != null) {
            // Does nothing without a current order; the home screen is launched right after the
            // task starts, without waiting for the state change to finish.
            FinishOrderBaseTask finishOrderBaseTask = new FinishOrderBaseTask(mCurrentOrder, this);
            finishOrderBaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mProConnectSdk);

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    public void handleFinishOrderBaseTaskHandlerResult(Order result) {
        // Clears the order whatever the result, including a null one.
        clearCurrentOrder();
    }

    public void clearCurrentOrder() {
        mCurrentOrder = null;
        mPrepopIdTarget = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; nothing can bind to it.
        return null;
    }

    // Try to validate saved credentials.
    @Override
    public void handleLoginDetails(String[] result) {
        // Null means no saved credentials; otherwise result[0] and result[1] are passed on as the
        // credentials to validate.
        if (result == null) {
            // No saved details found, load Login screen.
            loadLoginActivity();
        } else {
            // Found saved details, check if still valid.
            ValidateLoginAsync validate = new ValidateLoginAsync(
                    mTomTomServiceInstance,
                    result[0],
                    result[1],
                    true,
                    true,
                    this);

            validate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Check validation, start downloadAppList (if used saved details) or load Login screen.
    @Override
    public void handleLoginResponse(String loginResponse) {
        // Only the response "0" counts as valid; any other value shows the login screen.
        if (loginResponse.equals("0")) {
            // We have saved details, and they are valid, start download of app list.
            InkworksWebserviceHandler_Secure iwHandler = InkworksWebserviceHandler_Secure.getInstance();
            iwHandler.downloadAppList();
        } else {
            // The provided login details are not valid anymore, show Login screen.
            loadLoginActivity();
        }
    }

    private void loadLoginActivity() {
        Intent intent = new Intent(mTomTomServiceInstance, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mTomTomServiceInstance.startActivity(intent);
    }

    class OrderListCallback implements Callback<List<Order>> {
        @Override
        public void onResult(final List<Order> result) {
            showOrders(result);
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
        }
    }

    class OrderUpdatedCallback extends UiCallback<OrderUpdated> {
        @Override
        public void onUiResult(OrderUpdated result) {
            // Any update, whatever its content, reloads the full order list; the update itself is
            // not read.
            loadOrders();
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            //TODO not sure what to do here
        }
    }
}
