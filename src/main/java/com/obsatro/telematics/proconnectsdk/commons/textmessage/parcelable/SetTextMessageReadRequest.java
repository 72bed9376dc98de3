/*
 * Carries the id of one text message to be marked as read across a Parcel. When built locally it
 * is stamped Version.CURRENT. When rebuilt by CREATOR it takes the version from the ParcelTool
 * that wraps the Parcel. Writer and reader each handle one long tagged Version.V_1_0, so the two
 * sides must change together.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class SetTextMessageReadRequest extends VersionableParcel {
    public final long textMessageId;

    public SetTextMessageReadRequest(final long textMessageId) {
        super(Version.CURRENT);
        this.textMessageId = textMessageId;
    }

    /**
     * The version comes from the incoming data rather than Version.CURRENT, so a rebuilt instance
     * keeps the version of whoever wrote it.
     */
    private SetTextMessageReadRequest(final ParcelTool parcelTool) {
        super(parcelTool.version);
        this.textMessageId = parcelTool.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeLong(Version.V_1_0, textMessageId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (textMessageId = '" + textMessageId + "')";
    }

    public static final Parcelable.Creator<SetTextMessageReadRequest> CREATOR = new Parcelable.Creator<SetTextMessageReadRequest> () {
        @Override
        public SetTextMessageReadRequest createFromParcel(final Parcel parcel) {
            return new SetTextMessageReadRequest(wrap(parcel));
        }

        @Override
        public SetTextMessageReadRequest[] newArray(final int size) {
            return new SetTextMessageReadRequest[size];
        }
    };
}
