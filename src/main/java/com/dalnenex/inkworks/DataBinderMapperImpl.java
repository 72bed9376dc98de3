/*
 * Each data-binding layout's resource id is mapped to a small local constant in a table filled
 * when the class loads. getDataBinder then builds that layout's binding class from its root view
 * after checking the view's tag. Only the tag ending in _0 is accepted for each layout. A layout
 * id missing from the table gives null rather than an error.
 */
package com.dalnenex.inkworks;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.dalnenex.inkworks.databinding.DialogPincodeValidateBindingImpl;
import com.dalnenex.inkworks.databinding.FormPreviewLayoutBindingImpl;
import com.dalnenex.inkworks.databinding.FragmentPatientBindingImpl;
import com.dalnenex.inkworks.databinding.ItemPatientBindingImpl;
import com.dalnenex.inkworks.databinding.ItemPatientFormsBindingImpl;
import com.dalnenex.inkworks.databinding.PatientSearchLayoutBindingImpl;

/**
 * Generated glue: makes the binding of each of the app's data-binding layouts from its root view.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not one of these six.
   */
  private static final int LAYOUT_DIALOGPINCODEVALIDATE = 1;
  private static final int LAYOUT_FORMPREVIEWLAYOUT = 2;
  private static final int LAYOUT_FRAGMENTPATIENT = 3;
  private static final int LAYOUT_ITEMPATIENT = 4;
  private static final int LAYOUT_ITEMPATIENTFORMS = 5;
  private static final int LAYOUT_PATIENTSEARCHLAYOUT = 6;

  /**
   * Sized for the six entries put in by the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalnenex.inkworks.R.layout.dialog_pincode_validate, LAYOUT_DIALOGPINCODEVALIDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalnenex.inkworks.R.layout.form_preview_layout, LAYOUT_FORMPREVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalnenex.inkworks.R.layout.fragment_patient, LAYOUT_FRAGMENTPATIENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalnenex.inkworks.R.layout.item_patient, LAYOUT_ITEMPATIENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalnenex.inkworks.R.layout.item_patient_forms, LAYOUT_ITEMPATIENTFORMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dalnenex.inkworks.R.layout.patient_search_layout, LAYOUT_PATIENTSEARCHLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: item_patient's resource id reads as 4 and goes to that case; an id not in the table
    // reads as 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Data binding marks a bound layout's root with a tag such as "layout/item_patient_0"; a
      // listed layout whose root has no tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a binding or throws IllegalArgumentException, so a listed layout
      // with any other tag, for example "layout/item_patient_1", never reaches the null return.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGPINCODEVALIDATE: {
          if ("layout/dialog_pincode_validate_0".equals(tag)) {
            return new DialogPincodeValidateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_pincode_validate is invalid. Received: " + tag);
        }
        case  LAYOUT_FORMPREVIEWLAYOUT: {
          if ("layout/form_preview_layout_0".equals(tag)) {
            return new FormPreviewLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for form_preview_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPATIENT: {
          if ("layout/fragment_patient_0".equals(tag)) {
            return new FragmentPatientBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_patient is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPATIENT: {
          if ("layout/item_patient_0".equals(tag)) {
            return new ItemPatientBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_patient is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPATIENTFORMS: {
          if ("layout/item_patient_forms_0".equals(tag)) {
            return new ItemPatientFormsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_patient_forms is invalid. Received: " + tag);
        }
        case  LAYOUT_PATIENTSEARCHLAYOUT: {
          if ("layout/patient_search_layout_0".equals(tag)) {
            return new PatientSearchLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for patient_search_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the id was not in the table, since every switch case returns or throws.
    return null;
  }
}
