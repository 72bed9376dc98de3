/*
 * Parcelable notice that an order was deleted, giving its id and whether the deletion happened
 * remotely; the CREATOR wraps the Parcel and the private constructor reads both values back.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class OrderDeleted extends VersionableParcel {

	/**
	 * Unlike orderId, this flag is not final and can be changed after construction.
	 */
	public boolean deletedRemotely;
	public final long orderId;

	public OrderDeleted( Version version, long orderId, boolean deletedRemotely ) {
		super( version );
		this.deletedRemotely = deletedRemotely;
		this.orderId = orderId;
	}

	public static final Parcelable.Creator<OrderDeleted> CREATOR = new Parcelable.Creator<OrderDeleted>() {

		@Override
		public OrderDeleted createFromParcel( Parcel source ) {
			return new OrderDeleted( wrap( source ) );
		}

		@Override
		public OrderDeleted[] newArray( int size ) {
			return new OrderDeleted[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		// Writes the id first and the flag second; the private constructor reads in that same
		// order, and swapping either side would misread the long and the boolean.
		parcel.writeLong( Version.V_1_0, this.orderId );
		parcel.writeBoolean( Version.V_1_0, this.deletedRemotely );
	}

    @Override public String toString() {
        return getClass().getSimpleName() + " (deletedRemotely = '" + this.deletedRemotely + "', orderId = '" + this.orderId + "')";
    }

	private OrderDeleted( ParcelTool parcel ) {
		this.orderId = parcel.readLong( Version.V_1_0 );
		this.deletedRemotely = parcel.readBoolean( Version.V_1_0 );
	}

}
