package com.dalnenex.inkworks.form.descriptor;

import android.content.Context;

import com.dalnenex.inkworks.util.FileSystemAPI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ImageDescriptor extends the base ElementDescriptor stuff we do, just
 * with additional information about images or logos that should go onto
 * the page.
 */
public class ImageDescriptor extends ElementDescriptor {

    // This is the xml xlink:href attribute node value
    public static final String IMAGE_ID = "xlink:href";

    // The id required for retrieval after parsing
    private String mImageId;

    public String getImageId() {
        return mImageId;
    }

    public ImageDescriptor(){

    }

    public ImageDescriptor(final ImageDescriptor imageDescriptor) {
        super(imageDescriptor);
        mImageId = imageDescriptor.getImageId();
    }

    /**
     * Return the full path to a particular image in the form's
     * description directory. Files are named image&lt;id&gt;.jpg.
     * @param context the context
     * @param formId id of the form
     * @return the path, or an empty string on error
     */
    public String getImagePath(final Context context, long formId){
        try {
            // Example: form 42 with image id 7 gives the description directory of "42" followed by
            // "image7.jpg".
            return FileSystemAPI.getInstance().getEFormDescDirectory
                    (context, "" + formId) + "image" + mImageId + ".jpg";
        }catch (final Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parsing for the image descriptor includes basic parsing from
     * ElementDescriptor
     * and the attributes.
     * @param imageNode the image's xml node
     */
    public ImageDescriptor(final Node imageNode, final int zOrder){
        super(imageNode, zOrder);

        // Grab the attributes representing us.
        NamedNodeMap namedNodeMap = imageNode.getAttributes();
        // A missing href attribute throws a NullPointerException here.
        Node imageTypeNode = namedNodeMap.getNamedItem
                (ImageDescriptor.IMAGE_ID);

        // The id has an attribute value at the end after id=
        mImageId = imageTypeNode.getNodeValue().split("id=")[1];

        // Sometimes it has this ending
        if(mImageId.contains("&border=false")){
            // Anything after "&border=false" is cut off along with it.
            mImageId = mImageId.substring(0, mImageId.indexOf
                    ("&border=false"));
        }

        Node width = namedNodeMap.getNamedItem(ElementDescriptor
                .WIDTH);
        Node height = namedNodeMap.getNamedItem(ElementDescriptor
                .HEIGHT);
        // Images need both width and height; a missing one throws, unlike the base position
        // parsing.
        mWidth = Float.parseFloat(width.getNodeValue());
        mHeight = Float.parseFloat(height.getNodeValue());
    }
}
