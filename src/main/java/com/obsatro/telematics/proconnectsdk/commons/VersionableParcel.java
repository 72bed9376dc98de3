/*
 * Base for Parcelables whose parcel form starts with the writer's major and minor version,
 * followed by fields written through a ParcelTool bound to that version.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public abstract class VersionableParcel implements Parcelable {

    public final Version version;

    public VersionableParcel(Version version) {
        Log.d(getClass().getName(), "Unparceling '" + getClass().getSimpleName() + "', '" + version + "'");
        this.version = AssertTool.notNull(version);
    }

    public VersionableParcel() {
        this(Version.CURRENT);
    }

    protected static ParcelTool wrap(Parcel parcel) {
        // Must precede every field read, because it consumes the two header ints in the order
        // writeToParcel writes them.
        Version version = Version.from(parcel.readInt(), parcel.readInt());
        return new ParcelTool(version, parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.d(getClass().getName(), "Parceling '" + getClass().getSimpleName() + "', '" + version + "'");
        ParcelTool tool = new ParcelTool(version, dest);
        dest.writeInt(version.major);
        dest.writeInt(version.minor);
        writeToParcel(tool);
    }

    protected abstract void writeToParcel(ParcelTool tool);

    @Override
    public int describeContents() {
        return 0;
    }

}
