package com.dalnenex.inkworks.data.table;

/**
 * Small container class for both a form and a folder
 * list item, to enable sorting into lists and so on
 *
 */
public class FormListItem {
    
    private FolderItem mFolderItem;
    private InkworksListItem mInkworksListItem;
    
    /**
     * Constructor
     */
    public FormListItem(FolderItem folderItem) {
        // Exactly one of the two items is non-null, so callers tell a folder from a form by which
        // getter returns null.
        mFolderItem = folderItem;
        mInkworksListItem = null;
    }
    
    /**
     * Constructor
     */
    public FormListItem(InkworksListItem formItem) {
        mInkworksListItem = formItem;
        mFolderItem = null;
    }
    
    /**
     * @return the folder item (will be null if it's a form)
     */
    public FolderItem getFolderItem() {
        return mFolderItem;
    }
    
    /**
     * @return the form item (will be null if it's a folder)
     */
    public InkworksListItem getInkworksListItem() {
        return mInkworksListItem;
    }
}
