/*
 * Builds a toggle-style button from an image layer and a text label stacked in a RelativeLayout,
 * reading its images, label, initial active state and enabled state from styled XML attributes.
 * setActive swaps both the image and the label colour between a normal and an active look. The
 * child views are made non-clickable and non-focusable so the layout itself receives the clicks.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnenex.inkworks.R;

public class InkworksButton extends RelativeLayout {
    private CustomImageView mImageView;
    private TextView mHistoryTextView;
    private Drawable mNormalImage;
	private Drawable mActiveImage;
	private Boolean mActive = false;
	private int mGreenColour;
	private int mGreyColour;

	public InkworksButton(Context context) {
		super(context, null);
		init(null, 0);
	}

    public InkworksButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public InkworksButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attributes are read by index: 0 is the initial active state, 1 the enabled state, 2 the
        // label, 3 the active image and 4 the normal image.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InkworksButton, defStyle, 0);
        // Both colours are loaded once here and reused by setActive; the label starts white and
        // only takes one of them after the first setActive call.
        mGreenColour = getContext().getResources().getColor( R.color.button_green );
        mGreyColour = getContext().getResources().getColor( R.color.button_grey );

       	if(a.getDrawable(4)!=null && a.getDrawable(4)!=null){
	       	mActiveImage = a.getDrawable(3);
	       	mNormalImage = a.getDrawable(4);
       	}else{
       		// A layout without the normal image at index 4 fails construction rather than showing
       		// an empty button.
       		throw new NullPointerException( "Images must be specified" );
       	}

       	mActive = a.getBoolean(0, false);

       	//Image Setup
       	mImageView = new CustomImageView(getContext());
        mImageView.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
        mImageView.setImageDrawable(mActive?mActiveImage:mNormalImage);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageParams);
        // The image fills the layout but is kept non-clickable and non-focusable so touches reach
        // this layout.
        mImageView.setClickable(false);
        mImageView.setFocusableInTouchMode(false);
        mImageView.setFocusable(false);
        addView(mImageView);

        //Text Setup
        String text = a.getString(2);
        mHistoryTextView = new TextView(getContext());
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pixel values: the label sits 38px below the top edge, centred horizontally, in 22px
        // text.
        textParams.setMargins(0, 38, 0, 0);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mHistoryTextView.setLayoutParams(textParams);
        mHistoryTextView.setText((text==null || text.isEmpty())?"":text);
        mHistoryTextView.setTextColor(Color.WHITE);
        mHistoryTextView.setClickable(false);
        mHistoryTextView.setFocusable(false);
        mHistoryTextView.setFocusableInTouchMode(false);
        mHistoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
        addView(mHistoryTextView);

        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setClickable(true);
        
        // Enabled defaults to true, so only an explicit false disables the button.
        if(!(Boolean)a.getBoolean(1, true)){
        	this.setEnabled(false);
        }
        // Releases the TypedArray, so it has to come after every attribute read above.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
    }


    public void setActive(Boolean active){

    	mActive = active;
        // A null image leaves the current drawable in place, so only the label colour changes.
        if(!active){
        	mHistoryTextView.setTextColor(mGreyColour);
        	if(mNormalImage != null)
        		mImageView.setImageDrawable(mNormalImage);
        }else{
        	mHistoryTextView.setTextColor(mGreenColour);
        	if(mActiveImage != null)
        		mImageView.setImageDrawable(mActiveImage);
        }
    }

    public void setHistoryText(String text){
    	// A null label is shown as "00"; an empty string is shown as is.
    	if(text==null)
    		text="00";
    	mHistoryTextView.setText(text);
    }

    public Boolean getActive(){
    	return mActive;
    }

    public Drawable getNormalImage(){
    	return mNormalImage;
    }
    public Drawable getActiveImage(){
    	return mActiveImage;
    }
    /**
     * Only stores the drawable; it appears on the next setActive call with the matching state.
     */
    public void setNormalImage( Drawable d ){
    	mNormalImage = d;
    }
    public void setActiveImage( Drawable d ){
    	mActiveImage = d;
    }
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the click listener so a detached button keeps no reference to it.
		setOnClickListener(null);
	}
}
