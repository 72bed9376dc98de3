/*
 * Immutable pair set in the constructor; both values are null when the scan was cancelled, failed,
 * or returned no intent.
 */
package com.dalnenex.inkworks.util;

/**
 * What the barcode scanner read: the contents and the name of the barcode's format.
 */
public class BarcodeScanResult {

    private final String mContents;
    private final String mFormatName;

    public BarcodeScanResult(String contents, String formatName) {
        mContents = contents;
        mFormatName = formatName;
    }

    public String getContents() {
        return mContents;
    }

    public String getFormatName() {
        return mFormatName;
    }
}
