/*
 * Switches a folder screen's delete and create icon views between three visibility states. Each
 * onActionChanged call builds a new strategy object for the given type around the two held views
 * and runs its applyVisibility once, so no strategy object is kept between calls.
 */
package com.dalnenex.inkworks.folders

import android.view.View

import com.dalnenex.inkworks.folders.visibiltiy_strategies.OnAllHiddenStrategy
import com.dalnenex.inkworks.folders.visibiltiy_strategies.OnAllVisibleStrategy
import com.dalnenex.inkworks.folders.visibiltiy_strategies.OnOneVisibleStrategy

class FolderActionManager(
        private var deleteFolderIcon: View,
        private var createFolderIcon: View
) {

    /**
     * Every type leads to exactly one applyVisibility call on both icons; the views are passed
     * delete first, then create, which matches each strategy's constructor order.
     */
    fun onActionChanged(type: FolderVisibilityTypes) {
        when (type) {
            FolderVisibilityTypes.ON_ALL_HIDDEN -> OnAllHiddenStrategy(
                    deleteFolderIcon,
                    createFolderIcon
            ).applyVisibility()
            FolderVisibilityTypes.ON_ALL_VISIBLE -> OnAllVisibleStrategy(
                    deleteFolderIcon,
                    createFolderIcon
            ).applyVisibility()
            FolderVisibilityTypes.ON_ONE_VISIBLE -> OnOneVisibleStrategy(
                    deleteFolderIcon,
                    createFolderIcon
            ).applyVisibility()
        }
    }

    enum class FolderVisibilityTypes {

        ON_ALL_HIDDEN,
        ON_ALL_VISIBLE,
        ON_ONE_VISIBLE
    }
}
