/*
 * Adds nothing to CheckBox; the code constructor and the layout-inflation constructor just pass
 * through.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A form's tick box.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
