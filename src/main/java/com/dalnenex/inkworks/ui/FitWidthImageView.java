/*
 * Measures the image view at the offered width and at a height that keeps the drawable's aspect
 * ratio.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class FitWidthImageView extends CustomImageView {

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try
        {

            // Portrait or not, the offered width is kept and the height is scaled from it.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Uses integer arithmetic; for example, width 1000 with an 800 by 1200 drawable gives
            // 1000 * 1200 / 800 = 1500. An intrinsic width of zero throws ArithmeticException.
            int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(width, height);

        } catch (ArithmeticException anException)
        {
            Log.e(FitWidthImageView.class.getName(), "ArithmeticException getting form height & width: " + anException.toString(), anException);
            // Falls back to a square with the offered width as its side.
            int height = MeasureSpec.getSize(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

}
