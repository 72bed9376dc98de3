/*
 * Pairs a status id with its text and carries the pair across a Parcel as a versioned object. The
 * caller chooses the version for a locally built instance, while CREATOR takes it from the
 * ParcelTool that wraps the incoming Parcel. The id is written as a long and the text through
 * writeOptional, and the private constructor reads them back in that order, so the two sides must
 * change together.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class TextStatusMessage extends VersionableParcel {
    public final long id;
    /**
     * Moved through the optional helpers, not through writeString and readString, which
     * SendTextMessageRequest uses for its text.
     */
    public final String text;

    private TextStatusMessage(final ParcelTool parcelTool) {
        super(parcelTool.version);
        this.id = parcelTool.readLong(Version.V_1_0);
        this.text = parcelTool.readOptional(Version.V_1_0);
    }

    public TextStatusMessage(final Version version, final long id, final String text) {
        super(version);
        this.id = id;
        this.text = text;
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeLong(Version.V_1_0, id);
        parcelTool.writeOptional(Version.V_1_0, text);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (id = '" + id + "', text = '" + text + "')";
    }

    public static final Parcelable.Creator<TextStatusMessage> CREATOR = new Parcelable.Creator<TextStatusMessage> () {
        @Override
        public TextStatusMessage createFromParcel(final Parcel parcel) {
            return new TextStatusMessage(wrap(parcel));
        }

        @Override
        public TextStatusMessage[] newArray(final int size) {
            return new TextStatusMessage[size];
        }
    };
}
