/*
 * Drives the whole app against the ProConnectStandIn device, which is installed before each test
 * as the source of orders. startWork adds an order once TomTomService listens, waits for the main
 * screen the service starts, checks the order number passed in that intent, and builds
 * MainActivity from it. One test sends the opened form, waits for the order to be finished, the
 * form to be saved and the service to drop the order, and then checks that a later unrelated send
 * starts no home screen. The other test checks that an order with no matching prepop reaches the
 * form list after exactly one form refresh.
 */
package com.dalnenex.inkworks.tomtom;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.openForm;
import static com.dalnenex.inkworks.AppDriver.standIn;
import static com.dalnenex.inkworks.AppDriver.waitForForm;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static com.dalnenex.inkworks.form.FormFillTest.typeName;
import static com.dalnenex.inkworks.form.FormLifecycleTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.core.SendTest;
import com.dalnenex.inkworks.fragments.content.FormListFragment;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DeviceContextShadow;
import standin.ProConnectStandIn;

/** An order started on the TomTom device opens the prepop form its number names; sending it finishes the order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContextShadow.class)
public class TomTomOrderTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh device with no orders.
     */
    private final ProConnectStandIn device = new ProConnectStandIn();

    @Before
    public void onATomTomDevice() {
        device.install(RuntimeEnvironment.getApplication());
    }

    /** The device starts work on an order; TomTomService asks for the main screen, which the host opens. */
    MainActivity startWork(String number) throws Exception {
        waitUntil("TomTomService to listen for orders", device::listening);
        Order order = device.addOrder(number, TechnicalOrderState.ACTIVE, FunctionalOrderState.STARTED_WORK);
        // peekNextStartedActivity leaves the intent queued so the wait can look again. The main
        // screen must be the next activity started, which is why callers drain the queue first.
        waitUntil("the main screen for the order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName()));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The extra drops the first two characters of the order number: "X-NOSUCH-1" gives
        // "NOSUCH-1".
        assertEquals(number.substring(2), opened.getStringExtra("INTENT_EXTRA_ORDER_NUMBER"));
        // setup takes the activity through create, start and resume with the intent the service
        // sent.
        return Robolectric.buildActivity(MainActivity.class, opened).setup().get();
    }

    static void clearStartedActivities() {
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue and later checks see only what comes after.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login screen the service may have asked for before
        }
    }

    @Test
    public void anOrderNamingAPrepopOpensItsFormAndSendingFinishesTheOrder() throws Exception {
        logIn("alice", "alice123");
        clearStartedActivities();
        MainActivity main = startWork("X-ACME-17");

        FormViewFragment form = waitForForm(main);
        assertEquals("ACME", value(form, "fname"));
        // The id is read now because the service drops its current order once that order is
        // finished.
        long id = TomTomService.getTomTomServiceInstance().getCurrentOrder().id;

        // Counting the saved forms before sending lets the wait below notice a newly saved one.
        int sent = standIn().savedForms.size();
        SendTest.send(main);
        // Both the technical and the functional state must reach FINISHED.
        waitUntil("the order to be finished", () -> device.order(id).orderState.technicalOrderState == TechnicalOrderState.FINISHED
                && device.order(id).orderState.functionalOrderState == FunctionalOrderState.FINISHED);
        waitUntil("the form to be delivered", () -> standIn().savedForms.size() > sent);
        waitUntil("TomTomService to let the finished order go", () -> TomTomService.getTomTomServiceInstance().getCurrentOrder() == null);

        // A plain send afterwards finishes nothing, so it leaves the user in the app.
        clearStartedActivities();
        main.onBackPressed(); // from the order's prepop page to the home page
        waitUntil("the home page", () -> main.findViewById(R.id.hiForms) != null);
        typeName(openForm(main, "Site visit"), "Later");
        SendTest.send(main);
        // Every intent started since the drain is taken off the queue and checked in turn.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(started.hasCategory(Intent.CATEGORY_HOME));
        }
    }

    @Test
    public void anOrderWithNoMatchingPrepopRefreshesOnceThenShowsTheFormList() throws Exception {
        logIn("alice", "alice123");
        clearStartedActivities();
        List<String> calls = standIn().calls;
        // Only getEForms calls made after this point, that is for this order, are counted below.
        int before = calls.size();
        MainActivity main = startWork("X-NOSUCH-1");

        // With no prepop for the number, the form list is shown instead of a form.
        waitUntil("the form list", () -> main.getCurrentContent() instanceof FormListFragment);
        assertEquals(1, calls.subList(before, calls.size()).stream().filter("getEForms"::equals).count());
    }
}
