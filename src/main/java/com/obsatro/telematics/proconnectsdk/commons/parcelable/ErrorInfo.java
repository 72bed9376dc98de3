/*
 * Carries an error across a parcel as a numeric code, that code's name and an optional free-text
 * description. The four public constructors all funnel into the four-argument one. The two without
 * a version default to Version.CURRENT, and the two without a description pass null. The static
 * from methods take code and name from an ErrorCode value. writeToParcel and the private parcel
 * constructor handle the fields in the same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

@SuppressWarnings("unused")

public class ErrorInfo extends VersionableParcel {
    public final int errorCode;
    public final String errorCodeName;
    public final String errorDescription;

    public ErrorInfo(Version version, int errorCode, String errorCodeName) {
        this(version,
                errorCode,
                errorCodeName,
                null);
    }

    public ErrorInfo(Version version, int errorCode, String errorCodeName, String errorDescription) {
        super(version);
        this.errorCode = AssertTool.notNull(errorCode);
        this.errorCodeName = AssertTool.notNull(errorCodeName);
        // The description is not checked and may be null, which is why it is written and read
        // through the optional calls.
        this.errorDescription = errorDescription;
    }

    public ErrorInfo(int errorCode, String errorCodeName) {
        this(Version.CURRENT,
                errorCode,
                errorCodeName);
    }

    public ErrorInfo(int errorCode, String errorCodeName, String errorDescription) {
        this(Version.CURRENT,
                errorCode,
                errorCodeName,
                errorDescription);
    }

    private ErrorInfo(ParcelTool p) {
        super(p.version);
        this.errorCode = p.readInt(Version.from(1, -1));
        this.errorCodeName = p.readString(Version.from(1, -1));
        // The cast relies on the optional value being a String, which holds for values written by
        // writeToParcel in this class.
        this.errorDescription = (String) p.readOptional(Version.from(1, -1));
    }

    @Override
    public void writeToParcel(ParcelTool p) {
        p.writeInt(Version.from(1, -1), this.errorCode);
        p.writeString(Version.from(1, -1), this.errorCodeName);
        p.writeOptional(Version.from(1, -1), this.errorDescription);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (errorCode = '" + errorCode + "', errorCodeName = '" + errorCodeName + "', errorDescription = '" + errorDescription + "')";
    }

    public static ErrorInfo from(ErrorCode errorCode) {
        // The name comes from name(), so renaming an ErrorCode constant changes the errorCodeName
        // sent over the parcel while the numeric code stays the same.
        return new ErrorInfo(errorCode.errorCode,
                errorCode.name());
    }

    public static ErrorInfo from(ErrorCode errorCode, String errorDescription) {
        return new ErrorInfo(errorCode.errorCode,
                errorCode.name(),
                errorDescription);
    }

    public static final Parcelable.Creator<ErrorInfo> CREATOR = new Parcelable.Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel in) {
            return new ErrorInfo(ErrorInfo.wrap(in));
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}
