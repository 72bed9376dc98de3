package com.obsatro.telematics.proconnectsdk.commons.authentication.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.Date;

/**
 * Wrapper class for session token information returned by Authentication service. This class
 * implements Parcelable interface and is sent via AIDL calls.
 */
public final class SessionToken extends VersionableParcel {
    /**
     * Each parcel is wrapped in a ParcelTool, and the private constructor takes its version from
     * that tool.
     */
    public static final Parcelable.Creator<SessionToken> CREATOR = new Parcelable.Creator<SessionToken>() {
        @Override
        public SessionToken createFromParcel(Parcel source) {
            return new SessionToken(wrap(source));
        }

        @Override
        public SessionToken[] newArray(int size) {
            return new SessionToken[size];
        }
    };

    /**
     * Session Token String
     */
    public final String sessionToken;
    /**
     * Unique object id of the current account.
     */
    public final String objectUid;
    /**
     * SessionTokenType
     */
    public final SessionTokenType sessionTokenType;
    /**
     * SessionToken Expiry Time
     */
    public final long sessionTokenExpiryTime;

    /**
     * SessionToken constructor
     *
     * @param version                Version of the structure
     * @param sessionToken           String of the session token
     * @param objectUid              Unique object id of the current account
     * @param sessionTokenType       SessionTokenType
     * @param sessionTokenExpiryTime SessionTokenExpiryTime
     */
    public SessionToken(final Version version,
                        final String sessionToken,
                        final String objectUid,
                        final SessionTokenType sessionTokenType,
                        final long sessionTokenExpiryTime) {
        super(version);
        this.sessionToken = sessionToken;
        this.objectUid = objectUid;
        this.sessionTokenType = sessionTokenType;
        this.sessionTokenExpiryTime = sessionTokenExpiryTime;
    }

    /**
     * Fields are read in the same order writeToParcel writes them: token, uid, type, expiry.
     * Changing the order on one side only shifts every later field.
     */
    private SessionToken(final ParcelTool tool) {
        super(tool.version);

        this.sessionToken = tool.readString(Version.V_1_0);
        this.objectUid = tool.readString(Version.V_1_0);
        // The type travels as its ordinal, not its type field, so UNKNOWN is 0, BLOBSTORAGE 1 and
        // DCS 2 on the wire. Any other int throws ArrayIndexOutOfBoundsException.
        this.sessionTokenType = SessionTokenType.values()[tool.readInt(Version.V_1_0)];
        this.sessionTokenExpiryTime = tool.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeString(Version.V_1_0, sessionToken);
        parcelTool.writeString(Version.V_1_0, objectUid);
        // ordinal() throws NullPointerException when the token was built with a null type.
        parcelTool.writeInt(Version.V_1_0, sessionTokenType.ordinal());
        parcelTool.writeLong(Version.V_1_0, sessionTokenExpiryTime);
    }

    @Override
    public String toString() {
        // Expiry is read as epoch milliseconds, as Date expects, so 0 prints as the epoch.
        return getClass().getSimpleName()
                + " (sessionToken = '" + sessionToken
                + "', sessionTokenType = '" + sessionTokenType
                + "', objectUid = '" + objectUid
                + "', sessionTokenExpiryTime = '" + new Date(sessionTokenExpiryTime) + ")";
    }
}
