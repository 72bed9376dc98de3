/*
 * Automatic actions an order may enable, parcelled as a bare ordinal, so both sides need the same
 * constant order.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

public enum OrderAutomationFlag implements Parcelable {
    UNKNOWN,
    AUTO_ACCEPT,
    AUTO_START,
    AUTO_NAVIGATE,
    AUTO_ROUTE_SUMMARY,
    AUTO_DELETE,
    AUTO_NEXT;

    public static final Creator<OrderAutomationFlag> CREATOR = new Creator<OrderAutomationFlag>() {

        @Override
        public OrderAutomationFlag createFromParcel( Parcel source ) {
            // An out-of-range ordinal, for instance 7 from a longer list, gives UNKNOWN through
            // EnumTool.fromOrdinal.
            return EnumTool.fromOrdinal( source.readInt(), OrderAutomationFlag.UNKNOWN );
        }

        @Override
        public OrderAutomationFlag[] newArray( int size ) {
            return new OrderAutomationFlag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // AUTO_DELETE, for example, is written as 5.
        dest.writeInt( ordinal() );
    }
}
