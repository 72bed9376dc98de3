/*
 * Home-screen tile on a LinearLayout that reads the same styled attributes and inflates the same
 * small or regular layouts. It binds the indicator, the history text and the icon to the inflated
 * views. Unlike the RelativeLayout tile, it defaults the indicator to "0" and sets no title or
 * background. The icon gets a white colour or a button drawable depending on the platform level.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnenex.inkworks.R;

import java.util.Objects;

public class HomeScreenGridItem_Inkwrx extends LinearLayout {
    // Values to be stored
    private String mIndicator;
    private Drawable mIconDrawable;
    private boolean mSmall;
    private String mHistoryText;
    private TextView mHistoryTextView;
    private CustomImageView mIconView;
    private TextView mIndicatorView;

    public HomeScreenGridItem_Inkwrx(Context context) {
        super(context);
        init(null, 0, context);
    }

    public HomeScreenGridItem_Inkwrx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context ctx) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HomeScreenGridItem, defStyle, 0);

        mIndicator = a.getString(
                R.styleable.HomeScreenGridItem_indicator);
        mIconDrawable = a.getDrawable(
                R.styleable.HomeScreenGridItem_icon);
        mSmall = a.getBoolean(R.styleable.HomeScreenGridItem_small, false);
        mHistoryText = a.getString(R.styleable.HomeScreenGridItem_hist);

        if (mIndicator == null || mIndicator.isEmpty()) {
            // A missing indicator is shown as "0".
            mIndicator = "0";
        }

        // Construction throws NullPointerException when no icon attribute is given.
        Objects.requireNonNull(mIconDrawable,
                "Icon must be specified");

        a.recycle();

        // Inflate the layout matching the item size
        LayoutInflater.from(getContext()).inflate((mSmall) ?
                R.layout.grid_item_home_screen_small : R.layout.grid_item_home_screen,
                this, true);


        // History text exists only in the regular layout.
        if (!mSmall) {
            mHistoryTextView = (TextView) findViewById(R.id.textHistory);
            mHistoryTextView.setText(mHistoryText);
        }

        mIconView = (CustomImageView) findViewById(R.id.imageIcon);


        // Below API 17 the icon gets a plain white background; from 17 on it gets the button style
        // drawable.
        if (Build.VERSION.SDK_INT < 17) {
            mIconView.setBackgroundColor(Color.WHITE);
        } else {
            mIconView.setBackground(getContext().getResources().getDrawable(R.drawable.inkworks_button_style));
        }

        mIndicatorView = (TextView) findViewById(R.id.textIndicator);

        mIndicatorView.setText(mIndicator);

        mIconView.setImageDrawable(mIconDrawable);

        // The tile is clickable but does not take focus, whether touched or reached otherwise.
        setClickable(true);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
}
