/*
 * Client for the version service. getVersion sends the caller identity and a result stub through
 * the inherited execute and returns the VersionInfo it yields. createFrom converts the bound
 * IBinder into the VersionServiceAidl type that service is called through.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.version.parcelable.VersionInfo;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionClient;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl;

/**
 * Implementation of {@link VersionClient}.
 */
class VersionClientImpl extends AbstractClientImpl<VersionServiceAidl> implements VersionClient
{
    VersionClientImpl(final CallerIdentity callerIdentity)
    {
        super(callerIdentity);
    }

    /** {@inheritDoc} */
    @Override
    public VersionInfo getVersion()
    {
        return execute(new ClientCall<VersionInfo>()
        {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<VersionInfo> onResult) throws RemoteException
            {
                // The version arrives through the onResult stub rather than as a return value of
                // this call.
                service.getVersion(callerIdentity, onResult);
            }
        });
    }

    @Override
    VersionServiceAidl createFrom(final IBinder binder)
    {
        // asInterface gives null for a null binder, the local object within the same process, and
        // otherwise a cross-process proxy.
        return VersionServiceAidl.Stub.asInterface(binder);
    }
}
