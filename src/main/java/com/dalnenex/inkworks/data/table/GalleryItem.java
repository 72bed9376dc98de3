package com.dalnenex.inkworks.data.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Checkable;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.ui.CustomImageView;

import java.util.UUID;

/**
 * A simple class to represent a form (or media) item in the gallery
 *
 */
public class GalleryItem implements Checkable {
	
	private boolean mIsFormPhoto;
	private boolean mChecked;
	
	// If it's a form photo, this is the fully qualified path of the photo; otherwise it
	// is the normal URI path of the media item
	private String mPath;
	
	// Only used for form photos
	private UUID mFormPhotoUUID = null;
	
	// thumbnail to display in list - only used for non-form-photos
	private int mThumbId = -1;

	// The rotation of the image
	private int mRotation;
	
	// Reference to just-in-time generation of the bitmap
	private AsyncTask<Void, Void, Void> mGenerateBitmapAsync = null;
	
	// thumbnail bitmap - for either form photos or non-form-photos - generated just-in-time 
	private Bitmap mBitmap = null;
	
	// image view to hold the bitmap
	private CustomImageView mPreviewImage = null;
	
	public boolean isFormPhoto() {
		return mIsFormPhoto;
	}
	
	public void setFormPhoto(boolean mIsFormPhoto) {
		this.mIsFormPhoto = mIsFormPhoto;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	public UUID getFormPhotoUUID() {
		return mFormPhotoUUID;
	}

	public void setFormPhotoUUID(UUID mFormPhotoUUID) {
		this.mFormPhotoUUID = mFormPhotoUUID;
	}

	public int getThumbId() {
		return mThumbId;
	}

	public void setThumbId(int mThumbId) {
		this.mThumbId = mThumbId;
	}
	
	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		mChecked = !mChecked;
	}
	
	public void setRotation(int mRotation) {
		this.mRotation = mRotation;
	}
	
	public int getRotation() {
		return mRotation;
	}
	
	/**
	 * Cancels an in-flight bitmap job and drops the view it would have filled, so a recycled list
	 * row does not get another item's image; the bitmap already made is kept.
	 */
	public void cancelAsync() {
		if (mGenerateBitmapAsync != null) {
			mGenerateBitmapAsync.cancel(true);
			mGenerateBitmapAsync = null;
			mPreviewImage = null;
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setPreviewImage(CustomImageView mPreviewImage) {
		this.mPreviewImage = mPreviewImage;
	}
	
	/**
	 * This will generate a bitmap for the list item asynchronously, and set it into the image view.
	 * It will return immediately and set it later, so the main view can continue loading. Note: 
	 * relies on the preview image having been already set.
	 */
	public void generateBitmap(final Context context) {
		
		// only generate the bitmap once
		if (mBitmap != null) {
			return;
		}
		
		mGenerateBitmapAsync = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... arg0) {
				
				try {
					Bitmap origBitmap;
					
					// Requested thumbnail size in pixels, for example 200 x 200.
					final int mThumbSize = 200;
					
					if (mIsFormPhoto) {
						origBitmap = InkworksService.getInstance().getScaledBitmap(mPath, mThumbSize, mThumbSize);
					} else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// These Options fields are outputs of decoding, so setting them does not
						// size the MediaStore thumbnail; the size comes from MINI_KIND.
						options.outWidth = mThumbSize;
						options.outHeight = mThumbSize;
						origBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mThumbId, MediaStore.Images.Thumbnails.MINI_KIND, options);
					}
					
					// Rotation is skipped for 0 degrees to avoid copying the bitmap for nothing.
					if (origBitmap != null && mRotation != 0) {
						// matrix to apply rotation
						Matrix matrix = new Matrix();
						matrix.setRotate(mRotation);
						
						// create new bitmap with correct rotation
						int bitmapWidth = origBitmap.getWidth();
						int bitmapHeight = origBitmap.getHeight();
						// Swaps width and height for 90 or 270 degrees, for example 200x150
						// becomes 150x200.
						origBitmap = Bitmap.createBitmap(origBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
					}
					
					mBitmap = origBitmap;
				} 
				catch (Throwable e) {
					Log.e(GalleryItem.class.getName(), "generateBitmap - Throwable generating bitmap: " + e.toString(), e);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// A null view means the job was cancelled or never given a view, so nothing is
				// drawn.
				if (mPreviewImage != null) {
					
					if (mBitmap == null) {
						// Shows a placeholder icon when loading failed or gave no bitmap.
						mPreviewImage.setImageDrawable(context.getResources().getDrawable(R.drawable.bar_icon_gallery_2x));
					} else {
						mPreviewImage.setImageBitmap(mBitmap);
					}
					
					// Releases the view so this item does not keep a recycled row alive.
					mPreviewImage = null;
				}
				
				mGenerateBitmapAsync = null;
			}
			
		};
		
		mGenerateBitmapAsync.execute();
	}
}
