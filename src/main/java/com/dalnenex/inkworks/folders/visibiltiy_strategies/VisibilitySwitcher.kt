/*
 * Single-method contract that each folder strategy implements; FolderActionManager calls
 * applyVisibility once per strategy it constructs.
 */
package com.dalnenex.inkworks.folders.visibiltiy_strategies

interface VisibilitySwitcher {

    fun applyVisibility()
}
