/*
 * Carries one long id through an Android Parcel. The public constructor takes no Version, so the
 * version comes from the implicit no-argument VersionableParcel constructor. The private
 * constructor used by CREATOR instead takes the version from the wrapped ParcelTool and then reads
 * the id written by writeToParcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class CustomBinaryDataRequest extends VersionableParcel {
    public final long customBinaryDataId;

    /**
     * No super call is written, so Java runs VersionableParcel's no-argument constructor before
     * this field is set.
     */
    public CustomBinaryDataRequest(final long dataId) {
        this.customBinaryDataId = dataId;
    }

    private CustomBinaryDataRequest(final @NonNull ParcelTool tool) {
        super(tool.version);
        this.customBinaryDataId = tool.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final @NonNull ParcelTool tool) {
        // A single long under Version.V_1_0, matching the readLong in the private constructor.
        tool.writeLong(Version.V_1_0, this.customBinaryDataId);
    }

    public static final Parcelable.Creator<CustomBinaryDataRequest> CREATOR = new Parcelable.Creator<CustomBinaryDataRequest>() {
        @Override
        public CustomBinaryDataRequest createFromParcel(final @NonNull Parcel parcel) {
            return new CustomBinaryDataRequest(wrap(parcel));
        }

        @Override
        public CustomBinaryDataRequest[] newArray(final int size) {
            return new CustomBinaryDataRequest[size];
        }
    };

    @Override
    public String toString() {
        // An id of 5 gives "CustomBinaryDataRequest (customBinaryDataId = '5')".
        return this.getClass().getSimpleName() +
                " (customBinaryDataId = '" + this.customBinaryDataId + "'" +
                ")";
    }
}
