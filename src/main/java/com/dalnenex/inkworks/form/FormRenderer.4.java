package com.dalnenex.inkworks.form;

import android.content.Context;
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
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.TextLabelColourSpan;
import com.dalnenex.inkworks.form.descriptor.TextLabelDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;
import com.dalnenex.inkworks.ui.CustomButton;
import com.dalnenex.inkworks.ui.CustomEditText;
import com.dalnenex.inkworks.ui.CustomImageButton;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.ui.CustomRadioButton;
import com.dalnenex.inkworks.ui.DrawCanvas;
import com.dalnenex.inkworks.ui.ISOEditText;
import com.dalnenex.inkworks.ui.TextLabel;
import com.dalnenex.inkworks.util.CustomBarcodeIntegrator;
import com.dalnenex.inkworks.util.CustomFont;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FormRenderer extends AsyncTask<Boolean, Object, Boolean>
{
    private PageServer mPageServer;
    private int mPrepopColor = Color.argb(255, 40, 98, 142);
    private int mCalcTextColor = Color.argb(255, 0, 0, 0);
    private EditText mActiveBarcodeView = null;

    private List<RelativeLayout> mTabletImageLayoutList = new ArrayList<RelativeLayout>();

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
        iv.setTag(filePath);

        try
        {
            //Get the image, with sampling to reduce memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass: it allocates no pixels and only fills outWidth/outHeight, which
            // the sample size calculation below needs.
            BitmapFactory.decodeFile(filePath, options); //Without this decode, options' int's are zero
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
                int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                // The radius is in bitmap pixels, not screen pixels, so corners look smaller on a
                // large source image.
                final float roundPx = 30;

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);

                iconBgView.setVisibility(View.VISIBLE);

                bitmap = output;
            }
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
        HashMap<Integer, Integer> spanList = textLabelDescriptor.getFontDecoration();
        Set<Integer> keyList = spanList.keySet();
        for (Integer key : keyList)
        {
            // Each map entry is a start index mapped to an end index. Flag 0 uses the default span
            // behaviour.
            text.setSpan(new UnderlineSpan(), key, spanList.get(key), 0);
            textLabelView.setUnderlined();
        }

        // Scale the text size up slightly.
        float textSize = textLabelDescriptor.getTextSize() * 1.1f;
        spanList = textLabelDescriptor.getTextWeight();
        keyList = spanList.keySet();
        for (Integer key : keyList)
        {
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
            text.setSpan(new ForegroundColorSpan(colourSpan.getColour()), colourSpan.getStart(), colourSpan.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textLabelView.setText(text);
        // Linkify scans the text that is already set, so it has to run after setText. A
        // transparent highlight hides the flash when a link is tapped.
        Linkify.addLinks(textLabelView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        textLabelView.setHighlightColor(Color.TRANSPARENT);

        textLabelView.setTextColor(textLabelDescriptor.getTextColor());
        textLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Typeface typeface = CustomFont.createCustomFont(context, textLabelDescriptor.getFontFamily());
        textLabelView.setTypeface(typeface);

        // The top margin is raised by the font height so the text sits on the Y coordinate.
        int fontHeight = getFontHeight(textLabelView.getTextSize(), typeface);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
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

        int numberOfLetters = isoFieldDescriptor.getRects().size();

        final CustomEditText editText = new CustomEditText(context);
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

                InkworksService.getInstance().setDataEntered(true);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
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
            editText.setHint(isoFieldDescriptor.getFdtDefLetters().replace(",", ""));
        }
        // The text fills the box height minus 2 px, so each character fits inside its ISO cell.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isoFieldDescriptor.getHeight() - 2);
        drawCanvas.setTextSize(isoFieldDescriptor.getHeight() - 2);

        // A repeating field is added to the calculation dependencies.
        if (isoFieldDescriptor.getRepeatingIndex() > 0)
        {
            Calculation_DependencyView calcData = new Calculation_DependencyView(isoFieldDescriptor);
            calcData.setDependencyView(isoEditText);
            addRepeatingDependencyToCalculation(isoFieldDescriptor.getFieldName(), isoFieldDescriptor.getRepeatingIndex(), calcData, true); // Add repeat dependency, if this is a repeat field
        }

        editText.setMaxLines(1);
        editText.setSingleLine(true);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)isoFieldDescriptor.getWidth() + 1, (int)isoFieldDescriptor.getHeight() + 1);
        lp.setMargins(1,1,1,1);
        editText.setPadding(4,1,2,0);
        editText.setLayoutParams(lp);
        drawCanvas.setLayoutParams(lp);

        // Limit the length to the number of boxes, and restrict the characters where a key listener is set.
        InputFilter[] filters = new InputFilter[1];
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
        rlParams.setMargins((int)notesDescriptor.getX(),(int)notesDescriptor.getY(),0,0);
        relativeLayout.setLayoutParams(rlParams);

        // Set up the editText field. Need an ID so we can position this.
        final CustomEditText et = getNotesView(context, notesDescriptor, prepop);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) et.getLayoutParams();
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
}
