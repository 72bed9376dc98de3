/*
 * Parcels two longs in a fixed order, the order id and then the status message id, through
 * ParcelTool. The private constructor reads them in that same order after handing the parcel's
 * version to VersionableParcel. The CREATOR wraps raw Parcels for it.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable request to send a status message for an order.
 */
public final class SendOrderStatusMessageRequest extends VersionableParcel {

	public final long orderId;
	public final long statusMessageId;

	public SendOrderStatusMessageRequest( long orderId, long statusMessageId ) {
		this.orderId = orderId;
		this.statusMessageId = statusMessageId;
	}

	public static final Parcelable.Creator<SendOrderStatusMessageRequest> CREATOR = new Parcelable.Creator<SendOrderStatusMessageRequest>() {

		@Override
		public SendOrderStatusMessageRequest createFromParcel( Parcel source ) {
			return new SendOrderStatusMessageRequest( wrap( source ) );
		}

		@Override
		public SendOrderStatusMessageRequest[] newArray( int size ) {
			return new SendOrderStatusMessageRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
		// Both fields are longs, so swapping the two writes, or the two reads, would quietly
		// exchange the ids with no read error.
		parcel.writeLong( Version.V_1_0, this.statusMessageId );
	}

	@Override public String toString() {
		// For example, orderId 7 and statusMessageId 3 give "SendOrderStatusMessageRequest
		// (orderId = '7', statusMessageId = '3')".
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "', " + "statusMessageId = '" + this.statusMessageId + "')";
	}

	private SendOrderStatusMessageRequest( ParcelTool parcel ) {
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
		this.statusMessageId = parcel.readLong( Version.V_1_0 );
	}

}
