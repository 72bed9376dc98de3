/*
 * Fills a patient row from one Patient object. setPatient stores the patient, sets dirty bit 0x1
 * and requests a rebind. executeBindings later copies the first name, last name, birth date, NHS
 * number and nested address text into five TextViews. A null patient or a null address leaves the
 * affected text null. The check box is found by id but is never written here.
 */
package com.dalnenex.inkworks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnenex.inkworks.R;

public class ItemPatientBindingImpl extends ItemPatientBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts. Only the check box is stored by id, at slot 6; the other
        // six views take slots 0 to 5, the ones whose tags the constructor clears.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.patientChecked, 6);
    }

    public ItemPatientBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the container, five TextViews and the check box.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemPatientBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable local fields, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[6]
            );
        // Clears the tags used during mapping. The check box was found by id, so it has no tag to
        // clear.
        this.currentAddress.setTag(null);
        this.dateOfBirth.setTag(null);
        this.firstName.setTag(null);
        this.lastName.setTag(null);
        this.mainLayout.setTag(null);
        this.nhsNumber.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the "null" bit. It is inside the 0x3 mask in executeBindings, so the
                // whole row rebinds on the next pass.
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
        // 4 is the id setPatient passes to notifyPropertyChanged. Any other id returns false.
        if (4 == variableId) {
            setPatient((com.dalnenex.inkworks.api.models.response.Patient) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPatient(@Nullable com.dalnenex.inkworks.api.models.response.Patient Patient) {
        // The patient is stored before bit 0x1 is set, so the next executeBindings reads it.
        this.mPatient = Patient;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a setPatient call made during binding
        // sets them again for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every value starts as null, so any missing link in the chain leaves that view's text
        // null rather than throwing.
        java.lang.String PatientFirstName = null;
        java.lang.String PatientAddressAddress = null;
        com.dalnenex.inkworks.api.models.response.Patient Patient = mPatient;
        java.lang.String PatientDateOfBirth = null;
        java.lang.String PatientNhsNumber = null;
        com.dalnenex.inkworks.api.models.response.Address PatientAddress = null;
        java.lang.String PatientLastName = null;

        // 0x3 is the patient bit plus the invalidate bit. Either one causes all five values to be
        // recomputed.
        if ((dirtyFlags & 0x3L) != 0) {


            if (Patient != null) {
                // read Patient.dateOfBirth
                PatientDateOfBirth = Patient.getDateOfBirth();
                // read Patient.nhsNumber
                PatientNhsNumber = Patient.getNhsNumber();
                // read Patient.lastName
                PatientLastName = Patient.getLastName();
                // read Patient.firstName
                PatientFirstName = Patient.getFirstName();
                // read Patient.address
                PatientAddress = Patient.getAddress();
            }


            // This check sits outside the Patient null check. When Patient is null, PatientAddress
            // stays null, so the address text is null too.
            if (PatientAddress != null) {
                // read Patient.address.address
                PatientAddressAddress = PatientAddress.getAddress();
            }
        }
        // Same mask as the read block, so views are only written when their values were just
        // recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.currentAddress, PatientAddressAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateOfBirth, PatientDateOfBirth);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstName, PatientFirstName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastName, PatientLastName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nhsNumber, PatientNhsNumber);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Patient
        flag 1 (0x2L): null
    flag mapping end*/
}
