/*
 * Reports whether a sent text message was queued, as a versioned Parcel object. The caller
 * supplies the version to the public constructor. CREATOR instead wraps the Parcel, and the
 * private constructor takes the version from the ParcelTool before reading the flag. Writer and
 * reader each handle exactly one boolean tagged Version.V_1_0.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class TextMessageSendStatus extends VersionableParcel {
    public final boolean queued;

    /**
     * Declared before the public constructor, but only CREATOR uses it.
     */
    private TextMessageSendStatus(final ParcelTool parcelTool) {
        super(parcelTool.version);
        this.queued = parcelTool.readBoolean(Version.V_1_0);
    }

    public TextMessageSendStatus(final Version version, final boolean queued) {
        super(version);
        this.queued = queued;
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeBoolean(Version.V_1_0, queued);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (queued = '" + queued + "')";
    }

    public static final Parcelable.Creator<TextMessageSendStatus> CREATOR = new Parcelable.Creator<TextMessageSendStatus> () {
        @Override
        public TextMessageSendStatus createFromParcel(final Parcel parcel) {
            return new TextMessageSendStatus(wrap(parcel));
        }

        @Override
        public TextMessageSendStatus[] newArray(final int size) {
            return new TextMessageSendStatus[size];
        }
    };
}
