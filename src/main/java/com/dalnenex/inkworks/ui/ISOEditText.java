/*
 * Hosts an editable text field and a drawing canvas in one layout, keeps the canvas text in step
 * with the field, and holds a separate stored value that replaces the typed text whenever the
 * result flag is set.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class ISOEditText extends RelativeLayout {
	
	private EditText mEditText;
	private DrawCanvas mCanvas;
	private String mRealValue="";
	/**
	 * Starts false, so getValue returns the typed text until setCalcHasResult(true) is called.
	 */
	private boolean mCalcHasResult=false;
	
	public ISOEditText(Context context) {
		super(context);
	}
	public ISOEditText( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	public ISOEditText( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}
	public void setEditText(EditText editText){
		mEditText=editText;
		this.addView(editText);
	}
	public void setCanvas(DrawCanvas canvas){
		mCanvas=canvas;
		this.addView(canvas);
	}
	/**
	 * Needs setEditText and setCanvas to have run first, since both children are used here.
	 */
	public void setText(String label){
		mEditText.setText(label);
		mCanvas.updateText(label);
	}
	public String getValue(){
		if(!mCalcHasResult)
			return mEditText.getText().toString();
		else
			return mRealValue;
	}
	public String getRealValue(){
		return mRealValue;
	}
	public void setRealValue(String realValue){
		mRealValue=realValue;
	}
	public boolean isCalcHasResult() {
		return mCalcHasResult;
	}
	public void setCalcHasResult(boolean calcHasResult) {
		this.mCalcHasResult = calcHasResult;
	}
}
