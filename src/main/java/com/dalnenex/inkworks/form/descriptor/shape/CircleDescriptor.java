/*
 * Builds a circle shape from a DOM element's r, cx, cy and fill attributes, turning the centre
 * point into a top-left position. The copy constructor duplicates an existing circle's radius and
 * fill.
 */
package com.dalnenex.inkworks.form.descriptor.shape;

import com.dalnenex.inkworks.form.descriptor.ShapeDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CircleDescriptor extends ShapeDescriptor {

	private float mRadius;
	private int mFill;

	public CircleDescriptor() {
		
	}
	
	public CircleDescriptor(Node node, int order) {
		super(node, order);
		final NamedNodeMap nodeAttr = node.getAttributes();

		Node temp = nodeAttr.getNamedItem("r");
		if (temp != null) {
			// cx and cy are read only inside this branch because the corner offset needs the
			// radius; without r, mRadius stays 0 and mX and mY keep whatever the superclass
			// constructor left.
			mRadius = Float.parseFloat(temp.getNodeValue());

			temp = nodeAttr.getNamedItem("cx");
			if (temp != null) {
				
				//the x is in the centre of the circle, while the Inkworks implementation has it in the corner.
				mX = Float.parseFloat(temp.getNodeValue()) - mRadius;
			}
			temp = nodeAttr.getNamedItem("cy");
			if (temp != null) {
				
				// Same offset as x: cy 50 with r 10 gives mY 40.
				mY = Float.parseFloat(temp.getNodeValue()) - mRadius;
			}
		}

		temp = nodeAttr.getNamedItem("fill");
		if (temp != null) {

			// The attribute is trimmed before conversion; without a fill attribute mFill stays 0.
			mFill = convertStringToColour(temp.getNodeValue().trim(), 0);
			
		}
	}
	
	public CircleDescriptor(CircleDescriptor circleDescriptor) {
		super(circleDescriptor);
		this.mRadius = circleDescriptor.getRadius();
		this.mFill = circleDescriptor.getFill();
	}

	public float getRadius() {
		return mRadius;
	}

	/**
	 * @return the fill
	 */
	public int getFill() {
		return mFill;
	}

}
