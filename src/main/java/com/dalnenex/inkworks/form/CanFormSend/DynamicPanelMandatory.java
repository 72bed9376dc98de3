/*
 * Mirrors a dynamic panel and its nested panels as a tree, built recursively in the constructor so
 * the whole subtree exists once the top panel is wrapped. Fields are split the way the page check
 * splits them: mandatory drawings and mandatory graphical-only notes go to one list, and
 * everything else goes to the field list. The panel's radio groups are copied into its own map,
 * which lets the page code compare group names against it. The class also holds a status string
 * and lazily filled maps for mandatory radio groups, per tab index, and for tick box groups.
 */
package com.dalnenex.inkworks.form.CanFormSend;

import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/******************************************************************************
 * DynamicPanelMandatory class - fields, mandatory drawing fields, radio button groups and child panels
 * of a dynamic panel, used to check whether the panel is ok to send
 ******************************************************************************/
public class DynamicPanelMandatory {
    /**
     * The wrapped panel; the checks read its shouldShow to skip hidden panels.
     */
    private DynamicPanel mDynamicPanel;
    /**
     * Non-drawing fields, mandatory or not, and non-graphical notes.
     */
    private List<FieldDescriptor> mFieldDescriptorsPanel;
    /**
     * Only mandatory drawings and mandatory graphical-only notes are kept here, so a non-empty
     * list means drawing input is required.
     */
    private List<FieldDescriptor> mMandatoryDrawingfieldDescriptorsPanel;
    /**
     * A new map, but each group list is the same object as in the panel's own map.
     */
    private HashMap<String, List<RadioButtonDescriptor>> mRadioButtonGroupsPanel;
    /**
     * One wrapper per nested panel, in the panel's order.
     */
    private List<DynamicPanelMandatory> mChildPanels;
    //set this var if ok to send or not
    private String mPanelStatus = "empty";

    /** contructor for page **/
    public DynamicPanelMandatory(DynamicPanel dynamicPanel, PageDescriptor pageDescriptor) {
        this.mDynamicPanel = dynamicPanel;
        initialisePanelFields(dynamicPanel, pageDescriptor);
    }

    /********************************************************************************************************
     * initialisePanelFields - setup fields and radio button groups in panel
     ********************************************************************************************************/
    private void initialisePanelFields(DynamicPanel dynamicPanel, PageDescriptor pageDescriptor) {
        // Fresh collections on each construction, so no two wrappers share lists.
        mFieldDescriptorsPanel = new ArrayList<FieldDescriptor>();
        mMandatoryDrawingfieldDescriptorsPanel = new ArrayList<FieldDescriptor>();
        mRadioButtonGroupsPanel = new HashMap<String, List<RadioButtonDescriptor>>();
        mChildPanels = new ArrayList<DynamicPanelMandatory>();

        List<FieldDescriptor> fieldDescriptorList = dynamicPanel.getFieldDescriptorList();
        for (FieldDescriptor fieldDescriptor : fieldDescriptorList) {
            Class fieldDescriptorClass = fieldDescriptor.getClass();
            // Exact class equality, so an instance of a DrawingFieldDescriptor subclass falls
            // through to the else branch and is sorted as a note or a plain field.
            if (fieldDescriptorClass.equals(DrawingFieldDescriptor.class)) {
                DrawingFieldDescriptor drawingFieldDescriptor = (DrawingFieldDescriptor) fieldDescriptor;
                // Only need to retain mandatory signature and cursive fields
                if (drawingFieldDescriptor.isMandatory()) {
                    mMandatoryDrawingfieldDescriptorsPanel.add(drawingFieldDescriptor);
                }
            } else {
                if (fieldDescriptor instanceof NotesDescriptor) {
                    NotesDescriptor notesDescriptor = (NotesDescriptor) fieldDescriptor;
                    if (notesDescriptor.isGraphicalOnlyField()) {
                        // Only need to retain mandatory signature and cursive fields
                        if (notesDescriptor.isMandatory()) {
                            mMandatoryDrawingfieldDescriptorsPanel.add(notesDescriptor);
                        }
                    } else {
                        mFieldDescriptorsPanel.add(notesDescriptor);
                    }
                } else {
                    mFieldDescriptorsPanel.add(fieldDescriptor);
                }
            }
        }

        HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupHashmap = dynamicPanel.getRadioButtonGroupHashmap();
        Set<String> radioButtonGroupNames = radioButtonGroupHashmap.keySet();
        for (String radioButtonGroupName : radioButtonGroupNames) {
            List<RadioButtonDescriptor> radioButtonGroup = radioButtonGroupHashmap.get(radioButtonGroupName);
            // Copies entries one by one; removing a group from this map leaves the panel's map
            // intact.
            mRadioButtonGroupsPanel.put(radioButtonGroupName, radioButtonGroup);
        }

        // add child dynamic panel descriptors
        List<DynamicPanel> childPanels = dynamicPanel.getDynamicPanelList();
        for (DynamicPanel childPanel : childPanels) {
            // Each child constructor recurses further, so panels nested at any depth are wrapped.
            mChildPanels.add(new DynamicPanelMandatory(childPanel, pageDescriptor));
        }
    }

    // Getters/setters
    public DynamicPanel getmDynamicPanel() {
        return mDynamicPanel;
    }

    public String getPanelStatus() {
        return mPanelStatus;
    }

    public void setPanelStatus(String paramStat) {
        this.mPanelStatus = paramStat;
    }

    /**
     * Returns the live list, not a copy; changes by callers show in later checks.
     */
    public List<FieldDescriptor> getFieldDescriptorsPanel() {
        return mFieldDescriptorsPanel;
    }

    public HashMap<String, List<RadioButtonDescriptor>> getRadioButtonGroupsPanel() {
        return mRadioButtonGroupsPanel;
    }

    public List<DynamicPanelMandatory> getChildPanels() {
        return mChildPanels;
    }

    HashMap<Integer, HashMap<String, Boolean>> mMandatoryRadioButtonGroup = new HashMap<Integer, HashMap<String, Boolean>>();

    /**
     * Lazily creates and stores an empty map for an unseen tab index, so a second call with index
     * 2 returns the same map the first call made.
     */
    public HashMap<String, Boolean> getMandatoryRadioButtonGroupRepeating(int tabIndex) {

        if(mMandatoryRadioButtonGroup.containsKey(tabIndex)){
            return mMandatoryRadioButtonGroup.get(tabIndex);
        }

        HashMap map = new HashMap<String, Boolean>();
        mMandatoryRadioButtonGroup.put(tabIndex, map);
        return map;
    }


    /**
     * The live map of all tab indices created so far through the method above.
     */
    public HashMap<Integer, HashMap<String, Boolean>> getMandatoryRadioButtonGroup() {
        return mMandatoryRadioButtonGroup;
    }

    /**
     * Starts empty and is returned live, so callers fill it directly.
     */
    HashMap<String, Boolean> mMandatoryTickBoxGroup = new HashMap<String, Boolean>();

    public HashMap<String, Boolean> getMandatoryTickBoxGroup() {
        return mMandatoryTickBoxGroup;
    }


    /**
     * Live list; the page code reads its field ids to strip these drawings from the page list.
     */
    public List<FieldDescriptor> getMandatoryDrawingfieldDescriptorsPanel() {
        return mMandatoryDrawingfieldDescriptorsPanel;
    }
}
