/*
 * Shows gallery items as fixed-size square cells, each with a preview image and a small type icon,
 * and offers per-position lookups of an item's path, thumbnail id and form-photo UUID. Previews
 * come from the item's cached bitmap when it has one; otherwise the item is given the image view
 * to fill. Every cell uses one layout, and item ids are just positions.
 */
package com.dalnenex.inkworks.data.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.data.table.GalleryItem;
import com.dalnenex.inkworks.ui.CustomImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GalleryListAdapter extends ArrayAdapter<GalleryItem> {
    private Context mContext;
    private List<GalleryItem> mList;
    /**
     * Side length in pixels of every cell, applied as layout params when a cell is inflated.
     */
    public final static int IMAGE_SIZE_PX = 200;
    private List<Integer> mSelectedItems = new ArrayList<>();

    public GalleryListAdapter(Context context, List<GalleryItem> list) {
        super(context, R.layout.gallery_item, list);
        mList = list;
        mContext = context;
    }

    /**
     * Only form photos carry a UUID; any other item gives null.
     */
    public UUID getUUID(int position) {
        GalleryItem item = mList.get(position);
        UUID uuid = null;
        if (item.isFormPhoto()) {
            uuid = item.getFormPhotoUUID();
        }
        return uuid;
    }

    public String getPath(int position) {
        return mList.get(position).getPath();
    }

    public Integer getPhotoId(int position) {
        return mList.get(position).getThumbId();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Hold View if it's recycled
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent discards the layout's root layout attributes, which is why
            // explicit 200 by 200 pixel params are set just below.
            convertView = inflater.inflate(R.layout.gallery_item, null, false);

            holder = new ViewHolder();
            holder.previewImage = (CustomImageView) convertView.findViewById(R.id.imagePreview);
            holder.typeImage = (CustomImageView) convertView.findViewById(R.id.imageType);

            convertView.setTag(holder);

            // fix height & width for image.
            convertView.setLayoutParams(new AbsListView.LayoutParams(IMAGE_SIZE_PX, IMAGE_SIZE_PX));

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GalleryItem currItem = mList.get(position);

        // Checked items show the attach icon at full opacity. Unchecked ones show a camera icon
        // for form photos or a gallery icon otherwise, at half opacity.
        holder.typeImage.setImageDrawable(mContext.getResources().getDrawable(currItem.isChecked() ? R.drawable.inkwrx_bar_icon_attach_active_2x : (currItem.isFormPhoto() ? R.drawable.bar_icon_camera_2x : R.drawable.bar_icon_gallery_2x)));
        holder.typeImage.setAlpha(currItem.isChecked() ? 1.0f : 0.5f );


        Bitmap previewImg = currItem.getBitmap();

        // Without a cached bitmap, the item is handed the image view to populate itself.
        if (previewImg == null) {

            currItem.setPreviewImage(holder.previewImage);

        } else {

            holder.previewImage.setImageBitmap(previewImg);
        }

        return convertView;
    }

    class ViewHolder {
        CustomImageView previewImage;
        CustomImageView typeImage;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
