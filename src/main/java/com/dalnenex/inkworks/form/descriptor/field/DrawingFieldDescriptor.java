/*
 * Describes a drawing area inside a form, built from an SVG node. The node's fdtTicked and
 * fdtNotTicked attributes are kept, with an empty string when one is absent. The field's bounds
 * and stroke colour come from its rect child.
 */
package com.dalnenex.inkworks.form.descriptor.field;

import android.graphics.Color;
import android.graphics.Rect;

import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DrawingFieldDescriptor extends FieldDescriptor
{

    private Rect mRectArea;
    private String mTickedValue;
    private String mNotTickedValue;
    private int mStrokeColour;

    public DrawingFieldDescriptor()
    {

    }

    public DrawingFieldDescriptor(DrawingFieldDescriptor desc)
    {
        super(desc);
        this.mRectArea = desc.getRectArea();
        this.mTickedValue = desc.getTickedValue();
        this.mNotTickedValue = desc.getNotTickedValue();
        this.mStrokeColour = desc.getStrokeColour();
    }

    public int getStrokeColour()
    {
        return mStrokeColour;
    }

    public void setStrokeColour(int mStrokeColour)
    {
        this.mStrokeColour = mStrokeColour;
    }

    /**
     * A field id with the repeating index appended, unless the index is -1: "sig" with index 2
     * gives "sig_2".
     */
    public String getStrokesFieldId()
    {
        if (mRepeatingIndex == -1)
        {
            return mFieldId;
        }
        else
        {
            return mFieldId + "_" + mRepeatingIndex;
        }
    }

    public DrawingFieldDescriptor(Node drawingNode, int z)
    {
        super(drawingNode, z);

        NamedNodeMap drawingAttrs = drawingNode.getAttributes();

        Node attrs = drawingAttrs.getNamedItem("fdtTicked");
        mTickedValue = attrs == null ? "" : attrs.getNodeValue();

        attrs = drawingAttrs.getNamedItem("fdtNotTicked");
        mNotTickedValue = attrs != null ? attrs.getNodeValue() : "";

        NodeList drawingChildNodes = drawingNode.getChildNodes();

        // Only the first two children are checked: the rect is item 0 unless that is not an
        // element, for example whitespace text, in which case item 1 is used.
        Node rect = drawingChildNodes.item(0);

        if (rect.getNodeType() != Node.ELEMENT_NODE)
        {
            rect = drawingChildNodes.item(1);
        }

        NamedNodeMap rectAttrs = rect.getAttributes();
        Node stroke = rectAttrs.getNamedItem("stroke");
        if (stroke != null)
        {
            // Without a stroke attribute the colour keeps the int default of 0.
            mStrokeColour = convertStringToColour(stroke.getNodeValue(), Color.BLACK);
        }

        mRectArea = getRect(rect);

        // Position and size are copied from the rect, so the field's bounds match the drawn box.
        mX = mRectArea.left;
        mY = mRectArea.top;
        mWidth = mRectArea.width();
        mHeight = mRectArea.height();
    }

    public Rect getRectArea()
    {
        return mRectArea;
    }

    public String getTickedValue()
    {
        return mTickedValue;
    }

    public void setTickedValue(String mTickedValue)
    {
        this.mTickedValue = mTickedValue;
    }

    public String getNotTickedValue()
    {
        return mNotTickedValue;
    }
}
