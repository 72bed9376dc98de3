/*
 * Turns a list of entries that are either folders or forms into rows sharing one inflated layout,
 * with a view holder cached in each row's tag so recycled rows skip the view lookups. Each row is
 * styled by whether its entry has a folder item. Folders show their name, a folder icon and their
 * child form count; forms show the form name, a form icon and no count. Positions are list
 * indices, and -1 is answered with null.
 */
package com.dalnenex.inkworks.data.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.data.table.FolderItem;
import com.dalnenex.inkworks.data.table.FormListItem;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.util.FontCache;

import java.util.List;

public class EFormListItem extends ArrayAdapter<FormListItem> {

    private final Context mContext;
    private List<FormListItem> mItems;

    // Constructor
    public EFormListItem(Context c, List<FormListItem> list) {
        super(c, R.layout.eform_list_item, list);
        mContext = c;
        mItems = list;
    }

    @Override
    public int getCount() {
        // Gives the same value as the list size; the array from toArray is used only for its
        // length.
        return mItems.toArray().length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Hold View if it's recycled
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.form_list_item, parent, false);

            holder = new ViewHolder();
            // The typeface is applied only when a row is inflated; recycled rows keep it on their
            // holder's text view.
            Typeface Lato_Regular = FontCache.get("Lato Family/Lato-Regular.ttf", mContext);

            holder.imagePreview = (ImageView) convertView.findViewById(R.id.ivItemIcon);
            holder.textFormName = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.textFormName.setTypeface(Lato_Regular);
            holder.textFolderChildFormCount = ((TextView) convertView.findViewById(R.id.tvItemCount));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FormListItem currItem = mItems.get(position);

        // An entry with no folder item is drawn as a form. Both branches set every view, including
        // backgrounds and the count text, because a recycled row may last have shown the other
        // kind.
        if (currItem.getFolderItem() == null) {

            // Form
            convertView.findViewById(R.id.item_root_linear_layout).setBackgroundResource(R.drawable.formlist_selector_form);
            convertView.findViewById(R.id.iconBackground).setBackgroundResource(R.drawable.form_item_icon_background);
            InkworksListItem formItem = currItem.getInkworksListItem();

            holder.textFormName.setText(formItem.getFormName());
            holder.imagePreview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_group_form_new));
            holder.textFolderChildFormCount.setText("");

        } else {

            // Folder
            convertView.findViewById(R.id.item_root_linear_layout).setBackgroundResource(R.drawable.formlist_selector_folder);
            convertView.findViewById(R.id.iconBackground).setBackgroundResource(R.drawable.folder_item_icon_background);
            FolderItem currFolder = currItem.getFolderItem();

            holder.textFormName.setText(currFolder.getName());
            holder.imagePreview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_folder));
            // Prefixing an empty string turns the numeric count into text, since passing an int
            // straight to setText would be read as a string resource id.
            holder.textFolderChildFormCount.setText("" + currFolder.getChildFormCount());

        }

        return convertView;
    }

    @Override
    public FormListItem getItem(int position) {
        // -1 is the adapter-view value for no position; any other out-of-range position still
        // throws from List.get.
        if (position == -1) {
            return null;
        } else {
            return mItems.get(position);
        }
    }

    static class ViewHolder {
        public ImageView imagePreview;
        public TextView textFormName;
        public TextView textFolderChildFormCount;
    }

    // Intentionally empty.
    public void setVelocity(int velocity) {
    }
}
