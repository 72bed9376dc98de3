/*
 * Strategy for ON_ALL_VISIBLE: calls the visible extension on the create view first, then on the
 * delete view.
 */
package com.dalnenex.inkworks.folders.visibiltiy_strategies

import android.view.View

import com.dalnenex.inkworks.extensions.visible

class OnAllVisibleStrategy(
    private var deleteFolder: View,
    private var createFolder: View
) : VisibilitySwitcher {

    override fun applyVisibility() {
        createFolder.visible()
        deleteFolder.visible()
    }
}
