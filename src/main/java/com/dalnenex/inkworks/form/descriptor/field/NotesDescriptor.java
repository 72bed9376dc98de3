/*
 * Builds the descriptor for a multi-line notes field from its XML element: optional font size,
 * format, default letters and type format attributes, a barcode flag, and one Rect per "rect"
 * child. The field's position and width come from the first rect, and its height is the first
 * rect's height multiplied by the number of rects, so the rects are treated as equal-height rows
 * stacked into one block. The copy constructor takes the source's rect list object itself, so both
 * descriptors see the same list.
 */
package com.dalnenex.inkworks.form.descriptor.field;

import android.graphics.Color;
import android.graphics.Rect;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotesDescriptor extends FieldDescriptor {

    private static final String FDT_FONT_SIZE = "fdtfont-size";
    private static final String FDT_FORMAT = "fdtFormat";
    private static final String FDT_DEF_LETTERS = "fdtDefLetters";
    private static final String FDT_TYPE_FORMAT = "fdtTypeFormat";
    private static final String GRAPHICAL = "Graphical";
    private static final String FDT_BARCODE = "fdtBarcodeField";

    private List<Rect> mRects;
    private String mFdtFormat;
    private String mFdtDefLetters;
    /**
     * Stays -1 when no fdtfont-size attribute is present, and in the no-argument constructor.
     */
    private int fontSize = -1;
    /**
     * No constructor reads this from XML, so it is 0 until setLimitPerLine is called (the copy
     * constructor carries the source's value).
     */
    private int mLimitPerLine;
    private String mFdtTypeFormat;
    private boolean mFdtBarcode;
    /**
     * Starts false for fields built from XML and changes only through setScanBarcodeMode.
     */
    private boolean mScanBarcodeMode;

    /**
     * Defaults to black and is replaced only by the stroke attribute of the first rect child.
     */
    private int mStrokeColour = Color.BLACK;

    public NotesDescriptor() {
        super();
    }

    public NotesDescriptor(NotesDescriptor pField) {
        super(pField);
        mFdtFormat = pField.getFdtFormat();
        mFdtDefLetters = pField.getFdtDefLetters();
        // Assigns the same list object, not a new list, so setRects on either descriptor leaves
        // the other alone but edits to the list's contents show in both.
        mRects = pField.getRects();
        fontSize = pField.getFontSize();
        mLimitPerLine = pField.getLimitPerLine();
        mStrokeColour = pField.getStrokeColour();
        mFdtTypeFormat = pField.getFdtTypeFormat();
        mFdtBarcode = pField.isFdtBarcode();
        mScanBarcodeMode = pField.isScanBarcodeMode();
    }

    public NotesDescriptor(Node pXmlField, int pOrder) {
        super(pXmlField, pOrder);
        // The list must exist before the child loop below adds to it.
        mRects = new ArrayList<Rect>();
        final NamedNodeMap attributes = pXmlField.getAttributes();
        final Node fontSize = attributes.getNamedItem(FDT_FONT_SIZE);
        if (fontSize != null) {
            // Integer.parseInt throws NumberFormatException for a value that is not a whole
            // number, such as "12.5".
            this.fontSize = Integer.parseInt(fontSize.getNodeValue());
        }
        final Node nodeFormat = attributes.getNamedItem(FDT_FORMAT);
        if (nodeFormat != null) {
            mFdtFormat = nodeFormat.getNodeValue();
        }
        final Node letters = attributes.getNamedItem(FDT_DEF_LETTERS);
        if (letters != null) {
            mFdtDefLetters = letters.getNodeValue();
        }
        final Node typeFormat = attributes.getNamedItem(FDT_TYPE_FORMAT);
        if (typeFormat != null) {
            mFdtTypeFormat = typeFormat.getNodeValue();
        }
        // The barcode attribute is read only when the service reports auto focus; otherwise the
        // field is never a barcode field, whatever the XML says.
        if (InkworksService.getInstance().isAutoFocus()) {
            final Node fdtBarcode = attributes.getNamedItem(FDT_BARCODE);
            if (fdtBarcode != null) {
                // Case-sensitive exact match, so "TRUE" or "1" gives false.
                mFdtBarcode = fdtBarcode.getNodeValue().equals("true");
            } else {
                mFdtBarcode = false;
            }
        } else {
            mFdtBarcode = false;
        }
        mScanBarcodeMode = false;
        Boolean hasStroke = false;
        final NodeList children = pXmlField.getChildNodes();
        int iCount = children.getLength();
        for (int iIndex = 0; iIndex < iCount; iIndex++) {
            final Node pXmlRect = children.item(iIndex);
            if (pXmlRect.getNodeName().equals("rect")) {
                mRects.add(getRect(pXmlRect));
                if (!hasStroke) {
                    // Stroke colour is taken from the first rect only
                    hasStroke = true;
                    final NamedNodeMap rectAttributes = pXmlRect.getAttributes();
                    final Node strokeColour = rectAttributes.getNamedItem("stroke");
                    if (strokeColour != null) {
                        mStrokeColour = convertStringToColour(strokeColour.getNodeValue(), Color.BLACK);
                    }
                }
            }
        }
        // At least one rect child is required; with none, get(0) throws IndexOutOfBoundsException.
        // Example: three 200x20 rects, the first at (10,50), give mX 10, mY 50, mWidth 200 and
        // mHeight 60.
        mX = mRects.get(0).left;
        mY = mRects.get(0).top;
        mWidth = mRects.get(0).width();
        mHeight = mRects.get(0).height() * mRects.size();
    }

    public List<Rect> getRects() {
        return mRects;
    }

    public String getFdtFormat() {
        return mFdtFormat;
    }

    public String getFdtDefLetters() {
        return mFdtDefLetters;
    }

    public int getLimitPerLine() {
        return mLimitPerLine;
    }

    public void setLimitPerLine(int pLimitPerLine) {
        mLimitPerLine = pLimitPerLine;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getStrokeColour() {
        return mStrokeColour;
    }

    public void setStrokeColour(int pColour) {
        mStrokeColour = pColour;
    }

    public void setRects(List<Rect> pRects) {
        this.mRects = pRects;
    }

    public String getFdtTypeFormat() {
        return mFdtTypeFormat;
    }

    public boolean isGraphicalOnlyField() {
        // True only for the exact string "Graphical"; a null type format gives false because
        // equals is called on the constant.
        return GRAPHICAL.equals(mFdtTypeFormat);
    }

    /**
     * A repeating index of -1 means the plain field id is used; otherwise the index is appended,
     * so id "notes1" with index 2 gives "notes1_2".
     */
    public String getStrokesFieldId() {
        if (mRepeatingIndex == -1) {
            return mFieldId;
        } else {
            return mFieldId + "_" + mRepeatingIndex;
        }
    }

    public boolean isFdtBarcode() {
        return mFdtBarcode;
    }

    public boolean isScanBarcodeMode() {
        return mScanBarcodeMode;
    }

    public void setScanBarcodeMode(boolean mScanBarcodeMode) {
        this.mScanBarcodeMode = mScanBarcodeMode;
    }
}
