/*
 * The two constructors let the button be made in code and also inflated from layout XML, which
 * needs the attribute set.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, made in code and in its layouts; the form compares view classes exactly.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
