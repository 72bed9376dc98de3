/*
 * Describes a dropdown field read from an SVG node: the fdtLexicon attribute gives the id of its
 * word list, and the first element child rect gives its bounds and stroke colour. loadLexicon must
 * be called before the lexicon getters, because it is what fills the key-to-value map. It loads
 * lexicon files into a static cache shared by every instance, so later dropdowns with the same id
 * reuse the same map.
 */
package com.dalnenex.inkworks.form.descriptor.field;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.util.FileSystemAPI;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DropdownDescriptor extends FieldDescriptor
{

	public static final String FDT_LEXICON_ID = "fdtLexicon";

	private int mStrokeColour;
	private LinkedHashMap<String, String> mLexiconHashmap;
	private String mFdtLexiconId;

	/**
	 * A process-wide cache from lexicon id to its parsed map; maps placed here are shared, not
	 * copied, by every dropdown using that id.
	 */
	private static HashMap<String, LinkedHashMap<String, String>> LEXICONS = new HashMap<String, LinkedHashMap<String, String>>();
	private static int loads = 0;

	public static void ResetLexicons()
	{
		// Swaps in an empty cache, so each lexicon is read from its file again on its next load.
		LEXICONS = new HashMap<String, LinkedHashMap<String, String>>();
	}

	public DropdownDescriptor()
	{

	}

	public DropdownDescriptor(DropdownDescriptor desc)
	{
		super(desc);
		this.mStrokeColour = desc.getStrokeColour();
		this.mLexiconHashmap = desc.getLexiconHashmap();
		this.mFdtLexiconId = desc.getFdtLexiconId();
	}

	public int getStrokeColour()
	{
		return mStrokeColour;
	}

	public void setStrokeColour(int mStrokeColour)
	{
		this.mStrokeColour = mStrokeColour;
	}

	public LinkedHashMap<String, String> getLexiconHashmap()
	{
		return mLexiconHashmap;
	}

	/**
	 * Valid only after loadLexicon has assigned the map; before that the field is null.
	 */
	public Set<String> getLexiconKeys()
	{
		return mLexiconHashmap.keySet();
	}

	public String getLexiconValue(String key)
	{
		return mLexiconHashmap.get(key);
	}

	public String getFdtLexiconId()
	{
		return mFdtLexiconId;
	}

	public void loadLexicon(Activity context, long eFormDescId)
	{
		try
		{
			// A cache hit hands this instance the same map object held by the cache.
			if (LEXICONS.containsKey(mFdtLexiconId))
			{
				mLexiconHashmap = LEXICONS.get(mFdtLexiconId);
			}
			else
			{
				mLexiconHashmap = new LinkedHashMap<String, String>();
				BufferedReader br = null;

				try
				{
					String line;
					// The file sits in the form's description directory and is named from the id,
					// for example "lexicon7.txt" for id "7", and is decoded with the charset named
					// UTF16.
					String filePath = FileSystemAPI.getInstance().getEFormDescDirectory(context, String.valueOf(eFormDescId)) + "lexicon" + mFdtLexiconId + ".txt";

					br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF16"));
					// Inserted first, so in the insertion-ordered map the blank entry "" leads the
					// keys.
					mLexiconHashmap.put("", "");
					while ((line = br.readLine()) != null)
					{
						if (line.contains("="))
						{
							// "Red = R" gives the key "Red" and the value "R"; for "a=b=c" only
							// "b" is kept; a repeated key takes the later value but keeps its
							// first position.
							String[] nameCode = line.split("=", -1);
							mLexiconHashmap.put(nameCode[0].trim(), nameCode[1].trim());
						}
						else
						{
							mLexiconHashmap.put(line.trim(), "");
						}
					}

					// The map is cached only after the whole file has been read, so a failed read
					// is attempted again on the next load.
					LEXICONS.put(mFdtLexiconId, mLexiconHashmap);
				}
				catch (Exception e)
				{
					// On failure the partly filled map, holding at least "" when the file could
					// not be opened, stays on this instance.
					e.printStackTrace();
				}
				finally
				{
					if (br != null)
						try
						{
							br.close();
						}
						catch (IOException e)
						{
						}
				}
			}
		}
		finally
		{}
	}

	public DropdownDescriptor(Node dropdownNode, int z)
	{
		super(dropdownNode, z);

		NamedNodeMap attrs = dropdownNode.getAttributes();
		Node attribute = attrs.getNamedItem("fdtLexicon");
		// When the attribute is absent, mFdtLexiconId stays null.
		if (attribute != null)
		{
			mFdtLexiconId = attribute.getNodeValue();
		}

		NodeList shapes = dropdownNode.getChildNodes();
		// As with the drawing field, only items 0 and 1 are checked, and item 1 is used when item
		// 0 is not an element.
		Node rect = shapes.item(0);

		if (rect.getNodeType() != Node.ELEMENT_NODE)
		{
			rect = shapes.item(1);
		}
		Rect rectArea = getRect(rect);

		Node stroke = rect.getAttributes().getNamedItem("stroke");
		if (stroke != null)
			mStrokeColour = convertStringToColour(stroke.getNodeValue(), Color.BLACK);

		mWidth = rectArea.width();
		mHeight = rectArea.height();
		mX = rectArea.left;
		mY = rectArea.top;
	}
}
