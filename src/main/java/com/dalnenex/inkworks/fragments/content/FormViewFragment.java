/*
 * Runs one form-filling screen: a scaled canvas for the form, with a navigation bar along the
 * bottom holding previous and next buttons, a page spinner and an "of N" label. newInstance puts
 * the inputs in the arguments, and onCreateView builds a FormRenderer from them and asks it to
 * read the form descriptor, after a background prepop lookup when a prepop form is given. The
 * renderer calls back into handleFormDescriptorResult, which renders the canvas, creates the
 * FormProcessor if none exists, and on a background task restores parked or auto-saved photos,
 * dynamic fields and calculation values. displayPageCheck holds off displayPage until that task,
 * dynamic panel processing and calculation setup have all finished; displayPage then attaches the
 * canvas, refreshes the navigation controls and, on the first load, creates the auto-save thread.
 * Each page change goes through PageNavigationAsync, which saves the current page and calls
 * handleFormDescriptorResult again with initialLoad false.
 */
package com.dalnenex.inkworks.fragments.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.AttachedPhotoDataSource;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.table.AttachedPhoto;
import com.dalnenex.inkworks.data.table.GalleryItem;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.form.AutoSaveThread;
import com.dalnenex.inkworks.form.FormProcessor;
import com.dalnenex.inkworks.form.FormRenderer;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.fragments.ContentFragment;
import com.dalnenex.inkworks.ui.CustomButton;
import com.dalnenex.inkworks.ui.ScaleFrameLayout;
import com.dalnenex.inkworks.util.SaveKeyboardHeight;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Acts as both the descriptor-result handler and the renderer delegate, so FormRenderer calls back
 * here for the descriptor outcome, for triggered fields and for the display-page check.
 */
public class FormViewFragment extends ContentFragment implements FormRenderer.FormDescriptorHandler, FormRenderer.IFormRendererDelegate {

	public FormViewFragment() {
		Log.d(FormViewFragment.class.getName(), "FormViewFragment()");
	}
	
	/**
	 * Form being shown; it is handed to the renderer and the processor and supplies the form id
	 * and name for a new auto-save record.
	 */
	private InkworksListItem mListItem;
	
	/**
	 * Saved transaction being reopened, or null for a new form; unless the form is a copy, its
	 * added date becomes mStartDate and its id links the auto-save record.
	 */
	private Transaction mTransaction;
	private ScaleFrameLayout mCanvasContainer;
	private FormRenderer mFormRenderer;
	private Date mStartDate;
	
	private TextView mPageIndicatorPage, mPageIndicatorOf;
	private Spinner mPageIndicatorSpinner;
	private CustomButton mPreviousButton, mNextButton;
	
	private ProgressDialog mProgressDialog;
	private FormProcessor mFormProcessor;
	
	private List<PrepopField> mPrepopFields = new ArrayList<PrepopField>();
	
	/**
	 * mLoadFromParked makes the next handleFormDescriptorResult restore saved data, and is cleared
	 * there so page navigation does not restore again; mOpenAutoSave picks mAutoSaveItem over
	 * mTransaction as that source; mCopyParked is passed through to loadPageDataFromParked.
	 */
	private boolean mLoadFromParked, mCopyParked, mOpenAutoSave;
	
	/**
	 * Guard against spinner selection events that code triggers through setAdapter or
	 * setSelection; it turns true only when getDropDownView builds a row, which is when the user
	 * opens the list.
	 */
	private boolean mPageIndicatorSpinnerEnabled = false;
	
	private PrepopForm mCurrentPrepopForm = null;
	
	/**
	 * Record that the auto-save thread writes to; it is either passed in or built in displayPage
	 * on the first load.
	 */
	private Transaction mAutoSaveItem;
	
	private String mShortTitle, mLongTitle, mOrderNumber;
	
	/**
	 * When true, setSaveLock is applied in onCreateView and the auto-save thread is created but
	 * not started.
	 */
	private boolean isSaveLocked = false;
	
	private AutoSaveThread mAutoSaveThread;
	
	/**
	 * Non-null while the restore task from handleFormDescriptorResult is running, and
	 * displayPageCheck does nothing while it is set.
	 */
	private AsyncTask<Void, Void, Void> mLoadFromSavedAsync = null;
	
	private PrepopDataSource mPrepopDataSource = null;
	
	public boolean isSaveLocked() {
		return isSaveLocked;
	}

	public void setSaveLocked(boolean isSaveLocked) {
		this.isSaveLocked = isSaveLocked;
	}

	public InkworksListItem getListItem() {
		return mListItem;
	}

	public FormProcessor getFormProcessor() {
		return mFormProcessor;
	}
	
	public FormRenderer getFormRenderer() {
		return mFormRenderer;
	}
	
	/**
	 * Reads the bundle that newInstance writes, so the key strings must match that method;
	 * getArguments must be non-null, which means the fragment has to be created through
	 * newInstance.
	 */
	private void initArgumentsData() {
		Bundle args = getArguments();
		
		mLongTitle = args.getString("LongTitle", "");
		mShortTitle = args.getString("ShortTitle", "");
		
		// newInstance only writes this key when copying a parked item that is resend-locked, so
		// every other case falls back to false.
		isSaveLocked = args.getBoolean("SaveLocked", false);
		
		mTitle = args.getString("BaseTitle", "");

		mListItem =  (InkworksListItem) args.getSerializable("ListItem");
		mTransaction =  (Transaction) args.getSerializable("Transaction");
		
		mLoadFromParked = args.getBoolean("LoadFromParked", false);
		
		mCurrentPrepopForm = (PrepopForm)args.getSerializable("PrepopForm");
		
		// No default is given here, so the order number stays null when none was passed.
		mOrderNumber = args.getString("OrderNumber");
		
		mCopyParked = args.getBoolean("CopyParked");
		
		mAutoSaveItem = (Transaction)args.getSerializable("AutoSaveItem");
		
		mOpenAutoSave = args.getBoolean("OpenAutoSave", false);
		
		// A missing list is replaced with an empty one, so later code can call isEmpty without a
		// null check.
		mPrepopFields = args.getParcelableArrayList("PrepopFields");
		if (mPrepopFields == null) {
			mPrepopFields = new ArrayList<PrepopField>();
		}
	}
	
	/**
	 * Builds the arguments and both titles. The long title is "FORM [" + name + "]"; the short one
	 * cuts names over 20 characters to their first 17 plus "...". For example, a 25-character name
	 * shows as 17 characters and "...", which is 20 inside the brackets, while a name of exactly
	 * 20 characters is left whole.
	 */
	public static FormViewFragment newInstance(InkworksListItem selectedItem, Transaction selectedOldItem, PrepopForm prepopForm, String orderNumber, boolean copyParked, Transaction selectedAutoSaveItem, boolean openAutoSave, ArrayList<PrepopField> prepopFields) {
		FormViewFragment p = new FormViewFragment();
		Bundle args = new Bundle();
		
		String longTitle = "FORM [";
		String shortTitle = "FORM [";
		String formName = selectedItem.getFormName();
		
		longTitle += formName + "]";
		
		if (formName.length() > 20) {
			formName = formName.substring(0, 17) + "...";
		}
		
		shortTitle += formName + "]";
		
		args.putString("LongTitle", longTitle);
		args.putString("ShortTitle", shortTitle);
		
		if (copyParked && selectedItem.isResendLock()) {
			args.putBoolean("SaveLocked", true);
		}
		
		args.putString("BaseTitle", longTitle);

		args.putSerializable("ListItem", selectedItem);
		// Publishes the selected item to the service singleton as soon as the fragment is created;
		// onCreateView sets it again and onDestroy clears it.
		InkworksService.getInstance().setCurrentListItem(selectedItem);
		Log.d(FormViewFragment.class.getName(), "newInstance - appKey/FormID: " + selectedItem.getFormId());
		
		args.putSerializable("Transaction", selectedOldItem);
		// When opening an auto-save, saved data is loaded only if an auto-save item was given;
		// otherwise it is loaded only if an old transaction was given.
		args.putBoolean("LoadFromParked", openAutoSave ? selectedAutoSaveItem != null : selectedOldItem != null);
		
		args.putSerializable("PrepopForm", prepopForm);
		
		args.putString("OrderNumber", orderNumber);
		
		args.putBoolean("CopyParked", copyParked);
		
		args.putSerializable("AutoSaveItem", selectedAutoSaveItem);
		
		args.putBoolean("OpenAutoSave", openAutoSave);
		
		args.putParcelableArrayList("PrepopFields", prepopFields);
		
		Log.d(FormViewFragment.class.getName(), "newInstance - copyParked: " + copyParked);
		
		p.setArguments(args);
		return p;
	}
	
	public static final String PHOTO_PREFIX ="photo_";
	public static final String PHOTO_FORMAT =".jpg";
	
	private File currentPhotoFile;

	public void setCurrentPhotoFile(File currentPhotoFile) {
		this.currentPhotoFile = currentPhotoFile;
	}

	public void setListItem(InkworksListItem listItem) {
		this.mListItem = listItem;
	}
	
	public boolean isCopyParked() {
		return mCopyParked;
	}

	public void setLoadFromParked(boolean mLoadFromParked) {
		this.mLoadFromParked = mLoadFromParked;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment keeps its instance across activity recreation, so onCreate and the
		// argument parsing run once while onCreateView rebuilds the views from the fields already
		// held.
		setRetainInstance(true);
		
        initArgumentsData();
        
        DropdownDescriptor.ResetLexicons();
        
        mPrepopDataSource = new PrepopDataSource(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Depends on onCreateView having already built mFormRenderer.
		mFormRenderer.clearActiveBarcodeView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Picks the title again for the new orientation, rescales the canvas for the new screen
	    // and keyboard size, and scrolls back to a focused EditText so it stays in view.
	    super.onConfigurationChanged(newConfig);
	    
	    setMTitle(newConfig);
		
		mCanvasContainer.setScreenDimensions();
		mCanvasContainer.setScaledKeyboardHeight();
		
		//Refocus on selected EditText
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus instanceof EditText) {
        	mFormRenderer.scrollToSelectedField(currentFocus);
        }
	}
	
	public File getCurrentPhotoPath() {
		return currentPhotoFile;
	}
	
	/**
	 * Title rule: low-DPI narrow portrait gives "FORM"; otherwise portrait at a density below 1.5
	 * gives the short title; everything else gives the long one. For example, on a newer API,
	 * portrait at 600dp wide with densityDpi 160 gives "FORM".
	 */
	private void setMTitle(Configuration newConfig) {
		Log.d(InkworksService.class.getName(), "setMTitle - dpi: " + getActivity().getResources().getDisplayMetrics().densityDpi);
		
		if (isLowDpi(newConfig)) {
			mTitle = "FORM";
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT &&
	        		getActivity().getResources().getDisplayMetrics().density < 1.5f) {
				mTitle = mShortTitle;
	        } else {
				mTitle = mLongTitle;
			}
		}
		
		onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_form);
	}
	
	/**
	 * Configuration.densityDpi only exists from API 17 (JELLY_BEAN_MR1), so older devices test the
	 * display-metrics density factor below 1.5 instead of densityDpi below 200. Both branches also
	 * require portrait and a width under 650dp.
	 */
	private boolean isLowDpi(Configuration newConfig) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        float density = getResources().getDisplayMetrics().density;
	        
	        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && newConfig.screenWidthDp < 650 &&
	        		density < 1.5f) {
	        	return true;
	        }
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && newConfig.screenWidthDp < 650 &&
					newConfig.densityDpi < 200) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Root layout: the canvas container fills it, and the navigation bar is added after it and
		// aligned to the bottom, so the bar draws on top.
		RelativeLayout final_ret = new RelativeLayout(getActivity());
		
		InkworksService.getInstance().setCurrentListItem(mListItem);
		
		mCanvasContainer = (ScaleFrameLayout)inflater.inflate(R.layout.fragment_form_scale, final_ret, false);
		
		LinearLayout layoutPageIndicators = new LinearLayout(getActivity());
		
		RelativeLayout.LayoutParams layoutPageIndicatorsParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutPageIndicatorsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		layoutPageIndicators.setBackgroundColor(Color.WHITE);
		layoutPageIndicators.setLayoutParams(layoutPageIndicatorsParams);
		layoutPageIndicators.setGravity(Gravity.CENTER);
		layoutPageIndicators.setOrientation(LinearLayout.HORIZONTAL);
		
		mPageIndicatorPage = new TextView(getActivity());
		mPageIndicatorPage.setTextSize(TypedValue.COMPLEX_UNIT_PX,InkworksService.getInstance().getMultiplier()*22);
		mPageIndicatorPage.setTextColor(Color.BLACK);
		mPageIndicatorPage.setText("Page ");
		
		RelativeLayout.LayoutParams pageIPageParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

		pageIPageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mPageIndicatorPage.setLayoutParams(pageIPageParams);
		
		// Kept false so the selection event fired once the adapter is first set does not start a
		// navigation.
		mPageIndicatorSpinnerEnabled = false;
			
		mPageIndicatorSpinner = new Spinner(getActivity());

		RelativeLayout.LayoutParams pageISpinnerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		mPageIndicatorSpinner.setLayoutParams(pageISpinnerParams);
		
		mPageIndicatorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		            final int position, long id) {
		        // A spinner position is an index among served pages, not a page number, so the
		        // target page is found by stepping canGoForwardFrom from page 0 once for each
		        // position. For example, position 2 steps forward twice; position 0 gives page 0.
		        // A result of -1 means the page cannot be reached, and nothing happens.
		        if (mPageIndicatorSpinnerEnabled) {
		        	int pageToRender = 0;
	    			for(int x = 0; x < position; ++x){
	    				pageToRender = mFormRenderer.getPageServer().canGoForwardFrom(pageToRender);
	    			}
			        if(pageToRender > -1){
			        	//Disable spinner and buttons while page loading is processing
		        		mPageIndicatorSpinner.setEnabled(false);
		        		mPreviousButton.setEnabled(false);
		        		mNextButton.setEnabled(false);
		        		mPageIndicatorSpinnerEnabled = false;
		        		
		        		if (mProgressDialog == null) {
		        			mProgressDialog = new ProgressDialog(getActivity());
		        		}
		        		mProgressDialog.setCancelable(false);
		        		mProgressDialog.setMessage("Preparing...");
		        		mProgressDialog.show();
		        		
		        		// Passes -1 as the spinner position because the user's choice already sets
		        		// the spinner.
		        		new PageNavigationAsync(pageToRender, -1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        	}
		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		mPageIndicatorOf = new TextView(getActivity());
		mPageIndicatorOf.setTextSize(TypedValue.COMPLEX_UNIT_PX,InkworksService.getInstance().getMultiplier()*22);
		mPageIndicatorOf.setTextColor(Color.BLACK);
		mPageIndicatorOf.setText("Of 1");
		mPageIndicatorOf.setLayoutParams(pageIPageParams);
		
		mPreviousButton = new CustomButton(getActivity());
		mPreviousButton.setBackgroundColor(Color.TRANSPARENT);
		mPreviousButton.setTextColor(Color.GRAY);
		mPreviousButton.setEnabled(false);
		
		RelativeLayout.LayoutParams previousButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		previousButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mPreviousButton.setText("<<");
		mPreviousButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,InkworksService.getInstance().getMultiplier()*22);
		
		mPreviousButton.setLayoutParams(previousButtonParams);
		
		mPreviousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back from the page currently rendered, and moves the spinner one position
				// back to match.
				int pageToRender = mFormRenderer.getPageServer().canGoBackFrom(mFormRenderer.getPageToRender());
		        if(pageToRender > -1){
		        	//Disable spinner and buttons while page loading is processing
	        		mPageIndicatorSpinner.setEnabled(false);
	        		mPreviousButton.setEnabled(false);
	        		mNextButton.setEnabled(false);
	        		mPageIndicatorSpinnerEnabled = false;
		        	
	        		
	        		if (mProgressDialog == null) {
	        			mProgressDialog = new ProgressDialog(getActivity());
	        		}
	        		mProgressDialog.setCancelable(false);
	        		mProgressDialog.setMessage("Preparing...");
	        		mProgressDialog.show();
	        		
	        		new PageNavigationAsync(pageToRender, mPageIndicatorSpinner.getSelectedItemPosition()-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        }
			}
		});
		
		mNextButton = new CustomButton(getActivity());
		mNextButton.setBackgroundColor(Color.TRANSPARENT);
		mNextButton.setTextColor(Color.GRAY);
		mNextButton.setEnabled(false);
		
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		nextButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		
		mNextButton.setText(">>");
		mNextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,InkworksService.getInstance().getMultiplier()*22);
		
		mNextButton.setLayoutParams(nextButtonParams);
		
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps forward from the page currently rendered, and moves the spinner one
				// position forward to match.
				int pageToRender = mFormRenderer.getPageServer().canGoForwardFrom(mFormRenderer.getPageToRender());
		        if(pageToRender > -1){
		        	//Disable spinner and buttons while page loading is processing
	        		mPageIndicatorSpinner.setEnabled(false);
	        		mPreviousButton.setEnabled(false);
	        		mNextButton.setEnabled(false);
	        		mPageIndicatorSpinnerEnabled = false;
		        	
	        		
	        		if (mProgressDialog == null) {
	        			mProgressDialog = new ProgressDialog(getActivity());
	        		}
	        		mProgressDialog.setCancelable(false);
	        		mProgressDialog.setMessage("Preparing...");
	        		mProgressDialog.show();
	        		
	        		new PageNavigationAsync(pageToRender, mPageIndicatorSpinner.getSelectedItemPosition()+1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        }
			}
		});
		
		layoutPageIndicators.addView(mPreviousButton);
		layoutPageIndicators.addView(mPageIndicatorPage);
		layoutPageIndicators.addView(mPageIndicatorSpinner);
		layoutPageIndicators.addView(mPageIndicatorOf);
		layoutPageIndicators.addView(mNextButton);
		
		// A reopened transaction keeps its original added date as the start; a copy or a new form
		// starts now.
		if(this.mTransaction != null && !mCopyParked){
			mStartDate = mTransaction.getAddedDate();
		}
		else {
			mStartDate = new Date(System.currentTimeMillis());
		}
		
		mCanvasContainer.setFocusableInTouchMode(true);
		mCanvasContainer.setFocusable(true);
		// The canvas can take focus on touch, and when it gains focus the soft keyboard is hidden,
		// so tapping outside a field closes the keyboard.
		mCanvasContainer.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager)getActivity().
			    		getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
		mCanvasContainer.setBackgroundColor(getResources().getColor(R.color.grey_background));
		
		setMTitle(getActivity().getResources().getConfiguration());
		
		setColour(getActivity().getResources().getColor(R.color.algae_green));
		setVisibleButtons("FORM_VIEW", mOrderNumber);
		
		if (isSaveLocked) {
			setSaveLock();
		}
		
		final_ret.addView(mCanvasContainer);
		final_ret.addView(layoutPageIndicators);
		
		// Built after the views because the renderer is given to mCanvasContainer and later draws
		// into it.
		mFormRenderer = new FormRenderer(mListItem, mTransaction, mCurrentPrepopForm);
		
		if (mPrepopFields != null && !mPrepopFields.isEmpty()) {
			mFormRenderer.setPrepopFields(mPrepopFields);
		}
		
		mCanvasContainer.setFormRenderer(mFormRenderer);
		
		new SaveKeyboardHeight(getActivity(), this, final_ret).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		mFormRenderer.setDelegate(this);
		
		// This dialog stays up until displayPage dismisses it, or until a failed descriptor read
		// dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Preparing...");
		mProgressDialog.show();
		
		// Context and fragment are set before the deferred readDescriptor call below relies on
		// them.
		mFormRenderer.setmContext(getActivity());
		mFormRenderer.setFragment(this);
		
		// The descriptor read is posted 100 ms later instead of running inline in onCreateView.
		// With a prepop form, its fields are loaded from the database on a background thread and
		// readDescriptor runs afterwards in onPostExecute, on the UI thread, so the prepop values
		// are set first. If the lookup throws or returns null, the fields from the arguments stay
		// in place.
		mCanvasContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mCurrentPrepopForm == null) {
					mFormRenderer.readDescriptor(FormViewFragment.this, false);
				} else {
					AsyncTask<Void, Void, Void> prepopAsync = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... voids) {
							try {
								mPrepopDataSource.open(false);
								
								List<PrepopField> prepopFields = mPrepopDataSource.getPrepopFields(mCurrentPrepopForm.getColumnIndex());
								
								if (prepopFields != null) {
									mPrepopFields = prepopFields;
									mFormRenderer.setPrepopFields(mPrepopFields);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								mPrepopDataSource.close();
							}
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
							
							mFormRenderer.readDescriptor(FormViewFragment.this, false);
						}
					};

					prepopAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}, 100);
		
		return final_ret;
	}
	
	/**
	 * Forwards a measured keyboard height to the scaling container so it can make room for the
	 * keyboard.
	 */
	public void setKeyboardHeight(int keyboardHeight) {
		mCanvasContainer.setKeyboardHeight(keyboardHeight);
	}
	
	/**
	 * Fills the spinner with page labels 1 to no_of_pages; the count is raised by one only so the
	 * exclusive loop bound includes the last page. For example, 3 gives [1,2,3] and " of 3", while
	 * 0 gives an empty list. The spinner is enabled only when no_of_pages is at least 2.
	 */
	private void setSpinnerPageAdapter(Context context, int no_of_pages) {
		mPageIndicatorSpinnerEnabled = false;
		
		int pages = no_of_pages;
		
		mPageIndicatorOf.setText(" of " + pages);
		
		pages++;
		
		List<Integer> pageList = new ArrayList<Integer>();
		
		for (int x = 1; x < pages; x++) {
			pageList.add(x);
		}
		
		ArrayAdapter<Integer> pageAdapter = new ArrayAdapter<Integer>(context,R.layout.inkworks_dropdown, pageList){
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,InkworksService.getInstance().getMultiplier()*22);
	            return view;
	        }
	        
	        @Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            View view = super.getDropDownView(position, convertView, parent);
	            view.setMinimumWidth((int) (50f * getResources().getDisplayMetrics().density));
	            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,InkworksService.getInstance().getMultiplier()*22);
	            
	            // Rows are built here only when the dropdown opens, so this is the point where
	            // later selections are counted as user navigation.
	            mPageIndicatorSpinnerEnabled = true;
	            
	            return view;
	        }
	    };
	    
	    mPageIndicatorSpinner.setAdapter(pageAdapter);
	    mPageIndicatorSpinner.setEnabled(pages > 2);
	}
	
	public AutoSaveThread getAutoSaveThread() {
		return mAutoSaveThread;
	}
	
	/**
	 * Safe to call before displayPage has created the thread, because a null thread is skipped.
	 */
	public void stopAutoSaveThread() {
		if (mAutoSaveThread != null) {
			mAutoSaveThread.stopThread();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.d(FormViewFragment.class.getName(), "onDestroyView()");
		
		stopAutoSaveThread();
		
		if (mLoadFromSavedAsync != null) {
			mLoadFromSavedAsync.cancel(true);
		}
		
		if (mFormRenderer != null) {
			mFormRenderer.cancel(true);
			mFormRenderer.cancelTriggerPanelFieldAsync();
			mFormRenderer.cleanupFormRenderer();
		}
		
		mAutoSaveThread = null;
		mLoadFromSavedAsync = null;
		mFormRenderer = null;
		mFormProcessor = null;
		
		mCanvasContainer.setOnFocusChangeListener(null);
		mCanvasContainer = null;
		
		mPageIndicatorPage = null;
		mPageIndicatorSpinner.setAdapter(null);
		mPageIndicatorSpinner.setOnItemSelectedListener(null);
		mPageIndicatorSpinner = null;
		mProgressDialog = null;
		mPageIndicatorOf = null;
		mPreviousButton = null;
		mNextButton = null;
		
		mStartDate = null;
		
		mTitle = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(FormViewFragment.class.getName(), "onDestroy()");
		
		mListItem = null;
		mTransaction = null;
		mPrepopFields = null;
		mAutoSaveItem = null;
		mCurrentPrepopForm = null;
		mPrepopDataSource = null;
		
		mShortTitle = null;
		mLongTitle = null;
		mOrderNumber = null;
		
		InkworksService.getInstance().setCurrentFormProcessor(null);
		InkworksService.getInstance().setCurrentListItem(null);
		InkworksService.getInstance().setCurrentViewedTransaction(null);
		InkworksService.getInstance().setCurrentRenderer(null);
	}
	
	public Date getStartDate() {
		return mStartDate;
	}
	
	public Transaction getTransaction() {
		return mTransaction;
	}

	public void setTransaction(Transaction savedTransaction) {
		this.mTransaction = savedTransaction;
	}
	
	@Override
    public void triggeredField() {
    	//Set correct amount of pages in spinner
    	int size = mFormRenderer.getPageServer().getServedPages().size();
		String ofPages = " of " + size;
		
		if(!mPageIndicatorOf.getText().equals(ofPages)){
			//determine the position that was previously selected, that way you can preserve it if no other trigger has proceeded it
			int indexofNowSelectedPageInOldList = mPageIndicatorSpinner.getSelectedItemPosition();
			setSpinnerPageAdapter(InkworksService.getInstance().getMainInstance(), size);
			
			mPageIndicatorSpinner.setSelection(indexofNowSelectedPageInOldList);
		}
		
		int previousPage = mFormRenderer.getPageServer().canGoBackFrom(mFormRenderer.getPageToRender());
		// Previous and next are greyed out and disabled when the renderer reports -1 for that
		// direction.
		if(previousPage == -1){mPreviousButton.setTextColor(Color.GRAY);mPreviousButton.setEnabled(false);}else{mPreviousButton.setTextColor(Color.BLACK);mPreviousButton.setEnabled(true);}
		
		int nextPage = mFormRenderer.getPageServer().canGoForwardFrom(mFormRenderer.getPageToRender());
		if(nextPage == -1){mNextButton.setTextColor(Color.GRAY);mNextButton.setEnabled(false);}else{mNextButton.setTextColor(Color.BLACK);mNextButton.setEnabled(true);}
    }

	public PrepopForm getCurrentPrepopForm() {
		return mCurrentPrepopForm;
	}

	public void setCurrentPrepopForm(PrepopForm currentPrepopForm) {
		this.mCurrentPrepopForm = currentPrepopForm;
	}

	public String getShortTitle() {
		return mShortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.mShortTitle = shortTitle;
	}

	public String getLongTitle() {
		return mLongTitle;
	}

	public void setLongTitle(String longTitle) {
		this.mLongTitle = longTitle;
	}
	
	public void setOrderNumber(String orderNumber) {
		this.mOrderNumber = orderNumber;
	}

	public String getmOrderNumber() {
		return mOrderNumber;
	}
	
	@Override
    public void handleFormDescriptorResult(Boolean result, final boolean initialLoad) {
    	if (result.booleanValue()) {
		    RelativeLayout formCanvas = mFormRenderer.renderCanvas(getActivity());
			
	    	//Create new form processor if none already created
		    if (mFormProcessor == null) {
		    	// Built only once, so the photos, page data and calculations it holds survive page
		    	// navigation.
		    	mFormProcessor = new FormProcessor(mFormRenderer.getFormDescriptor(), mListItem, formCanvas, mStartDate);
		    	InkworksService.getInstance().setCurrentFormProcessor(mFormProcessor);
		    }
		    
		    mLoadFromSavedAsync = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Saved data is restored only once because the flag is cleared at the start. A
					// database error is logged, leaves attachedPhotos null, and the photo step is
					// skipped.
					if (mLoadFromParked) {
						mLoadFromParked = false;
						List<AttachedPhoto> attachedPhotos = null;
						
						AttachedPhotoDataSource attachedPhotoDataSource = new AttachedPhotoDataSource(getActivity());
						
						try {
							boolean readOnly = false;
							attachedPhotoDataSource.open(readOnly);
							
							if (mOpenAutoSave) {
								attachedPhotos = attachedPhotoDataSource.getAttachedPhotos(mAutoSaveItem.getColumnIndex());
							} else {
								attachedPhotos = attachedPhotoDataSource.getAttachedPhotos(mTransaction.getColumnIndex());
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							attachedPhotoDataSource.close();
						}
						
						if(attachedPhotos != null) {
							for(AttachedPhoto photo : attachedPhotos) {
								// A form photo's UUID goes into both the attached-form-photo list
								// and the form-photo list; any other image becomes a gallery item
								// that is already checked and keeps its path, thumbnail id and
								// rotation.
								if(photo.getImageType().equals(AttachedPhoto.FORM_PHOTO)) {
									mFormProcessor.getAttachedFormPhotos().add(UUID.fromString(photo.getImageUUID()));
									mFormProcessor.getFormPhotos().add(UUID.fromString(photo.getImageUUID()));
								} else {
									GalleryItem item = new GalleryItem();
									item.setFormPhoto(false);
									item.setPath(photo.getImagePath());
									item.setThumbId(photo.getImageId());
									item.setChecked(true);
									item.setRotation(photo.getRotation());
									mFormProcessor.getAttachedGalleryImages().add(item);
								}
							}
						}
						
						Log.d(FormViewFragment.class.getName(), "handleFormDescriptorResult - mOpenAutoSave: " + mOpenAutoSave);
						// The source is the auto-save item or the reopened transaction. Dynamic
						// fields are loaded before the page XML, and processAllDynamics runs after
						// both.
						if (mOpenAutoSave) {
							mFormRenderer.loadDynamicFields(mAutoSaveItem.getColumnIndex());
							
							mFormProcessor.loadPageDataFromParked(mAutoSaveItem.getPenDataXml(), mAutoSaveItem.getStrokesXml(), mCopyParked);
						} else {
							mFormRenderer.loadDynamicFields(mTransaction.getColumnIndex());
							
							mFormProcessor.loadPageDataFromParked(mTransaction.getPenDataXml(), mTransaction.getStrokesXml(), mCopyParked);
						}
						
						mFormRenderer.processAllDynamics();
					}
					
					// Runs on every call, page navigation included, so calculation values are read
					// again from the processor's XML each time.
					List<Calculation_Field> calculations = mFormRenderer.initialiseCalculationDependenciesCall();
					
					mFormProcessor.getCalculationFieldValuesFromXML(calculations, mFormRenderer.getDynamicFields());
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					
					// Cleared first so that displayPageCheck, which returns early while this is
					// set, can go on.
					mLoadFromSavedAsync = null;
					
					mFormRenderer.setNavigating(true);
					mFormRenderer.setInitialLoad(initialLoad);
					// If the processor holds saved data for the page about to be shown, its "proc"
					// and "strokes" strings are loaded into the renderer.
					if (mFormProcessor.getPageStrings().containsKey(mFormRenderer.getPageToRender())) {
						//If we have saved strokes, load them.
						HashMap<String, Object> storedPageData = (HashMap<String, Object>) mFormProcessor.getPageStrings().get(mFormRenderer.getPageToRender());
						String procString = (String)storedPageData.get("proc");
						String strokesString = (String)storedPageData.get("strokes");
						mFormRenderer.loadForm(procString, strokesString);
					}
					
					// Initial calculations wait while dynamic panel visibility processing is
					// running.
					if (!mFormRenderer.isDynamicPanelVisibilityProcessingRunning()) {
						mFormRenderer.runInitialCalculations();
					}
				}
			};
			
			mLoadFromSavedAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Log.d(FormViewFragment.class.getName(), "Form Renderer Failed");
			
            if (mProgressDialog != null) {
            	mProgressDialog.dismiss();
            }
            
            getActivity().onBackPressed();
		}
	}
	
	@Override
	public void displayPageCheck(final boolean initialLoad) {
		Log.d(FormViewFragment.class.getName(), "displayPageCheck - mLoadFromSavedAsync != null: " + (mLoadFromSavedAsync != null));
		if (mLoadFromSavedAsync != null) {
			return;
		}
		Log.d(FormViewFragment.class.getName(), "displayPageCheck - mFormRenderer.isDynamicPanelVisibilityProcessingRunning(): " + mFormRenderer.isDynamicPanelVisibilityProcessingRunning());
		if (mFormRenderer.isDynamicPanelVisibilityProcessingRunning()) {
			return;
		}
		Log.d(FormViewFragment.class.getName(), "displayPageCheck - mFormRenderer.isCalculationsNotInitialised(): " + mFormRenderer.isCalculationsNotInitialised());
		if (mFormRenderer.isCalculationsNotInitialised()) {
			return;
		}
		
		displayPage(initialLoad);
	}
	
	/**
	 * Switches the renderer out of navigating and initial-load mode, builds the auto-save setup on
	 * the first load, then refreshes the controls, attaches the rendered canvas and dismisses the
	 * progress dialog.
	 */
	private void displayPage(final boolean initialLoad) {
    	mFormRenderer.setNavigating(false);
    	mFormRenderer.setInitialLoad(false);
    	
		Log.d(FormViewFragment.class.getName(), "onHandleCanvasRenderComplete - mCanvasContainer width: " + mCanvasContainer.getWidth() + ", height: " + mCanvasContainer.getHeight());
		
    	if (initialLoad) {
			setSpinnerPageAdapter(getActivity(), mFormRenderer.getPageServer().getServedPages().size());
			
			// An auto-save item that was passed in is reused; otherwise a new unsent "AutoSaved"
			// transaction is built from the start date, the form and the logged-in user.
			boolean newAutoSave = (mAutoSaveItem == null);
			
			if (newAutoSave) {
				mAutoSaveItem = new Transaction();
				mAutoSaveItem.setAddedDate(mStartDate);
				mAutoSaveItem.setFormId(mListItem.getFormId());
				mAutoSaveItem.setFormName(mListItem.getFormName());
				mAutoSaveItem.setUsername(InkworksService.getInstance().getLoggedInUser());
				
				mAutoSaveItem.setSent(false);
				mAutoSaveItem.setSentDate(null);
				
				// Stores the result of InkworksService.hashPassword on the logged-in password, not
				// the password itself.
				mAutoSaveItem.setPasswordHash(InkworksService.hashPassword(InkworksService.getInstance().getLoggedInPassword()));
				
				mAutoSaveItem.setStatus("AutoSaved");
				
				// The auto-save is linked to the reopened transaction's id and saved time only
				// when the form is not a copy.
				if (mTransaction != null && !mCopyParked) {
					mAutoSaveItem.setAutoSaveTransactionId(mTransaction.getColumnIndex());
					mAutoSaveItem.setSavedDateTime(mTransaction.getSavedDateTime());
				}
				
				if (mCurrentPrepopForm != null) {
					mAutoSaveItem.setPrepopId(mCurrentPrepopForm.getPrepopId());
					mAutoSaveItem.setPrepopName(mCurrentPrepopForm.getPrepopName());
				}
			}
			
			mAutoSaveThread = new AutoSaveThread(getActivity(), mFormRenderer, mFormProcessor, mAutoSaveItem, newAutoSave);
			
			// The thread is created even when saving is locked, but it is only started when saving
			// is not locked.
			if (!isSaveLocked) {
				mAutoSaveThread.start();
			}
		}
    	
    	// Here the spinner is enabled only when more than two pages are served.
    	mPageIndicatorSpinner.setEnabled(mFormRenderer.getPageServer().getServedPages().size() > 2);
		
		int previousPage = mFormRenderer.getPageServer().canGoBackFrom(mFormRenderer.getPageToRender());
		if(previousPage == -1){mPreviousButton.setTextColor(Color.GRAY);mPreviousButton.setEnabled(false);}else{mPreviousButton.setTextColor(Color.BLACK);mPreviousButton.setEnabled(true);}
		Log.d(FormViewFragment.class.getName(), "displayPage - mFormRenderer.getPageToRender(): " + mFormRenderer.getPageToRender());
		int nextPage = mFormRenderer.getPageServer().canGoForwardFrom(mFormRenderer.getPageToRender());
		if(nextPage == -1){mNextButton.setTextColor(Color.GRAY);mNextButton.setEnabled(false);}else{mNextButton.setTextColor(Color.BLACK);mNextButton.setEnabled(true);}
		
		mCanvasContainer.setChild(mFormRenderer.getFormCanvas());
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		
		if (initialLoad) {
			// Captured into a final local so the delayed runnable can use it; after 1000 ms both
			// service flags are set to whether an auto-save was opened.
			final boolean openAutoSavedFinal = mOpenAutoSave;
			
			mCanvasContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					InkworksService.getInstance().setDataEntered(openAutoSavedFinal);
					InkworksService.getInstance().setOpenAutoSaved(openAutoSavedFinal);
				}
			}, 1000);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Camera permission request
		if (requestCode == 15) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mFormRenderer != null) {
					if (!mFormRenderer.startTakePhotoCameraActivity()) {
						//No callback, so reset activeImageView
						mFormRenderer.clearActiveTabletImageView();
					}
				}
			} else {
				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(),
							getString(R.string.camera_permission_denied), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Saves the current page off the UI thread, then switches the renderer to the new page on the
	 * UI thread and calls handleFormDescriptorResult(true, false) to render it again. The save has
	 * to come before setPageToRender, because savePage reads the page number from the renderer. A
	 * spinner position of -1 leaves the spinner as it is.
	 */
	private class PageNavigationAsync extends AsyncTask<Void, Void, Void> {
    	private int mNewPageNo, mNewSpinnerPosition;
    	
		public PageNavigationAsync(int newPageNo, int newSpinnerPosition) {
			mNewPageNo = newPageNo;
			mNewSpinnerPosition = newSpinnerPosition;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			mFormProcessor.savePage(mFormRenderer.getPageToRender(), mFormRenderer);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
			if (mNewSpinnerPosition != -1) {
				mPageIndicatorSpinner.setSelection(mNewSpinnerPosition);
			}
			mFormRenderer.setPageToRender(mNewPageNo);
			handleFormDescriptorResult(true, false);
		}
    };
}
