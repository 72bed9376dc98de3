/*
 * Adds nothing to RadioButton; with only a context constructor it is made in code.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A form's radio button.
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
    }
}
