/*
 * Decides whether a page with no saved data can still be sent, returning "empty" or an error
 * message, never "saved". Without prepop data, any mandatory field, any mandatory drawing
 * descriptor or any mandatory radio group fails the page. With prepop data, each of these passes
 * only if a prepopulated entry exists under its field name, and a radio group passes if any one of
 * its buttons has such an entry. Both paths check the page's own lists first, then recurse into
 * shown dynamic panels and their children, returning the first non-"empty" status. Hidden panels,
 * and everything beneath them, are skipped.
 */
package com.dalnenex.inkworks.form.CanFormSend;

import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/******************************************************************************
 * CheckEmptyPage class - checks whether page without saved data is ok to send, returns pageStatus
 ******************************************************************************/
public class CheckEmptyPage {
    // Prepopulated fields by field name
    private HashMap<String, PrepopField> mPrepopFields;

    /** constructor **/
    public CheckEmptyPage() {}

    /**
     * Callers pass lists with panel-owned fields already removed, so each field is checked once,
     * either here or in its panel.
     */
    public String checkEmptyPage(List<FieldDescriptor> nonDrawingFieldDescriptorList,
                                 List<FieldDescriptor> drawingFieldDescriptorList,
                                 HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupHashmap,
                                 List<DynamicPanelMandatory> dynamicPanelMandatories,
                                 HashMap<String, PrepopField> prepopFields) {
        String returnValue = "empty";

        // A null map means no prepop data, so every mandatory item on the page counts as unfilled.
        if (prepopFields == null) {
            returnValue = checkEmptyFieldSetWithoutPrepop (
                    nonDrawingFieldDescriptorList, drawingFieldDescriptorList, radioButtonGroupHashmap, dynamicPanelMandatories);
        } else {
            mPrepopFields = prepopFields;
            returnValue = checkEmptyFieldSetWithPrepop (
                    nonDrawingFieldDescriptorList, drawingFieldDescriptorList, radioButtonGroupHashmap, dynamicPanelMandatories);
        }

        return returnValue;
    }

    /********************************************************************************************************
     * checkEmptyFieldSetWithoutPrepop
     ********************************************************************************************************/
    private String checkEmptyFieldSetWithoutPrepop(List<FieldDescriptor> nonDrawingFieldDescriptorList,
                                                   List<FieldDescriptor> drawingFieldDescriptorList,
                                                   HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupHashmap,
                                                   List<DynamicPanelMandatory> dynamicPanelMandatories) {
        String returnValue = "empty";

        // Drawing fields only have descriptors if mandatory, so any present is incomplete
        if (drawingFieldDescriptorList.size() > 0) {
            // Callers only put mandatory drawings in this list, so any entry at all means unfilled
            // input.
            return "Form not sent - please complete mandatory fields highlighted in red";
        }

        // Check all non-drawing fields
        for (FieldDescriptor fieldDescriptor : nonDrawingFieldDescriptorList) {
            // This list also holds optional fields, so only mandatory ones fail the page.
            if (fieldDescriptor.isMandatory()) {
                return "Form not sent - please complete mandatory fields highlighted in red";
            }
        }

        // Check all radio button groups
        Set<String> radioButtonGroupKeys =  radioButtonGroupHashmap.keySet();
        for (String radioButtonGroupKey : radioButtonGroupKeys) {
            List<RadioButtonDescriptor> radioButtonDescriptorList = radioButtonGroupHashmap.get(radioButtonGroupKey);
            // The first button's flag stands for the whole group; get(0) throws on an empty group
            // list.
            if (radioButtonDescriptorList.get(0).isMandatory()) {
                return "Form not sent - please complete mandatory fields highlighted in red";
            }
        }

        // Use recursion to check fields in panels
        for (DynamicPanelMandatory dynamicPanelMandatory : dynamicPanelMandatories){
            //if panel is hidden no need to check status
            DynamicPanel dynamicPanel = dynamicPanelMandatory.getmDynamicPanel();
            // A hidden panel cannot be filled in, so its mandatory fields are not required.
            boolean shouldShow = dynamicPanel.shouldShow();
            if (!shouldShow){
                continue;
            }
            // Checks the panel's own lists with the same rules, then its child panels in turn.
            String status = checkEmptyFieldSetWithoutPrepop(
                    dynamicPanelMandatory.getFieldDescriptorsPanel(),
                    dynamicPanelMandatory.getMandatoryDrawingfieldDescriptorsPanel(),
                    dynamicPanelMandatory.getRadioButtonGroupsPanel(),
                    dynamicPanelMandatory.getChildPanels());
            // Any status other than "empty" here is an error message and stops the whole check.
            if (!status.equals("empty")) {
                return status;
            }
        }

        return returnValue;
    }

    /********************************************************************************************************
     * checkEmptyFieldSetWithPrepop
     ********************************************************************************************************/
    private String checkEmptyFieldSetWithPrepop(List<FieldDescriptor> nonDrawingFieldDescriptorList,
                                                List<FieldDescriptor> mandatoryDrawingFieldDescriptors,
                                                HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupHashmap,
                                                List<DynamicPanelMandatory> dynamicPanelMandatories) {
        String returnValue = "empty";

        // Drawing fields only have descriptors if mandatory, so all must be prepopulated
        for (FieldDescriptor fieldDescriptor : mandatoryDrawingFieldDescriptors) {
            // Presence in the prepop map is enough; the prepopulated value itself is not
            // inspected.
            if (!mPrepopFields.containsKey(fieldDescriptor.getFieldName())) {
                return "Form not sent - please complete mandatory fields highlighted in red";
            }
        }

        // Check all non-drawing fields
        for (FieldDescriptor fieldDescriptor : nonDrawingFieldDescriptorList) {
            if (fieldDescriptor.isMandatory()) {
                // Optional fields pass whether or not they are prepopulated.
                if (!mPrepopFields.containsKey(fieldDescriptor.getFieldName())) {
                    return "Form not sent - please complete mandatory fields highlighted in red";
                }
            }
        }

        // Check all radio button groups
        Set<String> radioButtonGroupKeys =  radioButtonGroupHashmap.keySet();
        for (String radioButtonGroupKey : radioButtonGroupKeys) {
            List<RadioButtonDescriptor> radioButtonDescriptorList = radioButtonGroupHashmap.get(radioButtonGroupKey);
            if (radioButtonDescriptorList.get(0).isMandatory()) {
                // A group passes if any button is prepopulated: for buttons "yes" and "no" with
                // only "no" in the map, the loop stops at "no" and the group passes.
                boolean buttonSelected = false;
                for (RadioButtonDescriptor radioButtonDescriptor : radioButtonDescriptorList) {
                    if (mPrepopFields.containsKey(radioButtonDescriptor.getFieldName())) {
                        buttonSelected = true;
                        break;
                    }
                }
                if (buttonSelected == false) {
                    return "Form not sent - please complete mandatory fields highlighted in red";
                }
            }
        }

        // Use recursion to check fields in panels
        for (DynamicPanelMandatory dynamicPanelMandatory : dynamicPanelMandatories){
            //if panel is hidden no need to check status
            DynamicPanel dynamicPanel = dynamicPanelMandatory.getmDynamicPanel();
            // Same visibility rule as the path without prepop data.
            boolean shouldShow = dynamicPanel.shouldShow();
            if (!shouldShow){
                continue;
            }
            String status = checkEmptyFieldSetWithPrepop(
                    dynamicPanelMandatory.getFieldDescriptorsPanel(),
                    dynamicPanelMandatory.getMandatoryDrawingfieldDescriptorsPanel(),
                    dynamicPanelMandatory.getRadioButtonGroupsPanel(),
                    dynamicPanelMandatory.getChildPanels());
            if (!status.equals("empty")) {
                return status;
            }
        }

        // Reached only when every item on the page and in every shown panel passed.
        return returnValue;
    }
}
