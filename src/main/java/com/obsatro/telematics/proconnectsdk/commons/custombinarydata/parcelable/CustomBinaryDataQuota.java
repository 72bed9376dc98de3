/*
 * Sends one boolean flag through an Android Parcel along with a Version. The public constructor
 * sets the version and flag directly. CREATOR wraps the Parcel into a ParcelTool, and the private
 * constructor takes the version from that tool and then reads the flag that writeToParcel wrote.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class CustomBinaryDataQuota extends VersionableParcel {
    public final boolean quotaAvailable;

    public CustomBinaryDataQuota(final @NonNull Version version,
                                 final boolean quotaAvailable) {
        super(version);
        this.quotaAvailable = quotaAvailable;
    }

    private CustomBinaryDataQuota(final @NonNull ParcelTool tool) {
        super(tool.version);
        // The readBoolean here and the writeBoolean in writeToParcel share the Version.V_1_0 tag;
        // both sides must change together.
        this.quotaAvailable = tool.readBoolean(Version.V_1_0);
    }

    /**
     * This override is declared protected, while the other classes in this package declare
     * writeToParcel public.
     */
    @Override
    protected void writeToParcel(final @NonNull ParcelTool tool) {
        tool.writeBoolean(Version.V_1_0, this.quotaAvailable);
    }

    public static final Parcelable.Creator<CustomBinaryDataQuota> CREATOR = new Parcelable.Creator<CustomBinaryDataQuota>() {
        @Override
        public CustomBinaryDataQuota createFromParcel(final @NonNull Parcel parcel) {
            return new CustomBinaryDataQuota(wrap(parcel));
        }

        @Override
        public CustomBinaryDataQuota[] newArray(final int size) {
            return new CustomBinaryDataQuota[size];
        }
    };

    @Override
    public String toString() {
        // With quotaAvailable false this prints "CustomBinaryDataQuota (quotaAvailable =
        // 'false')".
        return this.getClass().getSimpleName() +
                " (quotaAvailable = '" + this.quotaAvailable + "'" +
                ")";
    }
}
