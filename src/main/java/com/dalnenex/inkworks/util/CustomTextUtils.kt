/*
 * Treats null or zero-length text as empty; whitespace-only text is not empty.
 */
package com.dalnenex.inkworks.util

object CustomTextUtils {
    fun isEmpty(text: String?): Boolean {
        if (text == null || text.isEmpty()) {
            return true
        }

        return false
    }
}
