/*
 * Implements the form preview binding with no data flowing into the views. The four child views
 * are located by id through sViewsWithIds, and the root ConstraintLayout is located by its tag.
 * setContract only stores the value, without marking anything dirty or requesting a rebind.
 * executeBindings only clears the dirty flags, and onFieldChange always returns false because no
 * observable fields are registered.
 */
package com.dalnenex.inkworks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnenex.inkworks.R;

public class FormPreviewLayoutBindingImpl extends FormPreviewLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array: 1 list, 2 guideline, 3 preview
        // image, 4 caption. Slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.formsList, 1);
        sViewsWithIds.put(com.dalnenex.inkworks.R.id.guideline, 2);
        sViewsWithIds.put(R.id.selectedPreview, 3);
        sViewsWithIds.put(R.id.imagePreviewText, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public FormPreviewLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FormPreviewLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so nothing is observed. The constructor arguments pick slots 1, 2, 4
        // and 3 to match the parameter order.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (com.dalnenex.inkworks.ui.FitWidthImageView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 0x2. The next executeBindings clears it without binding anything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1, the contract, is accepted; other ids return false. A value of the
        // wrong type throws ClassCastException at the cast.
        if (1 == variableId) {
            setContract((com.dalnenex.inkworks.form.OpenFormContract) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContract(@Nullable com.dalnenex.inkworks.form.OpenFormContract Contract) {
        // Only stored: no flag, notification or rebind follows, since executeBindings reads no
        // variable.
        this.mContract = Contract;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        // Resetting the flags makes hasPendingBindings report false afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
