/*
 * Reports the id of a status message after sending, as a versioned object that crosses a Parcel.
 * The caller passes the version to the public constructor. CREATOR wraps the Parcel, and the
 * private constructor reads the version from the resulting ParcelTool. The id is the only field,
 * written and read as a long tagged Version.V_1_0, so writer and reader stay matched.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class TextStatusMessageSendStatus extends VersionableParcel {
    public final long statusId;

    /**
     * Used only by CREATOR; the version here reflects the sender, not Version.CURRENT.
     */
    private TextStatusMessageSendStatus(final ParcelTool parcelTool) {
        super(parcelTool.version);
        this.statusId = parcelTool.readLong(Version.V_1_0);
    }

    public TextStatusMessageSendStatus(final Version version, final long statusId) {
        super(version);
        this.statusId = statusId;
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeLong(Version.V_1_0, statusId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (statusId = '" + statusId + "')";
    }

    public static final Parcelable.Creator<TextStatusMessageSendStatus> CREATOR = new Parcelable.Creator<TextStatusMessageSendStatus> () {
        @Override
        public TextStatusMessageSendStatus createFromParcel(final Parcel parcel) {
            return new TextStatusMessageSendStatus(wrap(parcel));
        }

        @Override
        public TextStatusMessageSendStatus[] newArray(final int size) {
            return new TextStatusMessageSendStatus[size];
        }
    };
}
