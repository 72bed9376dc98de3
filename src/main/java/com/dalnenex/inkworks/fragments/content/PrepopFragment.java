/*
 * Shows a list of prepop forms loaded in the background from the prepop and form-list data
 * sources, either every visible prepop or only those for one current form. mCurrentItem and
 * mShowAllPrepop together decide which query runs: with no current item the full list is forced,
 * and setShowAllPrepop switches between the two modes and reloads. Each loaded prepop is paired
 * with the name of the form it belongs to, and the loaded PrepopList is kept so the name search
 * can filter it and later restore it. A long press opens the chosen prepop in the form view, first
 * looking up its form when the list is not limited to one form.
 */
package com.dalnenex.inkworks.fragments.content;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.EFormListDataSource;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.list.PrepopList;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.fragments.ContentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrepopFragment extends ContentFragment {

    private ListView mList;
    /**
     * Full list from the last load; the search builds filtered adapters from it without changing
     * it, so clearing the search can show it again.
     */
    private PrepopList mPrepopList;
    private Button mNoDataButton;
    /**
     * Load in progress, kept so onDestroyView can cancel it; onPostExecute clears it when the load
     * finishes.
     */
    private AsyncTask<Object, Object, PrepopList> mTask = null;
    /**
     * Form the list can be limited to; null means no form is selected and only the full list is
     * possible.
     */
    private InkworksListItem mCurrentItem;
    private PrepopDataSource mPrepopDataSource;
    private EFormListDataSource mEFormListDataSource;
    /**
     * setCurrentItem keeps this in step with mCurrentItem: true when there is no current item,
     * false when one is given.
     */
    private boolean mShowAllPrepop = true; // Set flag to show all prepop

    /**
     * Fragment Constructor
     */
    public PrepopFragment() {
        // With no item given, show-all is forced on.
        setCurrentItem(null);
        setTitle("PREPOP FORMS");
    }

    /**
     * Fragment Constructor
     */
    public PrepopFragment(InkworksListItem currentItem) {

        // Sets mCurrentItem first because the title below reads the form name from it.
        setCurrentItem(currentItem);

        if (currentItem == null) {
            this.setTitle("PREPOP FORMS");

        } else {
            this.setTitle("PREPOP FORMS [" + mCurrentItem.getFormName() + "]");

        }
    }

    /**
     * Create a new instance of PrepopFragment
     */
    public static PrepopFragment newInstance(InkworksListItem currentItem) {
        PrepopFragment myFragment = new PrepopFragment(currentItem);
        return myFragment;
    }

    /**
     * Called when the fragment is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create new data source
        mPrepopDataSource = new PrepopDataSource(getActivity());
        // The data sources last for the fragment's lifetime; each background task opens them and
        // closes them again in a finally block.
        mEFormListDataSource = new EFormListDataSource(getActivity());
    }

    /**
     * Loads the list on the thread pool and sets it as the adapter when the load is done. Each
     * call starts a new task and replaces the one held in mTask.
     */
    public void refreshList() {

        mTask = new AsyncTask<Object, Object, PrepopList>() {
            @Override
            protected PrepopList doInBackground(Object... params) {
                try {

                    PrepopFragment.this.mPrepopDataSource.open(true);
                    List<PrepopForm> list;

                    // Show-all mode, or having no current form, loads every visible prepop;
                    // otherwise only the prepops for the current form's id are loaded.
                    if (mShowAllPrepop || mCurrentItem == null) {
                        list = PrepopFragment.this.mPrepopDataSource.getVisiblePrepopForms();

                    } else {
                        list = PrepopFragment.this.mPrepopDataSource.getPrepopFormsVisible(mCurrentItem.getFormId());
                    }
                    HashMap<PrepopForm, String> mFieldCountMap;

                    if (list != null) {
                        PrepopFragment.this.mEFormListDataSource.open(false);
                        mFieldCountMap = new HashMap<>();
                        for (PrepopForm eachPrepop : list) {
                            // The map's value is the name of the form each prepop belongs to. If
                            // no list item is found for that form, the lookup deletes the prepop,
                            // and it is left out of the list.
                            InkworksListItem formItem = PrepopFragment.this.mEFormListDataSource
                                    .getListItemFromFormId(eachPrepop.getFormId(),
                                            PrepopFragment.this.mPrepopDataSource, eachPrepop);
                            if (formItem != null)
                                mFieldCountMap.put(eachPrepop, formItem.getFormName());

                        }
                        // Keeps only the prepops that got a form name so the list and the map
                        // match: if three prepops load and one form lookup returns null, two rows
                        // remain.
                        list.retainAll(mFieldCountMap.keySet());
                        return
                                new PrepopList(getActivity(), list, mFieldCountMap);


                    } else {
                        // A null list, like an exception below, ends by returning null, which
                        // leaves the ListView with no adapter and no stored list for the search.
                        Log.d(PrepopFragment.class.getName(), "list == null");

                    }
                } catch (Exception ex) {
                    Log.e(PrepopFragment.class.getName(),
                            "refreshList - Exception getting prepop list: " + ex.toString(), ex);
                } finally {
                    // Both sources are closed whether the load succeeded, found nothing or threw.
                    PrepopFragment.this.mPrepopDataSource.close();
                    PrepopFragment.this.mEFormListDataSource.close();

                }
                return null;
            }

            @Override
            protected void onPostExecute(PrepopList result) {
                super.onPostExecute(result);

                // Storing the result lets the search filter it; a null result also clears the
                // stored list.
                mPrepopList = result;
                mList.setAdapter(result);
                mTask = null;
            }

        };
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void setShowAllPrepop(boolean showAllPrepop) {

        // Any request when there is no current item changes nothing and does not reload,
        // because show all is already forced.
        if (mCurrentItem != null) {
            mShowAllPrepop = showAllPrepop;

            // The new mode updates the window title through the main instance, and refreshList
            // then reloads with the query that matches the mode.
            if (mShowAllPrepop) {
                this.setTitle("PREPOP FORMS");
                InkworksService.getInstance().getMainInstance().setWindowTitle(mTitle, R.drawable.inkwrx_bar_icon_prepop);

            } else {
                this.setTitle("PREPOP FORMS[" + mCurrentItem.getFormName() + "]");
                InkworksService.getInstance().getMainInstance().setWindowTitle(mTitle, R.drawable.inkwrx_bar_icon_prepop);

            }
            refreshList();
        }
    }

    /**
     * Builds the fragment view
     */
    private View getNewView(LayoutInflater inflater) {
        // Inflates the prepop layout, wires the search button and the long-press handler, and
        // starts the first load. mList is bound before refreshList so the load's onPostExecute has
        // a list to fill.
        View view = inflater.inflate(R.layout.fragment_prepop, null);
        mList = (ListView) view.findViewById(R.id.listView);

        // The Lato font is loaded from assets and applied to both column headers.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato Family/Lato-Regular.ttf");

        TextView headerName = (TextView) view.findViewById(R.id.prepopHeaderFormName);
        TextView headerId = (TextView) view.findViewById(R.id.prepopHeaderId);
        final EditText EditTextSearchPrepopId = (EditText) view.findViewById(R.id.EditTextSearchPrepopId);
        Button buttonSearchPrepopId = (Button) view.findViewById(R.id.buttonSearchPrepopId);


        buttonSearchPrepopId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty search shows the full stored list again; any other text filters it.
                String searchStr = EditTextSearchPrepopId.getText().toString();
                if (!(searchStr.equals(""))) {
                    // Convert find string to lower
                    String find_	= searchStr.toLowerCase();
                    // Nothing is filtered until a load has produced a list.
                    if(PrepopFragment.this.mPrepopList==null) return;

                    List<PrepopForm> list=new ArrayList<PrepopForm>();
                    List<PrepopForm> inpList=PrepopFragment.this.mPrepopList.getList();
                    // Case-insensitive substring match on the prepop name that skips prepops
                    // without a name; for example, the text "Adm" becomes "adm" and matches a
                    // prepop named "Admission Form".
                    for(PrepopForm eachPrepop : inpList){
                        if((eachPrepop.getPrepopName()!=null)&&(eachPrepop.getPrepopName().toLowerCase().contains(find_)) ){
                            list.add(eachPrepop);
                        }
                    }
                    // Copies the form-name entries for the matches so the filtered adapter shows
                    // the same form names as the full list.
                    HashMap<PrepopForm, String> mFieldCountMap = new HashMap<>();
                    HashMap<PrepopForm, String>  inpMap=PrepopFragment.this.mPrepopList.getmFieldCount();
                    for(PrepopForm eachPrepop : list){
                        mFieldCountMap.put(eachPrepop, inpMap.get(eachPrepop));
                    }
                    // Only the adapter changes here; mPrepopList keeps the full list.
                    mList.setAdapter(new PrepopList(getActivity(), list, mFieldCountMap));
                }
                else {
                    mList.setAdapter(mPrepopList);
                }
            }
        });

        headerName.setTypeface(font);
        headerId.setTypeface(font);

        refreshList();

        // Single-choice mode with the selector drawn on top highlights the pressed row.
        mList.setSelector(R.drawable.list_selector);
        mList.setDrawSelectorOnTop(true);
        mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Guards against starting a second form lookup while one is still running. While it is
            // false, a long press in the show-all mode is ignored.
            private boolean canProcess = true;

            /**
             * itemLongClick: Begins editing of the prepop item
             */
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Set chosen prepop as current

                final PrepopForm currentPrepop = ((PrepopList) mList.getAdapter()).getItem(position);

                // The prepop is read from whichever adapter is showing, so a position in a
                // filtered list picks the matching row.
                try {
                    // With a current form and show-all turned off, the form is already known and
                    // the editor opens at once.
                    if (!(mShowAllPrepop) && !(mCurrentItem == null)) {
                        onRequestNavigate("FORM_VIEW", mCurrentItem, currentPrepop);

                    } else if (canProcess) {
                        // Clearing the flag before the lookup starts blocks further long presses
                        // until onPostExecute sets it back.
                        canProcess = false;
                        new AsyncTask<Void, Void, InkworksListItem>() {
                            @Override
                            protected InkworksListItem doInBackground(Void... params) {

                                InkworksListItem item = null;

                                try {
                                    mEFormListDataSource.open(false);
                                    // The one-argument lookup finds the form item for this
                                    // prepop's form id; any exception leaves the result null.
                                    item = mEFormListDataSource.getListItemFromFormId(currentPrepop.getFormId());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    mEFormListDataSource.close();
                                }

                                return item;
                            }

                            @Override
                            protected void onPostExecute(InkworksListItem result) {
                                super.onPostExecute(result);
                                // Navigation happens only when the form was found, but canProcess
                                // is reset either way so the next long press works.
                                if (result != null)
                                    onRequestNavigate("FORM_VIEW", result, currentPrepop);
                                canProcess = true;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returning true consumes the long press.
                return true;

            }
        });


        return view;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getNewView(inflater);

        onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_prepop);
        setColour(getActivity().getResources().getColor(R.color.aqua_forest));
        setVisibleButtons("PREPOP");

        // Registers this fragment with the service; onDestroyView clears the registration again.
        InkworksService.getInstance().setPrepopInstance(this);
        // The main screen's prepop button shows as active while the list is limited to one form.
        InkworksService.getInstance().getMainInstance().setPrepopButtonActive(!mShowAllPrepop);
        return view;
    }

    /**
     * Called when the view for this fragment is destroyed
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InkworksService.getInstance().setPrepopInstance(null);
        // Cancelling the load keeps its onPostExecute from running against mList after mList is
        // cleared below.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mPrepopList = null;
        mList.setAdapter(null);
        mList.setOnItemLongClickListener(null);
        mList = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the current item and both data sources once the fragment itself is destroyed,
        // after its view is gone.
        mCurrentItem = null;
        mPrepopDataSource = null;
        mEFormListDataSource = null;
    }


    public InkworksListItem getCurrentItem() {
        return mCurrentItem;
    }


    /**
     * Derives the show-all flag from the item: no item forces the full list, while an item limits
     * the list to that form until setShowAllPrepop changes it.
     */
    public void setCurrentItem(InkworksListItem currentItem) {
        mCurrentItem = currentItem;
        if (mCurrentItem == null) {
            mShowAllPrepop = true;
        } else {
            mShowAllPrepop = false;
        }
    }

}
