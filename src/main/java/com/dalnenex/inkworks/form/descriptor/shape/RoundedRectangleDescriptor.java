/*
 * Extends the rectangle parser by also reading the rx and ry corner radii, which it requires. The
 * copy constructor relies on the parent to copy the radii and fill.
 */
package com.dalnenex.inkworks.form.descriptor.shape;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RoundedRectangleDescriptor extends RectangleDescriptor {

	public RoundedRectangleDescriptor(Node node, int order) {
		super(node, order);

		final NamedNodeMap nodeAttr = node.getAttributes();
		Node rx = nodeAttr.getNamedItem("rx");
		Node ry = nodeAttr.getNamedItem("ry");
		// A missing rx or ry makes getNamedItem return null, so this throws NullPointerException
		// after the rectangle fields have already been parsed.
		mRX = Float.parseFloat(rx.getNodeValue());
		mRY = Float.parseFloat(ry.getNodeValue());
	}
	
	public RoundedRectangleDescriptor() {
		
	}
	
	public RoundedRectangleDescriptor(RoundedRectangleDescriptor roundedRectangleDescriptor) {
		super(roundedRectangleDescriptor);
	}

}
