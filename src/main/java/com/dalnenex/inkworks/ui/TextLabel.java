/*
 * Draws label text one character at a time with extra spacing when the descriptor's font family is
 * exactly tahoma, ignoring case; other labels fall back to normal TextView drawing. In the spaced
 * case, mPaint does the drawing; it is copied from the view's paint and given the descriptor's
 * colour and size. setUnderlined and setBold change only that paint, so they have no effect on
 * other labels.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.dalnenex.inkworks.form.descriptor.TextLabelDescriptor;
import com.dalnenex.inkworks.util.CustomFont;

public class TextLabel extends TextView {

	private Paint mPaint;
	private TextLabelDescriptor mDescriptor = null;
	private boolean mSetWidth = true;

	public TextLabel(Context context, TextLabelDescriptor descriptor) {
		super(context);
		if (descriptor.getFontFamily().toLowerCase().equals(CustomFont.getFontStrArray()[1])) {
			mDescriptor = descriptor;
			mPaint = new Paint(getPaint());
			mPaint.setColor(mDescriptor.getTextColor());
			mPaint.setTextSize(mDescriptor.getTextSize());
		}
	}

	public void setUnderlined(){
		if(mPaint != null){
			mPaint.setUnderlineText(true);
		}
	}
	
	public void setBold(){
		if(mPaint != null){
			mPaint.setFakeBoldText(true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDescriptor != null) {
			float height = mDescriptor.getTextSize();
			String text = mDescriptor.getTextValue();
			// This gap is added after each character and is one eighth of the text size, so a size
			// of 16 adds 2 pixels.
			float falseSpaceLengthTo = height / 8;
			if (mSetWidth) {
				mSetWidth = false;

				// Widen once to make room for the extra spacing between characters
				int newWidth = (int) (getWidth() * 1.29);
				setWidth(newWidth);
			}

			float xStartPos = getPaddingLeft();
			float vertSpacing = mPaint.descent() - mPaint.ascent();
			float yPos = getPaddingTop() - mPaint.ascent();

			String[] parts = text.split("\n");
			for (String s : parts) {
				char[] charArray = s.toCharArray();
				float startX = xStartPos;
				for (char c : charArray) {
					String character = "" + c;

					canvas.drawText(character, startX, yPos, mPaint);
					startX = startX + mPaint.measureText(character) + falseSpaceLengthTo;
				}
				yPos = yPos + vertSpacing;
			}
		} else {
			super.onDraw(canvas);
		}
	}

}
