/*
 * Progress dialog request: visibility, string resource ids for title and message, and
 * cancelability.
 */
package com.dalnenex.inkworks.ui.base.models

import com.dalnenex.inkworks.R

data class ProgressDialogModel(
    var shouldShow: Boolean,
    var title: Int = R.string.default_please_wait_message,
    var message: Int = R.string.default_please_wait_message,
    var cancelable: Boolean = false
)
