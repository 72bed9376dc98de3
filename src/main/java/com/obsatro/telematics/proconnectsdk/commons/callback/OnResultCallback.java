package com.obsatro.telematics.proconnectsdk.commons.callback;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.Result;

/**
 * Generic callback used for request responses.
 */
public interface OnResultCallback {
    /**
     * Result from authentication service
     *
     * @param result Parcelable encapsulating result
     */
    void onResult(Result result);

    /**
     * Failure from authentication service
     *
     * @param errorInfo Parcelable encapsulating error
     */
    void onFailure(ErrorInfo errorInfo);
}
