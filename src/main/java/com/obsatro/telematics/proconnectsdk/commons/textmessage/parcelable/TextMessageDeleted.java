/*
 * Reports that the text message with a given id has been deleted, as a versioned object that can
 * cross a Parcel. Unlike the request types, the public constructor takes its version from the
 * caller instead of Version.CURRENT. The single id is written and read as a long tagged
 * Version.V_1_0. CREATOR wraps the Parcel and passes the resulting ParcelTool to the private
 * constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class TextMessageDeleted extends VersionableParcel {
    public final long textMessageId;

    public TextMessageDeleted(final Version version, final long textMessageId) {
        super(version);
        this.textMessageId = textMessageId;
    }

    /**
     * The version is taken from the wrapped Parcel; only CREATOR calls this.
     */
    private TextMessageDeleted(final ParcelTool parcelTool) {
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

    public static final Parcelable.Creator<TextMessageDeleted> CREATOR = new Parcelable.Creator<TextMessageDeleted> () {
        @Override
        public TextMessageDeleted createFromParcel(final Parcel parcel) {
            return new TextMessageDeleted(wrap(parcel));
        }

        @Override
        public TextMessageDeleted[] newArray(final int size) {
            return new TextMessageDeleted[size];
        }
    };
}
