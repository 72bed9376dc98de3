/*
 * Parcels each constant as a single int, its ordinal, and turns an int back into a constant
 * through EnumTool.fromOrdinal, with UNKNOWN as the fallback.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

/**
 * Parcelled as its ordinal, so reordering or inserting constants changes the meaning of values
 * already written.
 */
public enum TechnicalOrderState implements Parcelable {

	/**
	 * First, so ordinal 0; it is also the fallback that createFromParcel passes to fromOrdinal.
	 */
	UNKNOWN,
	ACTIVE,
	FINISHED;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeInt( ordinal() );
	}

	public static final Parcelable.Creator<TechnicalOrderState> CREATOR = new Parcelable.Creator<TechnicalOrderState>() {

		@Override
		public TechnicalOrderState createFromParcel( Parcel source ) {
			// An unrecognised ordinal falls back to UNKNOWN instead of failing.
			return EnumTool.fromOrdinal( source.readInt(), TechnicalOrderState.UNKNOWN );
		}

		@Override
		public TechnicalOrderState[] newArray( int size ) {
			return new TechnicalOrderState[ size ];
		}

	};

}
