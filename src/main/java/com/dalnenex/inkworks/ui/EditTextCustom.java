/*
 * Numeric text field whose soft-keyboard input is routed through one CustomInputConnection to a
 * keyboard listener. Key presses and committed text therefore reach that listener instead of being
 * edited in directly.
 */
package com.dalnenex.inkworks.ui;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.dalnenex.inkworks.util.OnKeyBoardKeyListener;

public class EditTextCustom extends EditText {
    private Context mContext = null;
    private static String TAG = "EditTextCustom";
    private CustomInputConnection cic;
    private OnKeyBoardKeyListener mKl;

    public EditTextCustom(Context context) {
        super(context);
        mContext = context;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // The connection is created once and returned from every onCreateInputConnection call, so
        // a listener set later still reaches it.
        cic = new CustomInputConnection(this, false);
        this.setSelectAllOnFocus(true);
    }
    public OnKeyBoardKeyListener getOnTouchListener(){
        return mKl;
    }
    public void setOnKeyBoardListener(OnKeyBoardKeyListener pkl){
        mKl = pkl;
        cic.setKeyBoardListener(pkl);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.d(TAG,  "onCreateInputConnection");
        outAttrs.actionLabel = null;
        // Whatever the view's own input type, the keyboard is asked for a number pad with a Next
        // action.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;

        return cic;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach, the listeners are cleared so that neither the view nor its connection keeps a
        // reference to them.
        setOnTouchListener(null);
        setOnKeyBoardListener(null);
    }
}
