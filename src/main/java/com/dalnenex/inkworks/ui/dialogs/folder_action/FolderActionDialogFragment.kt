/*
 * Dialog that offers create, move and copy actions on a folder and reports each through a callback
 * passed to getInstance. Every action button runs its callback and then dismisses, while cancel
 * only dismisses. The view model is built through FolderActionViewModelProvider but holds no state
 * this dialog uses, and the binding hooks are empty.
 */
package com.dalnenex.inkworks.ui.dialogs.folder_action

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.databinding.DialogFolderActionBinding
import com.dalnenex.inkworks.ui.base.fragment.dialog.BaseViewModelDialogFragment

class FolderActionDialogFragment :
    BaseViewModelDialogFragment<FolderActionViewModel, DialogFolderActionBinding>() {


    companion object {
        fun getInstance(
            onCopyClicked: () -> Unit,
            onMoveClicked: () -> Unit,
            onCreateClicked: () -> Unit
        ): FolderActionDialogFragment {
            val dialog = FolderActionDialogFragment()
            dialog.onCopyClicked = onCopyClicked
            dialog.onMoveClicked = onMoveClicked
            dialog.onCreateClicked = onCreateClicked
            return dialog
        }
    }

    /**
     * The callbacks live only in these fields, not in the arguments, so an instance not built by
     * getInstance runs these empty defaults.
     */
    private var onCopyClicked: () -> Unit = {}
    private var onMoveClicked: () -> Unit = {}
    private var onCreateClicked: () -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_folder_action
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        // With no activity attached, viewModel is left unset.
        activity?.let {
            viewModel =
                ViewModelProviders.of(this, FolderActionViewModelProvider(it.application))
                    .get(FolderActionViewModel::class.java)
        }
    }

    /**
     * Each view is looked up by id through a safe call, so a layout without one of these ids just
     * leaves that button without a listener.
     */
    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!
            .findViewById<TextView>(R.id.dialogCancel)
            ?.setOnClickListener {
                dismiss()
            }
        this.view!!
            .findViewById<TextView>(R.id.folderCreate)
            ?.setOnClickListener {
                // The callback runs before dismiss, while the fragment is still attached.
                onCreateClicked()
                dismiss()
            }
        this.view!!
            .findViewById<TextView>(R.id.folderMove)
            ?.setOnClickListener {
                onMoveClicked()
                dismiss()
            }
        this.view!!
            .findViewById<TextView>(R.id.folderCopy)
            ?.setOnClickListener {
                onCopyClicked()
                dismiss()
            }
    }

    override fun bindVariables(binding: DialogFolderActionBinding) {
    }

    override fun observeOnFields() {
    }
}
