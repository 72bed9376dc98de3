/*
 * Turns the live state of an on-screen form into two XML documents, one holding processed field
 * values ("proc") and one holding pen strokes, and stores them with the form's transaction,
 * dynamic fields and attached photos. savePage serializes one page from the renderer's views into
 * mPageStrings, a cache keyed by zero-based page index. Fields inside panels are written as
 * DYNAMIC¬¬, DYNAMICTICKED¬¬, DYNAMICSTROKES¬¬ or DYNAMICPANEL¬¬ placeholders, and their real
 * values go into DynamicField records. retrieveFormData re-saves the current page, fills unsaved
 * pages with prepopulated or empty output and, when sending, resolves placeholders through
 * fixPanel by panel visibility before joining all pages. saveForm persists the result, and
 * loadPageDataFromParked splits parked output, whose pages are separated by §-§ markers, back into
 * the cache.
 */
package com.dalnenex.inkworks.form;

import android.database.SQLException;
import android.media.Image;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnenex.inkworks.CameraAppActivity;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.AttachedPhotoDataSource;
import com.dalnenex.inkworks.data.DynamicFieldDataSource;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.table.AttachedPhoto;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.data.table.GalleryItem;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.form.CanFormSend.CanFormSendAsync_Conditional;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementContainer;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.FormDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TabletImageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TickBoxDescriptor;
import com.dalnenex.inkworks.fragments.GalleryDialogFragment;
import com.dalnenex.inkworks.ui.CustomAutoCompleteTextView;
import com.dalnenex.inkworks.ui.CustomCheckBox;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.ui.CustomPath;
import com.dalnenex.inkworks.ui.CustomRadioButton;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.ISOEditText;
import com.dalnenex.inkworks.ui.StrokesView;
import com.dalnenex.inkworks.util.FileSystemAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the camera's photo-taken callback, so a new photo lands in both photo lists through
 * addFormPhoto.
 */
public class FormProcessor implements CameraAppActivity.PhotoTakenListener, GalleryDialogFragment.OnFragmentInteractionListener {
    /**
     * Supplies the page descriptors by zero-based page index; the empty and prepop builders index
     * it the same way retrieveFormData counts pages.
     */
    private FormDescriptor mDescriptor;
    /**
     * Only its form id is read, for the photo folder and for the appinstance and appinstancekey
     * header attributes.
     */
    private InkworksListItem mItem;
    /**
     * Written as devrecv and startdatetime in the proc header and as firststroketime, in epoch
     * milliseconds, in the strokes header.
     */
    private Date mStartDate;
    /**
     * Replaced by the renderer's canvas on every savePage and retrieveFormData; saveForm uses its
     * context to open the data sources.
     */
    private RelativeLayout mFormCanvas;
    /**
     * Only read and written through its accessors here; savePage and retrieveFormData take the
     * page index as a parameter instead.
     */
    private int mPageToSave;
    /**
     * Has no time-zone field, so header timestamps are written in the device's default zone
     * without an offset, such as 2024-01-02T03:04:05.678.
     */
    private SimpleDateFormat mExternalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private SimpleDateFormat mInternalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Returns the live list, so a caller that changes it changes what this processor holds.
     */
    public List<UUID> getFormPhotos() {
        return mFormPhotos;
    }

    public void setFormPhotos(List<UUID> mFormPhotos) {
        this.mFormPhotos = mFormPhotos;
    }

    /**
     * Page cache: key is the zero-based page index; value maps "proc" to that page's field XML,
     * "strokes" to its stroke XML and "num" to an Integer stroke count. retrieveFormData, savePage
     * and loadPageDataFromParked each build a new map and assign it here, so readers of an older
     * map see no later changes.
     */
    private HashMap<Integer, HashMap<String, Object>> mPageStrings = new HashMap<>();
    /**
     * Every photo taken during this session; removals touch only mAttachedFormPhotos, so this list
     * keeps photos that were later detached.
     */
    private List<UUID> mFormPhotos = new ArrayList<>();
    /**
     * Gallery images to record as GALLERY_IMAGE attachments on the next saveForm, together with
     * their path and rotation.
     */
    private List<GalleryItem> mAttachedGalleryImages = new ArrayList<>();
    /**
     * Form photo ids to record as FORM_PHOTO attachments on the next saveForm; their paths are
     * rebuilt from the id by getFormPhotoPath.
     */
    private List<UUID> mAttachedFormPhotos = new ArrayList<>();


    public List<GalleryItem> getAttachedGalleryImages() {
        return mAttachedGalleryImages;
    }

    public void setAttachedGalleryImages(List<GalleryItem> attachedGalleryImages) {
        this.mAttachedGalleryImages = attachedGalleryImages;
    }

    public List<UUID> getAttachedFormPhotos() {
        return mAttachedFormPhotos;
    }

    public void setAttachedFormPhotos(List<UUID> attachedFormPhotos) {
        this.mAttachedFormPhotos = attachedFormPhotos;
    }

    public HashMap<Integer, HashMap<String, Object>> getPageStrings() {
        return mPageStrings;
    }

    public void setPageStrings(HashMap<Integer, HashMap<String, Object>> pageStrings) {
        this.mPageStrings = pageStrings;
    }

    /**
     * Only stores its arguments; the canvas is swapped for the renderer's canvas as soon as a page
     * is saved.
     */
    public FormProcessor(FormDescriptor descriptor, InkworksListItem item,
                         RelativeLayout formCanvas, Date startDate) {
        mDescriptor = descriptor;
        mItem = item;
        mFormCanvas = formCanvas;
        mStartDate = startDate;
    }



    /**
     * Builds the path as the form's photo folder followed by the UUID text and ".jpg". The folder
     * string is joined without adding a separator, and removeAttachedImage(String) compares
     * against this exact string.
     */
    public String getFormPhotoPath(UUID uuid) {
        return FileSystemAPI.getInstance().getFormPhotoFolder(
                InkworksService.getInstance().getMainInstance(), mItem.getFormId() + "") +
                uuid.toString() + ".jpg";
    }


    public int getPageToSave() {
        return mPageToSave;
    }

    public void setPageToSave(int pageToSave) {
        this.mPageToSave = pageToSave;
    }

    /**
     * The photo is both remembered and attached, so it is saved as an attachment unless it is
     * detached before saveForm.
     */
    public void addFormPhoto(UUID photo) {
        mFormPhotos.add(photo);
        attachFormPhoto(photo);
    }

    /**
     * Does not check for duplicates; attaching the same id twice creates two attachment rows in
     * saveForm.
     */
    public void attachFormPhoto(UUID photo) {
        mAttachedFormPhotos.add(photo);
    }

    /**
     * List.remove removes only the first equal element and does nothing if the item is absent.
     */
    public void removeAttachedImage(GalleryItem image) {
        mAttachedGalleryImages.remove(image);
    }

    public void removeAttachedImage(UUID image) {
        mAttachedFormPhotos.remove(image);
    }

    /**
     * Gallery images are checked first and then form photos, and only the first match is removed.
     * A form photo matches only when its path was built exactly as getFormPhotoPath builds it; a
     * path that matches nothing is ignored.
     */
    public void removeAttachedImage(String path) {
        for (GalleryItem item : mAttachedGalleryImages) {
            if (item.getPath().equals(path)) {
                removeAttachedImage(item);
                return;
            }
        }
        for (UUID item : mAttachedFormPhotos) {
            if (getFormPhotoPath(item).equals(path)) {
                removeAttachedImage(item);
                return;
            }
        }
    }

    public void attachGalleryImage(GalleryItem image) {
        mAttachedGalleryImages.add(image);
    }

    /**
     * Only gallery images carry a rotation; form photos and unknown paths give 0.
     */
    public int getAttachmentRotation(String path) {
        for (GalleryItem item : mAttachedGalleryImages) {
            if (item.getPath().equals(path)) {
                return item.getRotation();
            }
        }
        return 0;
    }

    /**
     * Writes a page whose fields are all unset and whose strokes section is empty, with a stroke
     * count of 0. The page number in the XML is one-based, so index 0 becomes pageno="1".
     */
    private HashMap<String, Object> saveEmptyPage(int pageNumber) {
        PageDescriptor descriptor = mDescriptor.getPageDescriptors().get(pageNumber);
        StringBuilder stringBuilderProc = new StringBuilder();
        StringBuilder stringBuilderStrokes = new StringBuilder();
        stringBuilderProc.append(getProcPageTag(pageNumber + 1));
        stringBuilderStrokes.append(getStrokesPageHeader(pageNumber + 1));
        saveEmptyElementContainer(descriptor, stringBuilderProc);
        stringBuilderProc.append(getProcPageCloser());
        stringBuilderStrokes.append(getStrokesPageCloser());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("proc", stringBuilderProc.toString());
        hashMap.put("strokes", stringBuilderStrokes.toString());
        hashMap.put("num", 0);
        return hashMap;
    }

    /**
     * Walks a container and its nested panels, writing every field as unset. The panel test
     * compares classes exactly, so only a container whose class is DynamicPanel itself is wrapped
     * in a repeating element. A repeating panel gets a single empty instance with id 0.
     */
    private void saveEmptyElementContainer(
            ElementContainer container, StringBuilder stringBuilderProc
    ) {
        boolean isRepeatingPanel = container.getClass().equals(DynamicPanel.class);
        if (isRepeatingPanel) {
            DynamicPanel panel = (DynamicPanel) container;
            if (panel.isRepeatingPanel()) {
                stringBuilderProc.append("<repeating fieldid=\"");
                stringBuilderProc.append(panel.getFieldId());
                stringBuilderProc.append("\">\n    <instance id=\"0\">\n");
            }
        }
        // Drawing fields and tick boxes write their not-ticked value with ticked="false", radio
        // buttons write an empty ticked="false" value, and every other field writes a value-less
        // tag.
        for (FieldDescriptor fieldDescriptor : container.getFieldDescriptorList()) {
            if (fieldDescriptor.getClass().equals(DrawingFieldDescriptor.class)) {
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                ((DrawingFieldDescriptor) fieldDescriptor).getNotTickedValue(),
                                true,
                                "false"
                        )
                );
            } else if (fieldDescriptor.getClass().equals(TickBoxDescriptor.class)) {
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                ((TickBoxDescriptor) fieldDescriptor).getNotTickedValue(),
                                true,
                                "false"
                        )
                );
            } else if (fieldDescriptor.getClass().equals(RadioButtonDescriptor.class)) {
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                "",
                                true,
                                "false"
                        )
                );
            } else {
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                "",
                                false,
                                "false"
                        )
                );
            }
        }
        // Grouped radio buttons are kept apart from the field list, so each group is written here
        // as unticked.
        for (String key : container.getRadioButtonGroupHashmap().keySet()) {
            for (RadioButtonDescriptor radioButtonDescriptor :
                    container.getRadioButtonGroupHashmap().get(key)) {
                stringBuilderProc.append(
                        getProcFieldTag(
                                radioButtonDescriptor.getFieldId(),
                                "",
                                true,
                                "false"
                        )
                );
            }
        }
        // Nested panels are written before the closing tag below, so inside a repeating panel
        // their fields land in instance 0.
        for (DynamicPanel panel : container.getDynamicPanelList()) {
            saveEmptyElementContainer(panel, stringBuilderProc);
        }
        // Closes the wrapper under the same condition that opened it, so the tags stay balanced.
        if (isRepeatingPanel && ((DynamicPanel) container).isRepeatingPanel()) {
            stringBuilderProc.append("    </instance>\n</repeating>");
        }
    }

    /**
     * Builds a page that was never opened on screen but has prepopulated data, matching fields by
     * field name. The output has the same layout and zero stroke count as saveEmptyPage.
     */
    public HashMap<String, Object> saveOnlyPrepopPage(int pageNumber,
                                                      HashMap<String, PrepopField> prepopFields) {
        PageDescriptor descriptor = mDescriptor.getPageDescriptors().get(pageNumber);
        StringBuilder stringBuilderProc = new StringBuilder();
        StringBuilder stringBuilderStrokes = new StringBuilder();
        stringBuilderProc.append(getProcPageTag(pageNumber + 1));
        stringBuilderStrokes.append(getStrokesPageHeader(pageNumber + 1));
        savePrepopOnlyElementContainer(descriptor, stringBuilderProc, prepopFields);
        stringBuilderProc.append(getProcPageCloser());
        stringBuilderStrokes.append(getStrokesPageCloser());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("proc", stringBuilderProc.toString());
        hashMap.put("strokes", stringBuilderStrokes.toString());
        hashMap.put("num", 0);
        return hashMap;
    }

    private void savePrepopOnlyElementContainer(
            ElementContainer container, StringBuilder stringBuilderProc,
            HashMap<String, PrepopField> prepopFields) {
        // A hidden container and all of its nested panels are written as unset, ignoring any
        // prepopulated values.
        if (!container.shouldShow()) {
            saveEmptyElementContainer(container, stringBuilderProc);
            return;
        }
        boolean isRepeatingPanel = container.getClass().equals(DynamicPanel.class);
        if (isRepeatingPanel) {
            DynamicPanel panel = (DynamicPanel) container;
            if (panel.isRepeatingPanel()) {
                stringBuilderProc.append("<repeating fieldid=\"");
                stringBuilderProc.append(panel.getFieldId());
                stringBuilderProc.append("\">\n    <instance id=\"0\">\n");
            }
        }
        for (FieldDescriptor fieldDescriptor : container.getFieldDescriptorList()) {
            PrepopField prepopField = null;
            // Prepopulated values are keyed by field name, while the XML uses the field id.
            if (prepopFields.containsKey(fieldDescriptor.getFieldName())) {
                prepopField = prepopFields.get(fieldDescriptor.getFieldName());
            }
            // A field without a prepopulated value is written exactly as saveEmptyElementContainer
            // would write it.
            if (null == prepopField) {
                if (fieldDescriptor.getClass().equals(DrawingFieldDescriptor.class)) {
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    fieldDescriptor.getFieldId(),
                                    ((DrawingFieldDescriptor) fieldDescriptor).getNotTickedValue(),
                                    true,
                                    "false"
                            )
                    );
                } else if (fieldDescriptor.getClass().equals(TickBoxDescriptor.class)) {
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    fieldDescriptor.getFieldId(),
                                    ((TickBoxDescriptor) fieldDescriptor).getNotTickedValue(),
                                    true,
                                    "false"
                            )
                    );
                } else if (fieldDescriptor.getClass().equals(RadioButtonDescriptor.class)) {
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    fieldDescriptor.getFieldId(),
                                    "",
                                    true,
                                    "false"
                            )
                    );
                } else {
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    fieldDescriptor.getFieldId(),
                                    "",
                                    false,
                                    "false"
                            )
                    );
                }
            } else if (fieldDescriptor.getClass().equals(DrawingFieldDescriptor.class)) {
                // Drawing fields ignore any prepopulated value and are always written as not
                // ticked.
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                ((DrawingFieldDescriptor) fieldDescriptor).getNotTickedValue(),
                                true,
                                "false"
                        )
                );
            } else if (fieldDescriptor.getClass().equals(TickBoxDescriptor.class)) {
                // Boolean.parseBoolean is true only for "true" in any case. So "TRUE" writes value
                // "TRUE" with ticked="true", while "yes" or "1" writes an empty unticked value.
                boolean isTicked = Boolean.parseBoolean(prepopField.getFieldValue());
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                isTicked ? prepopField.getFieldValue() : "",
                                true,
                                isTicked ? "true" : "false"
                        )
                );
            } else if (fieldDescriptor.getClass().equals(RadioButtonDescriptor.class)) {
                // Radio buttons in the field list use the same rule as tick boxes and write the
                // prepopulated text itself as the value.
                boolean isTicked = Boolean.parseBoolean(prepopField.getFieldValue());
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                isTicked ? prepopField.getFieldValue() : "",
                                true,
                                isTicked ? "true" : "false"
                        )
                );
            } else if (fieldDescriptor.getClass().equals(ISOFieldDescriptor.class)) {
                ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) fieldDescriptor;
                // Upper-casing applies only when the lower-cased format contains "uppercase" and
                // not "lowercase". "UpperCase" turns "ab1" into "AB1", while "uppercase,lowercase"
                // leaves the value as it is.
                String format = isoFieldDescriptor.getFdtFormat().toLowerCase();
                if (format.contains("uppercase") && !format.contains("lowercase")) {
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    fieldDescriptor.getFieldId(),
                                    prepopField.getFieldValue().toUpperCase(),
                                    false,
                                    "false"
                            )
                    );
                } else {
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    fieldDescriptor.getFieldId(),
                                    prepopField.getFieldValue(),
                                    false,
                                    "false"
                            )
                    );
                }
            } else {
                stringBuilderProc.append(
                        getProcFieldTag(
                                fieldDescriptor.getFieldId(),
                                prepopField.getFieldValue(),
                                false,
                                "false"
                        )
                );
            }
        }
        // Grouped radio buttons follow the same ticking rule, but a ticked one writes its
        // descriptor's ticked value rather than the prepopulated text.
        for (String key : container.getRadioButtonGroupHashmap().keySet()) {
            for (RadioButtonDescriptor radioButtonDescriptor :
                    container.getRadioButtonGroupHashmap().get(key)) {
                PrepopField prepopField = null;
                if (prepopFields.containsKey(radioButtonDescriptor.getFieldName())) {
                    prepopField = prepopFields.get(radioButtonDescriptor.getFieldName());
                }
                if (null == prepopField) {
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    radioButtonDescriptor.getFieldId(),
                                    "",
                                    true,
                                    "false"
                            )
                    );
                } else {
                    boolean isTicked = Boolean.parseBoolean(prepopField.getFieldValue());
                    stringBuilderProc.append(
                            getProcFieldTag(
                                    radioButtonDescriptor.getFieldId(),
                                    isTicked ? radioButtonDescriptor.getTickedValue() : "",
                                    true,
                                    isTicked ? "true" : "false"
                            )
                    );
                }
            }
        }
        // Nested panels repeat the visibility check themselves, so a hidden child is written as
        // unset even when its parent is shown.
        for (DynamicPanel panel : container.getDynamicPanelList()) {
            savePrepopOnlyElementContainer(panel, stringBuilderProc, prepopFields);
        }
        if (isRepeatingPanel && ((DynamicPanel) container).isRepeatingPanel()) {
            stringBuilderProc.append("    </instance>\n</repeating>");
        }
    }



    /**
     * Replaces one panel's placeholders in a page's proc and strokes text with real values from
     * the dynamic fields, and returns a new map unless the panel's record is missing. The hide
     * parameter carries the parent's effective visibility. The panel's values are used only when
     * both that flag and the panel's own shouldShow are true; otherwise the not-shown values are
     * substituted.
     */
    private HashMap<String, Object> fixPanel(HashMap<String, Object> hashMapPage,
                                             DynamicPanel panel, boolean hide,
                                             HashMap<String, DynamicField> dynamicFieldHashMap,
                                             HashMap<String,
                                                     List<RadioButtonDescriptor>
                                                     > radioButtonDescriptorHashMap) {
        String procPage = (String) hashMapPage.get("proc");
        String strokePage = (String) hashMapPage.get("strokes");
        int numStrokes = (int) hashMapPage.get("num");
        // A panel counts as shown only when every enclosing panel is shown as well, because this
        // flag is passed down to the nested calls below.
        boolean shouldShow = hide && panel.shouldShow();
        HashMap<String, Object> returnMap = new HashMap<>();

        // A repeating panel was written as a single DYNAMICPANEL placeholder whose record holds
        // the whole repeating XML, so one replacement covers all its instances.
        if (panel.isRepeatingPanel()) {
            String panelFieldId = panel.getFieldId();
            DynamicField dynamicField = dynamicFieldHashMap.get(panelFieldId);
            // Without a record the page is returned unchanged and its placeholders stay in the
            // text.
            if (dynamicField == null) {
                return hashMapPage;
            }
            // The shown value is already built XML, so it is substituted without escaping. The
            // not-shown value set by handlePanel is "", so a hidden repeating panel disappears
            // from the output.
            procPage = procPage.replace("<repeating fieldid=\"DYNAMICPANEL¬¬" + panelFieldId + "\"></repeating>",
                    shouldShow ? dynamicField.getShownValue() : dynamicField.getNotShownValue());
            if (dynamicField.getStrokesValue() != null) {
                String strokesPlaceholder = "            <stroke fieldid=\"DYNAMICPANEL¬¬" + panelFieldId + "\">" + getStrokeCloser();
                // fixPageStringForSending applies every page's panels to each page. Counting
                // strokes only when the placeholder was present keeps panels from other pages from
                // inflating this page's stroke count.
                boolean hasPlaceholder = strokePage.contains(strokesPlaceholder);
                strokePage = strokePage.replace(strokesPlaceholder,
                        shouldShow ? dynamicField.getStrokesValue() : "");

                if (shouldShow && hasPlaceholder) {
                    numStrokes += dynamicField.getNumberOfStrokes();
                }
            }
            returnMap.put("proc", procPage);
            returnMap.put("strokes", strokePage);
            returnMap.put("num", numStrokes);
        } else {
            // Non-repeating panels keep one record per field, each with its own value and ticked
            // placeholders.
            for (FieldDescriptor fieldDescriptor : panel.getFieldDescriptorList()) {
                String fieldId = fieldDescriptor.getFieldId();
                DynamicField dynamicField = dynamicFieldHashMap.get(fieldId);
                if (dynamicField == null) {
                    continue;
                }

                // Only tick boxes, radio buttons and drawing fields were written with a
                // DYNAMICTICKED placeholder; a hidden panel forces ticked="false".
                if (fieldDescriptor.getClass().equals(TickBoxDescriptor.class) ||
                        fieldDescriptor.getClass().equals(RadioButtonDescriptor.class) ||
                        fieldDescriptor.getClass().equals(DrawingFieldDescriptor.class)) {

                    procPage = procPage.replace("ticked=\"DYNAMICTICKED¬¬" + fieldId + "\"", "ticked=\"" + (shouldShow ? (dynamicField.isTicked() ? "true" : "false") : "false") + "\"");
                }

                // The real value is escaped here because the placeholder, not the value, went
                // through getProcFieldTag. An empty value therefore leaves an empty value element,
                // such as ">DYNAMIC¬¬F1<" becoming "><".
                procPage = procPage.replace(">DYNAMIC¬¬" + fieldId + "<", ">" + replaceXMLchars(shouldShow ? dynamicField.getShownValue() : dynamicField.getNotShownValue()) + "<");
                if (dynamicField.getStrokesValue() != null) {
                    String strokesPlaceholder = "            <stroke fieldid=\"DYNAMICSTROKES¬¬" + fieldId + "\">" + getStrokeCloser();
                    boolean hasPlaceholder = strokePage.contains(strokesPlaceholder);
                    strokePage = strokePage.replace(strokesPlaceholder,
                            shouldShow ? dynamicField.getStrokesValue() : "");
                    if (shouldShow && hasPlaceholder) {
                        numStrokes += dynamicField.getNumberOfStrokes();
                    }
                }
            }

            // Radio buttons with a repeating index above -1 belong to repeating-panel XML and have
            // no placeholder of their own, so they are skipped.
            for (List<RadioButtonDescriptor> list : panel.getRadioButtonGroupHashmap().values()) {
                for (RadioButtonDescriptor descriptor : list) {
                    if (descriptor.getRepeatingIndex() > -1) {
                        continue;
                    }
                    String fieldId = descriptor.getFieldId();
                    DynamicField dynamicField = dynamicFieldHashMap.get(fieldId);
                    if (dynamicField == null) {
                        continue;
                    }
                    procPage = procPage.replace("ticked=\"DYNAMICTICKED¬¬" + fieldId + "\"", "ticked=\"" + (shouldShow ? (dynamicField.isTicked() ? "true" : "false") : "false") + "\"");
                    // A radio button shows its ticked value only when the panel is shown and the
                    // button is ticked. In every other case it shows the not-shown value, which is
                    // its not-ticked value or "".
                    procPage = procPage.replace(">DYNAMIC¬¬" + fieldId + "<", ">" + replaceXMLchars(shouldShow ? (dynamicField.isTicked() ? dynamicField.getShownValue() : dynamicField.getNotShownValue()) : dynamicField.getNotShownValue()) + "<");
                }
            }

            returnMap.put("proc", procPage);
            returnMap.put("strokes", strokePage);
            returnMap.put("num", numStrokes);

            // Each nested panel receives the map produced so far and this panel's effective
            // visibility, so replacements accumulate through the whole tree.
            for (DynamicPanel panel2 : panel.getDynamicPanelList()) {
                returnMap = fixPanel(returnMap, panel2, shouldShow, dynamicFieldHashMap, radioButtonDescriptorHashMap);
            }
        }
        return returnMap;
    }

    /**
     * Resolves all placeholders in one page's strings by applying every page's panels in turn.
     * Only panels with a placeholder on this page change the text or its count. It reads
     * mRenderer, so savePage must have run first.
     */
    private HashMap<String, Object> fixPageStringForSending(
            HashMap<String, Object> stringsMap, HashMap<String, DynamicField> hashMap) {
        // The renderer's page map is copied before it is iterated.
        Iterator<PageDescriptor> iterator = new HashMap<>(mRenderer.getPageServer().getPages()).values().iterator();
        while (iterator.hasNext()) {
            PageDescriptor pageDescriptor = iterator.next();

            List<DynamicPanel> arrayList = pageDescriptor.getDynamicPanelList();
            // Each fixPanel result is fed into the next call, so the returned map carries every
            // replacement made for this page.
            HashMap<String, Object> hashMap2 = stringsMap;
            for (DynamicPanel panel: arrayList) {
                HashMap<String, Object> hashMap3 = fixPanel(hashMap2, panel, true, hashMap, panel.getRadioButtonGroupHashmap());
                hashMap2 = hashMap3;
            }
            stringsMap = hashMap2;
        }
        return stringsMap;
    }

    private boolean hasValue(List<CustomCheckBox> list) {
        for (CustomCheckBox checkBox: list) {
            if (checkBox.isChecked()) {
                return true;
            }
        }
        return false;
    }

    public void handleCanSendForm(String saveResult) {
        saveResult.equals("saved");
    }

    /**
     * Set by savePage and read by fixPageStringForSending and the repeating-panel lookups; it
     * stays null until a page has been saved.
     */
    private FormRenderer mRenderer = null;


    @Override
    public void onGalleryFragmentInteraction(Uri uri) {

    }

    /**
     * Re-serializes the current page, fills in every other page and joins them into {"saved",
     * procXml, strokesXml}. If the send check fails, it returns a one-element array holding that
     * check's result. dynamicFields is filled as a side effect for saveForm to store. Work is done
     * on a copy of the cache, which replaces mPageStrings only on success.
     */
    public String[] retrieveFormData(boolean shouldSend, int pageToSave, FormRenderer renderer,
                                     PrepopDataSource dataSource,
                                     HashMap<String, DynamicField> dynamicFields,
                                     boolean toPark) {
        // Uses the renderer's current canvas so that later view and context lookups target the
        // displayed form.
        mFormCanvas = renderer.getFormCanvas();
        // Because this is a copy, an early return after a failed send check leaves the cached
        // pages untouched.
        HashMap<Integer, HashMap<String, Object>> pageStrings = new HashMap<>(mPageStrings);
        // Saving the current page first includes values typed since the last page change and
        // collects the dynamic field records that the send check and fixPanel read.
        savePage(pageToSave, shouldSend, renderer, dynamicFields, pageStrings);

        PrepopForm mPrepopForm = renderer.getPrepopForm();

        // Any result other than "saved" stops the save and is passed back to the caller as the
        // only array element.
        if (shouldSend) {
            CanFormSendAsync_Conditional canFormSend =
                    new CanFormSendAsync_Conditional(
                            null, dataSource, pageStrings,
                                    renderer, mPrepopForm, dynamicFields
                    );
            String result = canFormSend.canFormSend();
            if (!result.equals("saved")) {
                return new String[] {result};
            }
        }

        int size = mDescriptor.getPageDescriptors().size();
        int numStrokes = 0;

        // Stays null when there is no prepop form or the query throws; unsaved pages are then
        // written empty. If two prepopulated fields share a name, the later one wins.
        HashMap<String, PrepopField> prepopFieldHashMap = null;
        if (mPrepopForm != null) {
            List<PrepopField> prepopFields = null;
            try {
                dataSource.open(false);
                prepopFields = dataSource.getPrepopFields(mPrepopForm.getColumnIndex());
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                dataSource.close();
            }
            if (prepopFields != null) {
                prepopFieldHashMap = new HashMap<>();
                for (PrepopField prepopField : prepopFields) {
                    prepopFieldHashMap.put(prepopField.getFieldName(), prepopField);
                }
            }
        }


        // Cached pages: when sending, a hidden page becomes empty and a shown page gets its
        // placeholders resolved; when not sending, the cached text is kept. Uncached pages get
        // prepopulated output when prepop data exists and the page is shown or the form is not
        // being sent; otherwise they are written empty. Only the kept, resolved and prepopulated
        // branches add to the stroke total.
        for (int pageIndex = 0; pageIndex < size; pageIndex++) {
            if (pageStrings.containsKey(pageIndex)) {
                if (shouldSend && !renderer.getPageServer().getPages().get(pageIndex).shouldShow()) {
                    HashMap<String, Object> hashMap1 = (HashMap<String, Object>) saveEmptyPage(pageIndex);
                    pageStrings.remove(pageIndex);
                    pageStrings.put(pageIndex, hashMap1);
                } else {
                    HashMap<String, Object> hashMap1 = (HashMap<String, Object>) pageStrings.get(pageIndex);
                    if (shouldSend) {
                        // The resolved strings go into new maps, so the cached entry is replaced
                        // rather than edited, and the replacement then reaches mPageStrings below.
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) fixPageStringForSending((HashMap<String, Object>) hashMap1.clone(), dynamicFields);
                        numStrokes += (int) hashMap.get("num");
                        pageStrings.remove(pageIndex);
                        pageStrings.put(pageIndex, hashMap);
                    } else {
                        numStrokes += (int) hashMap1.get("num");
                    }
                }
            } else {
                if (prepopFieldHashMap != null && (!shouldSend || renderer.getPageServer().getPages().get(pageIndex).shouldShow())) {
                    HashMap<String, Object> hashMap1 = saveOnlyPrepopPage(pageIndex, prepopFieldHashMap);
                    numStrokes += (int) hashMap1.get("num");
                    pageStrings.put(pageIndex, hashMap1);
                } else {
                    HashMap<String, Object> hashMap1 = saveEmptyPage(pageIndex);
                    pageStrings.put(pageIndex, hashMap1);
                }
            }
        }

        // From here on the cache holds this call's output, including pages resolved for sending
        // and pages built from prepop data.
        mPageStrings = new HashMap<>(pageStrings);

        StringBuilder finalStringBuilderProc = new StringBuilder();
        StringBuilder finalStringBuilderStrokes = new StringBuilder();
        // The end time is taken separately for each header, so the two headers can differ by a few
        // milliseconds.
        finalStringBuilderProc.append(getProcFormHeader(mItem.getFormId(), mStartDate, new Date()));
        finalStringBuilderStrokes.append(getStrokesFormHeader(mItem.getFormId(), mStartDate, new Date(), numStrokes));

        // Parked output has the form "header§-§page§-§page§-§closer". loadPageDataFromParked
        // splits on these markers and drops the first and last segments.
        if (!shouldSend) {
            finalStringBuilderProc.append("§-§");
            finalStringBuilderStrokes.append("§-§");
        }

        // Every index up to size was filled by the loop above, so pages are joined in index order
        // with no gaps.
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> hashMap = pageStrings.get(i);
            String procPageString = (String) hashMap.get("proc");
            String strokesPageString = (String) hashMap.get("strokes");
            finalStringBuilderProc.append(procPageString);
            finalStringBuilderStrokes.append(strokesPageString);
            if (!shouldSend) {
                finalStringBuilderProc.append("§-§");
                finalStringBuilderStrokes.append("§-§");
            }
        }


        finalStringBuilderProc.append(getProcFormCloser());
        finalStringBuilderStrokes.append(getStrokesFormCloser());
        String finalProcString = finalStringBuilderProc.toString();
        // A page with no strokes has its unassigned start and end tags directly next to each
        // other, and this exact pair is collapsed into a self-closing tag.
        String finalStrokesString = finalStringBuilderStrokes.toString()
                .replace("<unassigned>\n          </unassigned>", "<unassigned />");
        return new String[] {"saved", finalProcString, finalStrokesString};
    }

    /**
     * Builds the XML through retrieveFormData and, on success, stores it on the transaction and
     * updates the prepop form, dynamic fields and attachments. It returns "saved" on success, or
     * the send check's result without writing anything.
     */
    public String saveForm(boolean shouldSend, int pageToSave,
                           FormRenderer renderer, Transaction transaction, boolean toPark) {
        // Registers the renderer with the service before the send check and serialization run.
        InkworksService.getInstance().setCurrentRenderer(renderer);
        PrepopDataSource dataSource = new PrepopDataSource(mFormCanvas.getContext());
        HashMap<String, DynamicField> dynamicFields = new HashMap<>();
        String[] data = retrieveFormData(shouldSend, pageToSave,
                renderer, dataSource, dynamicFields, toPark);

        if (!data[0].equals("saved")) {
            return data[0];
        }

        // Element 1 is the proc XML and element 2 the strokes XML, as built at the end of
        // retrieveFormData.
        transaction.setPenDataXml(data[1]);
        transaction.setStrokesXml(data[2]);

        // An "AutoSaved" transaction gets its sent date set; any other status gets its saved time
        // set.
        if (transaction.getStatus().equals("AutoSaved")) {
            transaction.setSentDate(new Date());
        } else {
            transaction.setSavedDateTime(new Date());
        }
        // "Awaiting" is moved on to "Sending" near the end, once the attachments have been
        // recorded.
        if (shouldSend) {
            transaction.setStatus("Awaiting");
        }

        //set prepoplinking and update prepopform if we must hide it
        long prepopId = renderer.getPrepopForm() == null ? -1 : renderer.getPrepopForm().getPrepopId();
        // -1 marks a transaction without a prepop form, and in that case the prepop form record is
        // not touched.
        transaction.setPrepopId(prepopId);
        if (prepopId != -1) {
            transaction.setPrepopName(renderer.getPrepopForm().getPrepopName());
            try {
                // The prepop form becomes "Awaiting" on send and "Parked" otherwise. Only
                // android.database.SQLException is caught, and the source is closed in either
                // case.
                dataSource.open(true);
                PrepopForm prepopForm = dataSource.getPrepopForm(prepopId);
                prepopForm.setPrepopStatus(shouldSend ? "Awaiting" : "Parked");
                dataSource.insertOrUpdatePrepopForm(prepopForm);
            } catch (SQLException exception) {
                Log.e(
                        FormProcessor.class.getName(),
                        "SQLException hiding prepop form: " + exception.toString(),
                        exception
                );
            } finally {
                dataSource.close();
            }
        }


        // A column index of -1 means the transaction has not been stored yet, so it is created;
        // otherwise it is updated. The stored object replaces the local one so that its column
        // index can be used below.
        TransactionDataSource transactionDataSource = new TransactionDataSource(mFormCanvas.getContext());
        try {
            transactionDataSource.open(true);
            if (transaction.getColumnIndex() == -1) {
                Transaction transaction2 = null;
                try {
                    transaction2 = transactionDataSource.createTransaction(transaction);
                } catch (Exception exception) {
                    Log.e(
                            FormProcessor.class.getName(),
                            "saveForm - Exception creating Transaction: " + exception.toString(),
                            exception
                    );
                }
                while (null == transaction2) {
                    try {
                        Thread.sleep(500);
                        transaction2 = transactionDataSource.createTransaction(transaction);
                    } catch (Exception exception) {
                        Log.e(
                                FormProcessor.class.getName(),
                                "saveForm - Exception creating Transaction: " + exception.toString(),
                                exception
                        );
                    }
                }
                transaction = transaction2;
            } else {
                transaction = transactionDataSource.updateTransaction(transaction);
            }
        } catch (Exception exception) {
            Log.e(
                    FormProcessor.class.getName(),
                    "saveForm - Exception saving Transaction: " + exception.toString(),
                    exception
            );
        } finally {
            transactionDataSource.close();
        }
        // This row id links the dynamic field and attachment rows written below to the
        // transaction.
        long transactionColumnId = transaction.getColumnIndex();


        DynamicFieldDataSource dynamicFieldDataSource = renderer.getDynamicFieldDataSource();

        // When sending, the stored dynamic fields are deleted because the sent XML already holds
        // their resolved values.
        if (shouldSend) {
            try {
                dynamicFieldDataSource.open(true);
                dynamicFieldDataSource.deleteTransactionDynamicFields(transactionColumnId);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                dynamicFieldDataSource.close();
            }
        } else {
            //save dynamic fields
            try {
                // Existing rows are deleted before reinsertion, so fields dropped since the last
                // save do not linger.
                dynamicFieldDataSource.open(true);
                dynamicFieldDataSource.deleteTransactionDynamicFields(transactionColumnId);
                // Setting the column index to -1 before the insert-or-update turns every field
                // into a new row owned by this transaction.
                for (String fieldId : dynamicFields.keySet()) {
                    DynamicField dynamicField = dynamicFields.get(fieldId);
                    dynamicField.setColumnIndex(-1);
                    dynamicField.setTransactionId(transactionColumnId);
                    dynamicFieldDataSource.insertOrUpdateDynamicField(dynamicField);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                dynamicFieldDataSource.close();
            }
            // The renderer gets the collected records so that later page saves start from them.
            renderer.setDynamicFields(dynamicFields);
        }

        //save gallery images and form photos used
        AttachedPhotoDataSource attachedPhotoDataSource =
                new AttachedPhotoDataSource(mFormCanvas.getContext());
        // Attachments are replaced rather than merged: the transaction's rows are deleted and
        // every attached item is written again with status "Sending".
        try {
            attachedPhotoDataSource.open(true);
            attachedPhotoDataSource.deleteTransactionPhotos(transactionColumnId);
            // Loops over copies, so changes made to the live lists during the writes do not affect
            // the loop.
            ArrayList<UUID> formPhotos = new ArrayList<>(mAttachedFormPhotos);
            for (UUID uuid : formPhotos) {
                AttachedPhoto newAttachment = new AttachedPhoto();
                newAttachment.setColumnIndex(-1);
                // Form photos are stored by UUID and rebuilt path with image id -1; gallery images
                // below store their thumbnail id, path and rotation with an empty UUID.
                newAttachment.setImageType(AttachedPhoto.FORM_PHOTO);
                newAttachment.setImagePath(getFormPhotoPath(uuid));
                newAttachment.setImageUUID(uuid.toString());
                newAttachment.setTransactionId(transactionColumnId);
                newAttachment.setStatus("Sending");
                newAttachment.setImageId(-1);
                attachedPhotoDataSource.insertOrUpdateAttachedPhoto( newAttachment);
            }
            ArrayList<GalleryItem> galleryItems = new ArrayList<>(mAttachedGalleryImages);
            for (GalleryItem item : galleryItems) {
                AttachedPhoto newAttachment = new AttachedPhoto();
                newAttachment.setColumnIndex(-1);
                newAttachment.setImageType(AttachedPhoto.GALLERY_IMAGE);
                newAttachment.setImageId(item.getThumbId());
                newAttachment.setTransactionId(transactionColumnId);
                newAttachment.setStatus("Sending");
                newAttachment.setImagePath(item.getPath());
                newAttachment.setRotation(item.getRotation());
                newAttachment.setImageUUID("");
                attachedPhotoDataSource.insertOrUpdateAttachedPhoto(newAttachment);
            }
            // The transaction source was closed above, so it is reopened for this update and
            // closed again in the finally block.
            if (transaction.getStatus().equals("Awaiting")) {
                transactionDataSource.open(true);
                transaction.setStatus("Sending");
                transactionDataSource.updateTransaction(transaction);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            attachedPhotoDataSource.close();
            transactionDataSource.close();
        }
        return "saved";
    }

    /**
     * Saves one page for navigation without sending: the cache and the renderer's dynamic fields
     * are both replaced with the new results.
     */
    public void savePage(int pageToSave, FormRenderer renderer) {
        HashMap<String, DynamicField> dynamicFields = new HashMap<>();
        HashMap<Integer, HashMap<String, Object>> pageStrings = new HashMap<>(mPageStrings);
        savePage(pageToSave, false, renderer, dynamicFields, pageStrings);
        mPageStrings = pageStrings;
        renderer.setDynamicFields(dynamicFields);
    }

    /**
     * Serializes one page from the live views into pageStrings under its index. Top-level fields
     * get real values, panel fields get placeholders, and dynamicFields collects their records.
     * Renderer collections are copied first, so the walk works on stable copies.
     */
    public void savePage(int pageToSave, boolean shouldSend,
                         FormRenderer renderer, HashMap<String, DynamicField> dynamicFields,
                         HashMap<Integer, HashMap<String, Object>> pageStrings) {
        // Must come first, because the repeating-panel handlers read mRenderer while walking this
        // page.
        mRenderer = renderer;
        // Existing records are merged in first, so fields from other pages stay in the map that
        // later gets stored.
        dynamicFields.putAll(renderer.getDynamicFields());
        // Shared across the whole page, so a special ISO field id outside repeating panels is
        // written only once.
        List<String> handledSpecialISOs = new ArrayList<>();
        PageDescriptor descriptor = mDescriptor.getPageDescriptors().get(pageToSave);
        HashMap<String, SpecialISOManager> specialISOManagerHashMap =
                new HashMap<>(renderer.getSpecialIsoManagers());
        HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> repeatingFieldHashmap =
                new HashMap<>(renderer.getRepeatingFields());
        HashMap<DynamicPanel, List<List<ElementDescriptor>>> repeatingDescriptors =
                new HashMap<>(renderer.getRepeatingDescriptors());
        mFormCanvas = renderer.getFormCanvas();
        HashMap<String, View> allElements = new HashMap<>(renderer.getAllViews());
        StringBuilder stringBuilderProc = new StringBuilder();
        StringBuilder stringBuilderStrokes = new StringBuilder();

        // Uses the descriptor's own page number, while the empty and prepop builders use index +
        // 1.
        stringBuilderProc.append(getProcPageTag(descriptor.getPageNumber()));
        stringBuilderStrokes.append(getStrokesPageHeader(descriptor.getPageNumber()));

        int numberOfStrokes = 0;
        // The count covers only top-level strokes; panel strokes are added later by fixPanel when
        // sending.
        for (FieldDescriptor fieldDescriptor : descriptor.getFieldDescriptorList()) {
            numberOfStrokes += handleFieldDescriptor(
                    fieldDescriptor,
                    shouldSend, stringBuilderProc,
                    stringBuilderStrokes, repeatingFieldHashmap,
                    specialISOManagerHashMap, handledSpecialISOs,
                    allElements);
        }

        // The initial true flag means the page itself imposes no hiding on its panels.
        for (DynamicPanel panel : descriptor.getDynamicPanelList()) {
            handlePanel(
                    panel, shouldSend, stringBuilderProc, stringBuilderStrokes,
                    descriptor, repeatingDescriptors, true, dynamicFields,
                    repeatingFieldHashmap, specialISOManagerHashMap,
                    handledSpecialISOs, allElements
            );
        }

        // Radio buttons with a repeating index above -1 belong to repeating panels, whose own
        // output covers them.
        for (String key : descriptor.getRadioButtonGroupHashmap().keySet()) {
            for (RadioButtonDescriptor descriptor1 : descriptor.getRadioButtonGroupHashmap().get(key)) {
                if (descriptor1.getRepeatingIndex() > -1) {
                    continue;
                }

                // The view is looked up by field id, and a ticked button writes its ticked value
                // while an unticked one writes an empty value.
                CustomRadioButton radioButton = (CustomRadioButton) allElements.get(descriptor1.getFieldId());
                stringBuilderProc.append(
                        getProcFieldTag(
                                descriptor1.getFieldId(),
                                radioButton.isChecked() ? descriptor1.getTickedValue() : "",
                                true,
                                radioButton.isChecked() ? "true" : "false"
                        )
                );
            }
        }

        stringBuilderProc.append(getProcPageCloser());
        stringBuilderStrokes.append(getStrokesPageCloser());
        HashMap<String, Object> pageData = new HashMap<>();
        pageData.put("proc", stringBuilderProc.toString());
        pageData.put("strokes", stringBuilderStrokes.toString());
        pageData.put("num", numberOfStrokes);

        // Any older entry for this page is replaced by the new one.
        if (pageStrings.containsKey(pageToSave)) {
            pageStrings.remove(pageToSave);
        }
        pageStrings.put(pageToSave, pageData);
    }

    /**
     * Two modes. A repeating panel's full XML, for all instances with real values, is built into
     * separate builders, stored as one DynamicField and replaced by a single DYNAMICPANEL
     * placeholder. A non-repeating panel's fields each get a record and placeholders, and nested
     * panels recurse.
     */
    private void handlePanel(DynamicPanel panel, boolean shouldSend, StringBuilder stringBuilderProc,
                             StringBuilder stringBuilderStrokes, PageDescriptor pageDescriptor,
                             HashMap<DynamicPanel, List<List<ElementDescriptor>>> repeatingDescriptors,
                             boolean hidden,
                             HashMap<String, DynamicField> dynamicFields,
                             HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>>
                                     mRepeatingFields,
                             HashMap<String, SpecialISOManager> specialISOManagerHashMap,
                             List<String> handledSpecialISOs,
                             HashMap<String, View> allElementsByDynamicPanel) {
        // The hidden parameter is not consulted on this path; visibility is stored as the ticked
        // flag and applied later by fixPanel.
        if (panel.isRepeatingPanel()) {
            // One inner list per instance; the list position becomes the instance id, counting
            // from 0.
            List<List<ElementDescriptor>> descriptors = repeatingDescriptors.get(panel);
            StringBuilder stringBuilderProc2 = new StringBuilder();
            StringBuilder stringBuilderStrokes2 = new StringBuilder();
            stringBuilderProc2.append("<repeating fieldid=\"");
            stringBuilderProc2.append(panel.getFieldId());
            stringBuilderProc2.append("\">\n");
            int strokesNumber = 0;
            // For two rows the output is instance id="0" followed by instance id="1", each closed
            // before the next opens.
            for (int rowSet = 0; rowSet < descriptors.size(); rowSet++) {
                stringBuilderProc2 = stringBuilderProc2.append("    <instance id=\"").append(rowSet).append("\">\n");
                List<ElementDescriptor> seperatedRowDescriptors = descriptors.get(rowSet);

                for (int rowIndex = 0; rowIndex < seperatedRowDescriptors.size(); rowIndex++) {
                    ElementDescriptor element = seperatedRowDescriptors.get(rowIndex);

                    // only elements deriving from FieldDescriptor produce field output
                    Class<?> classParent = element.getClass();
                    boolean isFieldChild = false;

                    // Walks up the superclass chain until Object, so indirect subclasses of
                    // FieldDescriptor also count as fields.
                    while (!classParent.equals(Object.class)) {
                        if (classParent.equals(FieldDescriptor.class)) {
                            isFieldChild = true;
                            break;
                        } else {
                            classParent = classParent.getSuperclass();
                        }
                    }

                    if (!isFieldChild) {
                        continue;
                    }
                    // Passing the panel makes the field handler read views from the
                    // repeating-field map by repeating index rather than by field id.
                    strokesNumber += handleFieldDescriptor((FieldDescriptor) element, shouldSend,
                            stringBuilderProc2, stringBuilderStrokes2, panel, mRepeatingFields,
                            specialISOManagerHashMap, handledSpecialISOs, allElementsByDynamicPanel);
                }

                // Radio buttons in a repeating row come from the renderer's per-panel, per-row
                // radio managers. An unchecked one writes its not-ticked value, unlike
                // non-repeating radios, which write "".
                HashMap<String, RadioGroupManager> additionalRepeatsRadios = new HashMap<>(mRenderer.getRepeatingRadioManagers().get(panel).get(rowSet));
                for (String key : additionalRepeatsRadios.keySet()) {
                    for (CustomRadioButton button : additionalRepeatsRadios.get(key).getRadios()) {
                        RadioButtonDescriptor descriptor = (RadioButtonDescriptor) ((TagInfo) button.getTag()).getFieldDescriptor();
                        stringBuilderProc2.append(getProcFieldTag(
                                descriptor.getFieldId(),
                                button.isChecked() ? descriptor.getTickedValue() : descriptor.getNotTickedValue(),
                                true,
                                button.isChecked() ? "true" : "false"));
                    }
                }

                stringBuilderProc2.append("    </instance>\n");
            }
            stringBuilderProc2 = stringBuilderProc2.append("</repeating>\n");
            // An existing record is reused so that its other properties survive; only the
            // properties set below are overwritten.
            DynamicField dynamicField;
            if (!dynamicFields.containsKey(panel.getFieldId())) {
                dynamicField = new DynamicField();
            } else {
                dynamicField = dynamicFields.get(panel.getFieldId());
            }
            // An empty not-shown value makes fixPanel drop the whole repeating block when the
            // panel is hidden.
            dynamicField.setNotShownValue("");
            dynamicField.setShownValue(stringBuilderProc2.toString());
            dynamicField.setFieldId(panel.getFieldId());
            dynamicField.setTickable(true);
            // The panel's visibility at save time is kept as the record's ticked flag.
            dynamicField.setTicked(panel.shouldShow());
            dynamicField.setStrokesValue(stringBuilderStrokes2.toString());
            dynamicField.setNumberOfStrokes(strokesNumber);

            // The proc and strokes placeholders here must match the strings fixPanel searches for,
            // including getStrokeCloser's output.
            stringBuilderProc.append("        <repeating fieldid=\"");
            stringBuilderProc.append("DYNAMICPANEL¬¬");
            stringBuilderProc.append(panel.getFieldId());
            stringBuilderProc.append("\"></repeating>\n");
            stringBuilderStrokes.append("            <stroke fieldid=\"");
            stringBuilderStrokes.append("DYNAMICPANEL¬¬");
            stringBuilderStrokes.append(panel.getFieldId());
            stringBuilderStrokes.append("\">");
            stringBuilderStrokes.append(getStrokeCloser());
            dynamicFields.put(panel.getFieldId(), dynamicField);
        } else {
            // Each field's record is reset to empty and not tickable, and the dynamic-field
            // handler then fills in whatever applies to that field type.
            for (FieldDescriptor fieldDescriptor : panel.getFieldDescriptorList()) {
                DynamicField dynamicField;
                if (!dynamicFields.containsKey(fieldDescriptor.getFieldId())) {
                    dynamicField = new DynamicField();
                } else {
                    dynamicField = dynamicFields.get(fieldDescriptor.getFieldId());
                }
                dynamicField.setNotShownValue("");
                dynamicField.setShownValue("");
                dynamicField.setFieldId(fieldDescriptor.getFieldId());
                dynamicField.setTickable(false);
                dynamicField.setTicked(false);
                handleFieldDescriptor(fieldDescriptor, shouldSend, stringBuilderProc, stringBuilderStrokes,
                        dynamicField, hidden && panel.shouldShow(),
                        specialISOManagerHashMap, handledSpecialISOs, allElementsByDynamicPanel);
                dynamicFields.put(fieldDescriptor.getFieldId(), dynamicField);
            }

            for (List<RadioButtonDescriptor> list : panel.getRadioButtonGroupHashmap().values()) {
                for (RadioButtonDescriptor radioButtonDescriptor : list) {
                    if (radioButtonDescriptor.getRepeatingIndex() > -1) {
                        continue;
                    }

                    // The radio button's view is looked up by field id, and its checked state
                    // becomes the record's ticked flag.
                    CustomRadioButton button = (CustomRadioButton) allElementsByDynamicPanel.get(radioButtonDescriptor.getFieldId());

                    DynamicField dynamicField;
                    if (!dynamicFields.containsKey(radioButtonDescriptor.getFieldId())) {
                        dynamicField = new DynamicField();
                    } else {
                        dynamicField = dynamicFields.get(radioButtonDescriptor.getFieldId());
                    }
                    // A null not-ticked value is stored as "", so fixPanel never substitutes null.
                    dynamicField.setNotShownValue(radioButtonDescriptor.getNotTickedValue() == null ? "" : radioButtonDescriptor.getNotTickedValue());
                    dynamicField.setShownValue(radioButtonDescriptor.getTickedValue());
                    dynamicField.setFieldId(radioButtonDescriptor.getFieldId());
                    dynamicField.setTickable(true);
                    dynamicField.setTicked(button.isChecked());

                    // Both the value and the ticked attribute are placeholders, resolved together
                    // by fixPanel.
                    stringBuilderProc.append(getProcFieldTag(radioButtonDescriptor.getFieldId(), "DYNAMIC¬¬" + radioButtonDescriptor.getFieldId(), true, "DYNAMICTICKED¬¬" + radioButtonDescriptor.getFieldId()));
                    dynamicFields.put(radioButtonDescriptor.getFieldId(), dynamicField);
                }
            }

            // Nested panels receive this panel's own shouldShow as their flag.
            for (DynamicPanel panel2 : panel.getDynamicPanelList()) {
                handlePanel(panel2, shouldSend, stringBuilderProc, stringBuilderStrokes,
                        pageDescriptor, repeatingDescriptors, panel.shouldShow(), dynamicFields,
                        mRepeatingFields, specialISOManagerHashMap, handledSpecialISOs,
                        allElementsByDynamicPanel);
            }
        }
    }


    /**
     * Panel variant: writes placeholder tags into the proc builder and stores real values in
     * dynamicField. Strokes are written into the record with a placeholder in the strokes builder.
     * It returns 0 on every path, so panel strokes are counted only when fixPanel resolves them.
     */
    private int handleFieldDescriptor(FieldDescriptor fieldDescriptor, boolean shouldSend,
                                      StringBuilder stringBuilderProc,
                                      StringBuilder stringBuilderStrokes,
                                      DynamicField dynamicField, boolean hidden,
                                      HashMap<String, SpecialISOManager> specialISOManagerHashMap,
                                      List<String> handledSpecialISOs,
                                      HashMap<String, View> allViews) {
        // The field is written once per field id on the page. Any exception, such as a missing
        // manager, is printed and the field is left out of the output.
        if (fieldDescriptor.getClass().equals(SpecialISODescriptor.class)) {
            if (!handledSpecialISOs.contains(fieldDescriptor.getFieldId())) {
                handledSpecialISOs.add(fieldDescriptor.getFieldId());
                SpecialISOManager manager = specialISOManagerHashMap.get(fieldDescriptor.getFieldId());
                try {
                    dynamicField.setShownValue(manager.getValue());
                    String delimiter = manager.getDescriptor().getFdtDelimiter();
                    stringBuilderProc.append(getProcFieldTag(fieldDescriptor.getFieldId(), "DYNAMIC¬¬" + fieldDescriptor.getFieldId(), false, "", false, null, delimiter == null ? "" : delimiter));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else if (fieldDescriptor.getClass().equals(ISOFieldDescriptor.class)) // ISO field
        {
            ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) fieldDescriptor;
            String delimiter = isoFieldDescriptor.getFdtDelimiter();

            // The delimited variant reads a DecimalEditText. Passing the delimiter has no effect
            // on emptiness here, because the placeholder text is never blank.
            if ((delimiter != null) && (isoFieldDescriptor.getFdtLexiconId() == 18 || isoFieldDescriptor.getFdtFormat().toLowerCase().equals("decimal"))) { // delimited
                DecimalEditText isoEditText = (DecimalEditText) allViews.get(fieldDescriptor.getFieldId());

                dynamicField.setShownValue(isoEditText.getValue());
                stringBuilderProc.append(getProcFieldTag(isoFieldDescriptor.getFieldId(), "DYNAMIC¬¬" + fieldDescriptor.getFieldId(), false, "", false, null, delimiter));
            } else {
                ISOEditText isoEditText = (ISOEditText) allViews.get(fieldDescriptor.getFieldId());

                dynamicField.setShownValue(isoEditText.getValue());

                stringBuilderProc.append(getProcFieldTag(isoFieldDescriptor.getFieldId(), "DYNAMIC¬¬" + fieldDescriptor.getFieldId(), false, "", false, null, delimiter == null ? "" : delimiter));
            }
        } else if (fieldDescriptor.getClass().equals(DropdownDescriptor.class)) // Dropdown field
        {
            // The val attribute is looked up now from the selected value and is left out when the
            // lookup gives null; only the visible text is deferred to fixPanel.
            DropdownDescriptor dropdownDescriptor = (DropdownDescriptor) fieldDescriptor;
            LinearLayout layout = (LinearLayout) allViews.get(fieldDescriptor.getFieldId());
            CustomAutoCompleteTextView actv = (CustomAutoCompleteTextView) layout.getChildAt(
                    0);
            String selectedValue = actv.getSelectedValue();

            dynamicField.setShownValue(selectedValue);
            stringBuilderProc.append(
                    getProcFieldTag(
                            dropdownDescriptor.getFieldId(),
                            "DYNAMIC¬¬" + fieldDescriptor.getFieldId(),
                            false,
                            "",
                            false,
                            dropdownDescriptor.getLexiconHashmap().get(
                                    selectedValue
                            )
                    )
            );
        } else if (fieldDescriptor.getClass().equals(TickBoxDescriptor.class)) // Tickbox field
        {
            TickBoxDescriptor tickBoxDescriptor = (TickBoxDescriptor) fieldDescriptor;
            CustomCheckBox tickBox = (CustomCheckBox) allViews.get(fieldDescriptor.getFieldId());

            // Shown is the ticked or not-ticked value by check state; not-shown is always the
            // not-ticked value, which fixPanel uses for hidden panels.
            dynamicField.setShownValue(tickBox.isChecked() ? tickBoxDescriptor.getTickedValue() :
                    tickBoxDescriptor.getNotTickedValue());
            dynamicField.setNotShownValue(tickBoxDescriptor.getNotTickedValue());
            dynamicField.setTickable(true);
            dynamicField.setTicked(tickBox.isChecked());

            stringBuilderProc.append(
                    getProcFieldTag(
                            tickBoxDescriptor.getFieldId(),
                            "DYNAMIC¬¬" + fieldDescriptor.getFieldId(),
                            true,
                            "DYNAMICTICKED¬¬" + fieldDescriptor.getFieldId()
                    )
            );
        } else if (fieldDescriptor.getClass().equals(NotesDescriptor.class)) {
            NotesDescriptor notesDescriptor = (NotesDescriptor) fieldDescriptor;
            EditText editText = null;
            RelativeLayout layout = null;

            // Graphical-only notes write no proc tag and keep their strokes in the record behind a
            // DYNAMICSTROKES placeholder.
            if (notesDescriptor.isGraphicalOnlyField()) {
                layout = (RelativeLayout) allViews.get(fieldDescriptor.getFieldId());
                StrokesView strokesView = null;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof StrokesView) {
                        strokesView = (StrokesView) layout.getChildAt(i);
                        break;
                    }
                }

                if (null == strokesView) {
                    return 0;
                }

                List<CustomPath> strokes = new ArrayList<>(strokesView.getStrokes());
                StringBuilder stringBuilderStrokes2 = new StringBuilder();
                int strokesNumber = 0;
                for (CustomPath currentStroke : strokes) {
                    // Paths with fewer than two samples are dropped. Paths with 5, 1 and 2 samples
                    // produce two stroke elements and a count of 2.
                    if (currentStroke.getSampleX().size() > 1) {
                        strokesNumber++;
                        int numSamples = currentStroke.getSampleX().size();
                        stringBuilderStrokes2.append(
                                getStrokeTag(
                                        currentStroke.minX(),
                                        currentStroke.minY(),
                                        currentStroke.maxX(),
                                        currentStroke.maxY(),
                                        notesDescriptor.getStrokesFieldId()
                                )
                        );
                        for (int sample = 0; sample < numSamples; sample++) {
                            stringBuilderStrokes2.append(
                                    getStrokeSampleTag(
                                            currentStroke.getSampleX().get(sample),
                                            currentStroke.getSampleY().get(sample)
                                    )
                            );
                        }
                        stringBuilderStrokes2.append(getStrokeCloser());
                    }
                }
                dynamicField.setStrokesValue(stringBuilderStrokes2.toString());
                dynamicField.setNumberOfStrokes(strokesNumber);
                // fixPanel later swaps this placeholder for the stored strokes when the panel is
                // shown, and for "" when it is hidden.
                stringBuilderStrokes.append("            <stroke fieldid=\"");
                stringBuilderStrokes.append("DYNAMICSTROKES¬¬");
                stringBuilderStrokes.append(fieldDescriptor.getFieldId());
                stringBuilderStrokes.append("\">");
                stringBuilderStrokes.append(getStrokeCloser());

                return 0;
            } else if (notesDescriptor.isFdtBarcode()) {
                layout = (RelativeLayout) allViews.get(fieldDescriptor.getFieldId());
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof EditText) {
                        editText = (EditText) layout.getChildAt(i);
                    }
                }
                if (null == editText) {
                    Log.e(
                            FormProcessor.class.getName(),
                            "handleFieldDescriptor - unable to retrieve view for barcode field"
                    );
                    return 0;
                }
            } else {
                editText = (EditText) allViews.get(fieldDescriptor.getFieldId());
            }

            String text = editText.getText().toString();
            dynamicField.setShownValue(text);

            stringBuilderProc.append(
                    getProcFieldTag(
                            notesDescriptor.getFieldId(),
                            "DYNAMIC¬¬" + fieldDescriptor.getFieldId(),
                            false,
                            "",
                            notesDescriptor.isScanBarcodeMode()
                    )
            );

        } else if (fieldDescriptor.getClass().equals(DrawingFieldDescriptor.class)) {
            // Any path at all ticks the field, while only paths with more than one sample become
            // strokes, so a single tap ticks it but adds no stroke.
            DrawingFieldDescriptor drawingFieldDescriptor = (DrawingFieldDescriptor) fieldDescriptor;
            StrokesView strokesView = (StrokesView) allViews.get(fieldDescriptor.getFieldId());
            List<CustomPath> strokes = new ArrayList<>(strokesView.getStrokes());
            boolean hasValue = strokes.size() > 0;

            dynamicField.setShownValue(hasValue ? drawingFieldDescriptor.getTickedValue()
                    : drawingFieldDescriptor.getNotTickedValue());
            dynamicField.setNotShownValue(drawingFieldDescriptor.getNotTickedValue());
            dynamicField.setTickable(true);
            dynamicField.setTicked(hasValue);

            stringBuilderProc.append(
                    getProcFieldTag(
                            drawingFieldDescriptor.getFieldId(),
                            "DYNAMIC¬¬" + fieldDescriptor.getFieldId(),
                            true,
                            "DYNAMICTICKED¬¬" + fieldDescriptor.getFieldId()
                    )
            );

            StringBuilder stringBuilderStrokes2 = new StringBuilder();
            int strokesNumber = 0;
            for (CustomPath currentStroke : strokes) {
                if (currentStroke.getSampleX().size() > 1) {
                    strokesNumber++;
                    int numSamples = currentStroke.getSampleX().size();
                    stringBuilderStrokes2.append(
                            getStrokeTag(currentStroke.minX(), currentStroke.minY(),
                                    currentStroke.maxX(), currentStroke.maxY(),
                                    drawingFieldDescriptor.getStrokesFieldId())
                    );
                    for (int sample = 0; sample < numSamples; sample++) {
                        stringBuilderStrokes2.append(
                                getStrokeSampleTag(
                                        currentStroke.getSampleX().get(sample),
                                        currentStroke.getSampleY().get(sample)
                                )
                        );
                    }
                    stringBuilderStrokes2.append(getStrokeCloser());
                }
            }
            dynamicField.setStrokesValue(stringBuilderStrokes2.toString());
            dynamicField.setNumberOfStrokes(strokesNumber);
            stringBuilderStrokes.append("            <stroke fieldid=\"");
            stringBuilderStrokes.append("DYNAMICSTROKES¬¬");
            stringBuilderStrokes.append(fieldDescriptor.getFieldId());
            stringBuilderStrokes.append("\">");
            stringBuilderStrokes.append(getStrokeCloser());
        } else if (fieldDescriptor.getClass().equals(TabletImageDescriptor.class)) {
            // The image view's tag string is written directly rather than through a placeholder,
            // so it is not affected by panel visibility. If several image views are present, the
            // last one wins.
            TabletImageDescriptor tabletImageDescriptor = (TabletImageDescriptor) fieldDescriptor;
            View view = allViews.get(fieldDescriptor.getFieldId());
            RelativeLayout layout = (RelativeLayout) view;
            CustomImageView imageView = null;
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof CustomImageView) {
                    imageView = (CustomImageView) layout.getChildAt(i);
                }
            }
            if (null == imageView) {
                Log.d(
                        FormProcessor.class.getName(),
                        "handleFieldDescriptor - TabletImageDescriptor, Image view not found"
                );
                return 0;
            }

            stringBuilderProc.append(
                    getProcFieldTag(
                            tabletImageDescriptor.getFieldId(),
                            (String) imageView.getTag(),
                            false,
                            ""
                    )
            );
        }
        return 0;
    }

    private String checkValueSpecialCharacter(String value) {
        Log.d(FormProcessor.class.getName(), "startingString: " + value);
        StringBuilder sbFixedValue = new StringBuilder();
        char[] cStartingString = value.toCharArray();
        int startingStringLength = value.length();
        for (int i = 0; i < startingStringLength; i++) {
            char mChar = cStartingString[i];
            // The '&' is written first. "amp;" is then appended when needed, so "&" becomes
            // "&amp;".
            sbFixedValue.append(mChar);
            if (mChar == '&') {
                // When the whole string is shorter than 5 characters, there is no room for "&amp;"
                // anywhere, so "amp;" is always appended.
                if (startingStringLength < 5) {
                    Log.d(FormProcessor.class.getName(), "startingStringLength < 5");
                    sbFixedValue.append("amp;");
                }
                else {
                    Log.d(FormProcessor.class.getName(), "mChar: " + mChar + ", mChar+1: " + cStartingString[i+1] + ", mChar+2: " + cStartingString[i+2] + ", mChar+3: " + cStartingString[i+3] + ", mChar+4: " + cStartingString[i+4]);
                    if (cStartingString[i+1] != 'a' && cStartingString[i+2] != 'm' && cStartingString[i+3] != 'p' && cStartingString[i+4] != ';') {
                        Log.d(FormProcessor.class.getName(), "& appennd amp");
                        sbFixedValue.append("amp;");
                    }
                }
            }
        }
        String finalString = sbFixedValue.toString();
        return finalString;
    }

    /**
     * Top-level variant: no panel, so views are looked up by field id.
     */
    private int handleFieldDescriptor(FieldDescriptor fieldDescriptor, boolean shouldSend,
                                      StringBuilder stringBuilderProc,
                                      StringBuilder stringBuilderStrokes,
                                      HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>>
                                              mRepeatingFields,
                                      HashMap<String, SpecialISOManager> specialISOManagerHashMap,
                                      List<String> handledSpecialISOs,
                                      HashMap<String, View> allViews) {
        return handleFieldDescriptor(
                fieldDescriptor, shouldSend, stringBuilderProc, stringBuilderStrokes, null,
                mRepeatingFields, specialISOManagerHashMap, handledSpecialISOs, allViews
        );
    }

    /**
     * Repeating-panel variant with no DynamicField: values are written directly.
     */
    private int handleFieldDescriptor(FieldDescriptor fieldDescriptor, boolean shouldSend,
                                      StringBuilder stringBuilderProc,
                                      StringBuilder stringBuilderStrokes,
                                      DynamicPanel repeatingPanel,
                                      HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>>
                                              mRepeatingFields,
                                      HashMap<String, SpecialISOManager> specialISOManagerHashMap,
                                      List<String> handledSpecialISOs,
                                      HashMap<String, View> allViews) {
        return handleFieldDescriptor(
                fieldDescriptor, shouldSend, stringBuilderProc, stringBuilderStrokes, null,
                repeatingPanel, mRepeatingFields, specialISOManagerHashMap, handledSpecialISOs,
                allViews
        );
    }

    /**
     * Direct variant: writes real values into the proc builder and real strokes into the strokes
     * builder. It returns the number of strokes written for graphical-only notes and drawing
     * fields, and 0 for every other type.
     */
    private int handleFieldDescriptor(FieldDescriptor fieldDescriptor, boolean shouldSend,
                                      StringBuilder stringBuilderProc,
                                      StringBuilder stringBuilderStrokes,
                                      DynamicField dynamicField,
                                      DynamicPanel repeatingPanel,
                                      HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>>
                                              mRepeatingFields,
                                      HashMap<String, SpecialISOManager> specialISOManagerHashMap,
                                      List<String> handledSpecialISOs,
                                      HashMap<String, View> allViews) {
        if (fieldDescriptor.getClass().equals(SpecialISODescriptor.class)) { // special ISO
            // Inside a repeating panel, special ISO fields are written for every instance and are
            // not recorded as handled; outside one, they are written once per field id.
            if (!handledSpecialISOs.contains(fieldDescriptor.getFieldId()) ||
                    repeatingPanel != null) {
                if (repeatingPanel == null) {
                    handledSpecialISOs.add(fieldDescriptor.getFieldId());
                }
                SpecialISOManager manager = null;
                if (repeatingPanel != null) {
                    // The repeating manager is found by panel, then by the field's repeating
                    // index, then by field id.
                    manager = mRenderer.getRepeatingISOManagers().get(repeatingPanel).get(
                            fieldDescriptor.getRepeatingIndex()
                    ).get(fieldDescriptor.getFieldId());
                } else {
                    manager = specialISOManagerHashMap.get(fieldDescriptor.getFieldId());
                }

                try {
                    String delimiter = manager.getDescriptor().getFdtDelimiter();

                    stringBuilderProc.append(
                            getProcFieldTag(
                                    fieldDescriptor.getFieldId(),
                                    manager.getValue(),
                                    false,
                                    "",
                                    false,
                                    null,
                                    delimiter == null ? "" : delimiter
                            )
                    );
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else if (fieldDescriptor.getClass().equals(ISOFieldDescriptor.class)) // ISO field
        {
            ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) fieldDescriptor;
            boolean isDelimited = isoFieldDescriptor.getFdtDelimiter() != null;

            if (isDelimited && (isoFieldDescriptor.getFdtLexiconId() == 18 || isoFieldDescriptor.getFdtFormat().toLowerCase().equals("decimal"))) { // delimited
                DecimalEditText isoEditText;
                // Inside a repeating panel the view is keyed by the descriptor object at its
                // repeating index, not by field id.
                if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                    isoEditText = (DecimalEditText) mRepeatingFields.get(repeatingPanel).get(isoFieldDescriptor.getRepeatingIndex()).get(isoFieldDescriptor);
                } else {
                    isoEditText = (DecimalEditText) allViews.get(fieldDescriptor.getFieldId());
                }

                stringBuilderProc.append(
                        getProcFieldTag(
                                isoFieldDescriptor.getFieldId(),
                                isoEditText.getValue(),
                                false,
                                "",
                                false,
                                null,
                                isoFieldDescriptor.getFdtDelimiter()
                        )
                );

            } else {
                ISOEditText isoEditText;
                if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                    isoEditText = (ISOEditText) mRepeatingFields.get(repeatingPanel).get(isoFieldDescriptor.getRepeatingIndex()).get(isoFieldDescriptor);
                } else {
                    isoEditText = (ISOEditText) allViews.get(fieldDescriptor.getFieldId());
                }
                // A missing ISO view leaves the field out and adds no strokes.
                if (null == isoEditText) {
                    return 0;
                }

                stringBuilderProc.append(
                        getProcFieldTag(
                                isoFieldDescriptor.getFieldId(),
                                isoEditText.getValue(),
                                false, "", false, null,
                                isoFieldDescriptor.getFdtDelimiter() == null ? "" : isoFieldDescriptor.getFdtDelimiter())
                );
            }
        } else if (fieldDescriptor.getClass().equals(DropdownDescriptor.class)) // Dropdown field
        {
            DropdownDescriptor dropdownDescriptor = (DropdownDescriptor) fieldDescriptor;
            LinearLayout layout;
            if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                layout = (LinearLayout) mRepeatingFields.get(repeatingPanel).get(dropdownDescriptor.getRepeatingIndex()).get(dropdownDescriptor);
            } else {
                layout = (LinearLayout) allViews.get(fieldDescriptor.getFieldId());
            }


            // The first child of the dropdown's layout is read as the text view that holds the
            // selection.
            CustomAutoCompleteTextView actv = (CustomAutoCompleteTextView) layout.getChildAt(
                    0);
            String selectedValue = actv.getSelectedValue();

            stringBuilderProc.append(
                    getProcFieldTag(
                            dropdownDescriptor.getFieldId(),
                            selectedValue,
                            false,
                            "",
                            false,
                            dropdownDescriptor.getLexiconHashmap().get(
                                    selectedValue
                            )
                    )
            );
        } else if (fieldDescriptor.getClass().equals(TickBoxDescriptor.class)) // Tickbox field
        {
            TickBoxDescriptor tickBoxDescriptor = (TickBoxDescriptor) fieldDescriptor;
            CustomCheckBox tickBox;
            if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                tickBox = (CustomCheckBox) mRepeatingFields.get(repeatingPanel).get(tickBoxDescriptor.getRepeatingIndex()).get(tickBoxDescriptor);
            } else {
                tickBox = (CustomCheckBox) allViews.get(fieldDescriptor.getFieldId());
            }

            stringBuilderProc.append(
                    getProcFieldTag(
                            tickBoxDescriptor.getFieldId(),
                            tickBox.isChecked() ? tickBoxDescriptor.getTickedValue() :
                                    tickBoxDescriptor.getNotTickedValue(),
                            true,
                            tickBox.isChecked() ? "true" : "false"
                    )
            );
        } else if (fieldDescriptor.getClass().equals(NotesDescriptor.class)) {
            NotesDescriptor notesDescriptor = (NotesDescriptor) fieldDescriptor;
            EditText editText = null;
            RelativeLayout layout;

            // Strokes go straight into the page's stroke builder, and no proc tag is written for
            // this notes type.
            if (notesDescriptor.isGraphicalOnlyField()) {
                if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                    layout = (RelativeLayout) mRepeatingFields.get(repeatingPanel).get(notesDescriptor.getRepeatingIndex()).get(notesDescriptor);
                } else {
                    layout = (RelativeLayout) allViews.get(fieldDescriptor.getFieldId());
                }
                StrokesView strokesView = null;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof StrokesView) {
                        strokesView = (StrokesView) layout.getChildAt(i);
                        break;
                    }
                }

                if (strokesView == null) {
                    return 0;
                }

                List<CustomPath> strokes = new ArrayList<>(strokesView.getStrokes());

                int strokesNumber = 0;
                // Only paths with more than one sample are written and counted.
                for (CustomPath currentStroke : strokes) {
                    if (currentStroke.getSampleX().size() > 1) {
                        strokesNumber++;
                        int numSamples = currentStroke.getSampleX().size();
                        stringBuilderStrokes.append(
                                getStrokeTag(
                                        currentStroke.minX(),
                                        currentStroke.minY(),
                                        currentStroke.maxX(),
                                        currentStroke.maxY(),
                                        notesDescriptor.getStrokesFieldId()
                                )
                        );
                        for (int sample = 0; sample < numSamples; sample++) {
                            stringBuilderStrokes.append(
                                    getStrokeSampleTag(
                                            currentStroke.getSampleX().get(sample),
                                            currentStroke.getSampleY().get(sample)
                                    )
                            );
                        }
                        stringBuilderStrokes.append(getStrokeCloser());
                    }
                }

                return strokesNumber;
            } else if (notesDescriptor.isFdtBarcode()) {
                if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                    layout = (RelativeLayout) mRepeatingFields.get(repeatingPanel).get(notesDescriptor.getRepeatingIndex()).get(notesDescriptor);
                } else {
                    layout = (RelativeLayout) allViews.get(fieldDescriptor.getFieldId());
                }

                // If several EditText children exist, the last one is read.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof EditText) {
                        editText = (EditText) layout.getChildAt(i);
                    }
                }
                if (null == editText) {
                    Log.e(FormProcessor.class.getName(), "handleFieldDescriptor - unable to retrieve view for barcode field");
                    return 0;
                }
            } else {
                if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                    editText = (EditText) mRepeatingFields.get(repeatingPanel).get(notesDescriptor.getRepeatingIndex()).get(notesDescriptor);
                } else {
                    editText = (EditText) allViews.get(fieldDescriptor.getFieldId());
                }
            }

            // The text is escaped by getProcFieldTag, and blank text produces a value-less tag.
            String text = editText.getText().toString();

            stringBuilderProc.append(
                    getProcFieldTag(notesDescriptor.getFieldId(), text,
                            false, "", notesDescriptor.isScanBarcodeMode())
            );
        } else if (fieldDescriptor.getClass().equals(DrawingFieldDescriptor.class)) {
            DrawingFieldDescriptor drawingFieldDescriptor = (DrawingFieldDescriptor) fieldDescriptor;

            StrokesView strokesView;
            if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                strokesView = (StrokesView) mRepeatingFields.get(repeatingPanel).get(drawingFieldDescriptor.getRepeatingIndex()).get(drawingFieldDescriptor);
            } else {
                strokesView = (StrokesView) allViews.get(fieldDescriptor.getFieldId());
            }
            List<CustomPath> strokes = new ArrayList<>(strokesView.getStrokes());
            // Any path, even a single-sample one, ticks the field, while the stroke count below
            // covers only paths with more than one sample.
            boolean hasValue = strokes.size() > 0;

            stringBuilderProc.append(
                    getProcFieldTag(
                            drawingFieldDescriptor.getFieldId(),
                            hasValue ? drawingFieldDescriptor.getTickedValue() : drawingFieldDescriptor.getNotTickedValue(),
                            true,
                            hasValue ? "true" : "false"
                    )
            );
            int strokesNumber = 0;
            // Bounds and samples are scaled by the service multiplier inside getStrokeTag and
            // getStrokeSampleTag.
            for (CustomPath currentStroke : strokes) {
                if (currentStroke.getSampleX().size() > 1) {
                    strokesNumber++;
                    int numSamples = currentStroke.getSampleX().size();
                    stringBuilderStrokes.append(
                            getStrokeTag(
                                    currentStroke.minX(),
                                    currentStroke.minY(),
                                    currentStroke.maxX(),
                                    currentStroke.maxY(),
                                    drawingFieldDescriptor.getStrokesFieldId()
                            )
                    );
                    for (int sample = 0; sample < numSamples; sample++) {
                        stringBuilderStrokes.append(
                                getStrokeSampleTag(
                                        currentStroke.getSampleX().get(sample),
                                        currentStroke.getSampleY().get(sample)
                                )
                        );
                    }
                    stringBuilderStrokes.append(getStrokeCloser());
                }
            }
            return strokesNumber;
        } else if (fieldDescriptor.getClass().equals(TabletImageDescriptor.class)) {
            TabletImageDescriptor tabletImageDescriptor = (TabletImageDescriptor) fieldDescriptor;
            View view;
            // Looked up the same way as the other repeating views: panel, then repeating index,
            // then descriptor.
            if (repeatingPanel != null && repeatingPanel.isRepeatingPanel()) {
                view = mRepeatingFields.get(repeatingPanel).get(
                        fieldDescriptor.getRepeatingIndex()).get(
                        tabletImageDescriptor
                );
            } else {
                view = allViews.get(fieldDescriptor.getFieldId());
            }

            RelativeLayout layout = (RelativeLayout) view;
            CustomImageView imageView = null;
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof CustomImageView) {
                    imageView = (CustomImageView) layout.getChildAt(i);
                }
            }
            if (null == imageView) {
                Log.d(
                        FormProcessor.class.getName(),
                        "handleFieldDescriptor - TabletImageDescriptor, Image view not found"
                );
                return 0;
            }

            stringBuilderProc.append(
                    getProcFieldTag(
                            tabletImageDescriptor.getFieldId(),
                            (String) imageView.getTag(),
                            false,
                            ""
                    )
            );
        }
        return 0;
    }

    /**
     * Rebuilds the page cache from stored proc and strokes XML. With withSegments, §-§ markers are
     * first inserted before each "<page " and before the closing tags, so "H<page A><page
     * B></form>" becomes "H§-§<page A>§-§<page B>§-§</form>". Pages are stored under indexes 0, 1,
     * … in document order, whatever pageno they carry.
     */
    public void loadPageDataFromParked(String procData, String strokesData, boolean withSegments) {
        String procPage;
        String strokePage;
        if (withSegments) {
            procPage = procData.replace("<page ", "§-§<page ").replace("</form", "§-§</form");
            strokePage = strokesData.replace("<page ", "§-§<page ").replace("</pages", "§-§</pages");
        } else {
            procPage = procData;
            strokePage = strokesData;
        }

        // A non-segmented input must already contain the markers that retrieveFormData writes when
        // parking.
        List<String> procPages = new ArrayList<>();
        List<String> strokePages = new ArrayList<>();

        Collections.addAll(procPages, procPage.split("§-§"));
        Collections.addAll(strokePages, strokePage.split("§-§"));

        if ((procPages.size() >= 3) && (strokePages.size() >= 3)) { // first and last segments are the form header and closer
            procPages.remove(0);
            procPages.remove(procPages.size() - 1);
            strokePages.remove(0);
            strokePages.remove(strokePages.size() - 1);
        } else {
            return;
        }

        int procPageCount = procPages.size();
        int strokesPageCount = strokePages.size();
        // Starts from a copy of the current cache, so indexes beyond the loaded pages keep their
        // old entries.
        HashMap<Integer, HashMap<String, Object>> hashMap = new HashMap<>(mPageStrings);
        for (int i = 0; i < procPageCount; i++) {
            procPage = procPages.get(i);
            strokePage = "";
            int strokeCount = 0;
            // If the strokes XML has fewer pages, a proc page gets empty strokes and a count of 0.
            // For a page holding "<strokes>" and two stroke elements, 21 characters are removed,
            // which divided by 7 gives 3, minus 1 gives 2.
            if (i < strokesPageCount) {
                strokePage = strokePages.get(i);
                // "<stroke" is 7 characters; one occurrence belongs to the "<strokes>" tag
                strokeCount = strokePage.length() - strokePage.replace("<stroke", "").length();
                strokeCount = strokeCount / 7;
                strokeCount -= 1;

            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("proc", procPage);
            map.put("strokes", strokePage);
            map.put("num", strokeCount);
            // Entries loaded here replace cached ones at the same index.
            if (hashMap.containsKey(i)) {
                hashMap.remove(i);
            }
            hashMap.put(i, map);
        }
        mPageStrings = hashMap;
    }

    /**
     * Delegates to GetCalculationValuesFromPageStrings with the page count and the current cache,
     * so it reflects the last saved or loaded pages. An empty list returns without work.
     */
    public void getCalculationFieldValuesFromXML(List<Calculation_Field> calculation_fieldList, HashMap<String, DynamicField> mDynamicFields) {
        if (calculation_fieldList.size() == 0) {
            return;
        }

        GetCalculationValuesFromPageStrings.getCalculationValues(mDescriptor.getPageDescriptors().size(), mPageStrings, calculation_fieldList, mDynamicFields);
    }

    /**
     * Times are written as epoch milliseconds. strokecount is the total that retrieveFormData
     * gathered from the page counts, and the header opens the pages element that
     * getStrokesFormCloser closes.
     */
    private String getStrokesFormHeader(long formId, Date startTime, Date endTime, int strokes) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("<rawformdata xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://forms-vendor.example/xml/penData\">\n");
        headerBuilder.append("  <form firststroketime=\"");
        headerBuilder.append(startTime.getTime());
        headerBuilder.append("\" laststroketime=\"");
        headerBuilder.append(endTime.getTime());
        headerBuilder.append("\" appinstancekey=\"");
        headerBuilder.append(formId);
        headerBuilder.append("\" formtranid=\"1\" strokecount=\"");
        headerBuilder.append(strokes);
        headerBuilder.append("\" tad=\"0\">\n");
        headerBuilder.append("    <pages>\n");
        return headerBuilder.toString();
    }

    /**
     * Opens the strokes and unassigned elements that getStrokesPageCloser closes; the address is
     * always "0".
     */
    private String getStrokesPageHeader(int pageNumber) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("      <page address=\"0\" pageno=\"");
        headerBuilder.append(pageNumber);
        headerBuilder.append("\">\n");
        headerBuilder.append("        <strokes>\n");
        headerBuilder.append("          <unassigned>\n");
        return headerBuilder.toString();
    }

    /**
     * Every coordinate is divided by the service multiplier, so with a multiplier of 2, a view x
     * of 300 is written as 150.0. Start, duration and color are fixed at "0".
     */
    public String getStrokeTag(float minx, float miny, float maxx, float maxy, String strokesID) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("            <stroke start=\"");
        headerBuilder.append("0");
        headerBuilder.append("\" duration=\"");
        headerBuilder.append("0");
        headerBuilder.append("\" color=\"");
        headerBuilder.append("0");
        headerBuilder.append("\" linewidth=\"1\" minx=\"");
        headerBuilder.append(minx / InkworksService.getInstance().getMultiplier());
        headerBuilder.append("\" miny=\"");
        headerBuilder.append(miny / InkworksService.getInstance().getMultiplier());
        headerBuilder.append("\" maxx=\"");
        headerBuilder.append(maxx / InkworksService.getInstance().getMultiplier());
        headerBuilder.append("\" maxy=\"");
        headerBuilder.append(maxy / InkworksService.getInstance().getMultiplier());
        headerBuilder.append("\" fieldid=\"");
        headerBuilder.append(strokesID);
        headerBuilder.append("\">\n");
        return headerBuilder.toString();
    }

    /**
     * Samples use the same scaling as getStrokeTag; force and timestamp are always 0.
     */
    public String getStrokeSampleTag(float x, float y) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("              <sample x=\"");
        headerBuilder.append(x / InkworksService.getInstance().getMultiplier());
        headerBuilder.append("\" y=\"");
        headerBuilder.append(y / InkworksService.getInstance().getMultiplier());
        headerBuilder.append("\" force=\"0\" timestamp=\"0\" />\n");
        return headerBuilder.toString();
    }

    /**
     * Also ends the DYNAMICSTROKES and DYNAMICPANEL placeholders, so the text written by
     * handlePanel and the handlers matches what fixPanel searches for.
     */
    public String getStrokeCloser() {
        return "            </stroke>\n";
    }

    private String getStrokesFormCloser() {
        return "    </pages>\n" +
                "  </form>\n" +
                "</rawformdata>";
    }

    private String getStrokesPageCloser() {
        return "          </unassigned>\n" +
                "        </strokes>\n" +
                "      </page>\n";
    }

    /**
     * devrecv and startdatetime use the start time, while devsent, sysrecv and the action datetime
     * all use the end time, each formatted by mExternalDateFormat.
     */
    private String getProcFormHeader(long formId, Date startTime, Date endTime) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("<procformdata xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://forms-vendor.example/xml/procformdata\">\n");
        headerBuilder.append("  <header>\n");
        headerBuilder.append("    <formInfo appinstance=\"");
        headerBuilder.append(formId);
        headerBuilder.append("\" devrecv=\"");
        headerBuilder.append(mExternalDateFormat.format(startTime));
        headerBuilder.append("\" devsent=\"");
        headerBuilder.append(mExternalDateFormat.format(endTime));
        headerBuilder.append("\" sysrecv=\"");
        headerBuilder.append(mExternalDateFormat.format(endTime));
        headerBuilder.append("\" />\n");
        headerBuilder.append("    <action key=\"43\" datetime=\"");
        headerBuilder.append(mExternalDateFormat.format(endTime));
        headerBuilder.append("\" id=\"1\" type=\"entry\" userforename=\"a\" usersurname=\"b\" startdatetime=\"");
        headerBuilder.append(mExternalDateFormat.format(startTime));
        headerBuilder.append("\" />\n  </header>\n");
        headerBuilder.append("  <form minrs=\"0\" minnrs=\"0\">\n");
        return headerBuilder.toString();
    }

    /**
     * Opens the page and fields elements that getProcPageCloser closes.
     */
    private String getProcPageTag(int pageNumber) {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("    <page pageno=\"");
        headerBuilder.append(pageNumber);
        headerBuilder.append("\">\n");
        headerBuilder.append("      <fields>\n");
        return headerBuilder.toString();
    }

    /**
     * Each shorter overload supplies defaults: no barcode flag, no val attribute and an empty
     * delimiter.
     */
    private String getProcFieldTag(String fieldId, String fieldValue, boolean isTicked, String ticked) {
        return getProcFieldTag(fieldId, fieldValue, isTicked, ticked, false);
    }

    private String getProcFieldTag(String fieldId, String fieldValue, boolean isTicked, String ticked, boolean barcodeScanned) {
        return getProcFieldTag(fieldId, fieldValue, isTicked, ticked, barcodeScanned, null);
    }

    private String getProcFieldTag(String fieldId, String fieldValue, boolean isTicked,
                                   String ticked, boolean barcodeScanned, String value) {
        return getProcFieldTag(fieldId, fieldValue, isTicked, ticked, barcodeScanned, value, "");
    }

    /**
     * Writes one field element. A value is treated as empty when it is null, "", or blank once
     * every delimiter occurrence is removed: with delimiter ".", the value " . " counts as empty.
     * Empty values get a self-closing value tag that keeps only the ticked attribute, and the
     * scanned and val attributes are dropped.
     */
    private String getProcFieldTag(String fieldId, String fieldValue, boolean isTicked,
                                   String ticked, boolean barcodeScanned, String value,
                                   String isoDelimeter) {
        if ((fieldValue != null) && (!fieldValue.equals("")) && (!fieldValue.replace(isoDelimeter,
                "").trim().equals(""))) {
            fieldValue = replaceXMLchars(fieldValue);
            StringBuilder headerBuilder;
            // Tickable fields carry the given ticked text as an attribute, which may be a
            // DYNAMICTICKED placeholder for fixPanel to resolve.
            if (isTicked) {
                headerBuilder = new StringBuilder();
                headerBuilder.append("        <field fieldid=\"");
                headerBuilder.append(fieldId);
                headerBuilder.append("\">\n");
                headerBuilder.append("          <value actionid=\"1\" actiontype=\"entry\" ticked=\"");
                headerBuilder.append(ticked);
                headerBuilder.append("\">");
                headerBuilder.append(fieldValue);
                headerBuilder.append("</value>\n");
                headerBuilder.append("        </field>\n");
            } else {
                headerBuilder = new StringBuilder();
                headerBuilder.append("        <field fieldid=\"");
                headerBuilder.append(fieldId);
                headerBuilder.append("\">\n");
                headerBuilder.append("          <value actionid=\"1\" actiontype=\"entry\"");
                if (barcodeScanned) {
                    headerBuilder.append(" scanned=\"true\"");
                }
                // The val attribute appears only for a non-null lookup result, as dropdowns
                // supply.
                if (value != null) {
                    headerBuilder.append(" val=\"");
                    headerBuilder.append(value);
                    headerBuilder.append("\"");
                }

                headerBuilder.append(">");
                headerBuilder.append(fieldValue);
                headerBuilder.append("</value>\n");
                headerBuilder.append("        </field>\n");
            }
            return headerBuilder.toString();
        } else {
            StringBuilder headerBuilder;
            if (isTicked) {
                headerBuilder = new StringBuilder();
                headerBuilder.append("        <field fieldid=\"");
                headerBuilder.append(fieldId);
                headerBuilder.append("\">\n");
                headerBuilder.append("          <value actionid=\"1\" actiontype=\"entry\" ticked=\"");
                headerBuilder.append(ticked);
                headerBuilder.append("\"/>\n");
                headerBuilder.append("        </field>\n");
            } else {
                headerBuilder = new StringBuilder();
                headerBuilder.append("        <field fieldid=\"");
                headerBuilder.append(fieldId);
                headerBuilder.append("\">\n");
                headerBuilder.append("          <value actionid=\"1\" actiontype=\"entry\" />\n");
                headerBuilder.append("        </field>\n");
            }
            return headerBuilder.toString();
        }
    }

    /**
     * "&" is replaced first, so the entities added for "<" and ">" are not escaped again: "a<b&c"
     * becomes "a&lt;b&amp;c".
     */
    private String replaceXMLchars(String value) {
        String startingString = value;
        startingString = startingString.replace("&", "&amp;");
        startingString = startingString.replace("<", "&lt;");
        startingString = startingString.replace(">", "&gt;");
        return startingString;
    }

    /**
     * Camera callback: the new photo is both recorded and attached.
     */
    @Override
    public void photoTaken(UUID uuid) {
        addFormPhoto(uuid);
    }

    public void savePhoto(Image image) {

    }

    /**
     * Closes the form and procformdata elements opened by getProcFormHeader.
     */
    private String getProcFormCloser() {
        return "  </form>\n" +
                "</procformdata>";
    }

    /**
     * Closes the fields and page elements opened by getProcPageTag.
     */
    private String getProcPageCloser() {
        return "      </fields>\n" +
                "    </page>\n";
    }
}
