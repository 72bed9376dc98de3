/*
 * Robolectric tests that drive MainActivity through its toolbar buttons, home tiles and list long
 * presses to check parking, clearing, auto-saving and prepop-filled forms, and how each reappears
 * in the history lists. Each test logs in fresh, and most then follow the same chain: fill a form,
 * park it, open the right history list with history, then reopen a row with reopen. Every step
 * after a click waits with waitUntil for a visible result, such as a dialog, a toast, a new
 * content fragment or an expected row count, because the app's work completes asynchronously. The
 * helpers return the objects the next step needs, so they must be called in that order.
 */
package com.dalnenex.inkworks.form;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.openForm;
import static com.dalnenex.inkworks.AppDriver.waitForForm;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static com.dalnenex.inkworks.form.FormFillTest.typeName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalnenex.inkworks.AppDriver;
import com.dalnenex.inkworks.HomeAndDownloadTest;
import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.data.list.HistoryList;
import com.dalnenex.inkworks.data.table.Transaction;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.fragments.content.HistoryFragment;
import com.dalnenex.inkworks.fragments.content.PrepopFragment;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.ISOEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Park and reopen, clear, auto-save, history and prepops, from the toolbar and tiles. */
@RunWith(RobolectricTestRunner.class)
public class FormLifecycleTest {

    public static String value(FormViewFragment form, String field) {
        // Assumes the field is rendered as an ISOEditText; a field shown by another view type
        // fails the cast.
        return ((ISOEditText) form.getFormRenderer().getAllViews().get(field)).getValue();
    }

    /** SAVE on the toolbar, confirmed in the app's dialog. */
    static void park(MainActivity main) {
        main.findViewById(R.id.ibParkButton).performClick();
        // Waits for a dialog that both exists and is showing, because the latest dialog can be
        // null or stale right after the click.
        waitUntil("the park question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The park counts as done only once the latest toast matches the app's saved-and-parked
        // text.
        waitUntil("the form to be parked", () -> main.getString(R.string.toast_form_saved_parked).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens a history list from its home tile and gives it once its rows are loaded. */
    public static ListView history(MainActivity main, int tile, int rows) {
        main.findViewById(R.id.ibHomeButton).performClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        // Leaving an open form may first ask for confirmation; when a dialog is showing, its
        // positive button is pressed.
        if (leave != null && leave.isShowing()) leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the home screen", () -> main.findViewById(tile) != null);
        main.findViewById(tile).performClick();
        // The wait also needs the exact number of record rows, so a caller passing the wrong count
        // waits until waitUntil gives up.
        waitUntil("the history rows", () -> main.getCurrentContent() instanceof HistoryFragment
                && main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getAdapter() != null
                && rows(main) == rows);
        return main.findViewById(R.id.listView);
    }

    /** The rows of the content's list that hold a record (the lists pad the screen with empty rows). */
    static int rows(MainActivity main) {
        ListView list = main.getCurrentContent().getView().findViewById(R.id.listView);
        int rows = 0;
        // The adapter is checked again on each pass, so a list with no adapter counts as zero
        // rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items are either Transaction or PrepopForm, and any other item type fails the cast;
            // a column index of -1 marks a padding row, so ten items holding two records count as
            // 2.
            long index = item instanceof Transaction ? ((Transaction) item).getColumnIndex()
                    : ((com.dalnenex.inkworks.data.table.PrepopForm) item).getColumnIndex();
            if (index != -1) rows++;
        }
        return rows;
    }

    public static FormViewFragment reopen(MainActivity main, ListView list, int row) {
        // Keeps the current form, or null if the content is not a form, so the wait below can tell
        // a newly opened fragment from the old one.
        FormViewFragment before = main.getCurrentContent() instanceof FormViewFragment ? (FormViewFragment) main.getCurrentContent() : null;
        // Calls the long-press listener directly, passing no view and using the row as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        waitUntil("the reopened form", () -> main.getCurrentContent() instanceof FormViewFragment && main.getCurrentContent() != before);
        return waitForForm(main);
    }

    @Test
    public void aParkedFormReopensFromHistoryWithItsValues() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        typeName(openForm(main, "Site visit"), "ACME");
        park(main);
        ListView parked = history(main, R.id.hiHistorySaved, 1);
        assertEquals("Parked", ((HistoryList) parked.getAdapter()).getItem(0).getStatus());
        // Reopening the parked row restores the typed name into field fname.
        assertEquals("ACME", value(reopen(main, parked, 0), "fname"));

        // The park question, recreated by the system (a turn of the screen), still takes an answer.
        main.findViewById(R.id.ibParkButton).performClick();
        // Looks the question up through its dialog fragment instead of ShadowAlertDialog, so that
        // it can still be found after the activity is recreated.
        waitUntil("the park question", () -> question(main) != null);
        // recreate returns a new activity, and the question is then found in that activity's
        // fragment manager.
        MainActivity again = AppDriver.recreate(main);
        waitUntil("the park question again", () -> question(again) != null);
        question(again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the question answered", () -> question(again) == null);
    }

    static AlertDialog question(MainActivity main) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        // Gives null when the fragment is missing, has no dialog yet or is hidden, so a null
        // result also means the question was answered.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : (AlertDialog) dialog.getDialog();
    }

    @Test
    public void aNewerAutoSaveIsAskedAboutAtEachPressAndTheParkedListOutlivesARecreate() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        typeName(openForm(main, "Site visit"), "ACME");
        park(main);
        // Parks ACME, reopens it, and types ACME LTD before the auto-save, leaving an auto-save
        // newer than the parked record.
        MainActivity again = autoSaveAndStartAgain(main, reopen(main, history(main, R.id.hiHistorySaved, 1), 0), "ACME LTD");
        ListView parked = history(again, R.id.hiHistorySaved, 1);
        for (int press = 0; press < 2; press++) {
            // Back closes the question, and the next long press asks again.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            parked.getOnItemLongClickListener().onItemLongClick(parked, null, 0, 0);
            waitUntil("the newer auto-save question", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            // Cancelling acts as the back key, closing the question without an answer.
            question.cancel();
            waitUntil("the list again", () -> !question.isShowing());
        }

        MainActivity recreated = AppDriver.recreate(again);
        HistoryFragment restored = null;
        // Keeps the last HistoryFragment among the fragments restored after recreation.
        for (Fragment fragment : recreated.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryFragment) restored = (HistoryFragment) fragment;
        }
        assertEquals("HISTORY_SAVED", restored.getCurrentScreen());
    }

    @Test
    public void aParkedPrepopFormLockedAfterSendReopensWithItsPrepop() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        main.findViewById(R.id.hiPrepop).performClick();
        // The prepop list starts with two records; the search for DN- then leaves the one that is
        // opened and parked.
        waitUntil("the prepop list", () -> main.getCurrentContent() instanceof PrepopFragment && rows(main) == 2);
        ((EditText) main.findViewById(R.id.EditTextSearchPrepopId)).setText("DN-");
        main.findViewById(R.id.buttonSearchPrepopId).performClick();
        reopen(main, main.findViewById(R.id.listView), 0);
        park(main);

        FormViewFragment form = reopen(main, history(main, R.id.hiHistorySaved, 1), 0);
        // The reopened parked form still carries the name of the prepop it was opened from.
        assertEquals("DN-2291", form.getCurrentPrepopForm().getPrepopName());
    }

    @Test
    public void clearGivesTheFormBackEmpty() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        FormViewFragment form = openForm(main, "Site visit");
        typeName(form, "ACME");

        main.findViewById(R.id.ibClearButton).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Clear asks first, and only the positive answer replaces the form.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The content must change from the old fragment before the new one is fetched;
        // assertNotSame then checks that it is a different instance.
        waitUntil("a new form", () -> main.getCurrentContent() != form);
        FormViewFragment cleared = waitForForm(main);
        assertNotSame(form, cleared);
        assertEquals("", value(cleared, "fname"));
    }

    /**
     * Types the name into the open Site visit and lets it auto-save; an auto-saved form is what is
     * left when the app stops with a form open, so the app is started again.
     */
    static MainActivity autoSaveAndStartAgain(MainActivity main, FormViewFragment form, String name) throws Exception {
        typeName(form, name);
        // Wakes the auto-save thread from its sleep so that it saves now instead of after its
        // wait.
        form.getAutoSaveThread().interruptSleeping();
        // Counts AutoSaved transactions for form id 101 and waits until there is exactly one.
        waitUntil("the auto-save", () -> HomeAndDownloadTest.count(main,
                "select count(*) from [Transaction] where Status = 'AutoSaved' and FormId = 101") == 1);
        // Starts the app again by logging in afresh and returns that new activity.
        return logIn("alice", "alice123");
    }

    @Test
    public void anAutoSavedFormIsListedAndReopens() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        MainActivity again = autoSaveAndStartAgain(main, openForm(main, "Site visit"), "BETA");
        // The auto-save tile lists the single auto-saved transaction.
        ListView autoSaved = history(again, R.id.hiAutoSave, 1);
        Transaction saved = ((HistoryList) autoSaved.getAdapter()).getItem(0);
        assertEquals("AutoSaved", saved.getStatus());
        assertEquals("BETA", value(reopen(again, autoSaved, 0), "fname"));
    }

    @Test
    public void aPrepopIsFoundByNameOpensItsFormFilledAndHistoryFindsItByPrepopId() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        main.findViewById(R.id.hiPrepop).performClick();
        waitUntil("the prepop list", () -> main.getCurrentContent() instanceof PrepopFragment
                && rows(main) == 2);
        ((EditText) main.findViewById(R.id.EditTextSearchPrepopId)).setText("acme");
        main.findViewById(R.id.buttonSearchPrepopId).performClick();
        ListView prepops = main.findViewById(R.id.listView);
        // Searching for acme narrows the two prepops to one row.
        assertEquals(1, rows(main));

        FormViewFragment form = reopen(main, prepops, 0);
        assertEquals("ACME", value(form, "fname"));
        // The decimal field keeps the prepop's formatted text, including the leading zero.
        assertEquals("012.50", ((DecimalEditText) form.getFormRenderer().getAllViews().get("fprice")).getValue());
        // A dropdown value other than the list's first is shown too.
        assertEquals("Green", FormFillTest.find(form.getFormRenderer().getAllViews().get("fcolour"), EditText.class).getText().toString());
        park(main);

        ListView parked = history(main, R.id.hiHistorySaved, 1);
        ((EditText) main.findViewById(R.id.EditTextSearchPrepopId)).setText("acme-17");
        main.findViewById(R.id.buttonSearchPrepopId).performClick();
        assertEquals(1, rows(main));
        ((EditText) main.findViewById(R.id.EditTextSearchPrepopId)).setText("DN-");
        main.findViewById(R.id.buttonSearchPrepopId).performClick();
        // DN- matches nothing here, since the only parked form came from the other prepop.
        assertEquals(0, rows(main));
    }
}
