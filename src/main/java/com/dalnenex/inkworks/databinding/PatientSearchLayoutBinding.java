/*
 * Abstract binding for patient_search_layout. It exposes the search form's views: edit fields for
 * first name, second name, birth date, hospital number and NHS number, their labels, and search
 * and clear buttons. It holds two bound variables, a PatientSearchModel and a
 * PatientFragmentContract. FragmentPatientBindingImpl passes both into it through the abstract
 * setters during its own executeBindings. The static inflate and bind overloads call
 * ViewDataBinding with R.layout.patient_search_layout, and the shorter ones fill in
 * DataBindingUtil's default component.
 */
package com.dalnenex.inkworks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.api.models.request.PatientSearchModel;
import com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract;

public abstract class PatientSearchLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button clearButton;

  @NonNull
  public final EditText dateOfBirth;

  @NonNull
  public final TextView dateOfBirthTextview;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final EditText hospitalNumber;

  @NonNull
  public final TextView hospitalNumberText;

  @NonNull
  public final EditText nhsNumber;

  @NonNull
  public final TextView nhsNumberText;

  @NonNull
  public final TextView patientSurnameTextview;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final EditText secondName;

  @NonNull
  public final TextView textView;

  /**
   * Both variables change only through subclass setters, so each getter returns null until its
   * setter has run.
   */
  @Bindable
  protected PatientSearchModel mPatientSearch;

  /**
   * In the patient screen, the parent binding passes this same contract object to the form preview
   * layout as well.
   */
  @Bindable
  protected PatientFragmentContract mContract;

  /**
   * The twelve views arrive already cast from a subclass's binding array, in parameter order.
   * _localFieldCount is the number of observed local fields that subclass tracks.
   */
  protected PatientSearchLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button clearButton, EditText dateOfBirth, TextView dateOfBirthTextview, EditText firstName,
      EditText hospitalNumber, TextView hospitalNumberText, EditText nhsNumber,
      TextView nhsNumberText, TextView patientSurnameTextview, Button searchButton,
      EditText secondName, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearButton = clearButton;
    this.dateOfBirth = dateOfBirth;
    this.dateOfBirthTextview = dateOfBirthTextview;
    this.firstName = firstName;
    this.hospitalNumber = hospitalNumber;
    this.hospitalNumberText = hospitalNumberText;
    this.nhsNumber = nhsNumber;
    this.nhsNumberText = nhsNumberText;
    this.patientSurnameTextview = patientSurnameTextview;
    this.searchButton = searchButton;
    this.secondName = secondName;
    this.textView = textView;
  }

  /**
   * The patient screen calls this only when its search bit (0x8) or invalidate bit (0x10) is set.
   */
  public abstract void setPatientSearch(@Nullable PatientSearchModel patientSearch);

  @Nullable
  public PatientSearchModel getPatientSearch() {
    return mPatientSearch;
  }

  /**
   * The patient screen calls this only when its contract bit (0x4) or invalidate bit (0x10) is
   * set.
   */
  public abstract void setContract(@Nullable PatientFragmentContract contract);

  @Nullable
  public PatientFragmentContract getContract() {
    return mContract;
  }

  @NonNull
  public static PatientSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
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
  public static PatientSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The Object-typed component is passed unchanged to inflateInternal with this layout id.
    return ViewDataBinding.<PatientSearchLayoutBinding>inflateInternal(inflater, R.layout.patient_search_layout, root, attachToRoot, component);
  }

  @NonNull
  public static PatientSearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller attaches the returned view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static PatientSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PatientSearchLayoutBinding>inflateInternal(inflater, R.layout.patient_search_layout, null, false, component);
  }

  @NonNull
  public static PatientSearchLayoutBinding bind(@NonNull View view) {
    // Wraps an already inflated search form using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static PatientSearchLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id identifies which binding to build, and the cast assumes the view came from
    // patient_search_layout.
    return (PatientSearchLayoutBinding)bind(component, view, R.layout.patient_search_layout);
  }
}
