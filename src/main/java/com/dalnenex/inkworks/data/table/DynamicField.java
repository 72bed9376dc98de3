package com.dalnenex.inkworks.data.table;

/**
 * Represents a field that is saved in a form, not in the form definition
 *
 */
public class DynamicField {
	
	// the auto-generated column ID from the database
	private long mColumnIndex = -1;
	
	// the ID of the saved transaction that contains this dynamic field
	private long mTransactionId;

	// the ID of the field that is in the form definition
	private String mFieldId;
	
	// The shown value of the dynamic field
	private String mShownValue;
	
	// The not-shown value of the dynamic field
	private String mNotShownValue;
	
	// Whether the field is tickable
	private boolean mTickable;
	
	// Whether the tickable field is ticked
	private boolean mTicked;

    // The strokes value of the field
    private String mStrokesValue;

    // The number of strokes
    private int mNumberOfStrokes;

	// Empty constructor
	public DynamicField() {
		
	}
	
	// Full constructor
	public DynamicField(long mColumnIndex, long mTransactionId, String mFieldId, String mShownValue, String mNotShownValue, String mStrokesValue, int mNoStrokes) {
		// The tickable and ticked flags are not set here, so they start false and must be set
		// separately.
		this.mColumnIndex = mColumnIndex;
		this.mTransactionId = mTransactionId;
		this.mFieldId = mFieldId;
		this.mShownValue = mShownValue;
		this.mNotShownValue = mNotShownValue;
        this.mStrokesValue = mStrokesValue;
        this.mNumberOfStrokes = mNoStrokes;
	}

	public String getFieldId() {
		return mFieldId;
	}

	public void setFieldId(String mFieldId) {
		this.mFieldId = mFieldId;
	}
	
	public long getTransactionId() {
		return mTransactionId;
	}

	public void setTransactionId(long mTransactionId) {
		this.mTransactionId = mTransactionId;
	}

	public long getColumnIndex() {
		return mColumnIndex;
	}
	
	public void setColumnIndex(long mColumnIndex) {
		this.mColumnIndex = mColumnIndex;
	}

	public String getNotShownValue() {
		return mNotShownValue;
	}

	public void setNotShownValue(String mValue) {
		this.mNotShownValue = mValue;
	}

	public String getShownValue() {
		return mShownValue;
	}

	public void setShownValue(String mShownValue) {
		this.mShownValue = mShownValue;
	}

	public boolean isTickable() {
		return mTickable;
	}

	public void setTickable(boolean mTickable) {
		this.mTickable = mTickable;
	}

	public boolean isTicked() {
		return mTicked;
	}

	public void setTicked(boolean mTicked) {
		this.mTicked = mTicked;
	}

    public String getStrokesValue() {
        return mStrokesValue;
    }

    public void setStrokesValue(String mStrokesValue) {
        this.mStrokesValue = mStrokesValue;
    }

    public int getNumberOfStrokes() {
        return mNumberOfStrokes;
    }

    /**
     * Kept alongside the strokes value; nothing here checks that the two agree.
     */
    public void setNumberOfStrokes(int mNoStrokes) {
        this.mNumberOfStrokes = mNoStrokes;
    }
}
