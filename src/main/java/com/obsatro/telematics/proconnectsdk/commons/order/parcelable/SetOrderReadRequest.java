/*
 * Sends a single order id through a Parcel as the request to mark that order read. The layout is
 * one long under Version.V_1_0, written by writeToParcel and read back by the private constructor
 * that CREATOR calls.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable request to mark an order as read.
 */
public final class SetOrderReadRequest extends VersionableParcel {

	public final long orderId;

	public SetOrderReadRequest( long orderId ) {
		this.orderId = orderId;
	}

	public static final Parcelable.Creator<SetOrderReadRequest> CREATOR = new Parcelable.Creator<SetOrderReadRequest>() {

		@Override
		public SetOrderReadRequest createFromParcel( Parcel source ) {
			return new SetOrderReadRequest( wrap( source ) );
		}

		@Override
		public SetOrderReadRequest[] newArray( int size ) {
			return new SetOrderReadRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
	}

	@Override public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "')";
	}

	private SetOrderReadRequest( ParcelTool parcel ) {
		// The version comes from the parcel, not from the running code, and it is stored before
		// the id is read.
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
	}

}
