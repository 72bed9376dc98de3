/*
 * Carries the id of one text message to delete across an Android Parcel as a versioned object. The
 * public constructor stamps Version.CURRENT. CREATOR rebuilds an instance by wrapping the Parcel
 * into a ParcelTool and handing it to the private constructor, which takes its version from that
 * tool. writeToParcel and the private constructor each handle one long tagged Version.V_1_0, so
 * the write and read sides stay matched.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class DeleteTextMessageRequest extends VersionableParcel {
    public final long textMessageId;

    public DeleteTextMessageRequest(final long textMessageId) {
        super(Version.CURRENT);
        this.textMessageId = textMessageId;
    }

    /**
     * Reads the id from the position where writeToParcel wrote it; only CREATOR calls this.
     */
    private DeleteTextMessageRequest(final ParcelTool parcelTool) {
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

    public static final Parcelable.Creator<DeleteTextMessageRequest> CREATOR = new Parcelable.Creator<DeleteTextMessageRequest> () {
        @Override
        public DeleteTextMessageRequest createFromParcel(final Parcel parcel) {
            return new DeleteTextMessageRequest(wrap(parcel));
        }

        @Override
        public DeleteTextMessageRequest[] newArray(final int size) {
            return new DeleteTextMessageRequest[size];
        }
    };
}
