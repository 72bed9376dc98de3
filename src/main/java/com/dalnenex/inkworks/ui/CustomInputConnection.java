/*
 * Routes soft-keyboard input from an attached view to a keyboard listener instead of the editable
 * text. Presses of the delete key and committed text go to the listener, and every other key event
 * follows the base behaviour.
 */
package com.dalnenex.inkworks.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.dalnenex.inkworks.util.OnKeyBoardKeyListener;

public class CustomInputConnection extends BaseInputConnection {

    private OnKeyBoardKeyListener kl;
    private String TAG = CustomInputConnection.class.getName();

    public CustomInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    void setKeyBoardListener(OnKeyBoardKeyListener oKBkl) {
        kl = oKBkl;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only the press of the delete key is diverted and reported as consumed. Its release and
        // all other keys fall through to the base connection.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            kl.onDeleteKeyPressed();
            Log.d(TAG, " Key Event is received here...." + event.getKeyCode());
            return true;
        } else {
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        Log.d(TAG, " Commit Text is called here...." + text + "    Cursor Position : " + newCursorPosition);
        kl.onTextKeyPressed(text.toString(), null);
        return true;
    }
}
