/*
 * Has only the plain context constructor, so it is made in code rather than inflated.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * A form's typed text box.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }
}
