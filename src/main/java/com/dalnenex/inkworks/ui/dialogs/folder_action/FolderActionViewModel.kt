/*
 * Folder action dialog view model, adding nothing to BaseAndroidViewModel.
 */
package com.dalnenex.inkworks.ui.dialogs.folder_action

import android.app.Application
import com.dalnenex.inkworks.ui.base.viewmodel.BaseAndroidViewModel

class FolderActionViewModel(private var app: Application) : BaseAndroidViewModel(app)
