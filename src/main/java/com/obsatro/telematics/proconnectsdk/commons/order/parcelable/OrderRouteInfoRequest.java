/*
 * Parcels a single order id through ParcelTool. writeToParcel writes the id. The CREATOR reads it
 * back through wrap and the private constructor, which first hands the parcel's version to
 * VersionableParcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable request for the route information of an order.
 */
public final class OrderRouteInfoRequest extends VersionableParcel {

	public final long orderId;

	public OrderRouteInfoRequest( long orderId ) {
		this.orderId = orderId;
	}

	/**
	 * Android uses this static field to rebuild the request on the receiving side.
	 */
	public static final Parcelable.Creator<OrderRouteInfoRequest> CREATOR = new Parcelable.Creator<OrderRouteInfoRequest>() {

		@Override
		public OrderRouteInfoRequest createFromParcel( Parcel source ) {
			return new OrderRouteInfoRequest( wrap( source ) );
		}

		@Override
		public OrderRouteInfoRequest[] newArray( int size ) {
			return new OrderRouteInfoRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
	}

	@Override public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "')";
	}

	private OrderRouteInfoRequest( ParcelTool parcel ) {
		super( parcel.version );
		// Reads the one long that writeToParcel writes, passing the same Version.V_1_0 argument.
		this.orderId = parcel.readLong( Version.V_1_0 );
	}

}
