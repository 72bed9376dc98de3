/*
 * Shows one list entry as either a folder or a form. executeBindings checks whether the item's
 * folderItem is null and picks the background, icon and name source from that. A null folderItem,
 * or a null item, is shown as a form: form selector, form icon, and the form name from the
 * inkworks list item. Otherwise the entry gets the folder selector, the folder icon and the
 * folder's name. setItem sets bit 0x1 and requests a rebind. childCount is found by id but never
 * written here.
 */
package com.dalnenex.inkworks.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnenex.inkworks.R;

public class ItemPatientFormsBindingImpl extends ItemPatientFormsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only childCount is stored by id, at slot 3. The container, icon and name take slots 0 to
        // 2, the ones whose tags the constructor clears.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.childCount, 3);
    }

    public ItemPatientFormsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPatientFormsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0, so nothing is observed and onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        this.baseLayout.setTag(null);
        this.formName.setTag(null);
        this.imageIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the "null" bit. It falls inside the 0x3 mask, so a full invalidate
                // recomputes all three views.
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
        // 2 is the id setItem passes to notifyPropertyChanged. Any other id returns false.
        if (2 == variableId) {
            setItem((com.dalnenex.inkworks.data.table.FormListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.dalnenex.inkworks.data.table.FormListItem Item) {
        // The item is stored before bit 0x1 is set, so the next pass reads the new value.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and reset under the lock, so calls to setItem during binding are
        // kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String ItemInkworksListItemFormName = null;
        java.lang.String ItemFolderItemName = null;
        // This single boolean decides the background, the icon and which name is shown.
        boolean ItemFolderItemNull = false;
        android.graphics.drawable.Drawable baseLayoutItemFolderItemNullBaseLayoutAndroidDrawableFormlistSelectorFormBaseLayoutAndroidDrawableFormlistSelectorFolder = null;
        android.graphics.drawable.Drawable imageIconItemFolderItemNullImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFormIcon2xImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFolderIcon2x = null;
        com.dalnenex.inkworks.data.table.FolderItem ItemFolderItem = null;
        com.dalnenex.inkworks.data.table.FormListItem Item = mItem;
        com.dalnenex.inkworks.data.table.InkworksListItem ItemInkworksListItem = null;

        if ((dirtyFlags & 0x3L) != 0) {



            // If Item is null, ItemFolderItem stays null, so a missing item takes the form path.
            if (Item != null) {
                // read Item.folderItem
                ItemFolderItem = Item.getFolderItem();
            }


            // read (Item.folderItem == null)
            ItemFolderItemNull = (ItemFolderItem) == (null);
        // The extra bits (0x8, 0x20 and 0x80 for a form; 0x4, 0x10 and 0x40 for a folder) are set
        // only in the local copy, not in mDirtyFlags. They decide which name lookup runs below.
        // For example, with folderItem null, 0x80 is set and 0x40 is not, so only the form name is
        // read.
        if((dirtyFlags & 0x3L) != 0) {
            if(ItemFolderItemNull) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                        // Each drawable is loaded through AppCompatResources using the context of
                        // the view it will be set on.
                        baseLayoutItemFolderItemNullBaseLayoutAndroidDrawableFormlistSelectorFormBaseLayoutAndroidDrawableFormlistSelectorFolder = androidx.appcompat.content.res.AppCompatResources.getDrawable(baseLayout.getContext(), R.drawable.formlist_selector_form);
                        imageIconItemFolderItemNullImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFormIcon2xImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFolderIcon2x = androidx.appcompat.content.res.AppCompatResources.getDrawable(imageIcon.getContext(), R.drawable.form_form_icon_2x);
                    }
                else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                        baseLayoutItemFolderItemNullBaseLayoutAndroidDrawableFormlistSelectorFormBaseLayoutAndroidDrawableFormlistSelectorFolder = androidx.appcompat.content.res.AppCompatResources.getDrawable(baseLayout.getContext(), R.drawable.formlist_selector_folder);
                        imageIconItemFolderItemNullImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFormIcon2xImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFolderIcon2x = androidx.appcompat.content.res.AppCompatResources.getDrawable(imageIcon.getContext(), R.drawable.form_folder_icon_2x);
                    }
            }

        }

        // Form path: reads Item.inkworksListItem.formName. The name stays null if either link is
        // missing.
        if ((dirtyFlags & 0x80L) != 0) {



                if (Item != null) {
                    // read Item.inkworksListItem
                    ItemInkworksListItem = Item.getInkworksListItem();
                }


                if (ItemInkworksListItem != null) {
                    // read Item.inkworksListItem.formName
                    ItemInkworksListItemFormName = ItemInkworksListItem.getFormName();
                }
        }
        // Folder path: 0x40 is set only when folderItem is non-null, so getName is reached here.
        // The null check still guards it.
        if ((dirtyFlags & 0x40L) != 0) {



                if (ItemFolderItem != null) {
                    // read Item.folderItem.name
                    ItemFolderItemName = ItemFolderItem.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The background and the icon are set as a pair, so the two always come from the same
            // branch.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.baseLayout, baseLayoutItemFolderItemNullBaseLayoutAndroidDrawableFormlistSelectorFormBaseLayoutAndroidDrawableFormlistSelectorFolder);
            // The ternary picks the name that matches the branch just taken; the other name is
            // still null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.formName, (ItemFolderItemNull) ? (ItemInkworksListItemFormName) : (ItemFolderItemName));
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageIcon, imageIconItemFolderItemNullImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFormIcon2xImageIconAndroidxAppcompatContentResResourcesGetDrawableImageIconContextFormFolderIcon2x);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Item
        flag 1 (0x2L): null
    flag mapping end*/
}
