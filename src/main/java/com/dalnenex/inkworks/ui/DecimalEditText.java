/*
 * Composes a decimal entry field from two EditTexts, one for the whole part and one for the
 * fraction, plus two DrawCanvas box rows that mirror them. The descriptor's box counts cap the
 * length of each half. setValue splits a value across the halves and their canvases. getValue
 * returns the stored real value only while the calc flag is set; otherwise it rejoins the halves
 * and zero-pads them to the descriptor's digit spec.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;

public class DecimalEditText extends RelativeLayout {

    private ISOFieldDescriptor mDescriptor;
    private EditText mLeftHalf;
    private EditText mRightHalf;
    private DrawCanvas mCanvasLeft;
    private DrawCanvas mCanvasRight;

    private String mRealValue = "";
    private boolean mCalcHasResult = false;

    public DecimalEditText(Context ctx, ISOFieldDescriptor descriptor, EditText mLeftHalf, EditText mRightHalf, DrawCanvas mCanvasLeft, DrawCanvas mCanvasRight) {
        super(ctx);

        this.mDescriptor = descriptor;

        this.mLeftHalf = mLeftHalf;
        this.mRightHalf = mRightHalf;
        this.mCanvasLeft = mCanvasLeft;
        this.mCanvasRight = mCanvasRight;

        addView(this.mLeftHalf);
        addView(this.mRightHalf);
        addView(this.mCanvasLeft);
        addView(this.mCanvasRight);

        this.mLeftHalf.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.mRightHalf.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Each half accepts at most as many characters as it has boxes, which matches the
        // truncation done in DrawCanvas.updateText.
        this.mLeftHalf.setFilters(new InputFilter[] {new InputFilter.LengthFilter(descriptor.getLeftRects().size())});
        this.mRightHalf.setFilters(new InputFilter[] {new InputFilter.LengthFilter(descriptor.getRightRects().size())});
    }

    public EditText getLeftHalf() {
        return mLeftHalf;
    }

    public EditText getRightHalf() {
        return mRightHalf;
    }

    public DrawCanvas getCanvasLeft() {
        return mCanvasLeft;
    }

    public DrawCanvas getCanvasRight() {
        return mCanvasRight;
    }

    /**
     * Fetches the "payable" value of the field. This is either the result of any Digital Calculations you've performed,
     * or a formatted value of the text input (e.g. ".254" -> "00000.254" if the max length is 5|3).
     * @return The formatted value of the text input
     */
    public String getValue() {
        if (isCalcHasResult()) {
            return getRealValue();
        } else {
            return getFormattedText();
        }

    }

    /**
     * Fetches the formatted text of the TextBoxes that the user typed or been displayed on the Screen
     * @return Formatted TextBox value
     */
    public String getFormattedText() {

        // The halves are always joined with a point, even when both are empty.
        String inputText = mLeftHalf.getText().toString() + "." + mRightHalf.getText().toString();

        int[] fdtLengths = new int[2];

        // Reads the "before|after" digit spec, for example "5|3".
        String[] str = mDescriptor.getFdtListArray().split("\\|");
        if(str.length>0){
            fdtLengths[0] = Integer.parseInt(str[0]);
            fdtLengths[1] = Integer.parseInt(str[1]);

            // inputText is the entered data which needs to be formatted
            int indexOfDot = inputText.indexOf(".");
            if(indexOfDot == -1){
                if (!inputText.equals("")) {
                    return pad(fdtLengths[0] - inputText.length()) + inputText + "." + pad(fdtLengths[1]);
                }
                return "";
            }
            else{
                String expectedFormat, enteredFormat;
                enteredFormat = inputText;
                // Add up the zeros in case of Left and Right
                int leadingZerosCount =  fdtLengths[0] - indexOfDot;
                int trailingZerosCount = fdtLengths[1] - ((inputText.length() - indexOfDot) - 1);
                expectedFormat = pad(leadingZerosCount) + enteredFormat + pad(trailingZerosCount);

                int expectedLength = fdtLengths[0] + fdtLengths[1];
                // Only a result with exactly before + after digits plus the point is accepted. pad
                // yields nothing for a negative count, so halves that are too long reach the empty
                // result below.
                if(expectedFormat.length()-1 ==  expectedLength){
                    // A value made only of zeros and the point, such as "00000.000" from two empty
                    // halves, is reported as empty.
                    String noZeros = expectedFormat.replace("0", "");
                    String onlyZerosAndDotCheck = noZeros.replace(".", "");
                    if(!onlyZerosAndDotCheck.equals("")) {
                        return expectedFormat;
                    }
                    else{
                        return "";
                    }
                }
            }
        }
        return "";
    }

    public void setValue(String value) {
        // Splitting with limit -1 keeps an empty fraction, so "12." sets left "12" and right "". A
        // value without a point sets only the left half and leaves the right half unchanged.
        if (value.contains(".")) {
            String[] values = value.split("\\.", -1);
            setTextLeft(values[0]);
            setTextRight(values[1]);
        } else {
            setTextLeft(value);
        }
    }


    /**
     * The EditText and its canvas are updated together so the boxes show what the field holds.
     */
    public void setTextLeft(String text) {
        mLeftHalf.setText(text);
        mCanvasLeft.updateText(text);
    }

    public void setTextRight(String text) {
        mRightHalf.setText(text);
        mCanvasRight.updateText(text);
    }

    /**
     * Builds a run of zeros; a count of zero or less yields an empty string.
     */
    public String pad(int zerosToBePadded) {
        if(zerosToBePadded == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<zerosToBePadded;i++){
            sb.append("0");
        }
        return  sb.toString();
    }

    public String getRealValue() {
        return mRealValue;
    }

    public void setRealValue(String mRealValue) {
        this.mRealValue = mRealValue;
    }

    public boolean isCalcHasResult() {
        return mCalcHasResult;
    }

    public void setCalcHasResult(boolean mCalcHasResult) {
        this.mCalcHasResult = mCalcHasResult;
    }
}
