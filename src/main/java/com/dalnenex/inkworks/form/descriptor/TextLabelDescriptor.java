/*
 * Builds a styled text label from an SVG text element. The element's own attributes set the
 * label-wide font family, colour and size, and mark underline, italic or bold for the whole text.
 * ProcessTSpan then walks the child nodes depth-first and joins their text into one string,
 * recording each styled range as a start-to-end index pair in that string and each fill as a
 * colour span. Across the recursion it shares dy and field-id bookkeeping, first-offset flags and
 * the inherited mY. The whole-text styles are applied last, because their range needs the final
 * text length.
 */
package com.dalnenex.inkworks.form.descriptor;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextLabelDescriptor extends ElementDescriptor
{
    private static final String ATTRIBUTE_ID = "id";
    private static final String FONT_FAMILY = "font-family";
    private static final String FONT_DECORATION = "text-decoration";
    private static final String FONT_STYLE = "font-style";
    private static final String FONT_WEIGHT = "font-weight";
    private static final String FONT_SIZE = "font-size";
    private static final String FONT_FILL = "fill";

    private int mTextColor = Color.BLACK;
    private float mTextSize = 14f;
    /**
     * Each style map pairs a start index with an end index (exclusive) into mTextValue; for "Hello
     * world" with "world" bold, mTextWeight holds {6=11}.
     */
    private LinkedHashMap<Integer, Integer> mTextStyle = new LinkedHashMap<Integer, Integer>();
    private LinkedHashMap<Integer, Integer> mTextWeight = new LinkedHashMap<Integer, Integer>();
    private LinkedHashMap<Integer, Integer> mFontDecoration = new LinkedHashMap<Integer, Integer>();
    // this is a list, used to break up TextLabelDescriptor if it has
    // TextLabelColourSpans.
    private List<TextLabelColourSpan> mColourSpanList = new ArrayList<TextLabelColourSpan>();
    private String mFontFamily = "arial";

    /**
     * Only the first dx and the first dy met anywhere in the tspan tree set the inherited offsets;
     * these flags block later ones.
     */
    private boolean mDidSetXOffset = false;
    private boolean mDidSetYOffset = false;

    private boolean ignoreNewLine = true;

    private String mTextValue = "";

    private String mLastDy = ""; // last found dy in SVG. Used to detect if a new line has been started in the SVG

    private String mLastFieldId = ""; // field Id of last label processed

    /**
     * Turns false once any child's ProcessTSpan returns false; it is not reset afterwards.
     */
    private boolean labelOk = true;

    public boolean isLabelOk()
    {
        return labelOk;
    }

    public TextLabelDescriptor()
    {

    }

    /**
     * The getters return the fields themselves, so the copy shares its style maps and colour span
     * list with the source, and a change to one shows in the other.
     */
    public TextLabelDescriptor(TextLabelDescriptor desc)
    {
        super(desc);
        this.mTextColor = desc.getTextColor();
        this.mTextSize = desc.getTextSize();
        this.mTextStyle = desc.getTextStyle();
        this.mTextWeight = desc.getTextWeight();
        this.mFontDecoration = desc.getFontDecoration();
        this.mFontFamily = desc.getFontFamily();
        this.mTextValue = desc.getTextValue();
        this.mColourSpanList = desc.getColourSpanList();
    }

    public TextLabelDescriptor(Node textLabelNode, int z)
    {
        super(textLabelNode, z);

        // The root's styles are only flagged here, because their range of 0 to the text length is
        // known only after the children are read.
        boolean e_underline = false;
        boolean e_italic = false;
        boolean e_bold = false;

        NamedNodeMap attrs = textLabelNode.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Node attr = attrs.item(i);
            if (attr.getNodeName().equals(FONT_FAMILY))
            {
                mFontFamily = attr.getNodeValue();
            }
            else if (attr.getNodeName().equals(FONT_DECORATION))
            {
                e_underline = "underline".equals(attr.getNodeValue());
            }
            else if (attr.getNodeName().equals(FONT_FILL))
            {
                // -- this is the text colour
                mTextColor = convertStringToColour(attr.getNodeValue().trim(), Color.BLACK);
            }
            else if (attr.getNodeName().equals(FONT_SIZE))
            {
                // The "pt" suffix is removed before parsing, so "12pt" gives 12; "12px" fails to
                // parse and falls back to 14.
                try
                {
                    mTextSize = Float.parseFloat(attr.getNodeValue().replace("pt", ""));
                }
                catch (Exception e)
                {
                    mTextSize = 14f;
                }
            }
            else if (attr.getNodeName().equals(FONT_STYLE))
            {
                e_italic = "italic".equals(attr.getNodeValue());
            }
            else if (attr.getNodeName().equals(FONT_WEIGHT))
            {
                e_bold = "bold".equals(attr.getNodeValue());
            }
        }

        NodeList nv = textLabelNode.getChildNodes();
        StringBuilder textValue = new StringBuilder();
        for (int i = 0; i < nv.getLength(); i++)
        {
            Node n = nv.item(i);
            this.labelOk = ProcessTSpan(n, textValue) & labelOk; // prevents shortcutting
        }

        this.mTextValue = textValue.toString();

        // Replaces the map with a fresh one, dropping any underline ranges the tspans recorded,
        // and covers the whole text: "Hello" gives {0=5}.
        if (e_underline)
        {
            mFontDecoration = new LinkedHashMap<Integer, Integer>();
            mFontDecoration.put(0, mTextValue.length());
        }

        if (e_italic)
        {
            mTextStyle = new LinkedHashMap<Integer, Integer>();
            mTextStyle.put(0, mTextValue.length());
        }
        if (e_bold)
        {
            mTextWeight = new LinkedHashMap<Integer, Integer>();
            mTextWeight.put(0, mTextValue.length());
        }
    }

    /**
     * Appends the text of one node and its descendants to textValue, and records the node's own
     * style ranges after its children have been read, so the ranges cover nested text too. It
     * returns the inherited mElementOk, combined with the results of all children.
     */
    private boolean ProcessTSpan(Node n, StringBuilder textValue)
    {
        if (n.getNodeType() == Node.TEXT_NODE)
        {
            // Text made only of spaces and newlines (the indentation between tags) is dropped; any
            // other text is appended unchanged, with its whitespace.
            if (n.getNodeValue().replace("\n", "").replace(" ", "").equals(""))
            {
                return true;
            }
            textValue.append(n.getNodeValue());
            return true;
        }

        boolean e_underline = false;
        boolean e_italic = false;
        boolean e_bold = false;
        int e_colour = -1;

        NamedNodeMap attrs = n.getAttributes();
        if (attrs != null)
        {
            // A hidden span returns before its children are visited, so none of its text reaches
            // the label.
            Node check = attrs.getNamedItem("display");
            if (check != null)
            {
                if (check.getNodeValue().equals("none"))
                {
                    return true;
                }
            }

            check = attrs.getNamedItem("starttag");
            // spans carrying a starttag add no styling of their own
            if (check == null)
            {
                // The first dy seen is only stored; after that, a move from a non-zero dy to "0"
                // pulls mY back by the stored dy.
                check = attrs.getNamedItem("dy");
                if (check != null)
                {
                    // get the original value Dy in SVG, to test if new line is a new paragraph
                    if (mLastDy.equals(""))
                    {
                        mLastDy = check.getNodeValue();
                    }
                    else
                    {
                        // e.g. going from svg newline to svg newparagraph
                        if (!mLastDy.equals("0") && check.getNodeValue().equals("0"))
                        {
                            try
                            {
                                // With mLastDy "16" followed by a tspan whose dy is "0", mY goes
                                // down by 16; a value such as "1.2em" cannot be parsed, so the
                                // stack trace is printed and mY is left as it was.
                                mY = mY - Integer.parseInt(mLastDy);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    // if we get a dy, and we're on the same field as the last thing we did, then we need
                    // to include a newline
                    if (mFieldId.equals(mLastFieldId) && !check.getNodeValue().equals("0")) // 0 values should start a new
                    // paragraph, but not
                    // necessarily a new line!
                    {
                        // A non-zero dy seen while mFieldId already matches mLastFieldId marks a
                        // new SVG line; for the sequence dy "16", dy "16", the second one adds the
                        // '\n'.
                        textValue.append('\n');
                        mLastDy = check.getNodeValue();
                    }
                    else
                    {
                        // Records the field id, so the next non-zero dy on this label produces a
                        // newline.
                        mLastFieldId = mFieldId;
                    }
                }

                for (int i = 0, count = attrs.getLength(); i < count; i++)
                {
                    Node attr = attrs.item(i);
                    if (attr.getNodeName().equals("dx"))
                    {
                        if (!mDidSetXOffset)
                        {
                            // dx and dy must be numeric here; unlike font-size, a parse failure is
                            // not caught and leaves the constructor.
                            mXOffset = Float.parseFloat(attr.getNodeValue());
                            mDidSetXOffset = true;
                        }
                    }
                    else if (attr.getNodeName().equals("dy"))
                    {
                        if (!mDidSetYOffset)
                        {
                            mYOffset = Float.parseFloat(attr.getNodeValue());

                            mDidSetYOffset = true;
                        }

                    }
                    else if (attr.getNodeName().equals(FONT_FAMILY))
                    {
                        mFontFamily = attr.getNodeValue();
                    }
                    else if (attr.getNodeName().equals(FONT_DECORATION))
                    {
                        e_underline = "underline".equals(attr.getNodeValue());
                    }
                    else if (attr.getNodeName().equals(FONT_FILL))
                    {// -- this is the text colour
                        // Colour stays at -1 unless a fill is found, and -1 is the marker for "no
                        // colour span" checked after the children are read.
                        e_colour = convertStringToColour(attr.getNodeValue().trim(), Color.BLACK);
                    }
                    else if (attr.getNodeName().equals(FONT_SIZE))
                    {
                        try
                        {
                            // A size on any span sets the size of the whole label, and the last
                            // one read wins.
                            mTextSize = Float.parseFloat(attr.getNodeValue().replace("pt", ""));
                        }
                        catch (Exception e)
                        {
                            mTextSize = 14f;
                        }
                    }
                    else if (attr.getNodeName().equals(FONT_STYLE))
                    {
                        e_italic = "italic".equals(attr.getNodeValue());
                    }
                    else if (attr.getNodeName().equals(FONT_WEIGHT))
                    {
                        e_bold = "bold".equals(attr.getNodeValue());
                    }
                }
            }
        }

        // we may have tSpans within tSpans. These need to be styled in the style of
        // their parent, as well as their own.
        int spanStartIndex = textValue.length();
        // spanStartIndex is taken before the children are appended, so this span's ranges enclose
        // all nested text.
        NodeList nv = n.getChildNodes();
        for (int i = 0; i < nv.getLength(); i++)
        {
            Node k = nv.item(i);
            mElementOk = ProcessTSpan(k, textValue) & mElementOk; // prevents shortcutting
        }

        if (e_underline)
        {
            // The maps are keyed by start index, so an enclosing span that starts where an inner
            // one does overwrites it: inner {0=3}, then outer {0=8}, leaves {0=8}.
            mFontDecoration.put(spanStartIndex, textValue.length());
        }

        if (e_italic)
        {
            mTextStyle.put(spanStartIndex, textValue.length());
        }

        if (e_bold)
        {
            mTextWeight.put(spanStartIndex, textValue.length());
        }

        if (e_colour != -1)
        {
            // Colour spans go in a list, so nested ones with the same start all remain, with inner
            // spans added before the spans that enclose them.
            mColourSpanList.add(new TextLabelColourSpan(spanStartIndex, textValue.length(), e_colour));
        }

        return mElementOk;
    }

    public int getTextColor()
    {
        return mTextColor;
    }

    public void setTextColor(int mTextColor)
    {
        this.mTextColor = mTextColor;
    }

    public float getTextSize()
    {
        // The size stored is unscaled; it is multiplied by the inherited mMultiplier only when
        // read.
        return mTextSize * mMultiplier;
    }

    public void setTextSize(float mTextSize)
    {
        this.mTextSize = mTextSize;
    }

    public LinkedHashMap<Integer, Integer> getTextStyle()
    {
        return mTextStyle;
    }

    public LinkedHashMap<Integer, Integer> getTextWeight()
    {
        return mTextWeight;
    }

    public LinkedHashMap<Integer, Integer> getFontDecoration()
    {
        return mFontDecoration;
    }

    public List<TextLabelColourSpan> getColourSpanList()
    {
        return mColourSpanList;
    }

    public String getFontFamily()
    {
        return mFontFamily;
    }

    public String getTextValue()
    {
        return mTextValue;
    }
}
