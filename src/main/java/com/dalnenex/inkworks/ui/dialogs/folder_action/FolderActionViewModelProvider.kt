/*
 * Factory that hands FolderActionViewModel the application; FolderActionDialogFragment passes it
 * to ViewModelProviders to obtain the model.
 */
package com.dalnenex.inkworks.ui.dialogs.folder_action

import android.app.Application
import androidx.lifecycle.ViewModel
import com.dalnenex.inkworks.ui.base.viewmodel.BaseViewModelFactory

class FolderActionViewModelProvider(private var app: Application) : BaseViewModelFactory() {
    override fun createViewModel(): ViewModel {
        return FolderActionViewModel(app)
    }
}
