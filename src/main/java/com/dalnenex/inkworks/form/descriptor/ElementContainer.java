package com.dalnenex.inkworks.form.descriptor;

import com.dalnenex.inkworks.form.FormRenderer;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An attempt to group behaviour common to Page/Panel: the elements
 * they contain and the triggers that control their visibility.
 */
public class ElementContainer {

    protected HashMap<String, Boolean> mTriggers = new HashMap<>();
    protected HashMap<String, Boolean> mTriggersNegated = new HashMap<>();
    protected boolean mInitiallyVisible = true;
    protected List<FieldDescriptor> mFieldDescriptorList = new
            ArrayList<>();
    protected List<ImageDescriptor> mImageDescriptorList = new
            ArrayList<>();
    protected List<ShapeDescriptor> mShapeDescriptorList = new
            ArrayList<>();
    protected List<TextLabelDescriptor> mTextLabelDescriptorList = new
            ArrayList<>();
    protected HashMap<String, List<RadioButtonDescriptor>>
            mRadioButtonGroupHashmap = new HashMap<>();
    protected List<DynamicPanel> mDynamicPanelList = new
            ArrayList<>();
    protected boolean mAndTriggers;

    public HashMap<String, Boolean> getTriggersNegated() {
        return mTriggersNegated;
    }

    public HashMap<String, Boolean> getTriggers() {
        return mTriggers;
    }

    public void setInitiallyVisible(boolean panelInitiallyVisible) {
        mInitiallyVisible = panelInitiallyVisible;
    }

    public List<FieldDescriptor> getFieldDescriptorList() {
        return mFieldDescriptorList;
    }

    public List<ImageDescriptor> getImageDescriptorList() {
        return mImageDescriptorList;
    }

    public List<ShapeDescriptor> getShapeDescriptorList() {
        return mShapeDescriptorList;
    }

    public List<TextLabelDescriptor> getTextLabelDescriptorList() {
        return mTextLabelDescriptorList;
    }

    public HashMap<String,List<RadioButtonDescriptor>>
    getRadioButtonGroupHashmap() {
        return mRadioButtonGroupHashmap;
    }

    public List<DynamicPanel> getDynamicPanelList() {
        return mDynamicPanelList;
    }

    // Helper methods for panels and fields
    public boolean shouldShow(){

        // Without triggers, the initial visibility applies.
        boolean show = mInitiallyVisible;

        // With triggers, visibility is decided by the trigger states
        // alone.
        if(mTriggers.size() != 0) {

            // In "and" mode every condition must hold, and a hidden trigger field hides this
            // container outright.
            if (mAndTriggers) {

                // If any trigger is negated, or any condition is not
                // met, return false. If we get all of the way to the
                // end, then we should return true.
                show = true;
                // Every key must also have an entry in mTriggersNegated; a missing entry unboxes
                // null and throws.
                for (String key : mTriggers.keySet()) {

                    // The trigger field itself is hidden, so we should
                    // never be visible.
                    if (mTriggersNegated.get(key))
                        return false;

                    // A plain condition whose field is not set.
                    Boolean trigger = mTriggers.get(key);
                    // A key containing "!" is an inverted condition: it is met when the field is
                    // not set. Here a plain key with a false value fails the "and".
                    if (!trigger && !key.contains("!")) {
                        show = false;
                        break;
                    }

                    // A "!" condition whose field is set.
                    if (trigger && key.contains("!")) {
                        show = false;
                        break;
                    }

                }

            }else{
                // For "or" triggers, go the other way around.
                show = false;
                // In "or" mode one met condition is enough, but a condition whose trigger field is
                // hidden never counts. With no met condition the result stays false, even if
                // initially visible.
                for (String key : mTriggers.keySet()) {

                    Boolean trigger = mTriggers.get(key);
                    Boolean isNegated = mTriggersNegated.get(key);

                    // The key isn't negated, and it's true. Show this item.
                    if (trigger && !key.contains("!") && !isNegated) {
                        show = true;
                        break;
                    }

                    // The key is negated, and it's false. Show this item.
                    if (!trigger && key.contains("!") && !isNegated) {
                        show = true;
                        break;
                    }

                }
            }
        }
        return show;
    }

    /**
     * Trigger this particular field, and come back with a flag
     * indicating that its visibility changed.
     *
     * @param fieldName name of the field that changed
     * @param triggerOn new state of the field
     * @return true if this container's visibility changed
     */
    public boolean triggerField(final String fieldName,
                                final boolean triggerOn,
                                final Collection<PageDescriptor>
                                       pageDescriptorList,
                                FormRenderer formRenderer) {

        // Visibility is sampled before the update so a change can be detected afterwards.
        boolean preVisible = shouldShow();

        boolean visibilityChanged = false;

        boolean found = false;
        // Only the first matching key is updated; if both "x" and "!x" are present, just one of
        // them changes.
        for (String key: mTriggers.keySet()){


            // The key without a leading "!".
            String keyInBrackets =
                    key.startsWith("!") ? key.substring(1) : key;

            // There was a match, so store the value in mTriggers.
            if (keyInBrackets.equals(fieldName)) {
                // The key is stored as written, "!" included, so shouldShow still sees it as
                // inverted.
                mTriggers.put(key, triggerOn);
                found = true;
                break;
            }

        }

        // See if that change in fields is significant to the panel or page, or
        // whatever. This is the "real" trigger.
        if(found){
            boolean postVisible = shouldShow();
            // Update the visibility status
            visibilityChanged = preVisible != postVisible;
            if(visibilityChanged){
                // The argument is true when this container has just become hidden, which marks its
                // fields as hidden triggers elsewhere.
                updateSubTriggersNegation(!postVisible,
                        pageDescriptorList, formRenderer);
            }
        }

        // And finally, trigger all of the panels.
        for(DynamicPanel dynamicPanel : mDynamicPanelList){
            // Child panels are always told about the change, whether or not this container
            // matched, since they keep their own trigger maps.
            dynamicPanel.triggerField(fieldName, triggerOn, pageDescriptorList,
                    formRenderer);
        }

        // Only this container's own change is reported, not that of its panels.
        return visibilityChanged;
    }

    /**
     * Field just disappeared, or reappeared, so it's time to tell all of the other
     * fields listening for it. Including radio buttons in the group and dynamic panels.
     *
     * @param triggerOn whether the fields of this container are now hidden
     * @param pageDescriptorList all pages of the form
     */
    public void updateSubTriggersNegation(boolean triggerOn,
                                          final Collection<PageDescriptor>
                                                  pageDescriptorList,
                                          FormRenderer formRenderer) {

        // Every page is visited for every field, so the cost grows with pages times fields; the
        // recursion inside can also cascade.
        for(final PageDescriptor pageDescriptor : pageDescriptorList) {

            for (FieldDescriptor fieldDescriptor : mFieldDescriptorList) {
                pageDescriptor.updateTriggerNegationForFieldName(
                        fieldDescriptor.getFieldName(), triggerOn,
                        pageDescriptorList, formRenderer);
            }

            // Handle radio buttons.  Might be the same field
            // name on multiple lists.
            for (List<RadioButtonDescriptor> radioButtonDescriptorsForAGroup :
                    mRadioButtonGroupHashmap.values()) {
                for (RadioButtonDescriptor radioButtonDescriptor :
                        radioButtonDescriptorsForAGroup) {
                    // Radio buttons are kept per group apart from the field list, so they are
                    // walked separately.
                    pageDescriptor.updateTriggerNegationForFieldName(
                            radioButtonDescriptor.getFieldName(),
                            triggerOn, pageDescriptorList, formRenderer);

                }
            }
        }

        // Re-run the calculations for ISO and dropdown fields that have
        // no calculation expression of their own.
        for(FieldDescriptor fieldDescriptor : mFieldDescriptorList) {
            // Only exact ISO and dropdown classes match; subclasses are skipped. A null or empty
            // calculation both count as having none.
            if((fieldDescriptor.getClass().equals(ISOFieldDescriptor.class) ||
                    fieldDescriptor.getClass().equals(DropdownDescriptor.class)) &&
                    (fieldDescriptor.getmFdtCalc() == null || fieldDescriptor.getmFdtCalc().equals(""))){
                formRenderer.triggerCalc(fieldDescriptor.getFieldName(),
                        fieldDescriptor.getRepeatingIndex());
            }
        }

        // Sub-panels are negated too if they are hidden themselves.
        for(DynamicPanel dynamicPanel : mDynamicPanelList){
            // A child that hides itself stays negated even when this container becomes visible
            // again.
            boolean propagationNeeded = triggerOn || !dynamicPanel.
                    shouldShow();
            dynamicPanel.updateSubTriggersNegation(
                    propagationNeeded, pageDescriptorList,
                    formRenderer);
        }

    }

    protected void updateTriggerNegationForFieldName(final String
                                                             fieldName,
                                                     boolean triggerOn,
                                                     final Collection
                                                             <PageDescriptor> pageDescriptorList,
                                                     FormRenderer formRenderer) {

        // Visibility before the change
        boolean preVis = shouldShow();
        boolean postVis = false;

        boolean triggered = false;
        // Only keys already in the negated map are updated; a field name that is not a trigger
        // leaves the map unchanged.
        for(String key: mTriggersNegated.keySet()) {

            String keyInBrackets =
                    key.startsWith("!") ? key.substring(1) : key;
            if(keyInBrackets.equals(fieldName)) {
                mTriggersNegated.put(key, triggerOn);
                triggered = true;
                break;
            }
        }

        // Might have a negated trigger for this panel
        for(DynamicPanel df : mDynamicPanelList){
            // Panels are updated before this container re-evaluates, and always, regardless of a
            // match here.
            df.updateTriggerNegationForFieldName(fieldName, triggerOn,
                    pageDescriptorList, formRenderer);
        }

        // Don't call again unless the state has changed.
        if(triggered) {
            postVis = shouldShow();
            // Recursing only on a real visibility change stops the cascade once the state settles.
            if(preVis != postVis) {
                updateSubTriggersNegation(!postVis, pageDescriptorList,
                        formRenderer);
            }
        }

    }

    /**
     * Sets up negations from the current state, usually after loading. A hidden container negates
     * its whole subtree; a visible one hands off to its panels.
     */
    public void updateNegatedTriggers(final List<PageDescriptor>
                                                    pageDescriptorList,
                                                    FormRenderer formRenderer) {
        // We need to update trigger negations, so kick this off.
        if(shouldShow()){

            // And then for 2nd level panels.
            for(DynamicPanel dynamicPanel : mDynamicPanelList){
                dynamicPanel.updateNegatedTriggers(pageDescriptorList,
                        formRenderer);
            }
        }
        else {
            updateSubTriggersNegation(true, pageDescriptorList,
                    formRenderer);
        }
    }
}
