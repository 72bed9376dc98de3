/*
 * Strategy for ON_ONE_VISIBLE: the create view is the one made visible, while gone is called on
 * the delete view first.
 */
package com.dalnenex.inkworks.folders.visibiltiy_strategies

import android.view.View

import com.dalnenex.inkworks.extensions.gone
import com.dalnenex.inkworks.extensions.visible

class OnOneVisibleStrategy(
        private var deleteFolder: View,
        private var createFolder: View
) : VisibilitySwitcher {

    override fun applyVisibility() {
        deleteFolder.gone()
        createFolder.visible()
    }
}
