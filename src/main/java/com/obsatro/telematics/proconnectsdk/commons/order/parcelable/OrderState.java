/*
 * Not parcelable itself; it only pairs the two state objects, and either may be null because the
 * constructor doesn't check.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

/**
 * An order's technical and functional state together; Order parcels the two states itself.
 */
public final class OrderState {

	public final TechnicalOrderState technicalOrderState;
	public final FunctionalOrderState functionalOrderState;

	public OrderState( TechnicalOrderState technicalOrderState, FunctionalOrderState functionalOrderState ) {
		this.technicalOrderState = technicalOrderState;
		this.functionalOrderState = functionalOrderState;
	}

}
