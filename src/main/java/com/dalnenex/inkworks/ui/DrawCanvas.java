/*
 * Draws a row of equal-width boxes with one character centred in each, so a field's text appears
 * as individual cells. The number of boxes is fixed at construction, and updateText fills the
 * cells and triggers a redraw.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawCanvas extends View {
    private float mX, mY;
    private Paint mPaintBox, mPaintText;
    private float mHeight, mBoxWidth;
    private String[] mChars;

    public DrawCanvas(Context ctx, float width, float height, float x, float y, int maxLen, int colour) {
        super(ctx);

        this.mHeight = height;
        this.mX = x;
        this.mY = y;

        mChars = new String[maxLen];
        for (int i = 0; i < maxLen; i++) {
            mChars[i] = " ";
        }

        // Box width is the total width split evenly; for example, 200 over 5 boxes gives 40.
        this.mBoxWidth = width / mChars.length;

        mPaintBox = new Paint();
        mPaintBox.setStyle(Paint.Style.STROKE);
        mPaintBox.setStrokeWidth(2);
        mPaintBox.setColor(colour);

        mPaintText = new Paint();
        mPaintText.setColor(Color.BLACK);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setAntiAlias(true);
        mPaintText.setLinearText(true);

        setBackgroundColor(Color.WHITE);
    }

    public void setTextSize(float textSize){
        mPaintText.setTextSize(textSize);
    }
    public void setTextColour(int colour){
        mPaintText.setColor(colour);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = 0;
        // Centres the text vertically. Ascent is negative, so subtracting half of ascent plus
        // descent moves the baseline down from the midline.
        float y = (getHeight() / 2) - ((mPaintText.descent() + mPaintText.ascent()) / 2);
        float inc = mBoxWidth / 2;

        for (String s : mChars) {
            // Draw line
            canvas.drawLine(x, 0, x, mHeight, mPaintBox);
            // Draw text
            float lineSpacing;
            // Centres each character in its box with a one-pixel nudge. For a box 40 wide at x 0
            // and a glyph 10 wide, this gives 0 + 20 - 5 + 1 = 16.
            lineSpacing = inc - (mPaintText.measureText(s) / 2) + x + 1.0f;
            canvas.drawText(s, lineSpacing, y, mPaintText);
            // Increase line x value
            x += mBoxWidth;
        }
        // Draw final line
        canvas.drawLine(x, 0, x, getHeight(), mPaintBox);
        // Draw top line
        canvas.drawLine(0, 0, getWidth(), 0, mPaintBox);
        // Draw bottom line
        canvas.drawLine(0, mHeight, getWidth(), mHeight, mPaintBox);
    }

    /**
     * Shows the given text one character per box, truncated to the number of boxes;
     * remaining boxes are blanked.
     * @param _text text to display
     */
    public void updateText(String _text) {
        // With 4 boxes, "12345" shows "1234" and "12" shows "1", "2" and two blanks. The text must
        // not be null.
        int mCellNumberHandle = mChars.length;

        if (_text.length() > mCellNumberHandle) {
            _text = _text.substring(0,mCellNumberHandle);
        }

        char[] strArray = _text.toCharArray();

        int newTextLength = _text.length();

        for (int i = 0; i < newTextLength; i++) {
            mChars[i] = "" + strArray[i];
        }

        for (int i = newTextLength; i < mCellNumberHandle; i++) {
            mChars[i] = " ";
        }
        invalidate(); // redraw screen
    }
}
