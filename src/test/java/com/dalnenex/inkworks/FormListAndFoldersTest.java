/*
 * Tests the form list's folder actions and its All / Forms / Folders filter through one logged-in
 * session. The helpers read the list's entries as sorted names, with folders prefixed, and wait
 * until they match an expected set. Each step clicks a control and then waits, because list
 * changes arrive after background work. The steps depend on each other: the folder made first is
 * the target of the later move and copy.
 */
package com.dalnenex.inkworks;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.openFormList;
import static com.dalnenex.inkworks.AppDriver.position;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static com.dalnenex.inkworks.form.FormFillTest.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnenex.inkworks.data.table.FormListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The form list with its All / Forms / Folders filter, and folders of forms (create, move, copy, remove, delete). */
@RunWith(RobolectricTestRunner.class)
public class FormListAndFoldersTest {

    /**
     * The names are sorted so the comparison ignores list order; a folder reads as "folder Jobs",
     * a form as its name alone.
     */
    static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            FormListItem item = (FormListItem) list.getItemAtPosition(i);
            names.add((item.getFolderItem() != null ? "folder " : "") + AppDriver.name(item));
        }
        java.util.Collections.sort(names);
        return names;
    }

    static void select(ListView list, String name) {
        int at = position(list, name);
        list.performItemClick(null, at, at);
    }

    static void waitForList(ListView list, String... names) {
        List<String> wanted = java.util.Arrays.asList(names);
        try {
            // On timeout, the message gains what the list shows at that moment, which is often the
            // only clue to which step failed.
            waitUntil("the list " + wanted, () -> shown(list).equals(wanted));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", but it shows " + shown(list));
        }
    }

    static AlertDialog dialog() {
        // Waits for a dialog that is showing, since the latest one may exist before it is shown;
        // if no new dialog appears, this can return one an earlier step left showing.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void foldersAreCreatedFilledEmptiedAndDeletedAndTheFilterShowsEachKind() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        ListView list = openFormList(main);
        waitForList(list, "Delivery note", "Site visit");

        main.findViewById(R.id.ibCreateFolderButton).performClick();
        AlertDialog name = dialog();
        find(name.getWindow().getDecorView(), EditText.class).setText("Jobs");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new folder joins the two forms at the top level.
        waitForList(list, "Delivery note", "Site visit", "folder Jobs");

        main.findViewById(R.id.bForms).performClick();
        waitForList(list, "Delivery note", "Site visit");
        main.findViewById(R.id.bFolders).performClick();
        waitForList(list, "folder Jobs");
        main.findViewById(R.id.bAll).performClick();
        waitForList(list, "Delivery note", "Site visit", "folder Jobs");

        select(list, "Delivery note");
        main.findViewById(R.id.bMoveToFolder).performClick();
        // Position 0 of the folder picker is taken to be Jobs, the only folder so far.
        find(dialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        // A move takes the form out of the top level, unlike the copy below, which leaves it
        // there.
        waitForList(list, "Site visit", "folder Jobs");

        select(list, "Site visit");
        main.findViewById(R.id.copyToFolder).performClick();
        ListView folders = find(dialog().getWindow().getDecorView(), ListView.class);
        folders.performItemClick(null, 0, 0);
        // A copy leaves the top-level list unchanged, so the folder's child count shows that it
        // worked: 1 from the earlier move plus this copy makes 2.
        waitUntil("the folder's count", () -> ((FormListItem) list.getItemAtPosition(position(list, "Jobs"))).getFolderItem().getChildFormCount() == 2);
        select(list, "Jobs");
        main.findViewById(R.id.bOpen).performClick();
        // Opening a folder replaces the list with the folder's contents.
        waitForList(list, "Delivery note", "Site visit");

        select(list, "Site visit");
        main.findViewById(R.id.deleteForm).performClick();
        // Deleting inside the folder removes only the folder's copy; the top-level Site visit is
        // still listed after going back.
        waitForList(list, "Delivery note");

        main.findViewById(R.id.ibBackButton).performClick();
        waitForList(list, "Site visit", "folder Jobs");
        select(list, "Jobs");
        main.findViewById(R.id.bViewPrepop).performClick();
        // The confirmation names the folder. Accepting it leaves both forms at the top level, with
        // the moved one back out of the folder.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Jobs"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(list, "Delivery note", "Site visit");
    }
}
