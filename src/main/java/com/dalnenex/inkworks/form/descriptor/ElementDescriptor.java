package com.dalnenex.inkworks.form.descriptor;

import android.graphics.Color;

import com.dalnenex.inkworks.core.InkworksService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ElementDescriptor describes an element and its position in a form
 * layout.
 */

public class ElementDescriptor {
    public final static String FDT_FIELD_NAME = "fdtFieldName";
    public final static String ID = "id";

    public final static String FDT_TYPE = "fdtType";
    public final static String WIDTH = "width";
    public final static String X = "x";
    public final static String Y = "y";
    public final static String HEIGHT = "height";
    public final static String Y_OFFSET = "dy";
    public final static String X_OFFSET = "dx";

    /**
     * Repeating index of the panel which contains this field. Will
     * be -1 for
     * non-repeating panels, and zero based for repeating ones
     */
    protected int mRepeatingIndex = -1;

    /**
     * Name for the field.
     */
    private String mFieldName = "";

    /**
     * This element's ID, taken from the "id" attribute.
     */
    protected String mFieldId;

    /**
     * Our z-order. In the renderer, higher values go on top of lower
     * values.
     */
    protected int mZOrder = -1;

    /**
     * Position, offset and size of the element, stored unscaled. The
     * getters apply the multiplier.
     */
    protected float mX;
    protected float mY;
    protected float mXOffset = 0;
    protected float mYOffset = 0;
    protected float mWidth;
    protected float mHeight;

    /**
     * Every getter multiplies by this; a zero multiplier makes all positions and sizes zero, and
     * the copy constructor divides by it.
     */
    protected float mMultiplier;

    protected boolean mElementOk = false;

    /**
     * The getters return scaled values, so dividing by the multiplier gets back the raw stored
     * values. Example: stored x 10 with multiplier 2 reads as 20 and is stored again as 10. The
     * z-order and id are not copied.
     */
    public ElementDescriptor(final ElementDescriptor elementDescriptor) {
        mMultiplier = elementDescriptor.getMultiplier();
        mFieldName = elementDescriptor.getFieldName();
        mHeight = elementDescriptor.getHeight() / mMultiplier;
        mWidth = elementDescriptor.getWidth() / mMultiplier;
        mX = elementDescriptor.getX() / mMultiplier;
        mY = elementDescriptor.getY() / mMultiplier;
        mXOffset = elementDescriptor.getXOffset() / mMultiplier;
        mYOffset = elementDescriptor.getYOffset() / mMultiplier;
        mElementOk = elementDescriptor.mElementOk;
        mRepeatingIndex = elementDescriptor.getRepeatingIndex();
    }

    public ElementDescriptor(Node elementNode, int zOrder){
        // The multiplier is read from the service when parsing, so the service instance has to
        // exist before any element is built.
        mMultiplier = InkworksService.getInstance()
                                     .getMultiplier();
        mZOrder = zOrder;

        NamedNodeMap elementAttributeMap = elementNode.getAttributes();
        Node elementIdNode = elementAttributeMap.getNamedItem
                (ElementDescriptor.ID);
        Node xNode = elementAttributeMap.getNamedItem(X);
        Node yNode = elementAttributeMap.getNamedItem(Y);
        Node elementFdtFieldNameNode = elementAttributeMap
                .getNamedItem(FDT_FIELD_NAME);

        if(elementFdtFieldNameNode != null){
            mFieldName = elementFdtFieldNameNode.getNodeValue();
        }

        // Elements without an id are not valid.
        if(elementIdNode == null)
            return;

        mFieldId = elementIdNode.getNodeValue();
        mElementOk = true;

        // The position is only read when both coordinates are present.
        if((xNode != null) && (yNode != null)) {
            // A non-numeric coordinate throws NumberFormatException from the constructor.
            mX = Float.parseFloat(xNode.getNodeValue());
            mY = Float.parseFloat(yNode.getNodeValue());
        }
    }

    public float getMultiplier() {
        return mMultiplier;
    }

    public int getZOrder() {
        return mZOrder;
    }

    public void setZOrder(int ZOrder) {
        mZOrder = ZOrder;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setXOffset(float XOffset) {
        mXOffset = XOffset;
    }

    public void setYOffset(float YOffset) {
        mYOffset = YOffset;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public void setElementOk(final boolean elementOk){
        mElementOk = elementOk;
    }

    public float getX() {
        return mX * mMultiplier;
    }

    public float getY() {
        return mY * mMultiplier;
    }

    public float getXOffset() {
        return mXOffset * mMultiplier;
    }

    public float getYOffset() {
        return mYOffset * mMultiplier;
    }

    public float getWidth() {
        return mWidth * mMultiplier;
    }

    public float getHeight() {
        return mHeight * mMultiplier;
    }

    public String getFieldId() {
        return mFieldId;
    }

    /**
     * Clones one of our elements by reflection. Lists are not copied;
     * the clone gets empty ones instead.
     *
     * @param originalObject object to clone
     * @return the clone, or null if cloning failed
     */
    public static Object cloneObject(final Object originalObject){

        try {

            Class originalClass = originalObject.getClass();
            // Needs a public no-argument constructor, which is why the descriptor classes declare
            // empty ones.
            Object cloneObject = originalClass.newInstance();

            // Fields declared on the object's own class and on all of its superclasses are copied.
            List<Field> fields = new ArrayList<Field>();
            for(Class c = originalClass; c != null; c = c.getSuperclass())
                fields.addAll(Arrays.asList(c.getDeclaredFields()));
            for(Field field : fields){

                field.setAccessible(true);

                // Don't bother doing any of this if the
                // original field is empty
                if(field.get(originalObject) == null)
                    continue;

                // Don't set objects that can't be modified
                int modifiers = field.getModifiers();
                // Final fields are skipped, so they keep whatever value the no-argument
                // constructor gives them.
                if(Modifier.isFinal(modifiers))
                    continue;

                // Lists are the other complication. Don't try to send a list
                // through the set() call as it'll choke on it
                if(field.getType().equals(List.class)){
                    // Only fields declared exactly as List are replaced; a HashMap or ArrayList
                    // field falls through to the recursive copy.
                    field.set(cloneObject, new ArrayList<Object>());
                    continue;
                }

                // A type with no superclass, such as an interface, makes getSuperclass return
                // null, which throws and makes the whole clone null.
                if(field.getType().isPrimitive() || field.getType().
                        equals(String.class) ||
                        field.getType().getSuperclass().equals(Number
                                .class) ||
                        field.getType().equals(Boolean.class)){
                    field.set(cloneObject, field.get(originalObject));
                }

                else if(field.get(originalObject) == originalObject) {
                    // A field pointing back at its own object refers to the clone instead, which
                    // avoids endless recursion on direct self-references.
                    field.set(cloneObject, cloneObject);
                }

                else{
                    Object childObject = field.get(originalObject);
                    Object childCopy = cloneObject(childObject);
                    field.set(cloneObject, childCopy);
                }
            }

            return cloneObject;

        }catch (Exception e){
            // Any failure, including a null original, results in null, so callers must check for
            // it.
            return null;
        }
    }

    public void setFieldId(String fieldId) {
        mFieldId = fieldId;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        mFieldName = fieldName;
    }

    public int getRepeatingIndex() {
        return mRepeatingIndex;
    }

    public void setRepeatingIndex(int repeatingIndex) {
        mRepeatingIndex = repeatingIndex;
    }

    protected int convertStringToColour(final String
                                                colourString, int
                                                defaultColour){

        try{

            // Matching is case-insensitive for "transparent" and the "rgb(" prefix.
            if(colourString.toLowerCase().equals("transparent"))
                return Color.TRANSPARENT;

            if(colourString.toLowerCase().startsWith("rgb(")){
                String tempString = colourString.substring(4);
                tempString = tempString.replace(")", "");
                tempString = tempString.replace(" ", "");
                String[] splitString = tempString.split(",");
                // "rgb(10, 20, 30)" becomes 10,20,30, fully opaque; components are not clamped to
                // 0..255.
                return Color.argb(255 /* 100% opaque */,
                        Integer.parseInt(splitString[0]),
                        Integer.parseInt(splitString[1]),
                        Integer.parseInt(splitString[2]));
            }

            // Should be a hex now
            return Color.parseColor(colourString);
        }
        catch (final Exception exception){
            // Any parse failure returns the default colour instead of throwing.
            exception.printStackTrace();
            return defaultColour;
        }
    }

    public ElementDescriptor(){

    }
}
