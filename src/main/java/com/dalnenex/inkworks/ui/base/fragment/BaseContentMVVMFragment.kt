/*
 * Abstract MVVM fragment that inflates a data-binding layout, wires up a view model, and shows or
 * hides a progress dialog driven by that view model. Creation runs initViewModel, then the
 * progress observer, then observeOnFields. The view phase inflates the layout from getLayoutId,
 * then calls bindVariables and initUIAfterViewCreated in that order. Subclasses supply these
 * hooks, and the dialog is held in progressDialog so that hiding, replacing and destroying all act
 * on one instance.
 */
package com.dalnenex.inkworks.ui.base.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.dalnenex.inkworks.extensions.avoidException
import com.dalnenex.inkworks.extensions.hideKeyboard
import com.dalnenex.inkworks.fragments.ContentFragment
import com.dalnenex.inkworks.ui.base.viewmodel.BaseAndroidViewModel
import com.dalnenex.inkworks.util.UiUtils

abstract class BaseContentMVVMFragment<T : BaseAndroidViewModel, Binding : ViewDataBinding> :
    ContentFragment() {
    companion object {
        private const val TAG = "BaseArchitecture"
    }

    lateinit var binding: Binding

    protected var progressDialog: ProgressDialog? = null
    protected lateinit var viewModel: T


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        afterCreateCalled(savedInstanceState)
    }

    protected open fun afterCreateCalled(savedInstanceState: Bundle?) {
        // initViewModel must assign viewModel first, because the progress observer called next
        // reads that lateinit field.
        initViewModel(savedInstanceState)
        observeProgressDialog()
        observeOnFields()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val bindingRes = DataBindingUtil.inflate<Binding>(inflater, getLayoutId(), container, false)
        binding = bindingRes
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindVariables(binding)
        initUIAfterViewCreated(view, savedInstanceState)
    }

    abstract fun getLayoutId(): Int
    abstract fun bindVariables(binding: Binding)

    abstract fun initViewModel(savedInstanceState: Bundle?)

    /**
     * viewModel 监听
     * 属性监听代码进行一个封装
     */
    abstract fun observeOnFields()

    abstract fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?)

    private fun observeProgressDialog() {
        // Observed with the fragment as lifecycle owner; title and message are string resource ids
        // resolved here, and a null or not-shown model hides the dialog.
        viewModel.progressDialogShow.observe(this, Observer { model ->
            if (model != null && model.shouldShow) {
                val title = getString(model.title)
                val message = getString(model.message)
                showProgressDialog(title, message, model.cancelable)
            } else {
                hideProgressDialog()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.apply { if (isShowing) dismiss() }
    }

    fun hideKeyboard() {
        activity?.let { it.hideKeyboard() }
    }

    protected fun showProgressDialog(title: String, message: String, cancelable: Boolean) {
        avoidException(TAG) {
            activity?.let {
                // Any dialog already held is hidden before a new one is built, so each request
                // replaces the previous dialog.
                if (progressDialog != null) {
                    hideProgressDialog()
                }
                progressDialog = UiUtils.getBaseProgressDialog(it, title, message, cancelable)
                // The dialog is shown only while the fragment is attached and the dialog is not
                // already showing.
                if (progressDialog != null && isAdded && progressDialog?.isShowing == false) {
                    progressDialog?.show()
                }
            }
        }
    }

    protected fun hideProgressDialog() {
        progressDialog?.apply {
            // Dismissing requires the fragment to be attached, and the reference stays set after
            // the dialog is dismissed.
            if (isShowing && isAdded) dismiss()
        }
    }
}
