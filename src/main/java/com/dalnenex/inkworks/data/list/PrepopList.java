/*
 * Shows prepop forms as two-column rows, filling one column with the form's prepop name and the
 * other with a string looked up for that form in a map the caller supplies. Like the history list,
 * it pads the list with new forms at construction so the rows fill the display height. Rows whose
 * column index and prepop id are both -1 are drawn empty and clickable. Views are recycled through
 * a holder kept in each row's tag.
 */
package com.dalnenex.inkworks.data.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.util.FontCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrepopList extends ArrayAdapter<PrepopForm> {
    private List<PrepopForm> mList;
    private Context mContext;
    private int mSelectedPosition = -1;
    private HashMap<PrepopForm, String> mFieldCount = new HashMap<>();


    public PrepopList (Context context,
                       List<PrepopForm> prepopList, HashMap<PrepopForm, String> fieldCount) {
        super((context != null) ? context : InkworksService.getInstance().getMainInstance(), R.layout.prepop_item_layout, (prepopList != null) ? prepopList : new ArrayList<PrepopForm>());

        mList = (prepopList != null) ? prepopList : new ArrayList<PrepopForm>();
        // The caller's map is kept by reference, so later changes to it appear at the next redraw.
        mFieldCount = fieldCount;

        int viewHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int cellHeight = (int) getContext().getResources().getDimension(R.dimen.history_item_height);
        // With a 1920 pixel display and a 96 pixel row height, 20 rows fit, and a list of 3 forms
        // gets 17 blank ones added to the caller's own list.
        int counts = viewHeight / cellHeight;
        // pad the list with empty rows so it fills the screen
        if (mList.size() < counts) {
            int missing = counts - mList.size();
            for (int i = 0; i < missing; i++) {
                mList.add(new PrepopForm());
            }
        }
        mContext = (context != null) ? context : InkworksService.getInstance().getMainInstance();

    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Hold View if it's recycled
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.prepop_item_layout, parent, false);

            holder = new ViewHolder();
            Typeface Lato_Regular = FontCache.get("Lato Family/Lato-Regular.ttf", mContext);

            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.llMainItemLayout);

            holder.textPrepopName = (TextView) convertView.findViewById(R.id.textPrepopName);
            holder.textPrepopID = (TextView) convertView.findViewById(R.id.textPrepopID);

            holder.textPrepopID.setTypeface(Lato_Regular);
            holder.textPrepopName.setTypeface(Lato_Regular);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PrepopForm currItem = mList.get(position);

        // Blank rows are cleared and made clickable, so they consume touches instead of firing the
        // list's item-click listener.
        if (currItem.getColumnIndex() == -1 && currItem.getPrepopId() == -1) {
            convertView.setClickable(true);

            holder.textPrepopName.setText("");
            holder.textPrepopID.setText("");

        } else {
            convertView.setClickable(false);

            // The view with the name id shows the map's string for this form, and the view with
            // the ID id shows the prepop name. A form with no entry in the map shows the text
            // null, from string concatenation.
            holder.textPrepopName.setText("" + mFieldCount.get(currItem));
            holder.textPrepopID.setText(currItem.getPrepopName());

        }

        // Recycled rows move between positions, so both backgrounds are always set.
        if (position == 0) {
            holder.mainLayout.setBackground(mContext.getResources().getDrawable(R.drawable.history_top_item_background));
        } else {
            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PrepopForm getItem(int position) {
        return mList.get(position);
    }

    public List<PrepopForm> getList() {
        return mList;
    }

    /**
     * Swaps the list the adapter reads without padding it or redrawing; the caller triggers the
     * redraw.
     */
    public void setList(List<PrepopForm> list) {
        this.mList = list;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<PrepopForm, String> getmFieldCount() {
        return mFieldCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public LinearLayout mainLayout;
        public TextView textPrepopName;
        public TextView textPrepopID;
    }
}
