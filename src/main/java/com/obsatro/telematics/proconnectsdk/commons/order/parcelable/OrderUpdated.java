/*
 * Parcels only the order id. It is written with writeLong and read back by the private constructor
 * after the parcel's version goes to VersionableParcel. The CREATOR wraps the raw Parcel for that
 * constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells that an order was created or changed on the device.
 */
public final class OrderUpdated extends VersionableParcel {

	public final long orderId;

	public OrderUpdated( long orderId ) {
		this.orderId = orderId;
	}

	/**
	 * The static field by which Android rebuilds the notice when unparcelling.
	 */
	public static final Parcelable.Creator<OrderUpdated> CREATOR = new Parcelable.Creator<OrderUpdated>() {

		@Override
		public OrderUpdated createFromParcel( Parcel source ) {
			return new OrderUpdated( wrap( source ) );
		}

		@Override
		public OrderUpdated[] newArray( int size ) {
			return new OrderUpdated[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
	}

	/**
	 * For example, gives "OrderUpdated (orderId = '42')", with the id in quotes.
	 */
	@Override public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "')";
	}

	private OrderUpdated( ParcelTool parcel ) {
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
	}

}
