/*
 * Holds the stroke width and colour shared by drawn shapes, read from a node's stroke attributes.
 * The constructor sets the common element data through the superclass first. The string constants
 * are the fdtType values that PageDescriptor matches to build rectangles and circles.
 */
package com.dalnenex.inkworks.form.descriptor;

import android.graphics.Color;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ShapeDescriptor extends ElementDescriptor{

	public static final String RECTANGLE = "shapeRect";
	public final static String ROUNDED_RECTANGLE = "shapeRectRounded";
	public final static String CIRCLE = "circle";

	protected int mStrokeColor;
	protected int mStrokeWidth;

	public ShapeDescriptor(Node node, int zOrder) {
		super(node, zOrder);

		NamedNodeMap gAtts = node.getAttributes();

		Node strokeWidth = gAtts.getNamedItem("stroke-width");

		if(strokeWidth != null){
			// stroke-width may be fractional and is rounded to a whole number. A missing attribute
			// leaves the width 0.
			mStrokeWidth = Math.round(Float.parseFloat(strokeWidth.getNodeValue()));
		}

		Node strokeColour = gAtts.getNamedItem("stroke");

		// When the stroke attribute is missing, mStrokeColor stays 0, which Android reads as fully
		// transparent, not black.
		if(strokeColour != null){
			mStrokeColor = convertStringToColour(strokeColour.getNodeValue(), Color.BLACK);
		}
	}

	public ShapeDescriptor(){super();}
	/**
	 * Copies the stroke values through the source's getters after the superclass copy.
	 */
	public ShapeDescriptor(ShapeDescriptor shapeDescriptor) {
		super(shapeDescriptor);
		mStrokeColor = shapeDescriptor.getStrokeColor();
		mStrokeWidth = shapeDescriptor.getStrokeWidth();
	}
	public int getStrokeColor(){
		return mStrokeColor;
	}
	public int getStrokeWidth(){
		return mStrokeWidth;
	}
}
