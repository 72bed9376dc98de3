package com.dalnenex.inkworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnenex.inkworks.connect.SecurityModule.HandleDownloadAppResult;
import com.dalnenex.inkworks.connect.SecurityModule.InkworksWebserviceHandler_Secure;
import com.dalnenex.inkworks.core.FormUploadingService;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.FormListItem;
import com.dalnenex.inkworks.form.AutoSaveThread;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.fragments.content.FormListFragment;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.tomtom.TomTomService;
import com.dalnenex.inkworks.util.FileSystemAPI;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.WebServiceStandIn;

/** Drives the app as a user would, from its launcher, against the web service stand-in. */
public final class AppDriver {

    private static WebServiceStandIn standIn;

    private AppDriver() {
    }

    /** The stand-in, started once, with the app's server setting pointed at it. */
    public static WebServiceStandIn standIn() {
        if (standIn == null) {
            standIn = new WebServiceStandIn(new File("stubs/webservice/data"), new File("target/standin-uploads"));
            try {
                BuildConfig.SERVER.setApi(standIn.start());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return standIn;
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the manifest's launcher activity. Robolectric gives each test a fresh application
     * but keeps the app's singletons, so they are made anew, as in a new process.
     */
    public static LoginActivity launch() throws Exception {
        standIn();
        services.clear();
        if (Boolean.getBoolean("app.log")) ShadowLog.stream = System.out;
        // The uploader of the "process" before ends first.
        FormUploadingService uploader = (FormUploadingService) getStatic(FormUploadingService.class, "mFormUploadingService");
        if (uploader != null) {
            uploader.stopRunning();
            uploader.join(30000);
        }
        // Its auto-save threads die with it (no last save, no delete); what they left for the main thread runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AutoSaveThread) {
                Field running = AutoSaveThread.class.getDeclaredField("mIsRunning");
                running.setAccessible(true);
                running.set(thread, false);
                thread.interrupt();
                thread.join(30000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        setStatic(InkworksService.class, "mOurInstance", newInstance(InkworksService.class));
        setStatic(InkworksWebserviceHandler_Secure.class, "mInstance", null);
        setStatic(HandleDownloadAppResult.class, "mInstance",
                newInstance(HandleDownloadAppResult.class));
        setStatic(TomTomService.class, "mTomTomServiceInstance", null);
        setStatic(FormUploadingService.class, "mFormUploadingService", null);
        setStatic(FileSystemAPI.class, "destinyDirPath", null);
        DropdownDescriptor.ResetLexicons();
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        return (LoginActivity) Robolectric.buildActivity(launcher, start).setup().get();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Types the details on the login screen and presses the login button. */
    public static void typeLogin(LoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbRememberPassword)).setChecked(remember);
        ((Button) login.findViewById(R.id.bLogin)).performClick();
    }

    /** Logs in from the launcher and opens the main screen it starts, once its forms are downloaded. */
    public static MainActivity logIn(String user, String password) throws Exception {
        LoginActivity login = launch();
        int before = standIn.calls.size();
        typeLogin(login, user, password, false);
        waitUntil("the main screen to be started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        startServices(main);
        waitUntil("the forms to be downloaded", () -> !InkworksWebserviceHandler_Secure
                .getInstance().isDownloadProcessStarted()
                && standIn.calls.subList(before, standIn.calls.size()).contains("geteformprepopdataforuser"));
        return main;
    }

    private static final Map<String, ServiceController<?>> services = new HashMap<>();

    /**
     * Runs the services the activity asked to start, as Android would (Robolectric only records the
     * request): a service is created once, and each request reaches its onStartCommand.
     */
    public static void startServices(Activity activity) throws Exception {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            if (started.getComponent() == null) continue; // another package's service, such as a device daemon
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
            }
            services.get(name).withIntent(started).startCommand(0, 1);
        }
    }

    /** Recreates the main screen as the system does when the configuration changes, and gives the new one. */
    public static MainActivity recreate(MainActivity main) {
        main.recreate();
        waitUntil("the recreated main screen", () -> InkworksService.getInstance().getMainInstance() != null
                && InkworksService.getInstance().getMainInstance() != main);
        return InkworksService.getInstance().getMainInstance();
    }

    /** Opens the form list from the home screen's Forms tile. */
    public static ListView openFormList(MainActivity main) {
        main.findViewById(R.id.hiForms).performClick();
        waitUntil("the form list", () -> main.getCurrentContent() instanceof FormListFragment
                && main.findViewById(R.id.listPreviews) != null
                && ((ListView) main.findViewById(R.id.listPreviews)).getCount() > 0);
        return main.findViewById(R.id.listPreviews);
    }

    /** The name a form list entry shows: its folder's or its form's. */
    public static String name(FormListItem item) {
        return item.getFolderItem() != null ? item.getFolderItem().getName() : item.getInkworksListItem().getFormName();
    }

    /** The position of the list entry that shows this name. */
    public static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name((FormListItem) list.getItemAtPosition(i)).equals(name)) return i;
        }
        return -1;
    }

    /** Opens a downloaded form from the form list (a tap selects it, a second tap opens it) and waits for its first page. */
    public static FormViewFragment openForm(MainActivity main, String name) {
        ListView list = openFormList(main);
        int at = position(list, name);
        list.performItemClick(null, at, at);
        list.performItemClick(null, at, at);
        return waitForForm(main);
    }

    /** Waits until the open form's page is shown and its auto-save has started. */
    public static FormViewFragment waitForForm(MainActivity main) {
        waitUntil("the form's page", () -> main.getCurrentContent() instanceof FormViewFragment
                && ((FormViewFragment) main.getCurrentContent()).getAutoSaveThread() != null);
        return (FormViewFragment) main.getCurrentContent();
    }
}
