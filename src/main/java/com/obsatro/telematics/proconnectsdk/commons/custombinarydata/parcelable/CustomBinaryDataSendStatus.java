/*
 * Moves one boolean flag through an Android Parcel with a Version. The public constructor sets
 * both values. CREATOR wraps the Parcel into a ParcelTool, and the private constructor takes the
 * version from it and then reads the flag written by writeToParcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class CustomBinaryDataSendStatus extends VersionableParcel {
    public final boolean pending;

    public CustomBinaryDataSendStatus(final @NonNull Version version,
                                      final boolean pending) {
        super(version);
        this.pending = pending;
    }

    private CustomBinaryDataSendStatus(final @NonNull ParcelTool tool) {
        super(tool.version);
        // Reads the one boolean that writeToParcel writes, under the same Version.V_1_0 tag.
        // Adding a field means adding it to both methods in the same position.
        this.pending = tool.readBoolean(Version.V_1_0);
    }

    @Override
    protected void writeToParcel(final @NonNull ParcelTool tool) {
        tool.writeBoolean(Version.V_1_0, this.pending);
    }

    /**
     * Android locates this public static CREATOR to rebuild instances from a Parcel; newArray
     * allocates a typed array of the requested size.
     */
    public static final Parcelable.Creator<CustomBinaryDataSendStatus> CREATOR = new Parcelable.Creator<CustomBinaryDataSendStatus>() {
        @Override
        public CustomBinaryDataSendStatus createFromParcel(final @NonNull Parcel parcel) {
            return new CustomBinaryDataSendStatus(wrap(parcel));
        }

        @Override
        public CustomBinaryDataSendStatus[] newArray(final int size) {
            return new CustomBinaryDataSendStatus[size];
        }
    };

    @Override
    public String toString() {
        // pending true gives "CustomBinaryDataSendStatus (pending = 'true')".
        return this.getClass().getSimpleName() +
                " (pending = '" + this.pending + "'" +
                ")";
    }
}
