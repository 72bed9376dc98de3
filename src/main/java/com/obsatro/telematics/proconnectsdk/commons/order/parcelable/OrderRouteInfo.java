/*
 * Carries an order's remaining route across a parcel through VersionableParcel's ParcelTool
 * wrapper. writeToParcel and the private parcel constructor must keep the same field order:
 * orderId, then distance, then time. Each read and write passes Version.V_1_0. The CREATOR wraps
 * the raw Parcel and hands it to that constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Route information of an order: the remaining distance and time.
 */
public final class OrderRouteInfo extends VersionableParcel {

	public final long orderId;
	public final int remainingDistanceInMeters;
	public final int remainingTimeInSeconds;

	public OrderRouteInfo( long orderId, int remainingDistanceInMeters, int remainingTimeInSeconds ) {
		this.orderId = orderId;
		this.remainingDistanceInMeters = remainingDistanceInMeters;
		this.remainingTimeInSeconds = remainingTimeInSeconds;
	}

	/**
	 * Android finds this static field by name to rebuild instances; wrap turns the raw Parcel into
	 * the ParcelTool that the private constructor reads.
	 */
	public static final Parcelable.Creator<OrderRouteInfo> CREATOR = new Parcelable.Creator<OrderRouteInfo>() {

		@Override
		public OrderRouteInfo createFromParcel( Parcel source ) {
			return new OrderRouteInfo( wrap( source ) );
		}

		@Override
		public OrderRouteInfo[] newArray( int size ) {
			return new OrderRouteInfo[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		// Written in the order the private constructor reads them; changing one side alone shifts
		// every later field.
		parcel.writeLong( Version.V_1_0, this.orderId );
		parcel.writeInt( Version.V_1_0, this.remainingDistanceInMeters );
		parcel.writeInt( Version.V_1_0, this.remainingTimeInSeconds );
	}

	@Override public String toString() {
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "', " + "remainingDistanceInMeters = '" + this.remainingDistanceInMeters + "', " + "remainingTimeInSeconds = '" + this.remainingTimeInSeconds + "')";
	}

	private OrderRouteInfo( ParcelTool parcel ) {
		// The parcel's version goes to the superclass before any field is read.
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
		this.remainingDistanceInMeters = parcel.readInt( Version.V_1_0 );
		this.remainingTimeInSeconds = parcel.readInt( Version.V_1_0 );
	}

}
