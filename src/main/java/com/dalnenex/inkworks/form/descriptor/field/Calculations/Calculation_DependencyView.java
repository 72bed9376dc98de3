/*
 * Reads the current value of one form field for a calculation and wraps it in a CalculationModel.
 * An instance either holds an on-screen View, read according to the descriptor's field type, or
 * has no View. In that case a stored string or a special field's date/time manager supplies the
 * value. A field under a non-visible RelativeLayout or LinearLayout counts as "0". The descriptor
 * is given directly or looked up by field name across pages and their nested dynamic panels, and
 * mValue decides whether a dropdown yields its lexicon value or its displayed text.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnenex.inkworks.form.SpecialISOManager;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.ui.CustomAutoCompleteTextView;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.ISOEditText;
import com.dalnenex.inkworks.util.BaseLogger;
import com.dalnenex.inkworks.util.DateUtils;

import java.util.List;

/**
 * This class models contains data to perform calculation.
 *      - Typically a view and the field descriptor that will be used to get the view value.
 */
public class Calculation_DependencyView {

    private static final String TAG = "CalculationDepn";
    
    /* There is either a view or hard dependency value.
       For hard dependency value only need the field descriptor. */
    private View mDependencyView;
    /**
     * Fixed value used when there is no view; the no-view branch reads it, and the final fallback
     * returns it as is.
     */
    private String mDependencyValue;
    private FieldDescriptor mDependencyDescriptor;
    /**
     * When true, a dropdown contributes the lexicon value matching its text instead of the text
     * itself.
     */
    private boolean mValue;

    /**
     * Copies only the descriptor and the mValue flag. The new object's view and fixed value start
     * null, so reading it takes the no-view branch until one of them is set.
     */
    public Calculation_DependencyView(Calculation_DependencyView calculationDependencyView) {
        mDependencyDescriptor = calculationDependencyView.getDependencyDescriptor();
        mValue = calculationDependencyView.isValue();
    }

    public Calculation_DependencyView(FieldDescriptor fieldDescriptor) {
        mDependencyDescriptor = fieldDescriptor;
        mValue = false;
    }

    /**
     * Looks up the field descriptor by name in the given pages.
     */
    public Calculation_DependencyView(String fieldName, List<PageDescriptor> pageDescriptorList, boolean valueRequired) {
        // The descriptor is left null when no field matches. getDependencyValue reads its type
        // without a null check, so a descriptor must be found or set before that call.
        mDependencyDescriptor = findTargetFieldDescriptor(fieldName, pageDescriptorList);
        mValue = valueRequired;
    }

    public Calculation_DependencyView(){

    }

    public View getDependencyView() {
        return mDependencyView;
    }

    public void setDependencyView(View dependencyView) {
        this.mDependencyView = dependencyView;
    }

    public String getDependencyValueString() {
        return mDependencyValue;
    }

    public void setDependencyValue(String dependencyValue) {
        mDependencyValue = dependencyValue;
    }

    public boolean isValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        this.mValue = value;
    }

    public void setDependencyDescriptor(FieldDescriptor dependencyDescriptor) {
        this.mDependencyDescriptor = dependencyDescriptor;
    }

    public FieldDescriptor getDependencyDescriptor() {
        return mDependencyDescriptor;
    }

    /**
     *  Obtains the value of the field descriptor and returns it to be used in the calculation.
     */
    public CalculationModel getDependencyValue() {

        // This branch casts the view by field type. A dropdown view must be a LinearLayout whose
        // first child is a CustomAutoCompleteTextView, and an iso view must be the DecimalEditText
        // or ISOEditText chosen below; a mismatch throws ClassCastException.
        if(mDependencyView != null) {
            // A view inside a hidden layout counts as "0".
            if(isFieldInNonHiddenConditionalPanel(mDependencyView.getParent())) {
                return new CalculationModel(CalculationType.SIMPLE, "0");
            }
            if (mDependencyDescriptor.getFdtType().equals("dropdown")) {
                LinearLayout fullDropdownView = (LinearLayout) mDependencyView;
                String lexiconDescription = ((CustomAutoCompleteTextView) fullDropdownView.getChildAt(0)).getText().toString();
                if(mValue) {
                    String lexiconValue = ((DropdownDescriptor) mDependencyDescriptor).getLexiconValue(lexiconDescription);
                    return new CalculationModel(CalculationType.SIMPLE, lexiconValue);
                } else {
                    return new CalculationModel(CalculationType.SIMPLE, lexiconDescription);
                }
            } else if(mDependencyDescriptor.getFdtType().equals("iso")) {
                ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) mDependencyDescriptor;
                // Decimal-style iso fields need a non-null delimiter and either lexicon id 18 or a
                // format containing "decimal" in any case. These are read as DecimalEditText, and
                // all other iso fields as ISOEditText.
                if((isoFieldDescriptor.getFdtDelimiter() != null) && (isoFieldDescriptor.getFdtLexiconId() == 18 || isoFieldDescriptor.getFdtFormat().toLowerCase().contains("decimal"))) {
                    DecimalEditText isoEditText = (DecimalEditText) mDependencyView;
                    // Once the field holds a calculated result, its unformatted real value is
                    // used; otherwise the displayed formatted text is passed on for the caller to
                    // parse.
                    if(isoEditText.isCalcHasResult()) {
                        return new CalculationModel(CalculationType.SIMPLE, isoEditText.getRealValue());
                    } else {
                        return new CalculationModel(CalculationType.SIMPLE, isoEditText.getFormattedText());
                    }
                } else {
                    ISOEditText isoEditText = (ISOEditText) mDependencyView;
                    return new CalculationModel(CalculationType.SIMPLE, isoEditText.getValue());
                }
            } else {
                // Any other field type that has a view contributes "0".
                return new CalculationModel(CalculationType.SIMPLE, "0");
            }
        } else {
            // Without a view, a dropdown with mValue set maps the stored description to its
            // lexicon value. Without mValue it falls to the final return with the stored string.
            if(mDependencyDescriptor.getFdtType().equals("dropdown") && mValue) {
                String lexiconValue = ((DropdownDescriptor) mDependencyDescriptor).getLexiconValue(mDependencyValue);
                return new CalculationModel(CalculationType.SIMPLE, lexiconValue);
            } else if(mDependencyDescriptor instanceof SpecialISODescriptor){
                SpecialISOManager specialISOManager =  ((SpecialISODescriptor) mDependencyDescriptor).getSpecialISOManager();
                // A special field with no manager falls through to the final return with the
                // stored string.
                if(specialISOManager != null) {
                    // Lexicon id 15 is a time field, anything else is a date.
                    if( ((SpecialISODescriptor) mDependencyDescriptor).getFdtLexiconId() == 15) {

                        if(specialISOManager.getTime() != null) {
                            BaseLogger.INSTANCE.logError("CalcTrace", "Calc time hours: " + specialISOManager.getTime().getHours() + ", min: " + specialISOManager.getTime().getMinutes());

                        } else {
                            BaseLogger.INSTANCE.logError("CalcTrace", "Calc time: null");
                        }

                        // Stays null when no time is set, giving a TIME model with a null result,
                        // which Calculation_DependencySection passes through instead of replacing
                        // it with "0".
                        String timeValue = null;
                        if( (specialISOManager.getTime()) != null) {
                            timeValue = String.valueOf(DateUtils.INSTANCE.timeObjectToLong(specialISOManager.getTime()));
                        }

                        return new CalculationModel(CalculationType.TIME, timeValue);
                    } else {
                        // Likewise null when no date is set, giving a DATE model with a null
                        // result.
                        String dateValue = null;
                        if( (specialISOManager.getDate()) != null) {

                            dateValue = String.valueOf(DateUtils.INSTANCE.dateObjectToLong(specialISOManager.getDate()));
                        }

                        return new CalculationModel(CalculationType.DATE, dateValue);
                    }
                }
            }
        }

        // Reached for the no-view case of non-dropdown fields, dropdowns without mValue and
        // special fields without a manager; the result is null if no fixed value was set.
        return new CalculationModel(CalculationType.SIMPLE, mDependencyValue);
    }

    /**
     *  Walks up the chain of RelativeLayout and LinearLayout parents.
     * @param viewParent
     * @return true if any of those parents is not visible.
     */
    private boolean isFieldInNonHiddenConditionalPanel(ViewParent viewParent) {
        // A null parent means the walk passed the top of the hierarchy without finding a hidden
        // ancestor.
        if(viewParent == null) {
            return false;
        }
        // Compares exact classes, so a subclass of RelativeLayout or LinearLayout, or any other
        // parent type, stops the walk with false even if ancestors above it are hidden.
        if(viewParent.getClass().equals(RelativeLayout.class)){
            if((((RelativeLayout)viewParent).getVisibility() != View.VISIBLE)) {
                return true;
            }
            return isFieldInNonHiddenConditionalPanel(viewParent.getParent());
        } else if(viewParent.getClass().equals(LinearLayout.class)) {
            if((((LinearLayout)viewParent).getVisibility() != View.VISIBLE)) {
                return true;
            }
            return isFieldInNonHiddenConditionalPanel(viewParent.getParent());
        } else {
            return false;
        }
    }


    /**
     * Searches the pages and their dynamic panels for the field with the given name.
     * @param fieldNameToFind
     * @param pageDescriptorList
     * @return FieldDescriptor of the field with that name, or null.
     */
    private FieldDescriptor findTargetFieldDescriptor(String fieldNameToFind, List<PageDescriptor> pageDescriptorList ) {
        // Searches pages in list order, each page's own fields before its dynamic panels. The
        // first name match wins, so a duplicate name later in the form is never returned. A null
        // fieldNameToFind throws NullPointerException at the equals call.
        for (PageDescriptor pageDescriptor : pageDescriptorList) {
            // Now find in list of field descriptors
            for (FieldDescriptor fieldDescriptor : pageDescriptor.getFieldDescriptorList()) {
                if (fieldNameToFind.equals(fieldDescriptor.getFieldName())) {
                    return fieldDescriptor;
                }
            }
            for (DynamicPanel dynamicPanel :
                    pageDescriptor.getDynamicPanelList()) {
                FieldDescriptor foundDescriptor = initialiseFieldDescriptorListPanel(fieldNameToFind, dynamicPanel);
                if (foundDescriptor != null ){
                    return foundDescriptor;
                }
            }
        }
        Log.d(Calculation_DependencyView.class.getName(), "findTargetFieldDescriptor - null");
        return null;
    }

    /**
     * Depth-first search of one panel: its direct fields first, then each sub-panel recursively in
     * order, returning the first match or null.
     */
    private FieldDescriptor initialiseFieldDescriptorListPanel(String fieldNameToFind, DynamicPanel dynamicPanel) {
        for (FieldDescriptor fieldDescriptor : dynamicPanel.getFieldDescriptorList()) {
            if (fieldNameToFind.equals(fieldDescriptor.getFieldName())) {
                return fieldDescriptor;
            }
        }
        for (DynamicPanel subDynamicPanel :
                dynamicPanel.getDynamicPanelList()) {
            FieldDescriptor foundSubDescriptor = initialiseFieldDescriptorListPanel(fieldNameToFind, subDynamicPanel);
            if (foundSubDescriptor != null ){
                return foundSubDescriptor;
            }
        }
        return null;
    }
}
