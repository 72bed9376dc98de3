@file:JvmName("ActivityExtensionsKt")

package com.dalnenex.inkworks.extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides software keyboard from an activity.
 *
 * @receiver The activity from which to hide the software keyboard
 */
fun Activity.hideKeyboard() {
    // Any exception raised while hiding the keyboard is logged under TAG rather than thrown.
    avoidException(TAG) {
        val view = this.currentFocus
        // With no focused view there is no window token, so the call is skipped.
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}

private const val TAG = "ActivityExt"
