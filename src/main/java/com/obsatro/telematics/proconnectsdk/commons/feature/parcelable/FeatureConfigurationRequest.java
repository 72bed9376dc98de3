/*
 * Parcelable request naming one Feature, sent as its ordinal and rebuilt through the CREATOR,
 * which wraps the raw Parcel and hands it to the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.feature.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class FeatureConfigurationRequest extends VersionableParcel {

    public final Feature feature;

    public FeatureConfigurationRequest( Feature feature ) {
        // The feature is passed through AssertTool.notNull before it is stored; no version is
        // passed, so the superclass's no-argument constructor supplies it.
        this.feature = AssertTool.notNull( feature );
    }

    public static final Parcelable.Creator<FeatureConfigurationRequest> CREATOR = new Parcelable.Creator<FeatureConfigurationRequest>() {

        @Override public FeatureConfigurationRequest createFromParcel( Parcel source ) {
            return new FeatureConfigurationRequest( wrap( source ) );
        }

        @Override public FeatureConfigurationRequest[] newArray( int size ) {
            return new FeatureConfigurationRequest[size];
        }

    };

    @Override public void writeToParcel( ParcelTool parcel ) {
        // Sends the ordinal, not Feature.id: ASK_DRIVER_ID_ON_STARTUP, id 2, goes out as 3. The
        // private constructor reads this same single int, so any added field needs a matching read
        // in the same position.
        parcel.writeInt( Version.V_1_0, this.feature.ordinal() );
    }

    @Override public String toString() {
        return getClass().getSimpleName() + " (feature = '" + this.feature + "')";
    }

    private FeatureConfigurationRequest( ParcelTool parcel ) {
        super( parcel.version );
        // Maps the ordinal back by position. An out-of-range value gives UNKNOWN.
        this.feature = EnumTool.fromOrdinal( parcel.readInt( Version.V_1_0 ), Feature.UNKNOWN );
    }

}
