/*
 * Declares an asynchronous version query: the caller passes its identity and receives the
 * VersionInfo through a callback rather than a return value.
 */
package com.obsatro.telematics.proconnectsdk.commons.version.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.version.parcelable.VersionInfo;

public interface VersionService {
    void getVersion(CallerIdentity callerIdentity, Callback<VersionInfo> callback);
}
