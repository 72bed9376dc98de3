/*
 * Strategy for ON_ALL_HIDDEN: calls the gone extension on the delete folder view, then on the
 * create folder view.
 */
package com.dalnenex.inkworks.folders.visibiltiy_strategies

import android.view.View

import com.dalnenex.inkworks.extensions.gone

class OnAllHiddenStrategy(
    private var deleteFolder: View,
    private var createFolder: View
) : VisibilitySwitcher {

    override fun applyVisibility() {
        deleteFolder.gone()
        createFolder.gone()
    }
}
