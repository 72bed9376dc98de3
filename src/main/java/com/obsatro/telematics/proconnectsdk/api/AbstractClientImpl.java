/*
 * Base for clients of a bound remote service. As the ServiceConnection, it turns the binder into
 * the typed service interface through the subclass's createFrom, stores it, and then reports the
 * client through the callback set by setOnClientConnected. On disconnect it clears the service and
 * reports a failure. Subclasses run each remote call through one of the execute methods, which
 * refuse to run until the service is stored and wrap the caller's callback in an OnResultStubImpl
 * that the remote side answers.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.BlockingCallback;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCodeException;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

abstract class AbstractClientImpl<AIDL_SERVICE> implements InitializableClient, ServiceConnection {

    /**
     * Must be set before the connection is made or lost, since both connection callbacks call it
     * without a null check.
     */
    private Callback<? extends InitializableClient> onClientConnected;
    /**
     * Volatile so that a value set or cleared on the connection callback's thread is seen by
     * threads calling execute; null means not initialized.
     */
    protected volatile AIDL_SERVICE service;
    protected final CallerIdentity callerIdentity;

    AbstractClientImpl(CallerIdentity callerIdentity) {
        this.callerIdentity = AssertTool.notNull(callerIdentity);
    }

    public void setOnClientConnected(Callback<? extends InitializableClient> callback) {
        this.onClientConnected = AssertTool.notNull(callback);
    }

    /**
     * The raw cast is needed because a Callback of an unknown subtype of InitializableClient
     * cannot accept this directly.
     */
    @SuppressWarnings("unchecked")
    void fireOnClientConnected() {
        ((Callback) onClientConnected).onResult(this);
    }

    void fireOnClientFailure(ErrorInfo errorInfo) {
        Log.w(getClass().getName(), "Calling '" + getClass().getSimpleName() + ".onFailure()': " + errorInfo);
        onClientConnected.onFailure(errorInfo);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(getClass().getName(), "Bound to '" + name + "', initializing client '" + getClass().getSimpleName() + "'");
        initialize(service);
        fireOnClientConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(getClass().getName(), "Unexpectedly disconnected from service, invaldating client '" + getClass().getSimpleName() + "'...");
        invalidate();
        onClientConnected.onFailure(ErrorInfo.from(ErrorCode.DISCONNECTED_FROM_SERVICE));
    }

    @Override
    public void initialize(IBinder service) {
        Log.i(getClass().getName(), "Initializing client...");
        this.service = createFrom(service);
    }

    abstract AIDL_SERVICE createFrom(IBinder service);

    @Override
    public boolean isInitialized() {
        Log.d(getClass().getName(), "Client is " + (service == null ? "NOT " : "") + "intialized.");
        return service != null;
    }

    @Override
    public void invalidate() {
        Log.i(getClass().getName(), "Invalidating client.");
        service = null;
    }

    /**
     * Asynchronous form: returns once the call is handed over, and the result arrives later on
     * callback. Any failure while making the call, including a RemoteException, is rethrown as an
     * UNEXPECTED ErrorCodeException carrying its message.
     */
    protected <T> void execute(Callback<T> callback, ClientCall<T> clientCall) {
        AssertTool.notNull(callback);
        if (!isInitialized()) {
            Log.e(getClass().getName(), "Connection to remote service not initialized");
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED));
        }
        try {
            AssertTool.notNull(clientCall).doIt(callerIdentity, new OnResultStubImpl<T>(callback));
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error while executing client call...", e);
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.UNEXPECTED, e.getMessage()));
        }
    }
    
    /**
     * Blocking form: the same checks and wrapping as the asynchronous one, but the stub answers an
     * internal BlockingCallback, and the caller's thread then waits on it for the result.
     */
    protected <T> T execute(ClientCall<T> clientCall) {
        BlockingCallback<T> callback = BlockingCallback.create();
        if (!isInitialized()) {
            Log.e(getClass().getName(), "Connection to remote service not initialized");
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED));
        }
        try {
            AssertTool.notNull(clientCall).doIt(callerIdentity, new OnResultStubImpl<T>(callback));
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error while executing client call...", e);
            throw new ErrorCodeException(ErrorInfo.from(ErrorCode.UNEXPECTED, e.getMessage()));
        }
        return callback.waitForResult();
    }

    protected abstract class ClientCall<T> {
        protected abstract void doIt(CallerIdentity callerIdentity, OnResultStubImpl<T> callback) throws RemoteException;
    }
}
