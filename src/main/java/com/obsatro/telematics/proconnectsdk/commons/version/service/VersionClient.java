/*
 * Declares a client that adds to its inherited initialization a synchronous getVersion returning a
 * VersionInfo.
 */
package com.obsatro.telematics.proconnectsdk.commons.version.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.version.parcelable.VersionInfo;

public interface VersionClient extends InitializableClient {
    VersionInfo getVersion();
}
