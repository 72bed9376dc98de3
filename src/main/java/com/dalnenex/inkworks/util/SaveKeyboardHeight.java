/*
 * Reads a stored keyboard height from the settings data source on a background thread and, if one
 * is found, hands it to the form fragment. If none is stored, it watches the root view's layouts
 * until the visible window shrinks, takes that shrink as the keyboard height, saves it and passes
 * it to the fragment. The read and the later write share one SettingsDataSource. They do not
 * overlap, because the write starts only from onPostExecute, after the read has finished and
 * closed it.
 */
package com.dalnenex.inkworks.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalnenex.inkworks.data.SettingsDataSource;
import com.dalnenex.inkworks.data.table.SavedSettings;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;

public class SaveKeyboardHeight extends AsyncTask<Void, Void, Integer>
{
	private SettingsDataSource mSettings;
	private FormViewFragment mFormViewFragment;
	private View mView;
	
	public SaveKeyboardHeight(Context context,
				FormViewFragment formViewFragment, View view)
	{
		mSettings = new SettingsDataSource(context);
		mFormViewFragment = formViewFragment;
		mView = view;
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		// Stays null when no row exists or the read fails, including a stored value that parseInt
		// rejects; onPostExecute treats both cases the same and measures again, so a bad stored
		// value gets overwritten.
		Integer keyboardHeightInt = null;
		try
		{
			mSettings.open(false);
			String keyboardHeightStr = mSettings.getSetting("KEYBOARD_HEIGHT");
			if(keyboardHeightStr != null)
			{
				keyboardHeightInt = Integer.parseInt(keyboardHeightStr);
			}
		}
		catch(Exception e)
		{
			Log.e(SaveKeyboardHeight.class.getName(), "retrieveKeyboardHeight" +
						" - Exception retrieving keyboard height from db: "
						+ e.toString(), e);
		}
		finally
		{
			mSettings.close();
		}
		return keyboardHeightInt;
	}
	
	@Override
	protected void onPostExecute(final Integer keyboardHeight)
	{
		super.onPostExecute(keyboardHeight);
		if(keyboardHeight == null)
		{
			saveKeyboardHeightSetting();
		} else
		{
			if(mFormViewFragment != null)
			{
				mFormViewFragment.setKeyboardHeight(keyboardHeight);
			}
		}
	}

	public void saveKeyboardHeightSetting()
	{
		final View rootViewFinal = mView.getRootView();
		if(rootViewFinal == null)
		{
			return;
		}
		final Rect rootViewRect = new Rect();
		rootViewFinal.getWindowVisibleDisplayFrame(rootViewRect);
		// This is the baseline visible height, taken when the listener is registered and before
		// the keyboard opens; every later layout is compared against it.
		int rootViewFinalHeightStart = rootViewRect.bottom - rootViewRect.top;

		final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new
					ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				final Rect rootViewRect = new Rect();
				rootViewFinal.getWindowVisibleDisplayFrame(rootViewRect);
				int rootViewHeight = rootViewRect.bottom - rootViewRect.top;
				int keyboardHeight = rootViewFinalHeightStart - rootViewHeight;
				
				// Example: a baseline of 1800 and a later visible height of 1100 give 700, which
				// passes and is saved as "700"; a difference of 150 or less is ignored and the
				// listener keeps waiting.
				if(keyboardHeight > 150)
				{
					Log.d(SaveKeyboardHeight.class.getName(), "onGlobalLayout " +
								"- keyboardHeight: " + keyboardHeight);

					//Make the database call asynchronously...
					new AsyncTask<Void, Void, Void>()
					{
						@Override
						protected Void doInBackground(Void... params)
						{
							try
							{
								mSettings.open(true);
								String KeyboardHeight = keyboardHeight + "";
								SavedSettings heightSettings = mSettings.
											getSettingObject("KEYBOARD_HEIGHT");
								if(heightSettings == null)
								{
									mSettings.createSetting("KEYBOARD_HEIGHT",
												KeyboardHeight);
								} else
								{
									heightSettings.setSettingValue(KeyboardHeight);
									mSettings.updateSetting(heightSettings);
								}
							}
							catch(Exception e)
							{
								Log.e(SaveKeyboardHeight.class.getName(), 
											"Exception saving keyboard height setting: "
											+ e.toString(), e);
							} finally
							{
								mSettings.close();
							}
							return null;
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					// The fragment gets the height right away, without waiting for the save to
					// finish; the listener is then removed, so each call saves and reports at most
					// one measurement.
					if(mFormViewFragment != null)
					{
						mFormViewFragment.setKeyboardHeight(keyboardHeight);
					}
					
					//Remove the listener
					rootViewFinal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		};
		
		//Sign up for the keyboard listener.
		rootViewFinal.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
}
