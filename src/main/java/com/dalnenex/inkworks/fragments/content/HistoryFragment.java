package com.dalnenex.inkworks.fragments.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.GetHistoryListCountAsync;
import com.dalnenex.inkworks.data.Async.GetHistoryListItemsAsync;
import com.dalnenex.inkworks.data.EFormListDataSource;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.UserApplicationDataSource;
import com.dalnenex.inkworks.data.list.HistoryList;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.data.table.UserApplicationRelationship;
import com.dalnenex.inkworks.fragments.ContentFragment;
import com.dalnenex.inkworks.util.FontCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the saved transactions of one history screen (history, pending, parked, sent or
 * autosaved), chosen by mCurrentScreen, and lets a long press reopen a form.
 */
public class HistoryFragment extends ContentFragment implements GetHistoryListItemsAsync.HistoryListLoadHandler , GetHistoryListCountAsync.HistoryCountLoadHandler {

    /** Debug Tag */
    private static final String TAG = "HistoryFragment";

    /** Private reference for database data source */
    private EFormListDataSource mEFormListItemDataSource;

    /** Private reference for database data source */
    private PrepopDataSource mPrepopDataSource = null;

    /** Private reference for database data source */
    private TransactionDataSource mTransactionDataSource;

    /** Async task for getting the inkworksListItems */
    private GetHistoryListItemsAsync mTask = null;

    /** Async task for getting the History Count */
    private GetHistoryListCountAsync mGetHistoryListCountAsync = null;

    /** The list view to show the list items on */
    private ListView mList;

    /** The current screen being viewed */
    private String mCurrentScreen;

    /** Reference to the transactions we loaded */
    private List<Transaction> mListTransactions;

    /** Custom Font face */
    private Typeface tf;

    /**
     * Default Constructor for HistoryFragment
     */
    public HistoryFragment() {
        setCurrentScreen("HISTORY");
        setTitle("HISTORY");
    }

    /**
     * Custom Constructor with arguments to set title and type of history
     */
    public HistoryFragment(String prepopTitle) {
        setCurrentScreen(prepopTitle);

        // Maps the screen key to its toolbar title: "HISTORY_SENDING" shows as PENDING and
        // "HISTORY_SAVED" as PARKED. Any key not listed falls back to the HISTORY title, but
        // mCurrentScreen still keeps the key as given.
        switch(prepopTitle){
            case "HISTORY_SENDING":
                setTitle("PENDING");
                break;
            case "HISTORY_SAVED":
                setTitle("PARKED");
                break;
            case "HISTORY_SENT":
                setTitle("SENT");
                break;
            case "AUTO_SAVED":
                setTitle("AUTOSAVED");
                break;
            default:
                setTitle("HISTORY");
                break;
        }
    }

    /**
     * New instance method for the history fragment
     * @param prepopTitle
     * @return A new instance of the fragment
     */
    public static HistoryFragment newInstance(String prepopTitle) {
        HistoryFragment fragment = new HistoryFragment (prepopTitle);
        // Kept in the arguments too, as a fragment the system recreates is built by the default
        // constructor.
        Bundle args = new Bundle();
        args.putString("SCREEN", prepopTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /*******************************************************************************************/
    /* DEFAULT FRAGMENT METHODS                                                                */
    /*******************************************************************************************/

    /**
     * Need to override onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) setCurrentScreen(getArguments().getString("SCREEN"));

        // Initialise the Data Source
        mEFormListItemDataSource = new EFormListDataSource(getActivity());
        mPrepopDataSource = new PrepopDataSource(getActivity());
        mTransactionDataSource = new TransactionDataSource(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Need to override on Create view
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return The newly inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getNewView(inflater);

        // Each known screen key picks a toolbar colour and icon. A key outside these five sets
        // neither, and the toolbar keeps whatever it had before.
        if (mCurrentScreen.equals("HISTORY")){
            setColour(getActivity().getResources().getColor(R.color.blumine));
            onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_history);
        }else if (mCurrentScreen.equals("HISTORY_SAVED")) {
            setColour(getActivity().getResources().getColor(R.color.ship_cove));
            onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_parked);
        } else if (mCurrentScreen.equals("HISTORY_SENDING")) {
            setColour(getActivity().getResources().getColor(R.color.blumine));
            onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_pending);
        } else if (mCurrentScreen.equals("HISTORY_SENT")) {
            setColour(getActivity().getResources().getColor(R.color.medium_purple));
            onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_sent);
        } else if (mCurrentScreen.equals("AUTO_SAVED")) {
            setColour(getActivity().getResources().getColor(R.color.сornflower_blue));
            onSetTitle(mTitle, this, R.drawable.bar_icon_autosave);
        }

        // Set visible buttons for the current screen
        setVisibleButtons(mCurrentScreen);

        // Set ourselves in the service. This is so we can force a refresh from any point
        InkworksService.getInstance().setHistoryInstance(this);
        // The fragment registers itself with the service so other code can call refreshList.
        // onDestroyView removes it again.
        return view;
    }

    /**
     * Need to override on destroy view. We will cancel our async task
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remove any reference to this fragment from the service
        InkworksService.getInstance().setHistoryInstance(null);

        // Clean up the forms list task
        if (mTask != null) {
            // Cancels loads still running so their callbacks do not touch mList after it is nulled
            // below.
            mTask.cancel(true);
            mTask = null;
        }

        // Clean up the count task
        if (mGetHistoryListCountAsync != null){
            mGetHistoryListCountAsync.cancel(true);
            mGetHistoryListCountAsync = null;
        }

        //Clear Transactions from memory
        mListTransactions = null;

        // The adapter and listener are detached before the view reference is dropped. From here
        // until the next onCreateView, mList is null.
        mList.setAdapter(null);
        mList.setOnItemLongClickListener(null);
        mList = null;
    }

    /**
     * Clean up any data source references that we have
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Finished with our data source
        mEFormListItemDataSource = null;
        mPrepopDataSource = null;
        mTransactionDataSource = null;
        // mCurrentScreen is null after this point. Methods that call equals on it must not run
        // once the fragment is destroyed.
        mCurrentScreen = null;
    }

    /*******************************************************************************************/
    /* CONTENT FRAGMENT METHODS                                                                */
    /*******************************************************************************************/

    /**
     * PUBLIC METHOD: Method to get the type of history screen we are viewing
     * @return The current history screen
     */
    public String getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * PUBLIC METHOD: Method to set the type of history screen we are viewing
     * @param mCurrentScreen
     */
    public void setCurrentScreen(String mCurrentScreen) {
        this.mCurrentScreen = mCurrentScreen;
    }

    /**
     * PUBLIC METHOD: Method to be called when a data change is notified and we need
     * to refresh the content of this fragment. For now this just means the history
     * list is reloaded from the database
     * @param typeAny - Boolean If true, the list is only refreshed when not on the parked or autosaved tab; if false, it is always refreshed
     */
    public void refreshList(boolean typeAny) {
        // With typeAny true, the parked and autosaved screens are skipped and every other screen
        // reloads. With typeAny false, every screen reloads.
        if (!typeAny || !(mCurrentScreen.equals("HISTORY_SAVED") || mCurrentScreen.equals("AUTO_SAVED") )) {
            // Kick off an async task to load forms list items from database
            if(mTask == null){
                mTask = new GetHistoryListItemsAsync( getActivity(), this );
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentScreen);
            }
        }
    }

    /**
     * PUBLIC METHOD: When the callback for loading the history list has been completed then
     * this method will be invoked. The loaded transactions are shown in the list.
     * @param listTransactions The list of inkworksListItems loaded from the database
     * @param type
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleHistoryList(List<Transaction> listTransactions, String type) {
        if (listTransactions == null) {
            Toast.makeText(getActivity(), getString(R.string.toast_error_load_history), Toast.LENGTH_LONG).show();
        } else {
            // The full loaded list is kept separately from the adapter so the search box can
            // filter it and later restore it.
            mListTransactions = listTransactions;
            mList.setAdapter(new HistoryList(getActivity(), mListTransactions));
            mTask = null;
        }
    }

    /**
     * PUBLIC METHOD: When the callback for loading the AutoSaved count has been completed then
     * this method will be invoked. Turn autosave visibility on or off based on response
     * @param count The number of auto-saved transactions
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleHistoryCount(int count, String type) {
        // The toolbar's autosaved entry is shown only when at least one autosaved transaction
        // exists. A count of zero hides it.
        InkworksService.getInstance().getMainInstance().getToolbarFragment().showAutoSaved(count > 0);
        // Clearing the reference stops onDestroyView from cancelling a task that has already
        // finished.
        mGetHistoryListCountAsync = null;
    }

    /*******************************************************************************************/
    /* HELPER METHODS                                                                          */
    /*******************************************************************************************/

    /**
     * METHOD: Method to inflate the view variable
     * @param inflater
     * @return The newly inflated view
     */
    private View getNewView(LayoutInflater inflater) {

        if (tf == null) {
            // The typeface is looked up only once per fragment instance and then reused across
            // view recreations.
            tf = FontCache.get("Lato Family/Lato-Regular.ttf", getActivity());
        }

        // Inflate the view
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_history, null);
        mList = view.findViewById(R.id.listView);

        TextView historyHeaderFormName = view.findViewById(R.id.historyHeaderFormName);
        TextView historyHeaderPrepopIDLabel = view.findViewById(R.id.historyHeaderPrepopID);
        TextView historyHeaderStarted = view.findViewById(R.id.historyHeaderStarted);
        TextView historyHeaderSaved = view.findViewById(R.id.historyHeaderSaved);
        TextView historyHeaderSent = view.findViewById(R.id.historyHeaderSent);
        TextView historyHeaderStatus = view.findViewById(R.id.historyHeaderStatus);

        final EditText editTextSearchPrepopId = view.findViewById(R.id.EditTextSearchPrepopId);
        Button buttonSearchPrepopId = view.findViewById(R.id.buttonSearchPrepopId);

        buttonSearchPrepopId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchString = editTextSearchPrepopId.getText().toString();

                // An empty search restores the full list. Otherwise both sides are lowercased, so
                // "ab" matches a prepop name "XAbY" as a case-insensitive substring.
                if (!searchString.equals("")) {
                    searchString = searchString.toLowerCase();
                    // A search made before the first load completes is ignored, and the list is
                    // left unchanged.
                    if (mListTransactions == null){
                        // records list has not been loaded yet
                        return;
                    }
                    // filter state
                    List<Transaction> tempList = new ArrayList<>();
                    for (Transaction transaction : mListTransactions) {
                        // Transactions with no prepop name never match a non-empty search.
                        if (transaction.getPrepopName() != null && transaction.getPrepopName().toLowerCase().contains(searchString)) {
                            tempList.add(transaction);
                        }
                    }

                    mList.setAdapter( new HistoryList(getActivity(), tempList) );
                } else {
                    // no search string, reset list to full state.
                    mList.setAdapter(new HistoryList(getActivity(), mListTransactions));
                }
            }
        });

        historyHeaderFormName.setTypeface(tf);
        historyHeaderPrepopIDLabel.setTypeface(tf);
        historyHeaderStarted.setTypeface(tf);
        historyHeaderSaved.setTypeface(tf);
        historyHeaderSent.setTypeface(tf);
        historyHeaderStatus.setTypeface(tf);

        // On the autosaved screen the "sent" column shows the autosave time, so its header is
        // relabelled.
        if(mCurrentScreen.equals("AUTO_SAVED")){
            historyHeaderSent.setText("Form Auto Saved");
        }

        // Create the async task for populating the forms list
        refreshList(false);

        // Set up the list view selector
        mList.setSelector(R.drawable.list_selector);
        mList.setDrawSelectorOnTop(true);

        // Pending items cannot be selected; long touching any other item opens the form
        mList.setChoiceMode(
                !mCurrentScreen.equals("HISTORY_SENDING") ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE
        );
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // canProcess blocks further long presses while the lookups for one press are running.
            // Every path that ends a press sets it back to true.
            private boolean canProcess = true;

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final Transaction item = ((HistoryList) mList.getAdapter()).getItem(position);
                final String status = item.getStatus();

                // Only parked, sent and autosaved rows react. Any other status returns false,
                // leaving the long press unconsumed.
                if (canProcess && (status.equals("Parked") || status.equals("Sent") || status.equals("AutoSaved"))) {
                    canProcess = false;
                    InkworksService.getInstance().setFormListOrigin(false);

                    // get the form list first
                    new AsyncTask<Void, Void, InkworksListItem>() {
                        private PrepopForm prepop;

                        @Override
                        protected InkworksListItem doInBackground(Void... params) {
                            UserApplicationDataSource source = new UserApplicationDataSource(getActivity());
                            InkworksListItem inkworksListItem = null;
                            try {
                                // Each data source is opened for this lookup only and closed in
                                // the finally block, even when an exception occurs.
                                mEFormListItemDataSource.open(false);
                                inkworksListItem = mEFormListItemDataSource.getListItemFromFormId(item.getFormId());

                                if (!(inkworksListItem.isLockAfterSend() && status.equals("Sent"))) {
                                    // ensure this user is not hidden from this form
                                    source.open(true);
                                    UserApplicationRelationship userApp = null;
                                    if (inkworksListItem != null) {
                                        userApp = source.getUserApplicationFromInkworksListItemFKey(inkworksListItem.getFormId());
                                    }

                                    // If the user's relationship to the form is "Hidden", the
                                    // result becomes null. onPostExecute then only logs and
                                    // re-enables presses.
                                    if (inkworksListItem != null && !userApp.getStatus().equals("Hidden")) {
                                        prepop = null;
                                        // A prepop id of -1 means the transaction has no prepop,
                                        // so prepop stays null.
                                        if (item.getPrepopId() != -1L) {
                                            // get the prepop
                                            try {
                                                mPrepopDataSource.open(false);
                                                prepop = mPrepopDataSource.getPrepopForm(item.getPrepopId());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Closed in its own finally, so a failed prepop
                                                // lookup still returns the form item with a null
                                                // prepop.
                                                mPrepopDataSource.close();
                                            }
                                        }
                                    } else {
                                        inkworksListItem = null;
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in the lookup is treated the same as a missing form.
                                inkworksListItem = null;
                                e.printStackTrace();
                            } finally {
                                source.close();
                                mEFormListItemDataSource.close();
                            }

                            return inkworksListItem;
                        }

                        @Override
                        protected void onPostExecute(final InkworksListItem inkworksListItem) {
                            super.onPostExecute(inkworksListItem);
                            if (inkworksListItem == null) {
                                Log.d(HistoryFragment.class.getName(), "getNewView - onItemLongClick - item.getFormId(): " + item.getFormId() + ", inkworksListItem == null");
                                canProcess = true;
                            } else {
                                // A sent form whose list item is locked after send cannot be
                                // opened, even read only.
                                if (inkworksListItem != null && inkworksListItem.isLockAfterSend() && status.equals("Sent")) {
                                    // Must not allow access to edit forms that have been sent - and are locked
                                    Toast.makeText(getActivity(), R.string.toast_form_is_locked, Toast.LENGTH_SHORT).show();
                                    canProcess = true;
                                } else {
                                    if (status.equals("AutoSaved")) {
                                        // this is for BACKING UP an autosaved form to resume as parked
                                        new AsyncTask<Void, Void, Transaction>() {
                                            @Override
                                            protected Transaction doInBackground(Void... params) {
                                                Transaction parkedTransaction = null;
                                                try {
                                                    mTransactionDataSource.open(false);
                                                    parkedTransaction = mTransactionDataSource.getTransactionFromId(item.getAutoSaveTransactionId());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    mTransactionDataSource.close();
                                                }
                                                return parkedTransaction;
                                            }

                                            @Override
                                            protected void onPostExecute(Transaction parkedTransaction) {
                                                super.onPostExecute(parkedTransaction);
                                                // The trailing true, unlike the false used for
                                                // parked rows, marks that the form is being opened
                                                // from an autosave.
                                                onRequestNavigate("FORM_VIEW", inkworksListItem, parkedTransaction, prepop, null, false, item, true);
                                                canProcess = true;
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else if (status.equals("Sent")) {
                                        // this is for VIEWING a read only sent/submitted form
                                        onRequestNavigate("FORM_VIEW", inkworksListItem, item, prepop, null, true);
                                        canProcess = true;
                                    } else {
                                        // this is for re-opening a parked form, we need to check for autosave
                                        new AsyncTask<Void, Void, Transaction>() {
                                            @Override
                                            protected Transaction doInBackground(Void... params) {
                                                Transaction autoSavedTransaction = null;
                                                try {
                                                    mTransactionDataSource.open(false);
                                                    autoSavedTransaction = mTransactionDataSource.getLinkedAutoSavedTransaction(item.getColumnIndex());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    mTransactionDataSource.close();
                                                }
                                                return autoSavedTransaction;
                                            }

                                            @Override
                                            protected void onPostExecute(final Transaction autoSavedTransaction) {
                                                super.onPostExecute(autoSavedTransaction);
                                                // The autosave's sent date is compared with the
                                                // parked save time. The user is asked to confirm
                                                // only when the autosave is strictly newer.
                                                if (autoSavedTransaction != null && autoSavedTransaction.getSentDate().after(item.getSavedDateTime())) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                                            .setMessage("An auto-saved version of the form has been recovered with newer data.\nAre you sure you wish to abandon the recovered form and open the older parked version?")
                                                            .setTitle("Are you sure?")
                                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    // Cancel leaves for the home screen instead of
                                                                    // opening either version.
                                                                    onRequestNavigate("HOME");
                                                                    canProcess = true;
                                                                }
                                                            })
                                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    // Confirming opens the older parked version and
                                                                    // passes the recovered autosave along.
                                                                    onRequestNavigate("FORM_VIEW", inkworksListItem, item, prepop, null, false, autoSavedTransaction, false);
                                                                }
                                                            })
                                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                public void onCancel(DialogInterface dialog) {
                                                                    // Back or a tap outside leaves the list as it is.
                                                                    canProcess = true;
                                                                }
                                                            })
                                                            .create();
                                                    alertDialog.show();
                                                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE ).setTextColor( getResources().getColor( R.color.Dark_Blue ));

                                                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                    b.setTextColor( getResources().getColor( R.color.Dark_Blue ));
                                                    b.setTextColor( getResources().getColor( R.color.Dark_Blue ));

                                                    // Presses stay blocked while the dialog is open.
                                                    // Cancel, back or a tap outside sets canProcess back to true.
                                                    canProcess = false;
                                                } else {
                                                    // With no newer autosave, the parked form opens
                                                    // directly, along with the autosave if there is one.
                                                    onRequestNavigate("FORM_VIEW", inkworksListItem, item, prepop, null, false, autoSavedTransaction, false);
                                                    canProcess = true;
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Returning true consumes the long press so no click follows it.
                    return true;
                } else {
                    return false;
                }

            }
        });

        // The autosaved count is always queried, on every screen, because it drives the toolbar's
        // autosaved entry and not this list.
        mGetHistoryListCountAsync = new GetHistoryListCountAsync(getActivity(), this);
        mGetHistoryListCountAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "AUTO_SAVED");

        return view;
    }
}
