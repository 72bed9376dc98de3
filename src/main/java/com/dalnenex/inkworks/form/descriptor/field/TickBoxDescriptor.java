/*
 * Builds a tick box descriptor from its XML element: group name, ticked value and not-ticked value
 * come from attributes and stay null when absent, and the bounds come from the first element
 * child.
 */
package com.dalnenex.inkworks.form.descriptor.field;

import android.graphics.Rect;

import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TickBoxDescriptor extends FieldDescriptor {

    public static final String GROUP = "fdtGroupName";

    private String mGroupName;
    private String mTickedValue;
    private String mNotTickedValue;

    public TickBoxDescriptor() {
        super();
    }

    public TickBoxDescriptor(TickBoxDescriptor pField) {
        super(pField);
        mGroupName = pField.getGroupName();
        mTickedValue = pField.getTickedValue();
        mNotTickedValue = pField.getNotTickedValue();
    }

    public TickBoxDescriptor(Node pXmlField, int pOrder) {
        super(pXmlField, pOrder);
        final NamedNodeMap attributes = pXmlField.getAttributes();

        final Node groupName = attributes.getNamedItem(GROUP);
        if (groupName != null) {
            mGroupName = groupName.getNodeValue();
        }

        final Node ticked = attributes.getNamedItem("fdtTicked");
        if (ticked != null) {
            mTickedValue = ticked.getNodeValue();
        }

        // Unlike radio buttons, the not-ticked value is read from an attribute and stays null when
        // it is missing.
        final Node notTicked = attributes.getNamedItem("fdtNotTicked");
        if (notTicked != null) {
            mNotTickedValue = notTicked.getNodeValue();
        }

        final NodeList children = pXmlField.getChildNodes();
        // The first child can be a whitespace text node, in which case the second child is taken
        // without checking its type, so the rect must be one of the first two children.
        Node zRect = children.item(0);
        if (zRect.getNodeType() != Node.ELEMENT_NODE) {
            zRect = children.item(1);
        }
        // Example: a rect with left 5, top 8, right 25 and bottom 28 gives position (5,8) and size
        // 20x20.
        final Rect rect = getRect(zRect);
        mX = rect.left;
        mY = rect.top;
        mWidth = rect.width();
        mHeight = rect.height();
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getTickedValue() {
        return mTickedValue;
    }

    public String getNotTickedValue() {
        return mNotTickedValue;
    }
}
