package com.obsatro.telematics.proconnectsdk.commons;

import android.os.IBinder;

/**
 * To specify the initialization required for the AIDL layer.
 */
public interface InitializableClient
{
    /**
     * {@link android.os.IBinder} of the AIDL layer which needs to be wrapped by this client implementation.
     *
     * @param iBinder
     *            to create the {@link android.os.IInterface} for
     */
    void initialize(final IBinder iBinder);

    /**
     * To verify if there is a valid connection with the service.
     *
     * @return {@code true} if an internal connection object is set, {@code false} otherwise
     */
    boolean isInitialized();

    /** To remove all internal references to things managed outside of the scope of the JAR. */
    void invalidate();
}
