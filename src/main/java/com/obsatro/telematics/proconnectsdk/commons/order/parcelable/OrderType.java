/*
 * UNKNOWN is the only constant, so every value written is ordinal 0.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

/**
 * The kind of an order. Parcelled as its ordinal, so reordering or inserting constants changes the meaning of values
 * already written.
 */
public enum OrderType implements Parcelable {

	UNKNOWN;

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// Only the int ordinal goes into the parcel; nothing else about the constant is written.
		dest.writeInt( ordinal() );
	}

	public static final Parcelable.Creator<OrderType> CREATOR = new Parcelable.Creator<OrderType>() {

		@Override
		public OrderType createFromParcel( Parcel source ) {
			// An unrecognised ordinal falls back to UNKNOWN instead of failing.
			return EnumTool.fromOrdinal( source.readInt(), OrderType.UNKNOWN );
		}

		@Override
		public OrderType[] newArray( int size ) {
			return new OrderType[ size ];
		}

	};

}
