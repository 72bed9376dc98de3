/*
 * Binds the views of the folder-action dialog layout. Five text views are held as final fields,
 * and the static methods create or attach an instance for R.layout.dialog_folder_action. The
 * inflate and bind overloads without a component add DataBindingUtil's default component and
 * forward to the deprecated overloads that take one. All paths therefore end in inflateInternal or
 * the base bind for that same layout id.
 */
package com.dalnenex.inkworks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnenex.inkworks.R;

public abstract class DialogFolderActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView dialogCancel;

  @NonNull
  public final TextView folderCopy;

  @NonNull
  public final TextView folderCreate;

  @NonNull
  public final TextView folderMove;

  @NonNull
  public final TextView title;

  /**
   * The subclass looks up each view and passes it in here. _localFieldCount tells the
   * ViewDataBinding base how many observable registration slots to reserve.
   */
  protected DialogFolderActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dialogCancel, TextView folderCopy, TextView folderCreate, TextView folderMove,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogCancel = dialogCancel;
    this.folderCopy = folderCopy;
    this.folderCreate = folderCreate;
    this.folderMove = folderMove;
    this.title = title;
  }

  @NonNull
  public static DialogFolderActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A non-null root with attachToRoot false lets the inflater size the root view from the
    // parent's layout params without adding it to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFolderActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFolderActionBinding>inflateInternal(inflater, R.layout.dialog_folder_action, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFolderActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFolderActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add binding.getRoot() to a
    // container itself.
    return ViewDataBinding.<DialogFolderActionBinding>inflateInternal(inflater, R.layout.dialog_folder_action, null, false, component);
  }

  public static DialogFolderActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFolderActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from dialog_folder_action, because the base bind picks the
    // binding class from that layout id.
    return (DialogFolderActionBinding)bind(component, view, R.layout.dialog_folder_action);
  }
}
