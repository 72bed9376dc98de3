package com.dalnenex.inkworks.data.table;

import java.io.Serializable;

/**
 * Class for storing a prepopulation in the database
 *
 */
public class PrepopForm implements Serializable {
	
	// the auto-generated column ID from the database
	private long mColumnIndex = -1;
	
	// the ID of the prepopulation
	private long mPrepopId = -1;
	
	// the name of the prepopulation
	private String mPrepopName = "";
	
	// the ID of the form that the prepopulation belongs to
	private long mFormId = -1;
	
	// the version number of the prepopulation
	private long mVersionNumber = -1;
	
	// The user who sent the prepopulation
	private String mPrepopUser = "";
	
	// The status of the prepopulation
	private String mPrepopStatus = "";

	/**
	 * Empty constructor
	 */
	public PrepopForm() {
		
	}
	
	/**
	 * Full constructor
	 */
	public PrepopForm(String mPrepopName,
							 long mPrepopId,
							 long mFormId,
							 long mVersionNumber) {
		
		this.mPrepopName = mPrepopName;
		this.mPrepopId = mPrepopId;
		this.mFormId = mFormId;
		this.mVersionNumber = mVersionNumber;
		// New prepopulations start in the "PrepopVisible" status; the user stays an empty string.
		this.mPrepopStatus = "PrepopVisible";
	}

	public long getColumnIndex() {
		return mColumnIndex;
	}

	public void setColumnIndex(long mColumnIndex) {
		this.mColumnIndex = mColumnIndex;
	}

	public long getPrepopId() {
		return mPrepopId;
	}

	public void setPrepopId(long mPrepopId) {
		this.mPrepopId = mPrepopId;
	}

	public long getFormId() {
		return mFormId;
	}

	public void setFormId(long mFormId) {
		this.mFormId = mFormId;
	}

	public long getVersionNumber() {
		return mVersionNumber;
	}

	public void setVersionNumber(long mVersionNumber) {
		this.mVersionNumber = mVersionNumber;
	}

	public String getPrepopName() {
		return mPrepopName;
	}

	public void setPrepopName(String mPrepopName) {
		this.mPrepopName = mPrepopName;
	}

	public String getPrepopUser() {
		return mPrepopUser;
	}

	public void setPrepopUser(String mPrepopUser) {
		this.mPrepopUser = mPrepopUser;
	}

	public String getPrepopStatus() {
		return mPrepopStatus;
	}

	public void setPrepopStatus(String mPrepopStatus) {
		this.mPrepopStatus = mPrepopStatus;
	}

}
