/*
 * Asks for a status, identified by its id and optionally carrying free text, to be sent, and moves
 * that request across a Parcel as a versioned object. Both public constructors stamp
 * Version.CURRENT; the one-argument form leaves the text null. writeToParcel emits the id as a
 * long and then the text through writeOptional, and the private constructor reads them back in
 * that same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class SendTextStatusMessageRequest extends VersionableParcel {
    public final Long statusId;
    /**
     * Not final, unlike statusId, so it can be changed after construction and before writeToParcel
     * runs.
     */
    public String optionalText;

    public SendTextStatusMessageRequest(final Long statusId) {
        this(statusId, null);
    }

    public SendTextStatusMessageRequest(final Long statusId, final String optionalText) {
        super(Version.CURRENT);
        this.statusId = statusId;
        this.optionalText = optionalText;
    }

    private SendTextStatusMessageRequest(final ParcelTool parcelTool) {
        super(parcelTool.version);
        this.statusId = parcelTool.readLong(Version.V_1_0);
        this.optionalText = parcelTool.readOptional(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        // The id goes before the text. Reordering these writes without the same change in the
        // private constructor would make the reader take one value for the other.
        parcelTool.writeLong(Version.V_1_0, statusId);
        parcelTool.writeOptional(Version.V_1_0, optionalText);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (statusId = '" + statusId + "', optionalText = '" + optionalText + "')";
    }

    public static final Parcelable.Creator<SendTextStatusMessageRequest> CREATOR = new Parcelable.Creator<SendTextStatusMessageRequest> () {
        @Override
        public SendTextStatusMessageRequest createFromParcel(final Parcel parcel) {
            return new SendTextStatusMessageRequest(wrap(parcel));
        }

        @Override
        public SendTextStatusMessageRequest[] newArray(final int size) {
            return new SendTextStatusMessageRequest[size];
        }
    };
}
