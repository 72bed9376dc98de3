/*
 * Queues downloaded form list items and renders a preview image for each one in turn.
 * addDownloadApp appends an item and starts the chain only when none is running.
 * processNextUnhandledResponse takes the head item and asks a FormRenderer to read its descriptor,
 * which calls back into handleFormDescriptorResult. That method draws a preview in a background
 * task, writes it as a PNG, marks the item "rendered", and then handleItemProcessingCompletion
 * either takes the next item or resets to idle, refreshes the form views and resumes any pending
 * prepop import. createInstance must run before items are added, because it supplies the context
 * and the data source.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.EFormListDataSource;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.form.FormRenderer;
import com.dalnenex.inkworks.tomtom.ProcessOrderSTARTED_WORKAsync;
import com.dalnenex.inkworks.util.FileSystemAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HandleDownloadAppResult implements FormRenderer.FormDescriptorHandler
{
	/**
	 * Pending items in arrival order; both clearPending and cancellation replace the list rather
	 * than emptying it.
	 */
	private List<InkworksListItem> mDownloadAppList = new ArrayList<>();
	/**
	 * True from the first addDownloadApp until the queue drains or is cancelled, so only one
	 * processing chain runs at a time.
	 */
	private boolean mAmProcessing;
	/**
	 * Eager singleton; its context and data source stay null until createInstance is called.
	 */
	private static HandleDownloadAppResult mInstance = new HandleDownloadAppResult();
	private Context mContext;
	private EFormListDataSource mEFormDataSource;
	private FormRenderer mFormRenderer;
	private boolean mNewLogin;//indicator for when a new user logs in.
	private String mTargetPrepopId = null;//when continuing with a prepop import, set the id to be processed

	/**
	 * Replaces the context, drops any queued items and opens a new data source, but leaves
	 * mAmProcessing and the current renderer as they are.
	 */
	public static void createInstance( Context contextP )
	{
		mInstance.mContext = contextP;
		mInstance.mDownloadAppList = new ArrayList<>();
		mInstance.mEFormDataSource = new EFormListDataSource(mInstance.mContext);
	}//createInstance


	public static HandleDownloadAppResult getInstance()
	{
		return mInstance;
	}//getInstance


	/**
	 * If a chain is already running, the new item is picked up later by
	 * handleItemProcessingCompletion; otherwise processing starts at once on the caller's thread.
	 */
	protected void addDownloadApp( InkworksListItem pListItemP )
	{
		mDownloadAppList.add( pListItemP );

		if( !mAmProcessing )
		{
			mAmProcessing = true;
			processNextUnhandledResponse();
		}//if
	}//addDownloadApp


	/**
	 * Only queued items are dropped; an item already being rendered still completes, and its
	 * completion then sees an empty list and goes idle.
	 */
	public void clearPending()
	{
		mDownloadAppList = new ArrayList<>();
	}//clearPending


	/**
	 * True always raises the flag; false lowers it only when nothing is queued, so a flag raised
	 * for a new user lasts until handleItemProcessingCompletion drains the queue.
	 */
	public void setNewLogin( boolean newLoginP )
	{
		if( newLoginP )
		{
			mNewLogin = true;
		}
		else if( mDownloadAppList.size() == 0 )
		{
			mNewLogin = false;
		}//if
	}//setNewLogin


	public void setNewLoginFalse()
	{
		mNewLogin = false;
	}//setNewLoginFalse


	public boolean isNewLogin()
	{
		return mNewLogin;
	}//isNewLogin


	public void setTargetPrepopId( String prepopIdP )
	{
		mTargetPrepopId = prepopIdP;
	}//setTargetPrepopId


	/**
	 * Requires a non-empty list, because get(0) throws otherwise; callers check the size or have
	 * just added an item.
	 */
	protected void processNextUnhandledResponse()
	{
		InkworksListItem tCurrItem = mDownloadAppList.get( 0 );

		// Initialize form and layout.
		mFormRenderer = new FormRenderer( tCurrItem, null, null );

		// Remove the item from the pending list once it has been taken.
		mDownloadAppList.remove( tCurrItem );

		// The outcome arrives through handleFormDescriptorResult; removing the item before this
		// call means a completion that follows sees only the remaining items.
		mFormRenderer.readDescriptor( this, true );
	}//processNextUnhandledResponse


	@Override
	public void handleFormDescriptorResult(Boolean pResponseP, boolean setPrepop )
	{
		// without a main instance, cancel this run of the processing step
		if( InkworksService.getInstance().getMainInstance() == null )
		{
			// With no main instance nothing can be rendered, so all state is reset and the queue
			// dropped; the next addDownloadApp then starts a fresh chain.
			mFormRenderer = null;
			mDownloadAppList = new ArrayList<>();
			mNewLogin = false;
			mAmProcessing = false;
			return;
		}

		// A false result skips the preview and goes straight to completion, so one failed
		// descriptor does not stall the queue.
		if( pResponseP )
		{
			mFormRenderer.setPreview(true);
			RelativeLayout tFormContentLayout = mFormRenderer.renderCanvas( InkworksService.getInstance().getMainInstance() );

			//save the form image preview and update the listitem record
			new AsyncTask<RelativeLayout, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(RelativeLayout... params)
				{
					Bitmap tPreviewBitmap;

					// Needed as the bitmap will never render if the layout isn't actually created and measured first
					tFormContentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );

					// The view is laid out at its layout params size, so the preview depends on
					// those params holding real pixel sizes.
					tFormContentLayout.layout(0, 0, tFormContentLayout.getLayoutParams().width, tFormContentLayout.getLayoutParams().height );

					try
					{
						//generate the bitmap to use for drawing the image
						System.gc();

						// The bitmap is square with side min(width, height); for example 800x1200
						// params give 800x800, so only the top square of the form is captured.
						// ARGB_4444 uses 2 bytes per pixel, and catching Throwable also covers
						// OutOfMemoryError and the exception for a size of zero or less.
						tPreviewBitmap = Bitmap.createBitmap( Math.min( tFormContentLayout.getLayoutParams().width,
								tFormContentLayout.getLayoutParams().height ),
								Math.min( tFormContentLayout.getLayoutParams().width,
										tFormContentLayout.getLayoutParams().height ),
								Bitmap.Config.ARGB_4444 );
					}
					catch( Throwable tException )
					{
						Log.e( HandleDownloadAppResult.class.getName(), "savePreviewImage - Throwable generating bitmap: "+ tException.toString(), tException);
						return false;
					}//try

					Canvas tFormBitmapCanvas = new Canvas(tPreviewBitmap);
					tFormContentLayout.draw(tFormBitmapCanvas);

					//save the drawn bitmap as a png file in the preview path location
					String tPreviewPath = FileSystemAPI.getInstance().getPreviewsDirPath(mContext);
					File tPreviewDir = new File( tPreviewPath );
					if (!tPreviewDir.exists())
					{
						tPreviewDir.mkdirs();
					}//if

					InkworksListItem tListItem = mFormRenderer.getListItem();
					// The file is named by form id, so rendering the same form again deletes and
					// replaces the earlier preview.
					String tPreviewFilePath = tPreviewPath + "/" + tListItem.getFormId() + ".png" ;
					File tPreviewFile = new File( tPreviewFilePath );
					if( tPreviewFile.exists() )
					{
						try
						{
							tPreviewFile.delete();
						}
						catch( Exception tException )
						{
							tException.printStackTrace();
						}//try
					}//if

					try
					{
						tPreviewFile.createNewFile();
					}
					catch( IOException tIOE )
					{
						tIOE.printStackTrace();
						return false;
					}//try

					FileOutputStream tFOS = null;
					try
					{
						tFOS = new FileOutputStream(tPreviewFile);
						// PNG is lossless, so the quality value 100 has no effect.
						tPreviewBitmap.compress( Bitmap.CompressFormat.PNG, 100, tFOS);
						try
						{
							// The status is updated only after compress returns, and that update's
							// result becomes the task result; the finally blocks still close the
							// data source and stream after the return.
							mEFormDataSource.open( true );
							tListItem.setStatus( "rendered" );
							return mEFormDataSource.updateListItem( tListItem );
						}//try
						catch( Exception tException )
						{
							Log.e( HandleDownloadAppResult.class.getName(), "Exception updating InkworksListItemStatus: "+ tException.toString(), tException);
						}//try
						finally
						{
							mEFormDataSource.close();
						}//try
					}//try
					catch( Exception tException )
					{
						tException.printStackTrace();
					}//try
					finally
					{
						tFormContentLayout.setDrawingCacheEnabled(false);

						try
						{
							if( tFOS != null )
							{
								tFOS.close();
							}//if
						}
						catch(IOException tIOE)
						{}//try
					}//try

					// Reached when writing the file or updating the status threw.
					return false;
				}//doInBackground


				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);

					// The result is ignored, so a failed preview still advances to the next item.
					handleItemProcessingCompletion();
				}//onPostExecute
			}.execute();
		}
		else
		{
			handleItemProcessingCompletion();
		}//if
	}//handleFormDescriptorResult


	@Override
	public void displayPageCheck(boolean isPrepopulation)
	{

	}


	/**
	 * Keeps the chain going while items remain; once empty it resets to idle, refreshes the form
	 * list if shown or else the home page forms button, and resumes the prepop import.
	 */
	protected void handleItemProcessingCompletion()
	{
		// go to next if applicable
		if( mDownloadAppList.size() > 0 )
		{
			processNextUnhandledResponse();
		}
		else
		{
			mFormRenderer = null;
			mNewLogin = false;
			mAmProcessing = false;

			//refresh view to list items unlocked due to received forms
			if( InkworksService.getInstance().getFormListInstance() != null )
			{
				InkworksService.getInstance().getFormListInstance().refreshFormList();
			}
			else if( InkworksService.getInstance().getHomePageInstance() != null )
			{
				InkworksService.getInstance().getHomePageInstance().updateFormsButton();
			}//if

			continueOrderStarted();

			Log.d( HandleDownloadAppResult.class.getName(), "itemProcessed - all forms successfully loaded" );
		}//if
	}//handleItemProcessingCompletion


	/**
	 * When the list download left nothing to render, the prepop import continues at once;
	 * otherwise it waits until handleItemProcessingCompletion drains the queue.
	 */
	protected void listDownloadFinished()
	{
		if( mDownloadAppList == null || mDownloadAppList.size() == 0 )
		{
			continueOrderStarted();
		}//if
	}//listDownloadFinished


	/**
	 * One-shot handoff: the target id is cleared after use so the import runs once, and null means
	 * nothing is pending.
	 */
	private void continueOrderStarted()
	{
		if( mTargetPrepopId != null )
		{
			ProcessOrderSTARTED_WORKAsync tAsync = new ProcessOrderSTARTED_WORKAsync( mContext, InkworksService.getInstance().getMainInstance() );
			tAsync.setPrepopUpdateCalled( true );
			tAsync.checkTargetPrepop( mTargetPrepopId );
			mTargetPrepopId = null;
		}//if
	}//continueOrderStarted
}//HandleDownloadAppResult
