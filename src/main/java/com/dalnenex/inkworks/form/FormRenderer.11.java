package com.dalnenex.inkworks.form;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.FormDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.ui.ScaleFrameLayout;
import com.dalnenex.inkworks.ui.StrokesView;
import com.dalnenex.inkworks.util.BaseLogger;
import com.dalnenex.inkworks.util.FileSystemAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Loads the form descriptor in the background and handles panel visibility, scrolling to the
 * selected field, the touch and click listeners, and the page server that tracks which pages
 * are shown.
 */
public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {

    /**
     * Scrolls the visible frame to the touched field.
     */
    private class OnEditTextTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            scrollToSelectedField(view);
            return false;
        }
    }

    private class ActvOnEditTextTouchListener extends OnEditTextTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(view instanceof AutoCompleteTextView){
                AutoCompleteTextView v = (AutoCompleteTextView)view;

                String inputText = v.getText().toString();
                // Filtering is done only for non-empty text, so an empty field shows the adapter's
                // current list unfiltered.
                if(!inputText.equals("")) {
                    ((ArrayAdapter)v.getAdapter()).getFilter().filter(inputText);
                }

                v.showDropDown();
            }

            // Returns false through the parent listener, so the touch is not consumed and the view
            // still handles it normally.
            return super.onTouch(view, motionEvent);
        }
    }

    /**
     * <h1>Page Server</h1>
     * <p>A class that handles the showing of pages by keeping track of whether or not the page
     * should show.</p>
     */
    public class PageServer {
        private AsyncTask<Void, Void, Void> triggerFieldAsync = null;

        private HashMap<String, Boolean> mWaitingTriggerFieldNameHashMap = new HashMap<>();

        private HashMap<Integer, PageDescriptor> mPages = new HashMap<>();

        private List<PageDescriptor> mServedPages = new ArrayList<>();

        public PageServer(List<PageDescriptor> pageDescriptors) {
            for (PageDescriptor pageDescriptor : pageDescriptors) {
                // Keys are assigned from the current map size, so pages are numbered 0, 1, 2 ...
                // in list order; the navigation methods below rely on these keys being contiguous.
                mPages.put(mPages.size(), pageDescriptor);

                if (pageDescriptor.shouldShow()) {
                    mServedPages.add(pageDescriptor);
                }
            }
        }

        /**
         * Get the mutable map of pages.
         *
         * @return map of all page descriptors.
         */
        public HashMap<Integer, PageDescriptor> getPages() {
            return mPages;
        }

        /**
         * Trigger the field conditions of a specific field.
         *
         * @param fieldName   The name of the field that triggered the condition.
         * @param conditionOn If the condition on the field is on.
         */
        public void triggerFieldConditions(String fieldName, boolean conditionOn) {
            mWaitingTriggerFieldNameHashMap.put(fieldName, conditionOn);

            // At most one drain task runs at a time; further calls only record the field name and
            // its latest state, and a repeated name overwrites the earlier state so it is
            // processed once.
            if (triggerFieldAsync != null)  {
                return;
            }
            else {
                triggerFieldAsync = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        // Drains the queue until no field names remain, so names added by
                        // triggerFieldConditions while this task runs are picked up in a later
                        // pass of the same task rather than starting a second one.
                        while (mWaitingTriggerFieldNameHashMap.size() > 0) {
                            Set<String> waitingPageHashMap;

                            try {
                                // Clone to avoid Concurrent Modification exceptions.
                                waitingPageHashMap = new TreeSet<>(mWaitingTriggerFieldNameHashMap.keySet());
                            }
                            catch (ConcurrentModificationException ignored) {
                                continue;
                            }

                            final HashMap<Integer, PageDescriptor> pageDescriptorHashMap = mPageServer.getPages();
                            final PageDescriptor pageDescriptor = pageDescriptorHashMap.get(mPageToRender);

                            for (final String fieldNameProcessing : waitingPageHashMap) {
                                boolean fieldTriggerOnProcessing = false;
                                if (mWaitingTriggerFieldNameHashMap.containsKey(fieldNameProcessing)) {
                                    fieldTriggerOnProcessing = mWaitingTriggerFieldNameHashMap.get(fieldNameProcessing);
                                }

                                if (mWaitingTriggerFieldNameHashMap.containsKey(fieldNameProcessing))
                                    mWaitingTriggerFieldNameHashMap.remove(fieldNameProcessing);

                                // The current page is evaluated first and synchronously so its
                                // dynamic panels can be refreshed right away; the other pages are
                                // handled on a separate thread afterwards.
                                if (pageDescriptor.triggerField(fieldNameProcessing, fieldTriggerOnProcessing, pageDescriptorHashMap.values(), FormRenderer.this)) updateServerPages();

                                for (DynamicPanel dynamicPanel : pageDescriptor.getDynamicPanelList()) {
                                    processPanelVisibility(dynamicPanel);
                                }

                                final boolean finalFieldTriggerOnProcessing = fieldTriggerOnProcessing;
                                // One thread is started per processed field name. Each
                                // re-evaluates every page except the one being rendered, rebuilds
                                // the served pages and then publishes progress so the delegate can
                                // be told.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Set<Integer> otherPages = new TreeSet<>(pageDescriptorHashMap.keySet());
                                        otherPages.remove(mPageToRender);

                                        for (Integer i : otherPages) {
                                            pageDescriptorHashMap.get(i).triggerField(fieldNameProcessing, finalFieldTriggerOnProcessing, pageDescriptorHashMap.values(), FormRenderer.this);
                                        }

                                        updateServerPages();

                                        publishProgress();
                                    }
                                });
                                thread.start();
                            }
                        }
                        // Cleared before returning so the next triggerFieldConditions call starts
                        // a new drain task.
                        triggerFieldAsync = null;

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Void... values) {
                        super.onProgressUpdate(values);

                        // Only the last update of a batch reaches the delegate: while more trigger
                        // fields are still queued the callback is skipped, and it is also held
                        // back during navigation, when onPostExecute drives the next step instead.
                        if (mDelegate != null && !mNavigating && mWaitingTriggerFieldNameHashMap.size() == 0) {
                            mDelegate.triggeredField();
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // After navigation the initial calculations run first if they have not yet
                        // been set up; otherwise the handler goes straight to the page display
                        // check.
                        if (mNavigating){
                            if(isCalculationsNotInitialised()){
                                runInitialCalculations();
                            } else {
                                mHandler.displayPageCheck(mInitialLoad);
                            }
                        }
                    }
                };

                triggerFieldAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Update the list of server pages against the descriptor and pages field.
         */
        protected void updateServerPages() {
            List<PageDescriptor> serverList = new ArrayList<>();

            for (PageDescriptor page : mPages.values()) {
                if (page.shouldShow()) {
                    serverList.add(page);
                }
            }

            // The list is replaced rather than edited in place, so a caller holding the previous
            // list from getServedPages keeps a snapshot that does not change under it.
            mServedPages = serverList;
        }

        /**
         * Get the list of pages that have been served to the user.
         *
         * @return list of the server pages.
         */
        public List<PageDescriptor> getServedPages() {
            return mServedPages;
        }

        /**
         * Get the modified page number, this is the page's position with accordance to shown
         * pages.
         *
         * @param pageNumber Page number
         * @return new page number
         */
        public int getModdedPageNumber(int pageNumber) {
            // Returns the page's position among the shown pages. For example, if pages 0, 1 and 2
            // exist and only 0 and 2 are served, page 2 maps to 1. A page that is not served gives
            // -1.
            PageDescriptor moddedPageNumber = mPages.get(pageNumber);
            List<PageDescriptor> moddedPageList = new ArrayList<>();

            for (int i = 0; i < mPages.size(); i++) {
                if (mServedPages.contains(mPages.get(i))) {
                    moddedPageList.add(mPages.get(i));
                }
            }

            return moddedPageList.indexOf(moddedPageNumber);
        }

        /**
         * Get the last visible page number.
         *
         * @return Last page that is visible.
         */
        public int getLastPageNumber() {
            for (int i = mPages.size() - 1; i >= 0; i--) {
                if (mServedPages.indexOf(mPages.get(i)) > -1) {
                    return i;
                }
            }

            // Also returned when no page is served, so 0 cannot be told apart from a real last
            // page 0.
            return 0;
        }

        /**
         * Get the first visible page number.
         *
         * @return The page number of the first page that is visible.
         */
        public int getFirstPageNumber() {
            for (int i = 0; i < mPages.size(); ++i) {
                if (mServedPages.indexOf(mPages.get(i)) > -1) {
                    return i;
                }
            }

            // Also returned when no page is served.
            return 0;
        }

        /**
         * Can the user go back from the current page?
         *
         * @param pageNumber Current page number.
         * @return Page number of the previous visible page, or -1 if there is none.
         */
        public int canGoBackFrom(int pageNumber) {
            // The first and last checks let the method return -1 at the edge without scanning.
            if (pageNumber == getFirstPageNumber()) {
                return -1;
            }

            for (int i = pageNumber - 1; i >= 0; i--) {
                if (mServedPages.indexOf(mPages.get(i)) != -1) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * If the user can go forward from the current page?
         *
         * @param pageNumber Current page number.
         * @return Page number of next page that is visible, or -1 if there is none.
         */
        public int canGoForwardFrom(int pageNumber) {
            if (pageNumber == getLastPageNumber()) {
                return -1;
            }

            for (int i = pageNumber + 1; i < mPages.size(); i++) {
                if (mServedPages.indexOf(mPages.get(i)) != -1) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Get the page number that corresponds to the index.
         *
         * @param pageIndex Page index
         * @return Page number
         */
        public int getPageNumberFromIndex(int pageIndex) {
            // pageIndex is a position in the served list, not a page key; it must be below the
            // number of served pages.
            return mServedPages.get(pageIndex).getPageNumber();
        }
    }

    private boolean mIsFormDescriptorReady = false;
    private FormDescriptor mFormDescriptor;
    private FormDescriptorHandler mHandler;
    private boolean mInitialLoad;
    private int mPageToRender;
    private boolean mNavigating;

    private FragmentActivity mContext;
    private Fragment fragment;


    // Container of references to access container views from a child view
    private HashMap<DynamicPanel, LinearLayout> mRepeatingPanels = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers = new HashMap<>();
    private HashMap<DynamicPanel, RelativeLayout> mPanelLayouts = new HashMap<>();

    private PrepopForm mPrepopForm = null;

    private IFormRendererDelegate mDelegate;

    private int mVisibleFormHeight = 0;

    private InkworksListItem mListItem;

    private PageServer mPageServer;


    public void setmContext(FragmentActivity mContext) {
        this.mContext = mContext;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void readDescriptor(FormDescriptorHandler handler, boolean edit) {
        mHandler = handler;

        // The edit flag becomes args[0] in doInBackground. The task runs on the thread pool so it
        // can overlap other AsyncTasks.
        executeOnExecutor(THREAD_POOL_EXECUTOR, edit);
    }

    @Override
    protected Boolean doInBackground(Boolean... args) {
        try {
            String dir;
            // Both branches currently resolve the same descriptor directory for the list item's
            // form id.
            if (args[0]) { // -- EDIT
                dir = FileSystemAPI.getInstance().getEFormDescDirectory(InkworksService.getInstance().getMainInstance(), mListItem.getFormId() + "");
            } else {        // -- VIEW
                dir = FileSystemAPI.getInstance().getEFormDescDirectory(InkworksService.getInstance().getMainInstance(), mListItem.getFormId() + "");
            }

            // The directory string is concatenated directly, so it must already end with a
            // separator.
            File descFile = new File(dir + "formdata.txt");
            if (!descFile.exists()) {
                Log.w(FormRenderer.class.getName(), "doInBackground - descriptor file doesnt exist");
                return false;
            }

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(descFile);
            mFormDescriptor = new FormDescriptor(doc, mListItem.getFormId(), args[0]);
            // The page server is created even when the form is not OK, but only an OK form marks
            // the descriptor ready and returns true.
            mPageServer = new PageServer(mFormDescriptor.getPageDescriptors());

            if (mFormDescriptor.isFormOk()) {
                mIsFormDescriptorReady = true;

                return mIsFormDescriptorReady;
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e(FormRenderer.class.getName(), "Exception Rendering Form: " + e, e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mHandler.handleFormDescriptorResult(result, true);
    }

    public HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> getRepeatingISOManagers() {
        return mRepeatingISOManagers;
    }

    public void setRepeatingISOManagers(HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers) {
        this.mRepeatingISOManagers = mRepeatingISOManagers;
    }

    public PrepopForm getPrepopForm() {
        return mPrepopForm;
    }

    public void setPrepopForm(PrepopForm forms) {
        mPrepopForm = forms;
    }

    /**
     * Determine if the view for the dynamic panel should show or not. Or if fields within the
     * panel should move below or normal.
     *
     * @param dynamicPanel The dynamic panel in question
     */
    private void processPanelVisibility(DynamicPanel dynamicPanel) {
        // Process nested panels recursively
        for (DynamicPanel nestedPannel : dynamicPanel.getDynamicPanelList()) {
            processPanelVisibility(nestedPannel);
        }

        RelativeLayout panelDisplayContainer = mPanelLayouts.get(dynamicPanel);

        if (panelDisplayContainer != null) {
            if (dynamicPanel.isRepeatingPanel()) {
                if (panelDisplayContainer.getVisibility() != getPanelVisibility(dynamicPanel)) {
                    // A repeating panel may have both its container and its repeat layout out of
                    // step, so each is checked and published separately.
                    publishProgress(dynamicPanel, panelDisplayContainer);
                }

                LinearLayout layout = mRepeatingPanels.get(dynamicPanel);

                if (layout != null) {
                    if (layout.getVisibility() != getPanelVisibility(dynamicPanel)) {
                        publishProgress(dynamicPanel, layout);
                    }
                }
            } else {
                if (panelDisplayContainer.getVisibility() != getPanelVisibility(dynamicPanel)) {
                    publishProgress(dynamicPanel, panelDisplayContainer);
                }
            }
        }
    }

    /**
     * Get the visibility of a specific dynamic panel.
     *
     * @param dynamicPanel The dynamic panel needing an assessment of how to display.
     * @return Which view option.
     */
    private int getPanelVisibility(DynamicPanel dynamicPanel) {
        if (dynamicPanel.shouldShow()) {
            return View.VISIBLE;
        }

        if (dynamicPanel.isShouldMoveFieldsBelow()) {
            return View.GONE;
        }

        return View.INVISIBLE;
    }

    @Override
    protected void onProgressUpdate(Object... combo) {
        super.onProgressUpdate(combo);

        // Progress values arrive as a pair: the DynamicPanel first and the ViewGroup to update
        // second, as published by processPanelVisibility. The visibility is recomputed here on the
        // UI thread rather than passed in.
        ViewGroup view = (ViewGroup) combo[1];
        view.setVisibility(getPanelVisibility((DynamicPanel) combo[0]));

        // Trigger calculations for the panel's fields after its visibility changed.

        for (FieldDescriptor fdt : ((DynamicPanel) combo[0]).getFieldDescriptorList()) {
            // Only ISO and dropdown fields with no calculation of their own are recalculated once
            // their panel's visibility changes.
            if ((fdt.getClass().equals(ISOFieldDescriptor.class) || fdt.getClass().equals(DropdownDescriptor.class)) &&
                    (fdt.getmFdtCalc() == null || fdt.getmFdtCalc().equals(""))) {
                BaseLogger.INSTANCE.logError("FormDebug","FormRender: OnProgressUpdate: TriggerCalc");
                triggerCalc(fdt.getFieldName(), fdt.getRepeatingIndex());
            }
        }
    }

    public void scrollToSelectedField(View view) {
        LinearLayout mainContainer;
        RelativeLayout pageContainer;
        ScaleFrameLayout scaleFrameLayout;
        ViewParent vp;
        vp = view.getParent();

        if(vp.getClass().equals(RelativeLayout.class)) {
            pageContainer = (RelativeLayout) vp;
            pageContainer.getTop();
        }
        else if(vp.getClass().equals(LinearLayout.class)) {
            mainContainer = (LinearLayout) vp;
            mainContainer.getTop();
        }

        // Walks up the parents until it reaches the ScaleFrameLayout. The view must sit inside
        // one, because the loop has no other way to stop.
        while ((!vp.getClass().equals(ScaleFrameLayout.class))) {
            vp = vp.getParent();

            if(vp.getClass().equals(RelativeLayout.class)) {
                pageContainer = (RelativeLayout) vp;
                pageContainer.getTop();
            }
            else if(vp.getClass().equals(LinearLayout.class)) {
                mainContainer = (LinearLayout) vp;
                mainContainer.getTop();
            }
        }

        scaleFrameLayout = (ScaleFrameLayout) vp;

        Rect fieldCoords = new Rect();
        view.getGlobalVisibleRect(fieldCoords);

        int fieldTopVoterInt = 130;
        int fieldBottomVoterInt = 0;
        int fullHeight = fieldCoords.bottom - fieldCoords.top;
        // A field whose top is more than 80px down and whose bottom, less 80, is above the visible
        // form height is treated as visible, so the only action is a drag check. Otherwise the
        // field is scrolled to sit 130px from the top, or lower if it fits with a 50px margin.
        if (fieldCoords.top > 80) {
            if((fieldCoords.bottom - 80) < mVisibleFormHeight){
                scaleFrameLayout.checkDrag(scaleFrameLayout.getScrollX(), scaleFrameLayout.getScrollY(), true, true);

                return;
            } else{ // Not fully visible - push to a safe mid position
                if(fullHeight + 50 <= mVisibleFormHeight) { // Keep a 50px margin
                    // Example: with a visible height of 1000 and a field 200 tall, the bottom
                    // offset is 750 and the field's top is placed at 830.
                    fieldBottomVoterInt = mVisibleFormHeight - fullHeight - 50;
                    fieldTopVoterInt = 80 + fieldBottomVoterInt;
                }
            }
        }
        scaleFrameLayout.scrollBy(0, fieldCoords.top - fieldTopVoterInt);

        // The drop-down is dismissed and shown again so that it is laid out against the field's
        // new scroll position.
        if(view instanceof AutoCompleteTextView) {
            AutoCompleteTextView deb = (AutoCompleteTextView) view;

            deb.dismissDropDown();
            deb.showDropDown();
        }
    }

    /**
     * <code>Clear Button</code> Press Listener to be attached back to pressed Clear Button, to trigger `Reset` on Custom View.
     */
    private class ClearButtonListener implements View.OnClickListener {
        private StrokesView mView;

        public ClearButtonListener(StrokesView Clear_signaturePad) {
            this.mView = Clear_signaturePad;
        }

        @Override
        public void onClick(View v) {
            this.mView.reset();
        }
    }

    public interface IFormRendererDelegate {
        void triggeredField();
    }

    public interface FormDescriptorHandler {
        void displayPageCheck(boolean p0);

        void handleFormDescriptorResult(Boolean p0, boolean p1);
    }

}
