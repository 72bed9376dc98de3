/*
 * Extends the ISO field descriptor with its own list of Rects read from "rect" children, one text
 * label per inherited delimiter-character node, and a settable manager reference. getRects()
 * returns the rects scaled by the inherited multiplier, while getRects(true) returns the stored
 * unscaled list. The copy constructor takes the unscaled list, so copying a descriptor does not
 * apply the scaling twice.
 */
package com.dalnenex.inkworks.form.descriptor.field;

import android.graphics.Rect;

import com.dalnenex.inkworks.form.SpecialISOManager;
import com.dalnenex.inkworks.form.descriptor.TextLabelDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpecialISODescriptor extends ISOFieldDescriptor {

    private List<Rect> mRects;
    /**
     * Initialised here so the no-argument constructor has an empty list; the copy constructor
     * replaces it with the source's list object.
     */
    private List<TextLabelDescriptor> mLabels = new ArrayList<TextLabelDescriptor>();
    private SpecialISOManager specialISOManager;

    @Override
    public void setRects(List<Rect> pRects) {
        this.mRects = pRects;
    }

    public SpecialISODescriptor() {
        super();
    }

    public SpecialISODescriptor(SpecialISODescriptor pField) {
        super(pField);
        mRects = pField.getRects(true);
        mLabels = pField.getLabels();
    }

    @Override
    public List<Rect> getRects() {
        return getRects(false);
    }

    public List<Rect> getRects(Boolean forField) {
        // The stored list itself is returned when forField is true or the multiplier is exactly
        // 1.0, so edits to it change this descriptor. Otherwise new Rects are built with each edge
        // truncated: multiplier 1.5 turns (10,20,30,41) into (15,30,45,61), since 61.5 becomes 61.
        if (forField || super.getMultiplier() == 1.0f) {
            return mRects;
        } else {
            List<Rect> rectsx = new ArrayList<Rect>();
            for (Rect rect : mRects) {
                rectsx.add(new Rect((int) (rect.left * super.getMultiplier()),
                        (int) (rect.top * super.getMultiplier()),
                        (int) (rect.right * super.getMultiplier()),
                        (int) (rect.bottom * super.getMultiplier())));
            }
            return rectsx;
        }
    }

    public SpecialISODescriptor(Node pXmlField, int pOrder) {
        super(pXmlField, pOrder);
        mRects = new ArrayList<Rect>();

        final NodeList children = pXmlField.getChildNodes();
        final int iCount = children.getLength();
        for (int iIndex = 0; iIndex < iCount; iIndex++) {
            final Node pXmlRect = children.item(iIndex);
            if (pXmlRect.getNodeName().equals("rect")) {
                mRects.add(getRect(pXmlRect));
            }
        }

        // mDelimiterCharacters is filled by the superclass constructor, which has already run;
        // every label gets the same order value as the field.
        for (Node node : mDelimiterCharacters) {
            mLabels.add(new TextLabelDescriptor(node, pOrder));
        }
    }

    @Override
    public List<TextLabelDescriptor> getLabels() {
        return mLabels;
    }

    /**
     * No constructor sets the manager, so this returns null until setSpecialISOManager is called.
     */
    public SpecialISOManager getSpecialISOManager() {
        return specialISOManager;
    }

    public void setSpecialISOManager(SpecialISOManager pSpecialISOManager) {
        specialISOManager = pSpecialISOManager;
    }
}
