/*
 * Binds a patient search form of five text fields and two buttons to a PatientSearchModel and a
 * PatientFragmentContract with the AndroidX data binding library, in both directions. From model
 * to view, each of the model's five ObservableField<String> values is registered under a local
 * field id from 0 to 4. A change to one of them sets one bit in mDirtyFlags, and executeBindings
 * then copies only the changed values into the EditTexts. From view to model, TextWatchers set up
 * on the first full bind call the five InverseBindingListener fields, which write the edited text
 * back into the matching ObservableField. Button clicks go through two callback objects to
 * _internalCallbackOnClick, which hands them to whatever contract is set at the moment of the
 * click.
 */
package com.dalnenex.inkworks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnenex.inkworks.R;

/**
 * Concrete binding for the patient search layout. It is also the click target for both buttons,
 * which reach it with a source id of 1 or 2.
 */
@SuppressWarnings("unchecked")
public class PatientSearchLayoutBindingImpl extends PatientSearchLayoutBinding implements com.dalnenex.inkworks.generated.callback.OnClickListener.Listener {

    /**
     * Stays null because the layout has no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 8 to 12 of the bindings array. These views carry no binding
     * expression but are still exposed as fields; slots 0 to 7 are found by their tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each slot number here must match the index read in the private constructor. For example,
        // R.id.textView lands in bindings[8] and is passed as the last TextView argument to super.
        sViewsWithIds.put(R.id.textView, 8);
        sViewsWithIds.put(R.id.patientSurnameTextview, 9);
        sViewsWithIds.put(R.id.dateOfBirthTextview, 10);
        sViewsWithIds.put(R.id.nhsNumberText, 11);
        sViewsWithIds.put(R.id.hospitalNumberText, 12);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    /**
     * These are the search button callback (id 1) and the clear button callback (id 2). Both are
     * built once in the constructor and attached only on a full rebind.
     */
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener dateOfBirthandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs from the TextWatcher on dateOfBirth after each edit and copies the current text
        // into patientSearch.dateOfBirth. If the model or its dateOfBirth field is null, the edit
        // is dropped, and the view keeps text that the model never receives.
        @Override
        public void onChange() {
            // Inverse of mPatientSearch.dateOfBirth.get()
            //         is patientSearch.getDateOfBirth().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dateOfBirth);
            // localize variables for thread safety
            // patientSearch != null
            boolean patientSearchJavaLangObjectNull = false;
            // patientSearch.getDateOfBirth()
            androidx.databinding.ObservableField<java.lang.String> patientSearchDateOfBirth = null;
            // patientSearch
            com.dalnenex.inkworks.api.models.request.PatientSearchModel patientSearch = mPatientSearch;



            patientSearchJavaLangObjectNull = (patientSearch) != (null);
            if (patientSearchJavaLangObjectNull) {


                patientSearchDateOfBirth = patientSearch.getDateOfBirth();

                patientSearchJavaLangObjectNull = (patientSearchDateOfBirth) != (null);
                if (patientSearchJavaLangObjectNull) {




                    // Setting the field notifies its observers, which reaches onFieldChange with
                    // local id 2 and sets bit 0x4. The rebind that follows calls setText with the
                    // same string, and TextViewBindingAdapter skips it because the text is
                    // unchanged, so the edit does not loop.
                    patientSearchDateOfBirth.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for the firstName EditText: it writes into patientSearch.firstName, which is
     * registered as local id 4 and sets bit 0x10 when it changes.
     */
    private androidx.databinding.InverseBindingListener firstNameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mPatientSearch.firstName.get()
            //         is patientSearch.getFirstName().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(firstName);
            // localize variables for thread safety
            // patientSearch != null
            boolean patientSearchJavaLangObjectNull = false;
            // patientSearch
            com.dalnenex.inkworks.api.models.request.PatientSearchModel patientSearch = mPatientSearch;
            // patientSearch.getFirstName()
            androidx.databinding.ObservableField<java.lang.String> patientSearchFirstName = null;



            patientSearchJavaLangObjectNull = (patientSearch) != (null);
            if (patientSearchJavaLangObjectNull) {


                patientSearchFirstName = patientSearch.getFirstName();

                patientSearchJavaLangObjectNull = (patientSearchFirstName) != (null);
                if (patientSearchJavaLangObjectNull) {




                    patientSearchFirstName.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for the hospitalNumber EditText: it writes into patientSearch.hospitalNumber,
     * local id 0, bit 0x1.
     */
    private androidx.databinding.InverseBindingListener hospitalNumberandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mPatientSearch.hospitalNumber.get()
            //         is patientSearch.getHospitalNumber().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(hospitalNumber);
            // localize variables for thread safety
            // patientSearch != null
            boolean patientSearchJavaLangObjectNull = false;
            // patientSearch
            com.dalnenex.inkworks.api.models.request.PatientSearchModel patientSearch = mPatientSearch;
            // patientSearch.getHospitalNumber()
            androidx.databinding.ObservableField<java.lang.String> patientSearchHospitalNumber = null;



            patientSearchJavaLangObjectNull = (patientSearch) != (null);
            if (patientSearchJavaLangObjectNull) {


                patientSearchHospitalNumber = patientSearch.getHospitalNumber();

                patientSearchJavaLangObjectNull = (patientSearchHospitalNumber) != (null);
                if (patientSearchJavaLangObjectNull) {




                    patientSearchHospitalNumber.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * The nhsNumber EditText writes into the model field reached through getNhs(). That field is
     * local id 3 and sets bit 0x8.
     */
    private androidx.databinding.InverseBindingListener nhsNumberandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mPatientSearch.nhs.get()
            //         is patientSearch.getNhs().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nhsNumber);
            // localize variables for thread safety
            // patientSearch.getNhs()
            androidx.databinding.ObservableField<java.lang.String> patientSearchNhs = null;
            // patientSearch != null
            boolean patientSearchJavaLangObjectNull = false;
            // patientSearch
            com.dalnenex.inkworks.api.models.request.PatientSearchModel patientSearch = mPatientSearch;



            patientSearchJavaLangObjectNull = (patientSearch) != (null);
            if (patientSearchJavaLangObjectNull) {


                patientSearchNhs = patientSearch.getNhs();

                patientSearchJavaLangObjectNull = (patientSearchNhs) != (null);
                if (patientSearchJavaLangObjectNull) {




                    patientSearchNhs.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * The EditText named secondName writes into the model's surname field, which is local id 1 and
     * sets bit 0x2.
     */
    private androidx.databinding.InverseBindingListener secondNameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mPatientSearch.surname.get()
            //         is patientSearch.getSurname().set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(secondName);
            // localize variables for thread safety
            // patientSearch != null
            boolean patientSearchJavaLangObjectNull = false;
            // patientSearch.getSurname()
            androidx.databinding.ObservableField<java.lang.String> patientSearchSurname = null;
            // patientSearch
            com.dalnenex.inkworks.api.models.request.PatientSearchModel patientSearch = mPatientSearch;



            patientSearchJavaLangObjectNull = (patientSearch) != (null);
            if (patientSearchJavaLangObjectNull) {


                patientSearchSurname = patientSearch.getSurname();

                patientSearchJavaLangObjectNull = (patientSearchSurname) != (null);
                if (patientSearchJavaLangObjectNull) {




                    patientSearchSurname.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * mapBindings walks the view tree under root and fills a 13-slot array. Slots 0 to 7 come from
     * view tags and slots 8 to 12 from sViewsWithIds.
     */
    public PatientSearchLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PatientSearchLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 passed to super is the number of local observable slots, matching ids 0 to 4 in
        // onFieldChange. Each cast reads one bindings slot. If the layout's tags or sViewsWithIds
        // change without these indices changing, a field gets the wrong view or the cast throws
        // ClassCastException.
        super(bindingComponent, root, 5
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.EditText) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[8]
            );
        // Clearing the tags frees the tag slot of each bound view now that mapBindings has used it
        // to locate the view.
        this.clearButton.setTag(null);
        this.dateOfBirth.setTag(null);
        this.firstName.setTag(null);
        this.hospitalNumber.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.nhsNumber.setTag(null);
        this.searchButton.setTag(null);
        this.secondName.setTag(null);
        // Links the root view to this binding so the library can find the binding again from the
        // view.
        setRootTag(root);
        // listeners
        mCallback2 = new com.dalnenex.inkworks.generated.callback.OnClickListener(this, 2);
        // The ids 1 and 2 given here are the sourceId values that _internalCallbackOnClick
        // switches on.
        mCallback1 = new com.dalnenex.inkworks.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting value of mDirtyFlags with 0x80 and schedules the first
        // pass, which attaches the listeners and watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x80 is contained in every mask that executeBindings tests, so the next pass
                // rereads all five fields and reattaches every listener. Assigning instead of
                // OR-ing discards other pending bits, but 0x80 already covers every branch they
                // would select.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Returns true whenever any dirty bit is set, that is, from a change until the executeBindings
     * pass that clears it.
     */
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
        // Ids 1 and 5 are the binding variable ids for contract and patientSearch. Any other id
        // returns false, telling the caller this layout has no such variable. A value of the wrong
        // type throws ClassCastException at the cast.
        boolean variableSet = true;
        // 1: contract
        if (1 == variableId) {
            setContract((com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract) variable);
        }
        // 5: patientSearch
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
        this.mContract = Contract;
        synchronized(this) {
            // No branch of executeBindings tests bit 0x20, so a new contract changes no view. The
            // click handler reads mContract only when a click happens.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setPatientSearch(@Nullable com.dalnenex.inkworks.api.models.request.PatientSearchModel PatientSearch) {
        this.mPatientSearch = PatientSearch;
        synchronized(this) {
            // Every per-field mask contains bit 0x40; for example, 0x40 & 0xc1 = 0x40. The next
            // pass therefore rereads all five fields from the new model and moves each
            // registration to the new ObservableField.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The library calls this when an observable registered through updateRegistration changes.
        // localFieldId is the slot given at registration, a return of true requests a rebind, and
        // unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangePatientSearchHospitalNumber((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangePatientSearchSurname((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangePatientSearchDateOfBirth((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangePatientSearchNhs((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangePatientSearchFirstName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePatientSearchHospitalNumber(androidx.databinding.ObservableField<java.lang.String> PatientSearchHospitalNumber, int fieldId) {
        // A fieldId of 0 means the whole ObservableField value changed, and other property ids are
        // ignored. Only bit 0x1 is set, so the next pass updates only the hospitalNumber view.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePatientSearchSurname(androidx.databinding.ObservableField<java.lang.String> PatientSearchSurname, int fieldId) {
        // Marks only the surname view, bit 0x2, for the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePatientSearchDateOfBirth(androidx.databinding.ObservableField<java.lang.String> PatientSearchDateOfBirth, int fieldId) {
        // Marks only the dateOfBirth view, bit 0x4, for the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePatientSearchNhs(androidx.databinding.ObservableField<java.lang.String> PatientSearchNhs, int fieldId) {
        // Marks only the nhsNumber view, bit 0x8, for the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePatientSearchFirstName(androidx.databinding.ObservableField<java.lang.String> PatientSearchFirstName, int fieldId) {
        // Marks only the firstName view, bit 0x10, for the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bit map for mDirtyFlags: 0x1 hospital number, 0x2 surname, 0x4 date of birth, 0x8 nhs,
        // 0x10 first name, 0x20 contract, 0x40 model replaced, 0x80 full rebind.
        long dirtyFlags = 0;
        // Takes the pending bits and clears them in one locked step. A change that arrives during
        // the pass sets new bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String patientSearchNhsGet = null;
        // The model and contract are read once into locals, so the whole pass works against a
        // single model even if a setter runs at the same time.
        com.dalnenex.inkworks.api.models.request.PatientSearchModel patientSearch = mPatientSearch;
        java.lang.String patientSearchDateOfBirthGet = null;
        androidx.databinding.ObservableField<java.lang.String> patientSearchSurname = null;
        java.lang.String patientSearchFirstNameGet = null;
        java.lang.String patientSearchSurnameGet = null;
        com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract contract = mContract;
        androidx.databinding.ObservableField<java.lang.String> patientSearchHospitalNumber = null;
        androidx.databinding.ObservableField<java.lang.String> patientSearchDateOfBirth = null;
        androidx.databinding.ObservableField<java.lang.String> patientSearchNhs = null;
        java.lang.String patientSearchHospitalNumberGet = null;
        androidx.databinding.ObservableField<java.lang.String> patientSearchFirstName = null;

        // 0xdf is every bit except 0x20, so a change of contract alone skips all the model reads.
        if ((dirtyFlags & 0xdfL) != 0) {


            // 0xc1 joins the full rebind bit 0x80, the model bit 0x40 and the hospital field bit
            // 0x1. A surname edit gives 0x2, and 0x2 & 0xc1 = 0, so this block is skipped for it.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (patientSearch != null) {
                        // read patientSearch.hospitalNumber
                        patientSearchHospitalNumber = patientSearch.getHospitalNumber();
                    }
                    // Moves the slot 0 listener to the current field, or removes it when the model
                    // or the field is null. In that case the view is later given null text.
                    updateRegistration(0, patientSearchHospitalNumber);


                    if (patientSearchHospitalNumber != null) {
                        // read patientSearch.hospitalNumber.get()
                        patientSearchHospitalNumberGet = patientSearchHospitalNumber.get();
                    }
            }
            // Same as above for the surname, slot 1, with mask 0xc2.
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (patientSearch != null) {
                        // read patientSearch.surname
                        patientSearchSurname = patientSearch.getSurname();
                    }
                    updateRegistration(1, patientSearchSurname);


                    if (patientSearchSurname != null) {
                        // read patientSearch.surname.get()
                        patientSearchSurnameGet = patientSearchSurname.get();
                    }
            }
            // Same as above for the date of birth, slot 2, with mask 0xc4.
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (patientSearch != null) {
                        // read patientSearch.dateOfBirth
                        patientSearchDateOfBirth = patientSearch.getDateOfBirth();
                    }
                    updateRegistration(2, patientSearchDateOfBirth);


                    if (patientSearchDateOfBirth != null) {
                        // read patientSearch.dateOfBirth.get()
                        patientSearchDateOfBirthGet = patientSearchDateOfBirth.get();
                    }
            }
            // Same as above for the nhs field, slot 3, with mask 0xc8.
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (patientSearch != null) {
                        // read patientSearch.nhs
                        patientSearchNhs = patientSearch.getNhs();
                    }
                    updateRegistration(3, patientSearchNhs);


                    if (patientSearchNhs != null) {
                        // read patientSearch.nhs.get()
                        patientSearchNhsGet = patientSearchNhs.get();
                    }
            }
            // Same as above for the first name, slot 4, with mask 0xd0.
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (patientSearch != null) {
                        // read patientSearch.firstName
                        patientSearchFirstName = patientSearch.getFirstName();
                    }
                    updateRegistration(4, patientSearchFirstName);


                    if (patientSearchFirstName != null) {
                        // read patientSearch.firstName.get()
                        patientSearchFirstNameGet = patientSearchFirstName.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x80L) != 0) {

            // Click listeners and text watchers are attached only on a full rebind. Replacing the
            // model keeps the same watchers, because each inverse listener reads mPatientSearch at
            // the time it fires.
            this.clearButton.setOnClickListener(mCallback2);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dateOfBirth, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, dateOfBirthandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, firstNameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.hospitalNumber, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, hospitalNumberandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nhsNumber, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nhsNumberandroidTextAttrChanged);
            this.searchButton.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.secondName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, secondNameandroidTextAttrChanged);
        }
        // Each setText uses the same mask as its read block, so a view is written only when its
        // own field, the model or a full rebind made it dirty. Because the adapter skips text that
        // already matches, an edit does not echo back through the watcher.
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateOfBirth, patientSearchDateOfBirthGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstName, patientSearchFirstNameGet);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hospitalNumber, patientSearchHospitalNumberGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nhsNumber, patientSearchNhsGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondName, patientSearchSurnameGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId 1 comes from mCallback1 on searchButton and 2 from mCallback2 on clearButton.
        // Any other id falls through and does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // contract != null
                boolean contractJavaLangObjectNull = false;
                // contract
                com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract contract = mContract;



                contractJavaLangObjectNull = (contract) != (null);
                // A click made while no contract is set is ignored.
                if (contractJavaLangObjectNull) {




                    // The search itself runs in the contract. This binding only relays the click,
                    // and the field values are already in the model through the inverse listeners.
                    contract.onSearchClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // contract != null
                boolean contractJavaLangObjectNull = false;
                // contract
                com.dalnenex.inkworks.ui.fragments.patient.PatientFragmentContract contract = mContract;



                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {




                    // The clear button reports a cancel to the contract. No field is cleared here;
                    // any reset has to come through the model, whose ObservableFields then update
                    // the views.
                    contract.onSearchCanceled();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
