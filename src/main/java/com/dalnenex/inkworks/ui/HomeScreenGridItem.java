/*
 * Home-screen tile built from styled XML attributes. It reads an icon, background, title, history
 * text, indicator text and a small flag, inflates the small or regular layout, and binds those
 * values to the inflated views. Only the regular layout has a history view. The indicator's text
 * size can be changed later, but it is capped at the size the layout gave it at inflation.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.util.FontCache;

import java.util.Objects;

public class HomeScreenGridItem extends RelativeLayout {
    // Values to be stored
    private String mIndicator;
    private Drawable mIconDrawable;
    private Drawable mBackground;
    private boolean mSmall;
    private String mTitle;
    private String mHistoryText;
    private TextView mHistoryTextView;
    private CustomImageView mIconView;
    private RelativeLayout mMainRel;
    private TextView mIndicatorView;
    private TextView mTitleText;
    private float mDefaultTextSize;
    private boolean shouldNotCalculateImmediately = false;

    public HomeScreenGridItem(Context context) {
        super(context);
        init(null, 0, context);
    }

    public HomeScreenGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public HomeScreenGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    public void setHistoryText(String mHistoryText){
        this.mHistoryText = mHistoryText;
        // The small layout has no history view, so there the text is only stored.
        if(mHistoryTextView != null) {
            this.mHistoryTextView.setText(mHistoryText);
        }
    }
    public float[] getIndicatorDimensions(){
        // Returns the laid-out width and the text size in pixels, with the size truncated to a
        // whole number.
        return new float[]{mIndicatorView.getWidth(),(int)mIndicatorView.getTextSize()};
    }
    public void setIndicatorTextSize(float size){
        // A size above the layout default falls back to the default, and so does zero unless the
        // flag was set to true. With a default of 48, for example, 60 gives 48, 0 gives 48 (or 0
        // when the flag is set), and 30 stays 30.
        float usedFontSize = (size > mDefaultTextSize) || (!shouldNotCalculateImmediately && size == 0) ?
                mDefaultTextSize : size;

        // Uses pixel units, the same unit getTextSize returned for the default.
        mIndicatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, usedFontSize);
    }
    public void setIndicator(String indicator){
        mIndicatorView.setText(indicator);
    }
    private void init(AttributeSet attrs, int defStyle, Context ctx) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HomeScreenGridItem, defStyle, 0);

        mIndicator = a.getString(
                R.styleable.HomeScreenGridItem_indicator);
        mIconDrawable = a.getDrawable(
                R.styleable.HomeScreenGridItem_icon);
        mBackground = a.getDrawable(R.styleable.HomeScreenGridItem_background);
        mSmall = a.getBoolean(R.styleable.HomeScreenGridItem_small, false);
        mTitle = a.getString(R.styleable.HomeScreenGridItem_title);
        mHistoryText = a.getString(R.styleable.HomeScreenGridItem_hist);

        // A missing indicator is shown as empty text.
        if (mIndicator == null || mIndicator.isEmpty()) {
            mIndicator = "";
        }

        // The icon attribute is required; a tile without it throws NullPointerException during
        // construction.
        Objects.requireNonNull(mIconDrawable,
                "Icon must be specified");

        // All attributes are read before the array is recycled, because it must not be used
        // afterwards.
        a.recycle();

        // Inflate the layout matching the item size
        LayoutInflater.from(getContext()).inflate((mSmall) ?
                        R.layout.grid_item_home_screen_small : R.layout.grid_item_home_screen,
                this, true);

        mMainRel = (RelativeLayout) findViewById(R.id.relMain);

        if (!mSmall) {
            // Only the regular layout has a history view.
            mHistoryTextView = (TextView) findViewById(R.id.textHistory);
            mHistoryTextView.setText(mHistoryText);
            // Fonts are loaded only at run time, not in the layout editor preview.
            if (!mHistoryTextView.isInEditMode()) {
                Typeface tf = FontCache.get("Lato Family/Lato-Regular.ttf", ctx);
                mHistoryTextView.setTypeface(tf);
            }
        }

        mTitleText = (TextView) findViewById(R.id.textTitle);
        if (mTitleText != null) {
            if(!mTitleText.isInEditMode()) {
                Typeface tf = FontCache.get("Lato Family/Lato-Regular.ttf", ctx);
                mTitleText.setTypeface(tf);
            }
            mTitleText.setText(mTitle);
        }

        mIconView = (CustomImageView) findViewById(R.id.imageIcon);

        mMainRel.setBackground(mBackground);

        mIndicatorView = (TextView) findViewById(R.id.textIndicator);
        // The default size is captured from the inflated layout before any later resize, so
        // setIndicatorTextSize can cap against it.
        mDefaultTextSize = mIndicatorView.getTextSize();

        if (!mIndicatorView.isInEditMode()) {
            FontCache.get("Sansumi Family/Sansumi-Regular.ttf", ctx);
        }
        mIndicatorView.setText(mIndicator);

        mIconView.setImageDrawable(mIconDrawable);

        // The tile is clickable but not focusable, so a touch clicks it without taking focus.
        setClickable(true);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void setShouldCalculateImmediately(boolean notCal){
        // Stores the flag exactly as given; true lets a size of zero reach the indicator.
        shouldNotCalculateImmediately = notCal;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the click listener on detach so the detached view no longer holds it.
        setOnClickListener(null);
    }
}
