/*
 * The chosen value is kept apart from the shown text and starts as an empty string, so reading it
 * before any choice never gives null unless null was set.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/**
 * A form's dropdown: shows the lexicon's entries and keeps the value that was chosen.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private String mSelectedValue = "";

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public String getSelectedValue() {
        return mSelectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        mSelectedValue = selectedValue;
    }
}
