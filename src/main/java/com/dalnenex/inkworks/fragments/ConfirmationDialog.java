/*
 * Shows a yes/no confirmation for sending or parking a form, with a "do not show" checkbox stored
 * as a per-user setting. onCreate loads or creates that setting, opening the settings source only
 * around the lookup. onCreateDialog builds the dialog and writes checkbox changes back on a
 * background thread. It passes Yes and No clicks, with the key and button, to MainActivity.
 */
package com.dalnenex.inkworks.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.SettingsDataSource;
import com.dalnenex.inkworks.data.table.SavedSettings;
import com.dalnenex.inkworks.ui.CustomCheckBox;
import com.dalnenex.inkworks.ui.InkworksButton;
import com.dalnenex.inkworks.ui.base.fragment.dialog.BaseDialogFragment;

public class ConfirmationDialog extends BaseDialogFragment {

	/**
	 * Setting row for this user and key; it is null if the lookup in onCreate threw.
	 */
	private SavedSettings mSettingObject;
	private SettingsDataSource mSettingsDataSource;
	/**
	 * Key from the arguments that picks the question text and is passed back to MainActivity with
	 * each click.
	 */
	private String mWhich;
	private InkworksButton mButton; 
	
	/**
	 * The button is held in a field; its id is kept in the arguments bundle, so a fragment the
	 * system recreates finds the button again.
	 */
	public static ConfirmationDialog newInstance(String which, InkworksButton button) {
		
		ConfirmationDialog df = new ConfirmationDialog();

		// Supply which confirmation to show as an argument.
		Bundle args = new Bundle();
		args.putString("WHICH", which);
		// The button needs an id that the activity's findViewById can resolve later.
		args.putInt("BUTTON", button.getId());
		df.setArguments(args);
		df.setButton(button);
		return df;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWhich = this.getArguments().getString("WHICH");
		
		mSettingsDataSource = new SettingsDataSource(this.getActivity());
		
		try {
			//try to find it
			String userID = InkworksService.getInstance().getLoggedInUser();
			// The key joins user and confirmation: user "u42" with HIDE_PARK_NOTIFICATION gives
			// "u42_HIDE_PARK_NOTIFICATION", so each user has a separate setting per dialog.
			String settingName = userID + "_" + mWhich;
			mSettingsDataSource.open(true);
			mSettingObject = mSettingsDataSource.getSettingObject(settingName);
			if(mSettingObject == null){
				// A setting that does not exist yet is created with the value FALSE, matching an
				// unchecked box.
				mSettingObject = mSettingsDataSource.createSetting(settingName, "FALSE");
			}
		} catch (Exception e) {
			
			// Failures are only printed, so the dialog still opens.
			e.printStackTrace();
			
		} finally {
			
			// The source is closed whether or not the lookup succeeded; the checkbox handler
			// reopens it for each write.
			mSettingsDataSource.close();
			
		}
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// mButton is null after the system recreates the fragment, because setButton from
		// newInstance did not run; the stored id finds the view in the activity again.
		if (mButton == null) mButton = (InkworksButton) getActivity().findViewById(getArguments().getInt("BUTTON"));
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View content = inflater.inflate(R.layout.dialog_confirmation, null, false);
		
		TextView question = (TextView) content.findViewById(R.id.textQuestion);
		CustomCheckBox chDoNotShow = (CustomCheckBox) content.findViewById(R.id.chDoNotShow);
		
		// Any key other than these two leaves the question text as the layout defines it.
		switch(mWhich){
		case "HIDE_SEND_NOTIFICATION":
			question.setText("This will complete and send the form.\n\nYou will no longer be able to edit this form, and the device will attempt to send it immediately.\nAre you sure this is what you want to do?");
			break;
		case "HIDE_PARK_NOTIFICATION":
			question.setText("This will park (save) the form.\n\nYou will be able to return to this form later from the history section. Are you sure this is what you want to do?");
			break;
		}
		
		
		
		chDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				
				// Each change runs its own task on the thread pool executor, which keeps the
				// database write off the UI thread.
				new AsyncTask<Void,Void,Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						
						// isChecked is final so the inner task can capture it; it is stored as the
						// string TRUE or FALSE.
						mSettingObject.setSettingValue(isChecked ? "TRUE" : "FALSE" );
						
						try {
							
							mSettingsDataSource.open(true);
							mSettingsDataSource.updateSetting(mSettingObject);
							
						} catch (SQLException e) {
							
							e.printStackTrace();
							
						} finally {
							
							mSettingsDataSource.close();
							
						}
						
						return null;
				
					}
					
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

				
				
			}
		});
		
		// Both buttons cast the host activity to MainActivity, so this dialog must be shown from a
		// MainActivity or a click throws ClassCastException.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("Confirm")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						((MainActivity)getActivity()).HandleYesClickFromDialog(mWhich, mButton);

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						((MainActivity)getActivity()).HandleNoClickFromDialog(mWhich, mButton);

					}
				})
				.setView(content)
				.create();

		return alertDialog;
		
	}
	
	@Override
	public void onDestroy ()
	{
		super.onDestroy();
	}
	
	/**
	 * Called by newInstance; the field is not kept when the fragment is recreated.
	 */
	public void setButton(InkworksButton button){
		
		mButton = button;
		
	}
}
