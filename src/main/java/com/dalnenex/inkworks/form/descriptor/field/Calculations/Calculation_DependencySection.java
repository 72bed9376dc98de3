/*
 * Resolves one operand of a calculation to a numeric string in a CalculationModel. A section wraps
 * a primary Calculation_DependencyView and, when a target string is set, a linked view. The linked
 * view's value replaces the primary one only when the primary value equals the target, and
 * otherwise the operand falls back to "0". Values containing ':' are parsed as times and turned
 * into a long, and results pass through BigDecimal so later arithmetic receives plain decimal
 * text.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations;

import android.util.Log;

import com.dalnenex.inkworks.form.descriptor.field.TimeObject;
import com.dalnenex.inkworks.util.DateUtils;

import java.math.BigDecimal;

/**
 * <p>This class models a field which is part of a calculation.</p>
 */
public class Calculation_DependencySection {

    private Calculation_DependencyView mDependencyView;

    private Calculation_DependencyView mLinkedView;

    private String mTarget = null;
    /* If null this is a single field. Otherwise the linked view's value is used
    when the dependency value equals mTarget. */

    public Calculation_DependencySection(){

    }

    /**
     * Copies both views through Calculation_DependencyView's copy constructor, which carries over
     * only the descriptor and value flag. The linked view is copied only when present, and the
     * target string is shared.
     */
    public Calculation_DependencySection(Calculation_DependencySection dependencySection){
        mDependencyView = new Calculation_DependencyView(dependencySection.getDependencyView());
        if(dependencySection.getLinkedView() != null) {
            mLinkedView = new Calculation_DependencyView(dependencySection.getLinkedView());
        }
        mTarget = dependencySection.getTarget();
    }

    public Calculation_DependencyView getDependencyView() {
        return mDependencyView;
    }

    public void setDependencyView(Calculation_DependencyView dependencyView) {
        this.mDependencyView = dependencyView;
    }

    public Calculation_DependencyView getLinkedView() {
        return mLinkedView;
    }

    public void setLinkedView(Calculation_DependencyView linkedView) {
        this.mLinkedView = linkedView;
    }

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String target) {
        this.mTarget = target;
    }

    /**
     * Returns SIMPLE "0" for empty, null or unmatched input. A non-SIMPLE model with a null
     * result, such as a TIME or DATE field with nothing entered, is passed through unchanged so
     * its type survives. With target "Yes" and primary value "No", control reaches the final
     * return and yields "0".
     */
    public CalculationModel getDependencyValue() {
        CalculationModel calculation_Model = mDependencyView.getDependencyValue();
        if (calculation_Model != null && calculation_Model.getResult() != null) {
            if (mTarget == null) {
                // Single field.
                if (calculation_Model.getResult().equals("")) {
                    return new CalculationModel(CalculationType.SIMPLE, "0");
                } else {
                    calculation_Model.setResult(checkFloat(calculation_Model.getResult(), calculation_Model));
                    return calculation_Model;
                }
            } else {
                // Value matches the target, so the linked field is used.
                if (calculation_Model.getResult().equals(mTarget)) {
                    // mLinkedView is read here without a null check, so it has to be set whenever
                    // mTarget is non-null.
                    CalculationModel linkedModel = mLinkedView.getDependencyValue();
                    if (linkedModel.getResult() != null && !linkedModel.getResult().equals("")) {
                        linkedModel.setResult(checkFloat(linkedModel.getResult(), linkedModel));
                        return linkedModel;
                    }
                    return new CalculationModel(CalculationType.SIMPLE, "0");
                }
            }
        } else {
            if (calculation_Model != null && calculation_Model.getType() != CalculationType.SIMPLE) {
                return calculation_Model;
            } else
                return new CalculationModel(CalculationType.SIMPLE, "0");
        }
        return new CalculationModel(CalculationType.SIMPLE, "0");
    }


    /**
     * Normalises a value to plain decimal text: "1E+3" becomes "1000" and "2.50" stays "2.50". A
     * value with ':' is first converted to a long through DateUtils, and as a side effect the
     * model's type is switched to TIME. Anything BigDecimal rejects is logged and becomes "0".
     */
    private String checkFloat(String value, CalculationModel calculation_Model) {
        if (value == null)
            return "0";
        try {
            if (value.contains(":")) {
                TimeObject timeObject = DateUtils.INSTANCE.convertStringTimeObject(value);
                if (timeObject != null) {
                    value = String.valueOf(DateUtils.INSTANCE.timeObjectToLong(timeObject));
                    calculation_Model.setType(CalculationType.TIME);
                }
            }
            return new BigDecimal(value).toPlainString();
        } catch (NumberFormatException nfe) {
            Log.d(Calculation_DependencySection.class.getName(), "checkFloat - NumberFormatException from data: " + value);
        }
        return "0";
    }



}
