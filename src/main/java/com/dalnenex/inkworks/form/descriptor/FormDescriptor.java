package com.dalnenex.inkworks.form.descriptor;

import android.util.Log;

import com.dalnenex.inkworks.core.InkworksService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FormDescriptor contains all the information for page and panel
 * contents.
 */
public class FormDescriptor {

    private List<PageDescriptor> mPageDescriptors;

    /**
     * Scale our field sizes and such. Our default is one; the actual
     * value comes from the service.
     */
    private float mMultiplier = 1.f;

    private long mFormWidth = -1;
    private long mFormPageHeight = -1;

    private boolean mFormOk = false;

    private int mNumberOfPages = -1;

    /**
     * Reads the multiplier, then builds a page descriptor for every
     * element node below the document root. Output only pages are
     * skipped. In preview mode pages with triggers are skipped and
     * only the first remaining page is kept. The form size is taken
     * from the first added page.
     * @param document the form document
     * @param intendedCardId id of the form
     * @param useFilter true for a preview page
     * @throws NullPointerException
     */
    public FormDescriptor(final Document document, final long
            intendedCardId, boolean useFilter) throws NullPointerException{
        mMultiplier = InkworksService.getInstance().getMultiplier();
        // Pages are the child nodes of the document's first child; text and comment nodes are
        // skipped below.
        NodeList nodeList = document.getChildNodes().item(0)
                .getChildNodes();
        if(nodeList.getLength() == 0){
            Log.w(FormDescriptor.class.getName(), "FormDescriptor - " +
                    "no pages in form");
            // On an empty form the page list stays null and the form is not ok.
            return;
        }

        mPageDescriptors = new ArrayList<PageDescriptor>();
        boolean done = true;
        boolean firstPage = true;
        int pageNumber = 1;
        for(int i = 0; i < nodeList.getLength(); i++){

            Node nodeAtIndex = nodeList.item(i);
            if(nodeAtIndex.getNodeType() != Node.ELEMENT_NODE)
                continue;

            // This page will be created, but it might not be added.
            PageDescriptor newPage = new PageDescriptor
                    (nodeAtIndex, pageNumber, intendedCardId,
                            useFilter);

            // Only pages that are not output only are added to our
            // list.
            if(!newPage.isOutputOnly()) {

                // For preview pages we only want to add pages that
                // are without any triggers.
                if(useFilter && newPage.getTriggers().size() > 0){
                    // Skipped preview pages do not advance the page number.
                    continue;
                }

                mPageDescriptors.add(newPage);
                // The first page that fails parsing stops the whole form, leaving mFormOk false.
                done = newPage.isPageOk();
                if(!done)
                    return;

                // Preview pages are always one page, and don't
                // return the whole form.
                if(useFilter && done){
                    // In preview mode the first page without triggers is the whole form.
                    mFormWidth = newPage.getPageWidth();
                    mFormPageHeight = newPage.getPageHeight();
                    mNumberOfPages = 1;
                    mFormOk = true;
                    return;
                }

                if(done) {
                    // Grab the page dimensions, but just from the first page.
                    if(firstPage) {
                        mFormWidth = newPage.getPageWidth();
                        mFormPageHeight = newPage.getPageHeight();
                        firstPage = false;
                    }
                }

            }

            // Output only pages still take a page number, so numbering follows the document and
            // not the added list.
            pageNumber++;
        }

        // The page count covers added pages only, and every page is taken to be as high as the
        // first.
        mNumberOfPages = mPageDescriptors.size();
        mFormOk = true;
    }

    public List<PageDescriptor> getPageDescriptors() {
        return mPageDescriptors;
    }

    public boolean isFormOk() {
        return mFormOk;
    }

    public long getFormHeight() {

        // 500 is an extra spacer below the pages.
        return (int) ((mFormPageHeight * mNumberOfPages +
                500) * mMultiplier);
    }

    public long getFormWidth() {
        return (int)(mFormWidth * mMultiplier);
    }


    public float getMultiplier() {
        return mMultiplier;
    }
}
