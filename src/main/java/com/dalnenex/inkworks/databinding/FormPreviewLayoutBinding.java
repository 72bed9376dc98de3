/*
 * Declares the binding for the form preview layout. It holds a RecyclerView of forms, a guideline,
 * a caption text view and a FitWidthImageView for the selected preview, plus one bindable
 * OpenFormContract variable. The contract setter is abstract and the getter returns mContract, so
 * callers read back whatever the subclass stores there. The static overloads forward to
 * inflateInternal or the base bind with R.layout.form_preview_layout. They use the default binding
 * component unless one is passed.
 */
package com.dalnenex.inkworks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.form.OpenFormContract;
import com.dalnenex.inkworks.ui.FitWidthImageView;

public abstract class FormPreviewLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView formsList;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView imagePreviewText;

  @NonNull
  public final FitWidthImageView selectedPreview;

  /**
   * Null until setContract is called.
   */
  @Bindable
  protected OpenFormContract mContract;

  /**
   * The implementation passes 0 for _localFieldCount, because this layout observes no fields.
   */
  protected FormPreviewLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView formsList, Guideline guideline, TextView imagePreviewText,
      FitWidthImageView selectedPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.formsList = formsList;
    this.guideline = guideline;
    this.imagePreviewText = imagePreviewText;
    this.selectedPreview = selectedPreview;
  }

  /**
   * Implementations must store the value in mContract, because getContract reads only that field.
   */
  public abstract void setContract(@Nullable OpenFormContract contract);

  @Nullable
  public OpenFormContract getContract() {
    return mContract;
  }

  @NonNull
  public static FormPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FormPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root with attachToRoot false supplies layout params without adding the view to
    // the parent.
    return ViewDataBinding.<FormPreviewLayoutBinding>inflateInternal(inflater, R.layout.form_preview_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FormPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FormPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent, so the caller must attach the root view itself.
    return ViewDataBinding.<FormPreviewLayoutBinding>inflateInternal(inflater, R.layout.form_preview_layout, null, false, component);
  }

  public static FormPreviewLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FormPreviewLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from form_preview_layout.
    return (FormPreviewLayoutBinding)bind(component, view, R.layout.form_preview_layout);
  }
}
