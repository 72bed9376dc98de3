/*
 * Identifies a calling app across a parcel boundary by its package name, a client version and an
 * API key. The public constructor stamps Version.CURRENT as the client version. The private
 * constructor, reached only through CREATOR, rebuilds all three fields from a ParcelTool in the
 * same order writeToParcel emits them. equals and hashCode use all three fields, so two identities
 * match only when package, key and version all agree.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class CallerIdentity extends VersionableParcel {
    public final String packageName;
    public final Version clientVersion;
    public final String apiKey;

    public CallerIdentity(String packageName, String apiKey) {
        // Both strings pass through AssertTool.notNull. clientVersion is not a parameter, so an
        // identity built here always reports Version.CURRENT.
        this.packageName = AssertTool.notNull(packageName);
        this.clientVersion = Version.CURRENT;
        this.apiKey = AssertTool.notNull(apiKey);
    }

    private CallerIdentity(ParcelTool p) {
        super(p.version);
        this.packageName = p.readString(Version.from(1, -1));
        // The version travels as two ints, major then minor, matching the two writeInt calls
        // below. Reordering either side would swap major and minor on the receiving end.
        this.clientVersion = Version.from(p.readInt(Version.from(1, -1)), p.readInt(Version.from(1, -1)));
        this.apiKey = p.readString(Version.from(1, -1));
    }

    @Override
    protected void writeToParcel(ParcelTool p) {
        p.writeString(Version.from(1, -1), this.packageName);
        p.writeInt(Version.from(1, -1), this.clientVersion.major);
        p.writeInt(Version.from(1, -1), this.clientVersion.minor);
        p.writeString(Version.from(1, -1), this.apiKey);
    }

    public static final Parcelable.Creator<CallerIdentity> CREATOR = new Parcelable.Creator<CallerIdentity>() {
        @Override
        public CallerIdentity createFromParcel(Parcel in) {
            return new CallerIdentity(CallerIdentity.wrap(in));
        }

        @Override
        public CallerIdentity[] newArray(int size) {
            return new CallerIdentity[size];
        }
    };

    @Override
    public String toString() {
        return CallerIdentity.class.getSimpleName() + " (packageName = '" + packageName + "', clientVersion = '" + clientVersion + "'" + ", apiKey = '" + apiKey + "')";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Fields are hashed in apiKey, clientVersion, packageName order with the usual prime 31,
        // so equal identities always produce equal hashes.
        result = prime * result + ((apiKey == null) ? 0 : apiKey.hashCode());
        result = prime * result + ((clientVersion == null) ? 0 : clientVersion.hashCode());
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CallerIdentity other = (CallerIdentity) obj;
        if (apiKey == null) {
            if (other.apiKey != null) return false;
        } else if (!apiKey.equals(other.apiKey)) return false;
        if (clientVersion == null) {
            if (other.clientVersion != null) return false;
        } else if (!clientVersion.equals(other.clientVersion)) return false;
        if (packageName == null) {
            if (other.packageName != null) return false;
        } else if (!packageName.equals(other.packageName)) return false;
        return true;
    }
}
