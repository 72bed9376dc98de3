/*
 * Keeps a UserModel and three edit fields of the pincode dialog in sync in both directions, and
 * routes two click targets to the contract. Setting the model or contract ORs a bit into
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears the flags, re-reads and
 * re-registers the model's pincode, password and login observable fields, and writes their values
 * into the edit texts. Edits flow back through three InverseBindingListener instances that copy
 * the view text into those same fields. Bits 0x1, 0x2 and 0x4 mark each field, 0x8 the model, 0x10
 * the contract, and 0x20 a full rebind.
 */
package com.dalnenex.inkworks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnenex.inkworks.generated.callback.OnClickListener;

public class DialogPincodeValidateBindingImpl extends DialogPincodeValidateBinding implements OnClickListener.Listener {

    /**
     * With no included layouts and no id-only views, mapBindings finds every bound view by its
     * binding tag.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * The root LinearLayout, taken from bindings[0]. It is kept so its lookup tag can be cleared.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Both click listeners carry a source id, 1 and 2, and call back into
     * _internalCallbackOnClick. They are created once in the constructor and installed only on a
     * full rebind.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback3;
    @NonNull
    private final android.view.View.OnClickListener mCallback4;
    /**
     * Reverse direction for the password view: on each text change, the current text is written
     * into model.password.
     */
    @NonNull
    private androidx.databinding.InverseBindingListener passwordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.password.get()
            //         is model.password.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(password);
            // model
            com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel model = mModel;
            // model.password != null
            boolean modelJavaLangObjectNull = false;
            // model.password
            androidx.databinding.ObservableField<java.lang.String> modelPassword = null;
            // model != null
            boolean modelJavaLangObjectNull_1 = model != null;

            // If the model or its password field is null, the edit is dropped and the text lives
            // only in the view.
            if (modelJavaLangObjectNull_1) {
                modelPassword = model.getPassword();

                modelJavaLangObjectNull = (modelPassword) != (null);
                if (modelJavaLangObjectNull) {

                    modelPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for the pincode view, writing into model.pincode.
     */
    @NonNull
    private androidx.databinding.InverseBindingListener pincodeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.pincode.get()
            //         is model.pincode.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(pincode);
            // model
            com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel model = mModel;
            // model.pincode != null
            boolean modelJavaLangObjectNull = false;
            // model.pincode
            androidx.databinding.ObservableField<java.lang.String> modelPincode = null;
            // model != null
            boolean modelJavaLangObjectNull_1 = model != null;

            if (modelJavaLangObjectNull_1) {
                modelPincode = model.getPincode();

                modelJavaLangObjectNull = (modelPincode) != (null);
                if (modelJavaLangObjectNull) {

                    modelPincode.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for the username view, but it writes into model.login.
     */
    @NonNull
    private androidx.databinding.InverseBindingListener usernameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.login.get()
            //         is model.login.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(username);
            // model
            com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel model = mModel;
            // model.login
            androidx.databinding.ObservableField<java.lang.String> modelLogin = null;
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.login != null
            boolean modelLoginJavaLangObjectNull = false;

            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {

                modelLogin = model.getLogin();

                modelLoginJavaLangObjectNull = (modelLogin) != (null);
                if (modelLoginJavaLangObjectNull) {

                    modelLogin.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * mapBindings collects six views, at indices 0 to 5, from the tagged layout into the bindings
     * array.
     */
    public DialogPincodeValidateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DialogPincodeValidateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: slots 0, 1 and 2 hold the registrations for pincode, password and
        // login. The bindings indices follow the tags: 1 username, 2 password, 3 pincode, 4 close
        // and 5 validate.
        super(bindingComponent, root, 3
                , (android.widget.TextView) bindings[4]
                , (android.widget.EditText) bindings[2]
                , (android.widget.EditText) bindings[3]
                , (android.widget.EditText) bindings[1]
                , (android.widget.TextView) bindings[5]
        );
        // The lookup tags are cleared once the views are captured, so the views no longer carry
        // binding markers.
        this.closeDialog.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.password.setTag(null);
        this.pincode.setTag(null);
        this.username.setTag(null);
        this.validateData.setTag(null);
        // Marks the root so that DataBindingUtil can find this binding from the view later.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        mCallback4 = new OnClickListener(this, 2);
        // The first pass is a full rebind. mDirtyFlags starts at -1, and invalidateAll replaces
        // that with 0x20.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 alone forces a full refresh, because every mask tested in executeBindings
            // includes it: 0x29, 0x2a, 0x2c and 0x20.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true while a change has been flagged and executeBindings has not yet consumed
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 3 is the model and id 1 the contract; any other id returns false. A value of
        // the wrong type throws ClassCastException at the cast.
        if (3 == variableId) {
            setModel((com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel) variable);
        } else if (1 == variableId) {
            setContract((com.dalnenex.inkworks.ui.dialogs.pincode_validate.UserPincodeValidateContract) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel Model) {
        this.mModel = Model;
        synchronized (this) {
            // 0x8 makes all three read blocks in executeBindings re-read from the new model, since
            // 0x29, 0x2a and 0x2c each contain 0x8.
            mDirtyFlags |= 0x8L;
        }
        // Observers of this binding hear that the model variable changed before the rebind is
        // queued.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setContract(@Nullable com.dalnenex.inkworks.ui.dialogs.pincode_validate.UserPincodeValidateContract Contract) {
        this.mContract = Contract;
        synchronized (this) {
            // No mask in executeBindings tests 0x10 (0x2f is 0x20|0x8|0x4|0x2|0x1), so a new
            // contract only leads to a pass that binds nothing. The click callbacks read mContract
            // when they fire.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 pincode, 1 password, 2 login.
        // Any other slot reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeModelPincode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1:
                return onChangeModelPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2:
                return onChangeModelLogin((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelPincode(androidx.databinding.ObservableField<java.lang.String> ModelPincode, int fieldId) {
        // Only fieldId 0, the whole-value notice an ObservableField sends on set, marks bit 0x1.
        // Returning true tells the base class to schedule a rebind.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeModelPassword(androidx.databinding.ObservableField<java.lang.String> ModelPassword, int fieldId) {
        // Same rule for the password field, setting bit 0x2.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeModelLogin(androidx.databinding.ObservableField<java.lang.String> ModelLogin, int fieldId) {
        // Same rule for the login field, setting bit 0x4.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and reset under the lock, so a change flagged during this pass sets
        // fresh bits and leads to another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelPincodeGet = null;
        java.lang.String modelPasswordGet = null;
        com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel model = mModel;
        java.lang.String modelLoginGet = null;
        com.dalnenex.inkworks.ui.dialogs.pincode_validate.UserPincodeValidateContract contract = mContract;
        androidx.databinding.ObservableField<java.lang.String> modelPincode = null;
        androidx.databinding.ObservableField<java.lang.String> modelPassword = null;
        androidx.databinding.ObservableField<java.lang.String> modelLogin = null;

        // 0x2f is the union of every bit that can require reading the model's fields.
        if ((dirtyFlags & 0x2fL) != 0) {


            // Taken when the pincode changed (0x1), the model changed (0x8) or on a full rebind
            // (0x20). For example, after setModel the flags are 0x8, 0x8 & 0x29 is nonzero, and
            // the pincode is re-read; the other two blocks match the same way.
            if ((dirtyFlags & 0x29L) != 0) {

                    if (model != null) {
                        // read model.pincode
                        modelPincode = model.getPincode();
                    }
                    // Re-registers slot 0 on each such pass, so the field of a replaced model is
                    // swapped out. With a null model, null is registered, which clears the slot.
                    updateRegistration(0, modelPincode);


                // A null field leaves modelPincodeGet null for the setText call below.
                if (modelPincode != null) {
                    // read model.pincode.get()
                    modelPincodeGet = modelPincode.get();
                }
            }
            if ((dirtyFlags & 0x2aL) != 0) {

                    if (model != null) {
                        // read model.password
                        modelPassword = model.getPassword();
                    }
                    updateRegistration(1, modelPassword);


                if (modelPassword != null) {
                    // read model.password.get()
                    modelPasswordGet = modelPassword.get();
                }
            }
            if ((dirtyFlags & 0x2cL) != 0) {

                    if (model != null) {
                        // read model.login
                        modelLogin = model.getLogin();
                    }
                    updateRegistration(2, modelLogin);


                if (modelLogin != null) {
                    // read model.login.get()
                    modelLoginGet = modelLogin.get();
                }
            }
        }
        // Click listeners and text watchers are installed only when 0x20 is set, which the
        // constructor requests through invalidateAll.
        if ((dirtyFlags & 0x20L) != 0) {

            this.closeDialog.setOnClickListener(mCallback3);
            // Only the InverseBindingListener is given and the before, on and after callbacks are
            // null. The watcher therefore only reports text changes back to the model.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, passwordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.pincode, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, pincodeandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.username, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, usernameandroidTextAttrChanged);
            this.validateData.setOnClickListener(mCallback4);
        }
        // These masks match the read blocks above, so a view is written exactly when its value was
        // re-read.
        if ((dirtyFlags & 0x2aL) != 0) {

            // TextViewBindingAdapter.setText skips the write when the text is unchanged. This
            // stops the watcher from echoing the model's own value back into it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.password, modelPasswordGet);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pincode, modelPincodeGet);
        }
        if ((dirtyFlags & 0x2cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.username, modelLoginGet);
        }
    }

    // callback impl OnClickListener
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor: 1 is the close view
        // and 2 the validate view. Other ids do nothing.
        switch (sourceId) {
            case 1: {
                // contract
                com.dalnenex.inkworks.ui.dialogs.pincode_validate.UserPincodeValidateContract contract = mContract;
                // contract != null
                boolean contractJavaLangObjectNull = false;

                // With no contract set, the close click is ignored.
                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {

                    contract.onCloseDialogClicked();
                }
                break;
            }
            case 2: {
                // model
                com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel model = mModel;
                // contract != null
                boolean contractJavaLangObjectNull = false;
                // contract
                com.dalnenex.inkworks.ui.dialogs.pincode_validate.UserPincodeValidateContract contract = mContract;

                // The model is read at click time and may be null. Its fields already hold the
                // view text that the inverse listeners pushed in as the user typed.
                contractJavaLangObjectNull = (contract) != (null);
                if (contractJavaLangObjectNull) {

                    contract.onValidateDataClicked(model);
                }
                break;
            }
        }
    }
}
