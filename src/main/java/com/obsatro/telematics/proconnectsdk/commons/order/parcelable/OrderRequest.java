/*
 * Parcelable request for one order by id, stamped with Version.CURRENT when built locally and
 * carrying the parcel's version when read back.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class OrderRequest extends VersionableParcel {

	public final long orderId;

	public OrderRequest( long orderId ) {
		super( Version.CURRENT );
		this.orderId = orderId;
	}

	public static final Parcelable.Creator<OrderRequest> CREATOR = new Parcelable.Creator<OrderRequest>() {

		@Override
		public OrderRequest createFromParcel( Parcel source ) {
			return new OrderRequest( wrap( source ) );
		}

		@Override
		public OrderRequest[] newArray( int size ) {
			return new OrderRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		// The id uses the tag Version.from(1, -1), matched by the read in the private constructor;
		// the two tags must stay equal.
		parcel.writeLong( Version.from( 1, -1 ), this.orderId );
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "')";
	}

	private OrderRequest( ParcelTool parcel ) {
		super( parcel.version );
		this.orderId = parcel.readLong( Version.from( 1, -1 ) );
	}

}
