/*
 * Shared Android helpers for a long toast, a spinner progress dialog and an alert dialog built
 * from optional parts. showToast and showAlertDialog do nothing when given a null context.
 * getBaseProgressDialog returns its dialog without showing it, so the caller must call show and
 * later dismiss.
 */
package com.dalnenex.inkworks.util

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast

object UiUtils {

    fun showToast(message: String, context: Context?) {
        // A null context makes the call a silent no-op, with no toast and no error.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * create a basic progress Dialog
     */
    fun getBaseProgressDialog(
        context: Context,
        title: String,
        message: String,
        cancelable: Boolean
    ): ProgressDialog {
        // Indeterminate spinner style. The single cancelable flag controls both the back button
        // and touches outside the dialog.
        return ProgressDialog(context).apply {
            setTitle(title)
            setMessage(message)
            isIndeterminate = true
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelable)
        }
    }

    /**
     * create a basic alert dialog of the format:
     *[title]
     * [message]
     * [positiveCTA] [negativeCTA]
     */

    fun showAlertDialog(
        context: Context?,
        title: String?,
        message: String?,
        cancelable: Boolean,
        positiveButton: String?,
        positiveButtonCallback: DialogInterface.OnClickListener? = null,
        negativeButton: String? = null,
        negativeButtonCallback: DialogInterface.OnClickListener? = null,
        view: View? = null
    ) {
        // With a null context nothing is shown, and neither callback can ever run.
        if (context != null) {
            val alertDialog = AlertDialog.Builder(context)
            // A null title, message or view leaves that part of the builder unset.
            title?.let {
                alertDialog.setTitle(title)
            }

            message?.let {
                alertDialog.setMessage(message)
            }

            alertDialog.setCancelable(cancelable)

            view?.let {
                alertDialog.setView(view)
            }

            // A button is added only when its label is non-null. A callback passed without a label
            // is never attached.
            positiveButton?.let {
                // The dialog is dismissed before the callback runs, so the callback receives an
                // interface whose dialog is already closing.
                alertDialog.setPositiveButton(positiveButton) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    if (positiveButtonCallback != null) {
                        positiveButtonCallback.onClick(dialogInterface, i)
                    }
                }
            }

            negativeButton?.let {
                alertDialog.setNegativeButton(negativeButton) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    negativeButtonCallback?.onClick(dialogInterface, i)
                }

            }

            // Nothing is returned, so the caller holds no reference and cannot dismiss this dialog
            // except through its buttons or cancellation.
            alertDialog.show()
        }
    }

}
