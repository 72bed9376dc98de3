package com.dalnenex.inkworks.core;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.openForm;
import static com.dalnenex.inkworks.AppDriver.standIn;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static com.dalnenex.inkworks.form.FormFillTest.typeName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnenex.inkworks.HomeAndDownloadTest;
import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.form.FormFillTest;
import com.dalnenex.inkworks.form.FormLifecycleTest;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.ui.DecimalEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SEND checks the mandatory fields, then the background uploader delivers the form. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /** SEND on the toolbar, confirmed, and the message the app answers with. */
    public static String send(MainActivity main) {
        // Clears earlier toasts, so the wait below sees only the answer to this send and not a
        // leftover message.
        ShadowToast.reset();
        main.findViewById(R.id.ibSendButton).performClick();
        // SEND first asks for confirmation, so the dialog must be showing before its positive
        // button can be clicked.
        waitUntil("the send question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer comes asynchronously, so the toast is polled for rather than read at once.
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void aFormWithAnEmptyMandatoryFieldIsRefused() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        FormViewFragment form = openForm(main, "Site visit");
        ((DecimalEditText) form.getFormRenderer().getAllViews().get("fqty")).getLeftHalf().setText("2");

        // Quantity is filled but name is empty, so the refusal names name as the missing field.
        assertTrue(send(main).startsWith("Form not sent - please complete mandatory fields highlighted in red\nFor Field: name"));

        // "reason" is mandatory too, but only while its conditional panel shows.
        typeName(form, "ACME");
        ((com.dalnenex.inkworks.ui.CustomCheckBox) form.getFormRenderer().getAllViews().get("furgent")).performClick();
        View reason = form.getFormRenderer().getAllViews().get("freason");
        // The reason panel is the parent of freason; its mandatory check only applies once the
        // panel is shown.
        waitUntil("the reason panel", () -> ((View) reason.getParent()).isShown());
        assertTrue(send(main).contains("For Field: reason"));
        // Neither refused send may leave a transaction in Sending or Sent.
        assertEquals(0, HomeAndDownloadTest.count(main, "select count(*) from [Transaction] where Status in ('Sending', 'Sent')"));
    }

    @Test
    public void aSentFormIsDeliveredEndsSentAndReopensFromTheSentList() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        FormViewFragment form = openForm(main, "Site visit");
        typeName(form, "ACME");
        // Two fields of a shown panel whose ids start alike each keep their own value.
        ((com.dalnenex.inkworks.ui.CustomCheckBox) form.getFormRenderer().getAllViews().get("furgent")).performClick();
        FormFillTest.find(form.getFormRenderer().getAllViews().get("freason"), EditText.class).setText("LATE");
        FormFillTest.find(form.getFormRenderer().getAllViews().get("freason2"), EditText.class).setText("NO");
        // Counts the forms the server already holds, so the new upload is found at index before.
        int before = standIn().savedForms.size();

        send(main);
        waitUntil("the upload", () -> standIn().savedForms.size() > before);
        String[] received = standIn().savedForms.get(before);
        // Element 0 of a received entry is the form id; element 1 is the form data checked below.
        assertEquals("101", received[0]);
        assertTrue(received[1].contains("ACME"));
        // The (?s) flag lets .* span line breaks; freason2 must hold NO and not freason's LATE,
        // even though both ids start with freason.
        assertTrue(received[1], received[1].matches("(?s).*fieldid=\"freason2\">\\s*<value[^>]*>NO</value>.*"));
        // The upload and the status change are separate steps, so this waits for the Sent row
        // after the server already has the form.
        waitUntil("the form to be marked sent", () -> HomeAndDownloadTest.count(main,
                "select count(*) from [Transaction] where Status = 'Sent' and FormId = 101") == 1);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_form_saved)));

        // The sent history must hold exactly one row: the form just delivered.
        ListView sentList = FormLifecycleTest.history(main, R.id.hiHistorySent, 1);
        assertEquals("ACME", FormLifecycleTest.value(FormLifecycleTest.reopen(main, sentList, 0), "fname"));
        // The sample form carries the resend lock, so the sent copy can be neither parked nor sent again.
        assertFalse(main.findViewById(R.id.ibParkButton).isShown() || main.findViewById(R.id.ibSendButton).isShown());
    }
}
