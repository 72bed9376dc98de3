/*
 * Parcels a message's id and text through ParcelTool, id first. The private constructor reads them
 * back in that order after passing the parcel's version to VersionableParcel.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * A status message that can be sent for an order.
 */
public final class OrderStatusMessage extends VersionableParcel {

	public final long id;
	public final String text;

	public OrderStatusMessage( long id, String text ) {
		this.id = id;
		this.text = text;
	}

	/**
	 * Rebuilds a message from a raw Parcel by wrapping it for the private constructor.
	 */
	public static final Parcelable.Creator<OrderStatusMessage> CREATOR = new Parcelable.Creator<OrderStatusMessage>() {

		@Override
		public OrderStatusMessage createFromParcel( Parcel source ) {
			return new OrderStatusMessage( wrap( source ) );
		}

		@Override
		public OrderStatusMessage[] newArray( int size ) {
			return new OrderStatusMessage[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.id );
		// The text follows the long, so the reader must take the id first or both values come out
		// wrong.
		parcel.writeString( Version.V_1_0, this.text );
	}

	/**
	 * Both values are quoted, so a null text prints as 'null'.
	 */
	@Override public String toString() {
		return getClass().getSimpleName() + " (id = '" + this.id + "', " + "text = '" + this.text + "')";
	}

	private OrderStatusMessage( ParcelTool parcel ) {
		super( parcel.version );
		this.id = parcel.readLong( Version.V_1_0 );
		this.text = parcel.readString( Version.V_1_0 );
	}

}
