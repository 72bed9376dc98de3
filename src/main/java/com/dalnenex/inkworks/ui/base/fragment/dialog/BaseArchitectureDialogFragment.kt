/*
 * Base dialog fragment that inflates a layout chosen by the subclass and, once the view exists,
 * binds variables before setting up the UI. It also holds at most one progress dialog reference.
 * Showing a new dialog dismisses the previous one first, and destroying the fragment dismisses the
 * dialog if it is still showing.
 */
package com.dalnenex.inkworks.ui.base.fragment.dialog

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalnenex.inkworks.extensions.avoidException
import com.dalnenex.inkworks.extensions.hideKeyboard
import com.dalnenex.inkworks.util.UiUtils

abstract class BaseArchitectureDialogFragment : BaseDialogFragment() {

    protected var progressDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?)

    open fun onBindVariables() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding runs before initUIAfterViewCreated, so UI setup can rely on bound variables.
        onBindVariables()
        initUIAfterViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the progress dialog does not outlive the fragment.
        progressDialog?.run {
            if (isShowing) dismiss()
        }
    }

    fun hideKeyboard() {
        activity?.let { it.hideKeyboard() }
    }

    protected fun showProgressDialog(title: String, message: String, cancelable: Boolean) {
        avoidException(TAG) {
            activity?.let {
                // A previous dialog is dismissed before its reference is replaced, so only one is
                // kept.
                if (progressDialog != null) hideProgressDialog()
                progressDialog = UiUtils.getBaseProgressDialog(it, title, message, cancelable)

                // The dialog is shown only while the fragment is attached to its activity.
                if (progressDialog != null && isAdded) {
                    progressDialog?.run {
                        if (!isShowing) show()
                    }
                }
            }
        }
    }

    protected fun hideProgressDialog() {
        progressDialog?.run {
            if (isShowing && isAdded) dismiss()
        }
    }

    companion object {
        private const val TAG = "BaseArchitecture"
    }
}
