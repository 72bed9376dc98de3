/*
 * Represents one token of a calculation formula and the values it contributes for each field
 * instance. Operators, parentheses and tokens starting with a digit, ':' or '"' are kept as
 * literal text. Any other token is parsed into a dependency template naming the field it reads,
 * either directly or through a Sum(...) form with a target value and a linked field. Per-instance
 * dependency sections are stored by instance counter through putDependency and removeDependency.
 * getSectionStringCalculation turns the token into a CalculationModel: the literal itself, the
 * template value, a single instance value, or a bracketed sum of all instance values.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations;

import com.dalnenex.inkworks.form.calculations.functions.Functions;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;

import java.util.HashMap;
import java.util.List;

public class Calculation_Instance_Section {

    /**
     * The raw token text as it stands in the formula.
     */
    private String mSectionString;
    private Calculation_DependencySection mDependencySection_Template; // Every field contains set of dependencies for every section

    /**
     * Keyed by instance counter. getSectionStringCalculation reads keys 0 through size - 1, so the
     * keys are expected to run without gaps from 0.
     */
    private HashMap<Integer, Calculation_DependencySection> mDependencyHashmap;

    /**
     * The template dependency is shared by reference, not copied; only the map is new and empty.
     */
    public Calculation_Instance_Section(Calculation_Instance_Section template) {
        this.mSectionString = template.getSectionString();
        this.mDependencySection_Template = template.getDependencySection_Template();
        this.mDependencyHashmap = new HashMap<>();

    }

    public Calculation_Instance_Section(String sectionString, List<PageDescriptor> mPageList) {

        this.mSectionString = sectionString;

        // This literal test differs from the one in getSectionStringCalculation: ',' and function
        // names are not excluded here. Such tokens get a dependency template that
        // getSectionStringCalculation does not read.
        if (sectionString.equals("+") || sectionString.equals("-") || sectionString.equals("*")|| sectionString.equals("/") ||
                sectionString.equals(("(")) || sectionString.equals((")")) || sectionString.startsWith("0")||
                 sectionString.startsWith("1") ||  sectionString.startsWith("2") ||
                sectionString.startsWith("3") ||  sectionString.startsWith("4") ||
                sectionString.startsWith("5") ||  sectionString.startsWith("6") ||
                sectionString.startsWith("7") ||  sectionString.startsWith("8") ||
                sectionString.startsWith("9") || sectionString.startsWith(":") || sectionString.startsWith("\"")){

            //Nothing will be done for this section string

        } else {
            mDependencySection_Template = new Calculation_DependencySection();
            if (sectionString.startsWith("Sum(") || sectionString.startsWith("sum(")) {
                //We are now in a sum function, the field name is enclosed in '#' marks
                int startField = sectionString.indexOf('#', 4) + 1;
                int endField = sectionString.indexOf('#', startField);
                String fieldname = sectionString.substring(startField, endField);
                // For a "name:attribute" form only the name is passed, and the flag is true only
                // when the attribute is exactly "value".
                if(fieldname.contains(":")){
                    String[] attributes = fieldname.split(":");

                    mDependencySection_Template.setDependencyView( new Calculation_DependencyView(attributes[0], mPageList, attributes[1].equals("value")));
                }else {
                    mDependencySection_Template.setDependencyView( new Calculation_DependencyView(fieldname, mPageList, false));
                }

                // Text between the first closing '#' and the '=' is not read. The target part is
                // parsed only when the field resolved to a descriptor and an '=' follows.
                int indexEquals = sectionString.indexOf('=', endField + 1);
                if (mDependencySection_Template.getDependencyView() != null && mDependencySection_Template.getDependencyView().getDependencyDescriptor() != null && indexEquals != -1) {
                    int startTarget = indexEquals + 1;
                    int endTarget = sectionString.indexOf(',', startTarget);
                    // The target runs up to the next ',' with spaces removed; in the example it is
                    // "'A'", stripped of its quotes to "A". The &apos; form instead strips six
                    // characters from each end.
                    String targetString = sectionString.substring(startTarget, endTarget).replace(" ", "");
                    if (targetString.startsWith("'") && targetString.endsWith("'")) {
                        targetString = targetString.substring(1, targetString.length() - 1);
                    } else if (targetString.startsWith("&apos;") && targetString.endsWith("&apos;")) {
                        targetString = targetString.substring(6, targetString.length() - 6);
                    }

                    //We found a valid target string
                    mDependencySection_Template.setTarget(targetString);
                    // The linked field is the next '#'-delimited name after the target's comma,
                    // "Link" in the example.
                    startField = sectionString.indexOf('#', endTarget + 1) + 1;
                    endField = sectionString.indexOf('#', startField);
                    String linkField = sectionString.substring(startField, endField);
                    if(linkField.contains(":")){
                        String[] attributes = linkField.split(":");

                        mDependencySection_Template.setLinkedView( new Calculation_DependencyView(attributes[0], mPageList, attributes[1].equals("value")));
                    }else {
                        mDependencySection_Template.setLinkedView( new Calculation_DependencyView(linkField, mPageList, false));
                    }
                }
            } else {

                // Plain references use the same name:attribute handling as Sum fields.
                if(sectionString.contains(":")){
                    String[] attributes = sectionString.split(":");

                    mDependencySection_Template.setDependencyView( new Calculation_DependencyView(attributes[0], mPageList, attributes[1].equals("value")));
                }else {
                    mDependencySection_Template.setDependencyView( new Calculation_DependencyView(sectionString, mPageList, false));
                }



            }
        }
    }

    /**
     * Fetch the value of different dependencies for a specific instances.
     */
    public Calculation_DependencySection getDependency(int instanceCounter) {
        // Returns null when no section is registered for that counter.
        return mDependencyHashmap.get(instanceCounter);
    }

    public void putDependency(int instanceCounter, Calculation_DependencySection calculation_dependencySection) {
        mDependencyHashmap.put(instanceCounter, calculation_dependencySection);
    }

    public HashMap<Integer, Calculation_DependencySection> getDependencyHashmap() {
        return mDependencyHashmap;
    }

    public void removeDependency(int instanceCounter) {
        mDependencyHashmap.remove(instanceCounter);
    }


    public String getSectionString() {
        return mSectionString;
    }




    /**
     * Used to get a dependency for a sectionString that is simply copied
     */
    public Calculation_DependencySection getDependencySection_Template() {
        return mDependencySection_Template;
    }

    public CalculationModel getSectionStringCalculation() {
        // Literal tokens, including ',' and known function names, pass through unchanged as SIMPLE
        // text.
        if (mSectionString.equals("+") || mSectionString.equals("-") || mSectionString.equals("*") || mSectionString.equals("/") ||
                mSectionString.equals("(") || mSectionString.equals(")") || mSectionString.startsWith("0") ||
                mSectionString.startsWith("1") || mSectionString.startsWith("2") ||
                mSectionString.startsWith("3") || mSectionString.startsWith("4") ||
                mSectionString.startsWith("5") || mSectionString.startsWith("6") ||
                mSectionString.startsWith("7") || mSectionString.startsWith("8") ||
                mSectionString.startsWith("9") || mSectionString.startsWith(",") ||
                mSectionString.startsWith(":") || mSectionString.startsWith("\"") || Functions.Companion.doesFunctionsContainsName(mSectionString)) {

            //Nothing will be done for this section string
            return new CalculationModel(CalculationType.SIMPLE, mSectionString);
        } else {

            int instanceCount = getDependencyHashmap().size();
            // With no instances, the template's value is used, falling back to a SIMPLE "0".
            if (instanceCount == 0) {
                if (mDependencySection_Template != null && mDependencySection_Template.getDependencyValue() != null)
                    return mDependencySection_Template.getDependencyValue();
                else
                    return new CalculationModel(CalculationType.SIMPLE, "0");

            } else if (instanceCount == 1) {
                // A single instance is always read from key 0.
                Calculation_DependencySection calculationInstanceSection = getDependencyHashmap().get(0);

                return calculationInstanceSection.getDependencyValue();

            } else {
                // Several instances are summed inside brackets. Example: values "2", "3.5" and "4"
                // give "(2+3.5+4)". Any null result makes the whole method return null.
                CalculationModel cm = getDependencyHashmap().get(0).getDependencyValue();
                String retval = cm.getResult();
                if (retval == null) {
                    return null;
                }
                StringBuilder buffer = new StringBuilder();

                buffer.append("(").append(retval);

                for (int i = 1; i < instanceCount; i++) {
                    cm = getDependencyHashmap().get(i).getDependencyValue();
                    retval = cm.getResult();
                    if (retval == null) {
                        return null;
                    }
                    buffer.append("+").append(retval);
                }
                buffer.append(")");

                return new CalculationModel(CalculationType.SIMPLE, buffer.toString());
            }

        }
    }


}
