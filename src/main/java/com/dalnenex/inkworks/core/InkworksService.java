/*
 * Keeps app-wide session state in one eagerly created instance: the registered login and main
 * activities, the visible fragments, the logged-in user and password, the form and transaction
 * being worked on, and the latest location fix. Other code must register each activity or fragment
 * through its setter and clear it when done. getTabletId, getMultiplier and the preview path
 * lookup all read the registered main activity, so they depend on that registration order. The
 * class also listens for location updates, decodes preview images at a reduced size, and hashes
 * passwords to hex strings.
 */
package com.dalnenex.inkworks.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import androidx.lifecycle.MutableLiveData;

import com.dalnenex.inkworks.LoginActivity;
import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.data.table.FolderItem;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.form.FormProcessor;
import com.dalnenex.inkworks.form.FormRenderer;
import com.dalnenex.inkworks.fragments.content.FormListFragment;
import com.dalnenex.inkworks.fragments.content.HistoryFragment;
import com.dalnenex.inkworks.fragments.content.HomePageFragment;
import com.dalnenex.inkworks.fragments.content.PrepopFragment;
import com.dalnenex.inkworks.util.FileSystemAPI;

import java.io.File;
import java.security.MessageDigest;
import java.util.Date;

public class InkworksService implements LocationListener {

    /**
     * Created when the class loads, and the constructor is private, so every caller of getInstance
     * shares this one object and its fields.
     */
    private static InkworksService mOurInstance = new InkworksService();
    private LoginActivity mLoginActivity = null;
    private MainActivity mMainActivityInstance = null;
    private HomePageFragment mHomePageFragmentInstance = null;
    private FormListFragment mFormListFragmentInstance = null;
    private PrepopFragment mPrepopFragmentInstance = null;
    private HistoryFragment mHistoryFragmentInstance;
    private FormUploadingService mFormUploadService;
    private Boolean mWebServiceError=false;
    private String mLoggedInUser;
    private String mLoggedInPassword;
    private Transaction mCurrentViewedTransaction;
    private boolean mDataEntered=false;
    private boolean mOpenAutoSaved = false;
    private InkworksListItem mCurrentListItem;
    private boolean mFormListOrigin=true;
    private FormProcessor mCurrentFormProcessor =null;
    private LocationManager mLocationManager;
    private GpsUnit mCurrentLocation=null;
    /**
     * -1 marks the multiplier as not yet computed. getMultiplier only stores a value after a
     * successful calculation.
     */
    private float mMultiplier =-1;
    private boolean mAutoFocus;
    /**
     * Observers watch this LiveData for changes. It holds no value until the setter is first
     * called, and LiveData.setValue must be called on the main thread.
     */
    private MutableLiveData<Boolean> isPatientSearchEnabled = new MutableLiveData<>();

    public FormRenderer getCurrentRenderer() {
        return currentRenderer;
    }

    public MutableLiveData<Boolean> getIsPatientSearchEnabled() {
        return isPatientSearchEnabled;
    }

    public void setIsPatientSearchEnabled(Boolean isPatientSearchEnabled) {
        this.isPatientSearchEnabled.setValue(isPatientSearchEnabled);
    }

    public void setCurrentRenderer(FormRenderer currentRenderer) {
        this.currentRenderer = currentRenderer;
    }

    private FormRenderer currentRenderer = null;

    public FolderItem getCurrentFolderItem() {
        return mCurrentFolderItem;
    }

    public void setCurrentFolderItem(FolderItem mCurrentFolderItem) {
        this.mCurrentFolderItem = mCurrentFolderItem;
    }

    private FolderItem mCurrentFolderItem=null;
    private InkworksService() { }

    public static InkworksService getInstance() {
        return mOurInstance;
    }

    /**
     * Returns the power-of-two sample size for BitmapFactory. It is 1 when the image already fits
     * inside reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(
            int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Example: a 4000x3000 image with a 300x300 target has halves of 2000 and 1500.
                // The loop doubles 1 to 2, 4 and 8, then stops because 1500/8 is 187, which is not
                // above 300. It returns 8, so the decode comes out at 500x375.
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }

    /**
     * Prefers the hardware serial. If the build reports it as UNKNOWN, it falls back to the secure
     * ANDROID_ID. This needs a content resolver from the main activity or, failing that, the login
     * activity, so one of them must be registered.
     */
    public static String getTabletId(){

        if(!Build.SERIAL.equals(Build.UNKNOWN))
        {
            return Build.SERIAL;
        }
        else {
            return Settings.Secure.getString((getInstance().getMainInstance() == null)?
                    getInstance().getLoginActivity().getContentResolver(): getInstance().getMainInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }


    public LoginActivity getLoginActivity() {
        return mLoginActivity;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.mLoginActivity = loginActivity;
    }

    public Boolean getWebServiceError() {
        return mWebServiceError;
    }

    public void setWebServiceError(Boolean webServiceError) {
        this.mWebServiceError = webServiceError;
    }

    public String getLoggedInUser() {
        return mLoggedInUser;
    }

    public void setLoggedInUser(String loggedInUser) {
        this.mLoggedInUser = loggedInUser;
    }


    public String getLoggedInPassword() {
        return mLoggedInPassword;
    }

    public void setLoggedInPassword(String loggedInPassword) {
        this.mLoggedInPassword = loggedInPassword;
    }

    public MainActivity getMainInstance() {
        return mMainActivityInstance;
    }

    public void setMainInstance(MainActivity MainActivityInstance) {
        this.mMainActivityInstance = MainActivityInstance;
    }

    public HomePageFragment getHomePageInstance() {
        return mHomePageFragmentInstance;
    }

    public void setHomePageInstance(HomePageFragment homePageFragmentInstance) {
        this.mHomePageFragmentInstance = homePageFragmentInstance;
    }

    public void clearHomePageInstance(){
        mHomePageFragmentInstance=null;
    }
    public void clearMainInstance(){
        this.mMainActivityInstance=null;
    }

    public Transaction getCurrentViewedTransaction() {
        return mCurrentViewedTransaction;
    }

    public void setCurrentViewedTransaction(Transaction currentViewedTransaction) {
        this.mCurrentViewedTransaction = currentViewedTransaction;
    }

    public HistoryFragment getHistoryInstance(){return mHistoryFragmentInstance;}
    public void setHistoryInstance(HistoryFragment historyFragmentInstance){this.mHistoryFragmentInstance=historyFragmentInstance;}

    public FormListFragment getFormListInstance() {
        return mFormListFragmentInstance;
    }

    public void setFormListInstance(FormListFragment formListFragmentInstance) {
        this.mFormListFragmentInstance = formListFragmentInstance;
    }

    public FormUploadingService getFormUploadService() {
        return mFormUploadService;
    }

    public void setFormUploadService(FormUploadingService mFormUploadService) {
        this.mFormUploadService = mFormUploadService;
    }

    public boolean isFormListOrigin() {
        return mFormListOrigin;
    }

    public void setFormListOrigin(boolean formListOrigin) {
        this.mFormListOrigin = formListOrigin;
    }


    public boolean isDataEntered() {
        return mDataEntered;
    }

    public void setDataEntered(boolean dataEntered) {
        this.mDataEntered = dataEntered;
    }

    public boolean getOpenAutoSaved() {
        return mOpenAutoSaved;
    }

    public void setOpenAutoSaved(boolean openAutoSaved) {
        this.mOpenAutoSaved = openAutoSaved;
    }

    public InkworksListItem getCurrentListItem() {
        return mCurrentListItem;
    }

    public void setCurrentListItem(InkworksListItem currentListItem) {
        this.mCurrentListItem = currentListItem;
    }

    public FormProcessor getCurrentFormProcessor() {
        return mCurrentFormProcessor;
    }

    public void setCurrentFormProcessor(FormProcessor currentFormProcessor) {
        this.mCurrentFormProcessor = currentFormProcessor;
    }

    /**
     * Gets the display scale multiplier, derived from the larger screen dimension
     * divided by 1000 (at least 1). Computed once and cached.
     */
    public float getMultiplier() {

        if (this.mMultiplier == -1)
        {
            try
            {
                Display display = getMainInstance().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                int s = Math.max(width, height);
                int multiplierInt = 2;
                float multiplierDouble = (float)2.56;
                Log.d(InkworksService.class.getName(), "getMultiplier - multiplierInt: " + multiplierInt + ", multiplierDouble: " + multiplierDouble);
                Log.d(InkworksService.class.getName(), "getMultiplier - smallest: " + s + " / " + 1000 + " = " + (s / 1000));
                float tmpMultiplier = s / (float)1000;
                // The int cast truncates the quotient, so the result is always a whole number of
                // at least 1. For example, a 1920-pixel longest side gives 1.92, stored as 1, and
                // 2560 gives 2.56, stored as 2.
                this.mMultiplier = (int)(tmpMultiplier < 1 ? 1 : tmpMultiplier);
                Log.d(InkworksService.class.getName(), "getMultiplier - tmpMultiplier: " + tmpMultiplier + ", mMultiplier: " + this.mMultiplier);
            }
            catch(Exception ex)
            {
                Log.e(InkworksService.class.getName(), "getMultiplier - Exception calculating multiplier: " + ex);
                // Falls back to 1 without caching it, so a later call retries once the main
                // activity is available.
                return 1;
            }
        }

        return this.mMultiplier;
    }

    public Bitmap getScaledBitmap(String fileName,int target_width,int target_height){

       // A null path gives null straight away instead of failing when the File is built.
       if(fileName == null)
           return null;

        File file = new File(fileName);
        return getScaledBitmap(file,target_width,target_height);
    }

    /**
     * Decodes the file in two passes: the first reads only the image dimensions, and the second
     * decodes pixels at the sample size chosen from them. It returns null if the file does not
     * exist or decoding throws anything.
     */
    public Bitmap getScaledBitmap(File file,int target_width,int target_height){

        try {

            if (file.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                // allocating pixels, so the size is known before any memory is spent.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, target_width, target_height);

                // This must be reset, or the second decodeFile would again return no bitmap.
                options.inJustDecodeBounds = false;
                // Asks the VM to collect garbage before allocating the full bitmap.
                System.gc();

                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }

        } catch (Throwable e) {
            Log.e(InkworksService.class.getName(), "Throwable decoding bitmap from file:" + e.toString(), e);
        }

        return null;
    }

    /**
     * Looks up the preview for an item id and decodes it to roughly 300x300 or larger, using the
     * power-of-two sampling above.
     */
    public Bitmap getScaledBitmap(long id){

        String fileName = getBitmapFileName(id);

        return getScaledBitmap(fileName,300,300);
    }

    /**
     * Returns the path that getBitmapFileName would pick, without checking that the file exists.
     */
    public File getScaledBitmapFile(long id){

        String fileName = getBitmapFileName(id);
        return new File(fileName);
    }


    /**
     * Prefers ApplicationPreview001.jpg in the item's form description directory when that file
     * exists. Otherwise it builds a path ending in the id plus ".png" in the previews directory,
     * without checking that this one exists. Both paths join the directory string and file name
     * with no separator added.
     */
    private String getBitmapFileName(long id) {
        String appPreviewPath = null;
        try {
            appPreviewPath=FileSystemAPI.getInstance().getEFormDescDirectory(getInstance().getMainInstance(), String.valueOf(id)) + "ApplicationPreview001.jpg";
            if(new File(appPreviewPath).exists())
                return appPreviewPath;
        } catch (Exception e) {
            // Any failure finding the description directory is printed and the previews directory
            // is used instead.
            e.printStackTrace();
        }

        String appDir = FileSystemAPI.getInstance().getPreviewsDirPath(getInstance().getMainInstance());

        String entryFileName=null;
        try {
            entryFileName= appDir + id + ".png";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entryFileName;
    }

    /**
     * Returns the MD5 digest of the password as 32 upper-case hex characters. It returns null when
     * the password is null or no MD5 digest could be obtained.
     */
    public static String hashPassword(String password){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }


        if(md != null && password != null)
        {
            // getBytes() uses the platform default charset, so the same text hashes the same only
            // where that charset agrees.
            md.update(password.getBytes());

            byte byteData[] = md.digest();

            //convert the bytes to upper-case hex
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                String hex =Integer.toHexString(0xff & byteData[i]);
                // toHexString drops leading zeros, so a byte such as 0x0A gives "a". Padding makes
                // it "0a", keeping every byte exactly two characters wide.
                while(hex.length()<2){
                    hex = "0" + hex;
                }
                sb.append(hex);
            }

            return sb.toString().toUpperCase();
        }

        return null;
    }


    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    /**
     * Stores the manager and registers this object for updates from both the network and GPS
     * providers, at most every 1000 ms or every 1 metre of movement.
     */
    public void setLocationManager(LocationManager mLocationManager) {

        this.mLocationManager = mLocationManager;

        try
        {
            // Each provider is requested in its own try, so a failure on one, such as a missing
            // provider, still lets the other register. A null manager fails in both tries and is
            // only printed.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        if(location == null)
        {
            // Writes through getInstance(), which is this same single object, so fixes land in the
            // shared current location.
            getInstance().setCurrentLocation(null);
        }
        else
        {
            GpsUnit gpsUnit = new GpsUnit();

            // The tag is "gps" for every fix, including ones from the network provider.
            gpsUnit.Accuracy = "gps";
            // Location.getTime() is epoch milliseconds, so the Date is the fix time rather than
            // the time it was received.
            gpsUnit.TimeStamp = new Date(location.getTime());
            gpsUnit.Alt = location.getAltitude();
            gpsUnit.Long = location.getLongitude();
            gpsUnit.Lat = location.getLatitude();

            getInstance().setCurrentLocation(gpsUnit);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public GpsUnit getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setCurrentLocation(GpsUnit mCurrentLocation) {
        this.mCurrentLocation = mCurrentLocation;
    }

    public PrepopFragment getPrepopInstance() {
        return mPrepopFragmentInstance;
    }

    public void setPrepopInstance(PrepopFragment mPrepopFragmentInstance) {
        this.mPrepopFragmentInstance = mPrepopFragmentInstance;
    }
    public void setAutoFocus(boolean focusable){ this.mAutoFocus = focusable; }
    public boolean isAutoFocus(){ return this.mAutoFocus; }

}
