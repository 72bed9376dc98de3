/*
 * Shows a patient search with a paged results list, next to a form list with a preview pane, and
 * opens the chosen form for the chosen patient. On view creation it sets up the toolbar, the
 * date-of-birth field and the form list. It then asks the activity-scoped PatientViewModel for
 * forms and cached patients, which arrive through the two LiveData observers. The patient list is
 * built on the first patients emission. Its items are copied into the view model when the view is
 * destroyed, so the next observer pass can restore them.
 */
package com.dalnenex.inkworks.ui.fragments.patient

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.data.table.FormListItem
import com.dalnenex.inkworks.databinding.FragmentPatientBinding
import com.dalnenex.inkworks.extensions.changeVisibility
import com.dalnenex.inkworks.extensions.gone
import com.dalnenex.inkworks.extensions.visible
import com.dalnenex.inkworks.ui.base.adapter.EndlessScroll
import com.dalnenex.inkworks.ui.base.fragment.BaseContentMVVMFragment
import com.dalnenex.inkworks.ui.base.item_decorators.OddEvenBackgroundDecorator
import com.dalnenex.inkworks.ui.base.watchers.DateOfBirthEditTextWatcher
import com.dalnenex.inkworks.ui.fragments.patient.list.FormListRecyclerViewAdapter
import com.dalnenex.inkworks.ui.fragments.patient.list.PatientsRecyclerViewAdapter
import com.dalnenex.inkworks.util.UiUtils

class PatientFragment :
    BaseContentMVVMFragment<PatientViewModel, FragmentPatientBinding>(),
    PatientFragmentContract {

    private var patientsListAdapter: PatientsRecyclerViewAdapter? = null
    /**
     * Read from the binding on each access, so it refers to the current view's list and not to one
     * kept across view recreation.
     */
    private val patientsList get() = binding.patientSearchResultLayout as RecyclerView
    /**
     * Looked up by id on each access; the !! calls throw when the fragment has no view or the id
     * is missing from it.
     */
    private val patientsLoadingBar get() = view!!.findViewById<View>(R.id.patientsLoadingBar)!!
    private val formsList get() = binding.formPreviewLayout.formsList
    private val selectedPreview get() = binding.formPreviewLayout.selectedPreview
    private val imagePreviewText get() = binding.formPreviewLayout.imagePreviewText
    /**
     * Created together with the patient list and reset by clearSearchData before each new search.
     */
    private var endlessScroll: EndlessScroll? = null

    private var formListAdapter: FormListRecyclerViewAdapter? = null

    /**
     * -1 means no orientation has been recorded yet, so the first configuration change always
     * applies a scale type.
     */
    private var currentOrientation = -1

    /**
     * initUI runs before the data requests so the form adapter exists; onFormDataReceived drops
     * the items while formListAdapter is null.
     */
    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        initUI()
        getFormsAndPatients()
    }

    private fun initToolbar() {
        setTitle(getString(R.string.patients_title))
        setVisibleButtons("PATIENT")
        onSetTitle(mTitle, this, R.drawable.inkwrx_bar_icon_form)
    }


    private fun initUI() {
        val _dateOfBirth = view!!.findViewById<EditText>(R.id.dateOfBirth)!!
        val _patientLastName = view!!.findViewById<EditText>(R.id.nhsNumber)!!

        // The watcher is registered as a click listener on the date field and gets the display
        // format and the nhsNumber field. Its trailing lambda shows the date-validation toast when
        // the watcher calls it.
        _dateOfBirth.setOnClickListener(
            DateOfBirthEditTextWatcher(
                view!!.findViewById(R.id.dateOfBirth)!!,
                PATIENT_DISPLAY_DATE_FORMAT,
                _patientLastName
            ) {
                // activity is null once the fragment is detached, and then no toast is shown.
                activity?.let {
                    Toast.makeText(
                        it,
                        it.getString(R.string.patient_date_validation),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )

        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Only the form list is set up here; the patient list waits for the first patients
        // emission in observeOnFields.
        initFormRecyclerView()
    }

    private fun initPatientsRecyclerView() {
        patientsListAdapter = PatientsRecyclerViewAdapter()
        patientsList?.addItemDecoration(
            OddEvenBackgroundDecorator(R.drawable.light_grey_bordered, R.drawable.grey_bordered)
        )
        val mLayoutManager = LinearLayoutManager(activity)
        patientsList?.layoutManager = mLayoutManager
        patientsList?.adapter = patientsListAdapter
        // Paging is handed to the view model's loadMoreStrategy; when that is null, reaching the
        // end of the list loads nothing.
        endlessScroll =
            object : EndlessScroll(mLayoutManager, viewModel.pageSize) {
                override fun onLoadMore(
                    page: Int,
                    totalItemsCount: Int,
                    view: RecyclerView
                ) {
                    viewModel.loadMoreStrategy?.onLoadMore(page, totalItemsCount, view)
                }
            }
        endlessScroll?.let { patientsList.addOnScrollListener(it) }
    }

    private fun initFormRecyclerView() {
        // The first lambda handles a tap, which previews the item. The second handles an open,
        // which goes through onConfirmSelection.
        formListAdapter =
            FormListRecyclerViewAdapter(
                { formListItem -> onFormTapped(formListItem) },
                { formListItem -> onFormOpened(formListItem) }
            )

        formsList?.layoutManager = LinearLayoutManager(activity)
        formsList?.adapter = formListAdapter
        formsList?.addItemDecoration(
            DividerItemDecoration(
                activity,
                LinearLayoutManager.VERTICAL
            )
        )
    }

    private fun onFormTapped(item: FormListItem) {
        // A null folderItem marks a plain form, whose preview image is fetched; otherwise the
        // folder frame drawable is shown.
        if (item.folderItem == null)
            setFormSelectedUI(item)
        else
            setFolderSelectedUI(item)
        // Hides the placeholder text that clearSelectedForm shows while nothing is selected.
        imagePreviewText.gone()
    }

    private fun setFormSelectedUI(item: FormListItem) {
        val inkworksFormItem = item.inkworksListItem
        // The bitmap comes back through a callback; a null bitmap keeps the previous preview and
        // only shows a toast.
        viewModel.getFileDrawable(inkworksFormItem.formId) { bitmap ->
            if (bitmap != null)
                selectedPreview.setImageBitmap(bitmap)
            else {
                Toast.makeText(activity, getString(R.string.fragment_patient_photo_not_enabled), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setFolderSelectedUI(item: FormListItem) {
        activity?.let {
            selectedPreview.setImageDrawable(
                ContextCompat.getDrawable(
                    it,
                    R.drawable.form_folder_frame
                )
            )
        }
    }

    /**
     * The item is not used; onConfirmSelection reads the selected form from the adapter instead.
     */
    private fun onFormOpened(item: FormListItem) {
        this.onConfirmSelection()
    }

    /**
     * Neither call returns data: forms arrive through formsLiveData and patients through
     * patientsLiveData.
     */
    private fun getFormsAndPatients() {
        viewModel.refreshFormList()
        viewModel.getCachedPatients()
    }

    override fun bindVariables(binding: FragmentPatientBinding) {
        binding.contract = this
        binding.patientSearch = viewModel.patientSearchModel
    }

    override fun onSearchClicked() {
        hideKeyboard()
        // showValidationMessage returns Unit, so the let result is non-null whenever there is a
        // message. The elvis lambda, invoked at once by the trailing (), therefore runs only when
        // validation returns null.
        viewModel.validatePatientSearchDataFields()?.let {
            showValidationMessage(it)
        } ?: {
            clearSearchData()
            // Clearing first keeps new results from being appended after those of the previous
            // search.
            loadPatients()
        }()
    }

    private fun loadPatients() {
        // The list stays hidden behind the loading bar until the search callback passes true.
        onPatientsLoading(false)
        (viewModel as PatientViewModel).searchPatients(INITIAL_PAGE_SIZE) {
            onPatientsLoading(true)
        }
    }

    private fun clearSearchData() {
        endlessScroll?.resetState()
        patientsListAdapter?.initItems(ArrayList())
    }

    private fun showValidationMessage(message: String?) {
        UiUtils.showAlertDialog(
            activity,
            getString(R.string.patient_title_validation_error),
            message ?: "",
            true,
            null,
            null,
            getString(R.string.button_ok),
            null
        )
    }

    override fun onSearchCanceled() {
        viewModel.clearUISearchData()
    }

    /**
     * Subscribes to the patient and form list updates.
     */
    override fun observeOnFields() {
        (viewModel as PatientViewModel).patientsLiveData.observe(this,
            Observer {
                // Built here, so after each view recreation the first emission creates a fresh
                // adapter bound to the new list.
                if (patientsListAdapter == null)
                    initPatientsRecyclerView()
                if (it != null) {
                    // Restore the list kept from the previous view, if any
                    if (viewModel.currentAdapterListData.isEmpty())
                        patientsListAdapter?.addItems(it.toMutableList())
                    else {
                        // Saved items replace this emission once; the store is then emptied, so
                        // later emissions are added as usual.
                        patientsListAdapter?.addItems(viewModel.currentAdapterListData.toMutableList())
                        viewModel.currentAdapterListData = ArrayList()
                    }
                }
            })

        (viewModel as PatientViewModel).formsLiveData.observe(this, Observer { formList ->
            onFormDataReceived(formList)
        })
    }

    private fun onFormDataReceived(forms: List<FormListItem>?) {
        // While detached from an activity, the items are not applied and the preview is not reset.
        if (activity != null) {
            forms?.let { formListAdapter?.initItems(it.toMutableList()) }
            // Any new form list resets the preview to the empty form frame and shows the
            // placeholder text again.
            clearSelectedForm()
        }
    }

    private fun clearSelectedForm() {
        imagePreviewText.visible()
        activity?.let {
            selectedPreview.setImageDrawable(
                ContextCompat.getDrawable(
                    it,
                    R.drawable.form_form_frame
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saves the list in the activity-scoped view model before dropping the adapter, so the
        // next view can restore it. A null adapter stores an empty list.
        viewModel.currentAdapterListData = patientsListAdapter?.items ?: ArrayList()
        patientsListAdapter = null
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        if (activity != null) {
            // Scoping to the activity shares one PatientViewModel across this fragment's views and
            // the activity's other fragments. When activity is null, viewModel stays unassigned.
            val application = activity!!.application
            val model = ViewModelProviders.of(
                activity!!,
                PatientViewModelProvider(application)
            ).get(PatientViewModel::class.java)
            viewModel = model
        }
    }

    /*
    Opens the selected form for the selected patient.
     */
    override fun onConfirmSelection() {
        // With no selected patient, a toast is shown and the method returns before the form is
        // checked.
        val selectedPatient: Patient? = patientsListAdapter?.getSelectedItem()
                ?: let {
                    Toast.makeText(activity, R.string.patient_not_selected, Toast.LENGTH_SHORT).show()
                    return
                }

        // With no selected form, the method returns without any message.
        val selectedForm = formListAdapter?.getSelectedItem() ?: let {
            return
        }

        selectedPatient?.apply {
            // Stores the patient, then navigates to FORM_VIEW with the form's inkworksListItem and
            // the patient.
            viewModel.storeSelectedPatientIfNotStored(this)
            onRequestNavigate(
                "FORM_VIEW",
                selectedForm.inkworksListItem,
                selectedPatient
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a change of orientation reapplies the scale type. Portrait fits the preview
        // centred; any other orientation stretches it with FIT_XY.
        if (currentOrientation == -1 || currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                selectedPreview?.scaleType = ImageView.ScaleType.FIT_CENTER
            else
                selectedPreview?.scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    private fun onPatientsLoading(isLoaded: Boolean) {
        // isLoaded true shows the list and hides the loading bar; false does the opposite.
        patientsList.changeVisibility(isLoaded)
        patientsLoadingBar.changeVisibility(!isLoaded)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_patient
    }

    companion object {
        fun createInstance(): PatientFragment {
            return PatientFragment()
        }

        /**
         * Server dates put the year first, e.g. 1985-03-07, while the display format shows the
         * same date as 07-03-1985.
         */
        const val SERVER_DATE_FORMAT = "yyyy-MM-dd"

        const val PATIENT_DISPLAY_DATE_FORMAT = "dd-MM-yyyy"

        /**
         * Passed as the first argument to searchPatients when a new search starts.
         */
        private const val INITIAL_PAGE_SIZE = 1
    }
}
