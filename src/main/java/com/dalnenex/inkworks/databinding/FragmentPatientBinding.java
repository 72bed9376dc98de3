/*
 * Declares the binding for the patient screen layout. That layout nests two other bindings:
 * formPreviewLayout, a FormPreviewLayoutBinding, and patientSearchLayout, a
 * PatientSearchLayoutBinding. Beside them it holds two guidelines and a plain View for the search
 * results area. It carries two bindable variables, a PatientSearchModel and a
 * PatientFragmentContract, whose setters are abstract and whose getters return the stored fields.
 * The static inflate and bind overloads forward to inflateInternal or the base bind for
 * R.layout.fragment_patient, using the default component unless one is supplied.
 */
package com.dalnenex.inkworks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.api.models.request.PatientSearchModel;
import com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract;

public abstract class FragmentPatientBinding extends ViewDataBinding {
  /**
   * The binding of an included layout. Its own views and contract are reached through this object,
   * not through fields on this class.
   */
  @NonNull
  public final FormPreviewLayoutBinding formPreviewLayout;

  @NonNull
  public final Guideline leftGuideline;

  /**
   * A second included binding; its views are reached the same way as formPreviewLayout's.
   */
  @NonNull
  public final PatientSearchLayoutBinding patientSearchLayout;

  /**
   * Typed only as View, so code that needs a more specific type must cast it.
   */
  @NonNull
  public final View patientSearchResultLayout;

  @NonNull
  public final Guideline verticalGuideline;

  /**
   * Null until setPatientSearch is called. The implementing subclass decides whether a new value
   * rebinds the views.
   */
  @Bindable
  protected PatientSearchModel mPatientSearch;

  /**
   * Null until setContract is called.
   */
  @Bindable
  protected PatientFragmentContract mContract;

  /**
   * Takes the two included bindings as objects, alongside the plain views.
   */
  protected FragmentPatientBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FormPreviewLayoutBinding formPreviewLayout, Guideline leftGuideline,
      PatientSearchLayoutBinding patientSearchLayout, View patientSearchResultLayout,
      Guideline verticalGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.formPreviewLayout = formPreviewLayout;
    this.leftGuideline = leftGuideline;
    this.patientSearchLayout = patientSearchLayout;
    this.patientSearchResultLayout = patientSearchResultLayout;
    this.verticalGuideline = verticalGuideline;
  }

  /**
   * Implementations must store the value in mPatientSearch, because getPatientSearch reads only
   * that field.
   */
  public abstract void setPatientSearch(@Nullable PatientSearchModel patientSearch);

  @Nullable
  public PatientSearchModel getPatientSearch() {
    return mPatientSearch;
  }

  /**
   * The same rule applies here: the value must land in mContract for getContract to return it.
   */
  public abstract void setContract(@Nullable PatientFragmentContract contract);

  @Nullable
  public PatientFragmentContract getContract() {
    return mContract;
  }

  @NonNull
  public static FragmentPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPatientBinding>inflateInternal(inflater, R.layout.fragment_patient, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPatientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Creates the view with no parent, so the caller must attach the root itself.
    return ViewDataBinding.<FragmentPatientBinding>inflateInternal(inflater, R.layout.fragment_patient, null, false, component);
  }

  public static FragmentPatientBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPatientBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_patient.
    return (FragmentPatientBinding)bind(component, view, R.layout.fragment_patient);
  }
}
