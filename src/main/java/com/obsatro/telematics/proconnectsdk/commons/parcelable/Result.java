/*
 * Wraps an untyped payload, which may be null, with the wasAllDataSent flag so both travel through
 * a parcel together. The payload goes through the optional write and read calls, and the flag
 * follows it in the same order on both sides. Callers recover the payload with getPayload,
 * choosing its type at the call site.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable wrapper that bundles an arbitrary payload, together with the flag
 * {@link Result#wasAllDataSent}.
 */
public class Result extends VersionableParcel {
    private final Object payload;

    public final boolean wasAllDataSent;

    public Result(Version version, Object payload, boolean wasAllDataSent) {
        super(version);
        this.payload = payload;
        this.wasAllDataSent = wasAllDataSent;
    }
    private Result(ParcelTool p) {
        super(p.version);
        this.payload = p.readOptional(Version.from(1, -1));
        this.wasAllDataSent = p.readBoolean(Version.from(1, -1));
    }

    @SuppressWarnings("unchecked")
    public <T> T getPayload() {
        return (T) payload;
    }

    @Override
    protected void writeToParcel(ParcelTool p) {
        p.writeOptional(Version.from(1, -1), this.payload);
        p.writeBoolean(Version.from(1, -1), this.wasAllDataSent);
    }

    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(Result.wrap(in));
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
