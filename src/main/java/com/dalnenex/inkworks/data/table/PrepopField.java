/*
 * Holds one field name and value of a prepopulation, with its own row index and the index of its
 * prepopulation. It implements Parcelable: writeToParcel writes five values in a fixed order, and
 * CREATOR rebuilds an instance through the Parcel constructor, which reads them back in that same
 * order.
 */
package com.dalnenex.inkworks.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for storing a single field in a single prepopulation
 *
 */
public class PrepopField implements Parcelable{
	
	// the auto-generated column ID from the database
	private long mColumnIndex;
	
	// the ID of the prepopulation the field is in
	private long mPrepopColumnId;
	
	// the full field name
	private String mFieldName;
	
	// the value that should be placed in the field
	private String mFieldValue;
	
	private String additionalInfo;
	
	/**
	 * The reads must match writeToParcel exactly, as two longs and then three strings. Reordering
	 * either side shifts values into the wrong fields.
	 */
	protected PrepopField(Parcel in) {
		mColumnIndex = in.readLong();
		mPrepopColumnId = in.readLong();
		mFieldName = in.readString();
		mFieldValue = in.readString();
		additionalInfo = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mColumnIndex);
		dest.writeLong(mPrepopColumnId);
		dest.writeString(mFieldName);
		dest.writeString(mFieldValue);
		dest.writeString(additionalInfo);

	}

	/**
	 * Android rebuilds a Parcelable by looking up a public static field with this exact name, so
	 * it must not be renamed.
	 */
	public static final Parcelable.Creator<PrepopField> CREATOR = new Parcelable.Creator<PrepopField>() {
		@Override
		public PrepopField createFromParcel(Parcel in) {
			return new PrepopField(in);
		}

		@Override
		public PrepopField[] newArray(int size) {
			return new PrepopField[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because none of the fields is a special object such as a file descriptor.
		return 0;
	}

	/**
	 * Empty constructor
	 */
	public PrepopField() {
		
	}
	
	/**
	 * additionalInfo stays null here and has to be set with setAdditionalInfo.
	 */
	public PrepopField(long columnIndex, long prepopColumnId, String fieldName, String fieldValue) {
		this.mColumnIndex = columnIndex;
		this.mPrepopColumnId = prepopColumnId;
		this.mFieldName = fieldName;
		this.mFieldValue = fieldValue;
	}

	public long getColumnIndex() {
		return mColumnIndex;
	}

	public void setColumnIndex(long mColumnIndex) {
		this.mColumnIndex = mColumnIndex;
	}

	public long getPrepopColumnId() {
		return mPrepopColumnId;
	}

	public void setPrepopColumnId(long mPrepopColumnId) {
		this.mPrepopColumnId = mPrepopColumnId;
	}

	public String getFieldName() {
		return mFieldName;
	}

	public void setFieldName(String mFieldName) {
		this.mFieldName = mFieldName;
	}

	public String getFieldValue() {
		return mFieldValue;
	}

	public void setFieldValue(String mFieldValue) {
		this.mFieldValue = mFieldValue;
	}

	public String getAdditionalInfo() { return additionalInfo; }

	public void setAdditionalInfo(String additionalInfo) { this.additionalInfo = additionalInfo; }
}
