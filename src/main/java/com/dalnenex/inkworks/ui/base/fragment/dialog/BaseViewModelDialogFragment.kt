/*
 * Adds a data-binding layout and a view model whose progress LiveData drives the base class's
 * progress dialog. In onCreate the subclass creates viewModel, and then the progress observer and
 * the subclass observers are registered. Later, onCreateView inflates binding, and onViewCreated
 * passes it to bindVariables.
 */
package com.dalnenex.inkworks.ui.base.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.dalnenex.inkworks.ui.base.models.ProgressDialogModel
import com.dalnenex.inkworks.ui.base.viewmodel.BaseAndroidViewModel

/**
 * Creates the view through data binding:
 * binding =  DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
 * result = binding.getRoot();
 */
abstract class BaseViewModelDialogFragment<T : BaseAndroidViewModel, Binding : ViewDataBinding> :
    BaseArchitectureDialogFragment() {

    protected lateinit var viewModel: T

    lateinit var binding: Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        afterCreateCalled(savedInstanceState)
    }

    /**
     * We can override this method to create view model and observe changes
     */
    protected open fun afterCreateCalled(savedInstanceState: Bundle?) {
        // initViewModel must assign viewModel here, because the observers below read it and would
        // throw on an uninitialized lateinit.
        initViewModel(savedInstanceState)
        observeProgressDialog()
        observeOnFields()
    }

    abstract fun initViewModel(savedInstanceState: Bundle?)

    abstract fun bindVariables(binding: Binding)

    abstract fun observeOnFields()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding.root
    }

    override fun onBindVariables() {
        super.onBindVariables()
        // Runs from onViewCreated, after onCreateView has assigned binding.
        bindVariables(binding)
    }

    private fun observeProgressDialog() {
        // The fragment itself is the lifecycle owner, so updates stop when it is destroyed.
        viewModel.progressDialogShow.observe(this) { model: ProgressDialogModel? ->
            if (model == null || !model.shouldShow) {
                // A null value or a false shouldShow hides the dialog instead of showing one.
                hideProgressDialog()
                return@observe
            }

            // Title and message are string resource ids, resolved here.
            val title = getString(model.title)
            val message = getString(model.message)
            showProgressDialog(title, message, model.cancelable)
        }
    }
}
