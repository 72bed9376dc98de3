package com.dalnenex.inkworks.data.table;

/**
 * A class for a photo that has been attached to, or submitted with, a form.  
 *
 */
public class AttachedPhoto {

	/**
	 * Value stored in the image type field for photos taken by the app; compared as a string, so
	 * any change must match what is already saved.
	 */
	public static String FORM_PHOTO = "FORM_PHOTO";
	/**
	 * Value stored in the image type field for images picked from the gallery.
	 */
	public static String GALLERY_IMAGE = "GALLERY_IMAGE";
	
	// the auto-generated column ID from the database
	private long mColumnIndex;
	
	// the ID of the photo
	private int mImageId;
	
	// the ID of the saved transaction that contains this photo
	private long mTransactionId;

	// Full path of the photo on the device
	private String mImagePath;
	
	// The rotation of the image in degrees
	private int mRotation;
	
	// Status of the photo
	private String mStatus;

	// Type of the photo, either "FORM_PHOTO", for photos taken by Inkworks, or "GALLERY_IMAGE" for images that came
	// from the Gallery
	private String mImageType;
	
	// UUID identifying the image
	private String mImageUUID;
	
	/**
	 * Row ID assigned by the database; not set by the constructor, so it reads 0 until assigned.
	 */
	public long getColumnIndex() {
		return mColumnIndex;
	}
	
	public void setColumnIndex(long mColumnIndex) {
		this.mColumnIndex = mColumnIndex;
	}
	
	public String getImageType() {
		return mImageType;
	}

	public void setImageType(String mImageType) {
		this.mImageType = mImageType;
	}

	public long getTransactionId() {
		return mTransactionId;
	}
	
	public void setTransactionId(long mTransactionId) {
		this.mTransactionId = mTransactionId;
	}
	
	public int getImageId() {
		return mImageId;
	}
	
	public void setImageId(int mImageId) {
		this.mImageId = mImageId;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}
	
	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getImageUUID() {
		return mImageUUID;
	}

	public void setImageUUID(String mImageUUID) {
		this.mImageUUID = mImageUUID;
	}

	public int getRotation() {
		return mRotation;
	}

	public void setRotation(int mRotation) {
		this.mRotation = mRotation;
	}
}
