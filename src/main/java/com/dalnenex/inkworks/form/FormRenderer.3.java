package com.dalnenex.inkworks.form;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.ImageDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TabletImageDescriptor;
import com.dalnenex.inkworks.fragments.GalleryDialogFragment;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.ui.CustomButton;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.ui.CustomPath;
import com.dalnenex.inkworks.ui.StrokesView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {
    private FragmentActivity mContext = null;
    private Fragment fragment = null;
    private LinearLayout mPanelledView = null;
    private InkworksListItem mListItem = null;
    private HashMap<String, DynamicField> mDynamicFields = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> mRepeatingFields = new HashMap<>();
    private HashMap<DynamicPanel, List<List<ElementDescriptor>>> mRepeatingDescriptors = new HashMap<>();
    private HashMap<String, View> mAllViews = new HashMap<>();
    private HashMap<DynamicPanel, List<Integer>> mRepeatingPanelIds = new HashMap<>();
    private CustomImageView mActiveTabletImageView = null;
    private RelativeLayout mActiveTabletImageButtons = null;
    private CustomButton mActiveTabletImageClear = null;
    private View mActiveTabletImageBorder = null;
    private List<RelativeLayout> mTabletImageLayoutList = new ArrayList<>();

    private void populateStroke(Node strokeAttr, PageDescriptor pd) {
        NamedNodeMap attrs = strokeAttr.getAttributes();
        Node fieldId = attrs.getNamedItem("fieldid");
        if (fieldId == null)
            return;

        String theFieldId = fieldId.getNodeValue();

        // Dynamic panel and dynamic strokes ids are not tied to a view here; their stored strokes
        // are handed to loadStrokesData and this method stops, so the view lookup below never sees
        // them.
        if (theFieldId.startsWith("DYNAMICPANEL¬¬")) {
            // Its a field that requires a stroke in a dynamic panel
            String getDynamicField = theFieldId.replace("DYNAMICPANEL¬¬", "");
            if (mDynamicFields.containsKey(getDynamicField)) {
                // The stored stroke data is wrapped in a single root element so it parses as one
                // XML document even when it holds several stroke elements.
                String strokeStringData = "<root>\n" + mDynamicFields.get(getDynamicField).getStrokesValue() + "\n</root>";
                loadStrokesData(strokeStringData);
            }
            return;
        }
        else if (theFieldId.startsWith("DYNAMICSTROKES¬¬")) {
            // Its a field that requires a stroke in a dynamic strokes
            String getDynamicField = theFieldId.replace("DYNAMICSTROKES¬¬", "");
            if (mDynamicFields.containsKey(getDynamicField)) {
                String strokeStringData = "<root>\n" + mDynamicFields.get(getDynamicField).getStrokesValue() + "\n</root>";
                loadStrokesData(strokeStringData);
            }
            return;
        }

        // Init an empty reference to our Strokesview
        StrokesView strokeView = null;
        boolean isNotes = false;

        // Check if the stroke contains an underscore (which means it's a repeating field!)
        if (theFieldId.contains("_")) {
            // Get the DrawingFieldDescriptor or NotesDescriptor that belongs to the panel holding the repeating fields
            // (we need these to obtain the strokeviews of the correct strokesview!)

            // First, lets find the right dynamicPanel that holds our drawyingFieldDescriptor or NotesDescriptor
            String cleanFieldId = theFieldId.substring(0, theFieldId.indexOf("_"));
            DynamicPanel dynPan = null;
            // The break only leaves the inner loop, so if several panels hold a field with this
            // base id, the last matching panel wins.
            for (DynamicPanel dp : pd.getDynamicPanelList()) {
                for (FieldDescriptor fd : dp.getFieldDescriptorList()) {
                    // Exact class comparison is used, so a subclass of DrawingFieldDescriptor or
                    // NotesDescriptor would not match here.
                    if (fd.getClass().equals(DrawingFieldDescriptor.class) && ((DrawingFieldDescriptor)fd).getFieldId().equals(cleanFieldId)) {
                        dynPan = dp;
                        break;
                    }
                    else if (fd.getClass().equals(NotesDescriptor.class) && ((NotesDescriptor)fd).getFieldId().equals(cleanFieldId)) {
                        dynPan = dp;
                        break;
                    }
                }
            }

            if (dynPan != null) {
                // We found the panel! Great, this repeating field is on an existing repeating field. Now lets find the
                // right strokesview that this string refers to...

                // What numbered copy of our repeating field are we looking for?
                String cleanNumberString = theFieldId.substring(theFieldId.indexOf("_")+1);
                // -1 marks a copy number that did not parse; such strokes are dropped, because
                // strokeView stays null.
                int repeatingFieldCopy = -1;
                try {
                    repeatingFieldCopy = Integer.parseInt(cleanNumberString);
                } catch (Exception e) {}

                if (repeatingFieldCopy != -1) {
                    // Are there enough repeatingfields in this dynamicpanel already (some might have to be created in order to fill this fieldstroke)?
                    while ((mRepeatingPanelIds.get(dynPan).size() - 1) < repeatingFieldCopy) {
                        // If not, create a new set of fields!
                        handleRepeatingPanel(mContext,
                                dynPan,
                                new Random(),
                                mPanelledView,
                                null,
                                0,
                                dynPan.getRectArea().top,
                                repeatingFieldCopy);
                    }

                    // Now that we know this set of repeating fields exists, we have to find out if it holds our strokesview

                    // Lets go find the right FieldDescriptor
                    DrawingFieldDescriptor drawingDescriptor = null;
                    NotesDescriptor notesDescriptor = null;
                    // The descriptor list and the view map for a copy share the same index, so the
                    // descriptor found here is the key into mRepeatingFields for the same copy.
                    inner: for (ElementDescriptor rd : mRepeatingDescriptors.get(dynPan).get(repeatingFieldCopy)) {
                        // If this field is a DrawingFieldDescriptor, check it's fieldID to see if it's our stroke's fieldID (this contains the handwriting of this field!)
                        if (rd.getClass().equals(DrawingFieldDescriptor.class)) {
                            if (rd.getFieldId().equals(cleanFieldId)) {
                                // Found the drawing field of our stroke
                                drawingDescriptor = ((DrawingFieldDescriptor)rd);
                                break inner;
                            }
                        }
                        else {
                            // Else, this is a notesfield! Check out the fieldID.
                            if (rd.getClass().equals(NotesDescriptor.class)) {
                                if (((NotesDescriptor)rd).getFieldId().equals(cleanFieldId)) {
                                    // Found the notes field of our stroke
                                    notesDescriptor = ((NotesDescriptor)rd);
                                    break inner;
                                }
                            }
                        }
                    }

                    if (drawingDescriptor != null) {
                        strokeView = (StrokesView)mRepeatingFields.get(dynPan).get(repeatingFieldCopy).get(drawingDescriptor);
                    }
                    else if (notesDescriptor != null) {
                        // The notes field is a layout, look for the strokesview inside it
                        RelativeLayout notesLayout = (RelativeLayout)mRepeatingFields.get(dynPan).get(repeatingFieldCopy).get(notesDescriptor);
                        int numField = notesLayout.getChildCount();
                        for (int k=0; k<numField; k++) {
                            View notesView = notesLayout.getChildAt(k);
                            if (notesView.getClass().equals(StrokesView.class)) {
                                strokeView = (StrokesView)notesView;
                                isNotes = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        else {
            // A plain field id must already be registered in mAllViews; an id with no view there
            // fails on this lookup rather than being skipped.
            if (mAllViews.get(theFieldId).getClass().equals(StrokesView.class))
                strokeView = (StrokesView)mAllViews.get(theFieldId);
            else if (mAllViews.get(theFieldId).getClass().equals(RelativeLayout.class)) {
                RelativeLayout notesLayout = (RelativeLayout)mAllViews.get(theFieldId);
                int numField = notesLayout.getChildCount();
                for (int k=0; k<numField; k++) {
                    View notesView = notesLayout.getChildAt(k);
                    if (notesView.getClass().equals(StrokesView.class)) {
                        strokeView = (StrokesView)notesView;
                        isNotes = true;
                        break;
                    }
                }
            }
        }

        if (strokeView == null)
            return;

        // Obtain the strokeInfo that contains our fieldDescriptor (and a bunch of other info)
        TagInfo ti = (TagInfo)strokeView.getTag();

        // Now we're ready to create a CustomPath that we can add to the StrokesView.
        if (isNotes)
            strokeView.addStroke(getPath(strokeAttr, strokeView, (NotesDescriptor)ti.getFieldDescriptor()));
        else
            strokeView.addStroke(getPath(strokeAttr, strokeView, (DrawingFieldDescriptor)ti.getFieldDescriptor()));
    }

    private CustomPath getPath(Node strokes, StrokesView v, DrawingFieldDescriptor df) {
        return new CustomPath(strokes, v, df);
    }

    private CustomPath getPath(Node strokes, StrokesView v, NotesDescriptor df) {
        return new CustomPath(strokes, v, df);
    }

    /**
     * "Mg" spans both a tall capital and a descender, so the bounds height covers the full
     * vertical extent of a line of text.
     */
    int getFontHeight(float fontSize, Typeface tf) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        p.setTextSize(fontSize);
        Rect bounds = new Rect();
        p.setTypeface(tf);

        p.getTextBounds("Mg", 0, 2, bounds);

        return bounds.height();
    }

    /**
     * "W" serves as a wide sample glyph for the width of one character.
     */
    int getFontWidth(float fontSize, Typeface tf) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        p.setTextSize(fontSize);
        Rect bounds = new Rect();
        p.setTypeface(tf);

        p.getTextBounds("W", 0, 1, bounds);

        return bounds.width();
    }

    public CustomImageView getImage(final Context context, ImageDescriptor imgDesc) {
        CustomImageView imgView;
        imgView = new CustomImageView(context);
        // An image too large to decode leaves the view empty instead of ending the render; the
        // view still gets its size and position.
        try {
            imgDesc.getImageId();
            imgView.setImageDrawable(Drawable.createFromPath(imgDesc.getImagePath(context, mListItem.getFormId())));
        } catch (OutOfMemoryError ignored) {
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imgDesc.getWidth(), (int) imgDesc.getHeight());
        layoutParams.setMargins((int) imgDesc.getX(), (int) imgDesc.getY(), 0, 0);
        imgView.setLayoutParams(layoutParams);

        return imgView;
    }

    /**
     * Builds one tablet image field: the image view, an overlay with camera and gallery buttons, a
     * clear button, and for rounded fields a hidden border view. The ids let the clear button
     * align to the image and the gallery button sit right of the camera button.
     */
    private RelativeLayout getTabletImageView(final FragmentActivity contextFinal, final TabletImageDescriptor descriptor, int ivId, int cId) {
        // We'll take a relativelayout to contain most of our stuff
        RelativeLayout returnView = new RelativeLayout(contextFinal);
        // The clear handler reads this tag back as a TabletImageDescriptor for every layout in
        // mTabletImageLayoutList.
        returnView.setTag(descriptor);

        RelativeLayout.LayoutParams layoutParamsLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsLayout.setMargins((int) descriptor.getX(), (int) descriptor.getY(), 0, 0);
        returnView.setLayoutParams(layoutParamsLayout);

        // Lets add an imageview to the relativelayout
        final CustomImageView iv;
        iv = new CustomImageView(contextFinal);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) descriptor.getWidth(), (int) descriptor.getHeight());
        iv.setLayoutParams(layoutParams);
        returnView.addView(iv);

        // And lets put some more relativelayouts above...
        final RelativeLayout addImageButtons = new RelativeLayout(contextFinal);
        RelativeLayout.LayoutParams layoutParamsAddImage = new RelativeLayout.LayoutParams((int) descriptor.getWidth(), (int) descriptor.getHeight());
        layoutParamsAddImage.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addImageButtons.setLayoutParams(layoutParamsAddImage);
        returnView.addView(addImageButtons);

        //And also a clearbutton for once the image has been added
        final CustomButton buttonClear = new CustomButton(contextFinal);
        buttonClear.setBackground(contextFinal.getResources().getDrawable(R.drawable.inkworks_imageview_bordered_rounded_clear));
        returnView.addView(buttonClear);

        // A one-element array lets the click handlers, which need final captures, read the border
        // view; it stays null when the corners are square.
        final View[] borderView = new View[1];
        // If needed, put some rounded corners in
        if (descriptor.getRX() != 0) {
            returnView.setClipToPadding(true);
            iv.setBackground(contextFinal.getResources().getDrawable(R.drawable.inkworks_imageview_bordered_rounded));

            borderView[0] = new View(contextFinal);
            RelativeLayout.LayoutParams borderLayoutParams = new RelativeLayout.LayoutParams((int) descriptor.getWidth(), (int) descriptor.getHeight());
            borderView[0].setLayoutParams(borderLayoutParams);
            borderView[0].setBackground(contextFinal.getResources().getDrawable(R.drawable.inkworks_imageview_bordered_rounded_view));
            returnView.addView(borderView[0]);
            borderView[0].setVisibility(View.GONE);

            addImageButtons.setBackground(contextFinal.getResources().getDrawable(R.drawable.inkworks_imageview_buttons_rounded));
        }
        else {
            iv.setBackground(contextFinal.getResources().getDrawable(R.drawable.inkworks_imageview_bordered));

            addImageButtons.setBackground(contextFinal.getResources().getDrawable(R.drawable.inkworks_imageview_buttons_rect));
        }

        iv.setId(ivId);

        // We'll also put the two image buttons in a linear layout to put them next to eachother
        LinearLayout buttonLayout = new LinearLayout(contextFinal);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // Lets give these two image buttons a standard size
        int imageButtonSize = (int)(descriptor.getWidth() / 2);
        if ((int)descriptor.getHeight() < imageButtonSize) {
            imageButtonSize = (int)descriptor.getHeight();
        }

        // And put the two buttons next to eachother
        final CustomImageButton cameraButton = new CustomImageButton(contextFinal);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // If there isn't an active imageview currently, we can put this one on "active"
                if (mActiveTabletImageView == null) {
                    mActiveTabletImageView = iv;
                    mActiveTabletImageButtons = addImageButtons;
                    mActiveTabletImageClear = buttonClear;
                    mActiveTabletImageBorder = borderView[0];
                    // Ask for the camera permission if it hasn't been granted yet
                    if (ContextCompat.checkSelfPermission(contextFinal, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 15 identifies this camera permission request when the
                        // fragment gets the result; the active image stays set so the photo can go
                        // on after permission is granted.
                        fragment.requestPermissions(new String[] {Manifest.permission.CAMERA}, 15);
                    } else {
                        // Start the default 'camera picture' activity
                        if (!startTakePhotoCameraActivity())
                            clearActiveTabletImageView();
                    }
                }
            }
        });
        cameraButton.setId(cId);
        cameraButton.setBackgroundColor(contextFinal.getResources().getColor(R.color.Yellow));
        cameraButton.setBackground(contextFinal.getResources().getDrawable(R.drawable.bar_icon_camera_2x));
        RelativeLayout.LayoutParams layoutParamsCamera = new RelativeLayout.LayoutParams(imageButtonSize, imageButtonSize);
        layoutParamsCamera.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cameraButton.setLayoutParams(layoutParamsCamera);

        final CustomImageButton galleryButton = new CustomImageButton(contextFinal);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there isn't an active imageview currently, we can put this one on "active"
                if (mActiveTabletImageView == null) {
                    mActiveTabletImageView = iv;
                    mActiveTabletImageButtons = addImageButtons;
                    mActiveTabletImageClear = buttonClear;
                    mActiveTabletImageBorder = borderView[0];
                    // Let the user pick an image from the gallery
                    GalleryDialogFragment newFrag = GalleryDialogFragment.newInstance(FormRenderer.this);
                    newFrag.setTabletImageDescriptorTrue();
                    newFrag.show(contextFinal.getSupportFragmentManager(), "GALLERY");
                }
            }
        });
        galleryButton.setBackgroundColor(contextFinal.getResources().getColor(R.color.Yellow));
        galleryButton.setBackground(contextFinal.getResources().getDrawable(R.drawable.bar_icon_gallery_2x));
        RelativeLayout.LayoutParams layoutParamsGallery = new RelativeLayout.LayoutParams(imageButtonSize, imageButtonSize);
        layoutParamsGallery.addRule(RelativeLayout.RIGHT_OF, cId);
        layoutParamsGallery.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        galleryButton.setLayoutParams(layoutParamsGallery);

        // We'll add our two buttons to the linear layout
        buttonLayout.addView(galleryButton);
        buttonLayout.addView(cameraButton);

        // And we'll add the linearlayout (with the two buttons) to the relativelayout we want to return
        addImageButtons.addView(buttonLayout);

        // We also need a button to remove the attached image...
        final CustomButton clearButton = buttonClear;
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the image layout
                // Also remove attachment bind if not conflicting!
                boolean allowClear = true;

                // The image view's tag holds the attachment name; it must be set before clear is
                // pressed, since a null tag would fail the equals call below.
                String formAttachment = (String)iv.getTag();

                // Check for conflicts first, if there are none, clear the attachment with the formProcessor
                for (RelativeLayout layout : mTabletImageLayoutList) {
                    // Layouts for this same field id are skipped, so only other fields count as
                    // using the attachment.
                    if (!descriptor.getFieldId().equals(((TabletImageDescriptor)(layout.getTag())).getFieldId())) {
                        int numTabletFields = layout.getChildCount();
                        for (int k = 0; k < numTabletFields; k++) {
                            View tabletView = layout.getChildAt(k);
                            if (tabletView.getClass().equals(CustomImageView.class)) {
                                String checkAttachment = (String)tabletView.getTag();

                                if (formAttachment.equals(checkAttachment)) {
                                    allowClear = false;
                                    break;
                                }
                            }
                        }
                        if (!allowClear)
                            break;
                    }
                }
                if (allowClear) {
                    InkworksService.getInstance().getCurrentFormProcessor().removeAttachedImage(formAttachment);
                }

                // The layout is cleared whether or not the attachment was kept for another field.
                clearImageLayout(iv, addImageButtons, buttonClear, borderView[0]);
            }
        });
        clearButton.setText("X");
        clearButton.setTextColor(Color.RED);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);

        RelativeLayout.LayoutParams clearButtonLayoutParams = new RelativeLayout.LayoutParams(40, 40);
        clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, ivId);
        clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ivId);
        clearButtonLayoutParams.setMargins(4, 4, 4, 4);
        clearButton.setPadding(1, 1, 1, 1);
        clearButton.setLayoutParams(clearButtonLayoutParams);
        clearButton.setVisibility(View.GONE);

        // And we're done, return the view...
        return returnView;
    }

    private String generateTempPhotoFilename() {
        // The name is unique only to the millisecond, so two calls in the same millisecond give
        // the same name.
        return "photo_" + new Date().getTime();
    }

    public boolean startTakePhotoCameraActivity() {
        if (mContext != null) {
            // Reset the photo file currently held by the form view fragment
            if (fragment instanceof FormViewFragment) {
                ((FormViewFragment)fragment).setCurrentPhotoFile(null);
            }

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app handles image capture, so the call reports
            // failure instead of throwing.
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                // Start the camera activity for a result
                mContext.startActivityForResult(takePictureIntent, 111);
                return true;
            }
        }
        return false;
    }

    public File saveToExternalDirectory(Bitmap imageBitmap) {
        String destinationFileName = PhotoSaver.savePicture(imageBitmap,
                InkworksService.getInstance().getCurrentFormProcessor(),
                InkworksService.getInstance().getMainInstance());
        return new File(destinationFileName);
    }

    public void clearActiveTabletImageView() {
        mActiveTabletImageView = null;
        mActiveTabletImageButtons = null;
        mActiveTabletImageClear = null;
        mActiveTabletImageBorder = null;
    }

    /**
     * Takes over the active slot and empties it before displaying, so a new camera or gallery
     * click can start even if this display does nothing. The clear button and border may be null;
     * the image and its button overlay are both required.
     */
    public void showDisplayAttachment(String fileName, int rotation) {
        CustomImageView imageView = null;
        RelativeLayout imageButtonsLayout = null;
        CustomButton buttonClear = null;
        View border = null;

        // Assign the variables and kill the originals
        if (mActiveTabletImageView != null) {
            imageView = mActiveTabletImageView;
            mActiveTabletImageView = null;
        }
        if (mActiveTabletImageButtons != null) {
            imageButtonsLayout = mActiveTabletImageButtons;
            mActiveTabletImageButtons = null;
        }
        if (mActiveTabletImageClear != null) {
            buttonClear = mActiveTabletImageClear;
            mActiveTabletImageClear = null;
        }
        if (mActiveTabletImageBorder != null) {
            border = mActiveTabletImageBorder;
            mActiveTabletImageBorder = null;
        }

        if ((imageView != null) && (imageButtonsLayout != null)) {
            // Pass the request on to the real displayImageField function
            displayImageField(fileName, imageView, imageButtonsLayout, buttonClear, rotation, border);
        }
    }

}
