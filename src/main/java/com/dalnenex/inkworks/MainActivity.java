/*
 * Hosts a toolbar fragment and one swappable content fragment, and turns toolbar taps
 * (onFragmentInteraction) and navigation requests from content fragments (onRequestNavigate) into
 * fragment replacements, confirmation dialogs and background database work. Each content fragment
 * reports itself through onSetTitle, which sets mCurrentContent, and most branches then act on
 * that fragment's exact class. mPreviousPage records where a form view was opened from, so
 * backFromFormView can return there. Saving and sending go from a confirmation dialog through
 * saveForm and SaveFormAsync, and the result comes back to handleAsyncSave. Folder create, move,
 * copy and delete run on the AsyncTask thread pool and then refresh the form list that is
 * registered with the InkworksService singleton.
 */
package com.dalnenex.inkworks;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalnenex.inkworks.api.models.response.Patient;
import com.dalnenex.inkworks.connect.SecurityModule.DownloadAppAsync;
import com.dalnenex.inkworks.connect.SecurityModule.HandleDownloadAppResult;
import com.dalnenex.inkworks.connect.SecurityModule.InkworksWebserviceHandler_Secure;
import com.dalnenex.inkworks.connect.SecurityModule.callbacks.FormsReceivedSuccessfully;
import com.dalnenex.inkworks.core.DestinyConstants;
import com.dalnenex.inkworks.core.FormUploadingService;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.DeleteFormAsync;
import com.dalnenex.inkworks.data.Async.DeleteFormCallback;
import com.dalnenex.inkworks.data.FolderDataSource;
import com.dalnenex.inkworks.data.FormActionType;
import com.dalnenex.inkworks.data.PrepopDataSource;
import com.dalnenex.inkworks.data.SettingsDataSource;
import com.dalnenex.inkworks.data.TransactionDataSource;
import com.dalnenex.inkworks.data.UserApplicationDataSource;
import com.dalnenex.inkworks.data.table.FolderItem;
import com.dalnenex.inkworks.data.table.FormListItem;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.PrepopField;
import com.dalnenex.inkworks.data.table.PrepopForm;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.data.table.UserApplicationRelationship;
import com.dalnenex.inkworks.folders.FolderActionManager;
import com.dalnenex.inkworks.form.AutoSaveThread;
import com.dalnenex.inkworks.form.SaveFormAsync;
import com.dalnenex.inkworks.fragments.ConfirmationDialog;
import com.dalnenex.inkworks.fragments.ContentFragment;
import com.dalnenex.inkworks.fragments.GalleryDialogFragment;
import com.dalnenex.inkworks.fragments.ToolbarFragment;
import com.dalnenex.inkworks.fragments.content.FormListFragment;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.fragments.content.HistoryFragment;
import com.dalnenex.inkworks.fragments.content.HomePageFragment;
import com.dalnenex.inkworks.fragments.content.PrepopFragment;
import com.dalnenex.inkworks.fragments.models.BaseResultModel;
import com.dalnenex.inkworks.tomtom.ProcessOrderSTARTED_WORKAsync;
import com.dalnenex.inkworks.tomtom.TomTomService;
import com.dalnenex.inkworks.ui.InkworksButton;
import com.dalnenex.inkworks.ui.base.activity.BaseActivity;
import com.dalnenex.inkworks.ui.fragments.patient.PatientFragment;
import com.dalnenex.inkworks.util.BarcodeScanResult;
import com.dalnenex.inkworks.util.CustomBarcodeIntegrator;
import com.dalnenex.inkworks.util.PatientToPrepopFieldParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the listener for toolbar and content fragments, for form downloads (handleDownloadApp)
 * and for asynchronous saves (handleAsyncSave), so those collaborators call back into this
 * activity rather than holding their own navigation logic.
 */
public class MainActivity extends BaseActivity implements ToolbarFragment.OnFragmentInteractionListener, ContentFragment.OnFragmentInteractionListener, DownloadAppAsync.DownloadAppHandler,
        SaveFormAsync.AsyncSaveHandler {

    /**
     * True by default. onCreate sets it to false when it has already started order processing from
     * the launch intent, so the onResume that follows skips a second checkTargetPrepop call.
     * onResume sets it back to true at its end, so later resumes may process an order again.
     */
    private boolean mProcessingNotStartedDuringOnCreate = true;
    private FrameLayout mToolbarFrame, mContentFrame;
    private ToolbarFragment mToolbarFragment;
    private SettingsDataSource mSettings;
    private LinearLayout mAttachButtons;
    private InkworksButton mAttachPhotoButton, mGalleryButton;
    /**
     * Set only in onSetTitle when a content fragment announces itself. Many handlers call
     * getClass() on it, so they depend on a content fragment having made that call first.
     */
    private ContentFragment mCurrentContent;
    /**
     * Holds null, "" or a page tag such as "HISTORY_SAVED", "AUTO_SAVED", "PATIENT" or the simple
     * name of PrepopForm. backFromFormView reads it to choose where leaving a form view goes, and
     * null, "" and unknown values all lead to the form list.
     */
    private String mPreviousPage;
    private PrepopDataSource mPrepopDataSource;
    /**
     * Set to true by handleAsyncSave after a successful send, just before it calls onBackPressed,
     * so that one back press skips the discard prompt. onBackPressed resets it at once.
     */
    private boolean mFormSendPressed = false;
    /**
     * Tracks whether the attach dropdown is visible. The CAMERA_APP action toggles it, and
     * setVisibleButtons resets it to false whenever the toolbar buttons change.
     */
    private boolean mIsAttachButtonShown = false;

    /**
     * Forwards to the toolbar fragment, so it needs onCreate to have created mToolbarFragment.
     */
    public void setRefreshButtonActive(boolean flag) {
        mToolbarFragment.setRefreshActive(flag);
    }

    public ToolbarFragment getToolbarFragment() {
        return mToolbarFragment;
    }

    /**
     * Calls clearMainInstance, the counterpart of the setMainInstance calls in onCreate and
     * onResume, so the singleton stops referring to this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(MainActivity.class.getName(), "onDestroy()");

        InkworksService.getInstance().clearMainInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both values are only written to the log. The second one is the large-heap memory class.
        ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        int memClass = m.getMemoryClass();
        Log.d(MainActivity.class.getName(), "onCreate - memoryClass:" + memClass);

        int memLargeClass = m.getLargeMemoryClass();
        Log.d(MainActivity.class.getName(), "onCreate - memoryClass:" + memLargeClass);

        // Title:  Default webservice handler for secure connections

        InkworksWebserviceHandler_Secure.createInstance(this);

        // Registers this activity with the singleton early, before the fragments added below need
        // to reach it.
        InkworksService.getInstance().setMainInstance(this);

        // Creates the download-result singleton with this activity. The FORM_LIST handling later
        // calls HandleDownloadAppResult.getInstance().isNewLogin(), so it relies on this happening
        // first.
        HandleDownloadAppResult.createInstance(this);

        PackageManager packageManager = this.getPackageManager();

        // The auto-focus flag is true only when the device reports both the camera feature and the
        // camera auto-focus feature. For example, a device with a camera but no auto-focus gets
        // false.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            InkworksService.getInstance().setAutoFocus(true);
        } else {
            InkworksService.getInstance().setAutoFocus(false);
        }

        // Title:  Default startup of TOM-TOM

        if (!this.isMyServiceRunning(TomTomService.class)) {
            Intent intent = new Intent(this, TomTomService.class);
            this.startService(intent);
        }

        // The layout has to be inflated before the findViewById calls below, or they would return
        // null.
        this.setContentView(R.layout.activity_main);

        this.mSettings = new SettingsDataSource(this);

        this.mPrepopDataSource = new PrepopDataSource(this);

        this.mToolbarFrame = (FrameLayout) this.findViewById(R.id.frameToolbar);
        this.mContentFrame = (FrameLayout) this.findViewById(R.id.frameContent);

        this.mToolbarFragment = ToolbarFragment.newInstance();
        this.mAttachButtons = (LinearLayout) this.findViewById(R.id.dropDownButtons);
        this.mAttachPhotoButton = (InkworksButton) this.findViewById(R.id.attachPhotoButton);
        this.mGalleryButton = (InkworksButton) this.findViewById(R.id.galleryButton);

        // The photo button shows as active at once. The delayed runnable then starts
        // CameraAppActivity and clears the active state, so the highlight stays on for about 100
        // ms.
        this.mAttachPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAttachPhotoButton.setActive(true);

                final View view = v;

                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        Intent intent = new Intent(MainActivity.this, CameraAppActivity.class);
                        startActivity(intent);

                        mAttachPhotoButton.setActive(false);
                    }
                }, 100);
            }
        });

        this.mGalleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The gallery dialog needs the form renderer of a FormViewFragment, so taps are
                // ignored on any other screen. getClass().equals matches the exact class only, not
                // subclasses.
                if (!mCurrentContent.getClass().equals(FormViewFragment.class)) {
                    return;
                }

                mGalleryButton.setActive(true);

                final View view = v;

                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        GalleryDialogFragment galleryDialogFragment = GalleryDialogFragment.newInstance(((FormViewFragment) mCurrentContent).getFormRenderer());
                        galleryDialogFragment.show(getSupportFragmentManager(), "GALLERY");
                        mGalleryButton.setActive(false);
                    }
                }, 100);
            }
        });

        // The toolbar and the home page are added in two separate transactions, and both commits
        // are carried out asynchronously by the fragment manager.
        HomePageFragment content = HomePageFragment.newInstance();

        FragmentManager fragmentManager = null;
        FragmentTransaction fragmentTransaction = null;

        fragmentManager = this.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(this.mToolbarFrame.getId(), this.mToolbarFragment);
        fragmentTransaction.commit();

        fragmentManager = this.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(this.mContentFrame.getId(), content);
        fragmentTransaction.commit();

        try {

            // When the activity is launched with extras, the "INTENT_EXTRA_ORDER_NUMBER" string is
            // passed to checkTargetPrepop; it may be null if that extra is missing. Clearing
            // mProcessingNotStartedDuringOnCreate then stops onResume from repeating the work. Any
            // exception here is only logged.
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {

                String orderNumber = bundle.getString("INTENT_EXTRA_ORDER_NUMBER");

                ProcessOrderSTARTED_WORKAsync processOrderSTARTED_WORKAsync = new ProcessOrderSTARTED_WORKAsync(this.getApplicationContext(), this);

                processOrderSTARTED_WORKAsync.checkTargetPrepop(orderNumber);

                this.mProcessingNotStartedDuringOnCreate = false;
            }

        } catch (Exception ex) {
            Log.e(MainActivity.class.getName(), "onCreate - Exception retrieving extras:" + ex);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // intiailize the location manager.

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Stores the platform location manager in the singleton so other code can get it from
        // there.
        InkworksService.getInstance().setLocationManager(locationManager);

        // Title: Startup of data intensive thread - FormUploadService
        InkworksService.getInstance().setFormUploadService(FormUploadingService.createInstance());
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registers this activity again if the singleton holds no main instance at this point.
        if (InkworksService.getInstance().getMainInstance() == null) {
            InkworksService.getInstance().setMainInstance(this);
        }

        // If no service instance exists yet, the service is started. Otherwise, when the service
        // asks for an order to be loaded on resume, its prepop id target is processed, but only if
        // onCreate did not already process the launch intent. The service's request flag is
        // cleared in both of those cases.
        TomTomService tomTomService = TomTomService.getTomTomServiceInstance();

        if (tomTomService == null) {

            try {
                this.startService(new Intent(getApplicationContext(), TomTomService.class));

            } catch (Exception ex) {
                Log.e(MainActivity.class.getName(), "onResume - Exception Starting TomTomService", ex);
            }

        } else {

            if (tomTomService.isLoadOrderOnResume()) {

                if (this.mProcessingNotStartedDuringOnCreate) {

                    String prepopIdTarget = tomTomService.getPrepopIdTarget();

                    ProcessOrderSTARTED_WORKAsync processOrderSTARTED_WORKAsync = new ProcessOrderSTARTED_WORKAsync(this.getApplicationContext(), this);

                    processOrderSTARTED_WORKAsync.checkTargetPrepop(prepopIdTarget);
                }

                tomTomService.setLoadOrderOnResumeFalse();
            }
        }


        // Reset on every resume, so only the resume that directly follows an onCreate which
        // processed extras is skipped.
        this.mProcessingNotStartedDuringOnCreate = true;
    }

    public ContentFragment getCurrentContent() {
        return this.mCurrentContent;
    }


    // Title: Method for check the status of service

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the confirmation dialog's Yes is tapped. "HIDE_PARK_NOTIFICATION" saves without
     * sending and "HIDE_SEND_NOTIFICATION" saves and sends; any other tag does nothing. The
     * fragment in the content frame is cast to FormViewFragment, and the method returns early if
     * the frame is empty.
     */
    public void HandleYesClickFromDialog(String tag, final InkworksButton button) {

        FormViewFragment content = null;
        switch (tag) {

            case "HIDE_PARK_NOTIFICATION":

                content = (FormViewFragment) this.getSupportFragmentManager().findFragmentById(this.mContentFrame.getId());

                if (content == null) {
                    return;
                }

                saveForm(content, button, false);

                break;

            case "HIDE_SEND_NOTIFICATION":

                content = (FormViewFragment) this.getSupportFragmentManager().findFragmentById(this.mContentFrame.getId());

                if (content == null) {
                    return;
                }
                saveForm(content, button, true);

                break;
        }
    }

    public void setPrepopButtonActive(boolean flag) {
        this.mToolbarFragment.setPrepopButtonActive(flag);
    }

    /**
     * Declining either confirmation only turns off the active state that SAVE or SEND set on the
     * toolbar button, and nothing is saved.
     */
    public void HandleNoClickFromDialog(String tag, InkworksButton button) {

        switch (tag) {

            case "HIDE_PARK_NOTIFICATION":
                button.setActive(false);
                break;

            case "HIDE_SEND_NOTIFICATION":
                button.setActive(false);
                break;
        }
    }

    /**
     * Reloads the current form with its prepop form but no transaction, so the fields are cleared
     * while the prepop source stays attached.
     */
    private void clearForm() {
        clearForm(null, ((FormViewFragment) this.mCurrentContent).getCurrentPrepopForm());
    }

    /**
     * Replaces the content with a new FormViewFragment for the same list item, passing the given
     * transaction and prepop form and leaving the other arguments null or false. It does nothing
     * if the content frame holds no fragment.
     */
    private void clearForm(Transaction t, PrepopForm prepopForm) {

        FormViewFragment content = (FormViewFragment) this.getSupportFragmentManager().findFragmentById(mContentFrame.getId());

        if (content == null) {
            return;
        }

        FormViewFragment previous = FormViewFragment.newInstance(content.getListItem(), t, prepopForm, null, false, null, false, null);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(this.mContentFrame.getId(), previous);
        fragmentTransaction.commit();
    }


    /**
     * Handles every button click coming from the home page and the header.
     */
    @Override
    public void onFragmentInteraction(String tag, final InkworksButton button) {

        // Hides the soft keyboard before any action, so dialogs and new screens do not open behind
        // it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentFrame.getWindowToken(), 0);

        AlertDialog dialog;

        FormViewFragment content;

        // Defaults to showing the confirmation. SAVE and SEND replace it with the user's stored
        // preference.
        boolean mDisplayDialog = true;

        switch (tag) {
            case "HOME":

                // HOME does nothing when the home page is already shown. From a form view with
                // entered data it asks first, and a Yes stops auto-save, clears mPreviousPage and
                // the current order, then shows the home page. Without entered data it goes
                // straight home and does not clear the order.
                if (mCurrentContent.getClass().equals(HomePageFragment.class)) {
                    break;
                }

                if (mCurrentContent.getClass().equals(FormViewFragment.class) && InkworksService.getInstance().isDataEntered()) {

                    boolean isAutoSaved = InkworksService.getInstance().getOpenAutoSaved();

                    dialog = new AlertDialog.Builder(this)
                            .setTitle(isAutoSaved ? "Are you sure you wish to exit this Auto-Saved form?" : "Are you sure?")
                            .setMessage("You will lose any unsaved data")
                            .setNegativeButton(isAutoSaved ? "Cancel" : "No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // The log tag uses the AutoSaveThread class name even though
                                    // this runs in the activity.
                                    Log.d(AutoSaveThread.class.getName(), "interruptSleeping mSleeping");

                                    if (MainActivity.this.mCurrentContent instanceof FormViewFragment) {
                                        ((FormViewFragment) MainActivity.this.mCurrentContent).stopAutoSaveThread();
                                    }

                                    MainActivity.this.mPreviousPage = "";

                                    MainActivity.this.clearCurrentOrder();

                                    HomePageFragment homepage = null;

                                    // Title:  Creating fragment pages

                                    homepage = HomePageFragment.newInstance();

                                    FragmentManager fragmentManager = null;
                                    FragmentTransaction fragmentTransaction = null;

                                    // Title:  Home Page
                                    fragmentManager = MainActivity.this.getSupportFragmentManager();
                                    fragmentTransaction = fragmentManager.beginTransaction();

                                    fragmentTransaction.replace(MainActivity.this.mContentFrame.getId(), homepage);
                                    fragmentTransaction.commit();
                                }
                            })
                            .create();

                    dialog.show();

                } else {

                    if (this.mCurrentContent instanceof FormViewFragment) {
                        ((FormViewFragment) this.mCurrentContent).stopAutoSaveThread();
                    }

                    this.mPreviousPage = "";

                    HomePageFragment homeView = null;

                    // Title:  Creating fragment pages

                    FragmentManager fragmentManager = null;
                    FragmentTransaction fragmentTransaction = null;

                    // Title:  Home Page
                    homeView = HomePageFragment.newInstance();

                    fragmentManager = this.getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentTransaction.replace(this.mContentFrame.getId(), homeView);
                    fragmentTransaction.commit();
                }
                break;

            case "BACK":

                this.onBackPressed();
                break;


            // On the home page this refreshes the whole forms list, unless a download is already
            // running, in which case only a toast is shown. On other pages it needs a registered
            // form list with a selected form, not a folder, and then downloads that single form.
            // Both paths end by marking the refresh button active.
            case "REFRESH":

                if (this.mCurrentContent instanceof HomePageFragment) {

                    // Title:  Download of form on a secure connection

                    if (InkworksWebserviceHandler_Secure.getInstance().isDownloadProcessStarted()) {
                        Toast.makeText(this, getString(R.string.toast_forms_refreshing), Toast.LENGTH_SHORT).show();

                    } else {
                        InkworksWebserviceHandler_Secure.getInstance().updateFormsList(new FormsReceivedSuccessfully() {
                            @Override
                            public void onFormsReceived() {

                                Toast.makeText(MainActivity.this, getString(R.string.toast_forms_refreshing_complete), Toast.LENGTH_SHORT).show();
                            }
                        });

                        Toast.makeText(this, getString(R.string.toast_forms_refreshing), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    if (InkworksService.getInstance().getFormListInstance() == null) {
                        break;
                    }

                    FormListItem formListItem = (FormListItem) InkworksService.getInstance().getFormListInstance().getSelectedItem();

                    if (formListItem == null || formListItem.getInkworksListItem() == null) {
                        Toast.makeText(this, getString(R.string.toast_select_refresh), Toast.LENGTH_LONG).show();
                        break;
                    }

                    InkworksListItem inkworksListItem = formListItem.getInkworksListItem();

                    // Title:  Download of Form on more secure connection
                    InkworksWebserviceHandler_Secure.getInstance().downloadAppList();

                    DownloadAppAsync downloadAppAsync = new DownloadAppAsync(this,
                            InkworksService.getInstance().getLoggedInUser(),
                            InkworksService.hashPassword(InkworksService.getInstance().getLoggedInPassword()),
                            InkworksService.getTabletId(), this);

                    // Title:  Asynchronous process responsible for a form download
                    downloadAppAsync.execute(inkworksListItem);
                    Toast.makeText(this, getString(R.string.toast_form_refreshing), Toast.LENGTH_SHORT).show();
                }

                this.mToolbarFragment.setRefreshActive(true);
                break;

            // FORM_LIST is ignored while a new login is still being prepared, and does nothing
            // when the list is already shown. From a form view it goes through onBackPressed, so
            // the unsaved-data prompt and the mPreviousPage routing still apply.
            case "FORM_LIST":

                if (HandleDownloadAppResult.getInstance().isNewLogin()) {
                    break;
                }

                if (this.mCurrentContent.getClass().equals(FormListFragment.class)) {
                    break;
                }

                if (this.mCurrentContent.getClass().equals(FormViewFragment.class)) {

                    this.onBackPressed();

                    break;
                }

                FormListFragment formList = FormListFragment.newInstance();

                // Title:  FormList page

                FragmentManager fragmentManager = null;
                FragmentTransaction fragmentTransaction = null;

                fragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                // The tag is the simple class name, the same tag used by the other code paths that
                // show the form list.
                fragmentTransaction.replace(this.mContentFrame.getId(), formList, FormListFragment.class.getSimpleName());
                fragmentTransaction.commit();

                break;

            // All five tags open the history page and pass the tag on as the page kind. Unlike
            // onRequestNavigate("HISTORY"), this path does not update mPreviousPage.
            case "AUTO_SAVED":
            case "HISTORY_SENT":
            case "HISTORY_SAVED":
            case "HISTORY_SENDING":
            case "HISTORY":

                HistoryFragment historyView = null;

                historyView = HistoryFragment.newInstance(tag);

                // Title:  Creating HistoryPage

                FragmentManager fragmentManager_Transactions = null;
                FragmentTransaction ft_Transactions = null;

                fragmentManager_Transactions = MainActivity.this.getSupportFragmentManager();
                ft_Transactions = fragmentManager_Transactions.beginTransaction();

                ft_Transactions.replace(MainActivity.this.mContentFrame.getId(), historyView);
                ft_Transactions.commit();

                break;

            // CLEAR works only in a form view. A form with no stored transaction is reloaded
            // empty, after a prompt if data was entered. A form backed by a stored, unsent
            // transaction asks first and then deletes that row, detaches the form from it, reloads
            // it empty and makes its prepop record visible again.
            case "CLEAR":

                if (!this.mCurrentContent.getClass().equals(FormViewFragment.class)) {
                    break;
                }

                final FormViewFragment fv = (FormViewFragment) this.mCurrentContent;

                Transaction tx = fv.getTransaction();

                if (tx == null) {

                    if (InkworksService.getInstance().isDataEntered()) {

                        final AlertDialog clearDialog = new AlertDialog.Builder(this)
                                .setTitle("Are you sure?")
                                .setMessage("You will lose any unsaved data")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        button.setActive(false);
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        clearForm();
                                    }
                                })
                                .create();

                        // The button stays active while the dialog is open. Only "No" turns it
                        // off, because "Yes" replaces the whole form view.
                        button.setActive(true);

                        clearDialog.show();

                        clearDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));
                        clearDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));

                    } else {
                        clearForm();
                    }

                } else {

                    final AlertDialog clearDialog = new AlertDialog.Builder(this)
                            .setTitle("Are you sure?")
                            .setMessage("This will delete the unsent form")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    button.setActive(false);
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // The row index is copied into a final local because the
                                    // transaction's index is set to -1 right after this task is
                                    // launched. The background delete therefore still uses the
                                    // original row.
                                    final long columnIndex = fv.getTransaction().getColumnIndex();

                                    new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(Void... params) {

                                            TransactionDataSource transactionDataSource = new TransactionDataSource(MainActivity.this);

                                            try {

                                                transactionDataSource.open(true);
                                                transactionDataSource.deleteTransaction(columnIndex);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            } finally {
                                                transactionDataSource.close();
                                            }

                                            return null;
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                                    final Transaction t = fv.getTransaction();
                                    // Setting the index to -1 and resetting the auto-save parked
                                    // data to (-1, null) unlinks the open form from the row that
                                    // is being deleted.
                                    t.setColumnIndex(-1);
                                    fv.getAutoSaveThread().setAutoSaveItemParkedData(-1, null);
                                    clearForm();

                                    new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(Void... param) {

                                            // A prepop id of -1 means the transaction came from no
                                            // prepop record, so there is nothing to restore.
                                            // Otherwise the record's status is set back to
                                            // "PrepopVisible" and written back. Only SQLException
                                            // is caught and logged.
                                            long prepopId = t.getPrepopId();

                                            if (prepopId != -1) {
                                                try {
                                                    MainActivity.this.mPrepopDataSource.open(true);

                                                    PrepopForm prepopForm = MainActivity.this.mPrepopDataSource.getPrepopForm(prepopId);

                                                    prepopForm.setPrepopStatus("PrepopVisible");

                                                    MainActivity.this.mPrepopDataSource.insertOrUpdatePrepopForm(prepopForm);

                                                } catch (SQLException sqlEx) {

                                                    Log.d(MainActivity.class.getName(), "SQLException restoring prepopID: " + prepopId + " to visible: " + sqlEx.toString(), sqlEx);

                                                } finally {
                                                    MainActivity.this.mPrepopDataSource.close();
                                                }
                                            }

                                            return null;
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }
                            })
                            .create();

                    button.setActive(true);

                    clearDialog.show();

                    clearDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));
                    clearDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));
                }
                break;

            // The setting key is the logged-in user name followed by "_HIDE_PARK_NOTIFICATION",
            // for example "user1_HIDE_PARK_NOTIFICATION". The dialog is skipped only when the
            // stored value is exactly "TRUE". A missing value or a read error leaves
            // mDisplayDialog true, so the dialog is shown.
            case "SAVE":

                content = (FormViewFragment) this.getSupportFragmentManager().findFragmentById(this.mContentFrame.getId());

                if (content == null) {
                    return;
                }

                try {

                    this.mSettings.open(false);

                    String key = InkworksService.getInstance().getLoggedInUser() + "_HIDE_PARK_NOTIFICATION";
                    String value = this.mSettings.getSetting(key);

                    mDisplayDialog = (value == null || !value.equals("TRUE"));

                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {

                    this.mSettings.close();
                }

                button.setActive(true);

                if (mDisplayDialog) {

                    ConfirmationDialog saveDialog = ConfirmationDialog.newInstance("HIDE_PARK_NOTIFICATION", button);

                    // Any earlier ConfirmationDialog tagged "dialog" is removed in the same
                    // transaction that shows the new one, so only one confirmation is shown at a
                    // time.
                    ConfirmationDialog saveDialogFragment = (ConfirmationDialog) getSupportFragmentManager().findFragmentByTag("dialog");

                    FragmentTransaction fragmentTransactionDialog = getSupportFragmentManager().beginTransaction();

                    if (saveDialogFragment != null) {
                        fragmentTransactionDialog.remove(saveDialogFragment);
                    }

                    saveDialog.show(fragmentTransactionDialog, "dialog");

                } else {
                    saveForm(content, button, false);
                }
                break;

            // Works like SAVE, but it reads the "_HIDE_SEND_NOTIFICATION" setting and saves with
            // sending set to true. Here the button is made active before the content fragment is
            // checked.
            case "SEND":
                button.setActive(true);
                content = (FormViewFragment) this.getSupportFragmentManager().findFragmentById(this.mContentFrame.getId());

                if (content == null) {
                    return;
                }

                try {

                    this.mSettings.open(false);

                    String key = InkworksService.getInstance().getLoggedInUser() + "_HIDE_SEND_NOTIFICATION";
                    String value = this.mSettings.getSetting(key);

                    mDisplayDialog = (value == null || !value.equals("TRUE"));

                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {

                    this.mSettings.close();
                }

                if (mDisplayDialog) {

                    ConfirmationDialog saveDialog = ConfirmationDialog.newInstance("HIDE_SEND_NOTIFICATION", button);

                    ConfirmationDialog saveDialogFragment = (ConfirmationDialog) getSupportFragmentManager().findFragmentByTag("dialog");

                    FragmentTransaction fragmentTransactionDialog = getSupportFragmentManager().beginTransaction();

                    if (saveDialogFragment != null) {
                        fragmentTransactionDialog.remove(saveDialogFragment);
                    }

                    saveDialog.show(fragmentTransactionDialog, "dialog");

                } else {
                    saveForm(content, button, true);
                }

                break;

            case "FOLDER_CREATE":

                // true selects the folder-creation path. With no FormActionType given, any
                // selected item only leads to the name dialog.
                this.createMoveDialogAsync(true, null);

                break;

            case "FOLDER_MOVE":

                this.createMoveDialogAsync(false, FormActionType.MOVE);
                break;
            case "FOLDER_DELETE":

                // Deletion needs a selected item that is a folder, and otherwise shows a toast.
                // The list is refreshed only if deleteFolder reports success and a form list is
                // still registered when the task finishes.
                FormListFragment formListFragmentMoveTo = InkworksService.getInstance().getFormListInstance();

                final FormListItem formListItemDelete = formListFragmentMoveTo.getSelectedItem();

                if (formListItemDelete == null || formListItemDelete.getFolderItem() == null) {
                    Toast.makeText(this, getString(R.string.toast_select_delete_delete), Toast.LENGTH_LONG).show();
                    return;
                }

                final AlertDialog.Builder folderDeleteAlertDialogBuilder = new AlertDialog.Builder(this);
                folderDeleteAlertDialogBuilder.setTitle(getString(R.string.dialog_confirmation));
                folderDeleteAlertDialogBuilder.setMessage(String.format(getString(R.string.dialog_folder_delete_message), formListItemDelete.getFolderItem().getName()));
                folderDeleteAlertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                FolderDataSource folderDataSource = new FolderDataSource(MainActivity.this);

                                try {
                                    folderDataSource.open(true);

                                    return folderDataSource.deleteFolder(formListItemDelete.getFolderItem());

                                } finally {
                                    folderDataSource.close();
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean successful) {
                                super.onPostExecute(successful);

                                if (successful && InkworksService.getInstance().getFormListInstance() != null) {
                                    InkworksService.getInstance().getFormListInstance().refreshFormList();
                                }
                            }

                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        dialog.dismiss();
                    }

                });

                folderDeleteAlertDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                folderDeleteAlertDialogBuilder.show();
                break;
            case "FORM_DELETE":
                this.deleteForm();
                break;
            case "FORM_COPY":

                this.createMoveDialogAsync(false, FormActionType.COPY);
                break;

            // PREPOP acts only on the form list or the prepop page. On the prepop page with a
            // current item, it passes the button's current state to setShowAllPrepop and then
            // flips the button. For example, an inactive button calls setShowAllPrepop(false) and
            // becomes active.
            case "PREPOP":

                if (this.mCurrentContent.getClass().equals(FormListFragment.class) || this.mCurrentContent.getClass().equals(PrepopFragment.class)) {

                    if (!mCurrentContent.getClass().equals(FormListFragment.class)) {

                        PrepopFragment prepop = (PrepopFragment) mCurrentContent;

                        if (prepop.getCurrentItem() == null)
                            return;

                        prepop.setShowAllPrepop(button.getActive());
                        button.setActive(!button.getActive());

                    } else {

                        FormListFragment formListFragment = (FormListFragment) mCurrentContent;

                        FormListItem formListItem = formListFragment.getSelectedItem();

                        if (formListItem == null || formListItem.getInkworksListItem() == null) {
                            Toast.makeText(this, getString(R.string.toast_select_prepop), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // The folder being browsed is remembered for the prepop flow, unless the
                        // list is at the root (column index -1) or has no folder, in which case
                        // null is stored.
                        if (formListFragment.getFolderItem() != null && formListFragment.getFolderItem().getColumnIndex() != -1) {
                            InkworksService.getInstance().setCurrentFolderItem(formListFragment.getFolderItem());
                        } else {
                            InkworksService.getInstance().setCurrentFolderItem(null);
                        }

                        PrepopFragment prepopFragment = PrepopFragment.newInstance(formListItem.getInkworksListItem());

                        FragmentManager fragmentManager2 = null;
                        FragmentTransaction fragmentTransaction2 = null;

                        fragmentManager2 = this.getSupportFragmentManager();
                        fragmentTransaction2 = fragmentManager2.beginTransaction();

                        fragmentTransaction2.replace(this.mContentFrame.getId(), prepopFragment);
                        fragmentTransaction2.commit();
                    }
                }

                break;
            case "CAMERA_APP":

                // Toggles the attach dropdown. When it opens, it is moved to line up with the
                // toolbar's attach button.
                if (mIsAttachButtonShown) {

                    mAttachButtons.setVisibility(View.GONE);
                    button.setActive(false);

                } else {

                    mAttachButtons.setVisibility(View.VISIBLE);
                    button.setActive(true);
                    updateAttachDropdownPosition();
                }

                mIsAttachButtonShown = !mIsAttachButtonShown;

                break;
        }
    }

    /**
     * Deletes the selected list entry in the background. The current folder's column index tells
     * DeleteFormAsync which folder the entry is listed under. The callback gets null on success,
     * which refreshes the list, or a string resource id, which is shown as a toast. Only a weak
     * reference to the activity is passed to the task.
     */
    private void deleteForm() {

        if (InkworksService.getInstance().getFormListInstance() == null) {
            return;
        }

        final FormListFragment formListFragment = InkworksService.getInstance().getFormListInstance();
        final FormListItem formListItem = formListFragment.getSelectedItem();

        if (formListItem == null) {
            return;
        }

        WeakReference<Context> context = new WeakReference<Context>(MainActivity.this);

        DeleteFormAsync deleteFormAsync = new DeleteFormAsync(context, formListFragment.getFolderItem().getColumnIndex(), formListItem, new DeleteFormCallback() {
            @Override
            public void onOperationFinished(Integer messageId) {

                if (messageId == null) {
                    if (InkworksService.getInstance().getFormListInstance() != null) {
                        formListFragment.refreshFormList();
                    }

                } else {
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(messageId), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteFormAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by folder create, move and copy. With no selection, create opens the name dialog
     * directly and move or copy do nothing. With a selection, the candidate folders are loaded in
     * the background. Create then opens the name dialog whatever the result, and move or copy open
     * the destination picker only if the list is not null.
     */
    private void createMoveDialogAsync(boolean forFolders, FormActionType formActionType) {

        if (InkworksService.getInstance().getFormListInstance() == null)
            return;

        final FormListFragment formListFragmentMoveTo = InkworksService.getInstance().getFormListInstance();
        final FormListItem selectedItem = formListFragmentMoveTo.getSelectedItem();

        if (selectedItem == null) {
            if (forFolders) {
                this.createFormDialog();
            }

            return;
        }

        new AsyncTask<Void, Void, List<FolderItem>>() {

            @Override
            protected List<FolderItem> doInBackground(Void... voids) {
                FolderDataSource folderDataSource = new FolderDataSource(MainActivity.this);

                List<FolderItem> folderItemNameList;

                try {

                    folderDataSource.open(false);

                    // Loads the folders returned for the column index of the folder currently
                    // being browsed. A load error returns null, which means no picker is shown.
                    folderItemNameList = folderDataSource.getFolderList(formListFragmentMoveTo.getFolderItem().getColumnIndex());

                } catch (Exception ex) {
                    Log.e(MainActivity.class.getName(), "MainActivity - Exception retrieving FormListFragment: " + ex.toString(), ex);
                    return null;

                } finally {
                    folderDataSource.close();
                }

                // A folder cannot be its own destination, so it is removed from the candidates.
                // Breaking right after the remove ends the loop before the changed list would be
                // iterated again.
                if (selectedItem.getFolderItem() != null) {

                    for (FolderItem folderItem : folderItemNameList) {

                        if (folderItem.getColumnIndex() == selectedItem.getFolderItem().getColumnIndex()) {
                            folderItemNameList.remove(folderItem);
                            break;
                        }
                    }
                }

                // At the root (-1), an empty candidate list means there is nothing to offer, so
                // null suppresses the dialog. Below the root, an empty list still opens the picker
                // because its "up" button gives a destination.
                if (folderItemNameList.size() == 0 && formListFragmentMoveTo.getFolderItem().getColumnIndex() == -1) {
                    return null;
                }

                return folderItemNameList;
            }

            @Override
            protected void onPostExecute(final List<FolderItem> folderItemList) {
                super.onPostExecute(folderItemList);

                if (folderItemList == null) {
                    if (forFolders) {
                        createFormDialog();
                    }

                } else {

                    if (forFolders) {
                        createFormDialog();

                    } else {
                        moveToDialog(folderItemList, formListFragmentMoveTo, selectedItem, formActionType);
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for a folder name. A name that is empty after trimming shows a non-cancelable notice
     * whose Ok reopens this dialog. Otherwise the folder is created in the background under the
     * folder the list is showing.
     */
    private void createFormDialog() {
        AlertDialog.Builder folderCreationBuilder = new AlertDialog.Builder(this);
        folderCreationBuilder.setTitle(getString(R.string.dialog_folder_name));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        folderCreationBuilder.setView(input);

        folderCreationBuilder.setPositiveButton(getString(R.string.dialog_folder_create), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String folderName = input.getText().toString().trim();

                if (folderName.equals("")) {

                    dialog.dismiss();
                    AlertDialog.Builder emptyNameBuilder = new AlertDialog.Builder(MainActivity.this);
                    emptyNameBuilder.setTitle("Empty Folder Name");
                    emptyNameBuilder.setMessage("No folder name was entered. Please enter the name for the new folder");
                    emptyNameBuilder.setCancelable(false);

                    emptyNameBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createFormDialog();
                            dialog.dismiss();
                        }
                    });

                    emptyNameBuilder.show();
                    return;
                }

                // The task returns "0" on success, "" for a silent failure (an exception, or the
                // user is no longer on the form list) and any other text as a message to show,
                // such as the duplicate-name notice.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {

                        if (MainActivity.this.mCurrentContent.getClass().equals(FormListFragment.class)) {

                            FolderItem folderItem = new FolderItem();
                            // A column index of -1 marks a folder with no database row yet. Its
                            // parent is the browsed folder's index, which is -1 when the list is
                            // at the root.
                            folderItem.setColumnIndex(-1);
                            folderItem.setName(folderName);
                            folderItem.setUsername(InkworksService.getInstance().getLoggedInUser());
                            folderItem.setParent(((FormListFragment) MainActivity.this.mCurrentContent).getFolderItem().getColumnIndex());

                            FolderDataSource folderDataSource = new FolderDataSource(MainActivity.this);

                            try {
                                folderDataSource.open(true);

                                if (folderDataSource.folderAlreadyExists(folderItem)) {
                                    return String.format(getString(R.string.toast_folder_name_exists), folderItem.getName());
                                }

                                folderDataSource.insertFolderItem(folderItem);
                                return "0";

                            } catch (Exception ex) {
                                Log.e(MainActivity.class.getName(), "Exception creating Folder: " + ex.toString(), ex);

                                return "";

                            } finally {
                                folderDataSource.close();
                            }
                        }

                        return "";
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);

                        // The list is refreshed only if the user is still on the form list when
                        // the insert finishes.
                        if (result.equals("0") && MainActivity.this.mCurrentContent.getClass().equals(FormListFragment.class)) {
                            ((FormListFragment) MainActivity.this.mCurrentContent).refreshFormList();

                        } else if (!result.equals("")) {
                            Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                dialog.dismiss();
            }
        });

        folderCreationBuilder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        folderCreationBuilder.show();
    }


    /**
     * COPY gets the copy error message. MOVE, null and any other value keep the move error
     * message.
     */
    private int getErrorMessageByFormActionType(FormActionType formActionType) {

        int errorMessageId = R.string.unable_to_move_form;

        if (formActionType == FormActionType.COPY) {
            errorMessageId = R.string.unable_to_copy_form;

        } else if (formActionType == FormActionType.MOVE) {
        }

        return errorMessageId;
    }

    /**
     * Sorts the candidate folders in place by name, ignoring case, and builds a name list in the
     * same order, so a tapped position indexes folderItemList directly. For example, "beta" and
     * "Alpha" become "Alpha" then "beta".
     */
    private void moveToDialog(final List<FolderItem> folderItemList, final FormListFragment formListFragmentMoveTo, final FormListItem selectedItem, final FormActionType formActionType) {
        final List<String> folderItemNameList = new ArrayList<>();

        Collections.sort(folderItemList, new Comparator<FolderItem>() {

            @Override
            public int compare(FolderItem lhs, FolderItem rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }

        });

        for (FolderItem folderItem : folderItemList) {
            folderItemNameList.add(folderItem.getName());
        }

        AlertDialog.Builder moveDialogBuilder = new AlertDialog.Builder(this);
        moveDialogBuilder.setTitle(getString(getFormDialogTitleId(formActionType)));

        ListView listView = new ListView(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Rows are inflated once and reused through a ViewHolder kept in the view's tag, which
        // avoids repeated findViewById calls while scrolling.
        listView.setAdapter(new ArrayAdapter<String>(MainActivity.this, R.layout.layout_folder_name_item, folderItemNameList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;

                if (convertView == null) {
                    final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.layout_folder_name_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.mTvFolderName = (TextView) convertView.findViewById(R.id.tvFolderName);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.mTvFolderName.setText(folderItemNameList.get(position));

                return convertView;
            }

            class ViewHolder {

                private TextView mTvFolderName;
            }
        });

        moveDialogBuilder.setView(listView);

        moveDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The "up" action is offered only below the root, because a root folder (-1) has no parent
        // to go to.
        if (formListFragmentMoveTo.getFolderItem().getColumnIndex() != -1) {

            moveDialogBuilder.setPositiveButton(getString(getFormDialogUpActionId(formActionType)), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    new AsyncTask<Void, Void, BaseResultModel>() {

                        @Override
                        protected BaseResultModel doInBackground(Void... params) {

                            // For a form, the folder set is changed through its user-application
                            // relationship. If the form is already in the parent of the browsed
                            // folder, the action-specific error is reported. Otherwise MOVE
                            // removes the browsed folder and both actions add the parent. Example:
                            // a form in folder 7, whose parent is 3, becomes {3} after MOVE and
                            // {7, 3} after COPY.
                            if (selectedItem.getFolderItem() == null) {
                                UserApplicationDataSource uDS = new UserApplicationDataSource(MainActivity.this);

                                Long splitFrom = formListFragmentMoveTo.getFolderItem().getColumnIndex();

                                BaseResultModel resultModel = new BaseResultModel();

                                try {

                                    uDS.open(true);

                                    UserApplicationRelationship userApplicationRelationship = uDS.getUserApplicationFromInkworksListItemFKey(selectedItem.getInkworksListItem().getFormId());

                                    // splitFrom of -1 means the list is at the root, where there
                                    // is no parent, so the result is false with no message and
                                    // nothing is shown.
                                    if (splitFrom != -1) {
                                        FolderDataSource fDS = new FolderDataSource(MainActivity.this);

                                        try {
                                            fDS.open(false);

                                            long fauid = fDS.getFolderItem(splitFrom).getParent();

                                            if (!userApplicationRelationship.getFolders().contains(fauid)) {

                                                if (formActionType == FormActionType.MOVE) {
                                                    // splitFrom is a boxed Long, so this call resolves
                                                    // to remove(Object) and removes the folder id value,
                                                    // in the same way as the Long.valueOf call in the
                                                    // item-click path.
                                                    userApplicationRelationship.getFolders().remove(splitFrom);
                                                }

                                                userApplicationRelationship.addFolder(fauid);

                                            } else {
                                                resultModel.setErrorMessage(getErrorMessageByFormActionType(formActionType));
                                                resultModel.setSuccess(false);
                                                return resultModel;
                                            }

                                        } finally {
                                            fDS.close();
                                        }

                                        resultModel.setSuccess(uDS.updateUserApplicationRelationship(userApplicationRelationship));

                                    } else {
                                        resultModel.setSuccess(false);
                                    }

                                } catch (Exception ex) {
                                    Log.e(MainActivity.class.getName(), "Exception moving Form Up: " + ex.toString(), ex);

                                    resultModel.setSuccess(false);

                                } finally {
                                    uDS.close();
                                }

                                return resultModel;

                            } else {

                                BaseResultModel resultModel = new BaseResultModel();

                                // For a folder, a parent of -1 means it already sits at the root,
                                // so the result fails silently. Otherwise its parent becomes its
                                // grandparent. Example: a folder under 5, where folder 5 is under
                                // 2, is moved under 2.
                                if (selectedItem.getFolderItem().getParent() == -1) {
                                    resultModel.setSuccess(false);
                                    return resultModel;
                                }

                                FolderDataSource fDS = new FolderDataSource(MainActivity.this);

                                try {
                                    fDS.open(true);

                                    selectedItem.getFolderItem().setParent(fDS.getFolderItem(selectedItem.getFolderItem().getParent()).getParent());

                                    resultModel.setSuccess(fDS.updateFolderItem(selectedItem.getFolderItem()));

                                } catch (Exception ex) {
                                    Log.e(MainActivity.class.getName(), "Exception moving Folder up: " + ex.toString(), ex);

                                    resultModel.setSuccess(false);

                                } finally {
                                    fDS.close();
                                }

                                return resultModel;
                            }
                        }

                        @Override
                        protected void onPostExecute(BaseResultModel successful) {
                            super.onPostExecute(successful);

                            // On success the captured list fragment is refreshed, but only if a
                            // form list is still registered. A failure with an error message shows
                            // a toast, and a failure without one shows nothing.
                            if (successful.isSuccess() && InkworksService.getInstance().getFormListInstance() != null) {
                                formListFragmentMoveTo.refreshFormList();
                            } else if (successful.getErrorMessage() != null) {
                                Toast.makeText(MainActivity.this, MainActivity.this.getString(successful.getErrorMessage()), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    dialog.dismiss();
                }
            });
        }

        final AlertDialog moveDialog = moveDialogBuilder.create();

        // The target folder is chosen by position in the sorted list. A form that is already in
        // the target gets the action-specific error. Otherwise MOVE swaps the browsed folder for
        // the target and COPY only adds the target. A folder is moved by setting its parent to the
        // target.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final long moveToFolderIndex = folderItemList.get(position).getColumnIndex();

                new AsyncTask<Void, Void, BaseResultModel>() {

                    @Override
                    protected BaseResultModel doInBackground(Void... params) {

                        if (selectedItem.getFolderItem() == null) {
                            BaseResultModel resultModel = new BaseResultModel();

                            InkworksListItem inkworksListItem = selectedItem.getInkworksListItem();
                            UserApplicationDataSource userApplicationDataSource = new UserApplicationDataSource(MainActivity.this);

                            try {

                                userApplicationDataSource.open(false);

                                UserApplicationRelationship userApplicationRelationship = userApplicationDataSource.getUserApplicationFromInkworksListItemFKey(inkworksListItem.getFormId());

                                if (!userApplicationRelationship.getFolders().contains(moveToFolderIndex)) {

                                    if (formActionType == FormActionType.MOVE) {
                                        userApplicationRelationship.getFolders().remove(Long.valueOf(formListFragmentMoveTo.getFolderItem().getColumnIndex()));
                                        userApplicationRelationship.addFolder(moveToFolderIndex);

                                    } else {
                                        userApplicationRelationship.addFolder(moveToFolderIndex);
                                    }

                                    resultModel.setSuccess(userApplicationDataSource.updateUserApplicationRelationship(userApplicationRelationship));

                                } else {
                                    resultModel.setErrorMessage(getErrorMessageByFormActionType(formActionType));
                                    resultModel.setSuccess(false);
                                }

                            } catch (Exception ex) {
                                resultModel.setSuccess(false);
                                Log.e(MainActivity.class.getName(), "Exception updating Form Folder: " + ex.toString(), ex);

                            } finally {
                                userApplicationDataSource.close();
                            }

                            return resultModel;

                        } else {

                            BaseResultModel resultModel = new BaseResultModel();


                            FolderItem folderItem = selectedItem.getFolderItem();
                            folderItem.setParent(moveToFolderIndex);

                            FolderDataSource folderDataSource = new FolderDataSource(MainActivity.this);

                            try {
                                folderDataSource.open(false);

                                resultModel.setSuccess(folderDataSource.updateFolderItem(folderItem));

                            } catch (Exception ex) {
                                Log.e(MainActivity.class.getName(), "Exception retrieving FormListFragment: " + ex.toString(), ex);

                                resultModel.setSuccess(false);

                            } finally {
                                folderDataSource.close();
                            }

                            return resultModel;
                        }
                    }

                    @Override
                    protected void onPostExecute(BaseResultModel successful) {
                        super.onPostExecute(successful);

                        if (successful.isSuccess() && InkworksService.getInstance().getFormListInstance() != null) {
                            formListFragmentMoveTo.refreshFormList();
                        } else if (successful.getErrorMessage() != null) {
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(successful.getErrorMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                moveDialog.dismiss();
            }
        });

        moveDialog.show();
    }

    /**
     * COPY gets the copy title. Null, MOVE and any other value keep the move title.
     */
    private int getFormDialogTitleId(FormActionType formActionType) {

        int actionId = R.string.dialog_folder_move_title;

        if (formActionType == null) {
            actionId = R.string.dialog_folder_move_title;

        } else if (formActionType == FormActionType.MOVE) {
            actionId = R.string.dialog_folder_move_title;

        } else if (formActionType == FormActionType.COPY) {
            actionId = R.string.dialog_folder_copy_title;
        }

        return actionId;
    }

    /**
     * Picks the label of the "up" button in the same way: COPY gets the copy wording and every
     * other value gets the move wording.
     */
    private int getFormDialogUpActionId(FormActionType formActionType) {

        int actionId = R.string.dialog_folder_move_up;

        if (formActionType == null) {
            actionId = R.string.dialog_folder_move_up;

        } else if (formActionType == FormActionType.MOVE) {
            actionId = R.string.dialog_folder_move_up;

        } else if (formActionType == FormActionType.COPY) {
            actionId = R.string.dialog_folder_copy_up;
        }

        return actionId;
    }

    /**
     * Sets the dropdown's left margin to the attach button's x position on screen minus 5 and
     * keeps the other margins. For example, a button at x = 400 gives a left margin of 395.
     */
    public void updateAttachDropdownPosition() {

        int[] location = new int[2];
        this.mToolbarFragment.getAttachButton().getLocationOnScreen(location);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mAttachButtons.getLayoutParams();
        lp.setMargins(location[0] - 5, lp.topMargin, lp.rightMargin, lp.bottomMargin);

        this.mAttachButtons.setLayoutParams(lp);
    }

    /**
     * Shows a modal, non-cancelable progress dialog and hands it and the toolbar button to
     * SaveFormAsync. handleAsyncSave dismisses the dialog. Unlike the other tasks in this
     * activity, this one uses execute() rather than the thread-pool executor.
     */
    private void saveForm(final FormViewFragment content, final InkworksButton b, final boolean sending) {

        final ProgressDialog dlg = new ProgressDialog(MainActivity.this);

        dlg.setIndeterminate(true);
        dlg.setCancelable(false);
        dlg.setMessage("Saving, please wait...");
        dlg.show();

        SaveFormAsync thread = new SaveFormAsync(this, content, sending, dlg, b);

        thread.execute();
    }

    private void clearCurrentOrder() {
        TomTomService tomTomService = TomTomService.getTomTomServiceInstance();
        tomTomService.clearCurrentOrder();
    }

    /**
     * Back behaviour depends on the exact class of the current content. Prepop goes home when it
     * has no current item, otherwise to the form list. Home asks before logging out. The form list
     * goes home from the root, otherwise up one folder. History and patient pages go home. A form
     * view leaves through backFromFormView, asking first when data was entered, unless a send has
     * just finished.
     */
    @Override
    public void onBackPressed() {

        Log.d(MainActivity.class.getName(), "onBackPressed");

        // Title:  Default button responsible for every button click representing previous step

        if (mCurrentContent.getClass().equals(PrepopFragment.class)) {

            if (((PrepopFragment) this.mCurrentContent).getCurrentItem() == null) {

                HomePageFragment main = HomePageFragment.newInstance();

                FragmentManager fragmentManager = null;
                FragmentTransaction fragmentTransaction = null;

                fragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(this.mContentFrame.getId(), main);
                fragmentTransaction.commit();

            } else {

                FormListFragment formList = FormListFragment.newInstance();

                // Title:  List of all available form
                FragmentManager fragmentManager = null;
                FragmentTransaction fragmentTransaction = null;

                fragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(this.mContentFrame.getId(), formList, FormListFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }

        } else if (mCurrentContent.getClass().equals(HomePageFragment.class)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("Are you sure?\nThis will log you out")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Logging out starts the login activity and finishes this one, so the
                            // main screen cannot be reached again with Back.
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }


                            }
                    )
                    .create();

            dialog.show();

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));

        } else if (mCurrentContent.getClass().equals(FormListFragment.class)) {

            final FormListFragment formListFragment = (FormListFragment) mCurrentContent;

            if (formListFragment.getFolderItem().getColumnIndex() == -1) {

                HomePageFragment main = HomePageFragment.newInstance();

                FragmentManager fragmentManager = null;
                FragmentTransaction fragmentTransaction = null;

                fragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(this.mContentFrame.getId(), main);
                fragmentTransaction.commit();

            } else {

                // The parent folder is loaded in the background. A parent of -1 produces null,
                // which setFolderItem receives as the folder for the top level.
                new AsyncTask<Void, Void, FolderItem>() {

                    @Override
                    protected FolderItem doInBackground(Void... voids) {
                        final long parentIndex = formListFragment.getFolderItem().getParent();

                        if (parentIndex == -1) {
                            return null;
                        }

                        FolderDataSource folderDataSource = new FolderDataSource(MainActivity.this);

                        try {
                            folderDataSource.open(false);

                            return folderDataSource.getFolderItem(parentIndex);

                        } finally {
                            folderDataSource.close();
                        }
                    }

                    @Override
                    protected void onPostExecute(FolderItem folderItem) {
                        super.onPostExecute(folderItem);

                        // The result is applied only if the form list is still shown, because the
                        // user may have moved on while the load ran. Clicking the list's "All"
                        // button makes it reload for the new folder.
                        if (MainActivity.this.mCurrentContent.getClass().equals(FormListFragment.class)) {
                            formListFragment.setFolderItem(folderItem);
                            formListFragment.buttonAll.callOnClick();
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else if (mCurrentContent.getClass().equals(HistoryFragment.class)) {

            HomePageFragment main = HomePageFragment.newInstance();

            FragmentManager fragmentManager = null;
            FragmentTransaction fragmentTransaction = null;

            fragmentManager = this.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(this.mContentFrame.getId(), main);
            fragmentTransaction.commit();

        } else if (mCurrentContent.getClass().equals(FormViewFragment.class)) {

            if (InkworksService.getInstance().isDataEntered()) {

                if (!this.mFormSendPressed) {
                    boolean isAutoSaved = InkworksService.getInstance().getOpenAutoSaved();

                    final AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(isAutoSaved ? "Are you sure you wish to discard this Auto-Saved form?" : "Are you sure?")
                            .setMessage("You will lose any unsaved data")
                            .setNegativeButton(isAutoSaved ? "Cancel" : "No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MainActivity.this.clearCurrentOrder();
                                    MainActivity.this.backFromFormView((FormViewFragment) MainActivity.this.mCurrentContent);
                                }
                            })
                            .create();

                    alertDialog.show();

                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.Dark_Blue));
                } else {
                    // Right after a successful send, the stored data is already saved, so the
                    // discard prompt is skipped and the flag is reset for the next form. The
                    // current order is not cleared on this path, since handleAsyncSave has already
                    // finished the order task.
                    this.mFormSendPressed = false;
                    backFromFormView((FormViewFragment) this.mCurrentContent);
                }

            } else {
                this.clearCurrentOrder();
                backFromFormView((FormViewFragment) this.mCurrentContent);
            }

        } else if (mCurrentContent.getClass().equals(PatientFragment.class)) {

            HomePageFragment main = HomePageFragment.newInstance();

            FragmentManager fragmentManager = null;
            FragmentTransaction fragmentTransaction = null;

            fragmentManager = this.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(this.mContentFrame.getId(), main);
            fragmentTransaction.commit();
        } else {

            // Falls back to the default back handling when the platform fragment manager has
            // back-stack entries. Otherwise it shows the home page.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {

                HomePageFragment main = HomePageFragment.newInstance();

                FragmentManager fragmentManager = null;
                FragmentTransaction fragmentTransaction = null;

                fragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(this.mContentFrame.getId(), main);
                fragmentTransaction.commit();
            }
        }

        // Commits are asynchronous, so mCurrentContent is still the page being left. mPreviousPage
        // is cleared when leaving any page except a form view, whose back routing has already used
        // it.
        if (!mCurrentContent.getClass().equals(FormViewFragment.class)) {
            mPreviousPage = "";
        }
    }

    /**
     * Stops the form's auto-save thread, if there is one, and then returns to the page stored in
     * mPreviousPage. For example, "HISTORY_SAVED" reopens history on the saved page and
     * "AUTO_SAVED" shows the home page, while null, "" and unknown values open the form list.
     */
    private void backFromFormView(FormViewFragment f) {

        if (f.getAutoSaveThread() != null) {
            f.getAutoSaveThread().stopThread();
        }

        if (mPreviousPage == null) {
            this.onRequestNavigate("FORM_LIST");

        } else {

            if (mPreviousPage.equals(PrepopForm.class.getSimpleName())) {
                this.onRequestNavigate("PREPOP");

            } else if (mPreviousPage.equals("HISTORY_SENT")) {
                this.onRequestNavigate("HISTORY", "HISTORY_SENT");

            } else if (mPreviousPage.equals("HISTORY_SAVED")) {
                this.onRequestNavigate("HISTORY", "HISTORY_SAVED");

            } else if (mPreviousPage.equals("HISTORY")) {
                this.onRequestNavigate("HISTORY", "HISTORY");

            } else if (mPreviousPage.equals("AUTO_SAVED")) {

                HomePageFragment homepage = HomePageFragment.newInstance();
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(this.mContentFrame.getId(), homepage);
                fragmentTransaction.commit();

            } else if (mPreviousPage.equals("PATIENT")) {
                this.onRequestNavigate("PATIENT");
            } else {
                this.onRequestNavigate("FORM_LIST");
            }
        }
    }

    /**
     * Navigation requests from content fragments. atts are positional and are read by exact class,
     * so a value of the wrong type is ignored and its default stays in place.
     */
    @Override
    public void onRequestNavigate(String tag, Object... atts) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentFrame.getWindowToken(), 0);

        FragmentManager fragmentManager = null;
        FragmentTransaction fragmentTransaction = null;

        HistoryFragment historyFragment;
        Transaction currentTransaction;
        PrepopForm currentPrepopForm;
        Patient currentPatient;
        ArrayList<PrepopField> patientFields;
        String prepopId;
        boolean autoLoadPrepopID;
        Transaction parkedTransaction;
        boolean autoParked;
        String page;

        switch (tag) {
            case "HOME":

                HomePageFragment homeView = null;

                // Title:  Creating HomePage Fragment

                homeView = HomePageFragment.newInstance();

                fragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(this.mContentFrame.getId(), homeView);
                fragmentTransaction.commit();

                break;

            case "PATIENT":
                mPreviousPage = "PATIENT";

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                PatientFragment patient = PatientFragment.Companion.createInstance();
                fragmentTransaction.replace(mContentFrame.getId(), patient, PatientFragment.class.getSimpleName());
                fragmentTransaction.commit();

                break;

            case "FORM_LIST":

                // While a new login is still preparing forms, only a toast is shown. An optional
                // String in atts[0] is passed to the list as the order number.
                if (HandleDownloadAppResult.getInstance().isNewLogin()) {
                    Toast.makeText(this, this.getString(R.string.toast_forms_preparing), Toast.LENGTH_SHORT).show();
                    return;
                }

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                FormListFragment formList = FormListFragment.newInstance();
                if (atts != null && atts.length > 0) {
                    if (atts[0] != null) {
                        if (atts[0].getClass().equals(String.class)) {
                            formList.setmOrderNumber((String) atts[0]);
                        }
                    }
                }

                fragmentTransaction.replace(mContentFrame.getId(), formList, FormListFragment.class.getSimpleName());
                fragmentTransaction.commit();

                break;

            // FORM_VIEW needs an InkworksListItem in atts[0]. Then come [1] a Transaction,
            // PrepopForm or Patient, [2] a PrepopForm, [3] a String prepop id, [4] a Boolean
            // auto-load flag, [5] a parked Transaction and [6] a Boolean auto-parked flag. For
            // example, (item, prepopForm) sets currentPrepopForm and records PrepopForm as the
            // previous page.
            case "FORM_VIEW":

                if (atts == null || atts[0] == null) {
                    break;
                }

                if (!atts[0].getClass().equals(InkworksListItem.class)) {
                    break;
                }

                int len = atts.length;
                currentTransaction = null;
                currentPrepopForm = null;
                prepopId = null;
                autoParked = false;
                autoLoadPrepopID = false;
                parkedTransaction = null;
                page = null;
                currentPatient = null;
                patientFields = null;

                if (len > 1) {

                    if (atts[1] != null) {

                        if (atts[1].getClass().equals(Transaction.class)) {
                            currentTransaction = (Transaction) atts[1];

                        } else if (atts[1].getClass().equals(PrepopForm.class)) {
                            currentPrepopForm = (PrepopForm) atts[1];
                            mPreviousPage = PrepopForm.class.getSimpleName();

                        } else if (atts[1].getClass().equals(Patient.class)) {
                            currentPatient = (Patient) atts[1];
                            // A Patient is not passed on as it is. It is converted into a list of
                            // prepop fields, which the form view receives as its last argument.
                            patientFields = PatientToPrepopFieldParser.INSTANCE.parsePatientSearch(currentPatient);
                        }
                    }

                    if (len > 2) {

                        if (atts[2] != null) {

                            if (atts[2].getClass().equals(PrepopForm.class)) {
                                currentPrepopForm = (PrepopForm) atts[2];
                            }
                        }

                        if (len > 3) {

                            if (atts[3] != null) {

                                if (atts[3].getClass().equals(String.class)) {
                                    prepopId = (String) atts[3];
                                }
                            }

                            if (len > 4) {

                                if (atts[4] != null) {

                                    if (atts[4].getClass().equals(boolean.class) || atts[4].getClass().equals(Boolean.class)) {
                                        autoLoadPrepopID = (boolean) atts[4];
                                    }
                                }

                                if (len > 5) {

                                    if (atts[5] != null) {

                                        if (atts[5].getClass().equals(Transaction.class)) {
                                            parkedTransaction = (Transaction) atts[5];
                                        }
                                    }

                                    if (len > 6) {

                                        if (atts[6] != null) {

                                            if (atts[6].getClass().equals(Boolean.class)) {
                                                autoParked = (boolean) atts[6];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                InkworksListItem item = (InkworksListItem) atts[0];

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                FormViewFragment form = FormViewFragment.newInstance(item, currentTransaction, currentPrepopForm, prepopId, autoLoadPrepopID, parkedTransaction, autoParked, patientFields);
                fragmentTransaction.replace(mContentFrame.getId(), form);
                fragmentTransaction.commit();

                break;

            // The page kind defaults to "HISTORY" and can be replaced by a String in atts[0]. It
            // is stored in mPreviousPage so that leaving a form opened from this page returns to
            // the same history page.
            case "HISTORY":

                page = "HISTORY";

                if (atts != null && atts.length != 0) {

                    if (atts[0].getClass().equals(String.class)) {
                        page = (String) atts[0];
                    }
                }

                mPreviousPage = page;

                historyFragment = HistoryFragment.newInstance(page);

                // Title:  HistoryPage
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(mContentFrame.getId(), historyFragment);
                fragmentTransaction.commit();

                break;

            case "AUTO_SAVED":

                mPreviousPage = "AUTO_SAVED";
                historyFragment = HistoryFragment.newInstance("AUTO_SAVED");
                fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(mContentFrame.getId(), historyFragment);
                fragmentTransaction.commit();
                break;
            case "PREPOP":

                fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // The list item is optional. A missing or non-matching atts[0] gives
                // PrepopFragment a null item.
                InkworksListItem ili = (atts.length > 0 && atts[0].getClass().equals(InkworksListItem.class)) ? (InkworksListItem) atts[0] : null;

                PrepopFragment prepop = PrepopFragment.newInstance(ili);
                fragmentTransaction.replace(mContentFrame.getId(), prepop);
                fragmentTransaction.commit();

                break;
        }
    }

    /**
     * Hides the attach dropdown and resets its flag before the toolbar changes, so switching
     * screens never leaves the dropdown open.
     */
    @Override
    public void setVisibleButtons(String fragmentTag, String processingColour) {
        this.mAttachButtons.setVisibility(View.GONE);
        this.mIsAttachButtonShown = false;
        this.mToolbarFragment.setVisibleButtons(fragmentTag, processingColour);
    }

    @Override
    public void onSetColour(int resource) {
        this.mToolbarFragment.setColour(resource);
    }

    /**
     * The only place mCurrentContent is assigned, so every class-based check in this activity
     * reflects the last fragment that set a title.
     */
    @Override
    public void onSetTitle(String s, ContentFragment contentFragment, int resource) {
        this.mCurrentContent = contentFragment;
        this.mToolbarFragment.setTitle(s, resource);
    }

    @Override
    public void setSaveLocked() {
        this.mToolbarFragment.setSaveLock();
    }

    public void setWindowTitle(String title, int resource) {

        this.mToolbarFragment.setTitle(title, resource);
    }

    public void setConnection(boolean connected) {
        this.mToolbarFragment.setConnection(connected);
    }

    /**
     * Only a successful single-form download gives feedback here. A failure shows nothing.
     */
    @Override
    public void handleDownloadApp(Boolean successful) {

        if (successful) {
            Toast.makeText(this, getString(R.string.toast_form_refreshed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera request and the barcode scan are each handled only while a form view is the
        // current content.
        switch (requestCode) {

            // camera request
            case DestinyConstants.REQUEST_CODE_CAMERA:

                // A camera result with RESULT_OK stores the photo. Any other result clears the
                // image view that is waiting for it.
                if (this.mCurrentContent.getClass().equals(FormViewFragment.class)) {

                    Log.d(MainActivity.class.getName(), "REQUEST_CODE_CAMERA - resultCode: " + resultCode);

                    if (resultCode == Activity.RESULT_OK) {
                        this.setRetrievedCameraPhoto(data);

                    } else {
                        FormViewFragment content = (FormViewFragment) mCurrentContent;
                        content.getFormRenderer().clearActiveTabletImageView();
                    }
                }
                break;

            // barcode scan request
            case CustomBarcodeIntegrator.REQUEST_CODE:

                if (this.mCurrentContent.getClass().equals(FormViewFragment.class)) {

                    // A null parse result ends handling, and null contents are ignored. Otherwise
                    // the scanned text is shown by the form renderer.
                    BarcodeScanResult result = CustomBarcodeIntegrator.parseActivityResult(requestCode, resultCode, data);

                    if (result == null) {
                        return;
                    }

                    Log.d(MainActivity.class.getSimpleName(), "onActivityResult - format: " + result.getFormatName());
                    String contents = result.getContents();

                    if (contents != null) {

                        Log.d(MainActivity.class.getSimpleName(), "onActivityResult - result: " + contents);

                        FormViewFragment content = (FormViewFragment) mCurrentContent;
                        content.getFormRenderer().showBarcodeResult(contents);
                    }

                }
                break;
        }
    }

    /**
     * Acts only when the form has no current photo path. The photo is then taken as a Bitmap from
     * the result's "data" extra, saved through the renderer, set as the current photo file and
     * shown as attachment 0.
     */
    private void setRetrievedCameraPhoto(Intent data) {

        if (this.mCurrentContent instanceof FormViewFragment) {

            FormViewFragment content = (FormViewFragment) this.mCurrentContent;

            if (content.getCurrentPhotoPath() == null) {

                Bitmap photo = (Bitmap) data.getExtras().get("data");
                File photoFile = content.getFormRenderer().saveToExternalDirectory(photo);

                content.setCurrentPhotoFile(photoFile);
                content.getFormRenderer().showDisplayAttachment(content.getCurrentPhotoPath().getAbsolutePath(), 0);
            }
        }
    }

    /**
     * Dismisses the progress dialog first. When sending, any result other than "saved" is shown as
     * a toast, and three known messages are replaced by string resources. A successful send
     * finishes the order task, wakes the upload service and goes back without a prompt. Parking
     * stores the transaction and clears the data-entered and auto-saved flags, so leaving the form
     * no longer asks. The early returns leave the button's active state unchanged.
     */
    @Override
    public void handleAsyncSave(String result, ProgressDialog dlg, boolean sending, InkworksButton b, Transaction transaction) {
        dlg.dismiss();

        if (sending) {

            if (!result.equals("saved")) {

                if (result.equals("Form not sent - please complete mandatory fields highlighted in red")) {
                    result = getString(R.string.toast_mandatory_requirement);
                } else if (result.equals("empty")) {
                    result = this.getString(R.string.toast_no_data);
                } else if (result.equals("Form not sent - There is invalid data on your form.")) {
                    result = this.getString(R.string.toast_invalid_data);
                }

                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                return;
            }

            TomTomService tomTomService = TomTomService.getTomTomServiceInstance();
            tomTomService.finishOrderBaseTaskCall();

            Toast.makeText(this, getString(R.string.toast_form_saved), Toast.LENGTH_LONG).show();

            // The upload service is woken at once, so the sent form can be picked up without
            // waiting for its next cycle.
            InkworksService.getInstance().getFormUploadService().interuptSleeping();

            this.mFormSendPressed = true;

            this.onBackPressed();

        } else {

            if (result.equals("empty")) {
                Toast.makeText(this, this.getString(R.string.toast_no_data), Toast.LENGTH_LONG).show();
                return;
            }

            InkworksService.getInstance().setCurrentViewedTransaction(transaction);
            Toast.makeText(this, this.getString(R.string.toast_form_saved_parked), Toast.LENGTH_LONG).show();

            InkworksService.getInstance().setDataEntered(false);
            InkworksService.getInstance().setOpenAutoSaved(false);
        }

        b.setActive(false);
    }

    public FolderActionManager getFolderActionManager() {
        return mToolbarFragment.getFolderActionManager();
    }
}
