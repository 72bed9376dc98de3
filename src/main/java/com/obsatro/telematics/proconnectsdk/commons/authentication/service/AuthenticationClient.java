package com.obsatro.telematics.proconnectsdk.commons.authentication.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable.SessionToken;
import com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable.SessionTokenRequest;

/**
 * Client wrapper for access to authentication service
 */
public interface AuthenticationClient extends InitializableClient {
    /**
     * Blocking request to authentication service
     *
     * @param sessionTokenRequest Token request to authentication service
     * @return Token response from authentication service
     */
    SessionToken getSessionToken(SessionTokenRequest sessionTokenRequest);
}
