package com.dalnenex.inkworks.form.descriptor.field;

import android.graphics.Color;
import android.graphics.Rect;

import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.TextLabelDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Boxed entry field made of rect boxes. Text children other than D, M, Y and H are treated as
 * delimiters that split the boxes into groups.
 */
public class ISOFieldDescriptor extends FieldDescriptor
{

	public static final String FDT_FORMAT = "fdtFormat";
	public static final String FDT_DEF_LETTERS = "fdtDefLetters";
	public static final String FDT_LIST_ARRAY = "fdtListArray";
	public static final String FDT_DELIMITER = "fdtDefDelimiter";
	public static final String FDT_LEXICON_ID = "fdtLexicon";

	private int mStrokeColour = Color.BLACK;

	private String mFdtFormat;
	private String mFdtDefLetters;
	private String mFdtListArray;
	private String mFdtDelimiter;

	private List<TextLabelDescriptor> mLabels;
	// when delimiters are found, populate the left and right sides.
	private List<Rect> mLeftRects;
	private List<Rect> mRightRects;
	private int mFdtLexiconId;
	private boolean mHasDelimiterCharacters;

	// Cached bounds for ISO Fields.
	private List<Rect> mRects;
	protected List<Node> mDelimiterCharacters;

	private float leftWidth;
	private float rightX;
	private float rightWidth;

	public int getStrokeColour()
	{
		return mStrokeColour;
	}

	public void setStrokeColour(int mStrokeColour)
	{
		this.mStrokeColour = mStrokeColour;
	}

	public ISOFieldDescriptor()
	{
		mLabels = new ArrayList<TextLabelDescriptor>();
		mLeftRects = new ArrayList<Rect>();
		mRightRects = new ArrayList<Rect>();
		mFdtLexiconId = 0;
		mHasDelimiterCharacters = false;
	}

	public ISOFieldDescriptor(ISOFieldDescriptor desc)
	{
		super(desc);
		this.mLeftRects = desc.getLeftRects();
		this.mRightRects = desc.getRightRects();
		// desc's getters return scaled values, so dividing by the multiplier gets back the raw
		// widths. This relies on mMultiplier already being set by super(desc).
		this.leftWidth = desc.getLeftWidth() / mMultiplier;
		this.rightX = desc.getRightX() / mMultiplier;
		this.rightWidth = desc.getRightWidth() / mMultiplier;
		// The rect and label lists are shared with desc, not copied.
		this.mRects = desc.getRects();
		this.mLabels = desc.getLabels();
		this.mFdtFormat = desc.getFdtFormat();
		this.mFdtDefLetters = desc.getFdtDefLetters();
		this.mFdtListArray = desc.getFdtListArray();
		this.mFdtDelimiter = desc.getFdtDelimiter();
		this.mFdtLexiconId = desc.getFdtLexiconId();
		this.mHasDelimiterCharacters = desc.isHasDelimiterCharacters();
		this.mStrokeColour = desc.getStrokeColour();
	}

	public ISOFieldDescriptor(Node isoFieldNode, int z)
	{
		super(isoFieldNode, z);

		this.mRects = new ArrayList<Rect>();
		this.mLabels = new ArrayList<TextLabelDescriptor>();

		mDelimiterCharacters = new ArrayList<Node>();

		mLeftRects = new ArrayList<Rect>();
		mRightRects = new ArrayList<Rect>();
		NamedNodeMap isoNodeAttrs = isoFieldNode.getAttributes();

		// get the iso attributes
		Node attribute = isoNodeAttrs.getNamedItem(FDT_FORMAT);
		if (attribute != null)
		{
			mFdtFormat = attribute.getNodeValue();
		}

		attribute = isoNodeAttrs.getNamedItem(FDT_DEF_LETTERS);
		if (attribute != null)
		{
			mFdtDefLetters = attribute.getNodeValue();
		}

		attribute = isoNodeAttrs.getNamedItem(FDT_LIST_ARRAY);
		if (attribute != null)
		{
			mFdtListArray = attribute.getNodeValue();
		}

		attribute = isoNodeAttrs.getNamedItem(FDT_DELIMITER);
		if (attribute != null)
		{
			mFdtDelimiter = attribute.getNodeValue();
		}

		attribute = isoNodeAttrs.getNamedItem(FDT_LEXICON_ID);
		if (attribute != null)
		{
			try
			{
				mFdtLexiconId = Integer.parseInt(attribute.getNodeValue());
			}
			catch (Exception e)
			{				
				mFdtLexiconId = 0;
			}
		}

		NodeList isoNodeElements = isoFieldNode.getChildNodes();
		Boolean strokeSet = false;
		// we need to know where the "breaks" in the ISO fields are. This is because if we have two types of fields,
		// e.g. a decimal point like ##.##, or a time field like HH:MM, the spaces will be equal for each box, so we can
		// use the breaks to separate things out. If we need to know if the field is ##.## or HH:MM,
		// we will need to find the textLabels that are inbetween.
		String breaksInISOField = "";
		int numBoxesBeforeBreak = 0;
		for (int i = 0; i < isoNodeElements.getLength(); i++)
		{
			Node rectNode = isoNodeElements.item(i);
			if (rectNode.getNodeName().equals("rect"))
			{
				mRects.add(getRect(rectNode));
				if (!strokeSet)
				{
					strokeSet = true;
					Node stroke = rectNode.getAttributes().getNamedItem("stroke");
					if (stroke != null)
						mStrokeColour = convertStringToColour(stroke.getNodeValue(), Color.BLACK);
				}
				numBoxesBeforeBreak++;
			}
			else if (rectNode.getNodeName().equals("text") && rectNode.getFirstChild().getNodeValue() != null && !rectNode.getFirstChild().getNodeValue().equals("D") && !rectNode.getFirstChild().getNodeValue().equals("M") && !rectNode.getFirstChild().getNodeValue().equals("Y") && !rectNode.getFirstChild().getNodeValue().equals("H"))
			{
				// this is where we have the breaks. we'll need to break up the input boxes into two pieces, where you
				// break up the input boxes
				mHasDelimiterCharacters = true;
				mDelimiterCharacters.add(rectNode);
				mLabels.add(new TextLabelDescriptor(rectNode, z));

				if (!breaksInISOField.equals(""))
				{
					breaksInISOField += "|";
				}
				// Records how many boxes came before each delimiter. For example, boxes ## . ##
				// give "2", and the final group makes "2|2".
				breaksInISOField += numBoxesBeforeBreak;
				numBoxesBeforeBreak = 0;
			}
		}
		// This always replaces any fdtListArray attribute read above. With no delimiters the
		// result starts with "|", such as "|4".
		mFdtListArray = breaksInISOField + "|" + numBoxesBeforeBreak;

		// Needs at least one rect or this throws. The width runs from the first box's left edge to
		// the last box's right edge.
		mX = mRects.get(0).left;
		mY = mRects.get(0).top;
		mWidth = mRects.get(mRects.size() - 1).right - mX;
		mHeight = mRects.get(0).height();

		// Throws if a delimiter is set, the lexicon id is not 18 and fdtFormat is missing. Lexicon id 18 forces the split
		// whatever the format is.
		if (mFdtDelimiter != null && (mFdtLexiconId == 18 || this.mFdtFormat.toLowerCase().equals("decimal")))
		{
			String[] horizontalArray = mFdtListArray.split("\\|");
			// Only the first two groups are used. With a "|4" list, parsing the empty first part
			// throws.
			int left = Integer.parseInt(horizontalArray[0]);
			int right = Integer.parseInt(horizontalArray[1]);

			// subList returns views backed by mRects, so changes to mRects affect these lists.
			this.mLeftRects = mRects.subList(0, left);
			this.mRightRects = mRects.subList(left, left + right);

			// This is the span from the first box's left edge to the last box's right edge. For
			// example, boxes at 10 and 30 with width 15 give 30 + 15 - 10 = 35.
			leftWidth = mLeftRects.get(mLeftRects.size() - 1).left + mLeftRects.get(mLeftRects.size() - 1).width() - mLeftRects.get(0).left;
			rightX = mRightRects.get(0).left;
			rightWidth = mRightRects.get(mRightRects.size() - 1).left + mRightRects.get(mRightRects.size() - 1).width() - mRightRects.get(0).left;
		}
	}

	public List<Node> getDelimiterCharacters()
	{
		return mDelimiterCharacters;
	}

	public void setRects(List<Rect> rects)
	{
		this.mRects = rects;
	}

	public List<Rect> getRects()
	{
		return this.mRects;
	}

	public void setLabels(List<TextLabelDescriptor> labels)
	{
		this.mLabels = labels;
	}

	public void setLeftRects(List<Rect> leftRects)
	{
		this.mLeftRects = leftRects;
	}

	public void setRightRects(List<Rect> rightRects)
	{
		this.mRightRects = rightRects;
	}

	public List<TextLabelDescriptor> getLabels()
	{
		return mLabels;
	}

	public String getFdtFormat()
	{
		return mFdtFormat;
	}

	public String getFdtDefLetters()
	{
		return mFdtDefLetters;
	}

	public String getFdtListArray()
	{
		return mFdtListArray;
	}

	public String getFdtDelimiter()
	{
		return mFdtDelimiter;
	}

	public boolean isHasDelimiterCharacters()
	{
		return mHasDelimiterCharacters;
	}

	public int getFdtLexiconId()
	{
		return mFdtLexiconId;
	}

	public List<Rect> getLeftRects()
	{
		return mLeftRects;
	}

	public List<Rect> getRightRects()
	{
		return mRightRects;
	}

	/**
	 * The stored widths are unscaled; these getters apply the current multiplier.
	 */
	public float getLeftWidth()
	{
		return leftWidth * super.getMultiplier();
	}

	public float getRightX()
	{
		return rightX * super.getMultiplier();
	}

	public float getRightWidth()
	{
		return rightWidth * super.getMultiplier();
	}
}
