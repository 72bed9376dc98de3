package com.dalnenex.inkworks.util;

import android.view.KeyEvent;

/**
 * 
 * Listener notified of meaningful keys, e.g. when a character (letter, number, etc.) is pressed or when the delete key is pressed
 *
 */
public interface OnKeyBoardKeyListener 
{
	/**
	 * Called when the delete key is pressed.
	 */
	public void onDeleteKeyPressed();
	/**
	 * Called with the text typed and the key event that produced it.
	 */
	public void onTextKeyPressed(String text, KeyEvent event);
}
