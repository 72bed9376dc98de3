package com.dalnenex.inkworks.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TickBoxDescriptor;
import com.dalnenex.inkworks.ui.CustomAutoCompleteTextView;
import com.dalnenex.inkworks.ui.CustomCheckBox;
import com.dalnenex.inkworks.ui.CustomEditText;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.ScaleFrameLayout;
import com.dalnenex.inkworks.ui.StrokesView;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {
    private PageServer mPageServer;
    private int mPrepopColor = Color.argb(255, 40, 98, 142);   // Text colour for autopopulated coloured fields
    private EditText mActiveBarcodeView = null;               // EditText which is pending a barcode scan result

    ///////////////////////////////////////////////////////////////////////////
    // OnEditTextTouchListener
    //	Scrolls the form to the touched editable view
    ///////////////////////////////////////////////////////////////////////////
    private class OnEditTextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scrollToSelectedField(v);
            return false;
        }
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
            if(v instanceof AutoCompleteTextView) {
                AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)v;
                String t = autoCompleteTextView.getText().toString();
                if(!t.equals(""))
                    ((ArrayAdapter)autoCompleteTextView.getAdapter()).getFilter().filter(t);
                autoCompleteTextView.showDropDown();
            }
            return super.onTouch(v, event);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // spToPx
    // 	Converts supplied scale pixels to pixels
    ///////////////////////////////////////////////////////////////////////////
    private int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


    ///////////////////////////////////////////////////////////////////////////
    // showBarcodeResult
    //  Show the result of a barcode scan on the active notes view (if provided)
    ///////////////////////////////////////////////////////////////////////////
    public void showBarcodeResult(String result) {
        if (mActiveBarcodeView != null) {
            mActiveBarcodeView.setText(result);
            mActiveBarcodeView.setTextColor(Color.RED);
            NotesDescriptor descriptor = (NotesDescriptor)((TagInfo) mActiveBarcodeView.getTag()).getFieldDescriptor();
            descriptor.setScanBarcodeMode(true);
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

        parentLayoutParams.setMargins(((int) descriptor.getX()), ((int) descriptor.getY()), 0, 0);
        parentLayout.setLayoutParams(parentLayoutParams);

        StrokesView strokesView = new StrokesView(ctx, null, mPageServer, descriptor.getFieldName(), (int) descriptor.getY(), (int) descriptor.getX());
        strokesView.setTag(new TagInfo(descriptor));
        strokesView.setBorderColour(descriptor.getStrokeColour());

        int w = (int) descriptor.getWidth();
        int h = (int) descriptor.getHeight();
        ViewGroup.LayoutParams vgParams = new RelativeLayout.LayoutParams(w, h);
        strokesView.setLayoutParams(vgParams);
        strokesView.enableTouchListener();
        strokesView.setId(id);
        parentLayout.addView(strokesView);

        int[] mainFormValues = getTextSizeAndLines(descriptor);

        // Ruled (free-form) notes draw a divider under every line but the last.
        if(mainFormValues[2] == 1) {
            // Set up lines
            int rectHeight = (int) (descriptor.getHeight() / mainFormValues[1]);
            int newLineInt = mainFormValues[1] - 1;
            int viewY = 0;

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
        editText.setInputType(editText.getInputType() | InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setTag(new TagInfo(descriptor));
        editText.setOnTouchListener(new OnEditTextTouchListener());
        editText.setGravity(Gravity.TOP | Gravity.LEFT);

        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(Color.WHITE);
        border.setStroke(1, descriptor.getStrokeColour());

        editText.setBackground(border);

        int[] mainFormValues = getTextSizeAndLines(descriptor);

        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainFormValues[0]);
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
                            boolean maxedOut = false;

                            // Walk the text line by line; if it fits within the allowed lines the change is kept
                            while (true) {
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

            array[0] = dpToPx(InkworksService.getInstance().getMainInstance(), 14);

            // Fixed 9px average glyph width for free-form text.
            array[3] = 9;
        } else {
            array[2] = 0; // No - ruled notes

            int fontSize = descriptor.getFontSize();

            // Font size is doubled to get the pixel size.
            int fontPx = fontSize * 2;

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
        StrokesView sV = new StrokesView(ctx, null, mPageServer, descriptor.getFieldName(), (int) descriptor.getY(), (int) descriptor.getX());

        sV.setTag(new TagInfo(descriptor));

        sV.setBorderColour(descriptor.getStrokeColour());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((int) descriptor.getWidth()), ((int) descriptor.getHeight()));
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

        Set<String> dropdownItems = descriptor.getLexiconKeys();
        final List<String> list = new ArrayList<>();
        list.addAll(dropdownItems);

        actv.setHint("Please select...");

        // Text fills the field height less 2dp.
        final float textSize = descriptor.getHeight() - dpToPx(ctx, 2);
        actv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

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
                textBeforehanged = actv.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
                actv.setSelectedValue(actv.getText().toString());
                mPageServer.triggerFieldConditions(descriptor.getFieldName(), true);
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
            if(!prepop.getFieldValue().equals(""))
                actv.setSelection(adapter.getPosition(prepop.getFieldValue()));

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

}
