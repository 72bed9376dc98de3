/*
 * Builds, off the main thread, the list shown for one parent key passed as params[0]. Folders come
 * first, sorted by name ignoring case, and each gets a child count and a summary of its forms. The
 * user's forms under that key follow, sorted by form name. Any exception makes the background
 * result null, and onPostExecute turns that into an empty list before handing it to the
 * GetFormListHandler.
 */
package com.dalnenex.inkworks.data.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.EFormListDataSource;
import com.dalnenex.inkworks.data.FolderDataSource;
import com.dalnenex.inkworks.data.table.FolderItem;
import com.dalnenex.inkworks.data.table.FormListItem;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.fragments.content.FormListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetFormListItemListAsync extends AsyncTask<Long, Void, List<FormListItem>> {

    private Context mContext;
    private GetFormListHandler mGetFormListHandler;
    /**
     * all loads folders and then forms, while folders or forms loads only that section.
     */
    private FormListFragment.FormListState mFormListState;

    public GetFormListItemListAsync(Context context, GetFormListHandler handler,
                                    FormListFragment.FormListState formListState) {

        mContext = context;
        mGetFormListHandler = handler;
        mFormListState = formListState;
    }

    @Override
    protected List<FormListItem> doInBackground(Long... params) {

        List<FormListItem> formListItems = new ArrayList<>();

        EFormListDataSource datasource = new EFormListDataSource(mContext);

        try {
            datasource.open(false); //Open to read only

            //Load Folders First
            if(mFormListState == FormListFragment.FormListState.all
                    || mFormListState == FormListFragment.FormListState.folders){
                FolderDataSource folderDataSource = new FolderDataSource(mContext);

                try {
                    folderDataSource.open(false);

                    // Folders are wrapped and appended in this sorted order, so they come before
                    // every form in the result.
                    List<FolderItem> folderList = folderDataSource.getFolderList(params[0]);

                    Collections.sort(folderList, new Comparator<FolderItem>() {
                        @Override
                        public int compare(FolderItem folderItem, FolderItem t1) {
                            return folderItem.getName().compareToIgnoreCase(t1.getName());
                        }
                    });

                    for(FolderItem item : folderList) {
                        // The folder's own row index is the parent key for the forms it holds,
                        // which keep the order the data source returns.
                        List<InkworksListItem> formItemList =
                            datasource.getUserRenderedItems(InkworksService.getInstance().getLoggedInUser(),
                                    item.getColumnIndex());

                        int count = formItemList.size();
                        item.setChildFormCount(count);
                        // For example, 0 forms gives "Folder contains no forms", forms A, B, C
                        // give "Forms: A, B, C", and 5 forms give "Forms: A, B and 3 more",
                        // because from a count of 4 only the first two names are listed.
                        if(count == 0) {
                            item.setDescription("Folder contains no forms");
                        }
                        else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Forms: ");
                            InkworksListItem listItem = formItemList.get(0);
                            sb.append(listItem.getFormName());
                            if(count < 4) {
                                for(int i = 1; i < count; i++) {
                                    listItem = formItemList.get(i);
                                    sb.append(", ");
                                    sb.append(listItem.getFormName());
                                }
                            }
                            else {
                                InkworksListItem second = formItemList.get(1);
                                sb.append(", ");
                                sb.append(second.getFormName());
                                sb.append(" and ");
                                sb.append(count - 2);
                                sb.append(" more");
                            }
                            item.setDescription(sb.toString());
                            Log.d(GetFormListItemListAsync.class.getName(),
                                    "description: " + item.getDescription());
                        }

                        FormListItem formListItem = new FormListItem(item);
                        formListItems.add(formListItem);
                    }

                } catch (Exception ex) {
                    // Returning here skips the form section. Both finally blocks still run,
                    // closing the folder source and then the main source.
                    return null;
                } finally {
                    folderDataSource.close();
                }
            }
            if(mFormListState == FormListFragment.FormListState.all
                    || mFormListState == FormListFragment.FormListState.forms) {

                // These are the forms directly under the parent key, appended after any folders.
                List<InkworksListItem> formItemList = datasource.getUserRenderedItems(InkworksService.getInstance()
                        .getLoggedInUser(), params[0]);

                Collections.sort(formItemList, new Comparator<InkworksListItem>() {
                    @Override
                    public int compare(InkworksListItem inkworksListItem, InkworksListItem t1) {
                        return inkworksListItem.getFormName().compareToIgnoreCase(t1.getFormName());
                    }
                });

                for (InkworksListItem item : formItemList) {

                    FormListItem formListItem = new FormListItem(item);
                    formListItems.add(formListItem);
                }
            }
        }
        catch (Exception ex) {

            // A failure here discards folders already collected, so the caller never gets a
            // partial list.
            formListItems = null;
        }
        finally {
            datasource.close();
        }

        return formListItems;
    }

    @Override
    protected void onPostExecute(List<FormListItem> formListItems) {

        super.onPostExecute(formListItems);

        // Null means the background load failed, so the handler always receives a list.
        if (formListItems == null) {
            formListItems = new ArrayList<>();
        }
        mGetFormListHandler.handleFormList(formListItems);
    }

    /**
     * The caller implements this to receive the finished list on the main thread.
     */
    public interface GetFormListHandler {
        void handleFormList(List<FormListItem> formListItems);
    }
}
