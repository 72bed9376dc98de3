/*
 * Builds a radio button descriptor from its XML element: group name and ticked value from
 * attributes, an always-empty not-ticked value, and bounds from the first element child. If a
 * later "use" child has a prefixed href attribute equal to "#radioListImg3" and the rect is
 * exactly 24 wide, the width and height are shrunk to 17.
 */
package com.dalnenex.inkworks.form.descriptor.field;

import android.graphics.Rect;

import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadioButtonDescriptor extends FieldDescriptor {

    public static final String GROUP = "fdtGroupName";

    private String mGroupName;
    private String mTickedValue;
    private String mNotTickedValue;

    public RadioButtonDescriptor() {
        super();
    }

    public RadioButtonDescriptor(RadioButtonDescriptor pField) {
        super(pField);
        mGroupName = pField.getGroupName();
        mTickedValue = pField.getTickedValue();
        mNotTickedValue = pField.getNotTickedValue();
    }

    public RadioButtonDescriptor(Node pXmlField, int pOrder) {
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
        // Fields built from XML always get an empty not-ticked value; no attribute is read for it.
        mNotTickedValue = "";
        final NodeList children = pXmlField.getChildNodes();
        NamedNodeMap use;
        Node zTabletRadioBox = null;
        // The first child can be a whitespace text node, in which case the second child is taken
        // without checking its type, so the rect must be one of the first two children.
        Node zRect = children.item(0);
        Rect rect;
        String useHref;
        if (zRect.getNodeType() != Node.ELEMENT_NODE) {
            zRect = children.item(1);
        }
        rect = getRect(zRect);
        mX = rect.left;
        mY = rect.top;
        mWidth = rect.width();
        mHeight = rect.height();
        final int iCount = children.getLength();
        // Starts at index 1, so only the first "use" child after the first node is found; any
        // later ones are ignored.
        for (int iIndex = 1; iIndex < iCount; iIndex++) {
            Node node = children.item(iIndex);
            if (node.getNodeName().equals("use")) {
                zTabletRadioBox = node;
                break;
            }
        }
        if (zTabletRadioBox != null) {
            use = zTabletRadioBox.getAttributes();
            final int iCount2 = use.getLength();
            for (int iAttribute = 0; iAttribute < iCount2; iAttribute++) {
                zTabletRadioBox = use.item(iAttribute);
                final String attributeName = zTabletRadioBox.getNodeName();
                // Any namespace prefix matches, so "xlink:href" gives "href"; an unprefixed "href"
                // contains no colon and is skipped.
                final int indexColon = attributeName.indexOf(":");
                final String hrefVal;
                if (indexColon != -1) {
                    hrefVal = attributeName.substring(indexColon + 1);
                    if (hrefVal.equals("href")) {
                        useHref = zTabletRadioBox.getNodeValue();
                        // This image is drawn smaller than its 24px bounding rect
                        if ((useHref.equals("#radioListImg3")) && mWidth == 24) {
                            mWidth = 17;
                            mHeight = 17;
                        }
                        // Stops at the first prefixed href, whether or not the size was changed.
                        break;
                    }
                }
            }
        }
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
