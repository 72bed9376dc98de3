package com.dalnenex.inkworks.form;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.ui.CustomAutoCompleteTextView;
import com.dalnenex.inkworks.ui.CustomButton;
import com.dalnenex.inkworks.ui.CustomCheckBox;
import com.dalnenex.inkworks.ui.CustomEditText;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.ui.CustomRadioButton;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.ISOEditText;
import java.util.HashMap;
import java.util.List;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormRenderer extends AsyncTask<Boolean, Object, Boolean> {

	private HashMap<String, DynamicField> mDynamicFields = new HashMap<String, DynamicField>();
	private PageServer mPageServer;

	private HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>> mRepeatingFields = new HashMap<DynamicPanel, List<HashMap<ElementDescriptor, View>>>();
	private HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>> mRepeatingISOManagers = new HashMap<DynamicPanel, List<HashMap<String, SpecialISOManager>>>();
	private HashMap<DynamicPanel, List<HashMap<String, RadioGroupManager>>> mRepeatingRadioManagers = new HashMap<DynamicPanel, List<HashMap<String, RadioGroupManager>>>();
	private HashMap<String, View> mAllViews = new HashMap<String, View>();
	private HashMap<String, SpecialISOManager> mSpecialIsoManagers = new HashMap<String, SpecialISOManager>();

	// Prefill field with values stored in the form xml
	private void populateField(Node fieldNode, DynamicPanel panel, int instanceId) {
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
		String fieldId = fieldAttributes.getNamedItem("fieldid").getNodeValue();
		if (fieldId == null || fieldId.equals(""))
			return;

		String value = "";
		// A value split across several text or CDATA nodes is joined in document order. A value
		// element with no children leaves the value empty and is rejected by validValue below.
		if (valueNode.getChildNodes().getLength() == 1) {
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
		String delimiter = "\u00ac";
		// Entities are decoded after the dynamic substitution, so shown values from mDynamicFields
		// are decoded too.
		value = value.replace("&amp;", "&");
		value = value.replace("&lt;", "<");
		value = value.replace("&gt;", ">");

		boolean ticked = false;
		String ticked_at_runtime = "";
		Node tick = valueNode.getAttributes().getNamedItem("ticked");
		if (tick != null) {
			ticked_at_runtime = tick.getNodeValue();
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

			if (!populateFieldView(mAllViews.get(fieldId), valueNode, value, tick, ticked_at_runtime))
				return;
		} else if (mSpecialIsoManagers.containsKey(fieldId)) {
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
								mPageServer.triggerFieldConditions(st.getFieldDescriptor().getFieldName(), true);
							}
						}
					}
				}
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
				TagInfo st = (TagInfo) v.getTag();
				mPageServer.triggerFieldConditions(st.getFieldDescriptor().getFieldName(), true);
			}
		} else if (v.getClass().equals(LinearLayout.class)) {
			LinearLayout layout = (LinearLayout) v;
			// Only a two-child layout whose first child is a CustomAutoCompleteTextView is treated
			// as a combo box. Other LinearLayouts are ignored.
			if (layout.getChildCount() == 2) // combo box
			{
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

				Node scannedAttr = valueNode.getAttributes().getNamedItem("scanned");
				// A scanned value is shown in red and switches the notes descriptor into barcode
				// mode. The tag must hold a NotesDescriptor, or the cast throws.
				if (scannedAttr != null && scannedAttr.getNodeValue().equals("true")) {
					et.setTextColor(Color.RED);
					NotesDescriptor fieldDesc = (NotesDescriptor) ((TagInfo) et.getTag()).getFieldDescriptor();
					fieldDesc.setScanBarcodeMode(true);
				}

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
				RelativeLayout mainLayout = (RelativeLayout) v;
				int count = mainLayout.getChildCount();
				CustomImageView imageview = null;
				RelativeLayout buttonLayout = null;
				CustomButton rotate = null;
				View paperbackground = null;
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

				int rotation = InkworksService.getInstance().getCurrentFormProcessor().getAttachmentRotation(value);

				displayImageField(value, imageview, buttonLayout, rotate, rotation, paperbackground);

			}
		}
		return true;
	}

	private boolean validValue(String value) {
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
		format = format.toLowerCase().replace("numerical - ", "").replace("/", "").replace("-", "");
		value = value.replace("/", "").replace("-", ""); // Just in case
		if (delimiter != null && !delimiter.equals("")) {
			format = format.replace(delimiter, "");
			value = value.replace(delimiter, "");
		}
		if (onlyDate) {
			int[] dateParts = new int[3];
			int yearIndex = 4;
			int year = format.indexOf("yyyy");
			if (year == -1) {
				year = format.indexOf("yy");
				yearIndex = 2;
			}

			int month = format.indexOf("mm");
			int day = format.indexOf("dd");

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
				timeParts[0] = Integer.parseInt(value.substring(h, h + 2));
				timeParts[1] = Integer.parseInt(value.substring(m, m + 2));
				return timeParts;
			} else
				return null;
		}
	}

}
