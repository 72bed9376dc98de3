/*
 * Shows the current form's photos and the device's media-store images in a grid, lets taps attach
 * or detach them through the form processor, and hands the list of detached paths to the renderer
 * when the dialog closes. onCreateView wires the grid, back button and listeners, then starts a
 * background task that builds one GalleryItem at a time and passes each to the main thread. Only
 * when that task finishes does the grid get its adapter and the title get its count. The click
 * handler, the task and the lifecycle callbacks share mFormProcessor, mGalleryItems and
 * mRemovedPaths. onDestroyView stops loading and unhooks the grid, while onDismiss reports
 * removals.
 */
package com.dalnenex.inkworks.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.list.GalleryListAdapter;
import com.dalnenex.inkworks.data.table.GalleryItem;
import com.dalnenex.inkworks.form.FormProcessor;
import com.dalnenex.inkworks.form.FormRenderer;
import com.dalnenex.inkworks.ui.InkworksButton;
import com.dalnenex.inkworks.ui.base.fragment.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The gallery dialog fragment, displays the form's photos and the device's gallery images and lets
 * the user attach or detach them. In tablet image descriptor mode, picking an image shows it and
 * closes the dialog.
 */
public class GalleryDialogFragment extends BaseDialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Callback that receives an image Uri; onCreateView fills mListener with the current form
     * processor, so that processor must implement it.
     */
    public interface OnFragmentInteractionListener {
        void onGalleryFragmentInteraction(Uri uri);
    }

    /**
     * Renderer that is notified of removed paths on dismissal and, in tablet mode, asked to
     * display the chosen image; onDestroy sets it to null.
     */
    private FormRenderer mFormRendererInstance = null;
    /**
     * Running load task; it is set to null when the task finishes or is cancelled, so a non-null
     * value means a load is still in progress.
     */
    private AsyncTask<Void, GalleryItem, Void> mAsync;
    /**
     * Assigned on the worker thread at the start of the load; the click handler can use it because
     * cells only become clickable once onPostExecute has set the adapter, after that assignment.
     */
    private FormProcessor mFormProcessor;
    /**
     * Items in the order they were published, form photos first and then device images, newest
     * added first; it is handed to the adapter and scanned to count attached items for the title.
     */
    private List<GalleryItem> mGalleryItems;
    private GridView mGridView;
    /**
     * Paths detached while the dialog is open; a path is added only if absent and is dropped again
     * when re-attached, so each path appears at most once. It outlives onDestroyView so that
     * onDismiss can still report it.
     */
    private List<String> mRemovedPaths = new ArrayList<>();
    /**
     * Switches the dialog to single-pick mode; it starts false and can only be turned on, never
     * back off.
     */
    private boolean mTabletImageDescriptor = false;
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment GalleryDialogFragment.
     */
    public static GalleryDialogFragment newInstance(FormRenderer formRendererInstance) {
        GalleryDialogFragment fragment = new GalleryDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The renderer lives in a field, not in the argument bundle. Only an instance built by this
        // method has it; one recreated through the empty constructor has it null.
        fragment.mFormRendererInstance = formRendererInstance;
        return fragment;
    }

    public void setTabletImageDescriptorTrue() {
        mTabletImageDescriptor = true;
    }

    public GalleryDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Any Throwable from inflation is caught. The user sees a toast, an empty View is returned
        // so the fragment still has a view, and dismissal is posted 100 ms later rather than done
        // during view creation.
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_gallery_dialog, container, false);
        } catch (Throwable throwable) {
            Log.w(GalleryDialogFragment.class.getName(), "onCreateView - Throwable inflating view: "
                    + throwable.toString(), throwable);
            if (mTabletImageDescriptor) mFormRendererInstance.clearActiveTabletImageView();
            Toast.makeText(getActivity(), getString(R.string.toast_error_load_gallery), Toast.LENGTH_LONG)
                    .show();
            // return blank view and dismiss dialog
            View blankView = new View(getActivity());
            blankView.postDelayed(new Runnable() {
                public void run() { dismiss(); }
            }, 100);
            return blankView;
        }

        mGridView = view.findViewById(R.id.galleryGrid);

        mListener = InkworksService.getInstance().getCurrentFormProcessor();

        // Frees the preview bitmap of every cell outside the visible window on each scroll
        // callback. Example: first 10 and visible 6 give last 15, so items 0–9 and 16 onward lose
        // their previews. The loop runs over the whole list on every call.
        final GridView.OnScrollListener mOSL = new GridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // get our custom adapter
                GalleryListAdapter adapter = (GalleryListAdapter) mGridView.getAdapter();
                int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                for (int j = 0; j < totalItemCount; j++) {
                    // release preview images outside the visible range
                    if (j < firstVisibleItem || j > lastVisibleItem) {
                        GalleryItem item = adapter.getItem(j);
                        item.setPreviewImage(null);
                    }
                }
            }
        };

        mGridView.setOnScrollListener(mOSL);

        InkworksButton backButton = view.findViewById(R.id.ibBackButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // A fresh list for each view creation; the load task appends to it through
        // onProgressUpdate.
        mGalleryItems = new ArrayList<GalleryItem>();
        mGridView.setClickable(true);

        // Set a click listener that toggles attaching the picture and update the dialog
        // title with the number picked
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In normal mode every tap toggles the item. In tablet mode an unchecked item is
                // toggled on, but an already checked one is left checked with attached false, so
                // it is shown and the dialog closes without a second attach call.
                boolean attached = true;
                // get our custom adapter
                GalleryListAdapter adapter = (GalleryListAdapter) mGridView.getAdapter();
                GalleryItem item = adapter.getItem(position);
                if (!mTabletImageDescriptor || !item.isChecked()) item.toggle();
                else attached = false;
                if (item.isChecked()) {
                    String filename = item.getPath();
                    if (attached) {
                        if (item.isFormPhoto()) {
                            mFormProcessor.attachFormPhoto(item.getFormPhotoUUID());
                        } else {
                            mFormProcessor.attachGalleryImage(item);
                        }
                        // A path that was detached earlier and is now attached again is taken off
                        // the removal list, so the renderer is not told to remove it.
                        if (mRemovedPaths.contains(filename)) mRemovedPaths.remove(filename);
                    }
                    // Tablet mode ends on the first checked pick: the image is displayed at its
                    // rotation and the dialog closes before the title is updated.
                    if (mTabletImageDescriptor) {
                        mFormRendererInstance.showDisplayAttachment(filename, item.getRotation());
                        dismiss();
                        return;
                    }
                } else {
                    if (item.isFormPhoto()) {
                        mFormProcessor.removeAttachedImage(item.getFormPhotoUUID());
                    } else {
                        mFormProcessor.removeAttachedImage(item);
                    }
                    String filename = item.getPath();
                    // Detaching records the path for checkRemovedImages in onDismiss; the contains
                    // check keeps repeated detaches from adding duplicates.
                    if (!mRemovedPaths.contains(filename)) mRemovedPaths.add(filename);
                }
                // The attached count is rebuilt by scanning every item rather than adjusted by
                // one, so it stays correct however the item got its state; three checked items
                // give "Photo Gallery - 3 attached".
                int picksAttached = 0;
                for (GalleryItem gItem : mGalleryItems) {
                    if (gItem.isChecked()) picksAttached++;
                }
                Dialog dialog = getDialog();
                // getDialog returns null when the fragment is not shown as a dialog, so the title
                // and grid check state are only updated while a dialog exists.
                if (null != dialog) {
                    String title = String.format("Photo Gallery - %d attached", picksAttached);
                    dialog.setTitle(title);
                    mGridView.setItemChecked(position, item.isChecked());
                    // refresh the clicked cell
                    adapter.getView(position, v, parent);
                }
            }
        });

        // Get Form Photos and device Gallery photos.
        mAsync = new AsyncTask<Void, GalleryItem, Void>() {
            // Loads the form photos first, then all device gallery images, newest first
            @Override
            protected Void doInBackground(Void... params) {

                // Fetched here on the worker thread; the click handler relies on this assignment.
                mFormProcessor = InkworksService.getInstance().getCurrentFormProcessor();

                // Get form photos
                // UUIDs from disk
                List<UUID> uuidsToLoad = mFormProcessor.getFormPhotos();

                // Each stored form photo becomes an item that starts checked only if its UUID is
                // among the attached form photos; its bitmap is generated on the worker thread
                // before the item is published.
                for (UUID uuid : uuidsToLoad) {
                    GalleryItem item = new GalleryItem();
                    item.setFormPhoto(true);
                    item.setFormPhotoUUID(uuid);
                    item.setPath(mFormProcessor.getFormPhotoPath(uuid));
                    item.setChecked(mFormProcessor.getAttachedFormPhotos().contains(uuid));
                    item.generateBitmap(getActivity());
                    publishProgress(item);
                }

                // Get device Gallery photos
                Cursor cursor = null;
                // what to retrieve
                String[] projection = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.MINI_THUMB_MAGIC,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.ORIENTATION
                };

                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                try {
                    // Queries all external images with an empty selection, ordered by date added,
                    // newest first; the finally block below closes the cursor even if reading
                    // throws or the task is cancelled.
                    cursor = getActivity().getContentResolver().query(baseUri, // what to get
                            projection, // which columns (_id, bucket_display_name, display_name, date_taken, mini_thumb_magic, _data, orientation)
                            "",  // no row selection
                            null, // populate ? args above
                            MediaStore.Images.Media.DATE_ADDED + " DESC");  // order by
                    // Now we have a cursor with all devices images
                    if (cursor.moveToFirst()) {
                        // Column indexes are looked up once before the loop; thumbColumn holds the
                        // row _ID, which serves as the thumb id for matching attached images.
                        int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                        int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                        // The cancellation check runs after each row, so a cancel during a row
                        // still finishes and publishes that row before the loop stops.
                        do {
                            // get the values
                            String bucketName = cursor.getString(bucketColumn);
                            String date = cursor.getString(dateColumn);
                            String name = cursor.getString(nameColumn);
                            int thumbId = cursor.getInt(thumbColumn);
                            String filePath = cursor.getString(dataColumn);
                            int rotation = cursor.getInt(orientationColumn);

                            // already attached images reuse their existing item
                            boolean loadedAlready = false;
                            // The attached gallery images are fetched again for each row. When one
                            // has this row's id, that same object is republished, keeping its
                            // checked state, so the grid and the form processor share the item.
                            List<GalleryItem> items = mFormProcessor.getAttachedGalleryImages();
                            for (GalleryItem item : items) {
                                if (item.getThumbId() == thumbId) {
                                    item.generateBitmap(getActivity());
                                    publishProgress(item);
                                    loadedAlready = true;
                                    break;
                                }
                            }

                            // if not, add it
                            if (!loadedAlready) {
                                // An image not yet attached gets a new unchecked item that takes
                                // its rotation from the media-store orientation column.
                                GalleryItem item = new GalleryItem();
                                item.setFormPhoto(false);
                                item.setThumbId(thumbId);
                                item.setPath(filePath);
                                item.setChecked(false);
                                item.setRotation(rotation);
                                item.generateBitmap(getActivity());
                                publishProgress(item);
                            }
                        } while (!isCancelled() && cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(GalleryItem... values) {
                super.onProgressUpdate(values);
                // Each publishProgress call passes a single item, so only values[0] is taken. An
                // item that arrives after onDestroyView cancelled the load is dropped.
                if (!isCancelled()) mGalleryItems.add(values[0]);
            }

            // AsyncTask skips onPostExecute after cancellation, so the adapter and title are only
            // set for a load that ran to the end; until then the grid stays empty.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                int picksAttached = 0;
                for (GalleryItem item : mGalleryItems) {
                    if (item.isChecked()) picksAttached++;
                }
                // build the custom adapter from the loaded list
                GalleryListAdapter adapter = new GalleryListAdapter(getActivity(), mGalleryItems);
                mGridView.setAdapter(adapter);

                getDialog().setTitle(
                        String.format("Photo Gallery - %d attached", picksAttached));
                // Clearing the field marks the load as finished, so onDestroyView does not try to
                // cancel a completed task.
                mAsync = null;
            }
        };
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        mAsync.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(GalleryDialogFragment.class.getName(), "onDestroyView()");
        // cancel(true) also interrupts the worker thread; onProgressUpdate then drops any late
        // items because isCancelled is true.
        if (mAsync != null) {
            mAsync.cancel(true);
            mAsync = null;
        }
        if (mGalleryItems != null) {
            // Each item is asked to stop its own pending bitmap work before the list is released.
            for (GalleryItem item : mGalleryItems) {
                item.cancelAsync();
            }
        }
        mGalleryItems = null;
        if (mGridView != null) {
            mGridView.setAdapter(null);
            mGridView.setOnScrollListener(null);
            mGridView.setOnItemClickListener(null);
            mGridView = null;
        }
        // The renderer and mRemovedPaths are left in place here because onDismiss still reads
        // them; onDestroy clears them.
        mListener = null;
        mFormProcessor = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(GalleryDialogFragment.class.getName(), "onDestroy()");
        // After this, the null checks in onDismiss skip every renderer call.
        mFormRendererInstance = null;
        mRemovedPaths = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(GalleryDialogFragment.class.getName(), "onDismiss()");
        // Both renderer calls are guarded because dismissal can come after onDestroy has cleared
        // the renderer or the path list.
        if (mFormRendererInstance != null) {
            if (mTabletImageDescriptor) mFormRendererInstance.clearActiveTabletImageView();
            if (mRemovedPaths != null) mFormRendererInstance.checkRemovedImages(mRemovedPaths);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public class MultiChoice implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            // update the subtitle with the number of selected images
            final int checkedCount = mGridView.getCheckedItemCount();
            // A count of 1 reads "One image selected"; any other count, including 0, uses the
            // number, for example "3 images selected".
            switch (checkedCount) {
                case 1:
                    mode.setSubtitle("One image selected");
                    break;
                default:
                    mode.setSubtitle(checkedCount + " images selected");
                    break;
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every action item is reported as handled without any action being taken.
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Set the title and subtitle for the CAB
            mode.setTitle("Select images");
            // Starts with the single-image subtitle; onItemCheckedStateChanged replaces it
            // whenever the checked count changes.
            mode.setSubtitle("One image selected");
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }
}
