@file:JvmName("ViewExtensionsKt")

package com.dalnenex.inkworks.extensions

import android.view.View

/**
 * Helper method for the extension functions for the Android [View] class.
 */

/**
 * Use this to run the [View] visibility method instead of:
 *
 * view.visibility = View.VISIBLE
 *
 * You can simply call the extension:
 *
 * view.visible()
 *
 * This is just shorter and nicer to write imo.
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Use this to run the [View] invisibility method instead of:
 *
 * view.visibility = View.INVISIBLE
 *
 * You can simply call the extension:
 *
 * view.invisible()
 *
 * This is just shorter and nicer to write imo.
 */
fun View.invisible() {
    // INVISIBLE hides the view but keeps its layout space, unlike gone().
    visibility = View.INVISIBLE
}

/**
 * Use this to run the [View] gone method instead of:
 *
 * view.visibility = View.GONE
 *
 * You can simply call the extension:
 *
 * view.gone()
 *
 * This is just shorter and nicer to write imo.
 *
 */
fun View.gone() {
    // GONE removes the view from layout, so neighbouring views may shift.
    visibility = View.GONE
}

/**
 * Use this to run the [View] visible or gone method instead of:
 *
 * view.visibility = if (isVisible) View.VISIBLE else View.GONE
 *
 * You can simply call the extension:
 *
 * view.changeVisibility(isVisible)
 *
 * This is just shorter and nicer to write imo.
 *
 * @param isVisible A Boolean set if the [View] is visible or not.
 */
fun View.changeVisibility(isVisible: Boolean) {
    // The false branch uses GONE, not INVISIBLE, so a hidden view releases its space.
    if (isVisible) {
        visible()
    } else {
        gone()
    }
}
