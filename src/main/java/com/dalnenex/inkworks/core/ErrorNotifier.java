/*
 * Appends error text to a process-wide static buffer, and the constructor stores the given context
 * in a static field.
 */
package com.dalnenex.inkworks.core;

import android.content.Context;

public class ErrorNotifier {
    private static final String TAG = "ErrorNotifier";
    public static Context mSuperContext;
    public static String mMessage = "";
    public static int ERROR_NOTIFICATION_ID = -99;
    public ErrorNotifier(Context context){
        // Each construction overwrites the shared context, so the most recently created instance's
        // context is the one kept.
        mSuperContext = context;
    }

    public static void appendErrorMessage(String errMsg){
        // Each message gets its own trailing newline; appending "a" then "b" gives "a\nb\n".
        mMessage += errMsg + "\n";
    }

    public static void showErrorMessage(){
    }
}
