package com.dalnenex.inkworks.data.table;

import java.io.Serializable;
import java.util.Date;

/**
 * A class for describing a transaction that has been saved
 * to the database
 * 
 *
 */
public class Transaction implements Serializable {
	
	/**
	 * This constructor marks the transaction as having no prepopulation (prepopId -1, name null)
	 * and no auto-save.
	 */
	public Transaction(long columnIndex, long formId, boolean sent,
			String username, Date savedDateTime, String formName,
			String penDataXml, String strokesXml, Date sentDate, Date addedDate,
			String status, int historyItem, String passwordHash) {
        this.mAutoSaveTransactionId = -1;
		this.mColumnIndex = columnIndex;
		this.mFormId = formId;
		this.mSent = sent;
		this.mUsername = username;
		this.mSavedDateTime = savedDateTime;
		this.mFormName = formName;
		this.mPenDataXml = penDataXml;
		this.mStrokesXml = strokesXml;
		this.mSentDate = sentDate;
		this.mAddedDate = addedDate;
		this.mStatus = status;
		this.mHistoryItemIndex = historyItem;
		this.mPasswordHash = passwordHash;
		this.mPrepopId = -1;
	}

    public Transaction(long columnIndex, long formId, boolean sent,
                       String username, Date savedDateTime, String formName,
                       String penDataXml, String strokesXml, Date sentDate, Date addedDate,
                       String status, int historyItem, String passwordHash, long prepopId, String prepopName) {
        // Auto-save link is always reset to -1 by every constructor.
        this.mAutoSaveTransactionId = -1;
        this.mColumnIndex = columnIndex;
        this.mFormId = formId;
        this.mSent = sent;
        this.mUsername = username;
        this.mSavedDateTime = savedDateTime;
        this.mFormName = formName;
        this.mPenDataXml = penDataXml;
        this.mStrokesXml = strokesXml;
        this.mSentDate = sentDate;
        this.mAddedDate = addedDate;
        this.mStatus = status;
        this.mHistoryItemIndex = historyItem;
        this.mPasswordHash = passwordHash;
        this.mPrepopId = prepopId;
        this.mPrepopName = prepopName;
    }

	/**
	 * -1 marks a transaction not yet stored in the database.
	 */
	public Transaction() {
        this.mAutoSaveTransactionId = -1;
		this.mColumnIndex = -1;
		this.mPrepopId = -1;
	}

	private long mColumnIndex;
	
	// The ID of the form the 'transaction' is based on
	private long mFormId;

    // The ID of the auto-save transaction started from this transaction, or -1 if none
    private long mAutoSaveTransactionId;

	// The name of the form, used to display the transaction in lists etc.  
	private String mFormName;
	
	// The original 'prepopulation' data XML for the form
	private String mPenDataXml;
	
	// The strokes XML for the form
	private String mStrokesXml;
	
	// Whether this transaction has been sent or not
	private boolean mSent;
	
	// Username used to save this form transaction
	private String mUsername;
	
	// Password hash used to save this form transaction
	private String mPasswordHash;
	
	// Date/time this was saved
	private Date mSavedDateTime;
	
	// Sent date
	private Date mSentDate;
	
	// When the form was added to the history
	private Date mAddedDate;
	
	// The current status of the form (e.g., "Sent")
	private String mStatus;
	
	// The index of the history item
	private int mHistoryItemIndex;
	
	// The prepopulation ID from the database
	private long mPrepopId = -1;
	
	// The prepopulation name from the database
	private String mPrepopName;

	public boolean isSent() {
		return mSent;
	}

	public void setSent(boolean mSent) {
		this.mSent = mSent;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public Date getSavedDateTime() {
		return mSavedDateTime;
	}

	public void setSavedDateTime(Date mSavedDateTime) {
		this.mSavedDateTime = mSavedDateTime;
	}

	public String getFormName() {
		return mFormName;
	}

	public void setFormName(String mFormName) {
		this.mFormName = mFormName;
	}

	public String getPenDataXml() {
		return mPenDataXml;
	}

	public void setPenDataXml(String mPenDataXml) {
		this.mPenDataXml = mPenDataXml;
	}

	public String getStrokesXml() {
		return mStrokesXml;
	}

	public void setStrokesXml(String mStrokesXml) {
		this.mStrokesXml = mStrokesXml;
	}

	public Date getSentDate() {
		return mSentDate;
	}

	public void setSentDate(Date mSentDate) {
		this.mSentDate = mSentDate;
	}

	public Date getAddedDate() {
		return mAddedDate;
	}

	public void setAddedDate(Date mAddedDate) {
		this.mAddedDate = mAddedDate;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public int getHistoryItemIndex() {
		return mHistoryItemIndex;
	}

	public void setHistoryItemIndex(int mHistoryItemIndex) {
		this.mHistoryItemIndex = mHistoryItemIndex;
	}

	public long getColumnIndex() {
		return mColumnIndex;
	}

	public void setColumnIndex(long mColumnIndex) {
		this.mColumnIndex = mColumnIndex;
	}

	public long getFormId() {
		return mFormId;
	}

	public void setFormId(long mFormId) {
		this.mFormId = mFormId;
	}

	public String getPasswordHash() {
		return mPasswordHash;
	}

	public void setPasswordHash(String mPasswordHash) {
		this.mPasswordHash = mPasswordHash;
	}

	public long getPrepopId() {
		return mPrepopId;
	}

	public void setPrepopId(long mPrepopId) {
		this.mPrepopId = mPrepopId;
	}

	public String getPrepopName() {
		return mPrepopName;
	}

	public void setPrepopName(String mPrepopName) {
		this.mPrepopName = mPrepopName;
	}

    public long getAutoSaveTransactionId() {
        return mAutoSaveTransactionId;
    }

    /**
     * Pass -1 to clear the link to an auto-save transaction.
     */
    public void setAutoSaveTransactionId(long mAutoSaveTransactionId) {
        this.mAutoSaveTransactionId = mAutoSaveTransactionId;
    }
}
