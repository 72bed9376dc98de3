package com.obsatro.telematics.proconnectsdk.commons.authentication.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable.SessionToken;
import com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable.SessionTokenRequest;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Integration point for integrating session token retrieval. {@link AuthenticationService} is used
 * in order to integrate ProConnect SDK with third party authentication service.
 */
public interface AuthenticationService {
    /**
     * Retrieve a valid session token that can be used by a 3rd party service for communication
     * with backend.
     *
     * @param identity Caller identity object
     * @param sessionTokenRequest Token request parameters
     * @param sessionTokenCallback Callback for returning session token
     */
    void getSessionToken(CallerIdentity identity,
                         SessionTokenRequest sessionTokenRequest,
                         Callback<SessionToken> sessionTokenCallback);
}
