package com.dalnenex.inkworks.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.FormDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.ui.CustomEditText;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.DrawCanvas;
import com.dalnenex.inkworks.ui.EditTextCustom;
import com.dalnenex.inkworks.ui.ScaleFrameLayout;
import com.dalnenex.inkworks.util.date.DateObject;
import com.dalnenex.inkworks.util.date.OneDateToNewDateConverter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class FormRenderer extends AsyncTask<Boolean, Object, Boolean>
{
//	----------------------------------------------------------------------------------------------------------     Private Classes
//
	private class OnEditTextTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			scrollToSelectedField(v);
			// Returning false leaves the touch unconsumed, so the EditText still takes focus and
			// places the cursor after the scroll request.
			return false;
		}
	};

//	----------------------------------------------------------------------------------------------------------     Private Variables
//
	private FormDescriptor mFormDescriptor;
	private PageServer mPageServer;
	private HashMap<String, DynamicField> mDynamicFields = new HashMap<>();
	private List<Calculation_Field> calculationFieldList;
	private int mPrepopColor = Color.argb(255, 40, 98, 142);
	private int mCalcTextColor = Color.argb(255,0,0,0);

//	----------------------------------------------------------------------------------------------------------     Private Methods
//
	private ScaleFrameLayout getScaleFrameLayout(ViewParent viewParent)
	{
		if (viewParent==null)
			return null;

		ViewParent viewParent2 = viewParent.getParent();
		if (viewParent2==null)
			return null;

		if (viewParent2 instanceof ScaleFrameLayout)
		{
			return (ScaleFrameLayout) viewParent2;
		}

		return getScaleFrameLayout(viewParent2);
	}

	/**
	 * Builds one single-character box per rect of the descriptor. All boxes share one
	 * SpecialISOManager, which receives their touches and keys and holds the combined value.
	 */
	private ArrayList<EditTextCustom> getISOFields(Context context, final SpecialISODescriptor specialISODescriptor, PrepopField field, DynamicPanel repeatingPanel)
	{
		ArrayList<EditTextCustom> viewList = new ArrayList<EditTextCustom>();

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

				editText.setOnTouchListener(specialISOManager);
				editText.setOnKeyBoardListener(specialISOManager);

				// The extra 2 px of width and 1 px of height let the 1 px strokes of neighbouring
				// boxes overlap instead of doubling.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width() + 2, rect.height() + 1);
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

						else if(formatMask.startsWith("YYMM")) {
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
		final CustomEditText etLeft = new CustomEditText(context);
		final CustomEditText etRight = new CustomEditText(context);

			etLeft.setTag(new TagInfo(isoFieldDescriptor));
			etRight.setTag(new TagInfo(isoFieldDescriptor));

			etLeft.setOnTouchListener(new OnEditTextTouchListener());
			etRight.setOnTouchListener(new OnEditTextTouchListener());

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

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) isoFieldDescriptor.getLeftWidth() + 1, (int) isoFieldDescriptor.getHeight() + 1);
			params.setMargins(1, 1, 1, 1);

		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams((int) isoFieldDescriptor.getRightWidth() + 1, (int) isoFieldDescriptor.getHeight() + 1);
			// The right part is positioned relative to the container, whose origin is the field's
			// x. The +1 matches the 1 px margin of the left part.
			paramsRight.setMargins((int) isoFieldDescriptor.getRightX() - (int) isoFieldDescriptor.getX() + 1, 1, 1, 1);

			etLeft.setPadding(4,1,2,0);

			etLeft.setLayoutParams(params);

			etRight.setPadding(4,1,2,0);

			etRight.setLayoutParams(paramsRight);

		final DrawCanvas isoCanvas = getIsoCanvas(context, isoFieldDescriptor.getLeftWidth(), isoFieldDescriptor.getHeight(), isoFieldDescriptor.getX(), isoFieldDescriptor.getY(), isoFieldDescriptor.getLeftRects().size(), isoFieldDescriptor.getStrokeColour());
			isoCanvas.setLayoutParams(params);

		final DrawCanvas isoRCanvas = getIsoCanvas(context, isoFieldDescriptor.getRightWidth(), isoFieldDescriptor.getHeight(), isoFieldDescriptor.getRightX(), isoFieldDescriptor.getY(), isoFieldDescriptor.getRightRects().size(), isoFieldDescriptor.getStrokeColour());
			isoRCanvas.setLayoutParams(paramsRight);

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
		List<PageDescriptor> pageDescriptors = mFormDescriptor.getPageDescriptors();
//		initialise the dependencies of each calculation field
		for ( int i = calculationFieldList.size()-1 ; i > -1 ; i--)
		{
			Calculation_Field calculation_field = calculationFieldList.get(i);
			initialiseCalculationDependencies(calculation_field, pageDescriptors);
		}

		return calculationFieldList;
	}
}
