/*
 * Keeps the radio buttons of one group and serves as the shared click listener that keeps only one
 * of them selected. A click checks the clicked button and unchecks every button whose tag has a
 * different field id. It triggers field conditions through the PageServer: true for the clicked
 * field and false for each unchecked one. isDataEntered reports whether any button in the group is
 * checked.
 */
package com.dalnenex.inkworks.form;

import android.view.View;

import com.dalnenex.inkworks.ui.CustomRadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupManager implements View.OnClickListener {

	private List<CustomRadioButton> mRadios = new ArrayList<CustomRadioButton>();
	private String mGroupName;
	private FormRenderer.PageServer mPageServer;

	public List<CustomRadioButton> getRadios() {
		return mRadios;
	}

	public RadioGroupManager(String groupName, FormRenderer.PageServer pageServer) {
		mGroupName = groupName;
		mPageServer = pageServer;
	}

	public void addRadio(CustomRadioButton rb) {
		mRadios.add(rb);
	}

	public boolean isDataEntered() {
		for(CustomRadioButton crb:mRadios) {
			if (crb.isChecked())
				return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The listener must be attached only to CustomRadioButtons whose tag is a TagInfo;
		// anything else fails the cast.
		CustomRadioButton rt = (CustomRadioButton) v;
		rt.setChecked(true);
		String fieldID = ((TagInfo) rt.getTag()).getFieldId();  // referenced fieldid

		mPageServer.triggerFieldConditions(((TagInfo) rt.getTag()).getFieldDescriptor().getFieldName(), true);

		for(CustomRadioButton crb:mRadios) {
			// Buttons are compared by field id, so any button sharing the clicked button's id
			// keeps its state and gets no condition call.
			if (!((TagInfo) crb.getTag()).getFieldId().equals(fieldID)) {
				crb.setChecked(false);

				mPageServer.triggerFieldConditions(((TagInfo) crb.getTag()).getFieldDescriptor().getFieldName(), false);
			}
		}
	}
}
