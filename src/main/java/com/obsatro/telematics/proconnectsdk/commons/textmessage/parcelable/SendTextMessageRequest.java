/*
 * Wraps outgoing text so it can cross a Parcel as a versioned object. When built locally it is
 * stamped Version.CURRENT, and the text goes through AssertTool.nullSafeLengthCheck with a limit
 * of 500; the value that call returns is what gets stored. On the receiving side CREATOR wraps the
 * Parcel, and the private constructor reads the single string back, taking the version from the
 * ParcelTool.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class SendTextMessageRequest extends VersionableParcel {
    public final String textMessage;

    public SendTextMessageRequest(final String textMessage) {
        super(Version.CURRENT);
        this.textMessage = AssertTool.nullSafeLengthCheck(textMessage, 500);
    }

    /**
     * No length check runs here, so the stored text is exactly what the Parcel holds.
     */
    private SendTextMessageRequest(final ParcelTool parcelTool) {
        super(parcelTool.version);
        this.textMessage = parcelTool.readString(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeString(Version.V_1_0, textMessage);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (textMessage = '" + textMessage + "')";
    }

    public static final Parcelable.Creator<SendTextMessageRequest> CREATOR = new Parcelable.Creator<SendTextMessageRequest> () {
        @Override
        public SendTextMessageRequest createFromParcel(final Parcel parcel) {
            return new SendTextMessageRequest(wrap(parcel));
        }

        @Override
        public SendTextMessageRequest[] newArray(final int size) {
            return new SendTextMessageRequest[size];
        }
    };
}
