/*
 * Progress steps of an order, parcelled as a bare ordinal int, so the declaration order is the
 * wire format and FINISHED, for example, travels as 6.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

public enum FunctionalOrderState implements Parcelable {

	UNKNOWN,
	STARTED,
	ARRIVED_AT_DESTINATION,
	STARTED_WORK,
	FINISHED_WORK,
	DEPARTED_FROM_DESTINATION,
	FINISHED;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeInt( ordinal() );
	}

	public static final Parcelable.Creator<FunctionalOrderState> CREATOR = new Parcelable.Creator<FunctionalOrderState>() {

		@Override
		public FunctionalOrderState createFromParcel( Parcel source ) {
			// Reads that int back through EnumTool.fromOrdinal; a position past the last constant,
			// such as 7, yields UNKNOWN.
			return EnumTool.fromOrdinal( source.readInt(), FunctionalOrderState.UNKNOWN );
		}

		@Override
		public FunctionalOrderState[] newArray( int size ) {
			return new FunctionalOrderState[ size ];
		}

	};

}
