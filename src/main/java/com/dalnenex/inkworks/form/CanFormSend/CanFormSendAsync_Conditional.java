/*
 * Decides off the UI thread whether a form can be sent, returning "empty", "saved" or an error
 * message that names the visible page at fault. doInBackground runs canFormSend, and onPostExecute
 * hands its string to the handler. canFormSend first loads any prepopulated fields for the prepop
 * form. For each page it splits the descriptors into non-drawing and mandatory drawing lists,
 * wraps the page's dynamic panels in DynamicPanelMandatory trees, and strips panel-owned fields
 * and radio groups from the page lists so panels are judged only through their own trees. Pages
 * with saved data go to CheckSavedPage, which shares and may replace the PageVisibility array;
 * other pages go to CheckEmptyPage, and a last pass over shown pages picks the result.
 */
package com.dalnenex.inkworks.form.CanFormSend;

import android.os.AsyncTask;
import android.util.Log;

import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.form.FormRenderer;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/******************************************************************************
 * CanFormSendAsync_Conditional class - asynchronous task to run can form send algorithm for forms with conditional logic
 *
 * Notification of finish can form send: CanSendFormHandlerConditional - interface for mHandler to implement to pass result to UI Thread
 ******************************************************************************/
public class CanFormSendAsync_Conditional extends AsyncTask<Void, Void, String> {
    // To notify UI when AsyncTask is done
    private CanSendFormHandlerConditional mHandler;
    /**
     * Opened and closed within canFormSend around the single prepop query.
     */
    private PrepopDataSource mPrepopDataSource;

    // Form descriptors
    private List<PageDescriptor> mPageDescriptorList;
    /**
     * Supplies the page descriptors at construction and is handed to every CheckSavedPage.
     */
    private FormRenderer mFormRenderer;
    // Saved data
    private HashMap<Integer, HashMap<String, Object>> mPageStrings;
    /**
     * When null, no prepop query runs and pages without saved data are checked with no prepop map.
     */
    private PrepopForm mPrepopForm;
    /**
     * Passed unchanged to each CheckSavedPage.
     */
    private HashMap<String, DynamicField> mDynamicFields;

    /********************************************************************************************************
     * Interface for mHandler to implement to receive could send form indicator
     ********************************************************************************************************/
    public interface CanSendFormHandlerConditional {
        /**
         * Receives exactly the string canFormSend returned.
         */
        public void handleCanSendForm(String message);
    }

    /** constructor **/
    public CanFormSendAsync_Conditional(CanSendFormHandlerConditional handler, PrepopDataSource prepopDataSource,
                           HashMap<Integer, HashMap<String, Object>> pageStrings, FormRenderer formRenderer,
                           PrepopForm prepopForm, HashMap<String, DynamicField> mDynamicFieldsP) {
        this.mHandler = handler;
        this.mPrepopDataSource = prepopDataSource;
        this.mPageStrings = pageStrings;
        this.mFormRenderer = formRenderer;
        // The page list is read once here, so pages added to the descriptor later are not seen by
        // this task.
        this.mPageDescriptorList = formRenderer.getFormDescriptor().getPageDescriptors();
        this.mPrepopForm = prepopForm;
        this.mDynamicFields = mDynamicFieldsP;

    }

    @Override
    protected String doInBackground(Void... params) {
        // AsyncTask runs this on a worker thread, so the database query and page checks stay off
        // the UI thread.
        return canFormSend();
    }

    /**
     * Runs on the UI thread after doInBackground; with a null handler the result is dropped.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mHandler != null) {
            mHandler.handleCanSendForm(result);
        }
    }

    public String canFormSend () {
        // Stays "empty" only if no prepop rows were loaded, no saved page has a nonzero "num", and
        // no shown page reports an error.
        String formStatus = "empty";
        HashMap<String, PrepopField> mPrepopFields = null;

        if (mPrepopForm != null) {
            HashMap<String, String> prepop = new HashMap<String, String>();
            List<PrepopField> prepopFields = null;
            try {
                // Any exception from open or the query is printed and swallowed, leaving
                // prepopFields null so the form is handled as having no prepop data; close runs in
                // finally either way.
                mPrepopDataSource.open(false);
                prepopFields = mPrepopDataSource
                        .getPrepopFields(mPrepopForm.getColumnIndex());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                mPrepopDataSource.close();
            }

            if (prepopFields != null) {
                // Keyed by field name, so a repeated name keeps the last row. Any non-null result
                // marks the form "saved", even a list of zero rows.
                mPrepopFields = new HashMap<String, PrepopField>();
                for (PrepopField prepopField : prepopFields) {
                    mPrepopFields.put(prepopField.getFieldName(), prepopField);
                }
                formStatus = "saved";
            }
        }

        // Pages are indexed from zero, matching the Integer keys of mPageStrings.
        int noOfPages = mPageDescriptorList.size();

        Log.d(CanFormSendAsync_Conditional.class.getName(), "canFormSend - noOfPages: " + noOfPages);

        // create array to store page visibility and any associated status
        PageVisibility[] pageVisibilityArray = new PageVisibility[noOfPages];
        for (int i=0; i<noOfPages; i++) {
            PageDescriptor pageDescriptor = mPageDescriptorList.get(i);
            // Each entry starts with a null status; both branches of the loop below set it.
            pageVisibilityArray[i] = new PageVisibility(pageDescriptor);
        }

        // calculate pageVisibility and whether page is ok to send, storing the status in pageVisibilityArray
        for (int i=0; i<noOfPages; i++) {
            // - remove panel fields from fields returned from one search
            PageDescriptor currentPageDescriptor = pageVisibilityArray[i].getPageDescriptor();

            // Index 0 holds the non-drawing fields and index 1 the mandatory drawing fields, both
            // new lists, so removing panel entries from them leaves the page descriptor untouched.
            List<List<FieldDescriptor>> separateDescriptors = getSeparateDescriptors(currentPageDescriptor);
            List<FieldDescriptor> fieldDescriptorList = separateDescriptors.get(0);
            List<FieldDescriptor> drawingFieldDescriptorList  = separateDescriptors.get(1);
            // A separate map, so removing panel-owned groups below does not change the page
            // descriptor's own map.
            HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupHashmap = new HashMap<String, List<RadioButtonDescriptor>>();
            //send to only page radioButtonGroupHashmap from mPageDescriptor
            radioButtonGroupHashmap.putAll(currentPageDescriptor.getRadioButtonGroupHashmap());

            List<DynamicPanel> dynamicPanels = currentPageDescriptor.getDynamicPanelList();
            List<DynamicPanelMandatory> dynamicPanelMandatories = new ArrayList<DynamicPanelMandatory>();
            for (DynamicPanel dynamicPanel : dynamicPanels) {
                // Each wrapper builds its own child panel wrappers recursively in its constructor.
                dynamicPanelMandatories.add(new DynamicPanelMandatory(dynamicPanel, currentPageDescriptor));
            }
            // remove panel fields
            removePanelDescriptorsFromList(dynamicPanelMandatories, fieldDescriptorList, drawingFieldDescriptorList,
                    radioButtonGroupHashmap);

            // A page counts as saved only when mPageStrings has an entry for its index.
            if (mPageStrings.containsKey(i)) {
                // checkSavedPage - checks data and pageVisibility for controlling fields, and saves any page status
                HashMap<String, Object> pageMap = mPageStrings.get(i);

                // Unboxing throws if "num" is missing. A nonzero value marks the form "saved"
                // whatever the page check later reports.
                int stringLength = (Integer) pageMap.get("num");
                if (stringLength != 0) {
                    formStatus = "saved";
                }
                String procString = (String) pageMap.get("proc");
                String strokeString = (String) pageMap.get("strokes");

                // Gets the shared array, which is read back afterwards, so any change
                // CheckSavedPage makes carries into later pages and into the final pass.
                CheckSavedPage checkSavedPage = new CheckSavedPage(pageVisibilityArray, mDynamicFields, mFormRenderer);
                // Check empty for fields on page
                pageVisibilityArray[i].setPageStatus(
                        checkSavedPage.checkSavedPage(fieldDescriptorList, drawingFieldDescriptorList,
                                radioButtonGroupHashmap, dynamicPanelMandatories, procString, strokeString));
                pageVisibilityArray = checkSavedPage.getPageVisibility();
            } else {
                // checkEmptyPage - checks data for controlling fields and saves any page status
                CheckEmptyPage checkEmptyPage = new CheckEmptyPage();
                // Check empty for fields on page
                pageVisibilityArray[i].setPageStatus(
                        checkEmptyPage.checkEmptyPage(fieldDescriptorList, drawingFieldDescriptorList,
                                radioButtonGroupHashmap, dynamicPanelMandatories, mPrepopFields));
            }
        }

        // calculate formStatus (hasContent and canSend)
        int actualPageNumber = 0;
        // Hidden pages are skipped entirely, so their errors never block sending.
        for (int j=0; j<noOfPages; j++) {
            PageVisibility pageVisibility = pageVisibilityArray[j];
            if (pageVisibility.getPageDescriptor().shouldShow()) {
                // Counts only shown pages, so the message uses the number the user sees: with page
                // 0 hidden and page 1 in error, the result ends "on Page 1".
                actualPageNumber++;
                String currentPageStatus =  pageVisibility.getPageStatus();

                Log.d(CanFormSendAsync_Conditional.class.getName(), "canFormSend - pageNumber: " + j +
                        ", currentPageStatus: " +  currentPageStatus);

                // An "empty" page does not reset an earlier "saved", so one page with content is
                // enough to make the form "saved".
                if (currentPageStatus.equals("saved")) {
                    // "saved" if page has content
                    // cannot return yet as later pages may not be ok to send
                    formStatus = currentPageStatus;
                } else if (!currentPageStatus.equals("empty")) {
                    // return error message if page is not ok to send
                    String returnString = currentPageStatus +
                            " on Page " + actualPageNumber;
                    // Stops at the first shown page in order whose status is neither "saved" nor
                    // "empty".
                    return returnString;
                }
            }
        }

        // Reached only when no shown page reported an error.
        return formStatus;
    }

    /********************************************************************************************************
     * getSeparateDescriptors - separate descriptors into non-drawing fields and mandatory drawing fields
     ********************************************************************************************************/
    public List<List<FieldDescriptor>> getSeparateDescriptors(PageDescriptor currentPageDescriptor) {
        // Signature and sketch box types and graphical-only notes count as drawings and are kept
        // only if mandatory; every other field, mandatory or not, goes to the non-drawing list.
        List<FieldDescriptor> fieldDescriptorList = currentPageDescriptor.getFieldDescriptorList();
        List<FieldDescriptor> drawingFieldDescriptorList = new ArrayList<FieldDescriptor>();
        List<FieldDescriptor> nonDrawingFieldDescriptorList = new ArrayList<FieldDescriptor>();

        for (int index=0; index<fieldDescriptorList.size(); index++) {
            FieldDescriptor fieldDescriptor = fieldDescriptorList.get(index);
            String fdt_type = fieldDescriptor.getFdtType();

            if (fdt_type.equals("cursiveSignature") ||
                    fdt_type.equals("cursiveSketchBox")) {
                // Only need to retain mandatory signature and cursive fields
                if (fieldDescriptor.isMandatory()) {
                    drawingFieldDescriptorList.add(fieldDescriptor);
                }
            } else {
                if (fieldDescriptor instanceof NotesDescriptor) {
                    NotesDescriptor notesDescriptor = (NotesDescriptor) fieldDescriptor;
                    if (notesDescriptor.isGraphicalOnlyField()) {
                        // Only need to retain mandatory signature and cursive fields
                        if (fieldDescriptor.isMandatory()) {
                            drawingFieldDescriptorList.add(notesDescriptor);
                        }
                    } else {
                        nonDrawingFieldDescriptorList.add(notesDescriptor);
                    }
                } else {
                    nonDrawingFieldDescriptorList.add(fieldDescriptor);
                }
            }
        }
        // The order is fixed and callers rely on it: non-drawing first, drawing second.
        List<List<FieldDescriptor>> separateDescriptors = new ArrayList<List<FieldDescriptor>>();
        separateDescriptors.add(nonDrawingFieldDescriptorList);
        separateDescriptors.add(drawingFieldDescriptorList);
        return separateDescriptors;
    }

    /********************************************************************************************************
     * removePanelDescriptorsFromList - remove fields and radio button groups belonging to panels from page lists
     ********************************************************************************************************/
    private void removePanelDescriptorsFromList(List<DynamicPanelMandatory> dynamicPanels,
                                                List<FieldDescriptor> fieldDescriptorList,
                                                List<FieldDescriptor> drawingFieldDescriptorList,
                                                HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupsPageHashMap) {
        // Walks each panel and then, through recursion, its children, so fields of nested panels
        // also leave the page lists.
        for (DynamicPanelMandatory dynamicPanelMandatory : dynamicPanels) {
            List<FieldDescriptor> fieldDescriptorsPanel = dynamicPanelMandatory.getFieldDescriptorsPanel();
            List<String> mFieldIds = new ArrayList<String>();
            for (FieldDescriptor fieldDescriptor : fieldDescriptorsPanel) {
                mFieldIds.add(fieldDescriptor.getFieldId());
            }

            // Iterates backwards so removing index i does not shift the entries still to be
            // visited.
            for (int i=fieldDescriptorList.size() - 1; i>-1; i--) {
                FieldDescriptor fieldDescriptorFromList = fieldDescriptorList.get(i);
                String fieldIdFromList = fieldDescriptorFromList.getFieldId();
                if (mFieldIds.contains(fieldIdFromList)) {
                    fieldDescriptorList.remove(i);
                    // Each panel id removes at most one page entry: with two page entries of id
                    // "a" and one panel id "a", only the later entry is removed.
                    mFieldIds.remove(fieldIdFromList);
                }
            }

            List<FieldDescriptor> drawingfieldDescriptorsPanel = dynamicPanelMandatory.getMandatoryDrawingfieldDescriptorsPanel();
            List<String> mFieldIdsForDrawing = new ArrayList<String>();
            for (FieldDescriptor drawingFieldDescriptor : drawingfieldDescriptorsPanel) {
                mFieldIdsForDrawing.add(drawingFieldDescriptor.getFieldId());
            }

            // Same backward removal for mandatory drawing fields, matched by field id.
            for (int i=drawingFieldDescriptorList.size() - 1; i>-1; i--) {
                FieldDescriptor drawingfieldDescriptorFromList = drawingFieldDescriptorList.get(i);
                String fieldIdFromList = drawingfieldDescriptorFromList.getFieldId();
                if (mFieldIdsForDrawing.contains(fieldIdFromList)) {
                    drawingFieldDescriptorList.remove(i);
                    mFieldIdsForDrawing.remove(fieldIdFromList);
                }
            }

            // copies, so the panel's own groups stay intact and the page map can be changed while iterating
            Set<String> panelsRadioButtonGroupHashMapSet = new HashSet<String>(dynamicPanelMandatory.getRadioButtonGroupsPanel().keySet());
            Set<String> radioButtonGroupsPageHashMapSet = new HashSet<String>(radioButtonGroupsPageHashMap.keySet());
            // Iterates a copy of the page keys so the page map can be changed inside the loop.
            for (String radioButtonGroupName : radioButtonGroupsPageHashMapSet) {
                if (panelsRadioButtonGroupHashMapSet.contains(radioButtonGroupName)) {
                    radioButtonGroupsPageHashMap.remove(radioButtonGroupName);
                    panelsRadioButtonGroupHashMapSet.remove(radioButtonGroupName);
                }
            }

            // An empty child list ends the recursion.
            List<DynamicPanelMandatory> childPanels = dynamicPanelMandatory.getChildPanels();
            removePanelDescriptorsFromList(childPanels, fieldDescriptorList, drawingFieldDescriptorList,
                    radioButtonGroupsPageHashMap);

        }


    }
}
