package com.obsatro.telematics.proconnectsdk.commons;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Implementation of a connection with a bound service. This class provides straightforward functionality to communicate with the {@link android.os.IInterface}
 * specified.
 *
 * @param <T>
 *            the type of {@link android.os.IInterface} to wrap
 */
public class GenericServiceConnection<T> implements ServiceConnection
{
    private static final String LOG_TAG =
            GenericServiceConnection.class.getName();

    protected final OnServiceBound<T> onServiceBound;

    private T service;

    /**
     * Defines method to handle when the service has been bound.
     *
     * @param <T>
     *            the type of {@link android.os.IInterface} to wrap
     */
    public static interface OnServiceBound<T>
    {
        /**
         * Called when the service has been bound and a AIDL service needs to be created from it.
         *
         * @param componentName
         *            of the service to connect to
         * @param binder
         *            to use
         * @return the AIDL layer
         */
        T onBound(ComponentName componentName, IBinder binder);
    }

    /**
     * Constructs a fully functional connection.
     *
     * @param onServiceBound
     *            to use when the service host has been linked
     */
    public GenericServiceConnection(final OnServiceBound<T> onServiceBound)
    {
        this.onServiceBound = onServiceBound;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder)
    {
        Log.i(LOG_TAG, "Bound to '" + componentName + "', informing client...");
        // The service is null until this callback runs, so callers must handle a null result from
        // getRemoteService.
        this.service = this.onServiceBound.onBound(componentName, binder);
    }

    /**
     * Can be used by the client to obtain the {@link android.os.IInterface} wrapper implementation.
     *
     * @return the wrapping implementation of the {@link android.os.IInterface} interface, can be <code>null</code>
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    public T getRemoteService()
    {
        return this.service;
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName)
    {
        // The stored service is kept after a disconnect, so getRemoteService can still return the
        // old instance.
        Log.e(LOG_TAG, "Disconnected from service.");
    }

}
