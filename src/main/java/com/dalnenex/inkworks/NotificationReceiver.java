package com.dalnenex.inkworks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for the device's boot notification. The boot is announced before the app's process
 * runs, so the manifest declares it besides InkworksApplication's own registration. Queued forms
 * are sent by FormUploadingService, which MainActivity starts, so the boot is only noted here.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i(NotificationReceiver.class.getName(), "onReceive - device booted");
        }
    }
}
