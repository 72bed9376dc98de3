/*
 * Moves a long id and a byte array through an Android Parcel, with a Version attached. The public
 * constructor takes the version explicitly. On the receiving side, CREATOR wraps the Parcel into a
 * ParcelTool. The private constructor then takes the version from that tool and reads the id and
 * then the bytes, in the same order that writeToParcel writes them.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.Arrays;

public final class CustomBinaryData extends VersionableParcel {
    public final long id;
    @NonNull
    public final byte[] data;

    public CustomBinaryData(final @NonNull Version version,
                            final long id,
                            final @NonNull byte[] data) {
        super(version);
        this.id = id;
        // The array reference is stored as given, not copied, so later changes the caller makes to
        // it show up in this object and in what gets parcelled.
        this.data = data;
    }

    private CustomBinaryData(final @NonNull ParcelTool tool) {
        super(tool.version);
        this.id = tool.readLong(Version.V_1_0);
        this.data = tool.readByteArray(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final @NonNull ParcelTool tool) {
        // The id goes first and the array second, each under Version.V_1_0. The private
        // constructor must read them in this order with the same tags, or the fields are misread.
        tool.writeLong(Version.V_1_0, this.id);
        tool.writeByteArray(Version.V_1_0, this.data);
    }

    public static final Parcelable.Creator<CustomBinaryData> CREATOR = new Parcelable.Creator<CustomBinaryData>() {
        @Override
        public CustomBinaryData createFromParcel(final Parcel parcel) {
            return new CustomBinaryData(wrap(parcel));
        }

        @Override
        public CustomBinaryData[] newArray(final int size) {
            return new CustomBinaryData[size];
        }
    };

    @Override
    public String toString() {
        // Arrays.toString prints bytes as signed decimals: id 7 with data {1, -2} gives
        // "CustomBinaryData (id = '7', data = '[1, -2]')".
        return this.getClass().getSimpleName() +
                " (id = '" + this.id + "'" +
                ", data = '" + Arrays.toString(this.data) + "'" +
                ")";
    }
}
