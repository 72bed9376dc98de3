/*
 * Binder callback object handed to the remote service: it unwraps each Result payload, passes it
 * to the wrapped Callback cast to the expected type, and forwards failures unchanged.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.RemoteException;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.callback.OnResult;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.Result;

class OnResultStubImpl<T> extends OnResult.Stub {
    private final Callback<T> cb;
    private static final String LOG_TAG = OnResultStubImpl.class.getName();

    OnResultStubImpl(Callback<T> cb) {
        this.cb = AssertTool.notNull(cb);
    }

    @Override
    public void onResult(final Result result) throws RemoteException {
        Object res = result.getPayload();

        try {
            // The cast is unchecked under erasure, so a wrong payload type is not caught here.
            // Runtime exceptions thrown from cb.onResult are logged instead of going back to the
            // service, while onFailure has no such guard.
            @SuppressWarnings("unchecked")
            T typedRes = (T) res;
            cb.onResult(typedRes);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Exception while calling callback '" + cb.getClass().getName() + "'", e);
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) throws RemoteException {
        cb.onFailure(errorInfo);
    }
}
