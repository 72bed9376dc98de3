package com.dalnenex.inkworks.form;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.FormDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencySection;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance_Section;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.LineDescriptor;
import com.dalnenex.inkworks.util.BaseLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FormRenderer extends AsyncTask<Boolean, Object, Boolean>
{
    private HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> mRepeatingFields = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers = new HashMap<>();
    private boolean mCalculationsInitialised = false;
    private HashMap<String, View> mAllViews = new HashMap<>();

    private FormDescriptor mFormDescriptor;
    private List<Calculation_Field> calculationFieldList;
    private final TriggerCalculation triggerCalculation = new TriggerCalculation();

    private List<Calculation_Field> initialiseCalculationDependencies(Calculation_Field calculationField, List<PageDescriptor> pageDescriptors) {
        List<Calculation_Field> notInitialised = new ArrayList<>();
        int repeatingIndex = calculationField.getCalcFieldDescriptor().getRepeatingIndex();
        DynamicPanel calculationRepeatingPanel = calculationField.getRepeatingPanel();
        HashMap<Integer, Calculation_Instance> calculation_instanceHashMap = calculationField.getCalculation_fieldInstancHashmap();
        int numberOfInstances = calculation_instanceHashMap.size();
        // Instances are read by keys 0 to size-1, so the map must hold consecutive integer keys
        // starting at 0. Any gap in the keys would yield a null instance.
        for (int instanceNum = 0; instanceNum < numberOfInstances; instanceNum++) {
            Calculation_Instance instance = calculation_instanceHashMap.get(instanceNum);
            // The field is added once for each failed instance, so the same field can appear in
            // the list more than once.
            if(!initialiseCalculationInstanceDependencies(instance, repeatingIndex, calculationRepeatingPanel)) notInitialised.add(calculationField);
        }
        return notInitialised;
    }

    private boolean initialiseCalculationInstanceDependencies(Calculation_Instance calculation_instance, int instanceNumber, DynamicPanel calculationRepeatingPanel)
    {
        boolean allFound = true;
        boolean repeatingMissing = false;
        List<Calculation_Instance_Section> calculation_instance_sectionList = calculation_instance.getCalculation_instance_sectionList();
        for(Calculation_Instance_Section calculation_instance_section : calculation_instance_sectionList)
        {
            // Result 0 (linked) or 1 (missing) both mark the instance as not ready to calculate
            // now. Only sections whose results are all 2 (no dependency) let the instance
            // calculate immediately.
            int getCalculationDependenciesResult = getCalculationDependencies(calculation_instance_section, instanceNumber, calculationRepeatingPanel);
            if(getCalculationDependenciesResult == 0) repeatingMissing = true;
            else if(getCalculationDependenciesResult == 1)
            {
                repeatingMissing = true;
                allFound = false;
            }
        }
        // The instance is only evaluated up front when none of its sections has a dependency.
        // Sections that do have one are evaluated later, when a field change triggers them.
        if(!repeatingMissing) calculation_instance.performCalculationInstance(true);
         return allFound;
    }

    /**Adds the dependencies of calculation_instance_section to it. Returns 0 if they were found, 1 if some are missing and 2 if the section has no dependency*/
    public int getCalculationDependencies(Calculation_Instance_Section calculation_instance_section, int instanceNumber, DynamicPanel calculationRepeatingPanel) {
        Calculation_DependencySection dependencySection_Template = calculation_instance_section.getDependencySection_Template();
        if (dependencySection_Template != null && dependencySection_Template.getDependencyView().getDependencyDescriptor() != null) {
            String dependencyFieldName = dependencySection_Template.getDependencyView().getDependencyDescriptor().getFieldName();
            String linkedFieldName = null;
            Calculation_DependencyView linkedView;
            if((linkedView = dependencySection_Template.getLinkedView()) != null) linkedFieldName = linkedView.getDependencyDescriptor().getFieldName();
            List<PageDescriptor> pageDescriptorList = mFormDescriptor.getPageDescriptors();
            DynamicPanel repeatingPanel = null;
            for(PageDescriptor pageDescriptor : pageDescriptorList)
            {
                //add dependencies to templates
                //Handle non-repeating
                List<FieldDescriptor> serialisedPageDescriptor = new ArrayList<>();
                List<FieldDescriptor> pageFieldDescriptorList = pageDescriptor.getFieldDescriptorList();
                pageFieldDescriptorList.addAll(serialisedPageDescriptor);
                for(FieldDescriptor fieldDescriptor : pageFieldDescriptorList)
                {
                    if(fieldDescriptor.getFieldName().equals(dependencyFieldName))
                    {
                        Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                        Calculation_DependencyView dependencyView = newDependency.getDependencyView();
                        dependencyView.setDependencyDescriptor(fieldDescriptor);
                        calculation_instance_section.putDependency(0, newDependency);
                        View dependentView = mAllViews.get(fieldDescriptor.getFieldId());
                        if(dependentView != null) dependencyView.setDependencyView(dependentView);
                        else return 1;
                        return 0;
                    }
                }
                List<DynamicPanel> dynamicPanelList = pageDescriptor.getDynamicPanelList();
                // Panels are searched depth-first. The first descriptor whose name matches decides
                // the result: either it is linked directly, or its enclosing repeating panel is
                // remembered for the per-repeat search below.
                for (DynamicPanel nextRepeatingPanel : dynamicPanelList) {
                    FieldDescriptor foundFieldDescriptor;
                    if((foundFieldDescriptor = processCalculationDependencyPanel(nextRepeatingPanel, dependencyFieldName)) != null)
                    {
                        View dependentView = mAllViews.get(foundFieldDescriptor.getFieldId());
                        if(dependentView != null)
                        {
                            Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                            Calculation_DependencyView dependencyView = newDependency.getDependencyView();
                            dependencyView.setDependencyDescriptor(foundFieldDescriptor);
                            calculation_instance_section.putDependency(0, newDependency);
                            dependencyView.setDependencyView(dependentView);
                            return 0;
                        }
                        else {
                            // A matched descriptor with no view in mAllViews is taken to live
                            // inside a repeating panel, whose views are kept per repeat in
                            // mRepeatingFields rather than in mAllViews. This takes the panel
                            // itself if it repeats, otherwise its first nested repeating panel.
                            repeatingPanel = getRepeatingPanel(nextRepeatingPanel);
                            break;
                        }
                    }
                }
                // Stop scanning further pages once a repeating panel is known, so a later page
                // cannot replace it.
                if(repeatingPanel != null) break;
            }
            // instanceNumber is the calculation field's own repeating index, and -1 means the
            // calculation is not inside a repeat. A calculation inside a repeat only looks at the
            // same repeat of its own panel, so each repeat of the calculation reads its sibling
            // field.
            if(instanceNumber != -1)
            {
                List<HashMap<ElementDescriptor, View>> repeatingDynamic_AllFields_List;
                // Returns 1 when the calculation's panel has no recorded repeats yet, or when it
                // has fewer repeats than instanceNumber + 1. For example, with 2 repeats recorded,
                // instanceNumber 2 is out of range.
                if(!((repeatingDynamic_AllFields_List = mRepeatingFields.get(calculationRepeatingPanel)) != null) || !(repeatingDynamic_AllFields_List.size() > instanceNumber)) return 1;
                HashMap<ElementDescriptor, View> fieldToView = repeatingDynamic_AllFields_List.get(instanceNumber);
                for(ElementDescriptor elementDescriptor : fieldToView.keySet())
                {
                    // Only these exact classes count as value fields. Subclasses are not matched,
                    // because the check compares getClass() for equality rather than using
                    // instanceof.
                    if(elementDescriptor.getClass().equals(ISOFieldDescriptor.class) || elementDescriptor.getClass().equals(DropdownDescriptor.class) || elementDescriptor.getClass().equals(SpecialISODescriptor.class)) {
                        FieldDescriptor fieldDescriptor = (FieldDescriptor) elementDescriptor;
                        if (fieldDescriptor.getFieldName().equals(dependencyFieldName)) {
                            View dependencyView;
                            if((dependencyView = fieldToView.get(elementDescriptor)) != null) {
                                Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                                Calculation_DependencyView dependencyView_new = newDependency.getDependencyView();
                                dependencyView_new.setDependencyDescriptor(fieldDescriptor);
                                calculation_instance_section.putDependency(0, newDependency);
                                dependencyView_new.setDependencyView(dependencyView);
                                return 0;
                            } else return 1;
                        }
                    }
                }
            } else {
                // Reached when the calculation is outside any repeat. repeatingPanel can still be
                // null here, for example when the field was not found on any page. In that case
                // the lookup finds no list and the result is 1.
                List<HashMap<ElementDescriptor, View>> repeatingDynamic_AllFields_List = mRepeatingFields.get(repeatingPanel);
                if (repeatingDynamic_AllFields_List == null) return 1;
                int repeatingDynamic_AllFields_List_Size = repeatingDynamic_AllFields_List.size();
                boolean foundInRepeats = false;
                // every repeat of the panel gets its own dependency
                for (int repeatNumber = 0; repeatNumber < repeatingDynamic_AllFields_List_Size; repeatNumber++) {
                    HashMap<ElementDescriptor, View> fieldToView = repeatingDynamic_AllFields_List.get(repeatNumber);
                    Set<ElementDescriptor> set = fieldToView.keySet();
                    for (ElementDescriptor template : set) {
                        if (template.getClass().equals(ISOFieldDescriptor.class) || template.getClass().equals(DropdownDescriptor.class) || template.getClass().equals(SpecialISODescriptor.class)) {
                            FieldDescriptor fieldDescriptor = (FieldDescriptor) template;
                            if (fieldDescriptor.getFieldName().equals(dependencyFieldName)) {
                                View dependencyView = fieldToView.get(template);
                                Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                                Calculation_DependencyView dependencyView_new = newDependency.getDependencyView();
                                dependencyView_new.setDependencyDescriptor(fieldDescriptor);
                                // Unlike the cases above, the entry is stored even when the view
                                // is null. The linked view is also resolved from the same repeat,
                                // so both sides of a pair come from one row.
                                calculation_instance_section.putDependency(repeatNumber, newDependency);
                                if (dependencyView != null) dependencyView_new.setDependencyView(dependencyView);
                                if (linkedFieldName != null) {
                                    for (ElementDescriptor template2 : set) {
                                        if (template2.getClass().equals(ISOFieldDescriptor.class) || template2.getClass().equals(DropdownDescriptor.class) || template2.getClass().equals(SpecialISODescriptor.class)) {
                                            FieldDescriptor linkedFieldDescriptor2 = (FieldDescriptor) template2;
                                            if (linkedFieldDescriptor2.getFieldName().equals(linkedFieldName)) {
                                                View linkedView2 = fieldToView.get(template2);
                                                Calculation_DependencyView dependencyDrawingView = newDependency.getLinkedView();
                                                dependencyDrawingView.setDependencyDescriptor(linkedFieldDescriptor2);
                                                if (linkedView2 != null)
                                                    dependencyDrawingView.setDependencyView(linkedView2);
                                                break;
                                            }
                                        }
                                    }
                                }
                                foundInRepeats = true;
                                // Only the first matching field per repeat is used. The outer loop
                                // then moves on to the next repeat.
                                break;
                            }
                        }
                    }
                }
                // With zero repeats recorded, the result is 1, not 0.
                return foundInRepeats ? 0 : 1;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Searches this panel's own fields first, then its child panels depth-first. Returns the first
     * value field whose name matches, or null if there is none.
     */
    private FieldDescriptor processCalculationDependencyPanel(DynamicPanel dynamicPanel, String dependencyFieldName)
    {
        List<FieldDescriptor> fieldDescriptorList = dynamicPanel.getFieldDescriptorList();
        for(FieldDescriptor fieldDescriptor : fieldDescriptorList) {
            if (fieldDescriptor.getClass().equals(ISOFieldDescriptor.class)) {
                ISOFieldDescriptor iso_fieldDescriptor = (ISOFieldDescriptor) fieldDescriptor;
                if (iso_fieldDescriptor.getFieldName().equals(dependencyFieldName)) return iso_fieldDescriptor;
            } else if (fieldDescriptor.getClass().equals(DropdownDescriptor.class)) {
                DropdownDescriptor dropdownDescriptor = (DropdownDescriptor) fieldDescriptor;
                if (dropdownDescriptor.getFieldName().equals(dependencyFieldName)) return dropdownDescriptor;
            } else if (fieldDescriptor.getClass().equals(SpecialISODescriptor.class)) {
                SpecialISODescriptor specialISODescriptor = (SpecialISODescriptor) fieldDescriptor;
                if (specialISODescriptor.getFieldName().equals(dependencyFieldName))
                    return specialISODescriptor;
            }
        }
        for(DynamicPanel nextDynamicPanel : dynamicPanel.getDynamicPanelList())
        {
            FieldDescriptor retVal;
            if((retVal = processCalculationDependencyPanel(nextDynamicPanel, dependencyFieldName)) != null) return retVal;
        }
        return null;
    }

    /**
     * Returns the panel itself when it repeats, otherwise the first repeating panel found
     * depth-first. Returns null when the subtree has no repeating panel.
     */
    private DynamicPanel getRepeatingPanel(DynamicPanel dynamicPanel)
    {
        if(dynamicPanel.isRepeatingPanel()) return dynamicPanel;
        else {
            List<DynamicPanel> dynamicPanels = dynamicPanel.getDynamicPanelList();
            DynamicPanel retVal;
            for(DynamicPanel elem : dynamicPanels) {
                if((retVal = getRepeatingPanel(elem)) != null) return retVal;
            }
            return null;
        }
    }

    /**
     * Called when a repeat's view for fieldName_added appears or disappears (add selects which).
     * Calculations inside a repeating panel only take the entry for their own instance, at slot 0.
     * Calculations outside any repeat keep one slot for each repeat, indexed by
     * repeatingPanelInstance, on their instance 0.
     */
    private void addRepeatingDependencyToCalculation(String fieldName_added, int repeatingPanelInstance, Calculation_DependencyView templateView, boolean add)
    {
        //add repeating view to template
        for(Calculation_Field calculation_field : this.calculationFieldList)
        {
            HashMap<Integer, Calculation_Instance> calculation_Instance_HashMap = calculation_field.getCalculation_fieldInstancHashmap();
            List<Calculation_Instance_Section> calculation_instance_sectionList_Template = calculation_field.getCalculation_sectionList_Template();
            for (Calculation_Instance_Section calculation_instance_section : calculation_instance_sectionList_Template) {
                Calculation_DependencySection dependencySection_Template = calculation_instance_section.getDependencySection_Template();
                if (dependencySection_Template == null) continue;
                Calculation_DependencyView dependencyView = dependencySection_Template.getDependencyView();
                if (dependencyView.getDependencyDescriptor() != null && dependencyView.getDependencyDescriptor().getFieldName().equals(fieldName_added)) {
                    Calculation_DependencyView newDependencyEntry = new Calculation_DependencyView(templateView);
                    newDependencyEntry.setDependencyView(templateView.getDependencyView());
                    newDependencyEntry.setDependencyValue(templateView.getDependencyValueString());
                    newDependencyEntry.setValue(dependencyView.isValue());
                    if(calculation_field.getRepeatingPanel() != null)
                    {
                        // A repeat number with no matching calculation instance is ignored rather
                        // than created.
                        if(calculation_Instance_HashMap.keySet().contains(repeatingPanelInstance))
                            addDependencyToCalculation_Instance_Section(calculation_Instance_HashMap.get(repeatingPanelInstance).getCalculation_instance_sectionList(), calculation_instance_section.getSectionString(), 0, newDependencyEntry, false, dependencySection_Template, add);
                    } else  addDependencyToCalculation_Instance_Section(calculation_Instance_HashMap.get(0).getCalculation_instance_sectionList(), calculation_instance_section.getSectionString(), repeatingPanelInstance, newDependencyEntry, false, dependencySection_Template, add);
                } else if ((dependencyView = dependencySection_Template.getLinkedView()) != null && dependencyView.getDependencyDescriptor().getFieldName().equals(fieldName_added)) {
                    Calculation_DependencyView newDependencyEntry = new Calculation_DependencyView(templateView);
                    newDependencyEntry.setDependencyView(templateView.getDependencyView());
                    newDependencyEntry.setDependencyValue(templateView.getDependencyValueString());
                    newDependencyEntry.setValue(dependencyView.isValue());
                    // Linked views are only tracked for calculations outside any repeat.
                    if(calculation_field.getRepeatingPanel() != null) continue;
                    else addDependencyToCalculation_Instance_Section(calculation_Instance_HashMap.get(0).getCalculation_instance_sectionList(), calculation_instance_section.getSectionString(), repeatingPanelInstance, templateView, true, dependencySection_Template, add);
                }
            }
        }

    }
    /**
     * The parameter add chooses whether the linked view or the main dependency view is replaced.
     * addRemove chooses between putting an entry and removing the slot at index. When no entry
     * exists at index, one is built from the template, so a first-time repeat still gets its
     * section settings.
     */
    private void addDependencyToCalculation_Instance_Section(List<Calculation_Instance_Section> calculation_instance_sectionList, String sectionStringTarget, int index, Calculation_DependencyView calculation_dependencyView, boolean add, Calculation_DependencySection calculation_dependencySection_Template, boolean addRemove)
    {
        for(Calculation_Instance_Section instance_Section: calculation_instance_sectionList)
        {
            if(instance_Section.getSectionString().equals(sectionStringTarget)) {
                if(addRemove) {
                    Calculation_DependencySection calculation_dependencySection = instance_Section.getDependency(index);
                    if(calculation_dependencySection == null) {
                        calculation_dependencySection = new Calculation_DependencySection(calculation_dependencySection_Template);
                    }
                    if(add) calculation_dependencySection.setLinkedView(calculation_dependencyView);
                    else calculation_dependencySection.setDependencyView(calculation_dependencyView);
                    instance_Section.putDependency(index, calculation_dependencySection);
                }
                else instance_Section.removeDependency(index);
            }
        }
    }

    /**Orders the calculation fields so that a field comes after the calculation fields it depends on*/
    private List<Calculation_Field> reorderCalcFields(List<Calculation_Field> unorderedCalculationFieldList)
    {
        List<Calculation_Field> orderedCalculationFieldList = new ArrayList<>();
        int unorderedCalcFieldListSize = unorderedCalculationFieldList.size();
        boolean hasToGoBottom = true;
        for(int number = unorderedCalcFieldListSize - 1; number > -1; number--)
        {
            Calculation_Field calculation_field = unorderedCalculationFieldList.get(number);
            boolean mustBeLast = false;
            List<FormModel> calculation_sectionList_Template_FieldNames = getCalculationFieldNameList(calculation_field.getCalculation_sectionList_Template());
            List<String> calculation_sectionList_Template_FieldNames_Strings = new ArrayList<>();
            for(FormModel calculation_sectionList_Template_FieldModel : calculation_sectionList_Template_FieldNames) calculation_sectionList_Template_FieldNames_Strings.add(calculation_sectionList_Template_FieldModel.getFieldName());
            for(Calculation_Field calculation_fieldToCheck : unorderedCalculationFieldList)
            {
                if(calculation_sectionList_Template_FieldNames_Strings.contains(calculation_fieldToCheck.getCalcFieldDescriptor().getFieldName()))
                {
                    mustBeLast = true;
                    break;
                }
            }
            if(!mustBeLast) {
                orderedCalculationFieldList.add(calculation_field);
                unorderedCalculationFieldList.remove(number);
            } else hasToGoBottom = false;
        }
        // Recursion continues only while some field was held back, and it works on the shrunk
        // input list. The caller's list is changed in place.
        if(!hasToGoBottom) orderedCalculationFieldList.addAll(reorderCalcFields(unorderedCalculationFieldList));
        return orderedCalculationFieldList;
    }

    public synchronized void triggerCalc(final String field_OnChangeName, final int repeatingPanelNumber)
    {
        // Changes that arrive before calculations are initialised are dropped, not queued.
        if(!mCalculationsInitialised) return;
        BaseLogger.INSTANCE.logError("FormCalc", "Trigger calculation for filled name: " + field_OnChangeName);
        calculationSynchronizer.handleWampUpdate(new CalculateUpdateModel(field_OnChangeName, repeatingPanelNumber));
    }

    /**
     * The calculation runs on the UI thread because it reads and writes views. Locking
     * triggerCalculation keeps two posted runs from interleaving.
     */
    private void calculate(final String targetFieldName, final int repeatingPanelNumber) {
        InkworksService.getInstance().getMainInstance()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(triggerCalculation) {
                            List<String> triggerCalculationList = new ArrayList<>();
                            triggerCalculationList.add(targetFieldName);
                            triggerCalculation.triggerAndCallStrategies(calculationFieldList, mRepeatingISOManagers, triggerCalculationList, repeatingPanelNumber);
                        }
                    }
                });
    }

    private List<FormModel> getCalculationFieldNameList(List<Calculation_Instance_Section> calculation_instance_sectionList)
    {
        return TriggerCalculation.Companion.getCalculationFieldNameList(calculation_instance_sectionList);
    }

    public View getLine(Context context, LineDescriptor lineDescriptor)
    {
        View line = new View(context);
        line.setBackgroundColor(lineDescriptor.getStrokeColor());
        int lineStrokeWidth = lineDescriptor.getStrokeWidth();
        int lineWidth;
        int lineHeight;

        // Only "V" gives a vertical line, and any other type is drawn horizontally. Thickness
        // comes from the stroke width, and length from the coordinate difference truncated to int.
        // For example, V with y1=50, y2=10 and stroke 2 gives a 2x40 view placed 10 from the top.
        if(lineDescriptor.getLineType().equals("V"))
        {
            lineWidth = lineStrokeWidth;
            lineHeight = Math.abs( (int) ( lineDescriptor.getY1() - lineDescriptor.getY2() ) );
        } else {
            lineHeight = lineStrokeWidth;
            lineWidth = Math.abs( (int) ( lineDescriptor.getX1() - lineDescriptor.getX2() ) );
        }

        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams( lineWidth , lineHeight );
        // The margins place the view's top-left corner at the smaller coordinates, so lines drawn
        // from either end land in the same spot. This placement only takes effect inside a
        // RelativeLayout parent.
        lineLayoutParams.setMargins( (int) Math.min(lineDescriptor.getX1(), lineDescriptor.getX2()), (int) Math.min(lineDescriptor.getY1(), lineDescriptor.getY2()), 0, 0 );

        line.setLayoutParams(lineLayoutParams);

        return line;
    }
}
