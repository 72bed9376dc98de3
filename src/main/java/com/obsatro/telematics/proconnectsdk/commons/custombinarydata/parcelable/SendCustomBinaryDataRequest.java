/*
 * Carries a byte array through an Android Parcel. The public constructor takes no Version; it
 * passes data through AssertTool.byteArrayLengthLe with MAX_DATA_LENGTH and keeps what that call
 * returns. The private constructor used by CREATOR takes the version from the wrapped ParcelTool
 * and reads back the array that writeToParcel wrote.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.Arrays;

public final class SendCustomBinaryDataRequest extends VersionableParcel {
    @NonNull
    public final byte[] data;

    /**
     * This length limit is handed to AssertTool.byteArrayLengthLe in the public constructor; what
     * happens to a longer array is decided inside that call.
     */
    public static final int MAX_DATA_LENGTH = 2560;

    public SendCustomBinaryDataRequest(final @NonNull byte[] data) {
        // The field takes the check's return value rather than the argument itself, so whatever
        // AssertTool returns is what later gets parcelled.
        this.data = AssertTool.byteArrayLengthLe(data, MAX_DATA_LENGTH);
    }

    private SendCustomBinaryDataRequest(final @NonNull ParcelTool tool) {
        super(tool.version);
        // Reads the array under the same Version.V_1_0 tag that writeToParcel uses.
        this.data = tool.readByteArray(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final @NonNull ParcelTool tool) {
        tool.writeByteArray(Version.V_1_0, this.data);
    }

    public static final Parcelable.Creator<SendCustomBinaryDataRequest> CREATOR = new Parcelable.Creator<SendCustomBinaryDataRequest>() {
        @Override
        public SendCustomBinaryDataRequest createFromParcel(final @NonNull Parcel parcel) {
            return new SendCustomBinaryDataRequest(wrap(parcel));
        }

        @Override
        public SendCustomBinaryDataRequest[] newArray(final int size) {
            return new SendCustomBinaryDataRequest[size];
        }
    };

    @Override
    public String toString() {
        // Bytes print as signed decimals: data {16, -1} gives "SendCustomBinaryDataRequest (data =
        // '[16, -1]')".
        return this.getClass().getSimpleName() +
                " (data = '" + Arrays.toString(this.data) + "'" +
                ")";
    }
}
