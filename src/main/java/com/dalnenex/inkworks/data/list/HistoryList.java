/*
 * Shows transaction history rows with form name, prepop name, start, saved and sent dates, and a
 * status label with a coloured icon. At construction the list is padded with new transactions
 * until it holds as many rows as fit the display height. Rows whose column index and prepop id are
 * both -1 are drawn empty and left clickable. A selected position is stored, and setting it
 * redraws the list; views are recycled through a holder kept in each row's tag.
 */
package com.dalnenex.inkworks.data.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.ui.CustomImageView;
import com.dalnenex.inkworks.util.FontCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryList extends ArrayAdapter<Transaction> {
    private List<Transaction> mList;
    private Context mContext;
    /**
     * Starts at -1, meaning no selection.
     */
    private int mSelectedPosition= -1;


    public HistoryList(Context context,
                       List<Transaction> transactionsList) {
            // A null context falls back to the main instance from InkworksService, and a null list
            // to a new empty one, both here and for the fields below.
            super((context != null) ?  context : InkworksService.getInstance().getMainInstance(), R.layout.history_item_layout,(transactionsList != null) ? transactionsList :  new ArrayList<Transaction>());

        mList = (transactionsList != null) ? transactionsList : new ArrayList<Transaction>();
        // The full display height, not the list's own height, sets how many rows fit. Worked
        // example: a 1920 pixel display with a 96 pixel row height gives 20 rows, so a list of 5
        // transactions gets 15 blank ones; integer division drops any partial row.
        int viewHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int cellHeight = (int)getContext().getResources().getDimension(R.dimen.history_item_height);
        int counts = viewHeight/cellHeight;
        // pad the list with empty rows so it fills the screen
        if (mList.size() < counts) {
            int missing = counts - mList.size();
            for (int i=0; i < missing ;i++) {
                // The blank rows are added to the list the caller passed in, so the caller sees
                // them too.
                mList.add(new Transaction());
            }
        }
        mContext = (context != null) ?  context : InkworksService.getInstance().getMainInstance();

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
            convertView = inflater.inflate(R.layout.history_item_layout, parent, false);

            holder = new ViewHolder();
            Typeface Lato_Regular = FontCache.get("Lato Family/Lato-Regular.ttf", mContext);

            holder.mainLayout = (LinearLayout)convertView.findViewById(R.id.llMainItemLayout);

            holder.textFormName = (TextView) convertView.findViewById(R.id.textFormName);
            holder.textPrepopID = (TextView) convertView.findViewById(R.id.textPrepopID);
            holder.textSentDate = (TextView) convertView.findViewById(R.id.textDateSent);
            holder.textSavedDate = (TextView) convertView.findViewById(R.id.textDateSaved);
            holder.textAddedDate = (TextView) convertView.findViewById(R.id.textDateStarted);
            holder.textStatus = (TextView) convertView.findViewById(R.id.textStatus);

            holder.imgStatus = (CustomImageView) convertView.findViewById(R.id.imgStatus);;

            holder.textFormName.setTypeface(Lato_Regular);
            holder.textSentDate.setTypeface(Lato_Regular);
            holder.textSavedDate.setTypeface(Lato_Regular);
            holder.textAddedDate.setTypeface(Lato_Regular);
            holder.textStatus.setTypeface(Lato_Regular);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Dates show as day/month/year with 24-hour time down to seconds, in the device's default
        // locale.
        SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Transaction currItem = mList.get(position);

        // Blank rows clear every text and the status icon, so a recycled view shows nothing from
        // its last row. Making the row itself clickable lets it consume the touch, so the list's
        // item-click listener does not fire for it; real rows are set non-clickable so it does.
        if (currItem.getColumnIndex() == -1 && currItem.getPrepopId() ==-1) {
            convertView.setClickable(true);

            holder.textFormName.setText("");
            holder.textPrepopID.setText("");
            holder.textAddedDate.setText("");
            holder.textSavedDate.setText("");
            holder.textSentDate.setText("");
            holder.textStatus.setText("");

            holder.imgStatus.setBackgroundColor(Color.TRANSPARENT);
            holder.imgStatus.setImageDrawable(null);

        }
        else {
            convertView.setClickable(false);

            holder.textFormName.setText(currItem.getFormName());
            holder.textPrepopID.setText(currItem.getPrepopName());

            holder.textAddedDate.setText(sdf.format(currItem.getAddedDate()));
            // A missing saved date shows as empty text.
            holder.textSavedDate.setText(currItem.getSavedDateTime() != null ? sdf.format(currItem.getSavedDateTime()) : "");
            // Only Sent and AutoSaved rows show a sent date; every other status shows <N/A>.
            holder.textSentDate.setText(currItem.getStatus().equals("Sent") || currItem.getStatus().equals("AutoSaved") ? sdf.format(currItem.getSentDate()) : "<N/A>");

            holder.textStatus.setText(currItem.getStatus());

            // Each of the four known statuses sets a background colour and a matching icon; any
            // other status changes neither.
            switch (currItem.getStatus()) {
                case "Parked":
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.ship_cove));
                    holder.imgStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.inkwrx_history_status_icon_parked_2x));
                    break;
                case "Sending":
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                    holder.imgStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.inkwrx_history_status_icon_pending_2x));
                    break;
                case "Sent":
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.medium_purple));
                    holder.imgStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.inkwrx_history_status_icon_sent_2x));
                    break;
                case "AutoSaved":
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.сornflower_blue));
                    holder.imgStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.status_icon_autosave_2x));
                    break;
            }

        }

        // The first row gets the top-item drawable and all others plain white; both branches are
        // needed because recycled views move between positions.
        if (position == 0) {
            holder.mainLayout.setBackground(mContext.getResources().getDrawable(R.drawable.history_top_item_background));
        }
        else {
            holder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Transaction getItem(int position) {
        return mList.get(position);
    }

    public List<Transaction> getList() {
        return mList;
    }

    /**
     * Replaces the list read by getCount, getItem and getView without padding it or calling
     * notifyDataSetChanged. ArrayAdapter's own add, remove and filter still act on the list given
     * to the constructor.
     */
    public void setList(List<Transaction> list) {
        this.mList = list;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are added or removed.
        return position;
    }

    private class ViewHolder {
        public LinearLayout mainLayout;
        public TextView textFormName;
        public TextView textPrepopID;
        public TextView textSentDate;
        public TextView textSavedDate;
        public TextView textAddedDate;
        public TextView textStatus;
        public CustomImageView imgStatus;
    }
}
