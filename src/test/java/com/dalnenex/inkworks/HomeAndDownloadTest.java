/*
 * Tests what login downloads, what the home tiles then count, refresh, and logging out. count
 * queries the app's SQLite file directly, and indicator reads a tile's number only once the view
 * is laid out, so the assertions check what is stored or what a user would see.
 */
package com.dalnenex.inkworks;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.dalnenex.inkworks.util.FileSystemAPI;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's counts, the download of forms and prepops, refresh, log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndDownloadTest {

    /** The count a home tile shows: its text, while the indicator is laid out with a width and a text size. */
    static String indicator(MainActivity main, int tile) {
        TextView count = main.findViewById(tile).findViewById(R.id.textIndicator);
        // Returns an empty string until the indicator is shown with a width and a text size, so a
        // count set before layout is not taken as shown.
        return count.isShown() && count.getWidth() > 0 && count.getTextSize() > 0 ? count.getText().toString() : "";
    }

    public static int count(android.content.Context context, String sql) {
        // Opens the database file by its path with flags 0, a read-write open separate from the
        // app's own access; the query must return a row with a number in column 0.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("inkworks.db").getPath(), null, 0);
             Cursor cursor = db.rawQuery(sql, null)) {
            // An empty result would make getInt throw, so only aggregate queries such as count(*)
            // are passed in.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void loginDownloadsFormsAndPrepopsAndTheHomeScreenCountsThem() throws Exception {
        MainActivity main = logIn("alice", "alice123");

        // These are the counts expected after the first login's download.
        assertEquals(2, count(main, "select count(*) from EFormList"));
        assertEquals(2, count(main, "select count(*) from PrepopForms"));
        assertEquals(5, count(main, "select count(*) from PrepopFields"));
        // Files for form 101 are checked on disk: the form data, a lexicon and an image.
        String dir = FileSystemAPI.getInstance().getEFormDescDirectory(main, "101");
        assertTrue(new File(dir, "formdata.txt").exists());
        assertTrue(new File(dir, "lexicon501.txt").exists());
        assertTrue(new File(dir, "image1.jpg").exists());

        main.onRequestNavigate("HOME");
        // On a device the page's layout pass holds back later messages, so the tiles have their
        // width before any count comes back; Robolectric's looper may hand a count over first.
        main.getSupportFragmentManager().executePendingTransactions();
        View window = main.getWindow().getDecorView();
        // The window's own size is passed back with EXACTLY, so this pass changes no dimensions
        // and only lays the tiles out.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        waitUntil("the counts", () -> indicator(main, R.id.hiForms).equals("2") && indicator(main, R.id.hiPrepop).equals("2"));
        // Sent history is 0 because nothing has been sent in this test.
        assertEquals("0", indicator(main, R.id.hiHistorySent));
        assertEquals(View.VISIBLE, main.findViewById(R.id.patientActivity).getVisibility());
    }

    @Test
    public void refreshAsksTheServiceAgain() throws Exception {
        MainActivity main = logIn("bob", "bob123");
        java.util.List<String> calls = AppDriver.standIn().calls;
        int before = calls.size();

        View refresh = main.findViewById(R.id.ibRefreshButton);
        assertTrue(refresh.isShown());
        refresh.performClick();
        waitUntil("the refresh", () -> calls.subList(before, calls.size()).contains("geteformprepopdataforuser"));
        // The forms request is checked only after the prepop request has been seen, which the wait
        // above ensures.
        assertTrue(calls.subList(before, calls.size()).contains("getEForms"));
        // After refresh the form table still holds a single form for this user, so the repeated
        // download did not add a second row.
        assertEquals(1, count(main, "select count(*) from EFormList where EFormUser = 'bob'"));
    }

    @Test
    public void backOnTheHomeScreenLogsOutOnceConfirmed() throws Exception {
        MainActivity main = logIn("bob", "bob123");

        main.onBackPressed();
        // The dialog is taken without a wait, so the confirmation must already be showing when
        // onBackPressed returns.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the login screen", () -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
