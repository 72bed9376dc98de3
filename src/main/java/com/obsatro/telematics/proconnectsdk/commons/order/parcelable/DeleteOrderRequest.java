/*
 * Parcelable request carrying only the id of an order to delete; the CREATOR wraps the Parcel and
 * the private constructor reads the id back.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class DeleteOrderRequest extends VersionableParcel {

	public final long orderId;

	/**
	 * Uses VersionableParcel's no-argument constructor, so the version is whatever that
	 * constructor sets.
	 */
	public DeleteOrderRequest( long orderId ) {
		this.orderId = orderId;
	}

	public static final Parcelable.Creator<DeleteOrderRequest> CREATOR = new Parcelable.Creator<DeleteOrderRequest>() {

		@Override
		public DeleteOrderRequest createFromParcel( Parcel source ) {
			return new DeleteOrderRequest( wrap( source ) );
		}

		@Override
		public DeleteOrderRequest[] newArray( int size ) {
			return new DeleteOrderRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		// A single long tagged V_1_0; the private constructor reads it with the same tag, and both
		// sides must keep that pairing.
		parcel.writeLong( Version.V_1_0, this.orderId );
	}

    @Override public String toString() {
        return getClass().getSimpleName() + " (orderId = '" + this.orderId + "')";
    }

    private DeleteOrderRequest( ParcelTool parcel ) {
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
	}

}
