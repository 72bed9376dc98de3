package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Handler;
import android.os.Looper;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * A callback which posts the response on the UI thread.
 */
public abstract class UiCallback<T> implements Callback<T> {
    /**
     * Every result and failure is posted to this handler, so callbacks run on its thread in
     * posting order.
     */
    private final Handler handler;

    /**
     * Creates a callback with the handler of the main Looper.
     */
    public UiCallback() {
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * Creates a callback with the given handler.
     */
    public UiCallback(Handler handler) {
        this.handler = handler;
    }

    /**
     * Final so subclasses cannot bypass the thread switch; they override onUiResult instead.
     */
    @Override
    public final void onResult(final T result) {
        handler.post(new Runnable() {
            @Override public void run() {
                onUiResult(result);
            }
        });
    }

    @Override
    public final void onFailure(final ErrorInfo errorInfo) {
        handler.post(new Runnable() {
            @Override public void run() {
                onUiFailure(errorInfo);
            }
        });
    }

    /**
     * The reply to a request, executed on the UI thread.
     */
    public abstract void onUiResult(T result);

    /**
     * An error occurred, executed on the UI thread.
     */
    protected void onUiFailure(ErrorInfo errorInfo) {
    }
}
