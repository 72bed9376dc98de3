/*
 * Carries the id of one text message to be marked as notified across a Parcel. When built locally
 * it is stamped Version.CURRENT. When rebuilt by CREATOR it takes the version held by the
 * ParcelTool that wraps the incoming Parcel. The single id is written as a long tagged
 * Version.V_1_0 and read back the same way, so writer and reader stay matched.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class SetTextMessageNotifiedRequest extends VersionableParcel {
    public final long textMessageId;

    public SetTextMessageNotifiedRequest(final long textMessageId) {
        super(Version.CURRENT);
        this.textMessageId = textMessageId;
    }

    /**
     * Only CREATOR calls this, after wrapping the Parcel.
     */
    private SetTextMessageNotifiedRequest(final ParcelTool parcelTool) {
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

    public static final Parcelable.Creator<SetTextMessageNotifiedRequest> CREATOR = new Parcelable.Creator<SetTextMessageNotifiedRequest> () {
        @Override
        public SetTextMessageNotifiedRequest createFromParcel(final Parcel parcel) {
            return new SetTextMessageNotifiedRequest(wrap(parcel));
        }

        @Override
        public SetTextMessageNotifiedRequest[] newArray(final int size) {
            return new SetTextMessageNotifiedRequest[size];
        }
    };
}
