/*
 * Holds a straight line's two end points and a line type read from a DOM element. The getters
 * return the stored coordinates multiplied by the superclass multiplier.
 */
package com.dalnenex.inkworks.form.descriptor.shape;

import com.dalnenex.inkworks.form.descriptor.ShapeDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LineDescriptor extends ShapeDescriptor {
	private float mX1 = 0f;

	private float mX2 = 0f;

	private float mY1 = 0f;

	private float mY2 = 0f;
	
	private String mLineType;
	
	public LineDescriptor() {
		
	}
	
	public LineDescriptor(LineDescriptor lineDescriptor) {
		super(lineDescriptor);
		// The copy reads through the scaling getters, so it stores coordinates already multiplied
		// by the source's multiplier.
		this.mX1 = lineDescriptor.getX1();
		this.mX2 = lineDescriptor.getX2();
		this.mY1 = lineDescriptor.getY1();
		this.mY2 = lineDescriptor.getY2();
		this.mLineType = lineDescriptor.getLineType();
	}

	public LineDescriptor(Node node, int order) {
		super(node, order);
		final NamedNodeMap nodeAttr = node.getAttributes();
		final Node x1 = nodeAttr.getNamedItem("x1");
		final Node x2 = nodeAttr.getNamedItem("x2");
		final Node y1 = nodeAttr.getNamedItem("y1");
		final Node y2 = nodeAttr.getNamedItem("y2");

		// All four coordinates must be present; if any one is missing, none are parsed and the
		// line stays from 0,0 to 0,0.
		if ((x1 != null) && (x2 != null) && (y1 != null) && (y2 != null)) {
			mX1 = Float.parseFloat(x1.getNodeValue());
			mX2 = Float.parseFloat(x2.getNodeValue());
			mY1 = Float.parseFloat(y1.getNodeValue());
			mY2 = Float.parseFloat(y2.getNodeValue());
		}
		
		Node fdtType = nodeAttr.getNamedItem("fdtType");
		if(fdtType != null){
			// Every "shapeLine" substring is removed, so "shapeLineDashed" gives "Dashed"; without
			// the attribute the type stays null.
			mLineType = fdtType.getNodeValue().replace("shapeLine", "");
		}
	}

	/**
	 * Scaling happens on each read: with multiplier 1.5 and mX1 10, getX1 returns 15.
	 */
	public float getX1() {
		return mX1 * super.getMultiplier();
	}

	public float getX2() {
		return mX2 * super.getMultiplier();
	}

	public float getY1() {
		return mY1 * super.getMultiplier();
	}

	public float getY2() {
		return mY2 * super.getMultiplier();
	}

	public String getLineType() {
		return mLineType;
	}
}
