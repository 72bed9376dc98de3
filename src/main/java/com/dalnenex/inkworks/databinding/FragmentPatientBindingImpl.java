/*
 * Binds the patient screen: it maps the root ConstraintLayout, a search-result view, two
 * guidelines and two included layouts (search and form preview) into the base class, then passes
 * the contract and search-model variables down to the included bindings. Each setter stores its
 * value, sets a bit in mDirtyFlags and requests a rebind. executeBindings copies and clears those
 * bits under the instance lock, forwards only the variables whose bits are set, and then runs the
 * children's pending bindings. A whole-object change reported by either included binding sets that
 * child's bit, so the parent rebinds too.
 */
package com.dalnenex.inkworks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnenex.inkworks.R;

public class FragmentPatientBindingImpl extends FragmentPatientBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to the six binding slots. Both layouts are included under slot 0, the root view,
        // and land in slots 2 and 3, which are the indices the private constructor casts.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"patient_search_layout", "form_preview_layout"},
            new int[] {2, 3},
            new int[] {com.dalnenex.inkworks.R.layout.patient_search_layout,
                com.dalnenex.inkworks.R.layout.form_preview_layout});
        // Views that have ids but no expressions get fixed slots 1, 4 and 5, which must match the
        // casts in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.patientSearchResultLayout, 1);
        sViewsWithIds.put(R.id.leftGuideline, 4);
        sViewsWithIds.put(R.id.verticalGuideline, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentPatientBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a six-entry array using the slot
        // numbers set in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentPatientBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 means the two included bindings are watched as local fields 0
        // and 1, which is what onFieldChange switches on.
        super(bindingComponent, root, 2
            , (com.dalnenex.inkworks.databinding.FormPreviewLayoutBinding) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (com.dalnenex.inkworks.databinding.PatientSearchLayoutBinding) bindings[2]
            , (View) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            );
        // Registers the child with this parent so the child's changes and rebind requests are
        // routed through this binding.
        setContainedBinding(this.formPreviewLayout);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the tag that mapping used to find the root layout, so the view holds no stale
        // binding tag.
        this.mboundView0.setTag(null);
        setContainedBinding(this.patientSearchLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the "null" bit in the flag mapping. It is inside both masks tested in
                // executeBindings (0x18 and 0x14), so the next pass forwards both variables. The
                // children are invalidated as well so they rebind completely.
                mDirtyFlags = 0x10L;
        }
        patientSearchLayout.invalidateAll();
        formPreviewLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's own bits are checked first, then each child's, so a pending change
            // anywhere in the tree returns true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (patientSearchLayout.hasPendingBindings()) {
            return true;
        }
        if (formPreviewLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1 and 5 are the same ids the matching setters pass to notifyPropertyChanged. Any
        // other id returns false, which tells the caller this layout has no such variable.
        if (1 == variableId) {
            setContract((com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract) variable);
        }
        else if (5 == variableId) {
            setPatientSearch((com.dalnenex.inkworks.api.models.request.PatientSearchModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContract(@Nullable com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract Contract) {
        // The field is written before its bit is set, so executeBindings, which reads mContract
        // after taking the bits, sees the new value.
        this.mContract = Contract;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setPatientSearch(@Nullable com.dalnenex.inkworks.api.models.request.PatientSearchModel PatientSearch) {
        // Same order as setContract, using bit 0x8 and id 5.
        this.mPatientSearch = PatientSearch;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The lifecycle owner is passed on to both included bindings so they observe with the same
        // owner as the parent.
        patientSearchLayout.setLifecycleOwner(lifecycleOwner);
        formPreviewLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is patientSearchLayout and 1 is formPreviewLayout, the order set
                // by the constructor.
                return onChangePatientSearchLayout((com.dalnenex.inkworks.databinding.PatientSearchLayoutBinding) object, fieldId);
            case 1 :
                return onChangeFormPreviewLayout((com.dalnenex.inkworks.databinding.FormPreviewLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangePatientSearchLayout(com.dalnenex.inkworks.databinding.PatientSearchLayoutBinding PatientSearchLayout, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 sets the child's bit and returns true. Any other field id returns
            // false and leaves the flags unchanged.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeFormPreviewLayout(com.dalnenex.inkworks.databinding.FormPreviewLayoutBinding FormPreviewLayout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and reset under the lock. A setter that runs during this pass
        // therefore sets fresh bits for the next pass, and its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract Contract = mContract;
        com.dalnenex.inkworks.api.models.request.PatientSearchModel PatientSearch = mPatientSearch;

        // 0x18 is the search bit (0x8) plus the invalidate bit (0x10). For example, after only
        // setContract the bits are 0x4: this block is skipped and the next one runs.
        if ((dirtyFlags & 0x18L) != 0) {

            this.patientSearchLayout.setPatientSearch(PatientSearch);
        }
        // 0x14 is the contract bit (0x4) plus 0x10. Both included layouts receive the same
        // contract object.
        if ((dirtyFlags & 0x14L) != 0) {

            this.formPreviewLayout.setContract(Contract);
            this.patientSearchLayout.setContract(Contract);
        }
        // The children execute after the variables are pushed, so they bind the values set just
        // above.
        executeBindingsOn(patientSearchLayout);
        executeBindingsOn(formPreviewLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): PatientSearchLayout
        flag 1 (0x2L): FormPreviewLayout
        flag 2 (0x4L): contract
        flag 3 (0x8L): PatientSearch
        flag 4 (0x10L): null
    flag mapping end*/
}
