package com.dalnenex.inkworks.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.data.DynamicFieldDataSource;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementContainer;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.ImageDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.ShapeDescriptor;
import com.dalnenex.inkworks.form.descriptor.TextLabelDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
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
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomRadioButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Builds the view tree for one page of the form. It also keeps per-render lookup maps for views,
 * radio groups and repeating panels. Every map is rebuilt in renderCanvas, so these maps only
 * describe the most recent render.
 */
public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {
    private DynamicFieldDataSource mDynamicFieldDataSource = null;
    private HashMap<String, DynamicField> mDynamicFields = new HashMap<String, DynamicField>();
    private HashMap<DynamicPanel, List<RelativeLayout>> mRepeatingPanelsLayouts = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> mRepeatingFields = new HashMap<>();
    private HashMap<DynamicPanel, LinearLayout> mRepeatingPanels = new HashMap<>();
    private HashMap<DynamicPanel, List<List<ElementDescriptor>>> mRepeatingDescriptors = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<String, RadioGroupManager>>> mRepeatingRadioManagers = new HashMap<>();
    private HashMap<DynamicPanel, RelativeLayout> mPanelLayouts = new HashMap<>();
    private HashMap<DynamicPanel, List<CustomImageButton>> mDynamicPlusButtons = new HashMap<>();
    private HashMap<DynamicPanel, List<CustomImageButton>> mDynamicMinusButtons = new HashMap<>();
    private boolean mCalculationsInitialised = false;
    private HashMap<String, RadioGroupManager> mRadioGroupManagers = new HashMap<String, RadioGroupManager>();
    private HashMap<String, View> mAllViews = new HashMap<String, View>();
    private HashMap<String, SpecialISOManager> mSpecialIsoManagers = new HashMap<String, SpecialISOManager>();
    private Integer mRepeatingPanelId = 0;
    private HashMap<DynamicPanel, List<Integer>> mRepeatingPanelIds = new HashMap<DynamicPanel, List<Integer>>();
    private int mMandatoryColor = Color.argb(255, 248, 158, 163);
    private int mFreeSpace = 0;
    private LinearLayout mPanelledView;
    private List<Calculation_Field> calculationFieldList;
    private RelativeLayout mFormCanvas;
    private PageServer mPageServer;
    private int mPageToRender;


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
        mRepeatingPanelId = 0;
        mRepeatingPanelIds = new HashMap<DynamicPanel, List<Integer>>();
        mRadioGroupManagers = new HashMap<String, RadioGroupManager>();
        mAllViews = new HashMap<String, View>();
        mSpecialIsoManagers = new HashMap<String, SpecialISOManager>();

        PageDescriptor page = this.mPageServer.getPages().get(mPageToRender);

        mFormCanvas = new RelativeLayout(context);
        // The canvas is 320 px taller than the page height to leave room below the form content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) page.getPageWidth(), (int) page.getPageHeight() + 320);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mFormCanvas.setBackgroundColor(Color.WHITE);

        mFormCanvas.setLayoutParams(params);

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
                    continue;
                }
                field.setRepeatingIndex(index);
            }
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

}
