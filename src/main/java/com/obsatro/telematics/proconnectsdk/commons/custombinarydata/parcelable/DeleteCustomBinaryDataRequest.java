/*
 * Carries one long id through an Android Parcel. The public constructor takes only the id, leaving
 * the version to VersionableParcel's no-argument constructor. CREATOR wraps the Parcel into a
 * ParcelTool, and the private constructor takes the version from it and reads the id written by
 * writeToParcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class DeleteCustomBinaryDataRequest extends VersionableParcel {
    public final long customBinaryDataId;

    /**
     * With no explicit super call, Java invokes the no-argument VersionableParcel constructor
     * before the id is assigned.
     */
    public DeleteCustomBinaryDataRequest(final long customBinaryDataId) {
        this.customBinaryDataId = customBinaryDataId;
    }

    private DeleteCustomBinaryDataRequest(final @NonNull ParcelTool tool) {
        super(tool.version);
        this.customBinaryDataId = tool.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final @NonNull ParcelTool tool) {
        // A single long under Version.V_1_0; the private constructor reads it back with the same
        // tag.
        tool.writeLong(Version.V_1_0, this.customBinaryDataId);
    }

    public static final Parcelable.Creator<DeleteCustomBinaryDataRequest> CREATOR = new Parcelable.Creator<DeleteCustomBinaryDataRequest>() {
        @Override
        public DeleteCustomBinaryDataRequest createFromParcel(final @NonNull Parcel parcel) {
            return new DeleteCustomBinaryDataRequest(wrap(parcel));
        }

        @Override
        public DeleteCustomBinaryDataRequest[] newArray(final int size) {
            return new DeleteCustomBinaryDataRequest[size];
        }
    };

    @Override
    public String toString() {
        // Id 9 gives "DeleteCustomBinaryDataRequest (customBinaryDataId = '9')". The class is not
        // final, so a subclass would print its own simple name.
        return this.getClass().getSimpleName() +
                " (customBinaryDataId = '" + this.customBinaryDataId + "'" +
                ")";
    }
}
