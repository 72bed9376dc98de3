/*
 * Parses a field's calculation formula into a template list of sections and runs the calculation
 * once per repeating-panel instance. Sections are single operator, quote, comma and colon
 * characters, sum(...) groups, #name# field references, number and time literals, and known
 * function names. Calculation_Instance objects, stored in a map by panel iterator, do the
 * evaluation. This class only dispatches to them, either letting them apply results or applying
 * and collecting the SetFormValueStrategy objects they return.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations;

import android.util.Log;

import com.dalnenex.inkworks.form.calculations.functions.Functions;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.strategy.SetFormValueStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Calculation_Field {

    /**
     * The formula may contain this HTML entity for a double quote; parseFormula replaces it with a
     * real quote before splitting so quoted text is recognised.
     */
    private final static String QUOT = "&quot;";
    private final static String QUOT_NORMAL = "\"";

    private FieldDescriptor mCalcFieldDescriptor; // Field descriptor of field to update after calculation.
    /**
     * Starts true and is set false only when a number or time literal cannot be parsed; other
     * early stops in parsing leave it unchanged.
     */
    private boolean mProcessedSuccessfully = true;

    /**
     * The perform methods visit keys 0 to size-1, so keys are expected to run upward from 0
     * without gaps.
     */
    private HashMap<Integer, Calculation_Instance> mCalculation_fieldInstanceHashmap; // Key is the repeating iterator for that calculation.
    private List<Calculation_Instance_Section> mCalculation_sectionList_Template; // Sections parsed from the calculation formula.
    private DynamicPanel mRepeatingPanel; // The dynamic panel which holds field which calculation is for.

    public Calculation_Field(FieldDescriptor calcFieldDescriptor, DynamicPanel repeatingPanel, List<PageDescriptor> pageDescriptorList) {
        this.mCalcFieldDescriptor = calcFieldDescriptor;
        mCalculation_fieldInstanceHashmap = new HashMap<Integer, Calculation_Instance>();
        mCalculation_sectionList_Template = new ArrayList<Calculation_Instance_Section>();
        mRepeatingPanel = repeatingPanel;
        // Concatenation turns a null formula into the text "null" instead of throwing.
        String calculationFormula = ""+mCalcFieldDescriptor.getmFdtCalc();
        Log.d(Calculation_Field.class.getName(), "Calculation_Field - calculationFormula: " + calculationFormula);
        parseFormula(calculationFormula, pageDescriptorList);
    }

    /**
     * Creates Calculation_Instance_Section list for given calculation formula.
     *
     * @param calculationFormula
     */
    private void parseFormula(String calculationFormula, List<PageDescriptor> pageDescriptorList) {
        // Consumes the formula from the front: each branch adds zero or more sections and cuts off
        // the text it used. Characters no branch recognises, such as spaces, are dropped one at a
        // time. The loop ends when the text is used up or a branch breaks out, and any sections
        // already added stay in place.
        String remainingFormula = calculationFormula;
        remainingFormula = remainingFormula.replace(QUOT, QUOT_NORMAL);
        while (remainingFormula.length() > 0) {
            char firstCharacter = remainingFormula.charAt(0);
            if (firstCharacter == '+' || firstCharacter == '-'|| firstCharacter == '*' || firstCharacter == '/'
                    || firstCharacter == '(' || firstCharacter == ')' || firstCharacter == ','|| firstCharacter == ':'|| firstCharacter == '"') {
                mCalculation_sectionList_Template.add(new Calculation_Instance_Section("" + firstCharacter, pageDescriptorList));
                remainingFormula = remainingFormula.substring(1);
            } else if(remainingFormula.startsWith("sum(") || remainingFormula.startsWith("Sum(")) {
                // Searches for ')' from index 4, just past "sum(", so the result is either -1 or
                // at least 4. A nested parenthesis inside the sum ends the section at the first
                // ')'.
                int closingPosition = remainingFormula.indexOf(')', 4);
                if(closingPosition >= 1) {
                    String sumSection = remainingFormula.substring(0, closingPosition + 1);
                    // A sum containing '=' is kept whole as one section, as is any sum in a
                    // SpecialISODescriptor formula. Otherwise only the field inside is kept, so
                    // "sum(#a#)" adds the single section "a".
                    if (sumSection.contains("=")) {
                        mCalculation_sectionList_Template.add(new Calculation_Instance_Section(sumSection, pageDescriptorList));
                    } else if(getCalcFieldDescriptor() != null && getCalcFieldDescriptor() instanceof SpecialISODescriptor) {
                        // Special ISO calculation fields keep the whole sum() section.
                        mCalculation_sectionList_Template.add(new Calculation_Instance_Section(sumSection, pageDescriptorList));
                    } else {
                        String toParse = sumSection.substring(4, sumSection.length() - 1);
                        // processFieldForTemplate adds the section itself. Its returned remainder
                        // is not used, because the cut below is taken from closingPosition.
                        if(processFieldForTemplate(toParse, pageDescriptorList) == null) {
                            break; // No closing '#' for the field name.
                        }
                    }
                    remainingFormula = remainingFormula.substring(closingPosition + 1);
                } else {
                    // A "sum(" with no closing ')' after it stops parsing.
                    break;
                }
            } else if (firstCharacter == '#') {
                // This is a field name, find next '#'
                remainingFormula = processFieldForTemplate(remainingFormula, pageDescriptorList);
                // For "#qty#*2" the section "qty" is added and parsing resumes at "*2"; a missing
                // closing '#' stops parsing.
                if(remainingFormula == null) {
                    break;
                }
            } else if (firstCharacter == '0' || firstCharacter == '1' || firstCharacter == '2' || firstCharacter == '3' || firstCharacter == '4' ||
                    firstCharacter == '5' || firstCharacter == '6' || firstCharacter == '7' || firstCharacter == '8' || firstCharacter == '9' || firstCharacter == '.') {
                // Number is first character.
                int hashIndex = remainingFormula.indexOf('#');
                // ':' is not among these delimiters, so a time literal such as "1:30" is kept as
                // one string and split further below.
                int plusIndex = remainingFormula.indexOf('+');
                int minusIndex = remainingFormula.indexOf('-');
                int multiplyIndex = remainingFormula.indexOf('*');
                int divideIndex = remainingFormula.indexOf('/');
                int openIndex = remainingFormula.indexOf('(');
                int closeIndex = remainingFormula.indexOf(')');
                int quoteIndex = remainingFormula.indexOf('"');
                int commaIndex = remainingFormula.indexOf(',');

                int lengthFormula = remainingFormula.length();
                if (lengthFormula < 1) {
                    break;
                } else {
                    // Each index is clamped to the one before it, so quoteIndex ends up as the
                    // earliest of '#', the operators, ',' and '"', or the formula length. For example, in
                    // "12+#a#" the '+' at 2 gives "12".
                    if(hashIndex == -1 || hashIndex >= lengthFormula) {
                        hashIndex = lengthFormula;
                    }
                    if(plusIndex == -1 || plusIndex >= hashIndex) {
                        plusIndex = hashIndex;
                    }
                    if(minusIndex == -1 || minusIndex >= plusIndex) {
                        minusIndex = plusIndex;
                    }
                    if(multiplyIndex == -1 || multiplyIndex >= minusIndex) {
                        multiplyIndex = minusIndex;
                    }
                    if(divideIndex == -1 || divideIndex >= multiplyIndex) {
                        divideIndex = multiplyIndex;
                    }
                    if(openIndex == -1 || openIndex >= divideIndex) {
                        openIndex = divideIndex;
                    }
                    if(closeIndex == -1 || closeIndex >= openIndex) {
                        closeIndex = openIndex;
                    }
                    if(commaIndex == -1 || commaIndex >= closeIndex) {
                        commaIndex = closeIndex;
                    }
                    if(quoteIndex == -1 || quoteIndex >= commaIndex) {
                        quoteIndex = commaIndex;
                    }

                    // For "2.5)" the ')' at index 3 gives "2.5"; with no delimiter at all, the
                    // whole rest of the formula is taken.
                    String numberString = remainingFormula.substring(0, quoteIndex);

                    // A time literal such as "1:30" becomes three sections: "1", ":" and "30". If
                    // the split does not give exactly two parts, the field is marked as failed and
                    // parsing stops.
                    if(numberString.contains(":")) {

                        String[] timeStrings = numberString.split(":");
                        if(timeStrings.length == 2) {
                            mCalculation_sectionList_Template.add(new Calculation_Instance_Section(timeStrings[0], pageDescriptorList));
                            mCalculation_sectionList_Template.add(new Calculation_Instance_Section(":", pageDescriptorList));
                            mCalculation_sectionList_Template.add(new Calculation_Instance_Section(timeStrings[1], pageDescriptorList));

                            remainingFormula = remainingFormula.substring(quoteIndex);
                        } else {
                            mProcessedSuccessfully = false;
                            break;
                        }

                    } else {

                        // A leading '.' gets a '0' in front of it.
                        if (firstCharacter == '.') {
                            // For example, ".5" becomes "0.5". The prefix lengthens numberString
                            // by one, so the check below compares against quoteIndex instead.
                            numberString = "0" + numberString;
                        }
                        try {
                            // Parsing here only validates the text. The section stores the string,
                            // for example "0.5", not the float.
                            Float.parseFloat(numberString);
                            mCalculation_sectionList_Template.add(new Calculation_Instance_Section(numberString, pageDescriptorList));
                            // When the number ran to the end of the formula nothing remains to
                            // parse, so the loop ends here.
                            if (remainingFormula.length() != quoteIndex) {
                                remainingFormula = remainingFormula.substring(quoteIndex);
                            } else {
                                break;
                            }
                        } catch (NumberFormatException nfe) {
                            Log.w(Calculation_Field.class.getName(), "Calculation_Field - NumberFormatException on numberString: " +
                                    numberString + ", creating calculationField: " + nfe.toString(), nfe);
                            mProcessedSuccessfully = false;
                            break;
                        }
                    }
                }
            } else if (Character.isLetter(firstCharacter)) {
                // Look for a known function name at the start of the remaining formula.
                String formulaName = Functions.Companion.textContainsAnyFormulaName(remainingFormula);
               // When no function name is returned, one letter is dropped and the check runs again
               // on the next character.
               if(formulaName != null) {
                    mCalculation_sectionList_Template.add(new Calculation_Instance_Section(formulaName, pageDescriptorList));
                    remainingFormula = remainingFormula.substring(formulaName.length());
               } else {
                   remainingFormula = remainingFormula.substring(1);
               }
            }  else {
                remainingFormula = remainingFormula.substring(1);
            }
        }
    }

    /**
     * Expects remainingFormula to start with '#': the name runs from index 1 to the next '#', both
     * delimiters are removed, and the rest is returned. For "#a#+1" the section "a" is added and
     * "+1" returned. Null means no closing '#' was found and nothing was added.
     */
    private String processFieldForTemplate(String remainingFormula, List<PageDescriptor> pageDescriptorList) {
        int nextHash = remainingFormula.indexOf('#', 1);
        if(nextHash < 1) {
            return null;
        }
        String fieldName = remainingFormula.substring(1, nextHash);

        mCalculation_sectionList_Template.add(new Calculation_Instance_Section(fieldName, pageDescriptorList));
        return remainingFormula.substring(nextHash + 1);
    }

    public FieldDescriptor getCalcFieldDescriptor() {
        return mCalcFieldDescriptor;
    }

    public List<Calculation_Instance_Section> getCalculation_sectionList_Template() {
        return mCalculation_sectionList_Template;
    }

    public void putCalculationInstance(int repeatingPanelIterator, Calculation_Instance calculation_Instance) {
        // Replaces any instance already stored under the same iterator.
        this.mCalculation_fieldInstanceHashmap.put(repeatingPanelIterator, calculation_Instance);
    }

    /**
     * Removing any key but the highest leaves a gap, and instances whose keys are at or above the
     * new map size are then not visited by the perform methods.
     */
    public void removeCalculationInstance(int repeatingPanelIterator) {
        mCalculation_fieldInstanceHashmap.remove(repeatingPanelIterator);
    }

    public HashMap<Integer, Calculation_Instance> getCalculation_fieldInstancHashmap() {
        return mCalculation_fieldInstanceHashmap;
    }

    public DynamicPanel getRepeatingPanel() {
        return mRepeatingPanel;
    }

    public boolean isProcessedSuccessfully() {
        return mProcessedSuccessfully;
    }

    /**
     * Passes false to each instance, then applies each returned strategy with setValue and
     * collects it in iterator order; null strategies are skipped.
     */
    public List<SetFormValueStrategy> performCalculationWithStrategies() {
        List<SetFormValueStrategy> setFormValueStrategyList = new ArrayList<>();
        Log.d(Calculation_Field.class.getName(), "performCalculation - calculationFormula: " + mCalcFieldDescriptor.getmFdtCalc());
        // With instances at keys 0 and 2 the size is 2, so key 1 is skipped by the null check and
        // key 2 is never reached.
        int iteratorTotal = mCalculation_fieldInstanceHashmap.size();

        for(int iterator = 0; iterator < iteratorTotal; iterator++) {
            SetFormValueStrategy setFormValueStrategy = performCalculationForInstanceWithStrategy(iterator);
            if(setFormValueStrategy != null) {
                setFormValueStrategy.setValue();
                setFormValueStrategyList.add(setFormValueStrategy);
            }
        }
        return setFormValueStrategyList;
    }

    public SetFormValueStrategy performCalculationForInstanceWithStrategy(int calculationInstanceIterator) {
        Log.d(Calculation_Field.class.getName(), "performCalculation - calculationFormula: " + mCalcFieldDescriptor.getmFdtCalc());
        // Returns null when no instance is registered for this iterator.
        if(mCalculation_fieldInstanceHashmap.get(calculationInstanceIterator) != null) {
            Calculation_Instance calculation_instance = mCalculation_fieldInstanceHashmap.get(calculationInstanceIterator);
            return calculation_instance.performCalculationInstance(false);
        }
        return null;
    }

    /**
     * Iterates through calculation instance, updating result of each calculation.
     */
    public void performCalculation() {
        Log.d(Calculation_Field.class.getName(), "performCalculation - calculationFormula: " + mCalcFieldDescriptor.getmFdtCalc());
        // Unlike performCalculationWithStrategies, this passes true to each instance and keeps
        // nothing it returns; the same key range 0 to size-1 applies.
        int iteratorTotal = mCalculation_fieldInstanceHashmap.size();
        for(int iterator = 0; iterator < iteratorTotal; iterator++) {
            performCalculationForInstance(iterator);
         }
    }

    public void performCalculationForInstance(int calculationInstanceIterator) {
        Log.d(Calculation_Field.class.getName(), "performCalculation - calculationFormula: " + mCalcFieldDescriptor.getmFdtCalc());
        // Does nothing when no instance is registered for this iterator.
        if(mCalculation_fieldInstanceHashmap.get(calculationInstanceIterator) != null) {
            Calculation_Instance calculation_instance = mCalculation_fieldInstanceHashmap.get(calculationInstanceIterator);
            calculation_instance.performCalculationInstance(true);
        }
    }
}
