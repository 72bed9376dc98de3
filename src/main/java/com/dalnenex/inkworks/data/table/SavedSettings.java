/*
 * Holds one global setting as a name and value pair, keyed by its table row index. It is filled by
 * the full constructor or by setters.
 */
package com.dalnenex.inkworks.data.table;

/**
 * Representation of savedSettings table, used for storing global
 * application settings.
 *
 */
public class SavedSettings {
	
	private long mColumnIndex;
	private String mSettingName;
	private String mSettingValue;
	
	/**
	 * Empty constructor
	 */
	public SavedSettings() {
		
	}
	
	/**
	 * Full constructor
	 */
	public SavedSettings(int index, String settingName, String settingValue) {
		
		mSettingName = settingName;
		mSettingValue = settingValue;
		
		// The int index widens to the long field. getIndex and setIndex work with long, but this
		// constructor only accepts values within int range.
		mColumnIndex = index;
	}
	
	public long getIndex() {
		return mColumnIndex;
	}
	
	public String getSettingName() {
		return mSettingName;
	}
	
	public String getSettingValue() {
		return mSettingValue;
	}
	
	public void setIndex(long index) {
		mColumnIndex = index;
	}
	
	public void setSettingName(String name) {
		mSettingName = name;
	}
	
	public void setSettingValue(String value) {
		mSettingValue = value;
	}

}
