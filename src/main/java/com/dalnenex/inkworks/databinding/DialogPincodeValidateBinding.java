/*
 * Declares the binding for the pincode validation dialog. It exposes the close and validate text
 * views and the username, password and pincode edit fields. It also holds two bindable variables,
 * a UserModel and a UserPincodeValidateContract. The setters are abstract, so the implementing
 * subclass decides how a new value triggers a rebind, while the getters only return the stored
 * fields. The static inflate and bind overloads resolve to R.layout.dialog_pincode_validate, and
 * the forms without a component supply the default one.
 */
package com.dalnenex.inkworks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.ui.dialogs.pincode_validate.UserPincodeValidateContract;
import com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel;

public abstract class DialogPincodeValidateBinding extends ViewDataBinding {
  @NonNull
  public final TextView closeDialog;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText pincode;

  @NonNull
  public final EditText username;

  /**
   * Kept on the abstract type so getModel works without knowing the subclass. It stays null until
   * setModel is called.
   */
  @Bindable
  protected UserModel mModel;

  /**
   * Null until setContract is called. The implementation's click callback skips both buttons while
   * it is null.
   */
  @Bindable
  protected UserPincodeValidateContract mContract;

  @NonNull
  public final TextView validateData;

  protected DialogPincodeValidateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView closeDialog, EditText password, EditText pincode, EditText username,
      TextView validateData) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeDialog = closeDialog;
    this.password = password;
    this.pincode = pincode;
    this.username = username;
    this.validateData = validateData;
  }

  /**
   * Implementations must write the value into mModel, because getModel reads only that field.
   */
  public abstract void setModel(@Nullable UserModel model);

  @Nullable
  public UserModel getModel() {
    return mModel;
  }

  /**
   * Same rule as setModel: the value must land in mContract for getContract to return it.
   */
  public abstract void setContract(@Nullable UserPincodeValidateContract contract);

  @Nullable
  public UserPincodeValidateContract getContract() {
    return mContract;
  }

  @NonNull
  public static DialogPincodeValidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogPincodeValidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogPincodeValidateBinding>inflateInternal(inflater, R.layout.dialog_pincode_validate, root, attachToRoot, component);
  }

  @NonNull
  public static DialogPincodeValidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogPincodeValidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogPincodeValidateBinding>inflateInternal(inflater, R.layout.dialog_pincode_validate, null, false, component);
  }

  public static DialogPincodeValidateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPincodeValidateBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the subclass instance chosen for this layout id, cast to the abstract type. A view
    // from another layout fails the cast.
    return (DialogPincodeValidateBinding)bind(component, view, R.layout.dialog_pincode_validate);
  }
}
