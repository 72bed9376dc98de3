/*
 * Mutable record of one order: identity, texts, destination, per-step timestamps, state and option
 * sets, carried across process boundaries as a parcel. writeToParcel emits each field tagged with
 * the version it belongs to, and the private constructor reads them back in exactly the same
 * sequence with the same tags, so adding, removing or reordering a field means changing both
 * together. The order state travels as its two parts and is rebuilt into an OrderState, and each
 * EnumSet travels as a typed list that extractEnumSet turns back into a set.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.DateTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public final class Order extends VersionableParcel {

	public long id;
	public String number;
	public OrderType type;
	public String description;
	public String destinationDescription;
	public GeoPosition destinationPosition;
	/**
	 * Timestamps are boxed so null can mean not yet set; they go through writeOptional and
	 * readOptional, and toString renders them with DateTool's null-safe formatter.
	 */
	public Long receivedTime;
	public Long lastModificationTime;
	public Long startedTime;
	public Long arrivedTime;
	public Long workStartedTime;
	public Long departedTime;
	public Long completedTime;
	public Long workCompletedTime;
	public boolean allowReject;
	public boolean notified;
	public Long plannedArrival;
	public OrderState orderState;
	/**
	 * Both sets start empty rather than null because writeToParcel calls size() and toArray on
	 * them; a null set would throw a NullPointerException there.
	 */
	public EnumSet<FunctionalOrderState> allowedFunctionalOrderStates = EnumSet.noneOf( FunctionalOrderState.class );
	public EnumSet<OrderAutomationFlag> orderAutomationFlags = EnumSet.noneOf( OrderAutomationFlag.class );
	public boolean read;
	public String contactName;
	public String contactTel;

	/**
	 * Leaves every field at its default, including orderState as null; writeToParcel and toString
	 * dereference orderState, so it must be assigned first.
	 */
	public Order( Version version ) {
		super( version );
	}

	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

		@Override
		public Order createFromParcel( Parcel source ) {
			return new Order( wrap( source ) );
		}

		@Override
		public Order[] newArray( int size ) {
			return new Order[ size ];
		}

	};

	@Override
	public void writeToParcel( ParcelTool parcel ) {
		// These three fields carry the tag Version.from(1, -1) instead of V_1_0; the reads in the
		// private constructor use the identical tag for each.
		parcel.writeLong( Version.from( 1, -1 ), this.id );
		parcel.writeString( Version.from( 1, -1 ), this.number );
		parcel.writeBoolean( Version.from( 1, -1 ), this.notified );
		parcel.writeString( Version.V_1_0, this.description );
		parcel.writeOptional( Version.V_1_0, this.destinationDescription );
		parcel.writeOptional( Version.V_1_0, this.destinationPosition );
		parcel.writeOptional( Version.V_1_0, this.receivedTime );
		parcel.writeOptional( Version.V_1_0, this.lastModificationTime );
		parcel.writeOptional( Version.V_1_0, this.startedTime );
		parcel.writeOptional( Version.V_1_0, this.arrivedTime );
		parcel.writeOptional( Version.V_1_0, this.workStartedTime );
		parcel.writeOptional( Version.V_1_0, this.departedTime );
		parcel.writeOptional( Version.V_1_0, this.completedTime );
		parcel.writeOptional( Version.V_1_0, this.workCompletedTime );
		parcel.writeBoolean( Version.V_1_0, this.allowReject );
		parcel.writeOptional( Version.V_1_0, this.plannedArrival );
		parcel.writeParcelable( Version.V_1_0, this.type );
		// The state is split into its technical part, then its functional part; the reader takes
		// them in that order and rebuilds one OrderState.
		parcel.writeParcelable( Version.V_1_0, this.orderState.technicalOrderState );
		parcel.writeParcelable( Version.V_1_0, this.orderState.functionalOrderState );
		// Each EnumSet is copied into an array sized to the set and wrapped as a list, so the
		// elements go out in ordinal order.
		parcel.writeTypedList( Version.V_1_0, Arrays.asList( this.allowedFunctionalOrderStates.toArray( new FunctionalOrderState[ this.allowedFunctionalOrderStates.size() ] ) ) );
		parcel.writeTypedList( Version.V_1_0, Arrays.asList( this.orderAutomationFlags.toArray( new OrderAutomationFlag[ this.orderAutomationFlags.size() ] ) ) );
		parcel.writeBoolean( Version.V_1_0, this.read );
		parcel.writeOptional( Version.V_1_0, this.contactName );
		parcel.writeOptional( Version.V_1_0, this.contactTel );
	}

	private Order( ParcelTool parcel ) {
		super( parcel.version );
		this.id = parcel.readLong( Version.from( 1, -1 ) );
		this.number = parcel.readString( Version.from( 1, -1 ) );
		this.notified = parcel.readBoolean( Version.from( 1, -1 ) );
		this.description = parcel.readString( Version.V_1_0 );
		this.destinationDescription = parcel.readOptional( Version.V_1_0 );
		this.destinationPosition = parcel.readOptional( Version.V_1_0 );
		this.receivedTime = parcel.readOptional( Version.V_1_0 );
		this.lastModificationTime = parcel.readOptional( Version.V_1_0 );
		this.startedTime = parcel.readOptional( Version.V_1_0 );
		this.arrivedTime = parcel.readOptional( Version.V_1_0 );
		this.workStartedTime = parcel.readOptional( Version.V_1_0 );
		this.departedTime = parcel.readOptional( Version.V_1_0 );
		this.completedTime = parcel.readOptional( Version.V_1_0 );
		this.workCompletedTime = parcel.readOptional( Version.V_1_0 );
		this.allowReject = parcel.readBoolean( Version.V_1_0 );
		this.plannedArrival = parcel.readOptional( Version.V_1_0 );
		this.type = parcel.readParcelable( Version.V_1_0 );
		final TechnicalOrderState technicalState = parcel.readParcelable( Version.V_1_0 );
		final FunctionalOrderState functionalState = parcel.readParcelable( Version.V_1_0 );
		this.orderState = new OrderState( technicalState, functionalState );
		// The sets come back through extractEnumSet in the order they were written: allowed states
		// first, automation flags second.
		this.allowedFunctionalOrderStates = extractEnumSet( Version.V_1_0, parcel, FunctionalOrderState.CREATOR, FunctionalOrderState.class );
		this.orderAutomationFlags = extractEnumSet( Version.V_1_0, parcel, OrderAutomationFlag.CREATOR, OrderAutomationFlag.class );
		this.read = parcel.readBoolean( Version.V_1_0 );
		this.contactName = parcel.readOptional( Version.V_1_0 );
		this.contactTel = parcel.readOptional( Version.V_1_0 );
	}

	/**
	 * Turns a parcelled typed list back into an EnumSet. The null-or-empty check is needed because
	 * EnumSet.copyOf on an empty plain list throws IllegalArgumentException, so such a list yields
	 * an empty set of enumType instead. Duplicates collapse: a list of AUTO_START, AUTO_START
	 * becomes the one-member set {AUTO_START}, and any entry the creator read as UNKNOWN becomes
	 * an UNKNOWN member.
	 */
	private <T extends Enum<T>> EnumSet<T> extractEnumSet( Version since, ParcelTool parcel, Creator<T> creator, Class<T> enumType ) {

		final List<T> readTypedList = parcel.readTypedList( since, creator );

		if ( readTypedList == null || readTypedList.size() == 0 ) {
			return EnumSet.noneOf( enumType );
		}

		return EnumSet.copyOf( readTypedList );
	}

	@Override
	public String toString() {
		// Timestamps are printed through DateTool.nullSafeMapToReadableDate so null values are
		// handled; orderState is dereferenced directly, so it must be non-null here as well.
		return getClass().getSimpleName() + " (id = '" + this.id + "', " + "number = '" + this.number + "', " + "description = '" + this.description + "', " + "destinationDescription = '" + this.destinationDescription + "', " + "destinationPosition = '"
			+ this.destinationPosition + "', " + "receivedTime = '" + DateTool.nullSafeMapToReadableDate( this.receivedTime ) + "', " + "lastModificationTime = '" + DateTool.nullSafeMapToReadableDate( this.lastModificationTime ) + "', " + "startedTime = '"
			+ DateTool.nullSafeMapToReadableDate( this.startedTime ) + "', " + "arrivedTime = '" + DateTool.nullSafeMapToReadableDate( this.arrivedTime ) + "', " + "workStartedTime = '" + DateTool.nullSafeMapToReadableDate( this.workStartedTime ) + "', " + "departedTime = '"
			+ DateTool.nullSafeMapToReadableDate( this.departedTime ) + "', " + "completedTime = '" + DateTool.nullSafeMapToReadableDate( this.completedTime ) + "', " + "allowReject = '" + this.allowReject + "', " + "notified = '" + this.notified + "', "
			+ "plannedArrival = '" + DateTool.nullSafeMapToReadableDate( this.plannedArrival ) + "', " + "type = '" + this.type + "', " + "functionalOrderState = '" + this.orderState.functionalOrderState + "', " + "technicalOrderState = '" + this.orderState.technicalOrderState
			+ "', " + "allowedFunctionalOrderStates = '" + this.allowedFunctionalOrderStates + "', " + "orderAutomationFlags = '" + this.orderAutomationFlags + "'," + "isRead = '" + this.read + "', " + "contactName = '" + this.contactName + "', "
			+ "contactTel = '" + this.contactTel + "')";
	}

}
