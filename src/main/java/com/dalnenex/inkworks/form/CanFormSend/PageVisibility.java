package com.dalnenex.inkworks.form.CanFormSend;

import com.dalnenex.inkworks.form.descriptor.PageDescriptor;

/******************************************************************************
 * PageVisibility class - stores the page descriptor and any page status
 ******************************************************************************/
public class PageVisibility {
    // Descriptors
    private PageDescriptor mPageDescriptor;
    // Page status: saved, empty or error message
    private String mPageStatus;

    /** contructor **/
    public PageVisibility(PageDescriptor pageDescriptorP) {
        this.mPageDescriptor = pageDescriptorP;
    }

    // getters / setters
    public PageDescriptor getPageDescriptor() {
        return mPageDescriptor;
    }

    public void setPageStatus(String pageStatus) {
        this.mPageStatus = pageStatus;
    }

    public String getPageStatus() {
        return mPageStatus;
    }
}
