/*
 * Abstract binding for item_patient_forms: a container layout, a child-count text, a name text, an
 * icon and the bound FormListItem. The static inflate and bind overloads call ViewDataBinding with
 * R.layout.item_patient_forms, and the shorter overloads fill in DataBindingUtil's default
 * component. setItem is implemented by a subclass such as ItemPatientFormsBindingImpl.
 */
package com.dalnenex.inkworks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.data.table.FormListItem;

public abstract class ItemPatientFormsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final TextView childCount;

  @NonNull
  public final TextView formName;

  @NonNull
  public final ImageView imageIcon;

  /**
   * Set only through a subclass's setItem. getItem returns the value last set, or null before
   * then.
   */
  @Bindable
  protected FormListItem mItem;

  /**
   * The four views arrive already cast from the subclass's binding array, in the order shown in
   * the parameter list.
   */
  protected ItemPatientFormsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout baseLayout, TextView childCount, TextView formName, ImageView imageIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseLayout = baseLayout;
    this.childCount = childCount;
    this.formName = formName;
    this.imageIcon = imageIcon;
  }

  /**
   * An implementation stores the item, marks it dirty and requests a rebind.
   */
  public abstract void setItem(@Nullable FormListItem Item);

  @Nullable
  public FormListItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemPatientFormsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated view is added to root, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ItemPatientFormsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The Object-typed component is passed unchanged to inflateInternal with this layout id.
    return ViewDataBinding.<ItemPatientFormsBinding>inflateInternal(inflater, R.layout.item_patient_forms, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPatientFormsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller attaches the returned view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ItemPatientFormsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the returned root is not yet in any hierarchy.
    return ViewDataBinding.<ItemPatientFormsBinding>inflateInternal(inflater, R.layout.item_patient_forms, null, false, component);
  }

  @NonNull
  public static ItemPatientFormsBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ItemPatientFormsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id identifies which binding to build, and the cast assumes the view came from
    // item_patient_forms.
    return (ItemPatientFormsBinding)bind(component, view, R.layout.item_patient_forms);
  }
}
