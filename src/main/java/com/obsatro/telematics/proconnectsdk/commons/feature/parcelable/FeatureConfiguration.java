package com.obsatro.telematics.proconnectsdk.commons.feature.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable pair of a Feature and whether it is enabled. Fields are written and read in the same
 * order under V_1_0.
 */
public final class FeatureConfiguration extends VersionableParcel {

    public final Feature feature;

    public final boolean enabled;

    public FeatureConfiguration( Version version, Feature feature, boolean enabled ) {
        super( version );

        this.feature = feature;
        this.enabled = enabled;
    }

    @Override public void writeToParcel( ParcelTool parcel ) {
        // Writes the ordinal, not Feature.id. The reader maps it back by position, so the enum
        // order must stay the same on both sides.
        parcel.writeInt( Version.V_1_0, feature.ordinal() );
        parcel.writeBoolean( Version.V_1_0, enabled );
    }

    public static final Parcelable.Creator<FeatureConfiguration> CREATOR = new Parcelable.Creator<FeatureConfiguration>() {

        @Override public FeatureConfiguration createFromParcel( Parcel source ) {
            return new FeatureConfiguration( wrap( source ) );
        }

        @Override public FeatureConfiguration[] newArray( int size ) {
            return new FeatureConfiguration[size];
        }

    };

    @Override public String toString() {
        return getClass().getSimpleName() + " (feature = '" + this.feature + "', enabled = '" + this.enabled + "')";
    }

    private FeatureConfiguration( ParcelTool parcel ) {
        super( parcel.version );

        // An ordinal outside the array, such as one from a newer Feature list, gives UNKNOWN.
        this.feature = EnumTool.fromOrdinal( parcel.readInt( Version.V_1_0 ), Feature.UNKNOWN );
        this.enabled = parcel.readBoolean( Version.V_1_0 );
    }

}
