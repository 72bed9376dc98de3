/*
 * Carries one order id across a Parcel. writeToParcel writes it as a long tagged Version.V_1_0,
 * and CREATOR rebuilds the request through the private ParcelTool constructor, which reads that
 * long back with the same tag.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable request to mark an order as notified to the driver.
 */
public final class SetOrderNotifiedRequest extends VersionableParcel {

	public final long orderId;

	public SetOrderNotifiedRequest( long orderId ) {
		this.orderId = orderId;
	}

	public static final Parcelable.Creator<SetOrderNotifiedRequest> CREATOR = new Parcelable.Creator<SetOrderNotifiedRequest>() {

		@Override
		public SetOrderNotifiedRequest createFromParcel( Parcel source ) {
			// wrap adapts the raw Parcel to ParcelTool, and only the private constructor accepts
			// it, so this call is how a request comes back from a parcel.
			return new SetOrderNotifiedRequest( wrap( source ) );
		}

		@Override
		public SetOrderNotifiedRequest[] newArray( int size ) {
			return new SetOrderNotifiedRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
	}

	@Override public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "')";
	}

	private SetOrderNotifiedRequest( ParcelTool parcel ) {
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
	}

}
