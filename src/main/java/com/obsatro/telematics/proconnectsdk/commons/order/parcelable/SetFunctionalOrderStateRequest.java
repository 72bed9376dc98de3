/*
 * Carries an order id and a target FunctionalOrderState across a Parcel. writeToParcel writes the
 * id and then the state, and the private ParcelTool constructor, reached through CREATOR, reads
 * them back in that same order, each tagged Version.V_1_0. The two lists must change together, or
 * a field is read from the wrong slot.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable request to move an order to another functional state.
 */
public final class SetFunctionalOrderStateRequest extends VersionableParcel {

	public final long orderId;
	public final FunctionalOrderState functionalOrderState;

	public SetFunctionalOrderStateRequest( long orderId, FunctionalOrderState functionalOrderState ) {
		this.orderId = orderId;
		this.functionalOrderState = functionalOrderState;
	}

	public static final Parcelable.Creator<SetFunctionalOrderStateRequest> CREATOR = new Parcelable.Creator<SetFunctionalOrderStateRequest>() {

		@Override
		public SetFunctionalOrderStateRequest createFromParcel( Parcel source ) {
			// Reading goes through the private constructor, because only that constructor takes
			// the ParcelTool that wrap builds from the raw Parcel.
			return new SetFunctionalOrderStateRequest( wrap( source ) );
		}

		@Override
		public SetFunctionalOrderStateRequest[] newArray( int size ) {
			return new SetFunctionalOrderStateRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
		parcel.writeParcelable( Version.V_1_0, this.functionalOrderState );
	}

	@Override public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "', " + "functionalOrderState = '" + this.functionalOrderState + "')";
	}

	private SetFunctionalOrderStateRequest( ParcelTool parcel ) {
		// The version the parcel carried is handed to the superclass before any field is read.
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
		this.functionalOrderState = parcel.readParcelable( Version.V_1_0 );
	}

}
