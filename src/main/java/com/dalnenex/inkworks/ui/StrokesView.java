/*
 * Captures handwriting inside a form field as a list of CustomPath strokes and draws them over a
 * bordered box. Once enableTouchListener is called, onTouch handles input: a press starts a
 * stroke, in-bounds moves extend it, and a move back inside after leaving the box starts a new
 * stroke. Every in-bounds move marks data as entered in InkworksService and tells the page server
 * that the field has content, while reset clears the strokes and reports the field as empty.
 * onDraw paints the border and then every stored stroke.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.FormRenderer;

import java.util.ArrayList;

public class StrokesView extends View implements View.OnTouchListener, View.OnGenericMotionListener {
	private static final String TAG = StrokesView.class.getName();

	/**
	 * Holds the strokes in the order they were drawn. getStrokes hands out this same list, and
	 * reset swaps in a new list rather than clearing this one, so a list obtained earlier keeps
	 * the old strokes.
	 */
	private ArrayList<CustomPath> mStrokes = new ArrayList<CustomPath>();

	private CustomPath mPath;
	private Paint mPaint = new Paint();
	/**
	 * Built in the first onDraw from the view size at that moment and reused on every later draw.
	 */
	private Rect mRect = null;

	/**
	 * Set when a move lands outside the view, so the next in-bounds move starts a fresh stroke
	 * instead of joining a line across the gap.
	 */
	private boolean userCantDrawInBox = false;

	private int mBorderColour = 0xFF000000;
	private FormRenderer.PageServer mPageServer;
	private Button mClearButton;

	private String mFieldName;

	/**
	 * These offsets are passed with every point to CustomPath whenever a stroke is started or
	 * extended.
	 */
	private int mOriginalTop = 0;
	private int mOriginalLeft = 0;

	public StrokesView(Context context, AttributeSet attr, FormRenderer.PageServer ps, String fieldName, int originalTop, int originalLeft) {
		super(context, attr);
		mOriginalTop = originalTop;
		mOriginalLeft = originalLeft;
		mPageServer = ps;
		mFieldName = fieldName;

		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(mBorderColour);
	}

	public int getBorderColour() {
		return mBorderColour;
	}

	public void setBorderColour(int borderColour) {
		mBorderColour = borderColour;
		invalidate();
	}

	/**
	 * Until this is called, onTouchEvent receives the touches and only logs them, so no strokes
	 * are recorded.
	 */
	public void enableTouchListener() {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		this.setOnTouchListener(this);
		this.setOnGenericMotionListener(this);
	}

	public static void drawUnFilledRect(Rect rectArea, Canvas c, Paint paint) {
		c.drawLine(rectArea.left, rectArea.top, rectArea.width(), rectArea.top, paint);
		c.drawLine(rectArea.left, rectArea.top, rectArea.left, rectArea.height(), paint);
		c.drawLine(rectArea.left, rectArea.height(), rectArea.width(), rectArea.height(), paint);
		c.drawLine(rectArea.width(), rectArea.top, rectArea.width(), rectArea.height(), paint);
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (mRect == null) {
			// The border is inset by 2 pixels at the top, right and bottom; a 100 by 50 view gives
			// left 0, top 2, right 98 and bottom 48.
			mRect = new Rect(0, 2, getWidth() - 2, getHeight() - 2);
		}

		mPaint.setColor(mBorderColour);
		drawUnFilledRect(mRect, canvas, mPaint);

		// The border uses the chosen border colour; strokes are always drawn in black.
		mPaint.setColor(0xFF000000);
		for (CustomPath p : mStrokes) {
			canvas.drawPath(p, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, " On Touch Event Called.....");

		return true;
	}

	public boolean onTouch(View view, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Stops the three nearest ancestors from intercepting the gesture, so a scrolling
			// container does not take over the drag once a stroke has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

			mPath = new CustomPath();
			mPath.moveToCustom(event.getX(), event.getY(), mOriginalLeft, mOriginalTop);
			mStrokes.add(mPath);

			userCantDrawInBox = false;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Make sure the pointer is inside the view
			float x = event.getX();
			float y = event.getY();
			if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
				// Out of bounds
				userCantDrawInBox = true;

			} else {

				if (userCantDrawInBox) {
					mPath = new CustomPath();
					mPath.moveToCustom(event.getX(), event.getY(), mOriginalLeft, mOriginalTop);
					mStrokes.add(mPath);
					userCantDrawInBox = false;
				} else {
					mPath.lineToCustom(event.getX(), event.getY(), mOriginalLeft, mOriginalTop);
				}
				// These calls run on each accepted move and not on the press, so a tap alone
				// records a one-point stroke without reporting that data was entered.
				InkworksService.getInstance().setDataEntered(true);
				mPageServer.triggerFieldConditions(mFieldName, true);
			}
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onGenericMotion(View view, MotionEvent event) {
		Log.d(TAG, " .............. On Generic Motion .....");
		int historySize = event.getHistorySize();
		int pointerCount = event.getPointerCount();
		Log.d(TAG, " HistoryFragment Size : " + historySize);
		Log.d(TAG, " Pointer Count : " + pointerCount);

		for (int h = 0; h < historySize; h++) {
			System.out.printf("At time :", event.getHistoricalEventTime(h));
			for (int p = 0; p < pointerCount; p++) {
				Log.d(TAG,"Pointer Id: " + event.getPointerId(p) 
							+ " History_X: " + event.getHistoricalX(p, h)
							+ " History_Y: " + event.getHistoricalY(p, h));
			}
		}
		System.out.printf("At time :", event.getEventTime());
		for (int p = 0; p < pointerCount; p++) {
			Log.d(TAG, "Pointer Id: " + event.getPointerId(p) + " X: " + event.getX(p) + " Y:" + event.getY(p));
		}

		return true;
	}

	public int getStrokesCount() {
		return mStrokes.size();
	}

	public ArrayList<CustomPath> getStrokes() {
		return mStrokes;
	}

	public void addStroke(CustomPath p) {
		mStrokes.add(p);
		invalidate();
		mPageServer.triggerFieldConditions(mFieldName, true);
	}

	public void reset() {
		mStrokes = new ArrayList<CustomPath>();
		invalidate();
		mPageServer.triggerFieldConditions(mFieldName, false);
	}

	public Button getClearButton() {
		return mClearButton;
	}

	public void setClearButton(CustomButton clearButton) {
		mClearButton = clearButton;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setOnTouchListener(null);
		setOnGenericMotionListener(null);
	}

}
