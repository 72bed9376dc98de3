/*
 * Carries a single long id through an Android Parcel together with a Version. The public
 * constructor sets both. CREATOR rebuilds an instance by wrapping the Parcel into a ParcelTool,
 * and the private constructor takes the version from it before reading back the id that
 * writeToParcel wrote.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class CustomBinaryDataDeleted extends VersionableParcel {
    public final long customBinaryDataId;

    public CustomBinaryDataDeleted(final @NonNull Version version,
                                   final long customBinaryDataId) {
        super(version);
        this.customBinaryDataId = customBinaryDataId;
    }

    private CustomBinaryDataDeleted(final @NonNull ParcelTool tool) {
        super(tool.version);
        // The read uses the same Version.V_1_0 tag as the write in writeToParcel; changing the tag
        // or type on one side only breaks the round trip.
        this.customBinaryDataId = tool.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final @NonNull ParcelTool tool) {
        tool.writeLong(Version.V_1_0, this.customBinaryDataId);
    }

    public static final Parcelable.Creator<CustomBinaryDataDeleted> CREATOR = new Parcelable.Creator<CustomBinaryDataDeleted>() {
        @Override
        public CustomBinaryDataDeleted createFromParcel(final @NonNull Parcel parcel) {
            return new CustomBinaryDataDeleted(wrap(parcel));
        }

        @Override
        public CustomBinaryDataDeleted[] newArray(final int size) {
            return new CustomBinaryDataDeleted[size];
        }
    };

    @Override
    public String toString() {
        // For id 42 this yields "CustomBinaryDataDeleted (customBinaryDataId = '42')". Because the
        // class is not final and getSimpleName is used, a subclass would print its own name
        // instead.
        return this.getClass().getSimpleName() +
                " (customBinaryDataId = '" + this.customBinaryDataId + "'" +
                ")";
    }
}
