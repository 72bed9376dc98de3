/*
 * Computes the value of one calculated form field and writes it into that field's view. The
 * constructor gives the instance its own copies of the template sections, so dependency values
 * registered for different instances stay apart. performCalculationInstance hands those sections
 * to CalculationHelper, evaluates the resulting expression with FunctionsCalculator, and picks a
 * setter by calculation type for a decimal, plain ISO or SIM view. Every setter and the clear path
 * build a SetFormValueStrategy. The strategy is applied on the UI thread only when the UI-hack
 * flag is set; otherwise the caller gets it back and applies it.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations;

import android.util.Log;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.CalculationResult;
import com.dalnenex.inkworks.form.CalculationResultVariant;
import com.dalnenex.inkworks.form.SpecialISOManager;
import com.dalnenex.inkworks.form.calculations.FunctionsCalculator;
import com.dalnenex.inkworks.form.calculations.functions.Functions;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TimeObject;
import com.dalnenex.inkworks.form.strategy.SetDecimalEditTextValueStrategy;
import com.dalnenex.inkworks.form.strategy.SetFormValueStrategy;
import com.dalnenex.inkworks.form.strategy.SetIsoEditTextValueStrategy;
import com.dalnenex.inkworks.form.strategy.SetSIMDateStrategy;
import com.dalnenex.inkworks.form.strategy.SetSIMTimeStrategy;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.ISOEditText;
import com.dalnenex.inkworks.util.BaseLogger;
import com.dalnenex.inkworks.util.BigDecimalUtils;
import com.dalnenex.inkworks.util.DateUtils;
import com.dalnenex.inkworks.util.NumberParser;
import com.dalnenex.inkworks.util.date.DateObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

//This class is created for every instance of a field
public class Calculation_Instance  {
    /**
     * Log tag used only when posting a strategy to the UI thread fails.
     */
    private static final String TAG = "CalculationInst";
    /**
     * Format for the day counts that setISOFieldValueDateResult writes into ISO text fields.
     */
    private static final String DAYS_FORMAT = "%d";
    private FieldDescriptor mInstanceFieldDescriptor;
    /**
     * Held as Object because its type depends on the descriptor: DecimalEditText for decimal
     * fields, ISOEditText for plain ISO fields, SpecialISOManager for SpecialISODescriptor fields.
     * Each setter casts it to match.
     */
    private Object mInstanceView;
    /**
     * Per-instance copies of the template sections. Each copy starts with an empty dependency map,
     * so values registered for this instance stay separate.
     */
    private List<Calculation_Instance_Section> mCalculation_instance_sectionList;

    public Calculation_Instance(FieldDescriptor instanceFieldDescriptor,
                                Object instanceView, List<Calculation_Instance_Section> calculation_intance_sectionList) {
        mInstanceFieldDescriptor = instanceFieldDescriptor;
        mInstanceView = instanceView;

        mCalculation_instance_sectionList = new ArrayList<>();

        // Each template goes through the copy constructor, which keeps its section string and
        // shares its template dependency but starts a fresh, empty dependency map.
        for (Calculation_Instance_Section template_section : calculation_intance_sectionList){
            mCalculation_instance_sectionList.add(new Calculation_Instance_Section(template_section));
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect the next calculation.
     */
    public List<Calculation_Instance_Section> getCalculation_instance_sectionList() {
        return mCalculation_instance_sectionList;
    }

    /**
     * Method which perform calculation and set or clear field value
     *
     * @param UIHackEnabled - flag which indicates strategy should be executed in runOnUiThread or not
     * @return - obtained result of calculation action helps use this strategy in some cases, e.g. disable UI hack
     */
    public SetFormValueStrategy performCalculationInstance(boolean UIHackEnabled) {

        // CalculationHelper turns the sections and the descriptor's calculation setting into an
        // expression, a result variant and a calculation type. An INVALID variant clears the
        // field.
        CalculationResult calculationResult = new CalculationHelper().buildExpression(mCalculation_instance_sectionList, mInstanceFieldDescriptor.getmFdtCalc());

        if (calculationResult.getResultVariant() != CalculationResultVariant.INVALID) {
            try {
                // Defaults to zero: a variant that is neither INVALID nor CORRECT skips evaluation
                // and writes a zero value.
                String resultText = BigDecimalUtils.INSTANCE.bigDecimalToString(BigDecimal.ZERO);
                if (calculationResult.getResultVariant() == CalculationResultVariant.CORRECT) {
                    String expression = calculationResult.getResult().toString();
                    Log.d("CALC_TRACE", "Calculate expression: " + expression);
                    FunctionsCalculator functionsCalculator = new FunctionsCalculator();
                    // Evaluation may throw ArithmeticException, for example on division by zero;
                    // that is caught below and clears the field.
                    BigDecimal calculationFieldValue = functionsCalculator.calculate(expression);
                    resultText = BigDecimalUtils.INSTANCE.bigDecimalToString(calculationFieldValue);
                }
                Log.d("CALC_TRACE", "Calculate result: " + resultText);
                // SIMPLE results are numeric and go to the double setter. Every other type is read
                // as a whole-number long and goes to the date/time setter together with the final
                // function.
                if (calculationResult.getCalculationType() == CalculationType.SIMPLE) {
                    double id = NumberParser.INSTANCE.stringToDouble(resultText);
                    return setInstanceValue(id, UIHackEnabled);
                } else {
                    long dateResult = NumberParser.INSTANCE.stringToLong(resultText);
                    return setInstanceValue(dateResult, calculationResult.getCalculationType(), calculationResult.getFinalFunction(), UIHackEnabled);
                }
            } catch (ArithmeticException e) {
                Log.w(Calculation_Instance.class.getName(), "performCalculationInstance - ArithmeticException on calculation: " + e.toString(), e);
                // A failed evaluation or parse leaves the field empty rather than showing a stale
                // value.
                return clearInstanceValue( UIHackEnabled);
            } catch (IllegalArgumentException e) {

                Log.w(Calculation_Instance.class.getName(), "performCalculationInstance - IllegalArgumentException on calculation: " + e.toString(), e);
                return clearInstanceValue(UIHackEnabled);
            }
        } else {
            return clearInstanceValue( UIHackEnabled);
        }
    }

    // Setting values for fields with calculation value
    private SetFormValueStrategy setInstanceValue(double calculationFieldValue, boolean UIHackEnabled) {
        // Only ISOFieldDescriptor fields are handled here; any other descriptor returns null
        // without touching the view.
        if (mInstanceFieldDescriptor instanceof ISOFieldDescriptor) {
            ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) mInstanceFieldDescriptor;
            // A field counts as decimal when it has a delimiter and either lexicon id 18 or a
            // format containing "decimal". The same test appears in the long setter and in
            // clearInstanceValue, so all three must change together.
            if (!(isoFieldDescriptor.getFdtDelimiter() == null) && (isoFieldDescriptor.getFdtLexiconId() == 18
                    || isoFieldDescriptor.getFdtFormat().toLowerCase().contains("decimal"))) {
                DecimalEditText decimalEditText = (DecimalEditText) mInstanceView;
                SetFormValueStrategy setFormValueStrategy;

                int left = isoFieldDescriptor.getLeftRects().size();
                int right = isoFieldDescriptor.getRightRects().size();
                // Rounds to as many fraction digits as there are right-hand boxes. Locale.US gives
                // a '.' separator, which the split below relies on. Example: right = 2 and
                // 1234.567 give "1234.57".
                String text = String.format(Locale.US, "%." + right + "f", calculationFieldValue);

                decimalEditText.setCalcHasResult(true);
                // The full formatted text is stored as the real value before the width check, so
                // it is kept even when the display overflows.
                decimalEditText.setRealValue(text);

                String[] textPartsOrgUnit = text.split("\\.");

                // Only the integer part is checked for overflow, and a minus sign counts toward
                // its length. Example: with left = 3, "1234.57" has a four-character integer part,
                // so the field shows "###" and "##".
                if (textPartsOrgUnit[0].length() > left) {
                    StringBuilder bufferLeft = new StringBuilder();
                    for (int i = 0; i < left; i++) {
                        bufferLeft.append("#");
                    }
                    String rightFormatted = bufferLeft.toString();

                    StringBuilder bufferRight = new StringBuilder();
                    for (int i = 0; i < right; i++) {
                        bufferRight.append("#");
                    }
                    String leftFormatted = bufferRight.toString();


                    // Despite the variable names, the first argument is the hash string sized by
                    // the left box count and the second is sized by the right count.
                    setFormValueStrategy = new SetDecimalEditTextValueStrategy(decimalEditText,
                                    rightFormatted, leftFormatted);
                    setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
                    return setFormValueStrategy; //Disables calculation if the maximum number of digits reached
                } else {
                    try {
                        // When right is zero the format produces no '.', so index 1 does not
                        // exist. The catch then returns null and no strategy is applied.
                        setFormValueStrategy = new SetDecimalEditTextValueStrategy(decimalEditText, textPartsOrgUnit[0],
                                        textPartsOrgUnit[1]);
                        setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
                        return setFormValueStrategy;
                    } catch (Exception e) {
                        // index [1] throws ArrayIndexOutOfBoundsException when there is no fraction part
                        return null;
                    }

                }

            }

            else if (mInstanceView instanceof ISOEditText) {
                SetFormValueStrategy setFormValueStrategy;
                // Plain ISO fields show whole numbers only. Math.round rounds halves upward, so
                // 2.5 becomes 3 and -2.5 becomes -2.
                long calculationFieldValueRound = Math.round(calculationFieldValue);
                Log.d(Calculation_Instance.class.getName(), "setInstanceValue - calculationFieldValueRound: " + calculationFieldValueRound);
                ISOEditText isoEditText = ((ISOEditText) mInstanceView);
                isoEditText.setCalcHasResult(true);
                isoEditText.setRealValue(calculationFieldValueRound + "");
                int needLength = isoFieldDescriptor.getRects().size();

                // Example: 12345.6 rounds to 12346. With four boxes its five characters exceed the
                // width, so the field shows "####".
                if ((calculationFieldValueRound + "").length() > needLength) {
                    StringBuilder buffer = new StringBuilder();
                    for (int i = 0; i < needLength; i++) {
                        buffer.append('#');
                    }
                    setFormValueStrategy = new SetIsoEditTextValueStrategy(isoEditText, buffer.toString());
                    setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
                    return setFormValueStrategy; //Disables calculation if the maximum number of digits reached

                } else {
                    setFormValueStrategy = new SetIsoEditTextValueStrategy(isoEditText, calculationFieldValueRound + "");
                    setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
                    return setFormValueStrategy;
                }

            }
        }
        return null;
    }

    private SetFormValueStrategy setInstanceValue(final long result, final CalculationType calculationType,
                                                  Functions finalFunction, boolean UIHackEnabled) {

        // The SpecialISODescriptor check comes first, so such fields go to the SIM setter before
        // any of the ISO tests below are tried.
        if (mInstanceFieldDescriptor instanceof SpecialISODescriptor) {
            SpecialISOManager specialISOManager = (SpecialISOManager) mInstanceView;
            return setSimValue(specialISOManager, result, calculationType, UIHackEnabled);
        } else if (mInstanceFieldDescriptor instanceof ISOFieldDescriptor && mInstanceView instanceof ISOEditText) {
            ISOEditText isoEditText = (ISOEditText) mInstanceView;
            return setFieldValue(isoEditText, result, calculationType, finalFunction, UIHackEnabled);
        } else {
            // Reached for ISO fields whose view is not an ISOEditText. Only decimal fields are
            // handled; anything else returns null.
            if (mInstanceFieldDescriptor instanceof ISOFieldDescriptor) {
                ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) mInstanceFieldDescriptor;
                if (!(isoFieldDescriptor.getFdtDelimiter() == null) && (isoFieldDescriptor.getFdtLexiconId() == 18
                        || isoFieldDescriptor.getFdtFormat().toLowerCase().contains("decimal"))) {
                    DecimalEditText decimalEditText = (DecimalEditText) mInstanceView;
                    return setDecimalValue(decimalEditText, result, calculationType, UIHackEnabled);
                }
            }
        }
        return null;
    }

    private SetFormValueStrategy setDecimalValue(final DecimalEditText decimalEditText, long result, CalculationType
            calculationType, boolean UIHackEnabled) {
        String valueLeft = "";
        String valueRight = "";

        // A zero or negative result leaves both parts empty, so the field shows blank while still
        // marked as having a calculation result.
        if (result > 0) {
            if (calculationType == CalculationType.TIME) {
                TimeObject timeObject = DateUtils.INSTANCE.getTimeObject(result);

                valueLeft = String.valueOf(timeObject.getHours());
                // Hours are padded with a leading zero, e.g. 7 becomes "07", and one-digit
                // minutes likewise, e.g. 5 becomes "05".
                if (valueLeft.length() == 1) valueLeft = "0".concat(valueLeft);
                valueRight = String.valueOf(timeObject.getMinutes());
                if (valueRight.length() == 1) valueRight = "0".concat(valueRight);

            } else {
                DateObject dateObject = getDateObject(result);
                // Dates are split across the two parts: the day plus '#' on the left, and the
                // month, '#' and year on the right. The real value is the two parts joined.
                valueLeft = String.valueOf(dateObject.getDay()).concat("#");

                valueRight = String.valueOf(dateObject.getMonth()).concat("#").concat(String.valueOf(dateObject.getYear()));
            }
        }

        decimalEditText.setCalcHasResult(true);
        decimalEditText.setRealValue(valueLeft + valueRight);

        SetFormValueStrategy setFormValueStrategy = new SetDecimalEditTextValueStrategy(decimalEditText, valueLeft,
                valueRight);
        setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
        return setFormValueStrategy;
    }

    private SetFormValueStrategy setSimValue(final SpecialISOManager sim, long result, CalculationType calculationType,
                                             boolean UIHackEnabled) {
        SetFormValueStrategy setFormValueStrategy;
        // A negative result clears the widget through a time strategy with no time object.
        if (result < 0) {
            setFormValueStrategy = setEmptySIMStrategy(sim, UIHackEnabled);
        } else {
            // TIME accepts zero and passes it on as a time of zero; only dates treat zero as
            // empty.
            if (calculationType == CalculationType.TIME) {
                TimeObject timeObject = DateUtils.INSTANCE.getTimeObject(result);

                setFormValueStrategy = new SetSIMTimeStrategy(sim, timeObject);
                setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
                return setFormValueStrategy;
            } else if (result == 0) {
                // setEmptySIMStrategy has already applied the strategy, so this branch does not
                // apply it again before returning.
                setFormValueStrategy = setEmptySIMStrategy(sim, UIHackEnabled);
            } else {
                DateObject dateObject = getDateObject(result);
                setFormValueStrategy = new SetSIMDateStrategy(sim, dateObject);
                setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
                return setFormValueStrategy;
            }
        }

        return setFormValueStrategy;
    }

    private SetFormValueStrategy setEmptySIMStrategy(SpecialISOManager sim, boolean UIHackEnabled) {
        SetFormValueStrategy setFormValueStrategy;
        setFormValueStrategy = new SetSIMTimeStrategy(sim, null);
        setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
        return setFormValueStrategy;
    }

    private SetFormValueStrategy setFieldValue(ISOEditText isoEditText, long result, CalculationType calculationType,
                                               Functions finalFunction, boolean UIHackEnabled) {
        // Stays null when the type is neither TIME nor DATE, or when a DATE result is zero or
        // negative. The posted runnable skips a null strategy, and null is returned.
        SetFormValueStrategy setFormValueStrategy = null;
        if (calculationType == CalculationType.TIME) {
            setFormValueStrategy = setISOFieldValueTimeResult(isoEditText, result, finalFunction);
        } else {

            if (calculationType == CalculationType.DATE) {

                if (result > 0) {
                    setFormValueStrategy = setISOFieldValueDateResult(isoEditText, result, finalFunction);
                }

            }
        }
        setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
        return setFormValueStrategy;
    }

    /**
     * Unlike the other setters, this method and the date variant do not update the view's calc
     * flag or real value; they set only the displayed text.
     */
    private SetFormValueStrategy setISOFieldValueTimeResult(ISOEditText isoEditText, long result, Functions finalFunction) {
        SetFormValueStrategy setFormValueStrategy;
        // CALC_MINS results are shown unchanged as a minute count and CALC_HOURS results as the
        // hour part of the TimeObject. Anything else is shown as the formatted time string from
        // DateUtils.
        if (finalFunction == Functions.CALC_MINS) { // CALC_MINS exception
            setFormValueStrategy = new SetIsoEditTextValueStrategy(isoEditText, String.valueOf(result));
        } else if (finalFunction == Functions.CALC_HOURS) { // CALC_HOURS exception
            TimeObject timeObject = DateUtils.INSTANCE.getTimeObject(result);
            int hours = timeObject.getHours();
            setFormValueStrategy = new SetIsoEditTextValueStrategy(isoEditText, String.valueOf(hours));
        } else {
            setFormValueStrategy = new SetIsoEditTextValueStrategy(isoEditText, DateUtils.INSTANCE.getStringTimeObject(result));
        }
        return setFormValueStrategy;
    }

    private SetFormValueStrategy setISOFieldValueDateResult(ISOEditText isoEditText, long result, Functions finalFunction) {
        SetFormValueStrategy setFormValueStrategy;
        if (finalFunction == null) {
            // Without a final function, the result is a span in milliseconds. It is converted to
            // whole days, truncating, and the pre-increment then adds one. Example: 172800000 ms
            // is 2 days and is shown as "3".
            long resultDays = TimeUnit.DAYS.convert(result, TimeUnit.MILLISECONDS);
            setFormValueStrategy = new SetIsoEditTextValueStrategy(isoEditText, String.format(DAYS_FORMAT, ++resultDays));
        } else {
            // With a final function, the result is already a count and is printed as is.
            setFormValueStrategy = new SetIsoEditTextValueStrategy(isoEditText, String.format(DAYS_FORMAT, result));
        }
        return setFormValueStrategy;
    }

    private DateObject getDateObject(long result) {
        DateObject dateObject = DateUtils.INSTANCE.dateToDateObjectConverter(result);
        return dateObject;
    }

    private SetFormValueStrategy clearInstanceValue(boolean UIHackEnabled) {
        SetFormValueStrategy setFormValueStrategy;
        // A non-ISO descriptor returns null without clearing anything.
        if (mInstanceFieldDescriptor instanceof ISOFieldDescriptor) {
            ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) mInstanceFieldDescriptor;
            if (!(isoFieldDescriptor.getFdtDelimiter() == null) && (isoFieldDescriptor.getFdtLexiconId() == 18
                    || isoFieldDescriptor
                    .getFdtFormat().toLowerCase()
                    .contains("decimal"))) {
                DecimalEditText decimalEditText = (DecimalEditText) mInstanceView;
                decimalEditText.setCalcHasResult(false);
                decimalEditText.setRealValue("");
                setFormValueStrategy = new SetDecimalEditTextValueStrategy(decimalEditText, "", "");
                setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
                return setFormValueStrategy;
            } else if (mInstanceFieldDescriptor instanceof SpecialISODescriptor) {
                SpecialISOManager sim = (SpecialISOManager) mInstanceView;
                setFormValueStrategy = new SetSIMTimeStrategy(sim, null);
            } else {
                // Any remaining ISO field is expected to use an ISOEditText. Its flag and real
                // value are reset so it no longer counts as calculated.
                ISOEditText iset = ((ISOEditText) mInstanceView);
                iset.setCalcHasResult(false);
                iset.setRealValue("");
                setFormValueStrategy = new SetIsoEditTextValueStrategy(iset, "");
            }
            setValueByUIHackEnabled(UIHackEnabled, setFormValueStrategy);
            return setFormValueStrategy;
        }
        return null;
    }

    private void setValueByUIHackEnabled(boolean UIHackEnabled, final SetFormValueStrategy strategy) {
        // With the flag off nothing is applied here; the caller must call setValue on the returned
        // strategy.
        if (UIHackEnabled) {
            try {
                // runOnUiThread runs the strategy at once when already on the UI thread and queues
                // it otherwise. With the flag on, the value may therefore be set after this method
                // returns.
                InkworksService.getInstance().getMainInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (strategy != null) {
                            strategy.setValue();
                        }
                    }
                });
            } catch (Exception e) {
                // A failure to reach the main instance or to post is only logged. The strategy is
                // still returned to the caller, unapplied.
                BaseLogger.INSTANCE.logError(TAG, e.getMessage());
            }
        }
    }

}
