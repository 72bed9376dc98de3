/*
 * Carries a major and minor number across process boundaries as a versioned parcelable. Its fields
 * are written and read one by one through ParcelTool.
 */
package com.obsatro.telematics.proconnectsdk.commons.version.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class VersionInfo extends VersionableParcel {

    public final int major;
    public final int minor;

    /**
     * The parcel's own format version goes to the superclass, while major and minor are copied
     * from maxVersion, so the two versions may differ.
     */
    public VersionInfo(final Version version, final Version maxVersion) {
        super(version);
        this.major = maxVersion.major;
        this.minor = maxVersion.minor;
    }

    /**
     * Must mirror writeToParcel: major first, then minor, each read with the same Version.from(1,
     * -1) tag. Reordering either side would swap the values.
     */
    private VersionInfo(final ParcelTool tool) {
        super(tool.version);
        this.major = tool.readInt(Version.from(1, -1));
        this.minor = tool.readInt(Version.from(1, -1));
    }

    @Override
    public void writeToParcel(final ParcelTool tool) {
        tool.writeInt(Version.from(1, -1), this.major);
        tool.writeInt(Version.from(1, -1), this.minor);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " (major = '" + this.major + "', minor = '" + this.minor + "')";
    }

    public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(final Parcel in) {
            // VersionableParcel.wrap turns the raw Parcel into the ParcelTool that the private
            // constructor reads from.
            return new VersionInfo(VersionableParcel.wrap(in));
        }

        @Override
        public VersionInfo[] newArray(final int size) {
            return new VersionInfo[size];
        }
    };
}
