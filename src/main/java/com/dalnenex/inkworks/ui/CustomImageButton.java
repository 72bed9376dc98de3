/*
 * Adds nothing to ImageButton and has only the context constructor, so these buttons are built in
 * code.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.widget.ImageButton;

/**
 * The clear, camera, gallery, barcode and repeating-panel buttons of a form.
 */
public class CustomImageButton extends ImageButton {

    public CustomImageButton(Context context) {
        super(context);
    }
}
