package com.dalnenex.inkworks.form;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dalnenex.inkworks.data.DynamicFieldDataSource;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.FormDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencySection;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance_Section;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.ui.CustomAutoCompleteTextView;
import com.dalnenex.inkworks.ui.CustomButton;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.ISOEditText;
import com.dalnenex.inkworks.util.BaseLogger;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {

    private static final String FILE_PROVIDER_AUTH = "com.dalnenex.ExampleVendor.fileprovider";
    private DynamicFieldDataSource mDynamicFieldDataSource = null;
    private HashMap<String, DynamicField> mDynamicFields = new HashMap<>();
    private IFormRendererDelegate mDelegate;
    private FormDescriptor mFormDescriptor;
    private boolean mIsFormDescriptorReady = false;
    private PageServer mPageServer;
    private LinearLayout mPanelledView;
    // Map of a panel to each repeating instance's layout.
    private HashMap<DynamicPanel, List<RelativeLayout>> mRepeatingPanelsLayouts = new HashMap<>();
    // Map of a panel, to each repeating iteration's fields.
    // Each entry in the list here represents an iteration of the panel (starting with zeroth instance).
    private HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> mRepeatingFields = new HashMap<>();
    private HashMap<DynamicPanel, LinearLayout> mRepeatingPanels = new HashMap<>();
    private HashMap<DynamicPanel, List<List<ElementDescriptor>>> mRepeatingDescriptors = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<String, RadioGroupManager>>> mRepeatingRadioManagers = new HashMap<>();
    private HashMap<DynamicPanel, RelativeLayout> mPanelLayouts = new HashMap<>();
    private HashMap<DynamicPanel, List<CustomImageButton>> mDynamicPlusButtons = new HashMap<>();
    private HashMap<DynamicPanel, List<CustomImageButton>> mDynamicMinusButtons = new HashMap<>();
    private FragmentActivity mContext;
    private boolean mIsFormCanvasReady = false;
    private Fragment fragment;
    private boolean mNavigating;
    private boolean mInitialLoad;
    private boolean mCalculationsInitialised = false;
    private HashMap<String, RadioGroupManager> mRadioGroupManagers = new HashMap<>();
    private HashMap<String, View> mAllViews = new HashMap<>();
    private HashMap<String, SpecialISOManager> mSpecialIsoManagers = new HashMap<>();
    private RelativeLayout mFormCanvas;
    private Integer mRepeatingPanelId = 0;
    private HashMap<DynamicPanel, List<Integer>> mRepeatingPanelIds = new HashMap<>();
    private List<Calculation_Field> calculationFieldList;
    private final MethodSynchronizer calculationSynchronizer = new MethodSynchronizer<>(500L, new MethodSynchronizer.DataUpdater<CalculateUpdateModel>() {
        @Override
        public void updateData(List<CalculateUpdateModel> list) {
            List<CalculateUpdateModel> updateModelList = TriggerCalculation.Companion.clearDuplicates(list);
            BaseLogger.INSTANCE.logError("JEKA", "Trigger calculation size " + updateModelList.size());
            for (CalculateUpdateModel calculateUpdateModel : updateModelList) {
                calculate(calculateUpdateModel.getFilledFieldName(), calculateUpdateModel.getRepeatingIndex());
            }
        }
    });
    private final TriggerCalculation triggerCalculation = new TriggerCalculation();

    private HashMap<String, Drawable> images = new HashMap<>();
    private FormDescriptorHandler mHandler;

    private PrepopForm mPrepopForm = null;
    private int mVisibleFormHeight = 0;
    private int mPrepopColor = Color.argb(255, 40, 98, 142); //"#28628E"
    private int mMandatoryColor = Color.argb(255, 248, 158, 163); //"#F89EA3"
    private int mCalcColor = Color.argb(255, 109, 205, 177); //"#6DCDB1"
    private int mCalcTextColor = Color.argb(255, 0, 0, 0);  //"#000000"
    private int mFreeSpace = 0;

    private EditText mActiveBarcodeView = null;
    private CustomImageView mActiveTabletImageView = null;
    private RelativeLayout mActiveTabletImageButtons = null;
    private CustomButton mActiveTabletImageClear = null;
    private View mActiveTabletImageBorder = null;
    private List<RelativeLayout> mTabletImageLayoutList = new ArrayList<>();

    private boolean mPreview = false;
    private InkworksListItem mListItem;
    private int mPageToRender;
    private Transaction mCurrentTransaction;
    private HashMap<String, PrepopField> mPrepopFields;

    public FormRenderer(InkworksListItem listItem, Transaction currentViewedTransaction, PrepopForm prepopForm) {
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
        return mPageServer.triggerFieldAsync != null;
    }

    public void cleanupFormRenderer() {
        mRadioGroupManagers = null;
        mSpecialIsoManagers = null;
        mRepeatingISOManagers = null;
        mHandler = null;
        mDelegate = null;
        mFormCanvas = null;
    }

    public void runInitialCalculations() {
        new AsyncTask<Void, Void, Void>() {
            /**
             * Calculations should not be performed until the user has actually filled in data somewhere.
             */
            @Override
            protected Void doInBackground(Void... params) {
                boolean dataFilled = false;

                for (int i = 0, calculationFieldListSize = calculationFieldList.size(); i < calculationFieldListSize; i++) {
                    Calculation_Field calculationField = calculationFieldList.get(i);
                    dataFilled = false;
                    for (Calculation_Instance calculationInstance : calculationField.getCalculation_fieldInstancHashmap().values()) {
                        dance:
                        for (Calculation_Instance_Section calculationSection : calculationInstance.getCalculation_instance_sectionList()) {
                            for (Calculation_DependencySection calculationDepend : calculationSection.getDependencyHashmap().values()) {
                                Calculation_DependencyView dependencyView = calculationDepend.getDependencyView();
                                String dependencyValueString = dependencyView.getDependencyValueString();
                                if (dependencyValueString != null && !dependencyValueString.equals("")) {
                                    dataFilled = true;
                                    break dance;
                                }
                                View view = dependencyView.getDependencyView();
                                if (view == null) {
                                    continue;
                                }

                                String value = null;
                                FieldDescriptor fieldDescriptor = dependencyView.getDependencyDescriptor();
                                String fdtType = fieldDescriptor.getFdtType();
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
                        calculationField.performCalculation();
                    }
                }
                mCalculationsInitialised = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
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
        if (mPageServer != null && mPageServer.triggerFieldAsync != null) {
            mPageServer.triggerFieldAsync.cancel(true);
            mPageServer.triggerFieldAsync = null;
        }
    }

    public static interface FormDescriptorHandler {
        void handleFormDescriptorResult(Boolean result, boolean initialLaunch);

        void displayPageCheck(boolean initialLoad);
    }

    public static interface IFormRendererDelegate {
        void triggeredField();
    }

    // Restores field values, repeating panel instances and strokes from the saved XML data.
    public void loadForm(String penData, String strokesData) {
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


        if (xmldoc != null) {
            // Get the fields.
            final NodeList fields = xmldoc.getElementsByTagName("field");
            if (fields != null && fields.getLength() > 0) {
                int c = fields.getLength();

                for (int i = 0; i < c; i++) {
                    populateField(fields.item(i));
                }
            }

            // Go through the repeating content. Any instances that don't exist yet are created from the panel's descriptor.
            final NodeList repeatingFields = xmldoc.getElementsByTagName("repeating");
            int repeatingFieldCount = repeatingFields.getLength();
            PageDescriptor pd = mPageServer.getPages().get(mPageToRender);
            List<DynamicPanel> pl = pd.getDynamicPanelList();
            for (int i = 0; i < repeatingFieldCount; i++) {
                String fieldId = null;
                Node repeat = repeatingFields.item(i);
                fieldId = repeat.getAttributes().getNamedItem("fieldid").getNodeValue();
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
                        repeat = xmldoc1.getElementsByTagName("repeating").item(0);
                    } else {
                        continue;
                    }
                }
                DynamicPanel panelToFind = null;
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

                iterations = repeat.getChildNodes();

                c = iterations.getLength();

                List<List<ElementDescriptor>> descList = mRepeatingDescriptors.get(panelToFind);
                for (int r = descList.size(); r < c; r = descList.size()) {
                    handleRepeatingPanel(mContext, panelToFind, new Random(), mPanelledView,
                            null,
                            0, 0, r);
                }

                for (int r = 0; r < c; r++) {
                    Node iter = iterations.item(r);
                    NodeList panelFields = iter.getChildNodes();
                    int f = panelFields.getLength();

                    for (int l = 0; l < f; l++) {
                        populateField(panelFields.item(l), panelToFind, r);
                    }
                }
            }
            handleRepeatingButtons();

            loadStrokesData(strokesData);

            for (PageDescriptor p : mFormDescriptor.getPageDescriptors()) {
                p.updateNegatedTriggers(mFormDescriptor.getPageDescriptors(), this);
            }

            mPageServer.updateServerPages();

            // Update the visibility of this page's dynamic panels.
            for (DynamicPanel panel : pd.getDynamicPanelList()) {
                processPanelVisibility(panel);
            }
        }
    }

    private void loadStrokesData(String strokesData) {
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
                PageDescriptor page = mPageServer.getPages().get(mPageToRender);
                for (int i = 0; i < c; i++) {
                    populateStroke(strokes.item(i), page);
                }
            }
        }
    }

    private void populateField(Node field) {
        populateField(field, null, -1);
    }

}
