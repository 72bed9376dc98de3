/*
 * Reads a rectangle's width, height and fill colour from a DOM element. The corner radii stay 0
 * here and are set by subclasses; the radius getters scale them by the superclass multiplier.
 */
package com.dalnenex.inkworks.form.descriptor.shape;

import android.graphics.Color;

import com.dalnenex.inkworks.form.descriptor.ShapeDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RectangleDescriptor extends ShapeDescriptor {
	
	/**
	 * Protected so RoundedRectangleDescriptor can set the radii after this constructor has run.
	 */
	protected float mRX = 0f;

	protected float mRY = 0f;

	private int mFillColour;

	public RectangleDescriptor() {
		
	}
	
	public RectangleDescriptor(RectangleDescriptor rectangleDescriptor) {
		super(rectangleDescriptor);
		// Radii are copied through the scaling getters, so the copy holds values already
		// multiplied by the source's multiplier.
		this.mRX = rectangleDescriptor.getRX();
		this.mRY = rectangleDescriptor.getRY();
		this.mFillColour = rectangleDescriptor.getFillColour();
	}

	public RectangleDescriptor(Node node, int order) {
		super(node, order);
		final NamedNodeMap nodeAttr = node.getAttributes();
		// width and height are required: a missing attribute makes getNamedItem return null and
		// this line throws NullPointerException, and a non-numeric value throws
		// NumberFormatException.
		mWidth = Float.parseFloat(nodeAttr.getNamedItem("width").getNodeValue());
		mHeight = Float.parseFloat(nodeAttr.getNamedItem("height").getNodeValue());

		
		//check for fill opacity
		Node temp = nodeAttr.getNamedItem("fill-opacity");
		// Only a fill-opacity of exactly "0" forces transparency and ignores fill; values such as
		// "0.0" or "0.5" fall through to the fill attribute.
		if(temp != null && "0".equals(temp.getNodeValue())){
			
			mFillColour = Color.TRANSPARENT;
			
		}
		else{
			
			temp = nodeAttr.getNamedItem("fill");
			if(temp != null){
				// Without a fill attribute the colour stays 0.
				mFillColour = convertStringToColour(temp.getNodeValue().trim(), 0);
			}
			
		}
		
	}

	/**
	 * @return the fillColour
	 */
	public int getFillColour() {
		return mFillColour;
	}

	public float getRX() {
		return mRX * super.getMultiplier();
	}

	public float getRY() {
		return mRY * super.getMultiplier();
	}

}
