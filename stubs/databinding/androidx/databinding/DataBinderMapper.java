/*
 * Replacement for the data-binding runtime's DataBinderMapper (the runtime is served by no
 * registry): turns a layout's root view into its generated binding.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /**
     * This stub has only this single-view lookup; the library's mapper also declares lookups by
     * view array and by tag.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
