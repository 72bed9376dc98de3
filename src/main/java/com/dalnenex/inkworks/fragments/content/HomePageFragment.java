/*
 * Drives the home screen grid of tiles. It inflates the layout, wires each tile to a navigation
 * tag, and starts background count tasks whose callbacks write numbers onto the tiles.
 * RefreshIndicators launches one app-count task, one prepop-count task and five history-count
 * tasks; each history task gets a status string that comes back in handleHistoryCount to pick its
 * tile. Callbacks clear the task field they belong to, and onDestroyView cancels any task still
 * held and drops the tiles so late results are discarded. While its view exists, the fragment is
 * registered with InkworksService, whose live flag also controls the patient tile's visibility.
 */
package com.dalnenex.inkworks.fragments.content;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.connect.SecurityModule.InkworksWebserviceHandler_Secure;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.GetHistoryListCountAsync;
import com.dalnenex.inkworks.data.Async.GetUserAppCountAsync;
import com.dalnenex.inkworks.data.Async.GetUserPrepopCountAsync;
import com.dalnenex.inkworks.enums.ActivityResults;
import com.dalnenex.inkworks.fragments.ContentFragment;
import com.dalnenex.inkworks.ui.HomeScreenGridItem;
import com.dalnenex.inkworks.ui.dialogs.pincode_validate.UserPincodeValidateDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the three count callbacks so each async task, which receives this fragment as its
 * handler argument, can report its result back here.
 */
public class HomePageFragment
        extends ContentFragment implements
        GetHistoryListCountAsync.HistoryCountLoadHandler,
        GetUserAppCountAsync.GetUserAppCountHandler,
        GetUserPrepopCountAsync.GetUserPrepopCountHandler {

    /**
     * Patient tile; the observer registered in onCreate sets its visibility, and its clicks open
     * the patient screen.
     */
    private HomeScreenGridItem patientButton;
    /**
     * Each task field holds the last task started for that count until its callback or
     * onDestroyView clears it, so onDestroyView knows which tasks are still worth cancelling.
     */
    private GetUserAppCountAsync mGetUserAppCountAsync;
    private GetUserPrepopCountAsync mGetUserPrepopCountAsync;
    private GetHistoryListCountAsync mRefreshHistory;
    private GetHistoryListCountAsync mRefreshSending;
    private GetHistoryListCountAsync mRefreshSaved;
    private GetHistoryListCountAsync mRefreshSent;
    private GetHistoryListCountAsync mRefreshAutoSaved;
    private HomeScreenGridItem mFormsButton;
    private HomeScreenGridItem mHistoryButton;
    private HomeScreenGridItem mHistorySendingButton;
    private HomeScreenGridItem mHistorySavedButton;
    private HomeScreenGridItem mHistorySentButton;
    private HomeScreenGridItem mAutoSaveButton;
    private HomeScreenGridItem mPrepopButton;

    /**
     * Turns a tap on a tile into a navigation request based on the tag given when getNewView
     * creates one listener per tile.
     */
    private class NavigateButtonListener implements View.OnClickListener {
        private String mTag;

        public NavigateButtonListener(String tag) {
            mTag = tag;
        }

        @Override
        public void onClick(View v) {
            // The four history tags all open the HISTORY screen, with the tag passed as a second
            // argument so that screen can start on that status; the other listed tags navigate by
            // tag alone, and a tag with no case does nothing.
            switch (mTag){
                case "FORM_LIST":
                    onRequestNavigate(mTag);
                    break;

                case "HISTORY":
                case "HISTORY_SAVED":
                case "HISTORY_SENT":
                case "HISTORY_SENDING":
                    onRequestNavigate("HISTORY", mTag);
                    break;
                case "AUTO_SAVED":
                    onRequestNavigate("AUTO_SAVED");
                    break;

                case "PREPOP":
                    onRequestNavigate(mTag);
                    break;
            }
        }
    }

    public HomePageFragment() {

        // Starting with every task field null lets the null checks in onDestroyView skip tasks
        // that were never started.
        mGetUserAppCountAsync = null;
        mGetUserPrepopCountAsync = null;
        mRefreshHistory = null;
        mRefreshSending = null;
        mRefreshSaved = null;
        mRefreshSent = null;
        mRefreshAutoSaved = null;

        setTitle("HOME");
    }

    /**
     * Create a new instance of HomePageFragment
     */
    public static HomePageFragment newInstance() {
        HomePageFragment myFragment = new HomePageFragment();
        return myFragment;
    }

    /**
     * Called when the fragment is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //when the patient search is switched on, set the patient buttons visibility on or off based on this
        InkworksService.getInstance().getIsPatientSearchEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPatientSearchEnabled) {
                // A null value from the live flag counts as disabled, so the tile stays hidden
                // until the flag is explicitly true.
                patientButton.setVisibility(isPatientSearchEnabled != null && isPatientSearchEnabled ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the whole screen on a configuration change: a fresh layout is inflated, takes
        // the layout parameters of the current first child so it fills the same space, and
        // replaces every child of the fragment's root view.
        ViewGroup parent = (ViewGroup) getView();
        // getNewView also rebinds every tile field to the new views and restarts all count tasks,
        // so the counts are reloaded for the new layout.
        View newView = getNewView(getActivity().getLayoutInflater());
        newView.setLayoutParams(parent.getChildAt(0).getLayoutParams());

        parent.removeAllViews();
        parent.addView(newView);
    }

    /**
     * Inflates the home layout, binds the tile fields, attaches click listeners and starts the
     * count refresh; onCreateView and onConfigurationChanged both rely on it to keep the fields
     * pointing at the tiles on screen.
     */
    public View getNewView(LayoutInflater inflater){
        View view = inflater.inflate(R.layout.fragment_home, null);

        mFormsButton = (HomeScreenGridItem)view.findViewById(R.id.hiForms);
        mFormsButton.setShouldCalculateImmediately(true);
        mPrepopButton = (HomeScreenGridItem)view.findViewById(R.id.hiPrepop);
        patientButton = (HomeScreenGridItem)view.findViewById(R.id.patientActivity);

        mHistoryButton = (HomeScreenGridItem)view.findViewById(R.id.hiHistory);
        mHistorySendingButton = (HomeScreenGridItem)view.findViewById(R.id.hiHistorySending);
        mHistorySentButton = (HomeScreenGridItem)view.findViewById(R.id.hiHistorySent);
        mHistorySavedButton   = (HomeScreenGridItem)view.findViewById(R.id.hiHistorySaved);
        mAutoSaveButton = (HomeScreenGridItem)view.findViewById(R.id.hiAutoSave);

        mFormsButton.setOnClickListener(new NavigateButtonListener("FORM_LIST"));
        mPrepopButton.setOnClickListener(new NavigateButtonListener("PREPOP"));
        patientButton.setOnClickListener(new NavigateButtonListener("PATIENT"));
        mHistoryButton.setOnClickListener(new NavigateButtonListener("HISTORY"));
        mHistorySendingButton.setOnClickListener(new NavigateButtonListener("HISTORY_SENDING"));
        mHistorySentButton.setOnClickListener(new NavigateButtonListener("HISTORY_SENT"));
        mHistorySavedButton.setOnClickListener(new NavigateButtonListener("HISTORY_SAVED"));
        mAutoSaveButton.setOnClickListener(new NavigateButtonListener("AUTO_SAVED"));
        // This listener replaces the one set a few lines above for the same tile, so a tap on the
        // patient tile goes through openPatientFragment.
        patientButton.setOnClickListener(createPatientClickListener());
        // The auto-save tile starts hidden, with INVISIBLE keeping its place in the grid;
        // handleHistoryCount shows it only when the auto-saved count is above zero.
        mAutoSaveButton.setVisibility(View.INVISIBLE);

        // Runs after all tiles are bound, because both the count callbacks and the date text write
        // to these fields.
        RefreshIndicators();

        return view;
    }
    /**
     * Called on creation of the fragment view
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the service's current folder item every time the home view is built.
        InkworksService.getInstance().setCurrentFolderItem(null);
        View view = getNewView(inflater);
        onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_home);
        setColour(Color.BLACK);
        setVisibleButtons("HOME");

        // Registers this fragment with the service; onDestroyView clears the registration again.
        InkworksService.getInstance().setHomePageInstance(this);

        //Download the app list
        InkworksWebserviceHandler_Secure.getInstance().downloadAppList();
        setColour(getActivity().getResources().getColor(R.color.blumine));
        return view;
    }

    /**
     * Starts seven background counts, one per tile, on the shared thread pool so they run side by
     * side instead of queuing behind each other. Each history task is given the status it counts,
     * and handleHistoryCount later uses that string to find the tile. The fields are overwritten
     * with the new tasks, so a later refresh replaces the references held before.
     */
    public void RefreshIndicators() {

        updateFormsButton();
        updatePrepopButton();

        mRefreshHistory = new GetHistoryListCountAsync(getActivity(), this);
        mRefreshHistory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "HISTORY");
        mRefreshSending = new GetHistoryListCountAsync(getActivity(), this);
        mRefreshSending.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "HISTORY_SENDING");
        mRefreshSaved = new GetHistoryListCountAsync(getActivity(), this);
        mRefreshSaved.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "HISTORY_SAVED");
        mRefreshSent = new GetHistoryListCountAsync(getActivity(), this);
        mRefreshSent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "HISTORY_SENT");
        mRefreshAutoSaved = new GetHistoryListCountAsync(getActivity(), this);
        mRefreshAutoSaved.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "AUTO_SAVED");

        // The "dd" pattern gives the day of the month in two digits, so on the fifth of a month
        // the history tile shows "05".
        SimpleDateFormat format = new SimpleDateFormat("dd");
        mHistoryButton.setHistoryText(format.format(new Date()));
    }

    /**
     * Starts a count of the user's apps; the number comes back through handleGetUserAppCount and
     * is written on the forms tile.
     */
    public void updateFormsButton(){
        mGetUserAppCountAsync = new GetUserAppCountAsync(getActivity(), this);
        mGetUserAppCountAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a count of the user's prepop forms; the number comes back through
     * handleUserPrepopCount and is written on the prepop tile.
     */
    public void updatePrepopButton(){
        mGetUserPrepopCountAsync = new GetUserPrepopCountAsync(getActivity(), this);
        mGetUserPrepopCountAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private View.OnClickListener createPatientClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatientFragment();
            }
        };
    }

    /**
     * Shows the pincode dialog with this fragment as its target and the VALIDATE_USER_FINISHED
     * request code, so a successful check returns through onActivityResult and opens the patient
     * screen; nothing happens when no activity is attached.
     */
    private void showPincodeDialog() {
        if (getActivity() != null) {

            UserPincodeValidateDialogFragment pincodeDialogFragment =
                    new UserPincodeValidateDialogFragment();
            pincodeDialogFragment.setArguments(initPincodeDialogArguments());
            pincodeDialogFragment.setTargetFragment(this,
                    ActivityResults.VALIDATE_USER_FINISHED.getCode());
            pincodeDialogFragment.show(getActivity().getSupportFragmentManager(),
                    "PincodeValidate");
        }
    }

    /**
     * Puts the logged-in user name and password from the service into the dialog's arguments under
     * the keys "username" and "password".
     */
    private Bundle initPincodeDialogArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("username", InkworksService.getInstance().getLoggedInUser());
        arguments.putString("password", InkworksService.getInstance().getLoggedInPassword());
        return arguments;
    }

    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the pincode request opens the patient screen; other request codes
        // or results go to the superclass and are otherwise ignored.
        if ((resultCode == Activity.RESULT_OK)
                && (requestCode == ActivityResults.VALIDATE_USER_FINISHED.getCode())) {
            openPatientFragment();
        }
    }

    private void openPatientFragment() {
        onRequestNavigate("PATIENT");
    }

    /**
     * Called when the view for this fragment is destroyed
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InkworksService.getInstance().clearHomePageInstance();
        // Each task still held is cancelled with interruption allowed and its field cleared; tasks
        // that already reported back have null fields and are skipped.
        if(mRefreshHistory != null){
            mRefreshHistory.cancel(true);
            mRefreshHistory = null;
        }

        if(mRefreshSending != null) {
            mRefreshSending.cancel(true);
            mRefreshSending = null;
        }

        if (mRefreshSaved != null) {
            mRefreshSaved.cancel(true);
            mRefreshSaved = null;
        }

        if (mRefreshSent != null) {
            mRefreshSent.cancel(true);
            mRefreshSent = null;
        }

        if (mRefreshAutoSaved != null) {
            mRefreshAutoSaved.cancel(true);
            mRefreshAutoSaved = null;
        }

        if(mGetUserAppCountAsync != null){
            mGetUserAppCountAsync.cancel(true);
            mGetUserAppCountAsync = null;
        }

        if(mGetUserPrepopCountAsync != null){
            mGetUserPrepopCountAsync.cancel(true);
            mGetUserPrepopCountAsync = null;
        }

        // Dropping the tile references makes any callback that still arrives stop at the null
        // check in processCountResult instead of writing to a detached view.
        mFormsButton = null;
        mPrepopButton = null;

        mHistoryButton = null;
        mHistorySendingButton = null;
        mHistorySentButton = null;
        mHistorySavedButton = null;
        mAutoSaveButton = null;
    }

    @Override
    public void handleHistoryCount(int count, String historyStatus){
        HomeScreenGridItem item;
        switch (historyStatus) {
            case "HISTORY":
                item = mHistoryButton;
                mRefreshHistory = null;
                break;
            case "HISTORY_SENDING":
                item = mHistorySendingButton;
                mRefreshSending = null;
                break;
            case "HISTORY_SAVED":
                item = mHistorySavedButton;
                mRefreshSaved = null;
                break;
            case "HISTORY_SENT":
                item = mHistorySentButton;
                mRefreshSent = null;
                break;
            case "AUTO_SAVED":
                if (count > 0) {
                    item = mAutoSaveButton;
                    // item can already be null here if onDestroyView has dropped the tiles.
                    if (item != null) item.setVisibility(View.VISIBLE);
                    mRefreshAutoSaved = null;
                }
                else {
                    return;
                }
                break;
            default:
                return;
        }
        // The count is turned into text so its number of digits can size the indicator.
        processCountResult(item, "" + count);
    }

    @Override
    public void handleGetUserAppCount(int count) {
        // The task has finished, so its field is cleared and onDestroyView will not try to cancel
        // it.
        mGetUserAppCountAsync = null;
        processCountResult(mFormsButton, "" + count);
    }

    @Override
    public void handleUserPrepopCount(int count) {
        mGetUserPrepopCountAsync = null;
        processCountResult(mPrepopButton, "" + count);
    }

    /**
     * Writes the count on the tile's indicator and shrinks the text as digits are added: the size
     * is the indicator's first dimension divided by the number of characters, times 1.1. For a
     * first dimension of 60 and a count of 123, that gives 60 / 3 * 1.1 = 22.
     */
    private void processCountResult(HomeScreenGridItem item, String count) {
        // An earlier, uncancelled count task can finish after onDestroyView has dropped the tiles.
        if (item == null) return;
        item.setIndicator(count);
        // The count string is built from an int, so it always has at least one character and the
        // division below never divides by zero.
        int textLength = count.length();
        item.setIndicatorTextSize(((item.getIndicatorDimensions()[0] / textLength) * 1.1f));
    }
}
