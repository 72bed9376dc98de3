/*
 * Shows a list of forms and folders for one folder level, filtered by a tab (all, forms or
 * folders), with a preview panel and action buttons for the selected entry. refreshFormList starts
 * a GetFormListItemListAsync with the folder's column index, and the task calls back
 * handleFormList, which counts folders, sets the title, installs a fresh adapter and clears the
 * preview panel. Tapping an entry fills the panel and chooses which buttons show. Tapping it
 * again, or pressing Open, either navigates to the form view or descends into the folder and
 * reloads. Button actions go as string keys to the main instance held by InkworksService, and the
 * service also carries the current folder between screens. handleFormList uses the views found in
 * onCreateView, so loads start from there or later.
 */
package com.dalnenex.inkworks.fragments.content;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.GetFormListItemListAsync;
import com.dalnenex.inkworks.data.list.EFormListItem;
import com.dalnenex.inkworks.data.table.FolderItem;
import com.dalnenex.inkworks.data.table.FormListItem;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.folders.FolderActionManager;
import com.dalnenex.inkworks.fragments.ContentFragment;
import com.dalnenex.inkworks.ui.CustomButton;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

@SuppressWarnings("unused")
public class FormListFragment extends ContentFragment
        implements GetFormListItemListAsync.GetFormListHandler, TwoWayView.TwoWayVelocityHandler {

    /**
     * Adapter built by each handleFormList call and kept so setVelocity can pass scroll velocity
     * to it; cleared in onDestroyView.
     */
    private EFormListItem mEFormListItem;

    private ListView mPreviewList;
    private ImageView mImageViewSelected;
    private TextView mTextViewSelected;
    private CustomButton mButtonOpen, mButtonViewPrepops, mButtonMoveToFolder, buttonCopyToFolder, buttonDeleteForm;
    /**
     * The load now running, or null when none is. refreshFormList cancels the previous task before
     * replacing it, and handleFormList and onDestroyView reset it to null.
     */
    private GetFormListItemListAsync mGetFormListItemListAsync = null;
    /**
     * When non-null, passed along with the form on FORM_VIEW navigation; kept across view
     * recreation and cleared only in onDestroy.
     */
    private String mOrderNumber = null;
    /**
     * Entry shown in the preview panel. The item click handler compares against it by reference to
     * detect a second tap, and every completed load resets it to null.
     */
    private FormListItem mSelectedFormListItem;
    private HashMap<InkworksListItem, Integer> mPrepopCounts = new HashMap<>();
    /**
     * Tab filter handed to the load task; starts as all, matching the highlighted button in
     * onCreateView.
     */
    private FormListState mFormListState = FormListState.all;
    /**
     * Folders in the last loaded list, counted only up to two, so it holds 0, 1 or 2 and 2 means
     * "two or more".
     */
    private int mFolderCount = 0;

    public enum FormListState {all, forms, folders}

    public CustomButton buttonAll = null;
    private CustomButton buttonForms = null;
    private CustomButton buttonFolders = null;
    /**
     * Folder whose contents are listed; a column index of -1 marks the top-level placeholder built
     * by setFolderItem(null).
     */
    private FolderItem mFolderItem;
    /**
     * Resolved from resources in onCreateView; -1 until then, so the tab listeners depend on the
     * view having been created.
     */
    private int colourWhite = -1;
    private int colourDarkBlue = -1;

    private LinearLayout buttonLayout = null;
    private LinearLayout folderButtonLayout = null;

    /**
     * Last orientation applied by onConfigurationChanged; -1 until the first configuration change
     * arrives.
     */
    private int currentOrientation = -1;

    /**
     * Starts at the top-level placeholder folder. setFolderItem(null) reads the logged-in user
     * from InkworksService, so the service must exist when the fragment is constructed.
     */
    public FormListFragment() {
        setTitle("FORMS");
        setFolderItem(null);
    }

    public static FormListFragment newInstance() {
        FormListFragment fragment = new FormListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setmOrderNumber(String mOrderNumber) {
        this.mOrderNumber = mOrderNumber;
    }

    /**
     * Reads the list's checked position, which single-choice mode keeps. With nothing checked,
     * ListView reports INVALID_POSITION (-1), and the adapter receives that value.
     */
    public FormListItem getSelectedItem() {
        return ((EFormListItem) mPreviewList.getAdapter()).getItem(mPreviewList.getCheckedItemPosition());
    }

    public FolderItem getFolderItem() {
        return mFolderItem;
    }

    /**
     * Null is replaced by a placeholder with column index -1, parent -1, name "FORMS" and the
     * logged-in user, so mFolderItem is never left null by this setter.
     */
    public void setFolderItem(FolderItem folderItem) {
        if (folderItem == null) {
            folderItem = new FolderItem();
            folderItem.setColumnIndex(-1L);
            folderItem.setName("FORMS");
            folderItem.setUsername(InkworksService.getInstance().getLoggedInUser());
            folderItem.setParent(-1L);
        }
        mFolderItem = folderItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("WTF", "onCreateView");
        View v = inflater.inflate(R.layout.fragment_form_list, null);


        mPreviewList = (ListView) v.findViewById(R.id.listPreviews);
        // Single choice keeps one checked row, which getSelectedItem depends on.
        mPreviewList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        buttonLayout = (LinearLayout) v.findViewById(R.id.formButtonLayout);
        folderButtonLayout = (LinearLayout) v.findViewById(R.id.folderButtonLayout);

        // Sets the initial orientation from the current configuration; later rotations are handled
        // in onConfigurationChanged.
        setButtonLayoutOrientation(buttonLayout);
        setButtonLayoutOrientation(folderButtonLayout);

        buttonAll = (CustomButton) v.findViewById(R.id.bAll);
        buttonForms = (CustomButton) v.findViewById(R.id.bForms);
        buttonFolders = (CustomButton) v.findViewById(R.id.bFolders);
        colourDarkBlue = getActivity().getResources().getColor(R.color.black_pearl);
        colourWhite = getActivity().getResources().getColor(R.color.White);

        mImageViewSelected = (ImageView) v.findViewById(R.id.ivSelectedPreview);
        mTextViewSelected = (TextView) v.findViewById(R.id.tvSelectedName);

        mButtonOpen = (CustomButton) v.findViewById(R.id.bOpen);
        mButtonViewPrepops = (CustomButton) v.findViewById(R.id.bViewPrepop);
        mButtonMoveToFolder = (CustomButton) v.findViewById(R.id.bMoveToFolder);
        buttonCopyToFolder = (CustomButton) v.findViewById(R.id.copyToFolder);
        buttonDeleteForm = (CustomButton) v.findViewById(R.id.deleteForm);

        // Initial tab look: "all" filled dark blue with white text. The cast assumes the button
        // background is a GradientDrawable, so changing the fill keeps its shape.
        GradientDrawable bgShape = (GradientDrawable) buttonAll.getBackground();
        bgShape.setColor(colourDarkBlue);
        buttonAll.setTextColor(colourWhite);

        // Each tab button sets the state, reloads, sets the toolbar icons and recolours all three
        // tabs. The middle Forms button gets a flat background colour, while the outer two only
        // change the fill of their GradientDrawable.
        buttonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFormListState = FormListState.all;
                refreshFormList();
                // The all and folders tabs use ON_ONE_VISIBLE and the forms tab uses
                // ON_ALL_HIDDEN. changeToolbarIconsVisibility applies the same mapping again when
                // the load finishes.
                changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes.ON_ONE_VISIBLE);


                GradientDrawable bgShape = (GradientDrawable) buttonAll.getBackground();
                bgShape.setColor(colourDarkBlue);

                buttonForms.setBackgroundColor(colourWhite);

                bgShape = (GradientDrawable) buttonFolders.getBackground();
                bgShape.setColor(colourWhite);

                buttonAll.setTextColor(colourWhite);
                buttonForms.setTextColor(colourDarkBlue);
                buttonFolders.setTextColor(colourDarkBlue);

            }
        });

        buttonForms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFormListState = FormListState.forms;
                refreshFormList();
                changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes.ON_ALL_HIDDEN);

                GradientDrawable bgShape = (GradientDrawable) buttonAll.getBackground();
                bgShape.setColor(colourWhite);
                buttonForms.setBackgroundColor(colourDarkBlue);

                bgShape = (GradientDrawable) buttonFolders.getBackground();
                bgShape.setColor(colourWhite);

                buttonAll.setTextColor(colourDarkBlue);
                buttonForms.setTextColor(colourWhite);
                buttonFolders.setTextColor(colourDarkBlue);
            }
        });

        buttonFolders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFormListState = FormListState.folders;
                refreshFormList();
                changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes.ON_ONE_VISIBLE);


                GradientDrawable bgShape = (GradientDrawable) buttonAll.getBackground();
                bgShape.setColor(colourWhite);

                buttonForms.setBackgroundColor(colourWhite);

                bgShape = (GradientDrawable) buttonFolders.getBackground();
                bgShape.setColor(colourDarkBlue);

                buttonAll.setTextColor(colourDarkBlue);
                buttonForms.setTextColor(colourDarkBlue);
                buttonFolders.setTextColor(colourWhite);

            }
        });


        mButtonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem();
            }
        });

        // The same button means "view prepops" for a form and "delete folder" for a folder; item
        // selection sets its label. For a form, the service receives the current folder only when
        // it is a real folder (index not -1), and null otherwise.
        mButtonViewPrepops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedFormListItem == null) {
                    return;
                }

                if (mSelectedFormListItem.getFolderItem() == null) {

                    if (mFolderItem != null && mFolderItem.getColumnIndex() != -1) {
                        InkworksService.getInstance().setCurrentFolderItem(mFolderItem);
                    } else {
                        InkworksService.getInstance().setCurrentFolderItem(null);
                    }
                    InkworksService.getInstance().getMainInstance().onFragmentInteraction("PREPOP", null);
                } else {
                    InkworksService.getInstance().getMainInstance().onFragmentInteraction("FOLDER_DELETE", null);
                }
            }
        });

        // Move, copy and delete send only a key, with no argument and no check of the selection
        // here.
        mButtonMoveToFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InkworksService.getInstance().getMainInstance().onFragmentInteraction("FOLDER_MOVE", null);
            }
        });

        buttonCopyToFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InkworksService.getInstance().getMainInstance().onFragmentInteraction("FORM_COPY", null);
            }
        });

        buttonDeleteForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InkworksService.getInstance().getMainInstance().onFragmentInteraction("FORM_DELETE", null);
            }
        });


        mPreviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set on every tap, before the selection changes.
                InkworksService.getInstance().setFormListOrigin(true);

                FormListItem item = (FormListItem) mPreviewList.getItemAtPosition(position);

                // A second tap on the selected entry opens it
                if (item == mSelectedFormListItem) {
                    openItem();
                } else {
                    mSelectedFormListItem = item;
                    if (mSelectedFormListItem.getFolderItem() == null) {
                        InkworksListItem inkworksListItem = mSelectedFormListItem.getInkworksListItem();
                        mTextViewSelected.setText(inkworksListItem.getFormName());
                        // Preview comes from the scaled bitmap file for the form id, scaled to 400
                        // by 500.
                        File file = InkworksService.getInstance().getScaledBitmapFile(inkworksListItem.getFormId());
                        mImageViewSelected.setImageBitmap(InkworksService.getInstance().getScaledBitmap(file, 400, 500));
                        mButtonOpen.setText(getString(R.string.button_open_form));
                        mButtonViewPrepops.setText(getString(R.string.button_open_prepops));

                        // At top level with no folders in the list, move, copy and delete are
                        // hidden and made unclickable. Example: a top-level list with 0 folders
                        // hides them; one with 1 folder, or any list inside a folder, shows them.
                        if (mFolderCount == 0 && mFolderItem.getColumnIndex() == -1) {
                            hideFolderFunctionality();
                        } else {
                            showFolderFunctionality();
                        }

                        changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes.ON_ALL_HIDDEN);

                        mButtonMoveToFolder.setText(getString(R.string.dialog_folder_move));
                        buttonCopyToFolder.setText(getString(R.string.copy_to_folder));

                        // Delete form is shown only inside a real folder. At top level this
                        // overrides the VISIBLE set by showFolderFunctionality just above.
                        if (mFolderItem != null && mFolderItem.getColumnIndex() != -1) {
                            buttonDeleteForm.setVisibility(View.VISIBLE);
                            buttonDeleteForm.setText(getString(R.string.delete_form));
                        } else {
                            buttonDeleteForm.setVisibility(View.GONE);
                            buttonDeleteForm.setText("");
                        }
                    } else {
                        // A folder shows its description and a fixed frame image instead of a
                        // preview bitmap.
                        mTextViewSelected.setText(mSelectedFormListItem.getFolderItem().getDescription());
                        mImageViewSelected.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.frame_2));
                        mButtonOpen.setText(getString(R.string.button_open_folder));
                        mButtonViewPrepops.setText(getString(R.string.dialog_folder_delete));

                        // Here the selected entry is itself a folder, so a count of 1 at top level
                        // means it is the only folder listed. Example: one folder hides move, two
                        // or more show it.
                        if (mFolderCount == 1 && mFolderItem.getColumnIndex() == -1) {
                            hideFolderFunctionality();
                        } else {
                            showFolderFunctionality();
                        }


                        // Folder selection shows all toolbar icons. Copy and delete-form are then
                        // hidden whatever showFolderFunctionality set, leaving only move among the
                        // folder buttons.
                        changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes.ON_ALL_VISIBLE);

                        mButtonMoveToFolder.setText(getString(R.string.dialog_folder_move));
                        buttonCopyToFolder.setVisibility(View.GONE);
                        buttonDeleteForm.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A folder left in the service by another screen takes precedence over the field and is
        // cleared there, so it applies to this view creation only.
        if (InkworksService.getInstance().getCurrentFolderItem() != null) {
            mFolderItem = InkworksService.getInstance().getCurrentFolderItem();
            InkworksService.getInstance().setCurrentFolderItem(null);
        }
        // Initial load. Until it completes, the title is whatever mTitle holds, "FORMS" from the
        // constructor.
        refreshFormList();
        setVisibleButtons("FORM_LIST");
        onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_form);
        setColour(getActivity().getResources().getColor(R.color.algae_green));
        // Registers this fragment with the service; onDestroyView removes it.
        InkworksService.getInstance().setFormListInstance(this);
        return v;
    }

    /**
     * Only a MainActivity host has the folder action manager; any other host leaves the toolbar
     * unchanged.
     */
    private void changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes folderVisibilityTypes) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity())
                    .getFolderActionManager()
                    .onActionChanged(folderVisibilityTypes);
        }
    }

    private void showFolderFunctionality() {
        changeButtonState(mButtonMoveToFolder, true, View.VISIBLE);
        changeButtonState(buttonCopyToFolder, true, View.VISIBLE);
        changeButtonState(buttonDeleteForm, true, View.VISIBLE);
    }

    private void hideFolderFunctionality() {
        changeButtonState(mButtonMoveToFolder, false, View.GONE);
        changeButtonState(buttonCopyToFolder, false, View.GONE);
        changeButtonState(buttonDeleteForm, false, View.GONE);
    }

    /**
     * Clickability and visibility change together, so hidden buttons also stop taking clicks.
     */
    private void changeButtonState(Button button, boolean isClickable, int visibility) {
        button.setClickable(isClickable);
        button.setVisibility(visibility);
    }


    /**
     * Does nothing while detached, since the orientation comes from the activity's configuration.
     */
    private void setButtonLayoutOrientation(LinearLayout button) {
        if (getActivity() != null) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                button.setOrientation(LinearLayout.VERTICAL);
            } else {
                button.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
    }

    /**
     * For a form, stores the folder context in the service (null at top level) and then navigates,
     * passing the order number only when one is set. For a folder, it makes that folder current
     * and reloads.
     */
    private void openItem() {
        if (mSelectedFormListItem == null) {
            return;
        }

        if (mSelectedFormListItem.getFolderItem() == null) {
            InkworksListItem item = mSelectedFormListItem.getInkworksListItem();


            if (mFolderItem == null || mFolderItem.getColumnIndex() == -1) {
                InkworksService.getInstance().setCurrentFolderItem(null);
            } else {
                InkworksService.getInstance().setCurrentFolderItem(mFolderItem);
            }

            if (mOrderNumber != null) {
                onRequestNavigate("FORM_VIEW", item, null, null, mOrderNumber);
            } else {
                onRequestNavigate("FORM_VIEW", item);
            }
        } else {

            mFolderItem = mSelectedFormListItem.getFolderItem();
            refreshFormList();
            // Switches to the all tab. Its listener calls refreshFormList again, which cancels the
            // load started on the line above.
            buttonAll.callOnClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InkworksService.getInstance().setFormListInstance(null);

        // cancel(true) may interrupt the worker. Dropping the reference means a later
        // refreshFormList does not cancel a finished or stale task.
        if (mGetFormListItemListAsync != null) {
            mGetFormListItemListAsync.cancel(true);
            mGetFormListItemListAsync = null;
        }

        // These fields hold views and the adapter, and are released together with the view. The
        // folder is reset too, so a recreated view falls back to the service's current folder or
        // the top level.
        mEFormListItem = null;
        mPreviewList.setAdapter(null);
        mPreviewList.setOnItemLongClickListener(null);
        mPreviewList = null;
        // Returns to the top-level placeholder.
        setFolderItem(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The order number outlives view recreation but ends with the fragment.
        mOrderNumber = null;
    }

    /**
     * Loads the list for the current tab state and the folder's column index (-1 for the top
     * level). mFolderItem must be non-null here. Each call cancels any earlier task before
     * replacing the reference to it.
     */
    public void refreshFormList() {
        if (mGetFormListItemListAsync != null) {
            // Cancelling first means only the newest load's results are expected to reach
            // handleFormList.
            mGetFormListItemListAsync.cancel(true);
        }
        // A new task is needed per call because an AsyncTask runs only once. The thread-pool
        // executor keeps it from queueing behind other tasks on the default serial executor.
        mGetFormListItemListAsync = new GetFormListItemListAsync(getActivity(),
                this, mFormListState);
        mGetFormListItemListAsync
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{mFolderItem.getColumnIndex()});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Re-lays out the button rows only when the orientation actually changes. Example: moving
        // from portrait to landscape sets both rows to HORIZONTAL.
        if (currentOrientation == -1 || currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation;


            setLayoutOrientation(buttonLayout, currentOrientation);
            setLayoutOrientation(folderButtonLayout, currentOrientation);

        }
    }

    /**
     * Same mapping as setButtonLayoutOrientation, but it uses the given value and does not need an
     * attached activity.
     */
    private void setLayoutOrientation(LinearLayout button, int rotation) {

        if (rotation == Configuration.ORIENTATION_PORTRAIT) {
            button.setOrientation(LinearLayout.VERTICAL);
        } else {
            button.setOrientation(LinearLayout.HORIZONTAL);
        }

    }


    @Override
    public void handleFormList(List<FormListItem> formListItemList) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no views to fill, so the result is dropped and the task
        // reference cleared.
        if (activity == null) {
            Log.d(FormListFragment.class.getName(), "handleGetUserAppList - activity == null");
            mGetFormListItemListAsync = null;
            return;
        }
        // Count folders, stopping as soon as more than one is found
        mFolderCount = 0;
        for (FormListItem formListItem : formListItemList) {
            if (formListItem.getFolderItem() != null) {
                mFolderCount++;
                if (mFolderCount > 1) {
                    break;
                }
            }
        }


        // At top level the title is the folder's name ("FORMS" for the placeholder); inside a
        // folder it reads FOLDER [name].
        if (mFolderItem.getColumnIndex() == -1) {
            setTitle(mFolderItem.getName());
        } else {
            setTitle("FOLDER [" + mFolderItem.getName() + "]");
        }
        onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_form);
        // Each load builds a new adapter and resets the preview panel to the placeholder frame and
        // prompt, with every button label blanked until an entry is tapped.
        mEFormListItem = new EFormListItem(activity, formListItemList);
        mPreviewList.setAdapter(mEFormListItem);
        mPreviewList.invalidate();
        mSelectedFormListItem = null;
        mImageViewSelected.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.form_form_frame));
        mTextViewSelected.setText(getString(R.string.text_please_select));
        mButtonOpen.setText("");
        mButtonViewPrepops.setText("");
        mButtonMoveToFolder.setText("");
        buttonCopyToFolder.setText("");
        buttonDeleteForm.setText("");
        // Marks the load as finished, so onDestroyView and refreshFormList have nothing to cancel.
        mGetFormListItemListAsync = null;
        // Brings the toolbar back in line with the tab state after any selection changed it.
        changeToolbarIconsVisibility();
    }

    private void changeToolbarIconsVisibility() {
        switch (mFormListState) {
            case all:
            case folders:
                changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes.ON_ONE_VISIBLE);
                break;
            case forms:
                changeVisibilityOfCreateDeleteButtons(FolderActionManager.FolderVisibilityTypes.ON_ALL_HIDDEN);
                break;
        }
    }

    @Override
    public void setVelocity(int velocity) {
        // Scroll velocity from TwoWayView is passed on only once an adapter exists.
        if (mEFormListItem != null) mEFormListItem.setVelocity(velocity);
    }
}
