/*
 * Empty common parent of the app's dialog fragments, extending DialogFragment.
 */
package com.dalnenex.inkworks.ui.base.fragment.dialog

import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {
}
