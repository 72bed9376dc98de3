package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * Callback interface implemented by the client to receive a result asynchronously.
 *
 * @param <T>
 *            result type of the callback
 */
public interface Callback<T>
{
    /**
     * Called when a successful result has been generated.
     *
     * @param result
     *            the result, can be <code>null</code>
     */
    void onResult(T result);

    /**
     * Called when the action behind this callback failed.
     *
     * @param errorInfo
     *            about the failure
     */
    void onFailure(ErrorInfo errorInfo);
}
