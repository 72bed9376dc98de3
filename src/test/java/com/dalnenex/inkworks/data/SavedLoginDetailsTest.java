/*
 * Checks when the saved offline login is given back. GetLoginSavedDetailsAsync reads the settings
 * that SettingsDataSource writes, and returns the username and password only while
 * REMEMBER_PASSWORD is true. Otherwise it returns null, whether the settings are absent or the
 * flag is later turned to false.
 */
package com.dalnenex.inkworks.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalnenex.inkworks.data.Async.GetLoginSavedDetailsAsync;
import com.dalnenex.inkworks.data.table.SavedSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved details that log in without a connection, kept by the database helper's settings table. */
@RunWith(RobolectricTestRunner.class)
public class SavedLoginDetailsTest {

    /**
     * The Robolectric application context is shared by the data source and the task, so both use
     * the same database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private String[] savedDetails() {
        // Runs the task on the test thread, so its result is available as soon as the call
        // returns.
        return new GetLoginSavedDetailsAsync(context, null).runFromCallerThread();
    }

    @Test
    public void savedDetailsAreGivenOnlyWhileRememberPasswordIsOn() {
        // A fresh database holds no settings, so nothing is returned yet.
        assertNull(savedDetails());

        SettingsDataSource settings = new SettingsDataSource(context);
        settings.open(true);
        settings.createSetting("REMEMBER_PASSWORD", "true");
        settings.createSetting("SAVED_USERNAME", "alice");
        settings.createSetting("SAVED_PASSWORD", "secret");
        // The data source is closed before each read, so the task sees what was written.
        settings.close();
        assertArrayEquals(new String[]{"alice", "secret"}, savedDetails());

        settings.open(true);
        SavedSettings remember = settings.getSettingObject("REMEMBER_PASSWORD");
        // The flag is changed on the stored setting object and written back with updateSetting.
        remember.setSettingValue("false");
        settings.updateSetting(remember);
        settings.close();
        // With the flag false, null is returned although the username and password are still
        // stored.
        assertNull(savedDetails());
    }
}
