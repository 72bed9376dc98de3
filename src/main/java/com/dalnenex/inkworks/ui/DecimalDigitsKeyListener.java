/*
 * Limits a decimal field to a set number of digits before and after the point. It judges each
 * insertion against the whole current text of the given EditText and otherwise defers to an
 * unsigned decimal DigitsKeyListener.
 */
package com.dalnenex.inkworks.ui;

import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

public class DecimalDigitsKeyListener extends DigitsKeyListener {

    private int mDigitsBefore = 0,mDigitsAfter = 0;
    private EditText mSourceEditText;

    public DecimalDigitsKeyListener( int digitsBefore,int digitsAfter , EditText sourceEditText){
        // The base listener is unsigned with decimals allowed, so its own filter accepts digits
        // and one point.
        super(false, true);
        mSourceEditText = sourceEditText;
        mDigitsBefore = digitsBefore;
        mDigitsAfter = digitsAfter;
    }
    public DecimalDigitsKeyListener( String fdtListArray,EditText sourceEditText, boolean signed){
        super(false, true);
        mSourceEditText = sourceEditText;

        // The spec gives the before and after counts separated by a pipe; for example, "5|3" means
        // five digits before the point and three after.
        String[] str = fdtListArray.split("\\|");
        if(str.length>0){
            mDigitsBefore = Integer.parseInt(str[0]);
            mDigitsAfter = Integer.parseInt(str[1]);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The candidate text is the current text with the new input appended at its end, wherever
        // the cursor is. Returning an empty string rejects the input.
        String currentText = mSourceEditText.getText().toString();
        String appendedNewText = currentText + source.toString();

        // Case 0: We are adding input only '.' character
        if(appendedNewText.equals(".")){
            // A lone point is turned into "0." so the field never starts with a bare point.
            return "0.";
        }
        if(appendedNewText.indexOf(".") == -1){
            // Case 1: No '.' present in the input so far
            if(appendedNewText.length() > mDigitsBefore){
                // With 5|3 and no point yet, typing a sixth digit is rejected.
                return "";
            }
        }
        else{
            // Case 2: '.' is present
            int i = mSourceEditText.getSelectionStart();
            int index;
            // The position of the point comes from the current text when it has one, otherwise
            // from the point being added now.
            if(currentText.indexOf(".")==-1){
                index = appendedNewText.indexOf(".");
            }
            else{
                index = currentText.indexOf(".");
            }

            if(i <= index){
                // Case 2A: Cursor is before the '.'
                int leftIndex = Math.min(index, currentText.length());
                // Before the point, digits are accepted while fewer than the allowed count sit
                // ahead of it. Once that side is full, only the point itself passes.
                if(leftIndex < mDigitsBefore){
                    return super.filter(source, start, end, dest, dstart, dend);
                }
                else{
                    if(source.toString().equalsIgnoreCase(".")){
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                    else{
                        return "";
                    }
                }
            }
            else{
                // Case 2B: Cursor is after the '.'
                int rightIndex = appendedNewText.substring(appendedNewText.indexOf(".")+1).length();
                // After the point, with 5|3 and the text "12.345", one more digit would make four
                // decimals and is rejected.
                if(rightIndex > mDigitsAfter){
                    return "";
                }
            }
        }

        return super.filter(source, start, end, dest, dstart, dend);
    }
}
