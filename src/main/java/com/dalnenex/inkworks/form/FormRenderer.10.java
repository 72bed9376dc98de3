package com.dalnenex.inkworks.form;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.TextLabelDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TabletImageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TickBoxDescriptor;
import com.dalnenex.inkworks.ui.CustomCheckBox;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.DrawCanvas;
import com.dalnenex.inkworks.ui.EditTextCustom;
import com.dalnenex.inkworks.ui.ISOEditText;
import com.dalnenex.inkworks.ui.StrokesView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Renders form descriptors into views. Main-form fields go into mAllViews, keyed by field id.
 * Fields in repeating panels go into per-row maps inside mRepeatingFields, mRepeatingDescriptors
 * and mRepeatingISOManagers, indexed by panel and then by row.
 */
public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {
    private RelativeLayout mFormCanvas;
    private HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> mRepeatingFields = new HashMap<>();
    private HashMap<DynamicPanel, List<List<ElementDescriptor>>> mRepeatingDescriptors = new HashMap<>();
    private HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers = new HashMap<>();
    private HashMap<String, View> mAllViews = new HashMap<>();
    private HashMap<String, SpecialISOManager> mSpecialIsoManagers = new HashMap<>();
    private int mMandatoryColor =  Color.argb(255, 248, 158, 163);
    private int mCalcColor = Color.argb(255, 109, 205, 177);
    private List<RelativeLayout> mTabletImageLayoutList = new ArrayList<>();
    private HashMap<String, PrepopField> mPrepopFields;

    private class ClearButtonListener implements View.OnClickListener {
        private StrokesView mView;

        public ClearButtonListener(StrokesView v) {
            this.mView = v;
        }
        @Override
        public void onClick(View view) {
            mView.reset();
        }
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

}
