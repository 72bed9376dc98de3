/*
 * Packs an order id, a target TechnicalOrderState and a reject reason into a Parcel. writeToParcel
 * emits them as a long, a parcelable and a string, all under Version.V_1_0, and the private
 * constructor that CREATOR calls reads them in exactly that sequence. The state itself goes
 * through TechnicalOrderState's own ordinal encoding.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Parcelable request to move an order to another technical state, with the reason when it is rejected.
 */
public final class SetTechnicalOrderStateRequest extends VersionableParcel {

	public final long orderId;
	public final TechnicalOrderState technicalOrderState;
	/**
	 * Taken as given: neither constructor checks it against the chosen state.
	 */
	public final String rejectReason;

	public SetTechnicalOrderStateRequest( long orderId, TechnicalOrderState technicalOrderState, String rejectReason ) {
		this.orderId = orderId;
		this.technicalOrderState = technicalOrderState;
		this.rejectReason = rejectReason;
	}

	public static final Parcelable.Creator<SetTechnicalOrderStateRequest> CREATOR = new Parcelable.Creator<SetTechnicalOrderStateRequest>() {

		@Override
		public SetTechnicalOrderStateRequest createFromParcel( Parcel source ) {
			return new SetTechnicalOrderStateRequest( wrap( source ) );
		}

		@Override
		public SetTechnicalOrderStateRequest[] newArray( int size ) {
			return new SetTechnicalOrderStateRequest[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		parcel.writeLong( Version.V_1_0, this.orderId );
		parcel.writeParcelable( Version.V_1_0, this.technicalOrderState );
		parcel.writeString( Version.V_1_0, this.rejectReason );
	}

	@Override public String toString() {
		// The reject reason is concatenated as it is, so a null prints as 'null' inside the
		// quotes.
		return getClass().getSimpleName() + " (orderId = '" + this.orderId + "', " + "technicalOrderState = '" + this.technicalOrderState + "', " + "rejectReason = '" + this.rejectReason + "')";
	}

	private SetTechnicalOrderStateRequest( ParcelTool parcel ) {
		super( parcel.version );
		this.orderId = parcel.readLong( Version.V_1_0 );
		this.technicalOrderState = parcel.readParcelable( Version.V_1_0 );
		this.rejectReason = parcel.readString( Version.V_1_0 );
	}

}
