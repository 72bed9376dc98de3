/*
 * Folder list result in which both the list and the error message may be null.
 */
package com.dalnenex.inkworks.fragments.models

import com.dalnenex.inkworks.data.table.FolderItem

data class GetFoldersListResult constructor(
        var folderList: List<FolderItem>?,
        var errorMessage: Int? = null
)
