/*
 * The defaults read as a failed result with no error message.
 */
package com.dalnenex.inkworks.fragments.models

class BaseResultModel constructor(
        var isSuccess: Boolean = false,
        var errorMessage: Int? = null
) {
}
