/*
 * Abstract binding for the item_patient layout. It holds the seven views of a patient row (name,
 * birth date, NHS number, address, check box and container) and the bound Patient, and offers
 * static inflate and bind entry points. The plain overloads fill in DataBindingUtil's default
 * component and delegate to the deprecated overloads, which call ViewDataBinding with
 * R.layout.item_patient. A subclass such as ItemPatientBindingImpl implements setPatient and
 * writes values into the views.
 */
package com.dalnenex.inkworks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.api.models.response.Patient;

public abstract class ItemPatientBinding extends ViewDataBinding {
  @NonNull
  public final TextView currentAddress;

  @NonNull
  public final TextView dateOfBirth;

  @NonNull
  public final TextView firstName;

  @NonNull
  public final TextView lastName;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView nhsNumber;

  @NonNull
  public final AppCompatCheckBox patientChecked;

  /**
   * Written only by a subclass's setPatient. getPatient returns the value last set, or null before
   * any set.
   */
  @Bindable
  protected Patient mPatient;

  /**
   * The views arrive already cast from the subclass's binding array. _localFieldCount is the
   * number of observed local fields the subclass tracks.
   */
  protected ItemPatientBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView currentAddress, TextView dateOfBirth, TextView firstName, TextView lastName,
      LinearLayout mainLayout, TextView nhsNumber, AppCompatCheckBox patientChecked) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentAddress = currentAddress;
    this.dateOfBirth = dateOfBirth;
    this.firstName = firstName;
    this.lastName = lastName;
    this.mainLayout = mainLayout;
    this.nhsNumber = nhsNumber;
    this.patientChecked = patientChecked;
  }

  /**
   * An implementation stores the patient, marks it dirty and requests a rebind.
   */
  public abstract void setPatient(@Nullable Patient patient);

  @Nullable
  public Patient getPatient() {
    return mPatient;
  }

  @NonNull
  public static ItemPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. When attachToRoot is true, the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ItemPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is typed as Object and passed through unchanged to inflateInternal with this
    // layout id.
    return ViewDataBinding.<ItemPatientBinding>inflateInternal(inflater, R.layout.item_patient, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPatientBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach the returned root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ItemPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPatientBinding>inflateInternal(inflater, R.layout.item_patient, null, false, component);
  }

  @NonNull
  public static ItemPatientBinding bind(@NonNull View view) {
    // For a view that is already inflated. The default component is supplied here.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ItemPatientBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding resolve the binding for this view, and the cast assumes
    // the view came from item_patient.
    return (ItemPatientBinding)bind(component, view, R.layout.item_patient);
  }
}
