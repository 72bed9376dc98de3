/*
 * Runs the app's top toolbar as an Android fragment. It inflates the toolbar layout and sorts its
 * buttons into three groups: history, form-list and form-edit. Each click goes to the host
 * activity as a fixed string tag together with the pressed button, and onAttach requires the host
 * to implement the nested listener interface. Callers change the toolbar's look through
 * setVisibleButtons, which first resets every grouped button and then shows the set for a screen
 * tag. setTitle, setColour and setConnection update the rest. onDestroyView nulls the view
 * references, so several setters check for null before touching a view.
 */
package com.dalnenex.inkworks.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.DestinyConstants;
import com.dalnenex.inkworks.enums.Server;
import com.dalnenex.inkworks.folders.FolderActionManager;
import com.dalnenex.inkworks.ui.InkworksButton;
import com.dalnenex.inkworks.ui.base.fragment.BaseFragment;
import com.dalnenex.inkworks.util.FontCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ToolbarFragment extends BaseFragment
{
    private TextView mHistoryTextView, mHistoryTextViewDay, mTitleView;
    private ImageView mTitleImageView, mConnectionIcon;
    /**
     * Holds the last value passed to setConnection; the runnable posted there reads it when it
     * runs, not when it was posted.
     */
    private boolean mConnected = false;
    private RelativeLayout mColourBar;
    /**
     * These groups are built in onCreateView. ResetButtons deactivates all three groups but hides
     * only the two form groups, because the history buttons sit in mHistoryLayout, which is hidden
     * as a whole.
     */
    private ArrayList<InkworksButton> mHistoryButtons, mFormScreenButtons, mFormEditButtons;
    private InkworksButton mPrepopButton, mBackButton, mHomeButton, mHistoryButton, mHistorySavedButton, mHistorySentButton, mHistorySendingButton,
                            mRefreshButton, createFolderButton, mDeleteFolderButton, mLogoutButton, mAttachButton, mAutoSavedButton;
    private LinearLayout mHistoryLayout, mFormsLayout;
    private FolderActionManager folderActionManager;

    /**
     * Set in onAttach and cleared in onDetach; a click that arrives while this is null is dropped.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static ToolbarFragment newInstance() {
        ToolbarFragment fragment = new ToolbarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ToolbarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    public InkworksButton getAttachButton() { return mAttachButton; }

    /**
     * Needs the view to exist, because mRefreshButton is null before onCreateView and after
     * onDestroyView.
     */
    public void setRefreshActive(boolean active) {
        mRefreshButton.setActive(active);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_toolbar, container, false);
        // The toolbar root cannot take focus by key or by touch.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        // Assign components
        mTitleView = view.findViewById(R.id.tvTitle);
        mTitleImageView = view.findViewById(R.id.titleImage);
        // One cached typeface is applied to the title and the history text; the day text keeps its
        // layout font.
        Typeface tf = FontCache.get("Lato Family/Lato-Regular.ttf", getActivity());
        mTitleView.setTypeface(tf);
        mColourBar = view.findViewById(R.id.relColourBar);
        mBackButton = view.findViewById(R.id.ibBackButton);
        mHomeButton = view.findViewById(R.id.ibHomeButton);
        mLogoutButton = view.findViewById(R.id.ibLogoutButton);
        mHistoryTextView = view.findViewById(R.id.tvTitleHistory);
        mHistoryTextViewDay = view.findViewById(R.id.tvHistoryDay);
        // For the WORKSTREME server the logo is set to GONE, so it also gives up its space in the
        // layout.
        if ( DestinyConstants.sServer == Server.WORKSTREME ) {
            View toolbarLogo = view.findViewById(R.id.toolbarImage);
            toolbarLogo.setVisibility( View.GONE );
        }
        mHistoryTextView.setTypeface(tf);
        mHistoryLayout = view.findViewById(R.id.llHistoryButtons);
        mHistoryButton = view.findViewById(R.id.ibHistoryButton);
        mHistorySavedButton = view.findViewById(R.id.ibSavedHistoryButton);
        mHistorySentButton = view.findViewById(R.id.ibSentHistoryButton);
        mHistorySendingButton = view.findViewById(R.id.ibSendingHistoryButton);
        mConnectionIcon = view.findViewById(R.id.ivConnection);

        // Grouped so ResetButtons can deactivate all four, after which setVisibleButtons turns one
        // back on.
        mHistoryButtons = new ArrayList<>();
        mHistoryButtons.add(mHistoryButton);
        mHistoryButtons.add(mHistorySavedButton);
        mHistoryButtons.add(mHistorySentButton);
        mHistoryButtons.add(mHistorySendingButton);

        mFormsLayout = view.findViewById(R.id.llFormsButtons);
        mPrepopButton = view.findViewById(R.id.ibPrepopButton);
        mRefreshButton = view.findViewById(R.id.ibRefreshButton);

        createFolderButton = view.findViewById(R.id.ibCreateFolderButton);
        mDeleteFolderButton = view.findViewById(R.id.ibDeleteFolderButton);
        mAttachButton = view.findViewById(R.id.ibAttachButton);
        // Send, park and clear are kept only inside mFormEditButtons; FORM_VIEW finds the park
        // button again by its view id.
        InkworksButton sendButton = view.findViewById(R.id.ibSendButton);
        InkworksButton parkButton = view.findViewById(R.id.ibParkButton);
        InkworksButton clearButton = view.findViewById(R.id.ibClearButton);
        mAutoSavedButton = view.findViewById(R.id.ibAutoSavedButton);

        mFormScreenButtons = new ArrayList<>();
        mFormScreenButtons.add(mPrepopButton);
        mFormScreenButtons.add(createFolderButton);
        mFormScreenButtons.add(mDeleteFolderButton);
        mFormScreenButtons.add(mRefreshButton);

        mFormEditButtons = new ArrayList<>();
        mFormEditButtons.add(mAttachButton);
        mFormEditButtons.add(sendButton);
        mFormEditButtons.add(parkButton);
        mFormEditButtons.add(clearButton);

        // Create button listeners
        mBackButton.setOnClickListener(new ToolbarButtonListener( "BACK" ));
        mLogoutButton.setOnClickListener(new ToolbarButtonListener( "BACK" ));
        mHomeButton.setOnClickListener(new ToolbarButtonListener( "HOME" ));
        mHistoryButton.setOnClickListener(new ToolbarButtonListener( "HISTORY" ));
        mHistorySavedButton.setOnClickListener(new ToolbarButtonListener( "HISTORY_SAVED" ));
        mHistorySentButton.setOnClickListener(new ToolbarButtonListener( "HISTORY_SENT" ));
        mHistorySendingButton.setOnClickListener(new ToolbarButtonListener( "HISTORY_SENDING" ));
        mAutoSavedButton.setOnClickListener(new ToolbarButtonListener( "AUTO_SAVED" ));

        mPrepopButton.setOnClickListener( new ToolbarButtonListener("PREPOP") );
        createFolderButton.setOnClickListener( new ToolbarButtonListener("FOLDER_CREATE") );
        mDeleteFolderButton.setOnClickListener( new ToolbarButtonListener("FOLDER_DELETE") );
        // Built after the folder buttons have their click listeners; it receives the same two
        // button instances.
        folderActionManager = new FolderActionManager(mDeleteFolderButton, createFolderButton);
        mRefreshButton.setOnClickListener( new ToolbarButtonListener("REFRESH") );
        mAttachButton.setOnClickListener( new ToolbarButtonListener("CAMERA_APP") );
        sendButton.setOnClickListener( new ToolbarButtonListener("SEND") );
        parkButton.setOnClickListener( new ToolbarButtonListener("SAVE") );
        clearButton.setOnClickListener( new ToolbarButtonListener("CLEAR") );

        // The view has not yet been measured or laid out at this point, so the logged height is
        // normally 0.
        Log.d(ToolbarFragment.class.getName(), "onCreateView - toolbar height: " + view.getHeight() );

        // Return the layout
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, setters that null-check become no-ops until onCreateView runs again.
        mTitleView = null;
        mTitleImageView = null;
        mColourBar = null;
        mBackButton = null;
        mHomeButton = null;
        mLogoutButton = null;
        mHistoryTextView = null;
        mHistoryTextViewDay = null;
        mHistoryLayout = null;
        mHistoryButton = null;
        mHistorySavedButton = null;
        mHistorySentButton = null;
        mHistorySendingButton = null;
        mConnectionIcon = null;
        mHistoryButtons = null;
        mFormsLayout = null;
        mPrepopButton = null;
        mRefreshButton = null;
        mAutoSavedButton = null;
        mFormScreenButtons = null;
        mAttachButton = null;
        mFormEditButtons = null;
        mDeleteFolderButton = null;
    }

    /**
     * Does nothing while no view exists.
     */
    public void setPrepopButtonActive(boolean active) {
        if (mPrepopButton != null){
            mPrepopButton.setActive(active);
        }
    }

    /**
     * The date is the day of the month in two digits, so on the 7th strDate is "07". Title
     * matching is exact and case-sensitive: "HISTORY" fills both text views, while "SENT" fills
     * only the day view. The day view is not checked separately because it is assigned and nulled
     * together with mHistoryTextView.
     */
    public void setTitle(String title, int image) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }

        if (mHistoryTextView != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
            String strDate = simpleDateFormat.format(new Date());
            if (title.equals("HISTORY")) {
                mHistoryTextView.setText(strDate);
            } else {
                mHistoryTextView.setText("");
            }

            if (title.equals("HISTORY") ||
                title.equals("PARKED") || title.equals("PENDING") || title.equals("SENT") || title.equals("AUTOSAVED")) {
                mHistoryTextViewDay.setText(strDate);
            } else {
                mHistoryTextViewDay.setText("");
            }
        }

        if (mTitleImageView != null) {
            mTitleImageView.setImageResource(image);
        }
    }

    /**
     * col is a packed colour value, not a resource id, because setBackgroundColor takes the colour
     * itself.
     */
    public void setColour(int col) {
        if (mColourBar != null) {
            mColourBar.setBackgroundColor(col);
        }
    }

    /**
     * The form-button layout stays hidden only until the next setVisibleButtons call with a FORM
     * or PREPOP tag, which shows it again.
     */
    public void setSaveLock() {
        if (mFormsLayout != null){
            mFormsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tag is tested in this order: "HISTORY" prefix, "FORM" or "PREPOP" prefix, then
     * "AUTO_SAVED", "PATIENT" and everything else. For example, "HISTORY_SENT" shows the history
     * row with only the sent button active, and "HISTORY_X" falls to the default and activates the
     * main history button.
     */
    public void setVisibleButtons(String screenTag, String orderNumber) {

        // Set the default state of the toolbar buttons
        ResetButtons();

        // Set the visibility of buttons
        if (screenTag.startsWith("HISTORY")) {

            if (mHistoryLayout != null) {
                mHistoryLayout.setVisibility(View.VISIBLE);
            }

            switch (screenTag) {
                case "HISTORY_SAVED":
                    if ( mHistorySavedButton != null )
                        mHistorySavedButton.setActive(true);
                    break;
                case "HISTORY_SENT":
                    if ( mHistorySentButton != null )
                        mHistorySentButton.setActive(true);
                    break;
                case "HISTORY_SENDING":
                    if ( mHistorySendingButton != null )
                        mHistorySendingButton.setActive(true);
                    break;
                default:
                    if ( mHistoryButton != null )
                        mHistoryButton.setActive(true);
                    break;
            }

        } else if (screenTag.startsWith("FORM") || screenTag.startsWith("PREPOP")) {
            if (mFormsLayout == null) {return;}
            mFormsLayout.setVisibility(View.VISIBLE);
            switch (screenTag) {
                case "FORM_VIEW":
                    // With no order number, attach, send, park and clear all become visible. With
                    // an order number, park is only set inactive and stays GONE from the reset, so
                    // three buttons show.
                    if (orderNumber == null) {
                        for (InkworksButton button : mFormEditButtons) {
                            button.setVisibility(View.VISIBLE);
                        }
                    } else {
                        for (InkworksButton button : mFormEditButtons) {
                            if (button.getId() == R.id.ibParkButton) {
                                button.setActive(false);
                            } else {
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // Prepop, create folder and refresh are shown; delete folder is hidden again. All
                // of them stay inactive from the reset.
                case "FORM_LIST":
                    for (InkworksButton button : mFormScreenButtons) {
                        button.setVisibility(View.VISIBLE);
                    }
                    mDeleteFolderButton.setVisibility(View.GONE);
                    break;
                case "PREPOP":
                    // Refresh is already GONE from the reset; only the prepop button appears.
                    mRefreshButton.setVisibility(View.GONE);
                    mPrepopButton.setVisibility(View.VISIBLE);
                    break;
            }
        } else if ( screenTag.equals( "AUTO_SAVED" )) {
            // Shows the history row with the sending button marked active.
            mHistoryLayout.setVisibility(View.VISIBLE);
            mHistorySendingButton.setActive(true);
        } else if ( screenTag.equals( "PATIENT" )) {
            // Otherwise this leaves the reset state as it is, with back and home visible.
            if (mRefreshButton != null) {
                mRefreshButton.setVisibility(View.GONE);
            }
        } else {
            // Any tag not matched above, including "HOME", swaps back and home for logout; "HOME"
            // also makes refresh visible.
            if (screenTag.equals("HOME") && mRefreshButton != null) {
                mRefreshButton.setVisibility(View.VISIBLE);
            }

            // Back and logout are not checked separately; they are set and nulled together with
            // mHomeButton.
            if ( mHomeButton == null) {return;}
            mHomeButton.setVisibility( View.GONE );
            mBackButton.setVisibility( View.GONE );
            mLogoutButton.setVisibility( View.VISIBLE );
        }
    }

    public FolderActionManager getFolderActionManager() {
        return folderActionManager;
    }

    /**
     * Returns early once the view has been destroyed. Otherwise it puts today's two-digit day on
     * the history button, hides logout, shows back as active and home as inactive, hides both
     * button rows, and deactivates every grouped button. The auto-saved button is not touched, so
     * only showAutoSaved controls it.
     */
    private void ResetButtons() {
        if (mHistoryButton == null) { return; }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        String strDate = simpleDateFormat.format(new Date());
        mHistoryButton.setHistoryText(strDate);

        mLogoutButton.setVisibility( View.GONE );

        mBackButton.setVisibility( View.VISIBLE );
        mHomeButton.setVisibility( View.VISIBLE );

        mBackButton.setActive(true);
        mHomeButton.setActive(false);

        mHistoryLayout.setVisibility( View.GONE );
        mFormsLayout.setVisibility( View.GONE );

        for (InkworksButton button : mHistoryButtons) {
            button.setActive(false);
        }

        for (InkworksButton button : mFormScreenButtons) {
            button.setActive(false);
            button.setVisibility(View.GONE);
        }

        for (InkworksButton button : mFormEditButtons) {
            button.setActive(false);
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the view to exist; mAutoSavedButton is null before onCreateView and after
     * onDestroyView.
     */
    public void showAutoSaved(boolean visible) {
        if (visible) {
            mAutoSavedButton.setVisibility(View.VISIBLE);
        } else {
            mAutoSavedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag, then posts the icon change to the UI thread so it can be called from any
     * thread. The fragment must be attached, because getActivity() is dereferenced both here and
     * inside the runnable. Two quick calls both show the later value, since each runnable reads
     * mConnected when it runs.
     */
    public void setConnection(final boolean connected) {
        mConnected = connected;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    mConnectionIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bar_icon_connection_on));
                } else {
                    mConnectionIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bar_icon_connection_off));
                }
            }
        });
    }

    /**
     * Rethrows the cast failure with a message naming the activity, so a host that lacks the
     * interface fails as soon as it attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * tag is one of the fixed strings given to ToolbarButtonListener, such as "BACK", "SEND" or
     * "FOLDER_CREATE".
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String tag, InkworksButton button);
    }

    /**
     * Keeps its tag and reports it, along with the clicked view cast to InkworksButton, to the
     * current listener.
     */
    private class ToolbarButtonListener implements View.OnClickListener {

        private String mTag;

        public ToolbarButtonListener(String tag) {
            mTag = tag;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onFragmentInteraction(mTag, (InkworksButton)v);
            }
        }
    }

}
