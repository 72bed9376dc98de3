/*
 * Holds a position as two ints, latitude and longitude, and moves it through a parcel. Both fields
 * are written and read in that order under Version.V_1_0. Equality and hashing use exactly these
 * two values.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class GeoPosition extends VersionableParcel {
    public final int latitude;
    public final int longitude;

    public GeoPosition(Version version, int latitude, int longitude) {
        super(version);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private GeoPosition(ParcelTool p) {
        super(p.version);
        // The reads must keep the latitude-then-longitude order of writeToParcel, or the
        // coordinates arrive swapped.
        this.latitude = p.readInt(Version.V_1_0);
        this.longitude = p.readInt(Version.V_1_0);
    }

    @Override
    protected void writeToParcel(ParcelTool p) {
        p.writeInt(Version.V_1_0, this.latitude);
        p.writeInt(Version.V_1_0, this.longitude);
    }

    public static final Parcelable.Creator<GeoPosition> CREATOR = new Parcelable.Creator<GeoPosition>() {
        @Override
        public GeoPosition createFromParcel(Parcel in) {
            return new GeoPosition(GeoPosition.wrap(in));
        }

        @Override
        public GeoPosition[] newArray(int size) {
            return new GeoPosition[size];
        }
    };

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: latitude 1 and longitude 2 give 31 * (31 * 1 + 1) + 2 = 994. For large
        // coordinates the int arithmetic overflows and wraps, which a hash value tolerates.
        result = prime * result + latitude;
        result = prime * result + longitude;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        GeoPosition other = (GeoPosition) obj;
        // Compares the raw ints, so positions differing by one unit are unequal. The version
        // inherited from VersionableParcel is not compared.
        if (latitude != other.latitude) return false;
        if (longitude != other.longitude) return false;
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (lat = '" + this.latitude + "', lon = '" + this.longitude + "')";
    }
}
