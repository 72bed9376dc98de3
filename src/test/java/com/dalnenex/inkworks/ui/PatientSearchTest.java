/*
 * Drives MainActivity to the patient screen and checks its search form. Typing into a field
 * updates PatientViewModel's search model, an empty search shows a refusal dialog, and a filled
 * search lists the patients page by page. Choosing a patient and then a form opens that form with
 * the patient's names filled in. openPatientScreen logs in, goes home, taps the patient tile once
 * it is shown, and waits until PatientFragment and its search button are present.
 */
package com.dalnenex.inkworks.ui;

import static com.dalnenex.inkworks.AppDriver.logIn;
import static com.dalnenex.inkworks.AppDriver.waitForForm;
import static com.dalnenex.inkworks.AppDriver.waitUntil;
import static com.dalnenex.inkworks.form.FormLifecycleTest.value;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnenex.inkworks.MainActivity;
import com.dalnenex.inkworks.R;
import com.dalnenex.inkworks.fragments.content.FormViewFragment;
import com.dalnenex.inkworks.ui.fragments.patient.PatientFragment;
import com.dalnenex.inkworks.ui.fragments.patient.PatientViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The patient screen, its data-bound search form, paging through the stand-in's patients. */
@RunWith(RobolectricTestRunner.class)
public class PatientSearchTest {

    static MainActivity openPatientScreen() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        // Goes to the home page, which holds the patient tile.
        main.onRequestNavigate("HOME");
        // The tile must be on screen, not only present in the layout, before it is clicked.
        waitUntil("the patient tile", () -> main.findViewById(R.id.patientActivity) != null
                && main.findViewById(R.id.patientActivity).isShown());
        main.findViewById(R.id.patientActivity).performClick();
        waitUntil("the patient screen", () -> main.getCurrentContent() instanceof PatientFragment
                && main.findViewById(R.id.searchButton) != null);
        return main;
    }

    static void type(MainActivity main, int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    @Test
    public void theSearchFormIsBoundToItsModelAndAnEmptySearchIsRefused() throws Exception {
        MainActivity main = openPatientScreen();
        // The check below passes only if the screen is bound to this activity-scoped model.
        PatientViewModel model = ViewModelProviders.of(main).get(PatientViewModel.class);

        type(main, R.id.firstName, "Jane");
        assertEquals("Jane", model.getPatientSearchModel().getFirstName().get());

        type(main, R.id.firstName, "");
        // No field holds text now, so the search is refused with a dialog instead of being run.
        main.findViewById(R.id.searchButton).performClick();
        // The latest dialog's message view is compared with the patient_no_patient_data string.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.patient_no_patient_data),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aSearchPagesThroughThePatientsAndTheChosenFormOpensPrefilled() throws Exception {
        MainActivity main = openPatientScreen();
        type(main, R.id.firstName, "J");
        type(main, R.id.secondName, "Smith");
        type(main, R.id.dateOfBirth, "30-06-1982");
        main.findViewById(R.id.searchButton).performClick();

        RecyclerView patients = main.findViewById(R.id.patientSearchResultLayout);
        // Two patients a page: the list asks for the second page as its end comes into view.
        waitUntil("both pages", () -> patients.getAdapter() != null && patients.getAdapter().getItemCount() == 3);

        // Position 1 is the second patient on the first page.
        patients.findViewHolderForAdapterPosition(1).itemView.performClick();
        RecyclerView forms = main.findViewById(R.id.formsList);
        // The chosen patient is offered two forms.
        waitUntil("the forms", () -> forms.getAdapter().getItemCount() == 2);
        // The test does not rely on the row order, so the row named Delivery note is found by its
        // text: 0 when the first row has that name, otherwise 1.
        int delivery = ((TextView) forms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.formName))
                .getText().toString().equals("Delivery note") ? 0 : 1;
        forms.findViewHolderForAdapterPosition(delivery).itemView.performClick();
        forms.findViewHolderForAdapterPosition(delivery).itemView.performClick();

        FormViewFragment form = waitForForm(main);
        // The forename is filled in full although only its initial was typed, so it comes from the
        // chosen patient and not from the search text.
        assertEquals("Jane", value(form, "fforename"));
        assertEquals("Smith", value(form, "fsurname"));
    }
}
