package com.dalnenex.inkworks.form;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.DestinyConstants;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.DynamicFieldDataSource;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementContainer;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.FormDescriptor;
import com.dalnenex.inkworks.form.descriptor.ImageDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.ShapeDescriptor;
import com.dalnenex.inkworks.form.descriptor.TextLabelColourSpan;
import com.dalnenex.inkworks.form.descriptor.TextLabelDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencySection;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance_Section;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TabletImageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TickBoxDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.CircleDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.LineDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.RectangleDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.RoundedRectangleDescriptor;
import com.dalnenex.inkworks.fragments.GalleryDialogFragment;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.ui.CustomAutoCompleteTextView;
import com.dalnenex.inkworks.ui.CustomButton;
import com.dalnenex.inkworks.ui.CustomCheckBox;
import com.dalnenex.inkworks.ui.CustomEditText;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.ui.CustomPath;
import com.dalnenex.inkworks.ui.CustomRadioButton;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.DrawCanvas;
import com.dalnenex.inkworks.ui.EditTextCustom;
import com.dalnenex.inkworks.ui.ISOEditText;
import com.dalnenex.inkworks.ui.ScaleFrameLayout;
import com.dalnenex.inkworks.ui.StrokesView;
import com.dalnenex.inkworks.ui.TextLabel;
import com.dalnenex.inkworks.util.BaseLogger;
import com.dalnenex.inkworks.util.CustomBarcodeIntegrator;
import com.dalnenex.inkworks.util.CustomFont;
import com.dalnenex.inkworks.util.FileSystemAPI;
import com.dalnenex.inkworks.util.date.DateObject;
import com.dalnenex.inkworks.util.date.OneDateToNewDateConverter;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds the view tree for one page of the form. It also keeps per-render lookup maps for views,
 * radio groups and repeating panels. Every map is rebuilt in renderCanvas, so these maps only
 * describe the most recent render.
 *
 * Renders form descriptors into views. Main-form fields go into mAllViews, keyed by field id.
 * Fields in repeating panels go into per-row maps inside mRepeatingFields, mRepeatingDescriptors
 * and mRepeatingISOManagers, indexed by panel and then by row.
 *
 * Loads the form descriptor in the background and handles panel visibility, scrolling to the
 * selected field, the touch and click listeners, and the page server that tracks which pages
 * are shown.
 */
public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {

    private static final String FILE_PROVIDER_AUTH = "com.dalnenex.ExampleVendor.fileprovider";
    /**
     * Created once, by the first renderCanvas call, from the activity passed there.
     * loadDynamicFields returns at once while this is still null, so dynamic fields can only be
     * loaded after at least one render.
     */
    private DynamicFieldDataSource mDynamicFieldDataSource = null;
    /**
     * Dynamic field records keyed by field id. populateField swaps marker values for their shown
     * or ticked values, loadForm and populateStroke read repeating content and strokes from them,
     * and loadDynamicFields replaces the whole map on each call.
     */
    private HashMap<String, DynamicField> mDynamicFields = new HashMap<>();
    /**
     * Told through triggeredField when the PageServer has finished re-evaluating pages after a
     * field change. cleanupFormRenderer sets it to null, and the progress callback checks for
     * null, so those callbacks then stop.
     */
    private IFormRendererDelegate mDelegate;
    /**
     * Set in doInBackground from the parsed descriptor file. handleCalculationField,
     * getCalculationDependencies and loadForm read its page list, so all of them need a completed
     * descriptor read first.
     */
    private FormDescriptor mFormDescriptor;
    /**
     * True only when doInBackground parsed the file and the descriptor reported itself OK; nothing
     * in this class sets it back to false.
     */
    private boolean mIsFormDescriptorReady = false;
    /**
     * Built in doInBackground from the descriptor's pages. renderCanvas, loadForm, every field
     * listener and isDynamicPanelVisibilityProcessingRunning dereference it, so they all depend on
     * a finished descriptor read.
     */
    private PageServer mPageServer;
    /**
     * The vertical band layout from getFormLayout, or null when the current page has no panel that
     * moves fields below or repeats. While it is non-null, views without a panel layout go into
     * its bands through addToPanelledView instead of straight onto the canvas.
     */
    private LinearLayout mPanelledView;
    // Map of a panel to each repeating instance's layout.
    private HashMap<DynamicPanel, List<RelativeLayout>> mRepeatingPanelsLayouts = new HashMap<>();
    // Map of a panel, to each repeating iteration's fields.
    // Each entry in the list here represents an iteration of the panel (starting with zeroth instance).
    private HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> mRepeatingFields = new HashMap<>();
    /**
     * One vertical column per repeating panel, created in getFormLayout. handleRepeatingPanel
     * appends a row to it for each new instance, and removeRepeatingPanel removes the row at the
     * instance's current index.
     */
    private HashMap<DynamicPanel, LinearLayout> mRepeatingPanels = new HashMap<>();
    /**
     * Per repeating panel, one list per instance holding the descriptor copies made for that
     * instance, in instance order. populateStroke and removeRepeatingPanel find a row's
     * descriptors through this index.
     */
    private HashMap<DynamicPanel, List<List<ElementDescriptor>>> mRepeatingDescriptors = new HashMap<>();
    /**
     * Per repeating panel and instance, the SpecialISOManager of each special ISO field keyed by
     * field id. The whole map is also handed to TriggerCalculation every time a calculation runs.
     */
    private HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers = new HashMap<>();
    /**
     * Per repeating panel and instance, the radio group managers keyed by group name.
     * populateField and removeRepeatingPanel reach an instance's radios through these, because
     * repeating radios are not stored in mRepeatingFields.
     */
    private HashMap<DynamicPanel, List<HashMap<String, RadioGroupManager>>> mRepeatingRadioManagers = new HashMap<>();
    /**
     * The container view of each panel, registered by handlePanel or getFormLayout.
     * processPanelVisibility looks panels up here, so a panel missing from this map never has its
     * visibility changed.
     */
    private HashMap<DynamicPanel, RelativeLayout> mPanelLayouts = new HashMap<>();
    /**
     * Plus buttons of each repeating panel in instance order. handleRepeatingButtons enables or
     * disables all of them together, from mFreeSpace.
     */
    private HashMap<DynamicPanel, List<CustomImageButton>> mDynamicPlusButtons = new HashMap<>();
    /**
     * Minus buttons of each repeating panel in instance order. Their count doubles as the panel's
     * instance count when handleRepeatingButtons decides whether minus is usable.
     */
    private HashMap<DynamicPanel, List<CustomImageButton>> mDynamicMinusButtons = new HashMap<>();
    /**
     * Activity used for the camera intent and for instances created while loading. It is set by
     * setmContext and on every handleRepeatingPanel call, and startTakePhotoCameraActivity reports
     * failure while it is null.
     */
    private FragmentActivity mContext;
    private boolean mIsFormCanvasReady = false;
    /**
     * Host fragment, given through setFragment. The camera button asks it for the camera
     * permission, and when it is a FormViewFragment its current photo file is reset before the
     * camera starts.
     */
    private Fragment fragment;
    /**
     * While navigating, the end of the initial calculations or of a trigger drain calls the
     * handler's displayPageCheck, and the PageServer holds back the delegate's triggeredField
     * callback.
     */
    private boolean mNavigating;
    /**
     * Passed unchanged to displayPageCheck whenever that check is made.
     */
    private boolean mInitialLoad;
    /**
     * False from the start of each renderCanvas until the runInitialCalculations background pass
     * ends. triggerCalc drops every change while it is false, so edits made during that window
     * never reach the synchronizer.
     */
    private boolean mCalculationsInitialised = false;
    /**
     * Radio group managers of the main form, keyed by group name and rebuilt on every render.
     */
    private HashMap<String, RadioGroupManager> mRadioGroupManagers = new HashMap<>();
    /**
     * Main-form field views keyed by field id. Radios, ISO, decimal, dropdown, tick box, drawing,
     * notes and tablet image views go here; special ISO fields are kept in mSpecialIsoManagers
     * instead, and labels and shapes are not registered at all.
     */
    private HashMap<String, View> mAllViews = new HashMap<>();
    /**
     * One SpecialISOManager per main-form special ISO field id. populateField sets dates and times
     * through the manager rather than through a view.
     */
    private HashMap<String, SpecialISOManager> mSpecialIsoManagers = new HashMap<>();
    /**
     * Root layout of the current render, created in renderCanvas. Views with no panel layout and
     * no band layout are added straight to it.
     */
    private RelativeLayout mFormCanvas;
    /**
     * Next stable id for a repeating instance. It is only incremented during a render, so a
     * removed instance's id is never handed out again until renderCanvas resets the counter to 0.
     */
    private Integer mRepeatingPanelId = 0;
    /**
     * Per repeating panel, the stable ids of its instances in instance order; removeRepeatingPanel
     * turns an id back into the current index with indexOf.
     */
    private HashMap<DynamicPanel, List<Integer>> mRepeatingPanelIds = new HashMap<>();
    /**
     * Calculation fields of the current render. handleCalculationField adds to it while views are
     * built, renderCanvas reorders it at the end, and runInitialCalculations and calculate read
     * it.
     */
    private List<Calculation_Field> calculationFieldList;
    /**
     * Collects the CalculateUpdateModel entries passed in by triggerCalc and hands them back in
     * batches through updateData; 500L is its first constructor argument. It is started in
     * renderCanvas and stopped in cleanupFormRenderer.
     */
    private final MethodSynchronizer calculationSynchronizer = new MethodSynchronizer<>(500L, new MethodSynchronizer.DataUpdater<CalculateUpdateModel>() {
        @Override
        public void updateData(List<CalculateUpdateModel> list) {
            // Each batch goes through TriggerCalculation.clearDuplicates first, and only the list
            // it returns is calculated, in that list's order.
            List<CalculateUpdateModel> updateModelList = TriggerCalculation.Companion.clearDuplicates(list);
            BaseLogger.INSTANCE.logError("JEKA", "Trigger calculation size " + updateModelList.size());
            for (CalculateUpdateModel calculateUpdateModel : updateModelList) {
                // calculate only posts a runnable to the UI thread, so this loop queues work and
                // returns quickly.
                calculate(calculateUpdateModel.getFilledFieldName(), calculateUpdateModel.getRepeatingIndex());
            }
        }
    });
    /**
     * Runs the calculation strategies inside calculate and is also the lock object there, so two
     * posted calculations never run at the same time.
     */
    private final TriggerCalculation triggerCalculation = new TriggerCalculation();

    private HashMap<String, Drawable> images = new HashMap<>();
    /**
     * Receives the descriptor result and the displayPageCheck calls. It is set by readDescriptor
     * and cleared by cleanupFormRenderer.
     */
    private FormDescriptorHandler mHandler;

    /**
     * Prepop form given at construction. When it was null at construction, the prepop colour is
     * set to black.
     */
    private PrepopForm mPrepopForm = null;
    /**
     * Visible height of the form area, set from outside. scrollToSelectedField compares field
     * positions against it to decide whether and how far to scroll.
     */
    private int mVisibleFormHeight = 0;
    private int mPrepopColor = Color.argb(255, 40, 98, 142); //"#28628E"
    /**
     * Background of mandatory fields. handleFieldDescriptor gives it precedence over the
     * calculation colour when a field is both.
     */
    private int mMandatoryColor = Color.argb(255, 248, 158, 163); //"#F89EA3"
    /**
     * Background of calculated fields that are not mandatory.
     */
    private int mCalcColor = Color.argb(255, 109, 205, 177); //"#6DCDB1"
    /**
     * Text colour of calculated ISO and decimal fields, which are also disabled.
     */
    private int mCalcTextColor = Color.argb(255, 0, 0, 0);  //"#000000"
    /**
     * Height still free for extra repeating rows. renderCanvas sets it to one page height when a
     * band layout exists, each added row takes one panel height and each removal gives it back.
     */
    private int mFreeSpace = 0;

    /**
     * Notes field waiting for a barcode scan. showBarcodeResult writes into it and clears it, and
     * while it is set further barcode taps do nothing.
     */
    private EditText mActiveBarcodeView = null;
    /**
     * The four active tablet image references are always set together by the camera or gallery
     * button and emptied together by showDisplayAttachment or clearActiveTabletImageView, so only
     * one image request can be outstanding at a time.
     */
    private CustomImageView mActiveTabletImageView = null;
    private RelativeLayout mActiveTabletImageButtons = null;
    private CustomButton mActiveTabletImageClear = null;
    private View mActiveTabletImageBorder = null;
    /**
     * Every tablet image layout built by handleFieldDescriptor. The clear button checks it for
     * attachments shared with other fields, and checkRemovedImages resets entries whose file was
     * deleted.
     */
    private List<RelativeLayout> mTabletImageLayoutList = new ArrayList<>();

    private boolean mPreview = false;
    /**
     * List item of the form; its form id locates the descriptor file in doInBackground and the
     * image paths in getImage.
     */
    private InkworksListItem mListItem;
    /**
     * Key of the page in the PageServer's map that renderCanvas, loadForm and the trigger drain
     * treat as the current page.
     */
    private int mPageToRender;
    private Transaction mCurrentTransaction;
    /**
     * Prepop values keyed by field name. handleFieldDescriptor looks each field up here by its
     * name, not by its id.
     */
    private HashMap<String, PrepopField> mPrepopFields;

    public FormRenderer(InkworksListItem listItem, Transaction currentViewedTransaction, PrepopForm prepopForm) {
        // The constructor only stores its arguments; the descriptor is read later through
        // readDescriptor, and rendering starts at page 0.
        mListItem = listItem;
        if (mListItem != null) {
            Log.d(FormRenderer.class.getName(), "appKey: " + mListItem.getFormId());
            Log.d(FormRenderer.class.getName(), "formName: " + mListItem.getFormName());
        }
        mPageToRender = 0;
        mCurrentTransaction = currentViewedTransaction;
        mPrepopForm = prepopForm;
        mPrepopFields = new HashMap<>();
        if (mPrepopForm == null) {
            mPrepopColor = Color.BLACK;
        }
    }

    public void setPrepopFields(List<PrepopField> fieldList) {
        // The whole map is replaced. A later entry with the same field name overwrites an earlier
        // one, and fields not in the list get no prepop value on the next render.
        mPrepopFields = new HashMap<>();
        for (PrepopField f : fieldList) {
            mPrepopFields.put(f.getFieldName(), f);
        }
    }

    public HashMap<DynamicPanel, List<HashMap<String, RadioGroupManager>>> getRepeatingRadioManagers() {
        return mRepeatingRadioManagers;
    }

    public void setRepeatingRadioManagers(HashMap<DynamicPanel, List<HashMap<String, RadioGroupManager>>> repeatingRadioManagers) {
        mRepeatingRadioManagers = repeatingRadioManagers;
    }

    public DynamicFieldDataSource getDynamicFieldDataSource() {
        return mDynamicFieldDataSource;
    }

    public void setDelegate(IFormRendererDelegate delegate) {
        mDelegate = delegate;
    }

    public int getFreeSpace() {
        return mFreeSpace;
    }

    public void setFreeSpace(int freeSpace) {
        mFreeSpace = freeSpace;
    }

    public HashMap<String, DynamicField> getDynamicFields() {
        return mDynamicFields;
    }

    public void setDynamicFields(HashMap<String, DynamicField> fields) {
        mDynamicFields = fields;
    }

    public FormDescriptor getFormDescriptor() {
        return mFormDescriptor;
    }

    public boolean isFormDescriptorReady() {
        return mIsFormDescriptorReady;
    }

    public HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> getRepeatingFields() {
        return mRepeatingFields;
    }

    public HashMap<DynamicPanel, List<List<ElementDescriptor>>> getRepeatingDescriptors() {
        return mRepeatingDescriptors;
    }

    public PageServer getPageServer() {
        return mPageServer;
    }

    public void setVisibleFormHeight(int visibleFormHeight) {
        this.mVisibleFormHeight = visibleFormHeight;
    }

    public InkworksListItem getListItem() {
        return mListItem;
    }

    public void setPreview(boolean mPreview) {
        this.mPreview = mPreview;
    }

    public void setNavigating(boolean navigating) {
        mNavigating = navigating;
    }

    public void setInitialLoad(boolean initialLoad) {
        mInitialLoad = initialLoad;
    }

    public boolean isCalculationsNotInitialised() {
        return !mCalculationsInitialised;
    }

    public boolean isDynamicPanelVisibilityProcessingRunning() {
        // True while a PageServer drain task handle is held. It dereferences mPageServer, so it
        // can only be asked after the descriptor was read.
        return mPageServer.triggerFieldAsync != null;
    }

    public void cleanupFormRenderer() {
        // The synchronizer is stopped first, so no queued batch reaches calculate after the
        // manager maps, handler and canvas are dropped.
        calculationSynchronizer.stopSynchronize();
        mRadioGroupManagers = null;
        mSpecialIsoManagers = null;
        mRepeatingISOManagers = null;
        mHandler = null;
        mDelegate = null;
        mFormCanvas = null;
    }

    public void runInitialCalculations() {
        // Runs on the thread pool. For each calculation field it looks for any dependency that
        // already holds a value, either its stored value string or the text of its live view, and
        // calculates that field only when one does; afterwards calculations count as initialised.
        new AsyncTask<Void, Void, Void>() {
            /**
             * Calculations should not be performed until the user has actually filled in data somewhere.
             */
            @Override
            protected Void doInBackground(Void... params) {
                boolean dataFilled = false;

                for (int i = 0, calculationFieldListSize = calculationFieldList.size(); i < calculationFieldListSize; i++) {
                    Calculation_Field calculationField = calculationFieldList.get(i);
                    // Reset for every calculation field, so only this field's own dependencies
                    // decide whether it is calculated.
                    dataFilled = false;
                    for (Calculation_Instance calculationInstance : calculationField.getCalculation_fieldInstancHashmap().values()) {
                        // The label lets a found value leave both the section loop and the
                        // dependency loop at once; the two checks further down then leave the
                        // instance loop.
                        dance:
                        for (Calculation_Instance_Section calculationSection : calculationInstance.getCalculation_instance_sectionList()) {
                            for (Calculation_DependencySection calculationDepend : calculationSection.getDependencyHashmap().values()) {
                                Calculation_DependencyView dependencyView = calculationDepend.getDependencyView();
                                // A stored dependency value string counts as data before the live
                                // view is even looked at.
                                String dependencyValueString = dependencyView.getDependencyValueString();
                                if (dependencyValueString != null && !dependencyValueString.equals("")) {
                                    dataFilled = true;
                                    break dance;
                                }
                                // Dependencies without a view are skipped; only their stored
                                // string could have marked them as filled.
                                View view = dependencyView.getDependencyView();
                                if (view == null) {
                                    continue;
                                }

                                String value = null;
                                FieldDescriptor fieldDescriptor = dependencyView.getDependencyDescriptor();
                                String fdtType = fieldDescriptor.getFdtType();
                                // A dropdown dependency view is the LinearLayout from
                                // getAutoCompleteTextView, whose first child is the text box. With
                                // isValue set, the shown text is turned into its lexicon value
                                // before the emptiness check.
                                if (fdtType.equals("dropdown")) {
                                    LinearLayout layout = (LinearLayout) view;
                                    CustomAutoCompleteTextView atv = (CustomAutoCompleteTextView) layout.getChildAt(0);
                                    value = atv.getText().toString();
                                    if (dependencyView.isValue()) {
                                        DropdownDescriptor d = (DropdownDescriptor) fieldDescriptor;
                                        value = d.getLexiconValue(value);
                                    }
                                } else if (fdtType.equals("iso")) {
                                    ISOFieldDescriptor isoFieldDescriptor = (ISOFieldDescriptor) fieldDescriptor;
                                    if (isoFieldDescriptor.getFdtDelimiter() != null &&
                                            (isoFieldDescriptor.getFdtLexiconId() == 18 ||
                                                    isoFieldDescriptor.getFdtFormat().toLowerCase().contains("decimal"))) {
                                        DecimalEditText decimalEditText = (DecimalEditText) view;
                                        value = decimalEditText.getValue();
                                    } else {
                                        ISOEditText isoEditText = (ISOEditText) view;
                                        value = isoEditText.getValue();
                                    }
                                }
                                if (value != null && !value.equals("")) {
                                    dataFilled = true;
                                    break dance;
                                }
                            }
                            if (dataFilled) {
                                break;
                            }
                        }
                        if (dataFilled) {
                            break;
                        }
                    }
                    if (dataFilled) {
                        // performCalculation runs here, on the background thread of this task.
                        calculationField.performCalculation();
                    }
                }
                // Set even when no field was calculated, so later changes are passed on by
                // triggerCalc.
                mCalculationsInitialised = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // While a trigger drain task is still running, its own onPostExecute reaches
                // displayPageCheck instead, so the page check is not made twice.
                if (mNavigating && !isDynamicPanelVisibilityProcessingRunning()) {
                    mHandler.displayPageCheck(mInitialLoad);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isFormCanvasReady() {
        return mIsFormCanvasReady;
    }

    public HashMap<String, View> getAllViews() {
        return mAllViews;
    }

    public HashMap<String, SpecialISOManager> getSpecialIsoManagers() {
        return mSpecialIsoManagers;
    }

    public RelativeLayout getFormCanvas() {
        return mFormCanvas;
    }

    public int getPageToRender() {
        return mPageToRender;
    }

    public void setPageToRender(int mPageToRender) {
        this.mPageToRender = mPageToRender;
    }

    public List<Calculation_Field> getCalculationFieldList() {
        return calculationFieldList;
    }

    public void cancelTriggerPanelFieldAsync() {
        // cancel(true) stops the drain task, and clearing the handle lets the next
        // triggerFieldConditions start a new one; names already queued stay in the map and are
        // drained by that next task.
        if (mPageServer != null && mPageServer.triggerFieldAsync != null) {
            mPageServer.triggerFieldAsync.cancel(true);
            mPageServer.triggerFieldAsync = null;
        }
    }

    /**
     * Callback for the renderer's owner: handleFormDescriptorResult comes from onPostExecute,
     * always with initialLaunch true, and displayPageCheck comes after the initial calculations or
     * a trigger drain while navigating.
     */
    public static interface FormDescriptorHandler {
        void handleFormDescriptorResult(Boolean result, boolean initialLaunch);

        void displayPageCheck(boolean initialLoad);
    }

    /**
     * Told from the PageServer's progress update once other pages have been re-evaluated for a
     * field change.
     */
    public static interface IFormRendererDelegate {
        void triggeredField();
    }

    // Restores field values, repeating panel instances and strokes from the saved XML data.
    public void loadForm(String penData, String strokesData) {
        // Stays null when parsing fails, which skips every restoring step below, strokes included.
        Document xmldoc = null;
        // Parsing is retried when it runs out of memory; any other parse failure gives up.
        outer:
        while (xmldoc == null) {
            try {
                final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                final DocumentBuilder db = dbf.newDocumentBuilder();
                final InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(penData));
                xmldoc = db.parse(is);
                xmldoc.normalizeDocument();
                break outer;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                break outer;
            } catch (SAXException e) {
                e.printStackTrace();
                break outer;
            } catch (IOException e) {
                e.printStackTrace();
                break outer;
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        }


        // Order matters here: main fields first, then repeating instances, then strokes, then page
        // triggers and panel visibility, so each step finds the views and values that the earlier
        // steps produced.
        if (xmldoc != null) {
            // Get the fields.
            final NodeList fields = xmldoc.getElementsByTagName("field");
            if (fields != null && fields.getLength() > 0) {
                int c = fields.getLength();

                for (int i = 0; i < c; i++) {
                    // Main-form fields: populateField is called without a panel, so only mAllViews
                    // and the main special ISO managers are searched.
                    populateField(fields.item(i));
                }
            }

            // Go through the repeating content. Any instances that don't exist yet are created from the panel's descriptor.
            final NodeList repeatingFields = xmldoc.getElementsByTagName("repeating");
            int repeatingFieldCount = repeatingFields.getLength();
            // Only the current page's top-level panels are searched, so repeating content that
            // belongs to other pages or to nested panels is skipped.
            PageDescriptor pd = mPageServer.getPages().get(mPageToRender);
            List<DynamicPanel> pl = pd.getDynamicPanelList();
            for (int i = 0; i < repeatingFieldCount; i++) {
                String fieldId = null;
                Node repeat = repeatingFields.item(i);
                // Every repeating element must carry a fieldid attribute.
                fieldId = repeat.getAttributes().getNamedItem("fieldid").getNodeValue();
                // With this prefix the saved content lives in the dynamic field's shown value,
                // which is parsed as its own document; its first repeating element then replaces
                // the one from the form data. A missing dynamic field or an unparsable value skips
                // the element.
                if (fieldId.startsWith("DYNAMICPANEL\u00ac\u00ac")) {
                    fieldId = fieldId.replace("DYNAMICPANEL\u00ac\u00ac", "");
                    if (mDynamicFields.containsKey(fieldId)) {
                        String shownValue = mDynamicFields.get(fieldId).getShownValue();
                        DocumentBuilderFactory dbf = null;
                        Document xmldoc1 = null;
                        try {
                            dbf = DocumentBuilderFactory.newInstance();
                            final DocumentBuilder db = dbf.newDocumentBuilder();
                            final InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(shownValue));
                            xmldoc1 = db.parse(is);
                            xmldoc1.normalizeDocument();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (xmldoc1 == null) {
                            continue;
                        }
                        repeat = xmldoc1.getElementsByTagName("repeating").item(0);
                    } else {
                        continue;
                    }
                }
                DynamicPanel panelToFind = null;
                // Panels are matched by field id, and the first match is used.
                for (DynamicPanel p : pl) {
                    if (p.getFieldId().equals(fieldId)) {
                        panelToFind = p;
                        break;
                    }
                }
                if (panelToFind == null) {
                    continue;
                }
                NodeList iterations = repeat.getChildNodes();
                int c = iterations.getLength();
                // Keep only the "instance" elements; text nodes and other elements are dropped.
                for (int r = c - 1; r >= 0; r--) {
                    Node t = iterations.item(r);
                    if (t.getNodeType() == Node.TEXT_NODE) {
                        repeat.removeChild(t);
                    } else if (!t.getNodeName().equals("instance")) {
                        repeat.removeChild(t);
                    }
                }

                // Re-read after the removals, so the count covers instance elements only.
                iterations = repeat.getChildNodes();

                c = iterations.getLength();

                // The descriptor list is created by handleRepeatingPanel during rendering, so it
                // already exists for any repeating panel of this page.
                List<List<ElementDescriptor>> descList = mRepeatingDescriptors.get(panelToFind);
                // r is re-read from the list size after each new instance, so instances are added
                // until there is one for every saved instance. For example, one rendered instance
                // and three saved ones create instances 1 and 2.
                for (int r = descList.size(); r < c; r = descList.size()) {
                    handleRepeatingPanel(mContext, panelToFind, new Random(), mPanelledView,
                            null,
                            0, 0, r);
                }

                // Saved instance r fills rendered instance r.
                for (int r = 0; r < c; r++) {
                    Node iter = iterations.item(r);
                    NodeList panelFields = iter.getChildNodes();
                    int f = panelFields.getLength();

                    for (int l = 0; l < f; l++) {
                        // Children without a value element, such as whitespace text nodes, make
                        // populateField return at once.
                        populateField(panelFields.item(l), panelToFind, r);
                    }
                }
            }
            // Plus and minus buttons are refreshed once, after every instance exists.
            handleRepeatingButtons();

            // Strokes come after the fields, so repeating instances created above are already
            // there when their strokes are matched.
            loadStrokesData(strokesData);

            for (PageDescriptor p : mFormDescriptor.getPageDescriptors()) {
                // Negated triggers are worked out for every page only after all values are in,
                // since they depend on the loaded state.
                p.updateNegatedTriggers(mFormDescriptor.getPageDescriptors(), this);
            }

            // Served pages are rebuilt from the updated page conditions before panel visibility is
            // checked.
            mPageServer.updateServerPages();

            // Update the visibility of this page's dynamic panels.
            for (DynamicPanel panel : pd.getDynamicPanelList()) {
                processPanelVisibility(panel);
            }
        }
    }

    private void loadStrokesData(String strokesData) {
        // A parse failure leaves xmldoc null and loads no strokes at all.
        Document xmldoc = null;
        try {
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            final DocumentBuilder db = dbf.newDocumentBuilder();
            final InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(strokesData));
            xmldoc = db.parse(is);
            xmldoc.normalizeDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (xmldoc != null) {
            // Get the strokes.
            final NodeList strokes = xmldoc.getElementsByTagName("stroke");
            if (strokes != null && strokes.getLength() > 0) {
                int c = strokes.getLength();
                // Every stroke is matched against the current page, whatever page it came from.
                PageDescriptor page = mPageServer.getPages().get(mPageToRender);
                for (int i = 0; i < c; i++) {
                    populateStroke(strokes.item(i), page);
                }
            }
        }
    }

    private void populateField(Node field) {
        // -1 marks a main-form field, outside any repeating instance.
        populateField(field, null, -1);
    }

	// Prefill field with values stored in the form xml
	private void populateField(Node fieldNode, DynamicPanel panel, int instanceId) {
		// Only the first child element named value is used; any other children are ignored.
		NodeList children = fieldNode.getChildNodes();
		Node valueNode = null;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				if (children.item(i).getNodeName().equals("value")) {
					valueNode = children.item(i);
					break;
				}
			}
		}
		if (valueNode == null)
			return;

		NamedNodeMap fieldAttributes = fieldNode.getAttributes();
		// The fieldid attribute is required; a field element without one is not handled here.
		String fieldId = fieldAttributes.getNamedItem("fieldid").getNodeValue();
		if (fieldId == null || fieldId.equals(""))
			return;

		String value = "";
		// A value split across several text or CDATA nodes is joined in document order. A value
		// element with no children leaves the value empty and is rejected by validValue below.
		if (valueNode.getChildNodes().getLength() == 1) {
			// A single child, text or CDATA, is read as it is.
			value = valueNode.getChildNodes().item(0).getNodeValue();
		} else { // the value is split over several child nodes. Piece them together
			StringBuilder sb = new StringBuilder();
			int len = valueNode.getChildNodes().getLength();
			for (int j = 0; j < len; j++) { // if there are multiple child nodes
				sb.append(valueNode.getChildNodes().item(j).getNodeValue());
			}
			value = sb.toString();
		}

		// A value holding the dynamic marker is replaced by the shown value from mDynamicFields,
		// or cleared when no dynamic field with this id has been built yet.
		if (value.contains("DYNAMIC\u00ac\u00ac")) {
			if (mDynamicFields.containsKey(fieldId))
				value = mDynamicFields.get(fieldId).getShownValue();
			else
				value = "";
		}
		// The delimiter builds the dynamic tick marker tested below.
		String delimiter = "\u00ac";
		// Entities are decoded after the dynamic substitution, so shown values from mDynamicFields
		// are decoded too.
		value = value.replace("&amp;", "&");
		value = value.replace("&lt;", "<");
		value = value.replace("&gt;", ">");

		boolean ticked = false;
		String ticked_at_runtime = "";
		// A ticked attribute marks a tick box or radio value, and its presence decides which of
		// the checks below apply.
		Node tick = valueNode.getAttributes().getNamedItem("ticked");
		if (tick != null) {
			ticked_at_runtime = tick.getNodeValue();
			// An empty ticked attribute leaves the field untouched.
			if (!validValue(ticked_at_runtime))
				return;

			// When the dynamic field exists, value becomes "true" or "false" from its ticked
			// state, and populateFieldView then checks the box only when value is "true".
			if (ticked_at_runtime.contains("DYNAMICTICKED" + delimiter + delimiter)) // Check here if field
			{ // uses dynamic value
				if (mDynamicFields.containsKey(fieldId)) { // Check in Dynamic Fields array // if field already exists
					ticked = mDynamicFields.get(fieldId).isTicked(); // Get its value
					if (validValue(String.valueOf(ticked)))
						value = ticked + "";
					else
						return;
				} else
					ticked_at_runtime = "false"; // Dynamic not yet built. Set to false for now.
			}
		} else if (!validValue(value))
			return;

		// Lookup order matters: a field id found in mAllViews is never looked up among special ISO
		// managers or repeating panels.
		if (mAllViews.containsKey(fieldId)) { // get view from general array

			// The view from the main map is filled according to its exact class in
			// populateFieldView.
			if (!populateFieldView(mAllViews.get(fieldId), valueNode, value, tick, ticked_at_runtime))
				return;
		} else if (mSpecialIsoManagers.containsKey(fieldId)) {
			// Special ISO fields have no entry in mAllViews. Their value goes through the manager
			// as a date or a time, chosen by lexicon id, and any other id sets nothing.
			SpecialISOManager isoManager = mSpecialIsoManagers.get(fieldId);
			SpecialISODescriptor fDesc = isoManager.getDescriptor();
			switch (fDesc.getFdtLexiconId()) // Determine if it's a date/time
			{
			case 13:
			case 14:
			case 20:
			case 21:
			case 22:
			case 23: {
				int[] dateParts = getFormattedDateTime(value, fDesc.getFdtFormat(), fDesc.getFdtDelimiter(), true);
				// Missing date parts fall back to year 2014, month 1 and day 1 so setDate always
				// gets a complete date.
				int year = dateParts[2] == -1 ? 2014 : dateParts[2];
				int month = dateParts[1] == -1 ? 1 : dateParts[1];
				int day = dateParts[0] == -1 ? 1 : dateParts[0];
				isoManager.setDate(year, month, day);
				break;
			}
			case 15: {
				// This reads dateParts[0] directly, so a time format without both "hh" and "mm"
				// makes the returned array null and throws here.
				int[] dateParts = getFormattedDateTime(value, fDesc.getFdtFormat(), fDesc.getFdtDelimiter(), false);
				int hour = dateParts[0] == -1 ? 0 : dateParts[0];
				int minute = dateParts[1] == -1 ? 0 : dateParts[1];
				isoManager.setTime(hour, minute);
				break;
			}
			}
		} else if (panel != null) { // Repeating field.
			// Repeating fields are matched by field id among the views of this one instance, and
			// every match is filled.
			if (mRepeatingFields.get(panel) != null) {
				HashMap<ElementDescriptor, View> fieldsMap = mRepeatingFields.get(panel).get(instanceId);
				for (ElementDescriptor element : fieldsMap.keySet()) {
					String fId = element.getFieldId();
					if (fId.equals(fieldId))
						if (!populateFieldView(fieldsMap.get(element), valueNode, value, tick, ticked_at_runtime))
							return;
				}
			}
			// Unlike mRepeatingFields, this lookup and the ISO lookup below are not null-checked,
			// so every panel passed here needs an entry, with at least instanceId + 1 instances,
			// in both maps.
			HashMap<String, RadioGroupManager> radioMap = mRepeatingRadioManagers.get(panel).get(instanceId);
			// Radio buttons of the instance are found through their group managers, since
			// repeating radios are not kept in mRepeatingFields.
			for (String key : radioMap.keySet())
				for (CustomRadioButton radio : radioMap.get(key).getRadios()) {
					TagInfo st = (TagInfo) radio.getTag();
					if (st.getFieldId().equals(fieldId)) {
						// tick is dereferenced here without a null check, so a matching radio
						// whose value node lacks a "ticked" attribute throws.
						if (tick.getNodeValue().equals("true")) {// set this radio checked
							{
								radio.setChecked(true);
								st = (TagInfo) radio.getTag();
								// Checking a loaded radio also fires its field conditions, just as
								// a user tap would.
								mPageServer.triggerFieldConditions(st.getFieldDescriptor().getFieldName(), true);
							}
						}
					}
				}
			// Special ISO fields of the instance go through the instance's own managers, in the
			// same way as for the main form.
			if (mRepeatingISOManagers.get(panel).get(instanceId).containsKey(fieldId)) {
				SpecialISOManager isoManager = mRepeatingISOManagers.get(panel).get(instanceId).get(fieldId);
				SpecialISODescriptor fDesc = isoManager.getDescriptor();
				switch (fDesc.getFdtLexiconId()) {
				case 13:
				case 14:
				case 20:
				case 21:
				case 22:
				case 23: {
					int[] dateParts = getFormattedDateTime(value, fDesc.getFdtFormat(), fDesc.getFdtDelimiter(),
							true);
					int year = dateParts[2] == -1 ? 2014 : dateParts[2];
					int month = dateParts[1] == -1 ? 1 : dateParts[1];
					int day = dateParts[0] == -1 ? 1 : dateParts[0];
					isoManager.setDate(year, month, day);

					break;
				}
				case 15: {
					int[] dateParts = getFormattedDateTime(value, fDesc.getFdtFormat(), fDesc.getFdtDelimiter(), false);
					int hour = dateParts[0] == -1 ? 0 : dateParts[0];
					int minute = dateParts[1] == -1 ? 0 : dateParts[1];
					isoManager.setTime(hour, minute);
					break;
				}
				}

			}
		}
	}

	/**
	 * Chooses how to fill a view by its exact runtime class, so subclasses of these widgets match
	 * none of the branches. Returns false only when a RelativeLayout lacks the child views it
	 * needs, which makes populateField stop.
	 */
	private boolean populateFieldView(View v, Node valueNode, String value, Node tick, String ticked_at_runtime) {
		// Decimal, ISO and plain edit texts share this branch, and each class then takes the value
		// in its own way.
		if (v.getClass().equals(DecimalEditText.class) || v.getClass().equals(ISOEditText.class)
				|| v.getClass().equals(CustomEditText.class)) {
			if (v.getClass().equals(DecimalEditText.class)) {
				// The value is left unset when it holds only zeros, dots and spaces, for example
				// "0.00".
				if (!value.replace("0", "").replace(".", "").trim().equals("")) // skip zero values
					((DecimalEditText) v).setValue(value);
			} else if (v.getClass().equals(CustomEditText.class)) {
				// A "§§§"-separated value fills the text from its fourth part, with a "<nil>" part
				// shown as empty text. Exactly three parts give empty text, and two parts make
				// splits[3] throw.
				String[] splits = value.split("§§§");
				if (splits.length == 1) { // no separator
					{
						((CustomEditText) v).setText(value);
					}
				} else if (splits.length == 3)
				{
					((CustomEditText) v).setText("");
				} else {
					((CustomEditText) v).setText(
							((splits[3].equals("<nil>") || splits[3].equals("&lt;nil&gt;")) ? "" : splits[3]));
				}
			} else
				((ISOEditText) v).setText(value);
		} else if (v.getClass().equals(CustomRadioButton.class) || v.getClass().equals(CustomCheckBox.class)) {
			// Checkboxes and radios are only ever set checked here, never cleared, and setting one
			// also fires the field's conditions.
			if (ticked_at_runtime.equals("true") || (ticked_at_runtime.contains("DYNAMICTICKED" + "\u00ac" + "\u00ac") // dynamic
																												// ticked
					&& value.equals("true"))) {
				((CompoundButton) v).setChecked(true);
				// The view's tag must be a TagInfo; its descriptor supplies the field name for the
				// conditions.
				TagInfo st = (TagInfo) v.getTag();
				mPageServer.triggerFieldConditions(st.getFieldDescriptor().getFieldName(), true);
			}
		} else if (v.getClass().equals(LinearLayout.class)) {
			LinearLayout layout = (LinearLayout) v;
			// Only a two-child layout whose first child is a CustomAutoCompleteTextView is treated
			// as a combo box. Other LinearLayouts are ignored.
			if (layout.getChildCount() == 2) // combo box
			{
				// The selected value is set as well as the text, so a later loss of focus keeps
				// this value rather than reverting to an older one.
				if (layout.getChildAt(0).getClass().equals(CustomAutoCompleteTextView.class)) {
					// Set selected value
					((CustomAutoCompleteTextView) layout.getChildAt(0)).setSelectedValue(value);
					((CustomAutoCompleteTextView) layout.getChildAt(0)).setText(value);
				}
			}
		} else if (v.getClass().equals(RelativeLayout.class)) {
			// A value containing "/storage/" is treated as an image path on the device. Any other
			// value is text for the notes field.
			if (!value.contains("/storage/")) // not a stored file path: text field
			{
				RelativeLayout mainLayout = (RelativeLayout) v;
				int count = mainLayout.getChildCount();
				CustomEditText et = null;
				for (int i = 0; i < count; i++) {
					View child = mainLayout.getChildAt(i);
					if (child.getClass().equals(CustomEditText.class)) {
						et = (CustomEditText) child;
						break;
					}
				}
				if (et == null)
					return false;

				// The scanned attribute is only read for text notes, never for image values.
				Node scannedAttr = valueNode.getAttributes().getNamedItem("scanned");
				// A scanned value is shown in red and switches the notes descriptor into barcode
				// mode. The tag must hold a NotesDescriptor, or the cast throws.
				if (scannedAttr != null && scannedAttr.getNodeValue().equals("true")) {
					et.setTextColor(Color.RED);
					NotesDescriptor fieldDesc = (NotesDescriptor) ((TagInfo) et.getTag()).getFieldDescriptor();
					fieldDesc.setScanBarcodeMode(true);
				}

				// Same part rules as the CustomEditText branch: for example "a§§§b§§§c§§§note"
				// shows "note".
				String[] splits = value.split("§§§");
				if (splits.length == 1) // no split happened
				{
					{
						et.setText(value);
						return true;
					}
				} else if (splits.length == 3) {
					et.setText("");
					return true;
				}
				else
					et.setText(((splits[3].equals("<nil>") || splits[3].equals("&lt;nil&gt;")) ? "" : splits[3]));

				return true;
			} else // image stored on the device
			{
				// Image branch: the parts are found among the layout's children by exact class, as
				// getTabletImageView builds them.
				RelativeLayout mainLayout = (RelativeLayout) v;
				int count = mainLayout.getChildCount();
				CustomImageView imageview = null;
				RelativeLayout buttonLayout = null;
				CustomButton rotate = null;
				View paperbackground = null;
				// There is no break, so the last child of each class wins; the CustomButton child,
				// held in rotate, is passed on as the clear button.
				for (int i = 0; i < count; i++) {
					View child = mainLayout.getChildAt(i);
					if (child.getClass().equals(CustomImageView.class))
						imageview = (CustomImageView) child;
					else if (child.getClass().equals(RelativeLayout.class))
						buttonLayout = (RelativeLayout) child;
					else if (child.getClass().equals(CustomButton.class))
						rotate = (CustomButton) child;
					else if (child.getClass().equals(View.class))
						paperbackground = child;
				}

				// The paper background is optional, but the image, button layout and rotate button
				// are required.
				if (imageview == null || buttonLayout == null || rotate == null)
					return false;

				// The rotation for this path comes from the current form processor and is applied
				// when the bitmap is decoded.
				int rotation = InkworksService.getInstance().getCurrentFormProcessor().getAttachmentRotation(value);

				displayImageField(value, imageview, buttonLayout, rotate, rotation, paperbackground);

			}
		}
		return true;
	}

	private boolean validValue(String value) {
		// Null and the empty string are the only rejected values.
		if (value == null || value.equals(""))
			return false;
		else
			return true;
	}

	/**
	 * Returns {day, month, year} when onlyDate, else {hour, minute}, with -1 for a part the format
	 * lacks. Positions are found in the format after "/", "-" and the delimiter are stripped from
	 * both format and value, so value must line up character for character with the stripped
	 * format. Example: format "dd/mm/yyyy", value "05/03/2021" become "ddmmyyyy" and "05032021",
	 * giving {5, 3, 2021}. A value shorter than the format, or non-digits in a part, throws.
	 */
	private int[] getFormattedDateTime(String value, String format, String delimiter, boolean onlyDate) {
		// The prefix is removed after lowercasing, so it matches in any case, and upper- and
		// lower-case tokens compare alike afterwards.
		format = format.toLowerCase().replace("numerical - ", "").replace("/", "").replace("-", "");
		value = value.replace("/", "").replace("-", ""); // Just in case
		if (delimiter != null && !delimiter.equals("")) {
			format = format.replace(delimiter, "");
			value = value.replace(delimiter, "");
		}
		if (onlyDate) {
			int[] dateParts = new int[3];
			// yearIndex is the year's length in digits: 4 for yyyy, or 2 when only yy is present.
			int yearIndex = 4;
			int year = format.indexOf("yyyy");
			if (year == -1) {
				// "yyyy" contains "yy", so this fallback only runs when the format has no
				// four-letter year.
				year = format.indexOf("yy");
				yearIndex = 2;
			}

			int month = format.indexOf("mm");
			int day = format.indexOf("dd");

			// Each part reads two digits from the value at its token's position in the stripped
			// format.
			if (day > -1)
				dateParts[0] = Integer.parseInt(value.substring(day, day + 2));
			else
				dateParts[0] = -1;

			if (month > -1)
				dateParts[1] = Integer.parseInt(value.substring(month, month + 2));
			else
				dateParts[1] = -1;

			if (year > -1) {
				dateParts[2] = Integer.parseInt(value.substring(year, year + yearIndex));
			} else {
				dateParts[2] = -1;
			}
			// A two-digit year is read as 2000 plus its value, so "yy" value 98 becomes 2098.
			if (yearIndex == 2 && dateParts[2] > -1) {
				{
					if (dateParts[2] < 2000)
						dateParts[2] += 2000;
				}
			}
			return dateParts;
		} else {
			int[] timeParts = new int[2];
			// "mm" means minutes here, but in the date branch the same token means month.
			int h = format.indexOf("hh");
			int m = format.indexOf("mm");

			// The time branch returns null when either "hh" or "mm" is missing, so callers
			// indexing the result throw on such formats.
			if (h > -1 && m > -1) {
				// For example format "hh:mm" with delimiter ":" becomes "hhmm", and value "09:45"
				// becomes "0945", giving {9, 45}.
				timeParts[0] = Integer.parseInt(value.substring(h, h + 2));
				timeParts[1] = Integer.parseInt(value.substring(m, m + 2));
				return timeParts;
			} else
				return null;
		}
	}

    private void populateStroke(Node strokeAttr, PageDescriptor pd) {
        NamedNodeMap attrs = strokeAttr.getAttributes();
        // Strokes without a fieldid attribute are skipped.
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
        // isNotes selects the NotesDescriptor overload of getPath at the end.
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

                // Missing instances up to the copy number are created first; with one instance and
                // copy 2, two more are added before the descriptor lookup.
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
                                mRepeatingPanelIds.get(dynPan).size());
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
                        // A drawing field's stored view is the StrokesView itself.
                        strokeView = (StrokesView)mRepeatingFields.get(dynPan).get(repeatingFieldCopy).get(drawingDescriptor);
                    }
                    else if (notesDescriptor != null) {
                        // The notes field is a layout, look for the strokesview inside it
                        RelativeLayout notesLayout = (RelativeLayout)mRepeatingFields.get(dynPan).get(repeatingFieldCopy).get(notesDescriptor);
                        // A notes field's stored view is a layout; its first StrokesView child
                        // receives the stroke.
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

        // When no view was found, for example for a copy number that did not parse, the stroke is
        // dropped.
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
        // The stroke node, the view and the drawing descriptor go to CustomPath, which builds the
        // path that populateStroke adds to the view.
        return new CustomPath(strokes, v, df);
    }

    private CustomPath getPath(Node strokes, StrokesView v, NotesDescriptor df) {
        // Same as above, for a notes field's descriptor.
        return new CustomPath(strokes, v, df);
    }

    /**
     * "Mg" spans both a tall capital and a descender, so the bounds height covers the full
     * vertical extent of a line of text.
     */
    int getFontHeight(float fontSize, Typeface tf) {
        // A new Paint per call leaves every view's paint untouched; the flags and typeface set the
        // measuring conditions.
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
            // Drawable.createFromPath gives null when the file cannot be decoded, which leaves the
            // view without an image but still in the layout.
            imgView.setImageDrawable(Drawable.createFromPath(imgDesc.getImagePath(context, mListItem.getFormId())));
        } catch (OutOfMemoryError ignored) {
        }
        // Descriptor sizes and positions are truncated to whole pixels. The margins are page
        // coordinates, which addViewToPage shifts when the view goes into a panel.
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
        // Page coordinates again; handleFieldDescriptor subtracts the panel origin when the layout
        // is placed inside a panel.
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
        // The button overlay has the image's size and is centred over it, covering the empty image
        // until one is shown.
        RelativeLayout.LayoutParams layoutParamsAddImage = new RelativeLayout.LayoutParams((int) descriptor.getWidth(), (int) descriptor.getHeight());
        layoutParamsAddImage.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addImageButtons.setLayoutParams(layoutParamsAddImage);
        returnView.addView(addImageButtons);

        //And also a clearbutton for once the image has been added
        final CustomButton buttonClear = new CustomButton(contextFinal);
        // The clear button is created here, but its listener and layout come at the end, once the
        // references it needs exist.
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

        // The image's id anchors the clear button's ALIGN_TOP and ALIGN_RIGHT rules further down.
        iv.setId(ivId);

        // We'll also put the two image buttons in a linear layout to put them next to eachother
        LinearLayout buttonLayout = new LinearLayout(contextFinal);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // Lets give these two image buttons a standard size
        int imageButtonSize = (int)(descriptor.getWidth() / 2);
        // Buttons are half the field width, capped by its height; a 200 by 80 field gives 100,
        // which the height then caps to 80.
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
                    // The active references tell showDisplayAttachment which field the chosen
                    // image goes into.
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

                                // A match in another field's layout keeps the file attached,
                                // because that field still shows it.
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
                    // removeAttachedImage is given the attachment name read from the image view's
                    // tag.
                    InkworksService.getInstance().getCurrentFormProcessor().removeAttachedImage(formAttachment);
                }

                // The layout is cleared whether or not the attachment was kept for another field.
                clearImageLayout(iv, addImageButtons, buttonClear, borderView[0]);
            }
        });
        // The X text and red colour are drawn on top of the clear drawable.
        clearButton.setText("X");
        clearButton.setTextColor(Color.RED);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);

        // A fixed 40 by 40 button, held 4 px inside the image's top-right corner by its margins.
        RelativeLayout.LayoutParams clearButtonLayoutParams = new RelativeLayout.LayoutParams(40, 40);
        clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, ivId);
        clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ivId);
        clearButtonLayoutParams.setMargins(4, 4, 4, 4);
        clearButton.setPadding(1, 1, 1, 1);
        clearButton.setLayoutParams(clearButtonLayoutParams);
        // Hidden until displayImageField shows an image.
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
        // Without an activity nothing is started, and the false result tells the camera button to
        // release the active image slot.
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
                mContext.startActivityForResult(takePictureIntent, DestinyConstants.REQUEST_CODE_CAMERA);
                return true;
            }
        }
        return false;
    }

    public File saveToExternalDirectory(Bitmap imageBitmap) {
        // PhotoSaver saves the bitmap using the current form processor and main instance and
        // returns the destination path, which is wrapped here as a File.
        String destinationFileName = PhotoSaver.savePicture(imageBitmap,
                InkworksService.getInstance().getCurrentFormProcessor(),
                InkworksService.getInstance().getMainInstance());
        return new File(destinationFileName);
    }

    public void clearActiveTabletImageView() {
        // Releases the slot so the next camera or gallery tap can claim it; nothing on screen
        // changes.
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

        // Without both the image view and its overlay the attachment is dropped and nothing is
        // shown, though the slot is already empty.
        if ((imageView != null) && (imageButtonsLayout != null)) {
            // Pass the request on to the real displayImageField function
            displayImageField(fileName, imageView, imageButtonsLayout, buttonClear, rotation, border);
        }
    }

    /**
     * Scrolls to the touched edit field.
     */
    private class OnEditTextTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            scrollToSelectedField(view);
            // Returning false lets the EditText still take focus and place the cursor after
            // scrolling.
            return false;
        }
    }

    /**
     * Display the retrieved image in the image view
     *
     * @param filePath Path to file
     * @param iv The image view to show the image in
     */
    private void displayImageField(String filePath, CustomImageView iv, RelativeLayout iconLayout, CustomButton buttonClear,
                                   int rotation, View iconBgView)
    {
        // The path is stored as the tag before decoding, so the clear button and the removal check
        // see the file even when decoding fails below.
        iv.setTag(filePath);

        try
        {
            //Get the image, with sampling to reduce memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass: it allocates no pixels and only fills outWidth/outHeight, which
            // the sample size calculation below needs.
            BitmapFactory.decodeFile(filePath, options); //Without this decode, options' int's are zero
            // The requested size is the image view's layout size, so the sample size follows the
            // field's size rather than the file's.
            int reqWidth = iv.getLayoutParams().width;
            int reqHeight = iv.getLayoutParams().height;
            // Set calculated sample size
            options.inSampleSize = InkworksService.calculateInSampleSize(options.outWidth, options.outHeight,
                    reqWidth, reqHeight);
            // Set inJustDecodeBounds back to false
            options.inJustDecodeBounds = false;
            // Now sampled, decode bitmap with inSampleSize set
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            // Rotate the image if needed.
            if (rotation != 0)
            {
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(rotation);
                // createBitmap returns a new bitmap. Width and height are swapped for 90 and 270
                // degrees, so the rounded-corner step below must use the rotated size.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
            }

            // If there is a background view (white rounded rectangle image) for rounded corners, now we can produce the image view from the
            // attachment image, with PorterDuff to reconstruct with rounded corners, and turn on the bg view.
            if (iconBgView != null)
            {
                // Rounded corners: paint an opaque rounded rectangle, then draw the photo with
                // SRC_IN so its pixels are kept only where that rectangle is. Pixels outside the
                // corners stay transparent, so the white background view shows through.
                final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(output);
                // Under SRC_IN only the rectangle's alpha matters, so this colour never shows in
                // the result.
                int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                // The radius is in bitmap pixels, not screen pixels, so corners look smaller on a
                // large source image.
                final float roundPx = 30;

                paint.setAntiAlias(true);
                // The output starts fully transparent, which is what leaves the corners clear.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);

                iconBgView.setVisibility(View.VISIBLE);

                bitmap = output;
            }
            // On success the image is set, the add-image overlay hidden and the clear button
            // shown; for rounded fields the border view was made visible above.
            iv.setImageBitmap(bitmap);
            iv.setCropToPadding(true);
            iconLayout.setVisibility(View.GONE);
            buttonClear.setVisibility(View.VISIBLE);
        }
        catch (Throwable t)
        {
            // Throwable also catches OutOfMemoryError from decoding. On any failure the image
            // view, icon layout and clear button are left as they were.
            Log.w(FormRenderer.class.getName(), "showDisplayAttachment - Exception displaying image: " + t.toString(), t);
        }
    }

    /**
     * Checked if any imageviews need resetting - any files which have been deleted.
     *
     * @param removedImagePaths             list of paths of deleted images
     */
    public void checkRemovedImages(List<String> removedImagePaths)
    {
        // For each, check if any deleted images are in the tablet image layouts.
        for (RelativeLayout imageLayout : mTabletImageLayoutList)
        {
            CustomImageView iv = null;
            RelativeLayout iconLayout = null;
            CustomButton buttonClear = null;
            View iconBgView = null;
            int childCount = imageLayout.getChildCount();
            for (int childIdx = 0; childIdx < childCount; ++childIdx)
            {
                View childView = imageLayout.getChildAt(childIdx);
                // The class is matched exactly, not with instanceof, so subclasses of these view
                // types are never picked up. The View.class branch matches only a plain View,
                // which is the rounded-corner background.
                if (childView.getClass().equals(CustomImageView.class))
                {
                    String iconPath = (String)imageLayout.getChildAt(childIdx).getTag();
                    // The tag holds the path set by displayImageField, or an empty string after a
                    // clear.
                    if (removedImagePaths.contains(iconPath))
                    {
                        iv = (CustomImageView) childView;
                    }
                    else
                    {
                        // Ending the loop here leaves iv null, so a layout whose image was not
                        // removed is skipped below. Children after the image view are not
                        // examined.
                        childIdx = childCount; // Skip on to next layout
                    }
                }
                else if (childView.getClass().equals(RelativeLayout.class))
                {
                    iconLayout = (RelativeLayout) childView;
                }
                else if (childView.getClass().equals(CustomButton.class))
                {
                    buttonClear = (CustomButton) childView;
                }
                else if (childView.getClass().equals(View.class))
                {
                    iconBgView = (View) childView;
                }
            }

            // The background view is optional; the other three must all be found before the layout
            // is reset.
            if (iv != null && iconLayout != null && buttonClear != null)
            {
                clearImageLayout(iv, iconLayout, buttonClear, iconBgView); // Clear this imageview image.
            }
        }
    }

    private void clearImageLayout(CustomImageView iv, RelativeLayout iconLayout, CustomButton buttonClear, View iconBgView)
    {
        // The tag is the image path. Resetting it to empty means a later removal check cannot
        // match this view.
        iv.setTag("");
        // The image is dropped and the add-image overlay shown again, returning the field to its
        // empty look.
        iv.setImageDrawable(null);
        iconLayout.setVisibility(View.VISIBLE);
        buttonClear.setVisibility(View.GONE);
        if (iconBgView != null)
        {
            iconBgView.setVisibility(View.GONE);
        }
    }

    /**
     * Generate a label TextView to display on screen.
     *
     * @param context     Context
     * @param textLabelDescriptor  TextLabelDescriptor
     *
     * @return TextView
     */
    public TextView getTextView(Context context, TextLabelDescriptor textLabelDescriptor)
    {
        TextLabel textLabelView = new TextLabel(context, textLabelDescriptor);
        // The TagInfo tag lets other code read the label's descriptor back from the view.
        textLabelView.setTag(new TagInfo(textLabelDescriptor));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            // Below API 30 the label paint uses stroke style with width 0, which draws a hairline
            // outline on the glyphs.
            textLabelView.getPaint().setStyle(Paint.Style.STROKE);
            textLabelView.getPaint().setStrokeWidth(0);
        }

        textLabelView.setPadding(1, 1, 1, 1);

        // Now check any underlines, style, weight, color etc.
        SpannableString text = new SpannableString(textLabelDescriptor.getTextValue() + '\u00A0');
        // The text being decorated ends with the no-break space appended above. Each decoration
        // map pairs a start index with an end index in that text.
        HashMap<Integer, Integer> spanList = textLabelDescriptor.getFontDecoration();
        Set<Integer> keyList = spanList.keySet();
        for (Integer key : keyList)
        {
            // Each map entry is a start index mapped to an end index. Flag 0 uses the default span
            // behaviour.
            text.setSpan(new UnderlineSpan(), key, spanList.get(key), 0);
            // setUnderlined is called once per span, so a label with no underline spans keeps its
            // plain look.
            textLabelView.setUnderlined();
        }

        // Scale the text size up slightly.
        float textSize = textLabelDescriptor.getTextSize() * 1.1f;
        spanList = textLabelDescriptor.getTextWeight();
        keyList = spanList.keySet();
        for (Integer key : keyList)
        {
            // Bold spans use the same start-to-end map form as the underlines.
            text.setSpan(new StyleSpan(Typeface.BOLD), key, spanList.get(key), 0);
            textLabelView.setBold();
        }

        // Android before 21 has no letter spacing feature, so implement it by scaling the width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
           textLabelView.setLetterSpacing(0.1f);
        }
        else
        {
            // With the pivot at 0, horizontal scaling keeps the left edge on the descriptor's X
            // coordinate.
            textLabelView.setPivotX(0);

            // The scaling depends on the text size and the font.
            if (textLabelDescriptor.getFontFamily().toLowerCase().equals(CustomFont.getFontStrArray()[1]))
            {
                // For example, at 20 px: e - log10(20*0.275 + 45) = 2.718 - 1.703, about 1.02.
                // With the other font's offset of 29 it would be about 1.18.
                textLabelView.setScaleX((float) (Math.exp(1) - Math.log10(textSize * 0.275 + 45)));
            }
            else
            {
                textLabelView.setScaleX((float) (Math.exp(1) - Math.log10(textSize * 0.275 + 29)));
            }
        }

        spanList = textLabelDescriptor.getTextStyle();
        keyList = spanList.keySet();
        for (Integer key : keyList)
        {
            text.setSpan(new StyleSpan(Typeface.ITALIC), key, spanList.get(key), 0);
        }

        // Now colour the relevant text
        for (TextLabelColourSpan colourSpan : textLabelDescriptor.getColourSpanList())
        {
            // Colour spans carry their own start and end and are exclusive at both ends.
            text.setSpan(new ForegroundColorSpan(colourSpan.getColour()), colourSpan.getStart(), colourSpan.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textLabelView.setText(text);
        // Linkify scans the text that is already set, so it has to run after setText. A
        // transparent highlight hides the flash when a link is tapped.
        Linkify.addLinks(textLabelView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        textLabelView.setHighlightColor(Color.TRANSPARENT);

        // The whole-label colour applies wherever no colour span overrides it.
        textLabelView.setTextColor(textLabelDescriptor.getTextColor());
        // The scaled size is in pixels, not sp, so the label keeps the form's pixel layout
        // whatever the user's font scale.
        textLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Typeface typeface = CustomFont.createCustomFont(context, textLabelDescriptor.getFontFamily());
        textLabelView.setTypeface(typeface);

        // The top margin is raised by the font height so the text sits on the Y coordinate.
        int fontHeight = getFontHeight(textLabelView.getTextSize(), typeface);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example Y 200, offset 5 and a font height of 20 give a top margin of 185.
        layoutParams.setMargins((int) textLabelDescriptor.getX(),
                (int) (textLabelDescriptor.getY() + textLabelDescriptor.getYOffset() - fontHeight),
                0, 0);
        textLabelView.setLayoutParams(layoutParams);

        return textLabelView;
    }

    /**
     * Generate an evenly-spaced editText view as a single entity,
     * with editText and canvas for text and grid.
     *
     * @param context Context
     * @param isoFieldDescriptor IsoFieldDescriptor
     *
     */
    private ISOEditText getISOField(final Context context, final ISOFieldDescriptor isoFieldDescriptor, PrepopField prepop,
                                    DynamicPanel repeatingPanel)
    {
        ISOEditText isoEditText = new ISOEditText(context);

        // The container is 3 px larger and shifted 1 px up and left, so the 1 px stroke around the
        // field is not clipped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int)isoFieldDescriptor.getWidth() + 3,
                (int)isoFieldDescriptor.getHeight() + 3);
        layoutParams.setMargins((int)isoFieldDescriptor.getX() - 1,
                (int)isoFieldDescriptor.getY() - 1,
                1, 1);
        isoEditText.setLayoutParams(layoutParams);
        isoEditText.setClipChildren(false);

        // One box per rect; this count caps the text length and sets the number of canvas cells.
        int numberOfLetters = isoFieldDescriptor.getRects().size();

        final CustomEditText editText = new CustomEditText(context);
        // The TagInfo tag lets other code read the descriptor back from the edit text.
        editText.setTag(new TagInfo(isoFieldDescriptor)); // For retrieving point info
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        final DrawCanvas drawCanvas = getIsoCanvas(context,
                isoFieldDescriptor.getWidth(),
                isoFieldDescriptor.getHeight(),
                isoFieldDescriptor.getX(),
                isoFieldDescriptor.getY(),
                numberOfLetters,
                isoFieldDescriptor.getStrokeColour());

        String filterText;
        DigitsKeyListener digitsKeyListener = null;

        String fdtFormat = isoFieldDescriptor.getFdtFormat();
        // Format keywords are matched as lowercase substrings, so "alphanumeric" turns on both the
        // alpha and the num branches.
        if (fdtFormat.toLowerCase().contains("alpha"))
        {
            StringBuilder filters = new StringBuilder();
            // Upper-case letters, space and a few punctuation marks form the base set for alpha
            // formats.
            filters.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ -.,'()@$£!?_");

            String lowerFormat = isoFieldDescriptor.getFdtFormat().toLowerCase();
            if (lowerFormat.contains("sym"))
            {
                filters.append("+=:;#/\\|\"%^*&");
            }

            if (lowerFormat.contains("num"))
            {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                filters.append("0123456789");
            }
            else
            {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
            }

            if (lowerFormat.contains("uppercase"))
            {
                if (lowerFormat.contains("lowercase"))
                {
                    filters.append("abcdefghijklmnopqrstuvwxyz");
                }
                else
                {
                    // Caps mode is set only for uppercase-only formats. When neither case keyword
                    // is present, no lowercase letters are in the filter, so only uppercase
                    // letters are accepted anyway.
                    editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                }
            }
            filterText = filters.toString();
            // DigitsKeyListener works as an InputFilter here, dropping typed characters outside
            // the set.
            digitsKeyListener = DigitsKeyListener.getInstance(filterText);
        }
        else // If not alpha, we assume numeric
        {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setImeOptions(EditorInfo.IME_ACTION_NONE);

            // Numeric fields take digits only, plus a decimal point unless the format is "Numbers".
            filterText = "0123456789";

            // This check is case-sensitive, unlike the alpha check. Without "Numbers" no key
            // listener is added, so "." in filterText only affects prepop filtering and the
            // watcher below.
            if (isoFieldDescriptor.getFdtFormat().contains("Numbers"))
            {
                digitsKeyListener = DigitsKeyListener.getInstance(filterText);
            }
            else
            {
                filterText = filterText + ".";
            }
        }

        // Check we have a calculation
        final boolean isCalc = (isoFieldDescriptor.getmFdtCalc() != null) && (!isoFieldDescriptor.getmFdtCalc().equals(""));

        // If digits are allowed, a lone decimal point becomes "0.".
        final String filterTextFinal = filterText;
        editText.addTextChangedListener(new TextWatcher() {
            CharSequence textBeforeChange;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                textBeforeChange = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // filterText contains "0" only when digits are allowed, which is every numeric
                // format and alpha formats with "num".
                if (filterTextFinal.contains("0"))
                {
                    if (charSequence.toString().equals("."))
                    {
                        // setText calls this watcher again. On that pass the text is "0.", so it
                        // does not repeat.
                        editText.setText("0.");
                        editText.setSelection(2);
                    }
                }

                // Any text change marks the form as holding entered data.
                InkworksService.getInstance().setDataEntered(true);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Conditions see the field as filled whenever it holds any text at all.
                boolean fieldHasContent = !(editText.getText().toString().equals(""));

                // Update the fields conditional on this one.
                mPageServer.triggerFieldConditions(isoFieldDescriptor.getFieldName(), fieldHasContent);

                // Update any calculations that depend on this field.
                if (!isCalc)
                {
                    triggerCalc(isoFieldDescriptor.getFieldName(), isoFieldDescriptor.getRepeatingIndex());
                }
            }
        });

        // White fill with a 1 px border in the field's stroke colour. handleFieldDescriptor later
        // recolours this same drawable for mandatory and calculated fields.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        gd.setStroke(1, isoFieldDescriptor.getStrokeColour());
        editText.setBackground(gd);

        if (isoFieldDescriptor.getFdtDefLetters() == null)
        {
            editText.setHint("");
        }
        else
        {
            // Commas separate the default letters, so "A,B,C" becomes the hint "ABC".
            editText.setHint(isoFieldDescriptor.getFdtDefLetters().replace(",", ""));
        }
        // The text fills the box height minus 2 px, so each character fits inside its ISO cell.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isoFieldDescriptor.getHeight() - 2);
        drawCanvas.setTextSize(isoFieldDescriptor.getHeight() - 2);

        // A repeating field is added to the calculation dependencies.
        if (isoFieldDescriptor.getRepeatingIndex() > 0)
        {
            // Index 0 is not registered here; only later repeats add themselves to existing
            // calculations this way.
            Calculation_DependencyView calcData = new Calculation_DependencyView(isoFieldDescriptor);
            calcData.setDependencyView(isoEditText);
            addRepeatingDependencyToCalculation(isoFieldDescriptor.getFieldName(), isoFieldDescriptor.getRepeatingIndex(), calcData, true); // Add repeat dependency, if this is a repeat field
        }

        editText.setMaxLines(1);
        editText.setSingleLine(true);

        // The edit text and the canvas share these params, so the drawn grid covers the text box
        // exactly.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)isoFieldDescriptor.getWidth() + 1, (int)isoFieldDescriptor.getHeight() + 1);
        lp.setMargins(1,1,1,1);
        editText.setPadding(4,1,2,0);
        editText.setLayoutParams(lp);
        drawCanvas.setLayoutParams(lp);

        // Limit the length to the number of boxes, and restrict the characters where a key listener is set.
        InputFilter[] filters = new InputFilter[1];
        // With a key listener the array grows to two slots, and the length filter always takes
        // slot 0.
        if (digitsKeyListener != null)
        {
            filters = new InputFilter[2];
            filters[1] = digitsKeyListener;
        }

        filters[0] = new InputFilter.LengthFilter(numberOfLetters);
        editText.setFilters(filters);

        isoEditText.setEditText(editText);
        isoEditText.setCanvas(drawCanvas);

        // Prepop data is coloured and disabled, calculation fields are disabled, other fields get touch and focus handling.
        if (prepop != null)
        {
            // Prepop takes precedence over calculation here: a prepopulated calculated field is
            // never registered through handleCalculationField.
            String prepopValue = prepop.getFieldValue();
            editText.setTextColor(mPrepopColor);
            editText.setEnabled(false);
            drawCanvas.setTextColour(mPrepopColor);
            // Uppercase is applied before filtering. Otherwise, in an uppercase-only format,
            // lowercase prepop letters would be dropped because they are not in filterText.
            if ((isoFieldDescriptor.getFdtFormat().toLowerCase().contains("uppercase")) && !(isoFieldDescriptor.getFdtFormat().toLowerCase().contains("lowercase")))
            {
                prepopValue = prepopValue.toUpperCase();
            }

            // Prepop characters are filtered by hand because InputFilters act only on typed input.
            // Characters outside filterText are removed.
            StringBuilder prepopBuilder = new StringBuilder();
            for (int chr = 0, len=prepopValue.length(); chr<len; chr++)
            {
                String letter = String.valueOf(prepopValue.charAt(chr));
                if (filterText.contains(letter))
                {
                    prepopBuilder.append(letter);
                }
            }
            prepopValue = prepopBuilder.toString();

            // The filtered prepop value fills both the text and the canvas, while the field stays
            // disabled.
            editText.setText(prepopValue);
            drawCanvas.updateText(prepopValue);
        }
        else if (isCalc)
        {
            // This is a calculation box, so disable it and use the calculation text colour.
            editText.setTextColor(mCalcTextColor);
            editText.setEnabled(false);
            editText.setFocusable(false);
            drawCanvas.setTextColour(mCalcTextColor);

            handleCalculationField(isoFieldDescriptor, isoEditText, repeatingPanel);
        }
        else
        {
            editText.setOnTouchListener(new OnEditTextTouchListener());
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        // While editing, the grid canvas is hidden so the real EditText shows. On
                        // losing focus the canvas is redrawn with the current text.
                        drawCanvas.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        drawCanvas.setVisibility(View.VISIBLE);
                        drawCanvas.updateText(editText.getText().toString());
                    }
                }
            });
        }

        return isoEditText;
    }

    /**
     * Draw a canvas onto a canvas view to display ISO lines.
     *
     * @param context        Context
     * @param width          Width
     * @param height         Height
     * @param letters        Number of letters
     * @param strokeColour   The colour of each stroke
     *
     * @return DrawCanvas
     */
    private DrawCanvas getIsoCanvas(Context context,
                                    float width,
                                    float height,
                                    float x,
                                    float y,
                                    int letters,
                                    int strokeColour)
    {
        // Only wraps the DrawCanvas constructor; x and y are passed through as the field's page
        // position.
        return new DrawCanvas(context, width, height, x, y, letters, strokeColour);
    }

    /**
     * Generate a radio button with the given coordinates.
     *
     * @param context  Context
     * @param radioGroupManager RadioGroupManager object
     * @param radioButtonDescriptor  RadioButtonDescriptor obect
     *
     * @return CustomRadioButton object
     */
    private CustomRadioButton getRadio(Context context, RadioGroupManager radioGroupManager, RadioButtonDescriptor radioButtonDescriptor)
    {
        CustomRadioButton radioButton = new CustomRadioButton(context);
        radioButton.setTag(new TagInfo(radioButtonDescriptor));

        float width = radioButtonDescriptor.getWidth();
        // For example a width of 64 with multiplier 2 gives 32 and selects the large drawable.
        float widthMultiplier = width / radioButtonDescriptor.getMultiplier();
        Drawable radioDrawable;
        // This is an exact float comparison of width per multiplier unit. Only exactly 32 or 17
        // choose the large or small drawable; any other value gets medium.
        if (widthMultiplier == 32)
        {
            radioDrawable = context.getResources().getDrawable(R.drawable.inkworks_radio_button_bg_large);
        }
        else if (widthMultiplier == 17)
        {
            radioDrawable = context.getResources().getDrawable(R.drawable.inkworks_radio_button_bg_small);
        }
        else
        {
            radioDrawable = context.getResources().getDrawable(R.drawable.inkworks_radio_button_bg_medium);
        }
        radioButton.setButtonDrawable(radioDrawable);

        float height = radioButtonDescriptor.getHeight();

        // The extra pixel on each side keeps the button drawable from being clipped at its edges.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width + 1, (int)height + 1);
        layoutParams.setMargins((int)radioButtonDescriptor.getX(), (int)radioButtonDescriptor.getY(), 0, 0);
        radioButton.setLayoutParams(layoutParams);

        // This listener only marks data as entered; it fires no field conditions itself.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                InkworksService.getInstance().setDataEntered(true);
            }
        });

        // The group manager handles clicks, so exclusive selection across the group depends on
        // every radio being added to it.
        radioButton.setOnClickListener(radioGroupManager);
        radioGroupManager.addRadio(radioButton);

        return radioButton;
    }

    /**
     * Get a RelativeLayout as the container for the edittext and the barcode icon button, to return.
     *
     * @param context  Context
     * @param notesDescriptor  NotesDescriptor
     * @param prepop  PrepopField object
     * @param etId  ID to assign to the editText view
     *
     * @return RelativeLayout
     */
    private RelativeLayout getBarcodeLayout(final FragmentActivity context, final NotesDescriptor notesDescriptor,
                                            PrepopField prepop, int etId)
    {
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wrapper carries the field's page position, so the edit text inside it can sit at
        // 0,0.
        rlParams.setMargins((int)notesDescriptor.getX(),(int)notesDescriptor.getY(),0,0);
        relativeLayout.setLayoutParams(rlParams);

        // Set up the editText field. Need an ID so we can position this.
        final CustomEditText et = getNotesView(context, notesDescriptor, prepop);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) et.getLayoutParams();
        // getNotesView gave the edit text page margins; they are zeroed because the wrapper
        // already holds the position.
        layoutParams.setMargins(0, 0, 0, 0);
        // The ID is required because the button's RIGHT_OF and ALIGN_TOP rules refer to the
        // EditText by ID.
        et.setId(etId);

        // Set up button horizontally adjacent. Set its drawable to the barcode image.
        final CustomImageButton barcodeButton = new CustomImageButton(context);
        barcodeButton.setBackground(context.getResources().getDrawable(R.drawable.barcode_icon));

        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                scrollToSelectedField(view);
                // Touching the field resets its text to black, which replaces any prepop colour
                // set by getNotesView.
                et.setTextColor(Color.BLACK);
                return false;
            }
        });

        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only one scan runs at a time. mActiveBarcodeView records which field receives
                // the result, and it is not cleared here, so later taps do nothing until it is
                // reset elsewhere.
                if (mActiveBarcodeView == null)
                {
                    mActiveBarcodeView = et;
                    // showBarcodeResult puts the scan result into mActiveBarcodeView and then
                    // clears it.
                    CustomBarcodeIntegrator.initiateScan(context, R.layout.capture, R.id.viewfinder_view, R.id.preview_view, false);
                }
            }
        });

        relativeLayout.addView(et);
        // Square button, as tall as the field.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)notesDescriptor.getHeight(), (int)notesDescriptor.getHeight());
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, et.getId()); // Set to right of its EditText field ID
        layoutParams2.addRule(RelativeLayout.ALIGN_TOP, et.getId());
        barcodeButton.setLayoutParams(layoutParams2);
        relativeLayout.addView(barcodeButton);

        return relativeLayout;
    }

    /**
     * Convert a dp value to a pixel value
     *
     * @param context  Context
     * @param dp       Double, dp value
     *
     * @return int, the equivalent number in pixels
     */
    private int dpToPx(final Context context, final double dp)
    {
        final double scalar = context.getResources().getDisplayMetrics().density;
        // The result is truncated, not rounded. For example, 10 dp at density 1.5 gives 15 px, and
        // 10.5 dp gives 15 px as well.
        return (int) (dp * scalar);
    }

    /**
     * Convert a px value to an sp value
     *
     * @param context  Context
     * @param px       int value
     *
     * @return an equivalent Float number in sp
     */
    private Float pxToSp(Context context, int px)
    {
        final Float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Dividing by scaledDensity includes the user's font scale. For example, 30 px at
        // scaledDensity 2.0 gives 15 sp.
        return px / scaledDensity;
    }


    ///////////////////////////////////////////////////////////////////////////
    // ActvOnEditTextTouchListener (extension of OnEditTextTouchListener)
    //	Filters by the current text and shows the dropdown of autocomplete
    //  text inputs
    ///////////////////////////////////////////////////////////////////////////
    private class ActvOnEditTextTouchListener extends OnEditTextTouchListener {
        private ActvOnEditTextTouchListener() {
            super();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Non-empty text filters the list first, so the dropdown opens showing only matching
            // items.
            if(v instanceof AutoCompleteTextView) {
                AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)v;
                String t = autoCompleteTextView.getText().toString();
                if(!t.equals(""))
                    ((ArrayAdapter)autoCompleteTextView.getAdapter()).getFilter().filter(t);
                autoCompleteTextView.showDropDown();
            }
            // The parent listener then scrolls the field into view and returns false, so the touch
            // still reaches the view.
            return super.onTouch(v, event);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // spToPx
    // 	Converts supplied scale pixels to pixels
    ///////////////////////////////////////////////////////////////////////////
    private int spToPx(Context context, float sp) {
        // applyDimension scales by the display's scaled density, which includes the user's font
        // scale; the cast truncates the result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


    ///////////////////////////////////////////////////////////////////////////
    // showBarcodeResult
    //  Show the result of a barcode scan on the active notes view (if provided)
    ///////////////////////////////////////////////////////////////////////////
    public void showBarcodeResult(String result) {
        // With no active field the result is dropped.
        if (mActiveBarcodeView != null) {
            mActiveBarcodeView.setText(result);
            // Red text marks a scanned value, as populateFieldView does when loading one.
            mActiveBarcodeView.setTextColor(Color.RED);
            NotesDescriptor descriptor = (NotesDescriptor)((TagInfo) mActiveBarcodeView.getTag()).getFieldDescriptor();
            descriptor.setScanBarcodeMode(true);
            // Clearing lets the barcode button start another scan.
            clearActiveBarcodeView();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // clearActiveBarcodeView
    //  Deactivate any active barcode EditText view
    ///////////////////////////////////////////////////////////////////////////
    public void clearActiveBarcodeView() {
        mActiveBarcodeView = null;
    }


    ///////////////////////////////////////////////////////////////////////////
    // getNotesLayout
    //  Returns a layout holding a Notes StrokesView and its clear button,
    //  based on supplied descriptor
    //  Handles lined notes aesthetics
    ///////////////////////////////////////////////////////////////////////////
    private RelativeLayout getNotesLayout(Context ctx, final NotesDescriptor descriptor, int id) {
        RelativeLayout parentLayout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams parentLayoutParams =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The parent layout carries the field's page position, and the strokes view inside it
        // starts at 0,0.
        parentLayoutParams.setMargins(((int) descriptor.getX()), ((int) descriptor.getY()), 0, 0);
        parentLayout.setLayoutParams(parentLayoutParams);

        // The strokes view gets the page server, field name and page position along with the
        // context.
        StrokesView strokesView = new StrokesView(ctx, null, mPageServer, descriptor.getFieldName(), (int) descriptor.getY(), (int) descriptor.getX());
        strokesView.setTag(new TagInfo(descriptor));
        strokesView.setBorderColour(descriptor.getStrokeColour());

        int w = (int) descriptor.getWidth();
        int h = (int) descriptor.getHeight();
        ViewGroup.LayoutParams vgParams = new RelativeLayout.LayoutParams(w, h);
        strokesView.setLayoutParams(vgParams);
        strokesView.enableTouchListener();
        // The id anchors the clear button's RIGHT_OF and ALIGN_TOP rules below.
        strokesView.setId(id);
        parentLayout.addView(strokesView);

        int[] mainFormValues = getTextSizeAndLines(descriptor);

        // Ruled (free-form) notes draw a divider under every line but the last.
        if(mainFormValues[2] == 1) {
            // Set up lines
            int rectHeight = (int) (descriptor.getHeight() / mainFormValues[1]);
            // For example a 100 px box with 4 lines has 25 px rows, and dividers are drawn at 25,
            // 50 and 75.
            int newLineInt = mainFormValues[1] - 1;
            int viewY = 0;

            // All dividers share one params object 2 px high and are placed with setY rather than
            // margins.
            RelativeLayout.LayoutParams lineparams = new RelativeLayout.LayoutParams(w, 2);

            for(int i = 0; i < newLineInt; i++) {
                viewY += rectHeight;
                View view = new View(ctx);
                view.setY(viewY);
                view.setBackgroundColor(Color.BLACK);
                view.setLayoutParams(lineparams);
                parentLayout.addView(view);
            }
        }

        CustomImageButton clearButton = new CustomImageButton(ctx);
        clearButton.setBackground(ctx.getResources().getDrawable(R.drawable.clear_icon_01));
        // The clear button only resets the strokes view; this layout holds no typed text.
        clearButton.setOnClickListener(new ClearButtonListener(strokesView));

        // Fixed 25x25 clear button, placed right of the strokes view with its top edge aligned.
        // This relies on the id given to the strokes view above.
        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(25, 25);
        clearParams.addRule(RelativeLayout.RIGHT_OF, strokesView.getId());
        clearParams.addRule(RelativeLayout.ALIGN_TOP, strokesView.getId());
        clearButton.setLayoutParams(clearParams);

        parentLayout.addView(clearButton);

        return parentLayout;
    }


    ///////////////////////////////////////////////////////////////////////////
    // ClearButtonListener (implements OnClickListener)
    //  Listens for 'Clear' button actions
    ///////////////////////////////////////////////////////////////////////////
    private class ClearButtonListener implements View.OnClickListener {
        private StrokesView mView;

        public ClearButtonListener(StrokesView v) {
            mView = v;
        }

        @Override
        public void onClick(View v) {
            // reset empties the strokes of the view this listener was built for.
            mView.reset();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // getNotesView
    //  Returns Notes EditText view object based on supplied descriptor
    //  Handles prepopulation & data validation
    ///////////////////////////////////////////////////////////////////////////
    private CustomEditText getNotesView(final Context ctx, final NotesDescriptor descriptor, PrepopField prepop) {
        CustomEditText editText = new CustomEditText(ctx);
        // Text input with sentence capitalisation is added to whatever input type the view already
        // had.
        editText.setInputType(editText.getInputType() | InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setTag(new TagInfo(descriptor));
        editText.setOnTouchListener(new OnEditTextTouchListener());
        // Text starts at the top-left, as a multi-line notes box needs.
        editText.setGravity(Gravity.TOP | Gravity.LEFT);

        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(Color.WHITE);
        border.setStroke(1, descriptor.getStrokeColour());

        // The same white box with a border in the stroke colour as the ISO fields; mandatory
        // fields get this drawable recoloured later.
        editText.setBackground(border);

        int[] mainFormValues = getTextSizeAndLines(descriptor);

        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainFormValues[0]);
        // maxLines limits the lines shown; the watcher below decides how much text may be kept.
        editText.setMaxLines(mainFormValues[1]);
        // Characters that fit on one line, as box width over average glyph width; e.g. a 200px box
        // with 9px glyphs gives 22 per line. Stored on the descriptor so it can be read later.
        int limitPerLine = (int) Math.floor((int) descriptor.getWidth() / mainFormValues[3]);
        descriptor.setLimitPerLine(limitPerLine);
        // Hard cap on total characters (lines times per-line limit), used both by the LengthFilter
        // and to skip bulk changes larger than the box can hold.
        int totalLimit = mainFormValues[1] * limitPerLine;

        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams((int) descriptor.getWidth(), (int) descriptor.getHeight());
        relativeParams.setMargins((int) descriptor.getX(), (int) descriptor.getY(), 0, 0);

        editText.setPadding(4, 0, 0, 0);
        editText.setLayoutParams(relativeParams);

        editText.addTextChangedListener(new TextWatcher() {
            // Stack of pre-change texts, since setText inside onTextChanged re-enters this watcher
            // before afterTextChanged pops the outer entry. Each before/after pair pushes and pops
            // once, so the top entry always matches the change in progress.
            private List<String> textBeforeChangeList = new ArrayList<>();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Pushes the text as it was before the change.
                textBeforeChangeList.add(charSequence.toString());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only insertions (i2 > 0) no larger than the total cap are checked; deletions
                // never need reverting.
                if (i2 != 0 && i2 <= totalLimit) {
                    // A change that leaves the text as it was, such as the revert below
                    // re-entering, is skipped, so the watcher does not loop.
                    if (!textBeforeChangeList.get(textBeforeChangeList.size() - 1).equals(charSequence.toString())) {
                        try {
                            String editTextString = editText.getText().toString();
                            int tb = editText.length();
                            int tl = 0;
                            int i11 = 0;
                            // maxedOut becomes true when the whole text is used up within the
                            // allowed lines, which keeps the change; false means the lines ran out
                            // first.
                            boolean maxedOut = false;

                            // Walk the text line by line; if it fits within the allowed lines the change is kept
                            while (true) {
                                // i11 counts the line being measured, and tl is the text position
                                // reached so far.
                                ++i11;

                                if (i11 <= mainFormValues[1]) {
                                    int newLine = editTextString.indexOf('\n', tl);
                                    // A newline beyond this line's width does not end it, so the
                                    // line wraps at limitPerLine instead.
                                    if (newLine == -1 || newLine > tl + limitPerLine) {
                                        String subString = editTextString.substring(tl);
                                        String sis = subString.length() > limitPerLine ? subString.substring(0, limitPerLine) : subString;
                                        // The +1 accounts for the wrap position as one consumed
                                        // slot, matching the newline case that skips past the
                                        // '\n'.
                                        tl += (sis.length() + 1);
                                    } else {
                                        tl = newLine + 1;
                                    }

                                    if (tl > tb) {
                                        maxedOut = true;
                                        break;
                                    }

                                    continue;
                                }

                                break;
                            }

                            // Text overflowed the allowed lines, so the last accepted text is
                            // restored and the cursor is put at its end.
                            if (!maxedOut) {
                                String tbc = textBeforeChangeList.get(textBeforeChangeList.size() - 1);
                                editText.setText(tbc);
                                int tbL = tbc.length();

                                try {
                                    // The cursor goes to the end of the restored text.
                                    editText.setSelection(tbL);
                                } catch(IndexOutOfBoundsException e) {
                                    Log.e(FormRenderer.class.getName(), "getNotesView - onTextChanged - Exception setting cursor position:\n", e);
                                }
                            } else
                                InkworksService.getInstance().setDataEntered(true);
                        } catch (java.lang.StackOverflowError e) { }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Pops the entry pushed by the matching beforeTextChanged.
                textBeforeChangeList.remove(textBeforeChangeList.size() - 1);
                // Field conditions see "entered" as any non-empty text, so clearing the box turns
                // dependent conditions off again.
                boolean dataEntered = !editText.getText().toString().equals("");
                mPageServer.triggerFieldConditions(descriptor.getFieldName(), dataEntered);
            }
        });
        // LengthFilter caps input at totalLimit; the DigitsKeyListener acts as a filter here and
        // drops any character not in the allowed set, newlines included in that set.
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(totalLimit),
                DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZ -.,'()@$£!?_+=:;#/\\|\"%^*&abcdefghijklmnopqrstuvwxyz0123456789\n")
        });

        // Prepopulated values are shown in the prepop colour and locked. An empty value leaves the
        // field editable.
        if(prepop != null)
            if(!prepop.getFieldValue().equals("")) {
                // Prepop text gets the prepop colour and the box is disabled, so the user cannot
                // change it.
                editText.setTextColor(mPrepopColor);
                editText.setEnabled(false);
                editText.setText(prepop.getFieldValue());
            }

        return editText;
    }


    ///////////////////////////////////////////////////////////////////////////
    // getTextSizeAndLines
    //  Returns an array of integer values based upon the set attributes of the
    //  Notes object. Values sent to 'getNotesView' to aid in create, object design
    //  and pre-population of data
    ///////////////////////////////////////////////////////////////////////////
    private int[] getTextSizeAndLines(NotesDescriptor descriptor) {
        // Result layout: [0] text size px, [1] number of lines, [2] 1 if ruled/free-form else 0,
        // [3] average character width px.
        int[] array = new int[4];

        // A font size of -1 selects free-form handling, as does the cursiveNotes type.
        boolean isFreeFormText = descriptor.getFdtType().equals("cursiveNotes") || descriptor.getFontSize() == -1;

        if(isFreeFormText) {
            array[2] = 1; // Yes - ruled notes

            // In free-form mode there is one line per rect of the descriptor. Zero rects give zero
            // lines, which makes the line-height division in getNotesLayout divide by zero.
            array[1] = descriptor.getRects().size();

            // Free-form text is 14 dp converted to pixels with the main instance's density.
            array[0] = dpToPx(InkworksService.getInstance().getMainInstance(), 14);

            // Fixed 9px average glyph width for free-form text.
            array[3] = 9;
        } else {
            array[2] = 0; // No - ruled notes

            int fontSize = descriptor.getFontSize();

            // Font size is doubled to get the pixel size.
            int fontPx = fontSize * 2;

            // hdpi holds the box height in pixels, as a float.
            float hdpi = descriptor.getHeight();

            int numberOfLines;

            // Lines are counted with 1px spacing; e.g. font 10 gives 20px, and in a 100px box
            // floor(100/21) = 4 lines.
            if(fontPx < hdpi)
                numberOfLines = (int) Math.floor((hdpi / (fontPx + 1)));
            else {
                // If one line at this size will not fit the box, the text shrinks to the box
                // height less 2px for the border and stays on one line.
                fontPx = (int) Math.floor(hdpi) - 2; // 2 gives border
                numberOfLines = 1;
            }

            array[0] = fontPx;
            array[1] = numberOfLines;

            double d = fontPx;
            // e.g. 20px text gives an average glyph width of 12px.
            array[3] = (int) (d * 0.6); // EN 0.6 assumed to be the average with of any character
        }
        return array;
    }


    ///////////////////////////////////////////////////////////////////////////
    // getStrokesView
    //  Returns a StrokesView object based upon the supplied descriptor
    ///////////////////////////////////////////////////////////////////////////
    private StrokesView getStrokesView(Context ctx, DrawingFieldDescriptor descriptor) {
        // The strokes view gets the page server, field name and page position; its TagInfo tag is
        // what populateStroke reads back to build paths.
        StrokesView sV = new StrokesView(ctx, null, mPageServer, descriptor.getFieldName(), (int) descriptor.getY(), (int) descriptor.getX());

        sV.setTag(new TagInfo(descriptor));

        sV.setBorderColour(descriptor.getStrokeColour());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((int) descriptor.getWidth()), ((int) descriptor.getHeight()));
        // Page coordinates; handleFieldDescriptor shifts them when the view goes into a panel.
        params.setMargins(((int) descriptor.getX()), ((int) descriptor.getY()), 0, 0);
        sV.setLayoutParams(params);
        sV.enableTouchListener();

        return sV;
    }


    ///////////////////////////////////////////////////////////////////////////
    // getTickBox
    //  Returns a CustomCheckBox object based upon the supplied descriptor
    ///////////////////////////////////////////////////////////////////////////
    private CustomCheckBox getTickBox(Context ctx, final TickBoxDescriptor descriptor, PrepopField prepop) {
        CustomCheckBox tickBox = new CustomCheckBox(ctx);

        tickBox.setTag(new TagInfo(descriptor));

        // Width per cell; the exact values 24 and 11 select the large and small backgrounds, and
        // any other value gets the medium one.
        float cellSize = descriptor.getWidth() / descriptor.getMultiplier();
        Drawable d;

        // For example a width of 48 with multiplier 2 gives 24, selects the large drawable and
        // makes the layout 25 px wide.
        if(cellSize == 24)
            d = ctx.getResources().getDrawable(R.drawable.inkworks_tick_box_bg_large);
        else if(cellSize == 11)
            d = ctx.getResources().getDrawable(R.drawable.inkworks_tick_box_bg_small);
        else
            d = ctx.getResources().getDrawable(R.drawable.inkworks_tick_box_bg_medium);

        tickBox.setButtonDrawable(d);
        tickBox.setPadding(5, 5, 5, 5);

        tickBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                InkworksService.getInstance().setDataEntered(true);
                // Every change fires the field's conditions with the new checked state, so
                // unticking turns them off again.
                mPageServer.triggerFieldConditions(descriptor.getFieldName(), b);
            }
        });

        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(((int) cellSize + 1), ((int) descriptor.getHeight() + 1));
        relativeParams.setMargins((int) descriptor.getX(), (int) descriptor.getY(), 0, 0);
        tickBox.setLayoutParams(relativeParams);

        if(prepop != null)
            if(!prepop.getFieldValue().equals(""))
                if(prepop.getFieldValue().equals(descriptor.getTickedValue())) {
                    // toggle() fires the checked listener, so prepopulation also marks data as
                    // entered and triggers field conditions.
                    tickBox.toggle();
                    // A prepop tick also locks the box; a prepop value other than the ticked value
                    // leaves it unticked and enabled.
                    tickBox.setEnabled(false);
                }

        return tickBox;
    }


    ///////////////////////////////////////////////////////////////////////////
    // getAutoCompleteTextView
    //  Returns a DropdowView object based on the supplied descriptor
    //  Handles prepopulation, dependencies & validation
    ///////////////////////////////////////////////////////////////////////////
    private LinearLayout getAutoCompleteTextView(final Context ctx, final DropdownDescriptor descriptor, PrepopField prepop) {
        // The returned layout holds the text box as child 0 and the arrow button as child 1, the
        // shape populateFieldView and runInitialCalculations rely on.
        LinearLayout l = new LinearLayout(ctx);

        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) descriptor.getX(), (int) descriptor.getY(), 0, 0);

        l.setLayoutParams(params);

        final CustomAutoCompleteTextView actv =  new CustomAutoCompleteTextView(ctx);
        actv.setGravity(Gravity.LEFT);

        final Button button = new Button(ctx);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter is reset to empty when there is text, so the button always opens the
                // full list.
                String t = actv.getText().toString();
                if(!t.equals(""))
                    ((ArrayAdapter)actv.getAdapter()).getFilter().filter("");
                actv.showDropDown();
            }
        });

        button.setText("▽");

        l.addView(actv);
        l.addView(button);

        GradientDrawable border = new GradientDrawable();
        border.setColor(0x00000000); //transparent background
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(1, descriptor.getStrokeColour()); //border in the field's stroke colour

        GradientDrawable border1 = new GradientDrawable();
        border1.setColor(0x00000000); //transparent background
        border1.setShape(GradientDrawable.RECTANGLE);
        border1.setStroke(1, descriptor.getStrokeColour()); //border in the field's stroke colour

        actv.setBackground(border);
        button.setBackground(border1);

        actv.setPadding(5, 0, 0, 0);
        button.setPadding(0, 0, 0, 0);

        actv.setTag(new TagInfo(descriptor));
        actv.setDropDownVerticalOffset(0);

        // Items are the lexicon keys, in the iteration order of the returned set.
        Set<String> dropdownItems = descriptor.getLexiconKeys();
        final List<String> list = new ArrayList<>();
        list.addAll(dropdownItems);

        actv.setHint("Please select...");

        // Text fills the field height less 2dp.
        final float textSize = descriptor.getHeight() - dpToPx(ctx, 2);
        // The button's arrow uses the same size as the box text.
        actv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Each item view is scaled by the enclosing ScaleFrameLayout, which is looked up on first
        // use.
        final ArrayAdapter adapter = new ArrayAdapter<String> (ctx, R.layout.inkworks_dropdown, list) {
            private ScaleFrameLayout scaleFrameLayout = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // The ScaleFrameLayout is looked up once and cached. Dropdown width and text
                    // size are then multiplied by its scale so the popup matches the zoomed form.
                    if (scaleFrameLayout == null)
                        scaleFrameLayout = getScaleFrameLayout(actv.getParent());
                    if (scaleFrameLayout != null) {
                        actv.setDropDownWidth((int) ((actv.getWidth()) * scaleFrameLayout.getScale()));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scaleFrameLayout.getScale());
                    }
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }
        };

        actv.setAdapter(adapter);

        actv.addTextChangedListener(new TextWatcher() {
            // Holds the text from just before the edit, so an entry that matches no item can be
            // undone.
            String textBeforehanged;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Read from the view rather than the callback text, so the revert below restores
                // exactly what was shown.
                textBeforehanged = actv.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The data-entered flag follows the current text, so clearing the box sets the
                // form's flag back to false.
                InkworksService.getInstance().setDataEntered(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Auto complete item matching
                String st = actv.getText().toString();

                // Text that is not an exact item first turns the field's conditions off. Then, if
                // no item starts with it or has a word starting with it (case-insensitive), the
                // edit is reverted.
                if(!list.contains(st)) {
                    mPageServer.triggerFieldConditions(descriptor.getFieldName(), false);

                    boolean doubleErase = true;
                    st = st.toLowerCase();

                    for(String sL : list) {
                        sL = sL.toLowerCase();

                        if(sL.startsWith(st) || sL.contains(" " + st)) {
                            doubleErase = false;
                            break;
                        }
                    }

                    if(doubleErase) {
                        actv.setText(textBeforehanged);

                        int tbL = textBeforehanged.length();

                        // The cursor goes one place before the end of the restored text, or stays
                        // at 0 when that text is empty.
                        int selector = tbL;

                        if(selector != 0)
                            selector--;

                        try {
                            actv.setSelection(selector);
                        } catch(IndexOutOfBoundsException e) {
                            Log.e(FormRenderer.class.getName(), "getAutoCompleteTextView - Exception setting cursor position:\n", e);
                        }
                    }
                }
            }
        });

        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> adtView, View view, int position, long id) {
                // The picked text becomes the fallback restored when focus leaves with unmatched
                // text.
                actv.setSelectedValue(actv.getText().toString());
                mPageServer.triggerFieldConditions(descriptor.getFieldName(), true);
                // Only picking an item triggers calculations; typing alone does not.
                triggerCalc(descriptor.getFieldName(), descriptor.getRepeatingIndex());
            }
        });

        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    String t = actv.getText().toString();
                    // On leaving the field, partial or unmatched text falls back to the last value
                    // chosen from the list.
                    if(!list.contains(t))
                        actv.setText(actv.getSelectedValue());
                }
            }
        });

        actv.setOnTouchListener(new ActvOnEditTextTouchListener());

        // Suggestions appear after a single typed character.
        actv.setThreshold(1);

        if(prepop != null)
            if(!prepop.getFieldValue().equals("")) {
                // Prepop sets both the selected value and the text, but the dropdown stays
                // enabled.
                actv.setSelectedValue(prepop.getFieldValue());
                actv.setText(prepop.getFieldValue());
            }

        // For example height 30 and width 200 give a 35 px square button and a 165 px text box.
        int height = ((int) descriptor.getHeight()) + 5;
        // The button is square at height+5, and the text box takes the rest of the descriptor
        // width.
        actv.setLayoutParams(new LinearLayout.LayoutParams(((int) descriptor.getWidth()) - (height), height));
        button.setLayoutParams(new LinearLayout.LayoutParams(height, height));

        // Repeating instances after the first register their layout as a calculation dependency.
        if(descriptor.getRepeatingIndex() > 0) {
            Calculation_DependencyView dependencyView = new Calculation_DependencyView(descriptor);
            dependencyView.setDependencyView(l);
            addRepeatingDependencyToCalculation(descriptor.getFieldName(), descriptor.getRepeatingIndex(), dependencyView, true);
        }

        return l;
    }

//	----------------------------------------------------------------------------------------------------------     Private Methods
//
	private ScaleFrameLayout getScaleFrameLayout(ViewParent viewParent)
	{
		// The search starts from the parent's parent, so the ViewParent passed in is never itself
		// returned, even when it is a ScaleFrameLayout.
		if (viewParent==null)
			return null;

		ViewParent viewParent2 = viewParent.getParent();
		if (viewParent2==null)
			return null;

		if (viewParent2 instanceof ScaleFrameLayout)
		{
			return (ScaleFrameLayout) viewParent2;
		}

		// Recurses up the tree until a ScaleFrameLayout or the root is reached.
		return getScaleFrameLayout(viewParent2);
	}

	/**
	 * Builds one single-character box per rect of the descriptor. All boxes share one
	 * SpecialISOManager, which receives their touches and keys and holds the combined value.
	 */
	private ArrayList<EditTextCustom> getISOFields(Context context, final SpecialISODescriptor specialISODescriptor, PrepopField field, DynamicPanel repeatingPanel)
	{
		ArrayList<EditTextCustom> viewList = new ArrayList<EditTextCustom>();

		// The manager is also stored on the descriptor, and handleFieldDescriptor later finds it
		// again as the boxes' touch listener.
		final SpecialISOManager specialISOManager = new SpecialISOManager(specialISODescriptor, mPageServer);
			specialISODescriptor.setSpecialISOManager(specialISOManager);

		// The field counts as calculated only when its calculation text is non-null and non-empty.
		boolean isCalcSpecialISO = specialISODescriptor.getmFdtCalc()!=null && !specialISODescriptor.getmFdtCalc().equals("");

		List<Rect> rects = specialISODescriptor.getRects();
			int counter = 0;

			for (Rect rect : rects)
			{
				final EditTextCustom editText = new EditTextCustom(context);

					editText.setTag( new TagInfo(specialISODescriptor) );
				GradientDrawable gd = new GradientDrawable();
					gd.setShape(GradientDrawable.RECTANGLE);
					gd.setColor(0xFFFFFFFF); // Changes this drawbale to use a single color instead of a gradient
					gd.setStroke(1, specialISODescriptor.getStrokeColour());
					editText.setBackground(gd);

	//			watch for entries to update field conditions and calculations
				final boolean isCalc = isCalcSpecialISO;
					editText.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void afterTextChanged(Editable s)
						{
							// Separators are stripped first, so a value made only of "/", "-" or
							// ":" still counts as empty when field conditions are triggered.
							String day = specialISOManager.getValue().replace("/", "");
							day = day.replace("-", "");
							day = day.replace(":", "");
							boolean hasValue = !day.equals("");
							mPageServer.triggerFieldConditions(specialISODescriptor.getFieldName(), hasValue);

							// A calculated field does not trigger calculations itself when its
							// text changes.
							if (!isCalc)
							{
								triggerCalc(specialISODescriptor.getFieldName(),specialISODescriptor.getRepeatingIndex());
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
														  int before, int count)
						{
							InkworksService.getInstance().setDataEntered(true);
						}
				});

				// Hints come from the default letters with commas removed, one character per box.
				// For example "D,D,M,M" becomes "DDMM", so box 2 shows "M". Boxes beyond the last
				// letter get no hint.
				if (specialISODescriptor.getFdtDefLetters()!=null
						&&specialISODescriptor.getFdtDefLetters().replace(",", "").length()-1 >= counter)
					editText.setHint(specialISODescriptor.getFdtDefLetters().replace(",", "").charAt(counter) + "");

				// The manager receives touches and key events from every box, so it controls which
				// box gets input.
				editText.setOnTouchListener(specialISOManager);
				editText.setOnKeyBoardListener(specialISOManager);

				// The extra 2 px of width and 1 px of height let the 1 px strokes of neighbouring
				// boxes overlap instead of doubling.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width() + 2, rect.height() + 1);
					// Margins come from the rect's page position; handleFieldDescriptor shifts
					// them when the boxes go inside a panel.
					params.setMargins(rect.left, rect.top, 1, 1);

				// Text size is in pixels, 2 less than the box height, so the glyph fits inside the
				// stroke.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rect.height() - 2);
				editText.setPadding(0, 2, 0, -1);
				editText.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);

				editText.setLayoutParams(params);

			// Calculated takes precedence over prepopulated: a calc field ignores any prepop value
			// for colour and enabled state.
			if (isCalcSpecialISO)
			{
				editText.setEnabled(false);
				handleCalculationField(specialISODescriptor, specialISOManager, repeatingPanel);
				// Calculated boxes show black text while disabled.
				editText.setTextColor(Color.BLACK);
			}
//			otherwise a prepopulated value is shown read-only
			else
			if (field!=null && !field.getFieldValue().equals(""))
			{
				editText.setTextColor(mPrepopColor);
				editText.setEnabled(false);
			}

			editText.setMaxLines(1);
				// TYPE_NULL stops the soft keyboard from editing the box directly. Input reaches
				// the boxes through the manager's keyboard listener.
				editText.setInputType(InputType.TYPE_NULL);
				editText.setSingleLine(true);

				viewList.add(editText);
				// Boxes are handed to the manager in rect order.
				specialISOManager.addView(editText);

				counter++;
			}

		if (field!=null && !field.getFieldValue().equals(""))
		{
			// Separators are removed so that fixed substring offsets line up with the mask. For
			// example "12/05/2023" becomes "12052023", giving day 12, month 5 and year 2023 for
			// DDMMYYYY.
			String field_value = field.getFieldValue().replace("-", "");

				field_value = field_value.replace("/", "");
				field_value = field_value.replace(":", "");

				try
				{
					// The mask is stripped the same way, so "Numerical - DD/MM/YY" is compared as
					// "DDMMYY".
					String formatMask = specialISODescriptor.getFdtFormat().replace("Numerical - ", "");
						formatMask = formatMask.replace("-", "");
						formatMask = formatMask.replace("/", "");
						formatMask = formatMask.replace(":", "");

					int day, month, year;

					DateObject dateObject = null;

					// Lexicon ids 13, 14 and 20–23 are handled as dates and 15 as a time. Any
					// other id leaves the boxes empty.
					switch (specialISODescriptor.getFdtLexiconId())
					{
						case 13:
						case 14:
						case 20:
						case 21:
						case 22:
						case 23:
							// When additional info is present, the converter supplies the parts.
							// Otherwise they are cut from the stripped value by position.
							if(field.getAdditionalInfo() == null)
								dateObject = null;
//							convert the date to the common format
							else
								dateObject = OneDateToNewDateConverter
											.INSTANCE
											.convertDateToCommonFormat(
													field.getAdditionalInfo(),
													field.getFieldValue()
											);

							// For example "05/23" becomes "0523", giving month 5 and year 23, with
							// day 0.
							if (formatMask.equals("MMYY"))
							{
								if(dateObject != null)
								{
									month = dateObject.getMonth();
									year = dateObject.getShortYear();
									// Month/year masks carry no day, so 0 is passed on.
									day = 0;
								}
								else {
									month = Integer.parseInt(field_value.substring(0, 2)); //mm
									year = Integer.parseInt(field_value.substring(2, 4)); //yy
									day = 0;
								}
							}
							else if (formatMask.equals("DDMMYY"))
							{
								if (dateObject == null)
								{
									day = Integer.parseInt(field_value.substring(0, 2));
									month = Integer.parseInt(field_value.substring(2, 4));
									year = Integer.parseInt(field_value.substring(4, 6));
								}
								else
								{
									day = dateObject.getDay();
									month = dateObject.getMonth();
									year = dateObject.getShortYear();
								}

							}
						else if (formatMask.equals("DDMMYYYY"))
							{

								if (dateObject == null)
								{
									day = Integer.parseInt(field_value.substring(0, 2));
									month = Integer.parseInt(field_value.substring(2, 4));
									year = Integer.parseInt(field_value.substring(4, 8));
								}
								else
								{
									day = dateObject.getDay();
									month = dateObject.getMonth();
									year = dateObject.getYear();
								}
							}

						else if(formatMask.startsWith("YYMM") && !formatMask.startsWith("YYMMDD")) {
							// Masks starting with YYMM but not YYMMDD read the year first, for
							// example "2305" giving year 23 and month 5.
							if(dateObject != null)
							{
								month = dateObject.getMonth();
								year = dateObject.getShortYear();
								day = 0;
							}
							else {
								month = Integer.parseInt(field_value.substring(2, 4)); //mm
								year = Integer.parseInt(field_value.substring(0, 2)); //yy
								day = 0;
							}
						}

						else if (formatMask.startsWith("YYYYMMDD"))
							{

								// For example "2023-05-12" becomes "20230512", giving year 2023,
								// month 5 and day 12.
								if (dateObject!= null)
								{
									day = dateObject.getDay();
									month = dateObject.getMonth();
									year = dateObject.getYear();
								}
								else
								{
								day = Integer.parseInt(field_value.substring(6, 8));
								month = Integer.parseInt(field_value.substring(4, 6));
								year = Integer.parseInt(field_value.substring(0, 4));
								}
							}

						else if (formatMask.startsWith("YYMMDD"))
							{
								if (dateObject==null)
								{
									day = Integer.parseInt(field_value.substring(4, 6));
									month = Integer.parseInt(field_value.substring(2, 4));
									year = Integer.parseInt(field_value.substring(0, 2));
								}
								else
								{
									day = dateObject.getDay();
									month = dateObject.getMonth();
									year = dateObject.getShortYear();
								}
							}

							else
								break;

							// Masks matching none of the cases above reach the break and leave the
							// boxes empty.
							specialISOManager.setDate(year, month, day);

							break;
						case 15:
							// Expects at least four digits after stripping. For example "14:30"
							// becomes "1430", giving hour 14 and minute 30.
							int hour = Integer.parseInt(field_value.substring(0, 2));
							int minute = Integer.parseInt(field_value.substring(2, 4));

							specialISOManager.setTime(hour, minute);
							break;
					}
				}
				catch (Exception e)
				{
					// A short or non-numeric prepop value is logged here and leaves the boxes
					// empty.
					Log.e(FormRenderer.class.getName(), "getISOFields - Exception setting prepop value: "+e.toString(), e );
				}
			}
		else
		if (specialISODescriptor.getmFdtCalc()!=null ){
			if(specialISODescriptor.getmFdtCalc().equals("")){
			}
		}

		return viewList;
	}

	/**
	 * A decimal field is two EditTexts (integer part and fraction part) plus two DrawCanvas
	 * overlays, all wrapped in a DecimalEditText.
	 */
	private DecimalEditText getDecimalField(final Context context,
											final ISOFieldDescriptor isoFieldDescriptor,
											PrepopField field,
											DynamicPanel repeatingPanel)
	{
		// etLeft holds the integer part and etRight the fraction part; both carry the same
		// descriptor tag.
		final CustomEditText etLeft = new CustomEditText(context);
		final CustomEditText etRight = new CustomEditText(context);

			etLeft.setTag(new TagInfo(isoFieldDescriptor));
			etRight.setTag(new TagInfo(isoFieldDescriptor));

			etLeft.setOnTouchListener(new OnEditTextTouchListener());
			etRight.setOnTouchListener(new OnEditTextTouchListener());

		// The integer part is right-aligned, so its digits end next to the decimal point.
		etLeft.setGravity(Gravity.RIGHT);

		GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setColor(0xFFFFFFFF); // Changes this drawbale to use a single color instead of a gradient
			gd.setStroke(1, isoFieldDescriptor.getStrokeColour());

		GradientDrawable gdr = new GradientDrawable();
			gdr.setShape(GradientDrawable.RECTANGLE);
			gdr.setColor(0xFFFFFFFF); // Changes this drawbale to use a single color instead of a gradient
			gdr.setStroke(1, isoFieldDescriptor.getStrokeColour());

			etLeft.setBackground(gd);
			etRight.setBackground(gdr);

		boolean isCalc = isoFieldDescriptor.getmFdtCalc()!=null && !isoFieldDescriptor.getmFdtCalc().equals("");

		TextWatcher leftWatcher = new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
//					a "." typed in the left part moves entry to the right part
					if (etLeft.getText().toString().contains("."))
					{
						etLeft.setText(etLeft.getText().toString().replace(".", ""));
						if (etLeft.getText().toString().equals(""))
						{
							// A leading "." leaves the integer part empty, so it is shown as "0".
							etLeft.setText("0");
						}
						etRight.requestFocus();
					}
					// Focus moves on automatically once every integer box is filled.
					if (etLeft.getText().length() == isoFieldDescriptor.getLeftRects().size())
					{
						etRight.requestFocus();
					}

					// The field has a value if either part has text.
					boolean hasValue = !etLeft.getText().toString().equals("") || !etRight.getText().toString().equals("");
					mPageServer.triggerFieldConditions(isoFieldDescriptor.getFieldName(), hasValue);

					if(!isCalc)
					{
						triggerCalc(isoFieldDescriptor.getFieldName(),isoFieldDescriptor.getRepeatingIndex());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count)
				{
					InkworksService.getInstance().setDataEntered(true);
				}
			};

		TextWatcher rightWatcher = new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					boolean hasValue = !etLeft.getText().toString().equals("") || !etRight.getText().toString().equals("");
					mPageServer.triggerFieldConditions(isoFieldDescriptor.getFieldName(), hasValue);

					if (!isCalc)
					{
						triggerCalc(isoFieldDescriptor.getFieldName(),isoFieldDescriptor.getRepeatingIndex());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
												  int before, int count)
				{
					InkworksService.getInstance().setDataEntered(true);
				}
			};

			etLeft.addTextChangedListener(leftWatcher);

			etRight.addTextChangedListener(rightWatcher);

			etLeft.setMaxLines(1);
			etRight.setMaxLines(1);

			etLeft.setSingleLine(true);
			etRight.setSingleLine(true);

			// The left part accepts a decimal point so "." can be typed to jump across. The right
			// part takes digits only.
			etLeft.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			etRight.setInputType(InputType.TYPE_CLASS_NUMBER);

		// The left edit text and left canvas share these params, so the grid lies exactly over the
		// text.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) isoFieldDescriptor.getLeftWidth() + 1, (int) isoFieldDescriptor.getHeight() + 1);
			params.setMargins(1, 1, 1, 1);

		// For example a field x of 100 and a right part at 160 give the right part a left margin
		// of 61 below.
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams((int) isoFieldDescriptor.getRightWidth() + 1, (int) isoFieldDescriptor.getHeight() + 1);
			// The right part is positioned relative to the container, whose origin is the field's
			// x. The +1 matches the 1 px margin of the left part.
			paramsRight.setMargins((int) isoFieldDescriptor.getRightX() - (int) isoFieldDescriptor.getX() + 1, 1, 1, 1);

			etLeft.setPadding(4,1,2,0);

			etLeft.setLayoutParams(params);

			etRight.setPadding(4,1,2,0);

			etRight.setLayoutParams(paramsRight);

		// The left canvas has one cell per left rect, and the right canvas below has one per right
		// rect.
		final DrawCanvas isoCanvas = getIsoCanvas(context, isoFieldDescriptor.getLeftWidth(), isoFieldDescriptor.getHeight(), isoFieldDescriptor.getX(), isoFieldDescriptor.getY(), isoFieldDescriptor.getLeftRects().size(), isoFieldDescriptor.getStrokeColour());
			isoCanvas.setLayoutParams(params);

		final DrawCanvas isoRCanvas = getIsoCanvas(context, isoFieldDescriptor.getRightWidth(), isoFieldDescriptor.getHeight(), isoFieldDescriptor.getRightX(), isoFieldDescriptor.getY(), isoFieldDescriptor.getRightRects().size(), isoFieldDescriptor.getStrokeColour());
			isoRCanvas.setLayoutParams(paramsRight);

		// DecimalEditText holds both edit texts and both canvases; populateFieldView and
		// runInitialCalculations go through its setValue and getValue.
		DecimalEditText decimalEditText = new DecimalEditText(context, isoFieldDescriptor, etLeft, etRight, isoCanvas, isoRCanvas);

			// The container is 3 px larger and shifted up and left by 1 px, so the child strokes
			// are not clipped. Clipping is also disabled below.
			RelativeLayout.LayoutParams linearlayoutParams = new RelativeLayout.LayoutParams((int) isoFieldDescriptor.getWidth() + 3, (int) isoFieldDescriptor.getHeight() + 3);
			linearlayoutParams.setMargins((int) isoFieldDescriptor.getX() - 1, (int) isoFieldDescriptor.getY() - 1, 0, 0);

			decimalEditText.setLayoutParams(linearlayoutParams);

			decimalEditText.setClipChildren(false);

			etLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, isoFieldDescriptor.getHeight() - 2);
			etRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, isoFieldDescriptor.getHeight() - 2);
			isoCanvas.setTextSize(isoFieldDescriptor.getHeight() - 2);
			isoRCanvas.setTextSize(isoFieldDescriptor.getHeight() - 2);

		// Any prepop record makes the field read-only, even an empty value, and it takes
		// precedence over calculation.
		if (field != null)
		{
			etLeft.setTextColor(mPrepopColor);
			etRight.setTextColor(mPrepopColor);
			etLeft.setEnabled(false);
			etRight.setEnabled(false);
			isoCanvas.setTextColour(mPrepopColor);
			isoRCanvas.setTextColour(mPrepopColor);
			// setValue receives the whole prepop value for both parts.
			decimalEditText.setValue(field.getFieldValue());
		}
		else
		if (isCalc)
		{
			etLeft.setTextColor(mCalcTextColor);
			etLeft.setEnabled(false);
			etLeft.setFocusable(false);
			etRight.setTextColor(mCalcTextColor);
			etRight.setEnabled(false);
			etRight.setFocusable(false);
			isoCanvas.setTextColour(mCalcTextColor);
			isoRCanvas.setTextColour(mCalcTextColor);
			handleCalculationField(isoFieldDescriptor, decimalEditText, repeatingPanel);
		}
		else
		{
			// While a part has focus its canvas is hidden so the EditText shows through. On losing
			// focus, the canvas is redrawn from the typed text.
			View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus){
						isoCanvas.setVisibility(View.INVISIBLE);
					}
					else{
						isoCanvas.setVisibility(View.VISIBLE);
						isoCanvas.updateText(etLeft.getText().toString());
					}
				}
			};
			etLeft.setOnFocusChangeListener(focusListener);

			View.OnFocusChangeListener focusListener1 = new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus){
						isoRCanvas.setVisibility(View.INVISIBLE);
					}
					else{
						isoRCanvas.setVisibility(View.VISIBLE);
						isoRCanvas.updateText(etRight.getText().toString());
					}
				}
			};
			etRight.setOnFocusChangeListener(focusListener1);
		}

		// Only rows with an index above 0 register as repeating dependencies. Row 0 and -1 do not.
		if (isoFieldDescriptor.getRepeatingIndex()>0)
		{
			Calculation_DependencyView dependencyView = new Calculation_DependencyView(isoFieldDescriptor);
				dependencyView.setDependencyView(decimalEditText);
				addRepeatingDependencyToCalculation( isoFieldDescriptor.getFieldName(), isoFieldDescriptor.getRepeatingIndex(), dependencyView, true );
		}

		return decimalEditText;
	}

	/**
	 * Finds or creates the Calculation_Field for this name and registers the view as one instance
	 * of it, keyed by repeating index.
	 */
	private void handleCalculationField(FieldDescriptor fieldDescriptor, Object view, DynamicPanel repeatingPanel)
	{
		String fieldName = fieldDescriptor.getFieldName();
		Calculation_Field calcField = null;

		// Matching is by field name only, and the first match wins.
		for (Calculation_Field cField: calculationFieldList )
		{
			if ( cField.getCalcFieldDescriptor().getFieldName().equals(fieldName) )
			{
				calcField = cField;
				break;
			}
		}

//		create a single representation of the calculation field with all relevant data
		if (calcField==null)
		{
			// First occurrence: the instance is only stored here. Its dependencies are wired later
			// by initialiseCalculationDependenciesCall.
			calcField = new Calculation_Field( fieldDescriptor, repeatingPanel, mFormDescriptor.getPageDescriptors() );

			// The instance links the view to the field's section templates.
			Calculation_Instance calcInstance = new Calculation_Instance(fieldDescriptor,view, calcField.getCalculation_sectionList_Template());

//			ensure that we put the view in the correct place
			int index = 0;

			// A repeating index of -1 means non-repeating and is stored under index 0.
			if( -1 != fieldDescriptor.getRepeatingIndex() ) {

				index = fieldDescriptor.getRepeatingIndex();

			}

				calcField.putCalculationInstance(index, calcInstance);
				calculationFieldList.add(calcField);
		}
		else
		{
			// Later occurrences, such as new repeating rows, are wired immediately and filled from
			// the form XML. If there is no current form processor, nothing is added.
			final FormProcessor formProcessor = InkworksService.getInstance().getCurrentFormProcessor();
			if (formProcessor!=null)
			{
//					create a new calculation instance
				Calculation_Instance calcInstance = new Calculation_Instance(fieldDescriptor,view, calcField.getCalculation_sectionList_Template());

				int index = 0;
				if(-1!=fieldDescriptor.getRepeatingIndex())
					index = fieldDescriptor.getRepeatingIndex();

				// Dependencies are wired for this instance's index before it is stored.
				initialiseCalculationInstanceDependencies( calcInstance, index, calcField.getRepeatingPanel() );

//					add it to our current map of known instances
				calcField.putCalculationInstance(index, calcInstance );

				List<Calculation_Field> singleCalcList = new ArrayList<>();
					singleCalcList.add(calcField);
//				populate the values in the newly created fields
					formProcessor.getCalculationFieldValuesFromXML(singleCalcList, mDynamicFields);
			}
		}
	}

//	----------------------------------------------------------------------------------------------------------     Public Methods
//
	public List<Calculation_Field> initialiseCalculationDependenciesCall()
	{
		// Walks the list from the end; the lists of failed fields that each call returns are not
		// collected here.
		List<PageDescriptor> pageDescriptors = mFormDescriptor.getPageDescriptors();
//		initialise the dependencies of each calculation field
		for ( int i = calculationFieldList.size()-1 ; i > -1 ; i--)
		{
			Calculation_Field calculation_field = calculationFieldList.get(i);
			initialiseCalculationDependencies(calculation_field, pageDescriptors);
		}

		return calculationFieldList;
	}

    private List<Calculation_Field> initialiseCalculationDependencies(Calculation_Field calculationField, List<PageDescriptor> pageDescriptors) {
        List<Calculation_Field> notInitialised = new ArrayList<>();
        // The repeating index comes from the calculation field's template descriptor and is passed
        // for every instance alike.
        int repeatingIndex = calculationField.getCalcFieldDescriptor().getRepeatingIndex();
        DynamicPanel calculationRepeatingPanel = calculationField.getRepeatingPanel();
        HashMap<Integer, Calculation_Instance> calculation_instanceHashMap = calculationField.getCalculation_fieldInstancHashmap();
        int numberOfInstances = calculation_instanceHashMap.size();
        // Instances are read by keys 0 to size-1, so the map must hold consecutive integer keys
        // starting at 0. Any gap in the keys would yield a null instance.
        for (int instanceNum = 0; instanceNum < numberOfInstances; instanceNum++) {
            Calculation_Instance instance = calculation_instanceHashMap.get(instanceNum);
            // The field is added once for each failed instance, so the same field can appear in
            // the list more than once.
            if(!initialiseCalculationInstanceDependencies(instance, repeatingIndex, calculationRepeatingPanel)) notInitialised.add(calculationField);
        }
        return notInitialised;
    }

    private boolean initialiseCalculationInstanceDependencies(Calculation_Instance calculation_instance, int instanceNumber, DynamicPanel calculationRepeatingPanel)
    {
        // allFound goes false when a section reports a missing dependency; repeatingMissing goes
        // true when any section has a dependency at all.
        boolean allFound = true;
        boolean repeatingMissing = false;
        List<Calculation_Instance_Section> calculation_instance_sectionList = calculation_instance.getCalculation_instance_sectionList();
        for(Calculation_Instance_Section calculation_instance_section : calculation_instance_sectionList)
        {
            // Result 0 (linked) or 1 (missing) both mark the instance as not ready to calculate
            // now. Only sections whose results are all 2 (no dependency) let the instance
            // calculate immediately.
            int getCalculationDependenciesResult = getCalculationDependencies(calculation_instance_section, instanceNumber, calculationRepeatingPanel);
            if(getCalculationDependenciesResult == 0) repeatingMissing = true;
            else if(getCalculationDependenciesResult == 1)
            {
                repeatingMissing = true;
                allFound = false;
            }
        }
        // The instance is only evaluated up front when none of its sections has a dependency.
        // Sections that do have one are evaluated later, when a field change triggers them.
        if(!repeatingMissing) calculation_instance.performCalculationInstance(true);
         return allFound;
    }

    /**Adds the dependencies of calculation_instance_section to it. Returns 0 if they were found, 1 if some are missing and 2 if the section has no dependency*/
    public int getCalculationDependencies(Calculation_Instance_Section calculation_instance_section, int instanceNumber, DynamicPanel calculationRepeatingPanel) {
        Calculation_DependencySection dependencySection_Template = calculation_instance_section.getDependencySection_Template();
        // A section without a template, or whose template has no dependency descriptor, has no
        // dependency and returns 2.
        if (dependencySection_Template != null && dependencySection_Template.getDependencyView().getDependencyDescriptor() != null) {
            String dependencyFieldName = dependencySection_Template.getDependencyView().getDependencyDescriptor().getFieldName();
            String linkedFieldName = null;
            Calculation_DependencyView linkedView;
            // The linked field name is only used in the per-repeat branch below, to pair each
            // repeat's dependency with its linked field.
            if((linkedView = dependencySection_Template.getLinkedView()) != null) linkedFieldName = linkedView.getDependencyDescriptor().getFieldName();
            List<PageDescriptor> pageDescriptorList = mFormDescriptor.getPageDescriptors();
            DynamicPanel repeatingPanel = null;
            for(PageDescriptor pageDescriptor : pageDescriptorList)
            {
                //add dependencies to templates
                //Handle non-repeating
                List<FieldDescriptor> serialisedPageDescriptor = new ArrayList<>();
                List<FieldDescriptor> pageFieldDescriptorList = pageDescriptor.getFieldDescriptorList();
                pageFieldDescriptorList.addAll(serialisedPageDescriptor);
                // Page-level fields are tried first; the first page with a field of this name
                // decides, and the dependency goes into slot 0.
                for(FieldDescriptor fieldDescriptor : pageFieldDescriptorList)
                {
                    if(fieldDescriptor.getFieldName().equals(dependencyFieldName))
                    {
                        Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                        Calculation_DependencyView dependencyView = newDependency.getDependencyView();
                        dependencyView.setDependencyDescriptor(fieldDescriptor);
                        calculation_instance_section.putDependency(0, newDependency);
                        // The dependency is stored before the view lookup, so a missing view still
                        // leaves a dependency without a view and returns 1.
                        View dependentView = mAllViews.get(fieldDescriptor.getFieldId());
                        if(dependentView != null) dependencyView.setDependencyView(dependentView);
                        else return 1;
                        return 0;
                    }
                }
                List<DynamicPanel> dynamicPanelList = pageDescriptor.getDynamicPanelList();
                // Panels are searched depth-first. The first descriptor whose name matches decides
                // the result: either it is linked directly, or its enclosing repeating panel is
                // remembered for the per-repeat search below.
                for (DynamicPanel nextRepeatingPanel : dynamicPanelList) {
                    FieldDescriptor foundFieldDescriptor;
                    if((foundFieldDescriptor = processCalculationDependencyPanel(nextRepeatingPanel, dependencyFieldName)) != null)
                    {
                        View dependentView = mAllViews.get(foundFieldDescriptor.getFieldId());
                        if(dependentView != null)
                        {
                            Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                            Calculation_DependencyView dependencyView = newDependency.getDependencyView();
                            dependencyView.setDependencyDescriptor(foundFieldDescriptor);
                            calculation_instance_section.putDependency(0, newDependency);
                            dependencyView.setDependencyView(dependentView);
                            return 0;
                        }
                        else {
                            // A matched descriptor with no view in mAllViews is taken to live
                            // inside a repeating panel, whose views are kept per repeat in
                            // mRepeatingFields rather than in mAllViews. This takes the panel
                            // itself if it repeats, otherwise its first nested repeating panel.
                            repeatingPanel = getRepeatingPanel(nextRepeatingPanel);
                            break;
                        }
                    }
                }
                // Stop scanning further pages once a repeating panel is known, so a later page
                // cannot replace it.
                if(repeatingPanel != null) break;
            }
            // instanceNumber is the calculation field's own repeating index, and -1 means the
            // calculation is not inside a repeat. A calculation inside a repeat only looks at the
            // same repeat of its own panel, so each repeat of the calculation reads its sibling
            // field.
            if(instanceNumber != -1)
            {
                List<HashMap<ElementDescriptor, View>> repeatingDynamic_AllFields_List;
                // Returns 1 when the calculation's panel has no recorded repeats yet, or when it
                // has fewer repeats than instanceNumber + 1. For example, with 2 repeats recorded,
                // instanceNumber 2 is out of range.
                if(!((repeatingDynamic_AllFields_List = mRepeatingFields.get(calculationRepeatingPanel)) != null) || !(repeatingDynamic_AllFields_List.size() > instanceNumber)) return 1;
                // Only the calculation's own repeat row is searched.
                HashMap<ElementDescriptor, View> fieldToView = repeatingDynamic_AllFields_List.get(instanceNumber);
                for(ElementDescriptor elementDescriptor : fieldToView.keySet())
                {
                    // Only these exact classes count as value fields. Subclasses are not matched,
                    // because the check compares getClass() for equality rather than using
                    // instanceof.
                    if(elementDescriptor.getClass().equals(ISOFieldDescriptor.class) || elementDescriptor.getClass().equals(DropdownDescriptor.class) || elementDescriptor.getClass().equals(SpecialISODescriptor.class)) {
                        FieldDescriptor fieldDescriptor = (FieldDescriptor) elementDescriptor;
                        if (fieldDescriptor.getFieldName().equals(dependencyFieldName)) {
                            View dependencyView;
                            if((dependencyView = fieldToView.get(elementDescriptor)) != null) {
                                Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                                Calculation_DependencyView dependencyView_new = newDependency.getDependencyView();
                                dependencyView_new.setDependencyDescriptor(fieldDescriptor);
                                calculation_instance_section.putDependency(0, newDependency);
                                dependencyView_new.setDependencyView(dependencyView);
                                return 0;
                            } else return 1;
                        }
                    }
                }
            } else {
                // Reached when the calculation is outside any repeat. repeatingPanel can still be
                // null here, for example when the field was not found on any page. In that case
                // the lookup finds no list and the result is 1.
                List<HashMap<ElementDescriptor, View>> repeatingDynamic_AllFields_List = mRepeatingFields.get(repeatingPanel);
                if (repeatingDynamic_AllFields_List == null) return 1;
                int repeatingDynamic_AllFields_List_Size = repeatingDynamic_AllFields_List.size();
                boolean foundInRepeats = false;
                // every repeat of the panel gets its own dependency
                for (int repeatNumber = 0; repeatNumber < repeatingDynamic_AllFields_List_Size; repeatNumber++) {
                    HashMap<ElementDescriptor, View> fieldToView = repeatingDynamic_AllFields_List.get(repeatNumber);
                    Set<ElementDescriptor> set = fieldToView.keySet();
                    for (ElementDescriptor template : set) {
                        if (template.getClass().equals(ISOFieldDescriptor.class) || template.getClass().equals(DropdownDescriptor.class) || template.getClass().equals(SpecialISODescriptor.class)) {
                            FieldDescriptor fieldDescriptor = (FieldDescriptor) template;
                            if (fieldDescriptor.getFieldName().equals(dependencyFieldName)) {
                                View dependencyView = fieldToView.get(template);
                                Calculation_DependencySection newDependency = new Calculation_DependencySection(dependencySection_Template);
                                Calculation_DependencyView dependencyView_new = newDependency.getDependencyView();
                                dependencyView_new.setDependencyDescriptor(fieldDescriptor);
                                // Unlike the cases above, the entry is stored even when the view
                                // is null. The linked view is also resolved from the same repeat,
                                // so both sides of a pair come from one row.
                                calculation_instance_section.putDependency(repeatNumber, newDependency);
                                if (dependencyView != null) dependencyView_new.setDependencyView(dependencyView);
                                if (linkedFieldName != null) {
                                    for (ElementDescriptor template2 : set) {
                                        if (template2.getClass().equals(ISOFieldDescriptor.class) || template2.getClass().equals(DropdownDescriptor.class) || template2.getClass().equals(SpecialISODescriptor.class)) {
                                            FieldDescriptor linkedFieldDescriptor2 = (FieldDescriptor) template2;
                                            if (linkedFieldDescriptor2.getFieldName().equals(linkedFieldName)) {
                                                View linkedView2 = fieldToView.get(template2);
                                                Calculation_DependencyView dependencyDrawingView = newDependency.getLinkedView();
                                                dependencyDrawingView.setDependencyDescriptor(linkedFieldDescriptor2);
                                                if (linkedView2 != null)
                                                    dependencyDrawingView.setDependencyView(linkedView2);
                                                break;
                                            }
                                        }
                                    }
                                }
                                foundInRepeats = true;
                                // Only the first matching field per repeat is used. The outer loop
                                // then moves on to the next repeat.
                                break;
                            }
                        }
                    }
                }
                // With zero repeats recorded, the result is 1, not 0.
                return foundInRepeats ? 0 : 1;
            }
            // Reached when the calculation's row holds no value field with this name.
            return 1;
        }
        return 2;
    }

    /**
     * Searches this panel's own fields first, then its child panels depth-first. Returns the first
     * value field whose name matches, or null if there is none.
     */
    private FieldDescriptor processCalculationDependencyPanel(DynamicPanel dynamicPanel, String dependencyFieldName)
    {
        List<FieldDescriptor> fieldDescriptorList = dynamicPanel.getFieldDescriptorList();
        for(FieldDescriptor fieldDescriptor : fieldDescriptorList) {
            if (fieldDescriptor.getClass().equals(ISOFieldDescriptor.class)) {
                ISOFieldDescriptor iso_fieldDescriptor = (ISOFieldDescriptor) fieldDescriptor;
                if (iso_fieldDescriptor.getFieldName().equals(dependencyFieldName)) return iso_fieldDescriptor;
            } else if (fieldDescriptor.getClass().equals(DropdownDescriptor.class)) {
                DropdownDescriptor dropdownDescriptor = (DropdownDescriptor) fieldDescriptor;
                if (dropdownDescriptor.getFieldName().equals(dependencyFieldName)) return dropdownDescriptor;
            } else if (fieldDescriptor.getClass().equals(SpecialISODescriptor.class)) {
                SpecialISODescriptor specialISODescriptor = (SpecialISODescriptor) fieldDescriptor;
                if (specialISODescriptor.getFieldName().equals(dependencyFieldName))
                    return specialISODescriptor;
            }
        }
        for(DynamicPanel nextDynamicPanel : dynamicPanel.getDynamicPanelList())
        {
            FieldDescriptor retVal;
            if((retVal = processCalculationDependencyPanel(nextDynamicPanel, dependencyFieldName)) != null) return retVal;
        }
        return null;
    }

    /**
     * Returns the panel itself when it repeats, otherwise the first repeating panel found
     * depth-first. Returns null when the subtree has no repeating panel.
     */
    private DynamicPanel getRepeatingPanel(DynamicPanel dynamicPanel)
    {
        if(dynamicPanel.isRepeatingPanel()) return dynamicPanel;
        else {
            List<DynamicPanel> dynamicPanels = dynamicPanel.getDynamicPanelList();
            DynamicPanel retVal;
            for(DynamicPanel elem : dynamicPanels) {
                if((retVal = getRepeatingPanel(elem)) != null) return retVal;
            }
            return null;
        }
    }

    /**
     * Called when a repeat's view for fieldName_added appears or disappears (add selects which).
     * Calculations inside a repeating panel only take the entry for their own instance, at slot 0.
     * Calculations outside any repeat keep one slot for each repeat, indexed by
     * repeatingPanelInstance, on their instance 0.
     */
    private void addRepeatingDependencyToCalculation(String fieldName_added, int repeatingPanelInstance, Calculation_DependencyView templateView, boolean add)
    {
        //add repeating view to template
        for(Calculation_Field calculation_field : this.calculationFieldList)
        {
            HashMap<Integer, Calculation_Instance> calculation_Instance_HashMap = calculation_field.getCalculation_fieldInstancHashmap();
            List<Calculation_Instance_Section> calculation_instance_sectionList_Template = calculation_field.getCalculation_sectionList_Template();
            for (Calculation_Instance_Section calculation_instance_section : calculation_instance_sectionList_Template) {
                Calculation_DependencySection dependencySection_Template = calculation_instance_section.getDependencySection_Template();
                if (dependencySection_Template == null) continue;
                Calculation_DependencyView dependencyView = dependencySection_Template.getDependencyView();
                // This branch handles sections whose main dependency is the added field.
                if (dependencyView.getDependencyDescriptor() != null && dependencyView.getDependencyDescriptor().getFieldName().equals(fieldName_added)) {
                    // Each entry copies the given view and its value, and takes isValue from the
                    // section's template.
                    Calculation_DependencyView newDependencyEntry = new Calculation_DependencyView(templateView);
                    newDependencyEntry.setDependencyView(templateView.getDependencyView());
                    newDependencyEntry.setDependencyValue(templateView.getDependencyValueString());
                    newDependencyEntry.setValue(dependencyView.isValue());
                    // Inside a repeat the entry goes to slot 0 of the instance with this repeat
                    // number. The argument after the entry is false, which sets the main view, and
                    // the caller's add flag comes last.
                    if(calculation_field.getRepeatingPanel() != null)
                    {
                        // A repeat number with no matching calculation instance is ignored rather
                        // than created.
                        if(calculation_Instance_HashMap.keySet().contains(repeatingPanelInstance))
                            addDependencyToCalculation_Instance_Section(calculation_Instance_HashMap.get(repeatingPanelInstance).getCalculation_instance_sectionList(), calculation_instance_section.getSectionString(), 0, newDependencyEntry, false, dependencySection_Template, add);
                    } else  addDependencyToCalculation_Instance_Section(calculation_Instance_HashMap.get(0).getCalculation_instance_sectionList(), calculation_instance_section.getSectionString(), repeatingPanelInstance, newDependencyEntry, false, dependencySection_Template, add);
                } else if ((dependencyView = dependencySection_Template.getLinkedView()) != null && dependencyView.getDependencyDescriptor().getFieldName().equals(fieldName_added)) {
                    // The linked case passes true in the same position, so the slot's linked view
                    // is set instead of its main one.
                    Calculation_DependencyView newDependencyEntry = new Calculation_DependencyView(templateView);
                    newDependencyEntry.setDependencyView(templateView.getDependencyView());
                    newDependencyEntry.setDependencyValue(templateView.getDependencyValueString());
                    newDependencyEntry.setValue(dependencyView.isValue());
                    // Linked views are only tracked for calculations outside any repeat.
                    if(calculation_field.getRepeatingPanel() != null) continue;
                    else addDependencyToCalculation_Instance_Section(calculation_Instance_HashMap.get(0).getCalculation_instance_sectionList(), calculation_instance_section.getSectionString(), repeatingPanelInstance, newDependencyEntry, true, dependencySection_Template, add);
                }
            }
        }

    }
    /**
     * The parameter add chooses whether the linked view or the main dependency view is replaced.
     * addRemove chooses between putting an entry and removing the slot at index. When no entry
     * exists at index, one is built from the template, so a first-time repeat still gets its
     * section settings.
     */
    private void addDependencyToCalculation_Instance_Section(List<Calculation_Instance_Section> calculation_instance_sectionList, String sectionStringTarget, int index, Calculation_DependencyView calculation_dependencyView, boolean add, Calculation_DependencySection calculation_dependencySection_Template, boolean addRemove)
    {
        for(Calculation_Instance_Section instance_Section: calculation_instance_sectionList)
        {
            // Every section with this string is updated, not just the first.
            if(instance_Section.getSectionString().equals(sectionStringTarget)) {
                if(addRemove) {
                    Calculation_DependencySection calculation_dependencySection = instance_Section.getDependency(index);
                    if(calculation_dependencySection == null) {
                        calculation_dependencySection = new Calculation_DependencySection(calculation_dependencySection_Template);
                    }
                    if(add) calculation_dependencySection.setLinkedView(calculation_dependencyView);
                    else calculation_dependencySection.setDependencyView(calculation_dependencyView);
                    // The entry is written back, which also stores a slot that was just built from
                    // the template.
                    instance_Section.putDependency(index, calculation_dependencySection);
                }
                else instance_Section.removeDependency(index);
            }
        }
    }

    /**Orders the calculation fields so that a field comes after the calculation fields it depends on*/
    private List<Calculation_Field> reorderCalcFields(List<Calculation_Field> unorderedCalculationFieldList)
    {
        List<Calculation_Field> orderedCalculationFieldList = new ArrayList<>();
        int unorderedCalcFieldListSize = unorderedCalculationFieldList.size();
        boolean hasToGoBottom = true;
        // The list is walked from the end, so removing entry number leaves the indices still to
        // visit unchanged.
        for(int number = unorderedCalcFieldListSize - 1; number > -1; number--)
        {
            Calculation_Field calculation_field = unorderedCalculationFieldList.get(number);
            boolean mustBeLast = false;
            // Field names that this field's formula sections refer to.
            List<FormModel> calculation_sectionList_Template_FieldNames = getCalculationFieldNameList(calculation_field.getCalculation_sectionList_Template());
            List<String> calculation_sectionList_Template_FieldNames_Strings = new ArrayList<>();
            for(FormModel calculation_sectionList_Template_FieldModel : calculation_sectionList_Template_FieldNames) calculation_sectionList_Template_FieldNames_Strings.add(calculation_sectionList_Template_FieldModel.getFieldName());
            for(Calculation_Field calculation_fieldToCheck : unorderedCalculationFieldList)
            {
                // A field is held back while any field still in the list, itself included, is
                // named in its formula. For example with [A, B] where A uses B: B is taken first,
                // then A once B is gone, giving [B, A].
                if(calculation_sectionList_Template_FieldNames_Strings.contains(calculation_fieldToCheck.getCalcFieldDescriptor().getFieldName()))
                {
                    mustBeLast = true;
                    break;
                }
            }
            if(!mustBeLast) {
                orderedCalculationFieldList.add(calculation_field);
                unorderedCalculationFieldList.remove(number);
            } else hasToGoBottom = false;
        }
        // Recursion continues only while some field was held back, and it works on the shrunk
        // input list. The caller's list is changed in place.
        if(!hasToGoBottom) orderedCalculationFieldList.addAll(reorderCalcFields(unorderedCalculationFieldList));
        return orderedCalculationFieldList;
    }

    /**
     * synchronized keeps calls from several listeners from entering the synchronizer at the same
     * time.
     */
    public synchronized void triggerCalc(final String field_OnChangeName, final int repeatingPanelNumber)
    {
        // Changes that arrive before calculations are initialised are dropped, not queued.
        if(!mCalculationsInitialised) return;
        BaseLogger.INSTANCE.logError("FormCalc", "Trigger calculation for filled name: " + field_OnChangeName);
        // Only the field name and repeat number are queued; calculate later runs the strategies
        // for them.
        calculationSynchronizer.handleWampUpdate(new CalculateUpdateModel(field_OnChangeName, repeatingPanelNumber));
    }

    /**
     * The calculation runs on the UI thread because it reads and writes views. Locking
     * triggerCalculation keeps two posted runs from interleaving.
     */
    private void calculate(final String targetFieldName, final int repeatingPanelNumber) {
        InkworksService.getInstance().getMainInstance()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(triggerCalculation) {
                            List<String> triggerCalculationList = new ArrayList<>();
                            triggerCalculationList.add(targetFieldName);
                            // Only the changed field's name is passed, with its repeat number and
                            // the repeating ISO managers.
                            triggerCalculation.triggerAndCallStrategies(calculationFieldList, mRepeatingISOManagers, triggerCalculationList, repeatingPanelNumber);
                        }
                    }
                });
    }

    private List<FormModel> getCalculationFieldNameList(List<Calculation_Instance_Section> calculation_instance_sectionList)
    {
        return TriggerCalculation.Companion.getCalculationFieldNameList(calculation_instance_sectionList);
    }

    public View getLine(Context context, LineDescriptor lineDescriptor)
    {
        View line = new View(context);
        line.setBackgroundColor(lineDescriptor.getStrokeColor());
        int lineStrokeWidth = lineDescriptor.getStrokeWidth();
        int lineWidth;
        int lineHeight;

        // Only "V" gives a vertical line, and any other type is drawn horizontally. Thickness
        // comes from the stroke width, and length from the coordinate difference truncated to int.
        // For example, V with y1=50, y2=10 and stroke 2 gives a 2x40 view placed 10 from the top.
        if(lineDescriptor.getLineType().equals("V"))
        {
            lineWidth = lineStrokeWidth;
            lineHeight = Math.abs( (int) ( lineDescriptor.getY1() - lineDescriptor.getY2() ) );
        } else {
            lineHeight = lineStrokeWidth;
            lineWidth = Math.abs( (int) ( lineDescriptor.getX1() - lineDescriptor.getX2() ) );
        }

        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams( lineWidth , lineHeight );
        // The margins place the view's top-left corner at the smaller coordinates, so lines drawn
        // from either end land in the same spot. This placement only takes effect inside a
        // RelativeLayout parent.
        lineLayoutParams.setMargins( (int) Math.min(lineDescriptor.getX1(), lineDescriptor.getX2()), (int) Math.min(lineDescriptor.getY1(), lineDescriptor.getY2()), 0, 0 );

        line.setLayoutParams(lineLayoutParams);

        return line;
    }


    /**
     * Rounded corners reuse this path because of the exact-class check inside.
     */
    public View getRectangle(Context c, RectangleDescriptor rect) {
        View v = new View(c);

        // mutate() keeps the colour and stroke changes on this shape only, not on other drawables
        // loaded from the same resource.
        GradientDrawable shape = (GradientDrawable) c.getResources().getDrawable(R.drawable.bordered_rectangle).mutate();
        shape.setColor(rect.getFillColour());
        shape.setStroke(rect.getStrokeWidth(), rect.getStrokeColor());

        // If we are dealing with a rounded rectangle make the shape rounded
        if (rect.getClass().equals(RoundedRectangleDescriptor.class)) {
            float rX = rect.getRX();
            float rY = rect.getRY();
            // A zero radius is raised to 0.1 so a rounded rectangle still gets a corner radii
            // array instead of square corners.
            if (rX == 0) {
                rX = 0.1f;
            }
            if (rY == 0) {
                rY = 0.1f;
            }

            // The same radius pair is used for all four corners; the array holds an x and a y
            // radius per corner.
            shape.setCornerRadii(new float[]{rX, rY, rX, rY, rX, rY, rX, rY});
        }

        v.setBackground(shape);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) rect.getWidth(), (int) rect.getHeight());
        params.setMargins((int) rect.getX(), (int) rect.getY(), 0, 0);
        v.setLayoutParams(params);

        return v;
    }

    public View getCircle(Context c, CircleDescriptor circ) {
        View v = new View(c);

        GradientDrawable shape = (GradientDrawable) c.getResources().getDrawable(R.drawable.shape_circle).mutate();
        shape.setColor(circ.getFill());
        shape.setStroke(circ.getStrokeWidth(), circ.getStrokeColor());

        v.setBackground(shape);

        // The view is square with side equal to the diameter. The x and y give the top-left
        // corner, not the centre.
        int radius = (int) (circ.getRadius() * 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(radius, radius);

        params.setMargins((int) circ.getX(), (int) circ.getY(), 0, 0);

        v.setLayoutParams(params);

        return v;
    }

    public RelativeLayout renderCanvas(final FragmentActivity context) {
        // The data source is created once, on the first render, from the activity passed in.
        if (mDynamicFieldDataSource == null)
            mDynamicFieldDataSource = new DynamicFieldDataSource(context);

        // Every map from a previous render is discarded so no view from an old canvas survives
        // into this one.
        mRepeatingFields = new HashMap<>();
        mRepeatingPanels = new HashMap<>();
        mRepeatingPanelsLayouts = new HashMap<>();
        mRepeatingDescriptors = new HashMap<>();
        mRepeatingISOManagers = new HashMap<>();
        mPanelLayouts = new HashMap<>();
        mRepeatingRadioManagers = new HashMap<>();
        mDynamicPlusButtons = new HashMap<>();
        mDynamicMinusButtons = new HashMap<>();
        // Instance ids restart at 0 for each render.
        mRepeatingPanelId = 0;
        mRepeatingPanelIds = new HashMap<DynamicPanel, List<Integer>>();
        mRadioGroupManagers = new HashMap<String, RadioGroupManager>();
        mAllViews = new HashMap<String, View>();
        mSpecialIsoManagers = new HashMap<String, SpecialISOManager>();

        // The page comes from the PageServer by mPageToRender, so the descriptor must have been
        // read.
        PageDescriptor page = this.mPageServer.getPages().get(mPageToRender);

        mFormCanvas = new RelativeLayout(context);
        // The canvas is 320 px taller than the page height to leave room below the form content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) page.getPageWidth(), (int) page.getPageHeight() + 320);
        // The canvas is pinned to the top of its parent and centred horizontally.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mFormCanvas.setBackgroundColor(Color.WHITE);

        mFormCanvas.setLayoutParams(params);

        // Cleared so a page without panels never reuses the band layout of an earlier page.
        mPanelledView = null;
        if (page.getDynamicPanelList().size() > 0) {
            // A null result means no panelled view was built, so the canvas keeps its base height.
            if ((mPanelledView = getFormLayout(context, page)) != null) {
                // When any top-level panel layout exists, the canvas grows by another full page
                // height. For a 1000 px page it becomes 1000 + 320 + 1000 = 2320 px, and
                // mFreeSpace records the extra 1000 px.
                params.height += (int) page.getPageHeight();
                mFreeSpace = (int) page.getPageHeight();
            }
        }

        // One Random serves all view ids of this render.
        Random rnd = new Random();
        mCalculationsInitialised = false;
        calculationFieldList = new ArrayList<>();
        // Synchronising starts before content is processed, so calculation fields met during the
        // walk belong to this render.
        calculationSynchronizer.startSynchronize();
        // The page itself is the root container, so parent is null and the index is 0. Top-level
        // views register in mAllViews and mRadioGroupManagers, and nested panels are descended
        // into from here.
        processElementContainerContent(context, page, null, 0, 0, rnd, null, 0);

        // This is added after every element has been processed, so it sits above them in the
        // canvas's drawing order.
        if (mPanelledView != null)
            mFormCanvas.addView(mPanelledView);

        // Reordering runs only after the whole page has been walked, once every calculation field
        // on it is collected.
        calculationFieldList = reorderCalcFields(calculationFieldList);

        // The canvas is returned unattached; the caller puts it on screen.
        return mFormCanvas;
    }

    /**
     * Searches this container's fields first, then recurses into its dynamic panels. It returns
     * true as soon as one match has triggered its conditions.
     */
    private boolean triggerLoadingDynamic(ElementContainer page, DynamicField f) {
        for (FieldDescriptor fD : page.getFieldDescriptorList()) {
            if (fD.getFieldId().equals(f.getFieldId())) {
                mPageServer.triggerFieldConditions(fD.getFieldName(), true);
                return true;
            }
        }

        for (DynamicPanel panel : page.getDynamicPanelList()) {
            if (triggerLoadingDynamic(panel, f)) return true;
        }

        return false;
    }

    public void processAllDynamics() {
        // Runs processDynamic for every loaded dynamic field, firing conditions for those with
        // shown values.
        for (DynamicField f : mDynamicFields.values()) {
            processDynamic(f);
        }
    }

    private void processDynamic(DynamicField f) {
        // A value carrying the "§§§" marker is skipped only when it also holds a nil marker, in
        // either raw or HTML-escaped form. An empty value, or one equal to the not-shown value,
        // triggers nothing.
        if (!f.getShownValue().contains("§§§") ||
                (!f.getShownValue().contains("<nil>") && !f.getShownValue().contains("&lt;nil&gt;")))
            if (!f.getShownValue().equals("") && !f.getShownValue().equals(f.getNotShownValue())) {

                // Pages are searched in map order. Conditions fire only for the first page that
                // contains the field id, so a field id is expected to be unique across pages.
                for (PageDescriptor page : this.mPageServer.getPages().values()) {
                    if (triggerLoadingDynamic(page, f)) break;
                }
            }
    }

    /**
     * Does nothing until renderCanvas has created the data source. A failed read is logged and
     * leaves the map empty rather than throwing.
     */
    public void loadDynamicFields(long patientID) {
        if (mDynamicFieldDataSource == null) return;

        List<DynamicField> dynamicFields = null;

        try {
            mDynamicFieldDataSource.open(false);
            dynamicFields = mDynamicFieldDataSource.getDynamicFields(patientID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The source is closed even when open or the query throws.
            mDynamicFieldDataSource.close();
        }

        // The map is replaced before the null check, so a failed load clears the fields from the
        // previous patient.
        mDynamicFields = new HashMap<String, DynamicField>();
        if (dynamicFields == null) return;

        try {
            // Later records with the same field id overwrite earlier ones in the map, but every
            // record is still processed.
            for (DynamicField f : dynamicFields) {
                mDynamicFields.put(f.getFieldId(), f);

                processDynamic(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Panels
    private void handlePanel(FragmentActivity context, DynamicPanel panel, Random rnd, LinearLayout panelledView, RelativeLayout panelRel, int absLeft, int absTop) {
        // Repeating panels take their own path, starting from instance 0.
        if (panel.isRepeatingPanel()) {
            handleRepeatingPanel(context, panel, rnd, panelledView, panelRel, absLeft, absTop, 0);
            return;
        }

        int left = 0;
        int top = 0;
        RelativeLayout panelLayout = null;

        // A panel that moves fields below gets no layout of its own. It reuses whatever layout an
        // earlier render stored in mPanelLayouts, which may be null, so its fields then go to the
        // panelled view or the canvas.
        if (!panel.isShouldMoveFieldsBelow()) {
            panelLayout = new RelativeLayout(context);

            // The layout has the panel's rect size and, at first, its page position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panel.getRectArea().width(), panel.getRectArea().height());
            params.setMargins(panel.getRectArea().left, panel.getRectArea().top, 0, 0);

            panelLayout.setLayoutParams(params);

            // INVISIBLE keeps the panel's space reserved, unlike GONE.
            if (panel.shouldShow()) {
                panelLayout.setVisibility(View.VISIBLE);
            } else {
                panelLayout.setVisibility(View.INVISIBLE);
            }

            int fillColor = panel.getFillColorInt();
            // White is treated as no fill, so the layout stays transparent over the white canvas.
            if (fillColor != Color.WHITE)
                panelLayout.setBackgroundColor(fillColor);

            // Registered before placement, so processPanelVisibility can find it wherever it ends
            // up.
            mPanelLayouts.put(panel, panelLayout);

            if (panelRel != null) {
                // Inside a parent panel, margins are turned from page coordinates into offsets
                // relative to that parent. For a panel at left 300 inside a parent at left 100,
                // the margin becomes 200.
                params.setMargins(panel.getRectArea().left - absLeft, panel.getRectArea().top - absTop, 0, 0);
                panelRel.addView(panelLayout);

                // left and top hold this panel's absolute position again, for example 100 + 200 =
                // 300. Children subtract it when they are placed.
                left = absLeft + params.leftMargin;
                top = absTop + params.topMargin;
            } else if (panelledView != null) {
                left = absLeft + params.leftMargin;
                top = absTop + params.topMargin;

                // Without a parent panel but with bands, addToPanelledView moves it into the band
                // at its top and makes its margin band-relative.
                addToPanelledView(panelLayout, panelledView);
            } else {
                mFormCanvas.addView(panelLayout);

                left = absLeft + params.leftMargin;
                top = absTop + params.topMargin;
            }

        } else {
            top = panel.getRectArea().top;
            panelLayout = mPanelLayouts.get(panel);
            left = 0;
        }

        // Child views are placed in panelLayout relative to the origin in left and top; when
        // panelLayout is null they keep page coordinates and go to the bands or the canvas.
        processElementContainerContent(context, panel, panelLayout, left, top, rnd, null, 0);
    }

    /**
     * Adds views in a fixed order: shapes, images, labels, radio groups, fields, then nested
     * panels. Later views draw on top of earlier ones. When parent is non-null, index selects the
     * repeating instance whose managers are being filled.
     */
    private void processElementContainerContent(FragmentActivity context, ElementContainer container, RelativeLayout panelRel, int absLeft, int absTop, Random rnd, DynamicPanel parent, int index) {
        for (ShapeDescriptor shape : container.getShapeDescriptorList()) {
            View v = null;
            // Matching uses the exact class rather than instanceof. Rounded rectangles must be
            // tested before plain rectangles, and any other shape subclass is skipped.
            if (shape.getClass().equals(LineDescriptor.class)) {
                v = getLine(context, (LineDescriptor) shape);
            } else if (shape.getClass().equals(RoundedRectangleDescriptor.class)) {
                v = getRectangle(context, (RoundedRectangleDescriptor) shape);
            } else if (shape.getClass().equals(RectangleDescriptor.class)) {
                v = getRectangle(context, (RectangleDescriptor) shape);
            } else if (shape.getClass().equals(CircleDescriptor.class)) {
                v = getCircle(context, (CircleDescriptor) shape);
            } else continue;

            addViewToPage(v, panelRel, absLeft, absTop);
        }

        // Images come after shapes, so they draw over them.
        for (ImageDescriptor image : container.getImageDescriptorList()) {
            View v = getImage(context, image);

            addViewToPage(v, panelRel, absLeft, absTop);
        }

        for (TextLabelDescriptor label : container.getTextLabelDescriptorList()) {
            View v = getTextView(context, label);

            addViewToPage(v, panelRel, absLeft, absTop);
        }

        Set<String> hmKeys = container.getRadioButtonGroupHashmap().keySet();

        for (String s : hmKeys)
        {
            // One manager per radio group name, shared by all its buttons.
            RadioGroupManager rgm = new RadioGroupManager(s, this.mPageServer);

            // The double cast is needed because the map's declared element type is not
            // RadioButtonDescriptor.
            for (RadioButtonDescriptor radBut : (List<RadioButtonDescriptor>) (List) container.getRadioButtonGroupHashmap().get(s)) {
                CustomRadioButton button = getRadio(context, rgm, radBut);

                // Mandatory radios get the mandatory colour as the bottom layer, under any
                // existing background, so the button's own artwork still shows.
                if (radBut.isMandatory()) {
                    Drawable background = button.getBackground();
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(mMandatoryColor);

                    if (background != null) {
                        Drawable[] layers = new Drawable[2];
                        layers[0] = shape;
                        layers[1] = background;
                        LayerDrawable layerDrawable = new LayerDrawable(layers);

                        button.setBackground(layerDrawable);
                    } else {
                        Drawable[] layers = new Drawable[1];
                        layers[0] = shape;
                        LayerDrawable layerDrawable = new LayerDrawable(layers);

                        button.setBackground(layerDrawable);
                    }
                }

                addViewToPage(button, panelRel, absLeft, absTop);

                // Only main-form radios go into mAllViews, keyed by each button's field id;
                // repeating radios are only reachable through their managers.
                if (parent == null)
                    mAllViews.put(radBut.getFieldId(), button);
            }

            if (parent == null)
                mRadioGroupManagers.put(s, rgm);
            else
                mRepeatingRadioManagers.get(parent).get(index).put(s, rgm);
        }

        List<FieldDescriptor> fieldList = container.getFieldDescriptorList();
        // The loop runs over a copy, so handling a field can change the container's list without
        // disturbing the iteration.
        List<FieldDescriptor> copies = new ArrayList<FieldDescriptor>(fieldList);

        for (FieldDescriptor field : copies) {
            //duplicate the descriptor for each instance of a repeating panel
            if (parent != null) {
                //copy for the different types.
                if (field.getClass().equals(ISOFieldDescriptor.class)) {
                    // Each instance works on its own copy, so setting the repeating index below
                    // leaves the panel's template descriptor untouched.
                    field = new ISOFieldDescriptor((ISOFieldDescriptor) field);
                } else if (field.getClass().equals(SpecialISODescriptor.class)) {
                    field = new SpecialISODescriptor((SpecialISODescriptor) field);
                } else if (field.getClass().equals(TickBoxDescriptor.class)) {
                    field = new TickBoxDescriptor((TickBoxDescriptor) field);
                } else if (field.getClass().equals(RadioButtonDescriptor.class)) {
                    field = new RadioButtonDescriptor((RadioButtonDescriptor) field);
                } else if (field.getClass().equals(DrawingFieldDescriptor.class)) {
                    field = new DrawingFieldDescriptor((DrawingFieldDescriptor) field);
                } else if (field.getClass().equals(DropdownDescriptor.class)) {
                    field = new DropdownDescriptor((DropdownDescriptor) field);
                } else if (field.getClass().equals(NotesDescriptor.class)) {
                    field = new NotesDescriptor((NotesDescriptor) field);
                } else if (field.getClass().equals(TabletImageDescriptor.class)) {
                    field = new TabletImageDescriptor((TabletImageDescriptor) field);
                } else {
                    // Descriptor types without a copy are skipped inside repeating instances.
                    continue;
                }
                field.setRepeatingIndex(index);
            }
            // The band layout comes from the field, not from a parameter, so fields always use the
            // current render's bands.
            handleFieldDescriptor(context, field, rnd, mPanelledView, panelRel, absLeft, absTop, parent, index);
        }

        // Nested panels are only walked from non-repeating containers. A repeating instance's
        // content never creates child panels.
        if (parent == null)
            for (DynamicPanel panel : container.getDynamicPanelList()) {
                handlePanel(context, panel, rnd, mPanelledView, panelRel, absLeft, absTop);
            }
    }

    /**
     * Margins arrive in page coordinates. Inside a panel they are shifted by the panel's absolute
     * origin. This changes the view's own LayoutParams, so a view must pass through here only
     * once.
     */
    private void addViewToPage(View v, RelativeLayout panelRel, int absLeft, int absTop) {
        if (panelRel != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(params.leftMargin - absLeft, params.topMargin - absTop, params.rightMargin, params.bottomMargin);

            panelRel.addView(v);
        } else if (mPanelledView != null) {
            addToPanelledView(v, mPanelledView);
        } else {
            mFormCanvas.addView(v);
        }
    }

    //endregion


    /**
     * Adds instance number panelIndex of a repeating panel. For each panel, every per-instance
     * list (ids, row layouts, descriptors, radio and ISO managers, plus and minus buttons, and
     * mRepeatingFields when present) is kept in step, so index i means the same instance in all of
     * them. removeRepeatingPanel depends on that order.
     */
    private boolean handleRepeatingPanel( final FragmentActivity context, final DynamicPanel panel,
                                          final Random rnd, final LinearLayout panelledView, final RelativeLayout parentPanel,
                                          int panelLeft, int panelTop, final int panelIndex ) {

        // Remembered so that loadForm and populateStroke can create instances later with the same
        // activity.
        mContext = context;
        // The column comes from getFormLayout, so the panel must be a repeating band of the
        // current page.
        LinearLayout repeatingLayout = mRepeatingPanels.get( panel );
        //Start of repeating structure
        RelativeLayout repeatingRow;

        if ( !mRepeatingPanelIds.containsKey( panel ) )
            mRepeatingPanelIds.put( panel, new ArrayList<Integer>() );

        //Adding or retrieving RelativeLayout that holds the panel's content
        if ( mRepeatingPanelsLayouts.get( panel ).size() - 1 < panelIndex ) {
            // Row 0 was already created by getFormLayout, so the first instance reuses it and
            // takes no free space; only later instances build a new row.
            repeatingRow = new RelativeLayout( context );
            LinearLayout.LayoutParams paramas = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, panel.getRectArea().height() );
            repeatingRow.setLayoutParams( paramas );

            int fillColor = panel.getFillColorInt();
            if ( fillColor != Color.WHITE )
                repeatingRow.setBackgroundColor( fillColor );

            repeatingLayout.addView( repeatingRow );

            // Each added row uses one panel height of the free space. removeRepeatingPanel gives
            // it back, and handleRepeatingButtons enables plus only while at least one more height
            // fits.
            mFreeSpace -= panel.getRectArea().height();
        } else {
            // An existing row is reused, such as the first one made by getFormLayout.
            repeatingRow = mRepeatingPanelsLayouts.get( panel ).get( panelIndex );
        }

        //Saving reference to the newly created Relative Layout
        if ( mRepeatingPanelsLayouts.get( panel ).size() - 1 < panelIndex )
            mRepeatingPanelsLayouts.get( panel ).add( repeatingRow );

        //Creating a list of descriptors
        if ( !mRepeatingDescriptors.containsKey( panel ) )
            mRepeatingDescriptors.put( panel, new ArrayList<List<ElementDescriptor>>() );
        if ( mRepeatingDescriptors.get( panel ).size() - 1 < panelIndex )
            mRepeatingDescriptors.get( panel ).add( new ArrayList<ElementDescriptor>() );

        final int finalPanelLeft = panel.getRectArea().left;
        // Child views are offset by the panel's rect position, so they land relative to the row.
        int finalPanelTop = panel.getRectArea().top;

        //Adding a new instance
        mRepeatingPanelIds.get( panel ).add( mRepeatingPanelId );

        if ( !mRepeatingRadioManagers.containsKey( panel ) )
            mRepeatingRadioManagers.put( panel, new ArrayList<HashMap<String, RadioGroupManager>>() );
        // Grows by the instance count rather than by panelIndex, so each added instance gets
        // exactly one manager map, in step with mRepeatingPanelIds.
        if ( mRepeatingRadioManagers.get( panel ).size() < mRepeatingPanelIds.get( panel ).size() )
            mRepeatingRadioManagers.get( panel ).add( new HashMap<String, RadioGroupManager>() );

        if ( !mRepeatingISOManagers.containsKey( panel ) )
            mRepeatingISOManagers.put( panel, new ArrayList<HashMap<String, SpecialISOManager>>() );
        if ( mRepeatingISOManagers.get( panel ).size() < mRepeatingPanelIds.get( panel ).size() )
            mRepeatingISOManagers.get( panel ).add( new HashMap<String, SpecialISOManager>() );

        // The id is unique and never reused, unlike the index, which shifts when earlier instances
        // are removed. The minus listener captures this id so it can find the instance's current
        // position later.
        final int panelId = mRepeatingPanelId++;

        //Adding content
        processElementContainerContent( context, panel, repeatingRow, finalPanelLeft,
                finalPanelTop, rnd, panel, panelIndex );

        //Buttons
        CustomImageButton plusButton = new CustomImageButton( context );
        // Both buttons are 25 units, scaled by the service's multiplier.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams( (int)( 25 * InkworksService.getInstance().getMultiplier() ),
                (int)( 25 * InkworksService.getInstance().getMultiplier() ) );
        params2.addRule( RelativeLayout.ALIGN_TOP );
        plusButton.setBackground( context.getResources().getDrawable( R.drawable.plus_icon_02 ) );
        // The margin is relative to the row, which starts at the panel's left edge. This puts the
        // plus button flush with the panel's right edge. For example, right 500, left 100 and
        // multiplier 2 give 500 - 100 - 50 = 350.
        params2.setMargins( panel.getRectArea().right - finalPanelLeft - (int)(25 * InkworksService.getInstance().getMultiplier()), 0, 0, 0 );
        plusButton.setLayoutParams( params2 );
        plusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current row count as panelIndex always appends the new instance
                // after the last one.
                boolean recalculate = handleRepeatingPanel( context, panel, rnd, panelledView,
                        parentPanel, finalPanelLeft, panel.getRectArea().top,
                        mRepeatingPanelsLayouts.get( panel ).size() );

                // Refreshes every plus and minus button, since the new instance changed the free
                // space and the count.
                handleRepeatingButtons();

                if ( recalculate )
                    runInitialCalculations();
            }
        });
        if ( !mDynamicPlusButtons.containsKey( panel ) )
            mDynamicPlusButtons.put( panel, new ArrayList<CustomImageButton>() );

        if ( !mDynamicMinusButtons.containsKey( panel ) )
            mDynamicMinusButtons.put( panel, new ArrayList<CustomImageButton>() );

        mDynamicPlusButtons.get( panel ).add( plusButton );
        CustomImageButton minusButton = new CustomImageButton( context );
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams( (int)( 25 * InkworksService.getInstance().getMultiplier() ),
                (int)( 25 * InkworksService.getInstance().getMultiplier() ) );
        params3.addRule( RelativeLayout.ALIGN_TOP );
        minusButton.setBackground( context.getResources().getDrawable( R.drawable.minus_icon_01 ) );
        // The minus button sits further left of the right edge than plus, at 75 scaled units in,
        // so the two 25-unit buttons don't overlap.
        params3.setMargins( panel.getRectArea().right - finalPanelLeft - (int)(75 * InkworksService.getInstance().getMultiplier()), 0, 0, 0 );
        minusButton.setLayoutParams( params3 );
        // Starts disabled. handleRepeatingButtons enables every minus button once the panel has
        // more than one instance, so the last instance can't be removed.
        minusButton.setEnabled( false );
        minusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeRepeatingPanel( panel, panelId );
                handleRepeatingButtons();
            }
        });
        mDynamicMinusButtons.get( panel ).add( minusButton );

        // The buttons are added after the content, so they draw over it.
        repeatingRow.addView( plusButton );
        repeatingRow.addView( minusButton );

        return false;
    }

    private void removeRepeatingPanel( DynamicPanel panel, int panelId ) {

        // Converts the stable id into the instance's current position. An id that is no longer
        // present is ignored.
        int panelIndex = mRepeatingPanelIds.get( panel ).indexOf( panelId );

        if ( panelIndex == - 1 )
            return;

        // Every per-instance list drops the same index, keeping the lists in step.
        mRepeatingPanelIds.get( panel ).remove( panelIndex );
        mRepeatingPanelsLayouts.get( panel ).remove( panelIndex );
        // The child index in the repeating LinearLayout matches the list index, because rows are
        // only ever appended or removed at the same position.
        mRepeatingPanels.get( panel ).removeViewAt( panelIndex );
        mRepeatingDescriptors.get( panel ).remove( panelIndex );
        mRepeatingRadioManagers.get( panel ).remove( panelIndex );
        mRepeatingISOManagers.get( panel ).remove( panelIndex );
        List< HashMap< ElementDescriptor, View > > viewsList = mRepeatingFields.get( panel );
        if ( viewsList != null )
            viewsList.remove( panelIndex );
        mDynamicMinusButtons.get( panel ).remove( panelIndex );
        mDynamicPlusButtons.get( panel ).remove( panelIndex );

        int newPanelsCount = mRepeatingDescriptors.get( panel ).size();

        //Fixing all elements after
        for ( int i = 0; i < newPanelsCount; i++ ) {

            // Remaining instances take their position as repeating index; removing index 1 of 3
            // moves the old index 2 to 1.
            for ( ElementDescriptor descriptor : mRepeatingDescriptors.get( panel ).get( i ) ) {

                descriptor.setRepeatingIndex( i );
            }

            for ( String fieldName : mRepeatingRadioManagers.get( panel ).get( i ).keySet() ) {

                for ( CustomRadioButton radio : mRepeatingRadioManagers.get( panel ).get( i ).get( fieldName ).getRadios() ) {

                    ( (TagInfo) radio.getTag() ).getFieldDescriptor().setRepeatingIndex( i );
                }
            }
        }

        // The removed descriptors are gone, so the first remaining instance supplies the field ids
        // and names. This relies on every instance having the same fields. There is always one
        // left, because minus is disabled while only one instance exists.
        List< ElementDescriptor > removedElements = mRepeatingDescriptors.get( panel ).get( 0 );
        for ( Calculation_Field calc: calculationFieldList ) {

            if ( calc.getRepeatingPanel() != null ) {
                HashMap< Integer, Calculation_Instance > calcInstances = calc.getCalculation_fieldInstancHashmap();

                String fieldId = calc.getCalcFieldDescriptor().getFieldId();
                for ( ElementDescriptor descriptor: removedElements ) {

                    if ( descriptor.getFieldId().equals( fieldId ) ) {

                        // Calculation instances are keyed by the instance position, so the removed
                        // position's entry is dropped.
                        calcInstances.remove( panelIndex );
                        break;
                    }
                }
            }
        }

        //Removing dependencies
        for ( ElementDescriptor descriptor: removedElements ) {

            // Passes an empty dependency with false for the removed position, so calculations stop
            // depending on it.
            addRepeatingDependencyToCalculation( descriptor.getFieldName(), panelIndex,
                    new Calculation_DependencyView(), false );
        }

        // The removed row's height is given back for later plus taps.
        mFreeSpace += panel.getRectArea().height();
    }

    private void addToPanelledView( View v, LinearLayout panelledView ) {

        addToPanelledView( v, panelledView, false );
    }

    //Places view in the panel
    private void addToPanelledView( View v, LinearLayout panelledView, boolean repeating ) {

        int childrenCount = panelledView.getChildCount();
        int currentMargin = 0;
        for ( int i = 0; i < childrenCount; ++i ) {

            // Every child is one band from getFormLayout, each a RelativeLayout.
            RelativeLayout layout = (RelativeLayout)panelledView.getChildAt( i );
            int nextMargin = currentMargin;
            // A row whose first child is a LinearLayout holds a repeating panel. It counts as one
            // panel height here, whatever number of instances it shows.
            if ( layout.getChildAt( 0 ) != null && layout.getChildAt( 0 ).getClass().equals( LinearLayout.class ) ) {

                for ( DynamicPanel panel: mRepeatingPanels.keySet() ) {

                    LinearLayout repeatingPanelLayout = mRepeatingPanels.get( panel );
                    if ( repeatingPanelLayout == (LinearLayout)layout.getChildAt( 0 ) ) {

                        nextMargin += panel.getRectArea().height();
                        break;
                    }
                }
            } else {

                // Other bands count their own layout height.
                nextMargin += layout.getLayoutParams().height;
            }

            //Checking where the element should be placed
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)v.getLayoutParams();
            if ( param == null )
                param = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT );

            // Converts the page-absolute top into a margin relative to the chosen row. For
            // example, with rows 100 and 50 high and a top of 120, v goes into the second row with
            // a margin of 20. Repeating content is already positioned relative to its row, so it
            // is left as is.
            if ( param.topMargin < nextMargin ) {

                if ( !repeating )
                    param.setMargins( param.leftMargin, param.topMargin - currentMargin, param.rightMargin,
                            param.bottomMargin );

                // A view whose top lies below every band is not added by this loop.
                layout.addView( v );
                break;
            }

            currentMargin = nextMargin;
        }
    }

    private void handleRepeatingButtons() {

        for ( DynamicPanel panel : mDynamicMinusButtons.keySet() ) {

            // True means minus is usable: only when more than one instance exists.
            boolean disable = ( mDynamicMinusButtons.get( panel ).size() > 1 ) ? true : false;

            for ( CustomImageButton button : mDynamicMinusButtons.get( panel ) ) {

                if ( disable ) {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.minus_icon_02 ) );
                    button.setEnabled( true );
                } else {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.minus_icon_01 ) );
                    button.setEnabled( false );
                }
            }

            // For example 1000 px free and a 300 px panel enable plus; after three more rows only
            // 100 px are left and plus is disabled.
            boolean enable = mFreeSpace >= panel.getRectArea().height() ? true : false;
            for ( CustomImageButton button : mDynamicPlusButtons.get( panel ) ) {

                if ( enable ) {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.plus_icon_02 ) );
                    button.setEnabled( true );
                } else {

                    button.setBackground( button.getContext().getResources().getDrawable( R.drawable.plus_icon_01 ) );
                    button.setEnabled( false );
                }
            }
        }
    }

    /**
     * Splits the page into horizontal bands: a leading band up to the first dynamic panel, one
     * band per dynamic panel in top order, filler bands for the gaps, and a bottom filler up to
     * the page height. Returns null when the page has no panel that moves fields below and no
     * repeating panel.
     */
    private LinearLayout getFormLayout( Context context, PageDescriptor pageDescriptor ) {
        LinearLayout absoluteLayout = new LinearLayout(
                context );

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int)pageDescriptor.getPageWidth(), ViewGroup.LayoutParams.WRAP_CONTENT );
        absoluteLayout.setOrientation( LinearLayout.VERTICAL );
        absoluteLayout.setLayoutParams( params );

        //Creating a list of all repeating panels
        int currentHeight = 0;

        // A TreeMap keyed by top edge keeps the bands in vertical order and keeps one panel per
        // top value.
        Map< Integer, DynamicPanel > dynamicPanels = new TreeMap< Integer, DynamicPanel >();
        List< DynamicPanel > list = pageDescriptor.getDynamicPanelList();
        int panelsCount = list.size();
        for ( int i = 0; i < panelsCount; i++ ) {

            DynamicPanel panel = list.get( i );
            // Only panels that move fields below or repeat get their own band; others are drawn
            // inside the bands.
            if ( panel.isShouldMoveFieldsBelow() || panel.isRepeatingPanel() ) {

                int top = panel.getRectArea().top;

                //Ignoring if multiple repeating panels on the same scanline
                if ( panel.isRepeatingPanel() && dynamicPanels.keySet().contains( top ) ) {

                    try {

                        // A repeating panel on a top already taken is removed from the list, and
                        // the counters step back so the next panel is not missed.
                        list.remove( i - 0 );
                        i--;
                        panelsCount--;
                    } catch ( IndexOutOfBoundsException ex ) {

                        Log.e( FormRenderer.class.getName(), "IndexOutOfBoundsException removing item from list: " + ex.toString(), ex );
                    }

                    continue;
                }

                // For a panel that only moves fields below, a later panel with the same top
                // replaces the earlier one in the map.
                dynamicPanels.put( top, panel );
            }
        }

        if ( dynamicPanels.size() == 0 )
            return null;

        //Creating holder for panelled version
        RelativeLayout panelledView = new RelativeLayout( context );
        // The first band reaches from the page top down to the first panel's top.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dynamicPanels.keySet().iterator().next() );
        panelledView.setLayoutParams( params2 );
        panelledView.setClipChildren( false );
        panelledView.setClipToPadding( false );
        currentHeight += params2.height;
        absoluteLayout.addView( panelledView );

        Set< Integer > keys = dynamicPanels.keySet();
        for ( Integer position: keys ) {

            //Creating a dead zone
            if ( currentHeight != position ) {
                // A filler band covers any gap, for example 100 px when the bands end at 300 and
                // the next panel starts at 400.
                RelativeLayout fillContainer = new RelativeLayout( context );
                RelativeLayout.LayoutParams paramsFill = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        position - currentHeight );
                fillContainer.setClipChildren( false );
                fillContainer.setClipToPadding( false );
                currentHeight += paramsFill.height;
                fillContainer.setLayoutParams( paramsFill );
                fillContainer.setBackgroundColor( Color.TRANSPARENT );
                absoluteLayout.addView( fillContainer );
            }

            RelativeLayout fillContainer = new RelativeLayout( context );
            DynamicPanel panel = dynamicPanels.get( position );
            RelativeLayout.LayoutParams paramsFill = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    panel.getRectArea().height() );
            // A repeating band counts one panel height here, even though its height is set to wrap
            // content below.
            currentHeight += paramsFill.height;

            fillContainer.setLayoutParams( paramsFill );
            panelledView.setClipChildren( false );
            panelledView.setClipToPadding( false );

            if ( panel.isRepeatingPanel() ) {

                fillContainer.setBackgroundColor( Color.TRANSPARENT );
                LinearLayout dynamicRepeatingLayout = new LinearLayout( context );
                dynamicRepeatingLayout.setOrientation( LinearLayout.VERTICAL );
                // The band wraps its content, so it grows as instances are added instead of
                // staying one panel height.
                paramsFill.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // The column and first row registered here are what handleRepeatingPanel fills as
                // instance 0.
                mRepeatingPanels.put( panel, dynamicRepeatingLayout );
                mRepeatingPanelsLayouts.put( panel, new ArrayList<RelativeLayout>() );

                dynamicRepeatingLayout.setLayoutParams( new LinearLayout.LayoutParams( panel.getRectArea().width(), RelativeLayout.LayoutParams.WRAP_CONTENT ) );
                // The repeating column is shifted to the panel's left edge, because rows are laid
                // out relative to the panel, not the page.
                dynamicRepeatingLayout.setX( panel.getRectArea().left );

                RelativeLayout repeatingLayout = new RelativeLayout( context );
                LinearLayout.LayoutParams paramas = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, panel.getRectArea().height() );
                repeatingLayout.setLayoutParams( paramas );

                int fillColor = panel.getFillColorInt();
                // White counts as no fill and becomes transparent, so the page underneath shows
                // through.
                if ( fillColor != Color.WHITE )
                    repeatingLayout.setBackgroundColor( fillColor );
                else
                    repeatingLayout.setBackgroundColor( Color.TRANSPARENT );

                dynamicRepeatingLayout.addView( repeatingLayout );
                mRepeatingPanelsLayouts.get( panel ).add( repeatingLayout );

                fillContainer.addView( dynamicRepeatingLayout );

                // A hidden repeating panel hides its column. The band itself stays in the layout.
                if ( !panel.shouldShow() )
                    dynamicRepeatingLayout.setVisibility( View.GONE );
            } else {

                int fillColorInt = panel.getFillColorInt();
                if ( fillColorInt != Color.WHITE )
                    fillContainer.setBackgroundColor( fillColorInt );
                else
                    fillContainer.setBackgroundColor( Color.TRANSPARENT );

                if ( !panel.shouldShow() )
                    fillContainer.setVisibility( View.GONE );

            }

            absoluteLayout.addView( fillContainer );
            // The band itself is the panel's container, so processPanelVisibility shows and hides
            // the whole band.
            mPanelLayouts.put( panel, fillContainer );
        }

        // Pads the layout to the full page height when the bands end above it.
        if ( currentHeight < pageDescriptor.getPageHeight() ) {

            //Creating a bottom dead zone
            RelativeLayout fillContainer = new RelativeLayout( context );
            LinearLayout.LayoutParams paramsFill = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int)pageDescriptor.getPageHeight() - currentHeight );
            fillContainer.setLayoutParams( paramsFill );
            fillContainer.setBackgroundColor( Color.TRANSPARENT );
            fillContainer.setClipChildren( false );
            panelledView.setClipToPadding( false );

            absoluteLayout.addView( fillContainer );
        }

        return absoluteLayout;
    }

    // Builds the view for the descriptor's type, places it on the panel or form canvas and
    // registers it for either the main form or the given repeating panel row.
    public void handleFieldDescriptor(FragmentActivity context, FieldDescriptor fieldDescriptor, Random rnd, LinearLayout panelledView, RelativeLayout panelRel, int panelLeft, int panelTop, DynamicPanel repeatingPanel, int repeatingIndex) {
        // mPrepopFields must be set before this runs, otherwise containsKey throws. When there is
        // no matching entry, prepopField stays null.
        PrepopField prepopField = null;
        if(mPrepopFields.containsKey(fieldDescriptor.getFieldName()))
            prepopField = mPrepopFields.get(fieldDescriptor.getFieldName());
        if (fieldDescriptor.getClass().equals(SpecialISODescriptor.class)) {
            final SpecialISODescriptor siso = (SpecialISODescriptor) fieldDescriptor;
            List<EditTextCustom> fields = getISOFields(context, siso, prepopField, repeatingPanel);
            for(EditTextCustom editText : fields) {
                // The mandatory colour wins over the calculation colour for each box.
                if (siso.isMandatory()) {
                    ((GradientDrawable) editText.getBackground()).setColor(mMandatoryColor);
                } else if (fieldDescriptor.getmFdtCalc() != null && !fieldDescriptor.getmFdtCalc().equals("")) {
                    ((GradientDrawable) editText.getBackground()).setColor(mCalcColor);
                    ((GradientDrawable) editText.getBackground()).setColor(mCalcColor);
                }
                if (panelRel != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                    // The descriptor's margins are form-absolute, so the panel's offset is
                    // subtracted to make them panel-relative. For example, leftMargin 300 in a
                    // panel at left 250 becomes 50.
                    p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                    panelRel.addView(editText);
                } else if (panelledView != null) {
                    addToPanelledView(editText, panelledView);
                } else {
                    mFormCanvas.addView(editText);
                }
                if (repeatingPanel == null) {
                    // Every edit box of one special ISO field shares a single SpecialISOManager,
                    // its touch listener. Only the first box's manager is registered and given the
                    // mandatory flag; later boxes for the same field id are skipped.
                    if (!mSpecialIsoManagers.containsKey(((SpecialISODescriptor) fieldDescriptor).getFieldId())) {
                        SpecialISOManager manager = (SpecialISOManager) editText.getOnTouchListener();
                        manager.setMandatory(siso.isMandatory());
                        mSpecialIsoManagers.put(((SpecialISODescriptor) fieldDescriptor).getFieldId(), manager);
                    }
                } else {
                    // Unlike mRepeatingFields, this lookup creates no map on demand. The panel's
                    // list and a map for repeatingIndex must already exist, or get() throws.
                    if (!mRepeatingISOManagers.get(repeatingPanel).get(repeatingIndex).containsKey(((SpecialISODescriptor) fieldDescriptor).getFieldId())) {
                        SpecialISOManager manager = (SpecialISOManager) editText.getOnTouchListener();
                        manager.setMandatory(siso.isMandatory());
                        mRepeatingISOManagers.get(repeatingPanel).get(repeatingIndex).put(((SpecialISODescriptor) fieldDescriptor).getFieldId(), manager);
                    }
                    if (!mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).contains(fieldDescriptor)) {
                        mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
                    }
                }
            }
            // The field's text labels are drawn next to its boxes.
            List<TextLabelDescriptor> labels = siso.getLabels();
            for(TextLabelDescriptor label : labels) {
                String c = label.getTextValue();
                // The single-letter Y, M, D and H labels are not rendered as TextViews. Every
                // other label is placed using the same panel offset rules as the fields.
                if(!c.equals("Y") && !c.equals("M") && !c.equals("D") && !c.equals("H")) {
                    TextView textView = getTextView(context, label);
                    if (panelRel != null) {
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                        panelRel.addView(textView);
                    } else if (panelledView != null) {
                        addToPanelledView(textView, panelledView);
                    } else {
                        mFormCanvas.addView(textView);
                    }
                }
            }
        } else if (fieldDescriptor.getClass().equals(ISOFieldDescriptor.class)) {
            ISOFieldDescriptor isoDescriptor = (ISOFieldDescriptor) fieldDescriptor;
            // The decimal control is used only when a delimiter exists and the lexicon id is 18 or
            // the format mentions "decimal", compared case-insensitively. getFdtFormat() is
            // dereferenced only when the lexicon id is not 18, so a null format then throws.
            if( isoDescriptor.getFdtDelimiter() != null && ( isoDescriptor.getFdtLexiconId() == 18 || isoDescriptor.getFdtFormat().toLowerCase().contains("decimal") ) ) {
                DecimalEditText decimalField = getDecimalField(context, isoDescriptor, prepopField, repeatingPanel);
                if (panelRel != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) decimalField.getLayoutParams();
                    p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                    panelRel.addView(decimalField);
                } else if (panelledView != null) {
                    addToPanelledView(decimalField, panelledView);
                } else {
                    mFormCanvas.addView(decimalField);
                }
                if(repeatingPanel == null) {
                    mAllViews.put(fieldDescriptor.getFieldId(), decimalField);
                }
                else {
                    // These two steps create the panel's row list and row map lazily. The size
                    // check adds at most one map per call, so rows must be rendered in index
                    // order. Skipping an index makes the get() below throw
                    // IndexOutOfBoundsException.
                    if(!mRepeatingFields.containsKey(repeatingPanel))
                        mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                    if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                        mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                    mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, decimalField);
                    // mRepeatingDescriptors is not created on demand either. It must already hold
                    // a list for this panel and row. This list is a List, not a set, so passing
                    // the same descriptor twice for one row adds it twice.
                    mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
                }
                // Mandatory takes precedence over calculated. A field that is both gets only the
                // mandatory colour, and a calculated field needs a non-null, non-empty formula to
                // be coloured.
                if (fieldDescriptor.isMandatory()) {
                    decimalField.getCanvasLeft().setBackgroundColor(mMandatoryColor);
                    ((GradientDrawable) decimalField.getLeftHalf().getBackground()).setColor(mMandatoryColor);
                    decimalField.getCanvasRight().setBackgroundColor(mMandatoryColor);
                    ((GradientDrawable) decimalField.getRightHalf().getBackground()).setColor(mMandatoryColor);
                } else if (fieldDescriptor.getmFdtCalc() != null && !fieldDescriptor.getmFdtCalc().equals("")) {
                    decimalField.getCanvasLeft().setBackgroundColor(mCalcColor);
                    ((GradientDrawable) decimalField.getLeftHalf().getBackground()).setColor(mCalcColor);
                    decimalField.getCanvasRight().setBackgroundColor(mCalcColor);
                    ((GradientDrawable) decimalField.getRightHalf().getBackground()).setColor(mCalcColor);
                }
                List<TextLabelDescriptor> labels = ((ISOFieldDescriptor) fieldDescriptor).getLabels();
                for(Iterator<TextLabelDescriptor> i = labels.iterator(); i.hasNext(); ) {
                    TextLabelDescriptor label = i.next();
                    String c = label.getTextValue();
                    if(!(c.equals("Y") || c.equals("M") || c.equals("D") || c.equals("H"))) {
                        TextView textView = getTextView(context, label);
                        if (panelRel != null) {
                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                            p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                            panelRel.addView(textView);
                        } else if (panelledView != null) {
                            addToPanelledView(textView, panelledView);
                        } else {
                            mFormCanvas.addView(textView);
                        }
                    }
                }
            } else {
                // Plain ISO fields are one edit text with a grid canvas.
                ISOEditText isoEditText = getISOField(context, (ISOFieldDescriptor) fieldDescriptor, prepopField, repeatingPanel);
                if (panelRel != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) isoEditText.getLayoutParams();
                    p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                    panelRel.addView(isoEditText);
                } else if (panelledView != null) {
                    addToPanelledView(isoEditText, panelledView);
                } else {
                    mFormCanvas.addView(isoEditText);
                }
                if(repeatingPanel == null) {
                    mAllViews.put(fieldDescriptor.getFieldId(), isoEditText);
                }
                else {
                    if(!mRepeatingFields.containsKey(repeatingPanel))
                        mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                    if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                        mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                    mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, isoEditText);
                    mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
                }
                // This relies on the ISOEditText child layout: child 0 is the EditText and child 1
                // is the DrawCanvas. Reordering the children breaks these casts.
                if (fieldDescriptor.isMandatory()) {
                    ((DrawCanvas) isoEditText.getChildAt(1)).setBackgroundColor(mMandatoryColor);
                    ((GradientDrawable) (((EditText) isoEditText.getChildAt(0)).getBackground())).setColor(mMandatoryColor);
                } else if (fieldDescriptor.getmFdtCalc() != null && !fieldDescriptor.getmFdtCalc().equals("")) {
                    ((DrawCanvas) isoEditText.getChildAt(1)).setBackgroundColor(mCalcColor);
                    ((GradientDrawable) (((EditText) isoEditText.getChildAt(0)).getBackground())).setColor(mCalcColor);
                }
            }
        } else if (fieldDescriptor.getClass().equals(DropdownDescriptor.class)) {
            // Dropdowns are stored as their LinearLayout wrapper, the shape that
            // runInitialCalculations and populateFieldView read.
            LinearLayout autoCompleteTextView = getAutoCompleteTextView(context, (DropdownDescriptor) fieldDescriptor, prepopField);
            if (panelRel != null) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) autoCompleteTextView.getLayoutParams();
                p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                panelRel.addView(autoCompleteTextView);
            } else if (panelledView != null) {
                addToPanelledView(autoCompleteTextView, panelledView);
            } else {
                mFormCanvas.addView(autoCompleteTextView);
            }
            if(repeatingPanel == null) {
                mAllViews.put(fieldDescriptor.getFieldId(), autoCompleteTextView);
            }
            else {
                if(!mRepeatingFields.containsKey(repeatingPanel))
                    mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                    mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, autoCompleteTextView);
                mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
            }
            // The dropdown has no calculated colouring. A mandatory dropdown gets a new plain
            // shape in place of its existing background.
            if (fieldDescriptor.isMandatory()) {
                GradientDrawable shape =  new GradientDrawable();
                shape.setColor(mMandatoryColor);
                autoCompleteTextView.setBackground(shape);
            }
        } else if (fieldDescriptor.getClass().equals(TickBoxDescriptor.class)) {
            CustomCheckBox checkBox = getTickBox(context, (TickBoxDescriptor) fieldDescriptor, prepopField);
            if (panelRel != null) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                panelRel.addView(checkBox);
            } else if (panelledView != null) {
                addToPanelledView(checkBox, panelledView);
            } else {
                mFormCanvas.addView(checkBox);
            }
            if(repeatingPanel == null) {
                mAllViews.put(fieldDescriptor.getFieldId(), checkBox);
            }
            else {
                if(!mRepeatingFields.containsKey(repeatingPanel))
                    mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                    mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, checkBox);
                mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
            }
            // The mandatory tint is layered underneath the existing background rather than
            // replacing it, so the checkbox graphic still draws on top of it.
            if (fieldDescriptor.isMandatory()) {
                GradientDrawable shape =  new GradientDrawable();
                shape.setColor(mMandatoryColor);
                Drawable bg = checkBox.getBackground();
                if(bg != null) {
                    LayerDrawable layer = new LayerDrawable(new Drawable[] {shape, bg});
                    checkBox.setBackground(layer);
                } else {
                    LayerDrawable layer = new LayerDrawable(new Drawable[] {shape});
                    checkBox.setBackground(layer);
                }
            }
        } else if (fieldDescriptor.getClass().equals(DrawingFieldDescriptor.class)) {
            StrokesView strokesView = getStrokesView(context, (DrawingFieldDescriptor) fieldDescriptor);
            // Drawing views get a random id. Collisions are possible but unlikely with nextInt().
            strokesView.setId(rnd.nextInt());
            if (fieldDescriptor.isMandatory()) {
                GradientDrawable shape =  new GradientDrawable();
                shape.setColor(mMandatoryColor);
                strokesView.setBackground(shape);
            }
            // Each drawing field gets its own 25 by 25 clear button bound to its strokes view.
            CustomImageButton clearButton = new CustomImageButton(context);
            clearButton.setBackground(context.getResources().getDrawable(R.drawable.clear_icon_01));
            clearButton.setOnClickListener(new ClearButtonListener(strokesView));
            // The clear button is fixed at 25 by 25. It sits 1 pixel to the right of the drawing
            // area, aligned with its top. Its left margin is field width + 1 past the stroke
            // view's left margin, e.g. 50 + 200 + 1 = 251.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(25, 25);
            clearButton.setLayoutParams(p);
            if (panelRel != null) {
                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) strokesView.getLayoutParams();
                // The stroke view's margins are shifted to panel-relative first, because the
                // button position below is computed from the shifted values.
                p2.setMargins(p2.leftMargin - panelLeft, p2.topMargin - panelTop, p2.rightMargin, p2.bottomMargin);
                RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
                p3.setMargins(p2.leftMargin + (int) fieldDescriptor.getWidth() + 1, p2.topMargin, 0, 0);
                panelRel.addView(clearButton);
                panelRel.addView(strokesView);
            } else if (panelledView != null) {
                // The strokes view goes into its band first, so its margins are already
                // band-relative when the button position is computed, and the button then joins
                // the same band.
                addToPanelledView(strokesView, panelledView);
                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) strokesView.getLayoutParams();
                RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
                p3.setMargins(p2.leftMargin + (int) fieldDescriptor.getWidth() + 1, p2.topMargin, 0, 0);
                ((ViewGroup) strokesView.getParent()).addView(clearButton);
            } else {
                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) strokesView.getLayoutParams();
                RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
                p3.setMargins(p2.leftMargin + (int) fieldDescriptor.getWidth() + 1, p2.topMargin, 0, 0);
                mFormCanvas.addView(clearButton);
                mFormCanvas.addView(strokesView);
            }
            if(repeatingPanel == null) {
                mAllViews.put(fieldDescriptor.getFieldId(), strokesView);
            }
            else {
                if(!mRepeatingFields.containsKey(repeatingPanel))
                    mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                    mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, strokesView);
                mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
            }
        } else if (fieldDescriptor.getClass().equals(NotesDescriptor.class)) {
            final NotesDescriptor notesDescriptor = (NotesDescriptor) fieldDescriptor;
            if (notesDescriptor.isFdtBarcode()) {
                // Barcode notes take precedence over graphical-only notes. A descriptor flagged as
                // both is rendered as a barcode.
                RelativeLayout relativeLayout = getBarcodeLayout(context, notesDescriptor, prepopField, rnd.nextInt());
                if (panelRel != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                    relativeLayout.setLayoutParams(p);
                    panelRel.addView(relativeLayout);
                } else if (panelledView != null) {
                    addToPanelledView(relativeLayout, panelledView);
                } else {
                    mFormCanvas.addView(relativeLayout);
                }
                if(repeatingPanel == null) {
                    mAllViews.put(fieldDescriptor.getFieldId(), relativeLayout);
                }
                else {
                    if(!mRepeatingFields.containsKey(repeatingPanel))
                        mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                    if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                        mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                    mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, relativeLayout);
                    mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
                }
                // Only the first EditText child of the barcode layout is tinted. If there is none,
                // the mandatory flag has no visible effect.
                if (fieldDescriptor.isMandatory()) {
                    EditText et = null;
                    for(int i = 0; i < relativeLayout.getChildCount(); ++i) {
                        if(relativeLayout.getChildAt(i) instanceof EditText) {
                            et = (EditText) relativeLayout.getChildAt(i);
                            break;
                        }
                    }
                    if(et != null)
                        ((GradientDrawable) et.getBackground()).setColor(mMandatoryColor);
                }

            } else if (notesDescriptor.isGraphicalOnlyField()) {
                // Graphical-only notes are a strokes layout with a clear button, built by
                // getNotesLayout.
                RelativeLayout relativeLayout = getNotesLayout(context, notesDescriptor, rnd.nextInt());
                if (panelRel != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                    relativeLayout.setLayoutParams(p);
                    panelRel.addView(relativeLayout);
                } else if (panelledView != null) {
                    addToPanelledView(relativeLayout, panelledView);
                } else {
                    mFormCanvas.addView(relativeLayout);
                }
                if(repeatingPanel == null) {
                    mAllViews.put(fieldDescriptor.getFieldId(), relativeLayout);
                }
                else {
                    if(!mRepeatingFields.containsKey(repeatingPanel))
                        mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                    if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                        mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                    mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, relativeLayout);
                    mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
                }
                if (fieldDescriptor.isMandatory()) {
                    // In a graphical-only note, the mandatory tint replaces the background of the
                    // first StrokesView child. It is skipped when the layout has none.
                    StrokesView strokesView = null;
                    for(int i = 0; i < relativeLayout.getChildCount(); ++i) {
                        if(relativeLayout.getChildAt(i) instanceof StrokesView) {
                            strokesView = (StrokesView) relativeLayout.getChildAt(i);
                            break;
                        }
                    }
                    if(strokesView != null) {
                        GradientDrawable shape =  new GradientDrawable();
                        shape.setColor(mMandatoryColor);
                        strokesView.setBackground(shape);
                    }
                }
            } else {
                // Plain notes are a single multi-line edit text.
                EditText editText = getNotesView(context, notesDescriptor, prepopField);
                if (panelRel != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                    p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                    panelRel.addView(editText);
                } else if (panelledView != null) {
                    addToPanelledView(editText, panelledView);
                } else {
                    mFormCanvas.addView(editText);
                }
                if(repeatingPanel == null) {
                    mAllViews.put(fieldDescriptor.getFieldId(), editText);
                }
                else {
                    if(!mRepeatingFields.containsKey(repeatingPanel))
                        mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                    if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                        mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                    mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, editText);
                    mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
                }
                if (fieldDescriptor.isMandatory()) {
                    ((GradientDrawable) editText.getBackground()).setColor(mMandatoryColor);
                }
            }
        } else if (fieldDescriptor.getClass().equals(TabletImageDescriptor.class)){
            // Random ids are used for the image view and the camera button.
            RelativeLayout tabletImageLayout = getTabletImageView(context, (TabletImageDescriptor) fieldDescriptor, rnd.nextInt(), rnd.nextInt());
            // Every tablet image layout is kept in this list, whether it belongs to the main form
            // or to a repeating row.
            mTabletImageLayoutList.add(tabletImageLayout);
            CustomImageView imageView = null;
            for(int i = 0; i < tabletImageLayout.getChildCount(); ++i) {
                // There is no break here, so the last CustomImageView child wins. If there is
                // none, imageView stays null, and a mandatory field then throws below.
                if(tabletImageLayout.getChildAt(i) instanceof CustomImageView)
                    imageView = (CustomImageView) tabletImageLayout.getChildAt(i);
            }
            if (panelRel != null) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tabletImageLayout.getLayoutParams();
                p.setMargins(p.leftMargin - panelLeft, p.topMargin - panelTop, p.rightMargin, p.bottomMargin);
                tabletImageLayout.setLayoutParams(p);
                panelRel.addView(tabletImageLayout);
            } else if (panelledView != null) {
                addToPanelledView(tabletImageLayout, panelledView);
            } else {
                mFormCanvas.addView(tabletImageLayout);
            }
            if(repeatingPanel == null) {
                mAllViews.put(fieldDescriptor.getFieldId(), tabletImageLayout);
            }
            else {
                if(!mRepeatingFields.containsKey(repeatingPanel))
                    mRepeatingFields.put(repeatingPanel, new ArrayList<HashMap<ElementDescriptor, View>>());
                if(mRepeatingFields.get(repeatingPanel).size() <= repeatingIndex)
                    mRepeatingFields.get(repeatingPanel).add(new HashMap<ElementDescriptor, View>());
                mRepeatingFields.get(repeatingPanel).get(repeatingIndex).put(fieldDescriptor, tabletImageLayout);
                mRepeatingDescriptors.get(repeatingPanel).get(repeatingIndex).add(fieldDescriptor);
            }
            if (fieldDescriptor.isMandatory()) {
                GradientDrawable shape =  new GradientDrawable();
                shape.setColor(mMandatoryColor);
                Drawable bg = imageView.getBackground();
                if(bg != null) {
                    LayerDrawable layer = new LayerDrawable(new Drawable[] {shape, bg});
                    imageView.setBackground(layer);
                } else {
                    LayerDrawable layer = new LayerDrawable(new Drawable[] {shape});
                    imageView.setBackground(layer);
                }
            }
        } else {
            // Matching uses exact classes, so subclasses of the listed descriptors fall through to
            // here. Such fields are only logged and produce no view.
            Log.d(FormRenderer.class.getName(), "handleFieldDescriptor, else do nothing, fieldDescriptor.getClass(): " + fieldDescriptor.getClass());
        }
    }

    /**
     * <h1>Page Server</h1>
     * <p>A class that handles the showing of pages by keeping track of whether or not the page
     * should show.</p>
     */
    public class PageServer {
        /**
         * Handle of the running drain task, or null when none runs; cancelTriggerPanelFieldAsync
         * and isDynamicPanelVisibilityProcessingRunning read it from the renderer.
         */
        private AsyncTask<Void, Void, Void> triggerFieldAsync = null;

        /**
         * Pending field names mapped to their latest on or off state. It is also the lock that
         * triggerFieldConditions and hasWaitingTriggerFields hold while touching the handle.
         */
        private HashMap<String, Boolean> mWaitingTriggerFieldNameHashMap = new HashMap<>();

        /**
         * All pages by position, hidden ones included.
         */
        private HashMap<Integer, PageDescriptor> mPages = new HashMap<>();

        /**
         * Pages whose shouldShow was true at the last rebuild.
         */
        private List<PageDescriptor> mServedPages = new ArrayList<>();

        public PageServer(List<PageDescriptor> pageDescriptors) {
            for (PageDescriptor pageDescriptor : pageDescriptors) {
                // Keys are assigned from the current map size, so pages are numbered 0, 1, 2 ...
                // in list order; the navigation methods below rely on these keys being contiguous.
                mPages.put(mPages.size(), pageDescriptor);

                if (pageDescriptor.shouldShow()) {
                    // Served pages start as those shown at construction.
                    mServedPages.add(pageDescriptor);
                }
            }
        }

        /**
         * Get the mutable map of pages.
         *
         * @return map of all page descriptors.
         */
        public HashMap<Integer, PageDescriptor> getPages() {
            // Returned by reference; the trigger drain and the renderer read pages through it.
            return mPages;
        }

        /**
         * Trigger the field conditions of a specific field.
         *
         * @param fieldName   The name of the field that triggered the condition.
         * @param conditionOn If the condition on the field is on.
         */
        public void triggerFieldConditions(String fieldName, boolean conditionOn) {
            synchronized (mWaitingTriggerFieldNameHashMap) {
            mWaitingTriggerFieldNameHashMap.put(fieldName, conditionOn);

            // At most one drain task runs at a time; further calls only record the field name and
            // its latest state, and a repeated name overwrites the earlier state so it is
            // processed once.
            if (triggerFieldAsync != null)  {
                return;
            }
            else {
                triggerFieldAsync = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        // Drains the queue until no field names remain, so names added by
                        // triggerFieldConditions while this task runs are picked up in a later
                        // pass of the same task rather than starting a second one.
                        while (hasWaitingTriggerFields()) {
                            Set<String> waitingPageHashMap;

                            try {
                                // Clone to avoid Concurrent Modification exceptions.
                                synchronized (mWaitingTriggerFieldNameHashMap) {
                                    // The snapshot is a TreeSet, so pending names are processed in
                                    // sorted order.
                                    waitingPageHashMap = new TreeSet<>(mWaitingTriggerFieldNameHashMap.keySet());
                                }
                            }
                            catch (ConcurrentModificationException ignored) {
                                continue;
                            }

                            final HashMap<Integer, PageDescriptor> pageDescriptorHashMap = mPageServer.getPages();
                            final PageDescriptor pageDescriptor = pageDescriptorHashMap.get(mPageToRender);

                            for (final String fieldNameProcessing : waitingPageHashMap) {
                                // A name removed in the meantime is treated as off.
                                boolean fieldTriggerOnProcessing = false;
                                synchronized (mWaitingTriggerFieldNameHashMap) {
                                if (mWaitingTriggerFieldNameHashMap.containsKey(fieldNameProcessing)) {
                                    fieldTriggerOnProcessing = mWaitingTriggerFieldNameHashMap.get(fieldNameProcessing);
                                }

                                if (mWaitingTriggerFieldNameHashMap.containsKey(fieldNameProcessing))
                                    mWaitingTriggerFieldNameHashMap.remove(fieldNameProcessing);
                                }

                                // The current page is evaluated first and synchronously so its
                                // dynamic panels can be refreshed right away; the other pages are
                                // handled on a separate thread afterwards.
                                if (pageDescriptor.triggerField(fieldNameProcessing, fieldTriggerOnProcessing, pageDescriptorHashMap.values(), FormRenderer.this)) updateServerPages();

                                // The current page's panels are checked after each field, and
                                // changes are published through the renderer.
                                for (DynamicPanel dynamicPanel : pageDescriptor.getDynamicPanelList()) {
                                    processPanelVisibility(dynamicPanel);
                                }

                                final boolean finalFieldTriggerOnProcessing = fieldTriggerOnProcessing;
                                // One thread is started per processed field name. Each
                                // re-evaluates every page except the one being rendered, rebuilds
                                // the served pages and then publishes progress so the delegate can
                                // be told.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Set<Integer> otherPages = new TreeSet<>(pageDescriptorHashMap.keySet());
                                        otherPages.remove(mPageToRender);

                                        for (Integer i : otherPages) {
                                            pageDescriptorHashMap.get(i).triggerField(fieldNameProcessing, finalFieldTriggerOnProcessing, pageDescriptorHashMap.values(), FormRenderer.this);
                                        }

                                        updateServerPages();

                                        // publishProgress posts to the UI thread, so it can be
                                        // called from this extra thread.
                                        publishProgress();
                                    }
                                });
                                thread.start();
                            }
                        }
                        // The handle was cleared by hasWaitingTriggerFields once the queue was
                        // empty, so the next triggerFieldConditions call starts a new drain task.
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Void... values) {
                        super.onProgressUpdate(values);

                        // Only the last update of a batch reaches the delegate: while more trigger
                        // fields are still queued the callback is skipped, and it is also held
                        // back during navigation, when onPostExecute drives the next step instead.
                        if (mDelegate != null && !mNavigating && mWaitingTriggerFieldNameHashMap.size() == 0) {
                            mDelegate.triggeredField();
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // After navigation the initial calculations run first if they have not yet
                        // been set up; otherwise the handler goes straight to the page display
                        // check.
                        if (mNavigating){
                            if(isCalculationsNotInitialised()){
                                runInitialCalculations();
                            } else {
                                mHandler.displayPageCheck(mInitialLoad);
                            }
                        }
                    }
                };

                triggerFieldAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            }
        }

        // Reports whether trigger fields are queued; when none are, the drain task handle is
        // cleared under the same lock that triggerFieldConditions uses.
        private boolean hasWaitingTriggerFields() {
            synchronized (mWaitingTriggerFieldNameHashMap) {
                if (mWaitingTriggerFieldNameHashMap.size() > 0) {
                    return true;
                }
                triggerFieldAsync = null;
                return false;
            }
        }

        /**
         * Update the list of server pages against the descriptor and pages field.
         */
        protected void updateServerPages() {
            List<PageDescriptor> serverList = new ArrayList<>();

            for (PageDescriptor page : mPages.values()) {
                if (page.shouldShow()) {
                    serverList.add(page);
                }
            }

            // The list is replaced rather than edited in place, so a caller holding the previous
            // list from getServedPages keeps a snapshot that does not change under it.
            mServedPages = serverList;
        }

        /**
         * Get the list of pages that have been served to the user.
         *
         * @return list of the server pages.
         */
        public List<PageDescriptor> getServedPages() {
            return mServedPages;
        }

        /**
         * Get the modified page number, this is the page's position with accordance to shown
         * pages.
         *
         * @param pageNumber Page number
         * @return new page number
         */
        public int getModdedPageNumber(int pageNumber) {
            // Returns the page's position among the shown pages. For example, if pages 0, 1 and 2
            // exist and only 0 and 2 are served, page 2 maps to 1. A page that is not served gives
            // -1.
            PageDescriptor moddedPageNumber = mPages.get(pageNumber);
            List<PageDescriptor> moddedPageList = new ArrayList<>();

            for (int i = 0; i < mPages.size(); i++) {
                if (mServedPages.contains(mPages.get(i))) {
                    moddedPageList.add(mPages.get(i));
                }
            }

            return moddedPageList.indexOf(moddedPageNumber);
        }

        /**
         * Get the last visible page number.
         *
         * @return Last page that is visible.
         */
        public int getLastPageNumber() {
            for (int i = mPages.size() - 1; i >= 0; i--) {
                if (mServedPages.indexOf(mPages.get(i)) > -1) {
                    return i;
                }
            }

            // Also returned when no page is served, so 0 cannot be told apart from a real last
            // page 0.
            return 0;
        }

        /**
         * Get the first visible page number.
         *
         * @return The page number of the first page that is visible.
         */
        public int getFirstPageNumber() {
            for (int i = 0; i < mPages.size(); ++i) {
                if (mServedPages.indexOf(mPages.get(i)) > -1) {
                    return i;
                }
            }

            // Also returned when no page is served.
            return 0;
        }

        /**
         * Can the user go back from the current page?
         *
         * @param pageNumber Current page number.
         * @return Page number of the previous visible page, or -1 if there is none.
         */
        public int canGoBackFrom(int pageNumber) {
            // The first and last checks let the method return -1 at the edge without scanning.
            if (pageNumber == getFirstPageNumber()) {
                return -1;
            }

            for (int i = pageNumber - 1; i >= 0; i--) {
                if (mServedPages.indexOf(mPages.get(i)) != -1) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * If the user can go forward from the current page?
         *
         * @param pageNumber Current page number.
         * @return Page number of next page that is visible, or -1 if there is none.
         */
        public int canGoForwardFrom(int pageNumber) {
            if (pageNumber == getLastPageNumber()) {
                return -1;
            }

            for (int i = pageNumber + 1; i < mPages.size(); i++) {
                if (mServedPages.indexOf(mPages.get(i)) != -1) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Get the page number that corresponds to the index.
         *
         * @param pageIndex Page index
         * @return Page number
         */
        public int getPageNumberFromIndex(int pageIndex) {
            // pageIndex is a position in the served list, not a page key; it must be below the
            // number of served pages.
            return mServedPages.get(pageIndex).getPageNumber();
        }
    }


    public void setmContext(FragmentActivity mContext) {
        this.mContext = mContext;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void readDescriptor(FormDescriptorHandler handler, boolean edit) {
        // The handler must be set before the task runs, since onPostExecute calls it.
        mHandler = handler;

        // The edit flag becomes args[0] in doInBackground. The task runs on the thread pool so it
        // can overlap other AsyncTasks.
        executeOnExecutor(THREAD_POOL_EXECUTOR, edit);
    }

    @Override
    protected Boolean doInBackground(Boolean... args) {
        try {
            String dir;
            // Both branches currently resolve the same descriptor directory for the list item's
            // form id.
            if (args[0]) { // -- EDIT
                dir = FileSystemAPI.getInstance().getEFormDescDirectory(InkworksService.getInstance().getMainInstance(), mListItem.getFormId() + "");
            } else {        // -- VIEW
                dir = FileSystemAPI.getInstance().getEFormDescDirectory(InkworksService.getInstance().getMainInstance(), mListItem.getFormId() + "");
            }

            // The directory string is concatenated directly, so it must already end with a
            // separator.
            File descFile = new File(dir + "formdata.txt");
            if (!descFile.exists()) {
                Log.w(FormRenderer.class.getName(), "doInBackground - descriptor file doesnt exist");
                return false;
            }

            // A fresh DocumentBuilder per read; parse failures are caught below and return false.
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(descFile);
            // FormDescriptor gets the edit flag as well as the parsed document and the form id.
            mFormDescriptor = new FormDescriptor(doc, mListItem.getFormId(), args[0]);
            // The page server is created even when the form is not OK, but only an OK form marks
            // the descriptor ready and returns true.
            mPageServer = new PageServer(mFormDescriptor.getPageDescriptors());

            if (mFormDescriptor.isFormOk()) {
                mIsFormDescriptorReady = true;

                return mIsFormDescriptorReady;
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e(FormRenderer.class.getName(), "Exception Rendering Form: " + e, e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The handler set by readDescriptor gets the result, with initialLaunch always true.
        mHandler.handleFormDescriptorResult(result, true);
    }

    public HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> getRepeatingISOManagers() {
        return mRepeatingISOManagers;
    }

    public void setRepeatingISOManagers(HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers) {
        this.mRepeatingISOManagers = mRepeatingISOManagers;
    }

    public PrepopForm getPrepopForm() {
        return mPrepopForm;
    }

    public void setPrepopForm(PrepopForm forms) {
        mPrepopForm = forms;
    }

    /**
     * Determine if the view for the dynamic panel should show or not. Or if fields within the
     * panel should move below or normal.
     *
     * @param dynamicPanel The dynamic panel in question
     */
    private void processPanelVisibility(DynamicPanel dynamicPanel) {
        // Process nested panels recursively
        for (DynamicPanel nestedPannel : dynamicPanel.getDynamicPanelList()) {
            // Nested panels are processed before their parent.
            processPanelVisibility(nestedPannel);
        }

        // Panels without a registered container are ignored.
        RelativeLayout panelDisplayContainer = mPanelLayouts.get(dynamicPanel);

        if (panelDisplayContainer != null) {
            if (dynamicPanel.isRepeatingPanel()) {
                if (panelDisplayContainer.getVisibility() != getPanelVisibility(dynamicPanel)) {
                    // A repeating panel may have both its container and its repeat layout out of
                    // step, so each is checked and published separately.
                    publishProgress(dynamicPanel, panelDisplayContainer);
                }

                LinearLayout layout = mRepeatingPanels.get(dynamicPanel);

                if (layout != null) {
                    if (layout.getVisibility() != getPanelVisibility(dynamicPanel)) {
                        publishProgress(dynamicPanel, layout);
                    }
                }
            } else {
                if (panelDisplayContainer.getVisibility() != getPanelVisibility(dynamicPanel)) {
                    publishProgress(dynamicPanel, panelDisplayContainer);
                }
            }
        }
    }

    /**
     * Get the visibility of a specific dynamic panel.
     *
     * @param dynamicPanel The dynamic panel needing an assessment of how to display.
     * @return Which view option.
     */
    private int getPanelVisibility(DynamicPanel dynamicPanel) {
        // Shown panels are VISIBLE. A hidden panel that moves fields below collapses with GONE,
        // and other hidden panels keep their space with INVISIBLE.
        if (dynamicPanel.shouldShow()) {
            return View.VISIBLE;
        }

        if (dynamicPanel.isShouldMoveFieldsBelow()) {
            return View.GONE;
        }

        return View.INVISIBLE;
    }

    @Override
    protected void onProgressUpdate(Object... combo) {
        super.onProgressUpdate(combo);

        // Progress values arrive as a pair: the DynamicPanel first and the ViewGroup to update
        // second, as published by processPanelVisibility. The visibility is recomputed here on the
        // UI thread rather than passed in.
        ViewGroup view = (ViewGroup) combo[1];
        view.setVisibility(getPanelVisibility((DynamicPanel) combo[0]));

        // Trigger calculations for the panel's fields after its visibility changed.

        for (FieldDescriptor fdt : ((DynamicPanel) combo[0]).getFieldDescriptorList()) {
            // Only ISO and dropdown fields with no calculation of their own are recalculated once
            // their panel's visibility changes.
            if ((fdt.getClass().equals(ISOFieldDescriptor.class) || fdt.getClass().equals(DropdownDescriptor.class)) &&
                    (fdt.getmFdtCalc() == null || fdt.getmFdtCalc().equals(""))) {
                BaseLogger.INSTANCE.logError("FormDebug","FormRender: OnProgressUpdate: TriggerCalc");
                // The recalculation is queued through triggerCalc, so it is dropped while
                // calculations are not yet initialised.
                triggerCalc(fdt.getFieldName(), fdt.getRepeatingIndex());
            }
        }
    }

    public void scrollToSelectedField(View view) {
        LinearLayout mainContainer;
        RelativeLayout pageContainer;
        ScaleFrameLayout scaleFrameLayout;
        ViewParent vp;
        vp = view.getParent();

        if(vp.getClass().equals(RelativeLayout.class)) {
            pageContainer = (RelativeLayout) vp;
            pageContainer.getTop();
        }
        else if(vp.getClass().equals(LinearLayout.class)) {
            mainContainer = (LinearLayout) vp;
            mainContainer.getTop();
        }

        // Walks up the parents until it reaches the ScaleFrameLayout. The view must sit inside
        // one, because the loop has no other way to stop.
        while ((!vp.getClass().equals(ScaleFrameLayout.class))) {
            vp = vp.getParent();

            if(vp.getClass().equals(RelativeLayout.class)) {
                pageContainer = (RelativeLayout) vp;
                pageContainer.getTop();
            }
            else if(vp.getClass().equals(LinearLayout.class)) {
                mainContainer = (LinearLayout) vp;
                mainContainer.getTop();
            }
        }

        scaleFrameLayout = (ScaleFrameLayout) vp;

        Rect fieldCoords = new Rect();
        // Screen coordinates of the field's visible part.
        view.getGlobalVisibleRect(fieldCoords);

        // The default target puts the field's top 130 px from the top.
        int fieldTopVoterInt = 130;
        int fieldBottomVoterInt = 0;
        int fullHeight = fieldCoords.bottom - fieldCoords.top;
        // A field whose top is more than 80px down and whose bottom, less 80, is above the visible
        // form height is treated as visible, so the only action is a drag check. Otherwise the
        // field is scrolled to sit 130px from the top, or lower if it fits with a 50px margin.
        if (fieldCoords.top > 80) {
            if((fieldCoords.bottom - 80) < mVisibleFormHeight){
                scaleFrameLayout.checkDrag(scaleFrameLayout.getScrollX(), scaleFrameLayout.getScrollY(), true, true);

                return;
            } else{ // Not fully visible - push to a safe mid position
                if(fullHeight + 50 <= mVisibleFormHeight) { // Keep a 50px margin
                    // Example: with a visible height of 1000 and a field 200 tall, the bottom
                    // offset is 750 and the field's top is placed at 830.
                    fieldBottomVoterInt = mVisibleFormHeight - fullHeight - 50;
                    fieldTopVoterInt = 80 + fieldBottomVoterInt;
                }
            }
        }
        // For example a field whose top is at 40 scrolls by -90, moving its top down to 130.
        scaleFrameLayout.scrollBy(0, fieldCoords.top - fieldTopVoterInt);

        // The drop-down is dismissed and shown again so that it is laid out against the field's
        // new scroll position.
        if(view instanceof AutoCompleteTextView) {
            AutoCompleteTextView deb = (AutoCompleteTextView) view;

            deb.dismissDropDown();
            deb.showDropDown();
        }
    }
}
