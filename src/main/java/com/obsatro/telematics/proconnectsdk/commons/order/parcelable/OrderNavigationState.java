/*
 * Where navigation is currently heading relative to an order, parcelled as a bare ordinal int.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public enum OrderNavigationState implements Parcelable {

	/**
	 * UNKNOWN is declared last, at ordinal 3, unlike the other enums here; inserting a constant
	 * before it changes UNKNOWN's number on the wire.
	 */
	TO_ORDER_DESTINATION,
	ELSEWHERE,
	NOWHERE,
	UNKNOWN;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// ELSEWHERE, for example, is written as 1.
		dest.writeInt( ordinal() );
	}

	public static final Parcelable.Creator<OrderNavigationState> CREATOR = new Parcelable.Creator<OrderNavigationState>() {

		@Override
		public OrderNavigationState createFromParcel( Parcel source ) {
			// Indexes values() with the parcelled ordinal, giving UNKNOWN for an ordinal
			// outside the known constants.
			int ordinal = source.readInt();
			OrderNavigationState[] values = OrderNavigationState.values();
			return ordinal >= 0 && ordinal < values.length ? values[ ordinal ] : UNKNOWN;
		}

		@Override
		public OrderNavigationState[] newArray( int size ) {
			return new OrderNavigationState[ size ];
		}

	};

}
