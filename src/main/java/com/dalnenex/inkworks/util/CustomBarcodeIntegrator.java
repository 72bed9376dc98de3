/*
 * initiateScan sends the scan intent, carrying the capture layout, viewfinder and preview ids and
 * the beep flag as extras, and waits for the reply under REQUEST_CODE. The activity's
 * onActivityResult should then pass its three arguments to parseActivityResult. That call turns
 * the reply into a BarcodeScanResult, or returns null when the reply belongs to another request.
 */
package com.dalnenex.inkworks.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the device's barcode scanner with the app's capture layout and reads its reply.
 */
public class CustomBarcodeIntegrator {

    /**
     * Must differ from the activity's other request codes, or their results would be read as
     * scans.
     */
    public static final int REQUEST_CODE = 144;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_LAYOUT = "CAPTURE_LAYOUT";
    public static final String EXTRA_VIEWFINDER = "VIEWFINDER_VIEW";
    public static final String EXTRA_PREVIEW = "PREVIEW_VIEW";
    public static final String EXTRA_BEEP = "BEEP_ENABLED";
    public static final String EXTRA_RESULT = "SCAN_RESULT";
    public static final String EXTRA_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    public static void initiateScan(Activity activity, int layoutId, int viewfinderId, int previewId, boolean beep) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra(EXTRA_LAYOUT, layoutId);
        intent.putExtra(EXTRA_VIEWFINDER, viewfinderId);
        intent.putExtra(EXTRA_PREVIEW, previewId);
        intent.putExtra(EXTRA_BEEP, beep);
        // The result comes back later through the activity's onActivityResult, not from this call.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns null for another request's result; a cancelled scan gives a result without contents.
     */
    public static BarcodeScanResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        // A non-OK result code and a missing intent both give null contents and format, so callers
        // check getContents for null.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new BarcodeScanResult(null, null);
        }
        // Either extra may be absent, which makes only that field null.
        return new BarcodeScanResult(intent.getStringExtra(EXTRA_RESULT), intent.getStringExtra(EXTRA_RESULT_FORMAT));
    }
}
