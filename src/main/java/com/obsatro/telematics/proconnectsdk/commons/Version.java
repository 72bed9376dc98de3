package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to check the compatibility of the communication between the interfacing SDKs.
 * The major and minor versions are taken into account.
 */
public final class Version {

    public enum Compatibility {
        /** Indicates that the base version of the comparison is backward compatible. */
        BACKWARD_COMPATIBLE,
        /** Indicates that the base version of the comparison is incompatible on the major level. */
        INCOMPATIBLE_MAJOR,
        /** Indicates that the base version of the comparison is incompatible on the minor level. */
        INCOMPATIBLE_MINOR
    }

    // Meta-data key holding the SDK API version
    private static final String API_VERSION_META_DATA_NAME = "com.obsatro.telematics.proconnectsdk.api.version";

    private static final String LOG_TAG = Version.class.getName();
    /**
     * Registry keyed by "major.minor"; every constructor call adds itself, so only registered
     * versions can be resolved by from.
     */
    private static final Map<String, Version> VERSIONS = new HashMap<>();

    public final int minor;
    public final int major;

    static {
        // These instances are kept only for their registration side effect. This block must run
        // before the fields below, whose constructors also write into VERSIONS.
        new Version(VERSIONS, 1, -1);
        new Version(VERSIONS, 1, -2);
        new Version(VERSIONS, 1, 1);
        new Version(VERSIONS, 1, 999999999);
        new Version(VERSIONS, 2, 0);
        new Version(VERSIONS, 2, 1);
        new Version(VERSIONS, 3, 0);
        new Version(VERSIONS, 999999999, 999999999);
    }

    public static final Version V_1_0       = new Version(VERSIONS, 1, 0);
    public static final Version UNKNOWN     = new Version(VERSIONS, -1, -1);
    /**
     * CURRENT is the version written by default parcels; changing it changes which optional fields
     * are sent.
     */
    public static final Version CURRENT     = V_1_0;

    private Version(Map<String, Version> versions, int major, int minor) {
        this.minor = minor;
        this.major = major;
        versions.put(toVersionString(), this);
    }

    public static Version from(int major, int minor) {
        return from(major + "." + minor);
    }

    public String toVersionString() {
        return major + "." + minor;
    }

    public static Version from(Bundle metaData) {
        Version version = null;
        if(metaData != null) {
            String sdkVersion = metaData.getString(API_VERSION_META_DATA_NAME);
            if(sdkVersion != null) {
                version = from(sdkVersion);
            }
        }
        return version;
    }
    
    /**
     * Keeps at most two dot-separated parts, e.g. "2.1.7" becomes "2.1". Returns null for any
     * version not registered, and throws on a null string.
     */
    public static Version from(String versionString) {
        // It takes the first 2 version elements (e.g. 1.2) from version names with more than 2 elements
        // (e.g. 1.2.3)
        int end = versionString.indexOf('.', versionString.indexOf('.')+1);
        String majorMinor = versionString.substring(0, end == -1 ? versionString.length() : end);
        return VERSIONS.get(majorMinor);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + " (major = '" + major + "', minor = '" + minor + "')";
    }
    
    /**
     * Compatible only when majors match and the client's minor is not above the base's minor, e.g.
     * base 2.1 with client 2.0 is compatible, with client 2.2 it is not.
     */
    public static Compatibility getCompatibility(Version baseVersion, Version clientVersion){
        Compatibility compatibility;

        Log.i(LOG_TAG, "Examing compatibility for baseVersion '" + baseVersion + "' against the client version '" + clientVersion + "'...");

        if(baseVersion.major != clientVersion.major) {
            compatibility = Compatibility.INCOMPATIBLE_MAJOR;
        } else if(baseVersion.minor < clientVersion.minor) {
            compatibility = Compatibility.INCOMPATIBLE_MINOR;
        } else {
            compatibility = Compatibility.BACKWARD_COMPATIBLE;
        }

        return compatibility;
    }

    /**
     * True when the given version is at or below this one, e.g. 2.1 is eligible for a field added
     * in 1.5 or 2.0, but not for one added in 2.2.
     */
    public boolean isEligible(Version version) {
        return version.major < major || (version.major <= major && version.minor <= minor);
    }

    /**
     * Eligible when added at or before this version and removed strictly after it, e.g. a field
     * added in 1.0 and removed in 2.1 is present at 2.0 but absent at 2.1.
     */
    public boolean isEligible(Version addedInVersion, Version removedInVersion) {
        return isEligible(addedInVersion)
            && !(removedInVersion != null && (removedInVersion.major <= major && (removedInVersion.major != major || removedInVersion.minor <= minor)));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + major;
        result = prime * result + minor;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Version other = (Version) obj;
        if (major != other.major)
            return false;
        if (minor != other.minor)
            return false;
        return true;
    }
}
