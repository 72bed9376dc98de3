package com.dalnenex.inkworks.data.table;

/**
 * A class for representing a folder in the forms list. Used in storage
 * in the Database (folder table)
 *
 */
public class FolderItem {
    
    private long mColumnIndex;
    private String mName;
    private String mUsername;
    private long mParent;
    /**
     * Counts only forms directly in this folder, not forms in its subfolders.
     */
    private long mChildFormCount; // number of forms inside this folder itself.
    private String mDescription;

    public long getColumnIndex() {
        return mColumnIndex;
    }
    public void setColumnIndex(long mColumnIndex) {
        this.mColumnIndex = mColumnIndex;
    }
    public String getName() {
        return mName;
    }
    public void setName(String mName) {
        this.mName = mName;
    }
    public String getUsername() {
        return mUsername;
    }
    public void setUsername(String mUser) {
        this.mUsername = mUser;
    }
    public long getParent() {
        return mParent;
    }
    /**
     * Holds the column index of the parent folder row.
     */
    public void setParent(long mParent) {
        this.mParent = mParent;
    }
    public long getChildFormCount() {
        return mChildFormCount;
    }
    public void setChildFormCount(long mNumberOfChildForms) {
        this.mChildFormCount = mNumberOfChildForms;
    }

    /**
     * @return the description of the folder
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Set the folder description
     */
    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
