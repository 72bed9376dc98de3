/*
 * Describes a rectangular image area taken from a single rect element: its bounds fill the
 * position and size fields, and corner radii rx and ry are read only when trapRadius is true,
 * otherwise staying 0.
 */
package com.dalnenex.inkworks.form.descriptor.field;

import android.graphics.Rect;

import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TabletImageDescriptor extends FieldDescriptor {

    private Rect mRectArea;
    protected float mRX = 0;
    protected float mRY = 0;


    /**
     * Keeps the same Rect object as the source and recomputes position and size from it.
     */
    public TabletImageDescriptor(TabletImageDescriptor pField) {
        super(pField);
        mRectArea = pField.getRectArea();
        mX = mRectArea.left;
        mY = mRectArea.top;
        mWidth = mRectArea.width();
        mHeight = mRectArea.height();
        mRX = pField.getRX();
        mRY = pField.getRY();
    }

    /**
     * The element passed in is the rect itself, not a parent whose children are searched.
     */
    public TabletImageDescriptor(Node pXmlRect, int pOrder, boolean trapRadius) {
        super(pXmlRect, pOrder);
        mRectArea = getRect(pXmlRect);
        mX = mRectArea.left;
        mY = mRectArea.top;
        mWidth = mRectArea.width();
        mHeight = mRectArea.height();

        if (trapRadius) {
            final NamedNodeMap attributes = pXmlRect.getAttributes();
            final Node rx = attributes.getNamedItem("rx");
            if (rx != null) {
                // Float.parseFloat throws NumberFormatException on a non-numeric value; a missing
                // attribute leaves the radius at 0.
                mRX = Float.parseFloat(rx.getNodeValue());
            }
            final Node ry = attributes.getNamedItem("ry");
            if (ry != null) {
                mRY = Float.parseFloat(ry.getNodeValue());
            }
        }
    }

    public Rect getRectArea() {
        return mRectArea;
    }

    public float getRX() {
        return mRX;
    }

    public float getRY() {
        return mRY;
    }
}
