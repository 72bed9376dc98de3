/*
 * Tests the "Site visit" form after logging in and opening it from the form list: its descriptor,
 * a calculated field, every kind of field taking a value, turning pages and a repeating panel's
 * rows. Views are reached through the renderer's map of field names to views, and helpers search
 * view trees depth first for a given view type. Touches, dialog buttons and clicks are made
 * directly on views; where the app reacts later, waitUntil runs the main looper until the expected
 * state appears.
 */
package com.dalnenex.inkworks.form;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.openForm;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.form.descriptor.DynamicPanel;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.ui.CustomAutoCompleteTextView;
import com.dalnenex.inkworks.ui.CustomCheckBox;
import com.dalnenex.inkworks.ui.CustomRadioButton;
import com.dalnenex.inkworks.ui.DecimalEditText;
import com.dalnenex.inkworks.ui.StrokesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A downloaded form opened from the form list, its fields filled, its calculation. */
@RunWith(RobolectricTestRunner.class)
public class FormFillTest {

    static FormViewFragment openSiteVisit() throws Exception {
        // Every test starts from a fresh login and opens the form from the list.
        MainActivity main = logIn("alice", "alice123");
        return openForm(main, "Site visit");
    }

    /** Every view of this type in the tree under the view, in layout order. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The view itself comes before its children, and the children come in index order, so the
        // result is depth first in layout order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        List<T> found = all(view, type);
        // The first match in that order, or null if there is none; callers dereference it
        // directly, so a missing view fails there.
        return found.isEmpty() ? null : found.get(0);
    }

    static View button(View view, String text) {
        for (android.widget.Button button : all(view, android.widget.Button.class)) {
            // contentEquals compares the button's CharSequence text as characters, so spanned text
            // matches too; null when no button has this text.
            if (text.contentEquals(button.getText())) return button;
        }
        return null;
    }

    /** Types a name into the sample form's name field. */
    public static void typeName(FormViewFragment form, String name) {
        // The "fname" entry holds the field's views; its first EditText takes the text.
        find(form.getFormRenderer().getAllViews().get("fname"), EditText.class).setText(name);
    }

    static void typeDecimal(FormRenderer renderer, String field, String left, String right) {
        DecimalEditText decimal = (DecimalEditText) renderer.getAllViews().get(field);
        // A decimal is typed as two halves: "12" and "50" give 12.50.
        decimal.getLeftHalf().setText(left);
        decimal.getRightHalf().setText(right);
    }

    static void draw(StrokesView view) {
        long now = SystemClock.uptimeMillis();
        // One press at (5,5), a move to (40,30) and a release, 10 ms apart and sharing the press
        // time, make a single stroke.
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.onTouch(view, MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        view.onTouch(view, MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 40, 30, 0));
    }

    static void tap(SpecialISOManager manager) {
        long now = SystemClock.uptimeMillis();
        // Only a release is sent, on the manager's first input field, which is enough to open its
        // picker.
        manager.onTouch(manager.getInputFields().get(0), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void theDescriptorHoldsEachFieldTypeOfTheSampleForm() throws Exception {
        FormRenderer renderer = openSiteVisit().getFormRenderer();

        List<PageDescriptor> pages = renderer.getFormDescriptor().getPageDescriptors();
        // The sample form has two pages.
        assertEquals(2, pages.size());
        PageDescriptor first = pages.get(0);
        List<String> types = new ArrayList<>();
        for (FieldDescriptor field : first.getFieldDescriptorList()) types.add(field.getClass().getSimpleName());
        assertTrue(types.containsAll(Arrays.asList("ISOFieldDescriptor", "SpecialISODescriptor", "TickBoxDescriptor",
                "DropdownDescriptor", "NotesDescriptor", "DrawingFieldDescriptor", "TabletImageDescriptor")));
        // The "priority" radio group holds two buttons.
        assertEquals(2, first.getRadioButtonGroupHashmap().get("priority").size());
        DropdownDescriptor colour = first.getDropdownDescriptors().get(0);
        assertEquals(Arrays.asList("", "Red", "Green", "Blue"), new ArrayList<>(colour.getLexiconKeys()));
        // The shown key maps to the stored value: "Green" is saved as "G".
        assertEquals("G", colour.getLexiconValue("Green"));

        DynamicPanel conditional = first.getDynamicPanelList().get(0);
        DynamicPanel repeating = first.getDynamicPanelList().get(1);
        // The conditional panel starts hidden and is triggered by the "urgent" field.
        assertFalse(conditional.shouldShow());
        assertTrue(conditional.getTriggers().containsKey("urgent"));
        assertTrue(repeating.isRepeatingPanel());
    }

    @Test
    public void theCalculatedFieldFollowsItsInputs() throws Exception {
        FormRenderer renderer = openSiteVisit().getFormRenderer();
        DecimalEditText total = (DecimalEditText) renderer.getAllViews().get("ftotal");

        typeDecimal(renderer, "fprice", "12", "50");
        typeDecimal(renderer, "fqty", "2", "0");
        // 12.50 times 2.0 gives 25.00; the value is recalculated after the input changes, so the
        // main looper is run until it shows.
        waitUntil("the total", () -> "25.00".equals(total.getValue()));

        typeDecimal(renderer, "fqty", "3", "0");
        // 12.50 times 3.0 gives 37.50.
        waitUntil("the new total", () -> "37.50".equals(total.getValue()));
    }

    @Test
    public void eachKindOfFieldTakesItsValueAndThePagesTurn() throws Exception {
        FormViewFragment form = openSiteVisit();
        FormRenderer renderer = form.getFormRenderer();

        typeName(form, "ACME");
        // FormLifecycleTest.value reads the value the form holds for the field, not just the text
        // view.
        assertEquals("ACME", FormLifecycleTest.value(form, "fname"));

        // Tapping the date field opens a date picker dialog.
        tap(renderer.getSpecialIsoManagers().get("fvisitdate"));
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 11 becomes 12 in the field's
        // day/month/year text.
        date.updateDate(2026, 11, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the date", () -> !renderer.getSpecialIsoManagers().get("fvisitdate").getValue().isEmpty());
        assertEquals("14/12/2026", renderer.getSpecialIsoManagers().get("fvisitdate").getValue());
        // A decimal field calculated from the date holds day, month and year.
        DecimalEditText calcDate = (DecimalEditText) renderer.getAllViews().get("fcalcdate");
        // The calculated field holds the same day, month and year, joined by '#'.
        waitUntil("the calculated date", () -> "14#12#2026".equals(calcDate.getValue()));

        tap(renderer.getSpecialIsoManagers().get("fvisittime"));
        waitUntil("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the time", () -> !renderer.getSpecialIsoManagers().get("fvisittime").getValue().isEmpty());
        // The hour is padded to two digits.
        assertEquals("09:30", renderer.getSpecialIsoManagers().get("fvisittime").getValue());

        ((CustomCheckBox) renderer.getAllViews().get("furgent")).performClick();
        View reason = renderer.getAllViews().get("freason");
        // The reason field's panel shows once "urgent" is ticked; isShown needs every ancestor
        // visible too.
        waitUntil("the conditional panel", () -> ((View) reason.getParent()).isShown());

        ((CustomRadioButton) renderer.getAllViews().get("fhigh")).performClick();
        ((CustomRadioButton) renderer.getAllViews().get("flow")).performClick();
        assertTrue(((CustomRadioButton) renderer.getAllViews().get("flow")).isChecked());
        // Both buttons belong to one group, so checking the second unchecks the first.
        assertFalse(((CustomRadioButton) renderer.getAllViews().get("fhigh")).isChecked());

        CustomAutoCompleteTextView colour = find(renderer.getAllViews().get("fcolour"), CustomAutoCompleteTextView.class);
        colour.setText("Green");
        // The keys are an empty entry, Red, Green, Blue, so position 2 is Green.
        colour.getOnItemClickListener().onItemClick(null, colour, 2, 2);
        assertEquals("Green", colour.getSelectedValue());

        StrokesView signature = (StrokesView) renderer.getAllViews().get("fsignature");
        draw(signature);
        // The press, move and release drawn above make exactly one stroke.
        assertEquals(1, signature.getStrokesCount());

        int firstPage = renderer.getPageToRender();
        button(form.getView(), ">>").performClick();
        // The page index must change and the second page's "fremarks" field must exist before the
        // page counts as turned.
        waitUntil("the second page", () -> renderer.getPageToRender() != firstPage && renderer.getAllViews().containsKey("fremarks"));
        button(form.getView(), "<<").performClick();
        // Back on the first page its views are rebuilt, and the new signature view must still hold
        // its stroke.
        waitUntil("the first page, its signature kept", () -> renderer.getPageToRender() == firstPage
                && renderer.getAllViews().get("fsignature") instanceof StrokesView
                && ((StrokesView) renderer.getAllViews().get("fsignature")).getStrokesCount() == 1);
    }

    /** The plus and minus buttons of a repeating panel's row, in the order the row holds them. */
    static List<com.dalnenex.inkworks.ui.CustomImageButton> rowButtons(FormRenderer renderer, DynamicPanel panel, int row) {
        // A row's fields share one parent view, so any field leads to the row.
        View field = renderer.getRepeatingFields().get(panel).get(row).values().iterator().next();
        ViewGroup rowView = (ViewGroup) field.getParent();
        List<com.dalnenex.inkworks.ui.CustomImageButton> buttons = new ArrayList<>();
        // Only the row's direct children are looked at; the plus button comes before the minus.
        for (int i = 0; i < rowView.getChildCount(); i++) {
            if (rowView.getChildAt(i) instanceof com.dalnenex.inkworks.ui.CustomImageButton) {
                buttons.add((com.dalnenex.inkworks.ui.CustomImageButton) rowView.getChildAt(i));
            }
        }
        return buttons;
    }

    @Test
    public void aRepeatingPanelAddsAndRemovesRowsButKeepsItsLast() throws Exception {
        FormRenderer renderer = openSiteVisit().getFormRenderer();
        DynamicPanel items = renderer.getFormDescriptor().getPageDescriptors().get(0).getDynamicPanelList().get(1);
        // A repeating panel starts with one row.
        assertEquals(1, renderer.getRepeatingFields().get(items).size());
        // The minus button is disabled while only one row is left, so the last row cannot be
        // removed.
        assertFalse(rowButtons(renderer, items, 0).get(1).isEnabled());

        rowButtons(renderer, items, 0).get(0).performClick();
        waitUntil("a second row", () -> renderer.getRepeatingFields().get(items).size() == 2);
        // With two rows, the first row's minus button is enabled.
        assertTrue(rowButtons(renderer, items, 0).get(1).isEnabled());

        rowButtons(renderer, items, 0).get(1).performClick();
        waitUntil("one row again", () -> renderer.getRepeatingFields().get(items).size() == 1);
        // Back to one row, its minus button is disabled again.
        assertFalse(rowButtons(renderer, items, 0).get(1).isEnabled());
    }
}
