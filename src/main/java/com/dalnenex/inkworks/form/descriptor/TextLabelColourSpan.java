/*
 * Holds a colour for the range from start to end of a text label, as given at construction.
 */
package com.dalnenex.inkworks.form.descriptor;

public class TextLabelColourSpan {

	private int mColour;
	private int mStart;
	private int mEnd;

	public TextLabelColourSpan(int start, int end, int colour) {
		mStart = start;
		mEnd = end;
		mColour = colour;
	}
	
	public int getStart() {
		return mStart;
	}
	
	public int getEnd() {
		return mEnd;
	}
	
	public int getColour() {
		return mColour;
	}
}
