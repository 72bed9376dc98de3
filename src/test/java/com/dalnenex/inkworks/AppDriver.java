package com.dalnenex.inkworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.dalnenex.inkworks.enums.Server;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.WebServiceStandIn;

/** Drives the app as a user would, from its launcher, against the web service stand-in. */
public final class AppDriver {

    private static WebServiceStandIn standIn;

    private AppDriver() {
    }

    /** The stand-in, started once, with the app's server setting pointed at it. */
    public static WebServiceStandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = new WebServiceStandIn(new File("stubs/webservice/data"), new File("target/standin-uploads"));
            BuildConfig.SERVER.setApi(standIn.start());
        }
        return standIn;
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
        setStatic(com.dalnenex.inkworks.core.InkworksService.class, "mOurInstance", newInstance(com.dalnenex.inkworks.core.InkworksService.class));
        setStatic(com.dalnenex.inkworks.connect.SecurityModule.InkworksWebserviceHandler_Secure.class, "mInstance", null);
        setStatic(com.dalnenex.inkworks.connect.SecurityModule.HandleDownloadAppResult.class, "mInstance",
                newInstance(com.dalnenex.inkworks.connect.SecurityModule.HandleDownloadAppResult.class));
        setStatic(com.dalnenex.inkworks.tomtom.TomTomService.class, "mTomTomServiceInstance", null);
        setStatic(com.dalnenex.inkworks.core.FormUploadingService.class, "mFormUploadingService", null);
        com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor.ResetLexicons();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends android.app.Activity> launcher =
                Class.forName(start.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        return (LoginActivity) Robolectric.buildActivity(launcher, start).setup().get();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Types the details on the login screen and presses the login button. */
    public static void typeLogin(LoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.cbRememberPassword)).setChecked(remember);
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
        waitUntil("the forms to be downloaded", () -> !com.dalnenex.inkworks.connect.SecurityModule.InkworksWebserviceHandler_Secure
                .getInstance().isDownloadProcessStarted()
                && standIn.calls.subList(before, standIn.calls.size()).contains("geteformprepopdataforuser"));
        return main;
    }
}
