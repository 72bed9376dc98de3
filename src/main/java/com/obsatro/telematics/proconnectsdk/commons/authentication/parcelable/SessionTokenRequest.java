/*
 * Carries the token type a caller asks for across process boundaries. CREATOR rebuilds an instance
 * from a Parcel: wrap turns the raw Parcel into the ParcelTool that the private constructor reads
 * from. writeToParcel stores the single field under Version.V_1_0, so the write and the read must
 * agree on the same encoding.
 */
package com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Wrapper class describing SessionToken purpose
 */
public final class SessionTokenRequest extends VersionableParcel {
    public static final Parcelable.Creator<SessionTokenRequest> CREATOR = new Parcelable.Creator<SessionTokenRequest>() {
        @Override
        public SessionTokenRequest createFromParcel(Parcel source) {
            return new SessionTokenRequest(wrap(source));
        }

        @Override
        public SessionTokenRequest[] newArray(int size) {
            return new SessionTokenRequest[size];
        }
    };

    /**
     * SessionTokenType
     */
    public final SessionTokenType sessionTokenType;

    /**
     * SessionTokenRequest constructor
     *
     * @param sessionTokenType SessionTokenType
     */
    public SessionTokenRequest(final SessionTokenType sessionTokenType) {
        this.sessionTokenType = AssertTool.notNull(sessionTokenType);
    }

    private SessionTokenRequest(final ParcelTool parcelTool) {
        super(parcelTool.version);
        // Indexes values() by the stored ordinal, not by the type field, matching what
        // writeToParcel writes. For example, DCS travels as 2 even though its type is 1, and
        // UNKNOWN travels as 0. A number outside 0..2 throws ArrayIndexOutOfBoundsException.
        this.sessionTokenType = SessionTokenType.values()[parcelTool.readInt(Version.V_1_0)];
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeInt(Version.V_1_0, sessionTokenType.ordinal());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + " (sessionTokenType = '" + sessionTokenType + "')";
    }
}
