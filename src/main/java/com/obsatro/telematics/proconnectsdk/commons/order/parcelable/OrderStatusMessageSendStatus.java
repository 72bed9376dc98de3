/*
 * Parcelled as the order id and then the sent flag through ParcelTool. The CREATOR wraps the raw
 * Parcel for the private constructor. That constructor passes the version to VersionableParcel and
 * reads the two fields in the order they were written.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Tells whether a status message for an order was sent.
 */
public final class OrderStatusMessageSendStatus extends VersionableParcel {

	public final long orderId;
	/**
	 * Only the order is identified, not which status message the flag refers to.
	 */
	public final boolean sent;

	public OrderStatusMessageSendStatus( long orderId, boolean sent ) {
		this.orderId = orderId;
		this.sent = sent;
	}

	public static final Parcelable.Creator<OrderStatusMessageSendStatus> CREATOR = new Parcelable.Creator<OrderStatusMessageSendStatus>() {

		@Override
		public OrderStatusMessageSendStatus createFromParcel( Parcel source ) {
			return new OrderStatusMessageSendStatus( wrap( source ) );
		}

		@Override
		public OrderStatusMessageSendStatus[] newArray( int size ) {
			return new OrderStatusMessageSendStatus[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
		// Written with ParcelTool's writeBoolean after the long; readBoolean in the private
		// constructor must read it at that same place.
		parcel.writeBoolean( Version.V_1_0, this.sent );
	}

	@Override public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "', " + "sent = '" + this.sent + "')";
	}

	private OrderStatusMessageSendStatus( ParcelTool parcel ) {
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
		this.sent = parcel.readBoolean( Version.V_1_0 );
	}

}
