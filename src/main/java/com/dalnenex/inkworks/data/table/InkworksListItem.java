/*
 * Holds one form's entry in the forms list as a Serializable bean, filled either by the
 * eight-argument constructor or by the no-argument constructor plus setters. The getters hand the
 * fields back unchanged, except getFormName, which unescapes "&amp;".
 */
package com.dalnenex.inkworks.data.table;

import java.io.Serializable;
import java.util.Date;

/**
 * A class for representing a form in the forms list. Used in storage in the 
 * Database
 *
 */
public class InkworksListItem implements Serializable {
	
	private String mFormName;
	/**
	 * Set from the constructor's formId argument or from setAppKey, and read back only through
	 * getFormId.
	 */
	private long mAppKey;
	private Date mAmended;
	private String mStatus;
	private String mFormUser;
	private long mColumnIndex;
	private boolean mResendLock;
	
	/**
	 * Whether the form should be locked after it is sent.
	 */
    public boolean isLockAfterSend() {
        return lockAfterSend;
    }
    public void setLockAfterSend(boolean lockAfterSend) {
        this.lockAfterSend = lockAfterSend;
    }

    /**
     * Declared among the methods and without the m prefix, but it is an instance field like the
     * others and is serialized with them.
     */
    private boolean lockAfterSend;
	
	public boolean isResendLock() {
		return mResendLock;
	}
	public void setResendLock(boolean mResendLock) {
		this.mResendLock = mResendLock;
	}
	public void setColumnIndex(long ind) {
		this.mColumnIndex = ind;
	}
	
	public long getColumnIndex() {
		return mColumnIndex;
	}
	public void setFormName(String name) {
		mFormName = name;
	}
	public void setAppKey(long id) {
		mAppKey = id;
	}
	public void setAmendedDate(Date date) {
		mAmended = date;
	}
	public void setFormUser(String user) {
		mFormUser = user;
	}
	public void setStatus(String status) {
		mStatus = status;
	}
	
	public InkworksListItem(long index, String user, String formName, long formId, Date amended, String status, boolean resendUnsentForm, boolean lockAfterSend) {
		mColumnIndex = index;
		mFormUser = user;
		mFormName = formName;
		mAppKey = formId;
		mAmended = amended;
		mStatus = status;
		mResendLock = resendUnsentForm;
		this.lockAfterSend = lockAfterSend;
	}
	
	/**
	 * Generic constructor. Used with setters.
	 */
	public InkworksListItem() {
		
	}
	public String getFormUser() {
		return mFormUser;
	}
	public String getFormName() {
		// Only the "&amp;" entity is replaced, so "A &amp; B" becomes "A & B". Throws
		// NullPointerException if no name was ever set.
		return mFormName.replace("&amp;", "&");
	}
	public long getFormId() {
		return mAppKey;
	}
	public Date getAmendedDate() {
		return mAmended;
	}
	public String getStatus() {
		return mStatus;
	}
}
