/*
 * Holds a dynamic panel's layout settings (its area, whether fields below it move, whether it
 * repeats, a field id and a fill colour) on top of the elements and visibility triggers it
 * inherits from ElementContainer.
 */
package com.dalnenex.inkworks.form.descriptor;

import android.graphics.Color;
import android.graphics.Rect;

/**
 * Simple data structure to hold all the details about a Dynamic
 * Panel.
 */
public class DynamicPanel extends ElementContainer {

    /**
     * Stays null until setRectArea is called, so getRectArea can return null.
     */
    private Rect mRectArea;
    private boolean mShouldMoveFieldsBelow;
    private boolean mRepeatingPanel;
    private String mFieldId;
    /**
     * White until setFillColorInt is called.
     */
    private int mFillColorInt = Color.WHITE;
    private boolean mPanelFixed = false;

    /**
     * Creates an empty, non-repeating panel that moves the fields
     * below it.
     */
    public DynamicPanel(){
        mRepeatingPanel = false;
        // Starts as an empty string, not null, until setFieldId is called.
        mFieldId = "";
        mShouldMoveFieldsBelow = true;
    }

    public Rect getRectArea() {
        // Returns the stored Rect itself, so a caller that changes it changes this panel's area.
        return mRectArea;
    }

    public void setRectArea(final Rect rectArea) {
        mRectArea = rectArea;
        mPanelFixed = false;
    }

    public boolean isShouldMoveFieldsBelow() {
        return mShouldMoveFieldsBelow;
    }

    public void setShouldMoveFieldsBelow(
            final boolean shouldMoveFieldsBelow) {
        mShouldMoveFieldsBelow = shouldMoveFieldsBelow;
    }

    public boolean isRepeatingPanel() {
        return mRepeatingPanel;
    }

    public void setRepeatingPanel(final boolean repeatingPanel) {
        mRepeatingPanel = repeatingPanel;
    }

    public String getFieldId() {
        return mFieldId;
    }

    public void setFieldId(final String fieldId) {
        mFieldId = fieldId;
    }

    public void setFillColorInt(final int fillColorInt) {
        mFillColorInt = fillColorInt;
    }

    public int getFillColorInt() {
        return mFillColorInt;
    }

}
