package com.dalnenex.inkworks.form.descriptor;

import android.graphics.Rect;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * FieldDescriptor extends ElementDescriptor with the field type, the
 * mandatory flag and the calculation expression of a field.
 */
public class FieldDescriptor extends ElementDescriptor {

    // fdtType
    public static final String DROP_DOWNN = "dropdown";
    public static final String SKETCHBOX = "cursiveSketchBox";
    public static final String SIGNATURE = "cursiveSignature";
    public static final String NOTES = "cursiveNotes";
    public static final String NOTES2 = "cursiveStandard";
    public static final String TICK_BOX = "tickBox";
    public static final String RADIO = "radioList";
    public static final String ISO_FIELD = "iso";

    public static final String RECT_ELEM = "rect";

    public static final String MANDATORY = "fdtMandatory";
    public static final String FDT_CALC = "fdtCalc";
    public static final String TICKED_VALUE = "fdtTicked";
    public static final String NOT_TICKED_VALUE = "fdtNotTicked";
    private String mFdtType;
    private boolean mMandatory;
    /**
     * Text for an calculation expression entry for the field.
     */
    private String mFdtCalc;


    /**
     * Construct, and parse.
     *
     * @param node the field's xml node
     */
    public FieldDescriptor(final Node node, final int zOrder) {
        super(node, zOrder);

        NamedNodeMap namedNodeMap = node.getAttributes();
        Node fdtField = namedNodeMap.getNamedItem(ElementDescriptor
                .FDT_TYPE);
        // A missing type leaves mFdtType null.
        if (fdtField != null) {
            mFdtType = fdtField.getNodeValue();
        }

        Node mandatoryNode = namedNodeMap.getNamedItem(MANDATORY);
        if(mandatoryNode != null){
            // Only the exact lowercase value "true" marks a field as mandatory.
            mMandatory = mandatoryNode.getNodeValue()
                    .equals("true");
        }

        Node fdtCalcNode = namedNodeMap.getNamedItem(FieldDescriptor
                .FDT_CALC);
        if(fdtCalcNode != null){
            mFdtCalc = fdtCalcNode.getNodeValue();
        }
    }

    /**
     * A stub constructor for situations where we don't have a node.
     */
    public FieldDescriptor() {

    }

    /**
     * Copy constructor
     * @param fieldDescriptor the field to copy
     */
    public FieldDescriptor(final FieldDescriptor fieldDescriptor) {
        super(fieldDescriptor);
        mFdtType = fieldDescriptor.getFdtType();
        mMandatory = fieldDescriptor.isMandatory();
        // The field id is assigned again here; the super copy constructor does not copy it.
        mFieldId = fieldDescriptor.getFieldId();
        mFdtCalc = fieldDescriptor.getmFdtCalc();
    }

    /**
     * Given a rect node, returns its area with the values rounded
     * down.
     *
     * @param rect the rect node
     * @return the area, or null if an attribute is missing
     */
    public Rect getRect(final Node rect) {
        // Unlike element positions, these are raw XML values, not scaled by the multiplier.
        Rect result = new Rect();
        NamedNodeMap columnAttributes = rect.getAttributes();
        Node xNode = columnAttributes.getNamedItem(ElementDescriptor
                .X);
        Node yNode = columnAttributes.getNamedItem(ElementDescriptor
                .Y);
        Node widthNode = columnAttributes.getNamedItem(ElementDescriptor
                .WIDTH);
        Node heightNode = columnAttributes.getNamedItem
                (ElementDescriptor.HEIGHT);

        if (xNode == null || yNode == null || widthNode == null ||
                heightNode == null) {
            // All four attributes are needed; one missing gives null and not a partial rectangle.
            return null;
        }

        // The values are not scaled by the multiplier.
        result.top = (int)Math.floor((Float.parseFloat(yNode
                .getNodeValue()) ));
        result.left = (int)Math.floor((Float.parseFloat(xNode
                .getNodeValue()) ));
        // Height and width are floored apart from the origin: y 10.7 and height 5.6 give top 10,
        // bottom 15.
        result.bottom = result.top + (int)Math.floor((Float.parseFloat
                (heightNode.getNodeValue())));
        result.right = result.left + (int)Math.floor((Float.parseFloat
                (widthNode.getNodeValue())));
        return result;
    }

    public String getFdtType() {
        return mFdtType;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mandatory) {
        mMandatory = mandatory;
    }

    public String getmFdtCalc() {
        return mFdtCalc;
    }
}
