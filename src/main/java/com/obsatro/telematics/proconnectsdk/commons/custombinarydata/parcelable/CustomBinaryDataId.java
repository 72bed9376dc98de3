/*
 * Wraps one long id for transfer through an Android Parcel. The public constructor takes an
 * explicit Version. CREATOR wraps the incoming Parcel into a ParcelTool, whose version goes to the
 * superclass before the private constructor reads the id written by writeToParcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class CustomBinaryDataId extends VersionableParcel {
    public final long id;

    public CustomBinaryDataId(final @NonNull Version version,
                              final long id) {
        super(version);
        this.id = id;
    }

    private CustomBinaryDataId(final @NonNull ParcelTool tool) {
        super(tool.version);
        // Must stay a readLong under Version.V_1_0 to match the single writeLong below.
        this.id = tool.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final @NonNull ParcelTool tool) {
        tool.writeLong(Version.V_1_0, this.id);
    }

    /**
     * Android finds this public static field to rebuild instances; newArray only allocates a typed
     * array of the requested size.
     */
    public static final Parcelable.Creator<CustomBinaryDataId> CREATOR = new Parcelable.Creator<CustomBinaryDataId>() {
        @Override
        public CustomBinaryDataId createFromParcel(final Parcel parcel) {
            return new CustomBinaryDataId(wrap(parcel));
        }

        @Override
        public CustomBinaryDataId[] newArray(final int size) {
            return new CustomBinaryDataId[size];
        }
    };

    @Override
    public String toString() {
        return this.getClass().getSimpleName() +
                " (id = '" + this.id + "'" +
                ")";
    }
}
