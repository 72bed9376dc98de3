/*
 * Tests the login screen that AppDriver.launch opens against the test web service: what the
 * launcher shows, an online login that succeeds, a wrong password refused with the server's own
 * message, and a login from remembered details while the server is down. Each test calls launch,
 * which makes the app's singletons anew, so nothing logged in by one test carries over to the next
 * through them.
 */
package com.dalnenex.inkworks;

import static com.dalnenex.inkworks.AppDriver.launch;
import static com.dalnenex.inkworks.AppDriver.typeLogin;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnenex.inkworks.core.InkworksService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher's login screen, through ValidateLoginAsync and the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void theAppStartsAtItsLoginScreen() throws Exception {
        // launch casts the manifest's launcher activity to LoginActivity, so this line already
        // fails if the launcher is any other screen.
        LoginActivity login = launch();

        assertTrue(login.getApplication() instanceof InkworksApplication);
        for (int id : new int[]{R.id.etUsername, R.id.etPassword, R.id.cbRememberPassword, R.id.bLogin}) {
            // isShown is true only when the view and every ancestor are visible, so this checks
            // the fields are on screen, not just inflated.
            assertTrue(login.findViewById(id).isShown());
        }
        // The device's boot notification reaches the receiver without the app running.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(login.getPackageName());
        // queryBroadcastReceivers resolves from the receivers the package declares, not from
        // registrations made at runtime; setPackage limits the match to this app.
        assertEquals(NotificationReceiver.class.getName(),
                login.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
    }

    @Test
    public void rightDetailsOpenTheMainScreen() throws Exception {
        LoginActivity login = launch();
        typeLogin(login, "alice", "alice123", true);
        waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the recorded start request, where peekNextStartedActivity
        // only looks at it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", InkworksService.getInstance().getLoggedInUser());
        assertEquals(Boolean.TRUE, InkworksService.getInstance().getIsPatientSearchEnabled().getValue());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersAnswer() throws Exception {
        LoginActivity login = launch();
        typeLogin(login, "alice", "wrong", false);
        // The refusal arrives only after the background login answers, so the main looper is run
        // until a toast exists.
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The password for alice is not correct", ShadowToast.getTextOfLatestToast());
        // No start request recorded means the refused login stayed on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withNoConnectionTheSavedDetailsLogIn() throws Exception {
        LoginActivity first = launch();
        typeLogin(first, "bob", "bob123", true);
        waitUntil("the first login", () -> shadowOf(first).peekNextStartedActivity() != null);
        shadowOf(first).getNextStartedActivity(); // taken, so that only the second login's result is waited for

        // The server is shared by every test; the finally block starts it again so later tests can
        // still connect.
        AppDriver.standIn().stop();
        try {
            LoginActivity second = launch();
            // The username is filled from the details the first login remembered; waiting for it
            // ensures they are loaded before login is pressed.
            waitUntil("the saved details", () -> ((android.widget.EditText) second.findViewById(R.id.etUsername))
                    .getText().toString().equals("bob"));
            // No password is typed, so the login can only use the remembered one.
            second.findViewById(R.id.bLogin).performClick();
            waitUntil("the offline login", () -> shadowOf(second).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppDriver.standIn().start();
        }
    }
}
