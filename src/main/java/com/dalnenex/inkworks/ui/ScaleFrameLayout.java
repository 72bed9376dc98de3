/*
 * Provides a pannable, pinch-zoomable viewport of screen width around a single RelativeLayout
 * child. setChild installs the child, scales it to fit the screen width, positions it and attaches
 * a touch listener that turns one-finger moves into bounded scrolling, releases into flings and
 * pinches into scaling through onScale. Every scale change runs translationScale, which recomputes
 * the scroll limits in calculateScaledScrollLimits. checkDrag, computeScroll and the move handler
 * keep the scroll position inside those limits. Views passed to the one-argument addView go into
 * the child rather than this layout.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.FormRenderer;

public class ScaleFrameLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

	private static final String TAG = "com.dalnenex.inkworks.ui.ScaleFrameLayout";

    /**
     * Zoom bounds applied in onScale: a pinch never takes mScale below 0.5 or above 2, though
     * fitToScreen sets its factor without these bounds.
     */
    private static final float sMAX_ZOOM = 2;
    private static final float sMIN_ZOOM = 0.5f;
    static final int ANIMATED_SCROLL_GAP = 250;
    static final float MAX_SCROLL_FACTOR = 0.5f;

    private enum Mode {NONE, DRAG, ZOOM}
    private Mode mMode = ScaleFrameLayout.Mode.NONE;

    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private int mMaximumVelocity;

    private float mLastMotionX;
    private float mLastMotionY;

    private boolean orientationLandscape;

    private Scroller mScroller;

    private int mLayoutWidth;
    private int mLayoutHeight;
    private float mScale = 1f;
    /**
     * Last pinch factor applied; 0 means none yet, and setChild resets it so a new child starts
     * without a previous factor.
     */
    private float mLastScaleFactor = 0f;
    /**
     * Half of the extra width and height that the scale adds to the child, derived in
     * calculateScaledScrollLimits.
     */
    private float mOffsetX;
    private float mOffsetY;
    private float mChildWidthScaled;
    private float mChildHeightScaled;
    private float mChildWidthPlusOffset;
    private float mChildHeightPlusOffset;

    /**
     * Scroll limits used by dragging, flinging and checkDrag; after calculateScaledScrollLimits
     * each minimum is no greater than its maximum.
     */
    private int mMinDx;
    private int mMaxDx;
    private int mMinDy;
    private int mMaxDy;

    private Context mContext;
    private RelativeLayout mChild;
    /**
     * getWidth and getHeight are 0 before layout; setChild replaces both with the child's
     * layout-param size.
     */
    private int mChildWidth = getWidth();
    private int mChildHeight = getHeight();

    private int mKeyboardHeight = 449;
    private int mScreenHeight=0;

    private FormRenderer mFormRenderer;



	public ScaleFrameLayout(Context context) {
		super(context);
		init(context);
	}
	public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public ScaleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }



    //FIRST METHOD INVOKED BY ALL CONSTRUCTORS
    private void init(Context context) {
    	mContext = context;

        mScroller = new Scroller(mContext);
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        setDimensions();
        // The layout is made as wide as the screen and as tall as its content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }
    private void setDimensions() {
    	setScreenDimensions();
		// getHeight is 0 until layout, so this height is read again by setChild and
		// onConfigurationChanged.
		mLayoutHeight = getHeight();

        calculateScaledScrollLimits();
	}
    public void setScreenDimensions(){
    	WindowManager wm = (WindowManager) mContext.getSystemService( Context.WINDOW_SERVICE );
    	Display display = wm.getDefaultDisplay();
    	Point size = new Point();
    	display.getSize( size );
    	mLayoutWidth = size.x;
    	mScreenHeight=size.y;
    }



    public void setChild(RelativeLayout child) {
		// Clears any previous child; the call goes to super.addView because this class's own
		// addView forwards into the child.
		this.removeAllViews();
		this.mChild = child;
		super.addView(this.mChild);
		mLastScaleFactor=0f;

		ViewGroup.LayoutParams childParams = mChild.getLayoutParams();
		mChildWidth = childParams.width;
		mChildHeight = childParams.height;

		mLayoutHeight = getHeight();

		// The width is fitted first so startingPosition works from the scaled size and fresh
		// limits.
		fitToScreen();
		startingPosition(false);

		// Each setChild builds a new detector and replaces the touch listener, so only the latest
		// child is wired.
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(mContext, this);

		setOnTouchListener(new OnTouchListener() {
			@Override
            public boolean onTouch(View view, MotionEvent event) {
				final int action = event.getAction();
                // Returning false for a down press carrying edge flags declines that gesture.
                if (action == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
                    return false;
                }

                // The tracker is obtained lazily and recycled once a drag ends in ACTION_UP.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);


                final int act = event.getAction();
                final float y = event.getY();
                final float x = event.getX();

                // raw action codes: only the first and second pointer events are handled
                switch (act) {
                case MotionEvent.ACTION_DOWN:
                    mMode = Mode.DRAG;

                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }

                    mLastMotionX = x;
                    mLastMotionY = y;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mMode = Mode.ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    mMode = Mode.ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mMode = Mode.DRAG;
                    mMode = Mode.ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    mMode = Mode.DRAG;
                    // falls through to the pointer up handling
                case MotionEvent.ACTION_UP:
                    // A release at the last recorded point counts as a tap and takes focus;
                    // otherwise a focused view of exactly the CustomAutoCompleteTextView class,
                    // not a subclass, reopens its dropdown.
                    if(mLastMotionX==x && mLastMotionY==y){
                    	requestFocus();
                    }else{
                    	View focusedView = findFocus();
                    	if(focusedView!=null && focusedView.getClass().equals(CustomAutoCompleteTextView.class)){
                    		((CustomAutoCompleteTextView) focusedView).showDropDown();
                    	}
                    }
                    if(mMode==Mode.DRAG){
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        // Velocities are in pixels per second, capped at the system maximum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                        int initialVelocityX = 0;
                        // Horizontal fling is suppressed while the scaled child is narrower than
                        // the layout, matching the move handler.
                        if(!(mChildWidthScaled < mLayoutWidth))
                        	initialVelocityX = (int) velocityTracker.getXVelocity();
                        int initialVelocityY = (int) velocityTracker.getYVelocity();

                        // A fling starts only when the summed speeds exceed the minimum fling
                        // velocity; the Scroller bounds it to the scroll limits and computeScroll
                        // advances it.
                        if ((Math.abs(initialVelocityX) + Math.abs(initialVelocityY) > mMinimumVelocity) && getChildCount() > 0){
                            mScroller.fling(getScrollX(), getScrollY(), -initialVelocityX, -initialVelocityY, mMinDx, mMaxDx, mMinDy, mMaxDy);
                            invalidate();
                        }

                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                    }
                    mMode = Mode.NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                	if (mMode == Mode.DRAG) {
                		int deltaX = 0;
                		// Horizontal panning applies only when the scaled child is at least as
                		// wide as the layout; otherwise mLastMotionX keeps the down position.
                		if(!(mChildWidthScaled < mLayoutWidth)){
                	        deltaX = (int) (mLastMotionX - x);
                	        mLastMotionX = x;
                	        int proposedScrollX = getScrollX() + deltaX;
                	        if(proposedScrollX>mMaxDx || proposedScrollX<mMinDx)
                	        	deltaX = 0;
                		}
                        int deltaY = (int) (mLastMotionY - y);
                        mLastMotionY = y;
                        int proposedScrollY = getScrollY() + deltaY;
                        // As on X, a step that would leave the limits is dropped whole rather than
                        // clamped: scroll 5, delta -10 and minimum 0 leave the view at 5.
                        if(proposedScrollY>mMaxDy || proposedScrollY<mMinDy)
                        	deltaY = 0;
                        if (deltaY != 0 || deltaX != 0) {
                            scrollBy(deltaX, deltaY);
                        }
                    }
                	break;
                }
                // The scale detector sees every event after the switch, and returning true
                // consumes all touches.
                scaleDetector.onTouchEvent(event);
                return true;
			}
		});
	}

	//ALIGN CHILD TO SCREEN WIDTH
	private void fitToScreen(){
		// The scale that makes the child exactly screen wide, for example 1080 / 1440 = 0.75.
		translationScale( (float) mLayoutWidth / (float) mChildWidth);
	}

    private void calculateScaledScrollLimits(){
    	// Worked example: a child 800 wide at scale 1.5 gives an offset of 200, so mMinDx is -200,
    	// width plus offset is 1000 and, on a 1080 layout, mMaxDx is -80.
    	mOffsetX = ((float)mChildWidth*(mScale-1f))/2;
    	mOffsetY = ((float)mChildHeight*(mScale-1f))/2;
    	mMinDx=((int)mOffsetX)*-1;
    	mMinDy=((int)mOffsetY)*-1;
    	mChildWidthPlusOffset=(float)mChildWidth+mOffsetX;
        mChildHeightPlusOffset=(float)mChildHeight+mOffsetY;
    	mMaxDx=((int)(mLayoutWidth-mChildWidthPlusOffset))*-1;
    	mMaxDy=((int)(mLayoutHeight-mChildHeightPlusOffset))*-1;

    	// When the computed maximum falls below the minimum the two are swapped: a 1000 wide child
    	// at scale 1 on a 1080 layout gives 0 and -80, stored as -80..0.
    	if(mMaxDx<mMinDx){
    		mMaxDx=mMinDx;
    		mMinDx=((int)(mLayoutWidth-mChildWidthPlusOffset))*-1;
    	}
    	if(mMaxDy<mMinDy){
    		mMaxDy=mMinDy;
    		mMinDy=((int)(mLayoutHeight-mChildHeightPlusOffset))*-1;
    	}
    }
    public float getOffsetY(){
    	return mOffsetY;
    }

    //Centre the child if it is smaller than the layout, otherwise align it to the scroll limits
    private void startingPosition(boolean onlyX){

    	int targetX;
    	// The centring uses the unscaled child size: a 900 wide child on a 1080 layout targets
    	// scroll -90, which checkDrag then keeps within the limits.
    	if(mChildWidthScaled < mLayoutWidth)
    		targetX = -((mLayoutWidth-mChildWidth)/2);
    	else
    		targetX = mMinDx;

    	int targetY;
		// onlyX keeps the current vertical scroll and only recomputes the horizontal target.
		if(onlyX){
			targetY = getScrollY();
		}else{
    		if(mChildHeightScaled < mLayoutHeight)
    			targetY = -(mLayoutHeight-mChildHeight)/2;
    		else
    			targetY = mMinDy;
		}

    	if(targetX != getScrollX()  || targetY != getScrollY()){

    		checkDrag(targetX, targetY, true, false);
    	}
    }

    public float getScale(){
    	return mScale;
    }
	public int getLayoutHeight() {
		return mLayoutHeight;
	}
	public int getChildHeight() {
		return mChildHeight;
	}
    public float getmLastMotionX() {
		return mLastMotionX;
	}
	public float getmLastMotionY() {
		return mLastMotionY;
	}
	public void setFormRenderer( FormRenderer renderer ){
		mFormRenderer = renderer;
	}

    public void setKeyboardHeight(int height){
        mKeyboardHeight = height;
        setScaledKeyboardHeight();
    }
    public void setScaledKeyboardHeight(){
    	// Requires setFormRenderer first; the visible height is the screen height less 80 and the
    	// keyboard height, for example 1920 - 80 - 449 = 1391.
    	int formHeight = mScreenHeight-80-mKeyboardHeight;
    	mFormRenderer.setVisibleFormHeight(formHeight);
	}


	@Override
	public boolean onScale(ScaleGestureDetector scaleFactor) {
		float positiveSF = scaleFactor.getScaleFactor();
		// A factor whose sign differs from the previous non-zero one is skipped and clears the
		// stored factor instead of scaling.
		if(mLastScaleFactor != 0.0f && Math.signum(positiveSF) != Math.signum(mLastScaleFactor)){
			mLastScaleFactor = 0.0f;
		}else{
			float newScale = mScale * positiveSF;
			// Clamped to 0.5..2: at scale 1.8 a factor of 1.2 gives 2.16, stored as 2.
			newScale = Math.max(sMIN_ZOOM, Math.min(newScale, sMAX_ZOOM));
			mLastScaleFactor = positiveSF;
			translationScale(newScale);
		}
		return true;
	}


    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    	// After a pinch the current scroll is pulled back inside the limits for the new scale.
    	checkDrag(getScrollX(), getScrollY(), true, false);
    }

    //corrects X,Y position to stay within the scroll limits
	public void checkDrag(int px, int py, boolean record, boolean correctX){
		// A height equal to the WRAP_CONTENT constant triggers a fresh read of the screen and
		// layout dimensions.
		if(mLayoutHeight==ViewGroup.LayoutParams.WRAP_CONTENT)
			setDimensions();

		int targetX = px, targetY = py;
		// X is clamped first; Y is clamped only when X was already inside its limits and correctX
		// is false.
		if(targetX>mMaxDx)
			targetX = mMaxDx;
		else if(targetX<mMinDx)
			targetX = mMinDx;
		else if (!correctX){
			if(targetY<mMinDy)
				targetY = mMinDy;
			if(targetY>mMaxDy)
				targetY = mMaxDy;
		}

    	if(targetY != getScrollY()  || targetX != getScrollX()){
    		// record scrolls to the target directly; otherwise the same target is reached by
    		// scrolling the difference.
    		if(record){
        		scrollTo(targetX, targetY);
    		}else{
    			int scrollByX = targetX - getScrollX();
    			int scrollByY = targetY - getScrollY();
    			scrollBy(scrollByX, scrollByY);
    		}
    	}
	}
 
	@Override
    public void computeScroll(){
        // Runs during drawing while a fling is active; each step is clamped to the limits when a
        // child exists.
        if(mScroller.computeScrollOffset()){
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            if(getChildCount() > 0){
            	if(x<mMinDx){                    
            		x=mMinDx;
            	}else{
            	    if(x > mMaxDx){
            	        x = mMaxDx;
            	    }
            	}
            	if(y<mMinDy){                    
            		y=mMinDy;
            	}else{
            	    if(y > mMaxDy){
            	        y = mMaxDy;
            	    }
            	}
                scrollTo(x, y);
            }else{
                scrollTo(x, y);
            }

            if(oldX!=getScrollX() || oldY!=getScrollY()){
                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
            }

            // Requesting another draw keeps this method running until the Scroller finishes.
            postInvalidate();
        }
    }

	private void translationDrag(int x, int y){
		mChild.setTranslationX(x);
		mChild.setTranslationY(y);
		mLastMotionX = y;
		mLastMotionY = y;
	}

	private void translationScale(float factor){
		// Every scale change refreshes the scaled size and limits before applying the scale to the
		// child, then clamps the scroll to the new limits.
		mScale = factor;
		mChildWidthScaled = (float)mChildWidth*mScale;
		mChildHeightScaled = (float)mChildHeight*mScale;
		calculateScaledScrollLimits();
		mChild.setScaleX(mScale);
		mChild.setScaleY(mScale);
		checkDrag(getScrollX(), getScrollY(), true, false);
	}

	@Override
	public void addView(View child){
		// Only this one-argument overload forwards; with no child set the view is dropped.
		if(mChild != null){
			mChild.addView(child);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if(mChild == null)
	    	return;
		// New screen dimensions mean a new fit scale and a new starting position.
		setDimensions();
		fitToScreen();
		startingPosition(false);

		// The dropdown position is updated 100 ms later through the service's main instance.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				InkworksService.getInstance().getMainInstance().updateAttachDropdownPosition();
			}
		}, 100);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.setOnTouchListener(null);

		// Drops the references to the child and the renderer when the view leaves the window.
		mChild = null;
		mMode = null;
		mFormRenderer = null;
	}
}
