/*
 * Client for the remote authentication service, exposing a single call that requests a session
 * token and returns it to the caller through the base class's blocking execute.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable.SessionToken;
import com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable.SessionTokenRequest;
import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationClient;
import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

class AuthenticationClientImpl extends AbstractClientImpl<AuthenticationServiceAidl> implements AuthenticationClient {

    AuthenticationClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    AuthenticationServiceAidl createFrom(IBinder service) {
        return AuthenticationServiceAidl.Stub.asInterface(service);
    }

    @Override
    public SessionToken getSessionToken(final SessionTokenRequest sessionTokenRequest) {
        // The anonymous ClientCall reads the request through a final parameter and uses the base
        // class's service field at call time, after execute has checked that it is set.
        return execute(new ClientCall<SessionToken>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<SessionToken> callback) throws RemoteException {
                service.getSessionToken(callerIdentity, AssertTool.notNull(sessionTokenRequest), callback);
            }
        });
    }

}
